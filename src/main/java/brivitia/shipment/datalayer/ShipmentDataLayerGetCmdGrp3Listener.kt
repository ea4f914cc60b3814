/*
 * Delivers a loaded command group to the caller without storing it anywhere. A success forwards
 * the CmdGrp3Model.Response, possibly null, to onNext. An error first runs the base class's
 * handling and then finishes the activity passed in, so a failed load closes the screen.
 */
package brivitia.shipment.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipmentapi.CmdGrp3Model

class ShipmentDataLayerGetCmdGrp3Listener : ApiAlertActivityListener<CmdGrp3Model.Response> {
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
        // finish() follows super.alertError, so the base class's error handling runs before the
        // activity is told to finish.
        activity!!.finish()
    }

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp3Model.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Unlike the cache listener, this leaves ShipmentSingleton untouched, so the caller must
        // keep the group itself if it needs it.
        onNext.invoke(data)
    }
}
