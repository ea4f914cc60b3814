/*
 * Bridges core API callbacks to a listener expecting an array of
 * LookupFilterMasterProdTypIdModel.Response. Errors are passed through untouched. A success reads
 * "Data" three separate times: as that array, as the Alert list inside it, and as a BaseCmdGrp3.
 * Each failure is caught, so the listener still receives a value, possibly null or empty, for
 * every part.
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
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel

class ProductApiLookupFilterProdTypeListener(val listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdTypIdModel.Response>>?) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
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
            // A Data value that does not parse as this array type makes the catch return null.
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), Array<LookupFilterMasterProdTypIdModel.Response>::class.java)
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

        // Called only after all three decodes, so the alert wrapper is always built even when
        // response or menueAction is null.
        listener!!.onSuccess(oResponse, response, alertRespon, menueAction)
    }
}
