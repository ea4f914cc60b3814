/*
 * Collects a customer's tax-invoice details (registration type, name, address, branch, tax number,
 * phone) for one shop invoice, saves them through ShopInvoiceApi, then prints through
 * TaxInvoiceCommon and ends with RESULT_OK once the success dialog is dismissed. The form is
 * pre-filled from the launching invoice when it already has a shopTaxInvId, or from a customer
 * picked in CustomerTaxInvoiceActivity through the search menu. mShopInv is the shared state: it
 * is read from the Intent on first creation, kept across recreation, given the new shopTaxInvId
 * after a save and passed to printing. The Save button is locked for the save-then-print chain and
 * unlocked only by API failure callbacks carrying the save tag, while a connection-lost retry
 * reruns either the save or only the print, chosen by tag.
 */
package brivitia.pos.invoice

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XRadioButton
import brivitia.pos.R
import brivitia.pos.invoice.lookup.CustomerTaxInvoiceActivity
import brivitia.posapi.shopinvoice.ListShopInvModel.Response.ShopInvResponse
import brivitia.posapi.shopinvoice.SaveTShopTaxInvModel
import brivitia.posapi.shopinvoice.ShopInvoiceApi

private const val EXT_POS_SHIFT_ID = "EXT_POS_SHIFT_ID"
private const val EXT_SHOP_ID = "EXT_SHOP_ID"
private const val EXT_SHOP_INV = "EXT_SHOP_INV"
private const val EXT_SHOP_INV_DAY_CLOSE_ID = "EXT_SHOP_INV_DAY_CLOSE_ID"
private const val REQ_CUSTOMER_TAX_INVOICE = 0

private const val SS_SHOP_INV = "SS_SHOP_INV"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
private const val TAG_API_SAVE_T_SHOP_TAX_INV = "TAG_API_SAVE_T_SHOP_TAX_INV"
private const val TAG_DIALOG_INTERVAL_SAVE_SUCCESS = "TAG_DIALOG_INTERVAL_SAVE_SUCCESS"
private const val TAG_DIALOG_TAX_ID_INVALID = "TAG_DIALOG_TAX_ID_INVALID"

