package brivitia.shipmentapi

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {

    class Response : BaseCmdGrp() {

        @SerializedName("TShipProd")
        private var tShipProd: TShipProd? = null
        fun getTShipProd(): TShipProd? {
            return tShipProd
        }

        fun setTShipProd(tShipProd: TShipProd?) {
            this.tShipProd = tShipProd
        }

        /**
         * Gson sets this field by reflection even though it has no accessor; it stays null when
         * the key is absent.
         */
        @SerializedName("TShipProdLot")
        private var tShipProdLot: TShipProdLot? = null

        class TShip {

            @SerializedName("L_Date")
            private var lDate: String? = null

            @SerializedName("L_Usr_Id")
            private var lUsrId: Int? = null

            @SerializedName("Ship_Id")
            private var shipId: Int? = null

            @SerializedName("Ship_Ref_Id")
            private var shipRefId: Int? = null

            /**
             * This is null when the key is missing and empty when the JSON array is empty.
             */
            @SerializedName("TShipProd")
            private var tShipProd: List<TShipProd>? = null

            /**
             * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson
             * can use. Keys absent from the JSON leave their fields null.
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

}
