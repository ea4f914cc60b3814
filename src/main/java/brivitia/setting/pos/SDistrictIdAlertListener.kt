/*
 * Handles the result of the sub-district lookup for SettingAddressActivity. On success the
 * activity's sub-district list is replaced with the returned array and passed to setSDistrictId,
 * and then onNext runs. On an error or message response the base class handling runs and onNext
 * does not. Every path sets loadlookupMBranchSDistrictId to true and dismisses the progress
 * indicator, so the flag means the lookup has ended, not that it returned data.
 */
package brivitia.setting.pos

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.registerapi.lookup.LookupMBranchSDistrictIdModel

class SDistrictIdAlertListener(private val activity: SettingAddressActivity, private val onNext: () -> Unit, context: AppCompatActivity, s: String)
    : ApiAlertActivityListener<Array<LookupMBranchSDistrictIdModel.Response>>(context, s) {

    /**
     * The base alert runs first; a failure never reaches the follow-up callback.
     */
    override fun alertError(oResponse: ServiceResponse, data: Array<LookupMBranchSDistrictIdModel.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        activity.loadlookupMBranchSDistrictId = true
        activity.controlDismissProgress()
    }

    override fun alertMessage(oResponse: ServiceResponse, data: Array<LookupMBranchSDistrictIdModel.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
        super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
        activity.loadlookupMBranchSDistrictId = true
        activity.controlDismissProgress()
    }

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupMBranchSDistrictIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // Clearing before the copy keeps a repeated lookup from appending duplicates. Null data
        // leaves the list empty.
        activity.mLookupMBranchSDistrictIdModel.clear()
        data?.toCollection(activity.mLookupMBranchSDistrictIdModel)
        activity.setSDistrictId(activity.mLookupMBranchSDistrictIdModel)
        activity.loadlookupMBranchSDistrictId = true
        activity.controlDismissProgress()
        // onNext runs only after setSDistrictId has received the new list.
        onNext()
    }

}
