/*
 * Paged listing of stock count documents for the count compare module. The request sends a status
 * list and a count date range inside "ListingFilter". The response returns rows under "usp_TCount"
 * with status, date, id and number.
 */
package brivitia.countcompareapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingDao {
    class Request : BaseRequestFilter() {
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        /**
         * cfmTyp is typed as List here, while the consignment listing uses ArrayList. Both
         * serialize to a JSON array.
         */
        data class ListingFilter(
            @SerializedName("Cfm_Typ") var cfmTyp: List<String>? = null,
            @SerializedName("From_Count_Date") var fromCountDate: String? = null,
            @SerializedName("To_Count_Date") var toCountDate: String? = null
        )
    }

    class Response {
        @SerializedName("usp_TCount")
        var uspTCount: ArrayList<UspTCount>? = null

        /**
         * Each row extends BasePagingModel so that the paged list adapter can hold it.
         */
        data class UspTCount(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Count_Date") var countDate: String? = null,
            @SerializedName("Count_Id") var countId: Int? = null,
            @SerializedName("Count_No") var countNo: String? = null
        ) : BasePagingModel()
    }
}
