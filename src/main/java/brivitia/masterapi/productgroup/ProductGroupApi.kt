/*
 * Sends product-group requests to a server and turns each reply into typed results for an
 * OnApiAlertHandlerListener. Each of the four methods works the same way and differs only in its
 * URL property and its request and response model types. The method serializes the request with
 * gsonCreate into a JSONObject and posts it through ApiHandler. On success, the reply's "Data"
 * object is parsed three separate ways: into the method's Response model, into an alert list read
 * from Data.Alert, and into a BaseCmdGrp3. Failure and other-code callbacks pass straight through
 * to the caller's listener.
 */
package brivitia.masterapi.productgroup

import android.content.Context

import com.android.volley.VolleyError

import org.json.JSONException
import org.json.JSONObject

import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.BaseResponseAlert.AlertBean
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.Module

/**
 * The module id Module.PRODUCT_GROUP.id is fixed here. Both ids default to null and are handed to
 * BaseApi in the order objId, pointId, which differs from this constructor's parameter order.
 */
class ProductGroupApi(pointId: Int? = null, objId: Int? = null) :
    BaseApi(Module.PRODUCT_GROUP.id, objId, pointId) {

    /**
     * Posts a CmdGrp1Model request to cmdGrp1Url. The reply reaches listener typed as
     * CmdGrp1Model.Response together with its alerts and a BaseCmdGrp3 view. isProgress and
     * progressDelayMillis are forwarded unchanged to ApiHandler.post, after an empty string
     * argument.
     */
    fun cmdGrp1(
        context: Context,
        request: CmdGrp1Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
        isProgress: Boolean? = false,
        progressDelayMillis: Long? = 0L
    ) {
        // Any exception thrown while building or starting the request, such as one from gsonCreate
        // or ApiHandler.instance, lands in the outer catch. It is reported through
        // listener.onFailure with null params instead of reaching the caller.
        try {
            val cmdUrl = cmdGrp1Url
            val reqStr = gsonCreate().toJson(request)
            var reqJson: JSONObject? = null
            // If the Gson output cannot be parsed as a JSON object, the JSONException is
            // swallowed. reqJson then stays null and the post is still made with that null body.
            try {
                reqJson = JSONObject(reqStr)
            } catch (e: JSONException) {
            }

            ApiHandler.instance(context).post(cmdUrl, reqJson,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Starts as an empty array so resAlert gets an empty list when json is
                        // null or Data has no Alert. If Alert exists but does not parse as an
                        // AlertBean array, alerts becomes null, and that case also ends as an
                        // empty list below.
                        var alerts: Array<AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                // Data is turned into text and parsed again as an object before
                                // Alert is read. For a reply such as {"Data":{"Alert":[...]}},
                                // alertJs is the array text. A missing Data or Alert makes get
                                // throw, and the outer catch then leaves alerts as the empty
                                // array.
                                val alertJs = JSONObject(json.get("Data").toString()).get("Alert")
                                    .toString()
                                alerts = try {
                                    gsonCreate().fromJson(alertJs, Array<AlertBean>::class.java)
                                } catch (_: Exception) {
                                    null
                                }
                            }
                        } catch (_: Exception) {
                        }
                        var res: CmdGrp1Model.Response? = null
                        // When json is null, json?.get gives null and toString yields the text
                        // "null". Gson parses that text to null, so res stays null.
                        val js = json?.get("Data").toString()
                        try {
                            res =
                                gsonCreate().fromJson(js, CmdGrp1Model.Response::class.java)
                        } catch (_: Exception) {
                        }

                        // Copies the alerts into a fresh ArrayList so resAlert.alerts is never
                        // null, even when parsing produced null.
                        val resAlert = BaseResponseAlert()
                        resAlert.alerts = (ArrayList<AlertBean>(alerts?.asList()
                            ?: java.util.ArrayList()))

                        var proc: BaseCmdGrp3? = null
                        // Parses the same Data text a second time, this time as BaseCmdGrp3,
                        // independently of res. A parse failure here leaves proc null without
                        // affecting res or the alerts.
                        val procJs = json?.get("Data").toString()
                        try {
                            proc = gsonCreate().fromJson(procJs, BaseCmdGrp3::class.java)
                        } catch (_: Exception) {
                        }
                        // This is the single success callback. res and proc may each be null,
                        // while the alert list is always present, possibly empty.
                        listener.onSuccess(oResponse, res, resAlert, proc)
                    }

                    // Transport failures reported by ApiHandler pass to the caller unchanged, with
                    // the URL and params it supplies.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Responses that ApiHandler classes as other status codes arrive as a
                    // VolleyError and are forwarded as is.
                    override fun onOtherCode(
                        url: String,
                        params: JSONObject?,
                        e: VolleyError
                    ) {
                        listener.onOtherCode(url, params, e)
                    }
                },
                context, "", isProgress, progressDelayMillis)
        } catch (e: Exception) {
            // Uses the property cmdGrp1Url because the local cmdUrl is declared inside the try and
            // is out of scope in the catch.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }

    /**
     * Same flow as cmdGrp1, but it posts to cmdGrp3Url and parses Data into CmdGrp3Model.Response.
     * The BaseCmdGrp3 parse still runs as a separate step.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        isProgress: Boolean? = false,
        progressDelayMillis: Long? = 0L
    ) {
        try {
            val cmdUrl = cmdGrp3Url
            val reqStr = gsonCreate().toJson(request)
            // Stays null if the serialized request is not a JSON object, and the request is then
            // sent with no body.
            var reqJson: JSONObject? = null
            try {
                reqJson = JSONObject(reqStr)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(cmdUrl, reqJson,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // An empty default here means a missing or malformed Alert yields an empty
                        // alert list rather than a null one.
                        var alerts: Array<AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                val alertJs = JSONObject(json.get("Data").toString()).get("Alert")
                                    .toString()
                                alerts = try {
                                    gsonCreate().fromJson(alertJs, Array<AlertBean>::class.java)
                                } catch (_: Exception) {
                                    null
                                }
                            }
                        } catch (_: Exception) {
                        }
                        var res: CmdGrp3Model.Response? = null
                        // A null json becomes the text "null" here, which Gson turns into a null
                        // res.
                        val js = json?.get("Data").toString()
                        try {
                            res =
                                gsonCreate().fromJson(js, CmdGrp3Model.Response::class.java)
                        } catch (_: Exception) {
                        }

                        val resAlert = BaseResponseAlert()
                        resAlert.alerts = (ArrayList<AlertBean>(alerts?.asList()
                            ?: java.util.ArrayList()))

                        var proc: BaseCmdGrp3? = null
                        val procJs = json?.get("Data").toString()
                        try {
                            proc = gsonCreate().fromJson(procJs, BaseCmdGrp3::class.java)
                        } catch (_: Exception) {
                        }
                        // Passes res, resAlert and proc together. Only resAlert is guaranteed
                        // non-null.
                        listener.onSuccess(oResponse, res, resAlert, proc)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(
                        url: String,
                        params: JSONObject?,
                        e: VolleyError
                    ) {
                        listener.onOtherCode(url, params, e)
                    }
                },
                context, "", isProgress, progressDelayMillis)
        } catch (e: Exception) {
            // Exceptions raised before or during the post call are reported against cmdGrp3Url
            // with null params.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Same flow again, posting a CommandModel request to commandUrl and parsing Data into
     * CommandModel.Response alongside the alerts and BaseCmdGrp3.
     */
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        isProgress: Boolean? = false,
        progressDelayMillis: Long? = 0L
    ) {
        try {
            val cmdUrl = commandUrl
            val reqStr = gsonCreate().toJson(request)
            // A JSONException while converting the Gson string is ignored, so the post proceeds
            // with a null body.
            var reqJson: JSONObject? = null
            try {
                reqJson = JSONObject(reqStr)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(cmdUrl, reqJson,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        var alerts: Array<AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                // If Data is not an object or lacks Alert, get throws, and the
                                // surrounding catch keeps the empty alert array.
                                val alertJs = JSONObject(json.get("Data").toString()).get("Alert")
                                    .toString()
                                alerts = try {
                                    gsonCreate().fromJson(alertJs, Array<AlertBean>::class.java)
                                } catch (_: Exception) {
                                    null
                                }
                            }
                        } catch (_: Exception) {
                        }
                        var res: CommandModel.Response? = null
                        // The Data text read here is parsed as CommandModel.Response. Gson
                        // exceptions are swallowed, leaving res null.
                        val js = json?.get("Data").toString()
                        try {
                            res = gsonCreate()
                                .fromJson(js, CommandModel.Response::class.java)
                        } catch (_: Exception) {
                        }

                        val resAlert = BaseResponseAlert()
                        resAlert.alerts = (ArrayList<AlertBean>(alerts?.asList()
                            ?: java.util.ArrayList()))

                        var proc: BaseCmdGrp3? = null
                        // Data is read a third time for the BaseCmdGrp3 view, separate from res
                        // and the alerts.
                        val procJs = json?.get("Data").toString()
                        try {
                            proc = gsonCreate().fromJson(procJs, BaseCmdGrp3::class.java)
                        } catch (_: Exception) {
                        }
                        listener.onSuccess(oResponse, res, resAlert, proc)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(
                        url: String,
                        params: JSONObject?,
                        e: VolleyError
                    ) {
                        listener.onOtherCode(url, params, e)
                    }
                },
                context, "", isProgress, progressDelayMillis)
        } catch (e: Exception) {
            // This catch covers serialization and the post call itself, not callbacks that
            // ApiHandler runs later.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Posts a ListingModel request to listingUrl and delivers a ListingModel.Response, with the
     * same alert and BaseCmdGrp3 parsing as the other methods.
     */
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        isProgress: Boolean? = false,
        progressDelayMillis: Long? = 0L
    ) {
        try {
            val cmdUrl = listingUrl
            val reqStr = gsonCreate().toJson(request)
            // Null here means the request is posted without a JSON body.
            var reqJson: JSONObject? = null
            try {
                reqJson = JSONObject(reqStr)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(cmdUrl, reqJson,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        var alerts: Array<AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                // The Alert array comes from inside Data. Any error on this path
                                // leaves alerts as the initial empty array.
                                val alertJs = JSONObject(json.get("Data").toString()).get("Alert")
                                    .toString()
                                alerts = try {
                                    gsonCreate().fromJson(alertJs, Array<AlertBean>::class.java)
                                } catch (_: Exception) {
                                    null
                                }
                            }
                        } catch (_: Exception) {
                        }
                        var res: ListingModel.Response? = null
                        // With a null json this becomes "null", so res ends up null rather than a
                        // parse error being raised.
                        val js = json?.get("Data").toString()
                        try {
                            res =
                                gsonCreate().fromJson(js, ListingModel.Response::class.java)
                        } catch (_: Exception) {
                        }

                        val resAlert = BaseResponseAlert()
                        resAlert.alerts = (ArrayList<AlertBean>(alerts?.asList()
                            ?: java.util.ArrayList()))

                        var proc: BaseCmdGrp3? = null
                        // The BaseCmdGrp3 parse is independent, so a listing reply can yield a
                        // null proc while res is filled.
                        val procJs = json?.get("Data").toString()
                        try {
                            proc = gsonCreate().fromJson(procJs, BaseCmdGrp3::class.java)
                        } catch (_: Exception) {
                        }
                        listener.onSuccess(oResponse, res, resAlert, proc)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(
                        url: String,
                        params: JSONObject?,
                        e: VolleyError
                    ) {
                        listener.onOtherCode(url, params, e)
                    }
                },
                context, "", isProgress, progressDelayMillis)
        } catch (e: Exception) {
            // Synchronous failures are reported with listingUrl and null params, giving the caller
            // the same onFailure shape as a transport error.
            listener.onFailure(listingUrl, null, e)
        }
    }

}
