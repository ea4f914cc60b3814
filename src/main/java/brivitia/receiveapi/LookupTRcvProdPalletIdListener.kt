/*
 * Adapts raw lookup responses for an OnApiAlertHandlerListener of
 * LookupTRcvProdPalletIdModel.Response arrays. Failures pass through as they are. A success is
 * unpacked from its "Data" value into alerts, a typed array and a BaseCmdGrp3, which reach the
 * wrapped listener together in a single onSuccess call.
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
import brivitia.receiveapi.lookup.LookupTRcvProdPalletIdModel

class LookupTRcvProdPalletIdListener(
    private val listener: OnApiAlertHandlerListener<Array<LookupTRcvProdPalletIdModel.Response>>
) : BaseOnApiHandlerCoreListener {
    /**
     * Forwarded unchanged, with the same url, params and exception.
     */
    override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
        // Stays empty unless Data is a JSON object with a parsable "Alert" entry. A null object
        // skips the block, while a missing key or array-shaped Data throws inside the try and is
        // swallowed.
        var alertArray = arrayOf<BaseResponseAlert.AlertBean>()
        try {
            `object`?.get("Data")?.toString()?.let {
                alertArray = JSONObject(it)?.get("Alert")?.toString()?.let { alert ->
                    try {
                        gsonCreate()?.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                    }catch (e:Exception){
                        null
                    }
                } ?: arrayOf<BaseResponseAlert.AlertBean>()
            }
        } catch (e: Exception) {}

        // Each argument reparses the same Data text, and a Gson error yields null for that
        // argument. A non-null object without a "Data" key still throws out of onSuccess, because
        // these get calls lie outside any try.
        listener.onSuccess(
            oResponse,
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    gsonCreate()?.fromJson(json, Array<LookupTRcvProdPalletIdModel.Response>::class.java)
                }catch (e:Exception){
                    null
                }
            },
            BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(alertArray?.asList() ?: arrayListOf()) },
            `object`?.get("Data")?.toString()?.let { json ->
                try {
                    gsonCreate()?.fromJson(json, BaseCmdGrp3::class.java)
                }catch (e:Exception){
                    null
                }
            }
        )
    }
}
