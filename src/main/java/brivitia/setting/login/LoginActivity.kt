/*
 * Runs the login screen: after an optional agreement dialog, it either logs in automatically with
 * a username and an already-encrypted password taken from the launching intent, or waits for the
 * user to type credentials. callLogin builds a LoginModel request with device details and sends it
 * through AuthenticationApi. On success it opens SettingGlobalSessionActivity with request code 3;
 * on alert 1392 it stores the session user, calls RegisterApi.forgetPassword and opens
 * ForgetChangePasswordActivity with request code 2. onActivityResult turns those child results
 * into this screen's own result, either finishing with RESULT_OK or clearing the password field.
 * Methods share mPasswordBYPass, checkAgreement and the tap-timing fields used on the version
 * label.
 */
package brivitia.setting.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import androidx.fragment.app.DialogFragment
import brivitia.authenticationapi.AuthenticationApi
import brivitia.common.activity.BaseActivity
import brivitia.common.activity.XActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.LoginModel
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.keyBackDown
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toast
import brivitia.common.utility.tripleDESEncryption
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputPassword
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.register.dialog.DialogAgreement
import brivitia.registerapi.ForgetPasswordModel
import brivitia.registerapi.RegisterApi
import brivitia.setting.R
import brivitia.setting.activity.SettingGlobalSessionActivity

/**
 * Also acts as the listener for API alert dialogs and for the agreement dialog, so dismissing that
 * dialog continues the start-up flow here.
 */
class LoginActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    DialogAgreement.OnItemClickListener {

    /**
     * Holds the password from the intent for auto-login; callLogin sends it unchanged instead of
     * reading and encrypting the password field. Every manual submit sets it back to null so the
     * typed password takes over.
     */
    private var mPasswordBYPass: String? = null
    private var mApvFlag: String? = null
    /**
     * Decides whether showDialogAgreement may show the agreement dialog; it is read from the
     * intent in onCreate and carried across recreation through the saved state.
     */
    var checkAgreement = false

    fun checkSession(): Boolean
    {
        return false
    }

    //region :: base override

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * The start-up flow pauses while the agreement dialog is open and resumes here, so auto-login
     * runs only after the dialog closes.
     */
    override fun onDialogAgreementDismiss(dialog: Dialog?) {
        initial()
    }

    //endregion

    //region :: lifecycle override

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // On recreation this value is overwritten in onRestoreInstanceState, which Android calls
        // after onCreate, with the value saved in onSaveInstanceState.
        checkAgreement = this.intent.getBooleanExtra("checkAgreement", false)

        // Listeners are attached before any login attempt, so field watchers and buttons are
        // active by the time initial or callLogin runs.
        setWidgetEvent()

        // A first launch goes through the agreement check and then initial. A recreated activity
        // skips both and calls callLogin directly, which returns early unless the username field
        // has text and a password is available.
        if (savedInstanceState == null) {
            showDialogAgreement()
        } else {
            callLogin()
        }

