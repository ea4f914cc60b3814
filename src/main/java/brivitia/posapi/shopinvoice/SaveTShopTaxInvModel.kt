/*
 * Describes the JSON body and the reply for saving a shop tax invoice, with Gson mapping each
 * property to the key in its SerializedName annotation. The request nests one
 * SaveTShopTaxInvRequest under a single key, and the response holds a list of items that each
 * carry one invoice id string. The response and its items both implement Parcelable, so a parsed
 * reply can be written to a Parcel and rebuilt from it.
 */
package brivitia.posapi.shopinvoice

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SaveTShopTaxInvModel {
    // Request
    data class Request (
        @SerializedName("SaveTShopTaxInv_Request")
        var saveTShopTaxInvRequest: SaveTShopTaxInvRequest? = SaveTShopTaxInvRequest()
    ) {
        /**
         * Text fields start as empty strings and id fields as null, so a newly built request
         * carries no ids until the caller sets them.
         */
        data class SaveTShopTaxInvRequest(
            @SerializedName("Business_Typ_Idx")
            var businessTypIdx: Int? = null,
            @SerializedName("Cus_Bill_Addr")
            var cusBillAddr: String? = "",
            @SerializedName("Cus_Bill_Name")
            var cusBillName: String? = "",
            @SerializedName("Cus_Branch_Code")
            var cusBranchCode: String? = "",
            @SerializedName("Remark")
            var remark: String? = "",
            @SerializedName("Shop_Id")
            var shopId: Int? = null,
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null,
            @SerializedName("Tax_No")
            var taxNo: String? = "",
            @SerializedName("Tel")
            var tel: String? = ""
        )
    }

    // Response
    class Response () : Parcelable {
        /**
         * Starts as an empty list but stays nullable, and writeTypedList with createTypedArrayList
         * carries a null list through the parcel as null.
         */
        @SerializedName("SaveTShopTaxInv_Response")
        var saveTShopTaxInvResponse: ArrayList<SaveTShopTaxInvResponse>? = ArrayList()

        data class SaveTShopTaxInvResponse(
            @SerializedName("Shop_Tax_Inv_Id")
            var shopTaxInvId: String? = ""
        ) : Parcelable {
            // Reads back the one string that writeToParcel wrote, so both must change together in
            // the same order.
            constructor(parcel: Parcel) : this(
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(shopTaxInvId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<SaveTShopTaxInvResponse> {
                override fun createFromParcel(parcel: Parcel): SaveTShopTaxInvResponse {
                    return SaveTShopTaxInvResponse(parcel)
                }

                override fun newArray(size: Int): Array<SaveTShopTaxInvResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }

        constructor(parcel: Parcel) : this() {
            // Passing the companion object supplies the item CREATOR that rebuilds each element.
            saveTShopTaxInvResponse = parcel.createTypedArrayList(SaveTShopTaxInvResponse)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(saveTShopTaxInvResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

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
