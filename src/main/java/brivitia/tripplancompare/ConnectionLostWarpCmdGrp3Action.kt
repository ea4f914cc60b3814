/*
 * When invoked, runs the activity's warpCmdGrp3, handing it a
 * ConnectionLostWarpCmdGrp3DismissAction of this action.
 */
package brivitia.tripplancompare

internal class ConnectionLostWarpCmdGrp3Action(val activity: TripPlanCompareScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp3(ConnectionLostWarpCmdGrp3DismissAction(this))
    }
}
