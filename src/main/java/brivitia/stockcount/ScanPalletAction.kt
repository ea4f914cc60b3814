/*
 * When invoked, starts a pallet lookup on the activity and sends its single result to
 * ScanPalletResultHandler.
 */
package brivitia.stockcount

class ScanPalletAction(
    private val stockCountActivity: StockCountScanActivity,
): () -> Unit {
    override fun invoke() {
        stockCountActivity.lookupTChkStkPalletId(ScanPalletResultHandler(stockCountActivity))
    }
}
