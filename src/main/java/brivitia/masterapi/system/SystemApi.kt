/*
 * Sends a system-type lookup request as a JSON POST and turns the reply into typed results for the
 * caller. The request model is serialized with gsonCreate and posted to the endpoint through
 * ApiHandler. The anonymous core listener passes failures and other status codes through
 * unchanged. On success it reads the "Data" object three ways: as an alert array, as the response
 * model, and as a BaseCmdGrp3. Any exception thrown while building or posting the request is
 * reported through the caller's onFailure with null params.
 */
package brivitia.masterapi.system

import android.content.Context
import com.android.volley.VolleyError
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import org.json.JSONException
import org.json.JSONObject

class SystemApi(
    pointId: Int? = null,
    objId: Int? = null,
) : BaseApi(
    null,
    objId,
    pointId
) {
    //region Member
    private val urlApi = baseUrlAPI + "System/"
    /**
     * The full endpoint is baseUrlAPI followed by "System/XmSysTyp". It is also the URL reported
     * by the outer catch.
     */
    private val systemXmSysTypUrl = urlApi + "XmSysTyp"

    //endregion

    //region XmSysTyp
    fun systemXmSysTyp(
        context: Context,
        request: XmSystemTypeTypIdxModel.Request,
        listener: OnApiAlertHandlerListener<XmSystemTypeTypIdxModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0,
    ) {
        // Exceptions from serializing or from ApiHandler.post land in the catch below, so the
        // caller still gets a callback for failures thrown here.
        try {
            val requestJson = gsonCreate().toJson(request)
            // A body that is not a valid JSON object is sent as null
            val json = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }
            val coreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    // Evaluates to null when jsonObject is null, when "Data" or its "Alert" key is
                    // missing, or when "Alert" does not parse as an array of AlertBean.
                    var mAlertBean = jsonObject?.let {
                        try {
                            val alertJson = it["Data"].toString()
                            val alertjson = JSONObject(alertJson)["Alert"].toString()

                            try {
                                gsonCreate().fromJson(alertjson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // When jsonObject is null, the safe call yields null and toString() gives the
                    // text "null". Gson then returns null for the model instead of throwing.
                    val dataJson = jsonObject?.get("Data").toString()
                    // A parse error also gives null here, so mData may be null even on success.
                    var mData = try {
                        gsonCreate().fromJson(
                            dataJson,
                            XmSystemTypeTypIdxModel.Response::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }

                    val mBR = BaseResponseAlert()

                    // The alerts list is never null; with no parsable alerts it is empty.
                    val mAlertList = mAlertBean?.asList() ?: ArrayList()
                    mBR.alerts = ArrayList(mAlertList)

                    // The same "Data" text is parsed again as BaseCmdGrp3, which picks up only the
                    // fields that class maps.
                    val cmdGrpJson = jsonObject?.get("Data").toString()
                    val mBaseCmdGrp3 = try {
                        gsonCreate().fromJson(
                            cmdGrpJson,
                            BaseCmdGrp3::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }

                    // mData and mBaseCmdGrp3 may each be null; mBR is always present.
                    listener.onSuccess(oResponse, mData, mBR, mBaseCmdGrp3)
                }
            }

            ApiHandler.instance(context).post(
                systemXmSysTypUrl,
                json,
                coreListener,
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            listener.onFailure(systemXmSysTypUrl, null, e)
        }
    }

    //endregion

}
