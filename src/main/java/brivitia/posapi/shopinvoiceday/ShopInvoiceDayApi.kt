/*
 * Sends the shop invoice day module's requests through the shared ApiHandler and turns each reply
 * into typed objects for the caller's listener. Every public method takes the same path: the
 * request model is serialized with Gson into a JSONObject and posted to a URL. On success, the
 * reply's "Data" member is parsed three separate ways: into an alert list, into the method's own
 * response type, and into a BaseCmdGrp3. Handler failures go straight to the listener's onFailure
 * or onOtherCode, and exceptions raised while starting a call become onFailure with null params.
 * The class adds no mutable state; its only fields are lookup URLs fixed at construction.
 */
package brivitia.posapi.shopinvoiceday

import android.content.Context
import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.posapi.Module
import brivitia.posapi.shopinvoiceday.lookup.LookupListingShopIdModel
import brivitia.posapi.shopinvoiceday.lookup.LookupTShopInvDayCCPayTypIdxModel
import brivitia.posapi.shopinvoiceday.lookup.LookupTShopInvDayOthDiscPromoIdModel
import brivitia.posapi.shopinvoiceday.lookup.LookupTShopInvDayProdProdLotIdModel

/**
 * pointId and objId default to null and are passed on to BaseApi by name, alongside the module id.
 * This class never reads them itself.
 */
class ShopInvoiceDayApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.SHOP_INVOICE_DAY.id, objId = objId, pointId = pointId) {

