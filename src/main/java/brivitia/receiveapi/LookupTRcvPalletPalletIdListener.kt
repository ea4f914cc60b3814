/*
 * Adapts a successful lookup reply for a wrapped listener, passing onFailure and onOtherCode
 * through unchanged. onSuccess first pulls alerts out of the "Data" object, then hands the
 * listener three independently parsed results: a LookupTRcvPalletPalletIdModel.Response array, a
 * BaseResponseAlert, and a BaseCmdGrp3.
 */
package brivitia.receiveapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.receiveapi.lookup.LookupTRcvPalletPalletIdModel

class LookupTRcvPalletPalletIdListener(private val listener: OnApiAlertHandlerListener<Array<LookupTRcvPalletPalletIdModel.Response>>) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, param: JSONObject?, e: java.lang.Exception) {
        this.listener.onFailure(url, param, e)
    }

    override fun onOtherCode(url: String, param: JSONObject?, e: VolleyError) {
        this.listener.onOtherCode(url, param, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        // The empty default survives whenever the block below throws, so the listener never
        // receives null alerts from that path.
        var lstAlert: Array<BaseResponseAlert.AlertBean>? = arrayOf()

        if (json != null) {
            try {
                // If "Data" is a JSON array or not JSON at all, this constructor throws and the
                // outer catch keeps the empty default.
                val oData = JSONObject(json["Data"].toString())
                val alertJson = oData["Alert"].toString()
                lstAlert = try {
                    gsonCreate().fromJson<Array<BaseResponseAlert.AlertBean>>(alertJson, Array<BaseResponseAlert.AlertBean>:: class.java)
                }
                catch (ez: Exception) {
                    // A null here is later replaced by an empty list.
                    null
                }
            } catch (ex: Exception) {
            }
        }

        // A missing "Data" key is not swallowed here; the JSONException reaches the caller
        val sData = json?.get("Data").toString()
        // Arguments are evaluated left to right, so each Gson parse below runs after sData has
        // been read.
        this.listener.onSuccess(oResponse, try {
            gsonCreate().fromJson<Array<LookupTRcvPalletPalletIdModel.Response>>(sData, Array<LookupTRcvPalletPalletIdModel.Response>:: class.java)
        }
        catch (ez: Exception) { null }, BaseResponseAlert().apply {
            this.alerts = ArrayList(lstAlert?.asList() ?: arrayListOf())
        }, try {
            // Each parse failure is caught separately, so one null does not stop the other
            // results.
            gsonCreate().fromJson(json?.get("Data").toString(), BaseCmdGrp3::class.java)
        }
        catch (ez: Exception) { null} )
    }
}
