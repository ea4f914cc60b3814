/*
 * Retry action that reruns warpCmdGrp1 on the activity, passing a progress-dismissing callback.
 */
package brivitia.trip

class ConnectionLostRetryCmdGrp1Action(
    val activity: TripScanActivity
) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp1(ConnectionLostRetryCmdGrp1DismissAction(this))
    }
}
