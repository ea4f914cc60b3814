/*
 * After the retrieve, dismisses progress and closes the activity chain; the extra is true when the
 * retrieved document has no compare id.
 */
package brivitia.tripplancompare

import android.content.Intent

internal class DismissClickFinishAction(private val action: DismissClickAction) :
    () -> Unit {
    override fun invoke() {
        action.activity.dismissProgress()
        action.activity.finishAll(
            Intent().apply {
                putExtra("BASE_FINISH_ALL_TO_NEW_DOC", this@DismissClickFinishAction.action.activity.mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanCompareId == null)
            }
        )
    }
}
