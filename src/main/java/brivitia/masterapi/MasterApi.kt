/*
 * Posts a picture-group request to the ImageMaster endpoint and turns the reply into typed
 * callbacks. getImageGroup serializes the request with gson into a JSONObject, passes it to
 * ApiHandler.post with an adapter listener, and forwards failure and other-code results unchanged.
 * On success the adapter reads the reply's Data object three ways: the Alert array as alert beans,
 * the whole object as PictureGrpModel.Response, and again as BaseCmdGrp3. Parse errors are
 * swallowed, so callers may get null or empty values rather than an error.
 */
package brivitia.masterapi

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

class MasterApi(
    pointId: Int? = null,
    objId: Int? = null
) : BaseApi(0, objId, pointId) {

    /**
     * Built once per instance, when the object is created.
     */
    private val getImageGroupUrl = getBaseUrlAPI() + "ImageMaster/Get_MPictureGrp"

    fun getImageGroup(context: Context,request: PictureGrpModel.Request,listener: OnApiAlertHandlerListener<PictureGrpModel.Response>,showLoading:Boolean? = false,delayMS: Long? = 0){
        try {
            val action = getImageGroupUrl
            val json = gsonCreate().toJson(request)
            // If the gson output cannot be parsed as a JSONObject, the body becomes null and the
            // post is still sent.
            val requestBody = try {
                JSONObject(json)
            } catch (e: JSONException) {
                null
            }
            val responseHandler = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(tag: String, json: JSONObject?, ex: Exception) {
                    listener.onFailure(tag, json, ex)
                }

                override fun onOtherCode(tag: String, json: JSONObject?, ex: VolleyError) {
                    listener.onOtherCode(tag, json, ex)
                }

                override fun onSuccess(oResponse: ServiceResponse, jsonResult: JSONObject?) {
                    // Starts empty, so the alerts stay empty when Data or Alert is missing or
                    // malformed.
                    var mAlertBeans: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (jsonResult != null) {
                        try {
                            val data = JSONObject(jsonResult["Data"].toString()).get("Alert").toString()
                            try {
                                mAlertBeans = gsonCreate().fromJson(data, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (_: Exception) {
                            }
                        } catch (_: Exception) {
                        }
                    }
                    // If jsonResult is null, this becomes the text "null", and gson parses that to
                    // a null response.
                    val data = jsonResult?.get("Data").toString()
                    var response: PictureGrpModel.Response? = null
                    try {
                        response = gsonCreate().fromJson(data, PictureGrpModel.Response::class.java)
                    } catch (_: Exception) {
                    }
                    val baseResponse = BaseResponseAlert()
                    // If gson returned a null alert array, this falls back to an empty list.
                    baseResponse.alerts = ArrayList(mAlertBeans?.asList() ?: ArrayList())
                    val extraData = jsonResult?.get("Data").toString()
                    var extra: BaseCmdGrp3? = null
                    try {
                        // Reads the same Data object a second time, this time as BaseCmdGrp3.
                        extra = gsonCreate().fromJson(extraData, BaseCmdGrp3::class.java)
                    } catch (_: Exception) {
                    }
                    listener.onSuccess(oResponse, response, baseResponse, extra)
                }
            }
            ApiHandler.instance(context).post(action, requestBody, responseHandler, context, "",showLoading,delayMS)
        }
        catch (ex: Exception){
            // Any exception while building or posting the request reaches the listener, with the
            // URL as the tag.
            listener.onFailure(getImageGroupUrl,null,ex)
        }
    }

}
