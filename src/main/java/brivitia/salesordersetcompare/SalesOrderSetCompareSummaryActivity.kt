/*
 * Shows a summary of one sales-order set comparison document. It reads the document and related
 * lists from the launching intent, groups the document's product rows by customer PO barcode into
 * summary rows, and lists them with an item count. The user can open a group's details, remove a
 * group, and save, confirm, revise, cancel or print; each action is shown or hidden according to
 * the document's confirmation type. All working state lives in fields that are saved to and
 * restored from the instance-state bundle. On back press, the edited document and the accumulated
 * delete list are handed back as the activity result.
 */
package brivitia.salesordersetcompare

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuCompat
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.ControlSessionModel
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
import brivitia.common.widget.status.getNewStatus
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.salesorderapi.Module
import brivitia.salesorderapi.salesordersetcompare.CmdGrp1Model
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model
import brivitia.salesorderapi.salesordersetcompare.CommandModel
import brivitia.salesorderapi.salesordersetcompare.SalesOrderSetCompareApi
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupTSoSetCompareSoSetIdModel
import brivitia.salesordersetcompare.adapter.SalesOrderSetCompareSummaryAdapter
import brivitia.salesordersetcompare.model.SalesOrderSetCompareProdGroupModel

private const val REQ_SALES_ORDER_SET_COMPARE_SUMMARY = 0
/**
 * onActivityResult finishes this screen with RESULT_OK only when a child screen returns RESULT_OK
 * under this code (1).
 */
private const val REQ_SALES_ORDER_SET_COMPARE_SCAN_REVISE = 1

/**
 * The save and restore methods use string literals with the same text as these keys, so renaming a
 * key means changing both places.
 */
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_OLD_CFM_TYP = "SS_OLD_CFM_TYP"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_T_SO_SET_COMPARE_PROD_DELETE = "SS_T_SO_SET_COMPARE_PROD_DELETE"
private const val SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS = "SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS"
private const val SS_SALES_ORDER_SET_COMPARE_PROD_GROUP = "SS_SALES_ORDER_SET_COMPARE_PROD_GROUP"
private const val SS_SALES_ORDER_SET_COMPARE_PROD_GROUP_REMOVE_ITEMS = "SS_SALES_ORDER_SET_COMPARE_PROD_GROUP_REMOVE_ITEMS"

/**
 * The dialog callbacks match on literals equal to these values. TAG_DIALOG_INTERVAL_CONFIRM holds
 * "TAG_DIALOG_INTERVAL_DIALOG", which is the text the interval-dismiss handler checks.
 */
private const val TAG_PRINT_BOTTOM_SHEET = "TAG_PRINT_BOTTOM_SHEET"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
private const val TAG_DIALOG_REMOVE_ITEMS = "TAG_DIALOG_REMOVE_ITEMS"

/**
 * Command calls pass literals equal to these tags, so onApiAlertDialogConnectionLostRightClick can
 * map a failed call back to the command that retries it.
 */
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID = "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"

/**
 * Implements the three listener interfaces so that confirmation dialogs, interval alerts and API
 * connection-lost alerts report back here, distinguished by tag.
 */
class SalesOrderSetCompareSummaryActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Filled from the intent or the bundle, and passed unchanged to the listing-mode screen
     * started by lookupTSoSetCompareSoSetIds.
     */
    var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Passed to the SalesOrderSetCompareApi constructor by cmdGrp3Retrieve, and kept across
     * recreation as a nullable Int.
     */
    var mIdSelected: Int? = null
    private var mLookupTSoSetCompareSoSetIds: ArrayList<LookupTSoSetCompareSoSetIdModel.Response>? =
        null
    private var mMenu: Menu? = null
    /**
     * The handler for interval dialog dismissal compares these two status codes: an old NEW with a
     * new CANCEL closes the whole flow instead of running the dismiss action.
     */
    var mNewCfmTyp: String? = null
    var mOldCfmTyp: String? = null
    /**
     * Holds the group the user tapped to remove, from the tap until the confirmation's right
     * button runs removeItems. It is saved to the bundle so the pending choice survives
     * recreation.
     */
    private var mSalesOrderSetCompareProdGroupRemoveItems: SalesOrderSetCompareProdGroupModel? =
        null
    /**
     * The working document. Summary groups are rebuilt from its tSoSetCompareProd rows,
     * removeItems deletes rows from it, and it is returned in the result.
     */
    var mCmdGrp3Retrieve: CmdGrp3Model.Response? = CmdGrp3Model.Response()

    /**
     * Collects xsysId entries for removed rows. It is null when the intent had no such extra, and
     * then removeItems records nothing.
     */
    var mTSoSetCompareProdDelete: ArrayList<CommandModel.Request.TSoSetCompareProdDelete>? =
        ArrayList()

    /**
     * Summary rows shown by the adapter. After a restore replaces this list object, setAdapter
     * re-points the adapter's data at the new list.
     */
    private var mSalesOrderSetCompareProdGroup: ArrayList<SalesOrderSetCompareProdGroupModel>? =
        ArrayList()


    /**
     * Passed to the adapter as its read-only flag. Screens started by lookupTSoSetCompareSoSetIds
     * receive true here.
     */
    var mListingMode: Boolean? = false
    /* COMPANION ********************************************************************************* */

    companion object {

        /* Extra */
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
        const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
        const val EXT_T_SO_SET_COMPARE_PROD_DELETE = "EXT_T_SO_SET_COMPARE_PROD_DELETE"
        private const val EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS =
            "EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS"
        private const val EXT_CONTROL_SESSION = "EXT_CONTROL_SESSION"
        private const val EXT_LISTING_MODE = "EXT_LISTING_MODE"

        /* Intent */
        fun newInstance(
            context: Context,
            cmdGrp1: CmdGrp1Model.Response?,
            cmdGrp3: CmdGrp3Model.Response?,
            cmdGrp3Retrieve: CmdGrp3Model.Response?,
            tSoSetCompareProdDelete: ArrayList<CommandModel.Request.TSoSetCompareProdDelete>?,
            lookupTSoSetCompareSoSetIds: ArrayList<LookupTSoSetCompareSoSetIdModel.Response>?,
            controlSession: ArrayList<ControlSessionModel>? = null,
            listingMode: Boolean? = false
        ): Intent {
            // Every argument travels as an extra. The getters below read them back in initial and
            // onRestoreInstanceState.
            return Intent().apply {
                setClass(context, SalesOrderSetCompareSummaryActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1)
                putExtra(EXT_CMD_GRP_3, cmdGrp3)
                putExtra(EXT_CMD_GRP_3_RETRIEVE, cmdGrp3Retrieve)
                putExtra(EXT_T_SO_SET_COMPARE_PROD_DELETE, tSoSetCompareProdDelete)
                putExtra(EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS, lookupTSoSetCompareSoSetIds)
                putExtra(EXT_CONTROL_SESSION, controlSession)
                putExtra(EXT_LISTING_MODE, listingMode)
            }
        }

    }

    /* DATA CLASS ******************************************************************************** */

    data class ProdGroup(
        val prodId: Int? = null,
        val prodBarcode: String? = null,
        val uomId: Int? = null,
        val soSetQty: Double? = null
    )

    /* API *************************************************************************************** */

    internal fun cmdGrp3Retrieve(onNext: () -> Unit) {
        /**
         * The request carries an empty control-session list and viewMode 0. The document to fetch
         * is chosen by mIdSelected, which is passed to the API constructor.
         */
        val req = CmdGrp3Model.Request()
        req.controlSessionRequest = arrayListOf()
        req.viewMode = 0

        /**
         * The reply is handled by CmdGrp3RetrieveListener, which is given onNext and the retrieve
         * tag.
         */
        SalesOrderSetCompareApi(mIdSelected).cmdGrp3(
            this,
            req,
            CmdGrp3RetrieveListener(
                this, onNext, this, "TAG_API_CMD_GRP_3_RETRIEVE"
            )
        )
    }

    /**
     * Every document command runs as a CommandAction inside progress. The tag is what the
     * connection-lost handler later uses to retry.
     */
    private fun command(type: Status.Type, tag: String) {
        progress(
            CommandAction(this, type, tag)
        )
    }

    /**
     * Only asks for confirmation. The CANCEL command itself is sent from
     * onAlertDialog2ButtonRightClick when this dialog's right button is pressed.
     */
    private fun commandCancel() {
        AlertDialog2.Builder(
            "",
            getString(R.string.need_to_cancel_the_document)
        )
            .show(supportFragmentManager, "TAG_DIALOG_CANCEL")
    }

    private fun commandConfirm() {
        command(Status.Type.CONFIRM, "TAG_API_COMMAND_CONFIRM")
    }

    private fun commandRevise() {
        command(Status.Type.REVISE, "TAG_API_COMMAND_REVISE")
    }

    /**
     * Picks the command type from the document's current cfmTyp. If Status.fromNo gives null, as
     * for a document with no status, a NEW command is sent under the NEW tag. Otherwise the
     * command is re-sent under the document's own status type with the SAVE tag. Both tags retry
     * through commandSave.
     */
    private fun commandSave() {
        val cfmTyp = mCmdGrp3Retrieve
            ?.tSoSetCompare
            ?.cfmTyp

        val type = Status.fromNo(cfmTyp)
        if (type != null) {
            command(type, "TAG_API_COMMAND_SAVE")
        } else {
            command(Status.Type.NEW, "TAG_API_COMMAND_NEW")
        }
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_1)
    }

    private fun getCmdGrp3(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_3)
    }

    private fun getCmdGrp3Retrieve(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
    }

    private fun getExtControlSession(): ArrayList<ControlSessionModel>? {
        return intent?.getParcelableArrayListExtra(EXT_CONTROL_SESSION)
    }

    /**
     * A missing extra or a missing intent both give false.
     */
    private fun getListingMode(): Boolean {
        return intent?.getBooleanExtra(EXT_LISTING_MODE, false) ?: false
    }

    private fun getLookupTSoSetCompareSoSetIds(): ArrayList<LookupTSoSetCompareSoSetIdModel.Response>? {
        return intent?.getParcelableArrayListExtra(EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS)
    }

    /**
     * These menu lookups return null until onCreateOptionsMenu has stored mMenu.
     */
    private fun getMenuCancel(): MenuItem? {
        return mMenu?.findItem(R.id.action_cancel)
    }

    private fun getMenuOther(): MenuItem? {
        return mMenu?.findItem(R.id.action_other)
    }

    private fun getMenuRevise(): MenuItem? {
        return mMenu?.findItem(R.id.action_revise)
    }

    /**
     * Tells an absent extra (null) apart from a present but unreadable one, which becomes an empty
     * list. Only a non-null list lets removeItems record deletions.
     */
    private fun getTSoSetCompareProdDelete(): ArrayList<CommandModel.Request.TSoSetCompareProdDelete>? {
        return if (intent != null) {
            if (intent.extras?.get(EXT_T_SO_SET_COMPARE_PROD_DELETE) != null) {
                intent.getParcelableArrayListExtra(EXT_T_SO_SET_COMPARE_PROD_DELETE)
                    ?: ArrayList()
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Runs only on a fresh create. It overwrites the fields' default values with intent values,
     * which may be null, then builds the screen.
     */
    private fun initial() {
        mCmdGrp1 = getCmdGrp1()
        mCmdGrp3 = getCmdGrp3()
        mCmdGrp3Retrieve = getCmdGrp3Retrieve()
        mLookupTSoSetCompareSoSetIds = getLookupTSoSetCompareSoSetIds()
        mTSoSetCompareProdDelete = getTSoSetCompareProdDelete()
        mLookupTSoSetCompareSoSetIds = getLookupTSoSetCompareSoSetIds()
        controlSession = getExtControlSession()
        mListingMode = getListingMode()

        setDataUI()
    }

    /**
     * The barcode is set only when the request's filter object is non-null.
     */
    internal fun lookupTSoSetCompareSoSetIds(cusPoRefBarcode: String?, onNext: () -> Unit) {
        val req = LookupTSoSetCompareSoSetIdModel.Request()
        req.filter?.barcode = cusPoRefBarcode

        SalesOrderSetCompareApi().lookupTSoSetCompareSoSetId(
            this,
            req,
            ApiAlertEvent.action(this, "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID") { _, res, _, _ ->
                val r = res?.toList() ?: ArrayList()
                // A null response becomes an empty list. A copy is stored so that later changes do
                // not touch the response.
                mLookupTSoSetCompareSoSetIds = ArrayList(r)

                // Starts another instance of this screen in listing mode, carrying the current
                // state plus the new lookup list, and then calls onNext.
                start(
                    newInstance(
                        this,
                        mCmdGrp1,
                        mCmdGrp3,
                        mCmdGrp3Retrieve,
                        mTSoSetCompareProdDelete,
                        mLookupTSoSetCompareSoSetIds,
                        controlSession,
                        true
                    ),
                    this,
                    0
                )

                onNext()
            }
        )
    }

    /**
     * Rebuilds the summary rows from scratch. Rows are grouped by cusPoBarcode in first-seen
     * order, and rows with a null barcode form one group. Example for one barcode with rows (prod
     * 1, compare 2, soSetQty 5), (prod 1, compare 3, soSetQty 5), (prod 2, compare 1, soSetQty 4):
     * prodItemsCount 2, totalSoSetCompareQty 6, totalSoSetQty 9. Each distinct product key's
     * soSetQty is counted once, while every row's compare quantity is summed.
     */
    private fun prepareSalesOrderSetCompareProdGroup() {
        val tSoSetCompareProd = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd

        val prodsByBarcode = tSoSetCompareProd?.groupBy { it.cusPoBarcode }
        // Clearing first keeps repeated calls, such as a restore after initial data, from
        // duplicating groups.
        mSalesOrderSetCompareProdGroup?.clear()

        prodsByBarcode?.forEach { barcodeGroup ->
            val groupList = mSalesOrderSetCompareProdGroup
            if (groupList != null) {
                val prodGroup = SalesOrderSetCompareProdGroupModel().apply {
                    packTypBarcode = barcodeGroup.key

                    prodItemsCount = barcodeGroup.value.groupBy { it.prodId }.size
                    totalSoSetCompareQty = barcodeGroup.value.sumByDouble { it.soSetCompareQty ?: 0.0 }

                    // Rows sharing the same ProdGroup key (product, barcode, unit and set
                    // quantity) contribute their soSetQty only once. A null quantity counts as 0.
                    totalSoSetQty = barcodeGroup.value
                        .groupBy { toProdGroup(it) }
                        .values
                        .sumByDouble { prodRows -> prodRows.first().soSetQty ?: 0.0 }

                    // The unit label is always the pcs string, whatever uomId the rows carry.
                    uomIdXShow = getString(R.string.pcs)
                    this.tSoSetCompareProd = ArrayList(barcodeGroup.value)
                }

                groupList.add(prodGroup)
            }
        }
    }

    /**
     * Returns without showing anything while the document has no soSetCompareId. Otherwise it
     * offers reports for this module's object id and this document id.
     */
    private fun printAs() {
        val pointId = mCmdGrp3Retrieve
            ?.tSoSetCompare
            ?.soSetCompareId
            ?: return
        val objId = Module.SALES_ORDER_SET_COMPARE.id

        SelectReportBottomSheetFragment.newInstance(objId, pointId)
            .show(supportFragmentManager, "TAG_DIALOG_SELECT_REPORT")
    }

    /**
     * Same guard as printAs. Printing runs inside progress as a QuickPrintAction.
     */
    private fun quickPrint() {
        val pointId = mCmdGrp3Retrieve
            ?.tSoSetCompare
            ?.soSetCompareId
            ?: return
        val objId = Module.SALES_ORDER_SET_COMPARE.id

        progress(
            QuickPrintAction(this, objId, pointId)
        )
    }

    /**
     * Removes the chosen group in three steps. It drops the group from the summary list. It
     * records a delete entry for each of the group's rows that has an xsysId; rows without one are
     * dropped without an entry. Then it deletes every row with the same barcode from the working
     * document, so the result and any later rebuild no longer contain them.
     */
    private fun removeItems() {
        mSalesOrderSetCompareProdGroup?.remove(mSalesOrderSetCompareProdGroupRemoveItems)

        mSalesOrderSetCompareProdGroupRemoveItems?.tSoSetCompareProd?.forEach {
            if (it.xsysId != null) {
                mTSoSetCompareProdDelete?.add(
                    CommandModel.Request.TSoSetCompareProdDelete().apply { xsysId = it.xsysId }
                )
            }
        }

        mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.removeAll {
            it.cusPoBarcode == mSalesOrderSetCompareProdGroupRemoveItems?.packTypBarcode
        }

        // Refreshes the count and the list without rebuilding groups, since the group was already
        // removed directly.
        setItemsCount()
        setAdapter()
    }

    /**
     * The first call configures the list and creates the adapter with its listeners. Later calls
     * reuse that adapter, swap in the current data and read-only flag, and refresh the whole list.
     */
    private fun setAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)

            val adapter = SalesOrderSetCompareSummaryAdapter(
                mSalesOrderSetCompareProdGroup,
                mListingMode
            )

            // Opens the details for the tapped group. It passes copies of the document rows and
            // lookup ids whose barcode matches the group's packTypBarcode, or empty lists when
            // there is no source.
            adapter.setOnItemClickListener { model ->
                val tSoSetCompareProd = mCmdGrp3Retrieve
                    ?.tSoSetCompare
                    ?.tSoSetCompareProd
                    ?.filter { it.cusPoBarcode == model?.packTypBarcode }
                    ?: ArrayList()

                val lookupTSoSetCompareSoSetIds = mLookupTSoSetCompareSoSetIds
                    ?.filter { it.cusPoRefBarcode == model?.packTypBarcode }
                    ?: ArrayList()

                start(
                    SalesOrderSetComparePackageDetailsActivity.newInstance(
                        this,
                        ArrayList(tSoSetCompareProd),
                        ArrayList(lookupTSoSetCompareSoSetIds),
                        false,
                        true
                    ),
                    this
                )
            }

            // Only remembers the group and asks. Removal happens in removeItems after the right
            // button is pressed.
            adapter.setOnItemRemoveClickListener {
                mSalesOrderSetCompareProdGroupRemoveItems = it

                AlertDialog2.Builder(
                    "",
                    getString(R.string.do_you_want_to_delete_item)
                ).show(supportFragmentManager, "TAG_DIALOG_REMOVE_ITEMS")
            }

            recyclerView.adapter = adapter
        } else {
            (recyclerView.adapter as? SalesOrderSetCompareSummaryAdapter)?.apply {
                data = mSalesOrderSetCompareProdGroup
                readOnly = mListingMode
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Called from onBackPressed before super, so the result is set before the activity finishes.
     */
    private fun setDataResult() {
        val i = Intent().apply {
            putExtra(EXT_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
            putExtra(EXT_T_SO_SET_COMPARE_PROD_DELETE, mTSoSetCompareProdDelete)
        }

        setResult(RESULT_OK, i)
    }

    /**
     * Fills the header only when a document is present. The date string is parsed with the
     * ISO-like pattern and shown as day/month/year. Groups, count and list are then rebuilt in
     * that order, because the count and the adapter read the fresh groups.
     */
    private fun setDataUI() {
        mCmdGrp3Retrieve
            ?.tSoSetCompare
            ?.apply {
                findViewById<XTextView>(R.id.textView_DocumentNo)?.text =
                    soSetCompareNo
                findViewById<XTextView>(R.id.textView_DocumentDate)?.text =
                    soSetCompareDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        .toStringFormat("dd/MM/yyyy")
                findViewById<XTextView>(R.id.textView_SalesRangeSummaryNo)?.text =
                    soSetIdXShow
            }

        prepareSalesOrderSetCompareProdGroup()
        setItemsCount()
        setAdapter()
    }

    /**
     * For example, three groups show "3 " followed by the items string. A null list counts as 0.
     */
    private fun setItemsCount() {
        val itemSize = mSalesOrderSetCompareProdGroup?.size ?: 0
        val itemsCountText = "$itemSize " + getString(R.string.items)

        findViewById<XTextView>(R.id.textView_CountItems)?.text = itemsCountText
    }

    /**
     * Acts only when a document exists. It first hides revise, cancel, Save and Confirm. A saved
     * document, one with an id, gets its status badge and one control for each next status that
     * getNewStatus allows for cfmUsrId; REVISE also shows Save. An unsaved document shows Save and
     * Confirm. Containers then collapse only when all of their buttons are gone. It is called from
     * onCreateOptionsMenu because it needs the menu items.
     */
    private fun setStatusButtonUI() {
        if (mCmdGrp3Retrieve?.tSoSetCompare != null) {
            val menuRevise = getMenuRevise()
            val menuCancel = getMenuCancel()

            menuRevise?.isVisible = false
            menuCancel?.isVisible = false

            findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE
            findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE

            if (mCmdGrp3Retrieve?.tSoSetCompare?.soSetCompareId != null) {
                val type = Status.fromNo(mCmdGrp3Retrieve?.tSoSetCompare?.cfmTyp)

                findViewById<XStatus>(R.id.status)?.setByType(type)

                type?.getNewStatus(mCmdGrp3Retrieve?.tSoSetCompare?.cfmUsrId)?.forEach {
                    when (it) {
                        Status.Type.CONFIRM -> findViewById<XButton>(R.id.button_Confirm)?.visibility =
                            View.VISIBLE
                        Status.Type.REVISE -> menuRevise?.isVisible = true
                        Status.Type.RETURN -> findViewById<XButton>(R.id.button_Return)?.visibility =
                            View.VISIBLE
                        Status.Type.CANCEL -> menuCancel?.isVisible = true
                        Status.Type.NEW -> findViewById<XButton>(R.id.button_Save)?.visibility =
                            View.VISIBLE
                        else -> Unit
                    }
                }

                if (type == Status.Type.REVISE) {
                    findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                }
            } else {
                findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
            }

            // The left container hides only when both Return and Save are gone. The footer then
            // hides only when Confirm and the left container are both gone.
            findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)?.visibility =
                if ((findViewById<XButton>(R.id.button_Return)?.visibility == View.GONE) &&
                    (findViewById<XButton>(R.id.button_Save)?.visibility == View.GONE)
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            findViewById<ConstraintLayout>(R.id.constraint_Footer).visibility =
                if ((findViewById<XButton>(R.id.button_Confirm)?.visibility == View.GONE) &&
                    (findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)?.visibility == View.GONE)
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // The overflow entry is shown only when cancel or revise is visible.
            getMenuOther()?.isVisible = (menuCancel?.isVisible == true) ||
                    (menuRevise?.isVisible == true)
        }
    }

    /**
     * Both buttons are blocked by the same check that the summary has at least one group.
     */
    private fun setWidgetEvent() {
        findViewById<XButton?>(R.id.button_Save)?.setOnXClickListener {
            if (validateRequireFieldOnSave()) commandSave()
        }
        findViewById<XButton?>(R.id.button_Confirm)?.setOnXClickListener {
            if (validateRequireFieldOnSave()) commandConfirm()
        }
    }

    /**
     * The key used to count each distinct product line's soSetQty once in the group totals.
     */
    private fun toProdGroup(it: CmdGrp3Model.Response.TSoSetCompareProd): ProdGroup {
        return ProdGroup(it.prodId, it.prodBarcode, it.uomId, it.soSetQty)
    }

    /**
     * Only an existing empty group list blocks the action, showing an untagged interval alert.
     */
    private fun validateRequireFieldOnSave(): Boolean {
        if (mSalesOrderSetCompareProdGroup?.isEmpty() == true) {
            AlertIntervalDialog.Builder(
                "",
                getString(R.string.please_specify_product)
            ).show(supportFragmentManager)

            return false
        }

        return true
    }
    /* EVENT ************************************************************************************* */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result is ignored here.
        super.onActivityResult(requestCode, resultCode, data)

        if ((resultCode == RESULT_OK) &&
            (requestCode == REQ_SALES_ORDER_SET_COMPARE_SCAN_REVISE)
        ) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Right button on the cancel prompt sends CANCEL. On the remove prompt it runs removeItems.
     * Other tags do nothing.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_CANCEL" ->
                command(Status.Type.CANCEL, "TAG_API_COMMAND_CANCEL")
            "TAG_DIALOG_REMOVE_ITEMS" -> removeItems()
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        // For a NEW to CANCEL transition, all screens are finished. The extra is true when the
        // document never got an id. Any other transition runs DismissClickAction inside progress.
        when (tag) {
            "TAG_DIALOG_INTERVAL_DIALOG",
            "TAG_DIALOG_INTERVAL_CANCEL",
            "TAG_DIALOG_INTERVAL_NEW" -> {
                val type = Status.fromNo(mOldCfmTyp)
                if ((type == Status.Type.NEW) && (Status.fromNo(mNewCfmTyp) == Status.Type.CANCEL)) {
                    finishAll(
                        Intent().putExtra(
                            "BASE_FINISH_ALL_TO_NEW_DOC",
                            mCmdGrp3Retrieve?.tSoSetCompare?.soSetCompareId == null
                        )
                    )
                } else {
                    progress(DismissClickAction(this))
                }
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        // Each failed command is retried through its starter. A failed cancel asks for
        // confirmation again rather than resending at once.
        when (tag) {
            "TAG_API_COMMAND_NEW",
            "TAG_API_COMMAND_SAVE" -> commandSave()
            "TAG_API_COMMAND_CONFIRM" -> commandConfirm()
            "TAG_API_COMMAND_CANCEL" -> commandCancel()
            "TAG_API_COMMAND_REVISE" -> commandRevise()
        }
    }

    override fun onBackPressed() {
        setDataResult()
        super.onBackPressed()
    }

    /**
     * Button listeners are wired before any data loads. When the activity is recreated, initial is
     * skipped and onRestoreInstanceState restores the fields and redraws the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_order_set_compare_summary)
        setDefaultToolbar(getString(R.string.summary_packing_list))

        setWidgetEvent()

        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sales_order_set_compare_summary, menu)
        // The menu is stored before setStatusButtonUI runs, because that method finds its items
        // through mMenu.
        mMenu = menu
        setStatusButtonUI()
        menu?.let { MenuCompat.setGroupDividerEnabled(it, true) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_revise -> commandRevise()
            R.id.action_cancel -> commandCancel()
            R.id.action_quick_print -> quickPrint()
            R.id.action_print_as -> printAs()
        }

        // Handled items are still passed to super, and its answer is returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Missing delete and group lists fall back to empty lists, while a missing lookup list stays
     * null. Listing mode is read again from the intent, not the bundle. setDataUI then rebuilds
     * the groups from the restored document, replacing the restored group contents.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mTSoSetCompareProdDelete = (if (savedInstanceState?.get("SS_T_SO_SET_COMPARE_PROD_DELETE") != null) {
            savedInstanceState?.getParcelableArrayList("SS_T_SO_SET_COMPARE_PROD_DELETE")
        } else {
            null
        }) ?: ArrayList()
        mLookupTSoSetCompareSoSetIds =
            if (savedInstanceState?.get("SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS") != null) {
                savedInstanceState?.getParcelableArrayList("SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS")
            } else {
                null
            }
        mIdSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")
        mListingMode = getListingMode()
        mOldCfmTyp = savedInstanceState?.getString("SS_OLD_CFM_TYP")
        mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")
        mSalesOrderSetCompareProdGroup = (if (savedInstanceState
                ?.get("SS_SALES_ORDER_SET_COMPARE_PROD_GROUP") != null
        ) {
            savedInstanceState.getParcelableArrayList("SS_SALES_ORDER_SET_COMPARE_PROD_GROUP")
        } else {
            null
        }) ?: ArrayList()
        mSalesOrderSetCompareProdGroupRemoveItems =
            savedInstanceState?.getParcelable("SS_SALES_ORDER_SET_COMPARE_PROD_GROUP_REMOVE_ITEMS")

        setDataUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList(
            "SS_T_SO_SET_COMPARE_PROD_DELETE",
            mTSoSetCompareProdDelete
        )
        outState.putParcelableArrayList(
            "SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS",
            mLookupTSoSetCompareSoSetIds
        )
        // putInt and getIntOrNull are the project helpers used to save and read back the nullable
        // id.
        outState.putInt("SS_ID_SELECTED", mIdSelected)
        outState.putString("SS_OLD_CFM_TYP", mOldCfmTyp)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
        outState.putParcelableArrayList(
            "SS_SALES_ORDER_SET_COMPARE_PROD_GROUP",
            mSalesOrderSetCompareProdGroup
        )
        outState.putParcelable(
            "SS_SALES_ORDER_SET_COMPARE_PROD_GROUP_REMOVE_ITEMS",
            mSalesOrderSetCompareProdGroupRemoveItems
        )
    }
}
