/*
 * Turns camera detections into a single UI-thread barcode handling at a time, acting only when
 * some barcode was seen and the selling mode is camera scanning.
 */
package brivitia.pos.sell

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan

class BarcodeDetectionProcessor constructor(
    val activity: ScanSellActivity
) : Detector.Processor<Barcode> {
    override fun release() {}

    /**
     * Called by the detector to deliver detection results.
     *
     * @param detector the recent detection results
     */
    override fun receiveDetections(detector: Detector.Detections<Barcode>?) {
        val barcodeSparseArray = detector?.detectedItems
        if (barcodeSparseArray != null && barcodeSparseArray.size() > 0 && XApp.instance?.sellPos?.modeScan == ModeScan.Camera) {
            if (activity.isBarcodeDetector) {
                return
            }

            // Latch set before posting, so detections that arrive meanwhile return at the check
            // above; ScanBarcodeListener clears it on some results.
            activity.isBarcodeDetector = true
            activity.runOnUiThread(BarcodeDetectionRunnable(this, barcodeSparseArray))
        }
    }
}
