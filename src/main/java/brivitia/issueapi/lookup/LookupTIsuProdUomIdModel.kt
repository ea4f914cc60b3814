/*
 * Declares the request and response of the LookupTIsuProdUomId lookup, grouped under one outer
 * class. Gson fills Response from JSON through the SerializedName keys, and the Parcelable methods
 * let a Response travel in an Intent or Bundle. writeToParcel writes the BasePagingModel fields
 * first and then these seventeen fields in a fixed order. The Parcel constructor reads them back
 * in that same order, so any field added, removed or retyped must change in both lists at the same
 * position.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

class LookupTIsuProdUomIdModel{
    /**
     * Adds nothing to LookupTIsuBase.Request, so the call sends only the base request's fields.
     */
    class Request : LookupTIsuBase.Request() {
    }

    /**
     * Here every field has a concrete type and is parceled, including keys typed Any? in
     * LookupTIsuProdProdIdModel.Response.
     */
    class Response : BasePagingModel {
        @SerializedName("Assort_Id")
        var assortId: Int? = null

        @SerializedName("Assort_Name_CN")
        var assortNameCN: String? = ""

        /**
         * These balance quantities are text, unlike balQty, so they are parceled with writeString
         * and keep whatever format the server sends.
         */
        @SerializedName("Bal_Assort_Qty")
        var balAssortQty: String? = ""

        @SerializedName("Bal_Qty")
        var balQty: Double? = null

        @SerializedName("Bal_Ship_Extra_Qty")
        var balShipExtraQty: String? = ""

        @SerializedName("Grid_Remark")
        var gridRemark: String? = ""

        @SerializedName("Item_No")
        var itemNo: Double? = null

        @SerializedName("Main_Isu_Ord_Ref_Id")
        var mainIsuOrdRefId: Int? = null

        @SerializedName("Main_Isu_Ord_Ref_Item")
        var mainIsuOrdRefItem: Int? = null

        @SerializedName("Main_Isu_Ord_Ref_Typ_Idx")
        var mainIsuOrdRefTypIdx: Int? = null

        @SerializedName("Prod_Lot_Ord_Flag")
        var prodLotOrdFlag: String? = ""

        @SerializedName("Isu_Ord_Ref_Item")
        var isuOrdRefItem: Int? = null

        @SerializedName("Isu_Qty")
        var isuQty: Double? = null

        @SerializedName("Stk_Qty")
        var stkQty: Double? = null

        @SerializedName("Uom_Code")
        var uomCode: String? = ""

        @SerializedName("Uom_Id")
        var uomId: Int? = null

        @SerializedName("Uom_Name")
        var uomName: String? = ""

        /**
         * Used by Gson and by code that builds a row by hand; fields start at the defaults above,
         * which are null for numbers and empty text for strings.
         */
        constructor() : super()

        /**
         * Restores a parceled Response, and super(parcel) must consume the base fields first.
         * Numbers use readValue with as?, so a written null comes back as null instead of failing.
         * readString can return null, so a string that was null when written does not return to
         * its empty default.
         */
        constructor(parcel: Parcel) : super(parcel) {
            assortId = parcel.readValue(Int::class.java.classLoader) as? Int
            assortNameCN = parcel.readString()
            balAssortQty = parcel.readString()
            balQty = parcel.readValue(Double::class.java.classLoader) as? Double
            balShipExtraQty = parcel.readString()
            gridRemark = parcel.readString()
            itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
            mainIsuOrdRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            mainIsuOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            mainIsuOrdRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotOrdFlag = parcel.readString()
            isuOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            isuQty = parcel.readValue(Double::class.java.classLoader) as? Double
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            uomCode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomName = parcel.readString()
        }

        /**
         * Nullable numbers go through writeValue, which stores a type marker and allows null; for
         * example, isuQty null is written as a null value and read back as null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(assortId)
            parcel.writeString(assortNameCN)
            parcel.writeString(balAssortQty)
            parcel.writeValue(balQty)
            parcel.writeString(balShipExtraQty)
            parcel.writeString(gridRemark)
            parcel.writeValue(itemNo)
            parcel.writeValue(mainIsuOrdRefId)
            parcel.writeValue(mainIsuOrdRefItem)
            parcel.writeValue(mainIsuOrdRefTypIdx)
            parcel.writeString(prodLotOrdFlag)
            parcel.writeValue(isuOrdRefItem)
            parcel.writeValue(isuQty)
            parcel.writeValue(stkQty)
            parcel.writeString(uomCode)
            parcel.writeValue(uomId)
            parcel.writeString(uomName)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up the static CREATOR field to rebuild Responses from a Parcel, and naming
         * the companion CREATOR provides it.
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
