/*
 * Confirms an alert by copying the command group's control session into the activity, then
 * reloading group-3 data while progress shows.
 */
package brivitia.checkstockcell

import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener

class CheckStockCellScanAlertConfirmRightClick(private val activity: CheckStockCellScanActivity, private val cmdGrp3 : BaseCmdGrp3?) : AlertCaseListener{

    override fun onSession() {

        // A null cmdGrp3 clears controlSession to null before the reload starts.
        activity.controlSession = cmdGrp3?.controlSessionRequest

        activity.progress {
            activity.warpCmdGrp3Retrieve {
                activity.dismissProgress()
            }
        }
    }
}
