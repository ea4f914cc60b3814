/*
 * Fetches the app's version information by posting an empty JSON body to the AppInfo/AppVersion
 * endpoint through ApiHandler, then hands the result to the caller's typed listener. On success,
 * the "Data" object is read three separate times: once into AppVersionModel.Response, once for its
 * "Alert" array and once into BaseCmdGrp3. Each read falls back on its own, to null or to an empty
 * alert list, so one malformed section does not block the others. Failures and other status codes
 * are passed through unchanged.
 */
package brivitia.appinfoapi

import android.content.Context
import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class AppInfoApi : BaseApi(-999, -999, null) {

    /**
     * Built from baseUrlAPI, which is inherited from BaseApi, once when the object is constructed.
     */
    private val appVersionUrl = "${baseUrlAPI}AppInfo/AppVersion"

    fun appVersion(
        context: Context,
        listener: OnApiAlertHandlerListener<AppVersionModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            ApiHandler.instance(context).post(
                appVersionUrl,
                JSONObject(),
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        // If jsonObject is null, the safe call yields null, and toString() turns
                        // it into the text "null". Gson then parses that text to null for data and
                        // cmdGrp3, and JSONObject("null") throws, which leaves the alerts empty.
                        val dataJson = jsonObject?.get("Data").toString()
                        listener.onSuccess(
                            oResponse = oResponse,
                            data = try {
                                // A parse error here only nulls data; the alerts and cmdGrp3 are
                                // still attempted.
                                gsonCreate().fromJson(dataJson, AppVersionModel.Response::class.java)
                            } catch (e: Exception) {
                                null
                            },
                            responseAlert = BaseResponseAlert().also { alert ->
                                // Alerts are optional; any parse failure yields an empty list.
                                val alertBeans: Array<BaseResponseAlert.AlertBean>? = try {
                                    // Re-parses dataJson as a JSONObject to pull out "Alert". A
                                    // missing key or a non-array value throws and ends up as an
                                    // empty list.
                                    gsonCreate().fromJson(
                                        JSONObject(dataJson)["Alert"].toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                                // The wrapping ArrayList gives a mutable list, and a null array
                                // becomes an empty one, so alerts is never null.
                                alert.alerts = ArrayList(alertBeans?.asList() ?: arrayListOf())
                            },
                            cmdGrp3 = try {
                                // Reads the same Data object as the response, so BaseCmdGrp3
                                // fields come from Data's top-level keys.
                                gsonCreate().fromJson(dataJson, BaseCmdGrp3::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        )
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(
                            url = url,
                            params = params,
                            e = e
                        )
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(
                            url = url,
                            params = params,
                            e = e
                        )
                    }

                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: java.lang.Exception) {
            listener.onFailure(
                url = appVersionUrl,
                params = null,
                e = e
            )
        }
    }

}
