/*
 * Completes the command-group load for ReceiveManualActivity: it closes the progress, then
 * prepares a saved document for editing or stores fresh defaults.
 */
package brivitia.receive

import brivitia.common.utility.dismissLoadingProgress
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp3Model

internal class ReceiveManualActivityCmdGrp3Callback(private val activity: ReceiveManualActivity,
                                                    private val pointId: Int?) : (CmdGrp3Model.Response?) -> Unit {

    override fun invoke(response: CmdGrp3Model.Response?) {
        val fragmentManager = activity.supportFragmentManager
        activity.dismissLoadingProgress(fragmentManager)

        // With a pointId, setDataBeforeEdit builds the edit state before binding, configuring and
        // redrawing. Without one, group 3 becomes the page and singleton default, and its first
        // tRcv becomes the header.
        if (pointId != null) {
            ReceiveLogic().setDataBeforeEdit(response?.controlSessionRequest, ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1, response) {
                activity.bindDataCmdGroup()
                activity.setUiByConfig()
                activity.setAdapter()
            }
        } else {
            ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3 = response
            ReceiveSingleton.getInstance()?.mCmdGrp3Default = response
            ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv = response?.tRcv?.firstOrNull()
            activity.bindDataCmdGroup()
            activity.setUiByConfig()
        }
    }
}
