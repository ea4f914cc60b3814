/*
 * Shows a summary of the outgoing issue document held in IssueSingleton.currentPageData. From here
 * the user can delete or edit grouped product lines, then save or confirm the document. initial()
 * fills the header and calls setAdapter(), which groups the raw product rows through setData() and
 * shows them in the list. Save and Confirm store a status code in cfmTyp and pass through
 * beforeCommand(), which may open the reference dialog before command() sends the document through
 * IssueDataLayer. Dismissing the success dialog opens the document view with the returned id, and
 * when that screen returns, this activity calls finishAll.
 */
package brivitia.issue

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
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XButton
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.issue.adapter.IssueProdAdapter
import brivitia.issue.datalayer.IssueDataLayer
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.dialog.IssueReferenceFinDialogFragment
import brivitia.issueapi.IssueProdModel

private const val EXT_TYPE = "EXT_TYPE"

/**
 * Request codes for screens started from here: REQ_EDIT_PRODUCT makes onActivityResult rebuild the
 * list, and REQ_SUMMARY_VIEW makes it finish.
 */
private const val REQ_RECEIVE_REFERENCE_FIN = 1
private const val REQ_EDIT_PRODUCT = 2
private const val REQ_SUMMARY_VIEW = 3

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

/**
 * The dialogs are shown and matched in when(tag) using string literals with the same text as these
 * constants, so the text passed to show() and the text compared in each callback must stay equal.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_FIN = "TAG_DIALOG_FIN"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"

/**
 * Keys under which onSaveInstanceState stores itemDelete, cfmTyp and isuId; onRestoreInstanceState
 * reads them back under the same text.
 */
private const val SS_ISU_ID = "SS_ISU_ID"
private const val SS_CONFIRM_TYPE = "SS_CONFIRM_TYPE"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"

/**
 * IssueSummaryActivity
 *
 * หน้าจอสรุปการทำ บันทึก จ่าย - สินค้าออก
 *
 */
