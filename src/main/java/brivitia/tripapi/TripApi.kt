/*
 * Wraps one backend module's endpoints as callback-style calls: each public method serializes its
 * request object to JSON, posts it through the shared ApiHandler for the given Context, and relays
 * the result to an OnApiAlertHandlerListener. On success, the reply's "Data" member is read three
 * separate times: once for an Alert array, once for the endpoint's typed response (a single object
 * or an array), and once as a BaseCmdGrp3. All three then go to the listener together. Failures,
 * other status codes and exceptions thrown while building the call are forwarded instead. The
 * methods share only the URL fields built at construction, and nothing else here persists between
 * calls, so they may be called in any order.
 */
package brivitia.tripapi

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
import brivitia.tripapi.lookup.LookupListingCfmTypModel
import brivitia.tripapi.lookup.LookupTTripDriverIdModel
import brivitia.tripapi.lookup.LookupTTripPackTypPackTypIdModel
import brivitia.tripapi.lookup.LookupTTripPackTypPackTypUomIdModel
import brivitia.tripapi.lookup.LookupTTripShipRouteldModel
import brivitia.tripapi.lookup.LookupTTripShipShipIdModel
import brivitia.tripapi.lookup.LookupTTripVehicleIdModel
import brivitia.tripapi.lookup.LookupTTripVehicleTypIdxModel
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

/**
 * The superclass receives Module.TRIP.id as the module id, then objId, then pointId. This
 * constructor lists pointId first and objId second, so callers passing positional arguments must
 * mind that order; named arguments avoid swapping them. Both default to null.
 */
class TripApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.TRIP.id, objId, pointId) {

