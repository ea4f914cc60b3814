/*
 * Receives the command group for a view and passes it on. On success, the CmdGrp3Model.Response
 * goes unchanged to onNext, even when null. On error, the base class handles it first and then the
 * activity supplied to the constructor is finished, so the screen does not stay open after a
 * failed load.
 */
package brivitia.shipment.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipmentapi.CmdGrp3Model

class ShipmentDataLayerGetViewCmdGrp3Listener : ApiAlertActivityListener<CmdGrp3Model.Response> {
    internal constructor(
        v: ShipmentDataLayer,
        onNext: (CmdGrp3Model.Response?) -> Unit,
        tag: String?,
        activity: AppCompatActivity,
        apiTag: String
    ) : super(activity, apiTag) {
        this.layer = v
        this.onNext = onNext
        this.activity = activity
    }

    private val layer: ShipmentDataLayer
    private val onNext: (CmdGrp3Model.Response?) -> Unit
    private val activity: AppCompatActivity

    override fun alertError(
        oResponse: ServiceResponse,
        data: CmdGrp3Model.Response?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        // Placed after super.alertError so the base class's error handling runs before the finish
        // request.
        activity!!.finish()
    }

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp3Model.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Nothing is cached here, so the callback alone decides what happens to the returned
        // group.
        onNext.invoke(data)
    }
}
