/*
 * Handles a session alert by copying the control-session request into the activity, then fetching
 * command group 3 again and rebuilding the UI.
 */
package brivitia.master.employee

import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener

class EmployeeDetailAlertCaseListener(
    private val activity: EmployeeDetailActivity,
    private val cmdGrp3: BaseCmdGrp3?
) : AlertCaseListener {

    override fun onSession() {
        super.onSession()
        activity.controlSession = cmdGrp3?.controlSessionRequest

        activity.getCmdGrp3 {
            activity.setUI()
        }
    }
}
