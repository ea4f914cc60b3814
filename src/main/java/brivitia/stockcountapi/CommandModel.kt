/*
 * Defines the save command for a stock count and the short reply it returns. Unlike the flat
 * tables that are fetched, the request nests its data: each header row carries its product rows,
 * and each product row carries its lots. Removed products and removed lots travel in separate
 * delete lists that hold only their Xsys_Id. Gson writes the request by the SerializedName keys,
 * and the nested request rows are plain data classes, not Parcelable. The Response returns the id
 * and number of each header and can cross an Android Parcel, read back in the same order that
 * writeToParcel writes it.
 */
package brivitia.stockcountapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

/**
 * Holds no state; it only groups the Request and Response types.
 */
class CommandModel {
    /**
     * Built from the CmdGrp1 response through a JSON round trip (StockCountCommon.command), so it
     * carries the XM settings back. The header holds its product rows, each product its lots.
     */
    class Request : BaseCommand() {
        /**
         * Header rows for the save. Each one can carry its product rows in tChkStkProd, so the
         * whole tree goes out in one JSON body.
         */
        @SerializedName("TChkStk")
        var tChkStk: ArrayList<TChkStk>? = null

        /**
         * Products to remove are listed by Xsys_Id alone, apart from the header tree.
         */
        @SerializedName("TChkStkProd_Delete")
        var tChkStkProdDelete: ArrayList<TChkStkProdDelete>? = null

        /**
         * Lots to remove are likewise listed by Xsys_Id alone, apart from the product rows that
         * nest lots.
         */
        @SerializedName("TChkStkProdLot_Delete")
        var tChkStkProdLotDelete: ArrayList<TChkStkProdLotDelete>? = null

        /**
         * Holds only the Xsys_Id of a product row; it stays null if the key is missing.
         */
        @Parcelize
        data class TChkStkProdDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable

        @Parcelize
        data class TChkStkProdLotDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable

        /**
         * Header row for the save. It has the fetched header's fields except Cfm_Date, Cfm_Usr_Id,
         * the TChkStk string and Wh_Id_XShow, and it nests its products instead of sending them
         * flat.
         */
        data class TChkStk(
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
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
            @SerializedName("TChkStkProd")
            var tChkStkProd: ArrayList<TChkStkProd>? = null,
            @SerializedName("Wh_Id")
            var whId: Int? = null
        ) {
            /**
             * Product row nested under its header. It drops the fetched row's display-text fields,
             * prodName and lotTypIdx, and nests its lots in tChkStkProdLot.
             */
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
                @SerializedName("Manual_Flag")
                var manualFlag: String? = null,
                @SerializedName("Pallet_Id")
                var palletId: Int? = null,
                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null,
                @SerializedName("Prod_Gross_Wgt")
                var prodGrossWgt: Double? = null,
                @SerializedName("Prod_Id")
                var prodId: Int? = null,
                @SerializedName("Remark")
                var remark: String? = null,
                @SerializedName("TChkStkProdLot")
                var tChkStkProdLot: ArrayList<TChkStkProdLot>? = null,
                @SerializedName("Uom_Id")
                var uomId: Int? = null,
                @SerializedName("Uom_Ratio")
                var uomRatio: Double? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) {
                // Has the same fields as the fetched lot row except Prod_Lot_Id_XShow. It keeps
                // chkStkId and chkStkItem even though nesting already places it under a product.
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
                    @SerializedName("Remark")
                    var remark: String? = null,
                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null
                )
            }
        }
    }

    /**
     * Reply to the save. It extends BaseResponseAlert and adds only the tChkStk list to the base
     * parcel layout.
     */
    class Response : BaseResponseAlert {
        /**
         * Starts as an empty list, so a reply that Gson parses without a TChkStk key leaves it
         * empty rather than null. A JSON null, or a null read back from a parcel, still sets it to
         * null.
         */
        @SerializedName("TChkStk")
        var tChkStk: ArrayList<TChkStk>? = ArrayList()

        constructor() : super()

        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : super(parcel) {
            // readArrayList replaces the empty default with a new list, or with null if null was
            // written. The class loader lets it build the @Parcelize TChkStk rows.
            tChkStk = parcel.readArrayList(TChkStk::class.java.classLoader) as? ArrayList<TChkStk>
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Base fields first, then the list, matching the reads in the parcel constructor.
            super.writeToParcel(parcel, flags)
            parcel.writeList(tChkStk as List<*>?)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Minimal header result: the id and number of each saved header, both nullable.
         */
        @Parcelize
        data class TChkStk(
            @SerializedName("Chk_Stk_Id")
            var chkStkId: Int? = null,
            @SerializedName("Chk_Stk_No")
            var chkStkNo: String? = null
        ) : Parcelable

        /**
         * Named CREATOR so the runtime can unparcel a Response; createFromParcel goes through the
         * parcel constructor.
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
