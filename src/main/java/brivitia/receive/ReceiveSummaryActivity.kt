/*
 * Shows the receive held in the ReceiveSingleton current page for review, then sends it to the
 * server as saved or confirmed. The screen reads and edits that shared page directly. Deletes
 * remove rows from page.rcvProd. The edit and pallet-detail screens return RESULT_OK to trigger a
 * redraw. The finance screen writes its choices into page.receive.tRcv before the command runs.
 * Confirm and Save set cfmTyp, then beforeCommand checks the input and command calls
 * ReceiveDataLayer. Dismissing the success dialog opens the saved document by rcvId, and coming
 * back from that screen finishes the activity chain.
 */
package brivitia.receive

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.receive.adapter.ReceivePalletAdapter
import brivitia.receive.adapter.ReceiveProdAdapter
import brivitia.receive.dialog.ReceiveReferenceFinDialogFragment
import brivitia.receive.singleton.ReceiveDataLayer
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.ReceivePalletModel
import brivitia.receiveapi.ReceiveProdModel

/**
 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState to keep the pending deletes,
 * the chosen status and the saved document id across recreation.
 */
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_ITEM_PALLET_DELETE = "SS_ITEM_PALLET_DELETE"
private const val SS_CONFIRM_TYPE = "SS_CONFIRM_TYPE"
private const val SS_RCV_ID = "SS_RCV_ID"

/**
 * Request codes for the screens opened with start(); onActivityResult branches on them.
 */
private const val REQ_RECEIVE_REFERENCE_FIN = 1
private const val REQ_EDIT_PRODUCT = 2
private const val REQ_SUMMARY_VIEW = 3
private const val REQ_PALLET_DETAIL = 4

/**
 * Fragment tags. The dialog callbacks tell the dialogs apart only by these, so each dialog must be
 * shown with its own tag.
 */
private const val TAG_DIALOG_FIN = "TAG_DIALOG_FIN"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
private const val TAG_DIALOG_DELETE_ITEM_PALLET = "TAG_DIALOG_DELETE_ITEM_PALLET"
/**
 * Passed to ReceiveDataLayer.command and matched in onApiAlertDialogConnectionLostRightClick, so a
 * lost connection can resend the command.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"

/**
 * Review of the receive being entered (scan or manual screen): header, products or pallets, then
 * Save (status N) or Confirm (status Y). With the account menu on and no reference document, the
 * finance stock-update type is asked first: in a dialog, or on ReceiveReferenceFinActivity when
 * the module also uses allocating departments or sales jobs. After the command the saved document
 * opens on ReceiveSummaryViewDocumentActivity.
 */
class ReceiveSummaryActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    ReceiveReferenceFinDialogFragment.OnCommitClickListener {

    companion object {
        /**
         * Builds an intent with no extras. Everything the screen shows comes from
         * ReceiveSingleton, which must already hold the current page.
         */
        fun newInstance(context: Context): Intent {
            return Intent().apply {
                setClass(context, ReceiveSummaryActivity::class.java)
            }
        }
    }

    /**
     * Id of the document returned by a successful command. It is kept until the success dialog is
     * dismissed and then cleared, so the view screen opens once.
     */
    private var rcvId: Int? = null
    /**
     * Status number sent with the command: Status.Type.CONFIRM.no or Status.Type.NEW.no once a
     * button has been pressed.
     */
    private var cfmTyp: String? = ""
    /**
     * Row waiting for the delete dialog's answer. It is set when the dialog is shown and cleared
     * on either button.
     */
    private var itemDelete: ReceiveProdModel.Item? = null
    private var itemPalletDelete: ReceivePalletModel.Item? = null

    /**
     * Read again on every access, so each use sees the page ReceiveSingleton holds at that moment,
     * and null when there is no instance.
     */
    private val page: ReceiveSingleton.ReceivePage?
        get() = ReceiveSingleton.getInstance()?.currentPageData

