/*
 * Callback for a reference-document lookup: on a non-empty result it plays the success sound and
 * fills in the scan document values. Once that finishes, it resets the camera and barcode input
 * and moves to the PO barcode row; an empty or null result shows a not-found alert.
 */
package brivitia.preparereceivecompare

import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.preparereceivecompareapi.lookup.LookupTPrepareRcvComparePrepareRcvIdModel

class ScanRefDocumentHandler(private val activity: PrepareReceiveCompareScanActivity) :
    (Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?) -> Unit {
    override fun invoke(responses: Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>?) {
        if (responses != null && responses.isNotEmpty()) {
            activity.lastDataScan = null
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(
                activity, activity.isBarcodeDetector
            )
            activity.setScanDocumentValue(responses) {
                activity.delayCameraScan()
                activity.clearTextInputBarcode()
                activity.setActive(PrepareReceiveCompareScanActivity.ROW_PO_BARCODE)
                activity.setAdapter()
            }
        } else {
            activity.alertDocumentNotFound()
        }
    }
}
