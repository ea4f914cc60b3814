/*
 * Gson shapes for saving a trip plan compare document. The request carries the document with its
 * product lines, plus the Xsys_Id values of lines to delete. The response gives back
 * Trip_Plan_Compare_Id and Trip_Plan_Compare_No. Compared with CmdGrp3Model's document, the
 * request copy drops Cfm_Usr_Id and the _XShow fields.
 */
package brivitia.tripplancompareapi

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.model.BaseCommand

class CommandModel {
    /**
     * Built from the CmdGrp1 response by a JSON round trip; the document goes out as a
     * one-element list with its products and the product rows to delete.
     */
    class Request : BaseCommand() {
        @SerializedName("TTripPlanCompare")
        var tTripPlanCompare: ArrayList<TTripPlanCompare>? = null

        /**
         * Each delete row holds only Xsys_Id, the per-line key that TTripPlanCompareProd lines
         * also carry.
         */
        @SerializedName("TTripPlanCompareProd_Delete")
        var tTripPlanCompareProdDelete: ArrayList<TTripPlanCompareProdDelete>? = null

        /**
         * Filled from CmdGrp3Model.Response.TTripPlanCompare by matching JSON names.
         */
        data class TTripPlanCompare(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Isu_Dep_Id") var isuDepId: Int? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
            @SerializedName("TTripPlanCompareProd") var tTripPlanCompareProd: ArrayList<TTripPlanCompareProd>? = null,
            @SerializedName("Trip_Plan_Compare_Date") var tripPlanCompareDate: String? = null,
            @SerializedName("Trip_Plan_Compare_Id") var tripPlanCompareId: Int? = null,
            @SerializedName("Trip_Plan_Compare_No") var tripPlanCompareNo: String? = null,
            @SerializedName("Trip_Plan_Id") var tripPlanId: Int? = null
        ) {
            /**
             * This line drops Onhand_Qty, Prod_Id_XShow, Prod_Name and Uom_Id_XShow from the
             * CmdGrp3 line. Gson ignores keys with no matching field, so the JSON round trip
             * simply discards them.
             */
            data class TTripPlanCompareProd(
                @SerializedName("Item_No") var itemNo: Double? = null,
                @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
                @SerializedName("Prod_Id") var prodId: Int? = null,
                @SerializedName("Remark") var remark: String? = null,
                @SerializedName("Trip_Plan_Compare_Qty") var tripPlanCompareQty: Double? = null,
                @SerializedName("Uom_Id") var uomId: Int? = null,
                @SerializedName("Xsys_Id") var xsysId: Int? = null
            )
        }

        /**
         * This is the only Parcelable class in the request, so a delete list can be put in a
         * Bundle or an Intent.
         */
        @Parcelize
        data class TTripPlanCompareProdDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable
    }

    class Response {
        @SerializedName("TTripPlanCompare")
        var tTripPlanCompare: ArrayList<TTripPlanCompare>? = null

        /**
         * The saved document's id and number come back as a list under the same TTripPlanCompare
         * key that the request used.
         */
        data class TTripPlanCompare(
            @SerializedName("Trip_Plan_Compare_Id") var tripPlanCompareId: Int? = null,
            @SerializedName("Trip_Plan_Compare_No") var tripPlanCompareNo: String? = null
        )
    }
}
