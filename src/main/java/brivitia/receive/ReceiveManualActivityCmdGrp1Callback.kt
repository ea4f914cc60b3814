/*
 * Chains the command-group loads: once group 1 returns, it requests group 3 for the same pointId
 * and hands the result to ReceiveManualActivityCmdGrp3Callback.
 */
package brivitia.receive

import brivitia.receive.singleton.ReceiveDataLayer
import brivitia.receiveapi.CmdGrp1Model

internal class ReceiveManualActivityCmdGrp1Callback(private val activity: ReceiveManualActivity,
                                                 private val pointId: Int?) : (CmdGrp1Model.Response?) -> Unit {

    override fun invoke(response: CmdGrp1Model.Response?) {
        ReceiveDataLayer(activity).getCmdGrp3(pointId, "TAG_API_CMD_GRP_3", ReceiveManualActivityCmdGrp3Callback(activity, pointId))
    }
}
