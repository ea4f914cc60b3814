/*
 * Stores the retrieved document on the activity, then looks up the planned set rows using its
 * soSetIdXShow as the filter. When the lookup completes, SetUiAndForwardOnNext refreshes the UI
 * and then runs onNext.
 */
package brivitia.salesordersetcompare

import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model

internal class Cmd3RetrieveResponseHandler(private val activity: SalesOrderSetCompareScanActivity,
                                          private val onNext: () -> Unit) : (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp3Model.Response?) {
        activity.mCmdGrp3Retrieve = response
        activity.lookupTSoSetCompareSoSetIds(response?.tSoSetCompare?.soSetIdXShow, SetUiAndForwardOnNext(activity, onNext))
    }
}
