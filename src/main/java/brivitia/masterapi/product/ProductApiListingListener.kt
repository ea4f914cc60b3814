/*
 * Bridges the core API handler to a listener typed on ListingModel.Response, passing failures and
 * other codes straight through. On success the "Data" value is decoded independently into the
 * listing response, its Alert list and a BaseCmdGrp3. All of them then go to the listener together
 * with the ServiceResponse.
 */
package brivitia.masterapi.product

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.BaseResponseAlert.AlertBean
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class ProductApiListingListener(val listener: OnApiAlertHandlerListener<ListingModel.Response>?) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        // listener is nullable but dereferenced with !!, so it must be set before any callback
        // arrives or a NullPointerException is thrown.
        listener!!.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener!!.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
        var alert: Array<AlertBean>? = arrayOf()
        try {
            val dt = JSONObject(jsonObject!!.get("Data").toString()).get("Alert").toString()

            try {
                alert = gsonCreate().fromJson(dt, Array<AlertBean>::class.java)
            } catch (ex: Exception) {
                alert = null
            }

        } catch (ex: Exception) {
        }

        val response = try {
            // With a null jsonObject the safe call gives the string "null", which Gson decodes to
            // null. A missing Data key throws and also ends as null.
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), ListingModel.Response::class.java)
        } catch (ex: Exception) {
            null
        }
        val alertRespon = BaseResponseAlert()
        alertRespon.alerts = ArrayList<AlertBean>(alert?.toList() ?: ArrayList())

        var menueAction = try {
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), BaseCmdGrp3::class.java)
        } catch (ex: Exception) {
            null
        }

        listener!!.onSuccess(oResponse, response, alertRespon, menueAction)
    }
}
