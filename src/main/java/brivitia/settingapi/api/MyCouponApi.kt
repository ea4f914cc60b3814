/*
 * Posts an X29101GetCouponDao.Request as JSON to the purchase module's X_29101_GetCoupon endpoint
 * through ApiHandler and turns the reply into the parts an OnApiAlertHandlerListener takes. On
 * success the reply's Data object is parsed three ways: its Alert array into a BaseResponseAlert,
 * and the whole Data into both the coupon Response and a BaseCmdGrp3. A parse that fails yields
 * null, or an empty alert list, instead of an error. Failures and other HTTP codes go straight to
 * the listener.
 */
package brivitia.settingapi.api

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
import brivitia.settingapi.Module
import brivitia.settingapi.dao.X29101GetCouponDao

/**
 * The module id is always PURCHASE; pointId and objId are passed on to BaseApi unchanged and
 * default to null.
 */
class MyCouponApi(pointId: Int? = null, objId: Int? = null) :
    BaseApi(Module.PURCHASE.id, objId, pointId) {

    /**
     * The URL is built once per instance from the base API address, the module id and the endpoint
     * name.
     */
    private val x29101GetCouponUrl = "${getBaseUrlAPI()}${getModuleId()}/X_29101_GetCoupon"

    fun getX29101GetCoupon(
        context: Context,
        request: X29101GetCouponDao.Request,
        listener: OnApiAlertHandlerListener<X29101GetCouponDao.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            // If the serialised request is not a valid JSON object, the post goes ahead with a
            // null body rather than failing.
            val requestObject = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                x29101GetCouponUrl,
                requestObject, object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(
                        url: String,
                        params: JSONObject?,
                        e: Exception
                    ) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(
                        url: String,
                        params: JSONObject?,
                        e: VolleyError
                    ) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, jsonObject: JSONObject?) {
                        // Starts as an empty array, so a reply without Data or Alert still yields
                        // an empty alert list; a malformed Alert array makes it null, which the
                        // fallback below also turns into an empty list.
                        var alertData: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        try {
                            jsonObject?.let {
                                try {
                                    val jsonWithAlert =
                                        JSONObject(it.get("Data").toString()).get("Alert").toString()
                                    alertData = try {
                                        gsonCreate().fromJson(
                                            jsonWithAlert,
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        } catch (e: Exception) {
                        }

                        // When jsonObject is null this yields the text "null", which Gson parses
                        // to a null Response instead of throwing.
                        val dataJson = jsonObject?.get("Data").toString()
                        val data = try {
                            gsonCreate().fromJson(
                                dataJson,
                                X29101GetCouponDao.Response::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                        val alert =
                            BaseResponseAlert()
                        // The listener always receives a BaseResponseAlert, never null, even when
                        // no alerts were parsed.
                        alert.alerts = ArrayList(alertData?.asList() ?: arrayListOf())
                        // The same Data object is parsed again as BaseCmdGrp3, so the shared
                        // fields come from one source for both models.
                        val cmdGrp3Json = jsonObject?.get("Data").toString()
                        val cmdGrp3 = try {
                            gsonCreate().fromJson(
                                cmdGrp3Json,
                                BaseCmdGrp3::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                        // data and cmdGrp3 may each be null independently; listeners must check
                        // both.
                        listener.onSuccess(oResponse, data, alert, cmdGrp3)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Only exceptions thrown while setting up the call end here, and they are reported
            // with the URL and null params.
            listener.onFailure(x29101GetCouponUrl, null, e)
        }
    }
}
