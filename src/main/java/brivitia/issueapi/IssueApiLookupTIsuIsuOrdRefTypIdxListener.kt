/*
 * Passes network errors unchanged to a wrapped OnApiAlertHandlerListener and, on success, splits
 * the reply's "Data" into LookupTIsuIsuOrdRefTypIdx.Response rows, an alert list and a
 * BaseCmdGrp3. Alerts are parsed first so they can be wrapped in a BaseResponseAlert before the
 * single downstream onSuccess call. Every Gson failure is caught and turned into null.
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
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefTypIdx

class IssueApiLookupTIsuIsuOrdRefTypIdxListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTIsuIsuOrdRefTypIdx.Response>>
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
                // For example, Data of {"Alert":[a,b]} yields two alerts, while a missing Alert
                // key or a Data array throws and falls to the outer catch.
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

        // If object is non-null it must hold Data, because this get sits outside every try and
        // only the Gson step is guarded.
        listener.onSuccess(
            oResponse,
            `object`?.get("Data").toString().let { json ->
                try {
                    gsonCreate().fromJson(json, Array<LookupTIsuIsuOrdRefTypIdx.Response>::class.java)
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
