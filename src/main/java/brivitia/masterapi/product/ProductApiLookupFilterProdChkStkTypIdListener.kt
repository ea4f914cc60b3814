/*
 * Adapts the core API callbacks for a listener expecting an array of
 * LookupFilterMasterProdChkStkTypIdModel.Response. Error callbacks are forwarded directly. A
 * success decodes "Data" three independent ways: as that array, as the alert list under
 * Data.Alert, and as a BaseCmdGrp3. It passes the results, null or empty where decoding failed, to
 * the listener along with the ServiceResponse.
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
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdChkStkTypIdModel

class ProductApiLookupFilterProdChkStkTypIdListener(val listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdChkStkTypIdModel.Response>>?) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener!!.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener!!.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
        // Starting from an empty array instead of null matters when jsonObject is null or Data has
        // no Alert key. The outer try catches both cases, and the result is still no alerts rather
        // than null.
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
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), Array<LookupFilterMasterProdChkStkTypIdModel.Response>::class.java)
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

        // Called once per success with whatever the three decodes produced.
        listener!!.onSuccess(oResponse, response, alertRespon, menueAction)
    }
}
