package brivitia.movednoteapi.lookup

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupListingCfmTypModel {
    /**
     * Request adds no fields beyond BaseRequestFilterOnly.
     */
    class Request : BaseRequestFilterOnly() { }

    /**
     * One document status: Cfm_Typ is the code (N, Y, C, R ...), Cfm_Typ_XShow its display text.
     */
    @Parcelize
    data class Response(
        @SerializedName("Cfm_Typ")
        var cfmTyp: String? = null,

        @SerializedName("Cfm_Typ_XShow")
        var cfmTypXShow: String? = null

        ) : BasePagingModel(), Parcelable { }
}
