/*
 * Lookup of consignment customers. The request sends the sale's current picks in the shared
 * SalePersonIdDao TConsSale shape, together with the filter. Each paged row returns a customer id,
 * display code and name.
 */
package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ConsCusIdDao {
    class Request : BaseRequestFilter() {
        @SerializedName("TConsSale")
        var tConsSale: SalePersonIdDao.Request.TConsSale? = null
    }

    data class Response(
        @SerializedName("Cons_Cus_Id") var cusId: Int? = null,
        @SerializedName("Cons_Cus_Id_XShow") var cusIdXShow: String? = null,
        @SerializedName("Cons_Cus_Name") var cusName: String? = null
    ) : BasePagingModel()
}
