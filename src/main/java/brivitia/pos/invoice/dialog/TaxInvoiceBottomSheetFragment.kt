/*
 * Shows a bottom sheet of actions for one shop invoice: view the bill, reprint it, issue or edit
 * its tax invoice, and cancel it, with the buttons shown depending on the invoice's state.
 * Cancelling is a chain in which each step starts from the callback of the one before: a validate
 * call, a confirm dialog, a remark input, the cancel call and a print, an offer to copy the
 * cancelled invoice, then a timed success dialog. Dialog buttons, activity results and
 * connection-lost retries all come back through callbacks matched by tag or request code. Most
 * paths end in onSuccess, which hands the result to the host. The invoice, the remark and the
 * pre-cancel invoice id are kept in fields and in saved state so the chain survives recreation.
 */
package brivitia.pos.invoice.dialog

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertDialog2InputText
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.pos.R
import brivitia.pos.invoice.TaxInvoiceCommon
import brivitia.pos.invoice.ViewBillActivity
import brivitia.posapi.shopinvoice.CNTShopInvModel
import brivitia.posapi.shopinvoice.CopyTShopInvModel
import brivitia.posapi.shopinvoice.ListShopInvModel
import brivitia.posapi.shopinvoice.ShopInvoiceApi
import brivitia.posapi.shopinvoice.ValidateCNTShopInvModel

/**
 * Implements the listener interfaces of the API alert, two-button, text-input and interval
 * dialogs; the callbacks below tell those dialogs apart only by their tag.
 */
