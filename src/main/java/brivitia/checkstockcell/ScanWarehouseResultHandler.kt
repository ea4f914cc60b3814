/*
 * Handles the warehouse barcode lookup. On success it stores the warehouse id, barcode, multi-UOM
 * flag and display label in mData, calls setTHHChkStkWh, and updates the scan row and header
 * before activating the next step. On failure it plays the error sound and shows an interval
 * alert. Both paths reset the camera flag and dismiss progress.
 */
package brivitia.checkstockcell

import brivitia.checkstockcellapi.lookup.LookupTHHChkStkWhBarcodeModel
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil

/**
 * Handles the result of the warehouse barcode lookup.
 */
internal class ScanWarehouseResultHandler(
    private val activity: CheckStockCellScanActivity
) : (LookupTHHChkStkWhBarcodeModel.Response?) -> Unit {
    override fun invoke(response: LookupTHHChkStkWhBarcodeModel.Response?) {
        if (response != null) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(
                activity,
                activity.isBarcodeDetector
            )

            val data = activity.mData
            data.whId = response.whId
            data.whBarcode = response.whBarcode
            // Only an exact "Y" gives true; "N", "y" or null give false.
            data.multiUomFlag = "Y" == response.multiUomFlag
            // For example, whCode "W01" and whName "Main" give the label "W01 Main".
            data.whIdXShow = response.whCode + " " + response.whName

            activity.setTHHChkStkWh()

            activity.setItemScanText(
                CheckStockCellScanActivity.ScanType.WAREHOUSE,
                data.whIdXShow
            )

            activity.setHeaderSubText(data.whIdXShow, "")

            activity.setNextActive()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(
                activity,
                activity.isBarcodeDetector
            )

            // Unlike the other handlers, this alert does not include the scanned barcode.
            AlertIntervalDialog.Builder()
                .setMessage(activity.getString(R.string.warehouse_not_found))
                .show(activity.supportFragmentManager)
        }

        activity.isBarcodeDetector = false
        activity.dismissProgress()
    }
}
