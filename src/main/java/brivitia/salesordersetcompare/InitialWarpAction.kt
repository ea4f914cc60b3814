/*
 * Calls warpCmdGrp1 with a progress-dismissing callback, exactly as ConnectionLostWarpGrp1Action
 * does.
 */
package brivitia.salesordersetcompare

private class InitialWarpAction(private val activity: SalesOrderSetCompareScanActivity) : () -> Unit {
  override fun invoke() {
    activity.warpCmdGrp1{ activity.dismissProgress() }
  }
}
