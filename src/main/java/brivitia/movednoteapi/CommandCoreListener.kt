/*
 * Turns a raw command reply into the four arguments of OnApiAlertHandlerListener.onSuccess for
 * CommandModel.Response, while onFailure and onOtherCode only relay errors. The Data value is read
 * separately as alerts, as the typed response and as BaseCmdGrp3. Each read has its own try, so
 * one bad part does not block the others.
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

class CommandCoreListener(private val listener: OnApiAlertHandlerListener<CommandModel.Response>) : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        // This stays empty unless both the Data object and its Alert array parse.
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
            // Any Gson exception here, such as a type mismatch, is caught and reported as a null
            // response.
            gsonCreate().fromJson(json?.get("Data").toString(), CommandModel.Response::class.java)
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
        // The listener gets the three results together, and a null marks any part that failed to
        // decode.
        this.listener.onSuccess(oResponse, response, responseAlert, baseCmdGrp3)

    }


}
