/*
 * Shows a summary of the products counted in one stock-count document, grouped into rows, and
 * sends that document's save, confirm, return, revise and cancel commands. Inputs arrive as intent
 * extras built by newInstance and are kept in mutable fields, which are saved to and restored from
 * the instance bundle. The product rows in mProdItems are the source the grouped rows are rebuilt
 * from; child screens hand back edited lists through onActivityResult, and the back key hands the
 * current lists to the caller. Commands go through StockCountCommon.command, and when their
 * success dialog is dismissed the screen either finishes at once or retrieves the document again
 * first.
 */
package brivitia.stockcount

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.Status.Type
import brivitia.common.widget.status.getNewStatus
import brivitia.stockcount.adapter.StockCountGroupItemsAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.CmdGrp3Model.Response.TChkStk
import brivitia.stockcountapi.CommandModel.Request.TChkStkProdDelete
import brivitia.stockcountapi.CommandModel.Request.TChkStkProdLotDelete
import brivitia.stockcountapi.Module
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel.GroupProdItems
import brivitia.stockcountapi.StockCountModel.ProdItems
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkRequest

/**
 * Implements the dialog and API-alert listener interfaces so that the dialogs it shows report back
 * by tag: the remove and cancel confirmations, the success dialogs, and the connection-lost retry.
 */
class StockCountSummaryActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    ApiDialog.OnApiAlertListener {

    /**
     * Extra keys that child screens also use when returning edited product lists, so the same
     * names work in both directions.
     */
    companion object {

        const val EXT_GROUP_PROD_ITEMS = "EXT_GROUP_PROD_ITEMS"

        const val EXT_PROD_ITEMS = "EXT_PROD_ITEMS"

        const val EXT_CHK_STK_PROD_DELETE = "EXT_CHK_STK_PROD_DELETE"

        const val EXT_CHK_STK_PROD_LOT_DELETE = "EXT_CHK_STK_PROD_LOT_DELETE"

        /**
         * Builds the launch intent; every argument is optional. The three command-group responses,
         * control session and listing mode use literal keys that only this class reads.
         * listingMode defaults to false, which makes the rows editable and sends a revise to the
         * success dialog rather than to another screen.
         */
        fun newInstance(
            context: Context,
            cmdGrp1: CmdGrp1Model.Response? = null,
            cmdGrp3: CmdGrp3Model.Response? = null,
            cmgGrp3Retrieve: CmdGrp3Model.Response? = null,
            groupProdItems: ArrayList<GroupProdItems>? = null,
            prodItems: ArrayList<ProdItems>? = null,
            chkStkProdDelete: ArrayList<TChkStkProdDelete>? = null,
            chkStkProdLotDelete: ArrayList<TChkStkProdLotDelete>? = null,
            controlSession: ArrayList<ControlSessionModel>? = null,
            listingMode: Boolean? = false
        ): Intent {
            return Intent().apply {
                setClass(context, StockCountSummaryActivity::class.java)
                putExtra("EXT_CMD_GRP_1", cmdGrp1)
                putExtra("EXT_CMD_GRP_3", cmdGrp3)
                putExtra(EXT_GROUP_PROD_ITEMS, groupProdItems)
                putExtra(EXT_PROD_ITEMS, prodItems)
                putExtra("EXT_CMD_GRP_3_RETRIEVE", cmgGrp3Retrieve)
                putExtra(EXT_CHK_STK_PROD_DELETE, chkStkProdDelete)
                putExtra(EXT_CHK_STK_PROD_LOT_DELETE, chkStkProdLotDelete)
                putExtra("EXT_CONTROL_SESSION", controlSession)
                putExtra("EXT_LISTING_MODE", listingMode)
            }
        }
    }

    /**
     * Supplies xMVar, which decides lot handling when rows are opened and how removed rows are
     * recorded for deletion.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    /**
     * Its first tChkStk and tChkStkProd are copied into the lookup request sent to the product
     * detail screens.
     */
    private var mCmdGrp3: CmdGrp3Model.Response? = null

    /**
     * The rows shown by the adapter. They are rebuilt from mProdItems, so the two lists must
     * change together.
     */
    private var mGroupProdItems: ArrayList<GroupProdItems>? = ArrayList()

