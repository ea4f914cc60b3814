/*
 * Sends four shop payment queries (credit card payment, bank EDC, payment bank EDC and other
 * payment types) as JSON POSTs and turns each reply into typed results for a caller's listener.
 * The constructor builds every endpoint URL once from the application's base API URL. Each public
 * method runs the same steps: serialize the request with Gson, wrap the caller's listener in a
 * core listener, and hand both to ApiHandler. On success, the reply's "Data" object is parsed
 * three ways: into the endpoint's Response model, into its "Alert" list, and into a BaseCmdGrp3.
 * Failures and other status codes go to the caller unchanged.
 */
package brivitia.posapi.shoppayment

import android.content.Context
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.BaseResponseAlert.AlertBean
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

/**
 * Holds no per-call state beyond the four URLs, so one instance can serve any number of calls, and
 * calls share nothing but those strings.
 */
class ShopPaymentApi {

    /**
     * Written only in init; a later change to the application's base URL does not reach an
     * instance that already exists.
     */
    private var baseUrlAPI = ""

    /**
     * Each URL is the base with a fixed path appended and no separator, so the base must end in a
     * slash: a base of "X/" gives "X/ShopPayment/getQueryCCPayment".
     */
    private val getQueryCCPaymentURL:String
    private val getQueryBankEDCURL:String
    private val getQueryPaymentBankEDCURL:String
    private val getQueryOthPaymentTypURL:String

    init {
        // If XApp has no instance or no info, the base is empty and all four URLs are bare
        // relative paths such as "ShopPayment/getQueryBankEDC".
        baseUrlAPI = XApp.getInstance()?.info?.baseUrlAPI ?: ""
        getQueryCCPaymentURL = "${baseUrlAPI}ShopPayment/getQueryCCPayment"
        getQueryBankEDCURL = "${baseUrlAPI}ShopPayment/getQueryBankEDC"
        getQueryPaymentBankEDCURL = "${baseUrlAPI}ShopPayment/getQueryPaymentBankEDC"
        getQueryOthPaymentTypURL = "${baseUrlAPI}ShopPayment/getQueryOthPaymentTyp"
    }

