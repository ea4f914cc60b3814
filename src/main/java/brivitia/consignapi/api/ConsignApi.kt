/*
 * Wraps a fixed set of consignment endpoints. Each public method serializes its request object
 * with Gson into a JSONObject, posts it through ApiHandler to one URL, and adapts ApiHandler's
 * untyped callbacks to a typed OnApiAlertHandlerListener. Failure and other-code callbacks are
 * forwarded unchanged. On success the reply's "Data" member is decoded three separate times: its
 * "Alert" array into a BaseResponseAlert, the whole payload into the endpoint's own response type,
 * and the whole payload into a BaseCmdGrp3, and all three reach the listener in a single onSuccess
 * call. Each decoding step catches its own errors and falls back to empty or null, so one
 * unreadable part does not block the others. The URL fields are fixed at construction, and this
 * class keeps nothing from one call to the next.
 */
package brivitia.consignapi.api

import android.content.Context
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.BaseResponseAlert.AlertBean
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.consignapi.Module
import brivitia.consignapi.dao.CmdGrp3Dao
import brivitia.consignapi.dao.CommandDao
import brivitia.consignapi.dao.ConsCusIdDao
import brivitia.consignapi.dao.ConsDepIdDao
import brivitia.consignapi.dao.ConsGpBarIdDao
import brivitia.consignapi.dao.ConsPromoIdDao
import brivitia.consignapi.dao.ConsPromoOnTopIdDao
import brivitia.consignapi.dao.ListingCfmTypDao
import brivitia.consignapi.dao.ListingDao
import brivitia.consignapi.dao.SalePersonIdDao
import brivitia.consignapi.dao.WhIdDao
import brivitia.consignapi.dao.X308101CalConsSaleDao

/**
 * The constructor takes pointId first and objId second, but hands BaseApi the consign module id,
 * then objId, then pointId; both default to null. Every endpoint method below repeats the same
 * body with different types, so any change to the decoding rules has to be made in each of them.
 */
class ConsignApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.CONSIGN.id, objId, pointId) {
    // API definition
    private val x308101CalConsSaleUrl: String = "${baseUrlAPI}${moduleId}/X_308101_CalConsSale"
    /**
     * Each URL is a val computed once while the instance is built, after BaseApi's initializers
     * have run, so later changes to baseUrlAPI or moduleId are not picked up. Nothing is inserted
     * between baseUrlAPI and moduleId. With baseUrlAPI "base/" and moduleId 7 this one becomes
     * "base/7/Lookup/TConsSale/Sale_Person_Id", so any separator has to be part of baseUrlAPI
     * already.
     */
    private val salePersonIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsSale/Sale_Person_Id"
    private val consCusIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsSale/Cons_Cus_Id"
    private val consDepIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsSale/Cons_Dep_Id"
    private val whIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsSale/Wh_Id"
    private val consPromoIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsSale/Cons_Promo_Id"
    private val consPromoOnTopIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsSale/Cons_Promo_On_Top_Id"
    /**
     * Unlike the TConsSale lookups above, this path goes through TConsSaleProd; only consGpBarId
     * posts to it.
     */
    private val consGpBarIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TConsSaleProd/Cons_Gp_Bar_Id"
    /**
     * This path uses the Lookup_Listing segment rather than Lookup; lookupListingCfmTyp posts
     * here.
     */
    private val lookupListingCfmTypUrl: String = "${baseUrlAPI}${moduleId}/Lookup_Listing/Cfm_Typ"

