/*
 * Receives barcode detections and, only when the trip's scan mode is Camera, hands them to
 * CameraBarcodeRunnable on the UI thread.
 */
package brivitia.trip

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode

import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan

/**
 * Camera barcode processor
 *
 */
@Suppress("CanBeParameter")
class CameraBarcodeProcessor(val activity: TripScanActivity) : Detector.Processor<Barcode> {

    /**
     * Barcode detector
     */
    override fun receiveDetections(detector: Detector.Detections<Barcode>?) {
        val barcode = detector?.detectedItems
        @Suppress("LiftReturnOrAssignment")
        if (barcode == null || barcode.size() <= 0) {

            return

        } else if (XApp.instance?.trip?.modeScan == ModeScan.Camera) {

            if (activity.isBarcodeDetector) {

                return

            } else {

                // This flag is set before posting, so detections that arrive while it stays true
                // are dropped instead of each queuing another runnable.
                activity.isBarcodeDetector = true
                activity.runOnUiThread(CameraBarcodeRunnable(this, barcode))
            }
        }
    }

    /**
     * Release
     */
    override fun release() {
        // Nothing to do
    }
}
