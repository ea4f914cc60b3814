/*
 * Posts a getTNoti request to the Notification endpoint under the base API URL and turns the reply
 * into a GetTNotiModel.Response for the caller. The request is serialized with Gson into a
 * JSONObject and sent through ApiHandler. Failure and other-status callbacks are passed to the
 * caller unchanged. On success, the Data object is parsed three separate ways: as the response
 * model, as alert beans and as a BaseCmdGrp3.
 */
package brivitia.notificationsapi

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

class NotificationApi(
) : BaseApi() {

    /**
     * Resolves to the base URL followed by Notification/, so getTNotiUrl ends in
     * Notification/getTNoti.
     */
    private val baseNotificationUrl: String = "${super.getBaseUrlAPI()}Notification/"
    private val getTNotiUrl: String = "$baseNotificationUrl" + "getTNoti"

    fun getTNoti(context: Context, request: GetTNotiModel.Request, listener: OnApiAlertHandlerListener<GetTNotiModel.Response>, showLoading : Boolean? = false, delayMS: Long? = 0L) {
        try {
            // If the request cannot become a JSONObject, params is sent as null rather than
            // failing the call.
            ApiHandler.instance(context).post(
                url = getTNotiUrl,
                params = try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },
                listener = object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) { listener.onFailure(url, params, e)}
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) { listener.onOtherCode(url, params, e)}
                    override fun onSuccess(oResponse: ServiceResponse, params: JSONObject?) {
                        // Alerts are nested under Data.Alert; anything unparsable yields an empty list
                        val alertBean = try {
                            // Each parse is caught on its own, so a bad Alert section does not
                            // stop data or cmdGrp3 from being delivered.
                            gsonCreate().fromJson(
                                JSONObject(params?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) { arrayOf() }
                        // data and cmdGrp3 become null when Data cannot be parsed into their
                        // types.
                        listener.onSuccess(
                            oResponse = oResponse,
                            data = params?.get("Data").toString().let { try { gsonCreate().fromJson(it,  GetTNotiModel.Response::class.java) } catch (ex: Exception) { null } },
                            responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: arrayListOf()) },
                            cmdGrp3= params?.get("Data").toString().let { try { gsonCreate().fromJson(it,  BaseCmdGrp3::class.java) } catch (ex: Exception) { null } }
                        )
                    }
                },
                context = context,
                message = "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (ex: Exception) {
            // Any exception thrown while building or sending the request is reported through
            // onFailure with the URL and null params.
            listener.onFailure(getTNotiUrl, null, ex)
        }
    }
}
