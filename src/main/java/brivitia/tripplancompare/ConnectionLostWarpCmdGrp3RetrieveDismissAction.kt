/*
 * Callback that removes the progress indicator from the parent action's activity.
 */
package brivitia.tripplancompare

internal class ConnectionLostWarpCmdGrp3RetrieveDismissAction(private val parent: ConnectionLostWarpCmdGrp3RetrieveAction) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
