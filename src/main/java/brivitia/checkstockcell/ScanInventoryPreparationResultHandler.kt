/*
 * Handles the result of the inventory check preparation lookup. On success it writes the
 * preparation id, number and count group into mData, calls setTHHChkStkPrepareId, shows the number
 * with a group label in its scan row and header, and activates the next step. On failure it plays
 * the error sound and shows the not-found dialog. Afterwards it always resets the camera flag,
 * clears the barcode input and dismisses progress.
 */
package brivitia.checkstockcell

import brivitia.checkstockcell.dialog.DialogNotFoundBarcode
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkChkStkPrepareIdModel
import brivitia.common.utility.AlertSoundScanBarcodeUtil

/**
 * Handles the result of the inventory check preparation lookup.
 */
internal class ScanInventoryPreparationResultHandler(
    private val activity: CheckStockCellScanActivity
) : (LookupTHHChkStkChkStkPrepareIdModel.Response?, Int?) -> Unit {
    /**
     * countGrp arrives with the response, and getGroup combines it with the response's countGrpIdx
     * to build the row's group label.
     */
    override fun invoke(
        response: LookupTHHChkStkChkStkPrepareIdModel.Response?,
        countGrp: Int?
    ) {
        if (response != null) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

            val data = activity.mData
            data.chkStkPrepareId = response.chkStkPrepareId
            data.chkStkPrepareIdXShow = response.chkStkPrepareNo
            data.countGrpIdx = response.countGrpIdx
            data.countGrpIdxXShow = response.countGrpIdxName

            // This runs only after mData holds the new preparation id and count group.
            activity.setTHHChkStkPrepareId()

            activity.setItemScanText(
                CheckStockCellScanActivity.ScanType.InventoryPreparation,
                data.chkStkPrepareIdXShow,
                activity.getGroup(countGrp, data.countGrpIdx)
            )

            activity.setHeaderSubText(data.chkStkPrepareIdXShow, "")

            activity.setNextActive()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

            val message = activity.getString(R.string.InventoryCheckPreparationNumberNotFound)
            val title = activity.getString(R.string.handHeldNotFound)

            // The barcode is read before the input is cleared at the end, so the dialog shows what
            // was scanned.
            val barcode = activity.findViewById<brivitia.common.widget.XInputText>(
                R.id.inputText_Barcode
            ).text ?: ""

            DialogNotFoundBarcode.newInstance(message, title, barcode)
                .show(activity.supportFragmentManager, "TAG_DIALOG_BARCODE_NOT_FOUND")
        }

        activity.isBarcodeDetector = false
        activity.findViewById<brivitia.common.widget.XInputText>(R.id.inputText_Barcode).text = ""
        activity.dismissProgress()
    }
}
