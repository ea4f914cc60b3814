/*
 * When invoked, hides the progress indicator on the activity held by its parent action.
 */
package brivitia.tripplancompare

internal class ConnectionLostTripPlanIdRetrieveDismissAction(private val parent: ConnectionLostTripPlanIdRetrieveAction) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