    // API call
    fun cmdGrp3(context: Context, request: CmdGrp3Dao.Request, listener: OnApiAlertHandlerListener<in CmdGrp3Dao.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        // Posts the request to cmdGrp3Url and reports the outcome to listener. The listener
        // parameter uses an in-projection, so a listener typed for a supertype of
        // CmdGrp3Dao.Response is accepted; the lookup methods below require the exact array type.
        // showLoading and delayMS default to false and 0 and are handed to ApiHandler unchanged.
        var url: String? = ""
        try {
            // url is assigned inside the try, and post receives it. The outer catch reports the
            // field itself, not this variable.
            url = cmdGrp3Url
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                // If JSONObject cannot parse Gson's output, the JSONException is dropped and
                // jParams stays null, so the request is still posted with null params instead of
                // failing here.
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            // This adapter is the only link between ApiHandler's untyped callbacks and the typed
            // listener. Failure and other-code events pass through with their url, params and
            // error untouched; only success is decoded.
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                // In this callback Params holds the reply, not the request. Its "Data" member is
                // decoded three times below, and each decoding failure is swallowed so that every
                // piece falls back on its own.
                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    // Starting from an empty array means a failure in the block below leaves zero
                    // alerts rather than null. Such a failure can be a null Params hitting !!, or
                    // a missing "Alert" key making JSONObject.get throw.
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        // JSONObject(...) throws when "Data" is not a JSON object, so for a reply
                        // like {"Data":[{...}]} the outer catch runs and alert stays empty. With
                        // {"Data":{"Alert":null}} the get returns JSONObject.NULL, whose text
                        // "null" Gson decodes to null; the null check below turns that into an
                        // empty list.
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            // Entries that are JSON null decode as null elements:
                            // {"Alert":[{...},null]} gives an array of size 2, which filterNotNull
                            // cuts to 1 below.
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    // When Params is null, the safe call gives null and toString() yields the text
                    // "null", which Gson decodes to a null dao without throwing.
                    val sDao = Params?.get("Data").toString()
                    var dao: CmdGrp3Dao.Response? = null
                    try {
                        // If the "Data" payload does not match CmdGrp3Dao.Response, Gson throws;
                        // the catch leaves dao null, and the listener still receives the alerts
                        // and the BaseCmdGrp3.
                        dao = gson.fromJson(sDao, CmdGrp3Dao.Response::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    // filterNotNull drops null entries, and copying into an ArrayList gives the
                    // listener a mutable list that no longer depends on the array.
                    // alerts.alerts is never null here: with no readable alerts it is empty.
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    // The same "Data" text is decoded a third time, so the listener gets both the
                    // endpoint's own view and the common BaseCmdGrp3 view of one payload. A
                    // failure here leaves cmdGrp3 null without touching dao.
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    // dao and cmdGrp3 may each be null and alerts may be empty, in any
                    // combination, so the listener has to check each one.
                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            // ApiHandler calls the adapter's methods when it reports the outcome of this post. The
            // empty string, showLoading and delayMS are passed through exactly as given.
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            // Anything thrown while building params or calling ApiHandler lands here and is
            // reported as a failure with null params and the field URL, so the listener hears of
            // it through the same onFailure path as a request error.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Same flow as cmdGrp3, posting to commandUrl with CommandDao types and the same in-projected
     * listener. Only the request and response classes differ, so behaviour on empty, null or
     * malformed replies matches cmdGrp3 step for step.
     */
    fun command(context: Context, request: CommandDao.Request, listener: OnApiAlertHandlerListener<in CommandDao.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = commandUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                // A request whose Gson output JSONObject rejects is still sent, with null params;
                // nothing reports the lost body to the listener.
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        // The !! on Params sits inside this try, so a null reply never escapes as
                        // an exception; it only leaves alert at its empty starting value.
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: CommandDao.Response? = null
                    try {
                        dao = gson.fromJson(sDao, CommandDao.Response::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    // With alert null, for example after Gson decodes the text "null", the
                    // fallback list is empty; with three decoded entries of which one is null, the
                    // listener sees two alerts.
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    // "Data" is read from Params again instead of reusing sDao. Both reads give
                    // the same text, so dao and cmdGrp3 come from identical input.
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            // Reports commandUrl, not the local url, so the failure names the endpoint even if the
            // throw happened before url was assigned.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Lookup variant: the listener is typed for Array<ConsCusIdDao.Response> with no projection,
     * so only a listener for exactly that array type fits. Gson builds the array from a JSON array
     * in "Data". The text "[]" gives an empty array, while "null" gives a null dao, so callers
     * must tell null from empty.
     */
    fun consCusId(context: Context, request: ConsCusIdDao.Request, listener: OnApiAlertHandlerListener<Array<ConsCusIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = consCusIdUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        // With Gson's default handling, a lookup reply gets either alerts or rows,
                        // not both. An array "Data" makes this constructor throw, so there are no
                        // alerts. An object "Data" carrying "Alert" cannot be read as an array
                        // below, so dao is null.
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: Array<ConsCusIdDao.Response>? = null
                    try {
                        // Gson decodes to the exact element class: with "Data" as [{...},{...}]
                        // the dao has length 2, and a JSON null element stays a null entry,
                        // because no filterNotNull is applied to the rows.
                        dao = gson.fromJson(sDao, Array<ConsCusIdDao.Response>::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    // BaseCmdGrp3 is decoded as an object, so with Gson's default handling an
                    // array "Data", the normal lookup case, makes this throw and cmdGrp3 is null.
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    // A lookup listener usually receives a dao array with a null cmdGrp3, or
                    // alerts with a null dao, depending on whether "Data" was an array or an
                    // object.
                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            listener.onFailure(consCusIdUrl, null, e)
        }
    }

    /**
     * Lookup for ConsDepIdDao rows from the TConsSale consDepIdUrl path. Parsing and fallbacks are
     * identical to consCusId, including the rule that null and empty arrays reach the listener as
     * different values.
     */
    fun consDepId(context: Context, request: ConsDepIdDao.Request, listener: OnApiAlertHandlerListener<Array<ConsDepIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = consDepIdUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        // JSONObject.get throws, rather than returning null, when "Alert" is
                        // absent; the outer catch absorbs that and keeps the empty starting array.
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: Array<ConsDepIdDao.Response>? = null
                    try {
                        // A reply whose "Data" is an object, not an array, lands in this catch,
                        // and the listener sees a null dao.
                        dao = gson.fromJson(sDao, Array<ConsDepIdDao.Response>::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            // Reached only for exceptions raised on the calling side; errors that ApiHandler
            // reports later arrive through the adapter's onFailure instead.
            listener.onFailure(consDepIdUrl, null, e)
        }
    }

    /**
     * Lookup for ConsGpBarIdDao rows from the TConsSaleProd path. The request is serialized with
     * the same Gson setup, so request fields are named in the JSON as gsonCreate's configuration
     * maps them.
     */
    fun consGpBarId(context: Context, request: ConsGpBarIdDao.Request, listener: OnApiAlertHandlerListener<Array<ConsGpBarIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = consGpBarIdUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        // A fresh JSONObject is parsed from the "Data" text instead of casting the
                        // stored value, so this works the same whether Params holds "Data" as a
                        // nested object or as a string that contains JSON.
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: Array<ConsGpBarIdDao.Response>? = null
                    try {
                        // Each element decodes independently of the alerts. An "Alert" array
                        // nested in an object "Data" never reaches this decode, because the object
                        // shape already fails the array type.
                        dao = gson.fromJson(sDao, Array<ConsGpBarIdDao.Response>::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            listener.onFailure(consGpBarIdUrl, null, e)
        }
    }

    /**
     * Lookup for ConsPromoIdDao rows, with the same request-to-listener path as the other
     * TConsSale lookups.
     */
    fun consPromoId(context: Context, request: ConsPromoIdDao.Request, listener: OnApiAlertHandlerListener<Array<ConsPromoIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = consPromoIdUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            // Only JSON-shape problems are caught silently here. A successfully
                            // decoded but empty "Alert" array gives an empty alert list, the same
                            // outcome as when decoding fails.
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: Array<ConsPromoIdDao.Response>? = null
                    try {
                        // The decoded array is handed over as Gson produced it. Its length equals
                        // the number of JSON elements, so zero rows is a valid non-null result.
                        dao = gson.fromJson(sDao, Array<ConsPromoIdDao.Response>::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            listener.onFailure(consPromoIdUrl, null, e)
        }
    }

    /**
     * Lookup for ConsPromoOnTopIdDao rows from its own TConsSale path. It decodes exactly like
     * consPromoId, and only the URL and the element class differ.
     */
    fun consPromoOnTopId(context: Context, request: ConsPromoOnTopIdDao.Request, listener: OnApiAlertHandlerListener<Array<ConsPromoOnTopIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = consPromoOnTopIdUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: Array<ConsPromoOnTopIdDao.Response>? = null
                    try {
                        // On a type mismatch dao stays null while alerts and cmdGrp3 are still
                        // computed, so onSuccess is called in either case.
                        dao = gson.fromJson(sDao, Array<ConsPromoOnTopIdDao.Response>::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    // The ServiceResponse is forwarded untouched, so any status the listener needs
                    // beyond the decoded values has to come from oResponse.
                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            listener.onFailure(consPromoOnTopIdUrl, null, e)
        }
    }

    /**
     * Posts to listingUrl with ListingDao types. Like cmdGrp3, it expects a single-object response
     * and accepts an in-projected listener.
     */
    fun listing(context: Context, request: ListingDao.Request, listener: OnApiAlertHandlerListener<in ListingDao.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = listingUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        // For this object-shaped response, "Alert" and the listing fields can be
                        // read from the same "Data" object, so alerts and dao can both be
                        // non-null.
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: ListingDao.Response? = null
                    try {
                        // Fields of "Data" that ListingDao.Response does not declare play no part
                        // in dao; the full text is still decoded again as BaseCmdGrp3 below.
                        dao = gson.fromJson(sDao, ListingDao.Response::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            // The same ApiHandler call as the other methods. Only url, jParams and the adapter
            // change between endpoints.
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * Lookup for ListingCfmTypDao rows on the Lookup_Listing path. It takes an exact array-typed
     * listener like the TConsSale lookups and uses the same decoding.
     */
    fun lookupListingCfmTyp(context: Context, request: ListingCfmTypDao.Request, listener: OnApiAlertHandlerListener<Array<ListingCfmTypDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = lookupListingCfmTypUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: Array<ListingCfmTypDao.Response>? = null
                    try {
                        // The lookup rows come only from this decode; an empty dao and a null dao
                        // reach the listener as distinct values, as in the other lookups.
                        dao = gson.fromJson(sDao, Array<ListingCfmTypDao.Response>::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

    /**
     * Lookup for SalePersonIdDao rows; its URL is the first of the TConsSale lookup paths built at
     * construction.
     */
    fun salePersonId(context: Context, request: SalePersonIdDao.Request, listener: OnApiAlertHandlerListener<Array<SalePersonIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = salePersonIdUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: Array<SalePersonIdDao.Response>? = null
                    try {
                        // A null Params reaches this line as the text "null", which Gson turns
                        // into a null array, not an empty one.
                        dao = gson.fromJson(sDao, Array<SalePersonIdDao.Response>::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            // The listener gets salePersonIdUrl with null params, the same signature onFailure
            // receives from the adapter, so one handler can treat both kinds of failure alike.
            listener.onFailure(salePersonIdUrl, null, e)
        }
    }

    /**
     * Lookup for WhIdDao rows from the Wh_Id TConsSale path, with parsing and fallbacks identical
     * to the other lookups.
     */
    fun whId(context: Context, request: WhIdDao.Request, listener: OnApiAlertHandlerListener<Array<WhIdDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = whIdUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: Array<WhIdDao.Response>? = null
                    try {
                        // A JSON array with mixed element shapes is still decoded element by
                        // element; a whole-array failure yields null and no partial rows.
                        dao = gson.fromJson(sDao, Array<WhIdDao.Response>::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            // showLoading and delayMS may be passed as null, because their types allow it; this
            // method forwards them to ApiHandler without substituting defaults.
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            listener.onFailure(whIdUrl, null, e)
        }
    }

    /**
     * Posts to the X_308101_CalConsSale URL and decodes a single X308101CalConsSaleDao.Response,
     * with an in-projected listener as in cmdGrp3.
     */
    fun x308101CalConsSale(context: Context, request: X308101CalConsSaleDao.Request, listener: OnApiAlertHandlerListener<in X308101CalConsSaleDao.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        var url: String? = ""
        try {
            url = x308101CalConsSaleUrl
            val gson = gsonCreate()
            var jParams: JSONObject? = null
            try {
                jParams = JSONObject(gson.toJson(request))
            } catch (e: JSONException) {
            }
            val l: BaseOnApiHandlerCoreListener = object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, Params: JSONObject?) {
                    val gson = gsonCreate()
                    var alert: Array<AlertBean?>? = arrayOf()
                    try {
                        // For this object-shaped response, "Data" normally parses here, so alerts
                        // come from its "Alert" member when one is present.
                        val dataObject = JSONObject(Params!!["Data"].toString())
                        val sAlert = dataObject["Alert"].toString()
                        try {
                            alert = gson.fromJson(sAlert, Array<AlertBean?>::class.java)
                        } catch (e: Exception) {
                        }
                    } catch (e: Exception) {
                    }
                    val sDao = Params?.get("Data").toString()
                    var dao: X308101CalConsSaleDao.Response? = null
                    try {
                        // dao and cmdGrp3 come from the same text, and each decode fails or
                        // succeeds on its own.
                        dao = gson.fromJson(sDao, X308101CalConsSaleDao.Response::class.java)
                    } catch (e: Exception) {
                    }
                    val alerts = BaseResponseAlert()
                    alerts.alerts = ArrayList(if (alert != null) alert.filterNotNull() else ArrayList<AlertBean>())

                    var cmdGrp3: BaseCmdGrp3? = null
                    val sCmdGrp3 = Params?.get("Data").toString()
                    try {
                        cmdGrp3 = gson.fromJson(sCmdGrp3, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }

                    // onSuccess is the single delivery point. No retry or second callback follows,
                    // whatever combination of null and empty values was produced.
                    listener.onSuccess(oResponse, dao, alerts, cmdGrp3)
                }
            }
            ApiHandler.instance(context).post(url, jParams, l, context, "", showLoading, delayMS) // Call api
        } catch (e: Exception) {
            // Reports x308101CalConsSaleUrl with null params for any error raised while preparing
            // or sending the request.
            listener.onFailure(x308101CalConsSaleUrl, null, e)
        }
    }
}
