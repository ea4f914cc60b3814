/*
 * Posts JSON requests to two endpoints of this module and turns each reply into typed results for
 * an OnApiAlertHandlerListener. Both methods serialize the request with Gson, post it through
 * ApiHandler, and on success read the "Data" field three times: alerts from Data.Alert, the typed
 * payload, and a BaseCmdGrp3 model. Failure and other-code callbacks pass straight through. Parse
 * errors never reach the caller; they leave that value null or the alert list empty.
 */
package brivitia.tripplancheckerapi.api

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
import brivitia.tripplancheckerapi.Module
import brivitia.tripplancheckerapi.dao.X490101LookupMDepartmentDao
import brivitia.tripplancheckerapi.dao.X490101TripPlanCheckerDao

/**
 * The constructor's pointId and objId reach BaseApi as objId then pointId, after the module id.
 */
class TripPlanCheckerApi(pointId: Int? = null, objId: Int? = null) : BaseApi(Module.TRIP_PLAN_CHECKER.id, objId, pointId) {

    /**
     * Each URL joins baseUrlAPI, moduleId and the endpoint name, and is fixed once the object is
     * built.
     */
    private val x490101LookupMDepartmentUrl: String = "${baseUrlAPI + moduleId}/X_490101_LookupMDepartment"

    private val x490101TripPlanCheckerUrl: String = "${baseUrlAPI + moduleId}/X_490101_TripPlanChecker"


    /**
     * Delivers the reply as an array of Response rows; showLoading and delayMS go straight to
     * ApiHandler with an empty string argument.
     */
    fun x490101LookupMDepartment(context: Context, request: X490101LookupMDepartmentDao.Request, listener: OnApiAlertHandlerListener<Array<X490101LookupMDepartmentDao.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            // The request is sent as JSON; a body that cannot be parsed is sent as null
            val json = gsonCreate().toJson(request)
            val requestJson = try {
                JSONObject(json)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(x490101LookupMDepartmentUrl, requestJson, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    // Starts as an empty array so the alert list stays empty when Data holds no
                    // readable Alert.
                    var oAlertList: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    var model: BaseCmdGrp3? = null
                    jsonObject?.apply {
                        try {
                            // Data is reparsed as a JSONObject; when Data is an array, such as
                            // [{"Dep_Id":1}], the constructor throws, the catch swallows it, and
                            // no alerts are reported.
                            oAlertList = gsonCreate().fromJson(JSONObject(get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (e: Exception) {
                        }
                    }

                    // With a null jsonObject this yields the text "null", which Gson turns into
                    // null data rather than an error.
                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        gsonCreate().fromJson(dataJson, Array<X490101LookupMDepartmentDao.Response>::class.java)
                    } catch (e: Exception) {
                        null
                    }

                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(oAlertList?.asList().orEmpty())
                    // The same Data text is read again as BaseCmdGrp3; for an array payload Gson
                    // throws and model stays null.
                    val modelJson = jsonObject?.get("Data").toString()
                    try {
                        model = gsonCreate().fromJson(modelJson, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }
                    // data and model may be null here, so the listener must handle both.
                    listener.onSuccess(oResponse, data, oAlert, model)
                }

            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            // Errors thrown while building or posting the request land here with null params.
            listener.onFailure(url = x490101LookupMDepartmentUrl, params = null, e = e)
        }

    }

    /**
     * Same flow as the lookup, but Data is expected to be one JSON object, so alerts, payload and
     * model can all come from it.
     */
    fun x490101TripPlanChecker(context: Context, request: X490101TripPlanCheckerDao.Request, listener: OnApiAlertHandlerListener<X490101TripPlanCheckerDao.Response>, showLoading: Boolean? = false, delayMS: Long? = 0) {
        try {
            // The request is sent as JSON; a body that cannot be parsed is sent as null
            val json = gsonCreate().toJson(request)
            val requestJson = try {
                JSONObject(json)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(x490101TripPlanCheckerUrl, requestJson, object : BaseOnApiHandlerCoreListener {
                override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                    listener.onFailure(url, params, e)
                }

                override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                    listener.onOtherCode(url, params, e)
                }

                override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                    var oAlertList: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                    var model: BaseCmdGrp3? = null
                    jsonObject?.apply {
                        try {
                            oAlertList = gsonCreate().fromJson(JSONObject(get("Data").toString()).get("Alert").toString(), Array<BaseResponseAlert.AlertBean>::class.java)
                        } catch (e: Exception) {
                        }
                    }

                    val dataJson = jsonObject?.get("Data").toString()
                    val data = try {
                        // A Data value that is an array or malformed makes Gson throw, leaving
                        // data null.
                        gsonCreate().fromJson(dataJson, X490101TripPlanCheckerDao.Response::class.java)
                    } catch (e: Exception) {
                        null
                    }

                    val oAlert = BaseResponseAlert()
                    oAlert.alerts = ArrayList(oAlertList?.asList().orEmpty())
                    val modelJson = jsonObject?.get("Data").toString()
                    try {
                        model = gsonCreate().fromJson(modelJson, BaseCmdGrp3::class.java)
                    } catch (e: Exception) {
                    }
                    listener.onSuccess(oResponse, data, oAlert, model)
                }

            }, context, "", showLoading, delayMS)
        } catch (e: Exception) {
            listener.onFailure(url = x490101TripPlanCheckerUrl, params = null, e = e)
        }

    }
}
