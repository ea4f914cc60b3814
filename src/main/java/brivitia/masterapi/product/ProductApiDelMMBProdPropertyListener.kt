/*
 * Forwards the result of the DelMMBProdPropertyModel.Response call to a typed alert listener.
 * onFailure and onOtherCode hand over their arguments unchanged; onSuccess parses the body's Data
 * entry for alerts, the response model and a BaseCmdGrp3, swallowing each parse error before
 * calling the listener once.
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

class ProductApiDelMMBProdPropertyListener(private val listener: OnApiAlertHandlerListener<DelMMBProdPropertyModel.Response>) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        this.listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        this.listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, body: JSONObject?) {
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (body != null) {
            try {
                // Alerts are nested under Data.Alert
                val mData = JSONObject(body.get("Data").toString())
                // Example: Data of {"Alert":[...]} yields that array; Data of {} makes get throw,
                // leaving zero alerts.
                val alert = mData.get("Alert").toString()

                try {
                    alerts = gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception){}
            } catch (e: Exception) {}
        }

        val dataJson = body?.get("Data").toString()
        val data = try {
                        // A mismatched Data shape makes Gson throw, and the catch turns that into
                        // a null model.
                        gsonCreate().fromJson(dataJson, DelMMBProdPropertyModel.Response::class.java)
                    }catch (e: Exception) {
                        null
                    }
        // Copies the parsed array into a new ArrayList; a null array from Gson becomes an empty
        // list.
        val responseAlert = BaseResponseAlert().also { it.alerts = ArrayList(alerts?.asList() ?: listOf()) }
        val cmdGrp3Json = body?.get("Data").toString()
        // Parsed separately from data, so one failing leaves the other intact.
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
