/*
 * Wraps the ShopInv endpoints of the server API for the shop invoice module. Each public method
 * turns a request model into JSON with gsonCreate, posts it through ApiHandler, and hands the
 * decoded reply to an OnApiAlertHandlerListener. Every reply is read from its Data member three
 * times: once for the Alert array, once for the call's Response model and once for BaseCmdGrp3.
 * Each of these decodes falls back to empty or null on its own without stopping the others.
 * Transport failures and other status codes go straight to the listener, and queryShopInvBill also
 * writes the point id on XApp before it posts.
 */
package brivitia.posapi.shopinvoice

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
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.posapi.sell.DeleteBillModel
import brivitia.posapi.sell.QueryBillModel
import brivitia.posapi.sell.QueryShopInvModel

/**
 * Each instance passes the shop invoice module id, plus the optional pointId and objId given here,
 * to BaseApi; both default to null. The fields in this class are only fixed URL strings. One
 * object can therefore issue several calls, and each result reaches only the listener passed to
 * that call.
 */
class ShopInvoiceApi(pointId: Int? = null, objId: Int? = null) : BaseApi(brivitia.posapi.Module.SHOP_INVOICE.id, objId = objId, pointId = pointId) {

    /**
     * Each endpoint URL is built once, when the object is constructed, by joining the inherited
     * baseUrlAPI and a ShopInv path with no separator added. An existing instance therefore never
     * sees a later change to baseUrlAPI. A base ending in a slash gives that prefix followed by
     * ShopInv/QueryBill.
     */
    private val queryBillUrl = "${baseUrlAPI}ShopInv/QueryBill"
    private val deleteBillUrl = "${baseUrlAPI}ShopInv/DeleteBill"
    private val queryShopInvUrl = "${baseUrlAPI}ShopInv/QueryShopInv"
    private val listShopInvUrl = "${baseUrlAPI}ShopInv/ListShopInv"
    /**
     * Used by saveTShopTaxInv. Like every URL field, it is also the url reported to onFailure when
     * that method throws before the post is handed over.
     */
    private val saveTShopTaxInvUrl = "${baseUrlAPI}ShopInv/SaveTShopTaxInv"
    private val copyTShopInvUrl = "${baseUrlAPI}ShopInv/CopyTShopInv"
    private val cntShopInvUrl = "${baseUrlAPI}ShopInv/CNTShopInv"
    private val validateTaxInvUrl = "${baseUrlAPI}ShopInv/ValidateTaxInv"
    private val validateCNTShopInvUrl = "${baseUrlAPI}ShopInv/ValidateCNTShopInv"
    /**
     * Used only by getBillPaymentRef2, the last call in this class. It follows the same pattern of
     * being the post target and the url reported to onFailure on a thrown exception.
     */
    private val getBillPaymentRef2Url = "${baseUrlAPI}ShopInv/GetBillPaymentRef2"