class CustomerInfoActivity : BaseActivity()
    , ApiDialog.OnApiAlertListener
    , AlertIntervalDialog.Listener.OnDialogDismiss {

    // Invoice being edited; null when the Intent carried none, in which case the save sends a null
    // shopInvId and printing receives null.
    private var mShopInv: ShopInvResponse? = null

    companion object {
        /**
         * The extra key strings written here are the same literals the getter methods read back,
         * so a key must change on both sides together.
         */
        fun newInstance(
            context: Context,
            shopInv: ShopInvResponse? = null,
            shopId: Int? = null,
            shopInvDayCloseId: Int? = null,
            posShiftId: Int? = null
        ): Intent {

            return Intent().apply {
                setClass(context, CustomerInfoActivity::class.java)
                putExtra("EXT_SHOP_INV", shopInv)
                putExtra("EXT_SHOP_ID", shopId)
                putExtra("EXT_SHOP_INV_DAY_CLOSE_ID", shopInvDayCloseId)
                putExtra("EXT_POS_SHIFT_ID", posShiftId)
            }
        }
    }

    private fun bindData() {
        // Pre-fills only an invoice whose tax invoice was already saved (shopTaxInvId set);
        // otherwise the form starts empty with the default radio choice.
        mShopInv?.takeIf { it.shopTaxInvId != null }?.apply {

            val businessTypIdx = this.businessTypIdx
            val cusBillName = this.cusBillName
            val cusBillAddr = this.cusBillAddr
            val cusBranchCode = this.cusBranchCode
            val taxNo = this.taxNo
            val tel = this.tel

            setUI(
                businessTypIdx = businessTypIdx,
                cusName = cusBillName,
                address = cusBillAddr,
                branch = cusBranchCode,
                taxNo = taxNo,
                tel = tel
            )
        }
    }

    private fun getPosShiftId(): Int? = intent?.getIntOrNull("EXT_POS_SHIFT_ID")

    private fun getShopId(): Int? = intent?.getIntOrNull("EXT_SHOP_ID")

    private fun getShopInv(): ShopInvResponse? = intent?.getParcelableOrNull("EXT_SHOP_INV")

    private fun getShopInvDayCloseId(): Int? = intent?.getIntOrNull("EXT_SHOP_INV_DAY_CLOSE_ID")

    private fun initial() {
        // Runs only on first creation; after recreation mShopInv comes from onRestoreInstanceState
        // instead.
        mShopInv = getShopInv()
        bindData()
    }

    private fun onSuccess() {
        // Reached only through the success dialog's dismissal, so the caller sees RESULT_OK only
        // after both save and print completed.
        setResult(Activity.RESULT_OK)
        finish()
    }

    // Builds the request from the current widget values; onNext runs only from alertSuccess, so a
    // failed save never reaches printing.
    private fun saveTShopTaxInv(onNext: () -> Unit) {
        val request = SaveTShopTaxInvModel.Request()

        request.saveTShopTaxInvRequest?.run {

            shopId = getShopId()
            shopInvId = mShopInv?.shopInvId
            cusBillName = findViewById<XInputText>(R.id.inputText_CustomerName).text?.trim()
            cusBillAddr = findViewById<XInputText>(R.id.inputText_Address).text?.trim()
            // The remark is always sent empty.
            remark = ""
            taxNo = findViewById<XInputText>(R.id.inputText_TaxNo).text?.trim()
            tel = findViewById<XInputText>(R.id.inputText_Tel).text?.trim()
            // Radio index 0 sends the trimmed branch code; any other index sends an empty branch,
            // matching the branch field being hidden for that choice.
            cusBranchCode = if (findViewById<XRadioButton>(R.id.radioButton_RegisterType).getRadioChecked() == 0) {
                findViewById<XInputText>(R.id.inputText_Branch).text?.trim()
            } else {
                ""
            }
            // Index 0 maps to businessTypIdx 1 and anything else to 2, the inverse of the mapping
            // in setUI.
            businessTypIdx = if (findViewById<XRadioButton>(R.id.radioButton_RegisterType).getRadioChecked() == 0) {
                1
            } else {
                2
            }
        }

        ShopInvoiceApi().saveTShopTaxInv(
            this@CustomerInfoActivity, request, object : ApiAlertActivityListener<SaveTShopTaxInvModel.Response>(
                this@CustomerInfoActivity, "TAG_API_SAVE_T_SHOP_TAX_INV"
            ) {

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: SaveTShopTaxInvModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {

                    mShopInv?.apply {

                        // Stores the id returned by the service on the in-memory invoice so
                        // printing and saved state use it; a response of "105" gives 105, while an
                        // empty list or non-numeric text gives null.
                        shopTaxInvId = data?.saveTShopTaxInvResponse?.firstOrNull()?.shopTaxInvId?.toIntOrNull()
                    }

                    onNext()
                }
            })
    }

    // Writes every field with the value given, null included, so a lookup result missing a value
    // replaces what was typed.
    private fun setUI(
        businessTypIdx: Int? = null,
        cusName: String? = null,
        address: String? = null,
        branch: String? = null,
        taxNo: String? = null,
        tel: String? = null
    ) {

        // Maps 1 or null to radio index 0 and 2 to index 1; any other value, for example 3, also
        // falls back to index 0.
        findViewById<XRadioButton>(R.id.radioButton_RegisterType).setRadioChecked(
            when (businessTypIdx) {

                1, null -> {
                    0
                }

                2 -> {
                    1
                }

                else -> 0
            })
        findViewById<XInputText>(R.id.inputText_CustomerName)?.text = cusName
        findViewById<XInputText>(R.id.inputText_Address)?.text = address
        findViewById<XInputText>(R.id.inputText_Branch)?.text = branch
        findViewById<XInputText>(R.id.inputText_TaxNo)?.text = taxNo
        findViewById<XInputText>(R.id.inputText_Tel)?.text = tel
    }

    private fun setWidgetEvent() {

        // Touching the scroll area hides the soft keyboard.
        findViewById<ScrollView>(R.id.scrollView).setOnTouchHideKeyboardListener(this)
        // Branch input is shown only for radio index 0, mirroring when saveTShopTaxInv sends a
        // branch code.
        findViewById<XRadioButton>(R.id.radioButton_RegisterType).setOnXCheckedChangeListener { _, _ ->

            findViewById<XInputText>(R.id.inputText_Branch).visibility = if (findViewById<XRadioButton>(R.id.radioButton_RegisterType).getRadioChecked() == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The save chain starts only when validate passes.
        findViewById<XButton>(R.id.button_Save).setOnXClickListener {

            if (validate()) {
                warpSaveTShopTaxInv()
            }
        }
    }

    // Checks only the tax number, and only its length: exactly 13 characters passes, while 12 or
    // 14 shows an alert and stops the save; the other fields are not checked.
    private fun validate(): Boolean {

        //TaxId
        val taxId = findViewById<XInputText>(R.id.inputText_TaxNo).text.toString()
        if (taxId.length != 13) {
            val builder = AlertDialog.Builder(
                getString(R.string.invalid_tax_identification_number),
                getString(R.string.please_enter_the_13_digit_tax_id)
            )
            builder.show(supportFragmentManager, "TAG_DIALOG_TAX_ID_INVALID")
            return false
        }
        return true
    }

    private fun warpPrint(onNext: () -> Unit) {

        // The printer tag passed here is the one onApiAlertDialogConnectionLostRightClick matches
        // to retry printing alone.
        TaxInvoiceCommon.print(this@CustomerInfoActivity,
            getShopId(),
            mShopInv,
            "TAG_API_GET_PRINTER"
        ) {

            // The shop invoice number fills the success message's format string.
            val content = String.format(getString(R.string.issue_tax_invoices_success_format), mShopInv?.shopInvNo)
            val builder = AlertIntervalDialog.Builder("", content)
                .setImageTop(R.drawable.success)
            // Dismissing this dialog calls onAlertIntervalDialogDismissClick, which finishes the
            // activity with RESULT_OK.
            builder.show(supportFragmentManager, "TAG_DIALOG_INTERVAL_SAVE_SUCCESS")

            onNext()
        }
    }

    private fun warpSaveTShopTaxInv() {

        // Order matters: the loading indicator and the Save lock come first so a second tap cannot
        // start another save; the indicator is dismissed only after printing reports back.
        showLoadingProgress(this@CustomerInfoActivity, supportFragmentManager)
        findViewById<XButton>(R.id.button_Save).setReadOnly(true)
        saveTShopTaxInv {

            warpPrint {

                dismissLoadingProgress(this@CustomerInfoActivity, supportFragmentManager)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // REQ_CUSTOMER_TAX_INVOICE matches the customer lookup started from the search menu
        // item. A missing EXT_BUSINESS_TYP_IDX yields null, which setUI maps to radio index 0.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CUSTOMER_TAX_INVOICE && data != null) {

            val businessTypIdx = data.getIntOrNull("EXT_BUSINESS_TYP_IDX")
            val cusBillName = data.getStringExtra("EXT_CUS_BILL_NAME")
            val cusBillAddress = data.getStringExtra("EXT_CUS_BILL_ADDRESS")
            val cusBillCodNo = data.getStringExtra("EXT_CUS_BRANCH_COD")
            val cusBillTaxNo = data.getStringExtra("EXT_CUS_BILL_TAX_NO")
            val tel = data.getStringExtra("EXT_TEL")

            setUI(
                businessTypIdx = businessTypIdx,
                cusName = cusBillName,
                address = cusBillAddress,
                branch = cusBillCodNo,
                taxNo = cusBillTaxNo,
                tel = tel
            )
        }
    }

    // Any interval dialog dismissal ends the activity; the save-success dialog is the only one
    // this activity shows.
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        onSuccess()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Left confirm only runs the base handling and leaves the Save button as it is.
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)


    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Unlocks Save only after a failed save, so the user can edit and try again; a print
        // failure leaves it locked.
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {
            "TAG_API_SAVE_T_SHOP_TAX_INV" -> findViewById<XButton>(R.id.button_Save).setReadOnly(false)
        }
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    // Same unlock rule as for API errors: only the save tag re-enables the button.
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        when (tag) {
            "TAG_API_SAVE_T_SHOP_TAX_INV" -> findViewById<XButton>(R.id.button_Save).setReadOnly(false)
        }
    }

    // Retries by tag: a failed save reruns the whole save-then-print chain, while a failed printer
    // lookup reruns printing alone with its own loading indicator, since the save already
    // succeeded and mShopInv holds the new shopTaxInvId.
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {
            "TAG_API_SAVE_T_SHOP_TAX_INV" -> warpSaveTShopTaxInv()
            "TAG_API_GET_PRINTER" -> {

                showLoadingProgress(this@CustomerInfoActivity, supportFragmentManager)
                warpPrint {

                    dismissLoadingProgress(this@CustomerInfoActivity, supportFragmentManager)
                }
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)

        // A service error from the save also unlocks Save for another attempt.
        when (tag) {
            "TAG_API_SAVE_T_SHOP_TAX_INV" -> findViewById<XButton>(R.id.button_Save).setReadOnly(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_info)

        setDefaultToolbar(getString(R.string.add_customer_information))
        // Listeners are attached before initial() so the branch visibility listener already exists
        // when bindData sets the radio.
        setWidgetEvent()

        // Skipped on recreation so the Intent's invoice does not overwrite the restored one, which
        // may already carry a shopTaxInvId from a save.
        if (savedInstanceState == null) {

            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(brivitia.common.R.menu.menu_search, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(brivitia.common.R.id.action_search)
        // The listener is set each time the menu is prepared, replacing the previous one on the
        // same item.
        item?.setOnMenuItemClickListener(object : OnMenuItemSingleClickListener() {
            override fun onMenuSingleClick(item: MenuItem?): Boolean {
                // REQ_CUSTOMER_TAX_INVOICE is what onActivityResult checks to accept the selected customer.
                start(
                    CustomerTaxInvoiceActivity.newInstance(this@CustomerInfoActivity, getShopId()),
                    this@CustomerInfoActivity,
                    REQ_CUSTOMER_TAX_INVOICE
                )
                return true
            }
        })
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Restores the invoice, including any shopTaxInvId written after a successful save.
        mShopInv = savedInstanceState?.getParcelable("SS_SHOP_INV")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves the current mShopInv so the saved tax invoice id survives recreation.
        outState.putParcelable("SS_SHOP_INV", mShopInv)
    }
}
