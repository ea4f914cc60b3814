/*
 * Runs the first registration screen, where the user enters an email or phone number and a
 * password twice and submits them. Each field change calls validate(), which keeps the register
 * button read-only until the inputs pass. submitAPI() sends the login name, the
 * triple-DES-encrypted password and the contact type to RegisterApi. The response's registerIdx
 * picks the next screen: the OTP step, or the detail step. checkAgreement comes from the launching
 * Intent, survives recreation through the saved-state Bundle, and decides whether the agreement
 * dialog appears on a fresh start.
 */
package brivitia.register

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.Patterns
import android.view.View
import android.widget.ScrollView

import brivitia.common.activity.XActivity
import java.util.regex.Pattern

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.tripleDESEncryption
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputPassword
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.register.dialog.DialogAgreement
import brivitia.registerapi.RegisterApi
import brivitia.registerapi.UsrRegisterModel

/**
 * Request codes tell the child screens' results apart in onActivityResult and onFinishAll.
 */
private const val REQ_REGISTER_OTP = 1

private const val REQ_BARCODE_UQ = 2

private const val REQ_REGISTER_DETAIL = 3

private const val TAG_API_USR_REGISTER = "TAG_API_USR_REGISTER"

class RegisterActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    /**
     * Whether the agreement dialog may be shown; read from the Intent in onCreate and restored in
     * onRestoreInstanceState.
     */
    var checkAgreement: Boolean = false

    val TAG_DIALOG_AGREEMENT = "TAG_DIALOG_AGREEMENT"

    companion object {
        /**
         * Builds the Intent that opens this screen, storing checkAgreement under the same key
         * onCreate reads back.
         */
        fun newInstance(
            context: Context,
            checkAgreement: Boolean = false
        ): Intent {
            return Intent().apply {
                setClass(context, RegisterActivity::class.java)
                putExtra("checkAgreement", checkAgreement)
            }
        }
    }

    /**
     * Returns a color resource id, not a resolved color value.
     */
    override fun getDefaultStatusBarColor(): Int? {
        return R.color.color6
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)

        checkAgreement = intent.getBooleanExtra("checkAgreement", false)

        setWidgetEvent()

        // If the app instance or its device info is null, the interpolated value is the text
        // "null".
        val strVersion = "${getString(R.string.text_version_prefix)}${XApp.instance?.deviceInfo?.appVersion}"
        findViewById<XTextView>(R.id.textView_Version).setText(strVersion)

        // The dialog is shown only on a fresh start, so rotation or other recreation does not open
        // a second copy.
        if (savedInstanceState == null) {
            showDialogAgreement()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("checkAgreement", checkAgreement)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // getBoolean returns false when the key is absent, and the elvis covers a null Bundle.
        this.checkAgreement = savedInstanceState?.getBoolean("checkAgreement") ?: false
    }

    private fun checkEmail(input: String): Boolean {
        return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
                "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(input).matches()
    }

    /**
     * Uses Android's loose phone pattern, so digits with separators such as spaces or dashes can
     * also match.
     */
    private fun checkPhoneNumber(input: String): Boolean {
        return Patterns.PHONE.matcher(input).matches()
    }

    private fun setWidgetEvent() {
        // Touching the scroll area hides the soft keyboard.
        findViewById<ScrollView>(R.id.myScrollView).setOnTouchHideKeyboardListener(this)
        findViewById<XButton>(R.id.button_Register).setOnXClickListener {
            submitAPI()
        }

        findViewById<XTextView>(R.id.textView_Login).setOnClickListener(object: OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(BarcodeUqActivity::class.java, this@RegisterActivity, REQ_BARCODE_UQ)
            }
        })

        // All three inputs re-run validate() after each edit, so the button state always follows
        // the current text.
        findViewById<XInputText>(R.id.inputText_Email).setXTextChangedListener(object: XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        findViewById<XInputPassword>(R.id.inputText_Password).setXTextChangedListener(object: XInputPassword.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })

        // Shows or hides the password error label according to the flag passed by the password
        // widget's own check.
        findViewById<XInputPassword>(R.id.inputText_Password).setOnXTextValidateError { message, isError ->
            findViewById<XTextView>(R.id.textView_PasswordError)?.visibility = (if (isError) View.VISIBLE else View.GONE)
        }

        findViewById<XInputPassword>(R.id.inputText_ConfirmPassword).setXTextChangedListener(object: XInputPassword.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                validate()
            }
        })
    }

    /**
     * Shows the progress dialog before the call; the success path dismisses it. This method also
     * runs again as a retry from the connection-lost dialog.
     */
    private fun submitAPI() {
        showLoadingProgress(this, supportFragmentManager)

        // Only the encrypted password is sent and passed on to the next screens.
        val strPassword = tripleDESEncryption(findViewById<XInputPassword>(R.id.inputText_Password).text.toString())

        RegisterApi().usrRegister(
            this,
            UsrRegisterModel.Request().apply {
                this.loginName = findViewById<XInputText>(R.id.inputText_Email).text
                this.password = strPassword
                // The login name is always the raw input. The phone check comes first, so input
                // that matches it is sent as mobile and the email check is skipped; input matching
                // neither sets neither field.
                this.validateFlag = "Y"

                if (checkPhoneNumber(findViewById<XInputText>(R.id.inputText_Email).text ?: "")) {
                    this.mobile = findViewById<XInputText>(R.id.inputText_Email).text.toString()
                }
                else if (checkEmail(findViewById<XInputText>(R.id.inputText_Email).text ?: "")) {
                    this.email = findViewById<XInputText>(R.id.inputText_Email).text.toString()
                }
            },
            object: ApiAlertActivityListener<UsrRegisterModel.Response>(this, TAG_API_USR_REGISTER) {
                override fun alertSuccess(oResponse: ServiceResponse, data: UsrRegisterModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissLoadingProgress(this@RegisterActivity, supportFragmentManager)

                    val usrRegisterRes = data?.usrRegister?.firstOrNull()
                    // registerIdx 1 opens the OTP screen with the typed login name and the
                    // encrypted password. Any other value, including null when data or the list is
                    // empty, takes the else branch.
                    if(usrRegisterRes?.registerIdx == 1) {
                        start(
                            RegisterOTPActivity.newInstance(this@RegisterActivity, data, findViewById<XInputText>(R.id.inputText_Email).text.toString(), strPassword),
                            this@RegisterActivity,
                            REQ_REGISTER_OTP
                        )
                    }
                    else{
                        // Stores the returned registerIdx (possibly null) in the shared app info
                        // and saves it before opening the detail screen.
                        XApp.instance?.info?.registerIdx = usrRegisterRes?.registerIdx
                        XApp.updateInfo()

                        start(
                            Register2Activity.newInstance(this@RegisterActivity, data?.usrRegister?.firstOrNull(), strPassword),
                            this@RegisterActivity,
                            REQ_REGISTER_DETAIL
                        )
                    }
                }
            }
        )
    }

    /**
     * The button becomes read-only when any condition below is true. An empty field, a failed
     * password check, or a confirmation that differs from the password blocks submission. The last
     * condition accepts the login field if it has exactly 10 characters or passes checkEmail. For
     * example, "0812345678" (10 characters) passes without the email check, while "abc" fails both
     * tests.
     */
    private fun validate() {
        findViewById<XButton>(R.id.button_Register).setReadOnly(
            findViewById<XInputText>(R.id.inputText_Email).text.toString().length == 0 ||
                    findViewById<XInputPassword>(R.id.inputText_Password).text.toString().length == 0 ||
                    findViewById<XInputPassword>(R.id.inputText_ConfirmPassword).text.toString().length == 0 ||
                    findViewById<XInputPassword>(R.id.inputText_Password).validate() == false ||
                    findViewById<XInputPassword>(R.id.inputText_ConfirmPassword).text != findViewById<XInputPassword>(R.id.inputText_Password).text ||
                    (findViewById<XInputText>(R.id.inputText_Email).text?.length != 10 && !checkEmail(findViewById<XInputText>(R.id.inputText_Email).text ?: ""))
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the detail screen returns OK, all three fields are cleared so this screen starts
        // empty if the user comes back to it.
        if (requestCode == REQ_REGISTER_DETAIL && resultCode == RESULT_OK) {
            findViewById<XInputText>(R.id.inputText_Email).setText("")
            findViewById<XInputPassword>(R.id.inputText_Password).setText("")
            findViewById<XInputPassword>(R.id.inputText_ConfirmPassword).setText("")
        }
    }

    /**
     * Only RESULT_FINISH_ALL is handled; any other result code is ignored here and does not reach
     * super.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            when (requestCode) {
                // When the OTP or barcode flow asks to finish everything, this screen passes the
                // child's data up as RESULT_OK and closes itself, so the request continues to the
                // previous activity.
                REQ_REGISTER_OTP -> {
                    setResult(RESULT_OK, data)
                    finish()
                }
                REQ_BARCODE_UQ -> {
                    setResult(RESULT_OK, data)
                    finish()
                }
                else -> super.onFinishAll(requestCode, resultCode, data)
            }
        }
    }

    /**
     * These dialog callbacks pass straight to BaseActivity; only the connection-lost right button
     * below adds behavior.
     */
    override fun onApiAlertDialogAlertMessageClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogErrorDismiss(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
        // A retry applies only to dialogs tagged with the register call, and it resubmits the
        // current field contents.
        when (tag) {
            TAG_API_USR_REGISTER -> submitAPI()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, alert, cmdGrp3)
    }

    /**
     * Both conditions must hold: the launcher must have asked for the check, and the stored
     * acceptance must not be true. A null app instance or preferences object counts as not
     * accepted.
     */
    fun showDialogAgreement() {
        if(checkAgreement) {
            if (XApp.instance?.agreementPreferences?.acceptAgreement != true) {
                DialogAgreement.newInstance(true).show(supportFragmentManager, TAG_DIALOG_AGREEMENT)
            }
        }
    }
}
