/*
 * Relays errors of the LookupListingCfmTyp request to its OnApiAlertHandlerListener. On success,
 * it decodes the reply's Data as an array of LookupListingCfmTypModel.Response, as an alert list
 * and as BaseCmdGrp3, and passes all three to listener.onSuccess.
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
import brivitia.movednoteapi.lookup.LookupListingCfmTypModel

internal class LookupListingCfmTypCoreListener(private val listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>) : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        var data: Array<AlertBean>? = arrayOf()
        try {
            // This expects Data to be an object holding Alert. When Data is a JSON array,
            // JSONObject throws here and the alert list stays empty.
            val jsonData = JSONObject(json!!["Data"].toString())
            val alertJson = jsonData["Alert"].toString()

            try {
                data = gsonCreate().fromJson(alertJson, Array<AlertBean>::class.java)
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }

        val response = try {
            // Only a JSON array in Data decodes here. A Data object makes Gson throw and gives a
            // null response, so at most one of this response and the BaseCmdGrp3 below can be
            // non-null.
            gsonCreate().fromJson(json?.get("Data").toString(), Array<LookupListingCfmTypModel.Response>::class.java)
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
