/*
 * Passes the result of a command call to the caller. The activity and API tag go to
 * ApiAlertActivityListener, and each success forwards its CommandModel.Response, which may be
 * null, straight to onNext. This class does not override alertError, so failures follow only the
 * base class's behaviour.
 */
package brivitia.shipment.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipmentapi.CommandModel

class ShipmentDataLayerCommandListener : ApiAlertActivityListener<CommandModel.Response> {
    internal constructor(
        v: ShipmentDataLayer,
        onNext: (CommandModel.Response?) -> Unit,
        tag: String?,
        activity: AppCompatActivity,
        apiTag: String
    ) : super(activity, apiTag) {
        this.layer = v
        this.onNext = onNext
    }

    private val layer: ShipmentDataLayer
    private val onNext: (CommandModel.Response?) -> Unit

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CommandModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // This line adds no filtering or storage, so the callback decides what to do with a null
        // or empty response.
        onNext.invoke(data)
    }
}
