/*
 * Lets a user set a new password after a forgot-password request, using a
 * ForgetPasswordModel.Response passed in the launching intent. The first forget-password entry
 * supplies the login name, reference OTP and possibly a prefilled OTP. Every edit to the OTP,
 * password or confirmation reruns validate, which gates the OK button. Pressing OK sends a
 * SetPasswordModel.Request with the password triple-DES encrypted. mForgetPassword is the shared
 * state: it is set from the intent on first create or from saved state on recreation, then read by
 * bindData and changePassword. Dismissing the success dialog calls finishAll, and a
 * connection-lost retry sends the request again.
 */
package com.brivitia.loginerp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.app.Dialog
import com.brivitia.erpmobile29.R
import kotlinx.android.synthetic.main.activity_forget_change_password_erp.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.setBackButtonText
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.tripleDESEncryption
import brivitia.common.widget.XInputPassword
import brivitia.common.widget.XInputText
import brivitia.registerapi.ForgetPasswordModel
import brivitia.registerapi.RegisterApi
import brivitia.registerapi.SetPasswordModel

class ForgetChangePasswordERPActivity : BaseActivity() ,  ApiDialog.OnApiAlertListener , AlertIntervalDialog.Listener.OnDialogDismiss{

    /**
     * Null until initial or onRestoreInstanceState sets it; while null, bindData binds nothing and
     * changePassword sends null refOTP and loginName.
     */
    private var mForgetPassword : ForgetPasswordModel.Response ? = null

    /**
     * Read from the intent on every access; it is true only for intents built by
     * newInstanceAutoSetOtp, which add EXT_FIX_OTP.
     */
    private val fixOtp : Boolean get() {
        return if ( intent != null ) {
            intent.getBooleanExtra(EXT_FIX_OTP, false)
        } else {
            false
        }
    }

    /**
     * Read only by initial; after that, mForgetPassword is the value the screen uses, so a
     * restored copy is not replaced by the intent's.
     */
    private val forgetPassword : ForgetPasswordModel.Response ? get() {
        return if ( intent != null ) {
            intent.getParcelableExtra<ForgetPasswordModel.Response>(EXT_FORGET_PASSWORD)
        } else {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_change_password_erp)
        setBackButtonText()
        setWidgetEvent()
        // On recreation initial is skipped, and onRestoreInstanceState restores mForgetPassword
        // and rebinds instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    private fun initial() {
        mForgetPassword = forgetPassword
        bindData()
    }

