/*
 * Shapes for the Cfm_Typ lookup: the request carries only BaseRequestFilterOnly fields, and each
 * Parcelable paging row pairs Cfm_Typ with Cfm_Typ_XShow.
 */
package brivitia.tripplancompareapi.lookup

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupListingCfmTypModel {
    class Request : BaseRequestFilterOnly()

    @Parcelize
    data class Response(
        @SerializedName("Cfm_Typ")
        var cfmTyp: String? = null,
        @SerializedName("Cfm_Typ_XShow")
        var cfmTypXShow: String? = null
    ) : BasePagingModel(), Parcelable
}
