/*
 * Sends camera barcode detections to the stock count scan screen. When camera scan mode is on and
 * the activity's isBarcodeDetector flag is clear, the first detected value is put in the barcode
 * field and scanBarcode runs.
 */
package brivitia.stockcount

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.widget.XInputText

class CameraDetectionProcessor(private val activity: StockCountScanActivity):
    Detector.Processor<Barcode> {
    override fun release() {}

    override fun receiveDetections(detector: Detector.Detections<Barcode>?) {
        val detectedItems = detector?.detectedItems
        if (detectedItems != null && detectedItems.size() > 0) {
            val mode = XApp.getInstance()?.stockCount?.modeScan
            if (mode == ModeScan.Camera) {
                // The flag is set before posting to the UI thread, so frames that arrive meanwhile
                // are dropped until the flag is cleared again.
                if (!activity.isBarcodeDetector) {
                    activity.isBarcodeDetector = true
                    activity.runOnUiThread {
                        // Only index 0 is used: with two barcodes in one frame, the second is
                        // ignored.
                        activity.findViewById<XInputText>(R.id.inputText_Barcode).setText(detectedItems.valueAt(0).displayValue)
                        activity.scanBarcode()
                    }
                }
            }
        }
    }
}
