/*
 * Reviews a cell stock count and runs its document commands. initial reads the command groups, the
 * working copy, the grouped products and the delete lists from the intent. The item detail screen
 * and product removal change them, and setDataResult hands them back to the caller on back.
 * setStatusButtonUI picks buttons and menu items from the header status. command sends everything
 * through CheckStockCellCommon and shows a success dialog per type. Dismissing that dialog either
 * finishes at once or first opens the saved document in a read-only summary, then calls finishAll
 * with the flag that tells the scan screen whether to start a new document.
 */
package brivitia.checkstockcell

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
import brivitia.checkstockcell.adapter.CheckStockCellGroupProdItemsAdapter
import brivitia.checkstockcell.model.CheckStockCellModel
import brivitia.checkstockcellapi.CheckStockCellApi
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.CommandModel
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

private const val EXT_CONTROL_SESSION = "EXT_CONTROL_SESSION"

/**
 * Dialog tags matched by the right-button and dismiss handlers below.
 */
private const val TAG_DIALOG_REMOVE_PROD_ITEM = "TAG_DIALOG_REMOVE_PROD_ITEM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_INTERVAL_RETURN = "TAG_DIALOG_INTERVAL_RETURN"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"

/**
 * API tags. A connection-lost retry repeats the command whose tag failed.
 */
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_COMMAND_RETURN = "TAG_API_COMMAND_RETURN"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val EXT_LISTING_MODE = "EXT_LISTING_MODE"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_GROUP_PROD_ITEM_REMOVE = "SS_GROUP_PROD_ITEM_REMOVE"
private const val SS_THH_CHK_STK_DET_DELETE = "SS_THH_CHK_STK_DET_DELETE"
private const val SS_THH_CHK_STK_CELL_DELETE = "SS_THH_CHK_STK_CELL_DELETE"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ID_PONT = "SS_ID_PONT"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"

/**
 * Request codes for screens started from here.
 */
private const val REQ_CHECK_STOCK_CELL_SCAN_REVISE = 0
private const val REQ_CHECK_STOCK_CELL_ITEM_DETAIL = 1

/**
 * REQ_STOCK_COUNT_SUMMARY equals REQ_CHECK_STOCK_CELL_SCAN_REVISE, so an OK result from the
 * read-only summary opened after a retrieve reaches that branch in onActivityResult.
 */
private const val REQ_STOCK_COUNT_SUMMARY = 0
private const val REQ_STOCK_COUNT_REVISE = 1
private const val REQ_STOCK_COUNT_COMFIRM = 1

/**
 * Review of a cell stock count: the counted products grouped by item barcode, product and unit,
 * and the document commands. Opened from the scan screen (OK) with the working copy, or from the
 * listing (listingMode) with a retrieved document. Dialog and API callbacks are told apart by
 * their tag strings.
 */
class CheckStockCellSummaryActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    ApiDialog.OnApiAlertListener {

    companion object {

        /**
         * Keys shared with the scan and item detail screens, for passing state in and returning
         * it.
         */
        const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"

        const val EXT_GROUP_PROD_ITEMS = "EXT_GROUP_PROD_ITEMS"

        const val EXT_THH_CHK_STK_CELL_DELETE = "EXT_THH_CHK_STK_CELL_DELETE"

        const val EXT_THH_CHK_STK_DET_DELETE = "EXT_THH_CHK_STK_DET_DELETE"

        /**
         * The working copy travels under EXT_CMD_GRP_3_RETRIEVE, the same key the scan screen
         * reads back from this screen's result.
         */
        fun newInstance(
            context: Context,
            cmdGrp1: CmdGrp1Model.Response? = null,
            cmdGrp3: CmdGrp3Model.Response? = null,
            cmdGrp3Retrieve: CmdGrp3Model.Response? = null,
            groupProdItems: ArrayList<CheckStockCellModel.GroupProdItem>? = null,
            tHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>? = null,
            tHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>? = null,
            controlSession: ArrayList<ControlSessionModel>? = null,
            listingMode: Boolean? = false
        ): Intent {
            return Intent().apply {
                setClass(context, CheckStockCellSummaryActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1)
                putExtra(EXT_CMD_GRP_3, cmdGrp3)
                putExtra(EXT_CMD_GRP_3_RETRIEVE, cmdGrp3Retrieve)
                putExtra(EXT_GROUP_PROD_ITEMS, groupProdItems)
                putExtra(EXT_THH_CHK_STK_CELL_DELETE, tHHChkStkCellDelete)
                putExtra(EXT_THH_CHK_STK_DET_DELETE, tHHChkStkDetDelete)
                putExtra(EXT_CONTROL_SESSION, controlSession)
                putExtra(EXT_LISTING_MODE, listingMode)
            }
        }
    }

