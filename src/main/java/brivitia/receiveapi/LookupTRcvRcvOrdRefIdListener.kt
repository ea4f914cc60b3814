/*
 * Unpacks a successful response for a listener expecting LookupTRcvRcvOrdRefIdModel.Response
 * arrays. The "Data" value is read three times, once for its "Alert" entry and once each for the
 * typed array and a BaseCmdGrp3, and the results go to the wrapped listener in one onSuccess call.
 * Failure paths skip parsing and pass straight through.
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
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefIdModel

class LookupTRcvRcvOrdRefIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTRcvRcvOrdRefIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    /**
     * Passed through without touching url, params or the exception.
     */
    override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // Default kept when the try fails, for example on a missing "Alert" key, where
        // JSONObject.get throws.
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

        // With a non-null object lacking "Data", the get calls in these arguments throw out of
        // onSuccess, as only the alert step is wrapped in try.
        listener.onSuccess(
            oResponse,
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    gsonCreate()?.fromJson(json, Array<LookupTRcvRcvOrdRefIdModel.Response>::class.java)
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
