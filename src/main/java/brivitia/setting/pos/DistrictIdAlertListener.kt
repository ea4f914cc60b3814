/*
 * Handles the result of a district lookup for SettingAddressActivity. On success it replaces the
 * activity's district list, passes that list to setDistrictId, and then runs onNext. On an error
 * or message response, the base class handling runs and onNext is skipped. Every path sets
 * loadlookupMBranchDistrictId and dismisses the progress indicator. The flag therefore means the
 * lookup has finished, not that it succeeded.
 */
package brivitia.setting.pos

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.registerapi.lookup.LookupMBranchDistrictIdModel

class DistrictIdAlertListener(private val activity: SettingAddressActivity, private val onNext: () -> Unit, context: AppCompatActivity, s: String)
    : ApiAlertActivityListener<Array<LookupMBranchDistrictIdModel.Response>>(context, s) {

    /**
     * The base alert is shown first; the follow-up callback is never run on failure.
     */
    override fun alertError(oResponse: ServiceResponse, data: Array<LookupMBranchDistrictIdModel.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        activity.loadlookupMBranchDistrictId = true
        activity.controlDismissProgress()
    }

    override fun alertMessage(oResponse: ServiceResponse, data: Array<LookupMBranchDistrictIdModel.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
        super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
        activity.loadlookupMBranchDistrictId = true
        activity.controlDismissProgress()
    }

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupMBranchDistrictIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // Clearing first makes a repeated lookup replace the list instead of appending to it. Null
        // data leaves the list empty.
        activity.mLookupMBranchDistrictIdModel.clear()
        data?.toCollection(activity.mLookupMBranchDistrictIdModel)
        activity.setDistrictId(activity.mLookupMBranchDistrictIdModel)
        activity.loadlookupMBranchDistrictId = true
        activity.controlDismissProgress()
        // onNext runs last, after setDistrictId has received the new list.
        onNext()
    }

}
