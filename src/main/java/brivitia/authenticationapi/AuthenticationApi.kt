/*
 * Sends authentication requests to a remote API and turns the replies into typed results for a
 * caller-supplied listener. Each request method follows the same path: it serialises a request
 * model to JSON with gsonCreate and posts it to its endpoint through ApiHandler. It wraps the
 * listener so that failures and other status codes pass straight through. On success it reads the
 * response's "Data" object three ways: as an array of alerts, as the method's Response model, and
 * as a BaseCmdGrp3. Parse errors are swallowed, so the caller still gets onSuccess, with null
 * models or an empty alert list.
 */
package brivitia.authenticationapi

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
import brivitia.common.model.LoginModel
import brivitia.common.model.RegisterDeviceModel
import brivitia.common.utility.gsonCreate

/**
 * The endpoint URLs are built from baseUrlAPI, which comes from BaseApi; the instance itself keeps
 * no other state between calls.
 */
class AuthenticationApi : BaseApi() {

    /**
     * Each URL is fixed when the instance is constructed by appending a path to baseUrlAPI, so a
     * later change to baseUrlAPI is not picked up by an existing instance.
     */
    private val projActivateURL: String = baseUrlAPI + "Authen/ProjActivate"
    private val loginURL: String = baseUrlAPI + "Authen/Login"
    private val logoutURL: String = baseUrlAPI + "Authen/Logout"
    private val updControlSessionURL: String = baseUrlAPI + "Authen/UpdControlSession"
    private val registerDeviceURL: String = baseUrlAPI + "Authen/RegisterDevice"

