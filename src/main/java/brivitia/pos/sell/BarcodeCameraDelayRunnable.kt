/*
 * Fired after the camera delay; starts the activity's barcode scan with BarcodeScanAction as
 * callback.
 */
package brivitia.pos.sell

class BarcodeCameraDelayRunnable constructor(
    val owner: BarcodeDetectionRunnable
) : Runnable {
    override fun run() {
        owner.owner.activity.scanBarcode(BarcodeScanAction(this))
    }
}
