/*
 * Sends JSON POST requests through one shared Volley queue and reports each outcome to a
 * BaseOnApiHandlerCoreListener. A call to post logs the body, builds a request whose success path
 * parses the reply with gson into a ServiceResponse and whose error path separates HTTP 401 from
 * other failures. Headers are built from the XApp info each time Volley asks for them, so they
 * carry the Obj_Id, Mobile_Obj and Point_Id most recently set by a BaseApi. The request joins the
 * queue only after delayMS has passed.
 */
package brivitia.common.api

import android.content.Context
import android.os.Handler
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONException
import org.json.JSONObject
import brivitia.common.app.XApp
import brivitia.common.utility.gsonCreate

class ApiHandler private constructor(context: Context?) {

    /**
     * The queue is created on first use from the application context of whichever context built
     * the singleton; contexts passed to later instance calls are ignored here.
     */
    private val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(context?.applicationContext)
    }

    fun post(
        url: String, params: JSONObject?, listener: BaseOnApiHandlerCoreListener,
        context: Context?, message: String?, showLoading: Boolean? = false, delayMS: Long? = 0
    ) {

        // Splits the body into pieces of at most 1000 characters, so a 2500-character body gives
        // three log entries of 1000, 1000 and 500.
        val chunks = params.toString().chunked(1000)
        chunks.forEach {
            Log.d("POST_REQUEST",it)
        }

        val jsonObjReq = object : JsonObjectRequest(
            url,
            params,
            Response.Listener { response ->
                fun logger(pMsg1:String, pMsg2:String) {
                    val chunks = pMsg1.chunked(1000)
                    chunks.forEach {
                        Log.d("POST_RESPONSE",it)
                    }
                    Log.d("POST_RESPONSE",pMsg2)
                }
                fun convertJson() {
                    try {
                        val oJR = try {
                            gsonCreate().fromJson(response.toString(), ServiceResponse::class.java)
                        } catch (e: JSONException) {
                            null
                        }!!
                        var oData = ""
                        // A missing "Data" key makes get throw; the exception is caught, so oData
                        // stays empty and the reply is still treated as a success.
                        try { oData = response.get("Data").toString() } catch (e:Exception) { Log.d("POST_RESPONSE","ERROR CONVERT JSON --> ${e.message} !!" ) }
                        Log.d("POST_SUCCESS", "/post request OK! Response: $oData $url")
                        // A JSON null under Data prints as the text "null", so {"Data":null}
                        // reaches onSuccess with a null data argument, just as a missing key does.
                        if (oData.isNotEmpty() && oData != "null") {
                            listener.onSuccess(oJR, response)
                        } else {
                            listener.onSuccess(oJR, null)
                        }
                    } catch (e: Exception) {
                        listener.onFailure(url, response, e)
                    }
                }

                logger(pMsg1 = response.toString(), pMsg2 = url)
                convertJson()

            }, Response.ErrorListener { error ->
                Log.d("POST_REQUEST","/post request error:${error.message} $params $url")
                // Error callbacks fire only when a context was passed to post.
                if (context != null && error is VolleyError) {
                    error.networkResponse?.let {
                        Log.d("POST_REQUEST","/post request error:${error.message} $params $url status http: ${error.networkResponse.statusCode}")
                        // Status 401 goes to onOtherCode and any other status goes to onFailure;
                        // errors with no network response, such as timeouts, also go to onFailure.
                        if (error.networkResponse.statusCode != 401) {
                            listener.onFailure(url, params, error)
                        } else {
                            listener.onOtherCode(url, params, error)
                        }
                    } ?: listener.onFailure(url, params, error)
                }
            }) {

            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["Proj_Customize_Id"] = "${XApp.getInstance()?.info?.proj_customize_id}"
                val info = XApp.getInstance()?.info
                if ((XApp.getInstance()?.info?.chName ?: "").length > 0) {
                    headers["Ch_Name"] = info?.chName ?: ""
                }
                if (!XApp.getInstance()?.info?.global.isNullOrEmpty()) {
                    headers["Global"] = info?.global ?: "{}"
                }

                // JSONObject.put with a null value stores no key, so unset info fields are left
                // out of the Param header.
                val jsonObject = JSONObject()
                jsonObject.put("Obj_Id", info?.objId)
                jsonObject.put("Mobile_Obj", info?.mobileObj)
                jsonObject.put("Point_Id", info?.pointId)
                headers["Param"] = jsonObject.toString()
                Log.d("POST_REQUEST_HEADER",headers.toString())
                return headers
            }
        }
        val handler = Handler()
        handler.postDelayed(
            {
                // Each attempt waits up to 60 seconds and Volley retries once, with the default
                // backoff multiplier.
                jsonObjReq.retryPolicy = DefaultRetryPolicy(
                    60000, // 60 seconds
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
                this.requestQueue.add(jsonObjReq)
            }, delayMS!!
        )
    }

    companion object {
        @Volatile
        private var cachedInstance: ApiHandler? = null

        /**
         * Double-checked locking on the volatile field makes concurrent first calls share one
         * instance.
         */
        fun instance(context: Context?): ApiHandler {
            return cachedInstance ?: synchronized(this) {
                cachedInstance ?: ApiHandler(context).also { cachedInstance = it }
            }
        }
    }
}
