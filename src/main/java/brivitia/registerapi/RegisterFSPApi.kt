/*
 * Sends JSON POST requests for the register module through ApiHandler and turns each reply into
 * typed objects for an OnApiAlertHandlerListener. Every public method follows the same path. The
 * request model is serialized with Gson into a JSONObject and posted to a URL fixed at
 * construction. On success, the reply's "Data" value is read three times: once for its "Alert"
 * array, once as BaseCmdGrp3, and once as the method's own response type. Parsing failures never
 * reach the caller as errors; they become null objects or an empty alert list, while transport
 * failures and other codes are passed on unchanged.
 */
package brivitia.registerapi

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
import brivitia.common.model.PPTOSAdsDao
import brivitia.common.utility.gsonCreate
import brivitia.registerapi.lookup.LookupMBranchDistrictIdModel
import brivitia.registerapi.lookup.LookupMBranchProvinceIdModel
import brivitia.registerapi.lookup.LookupMBranchSDistrictIdModel
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel

/**
 * Module.REGISTER.id is handed to BaseApi as the module id, followed by objId and then pointId,
 * both nullable and defaulting to null. The URL fields below read baseUrlAPI and moduleId after
 * the BaseApi constructor has run, so each URL is fixed for the life of the instance.
 */
class RegisterFSPApi(pointId:Int? = null, objId:Int?=null) : BaseApi(Module.REGISTER.id, objId, pointId) {

    /**
     * No separator is inserted between baseUrlAPI and moduleId, so the slash between them has to
     * come from baseUrlAPI itself. Each of the four lookup URLs below appends one path segment to
     * this prefix, for example prefix + "/Province_Id".
     */
    private val baseLookURL = this.baseUrlAPI + "${this.moduleId}/Lookup/MBranch"
    private val lookupMBranchProvinceIdURL = "$baseLookURL/Province_Id"
    private val lookupMBranchDistrictIdURL = "$baseLookURL/District_Id"
    private val lookupMBranchSDistrictIdURL = "$baseLookURL/SDistrict_Id"
    private val lookupMBranchShipPlaceIdURL = "$baseLookURL/Ship_Place_Id"
    /**
     * Unlike the lookup URLs, this one hangs directly off the module id as baseUrlAPI + moduleId +
     * "/MShipPlaceTypOpenAddrCol", without the Lookup/MBranch part.
     */
    private val mMShipPlaceTypOpenAddrColURL = "${this.baseUrlAPI}${this.moduleId}/MShipPlaceTypOpenAddrCol"


