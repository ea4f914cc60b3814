/*
 * Holds the request and response shapes for one paged lookup: Gson fills Response from JSON using
 * the SerializedName keys, and Response can be passed between Android components inside a Parcel.
 * Writing and reading go through writeToParcel and the Parcel constructor, which must handle the
 * base paging fields first and then these fields in one fixed order.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTIsuProdAssortIdModel {

    /**
     * Adds nothing to the inherited request, so the lookup sends exactly what
     * LookupTIsuBase.Request carries.
     */
    class Request: LookupTIsuBase.Request()

    /**
     * Every property is nullable and starts as null, so a JSON key that is absent leaves its
     * property null instead of failing the parse.
     */
    class Response : BasePagingModel {

        @SerializedName("Assort_Code")
        var assortCode: String? = null

        @SerializedName("Assort_Id")
        var assortId: Int? = null

        @SerializedName("Assort_Name")
        var assortName: String? = null

        @SerializedName("Assort_Name_CN")
        var assortNameCN: String? = null

        @SerializedName("Bal_Assort_Qty")
        var balAssortQty: String? = null

        @SerializedName("Bal_Ship_Extra_Qty")
        var balShipExtraQty: String? = null

        @SerializedName("Grid_Remark")
        var gridRemark: String? = null

        @SerializedName("Isu_Ord_Ref_Item")
        var isuOrdRefItem: Int? = null

        @SerializedName("Isu_Qty")
        var isuQty: Double? = null

        @SerializedName("Item_No")
        var itemNo: Double? = null

        @SerializedName("Main_Isu_Ord_Ref_Id")
        var mainIsuOrdRefId: Int? = null

        @SerializedName("Main_Isu_Ord_Ref_Item")
        var mainIsuOrdRefItem: Int? = null

        @SerializedName("Main_Isu_Ord_Ref_Typ_Idx")
        var mainIsuOrdRefTypIdx: Int? = null

        @SerializedName("Prod_Lot_Ord_Flag")
        var prodLotOrdFlag: String? = null

        @SerializedName("Stk_Qty")
        var stkQty: Double? = null

        constructor() : super()

        /**
         * The base constructor reads its own fields first; each read below must match
         * writeToParcel position for position, or every later value lands in the wrong property.
         */
        constructor(parcel: Parcel) : super(parcel) {
            assortCode = parcel.readString()
            // readValue pairs with writeValue, which stores a type tag, so a null Int comes back
            // as null; as? gives null instead of throwing if the stored value is not an Int.
            assortId = parcel.readValue(Int::class.java.classLoader) as? Int
            assortName = parcel.readString()
            assortNameCN = parcel.readString()
            balAssortQty = parcel.readString()
            balShipExtraQty = parcel.readString()
            gridRemark = parcel.readString()
            isuOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            isuQty = parcel.readValue(Double::class.java.classLoader) as? Double
            itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
            mainIsuOrdRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            mainIsuOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            mainIsuOrdRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotOrdFlag = parcel.readString()
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Called first so the base fields sit at the start of the Parcel, matching the
            // super(parcel) call in the reading constructor.
            super.writeToParcel(parcel, flags)
            parcel.writeString(assortCode)
            parcel.writeValue(assortId)
            parcel.writeString(assortName)
            parcel.writeString(assortNameCN)
            parcel.writeString(balAssortQty)
            parcel.writeString(balShipExtraQty)
            parcel.writeString(gridRemark)
            parcel.writeValue(isuOrdRefItem)
            parcel.writeValue(isuQty)
            parcel.writeValue(itemNo)
            parcel.writeValue(mainIsuOrdRefId)
            parcel.writeValue(mainIsuOrdRefItem)
            parcel.writeValue(mainIsuOrdRefTypIdx)
            parcel.writeString(prodLotOrdFlag)
            parcel.writeValue(stkQty)
        }

        /**
         * Zero means the Parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up a static field named CREATOR to rebuild a Parcelable, and naming the
         * companion CREATOR supplies that field.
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
