/*
 * Shows the change due on a cash sale and, when the cashier confirms, records the cash payment
 * locally, submits the invoice, prints it and reports success. Confirming runs command, which
 * rewrites the one cash row (paid type -999) in PaidTable, then commandPaid, which saves through
 * CommonSell.paidShopInv. On success the response is kept in dataResponse, and print looks up a
 * printer and prints before the success dialog tagged TAG_DIALOG_SAVE_SUCCESS appears. The tags
 * sent with each request let the connection-lost handlers retry or undo the matching step, and
 * dismissing the success dialog hands control to an OnCommitClickListener.
 */
package brivitia.pos.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XTextView
import brivitia.commonprinter.CorePrinterCommonListener
import brivitia.commonprinter.PrinterCommon
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.PrinterApi
import brivitia.pos.R
import brivitia.pos.sell.CommonSell
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.shopinvoice.SaveShopInvModel
import brivitia.shopmasterapi.shop.MPsShopPosModel

private const val TAG_GET_PRINTER = "TAG_GET_PRINTER"
private const val TAG_COMMAND_PAID = "TAG_COMMAND_PAID"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_REPRINT = "TAG_DIALOG_REPRINT"

private const val SS_DATA_RESPONSE = "SS_DATA_RESPONSE"
private const val ARG_ADJUST_AMOUNT = "ARG_ADJUST_AMOUNT"
private const val ARG_AMOUNT_EXCESS = "ARG_AMOUNT_EXCESS"
private const val ARG_CHANGE_AMOUNT = "ARG_CHANGE_AMOUNT"


