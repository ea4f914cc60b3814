/*
 * Declares the Gson body and reply of the transfer consign order count save command. The request
 * sends a list of headers, each with its own nested list of lines. Alongside it goes a separate
 * list of lines to remove, each named only by Xsys_Id. The reply gives back just the id and number
 * of each header. Both directions are plain Gson types with no parcel code.
 */
package brivitia.transferconsignproductcountapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

/**
 * Request and Response each nest their own TConsTrnfOrdCount; they are separate types.
 */
class CommandDao {
    class Request : BaseCommand() {
        /**
         * Both the list and its entries are nullable, so code that fills or walks it must allow
         * for null headers.
         */
        @SerializedName("TConsTrnfOrdCount")
        var tConsTrnfOrdCount: ArrayList<TConsTrnfOrdCount?>? = null

        /**
         * Removals sit here at the top level, beside the headers, and are not nested under a
         * header as added or changed lines are.
         */
        @SerializedName("TConsTrnfOrdCountProd_Delete")
        var tConsTrnfOrdCountProdDelete: ArrayList<TConsTrnfOrdCountProdDelete>? = null

        data class TConsTrnfOrdCount(
            @SerializedName("C_Obj_Id") var cObjId: Int? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Date") var consTrnfOrdCountDate: String? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Id") var consTrnfOrdCountId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_No") var consTrnfOrdCountNo: String? = null,
            @SerializedName("Cons_Trnf_Typ_Idx") var consTrnfTypIdx: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("From_Cons_Cus_Id") var fromConsCusId: Int? = null,
            @SerializedName("From_Cons_Gp_Bar_Id") var fromConsGpBarId: Int? = null,
            @SerializedName("From_Dep_Id") var fromDepId: Int? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("To_Cons_Cus_Id") var toConsCusId: Int? = null,
            @SerializedName("To_Cons_Gp_Bar_Id") var toConsGpBarId: Int? = null,
            @SerializedName("To_Dep_Id") var toDepId: Int? = null,
            @SerializedName("TConsTrnfOrdCountProd") var tConsTrnfOrdCountProd: ArrayList<TConsTrnfOrdCountProd?>? = null
        ) {
            /**
             * Same keys as the retrieve line in CmdGrp3Dao, minus Prod_Name, L_Date, L_Usr_Id and
             * every _XShow field.
             */
            data class TConsTrnfOrdCountProd(
            @SerializedName("Assort_Id") var assortId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Id") var consTrnfOrdCountId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Item") var consTrnfOrdCountItem: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Qty") var consTrnfOrdCountQty: Double? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null,
            @SerializedName("Xsys_Id") var xsysId: Int? = null
            )
        }

        /**
         * Carries only Xsys_Id, so whatever line that value identifies is the one named for
         * removal.
         */
        data class TConsTrnfOrdCountProdDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )
    }

    /**
     * Unlike Request, the reply extends no base type, so it has only the header list declared
     * here.
     */
    class Response {
        @SerializedName("TConsTrnfOrdCount")
        var tConsTrnfOrdCount: List<TConsTrnfOrdCount>? = null

        /**
         * For each header, only the id and the number are read back.
         */
        data class TConsTrnfOrdCount(
            @SerializedName("Cons_Trnf_Ord_Count_Id") var consTrnfOrdCountId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_No") var consTrnfOrdCountNo: String? = null
        )
    }
}
