/*
 * Holds the request and response shapes for a company update call, and Gson maps each property to
 * the server field named in its SerializedName annotation. Request carries the fields sent, and
 * each one defaults to an empty string or zero. Response wraps a list of UpdateShopResponse
 * entries, each holding a Com_Id. Both Response classes implement Parcelable so they can pass
 * between Android components, and each parcel constructor must read in the same order its
 * writeToParcel writes.
 */
package brivitia.register.company

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class UpdateCompanyModel {

    data class Request(
            @SerializedName("Addr")
            var addr: String? = "",
            @SerializedName("BusinessTypIdx")
            var businessTypIdx: Int? = 0,
            @SerializedName("ComName")
            var comName: String? = "",
            @SerializedName("PresentVatRptFlag")
            var presentVatRptFlag: String? = "",
            @SerializedName("ProjCustComCode")
            var projCustComCode: String? = "",
            @SerializedName("TaxNo")
            var taxNo: String? = "",
            @SerializedName("Tel")
            var tel: String? = "",
            @SerializedName("VatInclFlag")
            var vatInclFlag: String? = ""
    )

    data class Response(
            @SerializedName("UpdateShop_Response")
            var updateShopResponse: List<UpdateShopResponse>? = listOf()
    ): Parcelable {

        /**
         * Passing UpdateShopResponse here supplies its CREATOR companion, and a list written as
         * null comes back null rather than empty.
         */
        constructor(parcel: Parcel) : this(parcel.createTypedArrayList(UpdateShopResponse))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(updateShopResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class UpdateShopResponse(
                @SerializedName("Com_Id")
                var comId: Int? = 0
        ): Parcelable {

            // A value that is not an Int is read back as null
            constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int)

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // writeValue stores a type tag before the value, so a null comId survives the
                // round trip as null.
                parcel.writeValue(comId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UpdateShopResponse> {
                override fun createFromParcel(parcel: Parcel): UpdateShopResponse {
                    return UpdateShopResponse(parcel)
                }

                override fun newArray(size: Int): Array<UpdateShopResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Named CREATOR so the Android framework can find it when unparcelling a Response.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }

}
