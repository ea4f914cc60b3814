/*
 * Wraps an OnApiAlertHandlerListener of LookupTRcvProdUomIdModel.Response arrays. Failure and
 * VolleyError callbacks are forwarded unchanged. A success first collects alerts from the "Alert"
 * entry inside "Data", then parses Data again as a response array and as a BaseCmdGrp3 and hands
 * all three to the wrapped listener at once.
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
import brivitia.receiveapi.lookup.LookupTRcvProdUomIdModel

class LookupTRcvProdUomIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTRcvProdUomIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    /**
     * If object is null, every parsed argument is null and the alert list is empty, yet the
     * listener is still called.
     */
    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        var alertArray = arrayOf<BaseResponseAlert.AlertBean>()
        try {
            `object`?.get("Data")?.toString()?.let {
                // Example: Data holding {"Alert":[...]} yields those alerts, while Data holding a
                // JSON array makes JSONObject(it) throw and leaves the list empty.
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
                    gsonCreate()?.fromJson(json, Array<LookupTRcvProdUomIdModel.Response>::class.java)
                }catch (e:Exception){
                    null
                }
            },
            BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(alertArray?.asList() ?: arrayListOf()) },
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    // Gson exceptions are caught per argument, so a failed BaseCmdGrp3 parse gives
                    // null without affecting the response array.
                    gsonCreate()?.fromJson(json, BaseCmdGrp3::class.java)
                }catch (e:Exception){
                    null
                }
            }
        )
    }
}
