/*
 * Forwards the result of an on-hand lookup to a callback. The activity and API tag are handed to
 * ApiAlertActivityListener, and alertSuccess passes the VLookupOnhandAllModel.Response, possibly
 * null, to onNext as received. Failures are handled only by the base class, since alertError is
 * not overridden.
 */
package brivitia.shipment.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.masterapi.lookup.VLookupOnhandAllModel

class ShipmentDataLayerVLookupOnhandAllByDocIdListener : ApiAlertActivityListener<VLookupOnhandAllModel.Response> {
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
        // Nothing is written to ShipmentSingleton here, so storing the result in dataOnHand is
        // left to the callback.
        onNext.invoke(data)
    }
}
