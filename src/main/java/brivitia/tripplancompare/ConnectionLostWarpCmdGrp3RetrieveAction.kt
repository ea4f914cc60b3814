/*
 * When invoked, runs the activity's warpCmdGrp3Retrieve with a
 * ConnectionLostWarpCmdGrp3RetrieveDismissAction built on this action.
 */
package brivitia.tripplancompare

internal class ConnectionLostWarpCmdGrp3RetrieveAction(val activity: TripPlanCompareScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp3Retrieve(ConnectionLostWarpCmdGrp3RetrieveDismissAction(this))
    }
}
