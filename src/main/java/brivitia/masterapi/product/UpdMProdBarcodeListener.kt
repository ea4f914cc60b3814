/*
 * Adapts the generic API callbacks to a listener typed for the product-barcode update response.
 * Failure and other-code events are forwarded unchanged. On success, the "Data" field is parsed
 * three separate times: for its nested alert array, as the typed response, and as a BaseCmdGrp3.
 * Each parse swallows its own errors. Whatever parses, or its default, is then handed to the
 * listener in one call.
 */
package brivitia.masterapi.product

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class UpdMProdBarcodeListener(private val listener: OnApiAlertHandlerListener<UpdMProdBarcodeModel.Response>) : BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
        // Starts as an empty array, so a null obj or a failed parse still yields an empty alert
        // list.
        var alerts:  Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if(obj != null)
        {
            try{
                // If "Data" or "Alert" is missing, JSONObject.get throws, and the empty catch
                // leaves alerts empty.
                val json = JSONObject(obj["Data"].toString())
                val alertJson = json["Alert"].toString()
                alerts = gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
            } catch (e: Exception) {
            }
        }

        // When obj is null, this yields the literal string "null", which Gson parses to a null
        // result.
        val dataJson = obj?.get("Data").toString()
        var oApiData: Any? = null
        try {
            oApiData = gsonCreate().fromJson(dataJson, UpdMProdBarcodeModel.Response::class.java)
        } catch (e: Exception) {
        }

        val oAlerts = BaseResponseAlert()
        // A null alerts value, such as when "Alert" is JSON null, falls back to an empty list, so
        // the listener always gets a non-null list.
        oAlerts.alerts = ArrayList(alerts?.toList() ?: ArrayList())

        val call = obj?.get("Data").toString()
        var are: Any? = null
        try {
            // The same "Data" text is parsed again as BaseCmdGrp3. Any failure leaves are as null.
            are = gsonCreate().fromJson(call, BaseCmdGrp3::class.java)
        } catch (e: Exception) {
        }

        // Both the typed response and the command group may arrive as null, so callers must check
        // them before use.
        listener.onSuccess(oResponse, oApiData as UpdMProdBarcodeModel.Response?, oAlerts, are as BaseCmdGrp3?)
    }
}
