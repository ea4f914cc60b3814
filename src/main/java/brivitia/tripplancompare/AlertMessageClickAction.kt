/*
 * Starts the alert retrieve on the activity; its follow-up callback only dismisses the progress
 * indicator.
 */
package brivitia.tripplancompare

internal class AlertMessageClickAction(internal val activity: TripPlanCompareSummaryActivity) :
    () -> Unit {
    override fun invoke() {
        activity.cmdGrp3RetrieveAlert(AlertMessageClickDismissAction(this))
    }
}
