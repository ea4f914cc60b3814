/*
 * Gson models for one consignment sale as the server returns it: the request adds nothing of its
 * own, and the response carries the sale header with its product lines. Most lookup ids on the
 * header and the lines come with a matching _XShow display text, and a few also carry a name. With
 * these, a picked value can be shown again without another lookup call. Its JSON keys line up with
 * CommandDao.Request.TConsSale, which keeps the ids and amounts but drops most display texts. A
 * key present on only one side therefore never crosses between them. Every field is nullable with
 * a null default, so a key missing from the JSON leaves its field null.
 */
package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

/**
 * Holds no state; it only groups the request and response types of this command.
 */
class CmdGrp3Dao {
    /**
     * Sends only what BaseCmdGrp3 holds; no sale-specific field is added here.
     */
    class Request : BaseCmdGrp3()

    /**
     * The consignment sale with its products; the lookups picked on the information screen are
     * kept on TConsSale with their display text.
     */
    class Response : BaseCmdGrp() {
        /**
         * Null when the JSON has no "TConsSale" key, so callers must check it before reading the
         * sale or its products.
         */
        @SerializedName("TConsSale")
        var tConsSale: TConsSale? = null

        /**
         * The Kotlin name depId maps to the key "Cons_Dep_Id", so a rename must keep the
         * annotation. Every field is a constructor parameter, so data-class equality and copy
         * cover the whole header, including the nested product list. A null tConsSaleProd means
         * the key was absent, which differs from an empty list.
         */
        data class TConsSale(
            @SerializedName("Cons_Sale_Id") var consSaleId: Int? = null,
            @SerializedName("Cons_Sale_No") var consSaleNo: String? = null,
            @SerializedName("Cons_Sale_Date") var consSaleDate: String? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null,
            @SerializedName("Sale_Person_Id") var salePersonId: Int? = null,
            @SerializedName("Sale_Person_Id_XShow") var salePersonIdXShow: String? = null,
            @SerializedName("Sale_Person_Name") var salePersonName: String? = null,
            @SerializedName("Cons_Cus_Id") var consCusId: Int? = null,
            @SerializedName("Cons_Cus_Id_XShow") var consCusIdXShow: String? = null,
            @SerializedName("Cons_Cus_Name") var consCusName: String? = null,
            @SerializedName("Cons_Dep_Id") var depId: Int? = null,
            @SerializedName("Cons_Dep_Id_XShow") var consDepIdXShow: String? = null,
            @SerializedName("Cons_Dep_Name") var consDepName: String? = null,
            @SerializedName("Wh_Id") var whId: Int? = null,
            @SerializedName("Wh_Id_XShow") var whIdXShow: String? = null,
            @SerializedName("Cons_Promo_Id") var consPromoId: Int? = null,
            @SerializedName("Cons_Promo_Id_XShow") var consPromoIdXShow: String? = null,
            @SerializedName("Cons_Promo_On_Top_Id") var consPromoOnTopId: Int? = null,
            @SerializedName("Cons_Promo_On_Top_Id_XShow") var consPromoOnTopIdXShow: String? = null,
            @SerializedName("Sum_Amt") var sumAmt: Double? = null,
            @SerializedName("Sum_Disc_Amt") var sumDiscAmt: Double? = null,
            @SerializedName("Cons_Sale_Amt") var consSaleAmt: Double? = null,
            @SerializedName("TConsSaleProd") var tConsSaleProd: ArrayList<TConsSaleProd>? = null
        ) {
            /**
             * One sold (Rtn_Flag "N") or returned product line; X_308101_CalConsSale fills the
             * price, discount and amounts.
             */
            data class TConsSaleProd(
                @SerializedName("Xsys_Id") var xsysId: Int? = null,
                @SerializedName("Prod_Id") var prodId: Int? = null,
                @SerializedName("Prod_Id_XShow") var prodIdXShow: String? = null,
                @SerializedName("Prod_Name") var prodName: String? = null,
                @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
                @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
                @SerializedName("Prod_Lot_Id_XShow") var prodLotIdXShow: String? = null,
                @SerializedName("Uom_Id") var uomId: Int? = null,
                @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
                @SerializedName("Stk_Qty") var stkQty: Double? = null,
                @SerializedName("Rtn_Flag") var rtnFlag: String? = null,
                @SerializedName("Cons_Sale_Qty") var consSaleQty: Double? = null,
                @SerializedName("Sale_Price") var salePrice: Double? = null,
                @SerializedName("Disc_Pct") var discPct: Double? = null,
                @SerializedName("Disc_Amt") var discAmt: Double? = null,
                @SerializedName("Sum_Disc_Amt") var sumDiscAmt: Double? = null,
                @SerializedName("Cons_Sale_Amt") var consSaleAmt: Double? = null,
                @SerializedName("Cons_Gp_Bar_Id") var consGpBarId: Int? = null,
                @SerializedName("Cons_Gp_Bar_Id_XShow") var consGpBarIdXShow: String? = null,
                @SerializedName("Cons_Promo_Id") var consPromoId: Int? = null,
                @SerializedName("Cons_Promo_Id_XShow") var consPromoIdXShow: String? = null,
                @SerializedName("Cons_Promo_On_Top_Id") var consPromoOnTopId: Int? = null,
                @SerializedName("Cons_Promo_On_Top_Id_XShow") var consPromoOnTopIdXShow: String? = null,
                @SerializedName("Wh_Id") var whId: Int? = null,
                @SerializedName("Wh_Id_XShow") var whIdXShow: String? = null,
                @SerializedName("Remark") var remark: String? = null
            )
        }
    }
}
