/*
 * Gson bodies of the GetBillPaymentRef2 call: the request sends one Shop_Inv_Id (0 by default),
 * and the response lists Bill_Payment_Ref2 strings.
 */
package brivitia.posapi.shopinvoice

import com.google.gson.annotations.SerializedName

class GetBillPaymentRef2Model {

    data class Request(
        @SerializedName("Shop_Inv_Id")
        var shopInvId: Int? = 0
    )

    data class Response(
        @SerializedName("GetBillPaymentRef2_Response")
        var getBillPaymentRef2Response: ArrayList<GetBillPaymentRef2Response>? = arrayListOf()
    ) {
        data class GetBillPaymentRef2Response(
            @SerializedName("Bill_Payment_Ref2")
            var billPaymentRef2: String? = ""
        )
    }

}
