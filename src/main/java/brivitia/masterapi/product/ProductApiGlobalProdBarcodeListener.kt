/*
 * Relays an API call whose Data is read as an array of GlobalProdBarcodeModel.Response to an alert
 * listener. Failures and other codes pass through; onSuccess tries alerts from Data.Alert, the
 * array and a BaseCmdGrp3 from the same Data text, catching each parse error, then calls the
 * listener with the ServiceResponse and all three.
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

class ProductApiGlobalProdBarcodeListener(private val listener: OnApiAlertHandlerListener<Array<GlobalProdBarcodeModel.Response>>) : BaseOnApiHandlerCoreListener{
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        this.listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        this.listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, body: JSONObject?) {
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (body != null) {
            // When Data is a JSON array, the JSONObject below cannot be built, so alerts stays
            // empty.
            try {
                // Alerts are nested under Data.Alert
                val mData = JSONObject(body.get("Data").toString())
                val alert = mData.get("Alert").toString()

                try {
                    alerts = gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception){}
            } catch (e: Exception) {}
        }

        val dataJson = body?.get("Data").toString()
        // An object in Data makes Gson throw here, and data becomes null.
        val data = try {
                        gsonCreate().fromJson(dataJson, Array<GlobalProdBarcodeModel.Response>::class.java)
                    }catch (e: Exception) {
                        null
                    }
        val responseAlert = BaseResponseAlert().also { it.alerts = ArrayList(alerts?.asList() ?: listOf()) }
        val cmdGrp3Json = body?.get("Data").toString()
        // Read from the same Data text as data; a parse failure here only nulls cmdGrp3.
        val cmdGrp3 = try {
                gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
            }catch (e: Exception) {
                null
            }
        this.listener.onSuccess(
            oResponse,
            data,
            responseAlert,
            cmdGrp3
        )
    }
}
