/*
 * First link of the command group chain: once group 1 answers, group 3 is requested, and
 * GetCmdGrp3Callback later runs onNext through this parent.
 */
package brivitia.issue

import androidx.appcompat.app.AppCompatActivity

import brivitia.issue.datalayer.IssueDataLayer
import brivitia.issueapi.CmdGrp1Model

class GetCmdGrp1Callback(
    val activity: IssueScanActivity,
    val onNext: () -> Unit
) : (CmdGrp1Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp1Model.Response?) {
        IssueDataLayer(activity as AppCompatActivity).getCmdGrp3(
            "TAG_API_CMD_GRP_3",
            GetCmdGrp3Callback(this)
        )
    }
}
