package brivitia.shipmentapi

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

// Shipment response fields and the lot records of a shipped product.
class CmdGrp3Model {

    class Response: BaseCmdGrp() {
        /**
         * The key TShipProdLot is mapped at three depths with three JSON shapes: one object here,
         * a list in TShipProd, and a string in each lot record. Gson matches keys per object, so
         * each level reads only its own.
         */
        @SerializedName("TShipProdLot")
        private var tShipProdLot : TShipProdLot? = null

        // Response Data
        class TShip {
            /**
             * Gson sets these private fields by reflection. A key missing from the JSON leaves its
             * field null.
             */
            @SerializedName("Ship_Id")       private var shipId       : Int?    = null
            @SerializedName("L_Date")        private var lDate        : String? = null
            @SerializedName("L_Usr_Id")      private var lUsrId       : Int?    = null

            // Ship Product Data

            class TShipProd {
                @SerializedName("Xsys_Id")      private var xsysId      : Int?    = null
                @SerializedName("Ship_Id")      private var shipId      : Int?    = null
                /**
                 * Item_No and Ship_Qty are read as Double, so JSON 3 becomes 3.0.
                 */
                @SerializedName("Item_No")      private var itemNo      : Double? = null
                @SerializedName("L_Date")       private var lDate       : String? = null
                @SerializedName("L_Usr_Id")     private var lUsrId      : Int?    = null
                @SerializedName("Ship_Item")    private var shipItem    : Int?    = null
                @SerializedName("Prod_Barcode") private var prodBarcode : String? = null
                @SerializedName("Ship_Qty")     private var shipQty     : Double? = null
                // Ship Product Lot Data
                @SerializedName("TShipProdLot")
                private var tShipProdLot : List<TShipProdLot>? = null

                /**
                 * Every parameter has a default, so Gson can build a lot with missing keys left
                 * null.
                 */
                data class TShipProdLot (
                    @SerializedName("Item_No")           var itemNo          : Double? = null,
                    @SerializedName("L_Date")            var lDate           : String? = null,
                    @SerializedName("L_Usr_Id")          var lUsrId          : Int?    = null,
                    @SerializedName("Prod_Barcode")      var prodBarcode     : String? = null,
                    @SerializedName("Prod_Lot_Id")       var prodLotId       : Int?    = null,
                    @SerializedName("Prod_Lot_Id_XShow") var prodLotIdXShow  : String? = null,
                    @SerializedName("Ship_Id")           var shipId          : Int?    = null,
                    @SerializedName("Ship_Item")         var shipItem        : Int?    = null,
                    @SerializedName("Ship_Qty")          var shipQty         : Double? = null,
                    @SerializedName("TShipProdLot")      var tShipProdLot    : String? = null,
                    @SerializedName("Xsys_Id")           var xsysId          : Int?    = null
                )
            }
        }
    }
}
