/*
 * Records a scanned product reference. A block is passed to countDownTimer with SCAN_DELAY and a
 * 1000 interval. Inside that block, putProdRef is called, then the quantity field is emptied,
 * scanning resumes, the progress indicator closes and the barcode input is cleared.
 */
package brivitia.movednote

import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.countDownTimer
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText

internal class ScanProductRefAction(private val activity: MovedNoteScanActivity): () -> Unit {
    override fun invoke() {
        countDownTimer(AlertSoundScanBarcodeUtil.SCAN_DELAY, 1000) {
            activity.putProdRef()

            activity.findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text = ""
            activity.continueBarcodeScan()
            activity.dismissProgress()
            activity.findViewById<XInputText>(R.id.inputText_Barcode).text = ""
        }
    }
}
