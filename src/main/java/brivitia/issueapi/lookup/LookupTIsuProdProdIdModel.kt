/*
 * Holds a product lookup row that Gson reads from JSON through its SerializedName keys and that
 * can be parceled between Android components. Request adds nothing to LookupTIsuBase.Request.
 * Response's Parcel constructor and writeToParcel each let BasePagingModel handle its part first,
 * then read or write the same twenty typed fields in the same order. The nine Any?-typed fields
 * are filled only from JSON and are not written to the parcel, so they are null after a round
 * trip.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

class LookupTIsuProdProdIdModel{
    class Request : LookupTIsuBase.Request() {
    }

    class Response : BasePagingModel {
        /**
         * Bal_Assort_Qty and Bal_Ship_Extra_Qty are kept as text rather than numbers, so they are
         * parceled with writeString.
         */
        @SerializedName("Bal_Assort_Qty")
        var balAssortQty: String? = null

        @SerializedName("Bal_Ship_Extra_Qty")
        var balShipExtraQty: String? = null

        /**
         * Nullable numbers are parceled with writeValue, which records the type, so a null
         * survives the round trip and is not turned into zero.
         */
        @SerializedName("Barcode_Ratio")
        var barcodeRatio: Double? = null

        @SerializedName("Def_Barcode_Qty")
        var defBarcodeQty: Double? = null

        @SerializedName("Head_Remark")
        var headRemark: String? = null

        @SerializedName("Item_No")
        var itemNo: Double? = null

        @SerializedName("Lot_Typ_Idx")
        var lotTypIdx: Int? = null

        @SerializedName("Lot_Typ_Idx_Name")
        var lotTypIdxName: String? = null

        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null

        @SerializedName("Prod_Code")
        var prodCode: String? = null

        @SerializedName("Prod_Id")
        var prodId: Int? = null

        @SerializedName("Prod_Lot_Code")
        var prodLotCode: String? = null

        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null

        @SerializedName("Prod_Lot_Ord_Flag")
        var prodLotOrdFlag: String? = null

        @SerializedName("Prod_Name")
        var prodName: String? = null

        @SerializedName("Isu_Ord_Ref_Item")
        var isuOrdRefItem: Int? = null

        @SerializedName("Isu_Qty")
        var isuQty: Double? = null

        @SerializedName("Stk_Qty")
        var stkQty: Double? = null

        @SerializedName("Uom_Code")
        var uomCode: String? = null

        @SerializedName("Uom_Id")
        var uomId: Int? = null

        /**
         * With the type declared as Any?, Gson picks a default type from the JSON token: a number
         * becomes Double, a string becomes String, and an object becomes a map.
         */
        @SerializedName("Assort_Id")
        var assortId: Any? = null

        @SerializedName("Assort_Name_CN")
        var assortNameCN: Any? = null

        @SerializedName("Bal_Qty")
        var balQty: Any? = null

        @SerializedName("Grid_Remark")
        var gridRemark: Any? = null

        @SerializedName("Main_Isu_Ord_Ref_Id")
        var mainIsuOrdRefId: Any? = null

        @SerializedName("Main_Isu_Ord_Ref_Item")
        var mainIsuOrdRefItem: Any? = null

        @SerializedName("Main_Isu_Ord_Ref_Typ_Idx")
        var mainIsuOrdRefTypIdx: Any? = null

        @SerializedName("Prod_Grp_Pict")
        var prodGrpPict: Any? = null

        @SerializedName("Prod_Ref_Code")
        var prodRefCode: Any? = null

        /**
         * Gson uses this no-argument constructor when it builds rows from JSON, so every property
         * starts at its null initializer.
         */
        constructor() : super()

        /**
         * super(parcel) must consume the base fields first. The reads below then follow
         * writeToParcel's order one for one, and a mismatch would misread every later field.
         */
        constructor(parcel: Parcel) : super(parcel) {
            balAssortQty = parcel.readString()
            balShipExtraQty = parcel.readString()
            // If the parcel held a null, readValue returns null and the safe cast keeps it null.
            // For example, a row with no barcodeRatio still reads back with barcodeRatio null.
            barcodeRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            defBarcodeQty = parcel.readValue(Double::class.java.classLoader) as? Double
            headRemark = parcel.readString()
            itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            lotTypIdxName = parcel.readString()
            prodBarcode = parcel.readString()
            prodCode = parcel.readString()
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCode = parcel.readString()
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotOrdFlag = parcel.readString()
            prodName = parcel.readString()
            isuOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            isuQty = parcel.readValue(Double::class.java.classLoader) as? Double
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            uomCode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The base fields are written first to match the Parcel constructor, which calls
            // super(parcel) before its own reads.
            super.writeToParcel(parcel, flags)
            parcel.writeString(balAssortQty)
            parcel.writeString(balShipExtraQty)
            parcel.writeValue(barcodeRatio)
            parcel.writeValue(defBarcodeQty)
            parcel.writeString(headRemark)
            parcel.writeValue(itemNo)
            parcel.writeValue(lotTypIdx)
            parcel.writeString(lotTypIdxName)
            parcel.writeString(prodBarcode)
            parcel.writeString(prodCode)
            parcel.writeValue(prodId)
            parcel.writeString(prodLotCode)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotOrdFlag)
            parcel.writeString(prodName)
            parcel.writeValue(isuOrdRefItem)
            parcel.writeValue(isuQty)
            parcel.writeValue(stkQty)
            parcel.writeString(uomCode)
            parcel.writeValue(uomId)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so that Android's Parcelable machinery finds it as the
         * class's static CREATOR field.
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
