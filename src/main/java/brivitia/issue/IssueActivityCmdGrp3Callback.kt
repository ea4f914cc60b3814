/*
 * Ends the setup chain when group 3 arrives: it closes the progress IssueActivity opened, then
 * binds the header and applies configuration from the singleton.
 */
package brivitia.issue

import brivitia.common.utility.dismissLoadingProgress
import brivitia.issueapi.CmdGrp3Model

internal class IssueActivityCmdGrp3Callback(
    private val cmdGrp1Callback: IssueActivityCmdGrp1Callback
) : (CmdGrp3Model.Response?) -> Unit {

    override fun invoke(response: CmdGrp3Model.Response?) {
        dismissLoadingProgress(cmdGrp1Callback.issueActivity, cmdGrp1Callback.issueActivity.supportFragmentManager)
        cmdGrp1Callback.issueActivity.bindDataCmdGroup()
        cmdGrp1Callback.issueActivity.setUiByConfig()
    }
}
