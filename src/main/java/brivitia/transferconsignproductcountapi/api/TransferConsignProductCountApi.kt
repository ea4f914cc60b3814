/*
 * Wraps one module's server endpoints as asynchronous calls that post a Gson-serialized request
 * through ApiHandler and pass the parsed results to an OnApiAlertHandlerListener. Every public
 * method follows the same path. It serializes the request to a JSONObject and posts it with a
 * callback object. On success it reads the reply's Data member three times: once for the alert
 * list, once for the typed response and once for a BaseCmdGrp3. All three then go to the listener.
 * Three methods decode Data as a single object and seven decode it as an array of lookup rows.
 */
package brivitia.transferconsignproductcountapi.api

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
import brivitia.transferconsignproductcountapi.Module
import brivitia.transferconsignproductcountapi.dao.CmdGrp3Dao
import brivitia.transferconsignproductcountapi.dao.CommandDao
import brivitia.transferconsignproductcountapi.dao.ConsTrnfTypIdxDao
import brivitia.transferconsignproductcountapi.dao.FromConsGpBarIdDao
import brivitia.transferconsignproductcountapi.dao.ListingCfmTypDao
import brivitia.transferconsignproductcountapi.dao.ListingDao
import brivitia.transferconsignproductcountapi.dao.ProdIdDao
import brivitia.transferconsignproductcountapi.dao.ToConsCusIdDao
import brivitia.transferconsignproductcountapi.dao.ToConsGpBarIdDao
import brivitia.transferconsignproductcountapi.dao.ToDepIdDao

/**
 * moduleId is always Module.TRANSFER_CONSIGN_PRODUCT_COUNT.id, while pointId and objId are
 * optional and passed unchanged to BaseApi. The private URL properties are initialized during
 * construction, after BaseApi's constructor has run. They concatenate baseUrlAPI and moduleId with
 * no separator between them, so any slash must already end baseUrlAPI.
 */
class TransferConsignProductCountApi(pointId: Int? = null, objId: Int? = null) : BaseApi(moduleId = Module.TRANSFER_CONSIGN_PRODUCT_COUNT.id, objId = objId, pointId = pointId) {

