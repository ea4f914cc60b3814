/*
 * When invoked, runs the activity's warpCmdGrp1, handing it a
 * ConnectionLostWarpCmdGrp1DismissAction of this action.
 */
package brivitia.tripplancompare

internal class ConnectionLostWarpCmdGrp1Action(val activity: TripPlanCompareScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp1(ConnectionLostWarpCmdGrp1DismissAction(this))
    }
}
