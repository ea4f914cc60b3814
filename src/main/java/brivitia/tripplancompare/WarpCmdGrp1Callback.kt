/*
 * Stores the CmdGrp1 response on the activity, then runs warpCmdGrp3 with onNext as its
 * continuation.
 */
package brivitia.tripplancompare

import brivitia.tripplancompareapi.CmdGrp1Model

internal class WarpCmdGrp1Callback(
    private val activity: TripPlanCompareScanActivity,
    private val onNext: () -> Unit,
) : (CmdGrp1Model.Response) -> Unit {
    override fun invoke(p1: CmdGrp1Model.Response) {
        activity.mCmdGrp1 = p1
        activity.warpCmdGrp3 { onNext() }
    }
}
