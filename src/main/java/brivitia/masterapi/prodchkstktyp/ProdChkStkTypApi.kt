/*
 * Wraps ten server endpoints of one module as calls whose results come back through listener
 * callbacks. Each public method serializes its request model with Gson into a JSONObject and posts
 * it through ApiHandler to a fixed URL. On a reply it decodes the "Data" member three separate
 * ways: its "Alert" list, the method's typed result (a single object or an array), and a
 * BaseCmdGrp3. Every decode fails soft to null or an empty list, so onSuccess always gets a
 * non-null alert holder but may get null payloads. Transport failures and VolleyError codes are
 * relayed unchanged, and exceptions thrown while building or posting go to onFailure with a null
 * request.
 */
package brivitia.masterapi.prodchkstktyp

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
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdChkStkTypIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel
import java.util.ArrayList

/**
 * Sets the module id from Module.PRODUCT_CHECK_STOCK_TYPE and passes objId and pointId on to
 * BaseApi. The constructor takes pointId first, but BaseApi receives objId before pointId, so keep
 * the positions as written when changing either signature. Both default to null, so a bare
 * ProdChkStkTypApi() compiles at this level.
 */
class ProdChkStkTypApi(pointId: Int? = null, objId: Int? = null) :
    BaseApi(
        Module.PRODUCT_CHECK_STOCK_TYPE.id, objId, pointId
    ) {
    /**
     * Endpoint URLs are built once per instance from baseUrlAPI and moduleId, which are not
     * declared in this class. Kotlin runs these initializers after the BaseApi constructor, so
     * both values are already set. Each suffix starts with "/", but baseUrlAPI is joined straight
     * to moduleId, so any separator between those two must already be part of baseUrlAPI.
     */
    private val lookupFilterProdTypeUrl = baseUrlAPI + moduleId + "/Lookup_Filter/Prod_Typ_Id"
    private val lookupFilterProdGroupUrl = baseUrlAPI + moduleId + "/Lookup_Filter/Prod_Grp_Id"
    private val lookupFilterBrandUrl = baseUrlAPI + moduleId + "/Lookup_Filter/Brand_Id"
    private val lookupFilterProdChkStkTypIdUrl =
        baseUrlAPI + moduleId + "/Lookup_Filter/Prod_Chk_Stk_Typ_Id"
    /**
     * The two X_304101 paths serve prodBarcode and prodName. The other URLs used below
     * (cmdGrp1Url, cmdGrp3Url, commandUrl, listingUrl) are not declared in this class.
     */
    private val prodBarcodeUrl = baseUrlAPI + moduleId + "/X_304101_Prod_Barcode"
    private val prodNameUrl = baseUrlAPI + moduleId + "/X_304101_Prod_Name"

    /**
     * Posts the request to cmdGrp1Url and reports the outcome through listener. showLoading and
     * delayMS are handed to ApiHandler.post untouched, and their defaults of false and 0 apply
     * only when the caller omits them. The other nine methods repeat this body; only the URL, the
     * request type and the decoded response type change, so an edit here usually has to be copied
     * to all ten.
     */
    fun cmdGrp1(
        context: Context,
        request: CmdGrp1Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // The outer try catches anything thrown synchronously while serializing or posting.
        // Callers therefore see such errors through listener.onFailure instead of as a thrown
        // exception.
        try {
            // Gson writes the request model as a JSON string, which JSONObject then parses again.
            // A JSONException from that parse is swallowed and the request is still posted with
            // null params. An exception from Gson itself is not caught here and falls to the outer
            // catch.
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // ApiHandler is fetched per call from the given context. The anonymous listener adapts
            // its raw JSONObject callback into the typed OnApiAlertHandlerListener callback.
            ApiHandler.instance(context).post(cmdGrp1Url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    // Reads the reply's "Data" member three independent times. Each read has its
                    // own guard, so a failure in one does not stop the others or the final
                    // listener call.
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        // Starts as an empty array, so any throw in the Data or Alert lookup below
                        // still leaves the listener with an empty alert list.
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        // With a null response the alert step is skipped entirely, and alerts stay
                        // empty.
                        if (response != null) {
                            try {
                                // Data is stringified and parsed again as an object.
                                // JSONObject.get throws when "Data" or "Alert" is missing, and the
                                // constructor throws when Data is not an object (for example a
                                // JSON array or JSON null). The empty catch below leaves alert as
                                // the empty array in each of those cases.
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                // Alert's text is decoded into an AlertBean array. A JSON null
                                // Alert arrives as the text "null", which Gson decodes to null,
                                // and malformed text throws and is turned into null. Either way,
                                // the next steps map null to an empty list.
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // When response is null, response?.get yields null, and Kotlin's toString
                        // on a nullable gives the text "null". Gson decodes that to null, so rs
                        // ends up null instead of the call throwing.
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            // Any mismatch between Data and CmdGrp1Model.Response is caught and
                            // reported as a null rs. Listeners must null-check rs even on the
                            // success path.
                            gsonCreate().fromJson(rsJson, CmdGrp1Model.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // A new BaseResponseAlert is built for each reply, and its alerts list is
                        // never null. For example, a null alert gives an empty list, and a
                        // two-entry array gives a new two-element ArrayList.
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        // The same Data object is decoded again as BaseCmdGrp3, so it and rs are
                        // filled from the same JSON keys. cg3 is null when Data does not fit that
                        // shape.
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // Runs once per successful reply. oResponse is passed through as received,
                        // rs and cg3 may be null, and al1 is always non-null.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    // Relays ApiHandler's failure as it is, keeping the url and request ApiHandler
                    // supplied.
                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    // VolleyError replies skip all alert and payload decoding and go straight to
                    // the caller.
                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Synchronous failures are reported with cmdGrp1Url and a null request through the
            // same onFailure that transport errors use, so callers handle both in one place.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }

    /**
     * Same flow as cmdGrp1, posting to cmdGrp3Url and decoding Data as CmdGrp3Model.Response. That
     * result and the BaseCmdGrp3 passed beside it are read from the same JSON object.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            // If the request model serializes to something other than a JSON object, JSONObject
            // throws JSONException here. The post then goes ahead with null params rather than
            // failing.
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(cmdGrp3Url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // rsJson is taken from response again, not from the alert step. A failed
                        // alert parse above therefore has no effect on rs.
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            gsonCreate().fromJson(rsJson, CmdGrp3Model.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        val cg3Json = response?.get("Data").toString()
                        // This second decode of Data ignores whether the CmdGrp3Model.Response
                        // decode succeeded. One can be null while the other is filled.
                        val cg3 = try {
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // rs is typed CmdGrp3Model.Response? to match the listener's generic type,
                        // so this call compiles only while the two stay aligned.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Uses cmdGrp3Url in the report, so the failure names the endpoint this method
            // targets.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Posts to commandUrl and decodes Data as CommandModel.Response, following the same three-way
     * decode as cmdGrp1.
     */
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // The request body is whatever Gson produced from CommandModel.Request, or null if
            // that output could not be parsed as a JSON object.
            ApiHandler.instance(context).post(commandUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                // Alerts are read only from inside Data. A top-level "Alert" key
                                // in the reply is never looked at.
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            gsonCreate().fromJson(rsJson, CommandModel.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        // Data is turned into text a third time here. The three decodes each start
                        // from response, not from one shared string.
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // Even when every decode failed, the listener is still called on this
                        // path, with null rs, null cg3 and an empty alert list.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Reported with commandUrl and a null request.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Posts to listingUrl and decodes Data as a single ListingModel.Response object, not as an
     * array. A listing returned as a bare JSON array in Data would therefore come back as a null
     * rs.
     */
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // showLoading and delayMS go to ApiHandler exactly as the caller passed them,
            // including explicit nulls.
            ApiHandler.instance(context).post(listingUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                // When Data is an object without an "Alert" key, get throws, and
                                // the alert list stays empty.
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            // A Data shape that does not match ListingModel.Response is caught
                            // here and becomes a null rs.
                            gsonCreate().fromJson(rsJson, ListingModel.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // The listener receives al1 even when the alert parse failed, so it can
                        // iterate alerts without a null check.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Reported with listingUrl and a null request.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * Posts to lookupFilterBrandUrl and expects Data to be a JSON array of
     * LookupFilterMasterBrandIdModel.Response. The listener is typed on Array to match.
     */
    fun lookupFilterBrand(
        context: Context,
        request: LookupFilterMasterBrandIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupFilterMasterBrandIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(lookupFilterBrandUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                // If Data is an array, building a JSONObject from its text throws.
                                // The alert list then stays empty unless the server sends Data as
                                // an object.
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            // A JSON array in Data maps to an Array of Response; for example,
                            // [{…},{…}] gives two elements. An object in Data fails here and gives
                            // a null rs.
                            gsonCreate().fromJson(
                                rsJson, Array<LookupFilterMasterBrandIdModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            // A JSON array in Data normally fails to decode into BaseCmdGrp3,
                            // leaving cg3 null for this endpoint. The catch keeps that failure
                            // from blocking the listener call.
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // The listener gets an Array? as rs. An empty JSON array in Data gives an
                        // empty, non-null array.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Reported with lookupFilterBrandUrl and a null request.
            listener.onFailure(lookupFilterBrandUrl, null, e)
        }
    }

    /**
     * Same array-returning flow as lookupFilterBrand, posting to lookupFilterProdChkStkTypIdUrl
     * with LookupFilterMasterProdChkStkTypIdModel types.
     */
    fun lookupFilterProdChkStkTypId(
        context: Context,
        request: LookupFilterMasterProdChkStkTypIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdChkStkTypIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // This URL is the one declared across two lines above, ending in
            // Lookup_Filter/Prod_Chk_Stk_Typ_Id.
            ApiHandler.instance(context).post(lookupFilterProdChkStkTypIdUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            // Decodes Data as an array of
                            // LookupFilterMasterProdChkStkTypIdModel.Response. A non-array Data is
                            // caught and gives a null rs.
                            gsonCreate().fromJson(
                                rsJson, Array<LookupFilterMasterProdChkStkTypIdModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // With array-shaped Data, the alert list is empty and cg3 is normally null
                        // at this point, so only rs carries the result.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Reported with lookupFilterProdChkStkTypIdUrl and a null request.
            listener.onFailure(lookupFilterProdChkStkTypIdUrl, null, e)
        }
    }

    /**
     * Array-returning lookup against lookupFilterProdGroupUrl, using
     * LookupFilterMasterProdGrpIdModel request and response types.
     */
    fun lookupFilterProdGroup(
        context: Context,
        request: LookupFilterMasterProdGrpIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdGrpIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // Posts the serialized LookupFilterMasterProdGrpIdModel.Request, or null params when
            // it could not be parsed as a JSON object.
            ApiHandler.instance(context).post(lookupFilterProdGroupUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            // Each element of the Data array becomes one
                            // LookupFilterMasterProdGrpIdModel.Response. A JSON null in Data
                            // arrives as the text "null" and gives a null rs.
                            gsonCreate().fromJson(
                                rsJson, Array<LookupFilterMasterProdGrpIdModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // The alert holder and cg3 are passed alongside the array just as for
                        // object-returning endpoints, so listeners share one callback shape.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Reported with lookupFilterProdGroupUrl and a null request.
            listener.onFailure(lookupFilterProdGroupUrl, null, e)
        }
    }

    /**
     * Array-returning lookup against lookupFilterProdTypeUrl, using
     * LookupFilterMasterProdTypIdModel types.
     */
    fun lookupFilterProdType(
        context: Context,
        request: LookupFilterMasterProdTypIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdTypIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // The request goes through the same ApiHandler.post call, with an empty string as the
            // argument after context.
            ApiHandler.instance(context).post(lookupFilterProdTypeUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            // Decodes Data into an array of
                            // LookupFilterMasterProdTypIdModel.Response. Any decode failure
                            // becomes a null rs rather than a call to onFailure.
                            gsonCreate().fromJson(
                                rsJson, Array<LookupFilterMasterProdTypIdModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // Decode failures on a successful reply never reach onFailure. They show
                        // up only as null rs or cg3 in this call.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Reported with lookupFilterProdTypeUrl and a null request.
            listener.onFailure(lookupFilterProdTypeUrl, null, e)
        }
    }

    /**
     * Posts to prodBarcodeUrl and decodes Data as a single ProdChkStkTypProdBarcodeModel.Response
     * object, unlike prodName, which expects an array.
     */
    fun prodBarcode(
        context: Context,
        request: ProdChkStkTypProdBarcodeModel.Request,
        listener: OnApiAlertHandlerListener<ProdChkStkTypProdBarcodeModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // prodBarcodeUrl is built once in the constructor from the X_304101_Prod_Barcode
            // suffix.
            ApiHandler.instance(context).post(prodBarcodeUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            // An object in Data decodes here. An array would fail and give a null
                            // rs.
                            gsonCreate().fromJson(rsJson, ProdChkStkTypProdBarcodeModel.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // Because Data is an object here, the alert list and cg3 can both be
                        // filled from it, unlike the array-returning lookups.
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Reported with prodBarcodeUrl and a null request.
            listener.onFailure(prodBarcodeUrl, null, e)
        }
    }

    /**
     * Posts to prodNameUrl and expects Data to be a JSON array of
     * ProdChkStkTypProdNameModel.Response, so the listener is typed on Array.
     */
    fun prodName(
        context: Context,
        request: ProdChkStkTypProdNameModel.Request,
        listener: OnApiAlertHandlerListener<Array<ProdChkStkTypProdNameModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val params = try {
                JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) {
                null
            }
            // Uses the X_304101_Prod_Name URL and otherwise the same ApiHandler arguments as every
            // other method.
            ApiHandler.instance(context).post(prodNameUrl,
                params,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        response: JSONObject?,
                    ) {
                        var alert: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (response != null) {
                            try {
                                val alertJson = JSONObject(response.get("Data").toString())
                                    .get("Alert").toString()
                                alert = try {
                                    gsonCreate().fromJson(
                                        alertJson, Array<BaseResponseAlert.AlertBean>::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        val rsJson = response?.get("Data").toString()
                        val rs = try {
                            // Decodes Data into an array of ProdChkStkTypProdNameModel.Response.
                            // An object-shaped Data fails here and gives a null rs.
                            gsonCreate().fromJson(
                                rsJson, Array<ProdChkStkTypProdNameModel.Response>::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        val al1 = BaseResponseAlert()
                        al1.alerts = ArrayList(alert?.toList() ?: ArrayList())
                        val cg3Json = response?.get("Data").toString()
                        val cg3 = try {
                            // With Data as an array, this decode normally fails and cg3 is null,
                            // as with the lookup methods.
                            gsonCreate().fromJson(cg3Json, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        listener.onSuccess(oResponse, rs, al1, cg3)
                    }

                    override fun onFailure(url: String, request: JSONObject?, e: Exception) {
                        listener.onFailure(url, request, e)
                    }

                    override fun onOtherCode(url: String, request: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, request, e)
                    }
                },
                context,
                "",
                showLoading = showLoading,
                delayMS = delayMS
            )
        } catch (e: Exception) {
            // Reported with prodNameUrl and a null request, which ends the set of ten endpoint
            // wrappers.
            listener.onFailure(prodNameUrl, null, e)
        }
    }

}
