/*
 * Relays the outcomes of a LookupTIsuPalletTypModel lookup to an OnApiAlertHandlerListener.
 * Failures and unexpected status codes go through untouched, while a success is unpacked from its
 * "Data" value into rows, alerts and a BaseCmdGrp3 and sent on in a single call. No state is kept
 * between calls beyond the wrapped listener.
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
import brivitia.issueapi.lookup.LookupTIsuPalletTypModel

class IssueApiLookupTIsuPalletTypIdxListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTIsuPalletTypModel.Response>>
) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // The outer try covers the org.json lookups: a missing Data or Alert, or a Data that is
        // not an object. The inner try covers Gson. Both end in the empty-array fallback.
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

        listener.onSuccess(
            oResponse,
            `object`?.get("Data").toString().let { json ->
                try {
                    // A null object reaches here as the text "null". Gson then gives null or
                    // throws, and either way the rows are null.
                    gsonCreate().fromJson(json, Array<LookupTIsuPalletTypModel.Response>::class.java)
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
