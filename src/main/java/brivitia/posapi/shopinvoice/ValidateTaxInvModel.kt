/*
 * Defines the Gson request and response envelopes for tax-invoice validation. The request nests
 * nullable shop, day-close and invoice ids under ValidateTaxInv_Request, and the response lists
 * invoice ids under ValidateTaxInv_Response.
 */
package brivitia.posapi.shopinvoice

import com.google.gson.annotations.SerializedName

class ValidateTaxInvModel {

    data class Request(
        @SerializedName("ValidateTaxInv_Request")
        var validateTaxInvRequest: ValidateTaxInvRequest? = ValidateTaxInvRequest()
    ) {
        data class ValidateTaxInvRequest(
            @SerializedName("Shop_Id")
            var shopId: Int? = null,
            @SerializedName("Shop_Inv_Day_Close_Id")
            var shopInvDayCloseId: Int? = null,
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null
        )
    }

    /**
     * The list defaults to empty, but its type stays nullable, so callers still need a null check.
     */
    data class Response(
        @SerializedName("ValidateTaxInv_Response")
        var validateTaxInvResponse: ArrayList<ValidateTaxInvResponse>? = ArrayList()
    ) {
        data class ValidateTaxInvResponse(
            @SerializedName("Shop_Inv_Id")
            var shopInvId: String? = ""
        )
    }
}
