/*
 * Wraps an API POST so that Gson decodes one response's Data object three times: into the caller's
 * reified type T, into BaseCmdGrp3, and its Alert child into AlertBean entries. An adapter
 * listener receives the raw result from ApiHandler, runs these decodes, and hands the typed pieces
 * to the caller's OnApiAlertHandlerListener. Failures and other status codes pass through
 * unchanged.
 */
package brivitia.common.api

import android.content.Context
import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

/**
 * parse "Alert" block [BaseResponseAlert]  and
 * "CMD_GRP3" block[BaseCmdGrp3]
 */
inline fun <reified T> post(url: String,
                    context: Context?,
                    request: JSONObject?,
                    listener: OnApiAlertHandlerListener<T>,
                    showLoading: Boolean? = false,
                    delayMS: Long? = 0
) {
    // T is reified, so this anonymous listener can use T::class.java when it later decodes the
    // response.
    val   retListener  : BaseOnApiHandlerCoreListener  =
        object: BaseOnApiHandlerCoreListener{
            override fun onSuccess(oResponse: ServiceResponse, data: JSONObject?) {
                var arrAlerts : Array <BaseResponseAlert.AlertBean>? = arrayOf()
                var outAlertList :  BaseResponseAlert
                var outCmdGrp3: BaseCmdGrp3?
                var outData : T? = null
                if (data != null) {
                    try {
                        val strAlert  = JSONObject(data.get("Data").toString()).get("Alert").toString()
                        // A Gson failure sets arrAlerts to null, while a missing Data or Alert key
                        // leaves the empty default; either way the list built below ends up empty.
                        arrAlerts  = try{
                            gsonCreate().fromJson(strAlert, Array <BaseResponseAlert.AlertBean>::class.java)
                        }catch (ex: Exception){
                            null
                        }
                    }catch (ex: Exception){  }
                }
                val strData  = data?.get("Data").toString()
                try{
                    // Data çocuğu  custome cast listener u çağıran kod decode edecek
                    outData = gsonCreate().fromJson(strData, T::class.java)
                }catch (ex: Exception){  }

                outAlertList = BaseResponseAlert()
                // Wraps the alerts in a fresh ArrayList so the caller always gets a non-null list,
                // which is empty when nothing decoded.
                outAlertList.alerts  = ArrayList<BaseResponseAlert.AlertBean>(arrAlerts?.asList()?: arrayListOf())
                val strCmdData  = data?.get("Data").toString()
                try{
                    outCmdGrp3 = gsonCreate().fromJson(strCmdData, BaseCmdGrp3::class.java)
                }catch (ex: Exception){  outCmdGrp3 = null}

                // outData and outCmdGrp3 are null whenever their parse failed.
                listener.onSuccess(oResponse, outData , outAlertList, outCmdGrp3)
            }

            override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                listener.onFailure(url, params, e)
            }

            override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                listener.onOtherCode(url, params, e)

            }
        }


    ApiHandler.instance(context).post(url,request, retListener, context, "" , showLoading , delayMS)
}
