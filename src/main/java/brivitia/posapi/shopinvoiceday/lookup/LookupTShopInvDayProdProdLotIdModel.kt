/*
 * Describes a product-lot lookup for one product: the Request nests the product id in a
 * TShopInvDayProd object beside the shared filter fields, and each Response row is a paged model
 * describing one lot with its dates, codes and stock quantity. Gson fills the fields from the JSON
 * keys. For Parcelable transfer the base class writes first and the twelve fields follow in a set
 * order, which the Parcel constructor reads back in the same order.
 */
package brivitia.posapi.shopinvoiceday.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class LookupTShopInvDayProdProdLotIdModel {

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
        @SerializedName("Expire_Date")
        var expireDate: String? = ""

        @SerializedName("Expire_Day")
        var expireDay: Int? = null

        /**
         * itemNo is a nullable Double rather than an Int, so it is written with writeValue and
         * read back with the Double class loader.
         */
        @SerializedName("Item_No")
        var itemNo: Double? = null

        @SerializedName("Mfg_Date")
        var mfgDate: String? = ""

        @SerializedName("Oth_Desc")
        var othDesc: String? = ""

        @SerializedName("Oth_Ref_Lot_Code")
        var othRefLotCode: String? = ""

        @SerializedName("Prod_Lot_Code")
        var prodLotCode: String? = ""

        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null

        @SerializedName("Ref_Sup_Lot_Code")
        var refSupLotCode: String? = ""

        @SerializedName("Remark")
        var remark: String? = ""

        /**
         * stkQty is nullable, and a null quantity stays distinct from 0.0 because writeValue and
         * readValue carry nulls through the Parcel.
         */
        @SerializedName("Stk_Qty")
        var stkQty: Double? = null

        @SerializedName("Warranty_Date")
        var warrantyDate: String? = ""

        constructor() : super()

        /**
         * Reads numbers with readValue and strings with readString, matching how writeToParcel
         * stored each; an expireDay of 30 comes back as 30, and a null one comes back as null.
         */
        constructor(parcel: Parcel) : super(parcel) {
            expireDate = parcel.readString()
            expireDay = parcel.readValue(Int::class.java.classLoader) as? Int
            itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
            mfgDate = parcel.readString()
            othDesc = parcel.readString()
            othRefLotCode = parcel.readString()
            prodLotCode = parcel.readString()
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            refSupLotCode = parcel.readString()
            remark = parcel.readString()
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            warrantyDate = parcel.readString()
        }

        /**
         * Any field added to the response needs a matching write here and a read at the same
         * position in the Parcel constructor, both after the base class's part.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(expireDate)
            parcel.writeValue(expireDay)
            parcel.writeValue(itemNo)
            parcel.writeString(mfgDate)
            parcel.writeString(othDesc)
            parcel.writeString(othRefLotCode)
            parcel.writeString(prodLotCode)
            parcel.writeValue(prodLotId)
            parcel.writeString(refSupLotCode)
            parcel.writeString(remark)
            parcel.writeValue(stkQty)
            parcel.writeString(warrantyDate)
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
