package brivitia.checkstockcell

/**
 * Retries the CMD_GRP_3 request after a lost connection and dismisses the
 * progress indicator once it completes.
 */
internal class ConnectionLostRetryAction(
    private val activity: CheckStockCellScanActivity
) : () -> Unit {
    override fun invoke() {
        // Progress stays visible until the CMD_GRP_3 retry calls DismissProgressAction.
        activity.warpCmdGrp3Retrieve(DismissProgressAction(activity))
    }
}