    /**
     * Returns at once; results come later through listener, which gets exactly one of onSuccess,
     * onFailure or onOtherCode per call, as forwarded by ApiHandler. showLoading and delayMS are
     * passed to post untouched, defaulting to false and 0.
     */
    fun getQueryCCPayment(context: Context, request: QueryCCPaymentModel.Request, listener : OnApiAlertHandlerListener<QueryCCPaymentModel.Response>, showLoading : Boolean? = false, delayMS : Long? = 0){
        try {

            val urlPost = getQueryCCPaymentURL
            var json: JSONObject? = null
            try {
                // Request to JSON text by Gson, then to a JSONObject; a JSONException here leaves
                // json as null, and post is still called with that null body.
                json = JSONObject(gsonCreate().toJson(request))
            } catch (t: JSONException) {

            }


            // Adapter from ApiHandler's untyped callbacks to the caller's typed listener; failure
            // and other-code callbacks pass their arguments straight through.
            val listenerApiHandler = object : BaseOnApiHandlerCoreListener {

                override fun onFailure(
                    dynamicUrl: String,
                    data: JSONObject?,
                    error: Exception
                ) {
                    listener.onFailure(dynamicUrl, data, error)
                }

                override fun onOtherCode(
                    dynamicUrl: String,
                    data: JSONObject?,
                    error: VolleyError
                ) {
                    listener.onOtherCode(dynamicUrl, data, error)
                }

                override fun onSuccess(
                    oResponse: ServiceResponse,
                    jData: JSONObject?
                ) {

                    // Starts as an empty array so that a missing "Data" or "Alert" key, whose
                    // JSONObject.get throws into the empty catch below, still yields an empty
                    // alert list rather than null.
                    var alerts: Array<AlertBean>? = emptyArray()
                    if (jData != null) {
                        try {
                            // Re-parses the "Data" value from its text form; with Data =
                            // {"Alert":[{…}],…}, sAlerts becomes the JSON text of that array.
                            val jAlert = JSONObject(jData.get("Data").toString())
                            val sAlerts = jAlert.get("Alert").toString()
                            alerts =
                                try {
                                    gsonCreate().fromJson(
                                        sAlerts,
                                        Array<AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    // A malformed Alert value becomes null here, and the null is
                                    // turned into an empty list when respAlert is built.
                                    null
                                }
                        } catch (t: Exception) { }
                    }

                    // If jData is null, the safe call yields the string "null", which Gson parses
                    // to a null resData instead of throwing.
                    val sResponse = jData?.get("Data").toString()
                    val resData =
                        try {
                            gsonCreate().fromJson(
                                sResponse,
                                QueryCCPaymentModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    val respAlert = BaseResponseAlert()
                    // Copies the alerts into a fresh ArrayList, so the listener always receives a
                    // non-null list, empty when no alerts could be read.
                    respAlert.alerts = ArrayList((alerts?.toList() ?: emptyList()))

                    // The same "Data" text is parsed a third time, so fields shared with
                    // BaseCmdGrp3 are read independently of the Response model.
                    val sCmdGrp = jData?.get("Data").toString()
                    val cmdGrp =
                        try {
                            gsonCreate().fromJson(
                                sCmdGrp,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    // resData and cmdGrp may each be null on their own, because each parse failure
                    // is caught separately; the listener has to check both.
                    listener.onSuccess(oResponse, resData, respAlert, cmdGrp)
                }
            }

            // The empty string argument and the two flags are passed through unchanged; what post
            // does with them is decided inside ApiHandler.
            ApiHandler.instance(context)
                .post(urlPost, json, listenerApiHandler, context, "", showLoading, delayMS)
        }
        catch (e: Exception) {
            // Any exception thrown while setting up or posting, before a callback fires, is
            // reported as a failure against this endpoint's URL with no data.
            listener.onFailure(getQueryCCPaymentURL, null, e)
        }
    }

    /**
     * Same flow as getQueryCCPayment against the bank EDC URL, with the reply's "Data" parsed into
     * QueryBankEDCModel.Response.
     */
    fun getQueryBankEDC(context: Context, request: QueryBankEDCModel.Request, listener : OnApiAlertHandlerListener<QueryBankEDCModel.Response>, showLoading : Boolean? = false, delayMS : Long? = 0){
        try {

            val urlPost = getQueryBankEDCURL
            var json: JSONObject? = null
            try {
                // A failed conversion leaves json null, and the request is still posted with it.
                json = JSONObject(gsonCreate().toJson(request))
            } catch (t: JSONException) {

            }


            val listenerApiHandler = object : BaseOnApiHandlerCoreListener {

                override fun onFailure(
                    dynamicUrl: String,
                    data: JSONObject?,
                    error: Exception
                ) {
                    listener.onFailure(dynamicUrl, data, error)
                }

                override fun onOtherCode(
                    dynamicUrl: String,
                    data: JSONObject?,
                    error: VolleyError
                ) {
                    listener.onOtherCode(dynamicUrl, data, error)
                }

                override fun onSuccess(
                    oResponse: ServiceResponse,
                    jData: JSONObject?
                ) {

                    var alerts: Array<AlertBean>? = emptyArray()
                    if (jData != null) {
                        try {
                            // A missing "Data" or "Alert" key throws here and is swallowed below,
                            // leaving alerts as the empty array it started as.
                            val jAlert = JSONObject(jData.get("Data").toString())
                            val sAlerts = jAlert.get("Alert").toString()
                            alerts =
                                try {
                                    gsonCreate().fromJson(
                                        sAlerts,
                                        Array<AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                        } catch (t: Exception) { }
                    }

                    // A null jData gives the text "null", so resData ends up null rather than an
                    // exception being thrown.
                    val sResponse = jData?.get("Data").toString()
                    val resData =
                        try {
                            gsonCreate().fromJson(
                                sResponse,
                                QueryBankEDCModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    val respAlert = BaseResponseAlert()
                    respAlert.alerts = ArrayList((alerts?.toList() ?: emptyList()))

                    // Parses "Data" again into BaseCmdGrp3; a failure gives null without affecting
                    // resData or the alerts.
                    val sCmdGrp = jData?.get("Data").toString()
                    val cmdGrp =
                        try {
                            gsonCreate().fromJson(
                                sCmdGrp,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    listener.onSuccess(oResponse, resData, respAlert, cmdGrp)
                }
            }

            ApiHandler.instance(context)
                .post(urlPost, json, listenerApiHandler, context, "", showLoading, delayMS)
        }
        catch (e: Exception) {
            // Synchronous errors, for example from ApiHandler.instance, reach the caller as
            // onFailure with the bank EDC URL and null data.
            listener.onFailure(getQueryBankEDCURL, null, e)
        }
    }

    /**
     * Same flow against the payment bank EDC URL; only the endpoint and the Response type differ
     * from the other methods.
     */
    fun getQueryPaymentBankEDC(context: Context, request: QueryPaymentBankEDCModel.Request, listener : OnApiAlertHandlerListener<QueryPaymentBankEDCModel.Response>, showLoading : Boolean? = false, delayMS : Long? = 0){
        try {

            val urlPost = getQueryPaymentBankEDCURL
            var json: JSONObject? = null
            try {
                // Serialization failure is swallowed and leaves a null body for post.
                json = JSONObject(gsonCreate().toJson(request))
            } catch (t: JSONException) {

            }


            val listenerApiHandler = object : BaseOnApiHandlerCoreListener {

                override fun onFailure(
                    dynamicUrl: String,
                    data: JSONObject?,
                    error: Exception
                ) {
                    listener.onFailure(dynamicUrl, data, error)
                }

                override fun onOtherCode(
                    dynamicUrl: String,
                    data: JSONObject?,
                    error: VolleyError
                ) {
                    listener.onOtherCode(dynamicUrl, data, error)
                }

                override fun onSuccess(
                    oResponse: ServiceResponse,
                    jData: JSONObject?
                ) {

                    var alerts: Array<AlertBean>? = emptyArray()
                    if (jData != null) {
                        try {
                            // Alerts come from the "Alert" key nested inside "Data", not from the
                            // top level of jData.
                            val jAlert = JSONObject(jData.get("Data").toString())
                            val sAlerts = jAlert.get("Alert").toString()
                            alerts =
                                try {
                                    gsonCreate().fromJson(
                                        sAlerts,
                                        Array<AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                        } catch (t: Exception) { }
                    }

                    val sResponse = jData?.get("Data").toString()
                    val resData =
                        try {
                            gsonCreate().fromJson(
                                sResponse,
                                QueryPaymentBankEDCModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    val respAlert = BaseResponseAlert()
                    respAlert.alerts = ArrayList((alerts?.toList() ?: emptyList()))

                    // The third parse of the same "Data" text; its result is passed to the
                    // listener alongside resData.
                    val sCmdGrp = jData?.get("Data").toString()
                    val cmdGrp =
                        try {
                            gsonCreate().fromJson(
                                sCmdGrp,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    listener.onSuccess(oResponse, resData, respAlert, cmdGrp)
                }
            }

            ApiHandler.instance(context)
                .post(urlPost, json, listenerApiHandler, context, "", showLoading, delayMS)
        }
        catch (e: Exception) {
            // Reports exceptions thrown before the request is handed off, using this endpoint's
            // URL.
            listener.onFailure(getQueryPaymentBankEDCURL, null, e)
        }
    }

    /**
     * Same flow against the other payment type URL, with "Data" parsed into
     * QueryOthPaymentTypModel.Response.
     */
    fun getQueryOthPaymentTyp(context: Context, request: QueryOthPaymentTypModel.Request, listener : OnApiAlertHandlerListener<QueryOthPaymentTypModel.Response>, showLoading : Boolean? = false, delayMS : Long? = 0){
        try {

            val urlPost = getQueryOthPaymentTypURL
            var json: JSONObject? = null
            try {
                // As in the other methods, a JSONException leaves json null rather than ending the
                // call.
                json = JSONObject(gsonCreate().toJson(request))
            } catch (t: JSONException) {

            }


            val listenerApiHandler = object : BaseOnApiHandlerCoreListener {

                override fun onFailure(
                    dynamicUrl: String,
                    data: JSONObject?,
                    error: Exception
                ) {
                    listener.onFailure(dynamicUrl, data, error)
                }

                override fun onOtherCode(
                    dynamicUrl: String,
                    data: JSONObject?,
                    error: VolleyError
                ) {
                    listener.onOtherCode(dynamicUrl, data, error)
                }

                override fun onSuccess(
                    oResponse: ServiceResponse,
                    jData: JSONObject?
                ) {

                    var alerts: Array<AlertBean>? = emptyArray()
                    if (jData != null) {
                        try {
                            // Any exception reading "Data" or "Alert" keeps alerts as the empty
                            // array.
                            val jAlert = JSONObject(jData.get("Data").toString())
                            val sAlerts = jAlert.get("Alert").toString()
                            alerts =
                                try {
                                    gsonCreate().fromJson(
                                        sAlerts,
                                        Array<AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                        } catch (t: Exception) { }
                    }

                    // A null jData yields a null resData by way of the "null" text.
                    val sResponse = jData?.get("Data").toString()
                    val resData =
                        try {
                            gsonCreate().fromJson(
                                sResponse,
                                QueryOthPaymentTypModel.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    val respAlert = BaseResponseAlert()
                    respAlert.alerts = ArrayList((alerts?.toList() ?: emptyList()))

                    val sCmdGrp = jData?.get("Data").toString()
                    val cmdGrp =
                        try {
                            gsonCreate().fromJson(
                                sCmdGrp,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    listener.onSuccess(oResponse, resData, respAlert, cmdGrp)
                }
            }

            ApiHandler.instance(context)
                .post(urlPost, json, listenerApiHandler, context, "", showLoading, delayMS)
        }
        catch (e: Exception) {
            // Exceptions during setup or posting become an onFailure carrying this URL and null
            // data.
            listener.onFailure(getQueryOthPaymentTypURL, null, e)
        }
    }

}
