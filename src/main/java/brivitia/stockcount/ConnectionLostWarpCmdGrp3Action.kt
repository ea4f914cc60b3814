/*
 * When invoked, calls warpCmdGrp3 on the activity, with ConnectionLostCmdGrp3DismissAction as the
 * follow-up that closes the progress indicator.
 */
package brivitia.stockcount

class ConnectionLostWarpCmdGrp3Action(
    private val stockCountActivity: StockCountScanActivity,
): () -> Unit {
    override fun invoke() {
        stockCountActivity.warpCmdGrp3(ConnectionLostCmdGrp3DismissAction(stockCountActivity))
    }
}
