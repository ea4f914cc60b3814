/*
 * Feeds camera barcode detections into ReceiveScanActivity. When the receive scan mode is Camera
 * and the activity's isBarcodeDetector gate is open, it closes the gate, writes the first detected
 * value into inputText_Barcode on the UI thread and calls scanBarcode. The gate stays closed until
 * delayCameraScan reopens it, so later frames are ignored while a scan is being handled.
 */
package brivitia.receive

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.widget.XInputText

class ReceiveDetectionProcessor(private val activity: ReceiveScanActivity) : Detector.Processor<Barcode> {

    override fun release() {
    }

    override fun receiveDetections(detector: Detector.Detections<Barcode>?) {

        val barcodes = detector?.detectedItems

        if (barcodes != null && barcodes.size() > 0) {

            when (XApp.instance?.receive?.modeScan) {
                ModeScan.Camera -> {
                    if (!activity.isBarcodeDetector) {
                        activity.isBarcodeDetector = true

                        activity.runOnUiThread {
                            activity.findViewById<XInputText>(R.id.inputText_Barcode).text = barcodes.valueAt(0).displayValue
                            activity.scanBarcode()
                        }
                    }
                }

                else -> {
                }
            }
        }
    }
}
