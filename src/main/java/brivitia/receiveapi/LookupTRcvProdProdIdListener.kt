/*
 * Turns a success into three results for the wrapped listener, each parsed separately from the
 * same "Data" text: alerts from its "Alert" entry, a LookupTRcvProdProdIdModel.Response array and
 * a BaseCmdGrp3. Gson and alert parse errors are absorbed, so the listener gets nulls or an empty
 * alert list instead of an exception.
 */
package brivitia.receiveapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.receiveapi.lookup.LookupTRcvProdProdIdModel

/**
 * Wraps OnApiAlertHandlerListener<Array<LookupTRcvProdProdIdModel.Response>> so raw JSON responses arrive as parsed models plus alerts;
 * failure callbacks are forwarded as they are.
 */
class LookupTRcvProdProdIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTRcvProdProdIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
        listener.onFailure(url, params, e)
    }

    /**
     * Handed on with no parsing attempted.
     */
    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        var alertArray = arrayOf<BaseResponseAlert.AlertBean>()
        try {
            `object`?.get("Data")?.toString()?.let {
                // JSONObject(it) throws when Data is a JSON array or JSON null, and get throws
                // when "Alert" is absent; the outer catch then leaves alertArray empty.
                alertArray = JSONObject(it)?.get("Alert")?.toString()?.let { alert ->
                    try {
                        gsonCreate()?.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                    }catch (e:Exception){
                        null
                    }
                } ?: arrayOf<BaseResponseAlert.AlertBean>()
            }
        } catch (e: Exception) {}

        listener.onSuccess(
            oResponse,
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    // A Gson exception yields null here, so the listener sees a null array rather
                    // than an error.
                    gsonCreate()?.fromJson(json, Array<LookupTRcvProdProdIdModel.Response>::class.java)
                }catch (e:Exception){
                    null
                }
            },
            BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(alertArray?.asList() ?: arrayListOf()) },
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    // Same per-argument catch: a BaseCmdGrp3 parse failure gives null on its own.
                    gsonCreate()?.fromJson(json, BaseCmdGrp3::class.java)
                }catch (e:Exception){
                    null
                }
            }
        )
    }
}
