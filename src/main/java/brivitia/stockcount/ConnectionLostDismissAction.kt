/*
 * A no-argument callback that, when invoked, closes the scan activity's progress indicator.
 */
package brivitia.stockcount

class ConnectionLostDismissAction(
    private val stockCountActivity: StockCountScanActivity,
): () -> Unit {
    override fun invoke() {
        stockCountActivity.dismissProgress()
    }
}
