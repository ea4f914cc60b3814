/*
 * Handles the command group 3 response for the scan screen. The response becomes mCmdGrp3. A
 * stored document is then loaded through warpCmdGrp3Retrieve, whose completion reaches onNext
 * through WarpCmdGrp3RetrieveAction. A new document instead gets a header-only working copy and
 * runs setUI and onNext directly.
 */
package brivitia.checkstockcell

import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.common.utility.gsonCreate

class WarpCmdGrp3Response(
    private val activity: CheckStockCellScanActivity,
    val onNext: () -> Unit
) : (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(it: CmdGrp3Model.Response?) {
        activity.mCmdGrp3 = it
        // mData.hHChkStkId must be set before this runs; initial sets it from the intent.
        if (activity.mData.hHChkStkId != null) {
            activity.warpCmdGrp3Retrieve(WarpCmdGrp3RetrieveAction(this))
        } else {
            // Deep copy through JSON, then keep only the header by emptying cells and details
            val tempJson = gsonCreate().toJson(activity.mCmdGrp3)
            activity.mCmdGrp3Retrieve = try {
                gsonCreate().fromJson(tempJson, CmdGrp3Model.Response::class.java)
            } catch (e: Exception) {
                null
            }

            activity.mCmdGrp3Retrieve?.tHHChkStkCell?.clear()
            activity.mCmdGrp3Retrieve?.tHHChkStkDet?.clear()
            activity.setUI()
            onNext()
        }
    }
}
