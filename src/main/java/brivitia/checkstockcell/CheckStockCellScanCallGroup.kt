/*
 * Looks up count groups for the scanned barcode, hides progress, then shows the response in a
 * DialogGroup.
 */
package brivitia.checkstockcell

import brivitia.checkstockcell.dialog.DialogGroup
import brivitia.common.utility.gsonCreate

internal class CheckStockCellScanCallGroup(private val activity: CheckStockCellScanActivity) : () -> Unit {

    override fun invoke() {
        activity.lookupTHHChkStkCountGrpIdxBarcode { response ->
            activity.dismissProgress()
            // A null response only hides progress, so no dialog appears.
            if (response != null) {
                // DialogGroup.newInstance takes a JSON string, so the response is serialized
                // first.
                val gson = gsonCreate().toJson(response)
                val dialog = DialogGroup.newInstance(gson)
                dialog.show(activity.supportFragmentManager, "TAG_DIALOG_GROUP")
            }
        }
    }
}
