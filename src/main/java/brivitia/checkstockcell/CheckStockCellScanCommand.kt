/*
 * Runs the shared CheckStockCellCommon command with the activity's group data, delete lists and
 * control session. It finishes in the callback, where only the NEW type shows a timed success
 * dialog with the check number.
 */
package brivitia.checkstockcell

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.widget.status.Status

internal class CheckStockCellScanCommand(private val activity: CheckStockCellScanActivity, private val type: Status.Type, private val tag: String) : () -> Unit {

    override fun invoke() {
        CheckStockCellCommon.command(activity, type, activity.mCmdGrp1, activity.mCmdGrp3, activity.mCmdGrp3Retrieve,
                activity.mTHHChkStkCellDelete, activity.mTHHChkStkDetDelete, activity.controlSession, tag)
        { response, _ ->
            when (type) {
                Status.Type.NEW -> {
                    val message = activity.getString(R.string.save_completed)
                    // The number comes from the first record; a null response or an empty list
                    // passes null to the dialog.
                    val checkNo = response?.thhChkStk?.firstOrNull()?.hhChkStkNo
                    val dialog = AlertIntervalDialog.Builder("", message, checkNo).setImageTop(R.drawable.success)
                    dialog.show(activity.supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
                }
                else -> {}
            }
            // This runs for every type, after any dialog is shown.
            activity.dismissProgress()
        }
    }
}
