package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

class X308101CalConsSaleDao {
    /**
     * The sale as the screen holds it, and the barcode just scanned with its quantity; the server
     * adds the scanned product and works out prices, discounts and totals.
     */
    class Request {
        @SerializedName("CmdGrp3")
        var cmdGrp3: CmdGrp3? = null

        @SerializedName("ScanBarcodeRequest")
        var scanBarcodeRequest: ScanBarcodeRequest? = null

        class CmdGrp3 : BaseCmdGrp() {
            @SerializedName("TConsSale")
            var tConsSale: CmdGrp3Dao.Response.TConsSale? = null

            @SerializedName("TConsSaleProd")
            var tConsSaleProd: ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>? = null
        }

        data class ScanBarcodeRequest(
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Qty") var qty: Double? = null
        )
    }

    /**
     * The recalculated sale.
     */
    class Response {
        @SerializedName("CmdGrp3")
        var cmdGrp3: CmdGrp3Dao.Response? = null
    }
}
