/*
 * Callback that opens the summary screen through the activity's startSalesOrderSetCompareSummary.
 */
package brivitia.salesordersetcompare

internal class SummaryStarter(private val activity: SalesOrderSetCompareScanActivity) : () -> Unit {
	override fun invoke() {
		activity.startSalesOrderSetCompareSummary()
	}
}
