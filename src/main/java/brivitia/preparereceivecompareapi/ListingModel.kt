/*
 * Gson request and response shapes for a listing call. The request adds an optional filter to
 * BaseRequestFilter: a list of status codes plus a from/to date pair. The response holds its rows
 * under one key. Each row extends BasePagingModel and is Parcelable, so it can be put in a bundle
 * or intent.
 */
package brivitia.preparereceivecompareapi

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
         * Status codes go as a list, so several can be filtered at once; every field defaults to
         * null.
         */
        data class ListingFilter(
            @SerializedName("Cfm_Typ") var cfmTyp: ArrayList<String>? = null,
            @SerializedName("From_Prepare_Rcv_Compare_Date") var fromPrepareRcvCompareDate: String? = null,
            @SerializedName("To_Prepare_Rcv_Compare_Date") var toPrepareRcvCompareDate: String? = null
        )
    }

    class Response {
        /**
         * Stays null when the response lacks this key, so readers must allow for null.
         */
        @SerializedName("usp_TPrepareRcvCompare")
        var uspTPrepareRcvCompare: ArrayList<UspTPrepareRcvCompare>? = null

        @Parcelize
        data class UspTPrepareRcvCompare(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Prepare_Rcv_Compare_Date") var prepareRcvCompareDate: String? = null,
            @SerializedName("Prepare_Rcv_Compare_Id") var prepareRcvCompareId: Int? = null,
            @SerializedName("Prepare_Rcv_Compare_No") var prepareRcvCompareNo: String? = null,
            @SerializedName("Prepare_Rcv_No") var prepareRcvNo: String? = null
        ) : BasePagingModel(), Parcelable
    }
}
