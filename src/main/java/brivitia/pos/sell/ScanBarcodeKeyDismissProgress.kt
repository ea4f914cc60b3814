package brivitia.pos.sell

/**
 * Call After Action Scan Barcode
 */
class ScanBarcodeKeyDismissProgress constructor(
    private val owner: ScanBarcodeKeyListener
) : () -> Unit {
    /**
     * Handed to scanBarcode to hide the progress shown on key.
     */
    override fun invoke() {
        owner.activity.dismissProgress()
    }
}
