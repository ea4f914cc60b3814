/*
 * Sits between the API core and an OnApiAlertHandlerListener of LookupTRcvRcvOrdRefTypIdx.Response
 * arrays. Failures are relayed directly. On success the "Data" text is parsed independently into
 * alerts, a typed array and a BaseCmdGrp3, each falling back to empty or null when parsing fails,
 * and all three are delivered together.
 */
package brivitia.receiveapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefTypIdx

class LookupTRcvRcvOrdRefTypIdxListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTRcvRcvOrdRefTypIdx.Response>>
) : BaseOnApiHandlerCoreListener {
    /**
     * Relayed as is; this wrapper adds nothing on the failure path.
     */
    override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        var alertArray = arrayOf<BaseResponseAlert.AlertBean>()
        try {
            `object`?.get("Data")?.toString()?.let {
                // The elvis replaces a null from the Gson catch below with an empty array, so
                // alertArray never holds null.
                alertArray = JSONObject(it)?.get("Alert")?.toString()?.let { alert ->
                    try {
                        gsonCreate()?.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                    }catch (e:Exception){
                        null
                    }
                } ?: arrayOf<BaseResponseAlert.AlertBean>()
            }
        } catch (e: Exception) {}

        // Gson and org.json are mixed here: Data is first treated as a JSONObject for alerts, then
        // handed as raw text to Gson for the other two arguments.
        listener.onSuccess(
            oResponse,
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    gsonCreate()?.fromJson(json, Array<LookupTRcvRcvOrdRefTypIdx.Response>::class.java)
                }catch (e:Exception){
                    null
                }
            },
            BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(alertArray?.asList() ?: arrayListOf()) },
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    gsonCreate()?.fromJson(json, BaseCmdGrp3::class.java)
                }catch (e:Exception){
                    null
                }
            }
        )
    }
}
