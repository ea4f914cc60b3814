/*
 * Connects the from-location lookup to an OnApiAlertHandlerListener over an array of
 * LookupTWhMvFromLocationIdModel.Response. Errors are forwarded untouched. On success, the Data
 * value is decoded as that array, as the Alert list and as BaseCmdGrp3, then handed over in one
 * onSuccess call.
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
import brivitia.movednoteapi.lookup.LookupTWhMvFromLocationIdModel

internal class LookupTWhMvFromLocationIdCoreListener(private val listener: OnApiAlertHandlerListener<Array<LookupTWhMvFromLocationIdModel.Response>>) : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        var data: Array<AlertBean>? = arrayOf()
        try {
            val jsonData = JSONObject(json!!["Data"].toString())
            val alertJson = jsonData["Alert"].toString()

            try {
                data = gsonCreate().fromJson(alertJson, Array<AlertBean>::class.java)
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }

        val response = try {
            // This succeeds only when Data is a JSON array. An object there makes Gson throw, and
            // the response becomes null.
            gsonCreate().fromJson(json?.get("Data").toString(), Array<LookupTWhMvFromLocationIdModel.Response>::class.java)
        } catch (e: Exception) {
            null
        }



        val responseAlert = BaseResponseAlert()
        // A failed or null alert parse leaves an empty list here, never null.
        responseAlert.alerts = ArrayList(data?.toList() ?: ArrayList())

        val dataJson = json?.get("Data").toString()
        val baseCmdGrp3 = try {
            // This decode needs Data to be an object, so for an array-shaped reply baseCmdGrp3 is
            // null.
            gsonCreate().fromJson(dataJson, BaseCmdGrp3::class.java)
        } catch (e: Exception) {
            null
        }
        this.listener.onSuccess(oResponse, response, responseAlert, baseCmdGrp3)

    }



}
