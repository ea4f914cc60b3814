/*
 * Posts two shop-master requests to the backend and turns each reply into typed results for the
 * caller's listener. Each public method serialises its request with Gson and hands it to the
 * shared ApiHandler, together with a one-off BaseOnApiHandlerCoreListener. That callback reads the
 * reply's "Data" object three ways: as the endpoint's Response model, as an alert list, and as a
 * BaseCmdGrp3. Failures and other status codes from the handler are passed through unchanged. An
 * exception raised while starting the call goes to the same listener's onFailure. The two methods
 * differ only in URL and response type.
 */
package brivitia.posapi.shopmaster

import android.content.Context
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.posapi.Module

/**
 * Both ids default to null and are passed to BaseApi after this module's id, with objId before
 * pointId.
 */
class ShopMasterApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.SHOP_MASTER.id, objId, pointId)  {
    /**
     * Both URLs are built once, when the instance is created, from the base URL that BaseApi
     * returns.
     */
    private val cusTaxInvUrl = this.getBaseUrlAPI() + "ShopMaster/CusTaxInv"
    private val getShopInvDayUrl = this.getBaseUrlAPI() + "ShopMaster/getShopInvDay"

    /**
     * Results arrive later through listener. showLoading, delayMS and an empty string are handed
     * to ApiHandler.post as they are.
     */
    fun cusTaxInv(context: Context, request: CusTaxInvModel.Request, listener: OnApiAlertHandlerListener<CusTaxInvModel.Response>, showLoading: Boolean? = false,
                  delayMS: Long? = 0) {
        try {
            // A request body that is not valid JSON is sent as null
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null }
            ApiHandler.instance(context).post(
                cusTaxInvUrl, params, object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Parses "Data" again as its own JSON object to read its "Alert" field as
                        // text. A null reply, a missing field or a Data value that is not an
                        // object all end in null here.
                        var alert = try { JSONObject(json!!.get("Data").toString()).get("Alert").toString() } catch (ex: Exception) { null }
                        // The trailing elvis applies to the whole try, so both a null alert text
                        // and a parse failure give an empty array rather than null. For example, a
                        // reply with no Alert field yields zero alerts.
                        var alertsModel: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (ex: Exception) { null } ?: arrayOf()
                        var responseData = json?.get("Data").toString()
                        // The same "Data" text becomes the typed response. If it does not parse,
                        // the listener gets a null response but still receives the alerts and cst.
                        var response = try { gsonCreate().fromJson(responseData, CusTaxInvModel.Response::class.java) } catch (ex: Exception) { null }
                        var alertList = alertsModel?.toList() ?: arrayListOf<BaseResponseAlert.AlertBean>()
                        var alertModel = BaseResponseAlert()
                        alertModel.alerts = ArrayList(alertList)
                        var cstData = json?.get("Data").toString()
                        // Data is read a third time as BaseCmdGrp3, so the common command fields
                        // and the endpoint fields come from one JSON object.
                        var cst = try { gsonCreate().fromJson(cstData, BaseCmdGrp3::class.java) } catch (ex: Exception) { null }
                        // All three parsed views go out together with the raw ServiceResponse, in
                        // a single call.
                        listener.onSuccess(oResponse, response, alertModel, cst)
                    }

                    override fun onFailure(url: String, params: JSONObject?, response: java.lang.Exception) {
                        listener.onFailure(url,params,response)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, responseJson: VolleyError) {
                        listener.onOtherCode(url,params,responseJson)
                    }

                }, context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            // Only exceptions thrown synchronously while building or starting the post land here;
            // errors after the request is sent arrive through the callbacks above. Params are
            // reported as null.
            listener.onFailure(cusTaxInvUrl, null, ex)
        }
    }

    /**
     * Same request and reply handling as cusTaxInv, against the getShopInvDay URL, with Data
     * parsed into GetShopInvDayModel.Response.
     */
    fun getShopInvDay(context: Context, request: GetShopInvDayModel.Request, listener: OnApiAlertHandlerListener<GetShopInvDayModel.Response>, showLoading: Boolean? = false,
                  delayMS: Long? = 0) {
        try {
            // A request body that is not valid JSON is sent as null
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null }
            ApiHandler.instance(context).post(
                getShopInvDayUrl, params, object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        var alert = try { JSONObject(json!!.get("Data").toString()).get("Alert").toString() } catch (ex: Exception) { null }
                        var alertsModel: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (ex: Exception) { null } ?: arrayOf()
                        var responseData = json?.get("Data").toString()
                        var response = try { gsonCreate().fromJson(responseData, GetShopInvDayModel.Response::class.java) } catch (ex: Exception) { null }
                        var alertList = alertsModel?.toList() ?: arrayListOf<BaseResponseAlert.AlertBean>()
                        var alertModel = BaseResponseAlert()
                        alertModel.alerts = ArrayList(alertList)
                        var cstData = json?.get("Data").toString()
                        var cst = try { gsonCreate().fromJson(cstData, BaseCmdGrp3::class.java) } catch (ex: Exception) { null }
                        listener.onSuccess(oResponse, response, alertModel, cst)
                    }

                    override fun onFailure(url: String, params: JSONObject?, response: java.lang.Exception) {
                        listener.onFailure(url,params,response)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, responseJson: VolleyError) {
                        listener.onOtherCode(url,params,responseJson)
                    }

                }, context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            // Reports setup exceptions with this method's own URL, so the listener can tell which
            // call failed.
            listener.onFailure(getShopInvDayUrl, null, ex)
        }
    }
}
