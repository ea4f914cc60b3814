/*
 * A callback that closes the scan activity's progress indicator when invoked.
 */
package brivitia.stockcount

class InitialDismissAction(
    private val stockCountActivity: StockCountScanActivity,
): () -> Unit {
    override fun invoke() {
        stockCountActivity.dismissProgress()
    }
}
