package brivitia.checkstockcell

import brivitia.checkstockcellapi.CmdGrp1Model

/**
 * Stores the CMD_GRP_1 response, sets up the scan items and then loads CMD_GRP_3.
 */
internal class CmdGrp1ResponseHandler(
    private val activity: CheckStockCellScanActivity,
    private val onNext: () -> Unit
) : (CmdGrp1Model.Response?) -> Unit {
    override fun invoke(result: CmdGrp1Model.Response?) {
        activity.mCmdGrp1 = result

        activity.setScanItems()
        // The adapter is set after the scan items it displays.
        activity.setScanItemsAdapter()

        // onNext is deferred until CMD_GRP_3 completes, through CmdGrp1NextAction.
        activity.warpCmdGrp3(CmdGrp1NextAction(onNext))
    }
}
