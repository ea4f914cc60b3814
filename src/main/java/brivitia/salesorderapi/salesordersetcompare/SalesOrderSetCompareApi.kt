/*
 * Wraps six POST endpoints of the sales order set compare module, one method each: the method
 * serializes its request model with Gson into a JSONObject and posts it through the ApiHandler
 * instance for the given Context. Results come back asynchronously through an anonymous
 * BaseOnApiHandlerCoreListener. That listener passes failures and other status codes on unchanged.
 * On success it reads the response's "Data" value three ways: as the method's typed response, as
 * an alert list taken from its "Alert" member, and as a BaseCmdGrp3. All six methods repeat this
 * sequence step for step, so a change to how Data is read usually has to be made in each of them.
 */
package brivitia.salesorderapi.salesordersetcompare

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
import brivitia.salesorderapi.Module
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupListingCfmTypModel
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupTSoSetCompareSoSetIdModel

/**
 * The module id comes from Module.SALES_ORDER_SET_COMPARE. Note that the base constructor receives
 * objId before pointId, the reverse of this constructor's parameter order, so callers passing
 * positional arguments must follow this class's order.
 */
class SalesOrderSetCompareApi(pointId: Int? = null, objId: Int? = null)
    : BaseApi(Module.SALES_ORDER_SET_COMPARE.id, objId, pointId) {

    /**
     * Built once, when the object is constructed, from baseUrlAPI and moduleId. The same string is
     * reused in the outer catch, so a synchronous failure names this endpoint.
     */
    private val lookupTSoSetCompareSoSetIdUrl = "${baseUrlAPI}${moduleId}/Lookup/TSoSetCompare/So_Set_Id"
    /**
     * Posts a So_Set_Id lookup whose result is an array of responses. If building or posting the
     * request throws, onFailure receives this URL and a null JSON object instead of the exception
     * reaching the caller.
     */
    fun lookupTSoSetCompareSoSetId(
            context: Context, request: LookupTSoSetCompareSoSetIdModel.Request,
            listener: OnApiAlertHandlerListener<Array<LookupTSoSetCompareSoSetIdModel.Response>>,
            showLoading: Boolean? = false, delayMS: Long? = 0,
    ) {
        // The outer try turns any exception raised while serializing the request or calling
        // ApiHandler into a listener.onFailure call.
        try {
            val requestJson = gsonCreate().toJson(request)
            var requestObj: JSONObject? = null
            // If Gson's output cannot be parsed as a JSONObject, the JSONException is swallowed
            // and the request is posted with requestObj left null rather than aborted.
            try {
                requestObj = JSONObject(requestJson)
            } catch (ignore: JSONException) {
            }
            ApiHandler.instance(context).post(lookupTSoSetCompareSoSetIdUrl, requestObj, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, obj: JSONObject?, ex: Exception) {
                    listener.onFailure(url, obj, ex)
                }

                override fun onOtherCode(url: String, obj: JSONObject?, error: VolleyError) {
                    listener.onOtherCode(url, obj, error)
                }

                override fun onSuccess(response: ServiceResponse, jsonObj: JSONObject?) {
                    // Starts as an empty array. A null jsonObj, a missing Data or Alert key, or a
                    // Data value that is not a JSON object therefore leaves the alert list empty
                    // rather than null.
                    var alerts: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (jsonObj != null) {
                        try {
                            // Data is re-parsed as a JSONObject to reach its Alert member. For
                            // this lookup the response is read as an array, so when Data is a JSON
                            // array this constructor throws and alerts stays empty.
                            val alertJson = JSONObject(jsonObj.get("Data").toString()).get("Alert").toString()
                            // A malformed Alert value sets alerts to null here. The ArrayList
                            // fallback further down turns that back into an empty list.
                            alerts = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ignore: Exception) {
                                null
                            }
                        } catch (ignore: Exception) {
                        }
                    }
                    // When jsonObj is null, the text handed to Gson is the string "null", which
                    // Gson maps to a null result. When Data is not an array, Gson throws, and that
                    // also ends as null.
                    val resp: Array<LookupTSoSetCompareSoSetIdModel.Response>? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), Array<LookupTSoSetCompareSoSetIdModel.Response>::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    val respAlert = BaseResponseAlert()
                    // Copies into a fresh ArrayList, falling back to an empty one, so
                    // respAlert.alerts is non-null on every success path.
                    respAlert.alerts = ArrayList(alerts?.asList() ?: ArrayList())
                    // The same Data is read a third time as BaseCmdGrp3. When Data is an array, as
                    // this lookup expects, Gson cannot read it as an object and cmdGrp3 is null.
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), BaseCmdGrp3::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    // resp, the alert contents and cmdGrp3 can each be empty or null
                    // independently. A listener must check resp even on success, because a body
                    // that fails to parse still arrives here.
                    listener.onSuccess(response, resp, respAlert, cmdGrp3)
                }

            }, context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTSoSetCompareSoSetIdUrl, null, ex)
        }
    }

    /**
     * Built the same way as the So_Set_Id lookup URL, but targets Lookup_Listing/Cfm_Typ.
     */
    private val lookupListingCfmTypUrl = "${baseUrlAPI}${moduleId}/Lookup_Listing/Cfm_Typ"
    /**
     * Same flow as lookupTSoSetCompareSoSetId. Only the URL and the response element type differ,
     * and the result is again an array.
     */
    fun lookupListingCfmTyp(
            context: Context, request: LookupListingCfmTypModel.Request,
            listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>,
            showLoading: Boolean? = false, delayMS: Long? = 0,
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            var requestObj: JSONObject? = null
            try {
                // Parse failure here is silent: the post goes ahead with a null request object.
                requestObj = JSONObject(requestJson)
            } catch (ignore: JSONException) {
            }
            // showLoading and delayMS are passed through exactly as the caller gave them, null
            // included.
            ApiHandler.instance(context).post(lookupListingCfmTypUrl, requestObj, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, obj: JSONObject?, ex: Exception) {
                    listener.onFailure(url, obj, ex)
                }

                override fun onOtherCode(url: String, obj: JSONObject?, error: VolleyError) {
                    listener.onOtherCode(url, obj, error)
                }

                override fun onSuccess(response: ServiceResponse, jsonObj: JSONObject?) {
                    var alerts: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (jsonObj != null) {
                        try {
                            // As in the other array lookup, an array-shaped Data makes this
                            // constructor throw, so Cfm_Typ results normally carry no alerts.
                            val alertJson = JSONObject(jsonObj.get("Data").toString()).get("Alert").toString()
                            alerts = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ignore: Exception) {
                                null
                            }
                        } catch (ignore: Exception) {
                        }
                    }
                    // Yields null both for a missing or unparseable Data and for a null jsonObj,
                    // which arrives as the text "null".
                    val resp: Array<LookupListingCfmTypModel.Response>? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), Array<LookupListingCfmTypModel.Response>::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    val respAlert = BaseResponseAlert()
                    respAlert.alerts = ArrayList(alerts?.asList() ?: ArrayList())
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), BaseCmdGrp3::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    // Reached for every successful HTTP response, even when none of the three
                    // parses produced a value.
                    listener.onSuccess(response, resp, respAlert, cmdGrp3)
                }

            }, context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // The URL reported here is the Cfm_Typ lookup URL, so listeners can tell which lookup
            // failed before any request was sent.
            listener.onFailure(lookupListingCfmTypUrl, null, ex)
        }
    }

    /**
     * Unlike the lookups, this method reads its response as a single object. Data is therefore
     * expected to be a JSON object, and the same object can also supply the Alert list and the
     * BaseCmdGrp3 fields.
     */
    fun listing(
            context: Context, request: ListingModel.Request,
            listener: OnApiAlertHandlerListener<ListingModel.Response>,
            showLoading: Boolean? = false, delayMS: Long? = 0,
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            var requestObj: JSONObject? = null
            try {
                requestObj = JSONObject(requestJson)
            } catch (ignore: JSONException) {
            }
            // listingUrl is used unchanged both as the POST target and in the outer catch's
            // failure callback.
            ApiHandler.instance(context).post(listingUrl, requestObj, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, obj: JSONObject?, ex: Exception) {
                    listener.onFailure(url, obj, ex)
                }

                override fun onOtherCode(url: String, obj: JSONObject?, error: VolleyError) {
                    listener.onOtherCode(url, obj, error)
                }

                override fun onSuccess(response: ServiceResponse, jsonObj: JSONObject?) {
                    var alerts: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (jsonObj != null) {
                        try {
                            // With an object-shaped Data, this step can reach the Alert member. A
                            // Data object without an Alert key still throws here and leaves alerts
                            // as the initial empty array.
                            val alertJson = JSONObject(jsonObj.get("Data").toString()).get("Alert").toString()
                            alerts = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ignore: Exception) {
                                null
                            }
                        } catch (ignore: Exception) {
                        }
                    }
                    // Gson fills only the ListingModel.Response fields it finds in Data. A Data
                    // that is an array or a scalar throws and yields null.
                    val resp: ListingModel.Response? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), ListingModel.Response::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    val respAlert = BaseResponseAlert()
                    respAlert.alerts = ArrayList(alerts?.asList() ?: ArrayList())
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), BaseCmdGrp3::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    // The listener receives ListingModel.Response and BaseCmdGrp3 read from the
                    // same Data, so the two share whatever keys they have in common.
                    listener.onSuccess(response, resp, respAlert, cmdGrp3)
                }

            }, context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            listener.onFailure(listingUrl, null, ex)
        }
    }

    /**
     * Posts a command request and reads Data as a single CommandModel.Response. Its parsing and
     * error routing match listing.
     */
    fun command(
            context: Context, request: CommandModel.Request,
            listener: OnApiAlertHandlerListener<CommandModel.Response>,
            showLoading: Boolean? = false, delayMS: Long? = 0,
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            var requestObj: JSONObject? = null
            try {
                // A JSONException here does not stop the post. Only exceptions from outside this
                // inner try reach the outer catch.
                requestObj = JSONObject(requestJson)
            } catch (ignore: JSONException) {
            }
            ApiHandler.instance(context).post(commandUrl, requestObj, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, obj: JSONObject?, ex: Exception) {
                    listener.onFailure(url, obj, ex)
                }

                override fun onOtherCode(url: String, obj: JSONObject?, error: VolleyError) {
                    listener.onOtherCode(url, obj, error)
                }

                override fun onSuccess(response: ServiceResponse, jsonObj: JSONObject?) {
                    var alerts: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (jsonObj != null) {
                        try {
                            // The Alert member must be present inside the Data object. Without it,
                            // alerts stays the initial empty array instead of becoming null.
                            val alertJson = JSONObject(jsonObj.get("Data").toString()).get("Alert").toString()
                            alerts = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ignore: Exception) {
                                null
                            }
                        } catch (ignore: Exception) {
                        }
                    }
                    // Parsed independently of the alert step, so a bad Alert value does not
                    // prevent resp from being filled.
                    val resp: CommandModel.Response? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), CommandModel.Response::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    val respAlert = BaseResponseAlert()
                    respAlert.alerts = ArrayList(alerts?.asList() ?: ArrayList())
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), BaseCmdGrp3::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    // Even when alert parsing failed and alerts became null, respAlert here holds
                    // an empty list rather than null.
                    listener.onSuccess(response, resp, respAlert, cmdGrp3)
                }

            }, context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // Synchronous failures report commandUrl with a null object, the same argument shape
            // the asynchronous onFailure uses.
            listener.onFailure(commandUrl, null, ex)
        }
    }

    /**
     * Both resp and the fourth callback argument are read from the same Data, once as
     * CmdGrp3Model.Response and once as BaseCmdGrp3.
     */
    fun cmdGrp3(
            context: Context, request: CmdGrp3Model.Request,
            listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
            showLoading: Boolean? = false, delayMS: Long? = 0,
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            var requestObj: JSONObject? = null
            try {
                // When this parse fails, requestObj stays null and is still passed to post.
                requestObj = JSONObject(requestJson)
            } catch (ignore: JSONException) {
            }
            ApiHandler.instance(context).post(cmdGrp3Url, requestObj, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, obj: JSONObject?, ex: Exception) {
                    listener.onFailure(url, obj, ex)
                }

                override fun onOtherCode(url: String, obj: JSONObject?, error: VolleyError) {
                    listener.onOtherCode(url, obj, error)
                }

                override fun onSuccess(response: ServiceResponse, jsonObj: JSONObject?) {
                    var alerts: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (jsonObj != null) {
                        try {
                            // A Data value missing the Alert key throws here and is swallowed,
                            // leaving the empty array.
                            val alertJson = JSONObject(jsonObj.get("Data").toString()).get("Alert").toString()
                            alerts = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ignore: Exception) {
                                null
                            }
                        } catch (ignore: Exception) {
                        }
                    }
                    // Like the other object-shaped responses, this is null if Data is absent, not
                    // an object, or jsonObj itself is null.
                    val resp: CmdGrp3Model.Response? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), CmdGrp3Model.Response::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    val respAlert = BaseResponseAlert()
                    respAlert.alerts = ArrayList(alerts?.asList() ?: ArrayList())
                    // This local val named cmdGrp3 shadows the method's name only inside the
                    // callback. It holds the BaseCmdGrp3 reading, not the typed response.
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), BaseCmdGrp3::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    listener.onSuccess(response, resp, respAlert, cmdGrp3)
                }

            }, context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // The reported URL is cmdGrp3Url, so a synchronous failure names the cmdGrp3 endpoint.
            listener.onFailure(cmdGrp3Url, null, ex)
        }
    }

    /**
     * Posts a cmdGrp1 request and reads Data as a single CmdGrp1Model.Response. It follows the
     * same serialize, post and three-way parse order as the other methods.
     */
    fun cmdGrp1(
            context: Context, request: CmdGrp1Model.Request,
            listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
            showLoading: Boolean? = false, delayMS: Long? = 0,
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            var requestObj: JSONObject? = null
            try {
                // Any JSONException is dropped here, so a request that Gson cannot turn into a
                // JSONObject is sent as a null body object.
                requestObj = JSONObject(requestJson)
            } catch (ignore: JSONException) {
            }
            ApiHandler.instance(context).post(cmdGrp1Url, requestObj, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, obj: JSONObject?, ex: Exception) {
                    listener.onFailure(url, obj, ex)
                }

                override fun onOtherCode(url: String, obj: JSONObject?, error: VolleyError) {
                    listener.onOtherCode(url, obj, error)
                }

                override fun onSuccess(response: ServiceResponse, jsonObj: JSONObject?) {
                    var alerts: Array<BaseResponseAlert.AlertBean>? = emptyArray()
                    if (jsonObj != null) {
                        try {
                            // For an object-shaped Data with an Alert array, this yields the alert
                            // JSON that Gson reads on the next step.
                            val alertJson = JSONObject(jsonObj.get("Data").toString()).get("Alert").toString()
                            alerts = try {
                                gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (ignore: Exception) {
                                null
                            }
                        } catch (ignore: Exception) {
                        }
                    }
                    // resp is null whenever Gson throws or Data reads as JSON null, so the
                    // listener must handle a null result on success.
                    val resp: CmdGrp1Model.Response? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), CmdGrp1Model.Response::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    val respAlert = BaseResponseAlert()
                    respAlert.alerts = ArrayList(alerts?.asList() ?: ArrayList())
                    val cmdGrp3: BaseCmdGrp3? = try {
                        gsonCreate().fromJson(jsonObj?.get("Data").toString(), BaseCmdGrp3::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                    // cmdGrp3 is filled from the same Data as resp, so both reflect the one Data
                    // object from this response.
                    listener.onSuccess(response, resp, respAlert, cmdGrp3)
                }

            }, context, message = "", showLoading = showLoading, delayMS = delayMS)
        } catch (ex: Exception) {
            // Synchronous failures here report cmdGrp1Url with a null object, the same shape as
            // the other methods' outer catch.
            listener.onFailure(cmdGrp1Url, null, ex)
        }
    }
}
