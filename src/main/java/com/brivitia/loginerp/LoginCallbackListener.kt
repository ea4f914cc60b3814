/*
 * Handles the response to the login request sent by LoginERPActivity.callLogin. A successful login
 * opens the session settings screen. An alert whose first id is 1392 instead records the returned
 * user in the shared user info and chains a forget-password request, whose result goes to
 * ForgetPasswordAlertListener with this listener as owner. Every other alert falls through to the
 * base class handling.
 */
package com.brivitia.loginerp

import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_login_erp.*
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.LoginModel
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.start
import brivitia.registerapi.ForgetPasswordModel
import brivitia.registerapi.RegisterApi
import brivitia.setting.activity.SettingGlobalSessionActivity

class LoginCallbackListener(
    val loginActivity: LoginERPActivity,
    activity: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<LoginModel.Response>(activity, tag) {

    override fun alertMessage(
        oResponse: ServiceResponse,
        data: LoginModel.Response?,
        title: String?,
        message: String?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?,
        alertType: String?
    ) {
        dismissLoadingProgress(loginActivity, loginActivity.supportFragmentManager)
        // Only the first alert's id is checked; a null response alert or alert list makes the
        // subject null and routes to the base handling.
        when (responseAlert?.alerts?.first()?.alertId) {
            // the password has to be set before the login can go on
            1392 -> {
                // The session user is stored before the request; LoginERPActivity clears it again
                // if the set-password screen returns anything but RESULT_FINISH_ALL.
                loginActivity.setSessionUser(data)
                RegisterApi().forgetPassword(
                    loginActivity,
                    ForgetPasswordModel.Request().apply {
                        this.loginName =
                            loginActivity.inputText_EmailOrPhoneNo.text.toString().trim()
                        this.projCustComCode = XApp.getInstance()?.info?.proj_custcom_code
                        this.langFlag = XApp.getInstance()?.userInfo?.langFlag
                    },
                    ForgetPasswordAlertListener(
                        this,
                        loginActivity,
                        "TAG_SET_PASSWORD"
                    )
                )
            }
            else -> super.alertMessage(
                oResponse,
                data,
                title,
                message,
                responseAlert,
                cmdGrp3,
                alertType
            )
        }
    }

    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: LoginModel.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        dismissLoadingProgress(loginActivity, loginActivity.supportFragmentManager)
        // Request code 4 equals REQ_SET_SESSION; RESULT_OK from that screen finishes the login
        // activity, and anything else empties the password field.
        start(
            SettingGlobalSessionActivity.newInstance(loginActivity, data),
            loginActivity,
            4
        )
    }
}
