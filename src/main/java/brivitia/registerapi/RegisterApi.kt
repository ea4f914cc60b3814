/*
 * Wraps each registration and password endpoint of the back end in a call that POSTs a
 * Gson-serialized request through ApiHandler and reports back through an
 * OnApiAlertHandlerListener. Endpoint URLs are built once, at construction, by appending a
 * "Register/..." path to the app's configured base URL. Every method takes the same path:
 * serialize the request to a JSONObject and post it with an anonymous core listener. On success,
 * that listener decodes the response's "Data" field three ways (typed Response, alert list from
 * "Alert", BaseCmdGrp3) and hands all of them to the caller's onSuccess. Failure and other-code
 * callbacks are forwarded unchanged, and exceptions thrown while setting up a request go to
 * onFailure.
 */
package brivitia.registerapi

import android.content.Context

import com.android.volley.VolleyError

import org.json.JSONException
import org.json.JSONObject

import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.BaseResponseAlert.AlertBean
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

/**
 * Holds one precomputed URL per endpoint; an instance keeps the base URL current at its
 * construction, so a base URL changed later in XApp is only seen by a new RegisterApi.
 */
class RegisterApi {
    /**
     * Only assigned in init; it stays "" when XApp has no instance, no info or no base URL, which
     * leaves every endpoint a bare relative path.
     */
    private var baseUrlAPI:String = ""
    private val usrRegisterURL:String
    private val usrActivateURL:String
    private val resendOTPURL:String
    private val forgetUQURL:String
    private val forgetPasswordURL:String
    private val changePasswordURL:String
    private val setPasswordURL:String
    private val changePasswordOTPURL:String
    private val blueFlagUsrActivateURL:String
    init {
        // The safe-call chain falls back to "" on any null link, so constructing this class does
        // not throw when configuration is missing.
        baseUrlAPI = XApp.getInstance()?.info?.baseUrlAPI?:""
        // Plain concatenation adds no separator, so the base must end with one: a base of "B/"
        // gives "B/Register/UsrRegister", while an empty base gives just "Register/UsrRegister".
        usrRegisterURL = baseUrlAPI+"Register/UsrRegister"
        usrActivateURL = baseUrlAPI+"Register/UsrActivate"
        resendOTPURL = baseUrlAPI+"Register/ResendOTP"
        forgetUQURL = baseUrlAPI+"Register/ForgetUQ"
        forgetPasswordURL = baseUrlAPI+"Register/ForgetPassword"
        changePasswordURL = baseUrlAPI+"Register/ChangePassword"
        setPasswordURL = baseUrlAPI+"Register/SetPassword"
        changePasswordOTPURL = baseUrlAPI+"Register/ChangePasswordOTP"
        blueFlagUsrActivateURL = baseUrlAPI+"Register/BlueFlag_UsrActivate"
    }

