/*
 * Receives the outcome of a LookupTIsuPalletPalletIdModel request and relays it to the wrapped
 * listener. Only success needs work: the "Data" text is parsed into an alert list first, then into
 * rows and a BaseCmdGrp3, and all three go out in one call. Gson errors become null, or an empty
 * alert list, rather than exceptions.
 */
package brivitia.issueapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.issueapi.lookup.LookupTIsuPalletPalletIdModel

/**
 * Wraps an OnApiAlertHandlerListener<Array<LookupTIsuPalletPalletIdModel.Response>>. onFailure and onOtherCode are plain pass-throughs.
 */
class IssueApiLookupTIsuPalletPalletIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTIsuPalletPalletIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        val rsp = `object`?.let { obj ->
            try {
                // Data is serialised and rebuilt as a JSONObject only to reach its Alert entry.
                // org.json throws if Data is an array, so such replies carry no alerts.
                JSONObject(obj.get("Data").toString()).get("Alert").toString().let { json ->
                    try {
                        gsonCreate().fromJson(json, Array<BaseResponseAlert.AlertBean>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: Exception) {
                null
            }
        } ?: arrayOf<BaseResponseAlert.AlertBean>()

        listener.onSuccess(
            oResponse,
            `object`?.get("Data").toString().let { json ->
                try {
                    // The rows must be the Data value itself, not a field inside it; any shape
                    // Gson cannot map gives null rows.
                    gsonCreate().fromJson(json, Array<LookupTIsuPalletPalletIdModel.Response>::class.java)
                } catch (e: Exception) {
                    null
                }
            },
            BaseResponseAlert().apply { alerts = ArrayList(rsp.asList()) },
            `object`?.get("Data").toString().let { json ->
                try {
                    gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        )
    }
}
