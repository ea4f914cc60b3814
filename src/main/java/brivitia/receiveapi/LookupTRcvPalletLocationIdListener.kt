/*
 * Turns a raw JSON success reply into typed lookup results for a wrapped alert-aware listener,
 * while failures pass straight through. onSuccess reads the "Data" value three ways: as an object
 * holding an "Alert" array, as an array of LookupTRcvPalletLocationIdModel.Response, and as
 * BaseCmdGrp3.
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
import brivitia.receiveapi.lookup.LookupTRcvPalletLocationIdModel

class LookupTRcvPalletLocationIdListener(private val listener: OnApiAlertHandlerListener<Array<LookupTRcvPalletLocationIdModel.Response>>) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, param: JSONObject?, e: java.lang.Exception) {
        this.listener.onFailure(url, param, e)
    }

    override fun onOtherCode(url: String, param: JSONObject?, e: VolleyError) {
        this.listener.onOtherCode(url, param, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        // Starts empty, so a reply with no readable alert list still yields an empty alerts list.
        var lstAlert: Array<BaseResponseAlert.AlertBean>? = arrayOf()

        if (json != null) {
            try {
                // Any failure here, such as Data being an array or lacking "Alert", is swallowed
                // and leaves lstAlert empty.
                val oData = JSONObject(json["Data"].toString())
                val alertJson = oData["Alert"].toString()
                lstAlert = try {
                    gsonCreate().fromJson<Array<BaseResponseAlert.AlertBean>>(alertJson, Array<BaseResponseAlert.AlertBean>:: class.java)
                }
                catch (ez: Exception) {
                    null
                }
            } catch (ex: Exception) {
            }
        }

        // A missing "Data" key is not swallowed here; the JSONException reaches the caller
        val sData = json?.get("Data").toString()
        // When json is null, sData is the text "null", which Gson turns into a null result.
        this.listener.onSuccess(oResponse, try {
            gsonCreate().fromJson<Array<LookupTRcvPalletLocationIdModel.Response>>(sData, Array<LookupTRcvPalletLocationIdModel.Response>:: class.java)
        }
        catch (ez: Exception) { null }, BaseResponseAlert().apply {
            // A null lstAlert, from a failed or "null" Alert parse, becomes an empty list.
            this.alerts = ArrayList(lstAlert?.asList() ?: arrayListOf())
        }, try {
            // The same Data text is parsed again, and a failure here gives null without affecting
            // the array argument.
            gsonCreate().fromJson(json?.get("Data").toString(), BaseCmdGrp3::class.java)
        }
        catch (ez: Exception) { null} )
    }
}
