/*
 * Stores the group 1 response on the page, then requests group 3 with a continuation that runs
 * this callback's onNext.
 */
package brivitia.trip

import brivitia.tripapi.CmdGrp1Model

internal class WarpCmdGrp1Callback (private val activity: TripScanActivity, val onNext:()->Unit):(CmdGrp1Model.Response)->Unit {
    override fun invoke(response: CmdGrp1Model.Response) {
        activity.page?.cmdGrp1 = response
        activity.warpCmdGrp3(WarpCmdGrp1OnNext(this))
    }
}
