/*
 * Posts check-stock-cell requests to the server and turns each reply into typed objects for the
 * caller. Each public method serializes its request model with Gson into a JSONObject, sends it
 * through ApiHandler.post for the given Context, and adapts the handler's callbacks to an
 * OnApiAlertHandlerListener. On success the reply's Data member is read three separate ways: as
 * the endpoint's own response (one object for cmdGrp1, cmdGrp3, command and listing, an array for
 * the six lookups), as the Alert list inside it, and as a BaseCmdGrp3. All three go to
 * listener.onSuccess along with the ServiceResponse. Every parse step swallows its own exception,
 * so listeners get null data, a null BaseCmdGrp3 or an empty alert list instead of an error.
 */
package brivitia.checkstockcellapi

import android.content.Context

import org.json.JSONException
import org.json.JSONObject

import com.android.volley.VolleyError

import brivitia.checkstockcellapi.lookup.LookupListingCfmTypModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCellCellBarcodeModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkChkStkPrepareIdModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCountGrpIdxModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkDetItemBarcodeModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkWhBarcodeModel
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.BaseResponseAlert.AlertBean
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

/**
 * Both ids default to null and only reach BaseApi. BaseApi takes the module id first and then
 * objId before pointId, which is the reverse of this constructor's parameter order, so positional
 * callers must not swap them.
 */
