/*
 * Maps a product lookup by barcode: the request sends the barcode string and the response returns
 * product, lot and unit ids with their ratio values.
 */
package brivitia.masterapi.product

import com.google.gson.annotations.SerializedName

class GlobalProdBarcodeModel {
    data class Request(
        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null)

    /**
     * Every field is nullable with a default, so a key missing from the reply leaves that property
     * null.
     */
    data class Response(
        @SerializedName("Barcode_Ratio")
        var barcodeRatio: Double? = null,
        @SerializedName("Def_Barcode_Qty")
        var defBarcodeQty: Double? = null,
        @SerializedName("Prod_Id")
        var prodId: Int? = null,
        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null,
        @SerializedName("Uom_Id")
        var uomId: Int? = null,
        @SerializedName("Uom_Ratio")
        var uomRatio: Double? = null
    )
}
