package brivitia.masterapi.product

import com.google.gson.annotations.SerializedName

/**
 * X_118101_UpdMProdBarcode: turns a barcode's shop use on ("Y") or off ("N").
 */
class UpdMProdBarcodeModel {
    data class Request(
        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null,

        @SerializedName("Active_Typ")
        var activeTyp: String? = null
    )

    data class Response(
        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null
    )
}
