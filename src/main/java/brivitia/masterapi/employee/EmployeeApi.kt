/*
 * Wraps the employee module's HTTP endpoints as callback-style calls. Each public method turns its
 * request model into a JSONObject with Gson, posts it through the ApiHandler instance and maps the
 * handler's callbacks onto an OnApiAlertHandlerListener. Failures and other status codes are
 * passed straight through. On success, the reply's "Data" member is parsed three times: into the
 * typed response, into an alert list and into a BaseCmdGrp3. Results reach the caller only through
 * the listener, never as a return value. The URL fields at the bottom are built from baseUrlAPI
 * and moduleId when the object is constructed.
 */
package brivitia.masterapi.employee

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
import java.util.ArrayList

/**
 * The module id is always Module.EMPLOYEE.id. pointId and objId default to null and are handed to
 * BaseApi unchanged.
 */
class EmployeeApi(pointId: Int? = null, objId: Int? = null)
    : BaseApi(Module.EMPLOYEE.id, objId, pointId) {

    /**
     * Posts a CmdGrp1Model request to cmdGrp1Url and reports the result through listener.
     * showLoading and delayMS default to false and 0 and are forwarded untouched to
     * ApiHandler.post.
     */
    fun cmdGrp1(context: Context, request: CmdGrp1Model.Request, listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        // The outer try turns any exception thrown while starting the request, including one from
        // ApiHandler.instance, into a listener.onFailure call. The caller therefore gets a failure
        // callback rather than a thrown exception.
        try {
            // The model becomes a Gson JSON string and then a JSONObject. If that text is not a
            // JSON object, the JSONException is caught and the post still goes out with null
            // params instead of being aborted.
            ApiHandler.instance(context).post(cmdGrp1Url, try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }, object : BaseOnApiHandlerCoreListener {
                // Failures reported by the handler reach the caller with the same url, params and
                // exception.
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                // A VolleyError for a response code the handler does not treat as success is
                // forwarded unchanged.
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    // Alerts are read from Data.Alert. If json is null, Data is not a JSON object
                    // or Alert is absent, the catch yields an empty array, so the listener always
                    // gets a list. For example, Data = {"Alert":[{..},{..}]} gives two AlertBean
                    // items, while Data = [] gives none.
                    val arrAlert: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(JSONObject(json?.get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { arrayOf() }
                    // The whole Data text is parsed again as the typed response, and a Gson error
                    // gives null. When json is null, the text is the string "null", and Gson also
                    // turns that into null.
                    val data: CmdGrp1Model.Response? = json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, CmdGrp1Model.Response::class.java) } catch (e: Exception) { null } }
                    // The alerts are copied into a new ArrayList inside a fresh BaseResponseAlert.
                    // The same Data text is parsed a third time as BaseCmdGrp3 for the last
                    // argument, which is null when it does not fit.
                    listener.onSuccess(oResponse, data, BaseResponseAlert().also { r -> r.alerts = ArrayList((arrAlert?.asList() ?: listOf())) }, json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, BaseCmdGrp3::class.java) } catch (e: Exception) { null } })
                }
            }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // This path reports cmdGrp1Url with null params, because the exception may come from
            // before or after the body was built.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }

    /**
     * Follows the same flow as cmdGrp1, but posts to cmdGrp3Url with CmdGrp3Model types. The
     * success parsing is repeated inline in every method, so a change to it must be made in each
     * one.
     */
    fun cmdGrp3(context: Context, request: CmdGrp3Model.Request, listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(cmdGrp3Url, try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    // The alert extraction works exactly as in cmdGrp1: any break in the
                    // Data.Alert chain yields an empty array, not null.
                    val arrAlert: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(JSONObject(json?.get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { arrayOf() }
                    val data: CmdGrp3Model.Response? = json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, CmdGrp3Model.Response::class.java) } catch (e: Exception) { null } }
                    listener.onSuccess(oResponse, data, BaseResponseAlert().also { r -> r.alerts = ArrayList((arrAlert?.asList() ?: listOf())) }, json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, BaseCmdGrp3::class.java) } catch (e: Exception) { null } })
                }
            }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Posts a CommandModel request to commandUrl, using the same serialization, callback
     * forwarding and triple parse of Data as the methods above.
     */
    fun command(context: Context, request: CommandModel.Request, listener: OnApiAlertHandlerListener<CommandModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(commandUrl, try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    val arrAlert: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(JSONObject(json?.get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { arrayOf() }
                    val data: CommandModel.Response? = json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, CommandModel.Response::class.java) } catch (e: Exception) { null } }
                    listener.onSuccess(oResponse, data, BaseResponseAlert().also { r -> r.alerts = ArrayList((arrAlert?.asList() ?: listOf())) }, json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, BaseCmdGrp3::class.java) } catch (e: Exception) { null } })
                }
            }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            // A synchronous failure is reported against commandUrl with null params.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Posts a ListingModel request to listingUrl. The response object is built from Data in the
     * same way as in the other object-returning methods.
     */
    fun listing(context: Context, request: ListingModel.Request, listener: OnApiAlertHandlerListener<ListingModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(listingUrl, try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    val arrAlert: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(JSONObject(json?.get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { arrayOf() }
                    // If the listing payload does not match ListingModel.Response, data arrives as
                    // null, while alerts and the BaseCmdGrp3 value are still parsed independently.
                    val data: ListingModel.Response? = json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, ListingModel.Response::class.java) } catch (e: Exception) { null } }
                    listener.onSuccess(oResponse, data, BaseResponseAlert().also { r -> r.alerts = ArrayList((arrAlert?.asList() ?: listOf())) }, json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, BaseCmdGrp3::class.java) } catch (e: Exception) { null } })
                }
            }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * This is the only method whose response type is an array. Its Data is therefore expected to
     * be a JSON array, and it posts to the lookup URL built below.
     */
    fun mDepPersonDepId(context: Context, request: MDepPersonDepIdModel.Request, listener: OnApiAlertHandlerListener<Array<MDepPersonDepIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(lookupMDepPersonDepIdUrl, try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    // When Data holds an array, the JSONObject constructor throws JSONException.
                    // This line therefore yields an empty alert list even for a well-formed array
                    // reply.
                    val arrAlert: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(JSONObject(json?.get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { arrayOf() }
                    // Gson maps the Data array element by element. For example, Data =
                    // [{..},{..},{..}] gives an array of three Response objects, and [] gives an
                    // empty array rather than null.
                    val data: Array<MDepPersonDepIdModel.Response>? = json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, Array<MDepPersonDepIdModel.Response>::class.java) } catch (e: Exception) { null } }
                    // Parsing array text as BaseCmdGrp3 makes Gson throw, and the catch turns that
                    // into null. For array replies, the last argument is null.
                    listener.onSuccess(oResponse, data, BaseResponseAlert().also { r -> r.alerts = ArrayList((arrAlert?.asList() ?: listOf())) }, json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, BaseCmdGrp3::class.java) } catch (e: Exception) { null } })
                }
            }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupMDepPersonDepIdUrl, null, e)
        }
    }

    /**
     * Posts an AuthenticationModel.RequestPersonObj to personObjUrl, the one endpoint built
     * without the module segment.
     */
    fun personObj(context: Context, request: AuthenticationModel.RequestPersonObj, listener: OnApiAlertHandlerListener<AuthenticationModel.ResponsePersonObj>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(personObjUrl, try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    val arrAlert: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(JSONObject(json?.get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { arrayOf() }
                    // The reply's Data is mapped onto ResponsePersonObj. A mismatch gives null,
                    // not an exception.
                    val data: AuthenticationModel.ResponsePersonObj? = json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, AuthenticationModel.ResponsePersonObj::class.java) } catch (e: Exception) { null } }
                    listener.onSuccess(oResponse, data, BaseResponseAlert().also { r -> r.alerts = ArrayList((arrAlert?.asList() ?: listOf())) }, json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, BaseCmdGrp3::class.java) } catch (e: Exception) { null } })
                }
            }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            listener.onFailure(personObjUrl, null, e)
        }
    }

    /**
     * Retrieves through the module-scoped personObjRetrieveUrl, using the plain
     * AuthenticationModel Request and Response types.
     */
    fun personObjRetrieve(context: Context, request: AuthenticationModel.Request, listener: OnApiAlertHandlerListener<AuthenticationModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(personObjRetrieveUrl, try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    val arrAlert: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(JSONObject(json?.get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { arrayOf() }
                    // The same null-on-mismatch parse is applied, this time targeting
                    // AuthenticationModel.Response.
                    val data: AuthenticationModel.Response? = json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, AuthenticationModel.Response::class.java) } catch (e: Exception) { null } }
                    listener.onSuccess(oResponse, data, BaseResponseAlert().also { r -> r.alerts = ArrayList((arrAlert?.asList() ?: listOf())) }, json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, BaseCmdGrp3::class.java) } catch (e: Exception) { null } })
                }
            }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            listener.onFailure(personObjRetrieveUrl, null, e)
        }
    }

    /**
     * Saves through personObjSaveUrl with the RequestSave and ResponseSave pair. Transport errors
     * and other status codes reach the listener exactly as in the other methods.
     */
    fun personObjSave(context: Context, request: AuthenticationModel.RequestSave, listener: OnApiAlertHandlerListener<AuthenticationModel.ResponseSave>, showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            ApiHandler.instance(context).post(personObjSaveUrl, try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null }, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    val arrAlert: Array<BaseResponseAlert.AlertBean>? = try { gsonCreate().fromJson(JSONObject(json?.get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { arrayOf() }
                    // Whatever the save endpoint returns in Data is parsed into ResponseSave, and
                    // null is passed on when it cannot be mapped.
                    val data: AuthenticationModel.ResponseSave? = json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, AuthenticationModel.ResponseSave::class.java) } catch (e: Exception) { null } }
                    listener.onSuccess(oResponse, data, BaseResponseAlert().also { r -> r.alerts = ArrayList((arrAlert?.asList() ?: listOf())) }, json?.get("Data").toString().let { s -> try { gsonCreate().fromJson(s, BaseCmdGrp3::class.java) } catch (e: Exception) { null } })
                }
            }, context, "", showLoading = showLoading, delayMS = delayMS)
        } catch (e: Exception) {
            listener.onFailure(personObjSaveUrl, null, e)
        }
    }

    /**
     * These properties are initialized during construction, after the superclass constructor has
     * run, so baseUrlAPI and moduleId already hold their values here. The lookup path is appended
     * directly after moduleId.
     */
    private val lookupMDepPersonDepIdUrl = baseUrlAPI + moduleId + ("/Lookup/MDepPerson/Dep_Id" )

    /**
     * The save path is joined directly after moduleId, so it varies with the module id given to
     * BaseApi.
     */
    private val personObjSaveUrl = baseUrlAPI + moduleId + ("/X_105101_PersonObjSave" )

    /**
     * The retrieve URL is built the same way as the save URL, with only the final segment changed.
     */
    private val personObjRetrieveUrl = baseUrlAPI + moduleId + ("/X_105101_PersonObjRetrieve" )

    /**
     * The path is appended straight onto baseUrlAPI with no moduleId segment, so this URL does not
     * depend on the module id.
     */
    private val personObjUrl = baseUrlAPI + ("/Authen/PersonObj" )

}
