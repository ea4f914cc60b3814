/*
 * Confirm-button action: runs the plan quantity check, then sends the confirm command only if it
 * passes.
 */
package brivitia.trip

import android.view.View

class SetWidgetEventListener(
    private val tripActivity: TripSummaryActivity
) : (View) -> Unit {

    override fun invoke(buttonConfirmView: View) {
        tripActivity.checkIncompleteOnPlan {
            tripActivity.commandConfirm()
        }
    }

}
