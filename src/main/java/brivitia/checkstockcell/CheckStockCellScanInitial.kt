/*
 * When the scan screen starts, loads group-1 data and then hides progress.
 */
package brivitia.checkstockcell

internal class CheckStockCellScanInitial(private val activity: CheckStockCellScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp1 {
            activity.dismissProgress()
        }
    }
}