    /**
     * call API for CmdGrp3
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<CmdGrp3Dao.Response>
     */
    fun cmdGrp3(context: Context,
                request: CmdGrp3Dao.Request,
                listener: OnApiAlertHandlerListener<CmdGrp3Dao.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0
    ) {
        // The outer try guards only the synchronous part: building params, getting the ApiHandler
        // instance and the post call itself. Any exception thrown there is reported through
        // listener.onFailure with cmdGrp3Url and null params, even if params had been built
        // successfully.
        try {
            // A request that cannot be turned into a JSONObject is sent without parameters
            val params = try {
                // Gson writes the request as JSON text and org.json reparses it. Only
                // JSONException is swallowed here and turned into null params. Any other exception
                // from Gson falls through to the outer catch, so the post is never made.
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // The anonymous callback adapts BaseOnApiHandlerCoreListener to the typed listener.
            // Failure and other-code events are forwarded unchanged, and success is decoded first.
            // showLoading and delayMS go straight to post, defaulting to false and 0, alongside a
            // fixed empty string argument.
            ApiHandler.instance(context).post(cmdGrp3Url, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    // Alerts are read from Data.Alert; any parse failure leaves them empty or unset
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // Data is turned back into text and reparsed as a JSONObject, so
                            // alerts are found only when Data is an object. Trace: with
                            // {"Data":{"Alert":[...]}} the beans are decoded. With {"Data":[...]}
                            // the JSONObject constructor throws, the empty catch runs and beans
                            // keeps its empty start. With Data lacking an Alert key, get throws
                            // and the result is the same.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                // When Alert holds JSON null, its text is "null" and Gson returns
                                // null, so beans becomes null just as it does when Gson throws.
                                // The line that fills alert.alerts handles both cases.
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // With data null the template yields the text "null", which Gson reads as a
                    // null response rather than throwing. A non-null data is expected to contain a
                    // Data key, because JSONObject.get throws JSONException for a missing key and
                    // this line is outside any try inside onSuccess.
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // Any decoding error gives a null CmdGrp3Dao.Response, so the listener
                        // must handle a null response even on the success path.
                        gsonCreate().fromJson(responseJson, CmdGrp3Dao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    // alerts always ends as a fresh non-null ArrayList. A null beans falls back to
                    // an empty list, and a decoded array is copied into the new ArrayList through
                    // asList.
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        // The same Data text is decoded a third time as BaseCmdGrp3, giving the
                        // listener a second typed view of one reply. A failure here only makes
                        // cmdGrp3 null and leaves response and alert unchanged.
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // Every reply routed to onSuccess reaches the listener's onSuccess whatever
                    // the decoding results. Trace: Data = {} gives a response built from an empty
                    // object, an empty alert list and a cmdGrp3 built from the same empty object.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    // url, params and the exception are forwarded exactly as ApiHandler supplies
                    // them, so these params may differ from the null that the outer catch reports.
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // VolleyError arrives through a listener method separate from onFailure, so
                    // the caller can tell the two channels apart.
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Synchronous setup errors are reported with the endpoint URL and null params, whether
            // or not serialization had already succeeded.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * call API for Command
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<CommandDao.Response>
     */
    fun command(context: Context,
                request: CommandDao.Request,
                listener: OnApiAlertHandlerListener<CommandDao.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0
    ) {
        // Same flow as cmdGrp3 but aimed at commandUrl and decoding CommandDao.Response. The
        // BaseCmdGrp3 view is still built from the same Data and passed along.
        try {
            // A request whose JSON text is not an object makes the JSONObject constructor throw
            // JSONException. The command is then posted with null params instead of being aborted.
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // Only the posting happens in this call. The typed listener hears nothing until
            // ApiHandler invokes one of the three callback methods below.
            ApiHandler.instance(context).post(commandUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // Trace for a command reply {"Data":{"Alert":[{...}]}}: Alert's text
                            // decodes into a one-element bean array. If Data is a string or an
                            // array instead, the JSONObject constructor throws and alerts stay
                            // empty.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // Gson decodes the raw JSON text of Data, not the org.json tree. Fields
                        // missing from the reply keep whatever Gson leaves them, and a type
                        // mismatch nulls the whole response.
                        gsonCreate().fromJson(responseJson, CommandDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    // The copy into a new ArrayList means later changes to alert.alerts cannot
                    // reach the beans array.
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // The listener receives the ServiceResponse unchanged together with the three
                    // decoded values, any of which may be null or empty as traced above.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // The outer catch covers the same synchronous steps as in cmdGrp3, reporting
            // commandUrl with null params.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * call API for Listing
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<ListingDao.Response>
     */
    fun listing(context: Context,
                request: ListingDao.Request,
                listener: OnApiAlertHandlerListener<ListingDao.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        // Listing follows the same steps with listingUrl. Data is still decoded as a single
        // ListingDao.Response object rather than an array of rows.
        try {
            val params = try {
                // Serialization failure posts without params, so a listing request always goes out
                // unless an exception other than JSONException occurs.
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(listingUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // Alerts come only from an Alert member inside an object-shaped Data.
                            // If the reply carries the listing in another shape, the alert list is
                            // simply empty.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // Trace: Data = {"x":1} decodes into a ListingDao.Response with only
                        // matching fields set. Data = [] makes Gson throw, so the listener gets a
                        // null response.
                        gsonCreate().fromJson(responseJson, ListingDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // Success is forwarded even when both response and cmdGrp3 are null.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Setup errors are reported with listingUrl and null params.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * URL of Lookup for Transfer Consigned Product Order Count Cons_Trnf_Typ_Idx
     */
    private val consTrnfTypIdxUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsTrnfOrdCount/Cons_Trnf_Typ_Idx"
    /**
     * call API for Lookup of Cons_Trnf_Typ_Idx
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<Array<ConsTrnfTypIdxDao.Response>>
     */
    fun lookupConsTrnfTypIdx(context: Context,
                             request: ConsTrnfTypIdxDao.Request,
                             listener: OnApiAlertHandlerListener<Array<ConsTrnfTypIdxDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        // The lookup calls differ from the three above in decoding Data as an array of rows, here
        // ConsTrnfTypIdxDao.Response. Their URLs point at the Lookup/TConsTrnfOrdCount branch of
        // the module path.
        try {
            val params = try {
                // Lookup filters travel as the serialized request object. On JSONException the
                // lookup runs with null params.
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(consTrnfTypIdxUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // For an array-shaped Data, which is what the row decode below needs,
                            // the JSONObject constructor throws. The caught exception leaves
                            // alerts empty, so alerts reach a lookup listener only when Data is an
                            // object.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // Trace: Data = [{...},{...}] yields a two-element array. Data = [] yields
                        // an empty array, not null. An object-shaped Data makes Gson throw,
                        // leaving response null.
                        gsonCreate().fromJson(responseJson, Array<ConsTrnfTypIdxDao.Response>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        // With Gson's reflective decoding an array-shaped Data cannot fill the
                        // BaseCmdGrp3 object type, so cmdGrp3 comes out null whenever the lookup
                        // rows decode.
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // The listener is typed for Array<ConsTrnfTypIdxDao.Response>, so it receives
                    // either the decoded rows or null.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Setup errors are reported with consTrnfTypIdxUrl and null params.
            listener.onFailure(consTrnfTypIdxUrl, null, e)
        }
    }
    /**
     * URL of Lookup for Transfer Consigned Product Order Count From_Cons_Gp_Bar_Id
     */
    private val fromConsGpBarIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsTrnfOrdCount/From_Cons_Gp_Bar_Id"
    /**
     * call API for Lookup of From_Cons_Gp_Bar_Id
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<Array<FromConsGpBarIdDao.Response>>
     */
    fun lookupFromConsGpBarId(context: Context,
                              request: FromConsGpBarIdDao.Request,
                              listener: OnApiAlertHandlerListener<Array<FromConsGpBarIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        // Same lookup flow posting to the From_Cons_Gp_Bar_Id path and decoding
        // FromConsGpBarIdDao.Response rows.
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(fromConsGpBarIdUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // Alerts and rows need opposite shapes of Data: an object for Alert
                            // and an array for rows. A single reply therefore fills at most one of
                            // them.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // Any row-decoding error nulls the whole array, so the listener gets
                        // either every row or none.
                        gsonCreate().fromJson(responseJson, Array<FromConsGpBarIdDao.Response>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // Decoding and forwarding happen in onSuccess, so the listener's onSuccess
                    // runs in whatever context ApiHandler uses to deliver replies.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Setup errors are reported with fromConsGpBarIdUrl and null params.
            listener.onFailure(fromConsGpBarIdUrl, null, e)
        }
    }
    /**
     * URL of Lookup for Transfer Consigned Product Order Count To_Cons_Gp_Bar_Id
     */
    private val toConsGpBarIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsTrnfOrdCount/To_Cons_Gp_Bar_Id"
    /**
     * call API for Lookup of To_Cons_Gp_Bar_Id
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<Array<ToConsGpBarIdDao.Response>>
     */
    fun lookupToConsGpBarId(context: Context,
                            request: ToConsGpBarIdDao.Request,
                            listener: OnApiAlertHandlerListener<Array<ToConsGpBarIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        // Same lookup flow posting to the To_Cons_Gp_Bar_Id path and decoding
        // ToConsGpBarIdDao.Response rows.
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(toConsGpBarIdUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // With data null this block is skipped entirely, and the beans array
                            // stays empty.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // Trace: with data null, responseJson is "null" and Gson returns null
                        // without throwing, so the listener gets a null row array.
                        gsonCreate().fromJson(responseJson, Array<ToConsGpBarIdDao.Response>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // Forwarded values follow the same rules as the other lookups: rows or null,
                    // alerts usually empty, cmdGrp3 null for array-shaped Data.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Setup errors are reported with toConsGpBarIdUrl and null params.
            listener.onFailure(toConsGpBarIdUrl, null, e)
        }
    }
    /**
     * URL of Lookup for Transfer Consigned Product Order Count To_Cons_Cus_Id
     */
    private val toConsCusIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsTrnfOrdCount/To_Cons_Cus_Id"
    /**
     * call API for Lookup of To_Cons_Cus_Id
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<Array<ToConsCusIdDao.Response>>
     */
    fun lookupToConsCusId(context: Context,
                          request: ToConsCusIdDao.Request,
                          listener: OnApiAlertHandlerListener<Array<ToConsCusIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        // Same lookup flow posting to the To_Cons_Cus_Id path and decoding ToConsCusIdDao.Response
        // rows.
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(toConsCusIdUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // A missing Data key makes get throw JSONException inside this try,
                            // which is caught. The later reads of Data at the response and
                            // BaseCmdGrp3 steps are not wrapped the same way.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // A JSON null element inside the Data array is kept as a null entry by
                        // Gson, so the array's elements may be null as well.
                        gsonCreate().fromJson(responseJson, Array<ToConsCusIdDao.Response>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // The listener is the only consumer of the decoded values. Nothing is stored
                    // on this instance between calls.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Setup errors are reported with toConsCusIdUrl and null params.
            listener.onFailure(toConsCusIdUrl, null, e)
        }
    }
    /**
     * URL of Lookup for Transfer Consigned Product Order Count To_Dep_Id
     */
    private val toDepIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsTrnfOrdCount/To_Dep_Id"
    /**
     * call API for Lookup of To_Dep_Id
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<Array<ToDepIdDao.Response>>
     */
    fun lookupToDepId(context: Context,
                      request: ToDepIdDao.Request,
                      listener: OnApiAlertHandlerListener<Array<ToDepIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        // Same lookup flow posting to the To_Dep_Id path and decoding ToDepIdDao.Response rows.
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(toDepIdUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // Trace: {"Data":{"Alert":[]}} gives an empty bean array and an empty
                            // alert list. In that case the row decode below fails on the
                            // object-shaped Data, and response is null.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // Rows are decoded from Data's text into Array<ToDepIdDao.Response>.
                        // Exceptions of any type are caught here.
                        gsonCreate().fromJson(responseJson, Array<ToDepIdDao.Response>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // Success is reported even when no rows decoded, so an empty lookup result and
                    // a decode failure differ only in an empty array versus null.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Setup errors are reported with toDepIdUrl and null params.
            listener.onFailure(toDepIdUrl, null, e)
        }
    }
    /**
     * URL of Lookup for Transfer Consigned Product Order Count Product Prod_Id
     */
    private val prodIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsTrnfOrdCountProd/Prod_Id"
    /**
     * call API for Lookup of Prod_Id
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<Array<ProdIdDao.Response>>
     */
    fun prodId(context: Context,
               request: ProdIdDao.Request,
               listener: OnApiAlertHandlerListener<Array<ProdIdDao.Response>>,
                showLoading: Boolean? = false, delayMS: Long? = 0) {
        // This lookup posts to the Lookup/TConsTrnfOrdCountProd branch instead of
        // TConsTrnfOrdCount, and it decodes ProdIdDao.Response rows. Unlike the other lookups, its
        // method name carries no lookup prefix.
        try {
            val params = try {
                // The request serialization rule is unchanged: only a JSONException yields null
                // params.
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(prodIdUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // Product rows arrive as an array in Data, so this alert read normally
                            // ends in the caught exception and an empty alert list.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // Trace: Data = [{...}] gives a one-element array of ProdIdDao.Response.
                        // Data = "text" makes Gson throw, and response becomes null.
                        gsonCreate().fromJson(responseJson, Array<ProdIdDao.Response>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // The ServiceResponse is passed through as ApiHandler delivered it, so any
                    // status it carries stays available even when the rows are null.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Setup errors are reported with prodIdUrl and null params.
            listener.onFailure(prodIdUrl, null, e)
        }
    }

    /**
     * URL of Lookup Listing for Cfm_Typ
     */
    private val lookupListingCfmTypUrl: String = "${baseUrlAPI}${moduleId}/Lookup_Listing/Cfm_Typ"
    /**
     * call API for Lookup Listing of Cfm_Typ
     * @param context : Context
     * @param request : Request object
     * @param listener : OnApiAlertHandlerListener<Array<ListingCfmTypDao.Response>>
     */
    fun lookupListingCfmTyp(context: Context,
               request: ListingCfmTypDao.Request,
               listener: OnApiAlertHandlerListener<Array<ListingCfmTypDao.Response>>,
               showLoading: Boolean? = false, delayMS: Long? = 0) {
        // This lookup posts to the module's Lookup_Listing/Cfm_Typ path, which skips the
        // TConsTrnfOrdCount segment the other lookups use, and it decodes
        // ListingCfmTypDao.Response rows.
        try {
            val params = try {
                // As everywhere else, the request's JSON must be an object. Any other JSON text
                // makes the constructor throw JSONException, and the call proceeds with null
                // params.
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(lookupListingCfmTypUrl, params, object :BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                    var beans: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (data != null) {
                        try {
                            // Alerts are found only if the Cfm_Typ reply wraps its content in an
                            // object with an Alert member. An array-shaped Data leaves them empty.
                            val alertJson = JSONObject(data.get("Data").toString()).get("Alert").toString()
                            beans = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } catch (e: Exception) {
                        }
                    }
                    val responseJson = "${data?.get("Data")}"
                    val response = try {
                        // The row array is built only from Data's text. Members beside Data in the
                        // reply are not read by this method.
                        gsonCreate().fromJson(responseJson, Array<ListingCfmTypDao.Response>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val alert = BaseResponseAlert()
                    alert.alerts = ArrayList(beans?.asList() ?: ArrayList<BaseResponseAlert.AlertBean>())
                    val cmdGrp3Json = "${data?.get("Data")}"
                    val cmdGrp3 = try {
                        gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // The listener receives rows or null, a never-null alert list and a cmdGrp3
                    // that is null whenever Data is an array.
                    listener.onSuccess(oResponse, response, alert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    // Failures pass through without touching the listener's other callbacks. A
                    // failed call never produces an onSuccess with null values.
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    // Other-code errors are forwarded with the URL and params ApiHandler reports,
                    // keeping them distinct from onFailure.
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Setup errors are reported with lookupListingCfmTypUrl and null params.
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }
}
