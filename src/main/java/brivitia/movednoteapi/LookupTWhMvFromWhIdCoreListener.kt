/*
 * Wraps an OnApiAlertHandlerListener for the from-warehouse lookup, typed on an array of
 * LookupTWhMvFromWhIdModel.Response. onFailure and onOtherCode are passed through. onSuccess
 * splits the reply's Data into an alert list, the response array and a BaseCmdGrp3, swallows each
 * decode error, and calls the listener once.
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
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel

internal class LookupTWhMvFromWhIdCoreListener(private val listener: OnApiAlertHandlerListener<Array<LookupTWhMvFromWhIdModel.Response>>) : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        var data: Array<AlertBean>? = arrayOf()
        try {
            // Both json!! on a null reply and a Data value that is not a JSON object throw here,
            // and the catch keeps the empty alert default.
            val jsonData = JSONObject(json!!["Data"].toString())
            val alertJson = jsonData["Alert"].toString()

            try {
                data = gsonCreate().fromJson(alertJson, Array<AlertBean>::class.java)
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }

        val response = try {
            // For example, Data as [{...}] yields a one-element array here, while the alert parse
            // above and the BaseCmdGrp3 parse below both fail.
            gsonCreate().fromJson(json?.get("Data").toString(), Array<LookupTWhMvFromWhIdModel.Response>::class.java)
        } catch (e: Exception) {
            null
        }



        val responseAlert = BaseResponseAlert()
        responseAlert.alerts = ArrayList(data?.toList() ?: ArrayList())

        val dataJson = json?.get("Data").toString()
        val baseCmdGrp3 = try {
            gsonCreate().fromJson(dataJson, BaseCmdGrp3::class.java)
        } catch (e: Exception) {
            null
        }
        this.listener.onSuccess(oResponse, response, responseAlert, baseCmdGrp3)

    }



}
