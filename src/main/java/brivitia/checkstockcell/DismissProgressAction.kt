package brivitia.checkstockcell

/**
 * Dismisses the activity's progress indicator.
 */
internal class DismissProgressAction(
    private val activity: CheckStockCellScanActivity
) : () -> Unit {
    override fun invoke() {
        // Passed as a completion callback so progress hides after the request.
        activity.dismissProgress()
    }
}
