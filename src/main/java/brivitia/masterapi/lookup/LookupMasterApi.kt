/*
 * Sends six POST requests through the shared ApiHandler, one per method, and hands each outcome to
 * the caller's OnApiAlertHandlerListener. Each method follows the same path. It turns the typed
 * request into an org.json object and posts it to its endpoint. On success it reads the response's
 * "Data" value three ways: as a typed payload, as an alert list and as a BaseCmdGrp3. Any of these
 * may come out null or empty without raising an error. Failure and other-code callbacks pass to
 * the listener unchanged, and no state is kept between calls beyond the endpoint URLs fixed at
 * construction.
 */
package brivitia.masterapi.lookup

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

/**
 * pointId and objId go to BaseApi together with a leading null. The URL fields below are computed
 * once, when the instance is created.
 */
class LookupMasterApi(pointId: Int? = null, objId: Int? = null) : BaseApi(null, objId, pointId) {
    /**
     * Plain string concatenation: whatever baseUrlAPI ends with is joined directly to
     * "LookupMaster/", and each endpoint name is appended after that.
     */
    private val urlApi = baseUrlAPI + "LookupMaster/"
    private val lookupMasterProdTypIdUrl = urlApi + "Prod_Typ_Id"
    private val lookupMasterProdGrpIdUrl = urlApi + "Prod_Grp_Id"
    private val lookupMasterProdIdUrl = urlApi + "Prod_Id"
    private val lookupMasterBrandIdUrl = urlApi + "Brand_Id"
    private val lookupMasterWhIdUrl = urlApi + "Wh_Id"
    /**
     * This endpoint sits under "VLookup/" rather than the LookupMaster prefix, and its method
     * expects a single object instead of an array.
     */
    private val vlookupOnhandAllUrl = baseUrlAPI + "VLookup/VLookupOnhandAll"

