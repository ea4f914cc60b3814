/*
 * Runs when an interval alert is dismissed: it re-fetches the trip through cmdGrp3Retrieve, then
 * hides progress, clears the page and finishes all screens, flagging whether the page lacked a
 * trip id.
 */
package brivitia.trip

import android.content.Intent
import brivitia.trip.singleton.TripSingleton

internal class AlertIntervalDismissAction(
    private val tripActivity: TripSummaryActivity,
    private val page: TripSingleton.TripPage?
) : () -> Unit {

    override fun invoke() {
        val onNext: () -> Unit = {
            tripActivity.dismissProgress()
            tripActivity.clearPage()
            tripActivity.finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", page?.cmdGrp3Retrieve?.tTrip?.tripId == null))
        }
        tripActivity.cmdGrp3Retrieve(onNext)
    }

}
