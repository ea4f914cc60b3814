package brivitia.tripplancompare

/**
 * Runs warpCmdGrp1 with a callback that only hides the progress indicator.
 */
internal class ConnectionLostAction1(val activity: TripPlanCompareScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp1(ConnectionLostAction1Dismiss(this))
    }
}
