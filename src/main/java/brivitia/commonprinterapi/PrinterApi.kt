/*
 * Wraps the printer-module endpoints as asynchronous POST calls, each of which sends a typed
 * request model and reports back through an OnApiAlertHandlerListener. Every method takes the same
 * path: the request is serialized with gsonCreate, turned into a JSONObject and posted through
 * ApiHandler with a per-call callback. On success that callback reads the response's "Data" member
 * three times: once for its "Alert" array, once as the method's own Response model and once as
 * BaseCmdGrp3. All three results go to the caller together. Failure and other-code callbacks are
 * forwarded unchanged, and anything thrown while preparing or posting is reported through
 * onFailure with null response params.
 */
package brivitia.commonprinterapi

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

/**
 * pointId and objId both default to null and are passed to BaseApi in the order module id, objId,
 * pointId, which is not the constructor's own parameter order, so named arguments help keep the
 * two ids apart.
 */
class PrinterApi(pointId: Int? = null, objId: Int? = null) :
    BaseApi(Module.PRINTER.id, objId, pointId) {

    /**
     * The endpoint string is fixed when the object is built and serves both as the post target and
     * as the url reported when setup throws.
     */
    private val printerUrl: String = baseUrlAPI + "Printer/getPrinter"
    /**
     * Built the same way for the report-selection endpoint that getSelectReport posts to.
     */
    private val selectReportUrl: String = baseUrlAPI + "Report/SelectReport"

    /**
     * Returns nothing, so the outcome arrives only through listener. showLoading and delayMS are
     * nullable, default to false and 0, and go to ApiHandler.post as given.
     */
    fun getPrinter(
        context: Context,
        request: GetPrinterModel.Request,
        listener: OnApiAlertHandlerListener<GetPrinterModel.Response>,
        showLoading:Boolean? = false,
        delayMS:Long? = 0
    ) {
        // This block wraps serialization, listener construction and the post call, so an exception
        // from any of them reaches the caller as onFailure instead of escaping.
        try {
            val url = printerUrl
            val requestJson = gsonCreate().toJson(request)
            // an unparsable request body is sent as null
            val jsonObject = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }

            // Adapts the untyped core callback to the caller's typed, alert-aware listener. It is
            // created fresh for each call, so it captures only this call's listener.
            val apiListener = object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    // Starts empty so that a null body or any parse failure below still yields an
                    // empty alert list rather than null.
                    var alertBeans = arrayOf<BaseResponseAlert.AlertBean>()
                    if (data != null) {
                        // Example: data {"Data":{"Alert":[{...},{...}]}} gives two AlertBeans. If
                        // "Data" or "Alert" is absent, org.json's get throws. If "Data" is JSON
                        // null, its text "null" is not an object. In each of these cases the empty
                        // catch keeps the empty array.
                        try {
                            alertBeans =
                                gsonCreate().fromJson(
                                    JSONObject(data.get("Data").toString()).get("Alert")
                                        .toString(), Array<BaseResponseAlert.AlertBean>::class.java
                                )
                        } catch (e: Exception) {
                        }
                    }
                    // The whole "Data" object, "Alert" member included, is mapped onto the
                    // endpoint's Response model. A Gson parse error gives null, and a JSON-null
                    // Data gives the text "null", which Gson also decodes to null.
                    val response = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                GetPrinterModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // A new BaseResponseAlert is built per response, and alerts receives a fresh
                    // ArrayList copied from the parsed array, so the caller gets a mutable list of
                    // its own.
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(alertBeans.toList())
                    // The same Data text is parsed a third time as BaseCmdGrp3, so command fields
                    // and the typed response come from one JSON object and a field present in both
                    // models is filled in each.
                    val cmd3 = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // This is called even when data is null, in which case response and cmd3 are
                    // null and the alert list is empty. Callers must check for null rather than
                    // expect onFailure.
                    listener.onSuccess(
                        oResponse,
                        response,
                        alert,
                        cmd3
                    )

                }

                // Failures from the request layer pass through with their own url and params,
                // unlike the outer catch, which always sends null params.
                override fun onFailure(url: String, responseParams: JSONObject?, e: Exception) {
                    listener.onFailure(url, responseParams, e)
                }

                // A non-success status reaches the caller as the raw VolleyError, with no attempt
                // to read Data or alerts.
                override fun onOtherCode(url: String, responseParams: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, responseParams, e)
                }
            }
            // The handler is looked up from the context on every call. The empty string,
            // showLoading and delayMS are handed over unchanged, and results come back only
            // through apiListener.
            ApiHandler.instance(context).post(url, jsonObject, apiListener, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Reports the field rather than the local url; both hold the same string, so the
            // caller sees the endpoint that was being prepared.
            listener.onFailure(printerUrl, null, e)
        }

    }

    /**
     * Same request-and-callback pipeline as getPrinter, aimed at selectReportUrl and decoding Data
     * into SelectReportModel.Response.
     */
    fun getSelectReport(
        context: Context,
        request: SelectReportModel.Request,
        listener: OnApiAlertHandlerListener<SelectReportModel.Response>,
        showLoading:Boolean? = false,
        delayMS:Long? = 0
    ) {
        // Errors raised before or during hand-off, such as a serialization failure of request, end
        // in onFailure with selectReportUrl.
        try {
            val url = selectReportUrl
            val requestJson = gsonCreate().toJson(request)
            // an unparsable request body is sent as null
            val jsonObject = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }

            val apiListener = object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    // An empty array is the fallback for a missing body, a missing "Alert" member
                    // or a malformed one, so these cases look identical to the caller.
                    var alertBeans = arrayOf<BaseResponseAlert.AlertBean>()
                    if (data != null) {
                        try {
                            alertBeans =
                                gsonCreate().fromJson(
                                    JSONObject(data.get("Data").toString()).get("Alert")
                                        .toString(), Array<BaseResponseAlert.AlertBean>::class.java
                                )
                        } catch (e: Exception) {
                        }
                    }
                    // If Data does not match SelectReportModel.Response, only this value becomes
                    // null; alerts and cmd3 are parsed independently and may still succeed.
                    val response = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                SelectReportModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(alertBeans.toList())
                    val cmd3 = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // The listener receives the raw ServiceResponse alongside the three decoded
                    // values, so status information stays available even when every decode failed.
                    listener.onSuccess(
                        oResponse,
                        response,
                        alert,
                        cmd3
                    )

                }

                override fun onFailure(url: String, responseParams: JSONObject?, e: Exception) {
                    listener.onFailure(url, responseParams, e)
                }

                override fun onOtherCode(url: String, responseParams: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, responseParams, e)
                }
            }
            // Posting is asynchronous from the caller's point of view; getSelectReport returns
            // right after this call.
            ApiHandler.instance(context).post(url, jsonObject, apiListener, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(selectReportUrl, null, e)
        }

    }

    /**
     * Same pipeline as getPrinter, posting to listingUrl and decoding Data into
     * ListingModel.Response.
     */
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        showLoading:Boolean? = false,
        delayMS:Long? = 0
    ) {
        try {
            val url = listingUrl
            val requestJson = gsonCreate().toJson(request)
            // an unparsable request body is sent as null
            val jsonObject = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }

            val apiListener = object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    // Example: a body whose Data is {"Alert":[]} gives an empty alert array, the
                    // same result as a failed parse, so an empty list does not prove the server
                    // sent no alerts.
                    var alertBeans = arrayOf<BaseResponseAlert.AlertBean>()
                    if (data != null) {
                        try {
                            alertBeans =
                                gsonCreate().fromJson(
                                    JSONObject(data.get("Data").toString()).get("Alert")
                                        .toString(), Array<BaseResponseAlert.AlertBean>::class.java
                                )
                        } catch (e: Exception) {
                        }
                    }
                    // Data is read again here rather than reused from the alert step; each of the
                    // three decodes starts from the same text.
                    val response = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                ListingModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(alertBeans.toList())
                    val cmd3 = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // response, alert and cmd3 are each chosen independently: for instance, a
                    // valid Alert array with a Data shape Gson rejects gives a filled alert list
                    // with a null response.
                    listener.onSuccess(
                        oResponse,
                        response,
                        alert,
                        cmd3
                    )

                }

                override fun onFailure(url: String, responseParams: JSONObject?, e: Exception) {
                    listener.onFailure(url, responseParams, e)
                }

                override fun onOtherCode(url: String, responseParams: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, responseParams, e)
                }
            }
            ApiHandler.instance(context).post(url, jsonObject, apiListener, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Reports listingUrl and a null params object, which marks the failure as local, since
            // nothing was received from the server.
            listener.onFailure(listingUrl, null, e)
        }

    }

    /**
     * Same pipeline against cmdGrp3Url. Here the typed CmdGrp3Model.Response and the generic
     * BaseCmdGrp3 both come from Data, giving the caller two views of one object.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        showLoading:Boolean? = false,
        delayMS:Long? = 0
    ) {
        try {
            val url = cmdGrp3Url
            val requestJson = gsonCreate().toJson(request)
            // an unparsable request body is sent as null
            val jsonObject = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }

            val apiListener = object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var alertBeans = arrayOf<BaseResponseAlert.AlertBean>()
                    if (data != null) {
                        try {
                            alertBeans =
                                gsonCreate().fromJson(
                                    JSONObject(data.get("Data").toString()).get("Alert")
                                        .toString(), Array<BaseResponseAlert.AlertBean>::class.java
                                )
                        } catch (e: Exception) {
                        }
                    }
                    // CmdGrp3Model.Response is decoded first; a failure here is swallowed and does
                    // not stop the BaseCmdGrp3 decode below.
                    val response = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                CmdGrp3Model.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(alertBeans.toList())
                    // For this endpoint the generic decode and the typed one read identical text,
                    // so both describe the same server reply.
                    val cmd3 = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    listener.onSuccess(
                        oResponse,
                        response,
                        alert,
                        cmd3
                    )

                }

                override fun onFailure(url: String, responseParams: JSONObject?, e: Exception) {
                    listener.onFailure(url, responseParams, e)
                }

                override fun onOtherCode(url: String, responseParams: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, responseParams, e)
                }
            }
            ApiHandler.instance(context).post(url, jsonObject, apiListener, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // A synchronous error leaves the caller with only onFailure; onSuccess and onOtherCode
            // are not called for it.
            listener.onFailure(cmdGrp3Url, null, e)
        }

    }

    /**
     * Same pipeline against cmdGrp1Url, decoding Data into CmdGrp1Model.Response while still also
     * producing a BaseCmdGrp3 from the same JSON.
     */
    fun cmdGrp1(
        context: Context,
        request: CmdGrp1Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
        showLoading:Boolean? = false,
        delayMS:Long? = 0
    ) {
        try {
            val url = cmdGrp1Url
            val requestJson = gsonCreate().toJson(request)
            // an unparsable request body is sent as null
            val jsonObject = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }

            val apiListener = object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var alertBeans = arrayOf<BaseResponseAlert.AlertBean>()
                    if (data != null) {
                        try {
                            alertBeans =
                                gsonCreate().fromJson(
                                    JSONObject(data.get("Data").toString()).get("Alert")
                                        .toString(), Array<BaseResponseAlert.AlertBean>::class.java
                                )
                        } catch (e: Exception) {
                        }
                    }
                    val response = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                CmdGrp1Model.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(alertBeans.toList())
                    // Even for this group the extra value is decoded as BaseCmdGrp3, exactly as in
                    // the other methods of this class.
                    val cmd3 = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // The listener is typed on CmdGrp1Model.Response, so response here is that
                    // model or null.
                    listener.onSuccess(
                        oResponse,
                        response,
                        alert,
                        cmd3
                    )

                }

                override fun onFailure(url: String, responseParams: JSONObject?, e: Exception) {
                    listener.onFailure(url, responseParams, e)
                }

                override fun onOtherCode(url: String, responseParams: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, responseParams, e)
                }
            }
            ApiHandler.instance(context).post(url, jsonObject, apiListener, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Mirrors the other methods: the stored endpoint and null params are passed with the
            // caught exception.
            listener.onFailure(cmdGrp1Url, null, e)
        }

    }

    /**
     * Same pipeline against commandUrl, decoding Data into CommandModel.Response along with alerts
     * and a BaseCmdGrp3.
     */
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        showLoading:Boolean? = false,
        delayMS:Long? = 0
    ) {
        try {
            val url = commandUrl
            val requestJson = gsonCreate().toJson(request)
            // an unparsable request body is sent as null
            val jsonObject = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }

            val apiListener = object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var alertBeans = arrayOf<BaseResponseAlert.AlertBean>()
                    if (data != null) {
                        try {
                            alertBeans =
                                gsonCreate().fromJson(
                                    JSONObject(data.get("Data").toString()).get("Alert")
                                        .toString(), Array<BaseResponseAlert.AlertBean>::class.java
                                )
                        } catch (e: Exception) {
                        }
                    }
                    // Gson fills only fields whose names match keys in Data; keys the model lacks
                    // are ignored, and fields the JSON lacks keep their default values.
                    val response = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                CommandModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(alertBeans.toList())
                    val cmd3 = data?.let {
                        val dataJson = it.get("Data").toString()
                        try {
                            gsonCreate().fromJson(
                                dataJson,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    // As in the other methods, a successful transport always ends here, whatever
                    // the outcome of the three decodes.
                    listener.onSuccess(
                        oResponse,
                        response,
                        alert,
                        cmd3
                    )

                }

                override fun onFailure(url: String, responseParams: JSONObject?, e: Exception) {
                    listener.onFailure(url, responseParams, e)
                }

                override fun onOtherCode(url: String, responseParams: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, responseParams, e)
                }
            }
            // The post uses jsonObject even when it is null, so the endpoint is still called, with
            // no body object.
            ApiHandler.instance(context).post(url, jsonObject, apiListener, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // commandUrl is reported with the exception so the caller can tell which endpoint
            // failed during setup.
            listener.onFailure(commandUrl, null, e)
        }

    }

}
