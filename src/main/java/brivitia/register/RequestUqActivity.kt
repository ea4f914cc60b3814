/*
 * Lets the user ask for their company code by entering an email, or a 10-character phone number,
 * and pressing OK. Typing re-runs validate, which sets whether the OK button is read-only. OK
 * calls forgetUQ, which shows a loading indicator and posts the trimmed input through RegisterApi.
 * On success a dialog tagged TAG_DIALOG_SEND_SUCCESS appears, and its button click finishes the
 * activity. The connection-lost right button, when tagged TAG_API_FORGET_UQ, sends the request
 * again, and the other dialog callbacks only forward to the base class.
 */
package brivitia.register

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.View
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setBackButtonText
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.registerapi.ForgetUQModel
import brivitia.registerapi.RegisterApi

/**
 * Tag handed to the API listener; onApiAlertDialogConnectionLostRightClick matches it to call
 * forgetUQ again.
 */
private const val TAG_API_FORGET_UQ= "TAG_API_FORGET_UQ"
/**
 * Tag of the success dialog; onAlertDialogButtonClick matches it to close the screen.
 */
private const val TAG_DIALOG_SEND_SUCCESS = "TAG_DIALOG_SEND_SUCCESS"
class RequestUqActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,AlertDialog.Listener.OnButtonClick {


    /**
     * Reads the field at call time, so a repeated call sends whatever the input holds then, not
     * the text of the first attempt.
     */
    private fun forgetUQ() {

        val request = ForgetUQModel.Request()
        // Only the sent value is trimmed, while validate measures the untrimmed text, so a leading
        // or trailing space counts toward the 10 characters there but is dropped here.
        request.loginName = findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).text.toString().trim()

        // The indicator is dismissed in alertSuccess, after the success dialog is shown.
        showLoadingProgress(this, supportFragmentManager)

        RegisterApi().forgetUQ(this, request,
            object :
                ApiAlertActivityListener<ForgetUQModel.Response>(
                    this,
                    TAG_API_FORGET_UQ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ForgetUQModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?) {


                    // Shown with an empty title; because it carries TAG_DIALOG_SEND_SUCCESS, its
                    // button click reaches onAlertDialogButtonClick and finishes the activity.
                    AlertDialog.Builder("",getString(R.string.the_system_has_already_sent_the_company_code_please_check_your_email_or_phone_number))
                        .show(supportFragmentManager, TAG_DIALOG_SEND_SUCCESS)

                    dismissLoadingProgress(this@RequestUqActivity,supportFragmentManager)
                }
            })

    }
    private fun setWidgetEvent() {
        findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, deletions included, so the button state is worked out
                // again from the whole current text.
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })


        findViewById<XButton>(R.id.button_OK).setOnXClickListener {

            forgetUQ()

        }


    }
    /**
     * Input containing an '@' is treated as an email and only needs to be non-empty. Otherwise the
     * OK button is enabled only when the raw, untrimmed input is exactly 10 characters long: 9
     * or 11 characters leave it read-only. The length-0 check is already covered by the != 10
     * check.
     */
    private fun validate() {
        // Example: "a@b" enables OK, "0812345678" enables it, and "081234567" keeps it read-only;
        // this is the only place the state is set, so until the first edit nothing in this class
        // has set it.
        findViewById<XButton>(R.id.button_OK).setReadOnly(
            findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).text.toString().length == 0
                    || (findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).text?.contains('@') != true
                    && findViewById<XInputText>(R.id.inputText_EmailOrPhoneNo).text?.length != 10)
        )

    }
    /**
     * Only the success dialog's tag has an action here; any other tag gets just the base class
     * handling.
     */
    override fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialogButtonClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_SEND_SUCCESS->{

                finish()

            }


        }
    }

    /**
     * This callback and the other ApiDialog callbacks below, except the connection-lost right
     * click, only call super.
     */
    override fun onApiAlertDialogAlertConfirmLeftClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?){
        super.onApiAlertDialogAlertConfirmLeftClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?){
        super.onApiAlertDialogAlertConfirmRightClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertErrorClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?){
        super.onApiAlertDialogAlertErrorClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?){
        super.onApiAlertDialogAlertMessageClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(
        view: View?,
        s: String?,
        dialog: Dialog?){
        super.onApiAlertDialogConnectionLostLeftClick(view, s, dialog)
    }

    /**
     * Calls forgetUQ again, which shows a fresh loading indicator and reads the input anew.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            TAG_API_FORGET_UQ->{


                forgetUQ()

            }


        }
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?){
        super.onApiAlertDialogErrorDismiss(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?){
        super.onApiAlertDialogServiceErrorClick(view, s, dialog, alert, grp)
    }



    /**
     * setContentView must come before setWidgetEvent, whose findViewById lookups need the inflated
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_uq)
        setBackButtonText()
        setWidgetEvent()
    }
}
