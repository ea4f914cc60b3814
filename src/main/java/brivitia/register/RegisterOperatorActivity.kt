/*
 * Lets the operator review and edit their company details as one registration step. On a fresh
 * start it fetches a cmdGrp3 response from RegisterFSPApi under a progress indicator, fills the
 * inputs from the first company entry, then shows the extra fields only when that entry's apvFlag
 * is "Y". The response is kept in one field, saved in the instance state and restored on
 * recreation, where field visibility is applied again. On Next the inputs are validated, copied
 * back into that same company entry, and the whole response is passed on to
 * RegisterAddressActivity.
 */
package brivitia.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.setBackButtonText
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.registerapi.CmdGrp3Model
import brivitia.registerapi.RegisterFSPApi

/**
 * Registration step for the operator's company data.
 */
class RegisterOperatorActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    /**
     * Null until cmdGrp3 succeeds or a saved copy is restored; edits on Next are written into its
     * first mCompany entry before it is handed to the address step.
     */
    private var mCmdGrp3Model: CmdGrp3Model.Response? = null

    // Override Method ===============================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_operator)
        setBackButtonText()

        setWidgetEvent()

        // After recreation the model is restored in onRestoreInstanceState instead, so it is not
        // fetched a second time.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // A missing key leaves the model null, and enableField then hides every optional field.
        mCmdGrp3Model = savedInstanceState?.getParcelable<CmdGrp3Model.Response>(SS_CMD_GRP_3)
        enableField()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3Model)
    }

    override fun onBackPressed() {
        // The launching intent is returned with RESULT_OK even on back.
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    // Private Method ================================================================================
    private fun initial() {
        // dismissProgress is called only from the success path of getCmdGrp3Model, after
        // visibility has been applied to the loaded data.
        progress {
            getCmdGrp3Model {
                enableField()

                dismissProgress()
            }
        }
    }

    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_NextNext).setOnXClickListener {
            if (validateRequireFieldOnNext()) {
                // With no model or an empty company list, company is null and every assignment
                // below is skipped, but the address step still starts with the same model.
                val company = mCmdGrp3Model?.mCompany?.firstOrNull()
                company?.comName = findViewById<XInputText>(R.id.inputText_CompanyName).getText()
                company?.taxNo = findViewById<XInputText>(R.id.inputText_TaxNumber).getText()
                company?.tel = findViewById<XInputText>(R.id.inputText_Mobile_Number).getText()
                company?.email = findViewById<XInputText>(R.id.inputText_Email).getText()

                // -1 means no option is picked and is stored as null; otherwise the 0-based index
                // becomes 1-based, e.g. the third option, index 2, is stored as 3.
                company?.businessTypIdx = if (findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked != -1) {
                    findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked.plus(1) } else { null }

                company?.presentVatRptFlag = if (findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked == 0) {"Y"} else {"N"}

                start(RegisterAddressActivity.newInstance(this@RegisterOperatorActivity, mCmdGrp3Model), this@RegisterOperatorActivity, REQ_REGISTER_ADDRESS)
            }
        }
    }

    private fun validateRequireFieldOnNext(): Boolean {

        // Stays empty while no check fails, which is what the return below tests.
        var sError = ""

        // Only company name, and mobile number when its field is shown, are required. Just the
        // first missing one is reported.
        if (findViewById<XInputText>(R.id.inputText_CompanyName).getText().isNullOrEmpty()) {
            sError = getString(R.string.please_specify_company_name)

        } else if (findViewById<XInputText>(R.id.inputText_Mobile_Number).visibility == View.VISIBLE &&
            findViewById<XInputText>(R.id.inputText_Mobile_Number).getText().isNullOrEmpty()) {
            sError = getString(R.string.please_specify_mobile_number)
        }

        return if (sError.isEmpty()) {
            true
        } else {
            val builder = AlertIntervalDialog.Builder(
                header = "",
                message = sError
            )
            builder.show(supportFragmentManager)

            false
        }
    }

    /**
     * Applies one visibility to all five extra inputs: VISIBLE only when the first company's
     * apvFlag equals "Y". A null model, company or flag makes the safe-call equals return false,
     * so they are GONE, and a hidden mobile field is then skipped by validateRequireFieldOnNext.
     */
    fun enableField() {
        val ivStatusAPV = if(mCmdGrp3Model?.mCompany?.firstOrNull()?.apvFlag.equals("Y")) View.VISIBLE else View.GONE
        findViewById<XInputText>(R.id.inputText_TaxNumber).visibility = ivStatusAPV
        findViewById<XInputText>(R.id.inputText_Mobile_Number).visibility = ivStatusAPV
        findViewById<XInputText>(R.id.inputText_Email).visibility = ivStatusAPV
        findViewById<XRadioButton>(R.id.radioBusinessType).visibility = ivStatusAPV
        findViewById<XRadioButton>(R.id.radioPresentVat).visibility = ivStatusAPV

    }

    // API Call ======================================================================================
    private fun getCmdGrp3Model(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()

        // Null when the app instance or its user info is absent; it is passed as pointId
        // unchanged.
        val comId = XApp.getInstance()?.userInfo?.comId

        val api = RegisterFSPApi(pointId = comId)
        api.cmdGrp3(context = this, request = request, listener = object :
            ApiAlertActivityListener<CmdGrp3Model.Response>(activity = this, tag = TAG_API_CMD_GRP_3) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // Replaces the whole model, so null data leaves company null, every input gets
                // null text and the radios take their fallback indexes.
                mCmdGrp3Model = data

                val company = mCmdGrp3Model?.mCompany?.firstOrNull()
                findViewById<XInputText>(R.id.inputText_CompanyName).setText(company?.comName)
                findViewById<XInputText>(R.id.inputText_TaxNumber).setText(company?.taxNo)
                findViewById<XInputText>(R.id.inputText_Mobile_Number).setText(company?.tel)
                findViewById<XInputText>(R.id.inputText_Email).setText(company?.email)

                // "Y" selects index 0, anything else, including a missing company, selects index
                // 1; a null businessTypIdx falls back to 1, which selects the first business type.
                findViewById<XRadioButton>(R.id.radioPresentVat).radioChecked = if (company?.presentVatRptFlag == "Y") 0 else 1
                findViewById<XRadioButton>(R.id.radioIncludeVat).radioChecked = if (company?.presentVatRptFlag == "Y") 0 else 1

                // businessTypIdx is 1-based, the radio index is 0-based
                findViewById<XRadioButton>(R.id.radioBusinessType).radioChecked = (company?.businessTypIdx ?: 1) - 1

                // Runs only after the inputs are filled and the model is set, so enableField in
                // initial sees the new apvFlag.
                onNext()
            }
        })
    }

    // Companion =====================================================================================

    companion object {

        /**
         * Builds an explicit intent with no extras, since the screen loads its own data from the
         * API.
         */
        fun newInstance(context: Context): Intent {
            val i = Intent()
            i.setClass(context, RegisterOperatorActivity::class.java)
            return i
        }
    }

}

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

/**
 * Request code used when starting RegisterAddressActivity from the Next button.
 */
private const val REQ_REGISTER_ADDRESS = 1

/**
 * Bundle key under which the model is saved and restored.
 */
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
