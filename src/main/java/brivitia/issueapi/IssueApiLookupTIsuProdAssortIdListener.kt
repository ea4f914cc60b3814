/*
 * Adapts the generic response callbacks for LookupTIsuProdAssortIdModel lookups. Errors pass
 * through unchanged. A successful reply has its "Data" value parsed separately for alerts, for
 * rows and for a BaseCmdGrp3, and the three results reach the wrapped listener together with the
 * ServiceResponse. Each Gson parse sits in its own try, so Gson faults never leave this class.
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
import brivitia.issueapi.lookup.LookupTIsuProdAssortIdModel

/**
 * Bridges BaseOnApiHandlerCoreListener to OnApiAlertHandlerListener<Array<LookupTIsuProdAssortIdModel.Response>> for
 * LookupTIsuProdAssortIdModel lookups.
 */
class IssueApiLookupTIsuProdAssortIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTIsuProdAssortIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    /**
     * The alert list is built before the call below because it must be copied into a fresh
     * ArrayList and wrapped in a BaseResponseAlert as the third argument.
     */
    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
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
                    gsonCreate().fromJson(json, Array<LookupTIsuProdAssortIdModel.Response>::class.java)
                } catch (e: Exception) {
                    null
                }
            },
            BaseResponseAlert().apply { alerts = ArrayList(rsp.asList()) },
            `object`?.get("Data").toString().let { json ->
                try {
                    // The whole Data value feeds BaseCmdGrp3, so its fields are read from the same
                    // level as Alert, and whatever Gson cannot map gives null here.
                    gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        )
    }
}
