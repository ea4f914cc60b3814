/*
 * Unpacks a successful reply for a CmdGrp3Model.Response caller: the "Data" member supplies its
 * "Alert" array, the typed response and a BaseCmdGrp3, which are handed over together in one
 * onSuccess call. Failure and other-code callbacks pass straight through with the same url, params
 * and exception.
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

internal class CmdGrp3ApiListener(private val listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
        val alertArray: Array<BaseResponseAlert.AlertBean>? = try {
            // The outer catch covers a Data that is missing, is not a JSON object or lacks
            // "Alert"; the inner catch covers an Alert that Gson cannot read as an array.
            val alert = JSONObject(jsonObject?.get("Data").toString()).get("Alert").toString()
            try {
                gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
            } catch (e: Exception) {
                arrayOf()
            }
        } catch (e: Exception) {
            arrayOf()
        }

        listener.onSuccess(oResponse,
                jsonObject?.get("Data").toString().let { data ->
                    try {
                        gsonCreate().fromJson(data, CmdGrp3Model.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                },
                BaseResponseAlert().apply {
                    alerts = ArrayList(alertArray?.toList() ?: arrayListOf())
                },
                jsonObject?.get("Data").toString().let { data ->
                    try {
                        // The same Data text is parsed again as BaseCmdGrp3; a mismatch yields
                        // null, so the listener must accept a null here.
                        gsonCreate().fromJson(data, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                })
    }
}
