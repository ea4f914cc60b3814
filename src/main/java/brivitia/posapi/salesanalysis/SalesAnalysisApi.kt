/*
 * Posts a sales-analysis request to the Analysis/ShopInvDay endpoint and turns the reply into
 * typed results for a caller's listener. Gson serializes the request model into a JSONObject,
 * which is sent through ApiHandler; failures and other status codes are forwarded unchanged. On
 * success the "Data" object is decoded three times: into an alert list, a
 * SalesAnalysisModel.Response and a BaseCmdGrp3. Each decode falls back to null on a parse error,
 * and the results are then handed together to listener.onSuccess.
 */
package brivitia.posapi.salesanalysis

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

class SalesAnalysisApi(pointId: Int? = null, objId: Int? = null) : BaseApi(
    brivitia.posapi.Module.SALES_ANALYSIS.id,
    objId, pointId) {
    private val analysisShopInvDayUrl = baseUrlAPI + "Analysis/ShopInvDay"

    fun analysisShopInvDay(
        context: Context,
        request: SalesAnalysisModel.Request,
        listener: OnApiAlertHandlerListener<SalesAnalysisModel.Response>,
        showLoading: Boolean? = false, delayMS: Long? = 0
    ) {
        try {
            val url = analysisShopInvDayUrl
            val json = gsonCreate().toJson(request)
            // If Gson's output cannot be read as a JSON object, the request is still posted, with
            // null params.
            val params = try {
                JSONObject(json)
            } catch (j: JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, params: JSONObject?) {
                        // Starts empty and stays empty when params is null or the Data/Alert
                        // lookup throws; it becomes null if Gson cannot parse the alert array.
                        var alerts: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (params != null) {
                            try {
                                val alertStr = JSONObject(params.get("Data").toString()).get("Alert").toString()
                                alerts = try {
                                    gsonCreate().fromJson(
                                        alertStr,
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // A missing "Data" key is not caught here; only the parsing is
                        val resultJson = params?.get("Data").toString()
                        // A parse error leaves oResult null, but the callback still fires, so
                        // listeners must handle a null result.
                        val oResult = try {
                            gsonCreate().fromJson(
                                resultJson,
                                SalesAnalysisModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        val alert = BaseResponseAlert()
                        // A null alert array becomes an empty list, so alert.alerts is never null
                        // here.
                        alert.alerts = ArrayList(alerts?.toList() ?: ArrayList())
                        val commandJson = params?.get("Data").toString()
                        // Decodes the same Data text a second time, for any command fields it
                        // contains; a failure yields null rather than stopping the callback.
                        val commandAlert = try {
                            gsonCreate().fromJson(
                                commandJson, BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        listener.onSuccess(
                            oResponse,
                            oResult,
                            alert,
                            commandAlert
                        )
                    }
                },
                context,
                message = "", showLoading = showLoading, delayMS = delayMS
            )
        } catch (e: Exception) {
            // Exceptions raised while preparing or posting the request reach the caller through
            // onFailure, with the endpoint URL and no params.
            listener.onFailure(analysisShopInvDayUrl, null, e)
        }
    }
}
