/*
 * Collects the old, new and confirmed passwords, then hands off to ChangePasswordOTPActivity.
 * Every edit in any of the three fields reruns validate, which keeps the Confirm button read-only
 * until the input passes its checks. Pressing Confirm builds a request from the fields and the
 * app's stored info, shows a progress dialog and calls RegisterApi.changePasswordOTP. On success
 * the next screen receives both the request and the response.
 */
package brivitia.register

import android.os.Bundle
import android.text.Editable
import android.view.View
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.tripleDESEncryption
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputPassword
import brivitia.common.widget.XTextView
import brivitia.registerapi.ChangePasswordOTPModel
import brivitia.registerapi.RegisterApi

private const val REQ_CHANGE_PASSWORD_OTP = 0
private const val TAG_API_CHANGE_PASSWORD_OTP = "TAG_API_CHANGE_PASSWORD_OTP"

class ChangePasswordActivity : BaseActivity() {

    /**
     * Both passwords are trimmed of surrounding whitespace and then passed through
     * tripleDESEncryption before sending. The customer code comes from XApp info and the language
     * flag from XApp userInfo, so both are null when XApp.getInstance() returns null.
     */
    private fun changePasswordOTP() {
        val request = ChangePasswordOTPModel.Request().apply {
            val info = XApp.getInstance()?.info
            val userInfo = XApp.getInstance()?.userInfo
            oldPassword = findViewById<XInputPassword>(R.id.inputText_OldPassword).text?.trim()?.toString()
                    .tripleDESEncryption()
            projCustComCode = info?.proj_custcom_code
            langFlag = userInfo?.langFlag
            newPassword = findViewById<XInputPassword>(R.id.inputText_NewPassword)?.text?.trim()?.toString()
                    .tripleDESEncryption()
        }
        showLoadingProgress(
                this@ChangePasswordActivity,
                supportFragmentManager
        )
        RegisterApi().changePasswordOTP(this, request, object : ApiAlertActivityListener<ChangePasswordOTPModel.Response>
        (this@ChangePasswordActivity, TAG_API_CHANGE_PASSWORD_OTP) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ChangePasswordOTPModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // The OTP screen receives both the request just sent and the response data, and it
                // is started with REQ_CHANGE_PASSWORD_OTP. The progress dialog is dismissed only
                // after that start call.
                start(ChangePasswordOTPActivity.newInstance(this@ChangePasswordActivity,
                        request, data), this@ChangePasswordActivity, REQ_CHANGE_PASSWORD_OTP
                )
                dismissLoadingProgress(
                        this@ChangePasswordActivity,
                        supportFragmentManager
                )
            }
        })
    }

    /**
     * The three watchers act only in afterTextChanged, so the button state is recomputed after
     * each change to any field. The Confirm click calls changePasswordOTP directly and relies on
     * the read-only state that validate has set.
     */
    private fun setWidgetEvent() {
        findViewById<XInputPassword>(R.id.inputText_OldPassword).setXTextChangedListener(object :
                XInputPassword.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })
        findViewById<XInputPassword>(R.id.inputText_NewPassword).setXTextChangedListener(object :
                XInputPassword.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })
        findViewById<XInputPassword>(R.id.inputText_ConfirmNewPassword).setXTextChangedListener(object :
                XInputPassword.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            changePasswordOTP()
        }
    }

    /**
     * readOnly starts false and any failing check sets it to true, so every check must pass for
     * the button to be enabled. The old and new fields must be non-empty, the new password's own
     * validate must return true, and the confirm field must be non-empty. For example, if old is
     * "a" and new is valid but confirm is empty, the button stays read-only.
     */
    private fun validate() {
        var readOnly = false
        if (findViewById<XInputPassword>(R.id.inputText_OldPassword)?.text.isNullOrEmpty()) {
            readOnly = true
        }
        if (findViewById<XInputPassword>(R.id.inputText_NewPassword)?.text.isNullOrEmpty())
            readOnly = true

        if (findViewById<XInputPassword>(R.id.inputText_NewPassword).validate() == false) {
            readOnly = true
        }

        // The error text depends only on the new password's validate result. It shows whenever
        // that result is not true, whatever the other fields hold.
        findViewById<XTextView>(R.id.textView_PasswordError)?.visibility =
                if (findViewById<XInputPassword>(R.id.inputText_NewPassword).validate() == true)
                    View.GONE
                else
                    View.VISIBLE

        if (findViewById<XInputPassword>(R.id.inputText_ConfirmNewPassword)?.text.isNullOrEmpty())
            readOnly = true

        if (findViewById<XInputPassword>(R.id.inputText_NewPassword).text != findViewById<XInputPassword>(R.id.inputText_ConfirmNewPassword)?.text)
            readOnly = true
        findViewById<XButton>(R.id.button_Confirm)?.setReadOnly(readOnly)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        setDefaultToolbar(
                getString(R.string.change_password)
        )

        setWidgetEvent()
        // Runs once at start, so the button's state matches the fields' initial content before any
        // edit.
        validate()
    }
}
