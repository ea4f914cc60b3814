/*
 * Connects a command request to its caller's callback. The constructor passes the activity and API
 * tag up to ApiAlertActivityListener, and alertSuccess hands the CommandModel.Response to the
 * onNext lambda unchanged. This class leaves all error handling to the base class.
 */
package brivitia.shipment.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipmentapi.CommandModel

class ShipmentDataLayerCommandByGroup3Listener : ApiAlertActivityListener<CommandModel.Response> {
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
        // There is no null check, so a success without a body still calls onNext, with null.
        onNext.invoke(data)
    }
}
