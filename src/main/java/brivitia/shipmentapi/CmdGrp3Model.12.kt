package brivitia.shipmentapi

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

// Response wrapper with a shipment product record and its lot.
class CmdGrp3Model {

    class Response : BaseCmdGrp() {

        /**
         * Gson sets this private field by reflection from the response-level "TShipProd" object.
         * It stays null when the key is absent.
         */
        @SerializedName("TShipProd")
        private var tShipProd: TShipProd? = null

        /**
         * This is a single top-level lot, separate from the lot list inside TShipProd.
         */
        @SerializedName("TShipProdLot")
        private var tShipProdLot: TShipProdLot? = null

        /**
         * Every parameter defaults to null, so Kotlin also generates a no-argument constructor and
         * any key missing from the JSON stays null. Inside a product, "TShipProd" is read as a
         * String and "TShipProdLot" as a list.
         */
        data class TShipProd(
            @SerializedName("Assort_Id")
            var assortId: Int? = null,
            @SerializedName("Assort_Id_XShow")
            var assortIdXShow: String? = null,
            @SerializedName("Assort_Qty")
            var assortQty: Double? = null,
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null,
            @SerializedName("Lot_Typ_Idx_XShow")
            var lotTypIdxXShow: String? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Id")
            var prodId: Int? = null,
            @SerializedName("Prod_Id_XShow")
            var prodIdXShow: String? = null,
            @SerializedName("Prod_Name")
            var prodName: String? = null,
            @SerializedName("Ship_Id")
            var shipId: Int? = null,
            @SerializedName("Ship_Item")
            var shipItem: Int? = null,
            @SerializedName("Ship_Qty")
            var shipQty: Double? = null,
            @SerializedName("Ship_Ref_Id")
            var shipRefId: Int? = null,
            @SerializedName("Ship_Ref_Item")
            var shipRefItem: Int? = null,
            @SerializedName("TShipProd")
            var tShipProd: String? = null,
            @SerializedName("TShipProdLot")
            var tShipProdLot: List<TShipProdLot>? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )


    }
}
