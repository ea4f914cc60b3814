/*
 * Handles the result of the cell barcode lookup started by ScanCellAction. A non-null response
 * fills the cell, location and pallet fields of the activity's shared mData, shows them in the
 * scan rows and header, and moves to the next step. A null response plays the error sound and
 * opens a not-found dialog. Both outcomes clear the barcode input, reset isBarcodeDetector and
 * dismiss the progress indicator.
 */
package brivitia.checkstockcell

import brivitia.checkstockcell.dialog.DialogNotFoundBarcode
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCellCellBarcodeModel
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.isNull

/**
 * Handles the result of the cell barcode lookup.
 */
internal class ScanCellResultHandler(
    private val activity: CheckStockCellScanActivity
) : (LookupTHHChkStkCellCellBarcodeModel.Response?) -> Unit {
    override fun invoke(response: LookupTHHChkStkCellCellBarcodeModel.Response?) {
        if (response != null) {
            // isBarcodeDetector is passed as it stands; the camera processor sets it to true just
            // before it posts a detection.
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

            // mData is the activity's shared record, and the later scan steps read these fields
            // from it.
            val data = activity.mData
            data.cellId = response.cellId
            data.cellCode = response.cellCode
            data.cellBarcode = response.itemBarcode
            data.locationId = response.locationId
            data.locationIdXShow = response.locationNameCN
            data.palletId = response.palletId
            data.palletIdXShow = response.palletCode
            data.locationId = response.locationId
            data.locationIdXShow = response.locationNameCN
            data.palletId = response.palletId
            data.palletIdXShow = response.palletCode

            // One cell response fills three scan rows at once: cell, location and pallet.
            activity.setItemScanText(CheckStockCellScanActivity.ScanType.CELL, data.cellCode)
            activity.setItemScanText(
                CheckStockCellScanActivity.ScanType.LOCATION,
                data.locationIdXShow
            )
            activity.setItemScanText(
                CheckStockCellScanActivity.ScanType.PALLET,
                data.palletIdXShow
            )

            activity.setHeaderSubText(data.cellCode, "")

            activity.setNextActive()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

            val message = activity.getString(R.string.cell_not_found)
            // The title stays empty when chkStkPrepareId.isNull() holds; otherwise it says the
            // cell is outside the inventory check.
            val title = if (activity.mData.chkStkPrepareId.isNull())
                ""
            else
                activity.getString(R.string.cellNotInInventoryCheck)

            // This reads the barcode before the input is cleared below, so the dialog shows the
            // scanned text, or "" if the text is null.
            val barcode = activity.findViewById<brivitia.common.widget.XInputText>(
                R.id.inputText_Barcode
            ).text ?: ""

            DialogNotFoundBarcode.newInstance(message, title, barcode)
                .show(activity.supportFragmentManager, "TAG_DIALOG_BARCODE_NOT_FOUND")
        }

        activity.findViewById<brivitia.common.widget.XInputText>(R.id.inputText_Barcode).text = ""

        // While this flag is true, CameraDetectionProcessor drops new detections, so resetting it
        // lets the camera scan again.
        activity.isBarcodeDetector = false
        activity.dismissProgress()
    }
}
