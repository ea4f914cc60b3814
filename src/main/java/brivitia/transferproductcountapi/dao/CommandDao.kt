/*
 * Declares the Gson body and reply of the transfer product order count save command. The request
 * sends a list of TTrnfOrdCount headers, each carrying its nested TTrnfOrdCountProd lines, plus a
 * separate top-level list of lines to remove, named only by Xsys_Id. The reply returns just the id
 * and number of each header. It mirrors the consign CommandDao but uses warehouse ids and has no
 * customer or Gp_Bar ids.
 */
package brivitia.transferproductcountapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

/**
 * Request and Response each nest their own TTrnfOrdCount; they are separate types.
 */
class CommandDao {
    class Request : BaseCommand() {
        /**
         * Both the list and its entries are nullable, so builders and readers must allow for null
         * headers.
         */
        @SerializedName("TTrnfOrdCount")
        var tTrnfOrdCount: ArrayList<TTrnfOrdCount?>? = null

        /**
         * Removals travel beside the headers, not inside them.
         */
        @SerializedName("TTrnfOrdCountProd_Delete")
        var tTrnfOrdCountProdDelete: ArrayList<TTrnfOrdCountProdDelete>? = null

        /**
         * Warehouse and department source and destination ids replace the consign header's
         * customer and Gp_Bar ids; the nested line list sits between Remark and To_Dep_Id.
         */
        data class TTrnfOrdCount(
            @SerializedName("C_Obj_Id") var cObjId: Int? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("From_Dep_Id") var fromDepId: Int? = null,
            @SerializedName("From_Wh_Id") var fromWhId: Int? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("TTrnfOrdCountProd") var tTrnfOrdCountProd: ArrayList<TTrnfOrdCountProd?>? = null,
            @SerializedName("To_Dep_Id") var toDepId: Int? = null,
            @SerializedName("To_Wh_Id") var toWhId: Int? = null,
            @SerializedName("Trnf_Ord_Count_Date") var trnfOrdCountDate: String? = null,
            @SerializedName("Trnf_Ord_Count_Id") var trnfOrdCountId: Int? = null,
            @SerializedName("Trnf_Ord_Count_No") var trnfOrdCountNo: String? = null
        ) {
            /**
             * Quantity and Item_No are Double, while the item counter and ids are Int; a
             * fractional JSON number in an Int field fails the Gson parse.
             */
            data class TTrnfOrdCountProd(
                @SerializedName("Assort_Id") var assortId: Int? = null,
                @SerializedName("Item_No") var itemNo: Double? = null,
                @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
                @SerializedName("Prod_Id") var prodId: Int? = null,
                @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
                @SerializedName("Remark") var remark: String? = null,
                @SerializedName("Trnf_Ord_Count_Id") var trnfOrdCountId: Int? = null,
                @SerializedName("Trnf_Ord_Count_Item") var trnfOrdCountItem: Int? = null,
                @SerializedName("Trnf_Ord_Count_Qty") var trnfOrdCountQty: Double? = null,
                @SerializedName("Uom_Id") var uomId: Int? = null,
                @SerializedName("Xsys_Id") var xsysId: Int? = null
            )
        }

        data class TTrnfOrdCountProdDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )
    }

    /**
     * Extends no base type, so the header list is all the reply holds.
     */
    class Response {
        @SerializedName("TTrnfOrdCount")
        var tTrnfOrdCount: List<TTrnfOrdCount>? = null

        data class TTrnfOrdCount(
            @SerializedName("Trnf_Ord_Count_Id") var trnfOrdCountId: Int? = null,
            @SerializedName("Trnf_Ord_Count_No") var trnfOrdCountNo: String? = null
        )
    }
}
