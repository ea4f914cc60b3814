/*
 * Paged listing of consignment sales. The request sends a status list and a date range inside
 * "ListingFilter", on top of the base filter. The response returns the rows under "usp_TConsSale",
 * each with its status, date, id and number.
 */
package brivitia.consignapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingDao {
    class Request : BaseRequestFilter() {
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        /**
         * cfmTyp is a list, so several statuses can be sent in one request. The dates travel as
         * plain strings.
         */
        data class ListingFilter(
            @SerializedName("Cfm_Typ") var cfmTyp: ArrayList<String>? = null,
            @SerializedName("From_Cons_Sale_Date") var fromConsSaleDate: String? = null,
            @SerializedName("To_Cons_Sale_Date") var toConsSaleDate: String? = null
        )
    }

    class Response {
        @SerializedName("usp_TConsSale")
        var uspTConsSale: ArrayList<UspTConsSale>? = null

        /**
         * Each row extends BasePagingModel so that the paged list adapter can hold it.
         */
        data class UspTConsSale(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Cons_Sale_Date") var consSaleDate: String? = null,
            @SerializedName("Cons_Sale_Id") var consSaleId: Int? = null,
            @SerializedName("Cons_Sale_No") var consSaleNo: String? = null
        ) : BasePagingModel()
    }
}