    /**
     * Holds the row the user asked to remove until the confirmation dialog reports its answer. It
     * is saved with the instance state, so a rotation while the dialog is open still removes the
     * right row.
     */
    private var mGroupProdItemRemove: GroupProdItems? = null

    /**
     * One entry per counted product line. Several entries that share prodId and uomId appear as
     * one row on screen.
     */
    private var mProdItems: ArrayList<ProdItems>? = ArrayList()

    /**
     * The document as last retrieved. Its first tChkStk fills the header, and that entry's cfmTyp
     * and chkStkId decide which actions are offered.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null

    /**
     * Accumulates product and lot deletions to send with the next command. On restore or on a
     * child result it becomes null when the key is missing.
     */
    private var mChkStkProdDelete: ArrayList<TChkStkProdDelete>? = ArrayList()

    private var mChkStkProdLotDelete: ArrayList<TChkStkProdLotDelete>? = ArrayList()

    /**
     * Document id passed to StockCountApi when the document is retrieved again. Each command
     * response overwrites it.
     */
    private var mIdSelected: Int? = null

    /**
     * Null until onCreateOptionsMenu runs, so the menu getters below return null before then.
     */
    private var mMenu: Menu? = null

    /**
     * The document status before and after the last command. The success-dialog handler compares
     * them to decide whether to skip retrieving the document again.
     */
    private var mOldCfmTyp: String? = null

    private var mNewCfmTyp: String? = null

    /**
     * Makes the adapter read-only and makes a successful revise open StockCountActivity.
     */
    private var mListingMode: Boolean? = false

    /**
     * setWidgetEvent runs on every creation. initial runs only on a fresh start, because after
     * recreation onRestoreInstanceState (which runs after onCreate) refills the fields and the UI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count_summary)
        this.setDefaultToolbar(getString(R.string.stock_count_item_summary))
        setWidgetEvent()
        if (savedInstanceState == null) initial()
    }

    /**
     * setStatusButtonUI needs the menu items, so the buttons and the menu are laid out here, once
     * the menu exists, and not in onCreate.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_stock_count_summary, menu)
        mMenu = menu
        setStatusButtonUI()
        MenuCompat.setGroupDividerEnabled(menu, true)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Revise is sent at once. Cancel only opens a confirmation dialog, and the command is sent
     * from the dialog's right-button callback.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_revise -> commandRevise()
            R.id.action_cancel -> commandCancel()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each list is read only when its key holds a value. The group and product lists fall back to
     * empty lists, but the two delete lists stay null when their keys are absent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mGroupProdItems = savedInstanceState?.run {
            when (get("SS_GROUP_PROD_ITEMS")) {
                null -> null
                else -> getParcelableArrayList<GroupProdItems>("SS_GROUP_PROD_ITEMS")
            }
        } ?: ArrayList()
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mProdItems = savedInstanceState?.run {
            when (get("SS_PROD_ITEMS")) {
                null -> null
                else -> getParcelableArrayList<ProdItems>("SS_PROD_ITEMS")
            }
        } ?: ArrayList()
        mGroupProdItemRemove =
            savedInstanceState?.getParcelable("SS_GROUP_PROD_ITEM_REMOVE")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mChkStkProdDelete = savedInstanceState?.run {
            when (get("SS_CHK_STK_PROD_DELETE")) {
                null -> null
                else -> getParcelableArrayList<TChkStkProdDelete>("SS_CHK_STK_PROD_DELETE")
            }
        }
        mChkStkProdLotDelete = savedInstanceState?.run {
            when (get("SS_CHK_STK_PROD_LOT_DELETE")) {
                null -> null
                else -> getParcelableArrayList<TChkStkProdLotDelete>(
                    "SS_CHK_STK_PROD_LOT_DELETE"
                )
            }
        }
        mIdSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")
        mOldCfmTyp = savedInstanceState?.getString("SS_OLD_CFM_TYP")
        mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")
        // getBoolean yields false for a missing key, matching how the value was saved.
        mListingMode = savedInstanceState?.getBoolean("SS_LISTING_MODE")
        setGroupItemsAdapter()
        setDataUI()
    }

    /**
     * Listing mode is stored as a plain boolean, so a null mode is saved as false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_GROUP_PROD_ITEMS", mGroupProdItems)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelableArrayList("SS_PROD_ITEMS", mProdItems)
        outState.putParcelable("SS_GROUP_PROD_ITEM_REMOVE", mGroupProdItemRemove)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList(
            "SS_CHK_STK_PROD_DELETE", mChkStkProdDelete
        )
        outState.putParcelableArrayList(
            "SS_CHK_STK_PROD_LOT_DELETE", mChkStkProdLotDelete
        )
        outState.putInt("SS_ID_SELECTED", mIdSelected)
        outState.putString("SS_OLD_CFM_TYP", mOldCfmTyp)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
        outState.putBoolean("SS_LISTING_MODE", mListingMode == true)
    }

    /**
     * Non-OK results are ignored. Request code 0 comes from the input screen and 2 from the detail
     * screen; both return edited lists. Code 1 comes from the StockCountActivity started after a
     * revise in listing mode, and that result closes this screen with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> bindDataInputProdItem(data)
                1 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                2 -> bindDataDetailProdItem(data)
            }
        }
    }

    /**
     * The result must be set before super finishes the activity, otherwise the caller would not
     * receive the edited lists.
     */
    override fun onBackPressed() {
        setDataResult()
        super.onBackPressed()
    }

