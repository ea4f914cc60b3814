/*
 * Pairs a request that only inherits BaseRequestFilterOnly with a two-field Gson response, which
 * @Parcelize makes parcelable and which extends BasePagingModel.
 */
package brivitia.issueapi.lookuplisting

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupListingCfmTypModel {
    class Request : BaseRequestFilterOnly() { }

    /**
     * Both fields default to null, so a missing Cfm_Typ or Cfm_Typ_XShow key leaves that field
     * null.
     */
    @Parcelize
    data class Response(
        @SerializedName("Cfm_Typ")
        var cfmTyp: String? = null,

        @SerializedName("Cfm_Typ_XShow")
        var cfmTypXShow: String? = null

        ) : BasePagingModel(), Parcelable { }
}
