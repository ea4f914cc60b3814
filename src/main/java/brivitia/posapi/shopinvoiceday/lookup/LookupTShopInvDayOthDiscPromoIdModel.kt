/*
 * Describes a promotion lookup for one product: the Request carries the product id inside a nested
 * TShopInvDayProd object alongside the shared filter fields, and each Response row is a paged
 * model with five promotion fields read from JSON by Gson. When passed as a Parcelable, the base
 * class writes its part first and this class appends its fields in a fixed order that the Parcel
 * constructor reads back.
 */
package brivitia.posapi.shopinvoiceday.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class LookupTShopInvDayOthDiscPromoIdModel {

    data class Request(
        @SerializedName("TShopInvDayProd")
        var tShopInvDayProd: TShopInvDayProd? = TShopInvDayProd()
    ): BaseRequestFilter() {
        data class TShopInvDayProd(
            @SerializedName("Prod_Id")
            var prodId: Int? = null
        )
    }

    class Response : BasePagingModel{
        @SerializedName("Promo_Date")
        var promoDate: String? = ""

        @SerializedName("Promo_Desc")
        var promoDesc: String? = ""

        @SerializedName("Promo_Id")
        var promoId: Int? = null

        @SerializedName("Promo_No")
        var promoNo: String? = ""

        @SerializedName("Promo_Typ_Idx_Name")
        var promoTypIdxName: String? = ""

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            promoDate = parcel.readString()
            promoDesc = parcel.readString()
            // Stored with writeValue so a null promoId survives the round trip: readValue gives
            // back null and the cast keeps it, while a promoId of 12 comes back as 12.
            promoId = parcel.readValue(Int::class.java.classLoader) as? Int
            promoNo = parcel.readString()
            promoTypIdxName = parcel.readString()
        }

        /**
         * The five writes must mirror the five reads in the Parcel constructor one for one; adding
         * or moving a field on only one side would misalign every field after it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(promoDate)
            parcel.writeString(promoDesc)
            parcel.writeValue(promoId)
            parcel.writeString(promoNo)
            parcel.writeString(promoTypIdxName)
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
