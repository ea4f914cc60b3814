/*
 * Retry action that reruns warpCmdGrp3 on the activity, passing a progress-dismissing callback.
 */
package brivitia.trip

class ConnectionLostRetryCmdGrp3Action(
    val activity: TripScanActivity
) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp3(ConnectionLostRetryCmdGrp3DismissAction(this))
    }
}