class ChangeDialogFragment : BaseDialogFragment()
    , ApiDialog.OnApiAlertListener
    , AlertDialog.Listener.OnButtonClick
    , AlertDialog2.Listener.OnButtonClick
    , AlertIntervalDialog.Listener.OnDialogDismiss {

    private var onCommitClickListener: OnCommitClickListener? = null
    // Set from a successful save and read by print; while it is null, print skips the printer and
    // goes straight to its continuation.
    internal var dataResponse: SaveShopInvModel.Response? = null

    override fun initial() {
        view!!.findViewById<XTextView>(R.id.textView_Change).apply {
            val currencyCode = getString(R.string.currency_code)
            val changeText = try {
                // Uses the default locale's separators, so 1234.5 reads "1,234.50" in a US locale,
                // and HALF_UP rounds a half cent upward; if formatting fails the text is the
                // currency code alone.
                DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(getChangeValue())
            } catch (e: Exception) {
                ""
            }
            text = "$currencyCode$changeText"
        }
    }

    override fun setWidgetEvent() {
        view!!.findViewById<ConstraintLayout>(R.id.constraint_Ok).setOnClickListener(object : OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                command()
            }
        })
    }

    private fun command(){
        //-- the cash entry is stored with paid type -999; replace any previous one --//
        PaidTable(context!!).toList().firstOrNull { it.paidTypeId == -999 }?.let {
            PaidTable(context!!).delete(it.id)
        }

        // Sums the rows left after the old cash row is removed, so the cash entry is never counted
        // against itself.
        val amountPaid = PaidTable(context!!).toList().sumOf { it.paidAmount }
        // Takes the first sell row's total, or 0.0 when the table is empty.
        val totalAmount = SellTable(context!!).first()?.totalAmount ?: 0.0

        PaidTable(context!!).add(PaidTable.ENTRIES().apply {
            // The cash row covers what is still owed plus the excess: a total of 100.0, an excess
            // of 20.0 and 30.0 already paid give 90.0.
            paidAmount = totalAmount + getAmountExcess() - amountPaid
            cashAmt = paidAmount
            paidName = getString(R.string.cash)
            paidTypeId = -999
            payAdjAmt = getAdjustAmountValue()
            chngAmt = getChangeValue()
        })

        commandPaid()
    }

    private fun commandPaid(){
        // This indicator is dismissed in onError, or in onSuccess once print has called back.
        showLoadingProgress(activity, childFragmentManager)
        val common = CommonSell(activity as AppCompatActivity)
        // TAG_COMMAND_PAID is the tag the connection-lost handlers check to retry or undo this
        // save.
        common.paidShopInv(getMpsShopResponse(),object : CommonSell.OnSaveShopInvListener{
            override fun onError(
                oResponse: ServiceResponse,
                data: SaveShopInvModel.Response?,
                title: String?,
                message: String?,
                responseAlert: BaseResponseAlert?
            ) {
                // On failure the cash row written by command is removed, so PaidTable again holds
                // only the earlier payments.
                dismissLoadingProgress(activity, childFragmentManager)

                //-- remove data on paidTable --//
                PaidTable(this@ChangeDialogFragment.context!!).toList().firstOrNull { it.paidTypeId == -999 }?.let {
                    PaidTable(this@ChangeDialogFragment.context!!).delete(it.id)
                }
            }

            override fun onSuccess(
                oResponse: ServiceResponse,
                data: SaveShopInvModel.Response?,
                responseAlert: BaseResponseAlert?
            ) {
                // Stored before printing because print reads it to decide whether to print and
                // which invoice to look up.
                this@ChangeDialogFragment.dataResponse = data
                print {
                    dismissLoadingProgress(activity, childFragmentManager)

                    AlertIntervalDialog.Builder("", getString(R.string.sale_successfully))
                            .setImageTop(R.drawable.success)
                            .show(this@ChangeDialogFragment.childFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
                }
            }
        }, "TAG_COMMAND_PAID", this)
    }

    // Runs onNext after printing, cancelling or a printer connection failure, or at once without a
    // response; the printer lookup is tagged TAG_GET_PRINTER, which the connection-lost handlers
    // use to skip or retry printing.
    private fun print(onNext:() -> Unit){
        // With no saved response, nothing is printed and onNext runs at once.
        if(dataResponse == null) {
            onNext()
            return
        }

        val api = PrinterApi()
        api.getPrinter(this@ChangeDialogFragment.context!!, GetPrinterModel.Request().also {
            it.printerRequest = GetPrinterModel.Request.PrinterRequest().also {
                // The shop id comes from the first shop row in the arguments, and is null when
                // there is none.
                it.shopId = getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId
                // The printer is looked up by the first saved invoice's id, null without one.
                it.shopInvId = dataResponse?.saveShopInvResponse?.firstOrNull()?.shopInvId
            }
        }, object : ApiAlertFragmentListener<GetPrinterModel.Response>(this@ChangeDialogFragment, "TAG_GET_PRINTER") {
            override fun alertSuccess(oResponse: ServiceResponse, data: GetPrinterModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // Prints with CommonSell's total amount, and every printer outcome continues with
                // onNext, so the sale is reported as successful even when nothing was printed.
                PrinterCommon().print(this@ChangeDialogFragment.context!!, data, CommonSell(this@ChangeDialogFragment.activity as AppCompatActivity).getTotalAmount(),false, object :CorePrinterCommonListener(){
                    override fun onPrinted() {
                        onNext()
                    }

                    override fun onCancel() {
                        onNext()
                    }

                    override fun onConnectionFail() {
                        onNext()
                    }
                },this@ChangeDialogFragment.childFragmentManager)
            }
        })
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_dialog, null)
    }

    // Only dismissing the success dialog ends the flow: it notifies the assigned listener,
    // otherwise the parent fragment or activity if it implements OnCommitClickListener, and
    // otherwise dismisses this dialog.
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        if(tag == "TAG_DIALOG_SAVE_SUCCESS") {
            (onCommitClickListener ?: getOnConfirmClickListener())?.let {
                it.onChangeDialogClick(view, tag, this)
            }?:let { dismiss() }
        }
    }

    // Any AlertDialog2 left button shown under this fragment leads to the success dialog, whatever
    // its tag.
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        AlertIntervalDialog.Builder("", getString(R.string.sale_successfully))
                .setImageTop(R.drawable.success)
                .show(childFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
    }

    // Left button: for the save it removes the cash row, and for the printer lookup it skips
    // printing and reports the sale as successful.
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?){
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        if(tag == "TAG_COMMAND_PAID") {
            //-- remove data on paidTable --//
            PaidTable(context!!).toList().firstOrNull { it.paidTypeId == -999 }?.let {
                PaidTable(context!!).delete(it.id)
            }
        }else if(tag == "TAG_GET_PRINTER"){
            AlertIntervalDialog.Builder("", getString(R.string.sale_successfully))
                    .setImageTop(R.drawable.success)
                    .show(childFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
        }
    }

    // Right button retries: the save is resubmitted using the cash row already in PaidTable, or
    // printing is retried behind a loading indicator and then followed by the success dialog.
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?){
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        if(tag == "TAG_COMMAND_PAID") {
            commandPaid()
        }else if(tag == "TAG_GET_PRINTER"){
            showLoadingProgress(activity, childFragmentManager)
            print {
                dismissLoadingProgress(activity, childFragmentManager)
                AlertIntervalDialog.Builder("", getString(R.string.sale_successfully))
                        .setImageTop(R.drawable.success)
                        .show(childFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
            }
        }
    }

    private fun getAdjustAmountValue():Double{
        // Bundle.getDouble already gives 0.0 for a missing key; the elvis only covers a fragment
        // that has no arguments.
        return arguments?.getDouble("ARG_ADJUST_AMOUNT")?:0.0
    }

    private fun getChangeValue():Double{
        return arguments?.getDouble(ARG_CHANGE_AMOUNT)?:0.0
    }

    private fun getAmountExcess():Double{
        return arguments?.getDouble("ARG_AMOUNT_EXCESS")?:0.0
    }

    // If there is a parent fragment that does not implement the interface, the cast throws and the
    // result is null without trying the activity; the activity is tried only when there is no
    // parent.
    private fun getOnConfirmClickListener():OnCommitClickListener?{
        return try {
            parentFragment?.let {
                it as OnCommitClickListener
            }?: let { activity as OnCommitClickListener? }
        }catch (ex:ClassCastException){
            null
        }
    }

    private fun getMpsShopResponse():MPsShopPosModel.Response?{
        return arguments?.getParcelable(ARG_MPS_SHOP)
    }

    companion object{
        private const val ARG_CHANGE_AMOUNT = "ARG_CHANGE_AMOUNT"
        private const val ARG_MPS_SHOP = "ARG_MPS_SHOP"

        /**
         * payAdjustAmount is stored as the adjust amount, and amountAdjust as the excess that
         * command adds to the cash row.
         */
        fun newInstance(changeAmount:Double,mpsShop: MPsShopPosModel.Response?,payAdjustAmount: Double,amountAdjust:Double): ChangeDialogFragment {
            return ChangeDialogFragment().apply {
                arguments = Bundle().apply {
                    putDouble(ARG_CHANGE_AMOUNT,changeAmount)
                    putParcelable(ARG_MPS_SHOP,mpsShop)
                    putDouble("ARG_ADJUST_AMOUNT",payAdjustAmount)
                    putDouble("ARG_AMOUNT_EXCESS",amountAdjust)
                }
            }
        }
    }

    // Implemented by the host so it can take over once the success dialog is dismissed.
    interface OnCommitClickListener{
        fun onChangeDialogClick(v: View?, tag:String?, dialog: ChangeDialogFragment?)
    }
}
