/*
 * Continues the receive screen setup after a command group 1 reply, whose content is ignored. It
 * fetches command group 3, stores it as both the current page data and the default, and keeps the
 * first tRcv entry as the current receive record.
 */
package brivitia.receive

import brivitia.common.utility.dismissLoadingProgress
import brivitia.receive.singleton.ReceiveDataLayer
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model

internal class ReceiveScanActivityCmdGrp1Callback(private val activity: ReceiveScanActivity, private val onNext: () -> Unit) : (CmdGrp1Model.Response) -> Unit {

    override fun invoke(t: CmdGrp1Model.Response) {
        ReceiveDataLayer(activity).getCmdGrp3(null, "TAG_API_CMD_GRP_3") { response ->
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3 = response
            ReceiveSingleton.getInstance()?.mCmdGrp3Default = response
            ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv = response?.tRcv?.firstOrNull()

            val whId = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whId
            // Both branches dismiss the progress dialog before onNext. When there is a warehouse
            // id, this happens only inside the scanWareHouse completion block.
            if (whId != null) {
                activity.scanWareHouse(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whId) {
                    dismissLoadingProgress(activity, activity.supportFragmentManager)
                    onNext()
                }
            }
            else {
                dismissLoadingProgress(activity, activity.supportFragmentManager)
                onNext()
            }
        }
    }

}
