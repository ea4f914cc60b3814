/*
 * Shows the basket lines from BasketSellTable as a bill summary with one bill-level discount,
 * entered either as a percent or as an amount, and leads the bill on to payment. setData rebuilds
 * the rows from the basket and the single SellTable row. validate then recomputes the totals, the
 * discount limits and whether Next can be pressed. Next stores the discount in SellTable and saves
 * the invoice through CommonSell.saveShopInv: command then queries the bill and opens the payment
 * screen, while commandQuickSell hands the answer to SellSummaryQuickSellListener, which pays in
 * cash and prints through print. Dialog buttons and API retries come back as tag strings, so each
 * tag given to show or to an API call must equal the one its handler matches.
 */
package brivitia.pos.sell

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuCompat
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setMinMax
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.PrinterApi
import brivitia.pos.R
import brivitia.pos.adapter.SellSummaryRecyclerAdapter
import brivitia.pos.invoice.TaxInvoiceLookupActivity
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTableDelete
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.sell.SellSummaryModel
import brivitia.posapi.shopinvoice.SaveShopInvModel
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopMasterModel

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_CONFIRM_PAID_ZERO = "TAG_DIALOG_CONFIRM_PAID_ZERO"
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private const val TAG_DIALOG_CALL_HOLD_BILL = "TAG_DIALOG_CALL_HOLD_BILL"

private const val TAG_API_QUERY_BILL = "TAG_API_QUERY_BILL"
private const val TAG_API_QUERY_SHOP_INV_BILL= "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_COMMAND_WITH_HOLD_BILL = "TAG_API_COMMAND_WITH_HOLD_BILL"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
private const val TAG_API_QUICK_COMMAND = "TAG_API_QUICK_COMMAND"
private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_API_SAVE_HOLD_BILL = "TAG_API_SAVE_HOLD_BILL"
private const val TAG_API_OPEN_SHOP_INVOICE_DAY = "TAG_API_OPEN_SHOP_INVOICE_DAY"

private const val SS_BARCODE_DELETE = "SS_BARCODE_DELETE"
private const val SS_SHOP_INV_ID = "SS_SHOP_INV_ID"
private const val SS_DATA_RESPONSE = "SS_DATA_RESPONSE"

private const val REQ_CODE_EDIT = 1
private const val REQ_CODE_PAID = 2
private const val REQ_SHOP_INVOICE_DAY = 4
private const val REQ_HOLD_BILL = 3


