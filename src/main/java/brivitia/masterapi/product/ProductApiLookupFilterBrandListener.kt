/*
 * Relays the core API handler's callbacks to a listener typed on an array of
 * LookupFilterMasterBrandIdModel.Response. Failures and other status codes pass through as they
 * are. On success, Data is decoded into that array, Data.Alert into alert beans, and Data again
 * into a BaseCmdGrp3. Each decode runs in its own try, so one failed decode does not block the
 * rest.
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
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel

class ProductApiLookupFilterBrandListener(val listener: OnApiAlertHandlerListener<Array<LookupFilterMasterBrandIdModel.Response>>?) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener!!.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        // Like onFailure, this relays the VolleyError untouched and needs a non-null listener,
        // since !! throws otherwise.
        listener!!.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
        var alert: Array<AlertBean>? = arrayOf()
        try {
            val dt = JSONObject(jsonObject!!.get("Data").toString()).get("Alert").toString()

            try {
                // A failed decode sets null instead of keeping the empty array; the elvis fallback
                // below turns that back into an empty list.
                alert = gsonCreate().fromJson(dt, Array<AlertBean>::class.java)
            } catch (ex: Exception) {
                alert = null
            }

        } catch (ex: Exception) {
        }

        val response = try {
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), Array<LookupFilterMasterBrandIdModel.Response>::class.java)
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