class TaxInvoiceBottomSheetFragment : BaseBottomSheetDialogFragment(),
    ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick,
    AlertDialog2InputText.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {
    /**
     * Invoice id as it was before the cancel call replaced it. It is set only in the cancel
     * success callback and is read by copyTShopInv, so the copy targets the cancelled invoice
     * rather than the returned one.
     */
    private var mShopInvIdBeforeCancel: Int? = null
    /**
     * Working copy of the invoice. It starts from the ARG_SHOP_INV argument but is changed in
     * place after a cancel (new shopInvId, cleared shopTaxInvId), so later prints and messages use
     * it, not the argument.
     */
    private var mShopInv: ListShopInvModel.Response.ShopInvResponse? = null
    /**
     * Remark typed in the cancel dialog; cntShopInv reads it, including when the call is retried
     * after a lost connection.
     */
    private var mRemark: String? = null

    /**
     * bindData calls requireView, so this must run once the view exists.
     */
    override fun initial() {
        mShopInv = shopInv
        bindData()
    }

    /**
     * The first matching branch wins. A return invoice (rtnRefShopInvId set) keeps only View Bill
     * and Reprint. One with a tax invoice hides Issue but keeps Edit and Cancel. Any other invoice
     * hides Edit. This method only hides buttons, so a second call with a different state cannot
     * bring back a button hidden earlier.
     */
    private fun bindData() {
        when {
            mShopInv?.rtnRefShopInvId != null -> {
                requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonCancelBill).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonIssueTaxInvoices).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonEditTaxInvoice).visibility =
                    View.GONE
            }
            mShopInv?.shopTaxInvId != null && mShopInv?.shopTaxInvId != null -> {
                requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonIssueTaxInvoices).visibility =
                    View.GONE
            }
            else -> {
                requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonEditTaxInvoice).visibility =
                    View.GONE
            }
        }
    }

    /**
     * If view is still null here, the lookup yields null and the layout is inflated with no
     * parent.
     */
    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.bottom_sheet_tax_invoice,
            view?.findViewById(R.id.constraint_RootLayout)
        )
    }

    /**
     * View Bill opens ViewBillActivity for a result under REQUEST_CODE_VIEW_BILL; the other
     * buttons start the flows below.
     */
    override fun setWidgetEvent() {
        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonViewBill)?.setOnClickListener(
            object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    start(
                        ViewBillActivity.newInstance(
                            requireContext(),
                            mShopInv,
                            shopId,
                            shopInvDayCloseId,
                            posShiftId
                        ), this@TaxInvoiceBottomSheetFragment, REQUEST_CODE_VIEW_BILL
                    )
                }
            })


        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonCancelBill)
            ?.setOnClickListener(
                object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        validateCNTShopInv()
                    }
                })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonIssueTaxInvoices)
            ?.setOnClickListener(
                object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        issueTaxInvoices()
                    }

                })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonEditTaxInvoice)
            ?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    editTaxInvoices()
                }

            })

        requireView().findViewById<ConstraintLayout>(R.id.constraint_buttonReprint)
            ?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // Reprint only asks for confirmation here; the print itself runs from
                    // onAlertDialog2ButtonRightClick under TAG_DIALOG_REPRINT.
                    val mMessage =
                        String.format(
                            getString(R.string.do_you_want_to_print_format),
                            mShopInv?.shopInvNo
                        )
                    AlertDialog2.Builder(
                        "", mMessage, null, getString(R.string.confirm)
                    ).setIsCancelable(false).show(childFragmentManager, TAG_DIALOG_REPRINT)
                }

            })
    }

    /**
     * A RESULT_OK from viewing the bill, issuing or editing ends in onSuccess. Other result codes
     * are ignored, so the sheet stays open after a screen is backed out of.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                REQUEST_CODE_ISSUE_TAX_INVOICE,
                REQUEST_CODE_EDIT_TAX_INVOICE,
                REQUEST_CODE_VIEW_BILL -> {
                    onSuccess()
                }
            }
        }
    }

    /**
     * Reports to the parent fragment if there is one, otherwise to the activity. A parent fragment
     * that does not implement OnDialog is not passed over for the activity: the cast throws,
     * becomes null, and the sheet dismisses itself. The interface's default implementation also
     * just dismisses.
     */
    private fun onSuccess() {
        val listener = try {
            (parentFragment ?: activity) as TaxInvoiceBottomSheet.Listener.OnDialog?
        } catch (e: ClassCastException) {
            null
        }
        listener?.onTaxInvoiceBottomSheetSuccess(view, tag, dialog)
            ?: dialog?.dismiss()
    }

    /**
     * Rebinds from the restored invoice, which can differ from the argument if a cancel had
     * already run.
     */
    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        mShopInv = ss?.getParcelable(SS_SHOP_INV)
        mRemark = ss?.getString(SS_REMARK)
        mShopInvIdBeforeCancel = ss?.getIntOrNull(SS_SHOP_INV_ID_BEFORE_CANCEL)
        bindData()
    }

    /**
     * The invoice is saved with any changes a cancel made to it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_SHOP_INV, mShopInv)
        outState.putString(SS_REMARK, mRemark)
        outState.putInt(SS_SHOP_INV_ID_BEFORE_CANCEL, mShopInvIdBeforeCancel)
    }

    /**
     * Sends the shop, day-close and invoice ids. The cancel confirmation appears only from the
     * success callback, which also dismisses the loading indicator shown here.
     */
    private fun validateCNTShopInv() {
        activity?.showLoadingProgress(childFragmentManager)
        // Fields are set through the nested request with ?., so if it is null, none of them are
        // set.
        val request = ValidateCNTShopInvModel.Request().apply {
            this.validateCNTShopInvRequest?.shopId = shopId
            this.validateCNTShopInvRequest?.shopInvDayCloseId = shopInvDayCloseId
            this.validateCNTShopInvRequest?.shopInvId = mShopInv?.shopInvId
        }
        ShopInvoiceApi().validateCNTShopInv(
            requireContext(),
            request,
            object :
                ApiAlertFragmentListener<ValidateCNTShopInvModel.Response>(
                    this@TaxInvoiceBottomSheetFragment,
                    TAG_API_VALIDATE_CNT_SHOP_INV
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ValidateCNTShopInvModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    showDialogCancel()
                    activity?.dismissLoadingProgress(childFragmentManager)
                }
            })
    }

    /**
     * Sends the stored remark with the current invoice and tax invoice ids. On success it switches
     * mShopInv to the returned invoice, prints it, and offers the copy only after printing.
     */
    private fun cntShopInv() {
        activity?.showLoadingProgress(childFragmentManager)
        val request = CNTShopInvModel.Request().apply {
            this.cntShopInvRequest?.shopId = shopId
            this.cntShopInvRequest?.remark = mRemark
            this.cntShopInvRequest?.shopInvDayCloseId = shopInvDayCloseId
            this.cntShopInvRequest?.shopInvId = mShopInv?.shopInvId
            this.cntShopInvRequest?.shopTaxInvId = mShopInv?.shopTaxInvId
        }
        ShopInvoiceApi().cntShopInv(
            requireContext(),
            request,
            object :
                ApiAlertFragmentListener<CNTShopInvModel.Response>(
                    this@TaxInvoiceBottomSheetFragment,
                    TAG_API_CNT_SHOP_INV
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CNTShopInvModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Remember the cancelled invoice so it can be copied afterwards
                    mShopInvIdBeforeCancel = mShopInv?.shopInvId
                    // Takes the first response entry's id and converts it with toIntOrNull: "1052"
                    // becomes 1052. A missing response, an empty list, a null id or non-numeric
                    // text all leave shopInvId null. The old id must already be saved in
                    // mShopInvIdBeforeCancel, as the line above does.
                    mShopInv?.shopInvId = data?.cntShopInvResponse?.firstOrNull()?.shopInvId?.let {
                        if (data == null || data.cntShopInvResponse == null || data.cntShopInvResponse?.firstOrNull() == null || data.cntShopInvResponse?.firstOrNull()?.shopInvId == null) {
                            null
                        } else {
                            data.cntShopInvResponse?.firstOrNull()?.shopInvId?.toIntOrNull()
                        }
                    }
                    // Cleared so the print and any later rebind treat the invoice as having no tax
                    // invoice.
                    mShopInv?.shopTaxInvId = null
                    // The loading indicator stays up through the print; the callback then
                    // dismisses it and asks whether to copy.
                    TaxInvoiceCommon.print(
                        context,
                        shopId,
                        mShopInv,
                        TAG_API_GET_PRINTER
                    ) {
                        showDialogCopy()
                        activity?.dismissLoadingProgress(childFragmentManager)
                    }
                }
            })
    }

    /**
     * Copies the invoice by its pre-cancel id. Before cntShopInv succeeds that id is null. On
     * success the timed success dialog follows.
     */
    private fun copyTShopInv() {
        activity?.showLoadingProgress(childFragmentManager)
        val request = CopyTShopInvModel.Request().apply {
            this.copyTShopInvRequest?.shopInvDayCloseId = shopInvDayCloseId
            this.copyTShopInvRequest?.shopInvId = mShopInvIdBeforeCancel
        }
        ShopInvoiceApi().copyTShopInv(
            requireContext(),
            request,
            object :
                ApiAlertFragmentListener<CopyTShopInvModel.Response>(
                    this@TaxInvoiceBottomSheetFragment,
                    TAG_API_COPY_T_SHOP_INV
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CopyTShopInvModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    showDialogCancelSuccess()
                    activity?.dismissLoadingProgress(childFragmentManager)
                }
            })
    }

    /**
     * Not cancelable. Copy (the right button) runs copyTShopInv; the other button goes straight to
     * the success dialog.
     */
    private fun showDialogCopy() {
        val mMessage =
            getString(R.string.do_you_want_to_copy_format)
                .format(mShopInv?.shopInvNo)
        AlertDialog2.Builder(
            "",
            mMessage,
            null,
            getString(R.string.copy)
        ).setIsCancelable(false)
            .show(childFragmentManager, TAG_DIALOG_COPY_BILL)
    }

    /**
     * Dismissing this dialog triggers onAlertIntervalDialogDismissClick, which ends the cancel
     * flow with onSuccess.
     */
    private fun showDialogCancelSuccess() {
        val mMessage =
            getString(R.string.cancel_success_format).format(mShopInv?.shopInvNo)
        AlertIntervalDialog.Builder("", mMessage).setImageTop(R.drawable.success)
            .show(childFragmentManager, TAG_DIALOG_INTERVAL_CANCEL_SUCCESS)
    }

    /**
     * Not cancelable; the confirm button leads to the remark input.
     */
    private fun showDialogCancel() {
        val mMessage =
            getString(R.string.do_you_want_to_cancel_format).format(mShopInv?.shopInvNo)
        AlertDialog2.Builder("", mMessage, null, getString(R.string.confirm))
            .setIsCancelable(false).show(childFragmentManager, TAG_DIALOG_CANCEL_BILL)
    }

    /**
     * Edit and issue share TaxInvoiceCommon.issueTaxInvoices and differ only in request code and
     * API tag, so results and retries route back to the right branch.
     */
    private fun editTaxInvoices() {
        TaxInvoiceCommon.issueTaxInvoices(
            this,
            shopId,
            shopInvDayCloseId,
            posShiftId,
            mShopInv,
            REQUEST_CODE_EDIT_TAX_INVOICE,
            TAG_API_EDIT_TAX_INVOICES
        )
    }

    private fun issueTaxInvoices() {
        TaxInvoiceCommon.issueTaxInvoices(
            this,
            shopId,
            shopInvDayCloseId,
            posShiftId,
            mShopInv,
            REQUEST_CODE_ISSUE_TAX_INVOICE,
            TAG_API_ISSUE_TAX_INVOICES
        )
    }

    /**
     * Reruns whichever call the tag names. A cancel retry reuses the stored mRemark.
     * TAG_API_GET_PRINTER has no branch, so printing is not retried here.
     */
    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            TAG_API_ISSUE_TAX_INVOICES -> {
                issueTaxInvoices()
            }
            TAG_API_EDIT_TAX_INVOICES -> {
                editTaxInvoices()
            }
            TAG_API_CNT_SHOP_INV -> {
                cntShopInv()
            }
            TAG_API_VALIDATE_CNT_SHOP_INV -> {
                validateCNTShopInv()
            }
            TAG_API_COPY_T_SHOP_INV -> {
                copyTShopInv()
            }
        }
    }

    /**
     * The right button of each AlertDialog2, chosen by tag. Reprint prints and then calls
     * onSuccess; Cancel opens the remark input; Copy runs the copy call.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_REPRINT -> {
                activity?.showLoadingProgress(childFragmentManager)
                TaxInvoiceCommon.print(
                    context,
                    shopId,
                    mShopInv,
                    TAG_API_GET_PRINTER
                ) {
                    activity?.dismissLoadingProgress(childFragmentManager)
                    onSuccess()
                }
            }
            TAG_DIALOG_CANCEL_BILL -> {
                // Starts with empty text; the typed remark comes back in
                // onAlertDialog2InputTextButtonRightClick.
                val mDialog = AlertDialog2InputText.Builder(
                    getString(R.string.remark),
                    ""
                )
                mDialog.show(childFragmentManager, TAG_DIALOG_CANCEL_REMARK)
            }
            TAG_DIALOG_COPY_BILL -> {
                copyTShopInv()
            }
        }
    }

    /**
     * The remark is stored before cntShopInv, so the request and any retry carry it. Empty or null
     * text is passed on as it is.
     */
    override fun onAlertDialog2InputTextButtonRightClick(
        v: View?,
        text: String?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2InputTextButtonRightClick(v, text, tag, dialog)
        when (tag) {
            TAG_DIALOG_CANCEL_REMARK -> {
                mRemark = text
                cntShopInv()
            }
        }
    }

    /**
     * Declining the copy still ends the flow with the success dialog.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_COPY_BILL -> {
                showDialogCancelSuccess()
            }
        }
    }

    /**
     * Only the cancel success dialog is an interval dialog here, so any dismissal ends with
     * onSuccess.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        onSuccess()
    }

    /**
     * Each of these reads the arguments afresh on every access.
     */
    private val shopId: Int?
        get() = arguments?.getIntOrNull(ARG_SHOP_ID)

    /**
     * Read only by initial; later code uses mShopInv.
     */
    private val shopInv: ListShopInvModel.Response.ShopInvResponse?
        get() = arguments?.getParcelable(ARG_SHOP_INV)

    private val shopInvDayCloseId: Int?
        get() = arguments?.getIntOrNull(ARG_SHOP_INV_DAY_CLOSE_ID)

    private val posShiftId: Int?
        get() = arguments?.getIntOrNull(ARG_POS_SHIFT_ID)

    companion object {
        // Any value may be null. The nullable ints go through the putInt helper and are read back
        // with getIntOrNull.
        fun newInstance(
            shopInv: ListShopInvModel.Response.ShopInvResponse? = null,
            shopId: Int? = null,
            shopInvDayCloseId: Int? = null,
            posShiftId: Int? = null
        ): TaxInvoiceBottomSheetFragment {
            return TaxInvoiceBottomSheetFragment().apply {
                arguments = (arguments ?: Bundle()).apply {
                    putParcelable(ARG_SHOP_INV, shopInv)
                    putInt(ARG_SHOP_ID, shopId)
                    putInt(ARG_SHOP_INV_DAY_CLOSE_ID, shopInvDayCloseId)
                    putInt(ARG_POS_SHIFT_ID, posShiftId)
                }
            }
        }

        // Internal, unlike the other tags; it is passed to TaxInvoiceCommon.print as the printing
        // API tag.
        internal const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
        private const val TAG_API_ISSUE_TAX_INVOICES = "TAG_API_ISSUE_TAX_INVOICES"
        private const val TAG_API_VALIDATE_CNT_SHOP_INV = "TAG_API_VALIDATE_CNT_SHOP_INV"
        private const val TAG_API_CNT_SHOP_INV = "TAG_API_CNT_SHOP_INV"
        private const val TAG_API_COPY_T_SHOP_INV = "TAG_API_COPY_T_SHOP_INV"
        private const val TAG_API_EDIT_TAX_INVOICES = "TAG_API_EDIT_TAX_INVOICES"
        private const val TAG_DIALOG_REPRINT = "TAG_DIALOG_REPRINT"
        private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
        private const val TAG_DIALOG_CANCEL_REMARK = "TAG_DIALOG_CANCEL_REMARK"
        private const val TAG_DIALOG_COPY_BILL = "TAG_DIALOG_COPY_BILL"
        private const val TAG_DIALOG_INTERVAL_CANCEL_SUCCESS =
            "TAG_DIALOG_INTERVAL_CANCEL_SUCCESS"
        private const val SS_SHOP_INV = "SS_SHOP_INV"
        private const val SS_REMARK = "SS_REMARK"
        private const val SS_SHOP_INV_ID_BEFORE_CANCEL = "SS_SHOP_INV_ID_BEFORE_CANCEL"
        private const val ARG_SHOP_INV = "ARG_SHOP_INV"
        private const val ARG_SHOP_ID = "ARG_SHOP_ID"
        private const val ARG_SHOP_INV_DAY_CLOSE_ID = "ARG_SHOP_INV_DAY_CLOSE_ID"
        private const val ARG_POS_SHIFT_ID = "ARG_POS_SHIFT_ID"
        // Distinct codes for activities started from this sheet; on RESULT_OK all three lead to
        // onSuccess.
        private const val REQUEST_CODE_VIEW_BILL = 0
        private const val REQUEST_CODE_ISSUE_TAX_INVOICE = 1
        private const val REQUEST_CODE_EDIT_TAX_INVOICE = 2
    }
}
