/*
 * Lookup of consignment promotions. The request carries the sale's current picks in the shared
 * SalePersonIdDao TConsSale shape. Each paged row returns a promotion id with its display text.
 */
package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ConsPromoIdDao {
    class Request : BaseRequestFilter() {
        @SerializedName("TConsSale")
        var tConsSale: SalePersonIdDao.Request.TConsSale? = null
    }

    data class Response(
        @SerializedName("Cons_Promo_Id") var consPromoId: Int? = null,
        @SerializedName("Cons_Promo_Id_XShow") var consPromoIdXShow: String? = null
    ) : BasePagingModel()
}
