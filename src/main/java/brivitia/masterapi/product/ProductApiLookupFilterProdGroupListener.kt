/*
 * Forwards core API callbacks to a listener typed on an array of
 * LookupFilterMasterProdGrpIdModel.Response. Failure and other-code callbacks go through
 * unchanged. On success the "Data" value is parsed separately into that array, into the alerts
 * found under Data.Alert, and into a BaseCmdGrp3. Each parse falls back to null or empty on error.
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
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel

class ProductApiLookupFilterProdGroupListener(val listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdGrpIdModel.Response>>?) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        // The Exception reaches the wrapped listener unchanged; a null listener makes !! throw a
        // NullPointerException here.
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
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), Array<LookupFilterMasterProdGrpIdModel.Response>::class.java)
        } catch (ex: Exception) {
            null
        }

        val alertRespon = BaseResponseAlert()
        alertRespon.alerts = ArrayList<AlertBean>(alert?.toList() ?: ArrayList())

        // Parsed from the same Data value as the response; if this parse throws, the listener
        // receives null for menueAction.
        var menueAction = try {
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), BaseCmdGrp3::class.java)
        } catch (ex: Exception) {
            null
        }

        listener!!.onSuccess(oResponse, response, alertRespon, menueAction)
    }
}
