/*
 * Posts a save-shop-invoice request to the server and turns the reply into typed objects for the
 * caller. The endpoint URL is built once, when the object is created, from the app's base API
 * address. saveShopInv records the request's invoice id on the app info, serializes the request
 * with Gson into a JSONObject, and posts it through ApiHandler. The failure and other-code
 * callbacks are forwarded unchanged. On success, the "Data" object is parsed three ways, as an
 * alert list, a typed response and a command group, and all three go to listener.onSuccess.
 */
package brivitia.posapi.shopinvoice

import android.content.Context

import com.android.volley.VolleyError

import org.json.JSONException
import org.json.JSONObject

import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class ShopInvoiceNewApi {
    // สร้างบิล
    private var baseUrlAPI : String
    private val saveShopInvURL : String

    init {
        this.baseUrlAPI = XApp.getInstance()?.info?.baseUrlAPI ?: ""
        this.saveShopInvURL = this.baseUrlAPI+"ShopInv/SaveShopInv"
    }

    fun saveShopInv(context : Context, request: SaveShopInvModel.Request, listener: OnApiAlertHandlerListener<SaveShopInvModel.Response>,
                    showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            // Set before the post is made, so pointId changes even if the call later fails, and
            // becomes null when the request has no inner object.
            XApp.getInstance()?.info?.pointId = request.saveShopInvRequest?.shopInvId
            val gResult = gsonCreate().toJson(request)

            var jObjGResult: JSONObject? = null
            // If the Gson text cannot be parsed, jObjGResult stays null and the post is still made
            // with a null object.
            try {
                jObjGResult = JSONObject(gResult)
            } catch (exObj: JSONException) { }

            ApiHandler.instance(context).post(saveShopInvURL, jObjGResult, object: BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, ex: java.lang.Exception) {
                    // fail service call
                    listener.onFailure(url, params, ex)
                }

                override fun onOtherCode(url: String, params: JSONObject?, errorResponse: VolleyError) {
                    listener.onOtherCode(url, params, errorResponse)
                }

                override fun onSuccess(oResponse : ServiceResponse, params: JSONObject?) {

                    // create alert
                    var alertArray : Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        // A missing or non-JSON Data or Alert value, or an unparsable alert array,
                        // leaves alertArray as the initial empty array.
                        val alertValue = JSONObject(params?.get("Data").toString()).get("Alert").toString()
                        try { alertArray = gsonCreate().fromJson(alertValue, Array<BaseResponseAlert.AlertBean>::class.java) } catch (ignored : Exception) { }
                    } catch (ignored : Exception) { }

                    // create Object Service Result
                    var resultObject : SaveShopInvModel.Response? = null
                    // When params is null, this gives the text "null", which Gson parses to a null
                    // object.
                    val gsonObject = params?.get("Data").toString()
                    try { resultObject = gsonCreate().fromJson(gsonObject, SaveShopInvModel.Response::class.java)
                    } catch (ex : Exception) { resultObject = null }

                    // create alert on response
                    val myResponseAlert = BaseResponseAlert()
                    // A null alertArray, for example from Gson reading "null", becomes an empty
                    // alert list.
                    val listAlert : List<BaseResponseAlert.AlertBean> = alertArray?.asList() ?: ArrayList()
                    myResponseAlert.alerts = ArrayList(listAlert)

                    // create Object Command Group
                    var resultObjectCmdGrp : BaseCmdGrp3? = null
                    val gsonObjectCmdGrp = params?.get("Data").toString()
                    // Any parse failure here or above leaves that result null, so the listener
                    // must handle null values.
                    try { resultObjectCmdGrp = gsonCreate().fromJson(gsonObjectCmdGrp, BaseCmdGrp3::class.java)
                    } catch (ex : Exception) { resultObjectCmdGrp = null }

                    // ส่งผลกลับ
                    listener.onSuccess(oResponse, resultObject, myResponseAlert, resultObjectCmdGrp)
                }
            }, context, "", showLoading, delayMS)

        } catch (ex: Exception) {
            // Exceptions thrown while serializing or issuing the post are reported as failures,
            // with null params.
            listener.onFailure(saveShopInvURL, null, ex)
        }

    }
}
