/*
 * Stores a CmdGrp1 response on the activity's page, skipping the store when page is null. It then
 * runs warpCmdGrp3 and calls onNext only from that callback.
 */
package brivitia.movednote

import brivitia.movednoteapi.CmdGrp1Model

class WarpCmdGrp1Listener(
        private val activity: MovedNoteActivity,
        private val onNext: () -> Unit
): (CmdGrp1Model.Response?) -> Unit {
    override fun invoke(it: CmdGrp1Model.Response?) {
        val page = activity.page
        page?.cmdGrp1 = it

        activity.warpCmdGrp3 {
            onNext()
        }
    }

}
