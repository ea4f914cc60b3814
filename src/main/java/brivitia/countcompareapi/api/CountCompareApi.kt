/*
 * Wraps the count-compare module's server endpoints as callback-based methods that each turn a
 * request object into JSON with Gson and post it through the shared ApiHandler. Every method
 * follows the same path: a conversion or posting failure goes to the caller's onFailure, and
 * network failures and other status results are forwarded unchanged. On success the response's
 * "Data" field is decoded three separate times: into the endpoint's typed response, into an alert
 * list read from Data.Alert, and into a BaseCmdGrp3. All three results reach the caller's single
 * onSuccess call, and any decoding problem yields null or an empty alert list instead of an
 * exception.
 */
package brivitia.countcompareapi.api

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
import brivitia.countcompareapi.Module
import brivitia.countcompareapi.dao.CmdGrp3Dao
import brivitia.countcompareapi.dao.CommandDao
import brivitia.countcompareapi.dao.ListingCfmTypDao
import brivitia.countcompareapi.dao.ListingDao
import brivitia.countcompareapi.dao.LookupTCountCountRefIdDao
import brivitia.countcompareapi.dao.X12101VLookupAllCountDao

/**
 * Both ids are optional and are handed to BaseApi with the module id taken from
 * Module.COUNTCOMPARE, so every URL and request built here belongs to that module.
 */
class CountCompareApi( pointId: Int? = null,  objId: Int? = null)
    : BaseApi(Module.COUNTCOMPARE.id, objId = objId, pointId = pointId) {

    /**
     * The module id is appended directly after baseUrlAPI with no separator, so with a base of
     * "B/" and module id 5 this becomes "B/5/Lookup/TCount/Count_Ref_Id".
     */
    private val lookupTCountCountRefIdUrl = "${baseUrlAPI}$moduleId/Lookup/TCount/Count_Ref_Id"
    /**
     * Built the same way as the lookup URL above: base URL, then module id, then a fixed path
     * segment.
     */
    private val X12101VLookupAllCountUrl = "${baseUrlAPI}$moduleId/X_12101_VLookupAllCount"
    /**
     * This endpoint returns an array, and lookupListingCfmTyp below decodes it as
     * Array<ListingCfmTypDao.Response>.
     */
    private val lookupListingCfmTypUrl = "${baseUrlAPI}$moduleId/Lookup_Listing/Cfm_Typ"


    /** LookupTCountCountRefId*/
    fun LookupTCountCountRefId(context: Context, request: LookupTCountCountRefIdDao.Request,
                               listener: OnApiAlertHandlerListener<Array<LookupTCountCountRefIdDao.Response>>,
                               showLoading: Boolean? = false,
                               delayMS: Long? = 0) {
        // This outer catch only sees exceptions thrown while the post is being set up, not ones
        // raised later inside the callbacks.
        try {
            // If the Gson output cannot be parsed as a JSONObject, the JSONException is swallowed
            // and the post goes out with null params instead of failing.
            ApiHandler.instance(context).post(lookupTCountCountRefIdUrl,
                    try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null },
                    object : BaseOnApiHandlerCoreListener {
                        // The url and params reported by ApiHandler reach the caller unchanged, so
                        // the caller can tell which request failed.
                        override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                            listener.onFailure(url, params, e)
                        }

                        // The VolleyError is passed through as it is, so the caller decides how to
                        // treat any result that is neither a success nor a failure.
                        override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                            listener.onOtherCode(url, params, e)
                        }

                        // The caller gets the typed result, the alerts and the BaseCmdGrp3 view in
                        // one call, and each of them may be null or empty on its own.
                        override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {

                            // Starting from an empty array means the caller receives an empty
                            // alert list whenever Data has no readable Alert entry.
                            var beanss : Array<BaseResponseAlert.AlertBean>? = arrayOf()
                            try {
                                json?.let {
                                    // This endpoint's Data is decoded as an array, and JSONObject
                                    // rejects text that starts with "[" by throwing, so the outer
                                    // catch leaves beanss as the empty array.
                                    val alert = org.json.JSONObject(it.get("Data").toString()).get("Alert").toString()
                                    // A Gson failure on the Alert text becomes null here rather
                                    // than an exception, so one malformed alert never blocks the
                                    // main result.
                                    val beans = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                                    beanss = beans
                                }
                            } catch (ignored: Exception) { }


                            // When json is null, the safe call gives null, and its toString() is
                            // the text "null", which Gson turns into null, so the typed result and
                            // the BaseCmdGrp3 argument are both null while the alert list is
                            // empty.
                            listener.onSuccess(
                                    oResponse,
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, Array<LookupTCountCountRefIdDao.Response>::class.java) } catch (e: Exception) { null } },
                                    BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(beanss?.asList() ?: arrayListOf()) },
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java)} catch (e: Exception) { null } }
                            )


                        }
                    },
                    context = context,
                    message = "",
                    showLoading = showLoading,
                    delayMS = delayMS)
        } catch (e: Exception) {
            // The failure is reported with the endpoint's own URL and null params, because the
            // request JSON may never have been built.
            listener.onFailure(lookupTCountCountRefIdUrl, null, e)
        }
    }


    /**
     * Unlike the lookup above, this endpoint's Data is decoded as a single object, so the Alert
     * extraction can succeed when Data carries an Alert key.
     */
    fun X12101VLookupAllCount(context: Context, request: X12101VLookupAllCountDao.Request,
                              listener: OnApiAlertHandlerListener<X12101VLookupAllCountDao.Response>,
                              showLoading: Boolean? = false,
                              delayMS: Long? = 0) {
        // Same guard as in the other endpoint methods: only exceptions thrown while the post is
        // being set up are turned into onFailure.
        try {
            ApiHandler.instance(context).post(X12101VLookupAllCountUrl,
                    try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null },
                    object : BaseOnApiHandlerCoreListener {
                        // Forwarded unchanged, as in every endpoint method here.
                        override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                            listener.onFailure(url, params, e)
                        }

                        override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                            listener.onOtherCode(url, params, e)
                        }

                        // Each success decodes Data independently into the response type, the
                        // alerts and the BaseCmdGrp3, and none of the three decodings depends on
                        // another.
                        override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {

                            var beanss : Array<BaseResponseAlert.AlertBean>? = arrayOf()
                            try {
                                json?.let {
                                    // If Data is an object without an "Alert" key, get throws a
                                    // JSONException, the ignored catch absorbs it, and the alert
                                    // list stays empty.
                                    val alert = org.json.JSONObject(it.get("Data").toString()).get("Alert").toString()
                                    val beans = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                                    beanss = beans
                                }
                            } catch (ignored: Exception) { }


                            // The same Data text is given to Gson twice, once as
                            // X12101VLookupAllCountDao.Response and once as BaseCmdGrp3, so fields
                            // that both types declare are filled in both objects.
                            listener.onSuccess(
                                    oResponse,
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, X12101VLookupAllCountDao.Response::class.java) } catch (e: Exception) { null } },
                                    BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(beanss?.asList() ?: arrayListOf()) },
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java)} catch (e: Exception) { null } }
                            )


                        }
                    },
                    context = context,
                    message = "",
                    showLoading = showLoading,
                    delayMS = delayMS)
        } catch (e: Exception) {
            // Reported with X12101VLookupAllCountUrl so the caller can tell this endpoint's setup
            // failure apart from the others.
            listener.onFailure(X12101VLookupAllCountUrl, null, e)
        }
    }

