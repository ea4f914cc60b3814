/*
 * Posts Gson-serialized requests to two endpoints under the app's base API address and returns the
 * reply through an OnApiAlertHandlerListener. Each method turns its request into a JSONObject and
 * passes it to ApiHandler. It supplies an adapter that forwards the failure and other-status
 * callbacks unchanged. On success, the adapter reads the reply's Data object three ways: as the
 * typed response, as an alert list from its Alert key, and as a BaseCmdGrp3. The two methods share
 * no state and differ only in path and response type.
 */
package brivitia.posapi.genqr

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

class GenQrApi {

    /**
     * Calls GenQr/generate and parses the reply's Data into GenerateQrModel.Response; showLoading
     * and delayMS are handed to ApiHandler.post unchanged.
     */
    fun generate(
        context: Context,
        request: GenerateQrModel.Request,
        listener: OnApiAlertHandlerListener<GenerateQrModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        val app = XApp.getInstance()
        val info = app?.info
        // When XApp or its info is missing, Kotlin's nullable string concatenation turns the null
        // prefix into the text null, so the path is still appended instead of throwing.
        val url = info?.baseUrlAPI + "GenQr/generate"

        try {
            // The request goes through Gson to text and back into a JSONObject; if that text is
            // not valid JSON, the post still happens with a null body.
            val msg = gsonCreate().toJson(request)
            var param: JSONObject?
            try {
                param = JSONObject(msg)
            } catch (e: JSONException) {
                param = null
            }

            ApiHandler.instance(context).post(
                url, param,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        // Alerts start empty, so a reply without a usable Data keeps an empty
                        // list. If the Data key is missing, the call below throws and the outer
                        // catch swallows it. If Alert is absent or not an AlertBean array, the
                        // inner catch sets null, and null also becomes an empty list below.
                        var alerts: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                        if (jsonObject != null) {
                            try {
                                val resultJson = JSONObject(jsonObject.get("Data").toString())
                                alerts = try {
                                    gsonCreate().fromJson(
                                        resultJson.get("Alert").toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignore: Exception) {
                                    null
                                }

                            } catch (ignore: Exception) {
                            }
                        }
                        // For a null reply, the safe call yields null and toString gives the text
                        // null, which Gson maps to a null result; a Gson parse error likewise
                        // leaves result null.
                        val dataResult = jsonObject?.get("Data").toString()
                        var result: GenerateQrModel.Response? = null
                        try {
                            result = gsonCreate().fromJson(dataResult, GenerateQrModel.Response::class.java)
                        } catch (e: Exception) {
                        }
                        // The caller gets a non-null BaseResponseAlert whose list is empty when no
                        // alerts were parsed.
                        val alertResult = BaseResponseAlert()
                        alertResult.alerts = ArrayList(alerts?.asList() ?: ArrayList())
                        // The same Data text is parsed a third time; any parse failure passes null
                        // as the header argument to onSuccess.
                        val header: BaseCmdGrp3? = try {
                            gsonCreate().fromJson(jsonObject?.get("Data").toString(), BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        listener.onSuccess(oResponse, result, alertResult, header)
                    }
                },
                context, "", showLoading, delayMS
            )
        } catch (e: Exception) {
            // Exceptions thrown while serializing or calling post are reported through onFailure
            // with null params; url is built before the try so it can be reported here.
            listener.onFailure(url, null, e)
        }
    }

    /**
     * Follows the same flow as generate against GenQr/InquiryTransBillPayment, parsing Data into
     * InquiryTransBillPaymentModel.Response.
     */
    fun inquiryTransBillPayment(
        context: Context,
        request: InquiryTransBillPaymentModel.Request,
        listener: OnApiAlertHandlerListener<InquiryTransBillPaymentModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        val app = XApp.getInstance()
        val info = app?.info
        val url = info?.baseUrlAPI + "GenQr/InquiryTransBillPayment"

        try {
            val msg = gsonCreate().toJson(request)
            var param: JSONObject?
            try {
                param = JSONObject(msg)
            } catch (e: JSONException) {
                param = null
            }

            ApiHandler.instance(context).post(
                url, param,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        // As in generate, a missing Data or Alert key ends as an empty alert list
                        // rather than an error.
                        var alerts: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                        if (jsonObject != null) {
                            try {
                                val resultJson = JSONObject(jsonObject.get("Data").toString())
                                alerts = try {
                                    gsonCreate().fromJson(
                                        resultJson.get("Alert").toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignore: Exception) {
                                    null
                                }

                            } catch (ignore: Exception) {
                            }
                        }
                        val dataResult = jsonObject?.get("Data").toString()
                        var result: InquiryTransBillPaymentModel.Response? = null
                        try {
                            result = gsonCreate().fromJson(dataResult, InquiryTransBillPaymentModel.Response::class.java)
                        } catch (e: Exception) {
                        }
                        val alertResult = BaseResponseAlert()
                        alertResult.alerts = ArrayList(alerts?.asList() ?: ArrayList())
                        val header: BaseCmdGrp3? = try {
                            gsonCreate().fromJson(jsonObject?.get("Data").toString(), BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        listener.onSuccess(oResponse, result, alertResult, header)
                    }
                },
                context, "", showLoading, delayMS
            )
        } catch (e: Exception) {
            listener.onFailure(url, null, e)
        }
    }
}
