/*
 * Sends typed requests for the trip-pack module to server endpoints and turns each JSON reply into
 * typed results for a caller's listener. Every public method follows the same path: serialize the
 * request with Gson into a JSONObject, post it through the shared ApiHandler with an anonymous
 * callback, and on success parse the reply's "Data" value three separate ways (alerts, typed
 * response, BaseCmdGrp3) before calling listener.onSuccess. Failures and other status codes are
 * passed straight through to the same listener. The methods share only the URLs fixed at
 * construction and differ only in endpoint and response type.
 */
package brivitia.trippackapi.api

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
import brivitia.trippackapi.Module
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.CommandDao
import brivitia.trippackapi.dao.ListingCfmTypDao
import brivitia.trippackapi.dao.ListingDao
import brivitia.trippackapi.dao.LookupTTripPackPackTypPackTypIdDao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

/**
 * Both arguments are optional and are passed to BaseApi together with the trip-pack module id.
 * Note the order: BaseApi takes objId before pointId, which is the reverse of this constructor's
 * order. The endpoints used by listing, command and cmdGrp3 are inherited from BaseApi, because
 * this class does not declare them.
 */
class TripPackApi(
    pointId: Int? = null,
    objId: Int? = null
): BaseApi(Module.TRIP_PACK.id, objId, pointId) {

    /**
     * Each URL is joined from baseUrlAPI, moduleId and a fixed path when the object is built.
     * Changing baseUrlAPI or moduleId later will not update these values.
     */
    val tripPlanIdUrl = baseUrlAPI + moduleId + "/Lookup/TTripPack/Trip_Plan_Id"
    val x496101VLookupOnhandAllTripPackUrl = baseUrlAPI + moduleId + "/X_496101_VLookupOnhandAll_TripPack"
    val lookupTTripPackPackTypPackTypIdUrl = baseUrlAPI + moduleId + "/Lookup/TTripPackPackTyp/Pack_Typ_Id"
    val lookupListingCfmTypUrl = baseUrlAPI + moduleId + "/Lookup_Listing/Cfm_Typ"


    /**
     * Posts a listing request and delivers a ListingDao.Response to the listener. showLoading and
     * delayMS are passed unchanged to ApiHandler.post, so their effect depends on that handler.
     */
    fun listing(context: Context,
                request: ListingDao.Request,
                listener: OnApiAlertHandlerListener<ListingDao.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0){
        try {
            val url = this.listingUrl
            // The request goes through Gson first and is then re-read as an org.json JSONObject,
            // because ApiHandler.post takes a JSONObject body.
            val paramsStr = gsonCreate().toJson(request)
            // If Gson's output is not a JSON object, for example when request serializes to
            // "null", the JSONException is swallowed here. The post is then still sent, with null
            // params.
            val params:JSONObject? = try{JSONObject(paramsStr)} catch (e: JSONException) { null }
            // The callback adapts the handler's raw ServiceResponse and JSONObject into the
            // listener's typed four-argument onSuccess. Failures are forwarded without any change.
            val apiHandler = object: BaseOnApiHandlerCoreListener{

                override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
                    // Starts as an empty array, not null. If the "Data" or "Alert" lookup below
                    // throws, the caller still gets an empty alert list rather than null.
                    var _alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if(obj != null) {
                        try{
                            // Data is re-parsed as its own JSONObject. When Data is a JSON array,
                            // as on the lookup endpoints, this throws and the outer catch leaves
                            // _alert empty. A missing "Data" or "Alert" key throws JSONException
                            // from get, with the same result.
                            var jsonString = JSONObject(obj["Data"].toString())
                            val alertJsonStr: String? = jsonString["Alert"].toString()
                            // A present but malformed "Alert" value makes Gson throw, and _alert
                            // becomes null here. An "Alert" of JSON null becomes the string
                            // "null", which Gson also turns into null. Both cases become an empty
                            // list further down.
                            _alert = try {
                                gsonCreate().fromJson(alertJsonStr, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        catch(e: Exception){}
                    }
                    // When obj is null, Kotlin's null-safe toString yields the text "null", and
                    // Gson maps that to a null result. Unlike the block above, this get("Data")
                    // has no surrounding catch.
                    val dataJsonStr = obj?.get("Data").toString()
                    // Any mismatch between the Data JSON and the response class makes data null
                    // instead of failing the whole callback. The listener must therefore
                    // null-check it even on success.
                    val data : ListingDao.Response? = try {
                        gsonCreate().fromJson(dataJsonStr, ListingDao.Response::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    // Alerts are wrapped in a fresh BaseResponseAlert every time, so the listener
                    // always gets a non-null alerts list. For example, Data {"Alert":[{…},{…}]}
                    // yields two AlertBean entries, and Data without "Alert" yields zero.
                    val dataJsonObject = BaseResponseAlert()
                    if(_alert != null) {
                        dataJsonObject.alerts = ArrayList(_alert!!.asList())
                    } else {
                        dataJsonObject.alerts = ArrayList()
                    }

                    // The same Data string is parsed again, independently, into BaseCmdGrp3.
                    // Because each of the three parses has its own try, a failure in one does not
                    // stop the others.
                    val cmdGrp3JsonStr = obj?.get("Data").toString()
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(cmdGrp3JsonStr, BaseCmdGrp3::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    // Exactly one of onSuccess, onFailure or onOtherCode reaches the listener for
                    // each response the handler reports.
                    listener.onSuccess(oResponse, data, dataJsonObject, cmdGrp3)
                }

                // The handler's url and params are echoed back so the listener can tell which call
                // failed.
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                // Non-success HTTP replies arrive here as a VolleyError and are forwarded without
                // being parsed for alerts or data.
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }

            // Reads the shared handler instance for this context and queues the post. The empty
            // string argument is passed as is, and this class gives it no meaning.
            ApiHandler.instance(context).post(url,
                    params,
                    apiHandler,
                    context,
                    "",
                    showLoading,
                    delayMS)
        }
        catch (e: Exception){
            // Only exceptions thrown while the request is being built or handed to ApiHandler land
            // here. They are reported with the endpoint URL and null params, since params may not
            // exist yet.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * Same flow as listing, but posts to the inherited commandUrl and parses Data as
     * CommandDao.Response. Changes to the shared parsing steps must be repeated in every method
     * here, since the code is not shared.
     */
    fun command(context: Context,
                request: CommandDao.Request,
                listener: OnApiAlertHandlerListener<CommandDao.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0){
        try {
            val url = this.commandUrl
            val paramsStr = gsonCreate().toJson(request)
            val params:JSONObject? = try{JSONObject(paramsStr)} catch (e: JSONException) { null }
            val apiHandler = object: BaseOnApiHandlerCoreListener{

                override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
                    var _alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if(obj != null) {
                        try{
                            var jsonString = JSONObject(obj["Data"].toString())
                            val alertJsonStr: String? = jsonString["Alert"].toString()
                            _alert = try {
                                gsonCreate().fromJson(alertJsonStr, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        catch(e: Exception){}
                    }
                    val dataJsonStr = obj?.get("Data").toString()
                    val data : CommandDao.Response? = try {
                        gsonCreate().fromJson(dataJsonStr, CommandDao.Response::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    val dataJsonObject = BaseResponseAlert()
                    if(_alert != null) {
                        dataJsonObject.alerts = ArrayList(_alert!!.asList())
                    } else {
                        dataJsonObject.alerts = ArrayList()
                    }

                    val cmdGrp3JsonStr = obj?.get("Data").toString()
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(cmdGrp3JsonStr, BaseCmdGrp3::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    listener.onSuccess(oResponse, data, dataJsonObject, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }

            ApiHandler.instance(context).post(url,
                    params,
                    apiHandler,
                    context,
                    "",
                    showLoading,
                    delayMS)
        }
        catch (e: Exception){
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Posts to the inherited cmdGrp3Url and parses Data as CmdGrp3Dao.Response. The listener
     * therefore receives Data both as that typed response and as the BaseCmdGrp3 built by the same
     * callback.
     */
    fun cmdGrp3(context: Context,
                request: CmdGrp3Dao.Request,
                listener: OnApiAlertHandlerListener<CmdGrp3Dao.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0){
        try {
            val url = this.cmdGrp3Url
            val paramsStr = gsonCreate().toJson(request)
            val params:JSONObject? = try{JSONObject(paramsStr)} catch (e: JSONException) { null }
            val apiHandler = object: BaseOnApiHandlerCoreListener{

                override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
                    var _alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if(obj != null) {
                        try{
                            var jsonString = JSONObject(obj["Data"].toString())
                            val alertJsonStr: String? = jsonString["Alert"].toString()
                            _alert = try {
                                gsonCreate().fromJson(alertJsonStr, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        catch(e: Exception){}
                    }
                    val dataJsonStr = obj?.get("Data").toString()
                    val data : CmdGrp3Dao.Response? = try {
                        gsonCreate().fromJson(dataJsonStr, CmdGrp3Dao.Response::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    val dataJsonObject = BaseResponseAlert()
                    if(_alert != null) {
                        dataJsonObject.alerts = ArrayList(_alert!!.asList())
                    } else {
                        dataJsonObject.alerts = ArrayList()
                    }

                    val cmdGrp3JsonStr = obj?.get("Data").toString()
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(cmdGrp3JsonStr, BaseCmdGrp3::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    listener.onSuccess(oResponse, data, dataJsonObject, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }

            ApiHandler.instance(context).post(url,
                    params,
                    apiHandler,
                    context,
                    "",
                    showLoading,
                    delayMS)
        }
        catch (e: Exception){
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * This lookup's listener expects an array, so Data is meant to be a JSON array of
     * ListingCfmTypDao.Response objects.
     */
    fun lookupListingCfmTyp(context: Context,
                            request: ListingCfmTypDao.Request,
                            listener: OnApiAlertHandlerListener<Array<ListingCfmTypDao.Response>>,
                            showLoading: Boolean? = false,
                            delayMS: Long? = 0){
        try {
            val url = this.lookupListingCfmTypUrl
            val paramsStr = gsonCreate().toJson(request)
            val params:JSONObject? = try{JSONObject(paramsStr)} catch (e: JSONException) { null }
            val apiHandler = object: BaseOnApiHandlerCoreListener{

                override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
                    // For an array Data, re-parsing it as a JSONObject throws, so the alerts from
                    // this endpoint are always an empty list unless Data comes back as an object.
                    var _alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if(obj != null) {
                        try{
                            var jsonString = JSONObject(obj["Data"].toString())
                            val alertJsonStr: String? = jsonString["Alert"].toString()
                            _alert = try {
                                gsonCreate().fromJson(alertJsonStr, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        catch(e: Exception){}
                    }
                    val dataJsonStr = obj?.get("Data").toString()
                    // Gson builds the array directly from the Data text. For example,
                    // [{…},{…},{…}] gives three elements and [] gives an empty array, while an
                    // object or malformed text gives null.
                    val data : Array<ListingCfmTypDao.Response>? = try {
                        gsonCreate().fromJson(dataJsonStr, Array<ListingCfmTypDao.Response>::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    val dataJsonObject = BaseResponseAlert()
                    if(_alert != null) {
                        dataJsonObject.alerts = ArrayList(_alert!!.asList())
                    } else {
                        dataJsonObject.alerts = ArrayList()
                    }

                    val cmdGrp3JsonStr = obj?.get("Data").toString()
                    // Turning an array Data into BaseCmdGrp3 makes Gson throw, so cmdGrp3 is null
                    // for array replies. The parse is kept so the listener receives the same four
                    // values from every method.
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(cmdGrp3JsonStr, BaseCmdGrp3::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    listener.onSuccess(oResponse, data, dataJsonObject, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }

            ApiHandler.instance(context).post(url,
                    params,
                    apiHandler,
                    context,
                    "",
                    showLoading,
                    delayMS)
        }
        catch (e: Exception){
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

    /**
     * Same array-based handling as lookupListingCfmTyp, posting to the
     * TTripPackPackTyp/Pack_Typ_Id lookup URL built in this class.
     */
    fun lookupTTripPackPackTypPackTypId(context: Context,
                                        request: LookupTTripPackPackTypPackTypIdDao.Request,
                                        listener: OnApiAlertHandlerListener<Array<LookupTTripPackPackTypPackTypIdDao.Response>>,
                                        showLoading: Boolean? = false,
                                        delayMS: Long? = 0){
        try {
            val url = this.lookupTTripPackPackTypPackTypIdUrl
            val paramsStr = gsonCreate().toJson(request)
            val params:JSONObject? = try{JSONObject(paramsStr)} catch (e: JSONException) { null }
            val apiHandler = object: BaseOnApiHandlerCoreListener{

                override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
                    var _alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if(obj != null) {
                        try{
                            var jsonString = JSONObject(obj["Data"].toString())
                            val alertJsonStr: String? = jsonString["Alert"].toString()
                            _alert = try {
                                gsonCreate().fromJson(alertJsonStr, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        catch(e: Exception){}
                    }
                    val dataJsonStr = obj?.get("Data").toString()
                    // The element type must match the fields in the server's array items. Fields
                    // Gson cannot match are left at their defaults, while a JSON type conflict
                    // nulls the whole array.
                    val data : Array<LookupTTripPackPackTypPackTypIdDao.Response>? = try {
                        gsonCreate().fromJson(dataJsonStr, Array<LookupTTripPackPackTypPackTypIdDao.Response>::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    val dataJsonObject = BaseResponseAlert()
                    if(_alert != null) {
                        dataJsonObject.alerts = ArrayList(_alert!!.asList())
                    } else {
                        dataJsonObject.alerts = ArrayList()
                    }

                    val cmdGrp3JsonStr = obj?.get("Data").toString()
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(cmdGrp3JsonStr, BaseCmdGrp3::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    listener.onSuccess(oResponse, data, dataJsonObject, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }

            ApiHandler.instance(context).post(url,
                    params,
                    apiHandler,
                    context,
                    "",
                    showLoading,
                    delayMS)
        }
        catch (e: Exception){
            listener.onFailure(lookupTTripPackPackTypPackTypIdUrl, null, e)
        }
    }

    /**
     * Posts to the X_496101_VLookupOnhandAll_TripPack URL built in this class. Unlike the other
     * lookups, it expects a single response object, not an array.
     */
    fun x496101VLookupOnhandAllTripPack(context: Context,
                                        request: X496101VLookupOnhandAllTripPackDao.Request,
                                        listener: OnApiAlertHandlerListener<X496101VLookupOnhandAllTripPackDao.Response>,
                                        showLoading: Boolean? = false,
                                        delayMS: Long? = 0){
        try {
            val url = this.x496101VLookupOnhandAllTripPackUrl
            val paramsStr = gsonCreate().toJson(request)
            val params:JSONObject? = try{JSONObject(paramsStr)} catch (e: JSONException) { null }
            val apiHandler = object: BaseOnApiHandlerCoreListener{

                override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
                    var _alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if(obj != null) {
                        try{
                            var jsonString = JSONObject(obj["Data"].toString())
                            val alertJsonStr: String? = jsonString["Alert"].toString()
                            _alert = try {
                                gsonCreate().fromJson(alertJsonStr, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        catch(e: Exception){}
                    }
                    val dataJsonStr = obj?.get("Data").toString()
                    // If the server sends an array here, Gson throws and data is null, while the
                    // alert and BaseCmdGrp3 parses also fall back to empty and null.
                    val data : X496101VLookupOnhandAllTripPackDao.Response? = try {
                        gsonCreate().fromJson(dataJsonStr, X496101VLookupOnhandAllTripPackDao.Response::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    val dataJsonObject = BaseResponseAlert()
                    if(_alert != null) {
                        dataJsonObject.alerts = ArrayList(_alert!!.asList())
                    } else {
                        dataJsonObject.alerts = ArrayList()
                    }

                    val cmdGrp3JsonStr = obj?.get("Data").toString()
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(cmdGrp3JsonStr, BaseCmdGrp3::class.java)
                    }
                    catch(e: Exception){
                        null
                    }

                    listener.onSuccess(oResponse, data, dataJsonObject, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }

            ApiHandler.instance(context).post(url,
                    params,
                    apiHandler,
                    context,
                    "",
                    showLoading,
                    delayMS)
        }
        catch (e: Exception){
            // As in the other methods, the URL in this report names the endpoint that was being
            // called, so a failure while building the request can still be traced to its endpoint.
            listener.onFailure(x496101VLookupOnhandAllTripPackUrl, null, e)
        }
    }

}