    /**
     * Posts the activation request and delivers the parsed reply. showLoading and delayMS are
     * handed unchanged to ApiHandler.post; they default to false and 0.
     */
    fun projActivate(context: Context, request: ProjActivateModel.Request, listener: OnApiAlertHandlerListener<ProjActivateModel.Response>,
                     showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            val urlJSONObjectRequest = projActivateURL
            var requestPost: JSONObject? = null
            try {
                // Only JSONException is caught here, and then requestPost stays null and the post
                // still goes out with a null body. Any other exception from serialisation reaches
                // the outer catch and is reported through onFailure.
                requestPost = JSONObject(gsonCreate().toJson(request))
            } catch (ex: JSONException) {
            }

            // The anonymous listener adapts ApiHandler's raw JSON callbacks to the typed
            // OnApiAlertHandlerListener. onFailure and onOtherCode are forwarded with their url,
            // params and error untouched.
            ApiHandler.instance(context).post(urlJSONObjectRequest, requestPost, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
                    val alertResponseString: String
                    // Starts as an empty array, so a reply without usable alerts still yields an
                    // empty list rather than null.
                    var alertResponseList: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (`object` != null) {
                        try {
                            // For a reply like {"Data":{"Alert":[{...}]}}, this gives the Alert
                            // array's JSON text. If Data or Alert is missing, or Data isn't an
                            // object, JSONException is thrown and caught below, and the list stays
                            // empty. If Alert is JSON null, the text is "null" and Gson returns
                            // null for it.
                            alertResponseString = JSONObject(`object`["Data"].toString()).get("Alert").toString()
                            try {
                                alertResponseList = gsonCreate().fromJson(alertResponseString,
                                        Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ex: Exception) {
                            }
                        } catch (e: Exception) {
                        }
                    }

                    var t: ProjActivateModel.Response? = null
                    var c: BaseCmdGrp3? = null
                    // When the whole response object is null, the safe call yields null and
                    // toString gives "null". Gson then returns null, so both t and c stay null.
                    val json = (`object`?.get("Data")).toString()
                    try {
                        // A mismatch between Data and the Response model is swallowed, leaving t
                        // null while the alerts and c may still be filled.
                        t = gsonCreate().fromJson(json, ProjActivateModel.Response::class.java)
                    } catch (e: Exception) {
                    }

                    val alertResponse = BaseResponseAlert()
                    // The elvis covers the case where Gson returned null for the alert text, so
                    // alerts is always a list, possibly empty.
                    alertResponse.alerts = ArrayList(alertResponseList?.asList() ?: arrayListOf())

                    try {
                        // BaseCmdGrp3 is read from the same Data JSON as the typed response, so
                        // one object fills both, each taking the fields it declares.
                        c = gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }
                    // Always called once parsing is done, whether or not any step succeeded. The
                    // listener must therefore null-check t and c and can't read a parse failure as
                    // a call failure.
                    listener.onSuccess(oResponse, t, alertResponse, c)
                }
            }, context = context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // Catches exceptions thrown while getting the ApiHandler or issuing the post. These
            // are reported with the endpoint URL and null params, since the request never went out
            // normally.
            listener.onFailure(projActivateURL, null, ex)
        }
    }

    /**
     * Login has the same flow as projActivate: it posts a LoginModel.Request to loginURL and
     * delivers LoginModel.Response, alerts and BaseCmdGrp3 to onSuccess.
     */
    fun login(context: Context, request: LoginModel.Request, listener: OnApiAlertHandlerListener<LoginModel.Response>,
                     showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            val urlJSONObjectRequest = loginURL
            var requestPost: JSONObject? = null
            try {
                // A JSONException leaves the body null, and the login post is still sent.
                requestPost = JSONObject(gsonCreate().toJson(request))
            } catch (ex: JSONException) {
            }

            ApiHandler.instance(context).post(urlJSONObjectRequest, requestPost, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
                    val alertResponseString: String
                    var alertResponseList: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (`object` != null) {
                        try {
                            // Same extraction as in projActivate: a missing Data or Alert leaves
                            // alertResponseList empty, and a JSON-null Alert makes it null.
                            alertResponseString = JSONObject(`object`["Data"].toString()).get("Alert").toString()
                            try {
                                alertResponseList = gsonCreate().fromJson(alertResponseString,
                                        Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ex: Exception) {
                            }
                        } catch (e: Exception) {
                        }
                    }

                    var t: LoginModel.Response? = null
                    var c: BaseCmdGrp3? = null
                    // A null response object gives the text "null", so the login response and
                    // BaseCmdGrp3 both stay null.
                    val json = (`object`?.get("Data")).toString()
                    try {
                        t = gsonCreate().fromJson(json, LoginModel.Response::class.java)
                    } catch (e: Exception) {
                    }

                    val alertResponse = BaseResponseAlert()
                    alertResponse.alerts = ArrayList(alertResponseList?.asList() ?: arrayListOf())

                    try {
                        c = gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }
                    // onSuccess fires even when the login data couldn't be parsed, so check t for
                    // null before trusting it.
                    listener.onSuccess(oResponse, t, alertResponse, c)
                }
            }, context = context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // Synchronous failures are reported against loginURL with null params.
            listener.onFailure(loginURL, null, ex)
        }
    }

    /**
     * Logout follows the same request and parse sequence, posting a LogoutModel.Request to
     * logoutURL.
     */
    fun logout(context: Context, request: LogoutModel.Request, listener: OnApiAlertHandlerListener<LogoutModel.Response>,
              showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            val urlJSONObjectRequest = logoutURL
            var requestPost: JSONObject? = null
            try {
                requestPost = JSONObject(gsonCreate().toJson(request))
            } catch (ex: JSONException) {
            }

            ApiHandler.instance(context).post(urlJSONObjectRequest, requestPost, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
                    val alertResponseString: String
                    var alertResponseList: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (`object` != null) {
                        try {
                            // A missing Data or Alert is swallowed here, leaving the alert list
                            // empty for logout.
                            alertResponseString = JSONObject(`object`["Data"].toString()).get("Alert").toString()
                            try {
                                alertResponseList = gsonCreate().fromJson(alertResponseString,
                                        Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ex: Exception) {
                            }
                        } catch (e: Exception) {
                        }
                    }

                    var t: LogoutModel.Response? = null
                    var c: BaseCmdGrp3? = null
                    // A null response gives "null", which Gson turns into null models.
                    val json = (`object`?.get("Data")).toString()
                    try {
                        t = gsonCreate().fromJson(json, LogoutModel.Response::class.java)
                    } catch (e: Exception) {
                    }

                    val alertResponse = BaseResponseAlert()
                    alertResponse.alerts = ArrayList(alertResponseList?.asList() ?: arrayListOf())

                    try {
                        c = gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }
                    // The listener always gets onSuccess after a successful transport, with any of
                    // the parsed values possibly null or empty.
                    listener.onSuccess(oResponse, t, alertResponse, c)
                }
            }, context = context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // Exceptions while starting the logout post come back with logoutURL and null params.
            listener.onFailure(logoutURL, null, ex)
        }
    }

    /**
     * Fire-and-forget overload: it sends the session update with the default showLoading false and
     * delayMS 0, and discards both the result and failures.
     */
    fun updControlSession(context: Context, request: UpdControlSessionModel.Request) {
        updControlSession(context, request, object : OnApiAlertHandlerListener<UpdControlSessionModel.Response> {
            override fun onFailure(url: String, params: JSONObject?, e: Exception) {
            }

            override fun onSuccess(oResponse: ServiceResponse, data: UpdControlSessionModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
            }

            override fun onOtherCode(url: String, `object`: JSONObject?, e: VolleyError) {
                // Other status codes are left to the interface's default onOtherCode instead of
                // being ignored like failures and success.
                super.onOtherCode(url, `object`, e)
            }
        })
    }

    /**
     * Full overload that posts an UpdControlSessionModel.Request to updControlSessionURL, with the
     * same parsing and error routing as the other methods.
     */
    fun updControlSession(context: Context, request: UpdControlSessionModel.Request, listener: OnApiAlertHandlerListener<UpdControlSessionModel.Response>,
              showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            val urlJSONObjectRequest = updControlSessionURL
            var requestPost: JSONObject? = null
            try {
                requestPost = JSONObject(gsonCreate().toJson(request))
            } catch (ex: JSONException) {
            }

            ApiHandler.instance(context).post(urlJSONObjectRequest, requestPost, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
                    val alertResponseString: String
                    var alertResponseList: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (`object` != null) {
                        try {
                            // Same alert extraction: a missing Data or Alert key leaves the list
                            // empty.
                            alertResponseString = JSONObject(`object`["Data"].toString()).get("Alert").toString()
                            try {
                                alertResponseList = gsonCreate().fromJson(alertResponseString,
                                        Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ex: Exception) {
                            }
                        } catch (e: Exception) {
                        }
                    }

                    var t: UpdControlSessionModel.Response? = null
                    var c: BaseCmdGrp3? = null
                    // The Data text is parsed twice below, once into the typed response and once
                    // into BaseCmdGrp3.
                    val json = (`object`?.get("Data")).toString()
                    try {
                        t = gsonCreate().fromJson(json, UpdControlSessionModel.Response::class.java)
                    } catch (e: Exception) {
                    }

                    val alertResponse = BaseResponseAlert()
                    alertResponse.alerts = ArrayList(alertResponseList?.asList() ?: arrayListOf())

                    try {
                        c = gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }
                    // Called even when both parses failed, with t and c null.
                    listener.onSuccess(oResponse, t, alertResponse, c)
                }
            }, context = context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // Errors raised before or during the post call are reported against
            // updControlSessionURL.
            listener.onFailure(updControlSessionURL, null, ex)
        }
    }

    /**
     * Posts a RegisterDeviceModel.Request to registerDeviceURL and delivers the parsed
     * RegisterDeviceModel.Response in the same way as the other methods.
     */
    fun registerDevice(context: Context, request: RegisterDeviceModel.Request, listener: OnApiAlertHandlerListener<RegisterDeviceModel.Response>,
              showLoading: Boolean? = false, delayMS: Long? = 0L) {
        try {
            val urlJSONObjectRequest = registerDeviceURL
            var requestPost: JSONObject? = null
            try {
                requestPost = JSONObject(gsonCreate().toJson(request))
            } catch (ex: JSONException) {
            }

            ApiHandler.instance(context).post(urlJSONObjectRequest, requestPost, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, `object`: JSONObject?) {
                    val alertResponseString: String
                    var alertResponseList: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    if (`object` != null) {
                        try {
                            // A missing Data or Alert is caught, and registration still proceeds
                            // to onSuccess with no alerts.
                            alertResponseString = JSONObject(`object`["Data"].toString()).get("Alert").toString()
                            try {
                                alertResponseList = gsonCreate().fromJson(alertResponseString,
                                        Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ex: Exception) {
                            }
                        } catch (e: Exception) {
                        }
                    }

                    var t: RegisterDeviceModel.Response? = null
                    var c: BaseCmdGrp3? = null
                    // A null response object makes this the text "null", so the registration
                    // response stays null.
                    val json = (`object`?.get("Data")).toString()
                    try {
                        t = gsonCreate().fromJson(json, RegisterDeviceModel.Response::class.java)
                    } catch (e: Exception) {
                    }

                    val alertResponse = BaseResponseAlert()
                    alertResponse.alerts = ArrayList(alertResponseList?.asList() ?: arrayListOf())

                    try {
                        c = gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }
                    // onSuccess is reached after any successful transport, so a null t here means
                    // the Data didn't match RegisterDeviceModel.Response.
                    listener.onSuccess(oResponse, t, alertResponse, c)
                }
            }, context = context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // Synchronous exceptions are reported with registerDeviceURL and null params.
            listener.onFailure(registerDeviceURL, null, ex)
        }
    }
}
