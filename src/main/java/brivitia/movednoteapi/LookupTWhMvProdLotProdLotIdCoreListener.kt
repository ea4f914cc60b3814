/*
 * Feeds a lookup listener of LookupTWhMvProdLotProdLotIdModel.Response arrays. On success it
 * derives alerts, rows and a BaseCmdGrp3 from the reply's "Data" entry and reports them together;
 * on failure or another status code it forwards the call untouched. Every parse step sits in a try
 * whose fallback is null or an empty alert list, so parsing never throws out of onSuccess.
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
import brivitia.movednoteapi.lookup.LookupTWhMvProdLotProdLotIdModel

class LookupTWhMvProdLotProdLotIdCoreListener(private val listener: OnApiAlertHandlerListener<Array<LookupTWhMvProdLotProdLotIdModel.Response>>) :
    BaseOnApiHandlerCoreListener {

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (json != null) {
            try {
                // A missing "Data" key throws from json.get and is swallowed below, leaving alerts
                // empty.
                val dataResponse = JSONObject(json.get("Data").toString())
                val alertJson = dataResponse.get("Alert").toString()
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
                // Worked case: when "Data" is a JSON array, JSONObject above threw, but this array
                // parse can still succeed, so the listener gets rows together with an empty alert
                // list.
                gsonCreate().fromJson(json?.get("Data").toString(), Array<LookupTWhMvProdLotProdLotIdModel.Response>::class.java)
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
