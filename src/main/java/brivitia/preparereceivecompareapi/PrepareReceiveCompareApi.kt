/*
 * Five methods post a request to this module's endpoints and turn each reply into typed results
 * for an OnApiAlertHandlerListener. Every method follows the same path: it serialises the request
 * with Gson into a JSONObject, posts it through ApiHandler with the caller's showLoading and
 * delayMS, and on success reads the reply's "Data" value three ways. Those three are the alert
 * array under "Alert", the typed response, and a BaseCmdGrp3. All three go to listener.onSuccess
 * together, while non-success codes and failures are forwarded unchanged. cmdGrp3Url, commandUrl
 * and listingUrl come from BaseApi; the two lookup URLs are built here.
 */
package brivitia.preparereceivecompareapi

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
import brivitia.preparereceivecompareapi.lookup.LookupTPrepareRcvComparePrepareRcvIdModel
import brivitia.preparereceivecompareapi.lookuplisting.LookupListingCfmTypModel

/**
 * The constructor takes pointId before objId, but hands objId to BaseApi before pointId, after the
 * module id of PREPARE_RECEIVE_COMPARE.
 */
class PrepareReceiveCompareApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.PREPARE_RECEIVE_COMPARE.id, objId, pointId) {

    /**
     * Concatenated as baseUrlAPI + moduleId + "/Lookup/TPrepareRcvCompare/Prepare_Rcv_Id", with no
     * separator between baseUrlAPI and moduleId, so any slash there must already be in baseUrlAPI.
     * This initializer runs after BaseApi's constructor, so both values must be set by then.
     */
    private val lookupTPrepareRcvComparePrepareRcvIdUrl: String =
        baseUrlAPI +
                moduleId +
                "/" +
                "Lookup" +
                "/" +
                "TPrepareRcvCompare" +
                "/" +
                "Prepare_Rcv_Id"

    /**
     * Built the same way as the lookup URL above, ending in "/Lookup_Listing/Cfm_Typ".
     */
    private val lookupListingCfmTypUrl: String =
        baseUrlAPI +
                moduleId +
                "/" +
                "Lookup_Listing" +
                "/" +
                "Cfm_Typ"

    /**
     * Posts to cmdGrp3Url and delivers Data parsed as CmdGrp3Model.Response. showLoading and
     * delayMS are passed straight through to ApiHandler.post.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = cmdGrp3Url

            // If Gson's output cannot be parsed as a JSON object, the JSONException is swallowed
            // and the request is still posted with null params.
            var params: JSONObject? = null
            val gson = gsonCreate()
            val json = gson.toJson(request)
            try {
                params = JSONObject(json)
            } catch (e: JSONException) {
            }

            // The empty string argument is passed as given on every call in this class. The
            // anonymous listener below only adapts the raw reply; all decisions about the result
            // are left to the caller's listener.
            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    // The annotation is needed because mData?.get("Data") further down sits
                    // outside any try block. If the reply has no "Data" key, JSONObject.get throws
                    // JSONException out of onSuccess, and listener.onSuccess is never called.
                    @Throws(JSONException::class)
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        mData: JSONObject?
                    ) {
                        // Starts as an empty array, not null, so a reply without alerts still
                        // yields an empty alerts list. For example, if Data has no "Alert" key,
                        // jsonResponse["Alert"] throws, the exception is ignored, and the array
                        // stays empty.
                        var alertArray: Array<AlertBean>? = arrayOf()
                        try {
                            // The !! throws when mData is null. That case is caught below, so a
                            // null mData simply means no alerts.
                            val jsonResponse =
                                JSONObject(mData!!["Data"].toString())
                            val json = jsonResponse["Alert"].toString()
                            val gson = gsonCreate()
                            alertArray = gson.fromJson(
                                json,
                                Array<AlertBean>::class.java
                            )
                        } catch (ignore: java.lang.Exception) {
                        }

                        var data: CmdGrp3Model.Response?
                        val dataJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            data = gson.fromJson(dataJson, CmdGrp3Model.Response::class.java)
                        } catch (e: java.lang.Exception) {
                            // Any parse error, such as a shape mismatch, makes data null rather
                            // than failing the callback. The listener must therefore handle a null
                            // response.
                            data = null
                        }

                        // A new BaseResponseAlert is made for each reply. Its alerts list is a
                        // fresh ArrayList copied from the parsed array, so the listener may modify
                        // it freely.
                        val meta = BaseResponseAlert()
                        val dataResponseAlert: List<AlertBean>? = alertArray?.asList()
                        // alertArray can still be null if Gson read the text "null" from Alert.
                        // The elvis operator then falls back to an empty list.
                        meta.alerts = ArrayList<AlertBean>(dataResponseAlert ?: arrayListOf())

                        // The same Data text is parsed a second time into BaseCmdGrp3. This gives
                        // the listener that common structure alongside the module-specific
                        // response, and a parse failure makes it null independently of data.
                        var mA: BaseCmdGrp3?
                        val baseJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            mA = gson.fromJson(baseJson, BaseCmdGrp3::class.java)
                        } catch (e: java.lang.Exception) {
                            mA = null
                        }

                        // All three results go out in one call: data, meta and mA, where data and
                        // mA may be null and meta is never null.
                        listener.onSuccess(oResponse, data, meta, mA)
                    }

                    // Non-success responses reach the caller with the original url, params and
                    // VolleyError, without any parsing.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // Transport or handler failures are forwarded as-is.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )

        } catch (e: java.lang.Exception) {
            // Reached only if something throws while preparing or starting the post, for example
            // in gsonCreate, toJson or ApiHandler.instance. The listener then gets onFailure
            // synchronously, with null params even if they were already built.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Same flow as cmdGrp3, but posts to commandUrl and parses Data as CommandModel.Response.
     */
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = commandUrl

