/*
 * Wraps an alert listener for the CreateProdLotModel.Response call and converts the JSON body
 * handed to onSuccess into that listener's typed arguments, while onFailure and onOtherCode
 * forward unchanged. Alerts come from Data.Alert, the model and a BaseCmdGrp3 from the whole Data
 * value, and a parse failure in one does not stop the others.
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

class ProductApiCreateProdLotListener(private val listener: OnApiAlertHandlerListener<CreateProdLotModel.Response>) : BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        this.listener.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        this.listener.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, body: JSONObject?) {
        // Holding an empty array here lets a null body skip the parse and still report zero
        // alerts.
        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
        if (body != null) {
            try {
                // Alerts are nested under Data.Alert
                val mData = JSONObject(body.get("Data").toString())
                val alert = mData.get("Alert").toString()

                try {
                    alerts = gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                } catch (e: Exception){}
            } catch (e: Exception) {}
        }

        // For a null body this text is "null", so data becomes null without an exception.
        val dataJson = body?.get("Data").toString()
        val data = try {
                        gsonCreate().fromJson(dataJson, CreateProdLotModel.Response::class.java)
                    }catch (e: Exception) {
                        null
                    }
        val responseAlert = BaseResponseAlert().also { it.alerts = ArrayList(alerts?.asList() ?: listOf()) }
        val cmdGrp3Json = body?.get("Data").toString()
        val cmdGrp3 = try {
                gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
            }catch (e: Exception) {
                null
            }
        // The listener may receive data and cmdGrp3 as null, but responseAlert is never null.
        this.listener.onSuccess(
            oResponse,
            data,
            responseAlert,
            cmdGrp3
        )
    }
}
