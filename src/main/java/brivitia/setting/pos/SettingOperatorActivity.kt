/*
 * Shows and edits the company details held by the first company of a CmdGrp3 response. On a fresh
 * start, getCmdGrp3Model loads that response into mCmdGrp3Model and fills the form. enableField
 * then sets which optional fields can be seen. Either button first validates the form and copies
 * it back into the same model with updateData. Next passes the model on to SettingAddressActivity,
 * and Save sends it with command. mCmdGrp3Model is the one shared state, and it is saved and
 * restored across recreation so those flows keep working.
 */
package brivitia.setting.pos

import android.app.Dialog
import android.os.Bundle
import android.view.View
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.registerapi.CmdGrp3Model
import brivitia.registerapi.CommandModel
import brivitia.registerapi.RegisterFSPApi
import brivitia.setting.R

private const val REQ_SETTING_ADDRESS = 1
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_COMPLETED = "TAG_DIALOG_COMPLETED"

class SettingOperatorActivity : BaseActivity(), AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Null until the load succeeds or a saved state is restored; updateData and command then read
     * only its first company, and command also reads the first branch.
     */
    internal var mCmdGrp3Model: CmdGrp3Model.Response? = null

    /**
     * Builds a command request that holds one company with one branch, sends it, and runs onNext
     * on success before it shows the completion dialog.
     */
    internal fun command(onNext: () -> Unit) {

        val oRequest = CommandModel.Request()
        oRequest.mCompany = java.util.ArrayList()
        val oCompany = mCmdGrp3Model?.mCompany?.firstOrNull()
        // Maps the response company into the request type through a Gson round trip, so only
        // fields whose JSON names match carry over; a parse error yields null.
        val oCompanyRequest = gsonCreate().toJson(oCompany).let {
            try {
                gsonCreate().fromJson(it, CommandModel.Request.MCompany::class.java)
            } catch (ignored: Exception) {
                null
            }
        }
        val oBranch = mCmdGrp3Model?.mBranch?.firstOrNull()
        val oBranchRequest = gsonCreate().toJson(oBranch).let {
            try {
                gsonCreate().fromJson(it, CommandModel.Request.MCompany.MBranch::class.java)
            } catch (ignored: Exception) {
                null
            }
        }
        // Safe calls skip the branch list when the company mapping gave null.
        oCompanyRequest?.mBranch = java.util.ArrayList()
        oCompanyRequest?.mBranch?.add(oBranchRequest)
        oRequest.mCompany?.add(oCompanyRequest)

        RegisterFSPApi().command(this@SettingOperatorActivity, oRequest, object : ApiAlertActivityListener<CommandModel.Response>(this@SettingOperatorActivity, "TAG_API_COMMAND") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {

                onNext.invoke()

                // Dismissing this dialog reaches onAlertIntervalDialogDismissClick with its tag,
                // which closes all activities.
                val completedDialog = AlertIntervalDialog.Builder("", getString(R.string.save_completed))
                        .setImageTop(R.drawable.success)
                val fragmentManager = supportFragmentManager
                completedDialog.show(fragmentManager, "TAG_DIALOG_COMPLETED")
            }
        })
    }

    internal fun getCmdGrp3Model(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()
        val instance = XApp.getInstance()
        val comId = instance?.userInfo?.comId
        // The request is sent for the comId of the signed-in user taken from XApp.
        RegisterFSPApi(comId).cmdGrp3(this, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mCmdGrp3Model = data
                // Only the first company fills the form; with no company every field is set from
                // null.
                val firstCompany = mCmdGrp3Model?.mCompany?.firstOrNull()

                findViewById<XInputText>(R.id.inputText_CompanyName).text = firstCompany?.comName
                findViewById<XInputText>(R.id.inputText_TaxNumber).text = firstCompany?.taxNo
                findViewById<XInputText>(R.id.inputText_Mobile_Number).text = firstCompany?.tel
                findViewById<XInputText>(R.id.inputText_Email).text = firstCompany?.email
                // The flag "Y" selects option 0, and any other value, including null, selects
                // option 1.
                findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked = if (firstCompany?.presentVatRptFlag == "Y") 0 else 1
                findViewById<XRadioButton>(R.id.radioIncludeVat).radioChecked = if (firstCompany?.presentVatRptFlag == "Y") 0 else 1
                // The stored index starts at 1 and the radio index at 0, so 3 selects option 2,
                // and a null index falls back to 2 and selects option 1.
                findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked = (firstCompany?.businessTypIdx
                        ?: 2) - 1

                onNext.invoke()
            }
        })
    }

    /**
     * enableField needs the loaded model, so it runs only in the load callback, before the
     * progress view is dismissed.
     */
    private fun initial() {
        progress {
            getCmdGrp3Model {
                enableField()
                dismissProgress()
            }
        }
    }

    private fun setWidgetEvent() {
        // Next shows no progress view; the model is updated in place before it is passed on.
        findViewById<XButton>(R.id.button_NextNext).setOnXClickListener {
            if (validateRequireFieldOnNext()) {
                updateData {
                    val intent = SettingAddressActivity.newInstance(this, mCmdGrp3Model)
                    start(intent, this, REQ_SETTING_ADDRESS)
                }
            }
        }
        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            if (validateRequireFieldOnNext()) {
                // Save order: copy the form into the model, send it, then dismiss the progress
                // view once the send succeeds.
                progress {
                    updateData {
                        command {
                            dismissProgress()
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the form back into the first company in place; with no model or company the writes
     * are skipped, but onNext still runs.
     */
    internal fun updateData(onNext: () -> Unit) {

        val firstCompany = mCmdGrp3Model?.mCompany?.firstOrNull()
        firstCompany?.comName = findViewById<XInputText>(R.id.inputText_CompanyName).text
        firstCompany?.taxNo = findViewById<XInputText>(R.id.inputText_TaxNumber).text
        firstCompany?.tel = findViewById<XInputText>(R.id.inputText_Mobile_Number).text
        firstCompany?.email = findViewById<XInputText>(R.id.inputText_Email).text
        // Reverses the offset used when the form is filled: radio index 2 is stored as 3, and no
        // selection (-1) is stored as null.
        firstCompany?.businessTypIdx = if (findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked != -1)
            findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked + 1
        else null
        firstCompany?.presentVatRptFlag = if (findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked == 0) "Y" else "N"

        onNext.invoke()
    }

    /**
     * Reports only the first failing check in a dialog; the company name is always required, and
     * the mobile number only while enableField keeps it visible.
     */
    internal fun validateRequireFieldOnNext(): Boolean {

        var message = ""
        if (findViewById<XInputText>(R.id.inputText_CompanyName).text.isNullOrEmpty()) {
            message = getString(brivitia.register.R.string.please_specify_company_name)
        } else if (findViewById<XInputText>(R.id.inputText_Mobile_Number).visibility == View.VISIBLE &&
                findViewById<XInputText>(R.id.inputText_Mobile_Number).text.isNullOrEmpty()) {
            message = getString(brivitia.register.R.string.please_specify_mobile_number)
        }

        return if (message.isEmpty()) {
            true
        } else {
            val errorDialog = AlertIntervalDialog.Builder("", message)
            errorDialog.show(supportFragmentManager)
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_operator)

        setDefaultToolbar(this, getString(R.string.company_detail))

        setWidgetEvent()
        // On recreation the model comes from onRestoreInstanceState, so the API is called again
        // only on a first start.
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * Fields are shown only when the first company's apvFlag is "Y"; a missing model or company
     * hides them.
     */
    fun enableField() {
        val firstCompany = mCmdGrp3Model?.mCompany?.firstOrNull()
        var visibility = View.GONE
        if (firstCompany?.apvFlag == "Y") {
            visibility = View.VISIBLE
        }
        findViewById<XInputText>(R.id.inputText_TaxNumber).visibility = visibility
        findViewById<XInputText>(R.id.inputText_Mobile_Number).visibility = visibility
        findViewById<XInputText>(R.id.inputText_Email).visibility = visibility
        findViewById<XRadioButton>(R.id.radioBusinessType).visibility = visibility
        findViewById<XRadioButton>(R.id.radioPresentVat).visibility = visibility
    }

    /**
     * Only the completion dialog closes all activities; other dialogs, such as validation errors,
     * are just dismissed.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_COMPLETED" -> {
                finishAll()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the model so Next and Save still have data after recreation, since initial is
        // skipped then.
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3Model)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3Model = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        // Restores the field visibility that the load callback would otherwise set.
        enableField()
    }
}
