/*
 * Callback that hides the progress indicator on the parent action's activity.
 */
package brivitia.tripplancompare

internal class ConnectionLostWarpCmdGrp1DismissAction(private val parent: ConnectionLostWarpCmdGrp1Action) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
