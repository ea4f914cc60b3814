/*
 * After a lost connection, reloads group-3 data and hides progress when that finishes.
 */
package brivitia.checkstockcell

internal class CheckStockCellScanConnectionLostGrp3(private val activity: CheckStockCellScanActivity) : () -> Unit {

    override fun invoke() {
        activity.warpCmdGrp3 {
            activity.dismissProgress()
        }
    }
}
