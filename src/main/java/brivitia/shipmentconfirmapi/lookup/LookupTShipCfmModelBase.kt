/*
 * Describes the JSON request body for shipment-confirmation lookups: Request inherits
 * BaseRequestFilter and adds three optional nested filter sections, each mapped to its JSON key
 * through Gson's SerializedName.
 */
package brivitia.shipmentconfirmapi.lookup

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter

/**
 * Holds no state and serves only as a namespace for Request.
 */
open class LookupTShipCfmModelBase {

    /**
     * Left open so lookup types can subclass it; LookupTShipCfmShipIdModel.Request extends it
     * without adding fields.
     */
    open class Request : BaseRequestFilter() {

        /**
         * The three sections are independent and all start null, so a caller sets only those a
         * given lookup needs.
         */
        @SerializedName(value = "TShipCfm")
        var tShipCfm: TShipCfm? = null

        @SerializedName(value = "TShipCfmShort")
        var tShipCfmShort: TShipCfmShort? = null

        @SerializedName(value = "TShipCfmShortLot")
        var tShipCfmShortLot: TShipCfmShortLot? = null

        /**
         * Every property is a nullable Int defaulting to null, which gives a no-argument
         * constructor and lets any subset of ids be set.
         */
        data class TShipCfm(
            @SerializedName(value = "Contact_Id")
            var contactId: Int? = null,
            @SerializedName(value = "Ship_Id")
            var shipId: Int? = null,
            @SerializedName(value = "Trip_Id")
            var tripId: Int? = null,
            @SerializedName(value = "C_Usr_Id")
            var cUsrId: Int? = null,
            @SerializedName(value = "Cfm_Usr_Id")
            var cfmUsrId: Int? = null,
            @SerializedName(value = "L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName(value = "Payment_Typ_Idx")
            var paymentTypIdx: Int? = null,
            @SerializedName(value = "Ship_Ref_Typ_Idx")
            var shipRefTypIdx: Int? = null
        )

        data class TShipCfmShort(
            @SerializedName(value = "Prod_Grp_Id")
            var prodGrpId: Int? = null,
            @SerializedName(value = "Prod_Id")
            var prodId: Int? = null,
            @SerializedName(value = "Ship_Ref_Id")
            var shipRefId: Int? = null,
            @SerializedName(value = "Ship_Ref_Item")
            var shipRefItem: Int? = null,
            @SerializedName(value = "Uom_Id")
            var uomId: Int? = null,
            @SerializedName(value = "Lot_Typ_Idx")
            var lotTypIdx: Int? = null,
            @SerializedName(value = "Rtn_Remark_Typ_Id")
            var rtnRemarkTypId: Int? = null
        )

        /**
         * Rtn_Remark_Typ_Id also appears in TShipCfmShort; the keys do not clash because each sits
         * inside its own nested JSON object.
         */
        data class TShipCfmShortLot (
            @SerializedName(value = "Prod_Lot_Id")
            var prodLotId: Int? = null,
            @SerializedName(value = "Rtn_Remark_Typ_Id")
            var rtnRemarkTypId: Int? = null
        )

    }

}
