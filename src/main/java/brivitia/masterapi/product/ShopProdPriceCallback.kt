/*
 * Feeds a shop product price response to an alert-aware listener as a single
 * ShopProdPriceModel.Response, together with alerts and a BaseCmdGrp3. Failure and other-code
 * callbacks are passed through untouched. Each of the three parses of "Data" has its own error
 * handling, so a bad section only leaves its own value empty or null.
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

class ShopProdPriceCallback (private val listener: OnApiAlertHandlerListener<ShopProdPriceModel.Response>) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    @Throws(JSONException::class)
    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // Stays empty if "Data" is absent, not an object, or lacks an "Alert" array Gson accepts.
        var oAlerts: Array<BaseResponseAlert.AlertBean> = arrayOf()
        var oCmd: BaseCmdGrp3? = null
        try {
            if (`object` != null) {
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
        // A "Data" object maps field by field onto the response, and its "Alert" array, if
        // present, is read separately above. A null response passes the text "null", giving null.
        val oData = try {
            gsonCreate().fromJson(dataJson, ShopProdPriceModel.Response::class.java)
        } catch (e: Exception) {
            null
        }

        val cmdJson = `object`?.get("Data").toString()
        // Failures are ignored, leaving oCmd null for the listener.
        try { oCmd = gsonCreate().fromJson(cmdJson, BaseCmdGrp3::class.java) } catch (ignored: Exception) {}

        // Invoked once per success, with the alerts copied into a new ArrayList.
        listener.onSuccess(oResponse, oData, BaseResponseAlert().also { it.alerts = ArrayList(oAlerts.asList()) },oCmd)
    }
}
