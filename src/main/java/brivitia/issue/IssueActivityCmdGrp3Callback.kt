package brivitia.issue

import brivitia.common.utility.dismissLoadingProgress
import brivitia.issueapi.CmdGrp3Model

internal class IssueActivityCmdGrp3Callback(
    private val outer: IssueActivityCmdGrp1Callback
) : (CmdGrp3Model.Response?) -> Unit {

    /**
     * The loading progress stays up until group 3 arrives. Binding the command groups comes before
     * setUiByConfig.
     */
    override fun invoke(response: CmdGrp3Model.Response?) {
        dismissLoadingProgress(outer.issueActivity, outer.issueActivity.supportFragmentManager)
        outer.issueActivity.bindDataCmdGroup()
        outer.issueActivity.setUiByConfig()
    }
}
