/*
 * Loads a PDF for the given object and point, then either displays it or shows an error dialog
 * with the returned message. Each outcome dismisses the activity's progress itself.
 */
package brivitia.tripplancompare

import brivitia.common.R
import brivitia.common.dialog.AlertDialog
import brivitia.commonprinter.PrinterCommon

internal class QuickPrintAction(
    private val activity: TripPlanCompareSummaryActivity,
    private val objId: Int,
    private val pointId: Int
) : () -> Unit {
    override fun invoke() {
        PrinterCommon().loadPdf2(activity, objId, 0, pointId,
            {
                // A fresh PrinterCommon is created for display, and the empty lambda ignores its
                // callback.
                PrinterCommon().displayPdf(activity, it) {}
                activity.dismissProgress() },
            {
                AlertDialog.Builder(activity.getString(R.string.error), it,
                    activity.getString(R.string.close))
                    .show(activity.supportFragmentManager)
                activity.dismissProgress()
            }
        )
    }
}
