/*
 * Groups the request and response bodies for a shop invoice call as nested data classes that Gson
 * maps using the keys in @SerializedName. Request wraps a single CNTShopInvRequest, and Response
 * holds a list of CNTShopInvResponse entries.
 */
package brivitia.posapi.shopinvoice

import com.google.gson.annotations.SerializedName

class CNTShopInvModel {
    // ข้อมูลที่ร้องขอ
    data class Request(
        @SerializedName("CNTShopInv_Request")
        var cntShopInvRequest: CNTShopInvRequest? = CNTShopInvRequest()
    ) {
        /**
         * The id fields default to null, and with Gson's default settings null fields are left out
         * of the serialized JSON.
         */
        data class CNTShopInvRequest(
            @SerializedName("Remark")
            var remark: String? = "",
            @SerializedName("Shop_Id")
            var shopId: Int? = null,
            @SerializedName("Shop_Inv_Day_Close_Id")
            var shopInvDayCloseId: Int? = null,
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null,
            @SerializedName("Shop_Tax_Inv_Id")
            var shopTaxInvId: Int? = null
        )
    }

    // ข้อมูลที่ตอบกลับ
    data class Response(
        @SerializedName("CNTShopInv_Response")
        var cntShopInvResponse: ArrayList<CNTShopInvResponse>? = arrayListOf()
    ) {
        /**
         * The invoice id arrives here as a String, while the request sends it as an Int.
         */
        data class CNTShopInvResponse(
            @SerializedName("Shop_Inv_Id")
            var shopInvId: String? = ""
        )
    }
}
