/*
 * Bridges the core API callback to an alert listener typed on GetMMBProdPropertyModel.Response.
 * Error callbacks pass straight through, and onSuccess derives alerts, the response model and a
 * BaseCmdGrp3 from the body's Data entry before calling the listener once with them and the
 * ServiceResponse; parse errors leave a value null or the alert list empty.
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

class ProductApiGetMMBProdPropertyListener(private val listener: OnApiAlertHandlerListener<GetMMBProdPropertyModel.Response>) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        this.listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        this.listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, body: JSONObject?) {
        // Stays empty unless Data.Alert parses as an alert array.
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (body != null) {
            try {
                // Alerts are nested under Data.Alert
                val mData = JSONObject(body.get("Data").toString())
                // Data is read as text and re-parsed, so this works whether Data holds a
                // JSONObject or a JSON string.
                val alert = mData.get("Alert").toString()

                try {
                    alerts = gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception){}
            } catch (e: Exception) {}
        }

        // With a null body the safe call yields null and toString gives "null", which Gson maps to
        // a null model.
        val dataJson = body?.get("Data").toString()
        val data = try {
                        gsonCreate().fromJson(dataJson, GetMMBProdPropertyModel.Response::class.java)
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
        this.listener.onSuccess(
            oResponse,
            data,
            responseAlert,
            cmdGrp3
        )
    }

}
