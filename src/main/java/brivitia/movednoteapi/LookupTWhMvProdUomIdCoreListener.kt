/*
 * Adapts the generic success, failure and other-code callbacks to a listener of
 * LookupTWhMvProdUomIdModel.Response arrays. On success the reply's "Data" value is parsed three
 * ways: for its nested "Alert" beans, as a row array and as a BaseCmdGrp3. The three results are
 * passed together, and the other two callbacks forward as they are.
 */
package brivitia.movednoteapi

import com.android.volley.VolleyError
import org.json.JSONObject
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel

class LookupTWhMvProdUomIdCoreListener(private val delegate: OnApiAlertHandlerListener<Array<LookupTWhMvProdUomIdModel.Response>>) :
    BaseOnApiHandlerCoreListener {
    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
        delegate.onFailure(url, params, e)
    }

    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
        delegate.onOtherCode(url, params, e)
    }

    override fun onSuccess(
        oResponse: ServiceResponse,
        json: JSONObject?
    ) {

        // For "Data": null, json.get returns JSON null, whose text "null" makes JSONObject throw,
        // so sA becomes an empty array.
        val sA = try {
            gsonCreate().fromJson(
                JSONObject(json?.get("Data").toString()).get("Alert").toString(),
                Array<BaseResponseAlert.AlertBean>::class.java
            )
        } catch (e: Exception) {
            arrayOf<BaseResponseAlert.AlertBean>()
        }
        // A missing "Data" key is not caught here; only the Gson parsing is.
        delegate.onSuccess(
            oResponse,

            json?.get("Data").toString().let {
                try {
                    // The same "null" text reaches Gson here and below, so both the rows and the
                    // BaseCmdGrp3 come back null without an exception.
                    gsonCreate().fromJson(
                        it,
                        Array<LookupTWhMvProdUomIdModel.Response>::class.java
                    )
                } catch (e: Exception) {
                    null
                }
            },
            BaseResponseAlert().also {
                // The ?: covers a null sA, giving the listener an empty alert list.
                it.alerts = ArrayList((sA?.asList() ?: listOf<BaseResponseAlert.AlertBean>()))
            }, json?.get("Data").toString().let {
                try {
                    gsonCreate().fromJson(it, BaseCmdGrp3::class.java)
                } catch (e: Exception) {
                    null
                }
            }
        )
    }
}