class CheckStockCellApi(pointId: Int? = null, objId: Int? = null) :
    BaseApi(Module.CHECK_STOCK_CELL.id, objId, pointId) {
    /**
    CmdGrp1
    (ใช้ HTTP Method -> POST)
     **/
    fun cmdGrp1(
        context: Context,
        request: CmdGrp1Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Everything up to and including the post call runs inside this try. An exception thrown
        // there, for example by Gson serialization or ApiHandler.instance, becomes
        // listener.onFailure and is not thrown to the caller.
        try {
            // cmdGrp1Url is not built in this method, so the endpoint depends on how this
            // instance's base URL and module id were set.
            val url = cmdGrp1Url;
            // The same gsonCreate() configuration later reads the reply, so request and response
            // field naming follow one set of rules.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            // ApiHandler.post takes an org.json JSONObject, so the Gson text is parsed again. If
            // that throws JSONException, the exception is dropped, jsonObject stays null, and the
            // post still goes out with a null body argument.
            try {
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // The anonymous listener below adapts the handler's core callbacks to the alert-aware
            // listener. The trailing arguments pass an empty string and forward the caller's
            // loading flag and delay in milliseconds unchanged.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Forwarded unchanged, including the url and params the handler reports, so
                    // the caller can tell which request failed.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Forwarded with the VolleyError as is. No Data or alert parsing happens on
                    // this path, so only onSuccess ever yields typed data.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Reads the Data member three times, as alerts, as the typed response and as
                    // BaseCmdGrp3. Each read is independent, so one failing does not stop the
                    // others.
                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // Starts as an empty array, so a null result or a failed parse below still
                        // ends as an empty alerts list.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            // Data is parsed as an object and its Alert member as an AlertBean
                            // array. For example, Data = {"Alert":[{...},{...}]} gives two beans.
                            // If Data is not an object, has no Alert, or Alert is not an array,
                            // the exception is swallowed and the empty default stays.
                            try {
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // When result is null, the ?. call yields null and toString() turns it
                        // into the text "null". Gson reads that back as null, so oData ends up
                        // null without throwing.
                        val sData = result?.get("Data").toString()
                        var oData: CmdGrp1Model.Response? = null
                        try {
                            // A reply whose Data does not fit CmdGrp1Model.Response is caught here
                            // and leaves oData null rather than ending the callback.
                            oData = gsonCreate().fromJson(
                                sData,
                                CmdGrp1Model.Response::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Always a fresh BaseResponseAlert per reply, so alerts from one call
                        // never leak into another.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // oAlerts is null only when Alert held JSON null: org.json prints it as
                        // "null" and Gson returns null. In that case the elvis falls back to an
                        // empty list.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        // Same Data text again, this time for the BaseCmdGrp3 shape that every
                        // method here passes alongside its own typed response.
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // If Data does not fit BaseCmdGrp3, oBaseCmdGrp3 stays null. The typed
                            // oData above is unaffected.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // All four values are passed even when some are null or empty. Telling "no
                        // data" apart from "bad data" is left to the listener.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // params is null here because the body may never have been built when the exception
            // occurred.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }

    /**
    CmdGrp3
    (ใช้ HTTP Method -> POST)
     **/
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Same flow as cmdGrp1 but aimed at cmdGrp3Url with CmdGrp3Model types. Synchronous
        // exceptions end in onFailure, not in a throw.
        try {
            val url = cmdGrp3Url;
            // Serializes CmdGrp3Model.Request with the shared Gson configuration.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            // A JSONException here is dropped and the request still posts with a null jsonObject.
            try {
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // The handler is fetched per call from the context, and the loading options are passed
            // through as given.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Failure details are forwarded as received.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Non-success replies skip every parse step and reach the listener as the raw
                    // VolleyError.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // An empty default keeps alerts non-null for a null result or an
                        // unparseable Data.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Needs Data to be an object with an Alert array. Any other shape
                                // is caught silently and leaves no alerts.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // A null result becomes the text "null" here, which later parses to null,
                        // not to an exception.
                        val sData = result?.get("Data").toString()
                        var oData: CmdGrp3Model.Response? = null
                        try {
                            // CmdGrp3Model.Response and BaseCmdGrp3 below are both built from this
                            // one Data text. They are two views of a single payload, not two
                            // requests.
                            oData = gsonCreate().fromJson(
                                sData,
                                CmdGrp3Model.Response::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // A new alert holder is made for this reply only.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // Copies into an ArrayList and falls back to empty when Alert was JSON
                        // null.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // A mismatch between Data and BaseCmdGrp3 leaves this null,
                            // independent of oData.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Hands over the raw ServiceResponse with the three parsed views, which
                        // may be null or empty.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Reports cmdGrp3Url with null params because the failure happened before or during
            // sending.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
    Command
    (ใช้ HTTP Method -> POST)
     **/
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Posts CommandModel.Request to commandUrl. The steps match the other methods, and only
        // the model types differ.
        try {
            val url = commandUrl;
            // The request fields are serialized by the shared Gson setup.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try {
                // If the Gson text cannot be re-read as a JSONObject, the body passed to post is
                // null.
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // The call is asynchronous from the caller's view, and results come only through the
            // listener methods below.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Passed through untouched.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Passed through without reading Data or alerts.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // An empty array stays in place whenever result is null or alert parsing
                        // throws.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Reads Data as an object and takes its Alert array. A missing key
                                // or the wrong type throws and is ignored.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // The toString() of a null Data reference yields "null", which Gson maps
                        // to a null CommandModel.Response.
                        val sData = result?.get("Data").toString()
                        var oData: CommandModel.Response? = null
                        try {
                            // Failures are caught, so a malformed Data gives oData = null while
                            // the listener is still called.
                            oData = gsonCreate().fromJson(
                                sData,
                                CommandModel.Response::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // One holder per reply.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // Never assigns null: an absent list becomes an empty ArrayList.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // BaseCmdGrp3 is read from the same Data for command replies too,
                            // independent of the typed model.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // The listener receives whatever survived parsing, null for parts that
                        // failed.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Uses commandUrl so the caller still learns which endpoint failed.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
    Listing
    (ใช้ HTTP Method -> POST)
     **/
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Posts ListingModel.Request to listingUrl and returns a single ListingModel.Response, not
        // an array.
        try {
            val url = listingUrl;
            // Uses the same Gson configuration used to read replies.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try {
                // A JSONException is swallowed and the request is sent with a null jsonObject.
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // The loading indicator options are forwarded exactly as the caller passed them.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Forwarded as is.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Forwarded as is, skipping all parsing.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // Defaults to no alerts.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Alerts are found only when Data is an object whose Alert member
                                // is an array.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // A null result turns into "null" text and a null oData below.
                        val sData = result?.get("Data").toString()
                        var oData: ListingModel.Response? = null
                        try {
                            // If the listing Data is an array rather than an object, this throws
                            // and oData stays null, since the target type here is a single object.
                            oData = gsonCreate().fromJson(
                                sData,
                                ListingModel.Response::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Fresh holder for this reply.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // Falls back to an empty list if Gson returned null.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // Parsed separately, so a failure here does not affect oData.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Delivers the listing result with its alerts and BaseCmdGrp3 view.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Reports listingUrl with null params.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
    LookupListingCfmTyp
    Lookup_Listing/Cfm_Typ
    (ใช้ HTTP Method -> POST)
     **/
    fun lookupListingCfmTyp(
        context: Context,
        request: LookupListingCfmTypModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // The first lookup: the reply is parsed as an array of LookupListingCfmTypModel.Response,
        // and the URL sits under Lookup_Listing rather than the shared Lookup prefix.
        try {
            val url = lookupListingCfmTypUrl;
            // The lookup filter fields come from the request model via Gson.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try {
                // On JSONException the post proceeds with a null body.
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // The handler is obtained for the given context on every call.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Forwarded unchanged.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Forwarded unchanged.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // For array-shaped Data this default usually survives, because the object
                        // parse below throws on an array.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Example: Data = [{...}] makes JSONObject(...) throw, so no
                                // alerts are read. Only an object Data carrying an Alert array
                                // yields any.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // A null result becomes "null" and gives a null array, not an empty one,
                        // so listeners must handle null.
                        val sData = result?.get("Data").toString()
                        var oData: Array<LookupListingCfmTypModel.Response>? = null
                        try {
                            // Data is expected as a JSON array. For example, [{...},{...},{...}]
                            // gives three elements, while an object Data throws and leaves oData
                            // null.
                            oData = gsonCreate().fromJson(
                                sData,
                                Array<LookupListingCfmTypModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // New holder per reply.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // Non-null list, empty when no alerts were parsed.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // An array Data cannot map onto the BaseCmdGrp3 object type, so Gson
                            // throws and this stays null for typical lookup replies.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // The caller gets the array, possibly null, plus alerts and the
                        // BaseCmdGrp3 view.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Reports this lookup's URL with null params.
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

    /**
    LookupTHHChkStkCellCellBarcode
    (ใช้ HTTP Method -> POST)
     **/
    fun lookupTHHChkStkCellCellBarcode(
        context: Context,
        request: LookupTHHChkStkCellCellBarcodeModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTHHChkStkCellCellBarcodeModel.Response>>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Lookup posted to the THHChkStkCell Cell_Barcode path. The reply is read as an array of
        // LookupTHHChkStkCellCellBarcodeModel.Response.
        try {
            val url = lookupTHHChkStkCellCellBarcodeUrl;
            // Serializes the lookup request with the shared Gson setup.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try {
                // A failed re-parse leaves a null body, and the request is still sent.
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // The empty string and the loading options go to post unchanged.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Forwarded unchanged.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Forwarded unchanged, without parsing.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // Stays empty unless Data is an object with an Alert array.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Throws for array Data, and the exception is swallowed.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // A missing result becomes "null" text, which parses to a null array.
                        val sData = result?.get("Data").toString()
                        var oData: Array<LookupTHHChkStkCellCellBarcodeModel.Response>? = null
                        try {
                            // Each JSON array element becomes one response object, and a non-array
                            // Data leaves oData null.
                            oData = gsonCreate().fromJson(
                                sData,
                                Array<LookupTHHChkStkCellCellBarcodeModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Holder created per reply.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // Converts to an ArrayList, empty if nothing was parsed.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // Null whenever Data is an array, since BaseCmdGrp3 expects an object.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Delivers the lookup rows with alerts and the BaseCmdGrp3 view.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Reports this lookup's URL and null params.
            listener.onFailure(lookupTHHChkStkCellCellBarcodeUrl, null, e)
        }
    }

    /**
    LookupTHHChkStkChkStkPrepareIdBarcode
    (ใช้ HTTP Method -> POST)
     **/
    fun lookupTHHChkStkChkStkPrepareIdBarcode(
        context: Context,
        request: LookupTHHChkStkChkStkPrepareIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTHHChkStkChkStkPrepareIdModel.Response>>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Method name ends in Barcode, but it posts to the Chk_Stk_Prepare_Id lookup URL and reads
        // LookupTHHChkStkChkStkPrepareIdModel arrays.
        try {
            val url = lookupTHHChkStkChkStkPrepareIdUrl;
            // Request serialized by the shared Gson setup.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try {
                // A JSONException is ignored and the body stays null.
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // Loading flag and delay are forwarded.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Forwarded unchanged.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Forwarded unchanged.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // Default of no alerts.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Only an object Data gives alerts here, and an array Data throws
                                // and is ignored.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // A null result gives "null" here and a null array below.
                        val sData = result?.get("Data").toString()
                        var oData: Array<LookupTHHChkStkChkStkPrepareIdModel.Response>? = null
                        try {
                            // Maps the Data array element by element, and any shape mismatch
                            // leaves oData null.
                            oData = gsonCreate().fromJson(
                                sData,
                                Array<LookupTHHChkStkChkStkPrepareIdModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Holder for this reply alone.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // Never null, possibly empty.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // An array Data cannot fill BaseCmdGrp3, so this stays null in that
                            // case.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // The listener gets the rows, alerts and BaseCmdGrp3 view.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Reports the Chk_Stk_Prepare_Id URL with null params.
            listener.onFailure(lookupTHHChkStkChkStkPrepareIdUrl, null, e)
        }
    }

    /**
    LookupTHHChkStkCountGrpIdxBarcode
    Lookup/THHChkStk/Count_Grp_Idx
    (ใช้ HTTP Method -> POST)
     **/
    fun lookupTHHChkStkCountGrpIdxBarcode(
        context: Context,
        request: LookupTHHChkStkCountGrpIdxModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTHHChkStkCountGrpIdxModel.Response>>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Posts to Count_Grp_Idx, as the doc comment's path says, and reads
        // LookupTHHChkStkCountGrpIdxModel arrays even though the method name ends in Barcode.
        try {
            val url = lookupTHHChkStkCountGrpIdxUrl;
            // Serialized with the shared Gson configuration.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try {
                // On JSONException the body is null and the request still goes out.
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // Options are passed through as given.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Forwarded unchanged.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Forwarded unchanged.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // Empty unless an Alert array is found.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Array Data makes the object parse throw, which is caught.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // A null result turns into "null" and a null oData.
                        val sData = result?.get("Data").toString()
                        var oData: Array<LookupTHHChkStkCountGrpIdxModel.Response>? = null
                        try {
                            // Example: Data = [] gives an empty array, not null, while Data =
                            // {...} throws and gives null.
                            oData = gsonCreate().fromJson(
                                sData,
                                Array<LookupTHHChkStkCountGrpIdxModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // New holder.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // An empty list stands in for missing alerts.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // Stays null for array Data.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Delivers the count-group rows with the other two views.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Reports the Count_Grp_Idx URL with null params.
            listener.onFailure(lookupTHHChkStkCountGrpIdxUrl, null, e)
        }
    }

    /**
    LookupTHHChkStkDetItemBarcode
    (ใช้ HTTP Method -> POST)
     **/
    fun lookupTHHChkStkDetItemBarcode(
        context: Context,
        request: LookupTHHChkStkDetItemBarcodeModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTHHChkStkDetItemBarcodeModel.Response>>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Lookup on the THHChkStkDet Item_Barcode path, with replies read as
        // LookupTHHChkStkDetItemBarcodeModel arrays.
        try {
            val url = lookupTHHChkStkDetItemBarcodeUrl;
            // Serialized with the shared Gson setup.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try {
                // A failed re-parse is ignored and a null body is sent.
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // Loading options are forwarded unchanged.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Forwarded unchanged.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Forwarded unchanged.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // Alerts default to empty.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Alerts are read only from an object-shaped Data.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // A null result gives "null" text and a null array.
                        val sData = result?.get("Data").toString()
                        var oData: Array<LookupTHHChkStkDetItemBarcodeModel.Response>? = null
                        try {
                            // Each array element becomes one item row, and other shapes leave
                            // oData null.
                            oData = gsonCreate().fromJson(
                                sData,
                                Array<LookupTHHChkStkDetItemBarcodeModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Per-reply holder.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // Non-null alert list.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // Null for array Data.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // The item rows go to the listener with the other views.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Reports the Item_Barcode URL with null params.
            listener.onFailure(lookupTHHChkStkDetItemBarcodeUrl, null, e)
        }
    }

    /**
    LookupTHHChkStkWhBarcode
    (ใช้ HTTP Method -> POST)
     **/
    fun lookupTHHChkStkWhBarcode(
        context: Context,
        request: LookupTHHChkStkWhBarcodeModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTHHChkStkWhBarcodeModel.Response>>,
        iShowLoading: Boolean? = false,
        iDelayShowLoadingMS: Long? = 0
    ) {
        // Lookup on the THHChkStk Wh_Barcode path, with replies read as
        // LookupTHHChkStkWhBarcodeModel arrays.
        try {
            val url = lookupTHHChkStkWhBarcodeUrl;
            // Serialized with the shared Gson setup.
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try {
                // A JSONException leaves jsonObject null, and the request is still sent.
                jsonObject = JSONObject(json)
            } catch (e: JSONException) {
            }
            // Loading flag and delay are forwarded.
            ApiHandler.instance(context)
                .post(url, jsonObject, object : BaseOnApiHandlerCoreListener {
                    // Forwarded unchanged.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Forwarded unchanged.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: ServiceResponse, result: JSONObject?
                    ) {
                        // Empty default for alerts.
                        var oAlerts: Array<AlertBean>? = arrayOf()
                        if (result != null) {
                            try {
                                // Needs an object Data with an Alert array, and anything else is
                                // ignored.
                                oAlerts = gsonCreate().fromJson(
                                    JSONObject(result!!.get("Data").toString()).get("Alert")
                                        .toString(), Array<AlertBean>::class.java
                                )
                            } catch (e: Exception) {
                            }
                        }
                        // A null result parses to a null array via the text "null".
                        val sData = result?.get("Data").toString()
                        var oData: Array<LookupTHHChkStkWhBarcodeModel.Response>? = null
                        try {
                            // A Data array maps to one response per element, and a mismatch leaves
                            // null.
                            oData = gsonCreate().fromJson(
                                sData,
                                Array<LookupTHHChkStkWhBarcodeModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // Holder for this reply.
                        val oAlert: BaseResponseAlert = BaseResponseAlert()
                        // Empty list when nothing parsed.
                        oAlert.alerts = ArrayList<AlertBean>(oAlerts?.asList() ?: ArrayList())
                        val sCmdGrp3Data = result?.get("Data").toString()
                        var oBaseCmdGrp3: BaseCmdGrp3? = null
                        try {
                            // Null whenever Data is an array.
                            oBaseCmdGrp3 = gsonCreate().fromJson(
                                sCmdGrp3Data,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                        }
                        // The warehouse rows go to the listener with alerts and the BaseCmdGrp3
                        // view.
                        listener.onSuccess(oResponse, oData, oAlert, oBaseCmdGrp3)
                    }
                }, context, "", iShowLoading, iDelayShowLoadingMS)
        } catch (e: Exception) {
            // Reports the Wh_Barcode URL with null params.
            listener.onFailure(lookupTHHChkStkWhBarcodeUrl, null, e)
        }
    }

    /**
     * Property initializers run top to bottom, so this prefix must stay above the URL fields that
     * concatenate it. With base B and moduleId M it is B + M + "/Lookup/", so the Wh_Barcode URL
     * becomes B + M + "/Lookup/THHChkStk/Wh_Barcode". The Cfm_Typ URL instead joins B + M +
     * "/Lookup_Listing/Cfm_Typ" directly, since it is not under Lookup. All six URLs are fixed
     * when the instance is built.
     */
    private val baseLookupUrl = baseUrlAPI + this.moduleId + "/Lookup/"

    // (ใช้ HTTP Method -> POST)
    private val  lookupListingCfmTypUrl: String = baseUrlAPI + this.moduleId + "/Lookup_Listing/Cfm_Typ"

    // (ใช้ HTTP Method -> POST)
    private val  lookupTHHChkStkCellCellBarcodeUrl: String = baseLookupUrl + "THHChkStkCell/Cell_Barcode"

    // (ใช้ HTTP Method -> POST)
    private val  lookupTHHChkStkChkStkPrepareIdUrl: String = baseLookupUrl + "THHChkStk/Chk_Stk_Prepare_Id"

    // (ใช้ HTTP Method -> POST)
    private val  lookupTHHChkStkCountGrpIdxUrl: String = baseLookupUrl + "THHChkStk/Count_Grp_Idx"

    // (ใช้ HTTP Method -> POST)
    private val  lookupTHHChkStkDetItemBarcodeUrl: String = baseLookupUrl + "THHChkStkDet/Item_Barcode"

    // (ใช้ HTTP Method -> POST)
    private val  lookupTHHChkStkWhBarcodeUrl: String = baseLookupUrl + "THHChkStk/Wh_Barcode"

}