    private fun bindData() {
        if ( mForgetPassword != null ) {
            val oForgetPasswords : List<ForgetPasswordModel.Response.ForgetPassword> ? = mForgetPassword?.forgetPassword
            // Only the first element is used; a null or empty list gives null, so the labels and
            // OTP field are given null text.
            val oForgetPassword : ForgetPasswordModel.Response.ForgetPassword ? = if (oForgetPasswords != null && oForgetPasswords.isNotEmpty()) {
                oForgetPasswords.first()
            } else {
                null
            }
            textView_SendTo.text = oForgetPassword?.loginName
            textView_RefOTP.text = oForgetPassword?.refOTP
            // With fixOtp the field is read-only and keeps the OTP from the response; otherwise
            // any OTP in the response is still filled in but stays editable.
            inputText_OTP.setReadOnly(fixOtp)
            inputText_OTP.setText(oForgetPassword?.OTP)
            // OTP is already set: hide the OTP entry and show the user name label instead
            if (fixOtp ){
                textView_SubTitleChangePassword.setVisibility(View.GONE)
                inputText_OTP.setVisibility(View.GONE)
                textView_PrefixRefOTP.setVisibility(View.GONE)
                textView_RefOTP.setVisibility(View.GONE)
                // The prefix label becomes the user-name string followed by " : ".
                val sLoginName=getString(brivitia.pos.R.string.user_name)+" : "
                textView_PrefixSendTo.text=sLoginName
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a recreated activity rebind from saved state without reading the intent again.
        outState.putParcelable(SS_FORGET_PASSWORD,mForgetPassword)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // bindData runs before super.onRestoreInstanceState, so any view state the framework
        // restores is applied after this rebinding.
        mForgetPassword = savedInstanceState?.getParcelable(SS_FORGET_PASSWORD)
        bindData()
        super.onRestoreInstanceState(savedInstanceState)
    }

    private fun setWidgetEvent() {
        // Touching the scroll area hides the soft keyboard.
        scrollView?.setOnTouchHideKeyboardListener(this)

        // All three fields rerun validate after any change, so the OK button reflects the current
        // contents of all of them together.
        inputText_OTP.setXTextChangedListener(object : XInputText.XTextChangedListener{
            override fun beforeTextChanged(s: CharSequence? , start: Int , count: Int , after: Int) {
            }

            override fun onTextChanged(s: CharSequence? , start: Int , before: Int , count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }

        })

        inputText_Password.setXTextChangedListener(object : XInputPassword.XTextChangedListener{
            override fun beforeTextChanged(s: CharSequence? , start: Int , count: Int , after: Int) {
            }

            override fun onTextChanged(s: CharSequence? , start: Int , before: Int , count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }

        })

        inputText_ConfirmPassword.setXTextChangedListener(object : XInputPassword.XTextChangedListener{
            override fun beforeTextChanged(s: CharSequence? , start: Int , count: Int , after: Int) {
            }

            override fun onTextChanged(s: CharSequence? , start: Int , before: Int , count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validate()
            }

        })

        button_OK.setOnXClickListener {
            changePassword()
        }
    }

    // Enables the OK button only for a 6-digit OTP and a valid, confirmed password
    private fun validate() {
        // True means the OK button ends up disabled; any failed check sets it and none clears it.
        // For example, OTP "12345" fails the length-6 check even when both passwords match.
        var isReadOnly : Boolean = false
        if ( inputText_OTP.text.toString().length == 0 ) {
            isReadOnly = true
        }

        if ( inputText_OTP.text.toString().length != 6 ) {
            isReadOnly = true
        }

        if ( inputText_Password.text.isNullOrEmpty() ) {
            isReadOnly = true
        }

        // Uses the password widget's own validate rule; the error label on the next line follows
        // the same result, independent of the confirm field.
        if ( !inputText_Password.validate() ) {
            isReadOnly = true
        }

        textView_PasswordError?.setVisibility(if (inputText_Password.validate()) View.GONE else View.VISIBLE)
        // Compared untrimmed, while changePassword trims before sending: "abc " matches "abc " and
        // "abc" is what gets encrypted.
        if (inputText_Password.text.toString() != inputText_ConfirmPassword.text.toString()) {
            isReadOnly = true
        }

        button_OK.readOnly = isReadOnly
    }

    private fun changePassword() {
        // Same first-entry rule as bindData; refOTP and loginName come from the stored response,
        // not from the on-screen labels.
        val oForgetPasswordList : ForgetPasswordModel.Response.ForgetPassword ? = mForgetPassword?.forgetPassword?.firstOrNull()
        val oRequest = SetPasswordModel.Request()
        oRequest.langFlag = XApp.instance?.userInfo?.langFlag
        // Leading and trailing whitespace is removed before encryption.
        oRequest.password = inputText_Password.text.toString().trim().tripleDESEncryption()
        oRequest.refOTP = oForgetPasswordList?.refOTP
        oRequest.OTP = inputText_OTP.text.toString()
        // Falls back to an empty string when the app info or code is missing, whereas langFlag is
        // left null.
        oRequest.projCustComCode = XApp.instance?.info?.proj_custcom_code ?: ""
        oRequest.loginName = oForgetPasswordList?.loginName
        // The listener tag TAG_API_CHANGE_PASSWORD is what lets
        // onApiAlertDialogConnectionLostRightClick recognise this request and resend it.
        RegisterApi().setPassword(this, oRequest, object : ApiAlertActivityListener<SetPasswordModel.Response>(this, TAG_API_CHANGE_PASSWORD) {
            override fun alertSuccess(oResponse: ServiceResponse , data: SetPasswordModel.Response ? , responseAlert: BaseResponseAlert ? , cmdGrp3: BaseCmdGrp3 ?) {
                // Only the first alert is shown; with no alerts, both title and message are empty.
                val sAlertDisplay = responseAlert?.alerts?.firstOrNull()?.alertDisplay ?: ""
                val sTitle = responseAlert?.alerts?.firstOrNull()?.alertTitle ?: ""
                // Tagged TAG_DIALOG_SAVE_SUCCESS so that dismissing it is routed to finishAll in
                // onAlertIntervalDialogDismissClick.
                AlertIntervalDialog.Builder(sTitle,sAlertDisplay)
                    .setImageTop(brivitia.common.R.drawable.success)
                    .show(supportFragmentManager,TAG_DIALOG_SAVE_SUCCESS)
            }
        })
    }

    override fun onApiAlertDialogConnectionLostRightClick( oView : View? , sTag : String? , oDialog : Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(oView , sTag , oDialog)
        when( sTag ) {

            TAG_API_CHANGE_PASSWORD -> {
                // Rebuilds the request from the current field contents, so edits made after the
                // failure are included.
                changePassword()
            }

            else -> {
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick( oView: View?, sTag: String?, oDialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(oView, sTag, oDialog)
        when(sTag) {
            // Dismissals with other tags do nothing.
            TAG_DIALOG_SAVE_SUCCESS -> {
                finishAll()
            }
        }
    }

    companion object {
        /**
         * Adds no EXT_FIX_OTP, so fixOtp reads false and the OTP field stays editable.
         */
        fun newInstance(context: Context , forgetPassword : ForgetPasswordModel.Response ?) =  Intent().apply {
            this.setClass(context,ForgetChangePasswordERPActivity::class.java)
            putExtra(EXT_FORGET_PASSWORD,forgetPassword)
        }

        fun newInstanceAutoSetOtp(context: Context , forgetPassword: ForgetPasswordModel.Response?) =  Intent().apply {
            this.setClass(context,ForgetChangePasswordERPActivity::class.java)
            putExtra(EXT_FORGET_PASSWORD,forgetPassword)
            putExtra(EXT_FIX_OTP,true)
        }
    }
}

/**
 * File-private keys shared by the intent builders, saved state, the API listener and dialog
 * routing.
 */
private const val TAG_API_CHANGE_PASSWORD = "TAG_API_CHANGE_PASSWORD"

private const val EXT_FORGET_PASSWORD = "EXT_FORGET_PASSWORD"

private const val EXT_FIX_OTP = "EXT_FIX_OTP"

private const val SS_FORGET_PASSWORD = "SS_FORGET_PASSWORD"

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
