/*
 * Does the same as ConnectionLostRetrieveAction: calls warpCmdGrp3Retrieve with a callback that
 * dismisses progress.
 */
package brivitia.salesordersetcompare

private class ConnectionLostRetrieveAlternateAction(private val activity: SalesOrderSetCompareScanActivity) : () -> Unit {
  override fun invoke() {
    activity.warpCmdGrp3Retrieve{ activity.dismissProgress() }
  }
}
