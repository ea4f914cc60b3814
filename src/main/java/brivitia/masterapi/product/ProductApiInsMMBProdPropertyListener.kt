/*
 * Turns a raw API callback into a typed, alert-aware one. Failures and other status codes are
 * forwarded unchanged. On success, the body's "Data" value is decoded three separate ways: as an
 * InsMMBProdPropertyModel.Response, as the alert list under Data.Alert, and as a BaseCmdGrp3. Each
 * decode catches its own errors, so a part that fails to parse becomes null or empty without
 * stopping the others from reaching the wrapped listener.
 */
package brivitia.masterapi.product

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.BaseResponseAlert.AlertBean
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class ProductApiInsMMBProdPropertyListener(val listener: OnApiAlertHandlerListener<InsMMBProdPropertyModel.Response>?) :
    BaseOnApiHandlerCoreListener {

    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        listener!!.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        listener!!.onOtherCode(url, params, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
        var alert: Array<AlertBean>? = arrayOf()
        try {
            val dt = JSONObject(jsonObject!!.get("Data").toString()).get("Alert").toString()

            try {
                alert = gsonCreate().fromJson(dt, Array<AlertBean>::class.java)
            } catch (ex: Exception) {
                alert = null
            }

        } catch (ex: Exception) {
        }

        val response = try {
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), InsMMBProdPropertyModel.Response::class.java)
        } catch (ex: Exception) {
            null
        }
        val alertRespon = BaseResponseAlert()
        // Both fallbacks end as an empty list here: a null alert from a failed Gson decode, and
        // the untouched empty array left when the Data or Alert key is missing.
        alertRespon.alerts = ArrayList<AlertBean>(alert?.toList() ?: ArrayList())

        var menueAction = try {
            gsonCreate().fromJson(jsonObject?.get("Data").toString(), BaseCmdGrp3::class.java)
        } catch (ex: Exception) {
            null
        }

        listener!!.onSuccess(oResponse, response, alertRespon, menueAction)
    }
}
