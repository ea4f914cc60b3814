/*
 * Runs MovedNoteCommon.command for the activity's page with the given status type and tag, then
 * reacts to the reply.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.widget.status.Status

internal class CommandTask(
    private val activity: MovedNoteActivity,
    private val type: Status.Type,
    private val tag: String
) : () -> Unit {
    override fun invoke() {
        MovedNoteCommon.command(
            activity,
            type,
            activity.mPageId,
            tag
        ) { oResponse ->
            when (type) {
                // Only NEW shows a confirmation, naming the first returned whMvNo, which may be
                // null.
                Status.Type.NEW -> {
                    AlertIntervalDialog.Builder(
                        "",
                        activity.getString(R.string.save_completed),
                        oResponse?.tWhMv?.firstOrNull()?.whMvNo
                    )
                        .setImageTop(R.drawable.success)
                        .show(activity.supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
                }
                else -> {}
            }
            // Runs for every type, so progress closes whether or not a dialog was shown.
            activity.dismissProgress()
        }
    }
}
