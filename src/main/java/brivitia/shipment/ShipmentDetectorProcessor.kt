/*
 * Receives barcode detections from a vision detector. Only while the shipment scan mode is Camera,
 * it puts the first barcode into the activity's barcode input and starts a scan.
 */
package brivitia.shipment

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.widget.XInputText

class ShipmentDetectorProcessor(private val shipmentActivity: ShipmentActivity) : Detector.Processor<Barcode> {
    override fun release() {}

    override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
        val barcodes = detections?.detectedItems
        if (barcodes != null && barcodes.size() > 0) {
            val modeScan = XApp.getInstance()?.shipment?.modeScan
            if (modeScan == ModeScan.Camera) {
                // Frames are handled only when the activity's isBarcodeDetector flag is false.
                // setBarcodeNotDetector is called on the detector thread before the UI work is
                // posted.
                if (!shipmentActivity.isBarcodeDetector) {
                    shipmentActivity.setBarcodeNotDetector()
                    // Detections arrive off the UI thread, so the view update and scanBarcode are
                    // posted with runOnUiThread. valueAt(0) takes the first barcode when a frame
                    // holds several.
                    shipmentActivity.runOnUiThread {
                        val inputText = shipmentActivity.findViewById<XInputText>(R.id.inputText_Barcode)
                        inputText.setText(barcodes.valueAt(0).displayValue)
                        shipmentActivity.scanBarcode()
                    }
                }
            }
        }
    }
}
