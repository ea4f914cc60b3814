/*
 * Stores the loaded cmdGrp1 on the page, then loads cmdGrp3, passing the original onNext on
 * through WarpCmdGrp1Continuation.
 */
package brivitia.movednote

import brivitia.movednoteapi.CmdGrp1Model

internal class WarpCmdGrp1Handler constructor(internal val activity: MovedNoteScanActivity, internal val onNext: () -> Unit) : (CmdGrp1Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp1Model.Response?) {
        activity.page?.cmdGrp1 = response

        activity.warpCmdGrp3(WarpCmdGrp1Continuation(this))
    }
}
