package brivitia.checkstockcell

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan

/**
 * Receives camera barcode detections and forwards the first one to the UI
 * thread while camera scan mode is active and no detection is pending.
 */
class CameraDetectionProcessor(
    private val activity: CheckStockCellScanActivity
) : Detector.Processor<Barcode> {

    override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
        val items = detections?.detectedItems
        if (items != null && items.size() > 0) {
            // Detections are ignored unless the scan mode is camera, including when the app or
            // stockCount is null.
            val scanMode = XApp.getInstance()?.stockCount?.modeScan
            if (ModeScan.Camera == scanMode) {
                // Drops detections while one is pending; the flag is set here and cleared by the
                // result handlers.
                if (activity.isBarcodeDetector) return
                activity.isBarcodeDetector = true
                activity.runOnUiThread(CameraBarcodeRunnable(activity, items))
            }
        }
    }

    override fun release() {
        // no-op
    }
}
