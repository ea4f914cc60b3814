/*
 * Runs the OTP step of a password change. newInstance packs the change-password OTP request (old
 * and new passwords) and the first OTP response into the intent. The screen shows the response's
 * reference code and login name, and changePassword sends the passwords, the typed OTP and that
 * reference. Tapping the request-new-OTP text re-sends the same request through changePasswordOTP,
 * which replaces mChangePasswordOTPResponse so the next confirmation carries the new reference.
 * Only the response is kept across recreation through the saved-state bundle; the request is
 * always re-read from the intent.
 */
package brivitia.register

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.registerapi.ChangePasswordModel
import brivitia.registerapi.ChangePasswordOTPModel
import brivitia.registerapi.RegisterApi

/********************************************************************************
 * 04. Extension
 ********************************************************************************/
private const val TAG_API_CHANGE_PASSWORD_OTP = "TAG_API_CHANGE_PASSWORD_OTP"
/**
 * Tag the success dialog is shown under; onAlertDialogButtonClick below does not check the tag
 * before finishing.
 */
private const val TAG_DIALOG_CHANGE_PASSWORD_SUCCESS = "TAG_DIALOG_CHANGE_PASSWORD_SUCCESS"

/********************************************************************************
 * 09. Argument
 ********************************************************************************/
private const val EXT_CHANGE_PASSWORD_OTP_REQUEST = "EXT_CHANGE_PASSWORD_OTP_REQUEST"
/**
 * Used both as an intent extra key and as the saved-state key for the held response.
 */
private const val EXT_CHANGE_PASSWORD_OTP_RESPONSE = "EXT_CHANGE_PASSWORD_OTP_RESPONSE"

/**
 * Of the dialog-listener overrides below, each calls its super first and only three add behaviour:
 * finishAll after the success dialog, and finish after an alert error or a service error.
 */
class ChangePasswordOTPActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog.Listener.OnButtonClick {

    /********************************************************************************
     * 13. Model
     ********************************************************************************/
    private var mChangePasswordOTPResponse: ChangePasswordOTPModel.Response? = null

    /********************************************************************************
     * 22. API
     ********************************************************************************/
    private fun changePassword() {
        // The request may be null if the intent carried none, and its passwords are then sent as
        // null.
        var oRequest = this.getChangePasswordOTPRequest()
        var oResponse = mChangePasswordOTPResponse
        // Always reads the response currently held, so after a new OTP has been requested the
        // refreshed reference is used rather than the one from launch; firstOrNull gives null for
        // an empty list.
        var oChangePasswordOTP = oResponse?.changePasswordOTP?.firstOrNull()
        var aRequest = ChangePasswordModel.Request().apply {
            newPassword = oRequest?.newPassword
            oldPassword = oRequest?.oldPassword
            // The role index comes from the global app user info, not from the intent.
            usrRoleIdx = XApp.instance?.userInfo?.usrRoleIdx
            // Trimmed before sending, so " 123456 " goes out as "123456"; it is null if the view
            // or its text is missing.
            OTP = findViewById<XInputText>(R.id.inputText_OTP)?.text?.trim()?.toString()
            refOTP = oChangePasswordOTP?.refOTP
        }


        // In this file only the success override dismisses the progress; any other outcome is left
        // to ApiAlertActivityListener.
        showLoadingProgress(this, supportFragmentManager)
        val oApi = RegisterApi()
        // Both API calls in this class pass the same TAG_API_CHANGE_PASSWORD_OTP tag to their
        // listener.
        oApi.changePassword(this, aRequest, object : ApiAlertActivityListener<ChangePasswordModel.Response>(this, TAG_API_CHANGE_PASSWORD_OTP) {
            override fun alertSuccess(oResponse: ServiceResponse, aResponse: ChangePasswordModel.Response?, oResponseAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
                dismissLoadingProgress(this@ChangePasswordOTPActivity, supportFragmentManager)

                // Empty title, with the message padded by a newline above and below.
                var aBuilder= AlertDialog.Builder("", "\n" + getString(R.string.change_password_success) + "\n")
                // Not cancelable, so the dialog is closed through its button, and
                // onAlertDialogButtonClick then calls finishAll.
                aBuilder.setIsCancelable(false)
                aBuilder.show(supportFragmentManager, TAG_DIALOG_CHANGE_PASSWORD_SUCCESS)
            }
        })
    }

    private fun changePasswordOTP() {
        showLoadingProgress(this, supportFragmentManager)
        val oApi = RegisterApi()
        // The !! throws a NullPointerException if the launching intent had no request extra,
        // unlike changePassword, which tolerates a null request.
        oApi.changePasswordOTP(this, getChangePasswordOTPRequest()!!, object : ApiAlertActivityListener<ChangePasswordOTPModel.Response>(this, TAG_API_CHANGE_PASSWORD_OTP) {
            override fun alertSuccess(oResponse: ServiceResponse, aResponse: ChangePasswordOTPModel.Response?, oResponseAlert: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
                // Replacing the held response before setUI makes the screen and the next
                // changePassword use the new reference code.
                mChangePasswordOTPResponse = aResponse
                setUI()
                dismissLoadingProgress(this@ChangePasswordOTPActivity, supportFragmentManager)
            }
        })
    }

