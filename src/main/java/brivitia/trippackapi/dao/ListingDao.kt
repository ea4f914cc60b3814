/*
 * Gson request and response shapes for the trip-pack listing. The request adds a ListingFilter
 * under the "ListingFilter" key, holding Cfm_Typ values and a From/To Trip_Pack_Date range. The
 * response returns rows under "usp_TTripPack".
 */
package brivitia.trippackapi.dao

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingDao {
    class Request : BaseRequestFilter() {
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        data class ListingFilter(
            @SerializedName("Cfm_Typ") var cfmTyp: ArrayList<String>? = null,
            @SerializedName("From_Trip_Pack_Date") var fromTripPackDate: String? = null,
            @SerializedName("To_Trip_Pack_Date") var toTripPackDate: String? = null
        )
    }

    class Response {
        @SerializedName("usp_TTripPack")
        var uspTTripPack: ArrayList<UspTTripPack>? = null

        /**
         * Parcelize writes only the four constructor properties, so any state kept in
         * BasePagingModel is not part of the generated parcel.
         */
        @Parcelize
        data class UspTTripPack(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Trip_Pack_Date") var tripPackDate: String? = null,
            @SerializedName("Trip_Pack_Id") var tripPackId: Int? = null,
            @SerializedName("Trip_Pack_No") var tripPackNo: String? = null
        ) : BasePagingModel(), Parcelable
    }
}
