/*
 * Completion callback for camera-triggered scans that dismisses the progress shown by
 * BarcodeDetectionRunnable.
 */
package brivitia.pos.sell

class BarcodeScanAction constructor(
    private val owner: BarcodeCameraDelayRunnable
) : () -> Unit {
    override fun invoke() {
        owner.owner.owner.activity.dismissProgress()
    }
}
