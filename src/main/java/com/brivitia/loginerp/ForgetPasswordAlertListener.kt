/*
 * Hides the loading progress once the forget-password request sent during login succeeds, then
 * opens ForgetChangePasswordERPActivity with the response. It works through the login activity
 * held by the owning LoginCallbackListener, not through the activity given to the base class.
 */
package com.brivitia.loginerp

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.start
import brivitia.registerapi.ForgetPasswordModel

class ForgetPasswordAlertListener(
    private val owner: LoginCallbackListener,
    activity: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<ForgetPasswordModel.Response>(activity, tag) {

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: ForgetPasswordModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        dismissLoadingProgress(owner.loginActivity, owner.loginActivity.supportFragmentManager)
        // Request code 2 equals REQ_SET_PASSWORD, so LoginERPActivity.onActivityResult decides
        // whether login finishes or the stored user info is cleared.
        start(
            ForgetChangePasswordERPActivity.newInstanceAutoSetOtp(
                owner.loginActivity,
                data
            ),
            owner.loginActivity,
            2
        )
    }

}
