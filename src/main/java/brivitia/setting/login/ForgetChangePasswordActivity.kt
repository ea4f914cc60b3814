/*
 * Lets a user who asked to reset a forgotten password enter the OTP and a new password, then
 * submits them. The forget-password response arrives as an Intent extra built by newInstance and
 * is kept in mForgetPassword. That field is saved and restored as a Parcelable across recreation,
 * and it supplies the login name and OTP reference for both the display and the request. Every
 * text change in the three inputs reruns validate, which gates the OK button, and OK calls
 * changePassword. After that, callbacks route the outcome: dismissing the success dialog finishes
 * everything, the connection-lost retry resends the request, and the error dialogs close this
 * screen.
 */
package brivitia.setting.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import kotlinx.android.synthetic.main.activity_forget_change_password.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.setBackButtonText
import brivitia.common.utility.tripleDESEncryption
import brivitia.common.widget.XInputPassword
import brivitia.common.widget.XInputText
import brivitia.registerapi.ForgetPasswordModel
import brivitia.registerapi.RegisterApi
import brivitia.registerapi.SetPasswordModel
import brivitia.setting.R

/**
 * Identifies this API call so the connection-lost callback knows which request to resend.
 */
private const val TAG_API_CHANGE_PASSWORD = "TAG_API_CHANGE_PASSWORD"
/**
 * Matched in onAlertIntervalDialogDismissClick to tell the success dialog apart from other
 * dialogs.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

private const val EXT_FORGET_PASSWORD = "EXT_FORGET_PASSWORD"
private const val SS_FORGET_PASSWORD = "SS_FORGET_PASSWORD"

/** Change password page */
class ForgetChangePasswordActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener, AlertIntervalDialog.Listener.OnDialogDismiss {
    /**
     * Null when no extra was passed; bindData then shows nothing, and the request sends null
     * refOTP and loginName.
     */
    private var mForgetPassword: ForgetPasswordModel.Response? = null

    companion object {
        fun newInstance(
            context: Context,
            forgetPassword: ForgetPasswordModel.Response?
        ): Intent {
            return Intent().apply {
                setClass(context, ForgetChangePasswordActivity::class.java)
                putExtra(EXT_FORGET_PASSWORD, forgetPassword)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_change_password)
        setBackButtonText()
        setWidgetEvent()
        // Only a fresh start reads the model from the Intent. On recreation,
        // onRestoreInstanceState fills the field instead, and bindData is not run again.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the model so that restoring it does not depend on the Intent.
        outState.putParcelable(SS_FORGET_PASSWORD, mForgetPassword)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mForgetPassword =
            savedInstanceState?.getParcelable(SS_FORGET_PASSWORD)
    }

    /** Retrieve forget password from bundle */
    private fun getForgetPassword(): ForgetPasswordModel.Response? {
        return intent?.getParcelableExtra(EXT_FORGET_PASSWORD)
    }

    private fun initial() {
        mForgetPassword = getForgetPassword()
        bindData()
    }

    private fun setWidgetEvent() {
        // Only afterTextChanged does anything in each listener, so the button state follows every
        // edit.
        this@ForgetChangePasswordActivity.inputText_OTP.setXTextChangedListener(object :
            XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })
        this@ForgetChangePasswordActivity.inputText_Password.setXTextChangedListener(object :
            XInputPassword.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })
        this@ForgetChangePasswordActivity.inputText_ConfirmPassword.setXTextChangedListener(
            object :
                XInputPassword.XTextChangedListener {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    validate()
                }
            })


        // The click handler is attached without a readOnly check of its own; validate sets
        // readOnly on this button.
        this@ForgetChangePasswordActivity.button_OK.setOnXClickListener { changePassword() }
    }

    private fun validate() {

        this@ForgetChangePasswordActivity.textView_PasswordError?.apply {
            // The password error shows whenever inputText_Password.validate() fails, whatever the
            // OTP or the confirmation holds.
            visibility = if (!inputText_Password.validate()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The button stays read-only unless the OTP is exactly 6 characters, the password is
        // non-empty and passes validate, and the confirmation equals it. For example, OTP "12345"
        // keeps it read-only; OTP "123456" with a valid password "abc1" and confirmation "abc1"
        // enables it.
        button_OK.readOnly =
            !(inputText_OTP.text.toString().isNotEmpty()
                    && inputText_OTP.text.toString().length == 6
                    && inputText_Password.text.isNullOrEmpty()
                    .not() && inputText_Password.validate() && inputText_Password.text.toString() == inputText_ConfirmPassword.text.toString())
    }

    /** Change the password */
    private fun changePassword() {
        // Only the first entry of the forgetPassword list is used; an empty or null list makes
        // refOTP and loginName null.
        val forgetPassword = mForgetPassword?.forgetPassword?.firstOrNull()
        RegisterApi().apply {
            setPassword(
                this@ForgetChangePasswordActivity,
                SetPasswordModel.Request().apply {
                    langFlag = XApp.instance?.userInfo?.langFlag
                    // The password is trimmed before encryption, while validate compares the
                    // untrimmed texts; the OTP is sent untrimmed.
                    password = tripleDESEncryption(inputText_Password.text.toString().trim())
                    refOTP = forgetPassword?.refOTP
                    OTP = inputText_OTP.text.toString()
                    // Falls back to an empty string, unlike langFlag, which may be sent as null.
                    projCustComCode = XApp.instance?.info?.proj_custcom_code ?: ""
                    loginName = forgetPassword?.loginName
                },
                object : ApiAlertActivityListener<SetPasswordModel.Response>(
                    this@ForgetChangePasswordActivity,
                    TAG_API_CHANGE_PASSWORD
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: SetPasswordModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Title and message come from the first alert only, and each becomes an
                        // empty string when there is no alert.
                        val message =
                            responseAlert?.alerts?.firstOrNull()?.alertDisplay ?: ""
                        val title = responseAlert?.alerts?.firstOrNull()?.alertTitle ?: ""
                        AlertIntervalDialog.Builder(title, message)
                            .setImageTop(R.drawable.success)
                            .show(
                                this@ForgetChangePasswordActivity.supportFragmentManager,
                                TAG_DIALOG_SAVE_SUCCESS
                            )
                    }
                }
            )
        }
    }

    private fun bindData() {
        mForgetPassword?.also {
            val data = it.forgetPassword?.firstOrNull()
            textView_SendTo.setText(data?.loginName)
            textView_RefOTP.setText(data?.refOTP)
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            // Only the success dialog's tag triggers finishAll; any other tag just gets the super
            // handling.
            TAG_DIALOG_SAVE_SUCCESS -> {
                finishAll()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Retries only when the lost connection belonged to the change-password call, sending
            // the request again from the current input values.
            TAG_API_CHANGE_PASSWORD -> {
                changePassword()
            }
        }
    }

    /** Finish activity on okay clicked */
    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
        // Closes this screen after any alert error, whatever the tag.
        finish()
    }

    /** Finish activity on okay clicked */
    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
        // Also closes this screen after any service error, whatever the tag.
        finish()
    }
}