    /**
     * Posts a CmdGrp1Model.Request and reports only through the listener, since nothing is
     * returned. showLoading and delayMS are nullable, with defaults false and 0, and are forwarded
     * to ApiHandler.post unchanged, so a caller passing null hands null on.
     */
    fun cmdGrp1(
        context: Context,
        request: CmdGrp1Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        // This outer try covers serialization, getting the ApiHandler instance and issuing post.
        // Anything thrown there becomes listener.onFailure rather than propagating to the caller.
        try {
            // url is local to the try, which is why the catch at the end reads cmdGrp1Url again.
            val url: String = cmdGrp1Url
            // Gson writes the request as JSON text and org.json parses it back into a JSONObject
            // for ApiHandler. If that text is not a JSON object, the JSONException is caught and
            // params is null, but post is still called. Other exception types are not caught here
            // and fall to the outer catch.
            val params = try {
                org.json.JSONObject(gsonCreate().toJson(request))
            } catch (e: org.json.JSONException) {
                null
            }
            // The instance is fetched from ApiHandler on every call. The anonymous listener adapts
            // the handler's raw JSONObject reply into the typed callbacks of
            // OnApiAlertHandlerListener.
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    // Handler failures are forwarded with the url and params the handler reports,
                    // with no parsing attempted.
                    override fun onFailure(url: String, params: org.json.JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // Volley errors are passed through onOtherCode as they are; which responses
                    // land here is decided by ApiHandler.
                    override fun onOtherCode(url: String, params: org.json.JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // obj is the reply body and may be null. Every parse below is guarded, so a
                    // malformed reply still reaches listener.onSuccess, with the unparsable parts
                    // as null.
                    override fun onSuccess(
                        oResponse: brivitia.common.api.ServiceResponse,
                        obj: org.json.JSONObject?
                    ) {
                        // Alerts are read from Data.Alert after Data's text is reparsed as a
                        // JSONObject. If Data is missing, is not an object, or lacks Alert, the
                        // outer catch yields null. For example, Data = {"Alert":[{...},{...}]}
                        // gives a two-element AlertBean array, while Data = {} throws on the Alert
                        // lookup and gives null.
                        val respAlert = if (obj != null) {
                            try {
                                val alert = JSONObject(obj["Data"].toString())["Alert"]
                                // The inner try guards only the Gson step. An Alert value of the
                                // wrong shape, such as a single object instead of an array,
                                // therefore also ends as null rather than an exception.
                                val alertArr = try {
                                    gsonCreate().fromJson(
                                        alert.toString(),
                                        Array<brivitia.common.api.BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignored: java.lang.Exception) {
                                    null
                                }
                                alertArr
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        } else null

                        // A missing "Data" key is not caught here
                        val data = obj?.get("Data").toString()
                        // If obj was null, data is the literal text "null", because Kotlin's
                        // toString on a null reference returns that, and Gson reads it as a JSON
                        // null. A Data value that does not match CmdGrp1Model.Response makes Gson
                        // throw, which is caught here and also yields null.
                        val response = try {
                            gsonCreate().fromJson(
                                data,
                                CmdGrp1Model.Response::class.java
                            )
                        } catch (ignored: java.lang.Exception) {
                            null
                        }

                        // alerts is set to a fresh non-null ArrayList in every case, empty when no
                        // alerts were parsed, so listeners can iterate it without a null check.
                        val alertResp = brivitia.common.api.BaseResponseAlert()
                        alertResp.alerts = ArrayList(respAlert?.asList() ?: ArrayList())

                        // Data is parsed a third time as BaseCmdGrp3, independently of response,
                        // so either may be null while the other is set. This parse reads Data
                        // inside the try, so a missing key here is caught, unlike the read for
                        // response above.
                        var respObj : BaseCmdGrp3 ? =null
                        if (obj != null) {
                            respObj =  try {
                                gsonCreate().fromJson(
                                    obj?.get("Data").toString(),
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        }

                        // oResponse is passed on even when response and respObj are both null, so
                        // callers must check those themselves. Parse errors never turn into an
                        // onFailure call.
                        listener.onSuccess(oResponse, response, alertResp,respObj)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // params is null here even if serialization succeeded, because the local params is out
            // of scope in this catch.
            listener.onFailure(cmdGrp1Url, null, e)
        }

    }
    /**
     * Follows the same request and reply handling as cmdGrp1, but for CmdGrp3Model. The reply's
     * Data is mapped both to CmdGrp3Model.Response and to BaseCmdGrp3, so listeners get two views
     * of one payload.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val url: String = cmdGrp3Url
            // Only org.json's JSONException is caught at this level. A failure inside Gson's
            // toJson skips the post entirely and reaches the outer catch.
            val params = try {
                org.json.JSONObject(gsonCreate().toJson(request))
            } catch (e: org.json.JSONException) {
                null
            }
            // The trailing arguments are positional (context, an empty string, showLoading,
            // delayMS), so their order must match ApiHandler.post.
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: org.json.JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: org.json.JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: brivitia.common.api.ServiceResponse,
                        obj: org.json.JSONObject?
                    ) {
                        // Any failure in reading Data, finding Alert, or mapping the Gson array
                        // leaves respAlert null, and the listener then sees an empty alert list.
                        val respAlert = if (obj != null) {
                            try {
                                val alert = JSONObject(obj["Data"].toString())["Alert"]
                                val alertArr = try {
                                    gsonCreate().fromJson(
                                        alert.toString(),
                                        Array<brivitia.common.api.BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignored: java.lang.Exception) {
                                    null
                                }
                                alertArr
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        } else null

                        // A missing "Data" key is not caught here
                        val data = obj?.get("Data").toString()
                        // A Data shape that Gson cannot map to CmdGrp3Model.Response gives null
                        // here. The alert list and respObj are still built regardless.
                        val response = try {
                            gsonCreate().fromJson(
                                data,
                                CmdGrp3Model.Response::class.java
                            )
                        } catch (ignored: java.lang.Exception) {
                            null
                        }

                        val alertResp = brivitia.common.api.BaseResponseAlert()
                        alertResp.alerts = ArrayList(respAlert?.asList() ?: ArrayList())

                        // The obj null check means a bodiless success reply yields respObj null
                        // without attempting a parse.
                        var respObj : BaseCmdGrp3 ? =null
                        if (obj != null) {
                            respObj =  try {
                                gsonCreate().fromJson(
                                    obj?.get("Data").toString(),
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        }

                        // This is the only callback made on the success path, whatever the parse
                        // results were.
                        listener.onSuccess(oResponse, response, alertResp,respObj)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // A failure before the request is handed to ApiHandler is reported here with null
            // params, never through onOtherCode.
            listener.onFailure(cmdGrp3Url, null, e)
        }

    }
    /**
     * Posts a ListingModel.Request to listingUrl. Reply handling matches cmdGrp1, with Data mapped
     * to ListingModel.Response.
     */
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val url: String = listingUrl
            val params = try {
                org.json.JSONObject(gsonCreate().toJson(request))
            } catch (e: org.json.JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: org.json.JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: org.json.JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: brivitia.common.api.ServiceResponse,
                        obj: org.json.JSONObject?
                    ) {
                        val respAlert = if (obj != null) {
                            try {
                                // A listing reply fills the alerts only when Data is an object
                                // holding an Alert array; any other Data shape leaves them empty.
                                val alert = JSONObject(obj["Data"].toString())["Alert"]
                                val alertArr = try {
                                    gsonCreate().fromJson(
                                        alert.toString(),
                                        Array<brivitia.common.api.BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignored: java.lang.Exception) {
                                    null
                                }
                                alertArr
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        } else null

                        // A missing "Data" key is not caught here
                        val data = obj?.get("Data").toString()
                        // If ListingModel.Response fields do not fit the Data JSON, Gson throws
                        // and response becomes null, while alerts and respObj are still attempted.
                        val response = try {
                            gsonCreate().fromJson(
                                data,
                                ListingModel.Response::class.java
                            )
                        } catch (ignored: java.lang.Exception) {
                            null
                        }

                        val alertResp = brivitia.common.api.BaseResponseAlert()
                        alertResp.alerts = ArrayList(respAlert?.asList() ?: ArrayList())

                        // respObj stays null when obj is null, and also when Data cannot be read
                        // as a BaseCmdGrp3 object.
                        var respObj : BaseCmdGrp3 ? =null
                        if (obj != null) {
                            respObj =  try {
                                gsonCreate().fromJson(
                                    obj?.get("Data").toString(),
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        }

                        // The listener receives the raw ServiceResponse alongside three
                        // independently parsed results.
                        listener.onSuccess(oResponse, response, alertResp,respObj)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Reports setup failures for the listing call with listingUrl and null params.
            listener.onFailure(listingUrl, null, e)
        }

    }

    /**
     * The string is built once during construction, after the superclass constructor has run, so
     * later changes to baseUrlAPI or moduleId do not reach it. Nothing is inserted between
     * baseUrlAPI and moduleId, so any separator must already be part of baseUrlAPI.
     */
    private val lookupTShopInvDayCCPayTyIdxUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TShopInvDayCC/Pay_Typ_Idx"
    /**
     * Unlike cmdGrp1, cmdGrp3 and listing, the lookup methods expect Data to be a JSON array and
     * hand the listener an Array of response models.
     */
    fun lookupTShopInvDayCCPayTyIdx(
        context: Context,
        request: LookupTShopInvDayCCPayTypIdxModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShopInvDayCCPayTypIdxModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val url: String = lookupTShopInvDayCCPayTyIdxUrl
            // The lookup request is serialized the same way as the other requests, so a
            // JSONException again leaves params null while the post still goes out.
            val params = try {
                org.json.JSONObject(gsonCreate().toJson(request))
            } catch (e: org.json.JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: org.json.JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: org.json.JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: brivitia.common.api.ServiceResponse,
                        obj: org.json.JSONObject?
                    ) {
                        val respAlert = if (obj != null) {
                            try {
                                // When Data is a JSON array, as this method's response type
                                // expects, the JSONObject constructor throws. The outer catch then
                                // gives null, and the listener receives an empty alert list.
                                val alert = JSONObject(obj["Data"].toString())["Alert"]
                                val alertArr = try {
                                    gsonCreate().fromJson(
                                        alert.toString(),
                                        Array<brivitia.common.api.BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignored: java.lang.Exception) {
                                    null
                                }
                                alertArr
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        } else null

                        // A missing "Data" key is not caught here
                        val data = obj?.get("Data").toString()
                        // Passing an array class lets Gson build a typed array directly: an empty
                        // Data array gives an empty array, and a JSON null gives null.
                        val response = try {
                            gsonCreate().fromJson(
                                data,
                                Array<LookupTShopInvDayCCPayTypIdxModel.Response>::class.java
                            )
                        } catch (ignored: java.lang.Exception) {
                            null
                        }

                        val alertResp = brivitia.common.api.BaseResponseAlert()
                        alertResp.alerts = ArrayList(respAlert?.asList() ?: ArrayList())

                        // Gson expects an object for BaseCmdGrp3, so an array-valued Data makes it
                        // throw and respObj is null in that case.
                        var respObj : BaseCmdGrp3 ? =null
                        if (obj != null) {
                            respObj =  try {
                                gsonCreate().fromJson(
                                    obj?.get("Data").toString(),
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        }

                        // For this lookup, response is the only result normally populated when
                        // Data is an array. The alerts are then empty and respObj is null.
                        listener.onSuccess(oResponse, response, alertResp,respObj)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Setup failures report the lookup URL and null params.
            listener.onFailure(lookupTShopInvDayCCPayTyIdxUrl, null, e)
        }

    }

    /**
     * Built at construction like the URL above; only the fixed path segments after moduleId
     * differ.
     */
    private val lookupTShopInvDayOthDiscPromoIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TShopInvDayOthDisc/Promo_Id"
    /**
     * Posts a promo id lookup request and delivers the array of
     * LookupTShopInvDayOthDiscPromoIdModel.Response entries. Reply handling matches the other
     * lookups.
     */
    fun lookupTShopInvDayOthDiscPromoId(
        context: Context,
        request: LookupTShopInvDayOthDiscPromoIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShopInvDayOthDiscPromoIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val url: String = lookupTShopInvDayOthDiscPromoIdUrl
            val params = try {
                org.json.JSONObject(gsonCreate().toJson(request))
            } catch (e: org.json.JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: org.json.JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: org.json.JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: brivitia.common.api.ServiceResponse,
                        obj: org.json.JSONObject?
                    ) {
                        val respAlert = if (obj != null) {
                            try {
                                // As in the other lookups, an array Data cannot become a
                                // JSONObject, so alerts come through only when Data is an object.
                                val alert = JSONObject(obj["Data"].toString())["Alert"]
                                val alertArr = try {
                                    gsonCreate().fromJson(
                                        alert.toString(),
                                        Array<brivitia.common.api.BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignored: java.lang.Exception) {
                                    null
                                }
                                alertArr
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        } else null

                        // A missing "Data" key is not caught here
                        val data = obj?.get("Data").toString()
                        // Each array element is mapped to
                        // LookupTShopInvDayOthDiscPromoIdModel.Response; if any element fails to
                        // map, the whole result becomes null.
                        val response = try {
                            gsonCreate().fromJson(
                                data,
                                Array<LookupTShopInvDayOthDiscPromoIdModel.Response>::class.java
                            )
                        } catch (ignored: java.lang.Exception) {
                            null
                        }

                        val alertResp = brivitia.common.api.BaseResponseAlert()
                        alertResp.alerts = ArrayList(respAlert?.asList() ?: ArrayList())

                        // This BaseCmdGrp3 parse is attempted even though the expected Data here
                        // is an array, and any failure is swallowed to null.
                        var respObj : BaseCmdGrp3 ? =null
                        if (obj != null) {
                            respObj =  try {
                                gsonCreate().fromJson(
                                    obj?.get("Data").toString(),
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        }

                        // The listener receives the typed array together with the possibly empty
                        // alert list and possibly null respObj.
                        listener.onSuccess(oResponse, response, alertResp,respObj)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Exceptions from serialization or from calling post end here with the promo lookup
            // URL.
            listener.onFailure(lookupTShopInvDayOthDiscPromoIdUrl, null, e)
        }

    }

    /**
     * Built at construction from baseUrlAPI and moduleId, so it reflects their values at that
     * moment.
     */
    private val lookupTShopInvDayProdProdLotIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup/TShopInvDayProd/Prod_Lot_Id"
    /**
     * Requests product lot ids and returns them as an array of
     * LookupTShopInvDayProdProdLotIdModel.Response through the listener.
     */
    fun lookupTShopInvDayProdProdLotId(
        context: Context,
        request: LookupTShopInvDayProdProdLotIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShopInvDayProdProdLotIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val url: String = lookupTShopInvDayProdProdLotIdUrl
            val params = try {
                org.json.JSONObject(gsonCreate().toJson(request))
            } catch (e: org.json.JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: org.json.JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: org.json.JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: brivitia.common.api.ServiceResponse,
                        obj: org.json.JSONObject?
                    ) {
                        val respAlert = if (obj != null) {
                            try {
                                // A Data value that is an object with an Alert array does fill the
                                // alerts here; for example, {"Alert":[]} yields an empty list
                                // without error.
                                val alert = JSONObject(obj["Data"].toString())["Alert"]
                                val alertArr = try {
                                    gsonCreate().fromJson(
                                        alert.toString(),
                                        Array<brivitia.common.api.BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignored: java.lang.Exception) {
                                    null
                                }
                                alertArr
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        } else null

                        // A missing "Data" key is not caught here
                        val data = obj?.get("Data").toString()
                        // With Data = [], the listener gets a zero-length array; with obj null,
                        // data is the text "null" and response is null.
                        val response = try {
                            gsonCreate().fromJson(
                                data,
                                Array<LookupTShopInvDayProdProdLotIdModel.Response>::class.java
                            )
                        } catch (ignored: java.lang.Exception) {
                            null
                        }

                        val alertResp = brivitia.common.api.BaseResponseAlert()
                        alertResp.alerts = ArrayList(respAlert?.asList() ?: ArrayList())

                        // The same Data text is parsed again here rather than reused from data
                        // above.
                        var respObj : BaseCmdGrp3 ? =null
                        if (obj != null) {
                            respObj =  try {
                                gsonCreate().fromJson(
                                    obj?.get("Data").toString(),
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        }

                        // No branch skips this call once onSuccess runs, so the listener always
                        // hears back on success.
                        listener.onSuccess(oResponse, response, alertResp,respObj)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // The exception is passed on unchanged, so its type tells the listener what failed
            // during setup.
            listener.onFailure(lookupTShopInvDayProdProdLotIdUrl, null, e)
        }

    }

    /**
     * Uses the Lookup_Listing path rather than Lookup, so it takes a different route from the
     * other three lookups while sharing their reply handling.
     */
    private val lookupListingShopIdUrl: String = "${baseUrlAPI}${moduleId}/Lookup_Listing/Shop_Id"
    /**
     * Fetches shop id entries and returns them as an array of LookupListingShopIdModel.Response.
     */
    fun lookupListingShopId(
        context: Context,
        request: LookupListingShopIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupListingShopIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val url: String = lookupListingShopIdUrl
            val params = try {
                org.json.JSONObject(gsonCreate().toJson(request))
            } catch (e: org.json.JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: org.json.JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: org.json.JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(
                        oResponse: brivitia.common.api.ServiceResponse,
                        obj: org.json.JSONObject?
                    ) {
                        val respAlert = if (obj != null) {
                            try {
                                // When Alert is JSON null, its text "null" makes Gson return null,
                                // and the alert list ends empty.
                                val alert = JSONObject(obj["Data"].toString())["Alert"]
                                val alertArr = try {
                                    gsonCreate().fromJson(
                                        alert.toString(),
                                        Array<brivitia.common.api.BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (ignored: java.lang.Exception) {
                                    null
                                }
                                alertArr
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        } else null

                        // A missing "Data" key is not caught here
                        val data = obj?.get("Data").toString()
                        // Response elements are mapped by Gson field names, so a renamed server
                        // field leaves the matching property at its default value.
                        val response = try {
                            gsonCreate().fromJson(
                                data,
                                Array<LookupListingShopIdModel.Response>::class.java
                            )
                        } catch (ignored: java.lang.Exception) {
                            null
                        }

                        val alertResp = brivitia.common.api.BaseResponseAlert()
                        alertResp.alerts = ArrayList(respAlert?.asList() ?: ArrayList())

                        // respObj starts as null and is assigned only inside the obj check, so a
                        // null body leaves it untouched.
                        var respObj : BaseCmdGrp3 ? =null
                        if (obj != null) {
                            respObj =  try {
                                gsonCreate().fromJson(
                                    obj?.get("Data").toString(),
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignored: java.lang.Exception) {
                                null
                            }
                        }

                        // Delivers the shop id array, alerts and respObj together; any of the
                        // parsed values may be empty or null.
                        listener.onSuccess(oResponse, response, alertResp,respObj)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Like the other methods, setup failures here report the shop id listing URL with null
            // params.
            listener.onFailure(lookupListingShopIdUrl, null, e)
        }

    }



}
