/*
 * Holds the JSON shapes of the cell-count save command. The request carries a list of count
 * headers, each header its cells and each cell its detail rows, plus flat lists of cell and detail
 * ids to delete. The response lists header id and number pairs. Gson maps each field to the server
 * key named in its SerializedName. Only the response and the delete rows are Parcelable, and the
 * response writes its base alert fields first and its header list after them.
 */
package brivitia.checkstockcellapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

class CommandModel {
    /**
     * Built from the CmdGrp1 response through a JSON round trip (CheckStockCellCommon.command). The
     * header holds its cells, each cell its detail rows.
     */
    class Request : BaseCommand() {
        /**
         * A list of headers, each carrying its own nested list of cells.
         */
        @SerializedName("THHChkStk")
        var tHHChkStk: ArrayList<THHChkStk>? = null

        /**
         * Entries are named here only by Xsys_Id. Each is a one-field object, not a bare number,
         * so the JSON is a list of objects with a single Xsys_Id key.
         */
        @SerializedName("THHChkStkCell_Delete")
        var tHHChkStkCellDelete: ArrayList<THHChkStkCellDelete>? = null

        /**
         * Same shape as the cell delete list, used for detail rows.
         */
        @SerializedName("THHChkStkDet_Delete")
        var tHHChkStkDetDelete: ArrayList<THHChkStkDetDelete>? = null

        @Parcelize
        data class THHChkStkCellDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable

        @Parcelize
        data class THHChkStkDetDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable

        /**
         * Header of one count: warehouse, preparation, count group, device and document fields,
         * plus the nested cell list.
         */
        data class THHChkStk(
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
            @SerializedName("Chk_Stk_Prepare_Id")
            var chkStkPrepareId: Int? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Count_Grp_Idx")
            var countGrpIdx: Int? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Device_Id")
            var deviceId: Int? = null,
            @SerializedName("HH_Chk_Stk_Date")
            var hHChkStkDate: String? = null,
            @SerializedName("HH_Chk_Stk_Id")
            var hHChkStkId: Int? = null,
            @SerializedName("HH_Chk_Stk_No")
            var hHChkStkNo: String? = null,
            @SerializedName("Handheld_Name")
            var handheldName: String? = null,
            @SerializedName("Multi_Uom_Flag")
            var multiUomFlag: String? = null,
            @SerializedName("THHChkStkCell")
            var tHHChkStkCell: ArrayList<THHChkStkCell>? = null,
            @SerializedName("Wh_Barcode")
            var whBarcode: String? = null,
            @SerializedName("Wh_Id")
            var whId: Int? = null
        ) {
            /**
             * One cell under the header. Like the detail's Item_No, this one is a nullable Double.
             */
            data class THHChkStkCell(
                @SerializedName("Cell_Barcode")
                var cellBarcode: String? = null,
                @SerializedName("Cell_Id")
                var cellId: Int? = null,
                @SerializedName("HH_Chk_Stk_Id")
                var hHChkStkId: Int? = null,
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("Location_Id")
                var locationId: Int? = null,
                @SerializedName("Pallet_Id")
                var palletId: Int? = null,
                @SerializedName("THHChkStkDet")
                var tHHChkStkDet: ArrayList<THHChkStkDet>? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) {
                /**
                 * One detail line of a cell. It has its own Cell_Barcode and Cell_Id fields beside
                 * the product, lot and unit ids, with Item_Qty and Uom_Ratio as nullable Doubles.
                 */
                data class THHChkStkDet(
                    @SerializedName("Barcode_Typ_Idx")
                    var barcodeTypIdx: Int? = null,
                    @SerializedName("Cell_Barcode")
                    var cellBarcode: String? = null,
                    @SerializedName("Cell_Id")
                    var cellId: Int? = null,
                    @SerializedName("HH_Chk_Stk_Id")
                    var hHChkStkId: Int? = null,
                    @SerializedName("Item_Barcode")
                    var itemBarcode: String? = null,
                    @SerializedName("Item_No")
                    var itemNo: Double? = null,
                    @SerializedName("Item_Qty")
                    var itemQty: Double? = null,
                    @SerializedName("Prod_Id")
                    var prodId: Int? = null,
                    @SerializedName("Prod_Lot_Id")
                    var prodLotId: Int? = null,
                    @SerializedName("Uom_Id")
                    var uomId: Int? = null,
                    @SerializedName("Uom_Ratio")
                    var uomRatio: Double? = null,
                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null
                )
            }
        }
    }

    class Response : BaseResponseAlert {
        /**
         * Starts as an empty list, but reading from a parcel replaces it, so it can be null
         * afterwards.
         */
        @SerializedName("THHChkStk")
        var thhChkStk: ArrayList<THHChkStk>? = ArrayList()

        constructor() : super()

        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : super(parcel) {
            // readArrayList returns null when null was written, and the safe cast turns anything
            // else unexpected into null, so a null list does not come back as the empty default.
            // Example: a response with two rows is written as the count 2 followed by two
            // Parcelable values, and it reads back as a list of two.
            thhChkStk = parcel.readArrayList(THHChkStk::class.java.classLoader) as? ArrayList<THHChkStk>
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the base fields first and then the list, in the same order the parcel
            // constructor reads them.
            super.writeToParcel(parcel, flags)
            // Each row goes through writeValue, which stores it as a Parcelable because THHChkStk
            // is @Parcelize.
            parcel.writeList(thhChkStk as List<*>?)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The generated parcel code covers both fields, which lets these rows sit inside the list
         * written above.
         */
        @Parcelize
        data class THHChkStk(
            @SerializedName("HH_Chk_Stk_Id")
            var hhChkStkId: Int? = null,
            @SerializedName("HH_Chk_Stk_No")
            var hhChkStkNo: String? = null
        ) : Parcelable

        /**
         * A companion named CREATOR is exposed as the static CREATOR field that Android looks up
         * when unparceling a Response.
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
