/*
 * Wraps a set of server endpoints as asynchronous POST calls, each turning a request DAO into JSON
 * and handing a decoded reply to an OnApiAlertHandlerListener. Every public method follows the
 * same path: serialize the request with a fresh Gson, post it through ApiHandler, then on success
 * read the reply's "Data" member three times, as an alert list, as the method's own response type
 * and as a BaseCmdGrp3. Failure and other-code callbacks are passed to the caller's listener
 * unchanged. The only state is the endpoint URLs, fixed when the object is built, so the methods
 * may be called in any order and any number of times.
 */
package brivitia.transferproductcountapi.api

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
import brivitia.transferproductcountapi.dao.CmdGrp3Dao
import brivitia.transferproductcountapi.dao.CommandDao
import brivitia.transferproductcountapi.dao.FromWhIdDao
import brivitia.transferproductcountapi.dao.ListingCfmTypDao
import brivitia.transferproductcountapi.dao.ListingDao
import brivitia.transferproductcountapi.dao.ProdIdDao
import brivitia.transferproductcountapi.dao.ToDepIdDao
import brivitia.transferproductcountapi.dao.ToWhIdDao

/**
 * The module id is fixed to Module.TRANSFER_PRODUCT_COUNT.id; note that this constructor takes
 * pointId first but hands objId to BaseApi before pointId.
 */
class TransferProductCountApi(pointId: Int? = null, objId: Int? = null) : BaseApi(brivitia.transferproductcountapi.Module.TRANSFER_PRODUCT_COUNT.id, objId, pointId) {

    /**
     * Endpoint URLs are built once, as the object is constructed, by joining getBaseUrlAPI(),
     * getModuleId() and a fixed path with no separator added between the first two, so any slash
     * there must come from getBaseUrlAPI(). The three From/To lookups share the TTrnfOrdCount
     * segment.
     */
    private val fromWhIdUrl = "${getBaseUrlAPI()}${getModuleId()}/Lookup/TTrnfOrdCount/From_Wh_Id"
    private val toDepIdUrl = "${getBaseUrlAPI()}${getModuleId()}/Lookup/TTrnfOrdCount/To_Dep_Id"
    private val toWhIdUrl = "${getBaseUrlAPI()}${getModuleId()}/Lookup/TTrnfOrdCount/To_Wh_Id"
    /**
     * This lookup uses the TTrnfOrdCountProd segment instead of TTrnfOrdCount.
     */
    private val prodIdUrl = "${getBaseUrlAPI()}${getModuleId()}/Lookup/TTrnfOrdCountProd/Prod_Id"
    /**
     * Unlike the other lookups, this path has no table segment, only Lookup_Listing followed by
     * Cfm_Typ.
     */
    private val lookupListingCfmTypUrl = "${getBaseUrlAPI()}${getModuleId()}/Lookup_Listing/Cfm_Typ"

