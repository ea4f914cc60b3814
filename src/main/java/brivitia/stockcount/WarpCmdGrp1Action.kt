/*
 * Runs the activity's warpCmdGrp3 and calls onNext from its completion callback.
 */
package brivitia.stockcount

internal class WarpCmdGrp1Action(
    private val activity: StockCountScanActivity,
    private val onNext: () -> Unit
): () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp3 {
            onNext()
        }
    }
}