    /********************************************************************************
     * 29. Argument - Getter & Setter
     ********************************************************************************/
    private fun getChangePasswordOTPRequest(): ChangePasswordOTPModel.Request? {
        var intent = this.intent
        // Returns null when the extra is absent or was put as null by newInstance.
        var oChangePasswordOTPRequest: ChangePasswordOTPModel.Request? = intent?.getParcelableExtra(EXT_CHANGE_PASSWORD_OTP_REQUEST)
        return oChangePasswordOTPRequest
    }
    private fun getChangePasswordOTPResponse(): ChangePasswordOTPModel.Response? {
        var intent = this.intent
        var oChangePasswordOTPResponse: ChangePasswordOTPModel.Response? = intent?.getParcelableExtra(EXT_CHANGE_PASSWORD_OTP_RESPONSE)
        return oChangePasswordOTPResponse
    }

    /********************************************************************************
     * 31. Initial
     ********************************************************************************/
    private fun initial() {
        // Used on first creation only; onCreate restores from the saved bundle instead.
        mChangePasswordOTPResponse = getChangePasswordOTPResponse()
        setUI()
    }

    /********************************************************************************
     * 41. UI
     ********************************************************************************/
    private fun setUI() {
        var oResponse = mChangePasswordOTPResponse
        // Same as firstOrNull: an empty or null list leaves both text views set to null.
        var oChangePasswordOTP = oResponse?.changePasswordOTP?.getOrNull(0)

        var oTextView_RefOTP = findViewById<XTextView>(R.id.textView_RefOTP)
        oTextView_RefOTP?.text = oChangePasswordOTP?.refOTP
        var oTextView_SendTo = findViewById<XTextView>(R.id.textView_SendTo)
        oTextView_SendTo?.text = oChangePasswordOTP?.loginName

        // Re-checking here makes the Confirm state match the current OTP text after each UI
        // refresh.
        validate()
    }

    /********************************************************************************
     * 42. Event
     ********************************************************************************/
    private fun setWidgetEvent() {
        // Unlike the other lookups this one is not null-safe, so the layout must contain
        // inputText_OTP.
        findViewById<XInputText>(R.id.inputText_OTP).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, so Confirm's read-only state follows the OTP length as the
                // user types.
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Clicks are only wired here; whether Confirm reacts while read-only depends on XButton.
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            changePassword()
        }
        var oTextView_RequestNewOTP = findViewById<XTextView>(R.id.textView_RequestNewOTP)
        oTextView_RequestNewOTP?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                changePasswordOTP()
            }
        })
    }

    /********************************************************************************
     * 66. Validate
     ********************************************************************************/
    private fun validate() {
        // Confirm stays read-only until the OTP has exactly 6 characters
        var isReadOnly = true
        // Length 5 or 7 keeps Confirm read-only and exactly 6 enables it; a missing view or text
        // leaves isReadOnly at true. The length is of the untrimmed text, while changePassword
        // sends it trimmed.
        findViewById<XInputText>(R.id.inputText_OTP)?.text?.length?.let {
            isReadOnly = it != 6
        }
        findViewById<XButton>(R.id.button_Confirm)?.setReadOnly(isReadOnly)
    }

    /********************************************************************************
     * 91. Other
     ********************************************************************************/
    companion object {
        /**
         * Either argument may be null; the getters above then return null for it.
         */
        fun newInstance (
            oContext: Context,
            oChangePasswordOTPRequest: ChangePasswordOTPModel.Request?,
            oChangePasswordOTPResponse: ChangePasswordOTPModel.Response?

        ) : Intent {
            val aIntent = Intent()
            aIntent.setClass(oContext, ChangePasswordOTPActivity::class.java)
            aIntent.putExtra(EXT_CHANGE_PASSWORD_OTP_REQUEST, oChangePasswordOTPRequest)
            aIntent.putExtra(EXT_CHANGE_PASSWORD_OTP_RESPONSE, oChangePasswordOTPResponse)
            return aIntent
        }
    }

    override fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialogButtonClick(v, tag, dialog)
        // Runs for any AlertDialog button in this activity, not only the success dialog.
        finishAll()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // After an alert error the whole screen closes instead of letting the user retry the OTP.
        finish()
    }

    override fun onApiAlertDialogAlertMessageClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(view: View?, s: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(view, s, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        view: View?,
        s: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(view, s, dialog)
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A service error closes the screen the same way as an alert error.
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the latest response, including one from a new OTP request, which the intent extra
        // would not have.
        outState.putParcelable(EXT_CHANGE_PASSWORD_OTP_RESPONSE, mChangePasswordOTPResponse)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first because setWidgetEvent and setUI look up its views.
        setContentView(R.layout.activity_change_password_otp)

        /*****************************************************
         * 02. Initial Toolbar
         *****************************************************/
        setDefaultToolbar(getString(R.string.assure))

        /*****************************************************
         * 04. Event Listener
         *****************************************************/
        setWidgetEvent()

        /*****************************************************
         * 08. Initial
         *****************************************************/
        if (savedInstanceState == null)  {
            // A fresh start takes the response from the intent.
            initial()
        } else {
            // On recreation the saved response is used, so a reference code from a new OTP request
            // is not lost and replaced by the one from launch.
            mChangePasswordOTPResponse = savedInstanceState.getParcelable(EXT_CHANGE_PASSWORD_OTP_RESPONSE)
            setUI()
        }
    }
}
