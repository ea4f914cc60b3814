package brivitia.transferconsignproductcountapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ConsTrnfTypIdxDao {
    class Request : BaseRequestFilter() {
        @SerializedName("TConsTrnfOrdCount")
        var tConsTrnfOrdCount: TConsTrnfOrdCount? = null

        data class TConsTrnfOrdCount(
            @SerializedName("Cons_Trnf_Typ_Idx") var consTrnfTypIdx: Int? = null,
            @SerializedName("From_Cons_Cus_Id") var fromConsCusId: Int? = null,
            @SerializedName("From_Cons_Gp_Bar_Id") var fromConsGpBarId: Int? = null,
            @SerializedName("From_Dep_Id") var fromDepId: Int? = null,
            @SerializedName("To_Cons_Cus_Id") var toConsCusId: Int? = null,
            @SerializedName("To_Cons_Gp_Bar_Id") var toConsGpBarId: Int? = null,
            @SerializedName("To_Dep_Id") var toDepId: Int? = null
        )
    }

    /**
     * Rows extend BasePagingModel, so the shared paging code can page them.
     */
    class Response : BasePagingModel() {
        @SerializedName("Cons_Trnf_Typ_Idx")
        var consTrnfTypIdx: Int? = null

        @SerializedName("Cons_Trnf_Typ_Idx_XShow")
        var consTrnfTypIdxXShow: String? = null
    }
}