    /**
     * Passed through to the command and the item detail screen.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    /**
     * Command group 3 response, passed to the command and to the retrieved summary.
     */
    private var mCmdGrp3: CmdGrp3Model.Response? = null

    /**
     * Working copy under review. Its first header row drives the texts, the buttons and the save
     * type.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null

    /**
     * Displayed groups, recomputed from the working copy after a removal.
     */
    private var mGroupProdItems: ArrayList<CheckStockCellModel.GroupProdItem>? = ArrayList()

    /**
     * Group waiting for the removal confirmation.
     */
    private var mGroupProdItemRemove: CheckStockCellModel.GroupProdItem? = null

    /**
     * Stored rows to delete. They are sent with every command and passed to the detail screen.
     */
    private var mTHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>? = ArrayList()

    private var mTHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>? = ArrayList()

    /**
     * The document id of the last successful command, used to retrieve it again.
     */
    private var mIdPoint: Int? = null

    /**
     * True when opened from the listing: the adapter is read-only, and revise reopens the scan
     * screen.
     */
    private var mListingMode: Boolean? = false

    private var mMenu: Menu? = null

    /**
     * Status before and after the last command, compared when its success dialog is dismissed.
     */
    private var mOldCfmTyp: String? = null

    private var mNewCfmTyp: String? = null

    /**
     * initial reads the intent only on a fresh start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_stock_cell_summary)
        setDefaultToolbar(getString(R.string.stock_count_item_summary))
        setWidgetEvent()
        if (savedInstanceState == null) initial()
    }

    /**
     * The status check needs mMenu, so it runs again here; initial ran before the menu existed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_stock_count_summary, menu)
        mMenu = menu
        setStatusButtonUI()
        MenuCompat.setGroupDividerEnabled(menu, true)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Revise sends at once. Cancel asks first and sends from the dialog's right button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_revise -> command(Type.REVISE, TAG_API_COMMAND_REVISE)
            R.id.action_cancel -> AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
                .show(supportFragmentManager, TAG_DIALOG_CANCEL)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Listing mode is read from the intent again, not from the saved bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mCmdGrp3 = savedInstanceState?.getParcelable(SS_CMD_GRP_3)
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable(SS_CMD_GRP_3_RETRIEVE)
        mGroupProdItems = savedInstanceState?.getParcelableArrayList(SS_GROUP_PROD_ITEMS) ?: ArrayList()
        mGroupProdItemRemove = savedInstanceState?.getParcelable(SS_GROUP_PROD_ITEM_REMOVE)
        mTHHChkStkCellDelete = savedInstanceState?.getParcelableArrayList(SS_THH_CHK_STK_CELL_DELETE)
        mTHHChkStkDetDelete = savedInstanceState?.getParcelableArrayList(SS_THH_CHK_STK_DET_DELETE)
        mIdPoint = savedInstanceState?.getIntOrNull(SS_ID_PONT)
        mListingMode = getListingMode()
        setGroupItemsAdapter()
        setDataUI()
    }

    /**
     * Keys match those read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3)
        outState.putParcelable(SS_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
        outState.putParcelableArrayList(SS_GROUP_PROD_ITEMS, mGroupProdItems)
        outState.putParcelable(SS_GROUP_PROD_ITEM_REMOVE, mGroupProdItemRemove)
        outState.putParcelableArrayList(SS_THH_CHK_STK_CELL_DELETE, mTHHChkStkCellDelete)
        outState.putParcelableArrayList(SS_THH_CHK_STK_DET_DELETE, mTHHChkStkDetDelete)
        outState.putInt(SS_ID_PONT, mIdPoint)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The item detail screen hands back the edited working copy.
                REQ_CHECK_STOCK_CELL_ITEM_DETAIL -> bindDataItemDetail(data)
                // The scan screen opened for a revise has finished; so does this screen.
                REQ_CHECK_STOCK_CELL_SCAN_REVISE -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        // The caller (the scan screen) takes back the working copy and the delete lists.
        setDataResult()
        super.onBackPressed()
    }

    /**
     * Missing groups become an empty list, while missing delete lists stay null. controlSession on
     * the base activity is also taken from the intent.
     */
    private fun initial() {
        mCmdGrp1 = intent?.getParcelableExtra(EXT_CMD_GRP_1)
        mCmdGrp3 = intent?.getParcelableExtra(EXT_CMD_GRP_3)
        mCmdGrp3Retrieve = intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
        mGroupProdItems = intent?.getParcelableArrayListExtra(EXT_GROUP_PROD_ITEMS) ?: ArrayList()
        mTHHChkStkCellDelete = intent?.getParcelableArrayListExtra(EXT_THH_CHK_STK_CELL_DELETE)
        mTHHChkStkDetDelete = intent?.getParcelableArrayListExtra(EXT_THH_CHK_STK_DET_DELETE)
        controlSession = intent?.getParcelableArrayListExtra(EXT_CONTROL_SESSION)
        mListingMode = getListingMode()
        setGroupItemsAdapter()
        setDataUI()
        setStatusButtonUI()
    }

