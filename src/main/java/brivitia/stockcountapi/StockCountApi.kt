/*
 * Sends stock count commands, listings and lookups to the server, with one method per endpoint,
 * and reports each reply through an OnApiAlertHandlerListener. Every method follows the same path:
 * it turns the request into a JSONObject with Gson, posts it through ApiHandler to a URL built
 * from getBaseUrlAPI() and moduleId, and then reads the reply's "Data" field three times. Those
 * three reads produce the "Alert" list, the typed response and a BaseCmdGrp3, and all three go to
 * listener.onSuccess together. Failures and other response codes are passed to the listener
 * unchanged. The command and listing methods read Data as one object, while the lookup methods
 * read it as an array of rows.
 */
package brivitia.stockcountapi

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
import brivitia.stockcountapi.lookup.LookupListingCfmTypModel
import brivitia.stockcountapi.lookup.LookupTChkStkChkStkTypIdxModel
import brivitia.stockcountapi.lookup.LookupTChkStkFinUpdStkTypIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdAssortIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdLocationIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdLotProdLotIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdPalletIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdUomIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkWhIdModel

/**
 * Passes the fixed stock count module id, plus the optional point and object ids, up to BaseApi.
 * The moduleId it sets there is read again below when the lookup URLs are built.
 */
class StockCountApi(pointId: Int? = null, objId: Int? = null) :
    BaseApi(
        moduleId = Module.STOCK_COUNT.id,
        pointId = pointId,
        objId = objId
    ) {

    // region Commands
    fun cmdGrp1(
        context: Context,
        request: CmdGrp1Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // The outer try covers building and handing off the request. Only JSONException is caught
        // around the params line, so any other exception from Gson's toJson, ApiHandler.instance
        // or post is caught by the catch at the end of the method.
        try {
            // a request that is not valid JSON is still posted, with no body
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            // The anonymous BaseOnApiHandlerCoreListener turns the untyped core callbacks into the
            // typed OnApiAlertHandlerListener calls. showLoading and delayMS are handed to post as
            // given, with their defaults of false and 0.
            ApiHandler.instance(context).post(cmdGrp1Url, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    // The url and params sent to the caller are the ones ApiHandler hands back,
                    // not values this method keeps.
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // A response code that is not a success arrives as a VolleyError and is
                    // forwarded without any parsing.
                    listener.onOtherCode(url, params, e)
                }

                // Reads "Data" three ways: for the alerts, for the typed model and for
                // BaseCmdGrp3. Each read has its own fallback, so a failure in one does not clear
                // the others.
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    // Starts as an empty array, so a reply whose Alert can't be reached still ends
                    // with an empty alert list, not null.
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        // JSONObject.get throws JSONException when a key is missing, and
                        // JSONObject(text) throws when Data is not an object. In both cases this
                        // catch leaves alertBeans as the empty array.
                        try {
                            // The string template gives the JSON text of a nested object, and the
                            // raw contents of a string value. A Data string that itself holds JSON
                            // object text therefore parses on the next line just like a nested
                            // object.
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            // If Alert is JSON null, its text is "null" and Gson returns null. If
                            // Alert is malformed, Gson throws and this gives null. Either way, the
                            // null becomes an empty list when the alerts are built below.
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    // When json is null, the template yields the text "null", so Gson returns a
                    // null model and onSuccess is still called.
                    val dataString = "${json?.get("Data")}"
                    // If Data does not have the shape of CmdGrp1Model.Response, for example if it
                    // is an array, Gson throws and the model is null.
                    val model = try { gsonCreate().fromJson(dataString, CmdGrp1Model.Response::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    // The alerts are copied into a new ArrayList, so the listener gets a list of
                    // its own, separate from the Gson array. For example, an Alert array of two
                    // beans gives a list of size 2, and a null alertBeans gives size 0.
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    // The same Data text is read again as BaseCmdGrp3, so the caller gets those
                    // shared fields next to the typed model. The result is null when Data is not a
                    // JSON object.
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // alertModel is never null here, but model and baseAlertModel may each be
                    // null, independently of each other.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // params is declared inside the try and is out of scope here, so null is passed,
            // together with the URL this method posts to.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }

    /**
     * Posts a CmdGrp3Model.Request to cmdGrp3Url and reads Data as one CmdGrp3Model.Response. The
     * flow matches cmdGrp1 step for step.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            // JSONObject(text) throws JSONException when the Gson output is not a JSON object, and
            // params then stays null.
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            ApiHandler.instance(context).post(cmdGrp3Url, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    // The url and params are forwarded as ApiHandler supplied them.
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // No parsing is attempted for a response code that is not a success; the
                    // VolleyError goes straight to the caller.
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    // An empty array, not null, is the default for a reply without a readable
                    // Alert.
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            // This throws when Data is absent or not an object. The enclosing
                            // catch then keeps the empty alert array.
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = "${json?.get("Data")}"
                    // Here model and baseAlertModel are both decoded from the same Data text, once
                    // as CmdGrp3Model.Response and once as BaseCmdGrp3.
                    val model = try { gsonCreate().fromJson(dataString, CmdGrp3Model.Response::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    // A null alertBeans from a failed or null Alert read becomes an empty list.
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // All four values are delivered in a single onSuccess call, and nothing is
                    // cached on this object between calls.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Only exceptions thrown while sending reach this catch. Errors inside onSuccess
            // happen in the callback, outside this try.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Posts a CommandModel.Request to commandUrl and reads Data as one CommandModel.Response, in
     * the same order of steps as the other command methods.
     */
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // Any exception thrown before post returns is turned into onFailure with commandUrl and
        // null params.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            // Each call makes a new anonymous listener, so concurrent calls do not share parsing
            // state.
            ApiHandler.instance(context).post(commandUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // The VolleyError is passed on unchanged for the caller to inspect.
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    // A null json skips the alert read completely, so the alerts stay as the empty
                    // array.
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            // Data given as an array makes this constructor throw. The Alert step
                            // is then skipped, and the alerts are empty even if the array parses
                            // as a model later.
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            // Gson reads Alert only as an array of AlertBean. A single object
                            // under Alert fails here, and the result is null.
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    // The same Data text is reused below for BaseCmdGrp3. Data is read from json
                    // once for the alerts, once here and once for BaseCmdGrp3.
                    val dataString = "${json?.get("Data")}"
                    // A Gson failure is absorbed into a null model instead of reaching the
                    // listener as an error.
                    val model = try { gsonCreate().fromJson(dataString, CommandModel.Response::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    // The alert list is rebuilt for each reply and is never shared across calls.
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // The caller must handle a null model even on this success path.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The failure is reported with commandUrl, because the posted params are not in scope
            // in this catch.
            listener.onFailure(commandUrl, null, e)
        }
    }
    // endregion

    // region API Listing
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // This method follows the command methods' path; the endpoint is listingUrl and Data is
        // read as one ListingModel.Response.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            // A null params, from a request that does not serialize to a JSON object, is still
            // passed to post.
            ApiHandler.instance(context).post(listingUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // The VolleyError is forwarded unparsed, as in every method here.
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            // Data given as a string is taken as its raw text, so a string holding
                            // JSON object text parses in the next step.
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = "${json?.get("Data")}"
                    // A Data that is an object but lacks some fields still gives a model, with
                    // those fields left at whatever Gson leaves unset.
                    val model = try { gsonCreate().fromJson(dataString, ListingModel.Response::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    // Example: an Alert of [] gives an empty list, the same as a missing Alert, so
                    // the caller can't tell the two apart from alertModel.
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    // This is null whenever Data is an array or the text "null".
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // The listener decides, from the model, the alerts and the base model
                    // together, whether the listing succeeded.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Reports listingUrl with null params for any exception thrown while sending.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * Built once, when the object is constructed, from getBaseUrlAPI(), moduleId and
     * "/Lookup_Listing/Cfm_Typ". A change to the base URL afterwards does not reach it.
     */
    private val lookupListingCfmTypUrl = getBaseUrlAPI() + moduleId + "/Lookup_Listing/Cfm_Typ"
    /**
     * Posts a LookupListingCfmTypModel.Request and reads Data as an array of response rows, not a
     * single object.
     */
    fun lookupListingCfmTyp(
        context: Context,
        request: LookupListingCfmTypModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // An exception while sending is caught here and reported with lookupListingCfmTypUrl.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            // The request goes to the Lookup_Listing path held in lookupListingCfmTypUrl, not
            // under baseLookupUrl.
            ApiHandler.instance(context).post(lookupListingCfmTypUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                // Worked case: if Data is [{...},{...}], the model is an array of two rows. The
                // JSONObject step then throws, so the alerts are empty, and BaseCmdGrp3 can't be
                // read from an array, so baseAlertModel is null.
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            // This succeeds only when Data is an object, which is the case where
                            // the array model below fails.
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = "${json?.get("Data")}"
                    // Gson requires Data to be a JSON array for this type. An object or the text
                    // "null" gives a null model.
                    val model = try { gsonCreate().fromJson(dataString, Array<LookupListingCfmTypModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    // Alerts reach this lookup only when Data is an object containing "Alert".
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    // An array under Data makes Gson throw here, which gives null.
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // The listener receives the rows as an array, possibly null but never
                    // filtered.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The failure path carries the URL but not the params, which were built inside the
            // try.
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }
    // endregion

    // region API Lookup
    private val baseLookupUrl = getBaseUrlAPI() + moduleId + "/Lookup/"

    /**
     * Property initializers run top to bottom, so this URL and the other lookup URLs must stay
     * below baseLookupUrl, which they extend with "TChkStkProdLot/Prod_Lot_Id".
     */
    private val lookupTChkStkProdLotProdLotIdUrl = baseLookupUrl + "TChkStkProdLot/Prod_Lot_Id"
    /**
     * Posts a lookup request for the TChkStkProdLot Prod_Lot_Id path and reads the reply's Data as
     * an array of LookupTChkStkProdLotProdLotIdModel.Response rows.
     */
    fun lookupTChkStkProdLotProdLotId(
        context: Context,
        request: LookupTChkStkProdLotProdLotIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkProdLotProdLotIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // Exceptions while sending go to the catch at the end of the method, with this method's
        // URL.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            // Like every lookup below, this posts to baseLookupUrl plus a fixed table and field
            // path.
            ApiHandler.instance(context).post(lookupTChkStkProdLotProdLotIdUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // The VolleyError passes straight through to the caller.
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            // Data read as a string here is parsed again with JSONObject on the
                            // next line, and only an object gets that far.
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    // dataString keeps the raw Any? from json. Kotlin's toString on a null Any?
                    // gives "null", so this matches the string template used by the earlier
                    // methods.
                    val dataString = json?.get("Data")
                    // For a json of null, the text "null" makes Gson return null rather than an
                    // empty array.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkProdLotProdLotIdModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    // The alerts stay empty whenever Data is an array, because the JSONObject step
                    // above fails first.
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    // This can succeed only when Data is an object, and then the array model above
                    // is null.
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // Exactly one of the model and baseAlertModel is usually non-null, depending
                    // on whether Data is an array or an object.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The URL reported is the Prod_Lot_Id lookup URL.
            listener.onFailure(lookupTChkStkProdLotProdLotIdUrl, null, e)
        }
    }

    /**
     * baseLookupUrl extended with "TChkStk/Chk_Stk_Typ_Idx".
     */
    private val lookupTChkStkChkStkTypIdxUrl = baseLookupUrl + "TChkStk/Chk_Stk_Typ_Idx"
    /**
     * Posts the Chk_Stk_Typ_Idx lookup request and returns its rows through the listener,
     * following the same parsing steps as the other lookups.
     */
    fun lookupTChkStkChkStkTypIdx(
        context: Context,
        request: LookupTChkStkChkStkTypIdxModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkChkStkTypIdxModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // Any exception thrown before the reply arrives is reported through onFailure with this
        // URL.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            // The request params come from Gson output parsed as a JSONObject, or are null.
            ApiHandler.instance(context).post(lookupTChkStkChkStkTypIdxUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                // An object-shaped Data gives alerts and a base model but no rows, and an
                // array-shaped Data gives rows only.
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            // Example: an Alert of one bean gives an array of length 1, which
                            // becomes a one-item alert list below.
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = json?.get("Data")
                    // Data must be a JSON array of rows for this to succeed.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkChkStkTypIdxModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    // This is null for an array Data, since BaseCmdGrp3 is read as a single
                    // object.
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Reported with lookupTChkStkChkStkTypIdxUrl and null params.
            listener.onFailure(lookupTChkStkChkStkTypIdxUrl, null, e)
        }
    }

    /**
     * baseLookupUrl extended with "TChkStk/Fin_Upd_Stk_Typ_Id".
     */
    private val lookupTChkStkFinUpdStkTypIdUrl = baseLookupUrl + "TChkStk/Fin_Upd_Stk_Typ_Id"
    /**
     * Posts the Fin_Upd_Stk_Typ_Id lookup request and hands back the decoded rows, alerts and base
     * model.
     */
    fun lookupTChkStkFinUpdStkTypId(
        context: Context,
        request: LookupTChkStkFinUpdStkTypIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkFinUpdStkTypIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // The catch at the end of the method covers only the send; parsing happens later, inside
        // onSuccess.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            ApiHandler.instance(context).post(lookupTChkStkFinUpdStkTypIdUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // A response code that is not a success gives no model or alerts, only the
                    // VolleyError.
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    // With json null, the alert step is skipped and all three reads fall back to
                    // empty or null.
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = json?.get("Data")
                    // If Data is the text "null", Gson returns null and the caller receives a null
                    // array.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkFinUpdStkTypIdModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    // An array Data makes this null; an object Data gives a BaseCmdGrp3 instead.
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The failure carries lookupTChkStkFinUpdStkTypIdUrl.
            listener.onFailure(lookupTChkStkFinUpdStkTypIdUrl, null, e)
        }
    }

    /**
     * baseLookupUrl extended with "TChkStk/Wh_Id", giving getBaseUrlAPI() + moduleId +
     * "/Lookup/TChkStk/Wh_Id".
     */
    private val lookupTChkStkWhIdUrl = baseLookupUrl + "TChkStk/Wh_Id"
    /**
     * Posts the Wh_Id lookup request and reads Data as an array of
     * LookupTChkStkWhIdModel.Response.
     */
    fun lookupTChkStkWhId(
        context: Context,
        request: LookupTChkStkWhIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkWhIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // An exception thrown while sending ends up in the catch and is reported with the Wh_Id
        // URL.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            ApiHandler.instance(context).post(lookupTChkStkWhIdUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    // The alert parse is tried only when the reply body is present.
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = json?.get("Data")
                    // Row order in the array follows the order of the JSON array under Data.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkWhIdModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    // The list is copied, so changes the caller makes do not touch the Gson array.
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The params are reported as null in this path.
            listener.onFailure(lookupTChkStkWhIdUrl, null, e)
        }
    }

    /**
     * baseLookupUrl extended with "TChkStkProd/Assort_Id".
     */
    private val lookupTChkStkProdAssortIdUrl = baseLookupUrl + "TChkStkProd/Assort_Id"
    /**
     * Posts the Assort_Id lookup request for the TChkStkProd table and reads array rows from Data.
     */
    fun lookupTChkStkProdAssortId(
        context: Context,
        request: LookupTChkStkProdAssortIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkProdAssortIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // Failures while sending are reported with this URL and null params.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            ApiHandler.instance(context).post(lookupTChkStkProdAssortIdUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    // The empty default means the caller never has to null-check alertModel.alerts
                    // in this path.
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = json?.get("Data")
                    // An empty JSON array under Data gives a model array of length 0, not null.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkProdAssortIdModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    // This is null for both an empty and a filled array under Data.
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The failure is reported with lookupTChkStkProdAssortIdUrl.
            listener.onFailure(lookupTChkStkProdAssortIdUrl, null, e)
        }
    }

    /**
     * baseLookupUrl extended with "TChkStkProd/Prod_Id".
     */
    private val lookupTChkStkProdProdIdUrl = baseLookupUrl + "TChkStkProd/Prod_Id"
    /**
     * Posts the Prod_Id lookup request and returns the array of rows decoded from Data.
     */
    fun lookupTChkStkProdProdId(
        context: Context,
        request: LookupTChkStkProdProdIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkProdProdIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // Exceptions before or during the hand-off to post reach the catch at the end of the
        // method.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            ApiHandler.instance(context).post(lookupTChkStkProdProdIdUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            // This throws for an array Data, which keeps the alerts empty for a
                            // normal row reply.
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = json?.get("Data")
                    // Example: a Data of [{...}] gives an array with one
                    // LookupTChkStkProdProdIdModel.Response.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkProdProdIdModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // The rows, alerts and base model go out in one call.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Reported with the Prod_Id URL.
            listener.onFailure(lookupTChkStkProdProdIdUrl, null, e)
        }
    }

    /**
     * baseLookupUrl extended with "TChkStkProd/Uom_Id".
     */
    private val lookupTChkStkProdUomIdUrl = baseLookupUrl + "TChkStkProd/Uom_Id"
    /**
     * Posts the Uom_Id lookup request and reads Data as an array of
     * LookupTChkStkProdUomIdModel.Response.
     */
    fun lookupTChkStkProdUomId(
        context: Context,
        request: LookupTChkStkProdUomIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkProdUomIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // Exceptions while sending are caught here, not in onSuccess.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            ApiHandler.instance(context).post(lookupTChkStkProdUomIdUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            // Alert is read only from an object Data; this line is never reached
                            // for an array.
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = json?.get("Data")
                    // A null json or a JSON null Data both give a null model, and the listener is
                    // still called.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkProdUomIdModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // The caller receives a possibly null array and must check it before use.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The failure carries lookupTChkStkProdUomIdUrl and null params.
            listener.onFailure(lookupTChkStkProdUomIdUrl, null, e)
        }
    }

    /**
     * baseLookupUrl extended with "TChkStkProd/Location_Id".
     */
    private val lookupTChkStkProdLocationIdUrl = baseLookupUrl + "TChkStkProd/Location_Id"
    /**
     * Posts the Location_Id lookup request and decodes the array of location rows held in Data.
     */
    fun lookupTChkStkProdLocationId(
        context: Context,
        request: LookupTChkStkProdLocationIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkProdLocationIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // Any exception thrown synchronously is caught at the end and reported through onFailure.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            ApiHandler.instance(context).post(lookupTChkStkProdLocationIdUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            // A nested object, or a string holding object JSON, both parse in the
                            // next step.
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = json?.get("Data")
                    // A Data that is an object rather than an array gives null here.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkProdLocationIdModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    // When Data is an array, the caller gets the rows with empty alerts and a null
                    // base model.
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Reported with the Location_Id URL.
            listener.onFailure(lookupTChkStkProdLocationIdUrl, null, e)
        }
    }

    /**
     * baseLookupUrl extended with "TChkStkProd/Pallet_Id"; this is the last URL built from it.
     */
    private val lookupTChkStkProdPalletIdUrl = baseLookupUrl + "TChkStkProd/Pallet_Id"
    /**
     * Posts the Pallet_Id lookup request and reads Data as an array of
     * LookupTChkStkProdPalletIdModel.Response rows.
     */
    fun lookupTChkStkProdPalletId(
        context: Context,
        request: LookupTChkStkProdPalletIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTChkStkProdPalletIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // The send is wrapped so that an exception becomes onFailure with this URL, not a crash in
        // the caller.
        try {
            val params = try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }
            ApiHandler.instance(context).post(lookupTChkStkProdPalletIdUrl, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBeans: Array<AlertBean>? = arrayOf()
                    if (json != null) {
                        try {
                            val dataStringWithAlert = "${json.get("Data")}"
                            val dataJsonWithAlert = JSONObject(dataStringWithAlert)
                            val alertString = "${dataJsonWithAlert.get("Alert")}"
                            // Gson reads Alert only as an array of AlertBean; anything else gives
                            // null, which becomes an empty list below.
                            alertBeans = try { gsonCreate().fromJson(alertString, Array<AlertBean>::class.java) } catch (e: Exception) { null }
                        } catch (e: Exception) { }
                    }
                    val dataString = json?.get("Data")
                    // Each row is decoded by Gson into one
                    // LookupTChkStkProdPalletIdModel.Response.
                    val model = try { gsonCreate().fromJson(dataString.toString(), Array<LookupTChkStkProdPalletIdModel.Response>::class.java) } catch (e: Exception) { null }
                    val alertModel = BaseResponseAlert()
                    alertModel.alerts = ArrayList(alertBeans?.asList() ?: ArrayList())
                    val baseAlertModelString = "${json?.get("Data")}"
                    // This is null for an array Data, as in the other lookups.
                    val baseAlertModel = try { gsonCreate().fromJson(baseAlertModelString, BaseCmdGrp3::class.java) } catch (e: Exception) { null }
                    listener.onSuccess(oResponse, model, alertModel, baseAlertModel)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The failure is reported with lookupTChkStkProdPalletIdUrl and null params.
            listener.onFailure(lookupTChkStkProdPalletIdUrl, null, e)
        }
    }
    // endregion
}
