/*
 * Last link of the command group chain: hides the loading progress, stores the first group 3
 * header (or null) on the page, then runs onNext.
 */
package brivitia.issue

import brivitia.common.utility.dismissLoadingProgress
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.CmdGrp3Model

class GetCmdGrp3Callback(
    private val parent: GetCmdGrp1Callback
) : (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(response: CmdGrp3Model.Response?) {
        dismissLoadingProgress(parent.activity, parent.activity.supportFragmentManager)
        IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu =
            response?.tIsu?.firstOrNull()
        parent.onNext()
    }
}
