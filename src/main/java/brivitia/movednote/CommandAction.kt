/*
 * Runs MovedNoteCommon.command with the activity's current page id, the given status type and the
 * tag; its completion callback shows a success dialog only for NEW, then dismisses the progress
 * indicator for every type.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.widget.status.Status

internal class CommandAction(private val activity: MovedNoteScanActivity, private val type: Status.Type, private val tag: String) : Function0<Unit> {
    override fun invoke() {
        MovedNoteCommon.command(activity, type, activity.mPageId, tag) {
            when(type) {
                // The dialog's third argument is the first whMvNo, or null when the result or its
                // tWhMv list is null or empty.
                Status.Type.NEW -> AlertIntervalDialog
                        .Builder("", activity.getString(R.string.save_completed), it?.tWhMv?.firstOrNull()?.whMvNo)
                        .setImageTop(R.drawable.success)
                        .show(activity.supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
                else -> {}
            }
            activity.dismissProgress()
        }
    }
}
