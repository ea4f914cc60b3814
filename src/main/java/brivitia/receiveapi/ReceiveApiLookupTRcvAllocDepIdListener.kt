/*
 * Supplies the core handler interface on behalf of a listener for arrays of
 * LookupTRcvAllocDepIdModel.Response. Non-success callbacks are passed through untouched. On
 * success the "Data" field of the JSONObject argument is decoded into that array. Alerts are taken
 * from Data's "Alert" key when Data is an object, and Data is decoded again as BaseCmdGrp3.
 */
package brivitia.receiveapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.receiveapi.lookup.LookupTRcvAllocDepIdModel

class ReceiveApiLookupTRcvAllocDepIdListener(listener: OnApiAlertHandlerListener<Array<LookupTRcvAllocDepIdModel.Response>>) : BaseOnApiHandlerCoreListener {
    private var listener: OnApiAlertHandlerListener<Array<LookupTRcvAllocDepIdModel.Response>> = listener

    override fun onOtherCode(url: String, oRequest: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, oRequest, e)
    }

    override fun onFailure(url: String, oRequest: JSONObject?, e: Exception) {
        listener.onFailure(url, oRequest, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, oRequest: JSONObject?) {
        var oAlertObj: Array<BaseResponseAlert.AlertBean>? = arrayOf<BaseResponseAlert.AlertBean>()
        if(oRequest!=null){
            try{
                val oObj = JSONObject(oRequest.get("Data").toString())
                var sObj = oObj.get("Alert").toString()
                // Overwrites the empty default only if all three steps succeed. Any exception
                // keeps zero alerts.
                oAlertObj = gsonCreate().fromJson(sObj, Array<BaseResponseAlert.AlertBean>::class.java)
            }catch (ex:Exception){
            }
        }
        listener.onSuccess(oResponse,
            (oRequest?.get("Data")).toString().let { dataJson -> try { gsonCreate().fromJson( dataJson , Array<LookupTRcvAllocDepIdModel.Response>::class.java) } catch (ex: Exception) { null } },
            BaseResponseAlert().apply {
                this.alerts   = ArrayList(oAlertObj?.asList() ?: ArrayList())
            },
            (oRequest?.get("Data")).toString().let { dataJson -> try { gsonCreate().fromJson( dataJson , BaseCmdGrp3::class.java) } catch (ex: Exception) { null } })
    }

}
