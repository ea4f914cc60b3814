/*
 * Adapts the generic API callbacks to an OnApiAlertHandlerListener for CmdGrp1Model.Response.
 * Errors pass straight through. On success, the "Data" value is decoded three times, into the
 * Alert list, the typed response and BaseCmdGrp3, and all three reach listener.onSuccess in a
 * single call.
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

internal class CmdGrp1CoreListener(private val listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>) : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        // The array starts empty, so a null reply or a missing or unreadable Alert key still
        // yields an empty alert list.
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
            // If Gson cannot map the Data value onto the model, it throws, and the result becomes
            // a null response instead of an error.
            gsonCreate().fromJson(json?.get("Data").toString(), CmdGrp1Model.Response::class.java)
        } catch (e: Exception) {
            null
        }

        val responseAlert = BaseResponseAlert()
        // Gson returns null for a JSON null Alert, and this fallback keeps alerts a non-null list,
        // which may be empty.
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
