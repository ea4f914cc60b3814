/*
 * Reloads the retrieve data, then finishes via DismissFinishAction.
 */
package brivitia.salesordersetcompare

internal class DismissClickAction(val owner: SalesOrderSetCompareSummaryActivity) : () -> Unit {
  override fun invoke() {
    owner.cmdGrp3Retrieve(DismissFinishAction(this))
  }
}
