/*
 * Handles the reply to a command-group load and keeps the result on the current shipment page. On
 * success, the group is first written to ShipmentSingleton's current page and then passed to
 * onNext. On error, the base class's handling runs and then the activity given to the constructor
 * is finished, so the screen closes.
 */
package brivitia.shipment.datalayer

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipmentapi.CmdGrp3Model

class ShipmentDataLayerGetCmdGrp3CacheListener : ApiAlertActivityListener<CmdGrp3Model.Response> {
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
        // This call comes before finish(), so the base class's error handling runs before the
        // activity is asked to finish.
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        activity!!.finish()
    }

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp3Model.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Keep the loaded command group on the current shipment page
        ShipmentSingleton.instance.currentData?.cmdGrp = data
        // onNext runs after the store, so the callback can already read the group from the current
        // page. If currentData is null, nothing is stored but onNext is still called. A null data
        // replaces any earlier cmdGrp with null.
        onNext.invoke(data)
    }
}
