/*
 * Passes an on-hand lookup result to the caller. The base listener receives the activity and API
 * tag, and each success forwards the VLookupOnhandAllModel.Response unchanged to onNext, null
 * included. This class adds no error handling or storage of its own.
 */
package brivitia.shipment.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.masterapi.lookup.VLookupOnhandAllModel

class ShipmentDataLayerVLookupOnhandAllListener : ApiAlertActivityListener<VLookupOnhandAllModel.Response> {
    internal constructor(
        v: ShipmentDataLayer,
        onNext: (VLookupOnhandAllModel.Response?) -> Unit,
        tag: String?,
        activity: AppCompatActivity,
        apiTag: String
    ) : super(activity, apiTag) {
        this.layer = v
        this.onNext = onNext
    }

    private val layer: ShipmentDataLayer
    private val onNext: (VLookupOnhandAllModel.Response?) -> Unit

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: VLookupOnhandAllModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // A null response is not filtered out here, so onNext must accept it.
        onNext.invoke(data)
    }
}
