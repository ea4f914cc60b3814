/*
 * Runs the payment step of a sale: it shows the bill, discount, remaining and paid totals, lets
 * the cashier record tenders as rows in the local PaidTable, and submits the bill once the balance
 * settles. On first creation it queries the shop's card and QR payment types; the first two
 * entries become the two payment buttons and the rest are reached through an overflow menu. Each
 * tender dialog reports back through a listener callback that writes a PaidTable row and then
 * calls either commandPaid or validate, which recomputes totals and calls finishAll once
 * getBalanceAmount is zero or below. Dialogs and API calls are routed by string tags, and the
 * connection-lost handlers reuse those tags to retry or roll back. Hold, recall and cancel bill
 * actions from the options menu go through confirmation dialogs first.
 */
package brivitia.pos.sell

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.XActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDoubleFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.PrinterApi
import brivitia.pos.R
import brivitia.pos.adapter.SellPaidRecyclerAdapter
import brivitia.pos.dialog.CashPaidDialogFragment
import brivitia.pos.dialog.ChangeDialogFragment
import brivitia.pos.dialog.EdcPaidRefDialogFragment
import brivitia.pos.dialog.EdcPaidRefOtherDialogFragment
import brivitia.pos.dialog.OtherPaidDialogFragment
import brivitia.pos.dialog.OtherPaidMenuDialogFragment
import brivitia.pos.dialog.QRPaidDialogFragment
import brivitia.pos.dialog.QRPaidRefDialogFragment
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.sell.SellPaidModel
import brivitia.posapi.shopinvoice.SaveShopInvModel
import brivitia.posapi.shoppayment.QueryBankEDCModel
import brivitia.posapi.shoppayment.QueryCCPaymentModel
import brivitia.posapi.shoppayment.QueryOthPaymentTypModel
import brivitia.posapi.shoppayment.QueryPaymentBankEDCModel
import brivitia.posapi.shoppayment.ShopPaymentApi
import brivitia.shopmasterapi.shop.MPsShopPosModel

/**
 * Handlers below compare against string literals equal to these values rather than the constants,
 * so changing one value means changing the matching literals the same way.
 */
private const val TAG_API_BANK_EDC = "TAG_API_BANK_EDC"
private const val TAG_API_SHOPPAYMENTCC = "TAG_API_SHOPPAYMENTCC"
private const val TAG_CASH_DIALOG = "TAG_CASH_DIALOG"
private const val TAG_EDC_DIALOG = "TAG_EDC_DIALOG"

private const val TAG_API_QUERY_SHOP_INV_BILL= "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_COMMAND_QR = "TAG_COMMAND_QR"
/**
 * The name and value differ: the tag passed with the printer query and checked on retry is the
 * value TAG_GET_PRINTER.
 */
private const val TAG_API_GET_PRINTER = "TAG_GET_PRINTER"

private const val TAG_COMMAND_PAID_EDC= "TAG_COMMAND_PAID_EDC"
private const val TAG_COMMAND_PRACHARAT_EDC= "TAG_COMMAND_PRACHARAT_EDC"
private const val TAG_SELECT_EDC_DIALOG = "TAG_SELECT_EDC_DIALOG"
private const val TAG_PRACHARAT_DIALOG = "TAG_PRACHARAT_DIALOG"

private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_API_SAVE_HOLD_BILL = "TAG_API_SAVE_HOLD_BILL"

private const val TAG_DIALOG_REFERENCE_QR_PAID = "TAG_DIALOG_REFERENCE_QR_PAID"
private const val TAG_DIALOG_QR_PAID = "TAG_DIALOG_QR_PAID"
private const val TAG_DIALOG_RE_CASH_PAID = "TAG_DIALOG_RE_CASH_PAID"

private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"
private const val TAG_DIALOG_CALL_HOLD_BILL = "TAG_DIALOG_CALL_HOLD_BILL"
private const val TAG_API_COMMAND_WITH_HOLD_BILL = "TAG_API_COMMAND_WITH_HOLD_BILL"
private const val TAG_DIALOG_OTHER_PAYMENT = "TAG_DIALOG_OTHER_PAYMENT"
private const val TAG_DIALOG_OTHER_PAYMENT_MENU = "TAG_DIALOG_OTHER_PAYMENT_MENU"
private const val TAG_EDC_PAID_OTHER_DIALOG = "TAG_EDC_PAID_OTHER_DIALOG"
private const val TAG_COMMAND_OTHER_PAYMENT = "TAG_COMMAND_OTHER_PAYMENT"

/**
 * Bundle keys for the four fields written in onSaveInstanceState and read back in
 * onRestoreInstanceState; the calls use literals with the same values, so both sides must stay in
 * step.
 */
private const val SS_CC_DATA = "SS_CC_DATA"
private const val SS_SHOP_INV_ID = "SS_SHOP_INV_ID"
private const val SS_DATA_RESPONSE = "SS_DATA_RESPONSE"
private const val SS_DATA_OTHER_PAID_MASTER = "SS_DATA_OTHER_PAID_MASTER"

/**
 * Request code for the hold-bill screen; onActivityResult acts on a result only when it carries
 * this code together with RESULT_OK and non-null data.
 */
private const val REQ_HOLD_BILL = 1


/**
 * Every dialog opened here reports back through one of these listener interfaces, and the tag
 * argument of each callback tells which dialog or API call it belongs to, matching the tag given
 * to show or to the API listener.
 */
class SellPaidActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
        AlertDialog.Listener.OnButtonClick, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss,
        CashPaidDialogFragment.OnCommitClickListener, ChangeDialogFragment.OnCommitClickListener, EdcPaidRefDialogFragment.OnCommitClickListener,
        EdcPaidRefOtherDialogFragment.OnCommitClickListener, OtherPaidDialogFragment.OnCommitClickListener, OtherPaidMenuDialogFragment.OnPaidOtherClickListener,
        QRPaidDialogFragment.OnCommitClickListener, QRPaidRefDialogFragment.OnCommitClickListener {

    /**
     * Invoice id of the bill chosen on the hold-bill screen; it is set from the EXT_SHOP_INV_ID
     * result extra and kept across recreation through the saved state.
     */
    private var mShopInvId: Int? = null
    /**
     * Saved-invoice response read by print: while it is null, print only runs its callback and
     * never queries the printer. Internal visibility lets other classes in the module set it.
     */
    internal var dataResponse: SaveShopInvModel.Response? = null
    /**
     * Payment-type entries from the CC payment query; the first two fill the two payment buttons
     * and the rest go to the overflow menu. On restore it is replaced wholesale, and becomes an
     * empty list when the bundle lacks it.
     */
    internal var queryCCPaymentData = ArrayList<QueryCCPaymentModel.Response.QueryCCPaymentResponse>()
    /**
     * Other-payment master; when its queryOthPaymentTypResponse list has at least one item, a
     * synthetic entry with qrTypIdx -888 is offered next to the real payment types.
     */
    internal var otherPaidMaster: QueryOthPaymentTypModel.Response? = null

    /**
     * Returns the first entry with qrTypIdx 1 and payTypIdx 3, or null; both QR commit handlers
     * record nothing when it is null.
     */
    private fun getThaiQr(): QueryCCPaymentModel.Response.QueryCCPaymentResponse? {
        return queryCCPaymentData.find { it.qrTypIdx == 1 && it.payTypIdx == 3 }
    }

    /**
     * Matches on qrTypIdx 2 alone, whatever payTypIdx holds; the EDC branch of
     * onEdcPaidRefDialogCommit records nothing when this returns null.
     */
    private fun getEdcDataCC(): QueryCCPaymentModel.Response.QueryCCPaymentResponse? {
        return queryCCPaymentData.find { it.qrTypIdx == 2 }
    }

    /**
     * First entry with qrTypIdx 1 and payTypIdx 4; it supplies every bank field of the row written
     * from the pracharat dialog.
     */
    private fun getPraChaRat(): QueryCCPaymentModel.Response.QueryCCPaymentResponse? {
        return queryCCPaymentData.find { it.qrTypIdx == 1 && it.payTypIdx == 4 }
    }

    /**
     * Maps an entry to its label by the same qrTypIdx and payTypIdx pairs that actionBottom
     * dispatches on; a value that is not a QueryCCPaymentResponse, or that matches no pair, gives
     * an empty string.
     */
    private fun getTextByCCPayment(value: Any?): String {
        if (value is QueryCCPaymentModel.Response.QueryCCPaymentResponse) {
            when {
                value.qrTypIdx == 2 -> {
                    return getString(R.string.edc)
                }
                value.qrTypIdx == 1 && value.payTypIdx == 4 -> {
                    return getString(R.string.pracharat)
                }
                value.qrTypIdx == 1 && value.payTypIdx == 3 -> {
                    return getString(R.string.qr)
                }
                else -> {
                    return ""
                }
            }
        }
        return ""
    }

    /**
     * Picks the button icon by the same pairs; the synthetic -888 entry gets the three-dot
     * drawable, while non-entries and unmatched pairs return -1 rather than a drawable id. For
     * example qrTypIdx 1 with payTypIdx 4 gives R.drawable.pracharat.
     */
    private fun getImageByCCPayment(value: Any?): Int {
        if (value is QueryCCPaymentModel.Response.QueryCCPaymentResponse) {
            when {
                value.qrTypIdx == 2 -> {
                    return R.drawable.edc
                }
                value.qrTypIdx == 1 && value.payTypIdx == 4 -> {
                    return R.drawable.pracharat
                }
                value.qrTypIdx == 1 && value.payTypIdx == 3 -> {
                    return R.drawable.qr
                }
                value.qrTypIdx == -888 -> {
                    return R.drawable.dot_three_horizontal
                }
                else -> return -1
            }
        }
        return -1
    }

    /**
     * Dispatches a tapped payment entry, either a button tag or a menu choice, to its flow.
     * qrTypIdx 2 is tested first, so such an entry goes to openEdc whatever its payTypIdx. The
     * other branches only open dialogs; the PaidTable row is written later in their commit
     * callbacks. Null, non-entry values and unmatched pairs do nothing.
     */
    private fun actionBottom(value: Any?) {
        if (value is QueryCCPaymentModel.Response.QueryCCPaymentResponse) {
            when {
                value.qrTypIdx == 2 -> {
                    openEdc()
                }
                value.qrTypIdx == 1 && value.payTypIdx == 4 -> {
                    // The balance is read at tap time and handed to the dialog, so it already
                    // reflects tenders stored in PaidTable.
                    val balance = CommonSell(this).getBalanceAmount()
                    val text = getString(R.string.pracharat)
                    // The tag TAG_PRACHARAT_DIALOG is what onEdcPaidRefDialogCommit checks to
                    // record this tender with the getPraChaRat entry's bank data.
                    EdcPaidRefDialogFragment.newInstance(balance, text, getMpsShopResponse(), null, null, EdcPaidRefDialogFragment.Companion.EdcType.PRACHARAT).also {
                        it.show(supportFragmentManager, "TAG_PRACHARAT_DIALOG")
                    }
                }
                value.qrTypIdx == 1 && value.payTypIdx == 3 -> {
                    QRPaidDialogFragment.newInstance(getMpsShopResponse(), CommonSell(this).getBalanceAmount(), value).also {
                        it.show(supportFragmentManager, "TAG_DIALOG_QR_PAID")
                    }
                }
                // -888 is the marker this class gives its own synthetic other-payment entry in
                // setUI and openOtherPaymentDialog, not a value from the query.
                value.qrTypIdx == -888 -> {
                    OtherPaidDialogFragment.newInstance(getMpsShopResponse(), CommonSell(this).getBalanceAmount()).also {
                        it.show(supportFragmentManager, "TAG_DIALOG_OTHER_PAYMENT")
                    }
                }
            }
        }
    }

    /**
     * Shop data passed in by newInstance under ARG_MPS_SHOP; null when the intent lacks it, and
     * every shopId lookup in this class then falls back to null.
     */
    internal fun getMpsShopResponse(): MPsShopPosModel.Response? {
        return intent.getParcelableExtra("ARG_MPS_SHOP")
    }

    /**
     * When PaidTable already holds a row with paidTypeId -999, asks for confirmation first;
     * confirming in onAlertDialog2ButtonRightClick deletes that row before the cash dialog opens,
     * so this path keeps at most one such row.
     */
    internal fun callCashPaidDialog() {
        val table = PaidTable(this@SellPaidActivity)
        val data = table.toList().find { it.paidTypeId == -999 }

        if (data != null) {
            val builder = AlertDialog2.Builder(null, getString(R.string.question_confirm_cash_paid),
                    getString(R.string.cancel), getString(R.string.confirm))
            builder.show(supportFragmentManager, "TAG_DIALOG_RE_CASH_PAID")
        } else {
            CashPaidDialogFragment.newInstance(CommonSell(this@SellPaidActivity).getBalanceAmount(), getMpsShopResponse()).also { df ->
                df.show(supportFragmentManager, "TAG_CASH_DIALOG")
            }
        }
    }

    /**
     * Opens the hold-bill screen directly only when getBalanceAmount equals the stored sale total;
     * otherwise it asks whether to save first. For example a total of 150.0 against a balance of
     * 100.0 shows the save prompt, whose buttons are handled under TAG_DIALOG_CALL_HOLD_BILL.
     */
    private fun callHoldBill() {
        val balanceAmount = CommonSell(this@SellPaidActivity).getBalanceAmount()
        val sql = SellTable(this@SellPaidActivity).first()
        // With no SellTable row the total falls back to 0.00 for the comparison.
        val sellAmount = sql?.totalAmount ?: 0.00
        if (balanceAmount != sellAmount) {
            val builder = AlertDialog2.Builder(getString(R.string.data_change),
                    getString(R.string.question_confirm_save), getString(R.string.not_save), getString(R.string.save), true)
            builder.setIsCancelable(true)
            builder.show(supportFragmentManager, "TAG_DIALOG_CALL_HOLD_BILL")
        } else {
            val iBill = HoldBillActivity.newInstance(this@SellPaidActivity, getMpsShopResponse())
            // The result comes back in onActivityResult under REQ_HOLD_BILL.
            start(iBill, this@SellPaidActivity, requestCode = REQ_HOLD_BILL)
        }
    }

    /**
     * Saves the current bill, then opens the hold-bill screen on success. It acts only when the
     * basket has rows or a SellTable row exists; otherwise nothing happens and the screen stays.
     * On error the progress is dismissed and the hold-bill screen is not opened.
     */
    private fun callSaveWithHoldBill() {
        val tableCount = BasketSellTable(this@SellPaidActivity).toList().size

        if (tableCount > 0 || SellTable(this@SellPaidActivity).first() != null) {
            showLoadingProgress(this@SellPaidActivity, supportFragmentManager)
            CommonSell(this@SellPaidActivity).saveShopInv(getMpsShopResponse(), object : CommonSell.OnSaveShopInvListener {
                override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@SellPaidActivity, supportFragmentManager)
                }

                override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@SellPaidActivity, supportFragmentManager)
                    val iBill = HoldBillActivity.newInstance(this@SellPaidActivity, getMpsShopResponse())
                    start(iBill, this@SellPaidActivity, requestCode = REQ_HOLD_BILL)
                }
            }, "TAG_API_COMMAND_WITH_HOLD_BILL")
        }
    }

    /**
     * recreate rebuilds the activity through onSaveInstanceState and onRestoreInstanceState, so
     * the mShopInvId just set survives into the new instance; validate then refreshes totals on
     * the current one.
     */
    private fun bindBill() {
        recreate()
        validate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_paid)

        setDefaultToolbar(getString(R.string.pay))
        setEvent()

        // The payment-type query runs only on first creation; after recreation the fields come
        // back from the bundle in onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            initial()
        }
        // Runs on every creation, so the paid list and totals are drawn, and finishAll is called
        // at once if the balance is already zero or below.
        validate()
    }

    /**
     * Starts the CC payment-type query for the shop with the loading progress shown;
     * InitialSuccessListener receives the result under TAG_API_SHOPPAYMENTCC, the tag the
     * connection-lost handlers use to retry or close.
     */
    private fun initial() {
        showLoadingProgress(this@SellPaidActivity, supportFragmentManager)
        val api = ShopPaymentApi()
        val request = QueryCCPaymentModel.Request()
        // Only the first shop entry is used; with no shop data the request carries a null shopId.
        request.queryCCPaymentRequest = QueryCCPaymentModel.Request.QueryCCPaymentRequest(getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId)
        api.getQueryCCPayment(this@SellPaidActivity, request, InitialSuccessListener(this, this@SellPaidActivity, tag = "TAG_API_SHOPPAYMENTCC"))
    }

    /**
     * Queries the shop's EDC banks before a card tender can be entered; the response goes to
     * OpenEdcSuccessListener, and a connection-lost retry under TAG_API_BANK_EDC calls this method
     * again.
     */
    private fun openEdc() {
        showLoadingProgress(this@SellPaidActivity, supportFragmentManager)
        val api = ShopPaymentApi()
        val request = QueryBankEDCModel.Request()
        request.queryBankEDCRequest = QueryBankEDCModel.Request.QueryBankEDCRequest(getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId)
        api.getQueryBankEDC(this@SellPaidActivity, request, OpenEdcSuccessListener(this, this@SellPaidActivity, tag = "TAG_API_BANK_EDC"))
    }

    /**
     * Builds the overflow menu: every payment entry, then the synthetic -888 entry when other
     * types exist, minus whatever the two buttons currently show. Removal goes by the response
     * type's equality, so an entry is dropped only when it equals a button tag.
     */
    private fun openOtherPaymentDialog() {
        val list = ArrayList<QueryCCPaymentModel.Response.QueryCCPaymentResponse>()
        // toCollection copies into the new list, so the removals below leave queryCCPaymentData
        // unchanged.
        queryCCPaymentData.toCollection(list)

        val otherSize = otherPaidMaster?.queryOthPaymentTypResponse?.size ?: 0
        if (otherSize > 0) {
            val other = QueryCCPaymentModel.Response.QueryCCPaymentResponse()
            other.qrTypIdx = -888
            other.payTypName = getString(R.string.other_payment)
            list.add(other)
        }

        val firstPaymentLayout = findViewById<ConstraintLayout>(R.id.layout_1)
        if (firstPaymentLayout.tag != null) {
            val shownPayment = firstPaymentLayout.tag
            if (shownPayment is QueryCCPaymentModel.Response.QueryCCPaymentResponse) {
                list.remove(shownPayment)
            }
        }

        val secondPaymentLayout = findViewById<ConstraintLayout>(R.id.layout_2)
        if (secondPaymentLayout.tag != null) {
            val shownPayment = secondPaymentLayout.tag
            if (shownPayment is QueryCCPaymentModel.Response.QueryCCPaymentResponse) {
                list.remove(shownPayment)
            }
        }

        OtherPaidMenuDialogFragment.newInstance(list).also {
            it.show(supportFragmentManager, "TAG_DIALOG_OTHER_PAYMENT_MENU")
        }
    }

    /**
     * Wires the cash button, the two payment buttons and the overflow icon, each through
     * OnSingleClickListener. The payment buttons read their tag at click time, so they follow
     * whatever setUI stored last.
     */
    private fun setEvent() {
        findViewById<ConstraintLayout>(R.id.layout_Paid_Cash).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                callCashPaidDialog()
            }
        })

        findViewById<ConstraintLayout>(R.id.layout_2).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val secondPaymentLayout = findViewById<ConstraintLayout>(R.id.layout_2)
                actionBottom(secondPaymentLayout.tag)
            }
        })

        findViewById<ConstraintLayout>(R.id.layout_1).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                val firstPaymentLayout = findViewById<ConstraintLayout>(R.id.layout_1)
                actionBottom(firstPaymentLayout.tag)
            }
        })

        findViewById<XImageView>(R.id.imageViewPaidOther).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                openOtherPaymentDialog()
            }
        })
    }

    /**
     * Rebuilds the paid list from PaidTable on every call. The adapter and its listeners are
     * created once; later calls only swap in new data and notify, so the remove listener set here
     * stays for the activity's life.
     */
    private fun setAdapter() {
        val table = PaidTable(this@SellPaidActivity)
        val data = table.toList()

        val list = ArrayList<SellPaidModel>()
        for (value in data) {
            val model = SellPaidModel()
            model.paidAmount = value.paidAmount
            model.paidTypeName = value.paidName
            model.paidTypeId = value.paidTypeId
            // paidId carries the row id as an Int; the remove listener deletes by this value.
            model.paidId = value.id.toInt()
            list.add(model)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        if (recyclerView.adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this@SellPaidActivity)
            val adapter = SellPaidRecyclerAdapter(list)
            adapter.setOnItemClickListener(SellPaidItemAction)
            // Removing a tender deletes its row and reruns validate, which redraws this list and
            // every total.
            adapter.setOnItemRemoveListener { _: View, data: SellPaidModel ->
                val table = PaidTable(this@SellPaidActivity)
                table.delete(data.paidId.toString())
                validate()
            }
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter
            if (adapter is SellPaidRecyclerAdapter) {
                adapter.data = list
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Hides both payment buttons, then shows the first two entries of queryCCPaymentData in
     * layout_1 and layout_2, storing each entry as its layout's tag for actionBottom. When other
     * payment types exist, a synthetic -888 entry takes layout_1 only if that layout has no tag
     * yet. Finally the overflow icon shows only when some entry, the synthetic one included, sits
     * on neither button.
     */
    internal fun setUI() {
        // Only visibility is reset here; tags set by an earlier call stay on the views.
        findViewById<ConstraintLayout>(R.id.layout_1).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layout_2).visibility = View.GONE

        //layout_1 set data
        if (queryCCPaymentData.size > 0) {
            findViewById<ConstraintLayout>(R.id.layout_1).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_1).tag = queryCCPaymentData[0]

            findViewById<XImageView>(R.id.imageView1).setImageResource(
                    getImageByCCPayment(queryCCPaymentData[0])
            )
            findViewById<XTextView>(R.id.textView1).text = queryCCPaymentData[0].payTypName
        }

        //layout_2 set data
        if (queryCCPaymentData.size > 1) {
            findViewById<ConstraintLayout>(R.id.layout_2).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_2).tag = queryCCPaymentData[1]

            findViewById<XImageView>(R.id.imageView2).setImageResource(
                    getImageByCCPayment(queryCCPaymentData[1])
            )
            findViewById<XTextView>(R.id.textView2).text = queryCCPaymentData[1].payTypName
        }

        //layout_1 set data other payment
        val otherSize = otherPaidMaster?.queryOthPaymentTypResponse?.size ?: 0
        // Same test as openOtherPaymentDialog: at least one other-payment type in otherPaidMaster.
        if (otherSize > 0) {
            val other = QueryCCPaymentModel.Response.QueryCCPaymentResponse()
            other.qrTypIdx = -888
            other.payTypName = getString(R.string.other_payment)

            if (findViewById<ConstraintLayout>(R.id.layout_1).tag == null) {
                findViewById<ConstraintLayout>(R.id.layout_1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_1).tag = other

                findViewById<XImageView>(R.id.imageView1).setImageResource(
                        getImageByCCPayment(other)
                )
                findViewById<XTextView>(R.id.textView1).text = other.payTypName
            }

            if (findViewById<ConstraintLayout>(R.id.layout_1).tag == null && findViewById<ConstraintLayout>(R.id.layout_2).tag == null) {
                findViewById<ConstraintLayout>(R.id.layout_2).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_2).tag = other

                findViewById<XImageView>(R.id.imageView2).setImageResource(
                        getImageByCCPayment(other)
                )
                findViewById<XTextView>(R.id.textView2).text = other.payTypName
            }
        }

        //set other icon with menu
        val list = ArrayList<QueryCCPaymentModel.Response.QueryCCPaymentResponse>()
        val otherSize2 = otherPaidMaster?.queryOthPaymentTypResponse?.size ?: 0
        if (otherSize2 > 0) {
            val other = QueryCCPaymentModel.Response.QueryCCPaymentResponse()
            other.qrTypIdx = -888
            other.payTypName = getString(R.string.other_payment)
            list.add(other)
        }

        // Worked case: three entries A, B and C with no other types gives layout_1 = A, layout_2 =
        // B and a list holding only C after the removals, so the icon shows; with two entries and
        // no other types the list ends empty and the icon is hidden.
        queryCCPaymentData.toCollection(list)

        if (findViewById<ConstraintLayout>(R.id.layout_1).tag != null) {
            val shownPayment = findViewById<ConstraintLayout>(R.id.layout_1).tag
            if (shownPayment is QueryCCPaymentModel.Response.QueryCCPaymentResponse) {
                list.remove(shownPayment)
            }
        }

        if (findViewById<ConstraintLayout>(R.id.layout_2).tag != null) {
            val shownPayment = findViewById<ConstraintLayout>(R.id.layout_2).tag
            if (shownPayment is QueryCCPaymentModel.Response.QueryCCPaymentResponse) {
                list.remove(shownPayment)
            }
        }

        findViewById<XImageView>(R.id.imageViewPaidOther).visibility = if (list.size > 0) View.VISIBLE else View.GONE
    }

    /**
     * Recomputes and shows the bill, discount, remaining and paid totals from the local tables,
     * redraws the paid list, and calls finishAll with RESULT_FINISH_ALL once getBalanceAmount is
     * zero or below. Most tender callbacks end here, so a callback that routes to validate with
     * the balance at or below zero also closes the flow.
     */
    private fun validate() {
        setAdapter()
        val context = this@SellPaidActivity

        val sql = SellTable(context).first()
        val tableProduct = BasketSellTable(context).toList()
        // Bill amount is the sum of shop_Inv_Before_Disc_Amt over basket rows, before any
        // discount.
        var baseAmount = 0.0
        for (product in tableProduct) {
            baseAmount += product.shop_Inv_Before_Disc_Amt
        }

        val tablePaid = PaidTable(context).toList()
        var baseAmount2 = 0.0
        for (paid in tablePaid) {
            baseAmount2 += paid.paidAmount
        }
        var payAdjAmt = 0.0
        for (paid in tablePaid) {
            // A row with a null payAdjAmt counts as 0.0.
            payAdjAmt += paid.payAdjAmt ?: 0.0
        }
        val totalPaidAmount = toDoubleFormat(baseAmount2 + payAdjAmt)

        var total = 0.0
        for (product in tableProduct) {
            total += product.disc_Amt
        }
        // Discount is the per-item disc_Amt sum plus the bill-level discountAmount of the first
        // SellTable row, or 0.0 without one.
        total += sql?.discountAmount ?: 0.0
        val discountAmount = total

        findViewById<XTextView>(R.id.textView_Bill_Amount)
                .setText(getString(R.string.currency_code) +
                        try {
                            // Each amount is formatted with grouping and two decimals, rounding
                            // half up, after the currency string; if formatting throws, only the
                            // currency string shows. For example 1234.5 shows as 1,234.50.
                            val decimalFormat = DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }
                            decimalFormat.format(baseAmount)
                        } catch (e: Exception) {
                            ""
                        })

        // A discount of zero or less shows a dash instead of an amount.
        findViewById<XTextView>(R.id.textView_Discount).text = if (discountAmount > 0) {
            getString(R.string.currency_code) +
                    try {
                        val decimalFormat = DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }
                        decimalFormat.format(discountAmount)
                    } catch (e: Exception) {
                        ""
                    }
        } else {
            "-"
        }
        findViewById<XTextView>(R.id.textView_Paid_Amount)
                .setText(getString(R.string.currency_code) +
                        try {
                            // Remaining equals bill minus discount minus paid, floored at zero for
                            // display. Example: items of 100.0 and 50.0, discounts of 10.0 and
                            // 5.0, and 100.0 paid with no adjustment give 150 - 15 - 100 = 35.00;
                            // paying 200.0 instead would show 0.00.
                            val num = baseAmount - discountAmount - totalPaidAmount
                            val decimalFormat = DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }
                            decimalFormat.format(if (num > 0) num else 0)
                        } catch (e: Exception) {
                            ""
                        })

        findViewById<XTextView>(R.id.textView_PaidDetail_Total)
                .setText(getString(R.string.currency_code) +
                        try {
                            val decimalFormat = DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }
                            decimalFormat.format(totalPaidAmount)
                        } catch (e: Exception) {
                            ""
                        })

        // The finish test uses getBalanceAmount, not the remaining figure computed above.
        val balance = CommonSell(this).getBalanceAmount()
        if (balance <= 0.00) {
            setResult(XActivity.RESULT_FINISH_ALL)
            finishAll()
        }
    }

    /**
     * Without a saved invoice only onNext runs. Without a first saveShopInvResponse entry the
     * invoice id is sent as null. onNext is handed to the printer listener.
     */
    internal fun print(onNext: () -> Unit) {
        if (dataResponse == null) {
            onNext()
            return
        }
        val api = PrinterApi()
        val request = GetPrinterModel.Request()
        val printerRequest = GetPrinterModel.Request.PrinterRequest()
        printerRequest.shopId = getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId
        printerRequest.shopInvId = dataResponse?.saveShopInvResponse?.firstOrNull()?.shopInvId
        request.printerRequest = printerRequest
        api.getPrinter(this@SellPaidActivity, request, PrintAlertListener(this, onNext, this@SellPaidActivity, tag = "TAG_GET_PRINTER"))
    }

    /**
     * Saves the basket as an invoice and calls finishAll on success; on error the progress is
     * dismissed and the screen stays. An empty basket skips the save and calls finishAll straight
     * away. A connection-lost retry under TAG_API_SAVE_HOLD_BILL calls this method again.
     */
    private fun holdBill() {
        val tableProduct = BasketSellTable(this@SellPaidActivity).toList()

        if (tableProduct.size > 0) {
            showLoadingProgress(this@SellPaidActivity, supportFragmentManager)
            CommonSell(this@SellPaidActivity).saveShopInv(getMpsShopResponse(), object : CommonSell.OnSaveShopInvListener {
                override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@SellPaidActivity, supportFragmentManager)
                }

                override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@SellPaidActivity, supportFragmentManager)
                    finishAll()
                }
            }, "TAG_API_SAVE_HOLD_BILL")
        } else {
            dismissLoadingProgress(this@SellPaidActivity, supportFragmentManager)
            finishAll()
        }
    }

    /**
     * Deletes the bill through CommonSell under TAG_API_SHOP_INV_DELETE_BILL and calls finishAll
     * in the callback; a connection-lost retry with that tag repeats the whole call.
     */
    private fun cancelBill() {
        showLoadingProgress(this@SellPaidActivity, supportFragmentManager)
        CommonSell(this@SellPaidActivity).deleteBill("TAG_API_SHOP_INV_DELETE_BILL") {
            dismissLoadingProgress(this@SellPaidActivity, supportFragmentManager)
            finishAll()
        }
    }

    /**
     * Restores the four fields saved in onSaveInstanceState, then redraws the payment buttons and
     * the paid list. This runs after onCreate, whose validate already created the adapter, so
     * setAdapter here only refreshes its data.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        queryCCPaymentData = savedInstanceState?.getParcelableArrayList("SS_CC_DATA") ?: ArrayList()
        mShopInvId = if (savedInstanceState != null) getIntOrNull(savedInstanceState, "SS_SHOP_INV_ID") else null
        dataResponse = savedInstanceState?.getParcelable("SS_DATA_RESPONSE")
        otherPaidMaster = savedInstanceState?.getParcelable("SS_DATA_OTHER_PAID_MASTER")

        setUI()
        setAdapter()
    }

    /**
     * Saves the fields that onRestoreInstanceState reads back; the keys must match those reads.
     * The imported putInt accepts the nullable mShopInvId.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_CC_DATA", queryCCPaymentData)
        outState.putInt("SS_SHOP_INV_ID", mShopInvId)
        outState.putParcelable("SS_DATA_RESPONSE", dataResponse)
        outState.putParcelable("SS_DATA_OTHER_PAID_MASTER", otherPaidMaster)
    }

    /**
     * Reuses the scanner menu with its camera and scanner actions hidden; onOptionsItemSelected
     * handles the bill items.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_scanner, menu)
        menu?.findItem(R.id.action_camera)?.isVisible = false
        menu?.findItem(R.id.action_scanner)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Hold and cancel only open non-cancelable confirmations; the work runs when the right button
     * reaches onAlertDialog2ButtonRightClick with the dialog's tag. New bill shows a toast and
     * nothing else. Every item is still passed on to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.new_bill -> {
                Toast.makeText(this@SellPaidActivity, getString(R.string.new_bill), Toast.LENGTH_LONG).show()
            }
            R.id.hold_bill -> {
                AlertDialog2.Builder(getString(R.string.question_hold_bill), null, getString(R.string.cancel), getString(R.string.ok))
                        .setIsCancelable(false).show(supportFragmentManager, "TAG_DIALOG_HOLD_BILL")
            }
            R.id.call_hold_bill -> {
                callHoldBill()
            }
            R.id.cancel_bill -> {
                AlertDialog2.Builder(getString(R.string.question_cancel_bill), null, getString(R.string.cancel), getString(R.string.ok))
                        .setIsCancelable(false).show(supportFragmentManager, "TAG_DIALOG_CANCEL_BILL")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // REQ_HOLD_BILL is the hold-bill screen. The chosen invoice id and control session are
        // applied before the rebuild.
        if (requestCode == REQ_HOLD_BILL && data != null) {
            mShopInvId = data.getIntOrNull("EXT_SHOP_INV_ID")
            controlSession = data.getParcelableArrayListExtra("EXT_CONTROL_SESSION")
            bindBill()
        }
    }

    /**
     * Right button of every AlertDialog2 opened here, routed by tag; a null tag returns after the
     * base call.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag ?: return) {
            "TAG_DIALOG_HOLD_BILL" -> {
                holdBill()
            }
            "TAG_DIALOG_CANCEL_BILL" -> {
                cancelBill()
            }
            "TAG_DIALOG_CALL_HOLD_BILL" -> {
                callSaveWithHoldBill()
            }
            "TAG_DIALOG_RE_CASH_PAID" -> {
                // Drops the existing -999 row and refreshes the totals, so the cash dialog opens
                // with the balance recomputed without that row.
                val table = PaidTable(this@SellPaidActivity)
                val data = table.toList().find { it.paidTypeId == -999 }
                if (data != null) {
                    table.delete(data.id)
                    validate()
                }
                CashPaidDialogFragment.newInstance(CommonSell(this@SellPaidActivity).getBalanceAmount(), getMpsShopResponse()).also { df ->
                    df.show(supportFragmentManager, "TAG_CASH_DIALOG")
                }
            }
        }
    }

    /**
     * For the save prompt from callHoldBill, the left button opens the hold-bill screen without
     * saving.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag ?: return) {
            "TAG_DIALOG_CALL_HOLD_BILL" -> {
                val iBill = HoldBillActivity.newInstance(this@SellPaidActivity, getMpsShopResponse())
                start(iBill, this@SellPaidActivity, requestCode = REQ_HOLD_BILL)
            }
        }
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Declining a retry rolls back the tender just recorded, taking it to be the last
        // PaidTable row.
        if (tag == "TAG_COMMAND_PAID_EDC") {
            val list = PaidTable(this@SellPaidActivity).toList()
            if (list.size > 0) {
                val value = list[list.size - 1]
                PaidTable(this@SellPaidActivity).delete(value.id)
            }
        }
        if (tag == "TAG_COMMAND_PRACHARAT_EDC") {
            val list = PaidTable(this@SellPaidActivity).toList()
            if (list.size > 0) {
                val value = list[list.size - 1]
                PaidTable(this@SellPaidActivity).delete(value.id)
            }
        }
        if (tag == "TAG_COMMAND_QR" || tag == "TAG_COMMAND_OTHER_PAYMENT") {
            val list = PaidTable(this@SellPaidActivity).toList()
            if (list.size > 0) {
                val value = list[list.size - 1]
                PaidTable(this@SellPaidActivity).delete(value.id)
            }
        }
        // Declining a retry of the initial payment-type query calls finish on this screen.
        if (tag == "TAG_API_SHOPPAYMENTCC") {
            finish()
        }
    }

    /**
     * Retry path for each tagged call: payment commands are resent through commandPaid with the
     * same tag, so a second loss comes back here under it, and every other listed tag repeats its
     * own call.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        if (tag == "TAG_COMMAND_PAID_EDC") {
            commandPaid("TAG_COMMAND_PAID_EDC")
        }
        if (tag == "TAG_COMMAND_PRACHARAT_EDC") {
            commandPaid("TAG_COMMAND_PRACHARAT_EDC")
        }
        if (tag == "TAG_COMMAND_QR") {
            commandPaid("TAG_COMMAND_QR")
        }
        if (tag == "TAG_COMMAND_OTHER_PAYMENT") {
            commandPaid("TAG_COMMAND_OTHER_PAYMENT")
        }

        if (tag == "TAG_API_BANK_EDC") {
            openEdc()
        }

        when (tag ?: return) {
            "TAG_GET_PRINTER" -> {
                // A retried printer query runs with a callback that ends in the success dialog;
                // dismissing that dialog under TAG_DIALOG_SAVE_SUCCESS calls finishAll.
                print {
                    dismissLoadingProgress(this@SellPaidActivity, supportFragmentManager)
                    AlertIntervalDialog.Builder("", getString(R.string.sale_successfully)).setImageTop(R.drawable.success).also {
                        it.show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
                    }
                }
            }
            "TAG_API_SAVE_HOLD_BILL" -> {
                holdBill()
            }
            "TAG_API_QUERY_SHOP_INV_BILL" -> {
                bindBill()
            }
            "TAG_API_SHOPPAYMENTCC" -> {
                initial()
            }
            "TAG_API_SHOP_INV_DELETE_BILL" -> {
                cancelBill()
            }
        }
    }

    /**
     * Only the success dialog acts on dismissal, by calling finishAll.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag ?: return) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                finishAll()
            }
        }
    }

    /**
     * AlertDialog buttons only close their dialog.
     */
    override fun onAlertDialogButtonClick(v: View?, tag: String?, dialog: Dialog?) {
        dialog?.dismiss()
    }

    /**
     * Leaving the cash dialog records nothing here; validate redraws the list and totals from
     * PaidTable.
     */
    override fun onCashPaidDialogLeftClick(v: View?, tag: String?, dialog: CashPaidDialogFragment?, value: Double?, payAdjustAmount: Double?, amountAdjust: Double) {
        dialog?.dismissAllowingStateLoss()
        validate()
    }

    /**
     * After a cash entry, a positive value opens the change dialog with the adjustment figures;
     * zero or null goes straight to validate. dismissAllowingStateLoss avoids an exception when
     * the dialog is closed after state has been saved.
     */
    override fun onCashPaidDialogRightClick(v: View?, tag: String?, dialog: CashPaidDialogFragment?, value: Double?, payAdjustAmount: Double?, amountAdjust: Double) {
        dialog?.dismissAllowingStateLoss()

        if ((value ?: 0.00) > 0) {
            ChangeDialogFragment.newInstance(value ?: 0.00, getMpsShopResponse(), payAdjustAmount ?: 0.00, amountAdjust).also { df ->
                df.show(supportFragmentManager, "Change")
            }
        } else {
            validate()
        }
    }

    /**
     * Closing the change dialog ends the cash flow with a redraw, which also calls finishAll when
     * the balance is settled.
     */
    override fun onChangeDialogClick(v: View?, tag: String?, dialog: ChangeDialogFragment?) {
        dialog?.dismissAllowingStateLoss()
        validate()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, errdata: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, errdata)
    }

    /**
     * Submits the bill payment with the loading progress shown; the tag reaches both
     * CommandPaidListener and the API call, and the connection-lost handlers use it to resend or
     * to drop the last PaidTable row.
     */
    private fun commandPaid(tag: String) {
        showLoadingProgress(this@SellPaidActivity, supportFragmentManager)
        CommonSell(this@SellPaidActivity).paidShopInv(getMpsShopResponse(), CommandPaidListener(this@SellPaidActivity, tag), tag)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, data: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, data)
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, data: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, data)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, errdata: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, errdata)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, errdata: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, errdata)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, errdata: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, errdata)
    }

    /**
     * Closing this dialog records nothing.
     */
    override fun onEdcPaidRefDialogClose(v: View?, tag: String?, dialog: EdcPaidRefDialogFragment?) {
        dialog?.dismissAllowingStateLoss()
    }

    /**
     * This overload only closes the dialog, and only when its tag is TAG_EDC_PAID_OTHER_DIALOG.
     */
    override fun onEdcPaidRefDialogCommit(v: View?, tag: String?, dialog: EdcPaidRefDialogFragment?) {
        if (tag == "TAG_EDC_PAID_OTHER_DIALOG") {
            dialog?.dismissAllowingStateLoss()
        }
    }

    /**
     * Records a card tender from the EDC or pracharat dialog, chosen by tag. Both branches write a
     * row with paidTypeId 2 and submit only when getBalanceAmount is exactly 0.0; any other
     * balance, negative included, goes to validate. When the matching payment entry is missing,
     * nothing is recorded.
     */
    override fun onEdcPaidRefDialogCommit(v: View?, tag: String?, dialog: EdcPaidRefDialogFragment?, cardNo: String, amount: Double, bankEDC: QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse?) {
        dialog?.dismissAllowingStateLoss()
        hideKeyboard(this)

        if (tag == "TAG_EDC_DIALOG") {
            val useCCDetailFlag = getMpsShopResponse()?.mPsShopPosResponse?.firstOrNull()?.useCCDetailFlag
            // With useCCDetailFlag Y no row is written here; the amount and card number go on to
            // EdcPaidRefOtherDialogFragment instead.
            if (useCCDetailFlag == "Y") {
                EdcPaidRefOtherDialogFragment.newInstance(amount, cardNo).also {
                    it.show(supportFragmentManager, "TAG_EDC_PAID_OTHER_DIALOG")
                }
            } else {
                val edcDataCC = getEdcDataCC()

                if (edcDataCC != null) {
                    val table = PaidTable(this@SellPaidActivity)
                    val values = PaidTable.ENTRIES()
                    values.paidTypeId = 2

                    // Bank ids and payTypIdx come from the chosen bank, qrTypIdx from the qrTypIdx
                    // 2 entry; a null bankEDC leaves those bank fields null.
                    values.bankId = bankEDC?.bankId
                    values.edcBankId = bankEDC?.bankId
                    values.qrTypIdx = edcDataCC.qrTypIdx
                    values.payTypIdx = bankEDC?.payTypIdx

                    values.cCBankBasketId = bankEDC?.bankBasketId
                    values.cCNo = cardNo
                    values.manualCloseQRFlag = "N"
                    values.cCAmt = amount
                    values.cCRvAmt = amount

                    values.paidAmount = amount
                    values.paidName = getString(R.string.edc)
                    table.add(values)

                    // If getBalanceAmount now returns exactly 0.0 the bill is submitted under
                    // TAG_COMMAND_PAID_EDC, and a lost connection there offers a retry or removal
                    // of the last row.
                    val balance = CommonSell(this@SellPaidActivity).getBalanceAmount()
                    if (balance == 0.0) {
                        commandPaid("TAG_COMMAND_PAID_EDC")
                    } else {
                        validate()
                    }
                }
            }
        }
        // Pracharat tenders take every bank field from the getPraChaRat entry rather than a chosen
        // bank, and keep the card number typed in the dialog.
        if (tag == "TAG_PRACHARAT_DIALOG") {
            val praCharatData = getPraChaRat()

            if (praCharatData != null) {
                val table = PaidTable(this@SellPaidActivity)
                val values = PaidTable.ENTRIES()
                values.paidTypeId = 2

                values.bankId = praCharatData.bankId
                values.edcBankId = praCharatData.bankId
                values.qrTypIdx = praCharatData.qrTypIdx
                values.payTypIdx = praCharatData.payTypIdx

                values.cCBankBasketId = praCharatData.bankBasketId
                values.cCNo = cardNo
                values.manualCloseQRFlag = "N"
                values.cCAmt = amount
                values.cCRvAmt = amount

                values.paidAmount = amount
                values.paidName = getString(R.string.pracharat)
                table.add(values)

                val balance = CommonSell(this@SellPaidActivity).getBalanceAmount()
                if (balance == 0.0) {
                    commandPaid("TAG_COMMAND_PRACHARAT_EDC")
                } else {
                    validate()
                }
            }
        }
    }

    /**
     * Closing the other-payment dialog records nothing.
     */
    override fun onOtherPaidDialogClose(v: View?, tag: String?, dialog: OtherPaidDialogFragment?) {
        dialog?.dismissAllowingStateLoss()

        when (tag ?: return) {
            "TAG_DIALOG_OTHER_PAYMENT" -> {
            }
        }
    }

    /**
     * Writes an other-payment row with paidTypeId -888, the amount in cCAmt, cCRvAmt, paidAmount
     * and qRAmt, and the chosen type's id and name. Unlike the card and QR paths, it submits when
     * the balance is zero or below, not only at exactly zero.
     */
    override fun onOtherPaidDialogCommit(v: View?, tag: String?, dialog: OtherPaidDialogFragment?, amount: Double, remark: String, paymentType: QueryOthPaymentTypModel.Response.QueryOthPaymentTypResponse?) {
        dialog?.dismissAllowingStateLoss()

        when (tag ?: return) {
            "TAG_DIALOG_OTHER_PAYMENT" -> {
                val table = PaidTable(this@SellPaidActivity)
                val values = PaidTable.ENTRIES()
                values.paidTypeId = -888

                values.payTypIdx = paymentType?.othPaymentTypId

                values.cCAmt = amount
                values.cCRvAmt = amount

                values.paidAmount = amount
                values.qRAmt = amount

                // A null payment type leaves payTypIdx null and the name empty.
                values.paidName = paymentType?.othPaymentTypName ?: ""
                table.add(values)

                val balance = CommonSell(this@SellPaidActivity).getBalanceAmount()
                if (balance <= 0.0) {
                    commandPaid("TAG_COMMAND_OTHER_PAYMENT")
                } else {
                    validate()
                }
            }
        }
    }

    /**
     * A menu choice runs the same dispatch as tapping a payment button.
     */
    override fun onPaidMenuOtherClick(v: View?, tag: String?, dialog: OtherPaidMenuDialogFragment?, response: QueryCCPaymentModel.Response.QueryCCPaymentResponse) {
        dialog?.dismissAllowingStateLoss()
        actionBottom(response)
    }

    /**
     * Closing the QR dialog records nothing.
     */
    override fun onQRPaidDialogClose(v: View?, tag: String?, dialog: QRPaidDialogFragment?) {
        dialog?.dismissAllowingStateLoss()

        when (tag ?: return) {
            "TAG_DIALOG_QR_PAID" -> {
            }
        }
    }

    /**
     * Records a QR tender with manualCloseQRFlag N and the scanned qrCode; nothing is written when
     * getThaiQr finds no entry. Submission needs getBalanceAmount to be exactly 0.0.
     */
    override fun onQRPaidDialogOnCommit(v: View?, tag: String?, dialog: QRPaidDialogFragment?, amount: Double, qrCode: String) {
        dialog?.dismissAllowingStateLoss()

        when (tag ?: return) {
            "TAG_DIALOG_QR_PAID" -> {
                val thaiQr = getThaiQr()

                if (thaiQr != null) {
                    val table = PaidTable(this@SellPaidActivity)
                    val values = PaidTable.ENTRIES()
                    values.paidTypeId = 3

                    values.bankId = thaiQr.bankId

                    values.qrTypIdx = thaiQr.qrTypIdx
                    values.payTypIdx = thaiQr.payTypIdx
                    values.cCBankBasketId = thaiQr.bankBasketId

                    values.manualCloseQRFlag = "N"
                    values.cCAmt = amount
                    values.cCRvAmt = amount

                    values.paidAmount = amount

                    values.qRAmt = amount
                    values.qRCode = qrCode

                    values.paidName = getString(R.string.qr)
                    table.add(values)

                    val balance = CommonSell(this@SellPaidActivity).getBalanceAmount()
                    if (balance == 0.0) {
                        commandPaid("TAG_COMMAND_QR")
                    } else {
                        validate()
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * The reference path swaps the QR dialog for QRPaidRefDialogFragment with the same amount and
     * code plus billPaymentRef2; its commit arrives in onQRPaidRefDialogCommit.
     */
    override fun onQRPaidDialogReference(v: View?, tag: String?, dialog: QRPaidDialogFragment?, amount: Double, qrCode: String, billPaymentRef2: String) {
        dialog?.dismissAllowingStateLoss()
        QRPaidRefDialogFragment.newInstance(getMpsShopResponse(), amount, qrCode, billPaymentRef2).also {
            it.show(supportFragmentManager, "TAG_DIALOG_REFERENCE_QR_PAID")
        }
    }

    override fun onQRPaidRefDialogClose(v: View?, tag: String?, dialog: QRPaidRefDialogFragment?) {
        dialog?.dismissAllowingStateLoss()

        when (tag ?: return) {
            "TAG_DIALOG_REFERENCE_QR_PAID" -> {
            }
        }
    }

    /**
     * Writes the same row as onQRPaidDialogOnCommit except that manualCloseQRFlag is Y; the
     * reference dialog's close callback records nothing.
     */
    override fun onQRPaidRefDialogCommit(v: View?, tag: String?, dialog: QRPaidRefDialogFragment?, amount: Double, qrCode: String, billPaymentRef2: String) {
        dialog?.dismissAllowingStateLoss()

        when (tag ?: return) {
            "TAG_DIALOG_REFERENCE_QR_PAID" -> {
                val thaiQr = getThaiQr()

                if (thaiQr != null) {
                    val table = PaidTable(this@SellPaidActivity)
                    val values = PaidTable.ENTRIES()
                    values.paidTypeId = 3

                    values.bankId = thaiQr.bankId

                    values.qrTypIdx = thaiQr.qrTypIdx
                    values.payTypIdx = thaiQr.payTypIdx
                    values.cCBankBasketId = thaiQr.bankBasketId

                    values.manualCloseQRFlag = "Y"
                    values.cCAmt = amount
                    values.cCRvAmt = amount

                    values.paidAmount = amount

                    values.qRAmt = amount
                    values.qRCode = qrCode

                    values.paidName = getString(R.string.qr)
                    table.add(values)

                    val balance = CommonSell(this@SellPaidActivity).getBalanceAmount()
                    if (balance == 0.0) {
                        commandPaid("TAG_COMMAND_QR")
                    } else {
                        validate()
                    }
                }
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Builds the launch intent; the shop model goes under ARG_MPS_SHOP, the key
         * getMpsShopResponse reads back.
         */
        fun newInstance(context: Context, mpsShopPosModel: MPsShopPosModel.Response?): Intent {
            val intent = Intent()
            intent.setClass(context, SellPaidActivity::class.java)
            intent.putExtra("ARG_MPS_SHOP", mpsShopPosModel)
            return intent
        }
    }

}
