package brivitia.shipmentapi

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

/**
 * Gson maps fields by the SerializedName strings, so Kotlin properties can be renamed freely but
 * the annotation strings must match the payload keys exactly.
 */
class CmdGrp3Model {

    /**
     * Every property is nullable and defaults to null, so a key missing from the response leaves
     * its field null instead of failing the parse.
     */
    class Response : BaseCmdGrp() {
        @SerializedName("TShipDet")
        var tShipDet: TShipDet? = null
        @SerializedName("TShipPackTyp")
        var tShipPackTyp: TShipPackTyp? = null

        /**
         * Here TShipPackTypProd is a single object, while inside TShipPackTyp the same key holds a
         * list; each is parsed independently.
         */
        @SerializedName("TShipPackTypProd")
        var tShipPackTypProd: TShipPackTypProd? = null

        /**
         * Item_No is read as Double, so fractional values parse, whereas the Int fields would
         * reject them.
         */
        data class TShipDet(
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("Ship_Det_Item")
            var shipDetItem: Int? = null,
            @SerializedName("Ship_Id")
            var shipId: Int? = null,
            @SerializedName("Ship_Ref_Id")
            var shipRefId: Int? = null,
            @SerializedName("Ship_Ref_Id_XShow")
            var shipRefIdXShow: String? = null,
            @SerializedName("TShipDet")
            var tShipDet: String? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )

        data class TShipPackTyp(
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("Manual_Flag")
            var manualFlag: String? = null,
            @SerializedName("Pack_Typ_Barcode")
            var packTypBarcode: String? = null,
            @SerializedName("Pack_Typ_Id")
            var packTypId: Int? = null,
            @SerializedName("Pack_Typ_Id_XShow")
            var packTypIdXShow: String? = null,
            @SerializedName("Pack_Typ_Qty")
            var packTypQty: Double? = null,
            @SerializedName("Pack_Typ_Uom_Id")
            var packTypUomId: Int? = null,
            @SerializedName("Pack_Typ_Uom_Id_XShow")
            var packTypUomIdXShow: String? = null,
            @SerializedName("Ship_Id")
            var shipId: Int? = null,
            @SerializedName("Ship_Pack_Item")
            var shipPackItem: Int? = null,
            @SerializedName("TShipPackTyp")
            var tShipPackTyp: String? = null,
            @SerializedName("TShipPackTypProd")
            var tShipPackTypProd: List<TShipPackTypProd>? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )
    }
}