            // The request body is null when Gson's output is not a JSON object. That JSONException
            // is ignored, as in cmdGrp3.
            var params: JSONObject? = null
            val gson = gsonCreate()
            val json = gson.toJson(request)
            try {
                params = JSONObject(json)
            } catch (e: JSONException) {
            }

            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    @Throws(JSONException::class)
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        mData: JSONObject?
                    ) {
                        // Empty by default, so a missing "Alert" key or a null mData leaves
                        // meta.alerts empty.
                        var alertArray: Array<AlertBean>? = arrayOf()
                        try {
                            val jsonResponse =
                                JSONObject(mData!!["Data"].toString())
                            val json = jsonResponse["Alert"].toString()
                            val gson = gsonCreate()
                            alertArray = gson.fromJson(
                                json,
                                Array<AlertBean>::class.java
                            )
                        } catch (ignore: java.lang.Exception) {
                        }

                        // The missing-"Data" case also throws JSONException out of onSuccess here,
                        // because this get is outside the try.
                        var data: CommandModel.Response?
                        val dataJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            data = gson.fromJson(dataJson, CommandModel.Response::class.java)
                        } catch (e: java.lang.Exception) {
                            data = null
                        }

                        val meta = BaseResponseAlert()
                        val dataResponseAlert: List<AlertBean>? = alertArray?.asList()
                        meta.alerts = ArrayList<AlertBean>(dataResponseAlert ?: arrayListOf())

                        // BaseCmdGrp3 is parsed from the same Data text as the
                        // CommandModel.Response above.
                        var mA: BaseCmdGrp3?
                        val baseJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            mA = gson.fromJson(baseJson, BaseCmdGrp3::class.java)
                        } catch (e: java.lang.Exception) {
                            mA = null
                        }

                        listener.onSuccess(oResponse, data, meta, mA)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )

        } catch (e: java.lang.Exception) {
            // Reported against commandUrl with null params whenever setup throws before the
            // request is handed off.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Same flow again, posting to listingUrl and parsing Data as ListingModel.Response.
     */
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = listingUrl

            var params: JSONObject? = null
            val gson = gsonCreate()
            val json = gson.toJson(request)
            try {
                params = JSONObject(json)
            } catch (e: JSONException) {
            }

            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    @Throws(JSONException::class)
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        mData: JSONObject?
                    ) {
                        // Alerts are only found when Data is a JSON object with an "Alert" array.
                        // Any other shape leaves this empty.
                        var alertArray: Array<AlertBean>? = arrayOf()
                        try {
                            val jsonResponse =
                                JSONObject(mData!!["Data"].toString())
                            val json = jsonResponse["Alert"].toString()
                            val gson = gsonCreate()
                            alertArray = gson.fromJson(
                                json,
                                Array<AlertBean>::class.java
                            )
                        } catch (ignore: java.lang.Exception) {
                        }

                        // A Data value that Gson cannot map to ListingModel.Response gives null
                        // here, not an exception.
                        var data: ListingModel.Response?
                        val dataJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            data = gson.fromJson(dataJson, ListingModel.Response::class.java)
                        } catch (e: java.lang.Exception) {
                            data = null
                        }

                        val meta = BaseResponseAlert()
                        val dataResponseAlert: List<AlertBean>? = alertArray?.asList()
                        meta.alerts = ArrayList<AlertBean>(dataResponseAlert ?: arrayListOf())

                        // The BaseCmdGrp3 parse is independent, so data can be null while mA is
                        // set, or the other way round.
                        var mA: BaseCmdGrp3?
                        val baseJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            mA = gson.fromJson(baseJson, BaseCmdGrp3::class.java)
                        } catch (e: java.lang.Exception) {
                            mA = null
                        }

                        listener.onSuccess(oResponse, data, meta, mA)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )

        } catch (e: java.lang.Exception) {
            // Setup exceptions are reported against listingUrl.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * The listener receives an array of responses, so Data is expected to be a JSON array rather
     * than an object.
     */
    fun lookupTPrepareRcvComparePrepareRcvId(
        context: Context,
        request: LookupTPrepareRcvComparePrepareRcvIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTPrepareRcvComparePrepareRcvIdUrl

            var params: JSONObject? = null
            val gson = gsonCreate()
            val json = gson.toJson(request)
            try {
                params = JSONObject(json)
            } catch (e: JSONException) {
            }

            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    @Throws(JSONException::class)
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        mData: JSONObject?
                    ) {
                        // When Data is a JSON array, JSONObject(...) in the try throws. The array
                        // stays empty, so this lookup normally delivers no alerts.
                        var alertArray: Array<AlertBean>? = arrayOf()
                        try {
                            val jsonResponse =
                                JSONObject(mData!!["Data"].toString())
                            val json = jsonResponse["Alert"].toString()
                            val gson = gsonCreate()
                            alertArray = gson.fromJson(
                                json,
                                Array<AlertBean>::class.java
                            )
                        } catch (ignore: java.lang.Exception) {
                        }

                        // Gson maps each array element to one Response. An empty JSON array gives
                        // a zero-length array, not null.
                        var data: Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?
                        val dataJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            data = gson.fromJson(
                                dataJson,
                                Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>::class.java
                            )
                        } catch (e: java.lang.Exception) {
                            // Null when Data is not a JSON array, for example when it is an object
                            // or the text "null".
                            data = null
                        }

                        val meta = BaseResponseAlert()
                        val dataResponseAlert: List<AlertBean>? = alertArray?.asList()
                        meta.alerts = ArrayList<AlertBean>(dataResponseAlert ?: arrayListOf())

                        // With an array-shaped Data, Gson cannot read it as the BaseCmdGrp3 object
                        // and throws, so mA becomes null. For example, Data = [{...},{...}] yields
                        // a two-element data, empty alerts and a null mA.
                        var mA: BaseCmdGrp3?
                        val baseJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            mA = gson.fromJson(baseJson, BaseCmdGrp3::class.java)
                        } catch (e: java.lang.Exception) {
                            mA = null
                        }

                        // The listener gets the array, or null, together with meta and mA.
                        listener.onSuccess(oResponse, data, meta, mA)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )

        } catch (e: java.lang.Exception) {
            // Setup failures use the lookup URL built in this class.
            listener.onFailure(lookupTPrepareRcvComparePrepareRcvIdUrl, null, e)
        }
    }

    /**
     * Posts to the Cfm_Typ listing lookup and, like the other lookup, expects Data to be a JSON
     * array.
     */
    fun lookupListingCfmTyp(
        context: Context,
        request: LookupListingCfmTypModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupListingCfmTypUrl

            var params: JSONObject? = null
            val gson = gsonCreate()
            val json = gson.toJson(request)
            try {
                params = JSONObject(json)
            } catch (e: JSONException) {
            }

            ApiHandler.instance(context).post(
                url,
                params,
                object : BaseOnApiHandlerCoreListener {
                    @Throws(JSONException::class)
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        mData: JSONObject?
                    ) {
                        // For an array-shaped Data this stays empty, because the JSONObject
                        // conversion fails and the exception is ignored.
                        var alertArray: Array<AlertBean>? = arrayOf()
                        try {
                            val jsonResponse =
                                JSONObject(mData!!["Data"].toString())
                            val json = jsonResponse["Alert"].toString()
                            val gson = gsonCreate()
                            alertArray = gson.fromJson(
                                json,
                                Array<AlertBean>::class.java
                            )
                        } catch (ignore: java.lang.Exception) {
                        }

                        // Each element of the Data array becomes one
                        // LookupListingCfmTypModel.Response.
                        var data: Array<LookupListingCfmTypModel.Response>?
                        val dataJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            data = gson.fromJson(
                                dataJson,
                                Array<LookupListingCfmTypModel.Response>::class.java
                            )
                        } catch (e: java.lang.Exception) {
                            // A Data value that is not an array, or any other parse error, yields
                            // null.
                            data = null
                        }

                        val meta = BaseResponseAlert()
                        val dataResponseAlert: List<AlertBean>? = alertArray?.asList()
                        meta.alerts = ArrayList<AlertBean>(dataResponseAlert ?: arrayListOf())

                        // mA is usually null here, because an array cannot be parsed into
                        // BaseCmdGrp3.
                        var mA: BaseCmdGrp3?
                        val baseJson = mData?.get("Data").toString()
                        try {
                            val gson = gsonCreate()
                            mA = gson.fromJson(baseJson, BaseCmdGrp3::class.java)
                        } catch (e: java.lang.Exception) {
                            mA = null
                        }

                        // meta is always non-null; data and mA may each be null.
                        listener.onSuccess(oResponse, data, meta, mA)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )

        } catch (e: java.lang.Exception) {
            // Setup exceptions are reported against lookupListingCfmTypUrl with null params.
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

}
