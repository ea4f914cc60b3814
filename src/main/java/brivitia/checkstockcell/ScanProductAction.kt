package brivitia.checkstockcell

/**
 * Looks up the scanned product barcode and clears the barcode input.
 */
internal class ScanProductAction(
    private val activity: CheckStockCellScanActivity
) : () -> Unit {
    override fun invoke() {
        activity.lookupTHHChkStkDetItemBarcode(ScanProductResultHandler(activity))

        // Cleared here because ScanProductResultHandler clears only the quantity incrementer, not
        // this input.
        activity.findViewById<brivitia.common.widget.XInputText>(
            R.id.inputText_Barcode
        ).text = ""
    }
}
