/*
 * Retrieves the document again on dismiss, then hands off to DismissClickFinishAction.
 */
package brivitia.tripplancompare

internal class DismissClickAction(internal val activity: TripPlanCompareSummaryActivity) :
    () -> Unit {
    override fun invoke() {
        activity.cmdGrp3Retrieve(DismissClickFinishAction(this))
    }
}
