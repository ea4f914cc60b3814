package brivitia.tripplancompare

/**
 * Runs warpCmdGrp3 with a callback that only hides the progress indicator.
 */
internal class ConnectionLostAction2(val activity: TripPlanCompareScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp3(ConnectionLostAction2Dismiss(this))
    }
}
