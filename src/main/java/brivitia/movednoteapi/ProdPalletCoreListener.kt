/*
 * Converts the raw success JSON of a call into the typed callback of an OnApiAlertHandlerListener
 * for ProdPalletModel.Response. Failure and other-code results pass straight through. On success
 * the "Data" object is read three ways: its "Alert" array into a BaseResponseAlert, and its whole
 * text into the response model and into a BaseCmdGrp3. Each of these parses falls back to empty or
 * null instead of throwing.
 */
package brivitia.movednoteapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class ProdPalletCoreListener(private val listener: OnApiAlertHandlerListener<ProdPalletModel.Response>) :
    BaseOnApiHandlerCoreListener {
    //--------------------------------------------------------------------------------------------
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        this.listener.onFailure(url, params, e)
    }
    //--------------------------------------------------------------------------------------------
    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        this.listener.onOtherCode(url, params, e)
    }
    //--------------------------------------------------------------------------------------------
    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
        // If json is null the text becomes "null", JSONObject throws and the catch yields an empty
        // array; a missing Data or Alert key or malformed alert JSON ends the same way.
        val alerts = try {
            val oJson = JSONObject(json?.get("Data").toString())
            gsonCreate().fromJson(oJson.get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java)
        }catch (e: Exception) {
            arrayOf()
        }
        this.listener.onSuccess(
            oResponse,
            // A missing "Data" key is not caught here; only the Gson parse is
            (json?.get("Data")).toString().let {
                try {
                    gsonCreate().fromJson(it, ProdPalletModel.Response::class.java)
                }catch (e: Exception) {
                    null
                }
            },
            BaseResponseAlert().apply {
                // Gson can return null for a JSON null, so alerts may be null here; both that and
                // the empty array become an empty list.
                this.alerts = ArrayList(if (alerts==null) listOf() else alerts.asList())
            },
            (json?.get("Data")).toString().let {
                try {
                    gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                }catch (e: Exception) {
                    null
                }
            },
        )
    }
    //--------------------------------------------------------------------------------------------




}
