/*
 * Handles the reply to a source-warehouse lookup, taking the response directly rather than
 * starting the lookup itself. A non-null response counts as found: it plays the success sound,
 * writes whId and whNameCN into fromWhId and fromWhIdXShow on the first movement header, updates
 * the scan field and header, and moves focus on. A null response plays the error sound and shows a
 * not-found dialog. Either way scanning resumes and the progress indicator closes, but the barcode
 * input is not cleared here.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel

internal class ScanWarehouseFromResponseHandler(private val activity: MovedNoteScanActivity): (LookupTWhMvFromWhIdModel.Response?) -> Unit {
    override fun invoke(response: LookupTWhMvFromWhIdModel.Response?) {
        val scanWhExist = response != null
        if (scanWhExist) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
            val whMv = activity.page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
            // With no retrieved header, nothing is stored, and the scan text and header subtext
            // below are set from null.
            whMv?.apply {
                fromWhId = response?.whId
                fromWhIdXShow = response?.whNameCN
            }
            activity.setItemScanText(MovedNoteScanActivity.ScanType.WAREHOUSE_FROM, whMv?.fromWhIdXShow)
            activity.setHeaderSubText(whMv?.fromWhIdXShow, "")
            activity.setNextActive()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

            var alertDialog = AlertIntervalDialog.Builder()
                    .setMessage(activity.getString(R.string.warehouse_not_found))
            alertDialog.show(activity.supportFragmentManager)
        }
        activity.continueBarcodeScan()
        activity.dismissProgress()
    }
}
