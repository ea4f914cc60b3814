/*
 * Callback that runs the activity's setUI before onNext, so the screen already shows the retrieved
 * data when onNext runs.
 */
package brivitia.salesordersetcompare

internal class SetUiAndForwardOnNext(private val activity: SalesOrderSetCompareScanActivity,
                                    private val onNext: () -> Unit) : () -> Unit {
    override fun invoke() {
        activity.setUI()
        onNext.invoke()
    }
}
