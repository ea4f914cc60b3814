/*
 * Confirming the alert copies the control session request onto the page, then runs
 * warpCmdGrp3Retrieve inside a progress indicator that closes when the retrieval completes.
 */
package brivitia.movednote

import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener

class MovedNoteAlertConfirmListener(
    private val activity: MovedNoteActivity,
    private val cmdGrp3: BaseCmdGrp3?
) : AlertCaseListener {
    override fun onSession() {
        activity.page?.controlSession = cmdGrp3?.controlSessionRequest
        activity.progress {
            activity.warpCmdGrp3Retrieve {
                activity.dismissProgress()
            }
        }
    }
}
