/*
 * Turns a successful reply into the three values the wrapped listener takes, all read from the
 * "Data" entry: an array of LookupTWhMvPalletTypIdxModel.Response rows, a BaseResponseAlert and a
 * BaseCmdGrp3. Failure and other-code callbacks pass through unchanged. The alert list handed on
 * is never null, while the rows and the BaseCmdGrp3 are null whenever their own parse fails.
 */
package brivitia.movednoteapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.lookup.LookupTWhMvPalletTypIdxModel

class LookupTWhMvPalletTypIdxCoreListener(private val listener: OnApiAlertHandlerListener<Array<LookupTWhMvPalletTypIdxModel.Response>>) :
    BaseOnApiHandlerCoreListener {

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (json != null) {
            try {
                val dataResponse = JSONObject(json.get("Data").toString())
                val alertJson = dataResponse.get("Alert").toString()
                // A Gson failure makes alerts null, and so does an "Alert" of JSON null, which
                // arrives as the text "null"; the apply block below then gives an empty list.
                alerts = try {
                    gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception) {
                    null
                }
            } catch (e: Exception) {
            }
        }

        // Unparsable parts are passed on as null instead of failing the whole response
        listener.onSuccess(
            oResponse,
            try {
                // With json null, json?.get gives null and toString() yields "null", which Gson
                // returns as a null array.
                gsonCreate().fromJson(json?.get("Data").toString(), Array<LookupTWhMvPalletTypIdxModel.Response>::class.java)
            } catch (e: Exception) {
                null
            },
            BaseResponseAlert().apply { this.alerts = ArrayList(alerts?.asList() ?: arrayListOf()) },
            try {
                gsonCreate().fromJson(json?.get("Data").toString(), BaseCmdGrp3::class.java)
            } catch (e: Exception) {
                null
            }
        )
    }

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

}
