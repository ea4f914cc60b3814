/*
 * Runs after the alert retrieve and only dismisses the activity's progress indicator.
 */
package brivitia.tripplancompare

internal class AlertMessageClickDismissAction(private val action: AlertMessageClickAction) :
    () -> Unit {
    override fun invoke() {
        action.activity.dismissProgress()
    }
}
