/*
 * Runs the one-time password step of sign-up. On first creation it sends a user-register request
 * built from the intent extras, then shows the reference from the reply and the address the code
 * was sent to. The OK button is enabled only when the typed code is exactly six characters.
 * Submitting sends an activation with that code and the shown reference, copies details from the
 * reply into the app info, and shows an uncancelable dialog whose button closes the flow with
 * login extras. Resend fetches a new reference, connection-lost retries repeat resend or
 * activation by tag, and error or service-error clicks close the screen.
 */
package brivitia.register

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.Patterns
import android.view.View
import java.util.regex.Pattern
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setBackButtonText
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.registerapi.BlueFlagUsrActivateModel
import brivitia.registerapi.RegisterApi
import brivitia.registerapi.ResendOTPModel
import brivitia.registerapi.UsrActivateModel
import brivitia.registerapi.UsrRegisterModel

private const val EXT_USR_REGISTER: String = "EXT_USR_REGISTER"
private const val EXT_USR_PASSWORD: String = "EXT_USR_PASSWORD"
private const val EXT_SEND_TO: String = "EXT_SEND_TO"

private const val TAG_DIALOG_SUBMIT_ACTIVE: String = "TAG_DIALOG_SUBMIT_ACTIVE"

private const val TAG_API_USR_REGISTER: String = "TAG_API_USR_REGISTER"

private const val TAG_API_USR_ACTIVATE: String = "TAG_API_USR_ACTIVATE"

private const val TAG_API_RESEND_OTP: String = "TAG_API_RESEND_OTP"

class RegisterOTPActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog.Listener.OnButtonClick {

    companion object {

        /**
         * sendTo is used only for display, and setUI reads it back; the password is read back by
         * getPassword.
         */
        fun newInstance(context: Context, dataRegister: UsrRegisterModel.Response?, sendTo: String, password: String?): Intent {
            val intent = Intent()
            intent.setClass(context, RegisterOTPActivity::class.java)
            intent.putExtra("EXT_USR_REGISTER", dataRegister)
            intent.putExtra("EXT_SEND_TO", sendTo)
            intent.putExtra("EXT_USR_PASSWORD", password)
            return intent
        }
    }

    /**
     * dataRegister is the data the previous screen passed in and the source of usrRegister's
     * request. mRegister is the register reply, which holds the registerId, reference and
     * loginName that later calls use.
     */
    var dataRegister: UsrRegisterModel.Response? = null
    var dataPassword: String? = null

    var mRegister: UsrRegisterModel.Response? = null
    var mActivate: UsrActivateModel.Response? = null
    var mBlueFlagUsrActivate: BlueFlagUsrActivateModel.Response? = null

    private fun checkEmail(input: String): Boolean {
        val regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
        return Pattern.compile(regex).matcher(input).matches()
    }

    /**
     * Full match against Android's Patterns.PHONE.
     */
    private fun checkPhoneNumber(input: String): Boolean {
        return Patterns.PHONE.matcher(input).matches()
    }

    internal fun getPassword(): String? {
        return this.intent.getStringExtra("EXT_USR_PASSWORD")
    }

    /**
     * Returns null when the activity has no intent.
     */
    internal fun getUsrRegister(): UsrRegisterModel.Response? {
        val data = this.intent
        if (data != null) {return data.getParcelableExtra("EXT_USR_REGISTER") }
        else {return null}
    }

    private fun initial() {
        // The progress is dismissed only in the onNext that usrRegister runs on success, after
        // setUI.
        progress {
            dataPassword = getPassword()
            dataRegister = getUsrRegister()
            usrRegister { setUI();dismissProgress() }
        }
    }

