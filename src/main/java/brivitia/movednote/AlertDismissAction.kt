/*
 * Refetches the document after a success dialog, then finishes through AlertDismissFinishAction.
 */
package brivitia.movednote

internal class AlertDismissAction(val summary: MovedNoteSummaryActivity) : () -> Unit {
    override fun invoke() {
        summary.cmdGrp3Retrieve(AlertDismissFinishAction(this))
    }
}
