/*
 * Callback contract for post: success gets decoded data, alerts and the command block; onOtherCode
 * defaults to doing nothing, so overriding it is optional.
 */
package brivitia.common.api

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.model.BaseCmdGrp3

interface OnApiAlertHandlerListener<T> {

     fun onOtherCode(url: String, params: JSONObject?, e: VolleyError){

     }
    fun onSuccess(oResponse: ServiceResponse, data: T?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?)
    fun onFailure(url: String, params: JSONObject?, e: Exception)

}
