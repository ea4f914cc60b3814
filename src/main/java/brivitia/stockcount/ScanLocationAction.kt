/*
 * When invoked, starts a location lookup on the activity and sends its single result to
 * ScanLocationResultHandler.
 */
package brivitia.stockcount

class ScanLocationAction(
    private val stockCountActivity: StockCountScanActivity,
): () -> Unit {
    override fun invoke() {
        stockCountActivity.lookupTChkStkLocationId(ScanLocationResultHandler(stockCountActivity))
    }
}
