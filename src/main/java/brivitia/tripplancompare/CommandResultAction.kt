/*
 * Handles the result of a status command. Depending on the command type, it either opens the scan
 * screen or shows a success dialog with the returned document number. It then records the returned
 * id as selected and dismisses progress.
 */
package brivitia.tripplancompare

import android.app.Activity
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.start
import brivitia.common.widget.status.Status
import brivitia.tripplancompareapi.CommandModel

internal class CommandResultAction(private val action: CommandAction) :
    (CommandModel.Response?) -> Unit {
    override fun invoke(response: CommandModel.Response?) {

        // NEW and REVISE share a branch, while CONFIRM and CANCEL differ only in message and
        // dialog tag; any other type shows nothing but still reaches the bookkeeping below.
        when (action.type) {
            Status.Type.NEW, Status.Type.REVISE -> {
        // ให้ filter ว่า mode ปกติ กับ mode Listing แสดง msg และ status ที่ต่างกัน
                // In Listing mode, a revise goes back to the scan screen

                if (action.type == Status.Type.REVISE && action.activity.mListingMode == true)
                {
                    // Only the first returned compare is used; a null response or an empty list
                    // gives a null id, which is passed on as is.
                    val id = response?.tTripPlanCompare?.firstOrNull()?.tripPlanCompareId
                    TripPlanCompareScanActivity.newInstance(action.activity, id).start(action.activity, Activity.RESULT_FIRST_USER)
                }
                else
                {
                    // Reached for NEW, and for REVISE when Listing mode is false or null, since
                    // only an explicit true takes the branch above.
                    AlertIntervalDialog.Builder(
                        "",
                        action.activity.getString(R.string.save_completed),
                        response?.tTripPlanCompare?.firstOrNull()?.tripPlanCompareNo
                    )
                        .setImageTop(R.drawable.success)
                        .show(
                            action.activity.supportFragmentManager,
                            "TAG_DIALOG_INTERVAL_NEW"
                        )
                }
            }
            Status.Type.CONFIRM -> {
                AlertIntervalDialog.Builder(
                    "",
                    action.activity.getString(R.string.confirm_completed),
                    response?.tTripPlanCompare?.firstOrNull()?.tripPlanCompareNo
                )
                    .setImageTop(R.drawable.success)
                    .show(
                        action.activity.supportFragmentManager,
                        "TAG_DIALOG_INTERVAL_DIALOG"
                    )
            }
            Status.Type.CANCEL -> {
                AlertIntervalDialog.Builder(
                    "",
                    action.activity.getString(R.string.cancel_completed),
                    response?.tTripPlanCompare?.firstOrNull()?.tripPlanCompareNo
                )
                    .setImageTop(R.drawable.success)
                    .show(
                        action.activity.supportFragmentManager,
                        "TAG_DIALOG_INTERVAL_CANCEL"
                    )
            }
            else -> {}
        }

        // Runs for every type, so a null response or an empty list clears the selection.
        action.activity.mIdSelected = response?.tTripPlanCompare?.firstOrNull()?.tripPlanCompareId
        // Progress is dismissed here for every branch, including after the scan screen is opened.
        action.activity.dismissProgress()
    }
}
