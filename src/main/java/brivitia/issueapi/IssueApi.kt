/*
 * Wraps the issue module's server endpoints so that each endpoint is one method call. Every method
 * follows the same path: Gson turns a typed request model into JSON text, the text is parsed into
 * an org.json JSONObject, and ApiHandler posts it. The post receives a listener object that wraps
 * the caller's callback, and the response is handled by that wrapper. Anything thrown while the
 * request is being prepared or handed to post goes straight to the caller's onFailure. The only
 * state is the set of endpoint URL strings, which are built once per instance.
 */
package brivitia.issueapi

import android.content.Context

import org.json.JSONException
import org.json.JSONObject

import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.utility.gsonCreate
import brivitia.issueapi.lookup.LookupTIsuAllocDepIdModel
import brivitia.issueapi.lookup.LookupTIsuFinUpdStkTypIdModel
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefIdModel
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefTypIdx
import brivitia.issueapi.lookup.LookupTIsuPalletPalletIdModel
import brivitia.issueapi.lookup.LookupTIsuPalletTypModel
import brivitia.issueapi.lookup.LookupTIsuProdAssortIdModel
import brivitia.issueapi.lookup.LookupTIsuProdLocationIdModel
import brivitia.issueapi.lookup.LookupTIsuProdLotProdLotIdModel
import brivitia.issueapi.lookup.LookupTIsuProdPalletIdModel
import brivitia.issueapi.lookup.LookupTIsuProdProdIdModel
import brivitia.issueapi.lookup.LookupTIsuProdUomIdModel
import brivitia.issueapi.lookup.LookupTIsuSaleJobIdModel
import brivitia.issueapi.lookup.LookupTIsuWhIdModel
import brivitia.issueapi.lookuplisting.LookupListingCfmTypModel

/**
 * The constructor takes pointId before objId, but BaseApi receives them in the order module id,
 * objId, pointId, so keep that swap in mind when changing either signature. Both default to null,
 * so IssueApi() passes (Module.ISSUE.id, null, null).
 */
class IssueApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.ISSUE.id, objId, pointId) {

    /**
     * Every URL field is computed once, when the instance is built. Kotlin runs the BaseApi
     * constructor before these initializers, so baseUrlAPI and moduleId are read as that
     * constructor left them. The parts are joined with no separator between baseUrlAPI and
     * moduleId, so any slash there must come from baseUrlAPI itself: with "X/" and 5 the result is
     * "X/5/Lookup/TIsu/Wh_Id".
     */
    private val lookupTIsuWhIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsu/Wh_Id"
    private val lookupTIsuIsuOrdRefIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsu/Isu_Ord_Ref_Id"
    /**
     * The TIsuProd, TIsuPallet and TIsuProdLot paths differ from the TIsu ones only in that second
     * segment. The field names repeat the path segments, so a new endpoint should follow the same
     * pattern.
     */
    private val lookupTIsuProdProdIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuProd/Prod_Id"
    private val lookupTIsuProdUomIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuProd/Uom_Id"
    private val lookupTIsuProdAssortIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuProd/Assort_Id"
    private val lookupTIsuPalletLocationIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuPallet/Location_Id"
    /**
     * lookupTIsuPalletPalletId posts here, the only method that uses the TIsuPallet segment.
     */
    private val lookupTIsuPalletPalletIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuPallet/Pallet_Id"
    /**
     * lookupTIsuProdLotProdLotId posts here, the only method that uses the TIsuProdLot segment.
     */
    private val lookupTIsuProdLotProdLotIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuProdLot/Prod_Lot_Id"
    private val lookupTIsuProdMfgContactIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuProd/Mfg_Contact_Id"
    private val lookupTIsuProdPalletIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuProd/Pallet_Id"
    private val lookupTIsuProdLocationIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsuProd/Location_Id"
    private val lookupTIsuFinUpdStkTypIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsu/Fin_Upd_Stk_Typ_Id"
    private val lookupTIsuAllocDepIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsu/Alloc_Dep_Id"
    private val lookupTIsuSaleJobIdUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsu/Sale_Job_Id"
    /**
     * The last segment ends in Idx rather than Id, and the method that posts here is named to
     * match.
     */
    private val lookupTIsuIsuOrdRefTypIdxUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsu/Isu_Ord_Ref_Typ_Idx"
    /**
     * This is the only path here under the Lookup_Listing segment rather than Lookup.
     */
    private val lookupListingCfmTypUrl: String = "${baseUrlAPI}$moduleId/Lookup_Listing/Cfm_Typ"
    /**
     * Pallet_Typ_Idx sits under TIsu, not TIsuPallet, even though lookupTIsuPalletTypIdx is the
     * method that posts to it.
     */
    private val lookupTIsuPalletTypIdxUrl: String = "${baseUrlAPI}$moduleId/Lookup/TIsu/Pallet_Typ_Idx"


