/*
 * Receives barcode detections from the camera detector and passes the first barcode to the UI
 * thread, one scan at a time.
 */
package brivitia.tripplancompare

import android.util.SparseArray

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode

import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan

internal class SetCameraUiProcessor(val activity: TripPlanCompareScanActivity) : Detector.Processor<Barcode> {

    override fun release() {}

    override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
        val barcode: SparseArray<Barcode>? = detections?.detectedItems
        // Detections are ignored unless at least one barcode was found and the app's scan mode is
        // Camera.
        if ((barcode?.size() ?: 0) > 0 && XApp.getInstance()?.tripPlanCompare?.modeScan == ModeScan.Camera) {
            if (activity.isBarcodeDetector) {
                return
            }
            // Set on the detector thread before posting, so later frames return early while it
            // stays true.
            activity.isBarcodeDetector = true
            activity.runOnUiThread(ReceiveDetectionsRunnable(this, barcode))
        }
    }
}
