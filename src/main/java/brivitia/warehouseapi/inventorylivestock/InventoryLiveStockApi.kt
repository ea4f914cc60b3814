/*
 * Posts inventory live-stock list and detail requests and turns each reply into the listener's
 * four-part success callback. Both methods follow the same path. The request model is serialized
 * with gsonCreate into a JSONObject and posted through ApiHandler with an anonymous core listener.
 * On success, the reply's Data object is read three times: as alerts, as the typed Response and as
 * a BaseCmdGrp3. Failures and other status codes are passed through unchanged, and exceptions
 * thrown while setting up the call are reported as onFailure.
 */
package brivitia.warehouseapi.inventorylivestock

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

/**
 * pointId and objId default to null and reach BaseApi in the reverse order of this constructor's
 * parameters, after a leading null.
 */
class InventoryLiveStockApi(pointId: Int? = null, objId: Int? = null) :
    BaseApi(null, objId, pointId) {

    /**
     * The path is appended straight onto baseUrlAPI from BaseApi, with no separator added here.
     */
    private val inventoryLiveStockUrl = "${baseUrlAPI}Inventory/LiveStock"

    private val inventoryLiveStockDetailUrl = "${baseUrlAPI}Inventory/LiveStock_Detail"

    /**
     * Results arrive only through listener; showLoading and delayMS go straight to ApiHandler.post
     * and default to no loading indicator and zero delay.
     */
    fun inventoryLiveStock(
        context: Context,
        request: InventoryLiveStockModel.Request,
        listener: OnApiAlertHandlerListener<InventoryLiveStockModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            // If the Gson output cannot be parsed as a JSON object, the request is still posted,
            // with a null body instead of an error.
            val jsonObject: JSONObject? = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                inventoryLiveStockUrl,
                jsonObject,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        obj: JSONObject?
                    ) {
                        // Alerts are nested under Data.Alert
                        var alertBeans: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (obj != null) {
                            try {
                                // Any failure here, such as a missing Data or Alert key, is
                                // swallowed by the outer catch and leaves the empty array in
                                // place.
                                val alertJson = JSONObject(obj.get("Data").toString()).get("Alert").toString()
                                // A malformed Alert array sets alertBeans to null, which the alert
                                // step below turns back into an empty list.
                                alertBeans = try {
                                    gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // When obj is null, Kotlin's null.toString() makes this the text "null",
                        // so the parses below receive that text rather than a JSON object.
                        val dataJson = obj?.get("Data").toString()
                        // A parse error gives null data rather than an error callback, so
                        // listeners must handle a success that has no data.
                        val data: InventoryLiveStockModel.Response? = try {
                            gsonCreate().fromJson(dataJson, InventoryLiveStockModel.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        val alert = BaseResponseAlert().apply {
                            alerts = ArrayList(alertBeans?.asList() ?: arrayListOf())
                        }
                        // The same Data object is read again as a BaseCmdGrp3, so command fields
                        // sit beside the response fields in one payload.
                        val commandJson = obj?.get("Data").toString()
                        val command: BaseCmdGrp3? = try {
                            gsonCreate().fromJson(commandJson, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // Called once per successful reply; alert is never null, even when data
                        // and command are.
                        listener.onSuccess(
                            oResponse,
                            data,
                            alert,
                            command
                        )
                    }

                    override fun onFailure(
                        url: String,
                        params: JSONObject?,
                        e: Exception
                    ) {
                        // The URL and params that ApiHandler reports are forwarded unchanged.
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(
                        url: String,
                        params: JSONObject?,
                        e: VolleyError
                    ) {
                        // Replies that ApiHandler classes as other status codes reach the listener
                        // with their VolleyError.
                        listener.onOtherCode(url, params, e)
                    }
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Catches exceptions from serializing or posting the request and reports them against
            // the list URL with null params.
            listener.onFailure(inventoryLiveStockUrl, null, e)
        }
    }

    /**
     * Same flow as inventoryLiveStock; only the URL and the Response type that Data is parsed into
     * differ.
     */
    fun inventoryLiveStockDetail(
        context: Context,
        request: InventoryLiveStockDetailModel.Request,
        listener: OnApiAlertHandlerListener<InventoryLiveStockDetailModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0L
    ) {
        try {
            val requestJson = gsonCreate().toJson(request)
            val jsonObject: JSONObject? = try {
                JSONObject(requestJson)
            } catch (e: JSONException) {
                null
            }
            ApiHandler.instance(context).post(
                inventoryLiveStockDetailUrl,
                jsonObject,
                object : BaseOnApiHandlerCoreListener {
                    override fun onSuccess(
                        oResponse: ServiceResponse,
                        obj: JSONObject?
                    ) {
                        // Alerts are nested under Data.Alert
                        var alertBeans: Array<BaseResponseAlert.AlertBean>? = arrayOf()
                        if (obj != null) {
                            try {
                                val alertJson = JSONObject(obj.get("Data").toString()).get("Alert").toString()
                                alertBeans = try {
                                    gsonCreate().fromJson(alertJson, Array<BaseResponseAlert.AlertBean>::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // As in the list call, a null obj turns this into the text "null".
                        val dataJson = obj?.get("Data").toString()
                        val data: InventoryLiveStockDetailModel.Response? = try {
                            gsonCreate().fromJson(dataJson, InventoryLiveStockDetailModel.Response::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        val alert = BaseResponseAlert().apply {
                            alerts = ArrayList(alertBeans?.asList() ?: arrayListOf())
                        }
                        val commandJson = obj?.get("Data").toString()
                        val command: BaseCmdGrp3? = try {
                            gsonCreate().fromJson(commandJson, BaseCmdGrp3::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        listener.onSuccess(
                            oResponse,
                            data,
                            alert,
                            command
                        )
                    }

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
                },
                context,
                "",
                showLoading,
                delayMS
            )
        } catch (e: Exception) {
            // Setup failures of the detail call are reported against the detail URL.
            listener.onFailure(inventoryLiveStockDetailUrl, null, e)
        }
    }
}