    /**
     * Sends a CmdGrp1Model request to cmdGrp1Url and expects a single CmdGrp1Model.Response, not
     * an array. showLoading and delayMS are nullable, default to false and 0, and are forwarded to
     * post unchanged.
     */
    fun cmdGrp1(context: Context, request: CmdGrp1Model.Request, listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            // Gson produces the JSON text first, and the text is then re-parsed into the
            // JSONObject form that post is given.
            val json = gsonCreate().toJson(request)
            // jsonObject stays null if parsing fails, and the request is then still posted with a
            // null body argument.
            var jsonObject: JSONObject? = null
            // A JSONException here only drops the body and never reaches the listener. Other
            // exception types from this parse escape to the outer catch.
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            // post takes the URL, the wrapping listener, the context, an empty string, showLoading
            // and delayMS in that order. Every method in this class uses this same argument shape,
            // and only the URL and the wrapper class change.
            ApiHandler.instance(context).post(cmdGrp1Url, jsonObject, CmdGrp1ApiListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            // This catches anything thrown before post returns, including from Gson, from
            // ApiHandler.instance or from post itself. The failure is reported with the endpoint
            // URL and a null second argument, so the exception ends up in the caller's listener
            // instead of propagating.
            listener.onFailure(cmdGrp1Url, null, ex)
        }
    }

    /**
     * Same steps as cmdGrp1, but it posts to cmdGrp3Url with a CmdGrp3ApiListener wrapper and
     * returns a single CmdGrp3Model.Response.
     */
    fun cmdGrp3(context: Context, request: CmdGrp3Model.Request, listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(cmdGrp3Url, jsonObject, CmdGrp3ApiListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(cmdGrp3Url, null, ex)
        }
    }

    /**
     * Posts a CommandModel request to commandUrl through a CommandApiListener and returns a single
     * CommandModel.Response.
     */
    fun command(context: Context, request: CommandModel.Request, listener: OnApiAlertHandlerListener<CommandModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(commandUrl, jsonObject, CommandApiListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(commandUrl, null, ex)
        }
    }

    /**
     * Posts a ListingModel request to listingUrl through a ListingApiListener, and the result is a
     * single ListingModel.Response.
     */
    fun listing(context: Context, request: ListingModel.Request, listener: OnApiAlertHandlerListener<ListingModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(listingUrl, jsonObject, ListingApiListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(listingUrl, null, ex)
        }
    }

    /**
     * This is the first of the lookup methods, and it and every method after it return an Array of
     * responses rather than one object. It posts to the Lookup_Listing/Cfm_Typ path.
     */
    fun lookupListingCfmTyp(context: Context, request: LookupListingCfmTypModel.Request, listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupListingCfmTypUrl, jsonObject, LookupListingCfmTypApiListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupListingCfmTypUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsu/Alloc_Dep_Id and returns an array of LookupTIsuAllocDepIdModel.Response
     * through its wrapper.
     */
    fun lookupTIsuAllocDepId(context: Context, request: LookupTIsuAllocDepIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuAllocDepIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuAllocDepIdUrl, jsonObject, LookupTIsuAllocDepIdApiListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuAllocDepIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsu/Fin_Upd_Stk_Typ_Id, and the result is an array of
     * LookupTIsuFinUpdStkTypIdModel.Response.
     */
    fun lookupTIsuFinUpdStkTypId(context: Context, request: LookupTIsuFinUpdStkTypIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuFinUpdStkTypIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuFinUpdStkTypIdUrl, jsonObject, LookupTIsuFinUpdStkTypIdApiListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuFinUpdStkTypIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsu/Isu_Ord_Ref_Id with an IssueApi-prefixed wrapper class and returns an
     * array of LookupTIsuIsuOrdRefIdModel.Response.
     */
    fun lookupTIsuIsuOrdRefId(context: Context, request: LookupTIsuIsuOrdRefIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuIsuOrdRefIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuIsuOrdRefIdUrl, jsonObject, IssueApiLookupTIsuIsuOrdRefIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuIsuOrdRefIdUrl, null, ex)
        }
    }

    /**
     * Its request and response types are nested in LookupTIsuIsuOrdRefTypIdx itself, with no Model
     * suffix. It posts to Lookup/TIsu/Isu_Ord_Ref_Typ_Idx.
     */
    fun lookupTIsuIsuOrdRefTypIdx(context: Context, request: LookupTIsuIsuOrdRefTypIdx.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuIsuOrdRefTypIdx.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuIsuOrdRefTypIdxUrl, jsonObject, IssueApiLookupTIsuIsuOrdRefTypIdxListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuIsuOrdRefTypIdxUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsuPallet/Pallet_Id and returns an array of
     * LookupTIsuPalletPalletIdModel.Response.
     */
    fun lookupTIsuPalletPalletId(context: Context, request: LookupTIsuPalletPalletIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuPalletPalletIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuPalletPalletIdUrl, jsonObject, IssueApiLookupTIsuPalletPalletIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuPalletPalletIdUrl, null, ex)
        }
    }

