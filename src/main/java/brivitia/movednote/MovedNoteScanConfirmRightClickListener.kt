/*
 * On an alert's session case, sets the page's control session, then runs warpCmdGrp3Retrieve
 * behind a progress indicator.
 */
package brivitia.movednote

import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener

class MovedNoteScanConfirmRightClickListener(
	private val activity: MovedNoteScanActivity,
	private val cmdGrp3: BaseCmdGrp3?
) : AlertCaseListener {
	override fun onSession() {
		// A null cmdGrp3 stores null here; a null page skips the assignment.
		activity.page?.controlSession = cmdGrp3?.controlSessionRequest

		activity.progress {
			activity.warpCmdGrp3Retrieve {
				activity.dismissProgress()
			}
		}
	}
}
