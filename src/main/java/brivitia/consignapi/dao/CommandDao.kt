/*
 * Models for saving a consignment sale. The request sends the sale header with its product lines,
 * plus the Xsys_Id of each product row to remove. The response returns the sale id and number. The
 * request header keeps the ids and totals of CmdGrp3Dao.Response.TConsSale but drops Cfm_Usr_Id
 * and the header display texts. Its product rows keep Prod_Id_XShow, Prod_Name and Uom_Id_XShow,
 * but drop Stk_Qty and the other _XShow texts. Because values cross only where the JSON keys
 * match, a key added on one side only is lost.
 */
package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

/**
 * Holds no state; it only groups the save request and response.
 */
class CommandDao {
    /**
     * Built from the CmdGrp3 response by a JSON round trip; the sale goes out as a one-element
     * list with its products and the product rows to delete.
     */
    class Request : BaseCommand() {
        @SerializedName("TConsSale")
        var tConsSale: ArrayList<TConsSale?>? = null

        /**
         * Each entry names one row by its Xsys_Id alone. With Gson's default settings, a null list
         * is left out of the JSON entirely.
         */
        @SerializedName("TConsSaleProd_Delete")
        var tConsSaleProdDelete: ArrayList<TConsSaleProdDelete>? = null

        /**
         * As in the CmdGrp3 response, depId is written under the key "Cons_Dep_Id". The Kotlin
         * name differs from the key, so a rename must keep the annotation.
         */
        data class TConsSale(
            @SerializedName("Cons_Sale_Id") var consSaleId: Int? = null,
            @SerializedName("Cons_Sale_No") var consSaleNo: String? = null,
            @SerializedName("Cons_Sale_Date") var consSaleDate: String? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Sale_Person_Id") var salePersonId: Int? = null,
            @SerializedName("Cons_Cus_Id") var consCusId: Int? = null,
            @SerializedName("Cons_Dep_Id") var depId: Int? = null,
            @SerializedName("Wh_Id") var whId: Int? = null,
            @SerializedName("Cons_Promo_Id") var consPromoId: Int? = null,
            @SerializedName("Cons_Promo_On_Top_Id") var consPromoOnTopId: Int? = null,
            @SerializedName("Sum_Amt") var sumAmt: Double? = null,
            @SerializedName("Sum_Disc_Amt") var sumDiscAmt: Double? = null,
            @SerializedName("Cons_Sale_Amt") var consSaleAmt: Double? = null,
            @SerializedName("TConsSaleProd") var tConsSaleProd: ArrayList<TConsSaleProd>? = null
        ) {
            /**
             * Filled from CmdGrp3Dao.Response.TConsSale.TConsSaleProd by matching JSON names.
             */
            data class TConsSaleProd(
                @SerializedName("Xsys_Id") var xsysId: Int? = null,
                @SerializedName("Prod_Id") var prodId: Int? = null,
                @SerializedName("Prod_Id_XShow") var prodIdXShow: String? = null,
                @SerializedName("Prod_Name") var prodName: String? = null,
                @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
                @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
                @SerializedName("Uom_Id") var uomId: Int? = null,
                @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
                @SerializedName("Rtn_Flag") var rtnFlag: String? = null,
                @SerializedName("Cons_Sale_Qty") var consSaleQty: Double? = null,
                @SerializedName("Sale_Price") var salePrice: Double? = null,
                @SerializedName("Disc_Pct") var discPct: Double? = null,
                @SerializedName("Disc_Amt") var discAmt: Double? = null,
                @SerializedName("Sum_Disc_Amt") var sumDiscAmt: Double? = null,
                @SerializedName("Cons_Sale_Amt") var consSaleAmt: Double? = null,
                @SerializedName("Cons_Gp_Bar_Id") var consGpBarId: Int? = null,
                @SerializedName("Cons_Promo_Id") var consPromoId: Int? = null,
                @SerializedName("Cons_Promo_On_Top_Id") var consPromoOnTopId: Int? = null,
                @SerializedName("Wh_Id") var whId: Int? = null,
                @SerializedName("Remark") var remark: String? = null
            )
        }

        /**
         * Only the server row id identifies the line to delete; no product, lot or quantity is
         * sent with it.
         */
        data class TConsSaleProdDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )
    }

    /**
     * Unlike the CmdGrp3 response, this extends no base class, so it carries only the "TConsSale"
     * list.
     */
    class Response {
        @SerializedName("TConsSale")
        var tConsSale: ArrayList<TConsSale>? = null

        /**
         * The id and number of the saved sale, read back from the server's reply.
         */
        data class TConsSale(
            @SerializedName("Cons_Sale_Id") var consSaleId: Int? = null,
            @SerializedName("Cons_Sale_No") var consSaleNo: String? = null
        )
    }
}
