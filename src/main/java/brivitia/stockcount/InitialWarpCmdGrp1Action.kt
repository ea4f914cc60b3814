/*
 * When invoked, calls warpCmdGrp1 on the activity, with InitialDismissAction as the step that
 * closes progress afterward.
 */
package brivitia.stockcount

class InitialWarpCmdGrp1Action(
    private val stockCountActivity: StockCountScanActivity,
): () -> Unit {
    override fun invoke() {
        stockCountActivity.warpCmdGrp1(InitialDismissAction(stockCountActivity))
    }
}
