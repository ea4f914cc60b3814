/*
 * Defines the JSON bodies for the GenQr/generate call: a request with an amount, a billerId and
 * three reference strings, and a response nesting qr_code; SerializedName fixes each Gson key.
 */
package brivitia.posapi.genqr

import com.google.gson.annotations.SerializedName

class GenerateQrModel {

    data class Request(
        @SerializedName("amount")
        var amount: Double? = 0.0,

        @SerializedName("billerId")
        var billerId: String? = "",

        @SerializedName("reference1")
        var reference1: String? = "",

        @SerializedName("reference2")
        var reference2: String? = "",

        @SerializedName("reference3")
        var reference3: String? = ""
    )

    /**
     * Gson fills this from the reply's Data object, and the QR text is read from
     * GenerateQr.qr_code.
     */
    data class Response(
        @SerializedName("GenerateQr")
        var generateQr: GenerateQr? = GenerateQr()
    ) {
        data class GenerateQr(
            @SerializedName("qr_code")
            var qrCode: String? = ""
        )
    }

}