        // The string template prints "null" after the prefix when XApp or its device info is null.
        val version =
            "${getString(R.string.text_version_prefix)}${XApp.getInstance()?.deviceInfo?.appVersion}"
        val textViewVersion = this.findViewById<XTextView>(R.id.textView_Version)
        textViewVersion!!.setText(version)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with onRestoreInstanceState so the agreement flag survives recreation.
        outState.putBoolean("checkAgreement", checkAgreement)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A null bundle gives false.
        checkAgreement = savedInstanceState?.getBoolean("checkAgreement") ?: false
    }

    // request code 2: forget-change password screen, 3: global session screen
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 2 is the password-change screen. A FINISH_ALL result closes this screen with
        // RESULT_OK. Any other result clears the user info that setSessionUser wrote before that
        // screen opened.
        if (requestCode == 2) {
            if (resultCode == XActivity.RESULT_FINISH_ALL) {
                setResult(RESULT_OK)
                finish()
            } else {
                XApp.clearUserInfo()
            }
        }
        if (requestCode == 3) {
            // Any result other than OK or FINISH_ALL, such as backing out of the session screen,
            // empties the password field so the user must type it again. Otherwise the child's
            // isFromSettingShopType flag is passed on.
            if (resultCode != RESULT_OK && resultCode != XActivity.RESULT_FINISH_ALL) {
                this.findViewById<XInputPassword>(R.id.inputText_Password).text = ""
            } else {
                val intent = Intent()
                intent.putExtra(
                    "isFromSettingShopType",
                    data?.getBooleanExtra("isFromSettingShopType", false)
                )
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        // On FINISH_ALL the return stops the method from touching the password field after finish;
        // any other result clears it.
        if (requestCode == 4) {
            if (resultCode == XActivity.RESULT_FINISH_ALL) {
                setResult(RESULT_OK)
                finish()
                return
            }
            this.findViewById<XInputPassword>(R.id.inputText_Password).text = ""
        }
    }

    //endregion

    //region :: variable

    val TAG_DIALOG_AGREEMENT = "TAG_DIALOG_AGREEMENT"
    /**
     * Counts taps on the version label that each follow the previous tap by less than 250 ms.
     */
    private var clickCount: Long = 0
    /**
     * The previous and current tap times in milliseconds; their difference decides whether a tap
     * continues the run.
     */
    private var lastTouchTime: Long = 0
    private var currentTouchTime: Long = 0

    //endregion

    //region :: method

    private fun initial() {
        // autoLoginFlag is nullable, so comparing with true treats a missing intent the same as
        // false.
        if (autoLoginFlag == true) {
            val userName = userName
            // Kept so callLogin can send it in place of the password field.
            mPasswordBYPass = password
            // The username is written into the field because callLogin reads the username only
            // from there.
            this.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo)
                .setText(userName)
            callLogin()
        }
    }

    /**
     * Validates the inputs, picks the password source, sends the login request and routes the
     * response to either the session screen or the password-change flow. It is also the retry
     * target for connection-lost dialogs.
     */
    private fun callLogin() {
        // An empty username aborts silently, before any progress indicator is shown.
        if (this.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).getText()
                .toString().length == 0
        ) {
            return
        }

        val userName =
            this.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).getText().toString()
        var password: String? = ""
        // The auto-login password is used exactly as received, with no trimming or encryption.
        if (autoLoginFlag == true && !mPasswordBYPass.isNullOrEmpty()) {
            password = mPasswordBYPass!!
        } else {
            // With no bypass password, an empty password field aborts silently.
            if (this.findViewById<XInputPassword>(R.id.inputText_Password)
                    .text.isNullOrEmpty()
            ) {
                return
            }

            password =
                this.findViewById<XInputPassword>(R.id.inputText_Password).text.toString()
            // The trim removes every character up to and including space from both ends, so "
            // abc\n" becomes "abc" before it goes to tripleDESEncryption.
            password = tripleDESEncryption(password.trim { it <= ' ' })
        }

        // Each response path below dismisses this indicator before moving on.
        showLoadingProgress(this, this.supportFragmentManager)

        //login
        val api = AuthenticationApi()
        val request = LoginModel.Request()
        request.username = userName
        request.password = password
        val hardwareInfo = LoginModel.Request.HardwareInfo()
        hardwareInfo.brandName = XApp.getInstance()?.deviceInfo?.brand
        hardwareInfo.ipAddress = XApp.getInstance()?.deviceInfo?.ip
        hardwareInfo.deviceTypIdx = 2
        hardwareInfo.macAddress = XApp.getInstance()?.deviceInfo?.deviceId
        hardwareInfo.deviceName = XApp.getInstance()?.deviceInfo?.deviceName
        hardwareInfo.osVersion = XApp.getInstance()?.deviceInfo?.osVersion
        hardwareInfo.productModel = XApp.getInstance()?.deviceInfo?.product
        request.hardwareInfo = hardwareInfo
        // Falls back to an empty string when XApp or its info is null. The device fields above
        // stay null in that case.
        request.corporateCode = (XApp.getInstance()?.info?.proj_custcom_code ?: "")

        // The tag "TAG_LOGIN" is what onApiAlertDialogConnectionLostRightClick matches to retry
        // this call.
        api.login(this, request,
            object :
                ApiAlertActivityListener<LoginModel.Response>(this, "TAG_LOGIN") {


                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: LoginModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {

                    dismissLoadingProgress(this@LoginActivity, supportFragmentManager)

                    // Request code 3 sends the session screen's result to the matching branch of
                    // onActivityResult.
                    start(
                        SettingGlobalSessionActivity.newInstance(
                            this@LoginActivity,
                            data
                        ), this@LoginActivity, 3
                    )

                }

                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: LoginModel.Response?,
                    title: String?,
                    message: String?,
                    alertItems: BaseResponseAlert?,
                    groups: BaseCmdGrp3?,
                    alertType: String?,
                ) {
                    dismissLoadingProgress(this@LoginActivity, supportFragmentManager);

                    // Only the first alert is checked. A null alerts list gives a null id and
                    // default handling; first() throws on an empty but non-null list.
                    var alertId = alertItems?.alerts?.first()?.alertId;

                    // alert 1392: the password has to be changed before logging in
                    if (alertId != 1392) {
                        // Every alert other than 1392 gets the listener's default handling and
                        // ends the flow here.
                        super.alertMessage(oResponse,
                            data,
                            title,
                            message,
                            alertItems,
                            groups,
                            alertType);
                        return;
                    }

                    // The user info is filled from the login response before the password flow
                    // starts; onActivityResult clears it again unless the change screen returns
                    // FINISH_ALL.
                    setSessionUser(data);

                    var request = ForgetPasswordModel.Request();
                    // The login name is read again from the field and trimmed, so it matches what
                    // was sent at login apart from surrounding spaces.
                    request.loginName = this@LoginActivity.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).getText().toString().trim();
                    request.projCustComCode = XApp.getInstance()?.info?.proj_custcom_code;
                    request.langFlag = XApp.getInstance()?.userInfo?.langFlag;

                    // A connection-lost retry under "TAG_SET_PASSWORD" re-runs callLogin from the
                    // start, not only this call.
                    RegisterApi().forgetPassword(this@LoginActivity,
                        request, object : ApiAlertActivityListener<ForgetPasswordModel.Response>(this@LoginActivity, "TAG_SET_PASSWORD"){

                            override fun alertSuccess(
                                oResponse: ServiceResponse,
                                data: ForgetPasswordModel.Response?,
                                responseAlert: BaseResponseAlert?,
                                cmdGrp3: BaseCmdGrp3?
                            ) {
                                dismissLoadingProgress(this@LoginActivity, supportFragmentManager);
                                // Request code 2 routes the password-change result to its branch
                                // in onActivityResult.
                                start(ForgetChangePasswordActivity.newInstance(this@LoginActivity, data), this@LoginActivity, 2);

                            }

                        });

                }

            })

    }

    /**
     * Copies the first entry of each list in the login response into the app-wide user info, then
     * persists it with XApp.updateUserInfo. A null or empty list sets the matching fields to null,
     * overwriting earlier values. If XApp or its user info is null, nothing is copied, but
     * updateUserInfo is still called.
     */
    fun setSessionUser(data: LoginModel.Response?) {
        var license = data?.license?.firstOrNull();
        var company = data?.company?.firstOrNull();
        var department = data?.department?.firstOrNull();
        var level = data?.level?.firstOrNull();
        XApp.getInstance()?.userInfo?.let {
            it.usrId = license?.usrId
            it.usrName = license?.usrName
            it.usrRoleIdx = license?.usrRoleIdx;
            it.comId = company?.comId
            it.deviceId = company?.deviceId
            // The company name comes from the license entry, not from the company entry.
            it.comName = license?.comName
            it.depId = department?.depId
            it.depName = department?.depName
            it.shopId = department?.shopId
            it.levelId = level?.levelId
            it.levelName = level?.levelName
            var session = data?.session?.firstOrNull();
            it.sessionId = session?.sessionId;
            // The device id is stored as macAddress, the same mapping the login request uses.
            it.macAddress = XApp.getInstance()?.deviceInfo?.deviceId
            it.personId = license?.personId;
        }
        XApp.updateUserInfo()

    }

    /**
     * Returns null only when there is no intent; a missing extra also gives null.
     */
    private val userName: String?
        get() {
            val intent: Intent? = getIntent()
            if (intent != null) {
                return intent.getStringExtra("ARG_USER_NAME")
            }
            return null
        }

    private val password: String?
        get() {
            val intent: Intent? = getIntent()
            if (intent != null) {
                return intent.getStringExtra("ARG_PASS_WORD_ENC")
            }
            return null
        }

    /**
     * Returns null only when there is no intent; a missing extra gives false.
     */
    private val autoLoginFlag: Boolean?
        get() {
            val intent: Intent? = getIntent()
            if (intent != null) {
                return intent.getBooleanExtra("ARG_AUTO_LOGIN_FLAG", false)
            }
            return null
        }

    /**
     * Wires the inputs and buttons: edits re-run validate, and Enter, IME Done and the login
     * button each submit. The forgot-password link and the hidden version-tap reset are also set
     * up here.
     */
    private fun setWidgetEvent() {
        this.findViewById<XTextView>(R.id.textView_ForgetPassword)
            .setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // onActivityResult has no branch for code 1, so this screen's result goes only
                    // to the superclass.
                    start(ForgetPasswordActivity::class.java, this@LoginActivity, 1)
                }
            })

        this.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo)
            .setXTextChangedListener(object : XInputText.XTextChangedListener {
                override fun beforeTextChanged(
                    s: CharSequence?, start: Int,
                    count: Int, after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int,
                    before: Int, count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Each edit re-evaluates whether the login button is read-only.
                    validate()
                }
            })

        this.findViewById<XInputPassword>(R.id.inputText_Password)
            .setXTextChangedListener(object : XInputPassword.XTextChangedListener {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    validate()
                }
            })

        // Enter or IME Done submits only when both fields have text. Clearing mPasswordBYPass
        // makes callLogin encrypt the typed password even when auto-login was requested.
        this.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo)
            .setOnXEditorActionListener { v, actionId, event ->
                if (keyEnterDown(event) || actionIMEDone(actionId)) {
                    if (this@LoginActivity.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo)
                            .getText().toString().length > 0 && this@LoginActivity.findViewById<XInputPassword>(
                            R.id.inputText_Password
                        ).text.toString().length > 0
                    ) {
                        mPasswordBYPass = null
                        callLogin()
                    }
                }
                // The back key is handled here because the listener consumes every action.
                if (keyBackDown(event)) {
                    onBackPressed();
                }
                // Returning true marks every editor action as handled, so the default IME
                // behaviour never runs for this field.
                true
            }

        // Same submit and back handling as the username field, so either field can trigger login.
        this.findViewById<XInputPassword>(R.id.inputText_Password)
            .setOnXEditorActionListener { v, actionId, event ->
                if (keyEnterDown(event) || actionIMEDone(actionId)) {
                    if (this@LoginActivity.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo)
                            .getText().toString().length > 0 && this@LoginActivity.findViewById<XInputPassword>(
                            R.id.inputText_Password
                        ).text.toString().length > 0
                    ) {
                        mPasswordBYPass = null
                        callLogin()
                    }
                }
                if (keyBackDown(event)) {
                    onBackPressed();
                }
                true
            }

        // The button checks both fields again itself instead of relying on the read-only state set
        // by validate.
        this.findViewById<XButton>(R.id.button_Login)
            .setOnXClickListener {
                if (this@LoginActivity.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo)
                        .getText().toString().length > 0 && this@LoginActivity.findViewById<XInputPassword>(
                        R.id.inputText_Password
                    ).text.toString().length > 0
                ) {
                    mPasswordBYPass = null
                    callLogin()
                }
            }

        // five quick taps on the version text reset the stored channel name
        val findViewById = this.findViewById<XTextView>(R.id.textView_Version)
        // Tapping five times in a row, each tap under 250 ms after the one before, triggers the
        // reset. For taps at 0, 100, 200, 300 and 400 ms, the count goes 1, 2, 3, 4, 5. Any gap of
        // 250 ms or more starts the count again at 1.
        findViewById?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                lastTouchTime = currentTouchTime
                currentTouchTime = System.currentTimeMillis()
                if (currentTouchTime - lastTouchTime < 250) {
                    clickCount++
                    if (clickCount == 5L) {
                        // Clears the channel name, persists it and calls finishAll; the toast and
                        // counter reset follow in the same call.
                        XApp.getInstance()?.info?.chName = "";
                        XApp.updateInfo()
                        this@LoginActivity.finishAll();

                        this@LoginActivity.toast("reset success")
                        // Setting both times to 0 makes the next tap's gap very large, so it
                        // counts as a fresh first tap.
                        clickCount = 1
                        lastTouchTime = 0
                        currentTouchTime = 0
                    }
                } else clickCount = 1

            }

        })
    }

    /**
     * Makes the login button read-only whenever the username or the password field is empty.
     */
    private fun validate() {
        val buttonLogin = this.findViewById<XButton>(R.id.button_Login)
        buttonLogin.setReadOnly(this.findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).getText().toString().length == 0 || this.findViewById<XInputPassword>(
            R.id.inputText_Password
        ).text.toString().length == 0 || this.findViewById<XInputPassword>(
            R.id.inputText_Password
        ).text.toString().length == 0)
    }

    //endregion

    //region :: method DialogAgreement
    fun showDialogAgreement() {
        // The dialog appears only when checkAgreement is true and no acceptAdsGLink is stored,
        // which includes a null XApp. In that case initial waits for onDialogAgreementDismiss;
        // otherwise it runs at once.
        if (checkAgreement) {
            val application = XApp.getInstance()
            if (application?.agreementPreferences?.acceptAdsGLink == null) {
                val dialogFragment: DialogFragment = DialogAgreement.newInstance(false)
                dialogFragment.show(supportFragmentManager, TAG_DIALOG_AGREEMENT)
                return
            }
        }
        initial()
    }
    //endregion

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alertItems: BaseResponseAlert?,
        alert: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, alertItems, alert)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alertItems: BaseResponseAlert?,
        alert: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alertItems, alert)
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alertItems: BaseResponseAlert?,
        alert: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, alertItems, alert)
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alertItems: BaseResponseAlert?,
        alert: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, alertItems, alert)
    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alertItems: BaseResponseAlert?,
        alert: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, alertItems, alert)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alertItems: BaseResponseAlert?,
        alert: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, alertItems, alert)
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // The right-hand button on a connection-lost dialog retries the whole login for both tags
        // used in callLogin; any other tag only gets the default handling.
        when(tag){
            "TAG_LOGIN" -> {callLogin()}
            "TAG_SET_PASSWORD" -> {
                callLogin()
            }
        }
    }

    //region :: companion
    companion object {

        /**
         * Builds the launch intent. Its extra keys are the ones read by the userName, password and
         * autoLoginFlag getters and by onCreate. A null autoLoginFlag is read back as false.
         */
        fun newInstance(
            context: Context,
            userName : String = "",
            passwordEnc : String = "",
            autoLoginFlag : Boolean? = false,
            checkAgreement : Boolean = false,
        ): Intent {
            val intent: Intent = Intent()
            intent.setClass(context, LoginActivity::class.java)
            intent.putExtra("ARG_USER_NAME", userName)
            intent.putExtra("ARG_PASS_WORD_ENC", passwordEnc)
            intent.putExtra("ARG_AUTO_LOGIN_FLAG", autoLoginFlag)
            intent.putExtra("checkAgreement", checkAgreement)

            return intent
        }
    }
    //endregion
}