    //COMMON API
    fun cmdGrp3(context: Context, request: CmdGrp3Model.Request,listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
                showLoading:Boolean?=false,delayMS:Long?=0){
        // Posts request to cmdGrp3Url and reports the outcome only through listener; nothing is
        // returned. showLoading and delayMS are passed to ApiHandler.post as given, defaulting to
        // false and 0, and either may be null.
        try{
            // The body is built by turning the request into a Gson JSON string and parsing that
            // into a JSONObject. Only a JSONException is caught there, in which case null is
            // posted as the body. Any other exception from serialization, ApiHandler.instance or
            // post falls to the outer catch instead.
            ApiHandler.instance(context).post(cmdGrp3Url,
                try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },object : BaseOnApiHandlerCoreListener{

                    // Response may be null; each response?.get("Data").toString() below then
                    // yields the text "null" rather than throwing.
                    override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {

                        /* BEGIN GET COMMON DATA  */
                        val aAlerts = try {
                            // Alerts come from Data.Alert. If Data is not a JSON object, lacks
                            // Alert, or Alert does not decode to an AlertBean array, the exception
                            // is swallowed and aAlerts is null. A null response ends the same way,
                            // because JSONObject("null") throws.
                            gsonCreate().fromJson(
                                JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        } catch (ex: Exception) {
                            null
                        }
                        // Data is kept as raw JSON text so that Gson, not org.json, decodes it
                        // into the typed response further down.
                        val responseData = response?.get("Data").toString()
                        // The alert wrapper is always created, so the listener never receives a
                        // null BaseResponseAlert; when aAlerts is null it simply carries zero
                        // alerts.
                        val oAlertResp =  run{
                            val oAlResp = BaseResponseAlert()
                            // Copying into an ArrayList gives a list that can grow or shrink,
                            // which the fixed-size view from asList cannot.
                            oAlResp.alerts =  if (aAlerts != null) ArrayList(aAlerts.asList()) else ArrayList()
                            oAlResp
                        }

                        // The same Data text is parsed again as BaseCmdGrp3. Gson fills only the
                        // fields that class declares and skips other keys, so one Data object can
                        // feed both this shared part and the method-specific response.
                        val baseCmdGrp3Data = response?.get("Data").toString()
                        val oObjBaseCmdGrp3 =   try {
                            // Gson returns null for the text "null", so a null response gives a
                            // null BaseCmdGrp3 without entering the catch.
                            gsonCreate().fromJson(baseCmdGrp3Data, BaseCmdGrp3::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                        /* END GET COMMON DATA  */

                        listener.onSuccess(oResponse,
                            try {
                                // The typed result is decoded from the full Data text, and any
                                // Gson failure turns it into null. A listener must therefore
                                // accept a null payload even on success, next to a non-null alert
                                // wrapper.
                                gsonCreate().fromJson(responseData, CmdGrp3Model.Response::class.java)
                            }catch (ex:Exception){
                                null
                            },oAlertResp,oObjBaseCmdGrp3)
                    }

                    // Passes through the url and params that ApiHandler reports, with no parsing.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // VolleyError cases that ApiHandler sends here go to the listener's
                    // onOtherCode unchanged.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }
                },context,"",showLoading, delayMS)
        }catch (e:Exception){
            // Only exceptions thrown while obtaining ApiHandler, building the body or calling post
            // land here, and params is always reported as null.
            listener.onFailure(cmdGrp3Url,null,e)
        }
    }

    /**
     * Same request and reply handling as cmdGrp3, posted to commandUrl and decoded into
     * CommandModel.Response.
     */
    fun command(context: Context, request: CommandModel.Request,listener: OnApiAlertHandlerListener<CommandModel.Response>,
                showLoading:Boolean?=false,delayMS:Long?=0){
        try{
            ApiHandler.instance(context).post(commandUrl,
                try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },object : BaseOnApiHandlerCoreListener{

                    override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {

                        /* BEGIN GET COMMON DATA  */
                        val aAlerts = try {
                            // A failed Alert parse never stops the call; it only leaves the alert
                            // list empty for this command.
                            gsonCreate().fromJson(
                                JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        } catch (ex: Exception) {
                            null
                        }
                        val responseData = response?.get("Data").toString()
                        val oAlertResp =  run{
                            val oAlResp = BaseResponseAlert()
                            oAlResp.alerts =  if (aAlerts != null) ArrayList(aAlerts.asList()) else ArrayList()
                            oAlResp
                        }

                        // Data is decoded both as BaseCmdGrp3 and as CommandModel.Response. Any
                        // field in either class without a matching key in Data is left as Gson
                        // constructs it.
                        val baseCmdGrp3Data = response?.get("Data").toString()
                        val oObjBaseCmdGrp3 =   try {
                            gsonCreate().fromJson(baseCmdGrp3Data, BaseCmdGrp3::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                        /* END GET COMMON DATA  */

                        listener.onSuccess(oResponse,
                            try {
                                // Null here means Data did not decode into CommandModel.Response,
                                // or response itself was null.
                                gsonCreate().fromJson(responseData, CommandModel.Response::class.java)
                            }catch (ex:Exception){
                                null
                            },oAlertResp,oObjBaseCmdGrp3)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }
                },context,"",showLoading, delayMS)
        }catch (e:Exception){
            // The reported url is commandUrl, so a listener shared between methods can tell which
            // call failed during setup.
            listener.onFailure(commandUrl,null,e)
        }
    }


    /**
     * Same flow as cmdGrp3, posted to getPPTOSAdsUrl with PPTOSAdsDao request and response types.
     */
    fun getPPTOSAds(context: Context, request:PPTOSAdsDao.Request,listener: OnApiAlertHandlerListener<PPTOSAdsDao.Response>,
                showLoading:Boolean?=false,delayMS:Long?=0){
        try{
            ApiHandler.instance(context).post(getPPTOSAdsUrl,
                try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },object : BaseOnApiHandlerCoreListener{

                    override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {

                        /* BEGIN GET COMMON DATA  */
                        val aAlerts = try {
                            gsonCreate().fromJson(
                                JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        } catch (ex: Exception) {
                            null
                        }
                        // Data is read once more here, after the alert pass, because each pass
                        // parses its own copy of the text.
                        val responseData = response?.get("Data").toString()
                        val oAlertResp =  run{
                            val oAlResp = BaseResponseAlert()
                            oAlResp.alerts =  if (aAlerts != null) ArrayList(aAlerts.asList()) else ArrayList()
                            oAlResp
                        }

                        val baseCmdGrp3Data = response?.get("Data").toString()
                        val oObjBaseCmdGrp3 =   try {
                            gsonCreate().fromJson(baseCmdGrp3Data, BaseCmdGrp3::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                        /* END GET COMMON DATA  */

                        listener.onSuccess(oResponse,
                            try {
                                // The PPTOSAdsDao.Response payload is null on any decode failure,
                                // while alerts and BaseCmdGrp3 are decided separately.
                                gsonCreate().fromJson(responseData, PPTOSAdsDao.Response::class.java)
                            }catch (ex:Exception){
                                null
                            },oAlertResp,oObjBaseCmdGrp3)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }
                },context,"",showLoading, delayMS)
        }catch (e:Exception){
            // Setup failures report getPPTOSAdsUrl with null params.
            listener.onFailure(getPPTOSAdsUrl,null,e)
        }
    }

    /* BEGIN API Lookup */

    fun lookupMBranchProvinceId(context: Context, request: LookupMBranchProvinceIdModel.Request,listener: OnApiAlertHandlerListener<Array<LookupMBranchProvinceIdModel.Response>>
                                ,showLoading:Boolean?=false,delayMS:Long?=0){
        // Posts to the Lookup/MBranch/Province_Id URL and expects Data to be a JSON array, decoded
        // into an array of LookupMBranchProvinceIdModel.Response.
        try{
            ApiHandler.instance(context).post(lookupMBranchProvinceIdURL,
                try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },object : BaseOnApiHandlerCoreListener{

                    override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {

                        /* BEGIN GET COMMON DATA  */
                        val aAlerts = try {
                            // When Data is a JSON array, as this lookup expects, JSONObject(Data)
                            // throws and the alert list ends up empty.
                            gsonCreate().fromJson(
                                JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        } catch (ex: Exception) {
                            null
                        }
                        val responseData = response?.get("Data").toString()
                        val oAlertResp =  run{
                            val oAlResp = BaseResponseAlert()
                            oAlResp.alerts =  if (aAlerts != null) ArrayList(aAlerts.asList()) else ArrayList()
                            oAlResp
                        }

                        val baseCmdGrp3Data = response?.get("Data").toString()
                        val oObjBaseCmdGrp3 =   try {
                            // An array also fails to decode as BaseCmdGrp3, so a normal lookup
                            // reply reaches the listener with the array, zero alerts and a null
                            // BaseCmdGrp3.
                            gsonCreate().fromJson(baseCmdGrp3Data, BaseCmdGrp3::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                        /* END GET COMMON DATA  */

                        listener.onSuccess(oResponse,
                            try {
                                // If Data is an object instead of an array, decoding fails and
                                // null is passed; an empty JSON array [] gives an empty Kotlin
                                // array, not null.
                                gsonCreate().fromJson(responseData, Array<LookupMBranchProvinceIdModel.Response>::class.java)
                            }catch (ex:Exception){
                                null
                            },oAlertResp,oObjBaseCmdGrp3)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }
                },context,"",showLoading, delayMS)
        }catch (e:Exception){
            // Setup failures report the province lookup URL with null params.
            listener.onFailure(lookupMBranchProvinceIdURL,null,e)
        }
    }

    /**
     * Same array-based lookup flow, posted to the District_Id URL with
     * LookupMBranchDistrictIdModel types.
     */
    fun lookupMBranchDistrictId(context: Context, request: LookupMBranchDistrictIdModel.Request,listener: OnApiAlertHandlerListener<Array<LookupMBranchDistrictIdModel.Response>>
                                ,showLoading:Boolean?=false,delayMS:Long?=0){
        try{
            ApiHandler.instance(context).post(lookupMBranchDistrictIdURL,
                try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },object : BaseOnApiHandlerCoreListener{
                    override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {

                        /* BEGIN GET COMMON DATA  */
                        val aAlerts = try {
                            gsonCreate().fromJson(
                                JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        } catch (ex: Exception) {
                            null
                        }
                        // The raw Data text is expected to be a JSON array for this lookup.
                        val responseData = response?.get("Data").toString()
                        val oAlertResp =  run{
                            val oAlResp = BaseResponseAlert()
                            oAlResp.alerts =  if (aAlerts != null) ArrayList(aAlerts.asList()) else ArrayList()
                            oAlResp
                        }

                        val baseCmdGrp3Data = response?.get("Data").toString()
                        val oObjBaseCmdGrp3 =   try {
                            gsonCreate().fromJson(baseCmdGrp3Data, BaseCmdGrp3::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                        /* END GET COMMON DATA  */

                        listener.onSuccess(oResponse,
                            try {
                                // Null means Data was not an array of district entries or the
                                // response was null; [] yields an empty array.
                                gsonCreate().fromJson(responseData, Array<LookupMBranchDistrictIdModel.Response>::class.java)
                            }catch (ex:Exception){
                                null
                            },oAlertResp,oObjBaseCmdGrp3)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }
                },context,"",showLoading, delayMS)
        }catch (e:Exception){
            // Setup failures report the district lookup URL.
            listener.onFailure(lookupMBranchDistrictIdURL,null,e)
        }
    }

    /**
     * Same array-based lookup flow, posted to the SDistrict_Id URL with
     * LookupMBranchSDistrictIdModel types.
     */
    fun lookupMBranchSDistrictId(context: Context, request: LookupMBranchSDistrictIdModel.Request,listener: OnApiAlertHandlerListener<Array<LookupMBranchSDistrictIdModel.Response>>
                                 ,showLoading:Boolean?=false,delayMS:Long?=0){
        try{
            ApiHandler.instance(context).post(lookupMBranchSDistrictIdURL,
                try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },object : BaseOnApiHandlerCoreListener{
                    override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {

                        /* BEGIN GET COMMON DATA  */
                        val aAlerts = try {
                            gsonCreate().fromJson(
                                JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        } catch (ex: Exception) {
                            null
                        }
                        // The raw Data text is expected to be a JSON array for this lookup.
                        val responseData = response?.get("Data").toString()
                        val oAlertResp =  run{
                            val oAlResp = BaseResponseAlert()
                            oAlResp.alerts =  if (aAlerts != null) ArrayList(aAlerts.asList()) else ArrayList()
                            oAlResp
                        }

                        val baseCmdGrp3Data = response?.get("Data").toString()
                        val oObjBaseCmdGrp3 =   try {
                            gsonCreate().fromJson(baseCmdGrp3Data, BaseCmdGrp3::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                        /* END GET COMMON DATA  */

                        listener.onSuccess(oResponse,
                            try {
                                // As with the other lookups, an array reply means empty alerts and
                                // a null BaseCmdGrp3 alongside this decoded array.
                                gsonCreate().fromJson(responseData, Array<LookupMBranchSDistrictIdModel.Response>::class.java)
                            }catch (ex:Exception){
                                null
                            },oAlertResp,oObjBaseCmdGrp3)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }
                },context,"",showLoading, delayMS)
        }catch (e:Exception){
            // Setup failures report the SDistrict_Id URL.
            listener.onFailure(lookupMBranchSDistrictIdURL,null,e)
        }
    }

    /**
     * Posts to lookupMBranchShipPlaceIdURL (the Ship_Place_Id segment) and decodes into an array
     * of LookupMBranchShipPlaceIdModel.Response, following the same lookup flow.
     */
    fun lookupMBranchFoodCourtId(context: Context, request: LookupMBranchShipPlaceIdModel.Request,listener: OnApiAlertHandlerListener<Array<LookupMBranchShipPlaceIdModel.Response>>
                                 ,showLoading:Boolean?=false,delayMS:Long?=0){
        try{
            ApiHandler.instance(context).post(lookupMBranchShipPlaceIdURL,
                try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },object : BaseOnApiHandlerCoreListener{
                    override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {

                        /* BEGIN GET COMMON DATA  */
                        val aAlerts = try {
                            gsonCreate().fromJson(
                                JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        } catch (ex: Exception) {
                            null
                        }
                        // The raw Data text is expected to be a JSON array of ship place entries.
                        val responseData = response?.get("Data").toString()
                        val oAlertResp =  run{
                            val oAlResp = BaseResponseAlert()
                            oAlResp.alerts =  if (aAlerts != null) ArrayList(aAlerts.asList()) else ArrayList()
                            oAlResp
                        }

                        val baseCmdGrp3Data = response?.get("Data").toString()
                        val oObjBaseCmdGrp3 =   try {
                            gsonCreate().fromJson(baseCmdGrp3Data, BaseCmdGrp3::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                        /* END GET COMMON DATA  */

                        listener.onSuccess(oResponse,
                            try {
                                // Null on any decode failure; an empty JSON array gives an empty
                                // Kotlin array.
                                gsonCreate().fromJson(responseData, Array<LookupMBranchShipPlaceIdModel.Response>::class.java)
                            }catch (ex:Exception){
                                null
                            },oAlertResp,oObjBaseCmdGrp3)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }
                },context,"",showLoading, delayMS)
        }catch (e:Exception){
            // Setup failures report lookupMBranchShipPlaceIdURL, the URL this method posts to.
            listener.onFailure(lookupMBranchShipPlaceIdURL,null,e)
        }
    }
    /* END API Lookup */

    fun mMBOpenColAddrModel(context: Context, request: MShipPlaceTypOpenAddrColModel.Request,listener: OnApiAlertHandlerListener<Array<MShipPlaceTypOpenAddrColModel.Response>>
                                 ,showLoading:Boolean?=false,delayMS:Long?=0){
        // Posts to mMShipPlaceTypOpenAddrColURL, outside the Lookup/MBranch prefix, and decodes
        // Data as an array of MShipPlaceTypOpenAddrColModel.Response.
        try{
            ApiHandler.instance(context).post(mMShipPlaceTypOpenAddrColURL,
                try { JSONObject(gsonCreate().toJson(request)) } catch (ex: JSONException) { null },object : BaseOnApiHandlerCoreListener{
                    override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {

                        /* BEGIN GET COMMON DATA  */
                        val aAlerts = try {
                            gsonCreate().fromJson(
                                JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                                Array<BaseResponseAlert.AlertBean>::class.java
                            )
                        } catch (ex: Exception) {
                            null
                        }
                        // As in the lookups, Data is expected to be a JSON array here, so the
                        // alert and BaseCmdGrp3 passes normally come out empty and null.
                        val responseData = response?.get("Data").toString()
                        val oAlertResp =  run{
                            val oAlResp = BaseResponseAlert()
                            oAlResp.alerts =  if (aAlerts != null) ArrayList(aAlerts.asList()) else ArrayList()
                            oAlResp
                        }

                        val baseCmdGrp3Data = response?.get("Data").toString()
                        val oObjBaseCmdGrp3 =   try {
                            gsonCreate().fromJson(baseCmdGrp3Data, BaseCmdGrp3::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                        /* END GET COMMON DATA  */

                        listener.onSuccess(oResponse,
                            try {
                                // Null when Data is not an array of these entries or the response
                                // was null.
                                gsonCreate().fromJson(responseData, Array<MShipPlaceTypOpenAddrColModel.Response>::class.java)
                            }catch (ex:Exception){
                                null
                            },oAlertResp,oObjBaseCmdGrp3)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }
                },context,"",showLoading, delayMS)
        }catch (e:Exception){
            // Setup failures report mMShipPlaceTypOpenAddrColURL with null params.
            listener.onFailure(mMShipPlaceTypOpenAddrColURL,null,e)
        }
    }


}
