package brivitia.shipmentapi

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {

    class Response : BaseCmdGrp() {
        /**
         * A missing or null "TShipProdPack" key leaves this null, so readers must check it first.
         */
        @SerializedName("TShipProdPack")
        var tShipProdPack: TShipProdPack? = null

        /**
         * Every parameter has a default, so Kotlin also emits a no-argument constructor for Gson.
         * Keys absent from the JSON stay null. The inner "TShipProdPack" key is read as a String,
         * separate from the outer object of the same name.
         */
        data class TShipProdPack(
            @SerializedName("Assort_Id")
            var assortId: Int?=null,
            @SerializedName("Assort_Id_XShow")
            var assortIdXShow: String?=null,
            @SerializedName("Item_No")
            var itemNo: Double?=null,
            @SerializedName("L_Date")
            var lDate: String?=null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int?=null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String?=null,
            @SerializedName("Prod_Id")
            var prodId: Int?=null,
            @SerializedName("Prod_Id_XShow")
            var prodIdXShow: String?=null,
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int?=null,
            @SerializedName("Prod_Lot_Id_XShow")
            var prodLotIdXShow: String?=null,
            @SerializedName("Prod_Name")
            var prodName: String?=null,
            @SerializedName("Prod_Pack_Qty")
            var prodPackQty: Double?=null,
            @SerializedName("Ship_Id")
            var shipId: Int?=null,
            @SerializedName("Ship_Prod_Pack_Item")
            var shipProdPackItem: Int?=null,
            @SerializedName("TShipProdPack")
            var tShipProdPack: String?=null,
            @SerializedName("Uom_Id")
            var uomId: Int?=null,
            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String?=null,
            @SerializedName("Xsys_Id")
            var xsysId: Int?=null
        )
    }
}
