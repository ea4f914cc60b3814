/*
 * Bridges the core API callbacks to an OnApiAlertHandlerListener typed on CmdGrp3Model.Response.
 * Failure and other-code callbacks are relayed unchanged. onSuccess reads the reply's "Data" value
 * as an alert array, a CmdGrp3Model.Response and a BaseCmdGrp3, and reports all three together.
 */
package brivitia.movednoteapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.BaseResponseAlert.AlertBean
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

internal class CmdGrp3CoreListener(private val listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>) : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        var data: Array<AlertBean>? = arrayOf()
        try {
            // json!! throws on a null reply, and JSONObject.get throws on a missing key. The outer
            // catch absorbs both and leaves the empty default.
            val jsonData = JSONObject(json!!["Data"].toString())
            val alertJson = jsonData["Alert"].toString()

            try {
                data = gsonCreate().fromJson(alertJson, Array<AlertBean>::class.java)
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }

        val response = try {
            // On a null reply, json?.get yields the text "null", which Gson decodes to null, so
            // the response is null rather than an exception.
            gsonCreate().fromJson(json?.get("Data").toString(), CmdGrp3Model.Response::class.java)
        } catch (e: Exception) {
            null
        }

        val responseAlert = BaseResponseAlert()
        responseAlert.alerts = ArrayList(data?.toList() ?: ArrayList())


        val dataJson = json?.get("Data").toString()
        val baseCmdGrp3 = try {
            // Decoding the same Data text as BaseCmdGrp3 gives the listener those fields next to
            // the typed response. A failed decode yields null.
            gsonCreate().fromJson(dataJson, BaseCmdGrp3::class.java)
        } catch (e: Exception) {
            null
        }
        this.listener.onSuccess(oResponse, response, responseAlert, baseCmdGrp3)
    }


}