    /**
     * False when page is null, so the regular product list is the default.
     */
    private val isPallet: Boolean
        get() = page?.receiveType == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_summary)
        setDefaultToolbar(getString(R.string.summary_receive_product))
        setWidgetEvent()
        initial()
    }

    private fun initial() {
        val xmVar = page?.mCmdGrp1?.xMVar
        // Only the exact flag "Y" shows these rows; null or any other value hides them.
        val saleJob = if (xmVar?.xUseSaleJobFlag == "Y") View.VISIBLE else View.GONE
        findViewById<XTextView>(R.id.textView_PrefixSaleJob).visibility = saleJob
        findViewById<XTextView>(R.id.textView_SaleJob).visibility = saleJob
        val allocDep = if (xmVar?.xUseAllocDepFlag == "Y") View.VISIBLE else View.GONE
        findViewById<XTextView>(R.id.textView_PrefixAllocateDepartment).visibility = allocDep
        findViewById<XTextView>(R.id.textView_AllocateDepartment).visibility = allocDep

        val tRcv = page?.receive?.tRcv
        // A document without a number yet shows "-".
        findViewById<XTextView>(R.id.textView_DocumentNo).text =
            if (tRcv?.rcvNo.isNullOrEmpty()) "-" else tRcv?.rcvNo
        // Parses the stored timestamp in the API pattern and shows only day, month and year.
        findViewById<XTextView>(R.id.textView_DateReceive).text =
            tRcv?.rcvDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
        findViewById<XTextView>(R.id.textView_Warehouse).text = page?.whName
        findViewById<XTextView>(R.id.textView_Remark).text = tRcv?.remark
        findViewById<XTextView>(R.id.textView_RefDocument).text = tRcv?.rcvOrdRefIdXShow
        findViewById<XTextView>(R.id.textView_AllocateDepartment).text = tRcv?.allocDepIdXShow
        findViewById<XTextView>(R.id.textView_SaleJob).text = tRcv?.saleJobIdXShow

        // Filled after the header so the lists and totals match the same page; scrolling to the
        // top then brings the header into view.
        setAdapter()
        findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
    }

    /**
     * A regular receive lists products grouped by product and unit; a pallet receive lists pallets.
     */
    private fun setAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val recyclerViewPallet = findViewById<RecyclerView>(R.id.recyclerView_Pallet)
        recyclerView.visibility = if (isPallet) View.GONE else View.VISIBLE
        recyclerViewPallet.visibility = if (isPallet) View.VISIBLE else View.GONE

        // Copies the grouped summary into a new list owned by the adapter; a null summary gives an
        // empty list.
        val dataProd = ArrayList(ReceiveLogic().getSummaryOfProduct() ?: listOf())
        val dataPallet = setDataPallet()
        findViewById<XTextView>(R.id.textView_PrefixTotal).text =
            if (isPallet) "${getString(R.string.pallet)} ${dataPallet.size} ${getString(R.string.list)}"
            else "${getString(R.string.product_list)} ${dataProd.size} ${getString(R.string.list)}"
        // The sum always comes from the product summary, in pallet mode too. With quantities 1.5
        // and 1234, the pattern #,##0.## gives 1,235.5. A null quantity counts as 0.
        findViewById<XTextView>(R.id.textView_Total).text =
            "${getString(R.string.sum)} ${dataProd.sumOf { it.qty ?: 0.0 }.let { java.text.DecimalFormat("#,##0.##").format(it) }}"

        // The adapter and its listeners are created once. Later calls, after a delete or an edit,
        // only swap the data and redraw.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this, true)
            recyclerView.adapter = ReceiveProdAdapter(dataProd).apply {
                setOnItemRemoveListener { _, item ->
                    itemDelete = item
                    AlertDialog2.Builder().setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(supportFragmentManager, TAG_DIALOG_DELETE_ITEM)
                }
                setOnItemClickListener { _, item ->
                    // As on the manual screen: one row with at most one lot opens the single-item
                    // editor, anything else the detail list.
                    val rcvProd = ReceiveLogic().getRcvProd(item)
                    // The editor receives the row as JSON, while the detail list receives only the
                    // first row. An empty result from getRcvProd opens nothing.
                    if (rcvProd.size == 1 && (rcvProd[0].tRcvProdLot?.size ?: 0) <= 1) {
                        ReceiveAddDetailActivity.newInstance(this@ReceiveSummaryActivity,
                            gsonCreate().toJson(rcvProd[0]))
                            .start(this@ReceiveSummaryActivity, REQ_EDIT_PRODUCT)
                    } else if (rcvProd.isNotEmpty()) {
                        ReceiveDetailActivity.newInstance(this@ReceiveSummaryActivity, rcvProd[0])
                            .start(this@ReceiveSummaryActivity, REQ_EDIT_PRODUCT)
                    }
                }
            }
        } else {
            (recyclerView.adapter as? ReceiveProdAdapter)?.apply {
                setData(dataProd)
                notifyDataSetChanged()
            }
        }

        // The pallet list is built whatever the receive type and is only hidden; it follows the
        // same create-once, update-later rule.
        if (recyclerViewPallet.adapter == null) {
            recyclerViewPallet.setLinearVertical(this, true)
            recyclerViewPallet.adapter = ReceivePalletAdapter(dataPallet).apply {
                setOnItemRemoveListener { _, item ->
                    itemPalletDelete = item
                    AlertDialog2.Builder().setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(supportFragmentManager, TAG_DIALOG_DELETE_ITEM_PALLET)
                }
                setOnItemClickListener { _, item ->
                    item.palletId?.let {
                        ReceivePalletDetailActivity.newInstance(this@ReceiveSummaryActivity, it)
                            .start(this@ReceiveSummaryActivity, REQ_PALLET_DETAIL)
                    }
                }
            }
        } else {
            (recyclerViewPallet.adapter as? ReceivePalletAdapter)?.apply {
                data = dataPallet
                notifyDataSetChanged()
            }
        }
    }

    /**
     * One row per pallet, counting its distinct products, as ReceiveManualActivity.setDataPallet.
     */
    private fun setDataPallet(): ArrayList<ReceivePalletModel.Item> {
        // Rows whose palletId is null fall into one group with a null key. For example, rows on
        // pallet 7 with products 1, 1 and 2 make one item with qty 2.
        val data = page?.rcvProd?.groupBy { it?.tRcvProd?.palletId }?.map {
            ReceivePalletModel.Item().apply {
                palletId = it.key
                palletShow = it.value.firstOrNull()?.tRcvProd?.palletIdXShow
                qty = it.value.groupBy { rcv -> rcv?.tRcvProd?.prodId }.size
                locationShow = it.value.firstOrNull()?.tRcvProd?.locationIdXShow
            }
        }
        return ArrayList(data ?: listOf())
    }

    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Confirm).setOnXClickListener {
            // cfmTyp is set first, as command() and its retry read it.
            cfmTyp = Status.Type.CONFIRM.no
            beforeCommand { command() }
        }
        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            cfmTyp = Status.Type.NEW.no
            beforeCommand { command() }
        }
    }

    /**
     * Needs at least one product. With the account menu on and no reference document, the finance
     * stock-update type is asked for before the command.
     */
    private fun beforeCommand(onNext: () -> Unit) {
        // A null page or a null list counts as empty, so the message shows and nothing is sent.
        if ((page?.rcvProd?.size ?: 0) <= 0) {
            AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.please_specify_product))
                .show(supportFragmentManager)
            return
        }
        val xmVar = page?.mCmdGrp1?.xMVar
        // Both conditions are needed; a receive with a reference document skips the finance step.
        // On this path the command is sent later, from the finance screen's result or from the
        // dialog's confirm, not from onNext.
        if (xmVar?.xUseMenuAccountFlag == "Y" && page?.receive?.tRcv?.rcvOrdRefId == null) {
            if (xmVar.xUseAllocDepFlag == "Y" || xmVar.xUseSaleJobFlag == "Y") {
                // The full screen also lets the user pick the allocating department and the sales
                // job; its result arrives in onActivityResult.
                ReceiveReferenceFinActivity.newInstance(this).start(this, REQ_RECEIVE_REFERENCE_FIN)
            } else {
                ReceiveReferenceFinDialogFragment.newInstance(ReceiveSingleton.getInstance()?.mCmdGrp1Default)
                    .show(supportFragmentManager, TAG_DIALOG_FIN)
            }
            return
        }
        onNext()
    }

    private fun command() {
        // The callback dismisses the progress before it checks isSuccess. On failure nothing else
        // happens here, so the buttons can be pressed again.
        showLoadingProgress(this, supportFragmentManager)
        // A null cfmTyp confirms, as on the issue summary.
        ReceiveDataLayer(this).command(cfmTyp ?: Status.Type.CONFIRM.no, TAG_API_COMMAND) { data, isSuccess ->
            dismissLoadingProgress(this, supportFragmentManager)
            if (isSuccess) {
                // Only the first returned header is used. Its id drives the next screen, and its
                // number is shown in the success dialog, or an empty string when it is missing.
                val tRcv = data?.tRcv?.firstOrNull()
                rcvId = tRcv?.rcvId
                AlertIntervalDialog.Builder("", getString(R.string.receive_successfully), tRcv?.rcvNo ?: "")
                    .setImageTop(R.drawable.success)
                    .show(supportFragmentManager, TAG_DIALOG_SAVE_SUCCESS)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_RECEIVE_REFERENCE_FIN -> if (resultCode == RESULT_OK) {
                // The stock-update type is always overwritten, even with null. The department and
                // the sale job replace the page values only when the result carries them.
                page?.receive?.tRcv?.finUpdStkTypId = data.getIntOrNull(ReceiveReferenceFinActivity.EXT_FIN_UPD_STK_TYP_ID)
                data.getIntOrNull(ReceiveReferenceFinActivity.EXT_ALLOC_DEP_ID)?.let { page?.receive?.tRcv?.allocDepId = it }
                data.getIntOrNull(ReceiveReferenceFinActivity.EXT_SALE_JOB_ID)?.let { page?.receive?.tRcv?.saleJobId = it }
                // Sent right away, because beforeCommand returned before calling onNext on this
                // path.
                command()
            }
            // Those screens change the page rows, so the lists and totals are rebuilt.
            REQ_EDIT_PRODUCT, REQ_PALLET_DETAIL -> if (resultCode == RESULT_OK) setAdapter()
            // Back from the saved document: this receive is finished, a new one can start.
            REQ_SUMMARY_VIEW -> finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", true))
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            // Cancel drops the pending row and leaves the page unchanged.
            TAG_DIALOG_DELETE_ITEM -> itemDelete = null
            TAG_DIALOG_DELETE_ITEM_PALLET -> itemPalletDelete = null
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_DELETE_ITEM -> {
                // Every row behind the grouped line goes; rows already saved (with an xsysId) are
                // kept for deletion on the server.
                val rcvProd = ReceiveLogic().getRcvProd(itemDelete)
                // removeAll compares with equals, so exactly the rows that equal those returned by
                // getRcvProd leave the page.
                page?.rcvProd?.removeAll(rcvProd)
                rcvProd.forEach {
                    if (it.tRcvProd?.xsysId != null) page?.rcvProdDelete?.add(it)
                }
                itemDelete = null
                // Redraws the lists and totals from the changed page.
                setAdapter()
            }
            TAG_DIALOG_DELETE_ITEM_PALLET -> {
                // ReceiveLogic removes the pallet's rows. The pending pallet is then cleared and
                // the lists are rebuilt.
                ReceiveLogic().deletePalletRcv(itemPalletDelete?.palletId)
                itemPalletDelete = null
                setAdapter()
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
        // Dismissing the dialog is handled like Cancel and clears the pending item.
        onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            // Runs only after a successful command. rcvId is cleared afterwards, so a later
            // dismissal opens nothing.
            TAG_DIALOG_SAVE_SUCCESS -> rcvId?.let {
                ReceiveSummaryViewDocumentActivity.newInstance(this, it, ReceiveSingleton.getInstance()?.mCmdGrp1Default)
                    .start(this, REQ_SUMMARY_VIEW)
                rcvId = null
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Retries the command with the same cfmTyp.
            TAG_API_COMMAND -> command()
        }
    }

    override fun onTRcvFinUpdStkTypIdConfirmClick(v: View?, tag: String?, dialog: ReceiveReferenceFinDialogFragment) {
        // The finance dialog's confirm sends the command; its cancel only closes the dialog and
        // sends nothing.
        dialog.dismiss()
        command()
    }

    override fun onTRcvFinUpdStkTypIdCancelClick(v: View?, tag: String?, dialog: ReceiveReferenceFinDialogFragment) {
        dialog.dismiss()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key restores null for each field, which replaces the field's initial value.
        itemDelete = savedInstanceState?.getParcelable(SS_ITEM_DELETE)
        itemPalletDelete = savedInstanceState?.getParcelable(SS_ITEM_PALLET_DELETE)
        cfmTyp = savedInstanceState?.getString(SS_CONFIRM_TYPE)
        rcvId = savedInstanceState.getIntOrNull(SS_RCV_ID)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_ITEM_DELETE, itemDelete)
        outState.putParcelable(SS_ITEM_PALLET_DELETE, itemPalletDelete)
        outState.putString(SS_CONFIRM_TYPE, cfmTyp)
        // The shared putInt and getIntOrNull helpers carry the nullable id.
        outState.putInt(SS_RCV_ID, rcvId)
    }
}
