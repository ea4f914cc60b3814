/*
 * Lookup of warehouses. The request carries the sale's current picks in the shared SalePersonIdDao
 * TConsSale shape. Each paged row returns a warehouse id, display code and name.
 */
package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class WhIdDao {
    class Request : BaseRequestFilter() {
        @SerializedName("TConsSale")
        var tConsSale: SalePersonIdDao.Request.TConsSale? = null
    }

    data class Response(
        @SerializedName("Wh_Id") var whId: Int? = null,
        @SerializedName("Wh_Id_XShow") var whIdXShow: String? = null,
        @SerializedName("Wh_Name") var whName: String? = null
    ) : BasePagingModel()
}
