/*
 * Reacts to a command's reply by type: a revise in listing mode opens the scan screen, while other
 * saves, confirms and cancels show a timed success dialog with the returned number. In every case
 * it then records the returned id as selected and hides the progress indicator.
 */
package brivitia.salesordersetcompare

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.start
import brivitia.common.widget.status.Status
import brivitia.salesorderapi.salesordersetcompare.CommandModel

internal class CommandResultAction(private val owner: SalesOrderSetCompareSummaryActivity, private val type: Status.Type) : (CommandModel.Response?) -> Unit {
  override fun invoke(data: CommandModel.Response?) {
    when (type) {
      Status.Type.NEW, Status.Type.REVISE -> {
        // REVISE with mListingMode false or null falls to the dialog, as NEW always does.
        val toRevise = (type == Status.Type.REVISE && owner.mListingMode == true)
        if (toRevise) {
          // request code 1 is the revise scan request
          SalesOrderSetCompareScanActivity.newInstance(owner, data?.tSoSetCompare?.firstOrNull()?.soSetCompareId).start(owner, 1)
        } else {
          AlertIntervalDialog.Builder("", owner.getString(R.string.save_completed), data?.tSoSetCompare?.firstOrNull()?.soSetCompareNo).setImageTop(R.drawable.success).show(owner.supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
        }
      }
      Status.Type.CONFIRM -> AlertIntervalDialog.Builder("", owner.getString(R.string.confirm_completed), data?.tSoSetCompare?.firstOrNull()?.soSetCompareNo).setImageTop(R.drawable.success).show(owner.supportFragmentManager, "TAG_DIALOG_INTERVAL_DIALOG")
      Status.Type.CANCEL -> AlertIntervalDialog.Builder("", owner.getString(R.string.cancel_completed), data?.tSoSetCompare?.firstOrNull()?.soSetCompareNo).setImageTop(R.drawable.success).show(owner.supportFragmentManager, "TAG_DIALOG_INTERVAL_CANCEL")
      else -> {}
    }
    // Only the first returned entry is used; an empty or missing list sets null.
    owner.mIdSelected = data?.tSoSetCompare?.firstOrNull()?.soSetCompareId
    owner.dismissProgress()
  }
}
