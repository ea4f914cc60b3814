/*
 * Handles a scanned product barcode. The activity looks the product up. A hit plays the success
 * sound, copies the product, barcode, lot and unit ids into the current scan data, and passes the
 * result to putProdItem. A miss plays the error sound and shows a not-found dialog.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText

internal class ScanProductAction(private val activity: MovedNoteScanActivity): () -> Unit {
    override fun invoke() {
        activity.lookupTWhMvProdProdId {
            if (it != null) {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

                val data = activity.mData
                data?.prodId = it!!.prodId
                data?.prodBarcode = it!!.prodBarcode
                data?.prodLotId = it!!.prodLotId
                data?.uomId = it!!.uomId

                activity.putProdItem(it)
            } else {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

                var alertDialog = AlertIntervalDialog.Builder()
                        .setMessage(activity.getString(R.string.product_not_found))
                alertDialog.show(activity.supportFragmentManager)
            }
            // The quantity incrementer is emptied after a hit and after a miss alike, before
            // scanning resumes.
            activity.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text = ""
            activity.continueBarcodeScan()
            activity.dismissProgress()
        }

        // This clears the barcode input once the lookup call returns.
        activity.findViewById<XInputText>(R.id.inputText_Barcode).text = ""
    }
}
