/*
 * Forwards failures of a listing request to its OnApiAlertHandlerListener. On success, it decodes
 * the reply's Data into the alert list, a ListingModel.Response and a BaseCmdGrp3, then calls the
 * listener once with all of them. Decode errors are swallowed at each step, so a partial reply
 * still arrives, with nulls or an empty alert list in place of the failed parts.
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

internal class ListingCoreListener(private val listener: OnApiAlertHandlerListener<ListingModel.Response>) : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        var data: Array<AlertBean>? = arrayOf()
        try {
            // Data is read back as text and wrapped in a new JSONObject. If Data is not an object,
            // this throws and alerts stay empty.
            val jsonData = JSONObject(json!!["Data"].toString())
            val alertJson = jsonData["Alert"].toString()

            try {
                data = gsonCreate().fromJson(alertJson, Array<AlertBean>::class.java)
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }

        val response = try {
            gsonCreate().fromJson(json?.get("Data").toString(), ListingModel.Response::class.java)
        } catch (e: Exception) {
            null
        }

        val responseAlert = BaseResponseAlert()
        // Copying into an ArrayList gives the alert holder a mutable list even when nothing was
        // parsed.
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
