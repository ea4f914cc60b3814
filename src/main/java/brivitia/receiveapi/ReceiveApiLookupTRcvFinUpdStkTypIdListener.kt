/*
 * Wraps a listener for arrays of LookupTRcvFinUpdStkTypIdModel.Response so it can serve as a
 * BaseOnApiHandlerCoreListener. onOtherCode and onFailure forward url, request and error
 * unchanged. onSuccess decodes the JSONObject's "Data" value as that array and collects any alerts
 * from an "Alert" key inside Data. It decodes Data once more as BaseCmdGrp3, and passes all three
 * along with the ServiceResponse.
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
import brivitia.receiveapi.lookup.LookupTRcvFinUpdStkTypIdModel

class ReceiveApiLookupTRcvFinUpdStkTypIdListener(listener: OnApiAlertHandlerListener<Array<LookupTRcvFinUpdStkTypIdModel.Response>>) : BaseOnApiHandlerCoreListener {
    private var listener: OnApiAlertHandlerListener<Array<LookupTRcvFinUpdStkTypIdModel.Response>> = listener

    override fun onOtherCode(url: String, oRequest: JSONObject?, e: VolleyError) {
        listener.onOtherCode(url, oRequest, e)
    }

    override fun onFailure(url: String, oRequest: JSONObject?, e: Exception) {
        listener.onFailure(url, oRequest, e)
    }

    override fun onSuccess(oResponse: ServiceResponse, oRequest: JSONObject?) {
        // Holds the alerts handed on below. It starts empty because Data that is absent, is not an
        // object, or lacks "Alert" throws into the silent catch.
        var oAlertObj: Array<BaseResponseAlert.AlertBean>? = arrayOf<BaseResponseAlert.AlertBean>()
        if(oRequest!=null){
            try{
                val oObj = JSONObject(oRequest.get("Data").toString())
                var sObj = oObj.get("Alert").toString()
                oAlertObj = gsonCreate().fromJson(sObj, Array<BaseResponseAlert.AlertBean>::class.java)
            }catch (ex:Exception){
            }
        }
        listener.onSuccess(oResponse,
            (oRequest?.get("Data")).toString().let { dataJson -> try { gsonCreate().fromJson( dataJson , Array<LookupTRcvFinUpdStkTypIdModel.Response>::class.java) } catch (ex: Exception) { null } },
            BaseResponseAlert().apply {
                // A fresh BaseResponseAlert and list are built on every call, so alerts never
                // carry over between responses.
                this.alerts   = ArrayList(oAlertObj?.asList() ?: ArrayList())
            },
            (oRequest?.get("Data")).toString().let { dataJson -> try { gsonCreate().fromJson( dataJson , BaseCmdGrp3::class.java) } catch (ex: Exception) { null } })
    }

}
