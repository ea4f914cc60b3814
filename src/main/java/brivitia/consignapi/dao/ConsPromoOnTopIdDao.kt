/*
 * Lookup of on-top promotions. The request carries the sale's current picks in the shared
 * SalePersonIdDao TConsSale shape. Each paged row returns an on-top promotion id with its display
 * text.
 */
package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ConsPromoOnTopIdDao {
    class Request : BaseRequestFilter() {
        @SerializedName("TConsSale")
        var tConsSale: SalePersonIdDao.Request.TConsSale? = null
    }

    data class Response(
        @SerializedName("Cons_Promo_On_Top_Id") var consPromoOnTopId: Int? = null,
        @SerializedName("Cons_Promo_On_Top_Id_XShow") var consPromoOnTopIdXShow: String? = null
    ) : BasePagingModel()
}
