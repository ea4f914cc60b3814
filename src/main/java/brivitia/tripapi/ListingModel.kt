/*
 * Describes the trip listing query. The request filters by confirm types and a trip date range,
 * and the response returns matching trips as rows that extend BasePagingModel. The rows are also
 * Parcelable, so they can travel through a Parcel.
 */
package brivitia.tripapi

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingModel {
    class Request : BaseRequestFilter() {
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        /**
         * Cfm_Typ is a list, so one query can match several confirm types; both dates go as plain
         * strings.
         */
        data class ListingFilter(
            @SerializedName("Cfm_Typ") var cfmTyp: ArrayList<String>? = null,
            @SerializedName("From_Trip_Date") var fromTripDate: String? = null,
            @SerializedName("To_Trip_Date") var toTripDate: String? = null
        )
    }

    class Response {
        @SerializedName("usp_TTrip")
        var uspTTrip: ArrayList<UspTTrip>? = null

        @Parcelize
        data class UspTTrip(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Trip_Date") var tripDate: String? = null,
            @SerializedName("Trip_Id") var tripId: Int? = null,
            @SerializedName("Trip_No") var tripNo: String? = null
        ) : BasePagingModel(), Parcelable
    }
}
