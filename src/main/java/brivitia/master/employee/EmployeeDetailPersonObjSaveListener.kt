/*
 * Handles the result of saving a person's authentication data. On error it runs the base alert
 * handling, then reloads command group 3 for the first stored person and rebuilds the screen. On
 * success it hides the loading progress and shows a success dialog naming that person's code.
 */
package brivitia.master.employee

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.putInt
import brivitia.master.R
import brivitia.masterapi.employee.AuthenticationModel

class EmployeeDetailPersonObjSaveListener(
    private val activity: EmployeeDetailActivity,
    appActivity: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<AuthenticationModel.ResponseSave>(appActivity, tag) {

    override fun alertError(
        oResponse: ServiceResponse,
        data: AuthenticationModel.ResponseSave?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        // Puts the first person's personId into the intent under "EXT_POINT_ID" before reloading,
        // so the reload can target that person. This depends on mCmdGrp3 still holding the earlier
        // data at this point.
        activity.intent.putInt("EXT_POINT_ID", activity.mCmdGrp3?.mPerson?.firstOrNull()?.personId)
        activity.getCmdGrp3 {
            activity.setUI()
        }
    }

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: AuthenticationModel.ResponseSave?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        activity.dismissLoadingProgress(activity.supportFragmentManager)
        // The dialog's second text is the first person's personCode, or an empty string when
        // mCmdGrp3 or its person list is null or empty.
        AlertIntervalDialog
            .Builder(
                activity
                    .getString(R.string.save_employee_successfully),
                activity.mCmdGrp3?.mPerson?.firstOrNull()?.personCode ?: ""
            )
            .setImageTop(R.drawable.success)
            .show(activity.supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
    }
}
