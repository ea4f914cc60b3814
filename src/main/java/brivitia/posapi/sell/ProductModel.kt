/*
 * Carries one product's JSON fields for Gson; QtyPick has no annotation, so Gson matches it by its
 * own name, and unlike the rest it is non-null with a zero default.
 */
package brivitia.posapi.sell

import com.google.gson.annotations.SerializedName

class ProductModel {

    data class Response(
        @SerializedName("ProductName")
        var productName: String? = "",
        @SerializedName("productId")
        var productId: Int? = 0,
        @SerializedName("ProductUrl")
        var productUrl: String? = "",

        @SerializedName("UnitPrice")
        var unitPrice: Double? = 0.0,
        @SerializedName("Barcode")
        var barcode: String? = "",

        var QtyPick: Double = 0.0
    )

}
