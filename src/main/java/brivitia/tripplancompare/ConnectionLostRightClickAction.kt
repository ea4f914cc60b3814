/*
 * Retries the alert retrieve from the connection-lost prompt; the follow-up only dismisses
 * progress.
 */
package brivitia.tripplancompare

internal class ConnectionLostRightClickAction(internal val activity: TripPlanCompareSummaryActivity) :
    () -> Unit {
    override fun invoke() {
        activity.cmdGrp3RetrieveAlert(ConnectionLostRightClickDismissAction(this))
    }
}
