/*
 * Adapts the core API callback for a CmdGrp3Model.Response call: onFailure and onOtherCode forward
 * their arguments as they are, and onSuccess builds the listener's four arguments from the body.
 * It reads Data once for alerts under Data.Alert, once as CmdGrp3Model.Response and once as
 * BaseCmdGrp3, catching each parse error so a bad section only empties or nulls its own value.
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

class ProductApiCmdGrp3Listener(private val listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>) : BaseOnApiHandlerCoreListener {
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
                // Data is turned to text first, so a nested object or a JSON string both parse; a
                // missing Alert key throws and the outer catch keeps alerts empty.
                val alert = mData.get("Alert").toString()
                try {
                    alerts = gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception){}
            } catch (e: Exception) {}
        }
        val dataJson = body?.get("Data").toString()
        val data = try {
                        gsonCreate().fromJson(dataJson, CmdGrp3Model.Response::class.java)
                    }catch (e: Exception) {
                        null
                    }
        // Gson returns null for an Alert of null, which the elvis turns into an empty list.
        val responseAlert = BaseResponseAlert().also { it.alerts = ArrayList(alerts?.asList() ?: listOf()) }
        val cmdGrp3Json = body?.get("Data").toString()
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
