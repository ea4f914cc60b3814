package brivitia.movednote

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan

// call processor when detected
class BarcodeProcessor constructor(internal val activity: MovedNoteScanActivity) : Detector.Processor<Barcode> {
    // do not use
    override fun release() {
    }

    override fun receiveDetections(detector: Detector.Detections<Barcode>?) {
        val barcode = detector?.detectedItems
        // check if found
        if (barcode == null || barcode.size() <= 0) {
            return
        }

        // Detections are ignored unless the scan mode is Camera; a null app instance also returns.
        val modeScan = XApp.getInstance()?.movedNote?.modeScan
        // check if from camera scan
        if (modeScan != ModeScan.Camera) {
            return
        }

        // check and make sure not already found
        if (activity.isBarcodeDetector) {
            return
        }

        // Set before posting, so frames arriving before the UI thread runs are dropped and only
        // one barcode is handled.
        activity.isBarcodeDetector = true

        activity.runOnUiThread(ReceiveDetectionsRunnable(this, barcode))
    }
}
