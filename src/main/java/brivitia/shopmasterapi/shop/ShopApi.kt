/*
 * Wraps two ShopMaster endpoints, the shop list and one shop's POS set-up, on top of BaseApi and
 * the shared ApiHandler. Both public methods only pick a URL and a response class and hand over to
 * post. post turns the request into JSON, sends it, and splits each reply into the typed response,
 * the alerts and a BaseCmdGrp3 before calling the listener. Failures and other status codes go to
 * the listener unchanged, and an exception raised while starting the call reaches onFailure as
 * well.
 */
package brivitia.shopmasterapi.shop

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
 * The shops the user may sell in and the POS set-up of one shop on this device.
 */
class ShopApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.SHOP_MASTER.id, objId, pointId) {
    /**
     * The base URL comes from BaseApi with the module, object and point ids given to the
     * constructor, so each ShopApi instance fixes its URLs when it is created.
     */
    private val getShopMasterUrl = this.getBaseUrlAPI() + "ShopMaster/getShopMaster"
    private val getMPsShopPosUrl = this.getBaseUrlAPI() + "ShopMaster/getMPsShopPos"

    fun getShopMaster(context: Context, request: ShopMasterModel.Request, listener: OnApiAlertHandlerListener<ShopMasterModel.Response>, showLoading: Boolean? = false,
                      delayMS: Long? = 0) {
        // showLoading and delayMS are passed to ApiHandler as given; they default to false and 0.
        post(context, getShopMasterUrl, request, ShopMasterModel.Response::class.java, listener, showLoading, delayMS)
    }

    fun getMPsShopPos(context: Context, request: MPsShopPosModel.Request, listener: OnApiAlertHandlerListener<MPsShopPosModel.Response>, showLoading: Boolean? = false,
                      delayMS: Long? = 0) {
        post(context, getMPsShopPosUrl, request, MPsShopPosModel.Response::class.java, listener, showLoading, delayMS)
    }

    private fun <T> post(context: Context, url: String, request: Any, clazz: Class<T>, listener: OnApiAlertHandlerListener<T>, showLoading: Boolean?, delayMS: Long?) {
        try {
            // A request body that is not valid JSON is sent as null
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null }
            ApiHandler.instance(context).post(
                url, params, object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Alerts sit in Data.Alert; a null json, a missing key or bad text all end
                        // as null here and then as an empty alert list on the next line.
                        val alert = try { JSONObject(json!!.get("Data").toString()).get("Alert").toString() } catch (ex: Exception) { null }
                        val alertsModel: Array<BaseResponseAlert.AlertBean> = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (ex: Exception) { null } ?: arrayOf()
                        val responseData = json?.get("Data").toString()
                        // The same Data text is parsed twice, into clazz here and into BaseCmdGrp3
                        // below, each in its own try, so a reply that fits one but not the other
                        // still reaches the listener with the failed one as null.
                        val response = try { gsonCreate().fromJson(responseData, clazz) } catch (ex: Exception) { null }
                        val alertModel = BaseResponseAlert()
                        alertModel.alerts = ArrayList(alertsModel.toList())
                        val cst = try { gsonCreate().fromJson(responseData, BaseCmdGrp3::class.java) } catch (ex: Exception) { null }
                        // The alert model is never null but may hold no alerts; response and cst
                        // may be null.
                        listener.onSuccess(oResponse, response, alertModel, cst)
                    }

                    override fun onFailure(url: String, params: JSONObject?, response: java.lang.Exception) {
                        listener.onFailure(url, params, response)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, responseJson: VolleyError) {
                        listener.onOtherCode(url, params, responseJson)
                    }

                }, context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            // Reported with null params because the failure may come before the request body was
            // built.
            listener.onFailure(url, null, ex)
        }
    }
}
