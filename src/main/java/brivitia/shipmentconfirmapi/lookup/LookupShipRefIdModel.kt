/*
 * Request and response shapes for looking up a shipment reference by ship id, where
 * @SerializedName ties each Kotlin property to its JSON key.
 */
package brivitia.shipmentconfirmapi.lookup

import com.google.gson.annotations.SerializedName

class LookupShipRefIdModel {
    /**
     * Each property is nullable with a null default, so the no-argument constructor works and an
     * unset id stays null.
     */
    data class Request(
        @SerializedName("Ship_Id")
        var shipId: Int? = null,
    )

    /**
     * Reuses the Ship_Id key from Request alongside the reference number, count, quantity and
     * amount fields.
     */
    data class Response(
        @SerializedName("Ship_Id")
        var shipId: Int? = null,

        @SerializedName("Ship_Ref_Id")
        var shipRefId: Int? = null,

        @SerializedName("Ship_Ref_No")
        var shipRefNo: String? = null,

        @SerializedName("Prod_Count")
        var prodCount: Int? = null,

        @SerializedName("Sum_Qty")
        var sumQty: Double? = null,

        @SerializedName("Ship_Ref_Amt")
        var shipRefAmt: Double? = null,

        @SerializedName("Ar_Adv_No_Inv_Bf_Amt")
        var arAdvNoInvBfAmt: Double? = null,
    )
}
