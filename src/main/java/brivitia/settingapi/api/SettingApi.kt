/*
 * Wraps three endpoints of the SETTING module. Each endpoint serializes a request object to JSON
 * and posts it through ApiHandler. It then turns the reply's Data member into a typed response, a
 * list of alerts and a BaseCmdGrp3, and hands all of them to an OnApiAlertHandlerListener.
 * cmdGrp3, command and platformShopTypId follow the same steps and differ only in URL and response
 * type. Every parse step sits in its own try block, so malformed parts of a reply become null or
 * empty values instead of aborting the callback.
 */
package brivitia.settingapi.api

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
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.settingapi.Module
import brivitia.settingapi.dao.CmdGrp3Dao
import brivitia.settingapi.dao.CommandDao
import brivitia.settingapi.dao.PlatformShopTypIdDao

/**
 * 模組名稱: SETTING
 */
class SettingApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.SETTING.id, objId = objId, pointId = pointId) {

    /**
     * 中文描述: [[明細/詳圖]]清單CmdGrp3
     */
    fun cmdGrp3(
        context: Context, request: CmdGrp3Dao.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Dao.Response>,
        showLoading: Boolean? = false, delayMS: Long? = 0L // 延遲毫秒數
    ) {
        // This outer try covers only errors thrown while building or posting the request, and
        // reports them synchronously through listener.onFailure with null params. Network outcomes
        // arrive later through onSuccessListener.
        try {
            val url = cmdGrp3Url
            // Gson serializes the request, and JSONObject parses that text again because
            // ApiHandler.post takes a JSONObject body.
            val requestJSONString = gsonCreate().toJson(request)
            var requestJson: JSONObject? = null
            try {
                // If this parse throws JSONException, requestJson stays null and the post is still
                // sent with a null body rather than failing.
                requestJson = JSONObject(requestJSONString)
            } catch (ex: JSONException) {
            }

            // 網路請求回應處理
            val onSuccessListener = object: BaseOnApiHandlerCoreListener {
                // Failures and non-success codes are passed to the caller's listener unchanged,
                // including the original url and params.
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    // Starts as an empty array, so a null json reply yields an empty alert list
                    // rather than null.
                    var arrAlertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            // Alert is read from inside the Data object. A missing Data or Alert
                            // key makes JSONObject.get throw, and the outer catch leaves
                            // arrAlertBean as the empty array.
                            val strAlert = JSONObject(json["Data"].toString())["Alert"].toString()
                            var parsedAlerts: Array<BaseResponseAlert.AlertBean>? = null
                            try {
                                parsedAlerts = gsonCreate().fromJson(strAlert, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ex: Exception) {
                            }
                            arrAlertBean = parsedAlerts
                        } catch (ex: Exception) {
                        }
                    }

                    // When json is null, Kotlin's toString on a null receiver gives "null", and
                    // Gson maps that text to a null response instead of throwing.
                    val responseString = json?.get("Data").toString()
                    var response: CmdGrp3Dao.Response? = null
                    try {
                        response = gsonCreate().fromJson(responseString, CmdGrp3Dao.Response::class.java)
                    } catch (ex: Exception) {
                    }
                    val alert = BaseResponseAlert().apply {
                        // The alerts list is never null. For example, Data {"Alert":[a,b]} gives
                        // two beans, and Data without Alert gives zero.
                        alerts = ArrayList(arrAlertBean?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    }
                    // The same Data text is parsed a second time as BaseCmdGrp3. The typed
                    // response and cmdGrp3 are two views of one payload, and either may be null
                    // independently of the other.
                    val cmdGrp3String = json?.get("Data").toString()
                    var cmdGrp3: BaseCmdGrp3? = null
                    try {
                        cmdGrp3 = gsonCreate().fromJson(cmdGrp3String, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                    }
                    // All four values go to the listener even when parsing failed, so callers must
                    // null-check response and cmdGrp3.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }
            }

            // showLoading and delayMS are forwarded untouched, and ApiHandler chooses which
            // onSuccessListener method to call.
            ApiHandler.instance(context).post(url, requestJson, onSuccessListener, context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(cmdGrp3Url, null, ex)
        }
    }


    /**
     * 中文描述: Command指令與設定選項
     */
    fun command(
        context: Context, request: CommandDao.Request,
        listener: OnApiAlertHandlerListener<CommandDao.Response>,
        showLoading: Boolean? = false, delayMS: Long? = 0L // 延遲毫秒數
    ) {
        // Same flow as cmdGrp3 with commandUrl; only the request and response types differ.
        try {
            val url = commandUrl
            val requestJSONString = gsonCreate().toJson(request)
            var requestJson: JSONObject? = null
            try {
                // A JSONException here again leaves requestJson null and sends the post with no
                // body.
                requestJson = JSONObject(requestJSONString)
            } catch (ex: JSONException) {
            }

            // 網路請求回應處理
            val onSuccessListener = object: BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var arrAlertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            // Alerts are expected inside the Data object, as in cmdGrp3. If the
                            // key is missing, the list stays empty.
                            val strAlert = JSONObject(json["Data"].toString())["Alert"].toString()
                            var parsedAlerts: Array<BaseResponseAlert.AlertBean>? = null
                            try {
                                parsedAlerts = gsonCreate().fromJson(strAlert, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ex: Exception) {
                            }
                            arrAlertBean = parsedAlerts
                        } catch (ex: Exception) {
                        }
                    }

                    val responseString = json?.get("Data").toString()
                    var response: CommandDao.Response? = null
                    try {
                        // Data is deserialized as a single CommandDao.Response object. Any Gson
                        // error leaves response null while alert and cmdGrp3 are still built.
                        response = gsonCreate().fromJson(responseString, CommandDao.Response::class.java)
                    } catch (ex: Exception) {
                    }
                    val alert = BaseResponseAlert().apply {
                        alerts = ArrayList(arrAlertBean?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    }
                    val cmdGrp3String = json?.get("Data").toString()
                    var cmdGrp3: BaseCmdGrp3? = null
                    try {
                        // The command reply is also offered to the listener as a BaseCmdGrp3
                        // parsed from the same Data text.
                        cmdGrp3 = gsonCreate().fromJson(cmdGrp3String, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                    }
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }
            }

            ApiHandler.instance(context).post(url, requestJson, onSuccessListener, context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            // Synchronous errors are reported against commandUrl with null params.
            listener.onFailure(commandUrl, null, ex)
        }
    }


    /**
     * 取得商品圖片Url
     */
    fun getImageUrl(prodGrpPict: Int?) = "${baseUrlAPI}ImageMaster/Img_MPicture?key=${XApp.instance?.info?.chName}&Prod_Grp_Pict=$prodGrpPict"


    /**
     * 中文描述: 輸入商店代號查詢平台店別
     */
    private val platformShopTypIdUrl: String = "$baseUrlAPI${moduleId}/${"Lookup"}/${"MShopPlatformShopTyp"}/${"Platform_Shop_Typ_Id"}"    // 完整的Api path

    /**
     * 中文描述: 輸入商店代號查詢平台店別
     */
    fun platformShopTypId(
        context: Context, request: PlatformShopTypIdDao.Request,
        listener: OnApiAlertHandlerListener<Array<PlatformShopTypIdDao.Response>>,
        showLoading: Boolean? = false, delayMS: Long? = 0L // 延遲毫秒數
    ) {
        // Unlike the other two endpoints, this one reads Data as a JSON array of
        // PlatformShopTypIdDao.Response.
        try {
            // Post
            val url = platformShopTypIdUrl
            val requestJSONString = gsonCreate().toJson(request)
            var requestJson: JSONObject? = null
            try {
                // A JSONException while rebuilding the request leaves the body null, as in the
                // other endpoints.
                requestJson = JSONObject(requestJSONString)
            } catch (ex: JSONException) {
            }

            // 網路請求回應處理
            val onSuccessListener = object: BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var arrAlertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            // When Data is an array, the JSONObject constructor throws, the catch
                            // swallows the error, and alerts stay empty. Alerts therefore appear
                            // only if the server sends Data as an object.
                            val strAlert = JSONObject(json["Data"].toString())["Alert"].toString()
                            var parsedAlerts: Array<BaseResponseAlert.AlertBean>? = null
                            try {
                                parsedAlerts = gsonCreate().fromJson(strAlert, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ex: Exception) {
                            }
                            arrAlertBean = parsedAlerts
                        } catch (ex: Exception) {
                        }
                    }
                    val responseString = json?.get("Data").toString()
                    var response: Array<PlatformShopTypIdDao.Response>? = null
                    try {
                        // If the server sends Data as an object instead of an array, Gson throws
                        // and response stays null. For example, Data [{...},{...}] gives a
                        // two-element array.
                        response = gsonCreate().fromJson(responseString, Array<PlatformShopTypIdDao.Response>::class.java)
                    } catch (ex: Exception) {
                    }
                    val alert = BaseResponseAlert().apply {
                        alerts = ArrayList(arrAlertBean?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    }
                    val cmdGrp3String = json?.get("Data").toString()
                    var cmdGrp3: BaseCmdGrp3? = null
                    try {
                        // Any parse failure leaves cmdGrp3 null and is swallowed, for example
                        // array-shaped Data meeting an object mapping.
                        cmdGrp3 = gsonCreate().fromJson(cmdGrp3String, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                    }
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }
            }

            ApiHandler.instance(context).post(url, requestJson, onSuccessListener, context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            // Reports the private platformShopTypIdUrl, which is fixed when the instance is
            // constructed from baseUrlAPI and moduleId.
            listener.onFailure(platformShopTypIdUrl, null, ex)
        }
    }
}
