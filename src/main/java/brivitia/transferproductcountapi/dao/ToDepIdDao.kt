/*
 * Sends the same three-id filter as FromWhIdDao for a paged lookup of destination departments. The
 * rows come back as Dep_Id and Dep_Id_XShow, not To_Dep_Id.
 */
package brivitia.transferproductcountapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ToDepIdDao {
    class Request : BaseRequestFilter() {
        @SerializedName("TTrnfOrdCount")
        var tTrnfOrdCount: TTrnfOrdCount? = null

        data class TTrnfOrdCount(
            @SerializedName("From_Wh_Id") var fromWhId: Int? = null,
            @SerializedName("To_Dep_Id") var toDepId: Int? = null,
            @SerializedName("To_Wh_Id") var toWhId: Int? = null
        )
    }

    class Response : BasePagingModel() {
        @SerializedName("Dep_Id")
        var depId: Int? = null

        @SerializedName("Dep_Id_XShow")
        var depIdXShow: String? = null
    }
}
