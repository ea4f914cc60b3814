/*
 * Wraps an alert-aware listener for product id lookups so the core API layer can call it. Errors
 * are forwarded unchanged, and on success the "Data" entry is decoded into an array of
 * LookupTIsuProdProdIdModel.Response, into alert beans taken from Data.Alert, and into a
 * BaseCmdGrp3. Any decoding that throws yields null for that argument, so the listener is still
 * called.
 */
package brivitia.issueapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.issueapi.lookup.LookupTIsuProdProdIdModel

class LookupTIsuProdProdIdListener(private val listener: OnApiAlertHandlerListener<Array<LookupTIsuProdProdIdModel.Response>>)
    : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        this.listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        this.listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, jObjData: JSONObject?) {
        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (jObjData != null) {
            try {
                val jdAlert = jObjData.get("Data")
                val jObjAlert = JSONObject(jdAlert.toString())
                val alertObj = jObjAlert.get("Alert")
                alert = try {
                    gsonCreate().fromJson(alertObj.toString(), Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception) {
                    // An Alert value that is not an array of beans sets alert to null, which the
                    // alert argument below turns into an empty list.
                    null
                }
            } catch (ex: Exception) {
            }
        }
        // If Data is a JSON array, building a JSONObject from it throws above, so such a response
        // reaches the listener with an empty alert list.
        this.listener.onSuccess(
                oResponse,
                try {
                    gsonCreate().fromJson(jObjData?.get("Data").toString(), Array<LookupTIsuProdProdIdModel.Response>::class.java)
                } catch (e: Exception) {
                    null
                },
                BaseResponseAlert().apply { this.alerts = ArrayList(alert?.asList() ?: listOf()) },
                try {
                    gsonCreate().fromJson(jObjData?.get("Data").toString(), BaseCmdGrp3::class.java)
                } catch (e: Exception) {
                    null
                }
        )
    }
}
