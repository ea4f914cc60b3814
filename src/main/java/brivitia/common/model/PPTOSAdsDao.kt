package brivitia.common.model

import com.google.gson.annotations.SerializedName

/**
 * System/PP_TOS_Ads: links of the privacy-policy/terms document and of the ads page.
 */
class PPTOSAdsDao {
    class Request

    class Response {
        @SerializedName("PP_TOS_Ads_Response")
        var pptosAdsResponse: PPTOSAdsResponse? = null

        class PPTOSAdsResponse {
            @SerializedName("PP_TOS_G_Link")
            var pptosGLink: String? = null

            @SerializedName("Ads_G_Link")
            var adsGLink: String? = null
        }
    }
}
