/*
 * Adapts the core API callbacks into an alert-aware listener for pack unit-of-measure lookup
 * results. Failures and other status codes are forwarded unchanged. On success, the single "Data"
 * value is read three ways: as an alert list, as an array of LookupMProdPackUomIdModel.Response,
 * and as a BaseCmdGrp3. All three reach the listener together in one onSuccess call.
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

class LookupMProdPackUomIdCallback (private val listener: OnApiAlertHandlerListener<Array<LookupMProdPackUomIdModel.Response>>) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    @Throws(JSONException::class)
    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // Stays empty unless "Data" is a JSON object with a parsable "Alert" array. If "Data" is
        // an array such as [{...}], the JSONObject constructor throws, the outer catch swallows
        // the error, and zero alerts are sent.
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
        // When the whole response is null, dataJson is the text "null" and Gson returns null. If
        // "Data" is an object rather than an array, Gson throws, which also leaves oData null.
        val oData = try {
            gsonCreate().fromJson(dataJson, Array<LookupMProdPackUomIdModel.Response>::class.java)
        } catch (e: Exception) {
            null
        }

        val cmdJson = `object`?.get("Data").toString()
        try { oCmd = gsonCreate().fromJson(cmdJson, BaseCmdGrp3::class.java) } catch (ignored: Exception) {}

        // Called even when every parse failed, so the listener must handle a null result and an
        // empty alert list.
        listener.onSuccess(oResponse, oData, BaseResponseAlert().also { it.alerts = ArrayList(oAlerts.asList()) },oCmd)
    }
}