//CMDGRP3
    fun cmdGrp3(context: Context, request: CmdGrp3Dao.Request,
                listener: OnApiAlertHandlerListener<CmdGrp3Dao.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0) {
        // Posts to cmdGrp3Url with the same request conversion and callback forwarding as the
        // endpoints above.
        try {
            ApiHandler.instance(context).post(cmdGrp3Url,
                    try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null },
                    object : BaseOnApiHandlerCoreListener {
                        override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                            listener.onFailure(url, params, e)
                        }

                        override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                            listener.onOtherCode(url, params, e)
                        }

                        // Data is decoded both as CmdGrp3Dao.Response and as the common
                        // BaseCmdGrp3, and the caller receives both.
                        override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {

                            var beanss : Array<BaseResponseAlert.AlertBean>? = arrayOf()
                            try {
                                json?.let {
                                    // "Alert" is read from inside Data, not from the top level of
                                    // the response JSON.
                                    val alert = org.json.JSONObject(it.get("Data").toString()).get("Alert").toString()
                                    val beans = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                                    beanss = beans
                                }
                            } catch (ignored: Exception) { }


                            // A decoding exception in either Gson call yields null for that
                            // argument only, and the other arguments are still delivered.
                            listener.onSuccess(
                                    oResponse,
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, CmdGrp3Dao.Response::class.java) } catch (e: Exception) { null } },
                                    BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(beanss?.asList() ?: arrayListOf()) },
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java)} catch (e: Exception) { null } }
                            )


                        }
                    },
                    context = context,
                    message = "",
                    showLoading = showLoading,
                    delayMS = delayMS)
        } catch (e: Exception) {
            // Setup failures for this endpoint are reported under cmdGrp3Url with null params.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    fun command(context: Context, request: CommandDao.Request,
                listener: OnApiAlertHandlerListener<CommandDao.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0) {
        // showLoading and delayMS default to false and 0 and are passed to ApiHandler unchanged,
        // with an empty message.
        try {
            ApiHandler.instance(context).post(commandUrl,
                    try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null },
                    object : BaseOnApiHandlerCoreListener {
                        override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                            listener.onFailure(url, params, e)
                        }

                        override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                            listener.onOtherCode(url, params, e)
                        }

                        override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {

                            var beanss : Array<BaseResponseAlert.AlertBean>? = arrayOf()
                            try {
                                json?.let {
                                    // A Data value that is JSON null has the text "null", which
                                    // JSONObject rejects, so this case also ends with an empty
                                    // alert list.
                                    val alert = org.json.JSONObject(it.get("Data").toString()).get("Alert").toString()
                                    val beans = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                                    beanss = beans
                                }
                            } catch (ignored: Exception) { }


                            // The typed result is CommandDao.Response, decoded from the same Data
                            // text as the alerts and BaseCmdGrp3.
                            listener.onSuccess(
                                    oResponse,
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, CommandDao.Response::class.java) } catch (e: Exception) { null } },
                                    BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(beanss?.asList() ?: arrayListOf()) },
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java)} catch (e: Exception) { null } }
                            )


                        }
                    },
                    context = context,
                    message = "",
                    showLoading = showLoading,
                    delayMS = delayMS)
        } catch (e: Exception) {
            // Setup failures for this endpoint are reported under commandUrl with null params.
            listener.onFailure(commandUrl, null, e)
        }
    }


    /**
     * Follows the same post-and-decode sequence, with Data decoded as a single ListingDao.Response
     * object.
     */
    fun listing(context: Context, request: ListingDao.Request,
                listener: OnApiAlertHandlerListener<ListingDao.Response>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0) {
        try {
            ApiHandler.instance(context).post(listingUrl,
                    try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null },
                    object : BaseOnApiHandlerCoreListener {
                        override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                            listener.onFailure(url, params, e)
                        }

                        override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                            listener.onOtherCode(url, params, e)
                        }

                        override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {

                            var beanss : Array<BaseResponseAlert.AlertBean>? = arrayOf()
                            try {
                                json?.let {
                                    val alert = org.json.JSONObject(it.get("Data").toString()).get("Alert").toString()
                                    val beans = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                                    beanss = beans
                                }
                            } catch (ignored: Exception) { }


                            // A ListingDao.Response that Gson cannot decode becomes null, while
                            // the alerts and BaseCmdGrp3 are still decoded separately.
                            listener.onSuccess(
                                    oResponse,
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, ListingDao.Response::class.java) } catch (e: Exception) { null } },
                                    BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(beanss?.asList() ?: arrayListOf()) },
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java)} catch (e: Exception) { null } }
                            )


                        }
                    },
                    context = context,
                    message = "",
                    showLoading = showLoading,
                    delayMS = delayMS)
        } catch (e: Exception) {
            // Setup failures for this endpoint are reported under listingUrl with null params.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * Like LookupTCountCountRefId, this endpoint decodes Data as an array, so the alert list is
     * empty whenever Data is an array.
     */
    fun lookupListingCfmTyp(context: Context, request: ListingCfmTypDao.Request,
                listener: OnApiAlertHandlerListener<Array<ListingCfmTypDao.Response>>,
                showLoading: Boolean? = false,
                delayMS: Long? = 0) {
        try {
            ApiHandler.instance(context).post(lookupListingCfmTypUrl,
                    try { JSONObject(gsonCreate().toJson(request)) } catch (e: JSONException) { null },
                    object : BaseOnApiHandlerCoreListener {
                        override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                            listener.onFailure(url, params, e)
                        }

                        override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                            listener.onOtherCode(url, params, e)
                        }

                        // Because Data is expected to be an array here, the BaseCmdGrp3 decoding
                        // below may throw, and its catch then gives null.
                        override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {

                            var beanss : Array<BaseResponseAlert.AlertBean>? = arrayOf()
                            try {
                                json?.let {
                                    val alert = org.json.JSONObject(it.get("Data").toString()).get("Alert").toString()
                                    val beans = try { gsonCreate().fromJson(alert, Array<BaseResponseAlert.AlertBean>::class.java) } catch (e: Exception) { null }
                                    beanss = beans
                                }
                            } catch (ignored: Exception) { }


                            // For an array Data of two entries, the first argument is a
                            // two-element Array<ListingCfmTypDao.Response>, and the alerts come
                            // out empty.
                            listener.onSuccess(
                                    oResponse,
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, Array<ListingCfmTypDao.Response>::class.java) } catch (e: Exception) { null } },
                                    BaseResponseAlert().also { it.alerts = ArrayList<BaseResponseAlert.AlertBean>(beanss?.asList() ?: arrayListOf()) },
                                    json?.get("Data").toString().let { data -> try { gsonCreate().fromJson(data, BaseCmdGrp3::class.java)} catch (e: Exception) { null } }
                            )


                        }
                    },
                    context = context,
                    message = "",
                    showLoading = showLoading,
                    delayMS = delayMS)
        } catch (e: Exception) {
            // Setup failures for this endpoint are reported under lookupListingCfmTypUrl with null
            // params.
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

}
