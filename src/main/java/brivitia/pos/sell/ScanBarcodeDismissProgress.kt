package brivitia.pos.sell

/**
 * Call After Action Scan Barcode
 */
class ScanBarcodeDismissProgress constructor(
    private val owner: ScanBarcodeClickListener
) : () -> Unit {
    /**
     * Handed to scanBarcode to hide the progress shown on click.
     */
    override fun invoke() {
        owner.activity.dismissProgress()
    }
}
