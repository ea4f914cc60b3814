/*
 * Receives the command group 3 response for the employee detail screen. On success it hides the
 * loading progress, stores the response in activity.mCmdGrp3 and then runs onNext. Only success is
 * overridden; all other cases follow the base listener.
 */
package brivitia.master.employee

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.masterapi.employee.CmdGrp3Model

class EmployeeDetailCmdGrp3Listener(
    private val activity: EmployeeDetailActivity,
    private val onNext: () -> Unit,
    appActivity: AppCompatActivity, tag: String
) : ApiAlertActivityListener<CmdGrp3Model.Response>(appActivity, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp3Model.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        activity.dismissLoadingProgress(activity.supportFragmentManager)
        activity.mCmdGrp3 = data
        // Runs last, so the callback (such as a UI rebuild) can read the new mCmdGrp3.
        onNext.invoke()
    }
}
