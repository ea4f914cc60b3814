/*
 * Posts four kinds of request for the module id in Module.UOM and turns each JSON reply into typed
 * results for a caller's listener. Each public method serializes its request with the shared Gson
 * factory, posts it through the ApiHandler instance for the given Context, and hands over an
 * anonymous core listener. That listener passes failures straight through. On success it decodes
 * the reply's Data object three ways: as the method's own Response type, as an alert list, and as
 * BaseCmdGrp3. Decoding errors become null or empty values rather than exceptions.
 */
package brivitia.masterapi.uom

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
import brivitia.masterapi.Module

/**
 * The optional pointId and objId are passed unchanged to BaseApi together with the module id, so
 * each method here posts in that same context.
 */
class UomApi(pointId: Int? = null, objId: Int? = null)
    : BaseApi(moduleId = Module.UOM.id, pointId = pointId, objId = objId) {

    /**
     * The Response type in the listener fixes which model the Data object is decoded into;
     * showLoading and delayMS are only forwarded to ApiHandler.post.
     */
    fun cmdGrp1(context: Context, request: CmdGrp1Model.Request, listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            // The URL is read from the property cmdGrp1Url, and the same name is reported in the
            // outer catch, so both paths name one endpoint.
            ApiHandler.instance(context).post(
                cmdGrp1Url
                , gsonCreate().toJson(request).let {
                    // If the Gson output cannot be parsed as a JSON object, for example because it
                    // is not an object literal, the request is posted with null params instead of
                    // failing here.
                    try { JSONObject(it) } catch (e: JSONException) { null }
                }
                , object : BaseOnApiHandlerCoreListener {
                    // Failures and non-success codes are passed on with the same url and params,
                    // so the caller sees exactly what was posted.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // The alert list is built before the listener is called, so the alerts and
                    // both decoded Data forms reach the caller in one onSuccess call.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Alerts come from Data.Alert; a missing or malformed Data keeps the list empty
                        val responseAlerts = if (json == null){
                            arrayOf<BaseResponseAlert.AlertBean>()
                        } else {
                            try {
                                // Data is read as text and parsed again before Alert is looked up;
                                // if either key is absent the lookup throws and the catch below
                                // gives an empty array.
                                val alertJson = JSONObject(
                                    json["Data"].toString()
                                )["Alert"].toString()
                                // A Data.Alert value that is not a JSON array of alert objects
                                // makes Gson throw, and this yields null; the null is turned into
                                // an empty list further down.
                                try { gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                            } catch (e: Exception) {
                                arrayOf<BaseResponseAlert.AlertBean>()
                            }
                        }
                        // When json is null, the safe call gives null and toString() turns it into
                        // the text "null", which Gson decodes to a null Response.
                        listener.onSuccess(oResponse, json?.get("Data").toString().let {
                                try { gsonCreate().fromJson(it, CmdGrp1Model.Response::class.java) } catch (e: Exception) { null }
                            },
                            BaseResponseAlert().apply {
                                // Wrapping in ArrayList gives BaseResponseAlert a list it can
                                // change; a null responseAlerts becomes an empty list, so alerts
                                // is never null.
                                this.alerts = ArrayList(responseAlerts?.asList() ?: arrayListOf())
                                        }, json?.get("Data").toString().let {
                                // The same Data text is decoded a second time as BaseCmdGrp3, so
                                // the caller gets the shared fields beside the typed response.
                                try { gsonCreate().fromJson(it, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                            })
                    }

                }, context
                , message = ""
                , showLoading = showLoading
                , delayMS = delayMS)
        } catch (e: Exception) {
            // Only exceptions thrown while the request is built or handed to ApiHandler arrive
            // here, and they are reported with null params because no parsed body is kept.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }
    /**
     * Same flow as cmdGrp1, but it posts to cmdGrp3Url and decodes Data into
     * CmdGrp3Model.Response.
     */
    fun cmdGrp3(context: Context, request: CmdGrp3Model.Request, listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(
                cmdGrp3Url
                , gsonCreate().toJson(request).let {
                    try { JSONObject(it) } catch (e: JSONException) { null }
                }
                , object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Example: a reply whose Data is {"Alert":[]} gives an empty alert list, and
                    // the response objects come from whatever else Data holds.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Alerts come from Data.Alert; a missing or malformed Data keeps the list empty
                        val responseAlerts = if (json == null){
                            arrayOf<BaseResponseAlert.AlertBean>()
                        } else {
                            try {
                                val alertJson = JSONObject(
                                    json["Data"].toString()
                                )["Alert"].toString()
                                // A Data.Alert holding one alert object inside a JSON array gives
                                // a one-element array here and then an alerts list of size one.
                                try { gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                            } catch (e: Exception) {
                                arrayOf<BaseResponseAlert.AlertBean>()
                            }
                        }
                        // The typed response and BaseCmdGrp3 both come from the raw Data text, so
                        // one decode can fail and give null while the other still succeeds.
                        listener.onSuccess(oResponse, json?.get("Data").toString().let {
                                try { gsonCreate().fromJson(it, CmdGrp3Model.Response::class.java) } catch (e: Exception) { null }
                            },
                            BaseResponseAlert().apply {
                                this.alerts = ArrayList(responseAlerts?.asList() ?: arrayListOf())
                                        }, json?.get("Data").toString().let {
                                try { gsonCreate().fromJson(it, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                            })
                    }

                }, context
                , message = ""
                , showLoading = showLoading
                , delayMS = delayMS)
        } catch (e: Exception) {
            // Reports cmdGrp3Url, the same URL that was posted, so failure callbacks for this
            // method carry one consistent address.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }
    /**
     * Same flow as the methods above, but it posts to commandUrl and decodes Data into
     * CommandModel.Response.
     */
    fun command(context: Context, request: CommandModel.Request, listener: OnApiAlertHandlerListener<CommandModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(
                commandUrl
                , gsonCreate().toJson(request).let {
                    try { JSONObject(it) } catch (e: JSONException) { null }
                }
                , object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // This success path is only reached through the ApiHandler callback, so the
                    // outer try around post does not cover exceptions thrown here.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Alerts come from Data.Alert; a missing or malformed Data keeps the list empty
                        val responseAlerts = if (json == null){
                            arrayOf<BaseResponseAlert.AlertBean>()
                        } else {
                            try {
                                val alertJson = JSONObject(
                                    json["Data"].toString()
                                )["Alert"].toString()
                                try { gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                            } catch (e: Exception) {
                                arrayOf<BaseResponseAlert.AlertBean>()
                            }
                        }
                        // A Data that parses as JSON but does not match CommandModel.Response
                        // makes Gson throw; the catch gives null while the alerts are still
                        // delivered.
                        listener.onSuccess(oResponse, json?.get("Data").toString().let {
                                try { gsonCreate().fromJson(it, CommandModel.Response::class.java) } catch (e: Exception) { null }
                            },
                            BaseResponseAlert().apply {
                                this.alerts = ArrayList(responseAlerts?.asList() ?: arrayListOf())
                                        }, json?.get("Data").toString().let {
                                // BaseCmdGrp3 is decoded from Data here as it is for the other
                                // three request kinds, so callers can read its shared fields the
                                // same way.
                                try { gsonCreate().fromJson(it, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                            })
                    }

                }, context
                , message = ""
                , showLoading = showLoading
                , delayMS = delayMS)
        } catch (e: Exception) {
            listener.onFailure(commandUrl, null, e)
        }
    }
    /**
     * Same flow as the methods above, but it posts to listingUrl and decodes Data into
     * ListingModel.Response.
     */
    fun listing(context: Context, request: ListingModel.Request, listener: OnApiAlertHandlerListener<ListingModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(
                listingUrl
                , gsonCreate().toJson(request).let {
                    // The params built here are the same JSONObject that ApiHandler later passes
                    // back through onFailure and onOtherCode.
                    try { JSONObject(it) } catch (e: JSONException) { null }
                }
                , object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Here json is the body ApiHandler passes on with the ServiceResponse, and
                    // oResponse is forwarded to the caller untouched.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Alerts come from Data.Alert; a missing or malformed Data keeps the list empty
                        val responseAlerts = if (json == null){
                            arrayOf<BaseResponseAlert.AlertBean>()
                        } else {
                            try {
                                val alertJson = JSONObject(
                                    json["Data"].toString()
                                )["Alert"].toString()
                                try { gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                            } catch (e: Exception) {
                                arrayOf<BaseResponseAlert.AlertBean>()
                            }
                        }
                        listener.onSuccess(oResponse, json?.get("Data").toString().let {
                                // The listing result is decoded from the Data text in a single
                                // Gson call, so a mismatch anywhere in it gives a null response.
                                try { gsonCreate().fromJson(it, ListingModel.Response::class.java) } catch (e: Exception) { null }
                            },
                            BaseResponseAlert().apply {
                                this.alerts = ArrayList(responseAlerts?.asList() ?: arrayListOf())
                                      }, json?.get("Data").toString().let {
                                try { gsonCreate().fromJson(it, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                            })
                    }

                }, context
                , message = ""
                , showLoading = showLoading
                , delayMS = delayMS)
        } catch (e: Exception) {
            // Keeps the same contract as the other methods: errors thrown before the request is
            // handed off become one onFailure call with null params.
            listener.onFailure(listingUrl, null, e)
        }
    }


}
