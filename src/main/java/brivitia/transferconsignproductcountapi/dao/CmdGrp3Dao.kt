/*
 * Declares the Gson shape of the transfer consign order count retrieve call. Request adds nothing
 * to BaseCmdGrp3. Response holds one TConsTrnfOrdCount header, which nests its list of
 * TConsTrnfOrdCountProd lines. Every property is nullable with a null default, so Gson can build
 * each type with no arguments, and a key absent from the JSON leaves that property null. Each
 * _XShow string sits beside the numeric field of the same stem and appears only on this retrieve
 * side; CommandDao's request types send the numeric fields alone.
 */
package brivitia.transferconsignproductcountapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

class CmdGrp3Dao {
    /**
     * Request declares nothing beyond BaseCmdGrp3.
     */
    class Request : BaseCmdGrp3()

    /**
     * The response extends BaseCmdGrp, not the BaseCmdGrp3 that the request extends.
     */
    class Response : BaseCmdGrp() {
        /**
         * A single header object rather than a list; it stays null when the reply has no
         * TConsTrnfOrdCount key.
         */
        @SerializedName("TConsTrnfOrdCount")
        var tConsTrnfOrdCount: TConsTrnfOrdCount? = null

        /**
         * Beyond the keys CommandDao's request header sends, this adds the C_Date, C_Usr_Name,
         * L_Date, L_Usr_Name, Cfm_Usr_Id and Cfm_Usr_Name fields. It also adds the _XShow strings.
         * The lines arrive nested under this header, not at the top level.
         */
        data class TConsTrnfOrdCount(
            @SerializedName("C_Date") var cDate: String? = null,
            @SerializedName("C_Usr_Name") var cUsrName: String? = null,
            @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null,
            @SerializedName("Cfm_Usr_Name") var cfmUsrName: String? = null,
            @SerializedName("Cons_Trnf_Typ_Idx_XShow") var consTrnfTypIdxXShow: String? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Name") var lUsrName: String? = null,
            @SerializedName("C_Obj_Id") var cObjId: Int? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Date") var consTrnfOrdCountDate: String? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Id") var consTrnfOrdCountId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_No") var consTrnfOrdCountNo: String? = null,
            @SerializedName("Cons_Trnf_Typ_Idx") var consTrnfTypIdx: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("From_Cons_Cus_Id") var fromConsCusId: Int? = null,
            @SerializedName("From_Cons_Cus_Id_XShow") var fromConsCusIdXShow: String? = null,
            @SerializedName("From_Cons_Gp_Bar_Id") var fromConsGpBarId: Int? = null,
            @SerializedName("From_Cons_Gp_Bar_Id_XShow") var fromConsGpBarIdXShow: String? = null,
            @SerializedName("From_Dep_Id") var fromDepId: Int? = null,
            @SerializedName("From_Dep_Id_XShow") var fromDepIdXShow: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("To_Cons_Cus_Id") var toConsCusId: Int? = null,
            @SerializedName("To_Cons_Cus_Id_XShow") var toConsCusIdXShow: String? = null,
            @SerializedName("To_Cons_Gp_Bar_Id") var toConsGpBarId: Int? = null,
            @SerializedName("To_Cons_Gp_Bar_Id_XShow") var toConsGpBarIdXShow: String? = null,
            @SerializedName("To_Dep_Id") var toDepId: Int? = null,
            @SerializedName("To_Dep_Id_XShow") var toDepIdXShow: String? = null,
            @SerializedName("TConsTrnfOrdCountProd") var tConsTrnfOrdCountProd: List<TConsTrnfOrdCountProd>? = null
        )

        /**
         * Quantity and Item_No are Double, while the item counter and the ids are Int. A
         * fractional JSON number in an Int field makes Gson fail the whole parse. Xsys_Id is the
         * same value CommandDao.Request.TConsTrnfOrdCountProdDelete carries to remove a line.
         */
        data class TConsTrnfOrdCountProd(
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("Prod_Name") var prodName: String? = null,
            @SerializedName("Assort_Id") var assortId: Int? = null,
            @SerializedName("Assort_Id_XShow") var assortIdXShow: String? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Id") var consTrnfOrdCountId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Item") var consTrnfOrdCountItem: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Qty") var consTrnfOrdCountQty: Double? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Id_XShow") var prodIdXShow: String? = null,
            @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
            @SerializedName("Prod_Lot_Id_XShow") var prodLotIdXShow: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )
    }
}
