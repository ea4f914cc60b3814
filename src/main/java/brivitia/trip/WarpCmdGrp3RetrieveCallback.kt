package brivitia.trip

import brivitia.tripapi.CmdGrp3Model

/**
 * Stores the retrieved trip on the page and rebuilds the scan rows; the pack lookup and the pack
 * type scan then run under progress (WarpCmdGrp3RetrieveAlertSuccess).
 */
internal class WarpCmdGrp3RetrieveCallback(val activity: TripScanActivity, val onNext: () -> Unit) : (CmdGrp3Model.Response) -> Unit {
    override fun invoke(response: CmdGrp3Model.Response) {
        activity.page?.cmdGrp3Retrieve = response
        activity.setScanItems()
        activity.progress(WarpCmdGrp3RetrieveAlertSuccess(this))
        onNext()
    }
}
