/*
 * Gson request and response shapes for copying a shop invoice: the request nests a day-close id
 * and an invoice id under one key, and the response returns a list of invoice ids.
 */
package brivitia.posapi.shopinvoice

import com.google.gson.annotations.SerializedName

class CopyTShopInvModel {

    data class Request(
        @SerializedName("CopyTShopInv_Request")
        var copyTShopInvRequest: CopyTShopInvRequest? = CopyTShopInvRequest()
    ) {
        data class CopyTShopInvRequest(
            @SerializedName("Shop_Inv_Day_Close_Id")
            var shopInvDayCloseId: Int? = 0,
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = 0
        )
    }


    data class Response(
        @SerializedName("CopyTShopInv_Response")
        var copyTShopInvResponse: ArrayList<CopyTShopInvResponse>? = arrayListOf()
    ) {
        /**
         * Shop_Inv_Id comes back as a String here, while the request sends it as an Int, so using
         * it in a new request needs a conversion.
         */
        data class CopyTShopInvResponse(
            @SerializedName("Shop_Inv_Id")
            var shopInvId: String? = ""
        )
    }

}
