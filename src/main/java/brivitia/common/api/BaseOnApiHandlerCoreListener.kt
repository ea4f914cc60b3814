/*
 * Callbacks ApiHandler uses to report a parsed reply, a failure, or an HTTP 401 reply.
 */
package brivitia.common.api

import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject

interface BaseOnApiHandlerCoreListener {
    @Throws(JSONException::class)
    fun onSuccess(oResponse: ServiceResponse, data: JSONObject?)
    fun onFailure(url:String, params:JSONObject?, e: Exception)
    fun onOtherCode(url:String, params:JSONObject?, e:VolleyError)
}
