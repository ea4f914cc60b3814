/*
 * Runs warpScanItems on the activity, then dismisses progress in its completion callback.
 */
package brivitia.trip

private class WarpScanItemsDismissProgressAction(
    private val activity: TripScanActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.warpScanItems {
            activity.dismissProgress()
        }
    }
}