    /**
     * Everything is hidden first and then re-shown from the document status. A document without
     * chkStkId has never been stored, so it offers Save and Confirm only. Otherwise getNewStatus
     * lists the allowed next steps. For example, a result of CONFIRM and CANCEL shows the Confirm
     * button and the cancel menu item, hides Save and Return and the left group, and keeps the
     * footer and the overflow item visible.
     */
    private fun setStatusButtonUI() {
        val tChkStk = mCmdGrp3Retrieve?.tChkStk?.firstOrNull()
        var statusNew: ArrayList<Type>? = null
        val menuRevise: MenuItem? = getMenuRevise()
        val menuCancel: MenuItem? = getMenuCancel()
        menuRevise?.isVisible = false
        menuCancel?.isVisible = false
        findViewById<XButton>(R.id.button_Return)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
        if (tChkStk?.chkStkId == null) {
            findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
            findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
        } else {
            val statusType = Status.fromNo(tChkStk.cfmTyp)
            findViewById<XStatus>(R.id.status)?.setByType(statusType)
            statusNew = statusType?.getNewStatus(tChkStk.cfmUsrId)
            statusNew?.forEach {
                when (it) {
                    Type.NEW -> findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                    Type.REVISE -> menuRevise?.isVisible = true
                    Type.CANCEL -> menuCancel?.isVisible = true
                    Type.CONFIRM -> findViewById<XButton>(R.id.button_Confirm)?.visibility =
                        View.VISIBLE
                    Type.RETURN -> findViewById<XButton>(R.id.button_Return)?.visibility =
                        View.VISIBLE
                    else -> {
                    }
                }
            }
            // A document already in REVISE status can still be saved, whatever getNewStatus
            // returned.
            if (statusType == Type.REVISE) {
                findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
            }
        }
        // The left group is shown only while Return or Save is shown, and the footer only while
        // Confirm or the left group is shown, so no empty bar is left behind.
        findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)?.let {
            it.isVisible =
                findViewById<XButton>(R.id.button_Return)?.visibility != View.GONE || findViewById<XButton>(
                    R.id.button_Save
                )?.visibility != View.GONE
        }
        findViewById<ConstraintLayout>(R.id.constraint_Footer).isVisible =
            findViewById<XButton>(R.id.button_Confirm)?.visibility != View.GONE || findViewById<ConstraintLayout>(
                R.id.constraint_ButtonLeft
            )?.visibility != View.GONE
        // The overflow entry exists only to hold revise and cancel, so it is hidden when both are
        // hidden.
        getMenuOther()?.isVisible =
            menuCancel?.isVisible == true || menuRevise?.isVisible == true
    }

    private fun commandCancel() {
        AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
            .show(supportFragmentManager, "TAG_DIALOG_CANCEL")
    }

    /**
     * Retrieves the current document by mIdSelected. It stores the response, rebuilds product rows
     * and groups from it, opens a fresh summary screen with those lists (listing mode left at its
     * default), and only then calls onNext. Nothing happens after a failed call, because onNext
     * runs only on success.
     */
    private fun cmdGrp3Retrieve(onNext: () -> Unit) {
        val cmdGrp3RetrieveRequest = CmdGrp3Model.Request().apply {
            controlSessionRequest = ArrayList()
            viewMode = 0
        }
        StockCountApi(mIdSelected).cmdGrp3(
            this,
            cmdGrp3RetrieveRequest,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mCmdGrp3Retrieve = data
                    val listProdItems: ArrayList<ProdItems> = arrayListOf()
                    val listGroupProdItems: ArrayList<GroupProdItems> = arrayListOf()
                    StockCountCommon.transformRetrieveToProdItems(
                        this@StockCountSummaryActivity,
                        mCmdGrp3Retrieve,
                        listProdItems,
                        mCmdGrp1?.xMVar
                    )
                    // The empty callback is needed because the new lists go straight into the new
                    // screen and this screen's adapter is not refreshed.
                    StockCountCommon.transformProdItemToGroup(listGroupProdItems, listProdItems) {
                    }
                    start(
                        newInstance(
                            this@StockCountSummaryActivity,
                            mCmdGrp1,
                            mCmdGrp3,
                            mCmdGrp3Retrieve,
                            listGroupProdItems,
                            listProdItems,
                            mChkStkProdDelete,
                            mChkStkProdLotDelete,
                            controlSession
                        ), this@StockCountSummaryActivity, 999
                    )
                    onNext()
                }
            }
        )
    }

    private fun commandConfirm() {
        command(Type.CONFIRM, "TAG_API_COMMAND_CONFIRM")
    }

    private fun commandReturn() {
        command(Type.RETURN, "TAG_API_COMMAND_RETURN")
    }

    private fun commandRevise() {
        command(Type.REVISE, "TAG_API_COMMAND_REVISE")
    }

    /**
     * A document whose cfmTyp maps to a status is saved under that same status with the SAVE tag;
     * otherwise it is sent as NEW. For example, when nothing has been retrieved, cfmTyp is null;
     * if fromNo yields null for it, this becomes a NEW command.
     */
    private fun commandSave() {
        val tChkStk = mCmdGrp3Retrieve?.tChkStk?.firstOrNull()
        val statusTyp = Status.fromNo(tChkStk?.cfmTyp)
        val (type, tag) = statusTyp?.let { Pair(it, "TAG_API_COMMAND_SAVE") } ?: Pair(
            Type.NEW,
            "TAG_API_COMMAND_NEW"
        )
        command(type, tag)
    }

    /**
     * Runs one document command under the progress indicator. The old and new status codes are
     * stored before the call so the success-dialog handler can compare them later. The tag lets a
     * connection-lost retry run the same command again. Every success shows an interval dialog
     * whose tag is later handled in onAlertIntervalDialogDismissClick, except a revise in listing
     * mode, which opens StockCountActivity with request code 1 instead.
     */
    private fun command(type: Type, tag: String) {
        progress {
            val tChkStk = mCmdGrp3Retrieve?.tChkStk?.firstOrNull()
            val oldCfmTyp = tChkStk?.cfmTyp
            mOldCfmTyp = oldCfmTyp
            mNewCfmTyp = type.no
            StockCountCommon.command(
                this,
                type,
                mCmdGrp1,
                mCmdGrp3,
                mCmdGrp3Retrieve,
                mProdItems,
                mChkStkProdDelete,
                mChkStkProdLotDelete,
                controlSession,
                tag,
                onNext = { commandResponse ->
                    when (type) {
                        Type.NEW, Type.REVISE -> {
                            if (type == Type.REVISE && mListingMode == true) {
                                start(
                                    StockCountActivity.newInstance(
                                        this,
                                        commandResponse?.tChkStk?.firstOrNull()?.chkStkId
                                    ),
                                    this,
                                    1
                                )
                            } else {
                                val message = getString(R.string.save_completed)
                                val checkNo = commandResponse?.tChkStk?.firstOrNull()?.chkStkNo
                                AlertIntervalDialog
                                    .Builder("", message, checkNo)
                                    .setImageTop(R.drawable.success)
                                    .show(supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
                            }
                        }
                        Type.RETURN -> {
                            val message = getString(R.string.save_completed)
                            val checkNo = commandResponse?.tChkStk?.firstOrNull()?.chkStkNo
                            AlertIntervalDialog
                                .Builder("", message, checkNo)
                                .setImageTop(R.drawable.success)
                                .show(supportFragmentManager, "TAG_DIALOG_INTERVAL_RETURN")
                        }
                        Type.CONFIRM -> {
                            val message = getString(R.string.confirm_completed)
                            val checkNo = commandResponse?.tChkStk?.firstOrNull()?.chkStkNo
                            AlertIntervalDialog
                                .Builder("", message, checkNo)
                                .setImageTop(R.drawable.success)
                                .show(supportFragmentManager, "TAG_DIALOG_INTERVAL_DIALOG")
                        }
                        Type.CANCEL -> {
                            val message = getString(R.string.cancel_completed)
                            val checkNo = commandResponse?.tChkStk?.firstOrNull()?.chkStkNo
                            AlertIntervalDialog
                                .Builder("", message, checkNo)
                                .setImageTop(R.drawable.success)
                                .show(supportFragmentManager, "TAG_DIALOG_INTERVAL_CANCEL")
                        }
                        else -> {
                        }
                    }
                    mIdSelected = commandResponse?.tChkStk?.firstOrNull()?.chkStkId
                    dismissProgress()
                })
        }
    }

    /**
     * Counts grouped rows, not product lines: three groups give the stock_count text, then 3, then
     * the list text.
     */
    private fun setStockCountListCount() {
        val listCount =
            "${getString(R.string.stock_count)} ${mGroupProdItems?.size.toString()} ${getString(R.string.list)}"
        findViewById<XTextView>(R.id.textView_StockCountListCount)?.text = listCount
    }

    /**
     * Rebuilds mGroupProdItems from mProdItems and refreshes the adapter in the callback, keeping
     * the two lists in step.
     */
    private fun prepareProdItemToGroup() {
        StockCountCommon.transformProdItemToGroup(mGroupProdItems, mProdItems) {
            setGroupItemsAdapter()
        }
    }

    /**
     * The adapter is created only once. Later calls hand it the current list and read-only flag
     * and redraw every row, because the list reference may have been replaced. The row count is
     * refreshed on both paths.
     */
    private fun setGroupItemsAdapter() {
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView)?.setLinearVertical(this, true)
            StockCountGroupItemsAdapter(mGroupProdItems, mListingMode).apply {
                // Opens the clicked group for editing, passing the full product list and delete
                // lists so that the child screen can return updated copies.
                setOnItemClickListener { _, item ->
                    val extra = StockCountCommon.Extra().apply {
                        prodId = item?.prodId
                        prodName = item?.prodName
                        prodBarcode = item?.prodBarcode
                        lotTypIdx = item?.lotTypIdx
                        uomId = item?.uomId
                        uomCode = item?.uomCode
                        stkQty = item?.stkQty
                    }
                    // The document and product records are converted into the lookup request types
                    // through a Gson JSON round trip, which copies the fields whose names match. A
                    // conversion failure leaves an empty object instead of null.
                    val detailRequest = LookupTChkStkProdProdIdModel.Request().apply {
                        val tChkStkJson = gsonCreate().toJson(mCmdGrp3?.tChkStk?.firstOrNull())
                        var tChkStk: LookupTChkStkRequest.TChkStk?
                        try {
                            tChkStk = gsonCreate().fromJson(
                                tChkStkJson,
                                LookupTChkStkRequest.TChkStk::class.java
                            )
                        } catch (e: Exception) {
                            tChkStk = null
                        }
                        tChkStk = tChkStk ?: LookupTChkStkRequest.TChkStk()
                        val tChkStkProdJson =
                            gsonCreate().toJson(mCmdGrp3?.tChkStkProd?.firstOrNull())
                        var tChkStkProd: LookupTChkStkRequest.TChkStkProd?
                        try {
                            tChkStkProd = gsonCreate().fromJson(
                                tChkStkProdJson,
                                LookupTChkStkRequest.TChkStkProd::class.java
                            )
                        } catch (e: Exception) {
                            tChkStkProd = null
                        }
                        tChkStkProd = tChkStkProd ?: LookupTChkStkRequest.TChkStkProd()
                        this.tChkStk = tChkStk
                        // The count date and warehouse come from the retrieved document, not from
                        // mCmdGrp3, and the product's manualFlag copies the document's.
                        this.tChkStk?.chkStkCountDate = getTChkStk()?.chkStkDate
                        this.tChkStk?.whId = getTChkStk()?.whId
                        this.tChkStkProd = tChkStkProd
                        this.tChkStkProd?.manualFlag = this.tChkStk?.manualFlag
                    }

                    lateinit var intent: Intent
                    var requestCode: Int

                    val prodItem =
                        mProdItems?.let {
                            it.getProdItem(
                                prodId = item?.prodId,
                                prodBarcode = item?.prodBarcode,
                                uomId = item?.uomId
                            )
                        }

                    // The lot flag decides the target screen. -1 opens the plain input screen
                    // (result code 0); any other value opens the detail screen with the matched
                    // product line (result code 2).
                    val lot: Int? = StockCountCommon.getFlag(mCmdGrp1?.xMVar, prodItem?.lotTypIdx)

                    if (lot == -1) {
                        intent = StockCountProdDetailInputActivity.newInstance(
                            this@StockCountSummaryActivity,
                            mCmdGrp1,
                            detailRequest,
                            mProdItems,
                            extra,
                            mChkStkProdDelete,
                            mChkStkProdLotDelete,
                            Module.STOCK_COUNT.id
                        )
                        requestCode = 0
                    } else {
                        intent = StockCountProdDetailActivity.newInstance(
                            this@StockCountSummaryActivity,
                            mCmdGrp1,
                            detailRequest,
                            mProdItems,
                            extra,
                            prodItem, // === Add Detail ===
                            mChkStkProdDelete,
                            mChkStkProdLotDelete,
                            Module.STOCK_COUNT.id
                        )
                        requestCode = 2
                    }

                    start(intent, this@StockCountSummaryActivity, requestCode)
                }
                // Only remembers the row and asks for confirmation. The actual removal happens in
                // onAlertDialog2ButtonRightClick.
                setOnItemRemoveListener { _, item ->
                    mGroupProdItemRemove = item
                    AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item))
                        .show(supportFragmentManager, "TAG_DIALOG_REMOVE_PROD_ITEM")
                }
            }.also {
                findViewById<RecyclerView>(R.id.recyclerView).adapter = it
            }
        } else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView)
                .adapter as? StockCountGroupItemsAdapter
            adapter?.data = mGroupProdItems
            adapter?.readOnly = mListingMode
            adapter?.notifyDataSetChanged()
        }
        setStockCountListCount()
    }

    /**
     * Fills every field from the launch extras, including the inherited controlSession, then
     * builds the list and the header.
     */
    private fun initial() {
        mCmdGrp1 = getCmdGrp1()
        mCmdGrp3 = getCmdGrp3()
        mGroupProdItems = getGroupProdItems()
        mProdItems = getProdItems()
        mCmdGrp3Retrieve = getCmdGrp3Retrieve()
        mChkStkProdDelete = getChkStkProdDelete()
        mChkStkProdLotDelete = getChkStkProdLotDelete()
        controlSession = getExtControlSession()
        mListingMode = getListingMode()
        setGroupItemsAdapter()
        setDataUI()
    }

    /**
     * The document date is parsed from a timestamp with milliseconds and shown as day/month/year.
     */
    private fun setDataUI() {
        val tChkStk = getTChkStk()
        findViewById<XTextView>(R.id.textView_DocumentNo)?.text = tChkStk?.chkStkNo
        findViewById<XTextView>(R.id.textView_DocumentDate)?.text = tChkStk?.chkStkDate
            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .toStringFormat("dd/MM/yyyy")
        findViewById<XTextView>(R.id.textView_Warehouse)?.text = tChkStk?.whIdXShow
        findViewById<XTextView>(R.id.textView_Remark)?.text = tChkStk?.remark
        setStockCountListCount()
    }

    private fun getTChkStk(): TChkStk? {
        return mCmdGrp3Retrieve?.tChkStk?.firstOrNull()
    }

    /**
     * Replaces the lists with those returned by the input screen and regroups. A missing product
     * extra makes mProdItems null, and missing delete extras make those lists null.
     */
    private fun bindDataInputProdItem(data: Intent?) {
        mProdItems = data?.run {
            when (extras?.get(EXT_PROD_ITEMS)) {
                null -> null
                else -> getParcelableArrayListExtra<ProdItems>(EXT_PROD_ITEMS) ?: ArrayList()
            }
        }
        mChkStkProdDelete = data?.getParcelableArrayListExtra(EXT_CHK_STK_PROD_DELETE)
        mChkStkProdLotDelete = data?.getParcelableArrayListExtra(EXT_CHK_STK_PROD_LOT_DELETE)
        prepareProdItemToGroup()
    }

    /**
     * Handles the detail screen's result exactly like bindDataInputProdItem handles the input
     * screen's.
     */
    private fun bindDataDetailProdItem(data: Intent?) {
        mProdItems = data?.run {
            when (extras?.get(EXT_PROD_ITEMS)) {
                null -> null
                else -> getParcelableArrayListExtra<ProdItems>(EXT_PROD_ITEMS) ?: ArrayList()
            }
        }
        mChkStkProdDelete = data?.getParcelableArrayListExtra(EXT_CHK_STK_PROD_DELETE)
        mChkStkProdLotDelete = data?.getParcelableArrayListExtra(EXT_CHK_STK_PROD_LOT_DELETE)
        prepareProdItemToGroup()
    }

    private fun setDataResult() {
        val data = Intent().apply {
            putExtra(EXT_PROD_ITEMS, mProdItems)
            putExtra(EXT_CHK_STK_PROD_DELETE, mChkStkProdDelete)
            putExtra(EXT_CHK_STK_PROD_LOT_DELETE, mChkStkProdLotDelete)
        }
        setResult(Activity.RESULT_OK, data)
    }

    /**
     * All three buttons require at least one grouped row before their command is sent.
     */
    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Save)?.setOnXClickListener {
            if (!validateRequireFieldOnSave()) return@setOnXClickListener
            commandSave()
        }
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            if (!validateRequireFieldOnSave()) return@setOnXClickListener
            commandConfirm()
        }
        findViewById<XButton>(R.id.button_Return)?.setOnXClickListener {
            if (!validateRequireFieldOnSave()) return@setOnXClickListener
            commandReturn()
        }
    }

    private fun validateRequireFieldOnSave(): Boolean {
        if (mGroupProdItems?.isNullOrEmpty() == true) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_product))
                .show(supportFragmentManager)
            return false
        }
        return true
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_1")
    }

    private fun getCmdGrp3(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_3")
    }

    /**
     * Never returns null: a missing intent, a missing key or an unreadable value all give an empty
     * list.
     */
    private fun getGroupProdItems(): ArrayList<GroupProdItems> {
        return intent?.run {
            when (extras?.get(EXT_GROUP_PROD_ITEMS)) {
                null -> null
                else -> getParcelableArrayListExtra(EXT_GROUP_PROD_ITEMS)
            } ?: ArrayList()
        } ?: ArrayList()
    }

    private fun getProdItems(): ArrayList<ProdItems> {
        return intent?.run {
            when (extras?.get(EXT_PROD_ITEMS)) {
                null -> null
                else -> getParcelableArrayListExtra(EXT_PROD_ITEMS)
            } ?: ArrayList()
        } ?: ArrayList()
    }

    private fun getCmdGrp3Retrieve(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
    }

    /**
     * Returns null when the key is absent, but an empty list when the key is present and the list
     * cannot be read.
     */
    private fun getChkStkProdDelete(): ArrayList<TChkStkProdDelete>? {
        return intent?.run {
            when (extras?.get(EXT_CHK_STK_PROD_DELETE)) {
                null -> null
                else -> getParcelableArrayListExtra<TChkStkProdDelete>(EXT_CHK_STK_PROD_DELETE)
                    ?: ArrayList()
            }
        }
    }

    private fun getChkStkProdLotDelete(): ArrayList<TChkStkProdLotDelete>? {
        return intent?.run {
            when (extras?.get(EXT_CHK_STK_PROD_LOT_DELETE)) {
                null -> null
                else -> getParcelableArrayListExtra<TChkStkProdLotDelete>(EXT_CHK_STK_PROD_LOT_DELETE)
                    ?: ArrayList()
            }
        }
    }

    private fun getExtControlSession(): ArrayList<ControlSessionModel>? {
        return intent?.getParcelableArrayListExtra("EXT_CONTROL_SESSION")
    }

    private fun getMenuRevise(): MenuItem? {
        return mMenu?.findItem(R.id.action_revise)
    }

    private fun getMenuCancel(): MenuItem? {
        return mMenu?.findItem(R.id.action_cancel)
    }

    private fun getMenuOther(): MenuItem? {
        return mMenu?.findItem(R.id.action_other)
    }

    private fun getListingMode(): Boolean? {
        return intent?.getBooleanOrNull("EXT_LISTING_MODE")
    }

    /**
     * Left-button, cancel and close presses need nothing beyond the interface defaults.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(
            v,
            tag,
            dialog
        )
    }

    /**
     * The same callback serves two dialogs, told apart by tag: row removal and document cancel.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(
            v,
            tag,
            dialog
        )
        when (tag) {
            "TAG_DIALOG_REMOVE_PROD_ITEM" -> {
                // Every product line sharing the removed row's prodId and uomId is dropped and
                // recorded for deletion. filter returns a new list, so removing from mProdItems
                // while iterating over it is allowed.
                mGroupProdItems?.remove(mGroupProdItemRemove)
                mProdItems?.filter {
                    it.prodId == mGroupProdItemRemove?.prodId &&
                            it.uomId == mGroupProdItemRemove?.uomId
                }?.forEach { item ->
                    mProdItems?.remove(item)
                    StockCountCommon.setXSysRemoveProdItem(
                        item,
                        mChkStkProdDelete,
                        mChkStkProdLotDelete,
                        mCmdGrp1?.xMVar
                    )
                }
                setGroupItemsAdapter()
            }
            "TAG_DIALOG_CANCEL" -> command(Type.CANCEL, "TAG_API_COMMAND_CANCEL")
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertIntervalDialog.Listener.OnDialogDismiss>.onAlertIntervalDialogDismissClick(
            v,
            tag,
            dialog
        )
        when (tag) {
            "TAG_DIALOG_INTERVAL_NEW", "TAG_DIALOG_INTERVAL_RETURN",
            "TAG_DIALOG_INTERVAL_DIALOG", "TAG_DIALOG_INTERVAL_CANCEL" -> {
                // Cancelling a new document finishes at once; otherwise the document is retrieved again first
                if (
                    Status.fromNo(mOldCfmTyp) == Type.NEW &&
                    Status.fromNo(mNewCfmTyp) == Type.CANCEL
                ) {
                    // The extra is true when the retrieved document has no chkStkId.
                    finishAll(
                        Intent().putExtra(
                            "BASE_FINISH_ALL_TO_NEW_DOC",
                            getTChkStk()?.chkStkId == null
                        )
                    )
                } else {
                    // Retrieving the document again also opens a fresh summary screen. finishAll
                    // runs after that, and getTChkStk then reads the newly retrieved document.
                    progress {
                        cmdGrp3Retrieve {
                            dismissProgress()
                            finishAll(
                                Intent().putExtra(
                                    "BASE_FINISH_ALL_TO_NEW_DOC",
                                    getTChkStk()?.chkStkId == null
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Retries the failed command by its tag. A failed cancel opens the confirmation dialog again
     * rather than sending the command straight away.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(
            v,
            tag,
            dialog
        )
        when (tag) {
            "TAG_API_COMMAND_NEW", "TAG_API_COMMAND_SAVE" -> commandSave()
            "TAG_API_COMMAND_CONFIRM" -> commandConfirm()
            "TAG_API_COMMAND_CANCEL" -> commandCancel()
            "TAG_API_COMMAND_RETURN" -> commandReturn()
            "TAG_API_COMMAND_REVISE" -> commandRevise()
        }
    }

    /**
     * This callback and every API-alert callback after it only forward to the interface default;
     * none of them adds handling of its own.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        response: BaseResponseAlert?,
        i: BaseCmdGrp3?,
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogServiceErrorClick(
            v,
            tag,
            dialog,
            response,
            i
        )
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        response: BaseResponseAlert?,
        i: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertMessageClick(
            v,
            tag,
            dialog,
            response,
            i
        )
    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        response: BaseResponseAlert?,
        i: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogErrorDismiss(
            v,
            tag,
            dialog,
            response,
            i
        )
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        i: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(
            v,
            tag,
            dialog,
            alert,
            i
        )
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        i: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(
            v,
            tag,
            dialog,
            alert,
            i
        )
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        i: BaseCmdGrp3?
    ) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertErrorClick(
            v,
            tag,
            dialog,
            alert,
            i
        )
    }
}
