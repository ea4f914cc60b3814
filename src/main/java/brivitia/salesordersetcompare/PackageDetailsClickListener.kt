/*
 * On click, runs the open package's completeness check in next mode and opens the summary only
 * when the check passes.
 */
package brivitia.salesordersetcompare

import android.view.View

internal class PackageDetailsClickListener(private val activity: SalesOrderSetCompareScanActivity) : View.OnClickListener {
	override fun onClick(v: View?) {
		activity.startSalesOrderSetComparePackageDetails(true, SummaryStarter(activity))
	}
}
