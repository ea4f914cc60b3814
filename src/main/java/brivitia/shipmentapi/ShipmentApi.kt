/*
 * Wraps the shipment module's HTTP endpoints so that screens get typed results instead of raw
 * JSON. Each public method writes its request model to JSON text with Gson, converts that text to
 * a JSONObject and posts it through ApiHandler. It also supplies a core listener that adapts the
 * raw callbacks to the caller's OnApiAlertHandlerListener. On success, the response's "Data"
 * member is read three separate ways: as an alert list from Data.Alert, as the method's own
 * response type, and as a BaseCmdGrp3. Each read is guarded on its own, so one bad parse does not
 * block the others. Failure and other-code callbacks pass through unchanged, and the only state
 * kept is the URL strings built at construction.
 */
package brivitia.shipmentapi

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
import brivitia.shipmentapi.lookup.LookupTShipDetShipRefIdModel
import brivitia.shipmentapi.lookup.LookupTShipPackTypPackTypIdModel
import brivitia.shipmentapi.lookuplisting.LookupListingCfmTypModel

/**
 * The shipment module id goes to BaseApi first, then objId and then pointId, which is the reverse
 * of this constructor's own parameter order, so positional calls must put pointId first.
 */
class ShipmentApi(
    pointId: Int? = null,
    objId: Int? = null
) : BaseApi(
    Module.SHIPMENT.id,
    objId,
    pointId
) {
    //#region API URL
    private val lookupTShipDetShipRefIdUrl = baseUrlAPI + moduleId + "/Lookup/TShipDet/Ship_Ref_Id"
    /**
     * These strings are concatenated from baseUrlAPI and moduleId once, while the instance is
     * being constructed, so later changes to either value do not reach them.
     */
    private val lookupTShipPackTypPackTypIdUrl = baseUrlAPI + moduleId + "/Lookup/TShipPackTyp/Pack_Typ_Id"
    /**
     * The Lookup_Listing path is posted exactly like the Lookup paths; only the URL and the
     * expected response type differ.
     */
    private val lookupListingCfmTypUrl = baseUrlAPI + moduleId + "/Lookup_Listing/Cfm_Typ"
    //#endregion

    //#region API

    /**
     * Post Cmd Grp3
     *
     * @param context Context Use for showing UI
     * @param request Request object
     * @param listener Callback of API processing
     * @param showLoading Show loading
     * @param delayMS Delay in milliseconds
     */
    fun cmdGrp3(context: Context, request: CmdGrp3Model.Request, listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        // Anything thrown while serializing or queuing the post is caught here and reported as
        // listener.onFailure with cmdGrp3Url and null params, so the caller gets a callback
        // instead of an exception.
        try {
            val body = gsonCreate().toJson(request)
            // ApiHandler.post takes a JSONObject, so the Gson text is parsed again. If that text
            // is not a JSON object, the JSONException is swallowed and the post still goes ahead
            // with null params.
            val params = try {
                JSONObject(body)
            } catch (e: JSONException) {
                null
            }
            // context, showLoading and delayMS are handed to ApiHandler unchanged; this class does
            // nothing with the loading flag or the delay itself.
            ApiHandler.instance(context).post(
                cmdGrp3Url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    // Failures are forwarded with the url and params that ApiHandler reports, not
                    // with the values built above.
                    override fun onFailure(url: String, params: JSONObject? , e: Exception){
                        listener.onFailure(url, params, e)
                    }
                    // Responses outside the success path arrive as a VolleyError and are forwarded
                    // as is, with no alert or data parsing.
                    override fun onOtherCode(url: String, params: JSONObject? , e: VolleyError){
                        listener.onOtherCode(url, params, e)
                    }
                    // All four arguments of listener.onSuccess are built from json. Each parse has
                    // its own try, so any of data, alerts or baseCmdGrp3 can fail while the others
                    // still succeed.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        //Get Alerts
                        var response: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        try {
                            // When json is null, response keeps its initial empty array, so the
                            // alert list ends up empty rather than null.
                            if (json != null) {
                                // Data is parsed as a JSONObject and its Alert member is
                                // deserialized as an array. A missing Alert key, a Data that is
                                // not an object, or an Alert that is not an array throws, and the
                                // inner catch turns any of these into null.
                                response = try {
                                    gsonCreate().fromJson(
                                        JSONObject(json.get("Data").toString()).get("Alert").toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            response = arrayOf()
                        }

                        //Get Entry Data
                        val dataJson = (json?.get("Data")).toString()
                        // If json is null, json?.get("Data") is null and toString() turns it into
                        // the text "null", which is what Gson then receives.
                        val data = try{
                            gsonCreate().fromJson(
                                dataJson,
                                CmdGrp3Model.Response::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Response alerts
                        val baseResponseAlert = BaseResponseAlert()
                        // Both empty outcomes lead to an empty list, so alerts is never null. For
                        // example, Data {"Alert":[a,b]} gives 2 alerts, and Data with no Alert key
                        // gives 0.
                        baseResponseAlert.alerts = java.util.ArrayList(
                                (response?.asList() ?: java.util.ArrayList()) as Collection<BaseResponseAlert.AlertBean>
                            )

                        //Group 3
                        val grp3Json = (json?.get("Data")).toString()
                        // The same Data text is read a second time as BaseCmdGrp3, so fields
                        // shared by both shapes fill data and baseCmdGrp3 alike, and either one
                        // can be null independently of the other.
                        val baseCmdGrp3 = try{
                            gsonCreate().fromJson(
                                grp3Json,
                                BaseCmdGrp3::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Return
                        listener.onSuccess(oResponse, data, baseResponseAlert, baseCmdGrp3)


                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // The URL reported here is cmdGrp3Url; params is null because the parsed body is out
            // of scope in this catch.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Post command
     *
     * @param context Context Use for showing UI
     * @param request Request object
     * @param listener Callback of API processing
     * @param showLoading Show loading
     * @param delayMS Delay in milliseconds
     */
    fun command(context: Context, request: CommandModel.Request, listener: OnApiAlertHandlerListener<CommandModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        // Same flow as cmdGrp3, posted to commandUrl and typed as CommandModel.Response.
        try {
            val body = gsonCreate().toJson(request)
            // A request that Gson does not write as a JSON object leaves params null, and the
            // command is still posted.
            val params = try {
                JSONObject(body)
            } catch (e: JSONException) {
                null
            }
            // The anonymous listener passed here only adapts callbacks; it keeps no state between
            // calls, so each post gets its own instance.
            ApiHandler.instance(context).post(
                commandUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject? , e: Exception){
                        listener.onFailure(url, params, e)
                    }
                    override fun onOtherCode(url: String, params: JSONObject? , e: VolleyError){
                        listener.onOtherCode(url, params, e)
                    }
                    // Success handling does not look at oResponse; it is passed to the caller
                    // untouched along with the parsed values.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        //Get Alerts
                        var response: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                // Alerts are read from inside Data, not from the top level of
                                // json, so a top-level Alert member would be ignored.
                                response = try {
                                    gsonCreate().fromJson(
                                        JSONObject(json.get("Data").toString()).get("Alert").toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            response = arrayOf()
                        }

                        //Get Entry Data
                        val dataJson = (json?.get("Data")).toString()
                        // A Data that Gson cannot map to CommandModel.Response yields null data,
                        // while alerts and baseCmdGrp3 are still filled if their own parses work.
                        val data = try{
                            gsonCreate().fromJson(
                                dataJson,
                                CommandModel.Response::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Response alerts
                        val baseResponseAlert = BaseResponseAlert()
                        // The array from Gson is copied into a new ArrayList, so later changes to
                        // alerts do not write back into the parsed array.
                        baseResponseAlert.alerts = java.util.ArrayList(
                                (response?.asList() ?: java.util.ArrayList()) as Collection<BaseResponseAlert.AlertBean>
                            )

                        //Group 3
                        val grp3Json = (json?.get("Data")).toString()
                        // BaseCmdGrp3 is read from the full Data text, the same text already
                        // parsed for data above.
                        val baseCmdGrp3 = try{
                            gsonCreate().fromJson(
                                grp3Json,
                                BaseCmdGrp3::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Return
                        listener.onSuccess(oResponse, data, baseResponseAlert, baseCmdGrp3)


                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Synchronous errors report commandUrl with null params through onFailure, the same
            // method ApiHandler failures use.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * POST Listing
     *
     * @param context Context
     * @param request Request object
     * @param listener Handle result
     * @param showLoading Show loading progressbar
     * @param delayMS Delay in milliseconds
     */
    fun listing(context: Context, request: ListingModel.Request, listener: OnApiAlertHandlerListener<ListingModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        // Same flow as command, posted to listingUrl and typed as ListingModel.Response.
        try {
            val body = gsonCreate().toJson(request)
            // A params value of null here comes only from a JSONException; other errors raised
            // during serialization fall through to the outer catch.
            val params = try {
                JSONObject(body)
            } catch (e: JSONException) {
                null
            }
            // The same ApiHandler instance obtained from context carries every method in this
            // class.
            ApiHandler.instance(context).post(
                listingUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject? , e: Exception){
                        listener.onFailure(url, params, e)
                    }
                    override fun onOtherCode(url: String, params: JSONObject? , e: VolleyError){
                        listener.onOtherCode(url, params, e)
                    }
                    // The result is delivered in a fixed order: alerts, then data, then
                    // baseCmdGrp3, all before the single listener.onSuccess call.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        //Get Alerts
                        var response: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                // The gsonCreate() result is requested separately for each parse
                                // rather than shared across the method.
                                response = try {
                                    gsonCreate().fromJson(
                                        JSONObject(json.get("Data").toString()).get("Alert").toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            response = arrayOf()
                        }

                        //Get Entry Data
                        val dataJson = (json?.get("Data")).toString()
                        // With a Data such as {"Alert":[],…}, data is the ListingModel.Response
                        // filled from the remaining fields, and alerts has 0 entries.
                        val data = try{
                            gsonCreate().fromJson(
                                dataJson,
                                ListingModel.Response::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Response alerts
                        val baseResponseAlert = BaseResponseAlert()
                        // The cast to Collection only widens the type of the list for the
                        // ArrayList constructor; the elements are unchanged.
                        baseResponseAlert.alerts = java.util.ArrayList(
                                (response?.asList() ?: java.util.ArrayList()) as Collection<BaseResponseAlert.AlertBean>
                            )

                        //Group 3
                        val grp3Json = (json?.get("Data")).toString()
                        // If json was null, grp3Json is also the text "null", just as dataJson is
                        // above.
                        val baseCmdGrp3 = try{
                            gsonCreate().fromJson(
                                grp3Json,
                                BaseCmdGrp3::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Return
                        listener.onSuccess(oResponse, data, baseResponseAlert, baseCmdGrp3)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Errors thrown before the post is queued report listingUrl with null params.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * POST Lookup Listing Cfm Typ
     *
     * @param context Context
     * @param request Request object
     * @param listener Handle result
     * @param showLoading Show loading progressbar
     * @param delayMS Delay in milliseconds
     */
    fun lookupListingCfmTyp(context: Context, request: LookupListingCfmTypModel.Request, listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        // Unlike the methods above, the listener here expects an array of
        // LookupListingCfmTypModel.Response, so Data is expected to be a JSON array.
        try {
            val body = gsonCreate().toJson(request)
            val params = try {
                JSONObject(body)
            } catch (e: JSONException) {
                null
            }
            // Posted to lookupListingCfmTypUrl, the only Lookup_Listing path built in this class.
            ApiHandler.instance(context).post(
                lookupListingCfmTypUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject? , e: Exception){
                        listener.onFailure(url, params, e)
                    }
                    override fun onOtherCode(url: String, params: JSONObject? , e: VolleyError){
                        listener.onOtherCode(url, params, e)
                    }
                    // When Data is a JSON array, JSONObject(Data) throws in the alert step, so
                    // alerts is empty. BaseCmdGrp3 cannot be read from an array either, so it
                    // comes back null through its catch.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        //Get Alerts
                        var response: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                // For a lookup, a non-empty alert list needs Data to be an object
                                // holding an Alert array, but such a Data then fails the array
                                // parse below.
                                response = try {
                                    gsonCreate().fromJson(
                                        JSONObject(json.get("Data").toString()).get("Alert").toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            response = arrayOf()
                        }

                        //Get Entry Data
                        val dataJson = (json?.get("Data")).toString()
                        // Gson maps a JSON array to the Response array. An object Data makes Gson
                        // throw, and the catch sets data to null.
                        val data = try{
                            gsonCreate().fromJson(
                                dataJson,
                                Array<LookupListingCfmTypModel.Response>::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Response alerts
                        val baseResponseAlert = BaseResponseAlert()
                        // Alerts are built the same way as in the other methods, so a list is
                        // always passed, even when it is empty.
                        baseResponseAlert.alerts = java.util.ArrayList(
                                (response?.asList() ?: java.util.ArrayList()) as Collection<BaseResponseAlert.AlertBean>
                            )

                        //Group 3
                        val grp3Json = (json?.get("Data")).toString()
                        // For the usual array-shaped Data, this parse fails and baseCmdGrp3 is
                        // null.
                        val baseCmdGrp3 = try{
                            gsonCreate().fromJson(
                                grp3Json,
                                BaseCmdGrp3::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Return
                        listener.onSuccess(oResponse, data, baseResponseAlert, baseCmdGrp3)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Synchronous errors report lookupListingCfmTypUrl with null params.
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

    /**
     * POST Lookup T Ship Det Ship Ref Id
     *
     * @param context Context
     * @param request Request object
     * @param listener Handle result
     * @param showLoading Show loading progressbar
     * @param delayMS Delay in milliseconds
     */
    fun lookupTShipDetShipRefId(context: Context, request: LookupTShipDetShipRefIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTShipDetShipRefIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        // Same flow as lookupListingCfmTyp, posted to lookupTShipDetShipRefIdUrl, with the
        // response read as an array of LookupTShipDetShipRefIdModel.Response.
        try {
            val body = gsonCreate().toJson(request)
            val params = try {
                JSONObject(body)
            } catch (e: JSONException) {
                null
            }
            // The lookup request is posted rather than sent as a query, so all of its filter
            // fields travel in params.
            ApiHandler.instance(context).post(
                lookupTShipDetShipRefIdUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject? , e: Exception){
                        listener.onFailure(url, params, e)
                    }
                    override fun onOtherCode(url: String, params: JSONObject? , e: VolleyError){
                        listener.onOtherCode(url, params, e)
                    }
                    // Each success produces a new BaseResponseAlert, so no alert list is shared
                    // between calls.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        //Get Alerts
                        var response: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                // An array-shaped Data makes the JSONObject constructor throw
                                // here, and alerts ends up with 0 entries.
                                response = try {
                                    gsonCreate().fromJson(
                                        JSONObject(json.get("Data").toString()).get("Alert").toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            response = arrayOf()
                        }

                        //Get Entry Data
                        val dataJson = (json?.get("Data")).toString()
                        // A Data of [x,y,z] gives a 3-element array, and an empty array [] gives a
                        // 0-element array rather than null.
                        val data = try{
                            gsonCreate().fromJson(
                                dataJson,
                                Array<LookupTShipDetShipRefIdModel.Response>::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Response alerts
                        val baseResponseAlert = BaseResponseAlert()
                        // The response variable being null after a failed parse still gives an
                        // empty list here.
                        baseResponseAlert.alerts = java.util.ArrayList(
                                (response?.asList() ?: java.util.ArrayList()) as Collection<BaseResponseAlert.AlertBean>
                            )

                        //Group 3
                        val grp3Json = (json?.get("Data")).toString()
                        // The object parse of an array-shaped Data is caught, so the caller gets
                        // null baseCmdGrp3 rather than an error.
                        val baseCmdGrp3 = try{
                            gsonCreate().fromJson(
                                grp3Json,
                                BaseCmdGrp3::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Return
                        listener.onSuccess(oResponse, data, baseResponseAlert, baseCmdGrp3)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // lookupTShipDetShipRefIdUrl is reported with null params for errors raised while
            // starting the request.
            listener.onFailure(lookupTShipDetShipRefIdUrl, null, e)
        }
    }

    /**
     * POST Lookup T Ship Pack Typ Pack Typ Id
     *
     * @param context Context
     * @param request Request object
     * @param listener Handle result
     * @param showLoading Show loading progressbar
     * @param delayMS Delay in milliseconds
     */
    fun lookupTShipPackTypPackTypId(context: Context, request: LookupTShipPackTypPackTypIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTShipPackTypPackTypIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        // Same flow again, posted to lookupTShipPackTypPackTypIdUrl, with the response read as an
        // array of LookupTShipPackTypPackTypIdModel.Response.
        try {
            val body = gsonCreate().toJson(request)
            val params = try {
                JSONObject(body)
            } catch (e: JSONException) {
                null
            }
            // ApiHandler decides when the success, failure or other-code callback runs; this
            // method only supplies the adapter.
            ApiHandler.instance(context).post(
                lookupTShipPackTypPackTypIdUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject? , e: Exception){
                        listener.onFailure(url, params, e)
                    }
                    override fun onOtherCode(url: String, params: JSONObject? , e: VolleyError){
                        listener.onOtherCode(url, params, e)
                    }
                    // Only the success path parses anything; the two other callbacks forward their
                    // arguments directly.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        //Get Alerts
                        var response: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        try {
                            if (json != null) {
                                response = try {
                                    gsonCreate().fromJson(
                                        JSONObject(json.get("Data").toString()).get("Alert").toString(),
                                        Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        } catch (e: Exception) {
                            response = arrayOf()
                        }

                        //Get Entry Data
                        val dataJson = (json?.get("Data")).toString()
                        // The data parse is independent of the alert parse, so a failed alert read
                        // never stops the array from being returned.
                        val data = try{
                            gsonCreate().fromJson(
                                dataJson,
                                Array<LookupTShipPackTypPackTypIdModel.Response>::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Response alerts
                        val baseResponseAlert = BaseResponseAlert()
                        baseResponseAlert.alerts = java.util.ArrayList(
                                (response?.asList() ?: java.util.ArrayList()) as Collection<BaseResponseAlert.AlertBean>
                            )

                        //Group 3
                        val grp3Json = (json?.get("Data")).toString()
                        // A null baseCmdGrp3 is passed straight to the caller; nothing here
                        // substitutes a default object.
                        val baseCmdGrp3 = try{
                            gsonCreate().fromJson(
                                grp3Json,
                                BaseCmdGrp3::class.java
                            )
                        }catch (e: Exception) {
                            null
                        }

                        //Return
                        listener.onSuccess(oResponse, data, baseResponseAlert, baseCmdGrp3)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Errors thrown before queuing report lookupTShipPackTypPackTypIdUrl with null params
            // through listener.onFailure.
            listener.onFailure(lookupTShipPackTypPackTypIdUrl, null, e)
        }
    }

    //#endregion

}