class SellSummaryActivity : BaseActivity()
    , ApiDialog.OnApiAlertListener
    , AlertDialog2.Listener.OnButtonClick
    , AlertIntervalDialog.Listener.OnDialogDismiss {
    // Invoice id chosen on the held bill screen; it is kept across recreation under
    // SS_SHOP_INV_ID.
    private var mShopInvId: Int? = null
    // Rows built by setData from the basket; validate sums their amount fields for the bill total.
    private var sellData = ArrayList<SellSummaryModel>()
    // Barcode of the row waiting for delete confirmation. It is saved with the instance state, so
    // a pending delete survives recreation while the dialog is open.
    private var barcodeDelete = ""
    // Set while the amount field is filled from the percent field, so its listener does not clear the percent
    var skipDiscountAmount = false
    // Answer of the payment call, set by SellSummaryQuickSellListener; print looks up the printer
    // for its first invoice id.
    internal var dataResponse: SaveShopInvModel.Response? = null

    // Reloading from the local tables is all that is needed to show the bill.
    private fun bindBill() {
        setData()
    }

    // Compares the balance from CommonSell with the total stored on the SellTable row, as an exact
    // comparison of doubles. If they differ, a dialog asks whether to save first: the left button
    // opens the held bill list as is, and the right one saves through callSaveWithHoldBill. If
    // they are equal, the list opens at once.
    private fun callHoldBill() {
        val pos = CommonSell(this).getBalanceAmount()
        val sellTable = SellTable(this).first()
        val balance = sellTable?.totalAmount ?: 0.0
        if (pos != balance) {
            AlertDialog2.Builder(getString(R.string.data_change), getString(R.string.question_confirm_save), getString(R.string.not_save), getString(R.string.save), true).setIsCancelable(true)
                .show(supportFragmentManager, "TAG_DIALOG_CALL_HOLD_BILL")
        } else {
            start(HoldBillActivity.newInstance(this, getMpsShopResponse()), this, REQ_HOLD_BILL)
        }
    }

    // Saves only when the basket has lines or a SellTable row exists; otherwise nothing happens
    // and the held bill list does not open. The list opens only after a successful save; on error,
    // only the progress dialog is closed.
    private fun callSaveWithHoldBill() {
        val basketSellTable = BasketSellTable(this).toList()
        if (basketSellTable.size > 0 || SellTable(this).first() != null) {
            showLoadingProgress(this, supportFragmentManager)
            CommonSell(this).saveShopInv(
                getMpsShopResponse(),
                object : CommonSell.OnSaveShopInvListener {
                    override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                        dismissLoadingProgress(this@SellSummaryActivity, supportFragmentManager)
                        start(HoldBillActivity.newInstance(this@SellSummaryActivity, getMpsShopResponse()), this@SellSummaryActivity, REQ_HOLD_BILL)
                    }

                    override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                        dismissLoadingProgress(this@SellSummaryActivity, supportFragmentManager)
                    }
                },
                "TAG_API_COMMAND_WITH_HOLD_BILL")
        }
    }

    // The progress dialog stays up until CommonSell.deleteBill calls back; then every screen of
    // the sale is closed with finishAll.
    private fun cancelBill() {
        showLoadingProgress(this, supportFragmentManager)
        CommonSell(this).deleteBill("TAG_API_SHOP_INV_DELETE_BILL") {
            dismissLoadingProgress(this, supportFragmentManager)
            finishAll()
        }
    }

    // Writes the discount fields into the SellTable row before saving, since the save and the
    // total below both read that row. On success, the stored total is the sum of the lines'
    // before-discount amounts less the item discounts and the bill discount. For example, lines of
    // 100.00 and 50.00 with item discounts of 10.00 and 0.00 and a bill discount of 20.00 store
    // 120.00. queryShopInvBill then opens payment.
    private fun command() {
        val sellTable = SellTable(this).first()
            ?: SellTable.ENTRIES()
        sellTable.percentDiscount = findViewById<XInputText>(R.id.inputText_Discount_Percent).getText()
            .let {
                try {
                    when {
                        // Thousands separators are stripped before parsing, so "1,250.50" gives
                        // 1250.5. An empty field, or text that still fails to parse, counts as
                        // 0.0.
                        !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                        else -> null
                    }
                } catch(_:Exception){ null }
            } ?: 0.0
        sellTable.discountAmount = findViewById<XInputText>(R.id.inputText_Discount_Amount).getText()
            .let {
                try {
                    when {
                        !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                        else -> null
                    }
                } catch(_:Exception){ null }
            } ?: 0.0
        SellTable(this).addOrUpdate(sellTable)
        showLoadingProgress(this, supportFragmentManager)
        CommonSell(this).saveShopInv(getMpsShopResponse(), object : CommonSell.OnSaveShopInvListener {
            override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                val savedSell = SellTable(this@SellSummaryActivity).first()
                    ?: SellTable.ENTRIES()
                // -1 is stored when the answer carries no invoice id.
                savedSell.shopInvId = data?.saveShopInvResponse?.firstOrNull()?.shopInvId ?: -1
                val list = BasketSellTable(this@SellSummaryActivity).toList()
                val totalAmount = list.fold(0.0) { acc, entry -> acc + entry.shop_Inv_Before_Disc_Amt }
                val totalItemDiscount = list.fold(0.0) { acc, entry -> acc + entry.disc_Amt }
                // The bill discount comes from the entry written before the save, not from the row
                // just read back.
                val totalDiscount = totalItemDiscount + sellTable.discountAmount
                savedSell.totalAmount = totalAmount - totalDiscount
                SellTable(this@SellSummaryActivity).addOrUpdate(savedSell)
                dismissLoadingProgress(this@SellSummaryActivity, supportFragmentManager)
                queryShopInvBill()
            }

            override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                dismissLoadingProgress(this@SellSummaryActivity, supportFragmentManager)
            }
        }, "TAG_API_COMMAND", false)
    }

    // Stores the discount the same way as command, then leaves the save answer to
    // SellSummaryQuickSellListener, which gets the same entry for its total.
    private fun commandQuickSell() {
        val sellTable = SellTable(this).first()
            ?: SellTable.ENTRIES()
        sellTable.percentDiscount = findViewById<XInputText>(R.id.inputText_Discount_Percent).getText()
            .let {
                try {
                    when {
                        !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                        else -> null
                    }
                } catch(_:Exception){ null }
            } ?: 0.0
        sellTable.discountAmount = findViewById<XInputText>(R.id.inputText_Discount_Amount).getText()
            .let {
                try {
                    when {
                        !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                        else -> null
                    }
                } catch(_:Exception){ null }
            } ?: 0.0
        SellTable(this).addOrUpdate(sellTable)
        showLoadingProgress(this, supportFragmentManager)
        CommonSell(this).saveShopInv(getMpsShopResponse(), SellSummaryQuickSellListener(this, sellTable), "TAG_API_QUICK_COMMAND", false)
    }

    // The line is read before it is deleted, since afterwards it can no longer be found. Only a
    // line with a positive shop_Inv_xsys_Id is copied into BasketSellTableDelete. If that copy
    // cannot be built, the line is still gone from the basket.
    private fun deleteItem() {
        if (barcodeDelete.isEmpty()) return
        val basketDelete = BasketSellTable(this).first(barcodeDelete)
        BasketSellTable(this).delete(barcodeDelete)
        val id = basketDelete?.shop_Inv_xsys_Id ?: 0
        if (id > 0) {
            // The Gson round trip carries over the fields whose names match in the delete table's
            // entry type.
            val json = gsonCreate().toJson(basketDelete)
            try {
                gsonCreate().fromJson(json, BasketSellTableDelete.ENTRIES::class.java)
            } catch (e: Exception) {
                null
            }?.also {
                BasketSellTableDelete(this).add(it)
            }
        }
        setData()
    }

    // Public so the listener classes can reach the shop data; the key matches the literal written
    // in newInstance.
    fun getMpsShopResponse(): MPsShopPosModel.Response? {
        return intent.getParcelableExtra("ARG_MPS_SHOP")
    }

    private fun getShopMaster(): ShopMasterModel.Response.ShopMaster? {
        return intent.getParcelableExtra(ARG_SHOP_MASTER)
    }

    // With basket lines, the discount is stored and the invoice saved, and the screens close only
    // after a successful save. With an empty basket, the screens close at once without any save.
    private fun holdBill() {
        val list = BasketSellTable(this).toList()
        val bindCount = list.size
        if (bindCount > 0) {
            val sellTable = SellTable(this).first()
                ?: SellTable.ENTRIES()
            sellTable.percentDiscount = findViewById<XInputText>(R.id.inputText_Discount_Percent).getText()
                .let {
                    try {
                        when {
                            !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                            else -> null
                        }
                    } catch(_:Exception){ null }
                } ?: 0.0
            sellTable.discountAmount = findViewById<XInputText>(R.id.inputText_Discount_Amount).getText()
                .let {
                    try {
                        when {
                            !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                            else -> null
                        }
                    } catch(_:Exception){ null }
                } ?: 0.0
            SellTable(this).addOrUpdate(sellTable)
            showLoadingProgress(this, supportFragmentManager)
            CommonSell(this).saveShopInv(
                getMpsShopResponse(),
                object : CommonSell.OnSaveShopInvListener {
                    override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                        dismissLoadingProgress(this@SellSummaryActivity, supportFragmentManager)
                        finishAll()
                    }

                    override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                        dismissLoadingProgress(this@SellSummaryActivity, supportFragmentManager)
                    }
                },
                "TAG_API_SAVE_HOLD_BILL")
        } else {
            dismissLoadingProgress(this, supportFragmentManager)
            finishAll()
        }
    }

    // Fills the discount fields from the stored bill on fresh creation. A stored percent wins over
    // a stored amount, so only one of the two fields is filled. When the first shop entry has
    // shopOthDiscTypIdx 2, the discount header and both fields are hidden. In quick sell mode, the
    // Next button is relabelled.
    private fun initial() {
        SellTable(this).first()?.let { sell ->
            when {
                sell.percentDiscount > 0.0 -> {
                    findViewById<XInputText>(R.id.inputText_Discount_Percent).setText(sell.percentDiscount.toDecFormat("#,###.##"))
                }
                sell.discountAmount > 0.0 -> {
                    findViewById<XInputText>(R.id.inputText_Discount_Amount).setText(sell.discountAmount.toDecFormat("#,###.##"))
                }
                else -> {}
            }
        }
        val shopOthDiscTypIdx = getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopOthDiscTypIdx
        val visible = when(shopOthDiscTypIdx) {
            2 -> View.GONE
            else -> View.VISIBLE
        }
        findViewById<XTextView>(R.id.textView_Discount_Header).setVisibility(visible)
        findViewById<XInputText>(R.id.inputText_Discount_Percent).setVisibility(visible)
        findViewById<XInputText>(R.id.inputText_Discount_Amount).setVisibility(visible)
        if (XApp.instance?.sellPos?.quickSell == true) {
            findViewById<XButton>(R.id.buttonNext).setText(getString(R.string.pay))
        }
    }

    // Looks up the printer for the saved invoice and calls onNext only on success. Without a saved
    // response it calls onNext at once.
    fun print(onNext: () -> Unit) {
        // The printer lookup is made only once a payment answer exists.
        if (dataResponse == null) return onNext()
        val api = PrinterApi()
        val request = GetPrinterModel.Request()
        val printerRequest = GetPrinterModel.Request.PrinterRequest()
        printerRequest.shopId = getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId
        printerRequest.shopInvId = dataResponse?.saveShopInvResponse?.firstOrNull()?.shopInvId
        request.printerRequest = printerRequest
        // The activity goes in twice: as the screen the printing runs on, and as the host for the
        // listener's API alerts under the tag that the retry handlers match.
        api.getPrinter(this, request, SellSummaryPrintListener(this, onNext, this, "TAG_API_GET_PRINTER"))
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQ_CODE_EDIT is item editing, and the list is refreshed only when the edit was confirmed.
        if (requestCode == REQ_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            setData()
        }
        // REQ_HOLD_BILL is the held bill list. A confirmed result carries the chosen invoice id and
        // control session.
        if (requestCode == REQ_HOLD_BILL && resultCode == Activity.RESULT_OK && data != null) {
            mShopInvId = data.getIntOrNull("EXT_SHOP_INV_ID")
            controlSession = data.getParcelableArrayListExtra("EXT_CONTROL_SESSION")
            bindBill()
        }
        // REQ_CODE_PAID is payment, and the list is refreshed whatever the result.
        if (requestCode == REQ_CODE_PAID) {
            setData()
        }
    }

    // For the changed-bill question, the left button opens the held bill list without saving.
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_CALL_HOLD_BILL" -> {
                start(HoldBillActivity.newInstance(this, getMpsShopResponse()), this, REQ_HOLD_BILL)
            }
        }
    }

    // The right button confirms, and each tag leads to the action its dialog asked about. A
    // confirmed zero balance goes to commandQuickSell even outside quick sell mode.
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_HOLD_BILL" -> holdBill()
            "TAG_DIALOG_CONFIRM_PAID_ZERO" -> commandQuickSell()
            "TAG_DIALOG_CANCEL_BILL" -> cancelBill()
            "TAG_DIALOG_DELETE_ITEM" -> deleteItem()
            "TAG_DIALOG_CALL_HOLD_BILL" -> callSaveWithHoldBill()
            else -> {}
        }
    }

    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tag, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_SAVE_SUCCESS" -> finishAll()
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, alert, grp)
    }

    // For the printer lookup, the left button skips printing and still shows the success dialog,
    // since this lookup only follows a successful payment. For the open shop invoice day call, the
    // left button also makes the call again.
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_API_GET_PRINTER" -> {
                AlertIntervalDialog.Builder("", getString(R.string.sale_successfully))
                    .setImageTop(R.drawable.success).show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
            }
            "TAG_API_OPEN_SHOP_INVOICE_DAY" -> {
                CommonSell(this).openShopInvoiceDay(getShopMaster(), 4, "TAG_API_OPEN_SHOP_INVOICE_DAY")
            }
        }
    }

    // The right button retries the call under the same tag, and TAG_API_QUERY_SHOP_INV_BILL only
    // reloads the tables. A retried printer lookup ends in the success dialog once printing
    // finishes or is cancelled.
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_SHOP_INV_DELETE_BILL" -> cancelBill()
            "TAG_API_SAVE_HOLD_BILL" -> holdBill()
            "TAG_API_COMMAND_WITH_HOLD_BILL" -> callSaveWithHoldBill()
            "TAG_API_QUICK_COMMAND" -> commandQuickSell()
            "TAG_API_GET_PRINTER" -> print {
                dismissLoadingProgress(this@SellSummaryActivity, supportFragmentManager)
                AlertIntervalDialog.Builder("", getString(R.string.sale_successfully))
                    .setImageTop(R.drawable.success).show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
            }
            "TAG_API_COMMAND" -> command()
            "TAG_API_QUERY_BILL" -> queryShopInvBill()
            "TAG_API_QUERY_SHOP_INV_BILL" -> bindBill()
        }
    }

    override fun onApiAlertDialogErrorDismiss(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, alert, grp)
    }

    // setEvent comes before setData, so the text that setData writes already runs the field
    // listeners and validate. initial runs only when there is no saved state.
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_summary)
        setDefaultToolbar(getString(R.string.summary_bill))
        setEvent()
        setData()
        if (savedInstanceState == null) {
            initial()
        }
    }

    // The camera and scanner actions of the shared menu are hidden on this screen.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_pos, menu)
        MenuCompat.setGroupDividerEnabled(menu, true)
        menu?.findItem(R.id.action_pos_camera)?.isVisible = false
        menu?.findItem(R.id.action_pos_scanner)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onFinishAll(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only shows a toast.
            R.id.pos_new_bill -> {
                Toast.makeText(this, getString(R.string.new_bill), Toast.LENGTH_LONG).show()
            }
            R.id.pos_hold_bill -> {
                AlertDialog2.Builder(getString(R.string.question_hold_bill), null, getString(R.string.cancel), getString(R.string.ok))
                    .setIsCancelable(false)
                    .show(supportFragmentManager, "TAG_DIALOG_HOLD_BILL")
            }
            R.id.pos_cancel_bill -> {
                AlertDialog2.Builder(getString(R.string.question_cancel_bill), null, getString(R.string.cancel), getString(R.string.ok))
                    .setIsCancelable(false)
                    .show(supportFragmentManager, "TAG_DIALOG_CANCEL_BILL")
            }
            R.id.pos_call_hold_bill -> {
                callHoldBill()
            }
            R.id.pos_receipt_and_tax_invoice -> {
                // Opens the receipt and tax invoice lookup for the first shop entry's id.
                start(TaxInvoiceLookupActivity.newInstance(
                    this,
                    getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId,
                    -999
                ), this)
            }
            // Uses the shop master extra; a lost connection on this call is retried through
            // TAG_API_OPEN_SHOP_INVOICE_DAY.
            R.id.pos_summary_day -> {
                CommonSell(this).openShopInvoiceDay(getShopMaster(), 4, "TAG_API_OPEN_SHOP_INVOICE_DAY")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Keys must match those in onSaveInstanceState. A missing bundle leaves the id and response
    // null and the barcode empty.
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mShopInvId = savedInstanceState?.getIntOrNull("SS_SHOP_INV_ID")
        barcodeDelete = savedInstanceState?.getString("SS_BARCODE_DELETE", "") ?: ""
        dataResponse = savedInstanceState?.getParcelable("SS_DATA_RESPONSE")
    }

    // Reloads from the tables each time the screen returns, so changes made on other screens show
    // up.
    override fun onResume() {
        super.onResume()
        setData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SS_SHOP_INV_ID", mShopInvId)
        outState.putString("SS_BARCODE_DELETE", barcodeDelete)
        outState.putParcelable("SS_DATA_RESPONSE", dataResponse)
    }

    // Without a saved invoice id, only the progress dialog is closed. On the bill answer,
    // PaidTable is emptied so the payment screen starts with no payments, and its result comes
    // back as REQ_CODE_PAID.
    private fun queryShopInvBill() {
        val sellTable = SellTable(this).first()
        showLoadingProgress(this, supportFragmentManager)
        sellTable?.shopInvId?.let {
            CommonSell(this).queryShopInvBill(it, null, "TAG_API_QUERY_BILL"){
                dismissLoadingProgress(this, supportFragmentManager)
                PaidTable(this).deleteAll()
                start(SellPaidActivity.newInstance(this@SellSummaryActivity, getMpsShopResponse()), this@SellSummaryActivity, REQ_CODE_PAID)
            }
        }?: run {
            dismissLoadingProgress(this, supportFragmentManager)
        }
    }

    // The first call sets the layout manager and creates the adapter with its listeners. Later
    // calls hand the new sellData to the adapter and redraw the whole list.
    private fun setAdapter() {
        var adapter: RecyclerView.Adapter<*>? = findViewById<RecyclerView>(R.id.recyclerView).adapter
        if (adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
            adapter = SellSummaryRecyclerAdapter(sellData).apply {
                // Edits by the basket line id, or -1 when the row has none; a confirmed edit
                // reloads through onActivityResult.
                setOnItemClickListener { view, data ->
                    start(EditSellPickActivity.newInstance(this@SellSummaryActivity, data?.Id ?: -1, getMpsShopResponse()), this@SellSummaryActivity, REQ_CODE_EDIT)
                }
                // The barcode is stored because the delete runs later, from the dialog's right
                // button.
                setOnItemRemoveListener { view, data ->
                    barcodeDelete = data?.barcode ?: ""
                    AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM")
                }
            }
            findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
        } else if (adapter is SellSummaryRecyclerAdapter) {
            adapter.data = sellData
            adapter.notifyDataSetChanged()
        }
    }

    // Rebuilds the screen from BasketSellTable and the SellTable row. A stored percent goes into
    // the percent field, and validate derives the amount from it. A stored amount clears the
    // percent and fills the amount field; with neither, the amount field is emptied. Each row's
    // amount is quantity times unit price less the line discount, for example 3 × 20.00 − 5.00 =
    // 55.00. Item numbers count from 1 in basket order.
    private fun setData() {
        val listModel = BasketSellTable(this).toList()
        val sell = SellTable(this).first()
        sell?.let {
            when {
                it.percentDiscount > 0.0 -> {
                    findViewById<XInputText>(R.id.inputText_Discount_Percent).setText(it.percentDiscount.toDecFormat("#.##"))
                }
                it.discountAmount > 0.0 -> {
                    findViewById<XInputText>(R.id.inputText_Discount_Percent).setText("")
                    findViewById<XInputText>(R.id.inputText_Discount_Amount).setText(it.discountAmount.toDecFormat("#.##"))
                }
                else -> {
                    findViewById<XInputText>(R.id.inputText_Discount_Amount).setText("")
                }
            }
        }
        // A new list each time; setAdapter passes it to the adapter.
        sellData = ArrayList()
        listModel.forEachIndexed { index, entries ->
            SellSummaryModel().apply {
                barcode = entries.prod_Barcode
                productId = entries.prod_Id
                productName = entries.prod_Name
                Id = entries.id
                xSys_Id = entries.xsys_Id
                amount = entries.shop_Inv_Qty * entries.sale_Price - entries.disc_Amt
                discount = entries.disc_Amt
                itemNo = index + 1
                unitPrice = entries.sale_Price
                quantity = entries.shop_Inv_Qty
                discountPercent = entries.disc_Pct
                remark = entries.remark
            }.also {
                sellData.add(it)
            }
        }
        setAdapter()
        // The percent field is limited to 0 to 100 before validate sets the limit on the amount.
        findViewById<XInputText>(R.id.inputText_Discount_Percent).setMinMax(0.0, 100.0)
        validate()
    }

    // Quick sell mode takes priority. With skipPromotion, the rows' total less the typed amount is
    // checked: at zero or below, the user is asked to confirm; otherwise command runs. With
    // neither setting, Next does nothing.
    private fun setEvent() {
        findViewById<XButton>(R.id.buttonNext).setOnXClickListener {
            when {
                XApp.instance?.sellPos?.quickSell == true -> commandQuickSell()
                XApp.instance?.sellPos?.skipPromotion == true -> {
                    val totalAmount = sellData.fold(0.0) { acc, sellSummaryModel -> acc + (sellSummaryModel.amount ?: 0.0) }
                    val discount = findViewById<XInputText>(R.id.inputText_Discount_Amount).getText()
                        .let {
                            try {
                                when {
                                    !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                                    else -> null
                                }
                            } catch(_:Exception){ null }
                        } ?: 0.0
                    val balance = totalAmount - discount
                    if (balance <= 0.0) {
                        AlertDialog2.Builder(
                            getString(R.string.payment_worth_zero_baht),
                            getString(R.string.question_confirm_paid),
                            getString(R.string.cancel),
                            getString(R.string.close_bill)
                        ).show(supportFragmentManager, "TAG_DIALOG_CONFIRM_PAID_ZERO")
                    } else {
                        command()
                    }
                } else -> {

                }
            }
        }
        // Closes this screen and returns to the one below it.
        findViewById<XButton>(R.id.buttonAdd).setOnXClickListener {
            finish()
        }
        findViewById<XInputText>(R.id.inputText_Discount_Percent).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
        // Typing an amount clears the percent, so the amount stands alone. While validate writes
        // an amount derived from a percent, skipDiscountAmount is set and this listener returns at
        // once, which keeps the percent.
        findViewById<XInputText>(R.id.inputText_Discount_Amount).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun afterTextChanged(s: Editable?) {
                if (skipDiscountAmount) return
                findViewById<XInputText>(R.id.inputText_Discount_Percent).setText("")
                validate()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })
    }

    // Recomputes the totals from sellData and the discount fields, and limits the amount field to
    // 0 up to the rows' total. A percent above zero is turned into an amount: 10 percent of 250.00
    // is 25.0, written as "25". Next becomes read-only when the basket is empty or the balance is
    // negative.
    private fun validate() {
        val totalAmount = sellData.fold(0.0) { acc, sellSummaryModel -> acc + (sellSummaryModel.amount ?: 0.0) }
        findViewById<XInputText>(R.id.inputText_Discount_Amount).setMinMax(0.0, totalAmount)
        findViewById<XTextView>(R.id.textViewNet_Bill_Amount).setText(getString(R.string.currency_code) + totalAmount.toDecFormat("##,##0.00"))
        findViewById<XTextView>(R.id.textView_Header).setText(getString(R.string.sell_summary_product) + " ${sellData.size} " + getString(R.string.list))
        val percentDiscount = findViewById<XInputText>(R.id.inputText_Discount_Percent).getText()
            .let {
                try {
                    when {
                        !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                        else -> null
                    }
                } catch(_:Exception){ null }
            } ?: 0.0
        if (percentDiscount > 0.0) {
            // Keeps the amount listener from clearing the percent while the derived amount is
            // written.
            skipDiscountAmount = true
            findViewById<XInputText>(R.id.inputText_Discount_Amount).setText(
                ((findViewById<XInputText>(R.id.inputText_Discount_Percent).getText()
                    .let {
                        try {
                            when {
                                !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                                else -> null
                            }
                        } catch(_:Exception){ null }
                    }?: 0.0) / 100.0 * totalAmount)
                    .toDecFormat("#,###.##")
            )
            skipDiscountAmount = false
        }
        val discountValue = findViewById<XInputText>(R.id.inputText_Discount_Amount).getText()
            .let {
                try {
                    when {
                        !it.isNullOrEmpty() -> it.replace(",", "").toDouble()
                        else -> null
                    }
                } catch(_:Exception){ null }
            } ?: 0.0
        val balance = totalAmount - discountValue
        // The shown value is clamped at zero, while the read-only check below uses the unclamped
        // balance.
        findViewById<XTextView>(R.id.textView_Bill_Amount).setText(getString(R.string.currency_code) + (if (balance <= 0.0) 0.0 else balance).toDecFormat("##,##0.00"))
        val listModel = BasketSellTable(this).toList()
        findViewById<XButton>(R.id.buttonNext).setReadOnly(listModel.size <= 0 || balance < 0)
    }

    companion object {
        private const val ARG_SHOP_MASTER = "ARG_SHOP_MASTER"

        /**
         * Writes the shop under the literal key that getMpsShopResponse reads.
         */
        fun newInstance(context: Context
            , mpsShop: MPsShopPosModel.Response?
            , shopMaster: ShopMasterModel.Response.ShopMaster?) =
            Intent().apply {
                setClass(context, SellSummaryActivity::class.java)
                putExtra("ARG_MPS_SHOP", mpsShop)
                putExtra(ARG_SHOP_MASTER, shopMaster)
            }
    }
}

// Formats with half-up rounding; an empty string if formatting fails
private fun Number.toDecFormat(pattern: String): String =
    try {
        // Locale.US fixes the separators as comma and period whatever the device locale, which
        // matches the comma stripping used when the fields are parsed. For example, 1234.5 with
        // "##,##0.00" gives "1,234.50".
        DecimalFormat(pattern, DecimalFormatSymbols(Locale.US)).apply { roundingMode = RoundingMode.HALF_UP }.format(this)
    } catch (e: Exception) {
        ""
    }

