/*
 * Forwards the outcome of a LookupTIsuProdLocationIdModel request to an OnApiAlertHandlerListener.
 * Errors are handed on as received, and a success is decoded from its "Data" value into rows, an
 * alert list and a BaseCmdGrp3. Every decode runs independently, so a reply can carry rows with no
 * alerts, or alerts with no rows.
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
import brivitia.issueapi.lookup.LookupTIsuProdLocationIdModel

class IssueApiLookupTIsuProdLocationIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTIsuProdLocationIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // Example: a null object skips the let entirely, and a Data of [{...}] fails in the
        // JSONObject constructor. Both cases end as an empty alert list.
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
                    // Any Gson exception, such as Data being an object rather than an array,
                    // produces null rows instead of an error callback.
                    gsonCreate().fromJson(json, Array<LookupTIsuProdLocationIdModel.Response>::class.java)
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
