/*
 * When invoked, dismisses progress on the activity reached through its parent action.
 */
package brivitia.tripplancompare

internal class ConnectionLostWarpCmdGrp3DismissAction(private val parent: ConnectionLostWarpCmdGrp3Action) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
