/*
 * Adapts a core API callback into a typed listener that also receives alerts. Failures and other
 * status codes are passed on unchanged. On success, the "Data" member is parsed into the receive
 * response, an alert list and a command group, and all three go out in one onSuccess call. Parse
 * errors are swallowed, so the listener is still called.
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

class CalOnHandApiListener(private val listener: OnApiAlertHandlerListener<CalOnHand.Response>) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
        // Starts empty, so a missing or unparsable alert section gives an empty alert list instead
        // of null.
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        try {
            val dataList = obj?.get("Data").toString()
            // A null obj becomes the string "null" here, which JSONObject rejects, so alerts stays
            // empty.
            val dataObject = JSONObject(dataList)
            alerts =
                gsonCreate().fromJson(dataObject.get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java)
        } catch (e: Exception) {
        }


        listener.onSuccess(
            oResponse,
            // A payload that cannot be parsed is passed on as null
            obj?.get("Data").toString().let {
                try {
                    gsonCreate().fromJson(it, CalOnHand.Response::class.java)
                } catch (e: Exception) {
                    null
                }
            },
            BaseResponseAlert().apply { this.alerts = ArrayList(alerts?.asList() ?: arrayListOf()) },
            obj?.get("Data").toString().let {
                try {
                    gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        )
    }
}
