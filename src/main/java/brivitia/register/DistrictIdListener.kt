/*
 * Handles the district lookup reply for RegisterAddressActivity. On success it refills the
 * activity's district list, hands it to setDistrictId, marks the lookup loaded, dismisses progress
 * and then runs onNext. Error and message replies keep the base handling, then also mark it loaded
 * and dismiss progress, but skip onNext. A queued selection therefore never runs on failure.
 */
package brivitia.register

import androidx.appcompat.app.AppCompatActivity

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.registerapi.lookup.LookupMBranchDistrictIdModel

class DistrictIdListener(
    private val activity: RegisterAddressActivity,
    val onNext: () -> Unit,
    alertActivity: AppCompatActivity,
    tag: String,
) :
    ApiAlertActivityListener<Array<LookupMBranchDistrictIdModel.Response>>(alertActivity, tag) {
    override fun alertError(
        oResponse: ServiceResponse,
        data: Array<LookupMBranchDistrictIdModel.Response>?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?,
    ) {
        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
        // The flag means the request finished, not that it succeeded.
        activity.loadlookupMBranchDistrictId = true
        activity.controlDismissProgress()
    }

    override fun alertMessage(
        oResponse: ServiceResponse,
        data: Array<LookupMBranchDistrictIdModel.Response>?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?,
        alertType: String?,
    ) {
        super.alertMessage(
            oResponse,
            data,
            title,
            message,
            responseAlert,
            cmdGrp3,
            alertType
        )
        activity.loadlookupMBranchDistrictId = true
        activity.controlDismissProgress()
    }

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupMBranchDistrictIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?,
    ) {
        // Clearing first drops districts from a previous province; null data leaves the list
        // empty.
        activity.mLookupMBranchDistrictIdModel.clear()
        data?.toCollection(activity.mLookupMBranchDistrictIdModel)
        activity.setDistrictId(activity.mLookupMBranchDistrictIdModel)
        activity.loadlookupMBranchDistrictId = true
        activity.controlDismissProgress()
        // Runs last so a queued selection sees the populated dropdown.
        onNext()
    }
}
