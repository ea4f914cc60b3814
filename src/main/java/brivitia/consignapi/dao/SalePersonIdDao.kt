package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class SalePersonIdDao {
    /**
     * The shared lookup request of this module: the sale's current picks and the filter. The other
     * lookup requests are read from its JSON.
     */
    class Request : BaseRequestFilter() {
        @SerializedName("TConsSale")
        var tConsSale: TConsSale? = null

        data class TConsSale(
            @SerializedName("Sale_Person_Id") var salePersonId: Int? = null,
            @SerializedName("Cons_Cus_Id") var consCusId: Int? = null,
            @SerializedName("Cons_Dep_Id") var consDepId: Int? = null,
            @SerializedName("Wh_Id") var whId: Int? = null,
            @SerializedName("Cons_Promo_Id") var consPromoId: Int? = null,
            @SerializedName("Cons_Promo_On_Top_Id") var consPromoOnTopId: Int? = null
        )
    }

    data class Response(
        @SerializedName("Sale_Person_Id") var personId: Int? = null,
        @SerializedName("Sale_Person_Id_XShow") var personIdXShow: String? = null,
        @SerializedName("Sale_Person_Name") var personName: String? = null
    ) : BasePagingModel()
}
