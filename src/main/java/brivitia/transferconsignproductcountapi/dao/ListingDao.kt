/*
 * Requests the paged list of transfer consign order counts. The filter is a list of Cfm_Typ values
 * plus From_ and To_ bounds on Cons_Trnf_Ord_Count_Date; unlike the other consign lookups, these
 * From_ and To_ keys are date bounds, not ids. The reply lists rows under the
 * usp_TConsTrnfOrdCount key, each row a BasePagingModel.
 */
package brivitia.transferconsignproductcountapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingDao {
    class Request : BaseRequestFilter() {
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        /**
         * Cfm_Typ goes as a JSON array, so several confirm types can be filtered at once.
         */
        data class ListingFilter(
            @SerializedName("Cfm_Typ") var cfmTyp: List<String>? = null,
            @SerializedName("From_Cons_Trnf_Ord_Count_Date") var fromConsTrnfOrdCountDate: String? = null,
            @SerializedName("To_Cons_Trnf_Ord_Count_Date") var toConsTrnfOrdCountDate: String? = null
        )
    }

    class Response {
        @SerializedName("usp_TConsTrnfOrdCount")
        var uspTConsTrnfOrdCount: ArrayList<UspTConsTrnfOrdCount>? = null

        data class UspTConsTrnfOrdCount(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Date") var consTrnfOrdCountDate: String? = null,
            @SerializedName("Cons_Trnf_Ord_Count_Id") var consTrnfOrdCountId: Int? = null,
            @SerializedName("Cons_Trnf_Ord_Count_No") var consTrnfOrdCountNo: String? = null
        ) : BasePagingModel()
    }
}
