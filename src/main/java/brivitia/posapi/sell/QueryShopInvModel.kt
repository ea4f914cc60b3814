package brivitia.posapi.sell

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

class QueryShopInvModel {
    class Request : BaseCommand() {
        @SerializedName("QueryShopInv_Request")
        var queryShopInvRequest: QueryShopInvRequest? = QueryShopInvRequest()

        data class QueryShopInvRequest(
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null
        )
    }

    /**
     * The bill header and its lines are kept as sent; the sell screens map them onto their local
     * tables by the column names.
     */
    class Response {
        @SerializedName("TShopInv")
        var queryShopInvTShopInv: ArrayList<JsonObject>? = arrayListOf()

        @SerializedName("TShopInvProd")
        var queryShopInvTShopInvProd: ArrayList<JsonObject>? = arrayListOf()
    }
}