    /**
     * Uses the LookupTIsuPalletTypModel types while posting to the TIsu/Pallet_Typ_Idx URL, so the
     * model name and the URL name differ.
     */
    fun lookupTIsuPalletTypIdx(context: Context, request: LookupTIsuPalletTypModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuPalletTypModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuPalletTypIdxUrl, jsonObject, IssueApiLookupTIsuPalletTypIdxListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuPalletTypIdxUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsuProd/Assort_Id and returns an array of
     * LookupTIsuProdAssortIdModel.Response.
     */
    fun lookupTIsuProdAssortId(context: Context, request: LookupTIsuProdAssortIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuProdAssortIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuProdAssortIdUrl, jsonObject, IssueApiLookupTIsuProdAssortIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuProdAssortIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsuProd/Location_Id, which is not the TIsuPallet location URL, and returns
     * an array of LookupTIsuProdLocationIdModel.Response.
     */
    fun lookupTIsuProdLocationId(context: Context, request: LookupTIsuProdLocationIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuProdLocationIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuProdLocationIdUrl, jsonObject, IssueApiLookupTIsuProdLocationIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuProdLocationIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsuProdLot/Prod_Lot_Id and returns an array of
     * LookupTIsuProdLotProdLotIdModel.Response.
     */
    fun lookupTIsuProdLotProdLotId(context: Context, request: LookupTIsuProdLotProdLotIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuProdLotProdLotIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuProdLotProdLotIdUrl, jsonObject, IssueApiLookupTIsuProdLotProdLotIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuProdLotProdLotIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsuProd/Pallet_Id, which is separate from the TIsuPallet/Pallet_Id lookup
     * above, and returns an array of LookupTIsuProdPalletIdModel.Response.
     */
    fun lookupTIsuProdPalletId(context: Context, request: LookupTIsuProdPalletIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuProdPalletIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuProdPalletIdUrl, jsonObject, LookupTIsuProdPalletIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuProdPalletIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsuProd/Prod_Id and returns an array of LookupTIsuProdProdIdModel.Response.
     */
    fun lookupTIsuProdProdId(context: Context, request: LookupTIsuProdProdIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuProdProdIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuProdProdIdUrl, jsonObject, LookupTIsuProdProdIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuProdProdIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsuProd/Uom_Id and returns an array of LookupTIsuProdUomIdModel.Response.
     */
    fun lookupTIsuProdUomId(context: Context, request: LookupTIsuProdUomIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuProdUomIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuProdUomIdUrl, jsonObject, LookupTIsuProdUomIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuProdUomIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsu/Sale_Job_Id and returns an array of LookupTIsuSaleJobIdModel.Response.
     */
    fun lookupTIsuSaleJobId(context: Context, request: LookupTIsuSaleJobIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuSaleJobIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuSaleJobIdUrl, jsonObject, LookupTIsuSaleJobIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            listener.onFailure(lookupTIsuSaleJobIdUrl, null, ex)
        }
    }

    /**
     * Posts to Lookup/TIsu/Wh_Id and returns an array of LookupTIsuWhIdModel.Response.
     */
    fun lookupTIsuWhId(context: Context, request: LookupTIsuWhIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupTIsuWhIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            val json = gsonCreate().toJson(request)
            var jsonObject: JSONObject? = null
            try { jsonObject = JSONObject(json) } catch (e: JSONException) { /* silent ignore */ }
            ApiHandler.instance(context).post(lookupTIsuWhIdUrl, jsonObject, LookupTIsuWhIdListener(listener), context, "", showLoading, delayMS)
        } catch (ex: Exception) {
            // The failure carries the same URL that the post used, so a caller sharing one
            // listener across several lookups can tell from the first argument which endpoint
            // failed.
            listener.onFailure(lookupTIsuWhIdUrl, null, ex)
        }
    }

}
