/*
 * Wraps the receive module's server endpoints in one Android client class. Each public method
 * turns a typed request model into JSON and posts it through the shared ApiHandler singleton. A
 * per-endpoint wrapper listener then passes the reply on to the caller's
 * OnApiAlertHandlerListener. Every endpoint URL is fixed once, when the object is built, from the
 * inherited base address, the module id and a literal path. The lookup methods expect an array of
 * response rows, while the calculation, command-group, listing and command methods expect a single
 * response object. No state is kept between calls beyond those URL strings, so calls need no
 * particular order.
 */
package brivitia.receiveapi

import android.content.Context

import org.json.JSONException
import org.json.JSONObject

import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.utility.gsonCreate
import brivitia.receiveapi.lookup.LookupTRcvAllocDepIdModel
import brivitia.receiveapi.lookup.LookupTRcvFinUpdStkTypIdModel
import brivitia.receiveapi.lookup.LookupTRcvPalletLocationIdModel
import brivitia.receiveapi.lookup.LookupTRcvPalletPalletIdModel
import brivitia.receiveapi.lookup.LookupTRcvPalletTypModel
import brivitia.receiveapi.lookup.LookupTRcvProdAssortIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdLocationIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdLotProdLotIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdMfgContactIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdPalletIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdProdIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdUomIdModel
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefIdModel
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefTypIdx
import brivitia.receiveapi.lookup.LookupTRcvSaleJobIdModel
import brivitia.receiveapi.lookup.LookupTRcvWhIdModel
import brivitia.receiveapi.lookuplisting.LookupListingCfmTypModel

/**
 * Passes Module.RECEIVE.id as the module id and forwards objId and pointId to BaseApi in that
 * order, which is the reverse of this constructor's own parameter order; both default to null.
 * Kotlin runs the BaseApi constructor before this class's property initialisers. So baseUrlAPI and
 * moduleId are read once, at construction, when each URL property below is computed, and later
 * changes to them do not reach the stored URLs.
 */
class ReceiveApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.RECEIVE.id, objId, pointId) {

