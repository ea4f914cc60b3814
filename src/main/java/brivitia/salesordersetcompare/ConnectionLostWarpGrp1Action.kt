/*
 * Calls the activity's warpCmdGrp1, passing a callback that dismisses its progress display.
 */
package brivitia.salesordersetcompare

private class ConnectionLostWarpGrp1Action(private val activity: SalesOrderSetCompareScanActivity) : () -> Unit {
  override fun invoke() {
    activity.warpCmdGrp1{ activity.dismissProgress() }
  }
}
