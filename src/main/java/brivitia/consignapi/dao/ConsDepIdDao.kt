/*
 * Lookup of consignment departments. The request carries the sale's current picks in the shared
 * SalePersonIdDao TConsSale shape. Each paged row returns a department id, display code and name.
 */
package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ConsDepIdDao {
    class Request : BaseRequestFilter() {
        /**
         * Sent under the same "TConsSale" key as the other lookups of this module.
         */
        @SerializedName("TConsSale")
        var tConsSale: SalePersonIdDao.Request.TConsSale? = null
    }

    /**
     * A department of the chosen consignment customer.
     */
    data class Response(
        @SerializedName("Cons_Dep_Id") var depId: Int? = null,
        @SerializedName("Cons_Dep_Id_XShow") var depIdXShow: String? = null,
        @SerializedName("Cons_Dep_Name") var depName: String? = null
    ) : BasePagingModel()
}
