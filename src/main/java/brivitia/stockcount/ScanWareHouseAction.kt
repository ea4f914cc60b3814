/*
 * Looks up the scanned warehouse and applies the result to the activity's tChkStk. A found
 * warehouse gets a success sound, is stored and shown in the scan row and header, and moves focus
 * onward. A missing one gets an error sound and a not-found dialog.
 */
package brivitia.stockcount

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText

internal class ScanWareHouseAction(private val activity: StockCountScanActivity): () -> Unit {
    override fun invoke() {
        activity.lookupTChkStkWhId { response ->
            if (response != null) {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
                activity.tChkStk?.whId = response.whId
                // The display text joins code and name with a space, e.g. whCode "W01" and whName
                // "Main" give "W01 Main".
                activity.tChkStk?.whIdXShow = "${response.whCode} ${response.whName}"
                activity.setItemScanText(StockCountScanActivity.ScanType.WAREHOUSE, activity.tChkStk?.whIdXShow)
                activity.setHeaderSubText(activity.tChkStk?.whIdXShow, "")
                activity.setNextActive()
            } else {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)
                AlertIntervalDialog.Builder()
                    .setMessage(activity.getString(R.string.warehouse_not_found))
                    .show(activity.supportFragmentManager)
            }

            // Runs on both branches, so progress is closed and the field emptied before scanning
            // resumes.
            activity.dismissProgress()
            activity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
            activity.continueBarcodeScan()
        }
    }
}
