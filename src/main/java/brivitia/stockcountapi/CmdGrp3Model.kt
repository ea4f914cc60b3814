/*
 * Defines the JSON and parcel shapes for fetching one stock count: a Request with only the base
 * fields, and a Response that holds a header table, a product table and a lot table as three
 * separate flat lists. Gson fills the Response by the SerializedName keys. The Response can also
 * cross an Android Parcel, where its constructor must read the base fields and then the three
 * lists in the same order that writeToParcel writes them. The row classes are @Parcelize, so each
 * list element writes itself, and the CREATOR companion rebuilds a Response through the parcel
 * constructor.
 */
package brivitia.stockcountapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.model.BaseCmdGrp3

/**
 * Holds no state of its own; it only groups the Request and Response types under one name.
 */
class CmdGrp3Model {
    /**
     * Carries only the fields inherited from BaseCmdGrp3. Without a point id the server answers
     * with the template rows; with one it answers with the stored document.
     */
    class Request : BaseCmdGrp3()

    /**
     * The tables come back flat: lots are matched to their product row by chkStkId and chkStkItem.
     */
    class Response : BaseCmdGrp3 {
        /**
         * Null when the key is missing from the JSON, so each of the three tables must be
         * null-checked before use.
         */
        @SerializedName("TChkStk")
        var tChkStk: ArrayList<TChkStk>? = null

        /**
         * The chkStkId and chkStkItem pair of each row is the key that lots point back to; for
         * example, a lot with chkStkId 7 and chkStkItem 2 belongs to the product row that has
         * those same two values.
         */
        @SerializedName("TChkStkProd")
        var tChkStkProd: ArrayList<TChkStkProd>? = null

        /**
         * Lots sit in one list for the whole response, so a product row can have several matching
         * entries here or none.
         */
        @SerializedName("TChkStkProdLot")
        var tChkStkProdLot: ArrayList<TChkStkProdLot>? = null

        /**
         * No-argument constructor that Gson can use; all three tables stay null until their keys
         * are read.
         */
        constructor() : super()

        /**
         * Reads in the order writeToParcel writes: the base fields, then the three tables.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : super(parcel) {
            // The class loader lets readArrayList find the @Parcelize row class when it rebuilds
            // each element. The as? cast checks only the list type, not its elements, because
            // generics are erased; hence the suppressed warning.
            tChkStk = parcel.readArrayList(TChkStk::class.java.classLoader) as? ArrayList<TChkStk>
            tChkStkProd = parcel.readArrayList(TChkStkProd::class.java.classLoader) as? ArrayList<TChkStkProd>
            tChkStkProdLot = parcel.readArrayList(TChkStkProdLot::class.java.classLoader) as? ArrayList<TChkStkProdLot>
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The base fields go first, and the parcel constructor relies on this order: inserting
            // a write or swapping two lists would make the reader fill the wrong table.
            super.writeToParcel(parcel, flags)
            // writeList accepts null and marks it, so a null table reads back as null rather than
            // as an empty list.
            parcel.writeList(tChkStk as List<*>?)
            parcel.writeList(tChkStkProd as List<*>?)
            parcel.writeList(tChkStkProdLot as List<*>?)
        }

        /**
         * Returns 0; none of the fields declared here hold file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Header row of the count; its chkStkId is the value that the product and lot rows repeat.
         * Every field is nullable with a null default, so a missing JSON key simply stays null.
         */
        @Parcelize
        data class TChkStk(
            @SerializedName("Cfm_Date")
            var cfmDate: String? = null,
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null,
            @SerializedName("Chk_Stk_Count_Date")
            var chkStkCountDate: String? = null,
            @SerializedName("Chk_Stk_Date")
            var chkStkDate: String? = null,
            @SerializedName("Chk_Stk_Id")
            var chkStkId: Int? = null,
            @SerializedName("Chk_Stk_No")
            var chkStkNo: String? = null,
            @SerializedName("Chk_Stk_Typ_Idx")
            var chkStkTypIdx: Int? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Fin_Upd_Stk_Typ_Id")
            var finUpdStkTypId: Int? = null,
            @SerializedName("Manual_Flag")
            var manualFlag: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("TChkStk")
            var tChkStk: String? = null,
            @SerializedName("Wh_Id")
            var whId: Int? = null,
            @SerializedName("Wh_Id_XShow")
            var whIdXShow: String? = null
        ) : Parcelable

        /**
         * One product line of the count, identified within its header by chkStkItem. Its
         * quantities are nullable Doubles and stay null when the server omits them.
         */
        @Parcelize
        data class TChkStkProd(
            @SerializedName("Assort_Id")
            var assortId: Int? = null,
            @SerializedName("Cf_Qty")
            var cfQty: Double? = null,
            @SerializedName("Chk_Stk_Id")
            var chkStkId: Int? = null,
            @SerializedName("Chk_Stk_Item")
            var chkStkItem: Int? = null,
            @SerializedName("Chk_Stk_Qty")
            var chkStkQty: Double? = null,
            @SerializedName("Diff_Decr_Qty")
            var diffDecrQty: Double? = null,
            @SerializedName("Diff_Incr_Qty")
            var diffIncrQty: Double? = null,
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("Location_Id")
            var locationId: Int? = null,
            @SerializedName("Location_Id_XShow")
            var locationIdXShow: String? = null,
            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null,
            @SerializedName("Manual_Flag")
            var manualFlag: String? = null,
            @SerializedName("Pallet_Id")
            var palletId: Int? = null,
            @SerializedName("Pallet_Id_XShow")
            var palletIdXShow: String? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Gross_Wgt")
            var prodGrossWgt: Double? = null,
            @SerializedName("Prod_Id")
            var prodId: Int? = null,
            @SerializedName("Prod_Name")
            var prodName: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null,
            @SerializedName("Uom_Ratio")
            var uomRatio: Double? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable

        /**
         * One lot under a product line; it repeats the parent row's chkStkId and chkStkItem
         * instead of being nested inside that row.
         */
        @Parcelize
        data class TChkStkProdLot(
            @SerializedName("Cf_Qty")
            var cfQty: Double? = null,
            @SerializedName("Chk_Stk_Id")
            var chkStkId: Int? = null,
            @SerializedName("Chk_Stk_Item")
            var chkStkItem: Int? = null,
            @SerializedName("Chk_Stk_Qty")
            var chkStkQty: Double? = null,
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("Manual_Flag")
            var manualFlag: String? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Gross_Wgt")
            var prodGrossWgt: Double? = null,
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null,
            @SerializedName("Prod_Lot_Id_XShow")
            var prodLotIdXShow: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable

        /**
         * Named CREATOR so the Android runtime finds it when unparcelling a Response;
         * createFromParcel hands the parcel to the parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
             * expects.
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
