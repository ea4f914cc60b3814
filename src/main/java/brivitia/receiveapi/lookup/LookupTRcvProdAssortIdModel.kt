/*
 * Models an assortment lookup row for receiving, filled by Gson from JSON or rebuilt from a
 * Parcel. It carries codes, names, balance, received and stock quantities, and references to a
 * main receive order. After the superclass writes its paging fields, writeToParcel emits all
 * sixteen fields in declaration order, and the Parcel constructor reads them back in that same
 * order. Each field's Kotlin type picks its parcel call: strings use writeString and readString,
 * and nullable numbers use writeValue and readValue with a cast.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTRcvProdAssortIdModel {
    class Request: LookupTRcvBase.Request() {}

    class Response : BasePagingModel {

        @SerializedName("Assort_Code")
        var assortCode: String? = ""
        @SerializedName("Assort_Id")
        var assortId: Int? = null
        @SerializedName("Assort_Name")
        var assortName: String? = ""
        @SerializedName("Assort_Name_CN")
        var assortNameCN: String? = ""
        /**
         * Held as text, whereas balQty is a Double; changing either type means changing its read
         * and write calls together.
         */
        @SerializedName("Bal_Assort_Qty")
        var balAssortQty: String? = ""
        /**
         * Starts null, so a row whose JSON has no balance stays distinct from a balance of 0.0.
         */
        @SerializedName("Bal_Qty")
        var balQty: Double? = null
        @SerializedName("Bal_Ship_Extra_Qty")
        var balShipExtraQty: String? = ""
        @SerializedName("Grid_Remark")
        var gridRemark: String? = ""
        /**
         * Item_No is parsed as a Double, so a JSON value of 3 arrives as 3.0.
         */
        @SerializedName("Item_No")
        var itemNo: Double? = null
        @SerializedName("Main_Rcv_Ord_Ref_Id")
        var mainRcvOrdRefId: Int? = null
        @SerializedName("Main_Rcv_Ord_Ref_Item")
        var mainRcvOrdRefItem: Int? = null
        @SerializedName("Main_Rcv_Ord_Ref_Typ_Idx")
        var mainRcvOrdRefTypIdx: Int? = null
        @SerializedName("Prod_Lot_Ord_Flag")
        var prodLotOrdFlag: String? = ""
        @SerializedName("Rcv_Ord_Ref_Item")
        var rcvOrdRefItem: Int? = null
        @SerializedName("Rcv_Qty")
        var rcvQty: Double? = null
        @SerializedName("Stk_Qty")
        var stkQty: Double? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            assortCode = parcel.readString()
            assortId = parcel.readValue(Int::class.java.classLoader) as? Int
            assortName = parcel.readString()
            assortNameCN = parcel.readString()
            balAssortQty = parcel.readString()
            // The as? Double cast yields null both for a written null and for any value that is
            // not a Double. A type mismatch with writeToParcel therefore shows up as null here
            // rather than as an exception.
            balQty = parcel.readValue(Double::class.java.classLoader) as? Double
            balShipExtraQty = parcel.readString()
            gridRemark = parcel.readString()
            itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
            mainRcvOrdRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            mainRcvOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            mainRcvOrdRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotOrdFlag = parcel.readString()
            rcvOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            rcvQty = parcel.readValue(Double::class.java.classLoader) as? Double
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The superclass must write first because the Parcel constructor calls super(parcel)
            // before reading any field here.
            super.writeToParcel(parcel, flags)
            parcel.writeString(assortCode)
            parcel.writeValue(assortId)
            parcel.writeString(assortName)
            parcel.writeString(assortNameCN)
            parcel.writeString(balAssortQty)
            parcel.writeValue(balQty)
            parcel.writeString(balShipExtraQty)
            parcel.writeString(gridRemark)
            parcel.writeValue(itemNo)
            parcel.writeValue(mainRcvOrdRefId)
            parcel.writeValue(mainRcvOrdRefItem)
            parcel.writeValue(mainRcvOrdRefTypIdx)
            parcel.writeString(prodLotOrdFlag)
            parcel.writeValue(rcvOrdRefItem)
            parcel.writeValue(rcvQty)
            parcel.writeValue(stkQty)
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
