/*
 * Sends the trip plan compare module's requests over HTTP POST and turns the JSON replies into
 * typed models for the caller. Each of the six public methods serializes its request model to a
 * JSONObject, wraps the caller's listener in a BaseOnApiHandlerCoreListener and hands both to the
 * shared ApiHandler instance with the endpoint URL. On success, the wrapper reads the reply's
 * "Data" field three ways: as the method's own response type, as an array of alerts under
 * "Data.Alert", and as a BaseCmdGrp3. Each of these reads turns a parse error into null or an
 * empty list, so the caller's onSuccess is reached even when the reply does not fit. Failure and
 * other status callbacks go to the caller unchanged.
 */
package brivitia.tripplancompareapi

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
import brivitia.tripplancompareapi.lookup.LookupListingCfmTypModel
import brivitia.tripplancompareapi.lookup.LookupTTripPlanCompareTripPlanIdModel

/**
 * The constructor takes pointId before objId, but BaseApi receives them as objId, pointId after
 * the module id, so keep that order when editing either signature.
 */
class TripPlanCompareApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.TRIP_PLAN_COMPARE.id, objId, pointId) {
    /**
     * All lookup URLs are built from the base URL and moduleId; with moduleId 12 this ends in
     * "12/Lookup/", and the next field appends "TTripPlanCompare/Trip_Plan_Id".
     */
    private val baseLookupUrl: String = "$baseUrlAPI$moduleId/Lookup/"
    private val lookupTTripPlanCompareTripPlanIdUrl: String = "${baseLookupUrl}TTripPlanCompare/Trip_Plan_Id"
    /**
     * This URL does not go through baseLookupUrl: with moduleId 12 it ends in
     * "12/Lookup_Listing/Cfm_Typ", not under "12/Lookup/".
     */
    private val lookupListingCfmTypUrl: String = "$baseUrlAPI$moduleId/Lookup_Listing/Cfm_Typ"
    /**
     * Returns at once; the outcome arrives later through listener. showLoading and delayMS are
     * only passed through to ApiHandler.post.
     */
    fun cmdGrp1(context: Context, request:CmdGrp1Model.Request, listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>, showLoading :Boolean? = false, delayMS : Long? = 0L ){
        try {
            var json = gsonCreate().toJson(request)
            var jObject : JSONObject? = null
            // If the Gson text cannot be parsed as a JSONObject, the exception is dropped and null
            // is posted as the body.
            try { jObject = JSONObject(json) }catch (ie:JSONException){}

            var listenerBase = object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, result: JSONObject?) {
                    var alertBeans : Array<AlertBean>? = arrayOf()
                    // "Data" is parsed again as an object to reach its "Alert" array. A missing
                    // key, non-object Data or bad alert JSON is caught and leaves alertBeans as
                    // the empty array set above.
                    result?.apply { try { alertBeans = gsonCreate().fromJson(JSONObject(this["Data"].toString()) ["Alert"].toString(),  Array<AlertBean>::class.java) }catch (e:Exception){} }
                    // Data is converted to text, so a null result yields the string "null". It is
                    // parsed once into the typed response and once into BaseCmdGrp3. Either parse
                    // failing gives null for that argument, and listener.onSuccess is still
                    // called. A null alertBeans falls back to an empty alert list.
                    result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, CmdGrp1Model.Response::class.java) } catch (e:Exception){null} }.let { parsed -> listener.onSuccess(oResponse, parsed, BaseResponseAlert().apply { this.alerts = ArrayList(alertBeans?.asList()?: arrayListOf()) }, result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java) } catch (e:Exception){null} })}
                }
                // Transport and parse failures reported by ApiHandler go to the caller with the
                // URL and body ApiHandler supplies.
                override fun onFailure(url: String, jObject: JSONObject?, e: Exception) {
                    listener.onFailure(url,jObject,e)
                }
                // Non-success status codes arrive as a VolleyError and are forwarded unchanged.
                override fun onOtherCode(url: String, jObject: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url,jObject,e)
                }
            }
            ApiHandler.instance(context).post(cmdGrp1Url,jObject,listenerBase, context, "", showLoading, delayMS)
        }catch (e:Exception){
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }
    
    /**
     * Same request and reply handling as cmdGrp1; only the URL and the response type differ.
     */
    fun cmdGrp3(context: Context, request:CmdGrp3Model.Request, listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>, showLoading :Boolean? = false, delayMS : Long? = 0L ){
        try {
            var json = gsonCreate().toJson(request)
            var jObject : JSONObject? = null
            try { jObject = JSONObject(json) }catch (ie:JSONException){}

            var listenerBase = object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, result: JSONObject?) {
                    var alertBeans : Array<AlertBean>? = arrayOf()
                    // Any failure while reading alerts is swallowed here as well, so the alert
                    // list can be empty while the typed response still parses.
                    result?.apply { try { alertBeans = gsonCreate().fromJson(JSONObject(this["Data"].toString()) ["Alert"].toString(),  Array<AlertBean>::class.java) }catch (e:Exception){} }
                    // The fourth argument to onSuccess is the same Data text read as BaseCmdGrp3,
                    // independent of whether the CmdGrp3Model.Response read succeeded.
                    result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, CmdGrp3Model.Response::class.java) } catch (e:Exception){null} }.let { parsed -> listener.onSuccess(oResponse, parsed, BaseResponseAlert().apply { this.alerts = ArrayList(alertBeans?.asList()?: arrayListOf()) }, result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java) } catch (e:Exception){null} })}
                }
                override fun onFailure(url: String, jObject: JSONObject?, e: Exception) {
                    listener.onFailure(url,jObject,e)
                }
                override fun onOtherCode(url: String, jObject: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url,jObject,e)
                }
            }
            // cmdGrp3Url comes from outside this class; the catch below reports that same URL.
            ApiHandler.instance(context).post(cmdGrp3Url,jObject,listenerBase, context, "", showLoading, delayMS)
        }catch (e:Exception){
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Posts CommandModel.Request to commandUrl and delivers CommandModel.Response, with the same
     * null-on-parse-failure behaviour as the other calls.
     */
    fun command(context: Context, request:CommandModel.Request, listener: OnApiAlertHandlerListener<CommandModel.Response>, showLoading :Boolean? = false, delayMS : Long? = 0L ){
        try {
            var json = gsonCreate().toJson(request)
            var jObject : JSONObject? = null
            try { jObject = JSONObject(json) }catch (ie:JSONException){}

            var listenerBase = object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, result: JSONObject?) {
                    var alertBeans : Array<AlertBean>? = arrayOf()
                    result?.apply { try { alertBeans = gsonCreate().fromJson(JSONObject(this["Data"].toString()) ["Alert"].toString(),  Array<AlertBean>::class.java) }catch (e:Exception){} }
                    // A reply whose Data does not match CommandModel.Response still reaches
                    // onSuccess, with a null response argument.
                    result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, CommandModel.Response::class.java) } catch (e:Exception){null} }.let { parsed -> listener.onSuccess(oResponse, parsed, BaseResponseAlert().apply { this.alerts = ArrayList(alertBeans?.asList()?: arrayListOf()) }, result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java) } catch (e:Exception){null} })}
                }
                override fun onFailure(url: String, jObject: JSONObject?, e: Exception) {
                    listener.onFailure(url,jObject,e)
                }
                override fun onOtherCode(url: String, jObject: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url,jObject,e)
                }
            }
            // The same listenerBase handles success, failure and other status codes for this
            // single request.
            ApiHandler.instance(context).post(commandUrl,jObject,listenerBase, context, "", showLoading, delayMS)
        }catch (e:Exception){
            listener.onFailure(commandUrl, null, e)
        }
    }    

    /**
     * Posts a ListingModel.Request to listingUrl; the reply's Data is read as one
     * ListingModel.Response object, not as an array.
     */
    fun listing(context: Context, request:ListingModel.Request, listener: OnApiAlertHandlerListener<ListingModel.Response>, showLoading :Boolean? = false, delayMS : Long? = 0L ){
        try {
            var json = gsonCreate().toJson(request)
            var jObject : JSONObject? = null
            try { jObject = JSONObject(json) }catch (ie:JSONException){}

            var listenerBase = object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, result: JSONObject?) {
                    var alertBeans : Array<AlertBean>? = arrayOf()
                    result?.apply { try { alertBeans = gsonCreate().fromJson(JSONObject(this["Data"].toString()) ["Alert"].toString(),  Array<AlertBean>::class.java) }catch (e:Exception){} }
                    // A failed ListingModel.Response parse is passed to the caller as null rather
                    // than through onFailure.
                    result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, ListingModel.Response::class.java) } catch (e:Exception){null} }.let { parsed -> listener.onSuccess(oResponse, parsed, BaseResponseAlert().apply { this.alerts = ArrayList(alertBeans?.asList()?: arrayListOf()) }, result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java) } catch (e:Exception){null} })}
                }
                override fun onFailure(url: String, jObject: JSONObject?, e: Exception) {
                    listener.onFailure(url,jObject,e)
                }
                override fun onOtherCode(url: String, jObject: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url,jObject,e)
                }
            }
            // ApiHandler.instance(context) is fetched for each call; this class keeps no handler
            // of its own.
            ApiHandler.instance(context).post(listingUrl,jObject,listenerBase, context, "", showLoading, delayMS)
        }catch (e:Exception){
            listener.onFailure(listingUrl, null, e)
        }
    }    

    /**
     * The listener is typed for an array, so this endpoint's Data is expected to be a JSON array
     * of LookupListingCfmTypModel.Response items.
     */
    fun lookupListingCfmTyp(context: Context, request:LookupListingCfmTypModel.Request, listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>, showLoading :Boolean? = false, delayMS : Long? = 0L ){
        try {
            var json = gsonCreate().toJson(request)
            var jObject : JSONObject? = null
            try { jObject = JSONObject(json) }catch (ie:JSONException){}

            var listenerBase = object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, result: JSONObject?) {
                    var alertBeans : Array<AlertBean>? = arrayOf()
                    // When Data is a JSON array, building a JSONObject from it throws, so the
                    // alert list passed on is empty for array replies.
                    result?.apply { try { alertBeans = gsonCreate().fromJson(JSONObject(this["Data"].toString()) ["Alert"].toString(),  Array<AlertBean>::class.java) }catch (e:Exception){} }
                    // The array read gives the items. The BaseCmdGrp3 read of the same array text
                    // fails and is passed as null.
                    result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, Array<LookupListingCfmTypModel.Response>::class.java) } catch (e:Exception){null} }.let { parsed -> listener.onSuccess(oResponse, parsed, BaseResponseAlert().apply { this.alerts = ArrayList(alertBeans?.asList()?: arrayListOf()) }, result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java) } catch (e:Exception){null} })}
                }
                override fun onFailure(url: String, jObject: JSONObject?, e: Exception) {
                    listener.onFailure(url,jObject,e)
                }
                override fun onOtherCode(url: String, jObject: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url,jObject,e)
                }
            }
            // Uses lookupListingCfmTypUrl, the only URL built outside baseLookupUrl.
            ApiHandler.instance(context).post(lookupListingCfmTypUrl,jObject,listenerBase, context, "", showLoading, delayMS)
        }catch (e:Exception){
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }    

    /**
     * Like lookupListingCfmTyp, this expects Data to be an array, here of
     * LookupTTripPlanCompareTripPlanIdModel.Response items.
     */
    fun lookupTTripPlanCompareTripPlanId(context: Context, request:LookupTTripPlanCompareTripPlanIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTTripPlanCompareTripPlanIdModel.Response>>, showLoading :Boolean? = false, delayMS : Long? = 0L ){
        try {
            var json = gsonCreate().toJson(request)
            var jObject : JSONObject? = null
            try { jObject = JSONObject(json) }catch (ie:JSONException){}

            var listenerBase = object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, result: JSONObject?) {
                    var alertBeans : Array<AlertBean>? = arrayOf()
                    // For array replies this read fails just as in lookupListingCfmTyp, leaving
                    // the alert list empty.
                    result?.apply { try { alertBeans = gsonCreate().fromJson(JSONObject(this["Data"].toString()) ["Alert"].toString(),  Array<AlertBean>::class.java) }catch (e:Exception){} }
                    // A Data value that is not an array of the expected shape yields a null items
                    // argument.
                    result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, Array<LookupTTripPlanCompareTripPlanIdModel.Response>::class.java) } catch (e:Exception){null} }.let { parsed -> listener.onSuccess(oResponse, parsed, BaseResponseAlert().apply { this.alerts = ArrayList(alertBeans?.asList()?: arrayListOf()) }, result?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java) } catch (e:Exception){null} })}
                }
                override fun onFailure(url: String, jObject: JSONObject?, e: Exception) {
                    listener.onFailure(url,jObject,e)
                }
                override fun onOtherCode(url: String, jObject: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url,jObject,e)
                }
            }
            // The URL is the baseLookupUrl path plus "TTripPlanCompare/Trip_Plan_Id", built when
            // the object is created.
            ApiHandler.instance(context).post(lookupTTripPlanCompareTripPlanIdUrl,jObject,listenerBase, context, "", showLoading, delayMS)
        }catch (e:Exception){
            // Reports the same lookup URL that was about to be posted, with a null body, so the
            // caller can tell which request failed.
            listener.onFailure(lookupTTripPlanCompareTripPlanIdUrl, null, e)
        }
    }
}
