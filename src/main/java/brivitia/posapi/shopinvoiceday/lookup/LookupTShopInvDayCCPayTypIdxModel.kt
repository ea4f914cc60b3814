/*
 * Describes a payment-type lookup tied to one product: the Request nests the product id under a
 * TShopInvDayProd JSON object next to the shared filter fields, and each Response row, a paged
 * model, holds an index and its display text. Parcel writing starts with the base class's fields
 * and then appends this class's two, and reading must follow the same order.
 */
package brivitia.posapi.shopinvoiceday.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class LookupTShopInvDayCCPayTypIdxModel {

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
        @SerializedName("Pay_Typ_Idx")
        var payTypIdx: Int? = null

        @SerializedName("Pay_Typ_Idx_XShow")
        var payTypIdxXShow: String? = ""

        constructor() : super()

        /**
         * Reads the base fields first through super(parcel), matching writeToParcel, so that the
         * next value read is payTypIdx; reordering either side would misalign every later value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            payTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            payTypIdxXShow = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)

            parcel.writeValue(payTypIdx)
            parcel.writeString(payTypIdxXShow)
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
