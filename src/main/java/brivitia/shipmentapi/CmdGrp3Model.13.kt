package brivitia.shipmentapi

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {

    class Response : BaseCmdGrp() {
        @SerializedName("TShipProdLot")
        private var tShipProdLot: TShipProdLot? = null

        class TShipProd {
            @SerializedName("Item_No")
            private var itemNo: Double? = null
            @SerializedName("L_Date")
            private var lDate: String? = null
            @SerializedName("L_Usr_Id")
            private var lUsrId: Int? = null
            @SerializedName("Prod_Barcode")
            private var prodBarcode: String? = null
            @SerializedName("Ship_Id")
            private var shipId: Int? = null
            @SerializedName("Ship_Item")
            private var shipItem: Int? = null
            @SerializedName("Ship_Qty")
            private var shipQty: Double? = null
            @SerializedName("TShipProdLot")
            private var tShipProdLot: List<TShipProdLot>? = null
            @SerializedName("Xsys_Id")
            private var xsysId: Int? = null

            /**
             * Every parameter has a default, so Gson can use the no-arg constructor, and keys
             * missing from the JSON stay null.
             */
            data class TShipProdLot(
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("L_Date")
                var lDate: String? = null,
                @SerializedName("L_Usr_Id")
                var lUsrId: Int? = null,
                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null,
                @SerializedName("Prod_Lot_Id")
                var prodLotId: Int? = null,
                @SerializedName("Prod_Lot_Id_XShow")
                var prodLotIdXShow: String? = null,
                @SerializedName("Ship_Id")
                var shipId: Int? = null,
                @SerializedName("Ship_Item")
                var shipItem: Int? = null,
                @SerializedName("Ship_Qty")
                var shipQty: Double? = null,
                @SerializedName("TShipProdLot")
                var tShipProdLot: String? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            )
        }

        data class TShipProdLot (
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null,
            @SerializedName("Prod_Lot_Id_XShow")
            var prodLotIdXShow: String? = null,
            @SerializedName("Ship_Id")
            var shipId: Int? = null,
            @SerializedName("Ship_Item")
            var shipItem: Int? = null,
            @SerializedName("Ship_Qty")
            var shipQty: Double? = null,
            @SerializedName("TShipProdLot")
            var tShipProdLot: String? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )
    }

}
