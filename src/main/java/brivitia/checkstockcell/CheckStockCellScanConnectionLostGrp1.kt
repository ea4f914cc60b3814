/*
 * After a lost connection, reloads group-1 data and hides progress when that finishes.
 */
package brivitia.checkstockcell

internal class CheckStockCellScanConnectionLostGrp1(private val activity: CheckStockCellScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp1 {
            activity.dismissProgress()
        }
    }
}
