/*
 * Handles the result of the province lookup for SettingAddressActivity. A success refills the
 * activity's province list, hands it to setProvinceId, and then calls onNext. An error or message
 * response uses the base class alert and does not call onNext. In all three cases
 * loadlookupMBranchProvinceId becomes true and the progress indicator is dismissed, so the flag
 * marks a finished lookup whether or not it succeeded.
 */
package brivitia.setting.pos

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.registerapi.lookup.LookupMBranchProvinceIdModel

class ProvinceIdAlertListener(private val activity: SettingAddressActivity, private val onNext: () -> Unit, context: AppCompatActivity, s: String)
    : ApiAlertActivityListener<Array<LookupMBranchProvinceIdModel.Response>>(context, s) {

    /**
     * The base alert is shown first; the caller's follow-up is skipped after a failure.
     */
    override fun alertError(oResponse: ServiceResponse, data: Array<LookupMBranchProvinceIdModel.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        activity.loadlookupMBranchProvinceId = true
        activity.controlDismissProgress()
    }

    override fun alertMessage(oResponse: ServiceResponse, data: Array<LookupMBranchProvinceIdModel.Response>?, title: String?, message: String?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?, alertType: String?) {
        super.alertMessage(oResponse, data, title, message, responseAlert, cmdGrp3, alertType)
        activity.loadlookupMBranchProvinceId = true
        activity.controlDismissProgress()
    }

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupMBranchProvinceIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // The list is emptied before the copy, so a repeated lookup replaces it instead of
        // appending. Null data leaves it empty.
        activity.mLookupMBranchProvinceIdModel.clear()
        data?.toCollection(activity.mLookupMBranchProvinceIdModel)
        activity.setProvinceId(activity.mLookupMBranchProvinceIdModel)
        activity.loadlookupMBranchProvinceId = true
        activity.controlDismissProgress()
        // onNext comes after setProvinceId, so the follow-up sees the refreshed list.
        onNext()
    }

}