    private fun reCallOtp() {
        // Until the register reply is in mRegister, tapping resend does nothing.
        val dataRegister = mRegister?.usrRegister?.firstOrNull()
        if (dataRegister != null) {
            showLoadingProgress(this, this.supportFragmentManager)
            val api = RegisterApi()
            val request = ResendOTPModel.Request()
            request.registerId = dataRegister.registerId
            // On success the new reference is shown and the loading progress closes. The
            // TAG_API_RESEND_OTP tag lets a connection-lost retry call this method again.
            api.resendOTP(this, request, object : ApiAlertActivityListener<ResendOTPModel.Response>(this, "TAG_API_RESEND_OTP") {
                override fun alertSuccess(oResponse: ServiceResponse, data: ResendOTPModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    val view = data?.resendOTP?.firstOrNull()
                    // Kept in mRegister too, so setUI shows it again after a recreation.
                    dataRegister.refOTP = view?.refOTP
                    findViewById<XTextView>(R.id.textView_RefOTP).text = view?.refOTP
                    dismissLoadingProgress(this@RegisterOTPActivity, this@RegisterOTPActivity.supportFragmentManager)
                }
            })
        }
    }

    private fun setEvent() {
        findViewById<XButton>(R.id.button_OK).setOnXClickListener {
            submitActive()
        }
        findViewById<XTextView>(R.id.textView_RequestNewOTP).setOnClickListener {
            reCallOtp()
        }
        // Re-checks the code after every edit, so the OK button follows the current text.
        findViewById<XInputText>(R.id.inputText_OTP).setXTextChangedListener(
                object : XInputText.XTextChangedListener {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        this@RegisterOTPActivity.validate()
                    }
                }
        )
    }

    internal fun setUI() {
        // Shows nothing until mRegister holds a first entry.
        val dataRegister = mRegister?.usrRegister?.firstOrNull()
        if (dataRegister != null) {
            findViewById<XTextView>(R.id.textView_RefOTP).text = dataRegister.refOTP
            findViewById<XTextView>(R.id.textView_SendTo).text = this.intent.getStringExtra("EXT_SEND_TO")
        }
    }

    private fun submitActive() {
        showLoadingProgress(this, this.supportFragmentManager)
        val dataRegister = mRegister?.usrRegister?.firstOrNull()
        if (dataRegister != null) {
            val api = RegisterApi()
            val request = BlueFlagUsrActivateModel.Request()
            request.registerId = dataRegister.registerId
            request.apvFlag = "Y"
            request.activeTyp = "N"
            request.usrName = dataRegister.loginName
            // The reference sent is the one on the label; reCallOtp and setUI keep it equal to the
            // one in mRegister.
            request.refOTP = findViewById<XTextView>(R.id.textView_RefOTP).text.toString()
            request.oTP = findViewById<XInputText>(R.id.inputText_OTP).text
            // The TAG_API_USR_ACTIVATE tag lets a connection-lost retry run submitActive again.
            api.blueFlagUsrActivate(this, request, object : ApiAlertActivityListener<BlueFlagUsrActivateModel.Response>(this, "TAG_API_USR_ACTIVATE") {
                override fun alertSuccess(oResponse: ServiceResponse, data: BlueFlagUsrActivateModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mBlueFlagUsrActivate = data
                    val dataActivate = mBlueFlagUsrActivate?.blueFlagUsrActivate?.firstOrNull()
                    // The app info is updated only when the reply has an entry. Missing names
                    // become empty strings, and the dialog below shows in either case with the
                    // first alert's text.
                    if (dataActivate != null) {
                        XApp.instance?.info?.registerIdx = dataRegister.registerIdx
                        XApp.instance?.info?.chName = dataActivate.chName ?: ""
                        XApp.instance?.info?.proj_custcom_code = dataActivate.projCustComCode ?: ""
                        XApp.instance?.info?.proj_custcom_name = dataActivate.projCustComName ?: ""
                        XApp.updateInfo()
                    }

                    dismissLoadingProgress(this@RegisterOTPActivity, this@RegisterOTPActivity.supportFragmentManager)

                    // Because the dialog cannot be cancelled, its button is the way forward, and
                    // its tag routes the click to onAlertDialogButtonClick.
                    AlertDialog.Builder("", responseAlert?.alerts?.firstOrNull()?.alertDisplay)
                            .setIsCancelable(false)
                            .show(this@RegisterOTPActivity.supportFragmentManager, "TAG_DIALOG_SUBMIT_ACTIVE")

                }
            })
        }
    }

    internal fun usrRegister(onNext: () -> Unit) {
        // A login that passes the phone check goes into mobile and is never tested as email; one
        // that passes neither check goes into neither field. validateFlag is always N here.
        val view = dataRegister?.usrRegister?.firstOrNull()
        val request = UsrRegisterModel.Request()
        request.loginName = view?.loginName
        request.password = dataPassword
        request.validateFlag = "N"
        if (checkPhoneNumber(view?.loginName ?: "")) {
            request.mobile = view?.loginName
        } else if (checkEmail(view?.loginName ?: "")) {
            request.email = view?.loginName
        }
        val api = RegisterApi()
        // Only success is handled here: mRegister is stored, then onNext runs.
        api.usrRegister(this, request, object : ApiAlertActivityListener<UsrRegisterModel.Response>(this, "TAG_API_USR_REGISTER") {
            override fun alertSuccess(oResponse: ServiceResponse, data: UsrRegisterModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mRegister = data
                onNext()
            }
        })
    }

    private fun validate() {
        // Example: 12345 keeps OK read-only and 123456 enables it. Any six characters pass, digits
        // or not.
        val OTP = findViewById<XInputText>(R.id.inputText_OTP).text.toString()
        findViewById<XButton>(R.id.button_OK).setReadOnly(OTP.isEmpty() || OTP.length != 6)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_otp)
        setBackButtonText()
        // initial runs only on first creation, while setEvent runs on every creation so the
        // listeners come back after recreation too.
        if (savedInstanceState == null) {
            initial()
        }
        setEvent()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        dataPassword = savedInstanceState?.getString("dataPassword")
        // Each field is parsed on its own. Missing or bad JSON makes only that field null.
        dataRegister = try {gsonCreate().fromJson(savedInstanceState?.getString("dataRegister"), UsrRegisterModel.Response::class.java)} catch (e: Exception) {null}
        mRegister = try {gsonCreate().fromJson(savedInstanceState?.getString("mRegister"), UsrRegisterModel.Response::class.java)} catch (e: Exception) {null}
        mActivate = try {gsonCreate().fromJson(savedInstanceState?.getString("mActivate"), UsrActivateModel.Response::class.java)} catch (e: Exception) {null}
        mBlueFlagUsrActivate = try {gsonCreate().fromJson(savedInstanceState?.getString("mBlueFlagUsrActivate"), BlueFlagUsrActivateModel.Response::class.java)} catch (e: Exception) {null}
        // The labels do not keep their text, and submitActive reads the reference from its label.
        setUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("dataPassword", dataPassword)
        outState.putString("dataRegister", gsonCreate().toJson(dataRegister))
        outState.putString("mRegister", gsonCreate().toJson(mRegister))
        outState.putString("mActivate", gsonCreate().toJson(mActivate))
        outState.putString("mBlueFlagUsrActivate", gsonCreate().toJson(mBlueFlagUsrActivate))
    }

    override fun getDefaultStatusBarColor(): Int? {
        return R.color.color6
    }

    override fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog.Listener.OnButtonClick>.onAlertDialogButtonClick(v, tag, dialog)
        // Only TAG_DIALOG_SUBMIT_ACTIVE acts. finishAll receives the login name and password from
        // the activation reply with auto-login set, using empty strings when the reply has no
        // entry.
        when (tag) {
            "TAG_DIALOG_SUBMIT_ACTIVE"    -> {
                val intent = Intent()
                val dataActivate = mBlueFlagUsrActivate?.blueFlagUsrActivate?.firstOrNull()
                intent.putExtra("LOGIN_USERNAME", dataActivate?.loginName ?: "")
                intent.putExtra("LOGIN_PASSWORD", dataActivate?.password ?: "")
                intent.putExtra("LOGIN_AUTO_LOGIN_FLAG", true)
                this@RegisterOTPActivity.finishAll(intent)
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // After an API error alert is clicked, the screen closes.
        this.finish()
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // A retry after lost connection is routed by the tag of the failed call. Only resend and
        // activation are repeated here.
        when (tag) {
            "TAG_API_RESEND_OTP"    -> reCallOtp()
            "TAG_API_USR_ACTIVATE"  -> submitActive()
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A service error also closes the screen once it is clicked.
        this.finish()
    }

}
