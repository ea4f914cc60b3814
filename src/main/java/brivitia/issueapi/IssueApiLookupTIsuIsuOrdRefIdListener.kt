/*
 * Converts the core network callbacks into the typed, alert-aware callbacks of the wrapped
 * listener. On success the reply's "Data" value is read three ways: as an object holding an Alert
 * array, as the array of rows, and as a BaseCmdGrp3. Gson errors are caught for each parse
 * separately, so one unreadable piece becomes null without stopping the others.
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
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefIdModel

/**
 * Adapts the core callbacks to OnApiAlertHandlerListener<Array<LookupTIsuIsuOrdRefIdModel.Response>>. Failures pass straight through, and on
 * success the rows, alerts and a BaseCmdGrp3 are all parsed from "Data".
 */
class IssueApiLookupTIsuIsuOrdRefIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTIsuIsuOrdRefIdModel.Response>>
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
                JSONObject(obj.get("Data").toString()).get("Alert").toString().let { json ->
                    try {
                        gsonCreate().fromJson(json, Array<BaseResponseAlert.AlertBean>::class.java)
                    } catch (e: Exception) {
                        // A malformed Alert value yields null here and then the empty array below,
                        // so the alert list handed on is never null.
                        null
                    }
                }
            } catch (e: Exception) {
                null
            }
        } ?: arrayOf<BaseResponseAlert.AlertBean>()

        // Arguments go in the order response, rows, alert wrapper, command group. With a null
        // object the safe call gives null, and toString turns that into the text "null" for Gson.
        listener.onSuccess(
            oResponse,
            `object`?.get("Data").toString().let { json ->
                try {
                    gsonCreate().fromJson(json, Array<LookupTIsuIsuOrdRefIdModel.Response>::class.java)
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
