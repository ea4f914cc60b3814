/*
 * Request and response shapes for the trip plan compare listing. The filter sends Cfm_Typ values
 * and a From/To Trip_Plan_Compare_Date range. Each row returned under usp_TTripPlanCompare is a
 * Parcelable paging item.
 */
package brivitia.tripplancompareapi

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
         * Cfm_Typ elements are nullable here, unlike the trip-pack listing's ArrayList<String>, so
         * a null entry is written as null inside the JSON array.
         */
        data class ListingFilter(
            @SerializedName("Cfm_Typ") var cfmTyp: ArrayList<String?>? = null,
            @SerializedName("From_Trip_Plan_Compare_Date") var fromTripPlanCompareDate: String? = null,
            @SerializedName("To_Trip_Plan_Compare_Date") var toTripPlanCompareDate: String? = null
        )
    }

    class Response {
        @SerializedName("usp_TTripPlanCompare")
        var uspTTripPlanCompare: ArrayList<UspTTripPlanCompare>? = null

        /**
         * Besides the document's own id and number, each row carries Trip_Plan_No.
         */
        @Parcelize
        data class UspTTripPlanCompare(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Trip_Plan_Compare_Date") var tripPlanCompareDate: String? = null,
            @SerializedName("Trip_Plan_Compare_Id") var tripPlanCompareId: Int? = null,
            @SerializedName("Trip_Plan_Compare_No") var tripPlanCompareNo: String? = null,
            @SerializedName("Trip_Plan_No") var tripPlanNo: String? = null
        ) : BasePagingModel(), Parcelable
    }
}