    private fun getListingMode(): Boolean? = intent?.getBooleanOrNull(EXT_LISTING_MODE)

    private fun getTHHChkStk(): CmdGrp3Model.Response.THHChkStk? = mCmdGrp3Retrieve?.tHHChkStk?.firstOrNull()

    /**
     * The date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS and shown as dd/MM/yyyy.
     */
    private fun setDataUI() {
        val tHHChkStk = getTHHChkStk()
        findViewById<XTextView>(R.id.textView_DocumentNo)?.text = tHHChkStk?.hHChkStkNo
        findViewById<XTextView>(R.id.textView_DocumentDate)?.text = tHHChkStk?.hHChkStkDate
            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .toStringFormat("dd/MM/yyyy")
        findViewById<XTextView>(R.id.textView_Warehouse)?.text = tHHChkStk?.whIdXShow
        findViewById<XTextView>(R.id.textView_InventoryCheckPreparationNumber)?.text = tHHChkStk?.chkStkPrepareIdXShow
        setListCount()
    }

    /**
     * Counts groups, not detail rows.
     */
    private fun setListCount() {
        findViewById<XTextView>(R.id.textView_StockCountListCount)?.text =
            "${getString(R.string.stock_count)} ${mGroupProdItems?.size ?: 0} ${getString(R.string.list)}"
    }

