/*
 * Takes camera barcode detections and hands the first one of a burst to the activity on the UI
 * thread, but only while the stored scan mode is Camera. The activity's isBarcodeDetector flag is
 * the gate. This processor sets it, and continueBarcodeScan clears it after a delay, so detections
 * that arrive in between are dropped.
 */
package brivitia.salesordersetcompare

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan

class BarcodeProcessor(private val activity: SalesOrderSetCompareScanActivity) : Detector.Processor<Barcode> {

	override fun receiveDetections(detector: Detector.Detections<Barcode>?) {

		val detectedItems = detector?.detectedItems
		if (detectedItems != null && detectedItems.size() > 0) {

			val modeScan = XApp.getInstance()?.salesOrderSetCompare?.modeScan
			if (modeScan == ModeScan.Camera) {

				// Handle only the first detection until the flag is reset
				if (!activity.isBarcodeDetector) {
					
					activity.isBarcodeDetector = true
					// The flag is set on the detector thread before the UI work is posted, so a
					// second detection that arrives before the runnable runs is already turned
					// away.
					activity.runOnUiThread(ReceiveDetectionsRunnable(activity, detectedItems))

				} else return
			}

		}
	}

	override fun release() {
	}
}
