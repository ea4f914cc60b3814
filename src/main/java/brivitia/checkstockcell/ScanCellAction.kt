package brivitia.checkstockcell

/**
 * Looks up the scanned cell barcode.
 */
internal class ScanCellAction(
    private val activity: CheckStockCellScanActivity
) : () -> Unit {
    override fun invoke() {
        // The handler treats a null response as cell not found.
        activity.lookupTHHChkStkCellCellBarcode(
            ScanCellResultHandler(activity)
        )
    }
}
