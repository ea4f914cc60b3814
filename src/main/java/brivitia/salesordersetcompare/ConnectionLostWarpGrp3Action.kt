/*
 * Calls the activity's warpCmdGrp3, passing a callback that dismisses its progress display.
 */
package brivitia.salesordersetcompare

private class ConnectionLostWarpGrp3Action(private val activity: SalesOrderSetCompareScanActivity) : () -> Unit {
  override fun invoke() {
    activity.warpCmdGrp3{ activity.dismissProgress() }
  }
}
