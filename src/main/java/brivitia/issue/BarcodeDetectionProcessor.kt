/*
 * Bridges the camera barcode detector to the scan screen: in camera mode the first detection sets
 * the activity's isBarcodeDetector latch and posts a BarcodeDisplayRunnable to the UI thread.
 */
package brivitia.issue

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode

import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan

class BarcodeDetectionProcessor(
    val activity: IssueScanActivity
) : Detector.Processor<Barcode> {
    override fun release() {
    }

    override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
        val barcode = detections?.detectedItems
        if (barcode?.size() != null && barcode.size() > 0) {
            if (XApp.getInstance()?.issue?.modeScan == ModeScan.Camera) {
                // Detections arriving while the latch is set are dropped until delayCameraScan
                // clears it.
                if (activity.isBarcodeDetector) {
                    return
                }
                activity.isBarcodeDetector = true
                activity.runOnUiThread(BarcodeDisplayRunnable(this, barcode))
            }
        }
    }
}
