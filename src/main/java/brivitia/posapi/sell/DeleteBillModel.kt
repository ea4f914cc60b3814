/*
 * Gson request and response bodies of the DeleteBill call; both carry a bill as its Shop_Inv_Id,
 * under the keys given in SerializedName.
 */
package brivitia.posapi.sell

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter

class DeleteBillModel {
    class Request : BaseRequestFilter() {
        @SerializedName("DeleteBill_Request")
        var deleteBillRequest: DeleteBillRequest? = DeleteBillRequest()

        data class DeleteBillRequest(
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null
        )
    }

    class Response {
        /**
         * The list starts empty, so a reply that leaves out this key still reads as an empty list
         * rather than null.
         */
        @SerializedName("DeleteBill_Response")
        var deleteBillResponse: ArrayList<DeleteBillResponse>? = arrayListOf()

        data class DeleteBillResponse(
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null
        )
    }
}