    /**
     * Posts a QueryBillModel.Request to ShopInv/QueryBill and answers through listener. onSuccess
     * carries the decoded parts of Data, and onFailure or onOtherCode pass on what ApiHandler
     * reports. If building or sending the request throws here, onFailure is called with null
     * params. showLoading and delayMS are forwarded to ApiHandler as given, and their nullable
     * defaults of false and 0 are passed unchanged.
     */
    fun queryBill(context: Context,
                  request: QueryBillModel.Request,
                  listener: OnApiAlertHandlerListener<QueryBillModel.Response>,
                  showLoading: Boolean? = false,
                  delayMS: Long? = 0){
        try {
            // ApiHandler.instance is fetched on every call with the caller's context. It sits
            // inside the try, so an exception from it reaches listener.onFailure instead of
            // propagating to the caller.
            val oApiHandler = ApiHandler.instance(context)
            // Only a JSONException is caught at this level. If Gson's output cannot be parsed as a
            // JSON object, params becomes null and the post still goes ahead with null params.
            // What ApiHandler sends in that case is up to ApiHandler. Any other exception from
            // toJson falls through to the outer catch.
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            // ApiHandler.post receives the URL, the callback object, the context, an empty string
            // and the two display options. The callback runs when ApiHandler reports the outcome,
            // which can be after queryBill has already returned.
            oApiHandler.post(queryBillUrl, params,
            object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    // alerts starts as an empty array. If jsonObject is null, or any step of
                    // reading Data.Alert throws, the listener still gets an empty alert list
                    // rather than nothing.
                    var alerts: Array<AlertBean>? = arrayOf()
                    var commandGroupOne: BaseCmdGrp3? = null

                    if (jsonObject != null) {
                        try {
                            // Data is rendered to text and parsed again as a JSONObject so that
                            // Alert can be read; the text of an Alert array is then decoded by
                            // Gson as Array<AlertBean>. A missing Data or Alert key throws
                            // JSONException, and a Data that is not an object fails in the
                            // JSONObject constructor. Both cases end in the empty catch and keep
                            // the empty array.
                            alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                        } catch (e: Exception) {
                            // just ignore it
                        }
                    }
                    // When jsonObject is null, the safe call yields null, and toString on that
                    // gives the text null, which Gson decodes to a null data. A Data holding JSON
                    // null follows the same route, because JSONObject.NULL also prints as null.
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        // A Data object with none of the model's fields still decodes to a
                        // Response whose fields are left unset. A Data that is an array or a bare
                        // string makes Gson throw, and data becomes null.
                        gsonCreate().fromJson(dataJson, QueryBillModel.Response::class.java)
                    } catch (e: Exception) { null }
                    val oAlert = BaseResponseAlert()
                    // alerts can still be null when Alert holds JSON null, since Gson then returns
                    // null without throwing. The elvis keeps responseAlert.alerts a non-null list in
                    // every case.
                    oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                    // BaseCmdGrp3 is decoded from the same Data text as the Response model, so
                    // both describe one JSON object. This second read of Data produces the same
                    // string as dataJson.
                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    // If this decode throws, commandGroupOne keeps its initial null. The value
                    // written in the catch is discarded.
                    try {
                        commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) { null }


                    // This is reached on every success callback, even when data, the alerts and
                    // cmdGrp3 all failed to decode. A listener must check for nulls here instead of
                    // relying on onFailure to report bad payloads.
                    listener.onSuccess(
                        oResponse = oResponse,
                        data = data,
                        responseAlert = oAlert,
                        cmdGrp3 = commandGroupOne
                    )
                }

                // Errors that ApiHandler reports are passed on with the url and params it
                // supplies, so the listener sees the request as it was sent.
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                // Replies that ApiHandler routes here arrive as a VolleyError and are forwarded as
                // is. No alerts or Data are read from them.
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

            }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // This catch sees only exceptions thrown while queryBill itself runs, such as from
            // ApiHandler.instance, toJson or post. params is reported as null even if it had
            // already been built.
            listener.onFailure(queryBillUrl, null, e)
        }
    }

    /**
     * Same flow as queryBill, aimed at ShopInv/DeleteBill with the DeleteBillModel types.
     * onSuccess fires for every reply ApiHandler reports as a success, whatever alerts Data holds.
     * Which callback fires therefore does not, by itself, reflect what the alerts say.
     */
    fun deleteBill(context: Context,
                  request: DeleteBillModel.Request,
                  listener: OnApiAlertHandlerListener<DeleteBillModel.Response>,
                  showLoading: Boolean? = false,
                  delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            // The request is serialized by the same gsonCreate factory that the decoders below use
            // to read the reply.
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            oApiHandler.post(deleteBillUrl, params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        var alerts: Array<AlertBean>? = arrayOf()
                        var commandGroupOne: BaseCmdGrp3? = null

                        if (jsonObject != null) {
                            try {
                                // On a delete reply the alerts are the only part read
                                // independently of the model. If Alert is an empty JSON array, the
                                // result matches the default: an empty array and then an empty
                                // list.
                                alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                            } catch (e: Exception) {
                                // just ignore it
                            }
                        }
                        val dataJson = jsonObject?.get("Data").toString()
                        val data = try {
                            gsonCreate().fromJson(dataJson, DeleteBillModel.Response::class.java)
                        } catch (e: Exception) { null }
                        val oAlert = BaseResponseAlert()
                        // ArrayList copies the fixed-size view returned by asList, so
                        // responseAlert holds its own mutable list that is not tied to the decoded
                        // array.
                        oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                        val cmdGrp3Json = jsonObject?.get("Data").toString()
                        try {
                            commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) { null }


                        // data and cmdGrp3 can each be null independently. A Data that fits
                        // BaseCmdGrp3 but makes DeleteBillModel.Response throw gives a null data
                        // with a filled cmdGrp3, and the reverse can also occur.
                        listener.onSuccess(
                            oResponse = oResponse,
                            data = data,
                            responseAlert = oAlert,
                            cmdGrp3 = commandGroupOne
                        )
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // deleteBillUrl is reported here because the failure happened before ApiHandler took
            // over the request, so there is no url from a callback to pass on.
            listener.onFailure(deleteBillUrl, null, e)
        }
    }

    /**
     * Writes the request's shopInvId into the app-wide info.pointId, then follows the queryBill
     * flow against ShopInv/QueryShopInv with the QueryShopInvModel types.
     */
    fun queryShopInvBill(context: Context,
                         request: QueryShopInvModel.Request,
                         listener: OnApiAlertHandlerListener<QueryShopInvModel.Response>,
                         showLoading: Boolean? = false,
                         delayMS: Long? = 0){
        try {
            // Remember the queried shop invoice as the current point
            XApp.instance?.info?.pointId = request.queryShopInvRequest?.shopInvId

            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            // Any code that reads info.pointId after this method returns sees the new value, even
            // before the reply arrives.
            oApiHandler.post(queryShopInvUrl, params,
            object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var alerts: Array<AlertBean>? = arrayOf()
                    var commandGroupOne: BaseCmdGrp3? = null

                    if (jsonObject != null) {
                        try {
                            alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                        } catch (e: Exception) {
                            // just ignore it
                        }
                    }
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        // As in the other calls, an unparseable or non-object Data gives a null
                        // data. The pointId set above still stands in that case.
                        gsonCreate().fromJson(dataJson, QueryShopInvModel.Response::class.java)
                    } catch (e: Exception) { null }
                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    try {
                        commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) { null }


                    // Reached for every reply ApiHandler reports as a success. The listener gets
                    // the decoded parts, and the earlier pointId write is left as it is.
                    listener.onSuccess(
                        oResponse = oResponse,
                        data = data,
                        responseAlert = oAlert,
                        cmdGrp3 = commandGroupOne
                    )
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

            }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // An exception here may come after the pointId write at the top of the try. In that
            // case the global value has already changed when onFailure is called.
            listener.onFailure(queryShopInvUrl, null, e)
        }
    }

    /**
     * Sends a ListShopInvModel.Request to ShopInv/ListShopInv and decodes Data as
     * ListShopInvModel.Response, alongside its alerts and BaseCmdGrp3.
     */
    fun listShopInv(context: Context,
                    request: ListShopInvModel.Request,
                    listener: OnApiAlertHandlerListener<ListShopInvModel.Response>,
                    showLoading: Boolean? = false,
                    delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            // If the request's JSON cannot be parsed as an object, params is null. The list call
            // is still posted, and on a thrown exception the outer catch reports a null params as
            // well.
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            oApiHandler.post(listShopInvUrl, params,
            object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var alerts: Array<AlertBean>? = arrayOf()
                    var commandGroupOne: BaseCmdGrp3? = null

                    if (jsonObject != null) {
                        try {
                            alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                        } catch (e: Exception) {
                            // just ignore it
                        }
                    }
                    // Data is read as text without checking its type first. The Response decode
                    // below either builds a model, returns null for a null Data, or throws into
                    // its catch.
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        gsonCreate().fromJson(dataJson, ListShopInvModel.Response::class.java)
                    } catch (e: Exception) { null }
                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    try {
                        commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) { null }


                    // A list reply delivers responseAlert with at least an empty list, while data
                    // and cmdGrp3 may be null. The listener needs no extra null check on the alert
                    // list itself.
                    listener.onSuccess(
                        oResponse = oResponse,
                        data = data,
                        responseAlert = oAlert,
                        cmdGrp3 = commandGroupOne
                    )
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

            }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // The url reported here is listShopInvUrl as built at construction, not anything
            // derived from the request.
            listener.onFailure(listShopInvUrl, null, e)
        }
    }

    /**
     * Posts a SaveTShopTaxInvModel.Request to ShopInv/SaveTShopTaxInv. Nothing in this method
     * calls validateTaxInv first; each is a separate call, and the order between them is left to
     * the caller.
     */
    fun saveTShopTaxInv(context: Context,
                    request: SaveTShopTaxInvModel.Request,
                    listener: OnApiAlertHandlerListener<SaveTShopTaxInvModel.Response>,
                    showLoading: Boolean? = false,
                    delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            // The save is handed to ApiHandler with the same display options as every call here.
            // showLoading false and delayMS 0 are the defaults when the caller passes neither.
            oApiHandler.post(saveTShopTaxInvUrl, params,
            object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var alerts: Array<AlertBean>? = arrayOf()
                    var commandGroupOne: BaseCmdGrp3? = null

                    if (jsonObject != null) {
                        try {
                            alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                        } catch (e: Exception) {
                            // just ignore it
                        }
                    }
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        // SaveTShopTaxInvModel.Response is decoded from the whole Data object, the
                        // same text that Alert and BaseCmdGrp3 are read from.
                        gsonCreate().fromJson(dataJson, SaveTShopTaxInvModel.Response::class.java)
                    } catch (e: Exception) { null }
                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    try {
                        commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) { null }


                    // The save's outcome reaches the listener only through these three values and
                    // oResponse. The alerts come from Data.Alert, not from oResponse.
                    listener.onSuccess(
                        oResponse = oResponse,
                        data = data,
                        responseAlert = oAlert,
                        cmdGrp3 = commandGroupOne
                    )
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

            }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // A save that throws before or during the hand-off is reported with null params, so
            // the listener cannot see the request it carried.
            listener.onFailure(saveTShopTaxInvUrl, null, e)
        }
    }

    /**
     * Posts a CopyTShopInvModel.Request to ShopInv/CopyTShopInv and decodes the reply's Data as
     * CopyTShopInvModel.Response, with its alerts and BaseCmdGrp3.
     */
    fun copyTShopInv(context: Context,
                        request: CopyTShopInvModel.Request,
                        listener: OnApiAlertHandlerListener<CopyTShopInvModel.Response>,
                        showLoading: Boolean? = false,
                        delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            // If ApiHandler calls back after a failure, the url and params it gives are passed on
            // untouched by the overrides below.
            oApiHandler.post(copyTShopInvUrl, params,
                object : BaseOnApiHandlerCoreListener{
                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        var alerts: Array<AlertBean>? = arrayOf()
                        var commandGroupOne: BaseCmdGrp3? = null

                        if (jsonObject != null) {
                            try {
                                // For example, if Data is an object without an Alert key, the
                                // lookup throws JSONException, the catch ignores it, and the copy
                                // still reports an empty alert list.
                                alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                            } catch (e: Exception) {
                                // just ignore it
                            }
                        }
                        val dataJson = jsonObject?.get("Data").toString()
                        val data = try {
                            gsonCreate().fromJson(dataJson, CopyTShopInvModel.Response::class.java)
                        } catch (e: Exception) { null }
                        val oAlert = BaseResponseAlert()
                        oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                        val cmdGrp3Json = jsonObject?.get("Data").toString()
                        try {
                            commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) { null }


                        // Reached with whatever decoded from Data. Null parts are passed on as
                        // null, not replaced with defaults.
                        listener.onSuccess(
                                oResponse = oResponse,
                                data = data,
                                responseAlert = oAlert,
                                cmdGrp3 = commandGroupOne
                        )
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // copyTShopInvUrl is the url reported when the call throws synchronously. Errors
            // arriving later come through onFailure or onOtherCode with ApiHandler's own url.
            listener.onFailure(copyTShopInvUrl, null, e)
        }
    }

    /**
     * Posts a CNTShopInvModel.Request to ShopInv/CNTShopInv and decodes Data as
     * CNTShopInvModel.Response. validateCNTShopInv posts to a separate endpoint and is not called
     * from here.
     */
    fun cntShopInv(context: Context,
                        request: CNTShopInvModel.Request,
                        listener: OnApiAlertHandlerListener<CNTShopInvModel.Response>,
                        showLoading: Boolean? = false,
                        delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            // A failed parse of the serialized request leaves params null. The CNTShopInv post is
            // still attempted with it.
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            oApiHandler.post(cntShopInvUrl, params,
                object : BaseOnApiHandlerCoreListener{
                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        var alerts: Array<AlertBean>? = arrayOf()
                        var commandGroupOne: BaseCmdGrp3? = null

                        if (jsonObject != null) {
                            try {
                                // The Alert array is decoded by Gson into AlertBean entries. An
                                // entry missing some fields still decodes, with those fields
                                // unset.
                                alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                            } catch (e: Exception) {
                                // just ignore it
                            }
                        }
                        val dataJson = jsonObject?.get("Data").toString()
                        val data = try {
                            // A Data that is JSON null gives the text null, and Gson returns a
                            // null data without throwing, so the catch is not involved.
                            gsonCreate().fromJson(dataJson, CNTShopInvModel.Response::class.java)
                        } catch (e: Exception) { null }
                        val oAlert = BaseResponseAlert()
                        oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                        val cmdGrp3Json = jsonObject?.get("Data").toString()
                        try {
                            commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) { null }


                        // Every reply ApiHandler treats as a success lands here, including ones
                        // whose alerts report a problem.
                        listener.onSuccess(
                                oResponse = oResponse,
                                data = data,
                                responseAlert = oAlert,
                                cmdGrp3 = commandGroupOne
                        )
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // Only synchronous exceptions reach this catch. Those raised inside the callbacks
            // above are not caught here.
            listener.onFailure(cntShopInvUrl, null, e)
        }
    }

    /**
     * Posts to ShopInv/ValidateCNTShopInv and decodes Data into ValidateCNTShopInvModel.Response.
     * Any validation messages come back through responseAlert.alerts, built from Data.Alert.
     */
    fun validateCNTShopInv(context: Context,
                   request: ValidateCNTShopInvModel.Request,
                   listener: OnApiAlertHandlerListener<ValidateCNTShopInvModel.Response>,
                   showLoading: Boolean? = false,
                   delayMS: Long? = 0){
        // The validation call uses the same try scope as the others, so an error getting
        // ApiHandler or serializing the request ends in onFailure with validateCNTShopInvUrl.
        try {
            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            oApiHandler.post(validateCNTShopInvUrl, params,
            object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var alerts: Array<AlertBean>? = arrayOf()
                    var commandGroupOne: BaseCmdGrp3? = null

                    if (jsonObject != null) {
                        try {
                            // Here the alerts are the validation messages carried in Data.Alert.
                            // If reading them fails for any reason, they silently become an empty
                            // list.
                            alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                        } catch (e: Exception) {
                            // just ignore it
                        }
                    }
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        gsonCreate().fromJson(dataJson, ValidateCNTShopInvModel.Response::class.java)
                    } catch (e: Exception) { null }
                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    try {
                        commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) { null }


                    // Even an all-null decode reaches onSuccess. An empty alert list here can mean
                    // either that there were no messages or that the Alert field could not be
                    // read.
                    listener.onSuccess(
                        oResponse = oResponse,
                        data = data,
                        responseAlert = oAlert,
                        cmdGrp3 = commandGroupOne
                    )
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

            }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // The reported params are null here even when the request had already been serialized.
            listener.onFailure(validateCNTShopInvUrl, null, e)
        }
    }


    /**
     * Posts a ValidateTaxInvModel.Request to ShopInv/ValidateTaxInv and decodes Data as
     * ValidateTaxInvModel.Response. It sends nothing to the save endpoint itself.
     */
    fun validateTaxInv(context: Context,
                           request: ValidateTaxInvModel.Request,
                           listener: OnApiAlertHandlerListener<ValidateTaxInvModel.Response>,
                           showLoading: Boolean? = false,
                           delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            // The validation request is posted with params possibly null, as built by the try
            // above.
            oApiHandler.post(validateTaxInvUrl, params,
                object : BaseOnApiHandlerCoreListener{
                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        var alerts: Array<AlertBean>? = arrayOf()
                        var commandGroupOne: BaseCmdGrp3? = null

                        if (jsonObject != null) {
                            try {
                                alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                            } catch (e: Exception) {
                                // just ignore it
                            }
                        }
                        val dataJson = jsonObject?.get("Data").toString()
                        val data = try {
                            // If ValidateTaxInvModel.Response cannot be built from Data, data is
                            // null. The alerts read earlier from Data.Alert are kept regardless.
                            gsonCreate().fromJson(dataJson, ValidateTaxInvModel.Response::class.java)
                        } catch (e: Exception) { null }
                        val oAlert = BaseResponseAlert()
                        oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                        val cmdGrp3Json = jsonObject?.get("Data").toString()
                        try {
                            commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) { null }


                        // data, responseAlert and cmdGrp3 are decoded independently. A failure in
                        // one does not clear the others.
                        listener.onSuccess(
                                oResponse = oResponse,
                                data = data,
                                responseAlert = oAlert,
                                cmdGrp3 = commandGroupOne
                        )
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // validateTaxInvUrl, fixed when the object was built, is what the listener sees for a
            // synchronous failure.
            listener.onFailure(validateTaxInvUrl, null, e)
        }
    }

    /**
     * Posts to cmdGrp1Url and decodes Data into CmdGrp1Model.Response. BaseCmdGrp3 is still
     * decoded from the same Data and passed as cmdGrp3, as in every other call here.
     */
    fun cmdGrp1(context: Context,
                       request: CmdGrp1Model.Request,
                       listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
                       showLoading: Boolean? = false,
                       delayMS: Long? = 0){
        // As in every call here, the whole request setup and post run inside one try, so a
        // synchronous error turns into a single onFailure.
        try {
            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            oApiHandler.post(cmdGrp1Url, params,
            object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var alerts: Array<AlertBean>? = arrayOf()
                    var commandGroupOne: BaseCmdGrp3? = null

                    if (jsonObject != null) {
                        try {
                            // The Alert array is taken from inside Data, not from the top level of
                            // the reply. An Alert key at the top level is not read.
                            alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                        } catch (e: Exception) {
                            // just ignore it
                        }
                    }
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        gsonCreate().fromJson(dataJson, CmdGrp1Model.Response::class.java)
                    } catch (e: Exception) { null }
                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    try {
                        commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) { null }


                    // The listener gets CmdGrp1Model.Response as data and BaseCmdGrp3 as cmdGrp3,
                    // both from the same Data object.
                    listener.onSuccess(
                        oResponse = oResponse,
                        data = data,
                        responseAlert = oAlert,
                        cmdGrp3 = commandGroupOne
                    )
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

            }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // The url reported here is cmdGrp1Url, the same value that was handed to post.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }

    /**
     * Posts a CommandModel.Request to commandUrl and decodes Data as CommandModel.Response, along
     * with its alerts and BaseCmdGrp3.
     */
    fun command(context: Context,
                 request: CommandModel.Request,
                 listener: OnApiAlertHandlerListener<CommandModel.Response>,
                 showLoading: Boolean? = false,
                 delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            // commandUrl is used both as the post target and in the catch below, so a synchronous
            // failure names the endpoint that was attempted.
            oApiHandler.post(commandUrl, params,
            object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var alerts: Array<AlertBean>? = arrayOf()
                    var commandGroupOne: BaseCmdGrp3? = null

                    if (jsonObject != null) {
                        try {
                            alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                        } catch (e: Exception) {
                            // just ignore it
                        }
                    }
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        // A Data object lacking the model's fields still yields a
                        // CommandModel.Response with unset fields. Only a type mismatch or invalid
                        // text yields null.
                        gsonCreate().fromJson(dataJson, CommandModel.Response::class.java)
                    } catch (e: Exception) { null }
                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    try {
                        commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) { null }


                    // onSuccess gets oResponse unchanged from ApiHandler, next to the three parts
                    // decoded here.
                    listener.onSuccess(
                        oResponse = oResponse,
                        data = data,
                        responseAlert = oAlert,
                        cmdGrp3 = commandGroupOne
                    )
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

            }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // commandUrl is reported with null params, as in every outer catch in this class.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Posts a CmdGrp3Model.Request to cmdGrp3Url. data is CmdGrp3Model.Response and cmdGrp3 is
     * BaseCmdGrp3, two separate types decoded from the same Data.
     */
    fun cmdGrp3(context: Context,
                       request: CmdGrp3Model.Request,
                       listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
                       showLoading: Boolean? = false,
                       delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            // The request goes through ApiHandler.post with the same empty string and display
            // options as every other call.
            oApiHandler.post(cmdGrp3Url, params,
                object : BaseOnApiHandlerCoreListener{
                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        var alerts: Array<AlertBean>? = arrayOf()
                        var commandGroupOne: BaseCmdGrp3? = null

                        if (jsonObject != null) {
                            try {
                                alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                            } catch (e: Exception) {
                                // just ignore it
                            }
                        }
                        val dataJson = jsonObject?.get("Data").toString()
                        val data = try {
                            // If Data is not an object, both this decode and the BaseCmdGrp3
                            // decode below fail, leaving both values null.
                            gsonCreate().fromJson(dataJson, CmdGrp3Model.Response::class.java)
                        } catch (e: Exception) { null }
                        val oAlert = BaseResponseAlert()
                        oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                        val cmdGrp3Json = jsonObject?.get("Data").toString()
                        try {
                            commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) { null }


                        // The listener can receive a non-null data with a null cmdGrp3, or the
                        // other way round, depending on which decode succeeded.
                        listener.onSuccess(
                                oResponse = oResponse,
                                data = data,
                                responseAlert = oAlert,
                                cmdGrp3 = commandGroupOne
                        )
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // cmdGrp3Url is the url reported when setup or posting throws here.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Posts a GetBillPaymentRef2Model.Request to ShopInv/GetBillPaymentRef2 and decodes Data as
     * GetBillPaymentRef2Model.Response, with its alerts and BaseCmdGrp3.
     */
    fun getBillPaymentRef2(context: Context,
                request: GetBillPaymentRef2Model.Request,
                listener: OnApiAlertHandlerListener<GetBillPaymentRef2Model.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0){
        try {
            val oApiHandler = ApiHandler.instance(context)
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { null }

            // The reply is handled by the same callback shape as every other call. Only the
            // Response type passed to Gson differs.
            oApiHandler.post(getBillPaymentRef2Url, params,
            object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var alerts: Array<AlertBean>? = arrayOf()
                    var commandGroupOne: BaseCmdGrp3? = null

                    if (jsonObject != null) {
                        try {
                            alerts = gsonCreate().fromJson(JSONObject(jsonObject["Data"].toString())["Alert"].toString(), Array<AlertBean>::class.java)
                        } catch (e: Exception) {
                            // just ignore it
                        }
                    }
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        // A reply with Data set to null leads to a null data and an empty alert
                        // list, while onSuccess is still called.
                        gsonCreate().fromJson(dataJson, GetBillPaymentRef2Model.Response::class.java)
                    } catch (e: Exception) { null }
                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(alerts?.asList() ?: arrayListOf())

                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    try {
                        commandGroupOne = gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) { null }


                    // The last forward of a success reply. The listener receives responseAlert
                    // with a non-null list and possibly null data and cmdGrp3.
                    listener.onSuccess(
                        oResponse = oResponse,
                        data = data,
                        responseAlert = oAlert,
                        cmdGrp3 = commandGroupOne
                    )
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

            }, context, "", showLoading = showLoading, delayMS = delayMS)
        }catch (e: Exception){
            // getBillPaymentRef2Url is reported with null params for any exception thrown
            // synchronously while this method runs.
            listener.onFailure(getBillPaymentRef2Url, null, e)
        }
    }
}
