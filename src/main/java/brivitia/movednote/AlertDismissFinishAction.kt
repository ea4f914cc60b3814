/*
 * Runs after the refetch that follows a command: hides progress, clears a listing-mode page, then
 * calls finishAll, which flags a new document when no whMvId is present.
 */
package brivitia.movednote

import android.content.Intent

internal class AlertDismissFinishAction(private val action: AlertDismissAction) : () -> Unit {
    override fun invoke() {
        action.summary.dismissProgress()
        action.summary.clearPage()
        action.summary.finishAll(Intent().putExtra(
                "BASE_FINISH_ALL_TO_NEW_DOC", action.summary.page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.whMvId == null))
    }
}
