/*
 * Chains the second setup request: once group 1 arrives, it asks for group 3 and hands control to
 * IssueActivityCmdGrp3Callback.
 */
package brivitia.issue

import brivitia.issue.datalayer.IssueDataLayer
import brivitia.issueapi.CmdGrp1Model

internal class IssueActivityCmdGrp1Callback(
    internal val issueActivity: IssueActivity
): (CmdGrp1Model.Response?) -> Unit {
    override fun invoke(cmdGrp1: CmdGrp1Model.Response?) {
        IssueDataLayer(issueActivity).getCmdGrp3(
            tag = "TAG_API_CMD_GRP_3",
            onNext = IssueActivityCmdGrp3Callback(this)
        )
    }
}
