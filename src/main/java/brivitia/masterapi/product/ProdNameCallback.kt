/*
 * Converts a successful product name listing response into an array of
 * ProdNameListingModel.Response plus alerts and a BaseCmdGrp3 for the listener, and relays
 * failures and other status codes unchanged. All three values come from the response's "Data"
 * entry. Any that cannot be parsed arrive as empty or null, not as an error.
 */
package brivitia.masterapi.product

import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class ProdNameCallback (private val listener: OnApiAlertHandlerListener<Array<ProdNameListingModel.Response>>) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    @Throws(JSONException::class)
    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // Holds zero alerts unless "Data" is an object containing an "Alert" array that Gson can
        // map to AlertBean.
        var oAlerts: Array<BaseResponseAlert.AlertBean> = arrayOf()
        var oCmd: BaseCmdGrp3? = null
        try {
            if (`object` != null) {
                // Serialising "Data" and re-parsing it as an object throws when "Data" is an array
                // or JSON null. That error lands in the outer catch.
                val jObjAlert = JSONObject(`object`["Data"].toString())
                val alert = try {
                    gsonCreate().fromJson(jObjAlert["Alert"].toString(), Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception) {
                    null
                }
                if (alert != null) {
                    oAlerts = alert
                }
            }
        } catch (e: Exception) {
        }

        // A missing "Data" key is not swallowed here; the JSONException reaches the caller
        val dataJson = `object`?.get("Data").toString()
        // Needs an array-shaped "Data". An object, malformed text, or the "null" text produced by
        // a null response gives null.
        val oData = try {
            gsonCreate().fromJson(dataJson, Array<ProdNameListingModel.Response>::class.java)
        } catch (e: Exception) {
            null
        }

        val cmdJson = `object`?.get("Data").toString()
        try { oCmd = gsonCreate().fromJson(cmdJson, BaseCmdGrp3::class.java) } catch (ignored: Exception) {}

        // The listener gets a new alert wrapper even when no alerts were found, so its list is
        // empty rather than null.
        listener.onSuccess(oResponse, oData, BaseResponseAlert().also { it.alerts = ArrayList(oAlerts.asList()) },oCmd)
    }
}
