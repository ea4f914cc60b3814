package brivitia.tripplancompare

/**
 * Runs warpCmdGrp3Retrieve with a callback that only hides the progress indicator.
 */
internal class ConnectionLostAction4(val activity: TripPlanCompareScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp3Retrieve(ConnectionLostAction4Dismiss(this))
    }
}
