/*
 * Requests the paged list of transfer product order counts, filtered by Cfm_Typ values and a
 * Trnf_Ord_Count_Date range. It differs from the consign listing in that the reply list is
 * declared to hold null entries, so a reader must skip them.
 */
package brivitia.transferproductcountapi.dao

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
            @SerializedName("Cfm_Typ") var cfmTyp: ArrayList<String>? = null,
            @SerializedName("From_Trnf_Ord_Count_Date") var fromTrnfOrdCountDate: String? = null,
            @SerializedName("To_Trnf_Ord_Count_Date") var toTrnfOrdCountDate: String? = null
        )
    }

    class Response {
        @SerializedName("usp_TTrnfOrdCount")
        var uspTTrnfOrdCount: ArrayList<UspTTrnfOrdCount?>? = null

        data class UspTTrnfOrdCount(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Trnf_Ord_Count_Date") var trnfOrdCountDate: String? = null,
            @SerializedName("Trnf_Ord_Count_Id") var trnfOrdCountId: Int? = null,
            @SerializedName("Trnf_Ord_Count_No") var trnfOrdCountNo: String? = null
        ) : BasePagingModel()
    }
}
