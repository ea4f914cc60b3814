/*
 * Turns the raw success body of one API call into typed values for an alert listener, while
 * failures and other status codes pass through unchanged. onSuccess reads Data three ways: alerts
 * from Data.Alert, a CmdGrp1Model.Response and a BaseCmdGrp3, then passes all three with the
 * ServiceResponse to the wrapped listener. Each parse failure is caught, so the listener can get
 * null models and an empty alert list.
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

class ProductApiCmdGrp1Listener(private val listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, body: JSONObject?) {
        // Empty by default, so a null body or a failed alert parse still gives an empty list.
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (body != null) {
            try {
                // Alerts are nested under Data.Alert
                val mData = JSONObject(body.get("Data").toString())
                val alert = mData.get("Alert").toString()
                try {
                    alerts = gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception){}
            } catch (e: Exception) {}
        }
        // A null body gives the text "null" here, which Gson reads as a null model.
        val dataJson = body?.get("Data").toString()
        val data = try {
                        gsonCreate().fromJson(dataJson, CmdGrp1Model.Response::class.java)
                    }catch (e: Exception) {
                        null
                    }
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