    /**
     * Built by plain string concatenation, so nothing is inserted between baseUrlAPI and moduleId.
     * Any separator between them must already end baseUrlAPI, while the literal path supplies the
     * slash after the module id.
     */
    private val lookupTRcvWhIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcv/Wh_Id"
    /**
     * Posts a Wh_Id lookup whose reply is typed as an array of LookupTRcvWhIdModel.Response. The
     * method itself returns nothing. The outcome reaches the listener either through
     * LookupTRcvWhIdListener, which ApiHandler is given to handle the reply, or directly through
     * onFailure when building or starting the request throws. showLoading and delayMS default to
     * false and 0 and are passed to ApiHandler unchanged, including a null the caller supplies.
     */
    fun lookupTRcvWhId(context: Context,
                                                            request: LookupTRcvWhIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvWhIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        // The outer try catches any Exception raised while serialising the request, getting the
        // ApiHandler instance or starting the post, and turns it into a listener failure. Such
        // exceptions therefore do not propagate out of this method.
        try {
            val url = lookupTRcvWhIdUrl
            // gsonCreate() is called afresh for every request. The model is first turned into a
            // JSON string because ApiHandler.post takes an org.json JSONObject rather than the
            // model itself.
            val bodyString: String = gsonCreate().toJson(request)
            // body begins as null and keeps that value if parsing below fails.
            var body: JSONObject? = null
            try {
                // JSONObject(String) throws JSONException when the text is not a single JSON
                // object, for example if the request serialised to a top-level array. That
                // exception is swallowed here, so the post still goes out with a null body and
                // onFailure is not called.
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            // A new wrapper is built on each call from the caller's listener, so separate calls
            // get separate wrapper objects. The same context is passed both to obtain the handler
            // and as an argument of post, alongside showLoading and delayMS.
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvWhIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Reports the endpoint URL, null in place of response data, and the caught exception,
            // so the caller can tell which endpoint failed before any reply existed.
            listener.onFailure(lookupTRcvWhIdUrl, null, e)
        }    }

    /**
     * Path for the Rcv_Ord_Ref_Id lookup under the TRcv segment. Like every URL property here, it
     * is evaluated once, in declaration order, while the object is constructed.
     */
    private val lookupTRcvRcvOrdRefIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcv/Rcv_Ord_Ref_Id"
    /**
     * Follows the same serialise, parse and post sequence as lookupTRcvWhId. It differs only in
     * its URL, its request and response models, and its wrapper, LookupTRcvRcvOrdRefIdListener.
     * The reply is typed as an array of LookupTRcvRcvOrdRefIdModel.Response.
     */
    fun lookupTRcvRcvOrdRefId(context: Context,
                                                            request: LookupTRcvRcvOrdRefIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvRcvOrdRefIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvRcvOrdRefIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvRcvOrdRefIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvRcvOrdRefIdUrl, null, e)
        }    }

    /**
     * The TRcvProd segment places this lookup and several that follow under a different path
     * prefix from the TRcv lookups above.
     */
    private val lookupTRcvProdProdIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvProd/Prod_Id"
    /**
     * Posts the Prod_Id lookup and receives an array of product rows through
     * LookupTRcvProdProdIdListener. A request whose JSON fails to parse as an object is still
     * sent, with a null body.
     */
    fun lookupTRcvProdProdId(context: Context,
                                                            request: LookupTRcvProdProdIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvProdProdIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvProdProdIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvProdProdIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvProdProdIdUrl, null, e)
        }    }

    /**
     * Uom_Id lookup path, also under the TRcvProd segment.
     */
    private val lookupTRcvProdUomIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvProd/Uom_Id"
    /**
     * Requests the Uom_Id lookup rows. Exceptions thrown before or while starting the post are
     * reported through onFailure together with lookupTRcvProdUomIdUrl.
     */
    fun lookupTRcvProdUomId(context: Context,
                                                            request: LookupTRcvProdUomIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvProdUomIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvProdUomIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvProdUomIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvProdUomIdUrl, null, e)
        }    }

    /**
     * Assort_Id lookup path under TRcvProd.
     */
    private val lookupTRcvProdAssortIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvProd/Assort_Id"
    /**
     * Posts the Assort_Id lookup; its reply goes through LookupTRcvProdAssortIdListener to a
     * listener typed for an array of LookupTRcvProdAssortIdModel.Response.
     */
    fun lookupTRcvProdAssortId(context: Context,
                                                            request: LookupTRcvProdAssortIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvProdAssortIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvProdAssortIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvProdAssortIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvProdAssortIdUrl, null, e)
        }    }

    /**
     * Uses the TRcvPallet segment. This Location_Id endpoint is separate from the TRcvProd
     * Location_Id endpoint further down, and each has its own model and wrapper.
     */
    private val lookupTRcvPalletLocationIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvPallet/Location_Id"
    /**
     * Posts the pallet-level Location_Id lookup with a LookupTRcvPalletLocationIdModel.Request and
     * receives rows through LookupTRcvPalletLocationIdListener.
     */
    fun lookupTRcvPalletLocationId(context: Context,
                                                            request: LookupTRcvPalletLocationIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvPalletLocationIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvPalletLocationIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvPalletLocationIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvPalletLocationIdUrl, null, e)
        }    }

    /**
     * Pallet_Id under TRcvPallet. It is a different endpoint from TRcvProd/Pallet_Id, which
     * lookupTRcvProdPalletId uses.
     */
    private val lookupTRcvPalletPalletIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvPallet/Pallet_Id"
    /**
     * Posts the pallet-level Pallet_Id lookup. Its reply is typed as an array of
     * LookupTRcvPalletPalletIdModel.Response.
     */
    fun lookupTRcvPalletPalletId(context: Context,
                                                            request: LookupTRcvPalletPalletIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvPalletPalletIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvPalletPalletIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvPalletPalletIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvPalletPalletIdUrl, null, e)
        }    }

    /**
     * The only endpoint here under the TRcvProdLot segment.
     */
    private val lookupTRcvProdLotProdLotIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvProdLot/Prod_Lot_Id"
    /**
     * Posts the Prod_Lot_Id lookup and hands rows to LookupTRcvProdLotProdLotIdListener. Its
     * failures are reported with lookupTRcvProdLotProdLotIdUrl.
     */
    fun lookupTRcvProdLotProdLotId(context: Context,
                                                            request: LookupTRcvProdLotProdLotIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvProdLotProdLotIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvProdLotProdLotIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvProdLotProdLotIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvProdLotProdLotIdUrl, null, e)
        }    }

    /**
     * Mfg_Contact_Id lookup path under TRcvProd.
     */
    private val lookupTRcvProdMfgContactIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvProd/Mfg_Contact_Id"
    /**
     * Posts the Mfg_Contact_Id lookup. The reply is typed as an array of
     * LookupTRcvProdMfgContactIdModel.Response and routed through
     * LookupTRcvProdMfgContactIdListener.
     */
    fun lookupTRcvProdMfgContactId(context: Context,
                                                            request: LookupTRcvProdMfgContactIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvProdMfgContactIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvProdMfgContactIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvProdMfgContactIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvProdMfgContactIdUrl, null, e)
        }    }

    /**
     * Product-level Pallet_Id path. It shares the final segment with the TRcvPallet endpoint but
     * not the prefix.
     */
    private val lookupTRcvProdPalletIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvProd/Pallet_Id"
    /**
     * Posts the product-level Pallet_Id lookup. Mixing it up with lookupTRcvPalletPalletId would
     * send the request to a different endpoint with a different model.
     */
    fun lookupTRcvProdPalletId(context: Context,
                                                            request: LookupTRcvProdPalletIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvProdPalletIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvProdPalletIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvProdPalletIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvProdPalletIdUrl, null, e)
        }    }

    /**
     * Product-level Location_Id path, distinct from the TRcvPallet one above.
     */
    private val lookupTRcvProdLocationIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcvProd/Location_Id"
    /**
     * Posts the product-level Location_Id lookup and receives rows through
     * LookupTRcvProdLocationIdListener.
     */
    fun lookupTRcvProdLocationId(context: Context,
                                                            request: LookupTRcvProdLocationIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvProdLocationIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvProdLocationIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvProdLocationIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvProdLocationIdUrl, null, e)
        }    }

    /**
     * Fin_Upd_Stk_Typ_Id lookup path under TRcv.
     */
    private val lookupTRcvFinUpdStkTypIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcv/Fin_Upd_Stk_Typ_Id"
    /**
     * Posts the Fin_Upd_Stk_Typ_Id lookup; the reply is typed as an array of
     * LookupTRcvFinUpdStkTypIdModel.Response.
     */
    fun lookupTRcvFinUpdStkTypId(context: Context,
                                                            request: LookupTRcvFinUpdStkTypIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvFinUpdStkTypIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvFinUpdStkTypIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            // This wrapper's class name carries the ReceiveApi prefix, unlike most lookup wrappers
            // here. Any wrapper used in this position must be constructible from the caller's
            // listener alone.
            ApiHandler.instance(context).post(url, body,
                            ReceiveApiLookupTRcvFinUpdStkTypIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvFinUpdStkTypIdUrl, null, e)
        }    }

    /**
     * Alloc_Dep_Id lookup path under TRcv.
     */
    private val lookupTRcvAllocDepIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcv/Alloc_Dep_Id"
    /**
     * Posts the Alloc_Dep_Id lookup and routes rows through
     * ReceiveApiLookupTRcvAllocDepIdListener. Failures before the post report
     * lookupTRcvAllocDepIdUrl.
     */
    fun lookupTRcvAllocDepId(context: Context,
                                                            request: LookupTRcvAllocDepIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvAllocDepIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvAllocDepIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            ReceiveApiLookupTRcvAllocDepIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvAllocDepIdUrl, null, e)
        }    }

    /**
     * Sale_Job_Id lookup path under TRcv.
     */
    private val lookupTRcvSaleJobIdUrl = baseUrlAPI + moduleId + "/Lookup/TRcv/Sale_Job_Id"
    /**
     * Posts the Sale_Job_Id lookup; the reply is typed as an array of
     * LookupTRcvSaleJobIdModel.Response and handled by LookupTRcvSaleJobIdListener.
     */
    fun lookupTRcvSaleJobId(context: Context,
                                                            request: LookupTRcvSaleJobIdModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvSaleJobIdModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvSaleJobIdUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvSaleJobIdListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvSaleJobIdUrl, null, e)
        }    }

    /**
     * Rcv_Ord_Ref_Typ_Idx path. It ends in Idx rather than Id, and the method below keeps that
     * spelling.
     */
    private val lookupTRcvRcvOrdRefTypIdxUrl = baseUrlAPI + moduleId + "/Lookup/TRcv/Rcv_Ord_Ref_Typ_Idx"
    /**
     * Uses LookupTRcvRcvOrdRefTypIdx directly as the model holder for its nested Request and
     * Response, rather than a type ending in Model. The reply is still an array of Response rows.
     */
    fun lookupTRcvRcvOrdRefTypIdx(context: Context,
                                                            request: LookupTRcvRcvOrdRefTypIdx.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvRcvOrdRefTypIdx.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvRcvOrdRefTypIdxUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvRcvOrdRefTypIdxListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvRcvOrdRefTypIdxUrl, null, e)
        }    }

    /**
     * Uses the Lookup_Listing segment instead of Lookup, and its model comes from the
     * lookuplisting package rather than the lookup package.
     */
    private val lookupListingCfmTypUrl = baseUrlAPI + moduleId + "/Lookup_Listing/Cfm_Typ"
    /**
     * Posts the Cfm_Typ listing lookup; rows come back through
     * ReceiveApiLookupListingCfmTypListener as an array of LookupListingCfmTypModel.Response.
     */
    fun lookupListingCfmTyp(context: Context,
                                                            request: LookupListingCfmTypModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupListingCfmTypUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            ReceiveApiLookupListingCfmTypListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }    }

    /**
     * Pallet_Typ_Idx path under TRcv. Its method is paired with LookupTRcvPalletTypModel, whose
     * name has no Idx.
     */
    private val lookupTRcvPalletTypIdxUrl = baseUrlAPI + moduleId + "/Lookup/TRcv/Pallet_Typ_Idx"
    /**
     * Posts the Pallet_Typ_Idx lookup and receives an array of LookupTRcvPalletTypModel.Response
     * through LookupTRcvPalletTypIdxListener.
     */
    fun lookupTRcvPalletTypIdx(context: Context,
                                                            request: LookupTRcvPalletTypModel.Request,
                                                            listener: OnApiAlertHandlerListener<Array<LookupTRcvPalletTypModel.Response>>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = lookupTRcvPalletTypIdxUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            LookupTRcvPalletTypIdxListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(lookupTRcvPalletTypIdxUrl, null, e)
        }    }

    /**
     * This path follows the module id directly, with no Lookup segment.
     */
    private val x43101CalOnhandUrl = baseUrlAPI + moduleId + "/X_43101_CalOnhand"
    /**
     * Posts a CalOnHand.Request. Unlike the lookups, the listener is typed for a single
     * CalOnHand.Response rather than an array, so the wrapper must deliver one object.
     */
    fun x43101CalOnHand(context: Context,
                                                            request: CalOnHand.Request,
                                                            listener: OnApiAlertHandlerListener<CalOnHand.Response>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = x43101CalOnhandUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            // CalOnHandApiListener adapts ApiHandler's reply into the single CalOnHand.Response
            // the caller's listener expects.
            ApiHandler.instance(context).post(url, body,
                            CalOnHandApiListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(x43101CalOnhandUrl, null, e)
        }    }

    /**
     * Posts a CmdGrp1Model.Request and expects a single CmdGrp1Model.Response. Its URL is
     * cmdGrp1Url, which this class does not declare, so the value comes from the enclosing scope,
     * unlike the lookup URLs fixed above.
     */
    fun cmdGrp1(context: Context,
                                                            request: CmdGrp1Model.Request,
                                                            listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            // Because cmdGrp1Url is declared outside this class, its exact path is not visible
            // here. The same name is reused for failure reporting below.
            val url = cmdGrp1Url
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            ReceiveApiCmdGrp1Listener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(cmdGrp1Url, null, e)
        }    }

    /**
     * Same pattern as cmdGrp1, but for CmdGrp3Model; it posts to cmdGrp3Url and adapts the reply
     * through ReceiveApiCmdGrp3Listener into a single response.
     */
    fun cmdGrp3(context: Context,
                                                            request: CmdGrp3Model.Request,
                                                            listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = cmdGrp3Url
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            ReceiveApiCmdGrp3Listener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(cmdGrp3Url, null, e)
        }    }

    /**
     * Posts a ListingModel.Request to listingUrl, which is also declared outside this class. The
     * reply is a single ListingModel.Response rather than an array of rows.
     */
    fun listing(context: Context,
                                                            request: ListingModel.Request,
                                                            listener: OnApiAlertHandlerListener<ListingModel.Response>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = listingUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            ReceiveApiListingListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(listingUrl, null, e)
        }    }

    /**
     * Posts a CommandModel.Request to commandUrl and hands a single CommandModel.Response to the
     * caller through ReceiveApiCommandListener.
     */
    fun command(context: Context,
                                                            request: CommandModel.Request,
                                                            listener: OnApiAlertHandlerListener<CommandModel.Response>,
                                                            showLoading: Boolean? = false,
                                                            delayMS: Long? = 0) {
        try {
            val url = commandUrl
            val bodyString: String = gsonCreate().toJson(request)
            var body: JSONObject? = null
            try {
                body = JSONObject(bodyString)
            } catch (e: JSONException) {
            }
            ApiHandler.instance(context).post(url, body,
                            ReceiveApiCommandListener(listener),
                            context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // As in every method here, the failure is reported with the URL property rather than
            // the local url. Both hold the same string, because the local is only a copy of that
            // property.
            listener.onFailure(commandUrl, null, e)
        }    }

}
