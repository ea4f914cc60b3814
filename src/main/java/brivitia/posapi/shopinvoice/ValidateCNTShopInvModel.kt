/*
 * Defines the Gson-mapped request and response bodies for a shop-invoice validation call. The
 * request wraps one object holding nullable shop, day-close and invoice ids. The response wraps a
 * list of invoice ids.
 */
package brivitia.posapi.shopinvoice

import com.google.gson.annotations.SerializedName

class ValidateCNTShopInvModel {

    data class Request(
        @SerializedName("ValidateCNTShopInv_Request")
        var validateCNTShopInvRequest: ValidateCNTShopInvRequest? = ValidateCNTShopInvRequest()
    ) {
        data class ValidateCNTShopInvRequest(
            @SerializedName("Shop_Id")
            var shopId: Int? = null,
            @SerializedName("Shop_Inv_Day_Close_Id")
            var shopInvDayCloseId: Int? = null,
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null
        )
    }

    data class Response(
        @SerializedName("ValidateCNTShopInv_Response")
        var validateCNTShopInvResponse: ArrayList<ValidateCNTShopInvResponse>? = ArrayList()
    ) {
        /**
         * Shop_Inv_Id is an Int in the request but arrives here as a String, which defaults to
         * empty rather than null.
         */
        data class ValidateCNTShopInvResponse(
            @SerializedName("Shop_Inv_Id")
            var shopInvId: String? = ""
        )
    }
}
