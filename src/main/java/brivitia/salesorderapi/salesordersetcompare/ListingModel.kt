/*
 * Request and reply types for the sales order set compare listing. The filter narrows rows by
 * Cfm_Typ values and a From/To So_Set_Compare_Date range, and the reply holds the matching rows
 * under usp_TSoSetCompare.
 */
package brivitia.salesorderapi.salesordersetcompare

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
         * cfmTyp is a list, so several Cfm_Typ values can be sent in one request.
         */
        data class ListingFilter(
            @SerializedName("Cfm_Typ") var cfmTyp: ArrayList<String>? = null,
            @SerializedName("From_So_Set_Compare_Date") var fromSoSetCompareDate: String? = null,
            @SerializedName("To_So_Set_Compare_Date") var toSoSetCompareDate: String? = null
        )
    }

    class Response {
        @SerializedName("usp_TSoSetCompare")
        var uspTSoSetCompare: ArrayList<UspTSoSetCompare>? = null

        @Parcelize
        data class UspTSoSetCompare(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("So_Set_Compare_Date") var soSetCompareDate: String? = null,
            @SerializedName("So_Set_Compare_Id") var soSetCompareId: Int? = null,
            @SerializedName("So_Set_Compare_No") var soSetCompareNo: String? = null
        ) : BasePagingModel(), Parcelable
    }
}
