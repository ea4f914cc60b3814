/*
 * Relays one API call's outcome to an alert listener typed on CommandModel.Response. Errors and
 * other status codes go through unchanged; on success the Data entry of the body is parsed into
 * alert beans, a CommandModel.Response and a BaseCmdGrp3, and the three results go to the listener
 * together with the ServiceResponse.
 */
package brivitia.masterapi.product

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class ProductApiCommandListener(private val listener: OnApiAlertHandlerListener<CommandModel.Response>) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, body: JSONObject?) {
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (body != null) {
            try {
                // Alerts are nested under Data.Alert
                val mData = JSONObject(body.get("Data").toString())
                // If Data is not an object or has no Alert, this block throws and alerts stays the
                // empty array set above.
                val alert = mData.get("Alert").toString()
                try {
                    alerts = gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception){}
            } catch (e: Exception) {}
        }
        val dataJson = body?.get("Data").toString()
        // Gson throws on Data text of the wrong shape for CommandModel.Response; the catch passes
        // null to the listener instead.
        val data = try {
                        gsonCreate().fromJson(dataJson, CommandModel.Response::class.java)
                    }catch (e: Exception) {
                        null
                    }
        val responseAlert = BaseResponseAlert().also { it.alerts = ArrayList(alerts?.asList() ?: listOf()) }
        val cmdGrp3Json = body?.get("Data").toString()
        // Shares the Data text with data, but the two parses are independent.
        val cmdGrp3 = try {
                gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
            }catch (e: Exception) {
                null
            }
        listener.onSuccess(
            oResponse,
            data,
            responseAlert,
            cmdGrp3
        )
    }
}