    /**
     * Results arrive only through listener callbacks, never as a return value; showLoading and
     * delayMS default to false and 0 and are passed to ApiHandler.post unchanged.
     */
    fun lookupMasterBrandId(
        context: Context, request: LookupMasterBrandIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupMasterBrandIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try{
            val url = lookupMasterBrandIdUrl
            var params: JSONObject? = null
            // The request is serialised with gsonCreate, then re-parsed into a JSONObject because
            // post takes that type. If the Gson output is not a JSON object, the JSONException is
            // swallowed and the request is still posted with params left null.
            try {
                params = JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { }

            // The anonymous listener adapts ApiHandler's core callbacks to the caller's typed
            // listener, forwarding onFailure and onOtherCode with the same url, params and error.
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    // Starts as an empty array, so when the alert parse below fails the caller
                    // still gets an empty alert list rather than none.
                    var beans: Array<AlertBean>? = arrayOf()
                    // Alerts are read only when "Data" is a JSON object with an "Alert" field.
                    // Example: Data = [{...}] makes JSONObject throw, so beans stays empty; Data =
                    // {"Alert":[...]} yields the parsed beans. A null jsonObject gives the text
                    // "null", which also fails here.
                    try { beans = JSONObject(jsonObject?.get("Data").toString()).get("Alert").toString().let { gsonCreate().fromJson(it, Array<AlertBean>::class.java) } } catch (e: Exception) {}
                    val dataJson = jsonObject?.get("Data").toString()
                    // The payload parse succeeds only when Data is a JSON array; if Data is an
                    // object, Gson throws and oDataResponse becomes null. With a null jsonObject
                    // the text is "null" and Gson returns null.
                    val oDataResponse = try { gsonCreate().fromJson(dataJson, Array<LookupMasterBrandIdModel.Response>::class.java)} catch (e: Exception) {null}
                    // If "Alert" was JSON null, fromJson returns null and the elvis falls back to
                    // an empty list, so alerts is never null.
                    val oAlertsResponse = BaseResponseAlert(); oAlertsResponse.alerts = ArrayList(beans?.asList() ?: ArrayList())
                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    // The third parse of the same Data text; a parse error yields null rather than
                    // an exception, so onSuccess is still reached with all four arguments.
                    val oDataCmdGrp3Response = try { gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)} catch (e: Exception) {null}
                    // The three parsed values are independent, and the caller must check each one.
                    // For this array endpoint, a non-null payload needs Data to be an array while
                    // non-empty alerts need it to be an object, so one response cannot fill both.
                    listener.onSuccess(oResponse, oDataResponse, oAlertsResponse, oDataCmdGrp3Response)
                }
            }, context, "", showLoading, delayMS)
        }catch (e: Exception) {
        // Only exceptions thrown while setting up or issuing the post land here. They are reported
        // with this endpoint's URL and null params, even when params had been built.
        listener.onFailure(lookupMasterBrandIdUrl, null, e);
    }
    }
    /**
     * Same flow as lookupMasterBrandId, aimed at Prod_Grp_Id and typed with
     * LookupMasterProdGrpIdModel. As there, a single response fills either the array payload or
     * the alert list, not both.
     */
    fun lookupMasterProdGrpId(context: Context, request: LookupMasterProdGrpIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupMasterProdGrpIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try{
            val url = lookupMasterProdGrpIdUrl
            var params: JSONObject? = null
            try {
                params = JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { }

            // ApiHandler.instance(context) is looked up on every call rather than held in a field.
            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var beans: Array<AlertBean>? = arrayOf()
                    try { beans = JSONObject(jsonObject?.get("Data").toString()).get("Alert").toString().let { gsonCreate().fromJson(it, Array<AlertBean>::class.java) } } catch (e: Exception) {}
                    val dataJson = jsonObject?.get("Data").toString()
                    val oDataResponse = try { gsonCreate().fromJson(dataJson, Array<LookupMasterProdGrpIdModel.Response>::class.java)} catch (e: Exception) {null}
                    val oAlertsResponse = BaseResponseAlert(); oAlertsResponse.alerts = ArrayList(beans?.asList() ?: ArrayList())
                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    val oDataCmdGrp3Response = try { gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)} catch (e: Exception) {null}
                    listener.onSuccess(oResponse, oDataResponse, oAlertsResponse, oDataCmdGrp3Response)
                }
            }, context, "", showLoading, delayMS)
        }catch (e: Exception) {
        // Uses the URL field rather than the local url; both hold the same value.
        listener.onFailure(lookupMasterProdGrpIdUrl, null, e);
    }
    }
    /**
     * Serialise, post, parse Data three ways, then call listener.onSuccess. Only the endpoint and
     * the Response element type differ from the other array lookups.
     */
    fun lookupMasterProdId(context: Context, request: LookupMasterProdIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupMasterProdIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try{
            val url = lookupMasterProdIdUrl
            var params: JSONObject? = null
            try {
                params = JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { }

            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var beans: Array<AlertBean>? = arrayOf()
                    try { beans = JSONObject(jsonObject?.get("Data").toString()).get("Alert").toString().let { gsonCreate().fromJson(it, Array<AlertBean>::class.java) } } catch (e: Exception) {}
                    val dataJson = jsonObject?.get("Data").toString()
                    // Each element of the Data array is mapped onto
                    // LookupMasterProdIdModel.Response; an empty array gives an empty, non-null
                    // result.
                    val oDataResponse = try { gsonCreate().fromJson(dataJson, Array<LookupMasterProdIdModel.Response>::class.java)} catch (e: Exception) {null}
                    val oAlertsResponse = BaseResponseAlert(); oAlertsResponse.alerts = ArrayList(beans?.asList() ?: ArrayList())
                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    val oDataCmdGrp3Response = try { gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)} catch (e: Exception) {null}
                    listener.onSuccess(oResponse, oDataResponse, oAlertsResponse, oDataCmdGrp3Response)
                }
            }, context, "", showLoading, delayMS)
        }catch (e: Exception) {
        listener.onFailure(lookupMasterProdIdUrl, null, e);
    }
    }
    /**
     * Posts to Prod_Typ_Id. Empty, null or mismatched Data is handled exactly as in the other
     * array lookups: a null payload or empty alerts, with no exception reaching the caller from
     * the parse steps.
     */
    fun lookupMasterProdTypId(context: Context, request: LookupMasterProdTypIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupMasterProdTypIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try{
            val url = lookupMasterProdTypIdUrl
            var params: JSONObject? = null
            try {
                params = JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { }

            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var beans: Array<AlertBean>? = arrayOf()
                    try { beans = JSONObject(jsonObject?.get("Data").toString()).get("Alert").toString().let { gsonCreate().fromJson(it, Array<AlertBean>::class.java) } } catch (e: Exception) {}
                    val dataJson = jsonObject?.get("Data").toString()
                    // The element type here is LookupMasterProdTypIdModel.Response; the other
                    // parse steps do not depend on it.
                    val oDataResponse = try { gsonCreate().fromJson(dataJson, Array<LookupMasterProdTypIdModel.Response>::class.java)} catch (e: Exception) {null}
                    val oAlertsResponse = BaseResponseAlert(); oAlertsResponse.alerts = ArrayList(beans?.asList() ?: ArrayList())
                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    val oDataCmdGrp3Response = try { gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)} catch (e: Exception) {null}
                    listener.onSuccess(oResponse, oDataResponse, oAlertsResponse, oDataCmdGrp3Response)
                }
            }, context, "", showLoading, delayMS)
        }catch (e: Exception) {
        listener.onFailure(lookupMasterProdTypIdUrl, null, e);
    }
    }
    /**
     * Posts to Wh_Id with LookupMasterWhIdModel types; the request and response flow is unchanged
     * from the methods above.
     */
    fun lookupMasterWhId(context: Context, request: LookupMasterWhIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupMasterWhIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try{
            val url = lookupMasterWhIdUrl
            var params: JSONObject? = null
            try {
                params = JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { }

            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var beans: Array<AlertBean>? = arrayOf()
                    try { beans = JSONObject(jsonObject?.get("Data").toString()).get("Alert").toString().let { gsonCreate().fromJson(it, Array<AlertBean>::class.java) } } catch (e: Exception) {}
                    val dataJson = jsonObject?.get("Data").toString()
                    // As with every array endpoint here, a JSON object in Data makes this parse
                    // fail and the payload null.
                    val oDataResponse = try { gsonCreate().fromJson(dataJson, Array<LookupMasterWhIdModel.Response>::class.java)} catch (e: Exception) {null}
                    val oAlertsResponse = BaseResponseAlert(); oAlertsResponse.alerts = ArrayList(beans?.asList() ?: ArrayList())
                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    val oDataCmdGrp3Response = try { gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)} catch (e: Exception) {null}
                    listener.onSuccess(oResponse, oDataResponse, oAlertsResponse, oDataCmdGrp3Response)
                }
            }, context, "", showLoading, delayMS)
        }catch (e: Exception) {
        listener.onFailure(lookupMasterWhIdUrl, null, e);
    }
    }
    /**
     * Differs from the LookupMaster methods in its URL and in expecting Data to be a single
     * object. Because the payload and alerts parses both need an object, one response can fill
     * both. For example, Data = {"Alert":[...], ...} gives a Response and a non-empty alert list.
     */
    fun vlookupOnhandAll(context: Context, request: VLookupOnhandAllModel.Request,
        listener: OnApiAlertHandlerListener<VLookupOnhandAllModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try{
            val url = vlookupOnhandAllUrl
            var params: JSONObject? = null
            try {
                params = JSONObject(gsonCreate().toJson(request))
            } catch (e: JSONException) { }

            ApiHandler.instance(context).post(url, params, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }
                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }
                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var beans: Array<AlertBean>? = arrayOf()
                    try { beans = JSONObject(jsonObject?.get("Data").toString()).get("Alert").toString().let { gsonCreate().fromJson(it, Array<AlertBean>::class.java) } } catch (e: Exception) {}
                    val dataJson = jsonObject?.get("Data").toString()
                    // Parsed as one VLookupOnhandAllModel.Response, not an array; a Data array
                    // makes Gson throw and the payload null.
                    val oDataResponse = try { gsonCreate().fromJson(dataJson, VLookupOnhandAllModel.Response::class.java)} catch (e: Exception) {null}
                    val oAlertsResponse = BaseResponseAlert(); oAlertsResponse.alerts = ArrayList(beans?.asList() ?: ArrayList())
                    val cmdGrp3Json = jsonObject?.get("Data").toString()
                    // The same object text is parsed again into BaseCmdGrp3, so the Response and
                    // the BaseCmdGrp3 are built from the same fields.
                    val oDataCmdGrp3Response = try { gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)} catch (e: Exception) {null}
                    listener.onSuccess(oResponse, oDataResponse, oAlertsResponse, oDataCmdGrp3Response)
                }
            }, context, "", showLoading, delayMS)
        }catch (e: Exception) {
        // Reported with vlookupOnhandAllUrl and null params, the same way as in the other methods.
        listener.onFailure(vlookupOnhandAllUrl, null, e);
    }
    }
}