    /**
     * The lookup URLs below embed this prefix, so it must stay declared above them, because
     * property initializers run in declaration order. The superclass constructor finishes before
     * these initializers run, so baseUrlAPI and moduleId already hold whatever it assigned.
     */
    private val baseLookupUrl = "${baseUrlAPI}$moduleId/Lookup/"
    /**
     * With module id M, this resolves to baseUrlAPI followed by "M/Lookup/TTripShip/Ship_Id". Only
     * lookupTripShipShipId posts to it.
     */
    private val lookupTTripShipShipIdUrl = "${baseLookupUrl}TTripShip/Ship_Id"
    /**
     * Target of lookupTTripPackTypPackTypUomId, under the same Lookup prefix as the pack-type id
     * lookup on the next line.
     */
    private val lookupTTripPackTypPackTypUomIdUrl = "${baseLookupUrl}TTripPackTyp/Pack_Typ_Uom_Id"
    private val lookupTTripPackTypPackTypIdUrl = "${baseLookupUrl}TTripPackTyp/Pack_Typ_Id"
    /**
     * Target of lookupTTripVehicleId. With module id M, it ends in "M/Lookup/TTrip/Vehicle_Id".
     */
    private val lookupTTripVehicleIdUrl = "${baseLookupUrl}TTrip/Vehicle_Id"
    /**
     * Unlike the Lookup fields, this URL and the two after it are built directly from baseUrlAPI
     * and moduleId, without the "/Lookup/" segment.
     */
    private val lookupVLookupShipProdPackUrl = "${baseUrlAPI}$moduleId/X_402101_VLookupShipProdPack"
    private val delTripShipProdPackUrl = "${baseUrlAPI}$moduleId/X_402101_DelTripShipProdPack"
    /**
     * Uses a "Lookup_Listing" path segment rather than the baseLookupUrl prefix. Only
     * lookupListingCfmTyp posts to it.
     */
    private val lookupListingCfmTypUrl = "${baseUrlAPI}$moduleId/Lookup_Listing/Cfm_Typ"
    private val lookupTTripVehicleTypIdxUrl = "${baseLookupUrl}TTrip/Vehicle_Typ_Idx"
    /**
     * Posted to by lookupTTripDriverId, even though this field's name ends in Idx.
     */
    private val lookupTTripDriverIdxUrl = "${baseLookupUrl}TTrip/Driver_Id"
    /**
     * Target of lookupTTripShipRouteId, on the TTrip resource rather than TTripShip.
     */
    private val lookupTTripShipRouteIdUrl = "${baseLookupUrl}TTrip/Ship_Route_Id"
    /**
     * Posts a CmdGrp1Model.Request to cmdGrp1Url and reports back only through the listener; the
     * method itself returns nothing. showLoading and delayMS go unchanged to ApiHandler.post and
     * default to false and 0.
     */
    fun cmdGrp1(
        context: Context,
        request: CmdGrp1Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        // Anything thrown while serializing the request or handing it to ApiHandler is caught at
        // the bottom and reported as onFailure, so callers see one failure path for both setup and
        // network errors.
        try {
            // The request object becomes a JSON string first and is then reparsed into a
            // JSONObject, because post takes a JSONObject rather than a model.
            val requestJson = gsonCreate().toJson(request)
            // If the text is not a JSON object, for example a request serialized as "null" or as
            // an array, the JSONException is swallowed and the call still goes out with null
            // params.
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            // The ApiHandler obtained for this Context performs the POST. The trailing arguments
            // pass the Context again, an empty string, and the caller's loading and delay options.
            ApiHandler.instance(context)
                .post(cmdGrp1Url, params, object : BaseOnApiHandlerCoreListener {

                    // Failures pass straight to the caller with the URL and params that ApiHandler
                    // reports, not the ones built above.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // A VolleyError for a code handled outside onSuccess is forwarded untouched.
                    // No alert or model parsing happens on this path.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // All three outputs are decoded independently from the same "Data" member, so
                    // one failing parse does not stop the others.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        // Stays null unless the nested parse succeeds. A null here later becomes
                        // an empty alerts list, not a null one.
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            // Data is converted to text and reparsed with JSONObject so that its
                            // "Alert" member can be fetched. A null json (text "null"), a missing
                            // Data key, a Data that is an array, or a missing "Alert" key all
                            // throw inside this try and leave alert null.
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        // When json is null, the safe call yields null and toString() turns it
                        // into the text "null", which is what the model parse receives.
                        val data = json?.get("Data").toString()
                        // Any parse exception becomes a null model rather than a failure callback,
                        // so onSuccess can deliver a null model.
                        val model = try{gsonCreate().fromJson(data, CmdGrp1Model.Response::class.java)}
                        catch (e: Exception){null}
                        // The alert wrapper passed here is never null. For example, Data
                        // {"Alert":[{...},{...}]} gives a two-element alerts list, while Data
                        // without Alert gives an empty one.
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            // A fresh ArrayList is built from the array's list view, so the
                            // wrapper holds its own mutable list. The elvis falls back to an empty
                            // list when alert is null.
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                // The same Data text is read a third time as BaseCmdGrp3. Any
                                // failure yields null, so listeners must accept a null fourth
                                // argument.
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Only the URL is known at this point, so params is reported as null even if the
            // JSONObject was already built before the exception.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }

    /**
     * Follows the same request and response handling as cmdGrp1, aimed at cmdGrp3Url with the
     * CmdGrp3Model types. In onSuccess, the same Data is decoded both as CmdGrp3Model.Response and
     * as BaseCmdGrp3.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            // A null params still reaches post; what gets sent in that case is decided inside
            // ApiHandler.
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(cmdGrp3Url, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // When the model or BaseCmdGrp3 parse throws, the caller still receives
                    // onSuccess, with null in that slot; a broken payload therefore does not reach
                    // the failure callbacks.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // The target is a single CmdGrp3Model.Response, so Data is expected to be
                        // a JSON object here, the same shape the alert step needs.
                        val model = try{gsonCreate().fromJson(data, CmdGrp3Model.Response::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Reported against cmdGrp3Url so the caller can tell which endpoint failed.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Posts a CommandModel.Request to commandUrl, with the same three decodes of Data on success
     * and the same failure routing as cmdGrp1.
     */
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(commandUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Data {"Alert":[]} yields an empty alerts list through a successful parse,
                    // the same result as when Alert is absent, so alerts alone cannot tell the two
                    // apart.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // The whole Data text is given to this parse, Alert member included, so
                        // the model and the alerts are filled from the same object.
                        val model = try{gsonCreate().fromJson(data, CommandModel.Response::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this call are reported against commandUrl.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Sends a DelTripShipProdPackModel.Request to the X_402101_DelTripShipProdPack path, which is
     * built outside the Lookup prefix. Like every method here it uses post, and it decodes Data as
     * a single response object.
     */
    fun delTripShipProdPack(
        context: Context,
        request: DelTripShipProdPackModel.Request,
        listener: OnApiAlertHandlerListener<DelTripShipProdPackModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            // If the request serializes to something other than a JSON object, params is null, but
            // the request is still handed to ApiHandler.
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(delTripShipProdPackUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Alerts and model are parsed independently, so any server Alert entries still
                    // reach the caller when the response model cannot be read.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // The result is a single DelTripShipProdPackModel.Response, or null if the
                        // parse throws.
                        val model = try{gsonCreate().fromJson(data, DelTripShipProdPackModel.Response::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Errors from building or enqueuing this call are reported against
            // delTripShipProdPackUrl.
            listener.onFailure(delTripShipProdPackUrl, null, e)
        }
    }

    /**
     * Posts a ListingModel.Request to listingUrl and decodes Data as one ListingModel.Response
     * object, not an array as the T-prefixed lookups do.
     */
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(listingUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Because Data is an object for this call, the alert step can succeed and
                    // deliver the Alert entries alongside the listing model.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // A null model here means the parse threw; the alerts and BaseCmdGrp3
                        // slots are still filled independently.
                        val model = try{gsonCreate().fromJson(data, ListingModel.Response::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this call are reported against listingUrl with null params.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * The first of the array-returning calls. The listener is typed to
     * Array<LookupListingCfmTypModel.Response>, and the request goes to the Lookup_Listing/Cfm_Typ
     * path.
     */
    fun lookupListingCfmTyp(
        context: Context,
        request: LookupListingCfmTypModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupListingCfmTypUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // With an array-shaped Data such as [{...},{...}], the JSONObject constructor
                    // in the alert step throws because the text does not start with '{'. Such
                    // replies therefore always carry an empty alerts list, and the entries arrive
                    // only through the model parse.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // Deserializing to an array class yields a typed Array directly. If the
                        // parse throws, the listener gets null instead of an empty array.
                        val model = try{gsonCreate().fromJson(data, Array<LookupListingCfmTypModel.Response>::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                // For array replies this parse receives array text. Whatever it
                                // throws is caught, and null is passed as the fourth argument.
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this lookup are reported against lookupListingCfmTypUrl.
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

    /**
     * Posts to the TTrip/Driver_Id lookup, through lookupTTripDriverIdxUrl, and returns an array
     * of LookupTTripDriverIdModel.Response.
     */
    fun lookupTTripDriverId(
        context: Context,
        request: LookupTTripDriverIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTTripDriverIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupTTripDriverIdxUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        // If Data is the JSON literal null, get returns the org.json null
                        // sentinel, whose text is "null". The parse then sees the same input as
                        // when json itself is null.
                        val data = json?.get("Data").toString()
                        val model = try{gsonCreate().fromJson(data, Array<LookupTTripDriverIdModel.Response>::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Reported against lookupTTripDriverIdxUrl, the field this method posts to.
            listener.onFailure(lookupTTripDriverIdxUrl, null, e)
        }
    }

    /**
     * Posts to the TTripPackTyp/Pack_Typ_Id lookup and returns an array of
     * LookupTTripPackTypPackTypIdModel.Response, with the same empty-alerts outcome for array
     * replies as the other array lookups.
     */
    fun lookupTTripPackTypPackTypId(
        context: Context,
        request: LookupTTripPackTypPackTypIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTTripPackTypPackTypIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupTTripPackTypPackTypIdUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // An empty Data array [] parses to a zero-length array, which differs from
                        // the null given when parsing throws. Callers can use this to separate no
                        // rows from an unreadable reply.
                        val model = try{gsonCreate().fromJson(data, Array<LookupTTripPackTypPackTypIdModel.Response>::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this lookup are reported against lookupTTripPackTypPackTypIdUrl.
            listener.onFailure(lookupTTripPackTypPackTypIdUrl, null, e)
        }
    }

    /**
     * The same kind of array lookup as lookupTTripPackTypPackTypId, aimed at Pack_Typ_Uom_Id and
     * with its own request and response types.
     */
    fun lookupTTripPackTypPackTypUomId(
        context: Context,
        request: LookupTTripPackTypPackTypUomIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTTripPackTypPackTypUomIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupTTripPackTypPackTypUomIdUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // onSuccess only reshapes the reply and touches no fields, so overlapping
                    // calls to this lookup do not disturb each other inside this class.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // Each element is mapped onto
                        // LookupTTripPackTypPackTypUomIdModel.Response; a single malformed element
                        // makes the whole parse throw, and the model becomes null.
                        val model = try{gsonCreate().fromJson(data, Array<LookupTTripPackTypPackTypUomIdModel.Response>::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this lookup are reported against lookupTTripPackTypPackTypUomIdUrl.
            listener.onFailure(lookupTTripPackTypPackTypUomIdUrl, null, e)
        }
    }

    /**
     * Posts a LookupTTripShipRouteldModel.Request to the TTrip/Ship_Route_Id lookup and returns an
     * array of LookupTTripShipRouteldModel.Response.
     */
    fun lookupTTripShipRouteId(
        context: Context,
        request: LookupTTripShipRouteldModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTTripShipRouteldModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupTTripShipRouteIdUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // The array type must match the listener's generic type above, because the
                        // result is passed to onSuccess unchecked.
                        val model = try{gsonCreate().fromJson(data, Array<LookupTTripShipRouteldModel.Response>::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this lookup are reported against lookupTTripShipRouteIdUrl.
            listener.onFailure(lookupTTripShipRouteIdUrl, null, e)
        }
    }

    /**
     * Posts to the TTrip/Vehicle_Id lookup and returns an array of
     * LookupTTripVehicleIdModel.Response.
     */
    fun lookupTTripVehicleId(
        context: Context,
        request: LookupTTripVehicleIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTTripVehicleIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupTTripVehicleIdUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Alerts stay empty whenever Data is an array, so this lookup's results come
                    // only through the model and BaseCmdGrp3 slots.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // Example: Data [{...}] gives a one-element array, while a Data object
                        // instead of an array makes the parse throw and the model null.
                        val model = try{gsonCreate().fromJson(data, Array<LookupTTripVehicleIdModel.Response>::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this lookup are reported against lookupTTripVehicleIdUrl.
            listener.onFailure(lookupTTripVehicleIdUrl, null, e)
        }
    }

    /**
     * Posts to the TTrip/Vehicle_Typ_Idx lookup and returns an array of
     * LookupTTripVehicleTypIdxModel.Response.
     */
    fun lookupTTripVehicleTypIdx(
        context: Context,
        request: LookupTTripVehicleTypIdxModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTTripVehicleTypIdxModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupTTripVehicleTypIdxUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // Only this slot depends on the response type; the alert and BaseCmdGrp3
                        // decodes are identical across all methods.
                        val model = try{gsonCreate().fromJson(data, Array<LookupTTripVehicleTypIdxModel.Response>::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this lookup are reported against lookupTTripVehicleTypIdxUrl.
            listener.onFailure(lookupTTripVehicleTypIdxUrl, null, e)
        }
    }

    /**
     * Posts a LookupTTripShipShipIdModel.Request to the TTripShip/Ship_Id lookup and returns an
     * array of its Response type.
     */
    fun lookupTripShipShipId(
        context: Context,
        request: LookupTTripShipShipIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTTripShipShipIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupTTripShipShipIdUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // A null model with a non-empty alerts list can only arise when Data is an
                        // object, since array replies always leave alerts empty.
                        val model = try{gsonCreate().fromJson(data, Array<LookupTTripShipShipIdModel.Response>::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this lookup are reported against lookupTTripShipShipIdUrl.
            listener.onFailure(lookupTTripShipShipIdUrl, null, e)
        }
    }

    /**
     * Posts to the X_402101_VLookupShipProdPack path outside the Lookup prefix. Unlike the
     * T-prefixed lookups, it decodes Data as a single LookupVLookupShipProdPackModel.Response
     * object.
     */
    fun lookupVLookupShipProdPack(
        context: Context,
        request: LookupVLookupShipProdPackModel.Request,
        listener: OnApiAlertHandlerListener<LookupVLookupShipProdPackModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val params = try { JSONObject(requestJson) } catch (e: JSONException) { null }
            ApiHandler.instance(context)
                .post(lookupVLookupShipProdPackUrl, params, object : BaseOnApiHandlerCoreListener {

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Because Data is read as an object here, the Alert array can be extracted, so
                    // this lookup can report server alerts alongside its result.
                    override fun onSuccess(serviceResponse: ServiceResponse, json: JSONObject?) {
                        var alert: Array<BaseResponseAlert.AlertBean>?=null
                        try{
                            alert = gsonCreate().fromJson(
                                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        }catch (e: Exception){}
                        val data = json?.get("Data").toString()
                        // A Data array would make this object parse throw, leaving a null model
                        // while the listener still gets onSuccess.
                        val model = try{gsonCreate().fromJson(data, LookupVLookupShipProdPackModel.Response::class.java)}
                        catch (e: Exception){null}
                        listener.onSuccess(serviceResponse, model, BaseResponseAlert().apply{
                            alerts = ArrayList(alert?.asList() ?: arrayListOf())
                        }, json?.get("Data").toString().let { cmdGrp3Data ->
                            try{
                                gsonCreate().fromJson(cmdGrp3Data, BaseCmdGrp3::class.java)
                            }catch (e: Exception){null}
                        })
                    }
                }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // Setup errors for this call are reported against lookupVLookupShipProdPackUrl with
            // null params.
            listener.onFailure(lookupVLookupShipProdPackUrl, null, e)
        }
    }

}
