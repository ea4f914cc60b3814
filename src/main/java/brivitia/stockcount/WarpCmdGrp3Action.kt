/*
 * Prepares group-3 command data and then calls onNext. With an mChkStkId set, it retrieves through
 * warpCmdGrp3Retrieve. Otherwise it builds mCmdGrp3Retrieve from mCmdGrp3 and resets the UI and
 * product items.
 */
package brivitia.stockcount

import brivitia.common.utility.gsonCreate
import brivitia.stockcountapi.CmdGrp3Model

internal class WarpCmdGrp3Action(
    private val activity: StockCountScanActivity,
    private val onNext: () -> Unit
): () -> Unit {

    override fun invoke() {
        if (activity.mChkStkId != null) {
            activity.warpCmdGrp3Retrieve {
                onNext()
            }
        } else {
            var response: CmdGrp3Model.Response? = null
            // A JSON round trip turns mCmdGrp3 into a new Response object; only fields with
            // matching names carry over.
            val data = gsonCreate().toJson(activity.mCmdGrp3)

            try {
                response = gsonCreate().fromJson(data, CmdGrp3Model.Response::class.java)
            } catch (e: Exception) {}

            // If parsing failed, this is null and the next two safe calls do nothing.
            activity.mCmdGrp3Retrieve = response
            activity.mCmdGrp3Retrieve?.tChkStkProd = null
            activity.mCmdGrp3Retrieve?.tChkStkProdLot = null

            activity.setInitialUI()
            activity.prepareChkStkProdToProdItem()
            onNext()
        }
    }
}