    /**
     * Sends the request to cmdGrp3Url and reports a single CmdGrp3Dao.Response, not an array, so
     * its "Data" is expected to be a JSON object. showLoading and delayMS are passed straight to
     * ApiHandler.post.
     */
    fun cmdGrp3(context: Context, request: CmdGrp3Dao.Request, listener: OnApiAlertHandlerListener<CmdGrp3Dao.Response>, showLoading: Boolean? = false, delayMS : Long? = 0) {
        try {
            // cmdGrp3Url is read once here; the outer catch reports the same URL if anything
            // throws before the post is handed off.
            val mUrl = cmdGrp3Url
            val gson = gsonCreate()
            val jsonRequest = gson.toJson(request)
            // If the Gson output cannot be parsed back as a JSONObject, for example when the
            // request serializes to a JSON array or to "null", the body becomes null and the post
            // is still sent rather than aborted.
            val body = try {
                JSONObject(jsonRequest)
            } catch (e: JSONException) {
                null
            }
            // The anonymous listener adapts ApiHandler's two-argument success callback to the
            // caller's four-argument one; the empty string and showLoading/delayMS are passed
            // through as given.
            ApiHandler.instance(context).post(mUrl, body, object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    // Starts as an empty array so that when the alert lookup below throws, the
                    // caller still receives an empty alert list rather than nothing.
                    var alertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        // The "Data" value is turned back into text and reparsed as an object to
                        // read its "Alert" member. When json is null the text is "null",
                        // JSONObject("null") throws, the catch swallows it and alertBean stays
                        // empty; the same happens when "Alert" is absent.
                        val alert = JSONObject(json?.get("Data").toString()).get("Alert").toString()
                        alertBean = try {
                            // A present but malformed "Alert" yields null here; an "Alert" of JSON
                            // null also gives null, since Gson returns null for the text "null".
                            gson.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    } catch (e: Exception) {
                    }
                    // The whole "Data" value, not the alert member, is decoded into the typed
                    // response; with a null json the text "null" makes Gson return null, so
                    // response is null.
                    val responseJson = json?.get("Data").toString()
                    val response = try {
                        gson.fromJson(responseJson, CmdGrp3Dao.Response::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    // Both the untouched empty array and a null alertBean end as an empty
                    // ArrayList, so alerts is never null after this line.
                    val responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: listOf()) }
                    val cmdGrp3Json = json?.get("Data").toString()
                    // The same "Data" text is decoded a third time as BaseCmdGrp3, giving the
                    // caller a second, generic view of the reply; any parse error yields null.
                    val cmdGrp3 = try {
                        gson.fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    // All four values are delivered together; response, cmdGrp3 or both may be
                    // null while oResponse is always passed as received.
                    listener.onSuccess(oResponse, response, responseAlert, cmdGrp3)
                }

                // Transport failures are forwarded with the URL and params ApiHandler reports, not
                // the ones built in this method.
                override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                    listener.onFailure(url, params, e)
                }

                // Replies that ApiHandler does not treat as success arrive as a VolleyError and
                // are forwarded without decoding.
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Catches anything thrown synchronously, such as from gson.toJson or the post call,
            // and reports it through onFailure with null params on the calling thread.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Same flow as cmdGrp3, aimed at commandUrl and decoding "Data" as a single
     * CommandDao.Response object.
     */
    fun command(context: Context, request: CommandDao.Request, listener: OnApiAlertHandlerListener<CommandDao.Response>, showLoading: Boolean? = false, delayMS : Long? = 0) {
        try {
            val mUrl = commandUrl
            val gson = gsonCreate()
            val jsonRequest = gson.toJson(request)
            val body = try {
                JSONObject(jsonRequest)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(mUrl, body, object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        val alert = JSONObject(json?.get("Data").toString()).get("Alert").toString()
                        alertBean = try {
                            gson.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    } catch (e: Exception) {
                    }
                    val responseJson = json?.get("Data").toString()
                    val response = try {
                        // Only the target type differs from cmdGrp3; alerts and BaseCmdGrp3 are
                        // read from the same "Data" text.
                        gson.fromJson(responseJson, CommandDao.Response::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    val responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: listOf()) }
                    val cmdGrp3Json = json?.get("Data").toString()
                    val cmdGrp3 = try {
                        gson.fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    listener.onSuccess(oResponse, response, responseAlert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // commandUrl is read again here rather than reusing mUrl, giving the same value.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Same flow again for listingUrl, with "Data" decoded as one ListingDao.Response.
     */
    fun listing(context: Context, request: ListingDao.Request, listener: OnApiAlertHandlerListener<ListingDao.Response>, showLoading: Boolean? = false, delayMS : Long? = 0) {
        try {
            val mUrl = listingUrl
            val gson = gsonCreate()
            val jsonRequest = gson.toJson(request)
            val body = try {
                JSONObject(jsonRequest)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(mUrl, body, object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        val alert = JSONObject(json?.get("Data").toString()).get("Alert").toString()
                        alertBean = try {
                            gson.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    } catch (e: Exception) {
                    }
                    val responseJson = json?.get("Data").toString()
                    val response = try {
                        gson.fromJson(responseJson, ListingDao.Response::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    val responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: listOf()) }
                    val cmdGrp3Json = json?.get("Data").toString()
                    val cmdGrp3 = try {
                        gson.fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    listener.onSuccess(oResponse, response, responseAlert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Synchronous errors name listingUrl as the failing URL.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * Lookup calls expect "Data" to be a JSON array of FromWhIdDao.Response. With an array such as
     * [{...},{...}], the alert step cannot parse it as an object and leaves alerts empty, and the
     * BaseCmdGrp3 decode fails and passes null, so only the typed array carries data.
     */
    fun lookupFromWhId(context: Context, request: FromWhIdDao.Request, listener: OnApiAlertHandlerListener<Array<FromWhIdDao.Response>>, showLoading: Boolean? = false, delayMS : Long? = 0) {
        try {
            val mUrl = fromWhIdUrl
            val gson = gsonCreate()
            val jsonRequest = gson.toJson(request)
            val body = try {
                JSONObject(jsonRequest)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(mUrl, body, object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        // With array-shaped "Data", JSONObject(...) throws here and the
                        // empty-catch below keeps alertBean as the empty array it started with.
                        val alert = JSONObject(json?.get("Data").toString()).get("Alert").toString()
                        alertBean = try {
                            gson.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    } catch (e: Exception) {
                    }
                    val responseJson = json?.get("Data").toString()
                    val response = try {
                        // Gson decodes directly into an array type; an object-shaped or missing
                        // "Data" makes this null.
                        gson.fromJson(responseJson, Array<FromWhIdDao.Response>::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    val responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: listOf()) }
                    val cmdGrp3Json = json?.get("Data").toString()
                    val cmdGrp3 = try {
                        // For array-shaped "Data" this decode throws, so cmdGrp3 is null for a
                        // normal lookup reply.
                        gson.fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    listener.onSuccess(oResponse, response, responseAlert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Synchronous errors name fromWhIdUrl.
            listener.onFailure(fromWhIdUrl, null, e)
        }
    }

    /**
     * Array-returning lookup against lookupListingCfmTypUrl; the alert and BaseCmdGrp3 steps
     * behave as traced for lookupFromWhId.
     */
    fun lookupListingCfmTyp(context: Context, request: ListingCfmTypDao.Request, listener: OnApiAlertHandlerListener<Array<ListingCfmTypDao.Response>>, showLoading: Boolean? = false, delayMS : Long? = 0) {
        try {
            val mUrl = lookupListingCfmTypUrl
            val gson = gsonCreate()
            val jsonRequest = gson.toJson(request)
            val body = try {
                JSONObject(jsonRequest)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(mUrl, body, object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        val alert = JSONObject(json?.get("Data").toString()).get("Alert").toString()
                        alertBean = try {
                            gson.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    } catch (e: Exception) {
                    }
                    val responseJson = json?.get("Data").toString()
                    val response = try {
                        // Each element of the "Data" array becomes one ListingCfmTypDao.Response.
                        gson.fromJson(responseJson, Array<ListingCfmTypDao.Response>::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    val responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: listOf()) }
                    val cmdGrp3Json = json?.get("Data").toString()
                    val cmdGrp3 = try {
                        gson.fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    listener.onSuccess(oResponse, response, responseAlert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

    /**
     * Array-returning lookup against toDepIdUrl with the same decoding steps as lookupFromWhId.
     */
    fun lookupToDepId(context: Context, request: ToDepIdDao.Request, listener: OnApiAlertHandlerListener<Array<ToDepIdDao.Response>>, showLoading: Boolean? = false, delayMS : Long? = 0) {
        try {
            val mUrl = toDepIdUrl
            val gson = gsonCreate()
            val jsonRequest = gson.toJson(request)
            val body = try {
                JSONObject(jsonRequest)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(mUrl, body, object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        val alert = JSONObject(json?.get("Data").toString()).get("Alert").toString()
                        alertBean = try {
                            gson.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    } catch (e: Exception) {
                    }
                    val responseJson = json?.get("Data").toString()
                    val response = try {
                        // Elements of "Data" become ToDepIdDao.Response entries.
                        gson.fromJson(responseJson, Array<ToDepIdDao.Response>::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    val responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: listOf()) }
                    val cmdGrp3Json = json?.get("Data").toString()
                    val cmdGrp3 = try {
                        gson.fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    listener.onSuccess(oResponse, response, responseAlert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(toDepIdUrl, null, e)
        }
    }

    /**
     * Array-returning lookup against toWhIdUrl, decoded the same way as the other lookups.
     */
    fun lookupToWhId(context: Context, request: ToWhIdDao.Request, listener: OnApiAlertHandlerListener<Array<ToWhIdDao.Response>>, showLoading: Boolean? = false, delayMS : Long? = 0) {
        try {
            val mUrl = toWhIdUrl
            val gson = gsonCreate()
            val jsonRequest = gson.toJson(request)
            val body = try {
                JSONObject(jsonRequest)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(mUrl, body, object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        val alert = JSONObject(json?.get("Data").toString()).get("Alert").toString()
                        alertBean = try {
                            gson.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    } catch (e: Exception) {
                    }
                    val responseJson = json?.get("Data").toString()
                    val response = try {
                        // Elements of "Data" become ToWhIdDao.Response entries.
                        gson.fromJson(responseJson, Array<ToWhIdDao.Response>::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    val responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: listOf()) }
                    val cmdGrp3Json = json?.get("Data").toString()
                    val cmdGrp3 = try {
                        gson.fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    listener.onSuccess(oResponse, response, responseAlert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(toWhIdUrl, null, e)
        }
    }

    /**
     * Array-returning lookup against prodIdUrl, the only endpoint under TTrnfOrdCountProd.
     */
    fun prodId(context: Context, request: ProdIdDao.Request, listener: OnApiAlertHandlerListener<Array<ProdIdDao.Response>>, showLoading: Boolean? = false, delayMS : Long? = 0) {
        try {
            val mUrl = prodIdUrl
            val gson = gsonCreate()
            val jsonRequest = gson.toJson(request)
            val body = try {
                JSONObject(jsonRequest)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(mUrl, body, object : BaseOnApiHandlerCoreListener {
                override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                    var alertBean: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    try {
                        val alert = JSONObject(json?.get("Data").toString()).get("Alert").toString()
                        alertBean = try {
                            gson.fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    } catch (e: Exception) {
                    }
                    val responseJson = json?.get("Data").toString()
                    val response = try {
                        // Elements of "Data" become ProdIdDao.Response entries; a non-array "Data"
                        // gives null.
                        gson.fromJson(responseJson, Array<ProdIdDao.Response>::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    val responseAlert = BaseResponseAlert().apply { alerts = ArrayList(alertBean?.asList() ?: listOf()) }
                    val cmdGrp3Json = json?.get("Data").toString()
                    val cmdGrp3 = try {
                        gson.fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    listener.onSuccess(oResponse, response, responseAlert, cmdGrp3)
                }

                override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Synchronous errors name prodIdUrl, with null params since the body may not have been
            // built.
            listener.onFailure(prodIdUrl, null, e)
        }
    }
}