    /**
     * Posts to the BlueFlag_UsrActivate endpoint; the result arrives later through listener rather
     * than as a return value, and the nullable showLoading and delayMS (defaults false and 0) are
     * forwarded untouched to ApiHandler.post.
     */
    fun blueFlagUsrActivate(context: Context, request: BlueFlagUsrActivateModel.Request, listener: OnApiAlertHandlerListener<BlueFlagUsrActivateModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        // An exception thrown while building or posting the request is sent to listener.onFailure
        // with this endpoint's URL and null params, not with the params that were built.
        try {
            val url = blueFlagUsrActivateURL
            // Gson writes the request as a JSON string that JSONObject then reparses; if that text
            // is not a JSON object, the JSONException turns params into null and the post still
            // goes out instead of stopping.
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            // The anonymous listener adapts ApiHandler's raw JSONObject callback into the typed,
            // three-part result that OnApiAlertHandlerListener expects.
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    // Starts empty so a response without a parsable alert list still yields an
                    // empty, non-null alerts list below.
                    var oAlerts = arrayOf<AlertBean>()
                    // Data's text is reparsed as an object and its "Alert" member decoded as an
                    // AlertBean array. If Data is not an object, lacks "Alert", or "Alert" is not
                    // an array, the exception is swallowed and oAlerts stays empty.
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    // Arguments in order are the ServiceResponse unchanged, the typed response,
                    // the alerts and the BaseCmdGrp3 view. Both decoded objects come from the same
                    // Data text, so they read the same fields.
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // Any Gson exception here becomes a null typed response instead of
                                // breaking the callback, so callers must null-check it even on
                                // success.
                                gsonCreate().fromJson(it, BlueFlagUsrActivateModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    // Forwards the URL and params ApiHandler reports, so the caller sees the
                    // payload that was actually sent, which may be null.
                    listener.onFailure(url, params, e)
                }
                // The VolleyError path is passed through as is; no Data or alert parsing happens
                // on it.
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(blueFlagUsrActivateURL, null, ex)}
    }
    /**
     * Same flow as blueFlagUsrActivate, aimed at Register/ChangePassword and decoding Data into
     * ChangePasswordModel.Response.
     */
    fun changePassword(context: Context, request: ChangePasswordModel.Request, listener: OnApiAlertHandlerListener<ChangePasswordModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        try {
            val url = changePasswordURL
            // The request's Gson field names become the JSON keys sent to the server, so renaming
            // a field in ChangePasswordModel.Request changes the payload.
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    var oAlerts = arrayOf<AlertBean>()
                    // Alert extraction does not depend on the typed decode below: a Data object
                    // that fails the typed decode can still yield alerts, and the reverse also
                    // holds.
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    // Called once per success callback, even when both Gson decodes fail; the
                    // caller then gets null model parts and an empty alert list.
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // The Response class only has to match the fields it declares,
                                // since Data may also carry "Alert" and whatever BaseCmdGrp3
                                // reads.
                                gsonCreate().fromJson(it, ChangePasswordModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                // Each call builds a fresh Gson through gsonCreate, so the three
                                // decodes in this callback share no parser state.
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    // Failures keep their original exception, so the caller can tell errors apart
                    // by exception type.
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // No alerts are built on this path, so any alert handling on the caller's side
                    // must come from onSuccess.
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(changePasswordURL, null, ex)}
    }
    /**
     * Posts to Register/ChangePasswordOTP; apart from the URL and ChangePasswordOTPModel types, it
     * behaves the same as changePassword.
     */
    fun changePasswordOTP(context: Context, request: ChangePasswordOTPModel.Request, listener: OnApiAlertHandlerListener<ChangePasswordOTPModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        try {
            val url = changePasswordOTPURL
            // A null params value is still posted; the server receives whatever ApiHandler sends
            // for a null body.
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    var oAlerts = arrayOf<AlertBean>()
                    // The nested lookup is Data, then Alert, so alerts placed at the top level of
                    // the response are not read here.
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    // onSuccess here only means ApiHandler reported success; whether the operation
                    // succeeded has to be read from the decoded objects or alerts.
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // A Data value that is a JSON array or plain value makes this
                                // decode throw, which is caught and gives null.
                                gsonCreate().fromJson(it, ChangePasswordOTPModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                // Forwarded unchanged, so the caller's onFailure receives both ApiHandler's
                // failures and the setup exceptions from the outer catch.
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(changePasswordOTPURL, null, ex)}
    }
    /**
     * Posts to Register/ForgetPassword with a ForgetPasswordModel.Request and decodes
     * ForgetPasswordModel.Response from Data.
     */
    fun forgetPassword(context: Context, request: ForgetPasswordModel.Request, listener: OnApiAlertHandlerListener<ForgetPasswordModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        try {
            val url = forgetPasswordURL
            // Serializing first to a string and then to JSONObject means nulls Gson leaves out are
            // absent from params, not sent as JSON null.
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    var oAlerts = arrayOf<AlertBean>()
                    // An empty "Alert" array decodes to zero AlertBeans, the same result as a
                    // missing "Alert".
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // Only this decode changes between endpoints; alerts and
                                // BaseCmdGrp3 are read identically for all of them.
                                gsonCreate().fromJson(it, ForgetPasswordModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    // The url argument is the one ApiHandler passes back, which can differ from
                    // forgetPasswordURL if ApiHandler rewrites it.
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(forgetPasswordURL, null, ex)}
    }
    /**
     * Posts to Register/ForgetUQ; the "UQ" name is used as it stands in the URL and model types.
     */
    fun forgetUQ(context: Context, request: ForgetUQModel.Request, listener: OnApiAlertHandlerListener<ForgetUQModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        try {
            val url = forgetUQURL
            // The request is serialized again on each call, so changes made to it before the call
            // are sent.
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    var oAlerts = arrayOf<AlertBean>()
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // A null result here does not stop alerts or BaseCmdGrp3 from
                                // being delivered.
                                gsonCreate().fromJson(it, ForgetUQModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    // Nothing is retried here; retry policy, if any, lives in ApiHandler or the
                    // caller.
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(forgetUQURL, null, ex)}
    }
    /**
     * Posts to Register/ResendOTP with the usual loading and delay options passed straight
     * through.
     */
    fun resendOTP(context: Context, request: ResendOTPModel.Request, listener: OnApiAlertHandlerListener<ResendOTPModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        try {
            val url = resendOTPURL
            // Same serialization rule as the other endpoints: a failure yields null params rather
            // than an error callback.
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    var oAlerts = arrayOf<AlertBean>()
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // Decodes ResendOTPModel.Response from the full Data object, not
                                // from any nested member.
                                gsonCreate().fromJson(it, ResendOTPModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    // Forwarded without touching UI state; any loading indicator shown for
                    // showLoading is left to ApiHandler.
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(resendOTPURL, null, ex)}
    }
    /**
     * Posts to Register/SetPassword and reports through the same three-part onSuccess as every
     * other endpoint.
     */
    fun setPassword(context: Context, request: SetPasswordModel.Request, listener: OnApiAlertHandlerListener<SetPasswordModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        try {
            val url = setPasswordURL
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    var oAlerts = arrayOf<AlertBean>()
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // A mismatched JSON type for a declared field makes Gson throw,
                                // and the whole typed response becomes null rather than partly
                                // filled.
                                gsonCreate().fromJson(it, SetPasswordModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                // BaseCmdGrp3 is decoded for every endpoint, so shared command
                                // fields are handled the same way across calls.
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(setPasswordURL, null, ex)}
    }
    /**
     * Posts to Register/UsrActivate; compare blueFlagUsrActivate, which uses the
     * BlueFlag_UsrActivate path with its own models.
     */
    fun usrActivate(context: Context, request: UsrActivateModel.Request, listener: OnApiAlertHandlerListener<UsrActivateModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        try {
            val url = usrActivateURL
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    var oAlerts = arrayOf<AlertBean>()
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // UsrActivateModel.Response is read from Data's text, so fields
                                // outside Data are only available through oResponse.
                                gsonCreate().fromJson(it, UsrActivateModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(usrActivateURL, null, ex)}
    }
    /**
     * Posts to Register/UsrRegister; like every method here it returns immediately and reports
     * only through listener.
     */
    fun usrRegister(context: Context, request: UsrRegisterModel.Request, listener: OnApiAlertHandlerListener<UsrRegisterModel.Response>, showLoading: Boolean? = false, delayMS : Long? = 0){
        try {
            val url = usrRegisterURL
            // Unlike the outer catch, this inner catch handles only JSONException, so other
            // serialization errors go to onFailure with null params.
            val params = try{JSONObject(gsonCreate().toJson(request))}catch (ex: JSONException){null}
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener{
                override fun onSuccess(oResponse: ServiceResponse, response: JSONObject?) {
                    var oAlerts = arrayOf<AlertBean>()
                    try{oAlerts = gsonCreate().fromJson(
                        JSONObject(response?.get("Data").toString()).get("Alert").toString(),
                        Array<AlertBean>::class.java)}catch (ex: Exception){}
                    listener.onSuccess(
                        oResponse,
                        response?.get("Data").toString().let {
                            try{
                                // Gson fills only the fields present in Data; missing ones keep
                                // the defaults Gson gives them.
                                gsonCreate().fromJson(it, UsrRegisterModel.Response::class.java)
                            }catch (ex: Exception){null}
                        },
                        BaseResponseAlert().apply { alerts = ArrayList(oAlerts.asList()) },
                        response?.get("Data").toString().let {
                            try{
                                gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                            }catch (ex: Exception){null}
                        },
                    )
                }
                override fun onFailure(
                    url: String,
                    params: JSONObject?,
                    e: Exception
                ) {
                    // Passes through ApiHandler's failure; setup errors reach the same method
                    // through the outer catch.
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // Forwarded unchanged, keeping the VolleyError for the caller to inspect.
                    listener.onOtherCode(url, params, e)
                }
            }, context, "",showLoading, delayMS)
        }catch (ex: Exception){ listener.onFailure(usrRegisterURL, null, ex)}
    }
}
