/*
 * Lets a user ask for a password-reset OTP by login name. A text watcher keeps the send button
 * read-only while the input is empty, and the button calls forgetPassword. forgetPassword shows a
 * loading progress and sends the trimmed login name, project customer code and language flag to
 * RegisterApi. On success it starts ForgetChangePasswordActivity with the reply and hides the
 * progress. When the connection-lost alert's right button is pressed for TAG_API_FORGET_PASSWORD,
 * the same request is built and sent again.
 */
package brivitia.setting.login

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.ScrollView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setBackButtonText
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.registerapi.ForgetPasswordModel
import brivitia.registerapi.RegisterApi
import brivitia.setting.R

/**
 * Tag given to the API listener; the connection-lost handler compares against it to know which
 * call to repeat.
 */
private const val TAG_API_FORGET_PASSWORD = "TAG_API_FORGET_PASSWORD"

/**
 * Request code passed to start when opening ForgetChangePasswordActivity.
 */
private const val REQ_CHANGE_PASSWORD = 0

/**
 * Forgotten-password screen of the older login (LoginActivity): sends the login name to
 * Register/ForgetPassword and opens the OTP and new-password screen. Same screen layout as
 * ForgetPasswordERPActivity.
 */
class ForgetPasswordActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    private fun setWidgetEvent() {
        findViewById<ScrollView>(R.id.scrollView)?.setOnTouchHideKeyboardListener(this)

        findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        findViewById<XButton>(R.id.button_SendOTP).setOnXClickListener {
            forgetPassword()
        }
    }

    /**
     * Runs after every edit; checks the raw text, so whitespace-only input still enables the
     * button even though forgetPassword trims it to an empty login name.
     */
    private fun validate() {
        findViewById<XButton>(R.id.button_SendOTP).setReadOnly(findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).text.toString().isEmpty())
    }

    private fun forgetPassword() {
        val request = ForgetPasswordModel.Request()
        request.loginName = findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).text.toString().trim()
        // Both values come from the XApp singleton and stay null when there is no instance, info
        // or userInfo.
        request.projCustComCode = XApp.getInstance()?.info?.proj_custcom_code
        request.langFlag = XApp.getInstance()?.userInfo?.langFlag
        showLoadingProgress(this, supportFragmentManager)
        RegisterApi().forgetPassword(
            this, request,
            object :
                ApiAlertActivityListener<ForgetPasswordModel.Response>(this, TAG_API_FORGET_PASSWORD) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ForgetPasswordModel.Response?,
                    responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
                ) {
                    // Passes the reply data to the next screen; the loading progress is dismissed
                    // only after the start call.
                    start(ForgetChangePasswordActivity.newInstance(this@ForgetPasswordActivity, data), this@ForgetPasswordActivity, REQ_CHANGE_PASSWORD)
                    dismissLoadingProgress(this@ForgetPasswordActivity, this@ForgetPasswordActivity.supportFragmentManager)
                }
            }
        )
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        // Base handling runs first, then only the forget-password tag is resent; other tags fall
        // through to the empty branch.
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            TAG_API_FORGET_PASSWORD -> {
                forgetPassword()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setWidgetEvent, since the findViewById calls there look up views of this
        // layout.
        setContentView(R.layout.activity_forget_password_erp)
        setBackButtonText()
        setWidgetEvent()
    }
}
