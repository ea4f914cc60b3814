/*
 * Hands network results for LookupTIsuProdLotProdLotIdModel lookups to a wrapped listener. Failure
 * and other-code callbacks are forwarded with the same url, params and exception. Success parses
 * the "Data" value three times, for alerts, rows and a BaseCmdGrp3, and passes them on with the
 * original ServiceResponse.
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
import brivitia.issueapi.lookup.LookupTIsuProdLotProdLotIdModel

class IssueApiLookupTIsuProdLotProdLotIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTIsuProdLotProdLotIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // Alerts default to an empty array whenever object is null or any org.json or Gson step
        // inside fails, so downstream code can iterate them without a null check.
        val rsp = `object`?.let { obj ->
            try {
                JSONObject(obj.get("Data").toString()).get("Alert").toString().let { json ->
                    try {
                        gsonCreate().fromJson(json, Array<BaseResponseAlert.AlertBean>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            } catch (e: Exception) {
                null
            }
        } ?: arrayOf<BaseResponseAlert.AlertBean>()

        // Data must be present when object is non-null: the get here is not inside a try, so only
        // Gson errors are turned into null.
        listener.onSuccess(
            oResponse,
            `object`?.get("Data").toString().let { json ->
                try {
                    gsonCreate().fromJson(json, Array<LookupTIsuProdLotProdLotIdModel.Response>::class.java)
                } catch (e: Exception) {
                    null
                }
            },
            BaseResponseAlert().apply { alerts = ArrayList(rsp.asList()) },
            `object`?.get("Data").toString().let { json ->
                try {
                    gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        )
    }
}
