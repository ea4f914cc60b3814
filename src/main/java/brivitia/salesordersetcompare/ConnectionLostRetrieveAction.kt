/*
 * Calls the activity's warpCmdGrp3Retrieve with a callback that dismisses its progress display.
 */
package brivitia.salesordersetcompare

private class ConnectionLostRetrieveAction(private val activity: SalesOrderSetCompareScanActivity) : () -> Unit {
  override fun invoke() {
    activity.warpCmdGrp3Retrieve{ activity.dismissProgress() }
  }
}
