/*
 * When invoked, calls warpCmdGrp1 on the activity, with ConnectionLostDismissAction as the
 * follow-up that closes the progress indicator.
 */
package brivitia.stockcount

class ConnectionLostWarpCmdGrp1Action(
    private val stockCountActivity: StockCountScanActivity,
): () -> Unit {
    override fun invoke() {
        stockCountActivity.warpCmdGrp1(ConnectionLostDismissAction(stockCountActivity))
    }
}
