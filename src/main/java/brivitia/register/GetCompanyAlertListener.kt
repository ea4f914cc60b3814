/*
 * After the company fetch, stores the first shop entry's apvFlag in the app's user info, calls
 * XApp.updateUserInfo, and then runs the command listener's onNext.
 */
package brivitia.register

import androidx.appcompat.app.AppCompatActivity

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.register.company.GetCompanyModel

internal class GetCompanyAlertListener(val command: CommandSuccessListener, alertActivity: AppCompatActivity, tag: String) : ApiAlertActivityListener<GetCompanyModel.Response>(alertActivity, tag) {
    override fun alertSuccess(oResponse: ServiceResponse, data: GetCompanyModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        // No shop entry stores null; a null instance or userInfo skips the assignment.
        XApp.instance?.userInfo?.apvFlag = data?.getShopResponseResponse?.firstOrNull()?.apvFlag
        XApp.updateUserInfo()
        command.onNext()
    }
}
