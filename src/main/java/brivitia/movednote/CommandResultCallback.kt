/*
 * Reacts to a finished status command run by CommandRunner. Most outcomes show a success dialog,
 * and its tag is matched later in MovedNoteSummaryActivity.onAlertIntervalDialogDismissClick. A
 * revise in listing mode instead opens the editor for the returned document and leaves the
 * summary. In every case the returned document id becomes mIdSelected, which the later refetch
 * uses, and the progress indicator is dismissed.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.widget.status.Status
import brivitia.movednoteapi.CommandModel

internal class CommandResultCallback(private val runner: CommandRunner) : (CommandModel.Response?) -> Unit {
    override fun invoke(oResCommand: CommandModel.Response?) {
        when (runner.type) {
            Status.Type.NEW, Status.Type.REVISE -> {
                // Listing mode is read-only, so a revise here hands the returned whMvId to
                // startRevise and closes this screen. No dialog is shown, so the dismiss handler
                // never runs for this path.
                if (runner.type == Status.Type.REVISE && runner.summary.listingMode) {
                    val whMvId = oResCommand?.tWhMv?.firstOrNull()?.whMvId
                    runner.summary.startRevise(whMvId)
                    runner.summary.onBackPressed()
                } else {
                    AlertIntervalDialog.Builder("", runner.summary.getString(R.string.save_completed), oResCommand?.tWhMv?.firstOrNull()?.whMvNo)
                            .setImageTop(R.drawable.success)
                            .show(runner.summary.supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
                }
            }

            Status.Type.RETURN -> {
                AlertIntervalDialog.Builder("", runner.summary.getString(R.string.save_completed), oResCommand?.tWhMv?.firstOrNull()?.whMvNo)
                        .setImageTop(R.drawable.success)
                        .show(runner.summary.supportFragmentManager, "TAG_DIALOG_INTERVAL_RETURN")
            }

            Status.Type.CONFIRM -> {
                // This tag equals the value of TAG_DIALOG_INTERVAL_CONFIRM, which is the string
                // the dismiss handler checks for a confirm.
                AlertIntervalDialog.Builder("", runner.summary.getString(R.string.confirm_completed), oResCommand?.tWhMv?.firstOrNull()?.whMvNo)
                        .setImageTop(R.drawable.success)
                        .show(runner.summary.supportFragmentManager, "TAG_DIALOG_INTERVAL_DIALOG")
            }

            Status.Type.CANCEL -> {
                AlertIntervalDialog.Builder("", runner.summary.getString(R.string.cancel_completed), oResCommand?.tWhMv?.firstOrNull()?.whMvNo)
                        .setImageTop(R.drawable.success)
                        .show(runner.summary.supportFragmentManager, "TAG_DIALOG_INTERVAL_CANCEL")
            }

            else -> {
            }
        }

        // This is null when the response carries no tWhMv rows.
        runner.summary.mIdSelected = oResCommand?.tWhMv?.firstOrNull()?.whMvId
        runner.summary.dismissProgress()
    }
}