    /**
     * Like the stock-count summary: an unsaved document offers Save and Confirm; a stored one the
     * actions its status allows.
     */
    private fun setStatusButtonUI() {
        val tHHChkStk = getTHHChkStk()
        val menuRevise = mMenu?.findItem(R.id.action_revise)
        val menuCancel = mMenu?.findItem(R.id.action_cancel)
        menuRevise?.isVisible = false
        menuCancel?.isVisible = false
        findViewById<XButton>(R.id.button_Return)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
        if (tHHChkStk?.hHChkStkId == null) {
            findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
            findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
        } else {
            val statusType = Status.fromNo(tHHChkStk.cfmTyp)
            findViewById<XStatus>(R.id.status)?.setByType(statusType)
            // Each type in the getNewStatus result shows its button or menu item. Other types are
            // ignored.
            statusType?.getNewStatus(tHHChkStk.cfmUsrId)?.forEach {
                when (it) {
                    Type.NEW -> findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                    Type.REVISE -> menuRevise?.isVisible = true
                    Type.CANCEL -> menuCancel?.isVisible = true
                    Type.CONFIRM -> findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
                    Type.RETURN -> findViewById<XButton>(R.id.button_Return)?.visibility = View.VISIBLE
                    else -> {
                    }
                }
            }
            // A document in revise also keeps Save.
            if (statusType == Type.REVISE) {
                findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
            }
        }
        // A container hides when all its buttons are gone. The overflow item shows only when
        // cancel or revise does.
        findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)?.isVisible =
            findViewById<XButton>(R.id.button_Return)?.visibility != View.GONE ||
                findViewById<XButton>(R.id.button_Save)?.visibility != View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_Footer)?.isVisible =
            findViewById<XButton>(R.id.button_Confirm)?.visibility != View.GONE ||
                findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)?.visibility != View.GONE
        mMenu?.findItem(R.id.action_other)?.isVisible = menuCancel?.isVisible == true || menuRevise?.isVisible == true
    }

    /**
     * The first call builds the adapter with its listeners, and later calls rebind the data and
     * read-only mode. An item click opens the detail screen with the working copy and delete
     * lists, and its result returns under REQ_CHECK_STOCK_CELL_ITEM_DETAIL.
     */
    private fun setGroupItemsAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this, true)
            recyclerView.adapter = CheckStockCellGroupProdItemsAdapter(mGroupProdItems, mListingMode).apply {
                setOnItemClickListener { _, item ->
                    start(
                        CheckStockCellItemDetailActivity.newInstance(
                            this@CheckStockCellSummaryActivity,
                            mCmdGrp1,
                            mCmdGrp3Retrieve,
                            item,
                            mGroupProdItems,
                            mTHHChkStkCellDelete,
                            mTHHChkStkDetDelete
                        ), this@CheckStockCellSummaryActivity, REQ_CHECK_STOCK_CELL_ITEM_DETAIL
                    )
                }
                // The group is held until the dialog's right button removes it.
                setOnItemRemoveListener { _, item ->
                    mGroupProdItemRemove = item
                    AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item))
                        .show(supportFragmentManager, TAG_DIALOG_REMOVE_PROD_ITEM)
                }
            }
        } else {
            (recyclerView.adapter as? CheckStockCellGroupProdItemsAdapter)?.apply {
                data = mGroupProdItems
                readOnly = mListingMode
                notifyDataSetChanged()
            }
        }
        setListCount()
    }

    /**
     * Replaces the working copy, groups and delete lists with the detail screen's result. Groups
     * fall back to an empty list.
     */
    private fun bindDataItemDetail(data: Intent?) {
        mCmdGrp3Retrieve = data?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
        mGroupProdItems = data?.getParcelableArrayListExtra(EXT_GROUP_PROD_ITEMS) ?: ArrayList()
        mTHHChkStkCellDelete = data?.getParcelableArrayListExtra(EXT_THH_CHK_STK_CELL_DELETE)
        mTHHChkStkDetDelete = data?.getParcelableArrayListExtra(EXT_THH_CHK_STK_DET_DELETE)
        setGroupItemsAdapter()
    }

    /**
     * Always returns RESULT_OK, even without changes, so the scan screen rebinds every time.
     */
    private fun setDataResult() {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXT_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
            putExtra(EXT_GROUP_PROD_ITEMS, mGroupProdItems)
            putExtra(EXT_THH_CHK_STK_CELL_DELETE, mTHHChkStkCellDelete)
            putExtra(EXT_THH_CHK_STK_DET_DELETE, mTHHChkStkDetDelete)
        })
    }

    /**
     * Every button needs at least one product. Save picks its type in commandSave.
     */
    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Save)?.setOnXClickListener {
            if (!validateRequireFieldOnSave()) return@setOnXClickListener
            commandSave()
        }
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            if (!validateRequireFieldOnSave()) return@setOnXClickListener
            command(Type.CONFIRM, TAG_API_COMMAND_CONFIRM)
        }
        findViewById<XButton>(R.id.button_Return)?.setOnXClickListener {
            if (!validateRequireFieldOnSave()) return@setOnXClickListener
            command(Type.RETURN, TAG_API_COMMAND_RETURN)
        }
    }

    private fun validateRequireFieldOnSave(): Boolean {
        if (mGroupProdItems.isNullOrEmpty()) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_product))
                .show(supportFragmentManager)
            return false
        }
        return true
    }

    /**
     * A document with a known status is saved under that status; a new one as NEW.
     */
    private fun commandSave() {
        val statusTyp = Status.fromNo(getTHHChkStk()?.cfmTyp)
        if (statusTyp != null && getTHHChkStk()?.hHChkStkId != null) {
            command(statusTyp, TAG_API_COMMAND_SAVE)
        } else {
            command(Type.NEW, TAG_API_COMMAND_NEW)
        }
    }

    /**
     * Records the old and new status before sending, so the dismiss handler can tell a new
     * document was cancelled. On success, the first returned header supplies the id, kept in
     * mIdPoint for the later retrieve, and the number shown in the dialog. Types other than the
     * listed ones, NEW among them, show the save dialog under the NEW tag.
     */
    private fun command(type: Type, tag: String) {
        progress {
            mOldCfmTyp = getTHHChkStk()?.cfmTyp
            mNewCfmTyp = type.no
            CheckStockCellCommon.command(
                this, type, mCmdGrp1, mCmdGrp3, mCmdGrp3Retrieve,
                mTHHChkStkCellDelete, mTHHChkStkDetDelete, controlSession, tag
            ) { response, success ->
                dismissProgress()
                // A failed command just ends here, and nothing else changes.
                if (!success) return@command
                mIdPoint = response?.thhChkStk?.firstOrNull()?.hhChkStkId
                val checkNo = response?.thhChkStk?.firstOrNull()?.hhChkStkNo
                when (type) {
                    Type.REVISE -> if (mListingMode == true) {
                        // Revising from the listing reopens the count on the scan screen.
                        start(
                            CheckStockCellScanActivity.newInstance(this, mIdPoint),
                            this, REQ_CHECK_STOCK_CELL_SCAN_REVISE
                        )
                    } else {
                        AlertIntervalDialog.Builder("", getString(R.string.save_completed), checkNo)
                            .setImageTop(R.drawable.success)
                            .show(supportFragmentManager, TAG_DIALOG_INTERVAL_NEW)
                    }
                    Type.CONFIRM -> AlertIntervalDialog.Builder("", getString(R.string.confirm_completed), checkNo)
                        .setImageTop(R.drawable.success)
                        .show(supportFragmentManager, TAG_DIALOG_INTERVAL_CONFIRM)
                    Type.CANCEL -> AlertIntervalDialog.Builder("", getString(R.string.cancel_completed), checkNo)
                        .setImageTop(R.drawable.success)
                        .show(supportFragmentManager, TAG_DIALOG_INTERVAL_CANCEL)
                    Type.RETURN -> AlertIntervalDialog.Builder("", getString(R.string.save_completed), checkNo)
                        .setImageTop(R.drawable.success)
                        .show(supportFragmentManager, TAG_DIALOG_INTERVAL_RETURN)
                    else -> AlertIntervalDialog.Builder("", getString(R.string.save_completed), checkNo)
                        .setImageTop(R.drawable.success)
                        .show(supportFragmentManager, TAG_DIALOG_INTERVAL_NEW)
                }
            }
        }
    }

    /**
     * Retrieves the saved document read-only and shows it in a fresh summary in listing mode.
     */
    private fun cmdGrp3Retrieve(onNext: () -> Unit) {
        // The id comes from mIdPoint through the API constructor. The request carries an empty
        // control session.
        val request = CmdGrp3Model.Request().apply {
            controlSessionRequest = ArrayList()
            viewMode = 0
        }
        CheckStockCellApi(mIdPoint).cmdGrp3(this, request,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The new summary gets no delete lists, no session, and listing mode true.
                    start(
                        newInstance(
                            this@CheckStockCellSummaryActivity, mCmdGrp1, mCmdGrp3, data,
                            data.transformToGroupProdItems(), null, null, null, true
                        ), this@CheckStockCellSummaryActivity, REQ_STOCK_COUNT_SUMMARY
                    )
                    onNext()
                }
            })
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_REMOVE_PROD_ITEM -> {
                // Every detail row of the group goes, and cells left empty go with them; stored
                // rows are queued in the delete lists.
                mCmdGrp3Retrieve.removeProdItem(
                    mGroupProdItemRemove?.itemBarcode,
                    mGroupProdItemRemove?.prodId,
                    mGroupProdItemRemove?.uomId,
                    mTHHChkStkCellDelete,
                    mTHHChkStkDetDelete
                )
                mGroupProdItems = mCmdGrp3Retrieve.transformToGroupProdItems()
                mGroupProdItemRemove = null
                setGroupItemsAdapter()
            }
            // A confirmed cancel sends the command.
            TAG_DIALOG_CANCEL -> command(Type.CANCEL, TAG_API_COMMAND_CANCEL)
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertIntervalDialog.Listener.OnDialogDismiss>.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_INTERVAL_NEW, TAG_DIALOG_INTERVAL_RETURN,
            TAG_DIALOG_INTERVAL_CONFIRM, TAG_DIALOG_INTERVAL_CANCEL -> {
                // toNewDoc is true when the reviewed working copy had no id; onFinishAll on the
                // scan screen then resets for another document instead of closing. For example,
                // saving a new count gives true, while confirming a stored one gives false.
                val toNewDoc = Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", getTHHChkStk()?.hHChkStkId == null)
                // Cancelling a new document finishes at once; otherwise the saved document is
                // shown again first.
                if (Status.fromNo(mOldCfmTyp) == Type.NEW && Status.fromNo(mNewCfmTyp) == Type.CANCEL || mIdPoint == null) {
                    // Also taken when the command returned no id, since there is nothing to
                    // retrieve.
                    finishAll(toNewDoc)
                } else {
                    progress {
                        cmdGrp3Retrieve {
                            dismissProgress()
                            finishAll(toNewDoc)
                        }
                    }
                }
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // NEW and SAVE both go through commandSave, which chooses the type again from the
            // header.
            TAG_API_COMMAND_NEW, TAG_API_COMMAND_SAVE -> commandSave()
            TAG_API_COMMAND_CONFIRM -> command(Type.CONFIRM, TAG_API_COMMAND_CONFIRM)
            TAG_API_COMMAND_CANCEL -> command(Type.CANCEL, TAG_API_COMMAND_CANCEL)
            TAG_API_COMMAND_RETURN -> command(Type.RETURN, TAG_API_COMMAND_RETURN)
            TAG_API_COMMAND_REVISE -> command(Type.REVISE, TAG_API_COMMAND_REVISE)
        }
    }
}