class IssueSummaryActivity : BaseActivity(), ApiDialog.OnApiAlertListener
    , AlertDialog2.Listener.OnButtonClick
    , AlertIntervalDialog.Listener.OnDialogDismiss
    , IssueReferenceFinDialogFragment.OnCommitClickListener {
    /**
     * variable
     *      isuId ใช้สำหรับ pass ไปยังหน้าเอกสาร
     *      itemDelete ใช้แค่เก็บข้อมูลที่ต้องการลบ ไม่ได้ใช้ข้อมูลอะไรเพิ่มเติม
     * */
    private var isuId: Int? = null
    // Set by the list's remove listener before the delete prompt opens, read when the user
    // confirms and cleared on any other answer. It is kept across recreation so a pending prompt
    // still finds its item.
    private var itemDelete: IssueProdModel.Item? = null
    private var type: TYPE = TYPE.Normal
    // Reads the int extra written by newInstance and maps it back by ordinal. Pallet.ordinal (1)
    // gives Pallet, while a missing extra (null) or any other number gives Normal.
    private fun getType(): TYPE {
        val intType = intent?.getIntOrNull("EXT_TYPE")
        return when (intType) {
            TYPE.Pallet.ordinal -> TYPE.Pallet
            else -> TYPE.Normal
        }
    }

    // Fills every header view from IssueSingleton. When any link in a chain is null, the flag
    // checks are false and the text fields receive null.
    private fun initial() {
        /** รายละเอียดเอกสาร */
        with(findViewById<XTextView>(R.id.textView_PrefixSaleJob)) {
            // The prefix label and its value repeat the same check, so both are visible only when
            // xUseSaleJobFlag is exactly "Y". A null flag or any other value sets GONE, which also
            // frees their layout space.
            visibility = when (IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMVar?.xUseSaleJobFlag == "Y") {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
        with(findViewById<XTextView>(R.id.textView_SaleJob)) {
            visibility = when (IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMVar?.xUseSaleJobFlag == "Y") {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
        with(findViewById<XTextView>(R.id.textView_PrefixAllocateDepartment)) {
            visibility = when (IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMVar?.xUseAllocDepFlag == "Y") {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
        with(findViewById<XTextView>(R.id.textView_AllocateDepartment)) {
            visibility = when (IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMVar?.xUseAllocDepFlag == "Y") {
                true -> View.VISIBLE
                else -> View.GONE
            }
        }
        // Both a null and an empty isuNo show "-".
        findViewById<XTextView>(R.id.textView_DocumentNo).text =
            when (IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuNo.isNullOrEmpty()) {
                true -> "-"
                else -> IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuNo
            }
        // Parses the stored timestamp, which has milliseconds, and shows only day/month/year.
        findViewById<XTextView>(R.id.textViewDateIssue).text =
            IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .toStringFormat("dd/MM/yyyy")
        findViewById<XTextView>(R.id.textView_Warehouse).text = IssueSingleton.instance?.currentPageData?.whName
        findViewById<XTextView>(R.id.textView_Remark).text = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.remark
        findViewById<XTextView>(R.id.textView_RefDocument).text = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefIdXShow
        findViewById<XTextView>(R.id.textView_AllocateDepartment).text =
            IssueSingleton.instance?.currentPageData?.issue?.tIsu?.allocDepIdXShow
        findViewById<XTextView>(R.id.textView_SaleJob).text = IssueSingleton.instance?.currentPageData?.issue?.tIsu?.saleJobIdXShow
        /** รายการสินค้า */
        setAdapter()
        // Scrolls back to the top after the list is filled, so the header is in view when the
        // screen is first drawn or redrawn after recreation.
        findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)

        /** ข้อมูลนับ */
        when (getType()) {
            // In Normal mode the total view is hidden; Pallet mode leaves it as the layout
            // declares. setAdapter likewise sets the count text only in Normal mode.
            TYPE.Normal -> {
                findViewById<XTextView>(R.id.textView_Total).visibility = View.GONE
            }
            else -> {

            }
        }
    }

    // Rebuilds the grouped list from IssueSingleton on every call, so edits made elsewhere show up
    // here only through this method. The first call creates the single IssueProdAdapter and wires
    // its listeners; later calls only swap in the new list and redraw every row.
    private fun setAdapter(){
        val data = setData()
        when (getType()) {
            // Counts grouped lines, not raw rows: three rows where two share a product, unit and
            // barcode give a count of 2.
            TYPE.Normal -> {
                findViewById<XTextView>(R.id.textView_PrefixTotal).text =
                    "${getString(R.string.product_list)} ${data?.size ?: 0} ${getString(R.string.list)}"
            }
            else -> {

            }
        }
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this, true)
            val adapter = IssueProdAdapter(data)
            // The prompt is non-cancelable, so the answer arrives through the left or right button
            // callback, which reads itemDelete.
            adapter.setOnItemRemoveListener { itemView, item ->
                itemDelete = item
                AlertDialog2.Builder().setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_item))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                    .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM")
            }
            adapter.setOnItemClickListener { itemView, item ->
                // A single entry with at most one lot opens the add-detail screen, otherwise the detail screen
                IssueSingleton.instance?.currentPageData?.isuProd?.filter {
                    it.tIsuProd?.prodId == item?.prodId
                            && it.tIsuProd?.uomId == item?.uomId
                            && it.tIsuProd?.prodBarcode == item?.prodBarcode
                }?.apply {
                    if (isNotEmpty()) {
                        // The elvis binds before the comparison, so a row with a null lot list
                        // counts as zero lots. One row with two lots, or two rows with one lot
                        // each, both go to the detail screen instead.
                        if (size == 1 && this[0].tIsuProdLot?.size ?: 0 <= 1) {
                            // pass lot 1 to next screen
                            val jsonItem = gsonCreate().toJson(this[0])
                            // The JSON round trip builds a new IssueIsuProd from the row, and the
                            // add-detail screen receives it together with the original this[0]. If
                            // parsing throws, null is passed on.
                            val objItem: IssueSingleton.IssueIsuProd? =
                                try {
                                    gsonCreate().fromJson<IssueSingleton.IssueIsuProd>(jsonItem, IssueSingleton.IssueIsuProd::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                            start(
                                IssueAddDetailActivity.newInstance(this@IssueSummaryActivity, objItem, this[0]),
                                this@IssueSummaryActivity, REQ_EDIT_PRODUCT
                            )
                        } else {
                            // The detail screen gets only the copy of the first matching row, not
                            // the whole list of matches.
                            val jsonItem = gsonCreate().toJson(this[0])
                            val objItem: IssueSingleton.IssueIsuProd? =
                                try {
                                    gsonCreate().fromJson<IssueSingleton.IssueIsuProd>(jsonItem, IssueSingleton.IssueIsuProd::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                            start(
                                IssueDetailActivity.newInstance(this@IssueSummaryActivity, objItem),
                                this@IssueSummaryActivity, REQ_EDIT_PRODUCT
                            )
                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? IssueProdAdapter)?.apply {
                this.data = data
                notifyDataSetChanged()
            }
        }
    }

    // Turns each group of raw rows with the same toKeyUomProduct() into one IssueProdModel.Item.
    // Returns an empty list when the singleton, page data or row list is null.
    private fun setData(): ArrayList<IssueProdModel.Item> {
        val data = IssueSingleton.instance?.currentPageData?.isuProd
            ?.groupBy { it.toKeyUomProduct() }
            ?.map {
                IssueProdModel.Item().apply {
                    prodId = it.key.prodId
                    uomId = it.key.uomId
                    name = it.key.prodName
                    // Counts a missing quantity as 0.0: rows with 2.0, null and 3.5 give 5.5.
                    qty = it.value.sumOf { issueIsu -> issueIsu.tIsuProd?.isuQty ?: 0.0 }
                    // Locations and pallets keep one entry per row that has one and are not
                    // de-duplicated, so two rows with the same location list it twice, unlike lots
                    // below.
                    locations = it.value.mapNotNull { issueIsu -> issueIsu.tIsuProd?.locationIdXShow }.joinToString(",")
                    pallets = it.value.mapNotNull { issueIsu -> issueIsu.tIsuProd?.palletIdXShow }.joinToString(",")
                    // Rows without lots are skipped. The rows' lot ids are taken as one list, so a
                    // lot id that several rows carry is listed once.
                    lots = it.value
                        .filter { issueIsu -> issueIsu.tIsuProdLot.isNullOrEmpty().not() }
                        .mapNotNull { issueIsu -> issueIsu.tIsuProdLot?.mapNotNull { lot -> lot.prodLotIdXShow } }
                        .flatten()
                        .distinct()
                        .joinToString(",")
                    prodBarcode = it.key.prodBarcode
                }
            }
        // Copies into a new ArrayList, so the adapter does not hold the list returned by the
        // grouping chain.
        return ArrayList(data ?: listOf())
    }

    private fun setWidgetEvent() {
        // Confirm and Save differ only in the status code stored in cfmTyp. Both go through the
        // same checks before command() reads it.
        findViewById<XButton>(R.id.button_Confirm).setOnXClickListener {
            cfmTyp = Status.Type.CONFIRM.no
            beforeCommand { command() }
        }
        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            cfmTyp = Status.Type.NEW.no
            beforeCommand { command() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            /** ถ้าหน้าลัก return กลับมาให้ ทำการ get data ใหม้ทั้งหน้า **/
            REQ_EDIT_PRODUCT -> {
                if (resultCode == RESULT_OK) {
                    setAdapter()
                }
            }
            /** After command finish */
            REQ_SUMMARY_VIEW -> {
                // Runs for any result code once the document view closes, because command() has
                // already sent the document.
                finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", true))
            }
        }
    }

    // Holds the status code for the next command() call. It survives recreation and a
    // connection-lost retry, and when it is null command() sends CONFIRM.
    private var cfmTyp: String? = ""

    // Gates the send. With no product rows it only shows a message. When the account flag is "Y"
    // and no reference id is set, it opens the reference dialog instead of calling onNext, and
    // command() then runs only from that dialog's confirm callback. In every other case onNext
    // runs at once.
    private fun beforeCommand(onNext: () -> Unit) {
        /** เช็คว่าเวลา Confirm จะต้องระบุ product อย่างน้อย 1 เสมอ */
        val size = IssueSingleton.instance?.currentPageData?.isuProd?.size ?: 0
        when (size > 0) {
            true -> {
                when (IssueSingleton.instance?.currentPageData?.mCmdGrp1?.xMVar?.xUseMenuAccountFlag == "Y") {
                    true -> {
                        when (IssueSingleton.instance?.currentPageData?.issue?.tIsu?.isuOrdRefId) {
                            null -> {
                                // onNext is not handed to the dialog, which answers through
                                // onTIsuFinUpdStkTypIdConfirmClick or
                                // onTIsuFinUpdStkTypIdCancelClick.
                                IssueReferenceFinDialogFragment.newInstance(IssueSingleton.instance?.mCmdGrp1Default)
                                    .show(supportFragmentManager, "TAG_DIALOG_FIN")
                            }
                            else -> {
                                onNext.invoke()
                            }
                        }
                    }
                    else -> {
                        onNext.invoke()
                    }
                }
            }
            else -> {
                AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.please_specify_product))
                    .show(supportFragmentManager)
            }
        }
    }

    internal fun command() {
        showLoadingProgress(this@IssueSummaryActivity, supportFragmentManager)
        // The tag lets onApiAlertDialogConnectionLostRightClick recognise this request and resend
        // it.
        IssueDataLayer(this@IssueSummaryActivity).command(cfmTyp ?: Status.Type.CONFIRM.no, "TAG_API_COMMAND") {
            dismissLoadingProgress(this@IssueSummaryActivity, supportFragmentManager)
            // Only the first returned document is used. If none comes back, isuId is null, the
            // success dialog shows an empty number, and its dismissal opens nothing.
            val tIsu = it?.tIsu?.firstOrNull()
            isuId = tIsu?.isuId
            AlertIntervalDialog.Builder("", getString(R.string.issue_successfully), tIsu?.isuNo ?: "")
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_summary)
        setDefaultToolbar(getString(R.string.summary_issue_product))
        setWidgetEvent()
        // initial() runs here only on first creation. On recreation, the saved fields come back
        // through onRestoreInstanceState, which then runs initial() to redraw from IssueSingleton.
        if (savedInstanceState == null) {
            initial()
        }
    }

    // onAlertDialog2Cancel routes here too, so any answer other than confirm clears itemDelete.
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM" -> {
                itemDelete = null
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM" -> {
                // Removes every raw row of the chosen group by matching prodId, uomId and
                // prodBarcode against itemDelete, so the whole line disappears at once.
                IssueSingleton.instance?.currentPageData?.isuProd
                    ?.filter {
                        it.tIsuProd?.prodId == itemDelete?.prodId
                                && it.tIsuProd?.uomId == itemDelete?.uomId
                                && it.tIsuProd?.prodBarcode == itemDelete?.prodBarcode
                    }
                    ?.let { issueIsu ->
                        IssueSingleton.instance?.currentPageData?.isuProd?.removeAll(issueIsu)
                        issueIsu.forEach {
                            // Only rows carrying an xsysId are also added to isuProdDelete; the
                            // others are just dropped from isuProd.
                            if (it.tIsuProd?.xsysId != null) {
                                IssueSingleton.instance?.currentPageData?.isuProdDelete?.add(it)
                            }
                        }
                        setAdapter()
                    }
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
        onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                // Clearing isuId after starting the view screen means that a second dismissal
                // starts nothing.
                isuId?.let {
                    start(
                        IssueSummaryViewDocumentActivity.newInstance(this, it, IssueSingleton.instance?.mCmdGrp1Default)
                        , this
                        , REQ_SUMMARY_VIEW
                    )
                    isuId = null
                }
            }
        }
    }

    // The retry button sends the same command again with the current cfmTyp.
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_COMMAND" -> {
                command()
            }
        }
    }

    // Confirming the reference dialog sends directly, without repeating beforeCommand's checks.
    override fun onTIsuFinUpdStkTypIdConfirmClick(
        v: View?,
        tag: String?,
        dialog: IssueReferenceFinDialogFragment?
    ) {
        dialog?.dismiss()
        command()
    }

    // Cancelling only closes the dialog. Nothing is sent, and cfmTyp keeps the button's value.
    override fun onTIsuFinUpdStkTypIdCancelClick(
        v: View?,
        tag: String?,
        dialog: IssueReferenceFinDialogFragment?
    ) {
        dialog?.dismiss()
    }

    // Restores the three fields, then calls initial(), which onCreate skipped. The header and list
    // come from IssueSingleton, not from the bundle.
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        itemDelete = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
        cfmTyp = savedInstanceState?.getString("SS_CONFIRM_TYPE")
        isuId = savedInstanceState?.getIntOrNull("SS_ISU_ID")
        initial()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_ITEM_DELETE", itemDelete)
        outState.putString("SS_CONFIRM_TYPE", cfmTyp)
        outState.putInt("SS_ISU_ID", isuId)
    }

    companion object {
        /**
         * The extra stores the ordinal, so reordering these constants changes which mode an int
         * maps to in getType().
         */
        enum class TYPE {
            Normal,
            Pallet
        }
        /**
         * The type goes in as its ordinal under "EXT_TYPE", the key getType() reads back.
         */
        fun newInstance(context: Context, type: TYPE): Intent {
            return Intent().apply {
                setClass(context, IssueSummaryActivity::class.java)
                putExtra("EXT_TYPE", type.ordinal)
            }
        }
    }
}
