/*
 * In camera scan mode, this camera barcode processor takes the first detected barcode and writes
 * it into the activity's barcode input. It then starts the scan on the UI thread.
 */
package brivitia.preparereceivecompare

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.widget.XInputText

class ScanBarcodeProcessor(private val activity: PrepareReceiveCompareScanActivity) : Detector.Processor<Barcode> {
    override fun release() {}

    override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
        val barcodes = detections?.detectedItems
        if (barcodes != null && barcodes.size() > 0 && (XApp.getInstance()?.prepareReceiveCompare?.modeScan) == ModeScan.Camera) {
            // Detections are ignored while isBarcodeDetector is true, and the flag is changed on
            // the detector thread before any UI work is queued.
            if (activity.isBarcodeDetector) return
            activity.setBarcodeNotDetector()
            activity.runOnUiThread {
                val barcode = barcodes.valueAt(0)
                activity.findViewById<XInputText>(R.id.inputText_Barcode).setText(barcode.displayValue)
                activity.scanBarcode()
            }
        }
    }
}
