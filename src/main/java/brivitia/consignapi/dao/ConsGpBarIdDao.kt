package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ConsGpBarIdDao {
    class Request : BaseRequestFilter() {
        @SerializedName("TConsSale")
        var tConsSale: SalePersonIdDao.Request.TConsSale? = null
    }

    /**
     * A consignment GP bar (price tag) of the chosen customer and department.
     */
    data class Response(
        @SerializedName("Cons_Gp_Bar_Id") var consGpBarId: Int? = null,
        @SerializedName("Cons_Gp_Bar_Id_XShow") var consGpBarIdXShow: String? = null
    ) : BasePagingModel()
}
