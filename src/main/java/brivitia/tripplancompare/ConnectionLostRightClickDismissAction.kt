/*
 * Runs after the connection-lost retry and only dismisses the activity's progress indicator.
 */
package brivitia.tripplancompare

internal class ConnectionLostRightClickDismissAction(private val action: ConnectionLostRightClickAction) :
    () -> Unit {
    override fun invoke() {
        action.activity.dismissProgress()
    }
}
