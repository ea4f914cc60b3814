/*
 * Defines the Gson JSON shapes for a QR generation call. Request sends an amount, a billerId and
 * three references under the listed keys. Response wraps the returned GenerateQr object under the
 * GenerateQr key. GenerateQr is also Parcelable, so Android can pass it inside a Bundle or Intent.
 */
package brivitia.shipmentconfirmapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class GenerateQrModel {

    /**
     * The defaults let a Request be built with no arguments, starting amount at 0.0 and every
     * string non-null.
     */
    data class Request(
        @SerializedName("amount")
        var amount: Double?=0.0,
        @SerializedName("billerId")
        var billerId: String?="",
        @SerializedName("reference1")
        var reference1: String?="",
        @SerializedName("reference2")
        var reference2: String?="",
        @SerializedName("reference3")
        var reference3: String?=""
    )

    class Response {
        @SerializedName("GenerateQr")
        var generateQr: GenerateQr? = null

        data class GenerateQr(
            @SerializedName("qr_code")
            var qrCode: String? = null,
            @SerializedName("billerId")
            var billerId: String? = null,
            @SerializedName("reference1")
            var reference1: String? = null,
            @SerializedName("reference2")
            var reference2: String? = null,
            @SerializedName("reference3")
            var reference3: String? = null
        ) : Parcelable {
            /**
             * Reads must follow the order that writeToParcel uses: qrCode, billerId, then
             * reference1 to reference3. Reordering either side would shift the values into the
             * wrong fields.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(qrCode)
                parcel.writeString(billerId)
                parcel.writeString(reference1)
                parcel.writeString(reference2)
                parcel.writeString(reference3)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Android's Parcelable machinery looks up the companion named CREATOR to rebuild
             * instances and arrays from a Parcel.
             */
            companion object CREATOR : Parcelable.Creator<GenerateQr> {
                override fun createFromParcel(parcel: Parcel): GenerateQr {
                    return GenerateQr(parcel)
                }

                override fun newArray(size: Int): Array<GenerateQr?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
