/*
 * Feeds an OnApiAlertHandlerListener of LookupTRcvSaleJobIdModel.Response arrays. On success the
 * "Data" value of the response is turned into an alert list, a typed array and a BaseCmdGrp3
 * through separate parses, with errors turned into empty or null values. The two failure callbacks
 * are forwarded directly.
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
import brivitia.receiveapi.lookup.LookupTRcvSaleJobIdModel

class LookupTRcvSaleJobIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTRcvSaleJobIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    /**
     * The same url, params and exception reach the wrapped listener.
     */
    override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // Empty default, assigned only inside the let, so a null object leaves it as is.
        var alertArray = arrayOf<BaseResponseAlert.AlertBean>()
        try {
            `object`?.get("Data")?.toString()?.let {
                alertArray = JSONObject(it)?.get("Alert")?.toString()?.let { alert ->
                    try {
                        gsonCreate()?.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                    }catch (e:Exception){
                        null
                    }
                } ?: arrayOf<BaseResponseAlert.AlertBean>()
            }
        } catch (e: Exception) {}

        // The alert list is copied into a new ArrayList before being set on a fresh
        // BaseResponseAlert, so the listener gets a mutable list of the parsed alerts.
        listener.onSuccess(
            oResponse,
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    gsonCreate()?.fromJson(json, Array<LookupTRcvSaleJobIdModel.Response>::class.java)
                }catch (e:Exception){
                    null
                }
            },
            BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(alertArray?.asList() ?: arrayListOf()) },
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    // A Gson failure on BaseCmdGrp3 becomes null and does not stop the call.
                    gsonCreate()?.fromJson(json, BaseCmdGrp3::class.java)
                }catch (e:Exception){
                    null
                }
            }
        )
    }
}
