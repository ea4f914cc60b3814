/*
 * Sends picture save and delete requests as JSON POSTs through ApiHandler and reports the outcome
 * to an OnApiAlertHandlerListener. Each call serializes its request with Gson, posts it to a URL
 * built from baseUrlAPI, and passes failures and other status codes to the listener unchanged. On
 * success, the JSON under the reply's Data key is parsed into an alert list, the call's own
 * Response model and a BaseCmdGrp3, and all three go to listener.onSuccess. The two methods differ
 * only in their URL and model types.
 */
package brivitia.imageapi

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

class ImageApi : BaseApi(null){
    /**
     * Both endpoints share the baseUrlAPI prefix from BaseApi, so changing that base moves the
     * save and delete calls together.
     */
    private val saveMPictureUrl = baseUrlAPI + "ImageMaster/Save_MPicture"
    private val deleteMPictureUrl = baseUrlAPI + "ImageMaster/Del_MPicture"
    /**
     * Results come back only through listener callbacks; showLoading and delayMS are forwarded to
     * ApiHandler.post as given.
     */
    fun saveMPicture(context: Context,
                     request: SaveMPictureModel.Request,
                     listener: OnApiAlertHandlerListener<SaveMPictureModel.Response?>,
                     showLoading: Boolean? = false,
                     delayMS:Long? = 0){
        try {
            ApiHandler.instance(context).post(
                saveMPictureUrl,
                // an unparsable request body is sent as null
                try { JSONObject(brivitia.common.utility.gsonCreate().toJson(request)) } catch (e: JSONException) { null },
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Parsing reads params, not oResponse, and each of the three parses below
                    // stringifies the same Data value again.
                    override fun onSuccess(oResponse: ServiceResponse, params: JSONObject?) {
                        // Starts as an empty array so that, if params is null or the alert parse
                        // fails, the listener still gets an empty alert list.
                        var oAlert:Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if(params!=null) {
                            try {
                                // org.json throws when Data is not an object or Alert is absent;
                                // the outer catch absorbs that and keeps the empty default.
                                val jAlert = JSONObject(
                                    params?.get("Data").toString()
                                ).get("Alert").toString()

                                try {
                                    // Alert must be a JSON array of AlertBean objects, e.g. Data =
                                    // {"Alert":[{...},{...}]} yields two beans; a malformed array
                                    // is ignored.
                                    oAlert = gsonCreate().fromJson(
                                        jAlert,
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ex: Exception) {

                                }
                            }catch (ex:Exception){
                                // 無須回覆error，訊息可為空。
                            }
                        }

                        var oResponseExt:SaveMPictureModel.Response? = null
                        // ExtData
                        val responseExt = params?.get("Data").toString()
                        try {
                            // Gson matches fields by their SerializedName keys and skips unknown
                            // ones, so Data can carry Alert alongside the response fields; on
                            // failure oResponseExt stays null.
                            oResponseExt = gsonCreate().fromJson(responseExt, SaveMPictureModel.Response::class.java)
                        } catch (ex: Exception) {
                        }
                        // 處理response
                        val alerts = BaseResponseAlert().apply {
                            // Gson returns null for a JSON null, so the elvis falls back to an
                            // empty list before the ArrayList copy.
                            this.alerts = ArrayList(oAlert?.asList() ?: listOf())
                        }

                        var oCmdGrp:BaseCmdGrp3? = null
                        val dataStr = params?.get("Data").toString()
                        try {
                            // The third read of the same Data text; a failure leaves oCmdGrp null,
                            // which the listener must tolerate.
                            oCmdGrp = gsonCreate().fromJson(dataStr, BaseCmdGrp3::class.java)
                        }catch (ex:Exception){

                        }

                        listener.onSuccess(oResponse,
                            oResponseExt,
                                    alerts,
                            oCmdGrp
                        )
                    }

                }, context, "",showLoading,delayMS)
        }catch (e:Exception){
            // An exception thrown while starting the post is reported with the save URL and null
            // params.
            listener.onFailure(saveMPictureUrl,null,e)
        }
    }

    /**
     * Follows the same steps as saveMPicture, but posts to the delete URL and decodes Data into
     * DelMPictureModel.Response.
     */
    fun deleteMPicture(context: Context,
                     request:DelMPictureModel.Request,
                     listener: OnApiAlertHandlerListener<DelMPictureModel.Response?>,
                     showLoading: Boolean? = false,
                     delayMS:Long? = 0){
        try {
            ApiHandler.instance(context).post(
                deleteMPictureUrl,
                // an unparsable request body is sent as null
                try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null },
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, params: JSONObject?) {
                        var oAlert:Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if(params!=null) {
                            try {
                                val jAlert = JSONObject(
                                    params?.get("Data").toString()
                                ).get("Alert").toString()

                                try {
                                    oAlert = gsonCreate().fromJson(
                                        jAlert,
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ex: Exception) {

                                }
                            }catch (ex:Exception){
                                // 無須回覆error，訊息可為空。
                            }
                        }

                        var oResponseExt:DelMPictureModel.Response? = null
                        // ExtData
                        val responseExt = params?.get("Data").toString()
                        try {
                            // For example, Data = {"Del_MPicture_Response":[{"Picture_Id":7}]}
                            // yields a Response whose list holds one entry with pictureId 7.
                            oResponseExt = gsonCreate().fromJson(responseExt, DelMPictureModel.Response::class.java)
                        } catch (ex: Exception) {
                        }
                        // 處理response
                        val alerts = BaseResponseAlert().apply {
                            this.alerts = ArrayList(oAlert?.asList() ?: listOf())
                        }

                        var oCmdGrp:BaseCmdGrp3? = null
                        val dataStr = params?.get("Data").toString()
                        try {
                            oCmdGrp = gsonCreate().fromJson(dataStr, BaseCmdGrp3::class.java)
                        }catch (ex:Exception){

                        }

                        listener.onSuccess(oResponse,
                            oResponseExt,
                            alerts,
                            oCmdGrp
                        )
                    }

                }, context, "",showLoading,delayMS)
        }catch (e:Exception){
            // This is reported under the delete URL, so callers can tell which request failed to
            // start.
            listener.onFailure(deleteMPictureUrl,null,e)
        }
    }
}
