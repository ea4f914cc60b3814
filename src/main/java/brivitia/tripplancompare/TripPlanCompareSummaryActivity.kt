/*
 * Shows a trip plan comparison document as a summary: its header fields, a count and list of
 * compared product rows, and the buttons and menu entries that its confirmation status allows.
 * newInstance puts the data into the intent, initial copies it into the m-fields, and on back
 * press setDataResult returns the edited rows and collected delete requests as the result. Save,
 * Confirm, Revise and Cancel go through command. When the completion dialog is dismissed, the
 * document is fetched again, its lookup rows are loaded, and a fresh summary is started before
 * this one finishes. Callbacks route on tag strings, so each literal they match must equal the tag
 * given to the matching listener or dialog.
 */
package brivitia.tripplancompare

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
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.tripplancompare.adapter.TripPlanCompareSummaryAdapter
import brivitia.tripplancompareapi.CmdGrp1Model
import brivitia.tripplancompareapi.CmdGrp3Model
import brivitia.tripplancompareapi.CommandModel
import brivitia.tripplancompareapi.Module
import brivitia.tripplancompareapi.TripPlanCompareApi
import brivitia.tripplancompareapi.lookup.LookupTTripPlanCompareTripPlanIdModel

// ============================================================================
// REQUEST CODES
// ============================================================================
private const val REQ_TRIP_PLAN_COMPARE_SUMMARY = 0
/**
 * Request code 1 is the value that onActivityResult matches as a literal to pass OK upward and
 * close this screen.
 */
private const val REQ_TRIP_PLAN_COMPARE_SCAN_REVISE = 1
private const val REQ_TRIP_PLAN_COMPARE_PROD_DETAILS = 2

// ============================================================================
// API TAGS
// ============================================================================
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_CMD_GRP_3_RETRIEVE_ALERT = "TAG_API_CMD_GRP_3_RETRIEVE_ALERT"
private const val TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID = "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID"
private const val TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_ALERT = "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_ALERT"

// ============================================================================
// DIALOG TAGS
// ============================================================================
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
/**
 * The value differs from the constant's name; onAlertIntervalDialogDismissClick matches this value
 * as a literal.
 */
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
private const val TAG_DIALOG_REMOVE_ITEMS = "TAG_DIALOG_REMOVE_ITEMS"
private const val TAG_PRINT_BOTTOM_SHEET = "TAG_PRINT_BOTTOM_SHEET"

// ============================================================================
// SAVED STATE KEYS
// ============================================================================
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val SS_OLD_CFM_TYP = "SS_OLD_CFM_TYP"
private const val SS_IS_EXPAND_DETAILS = "SS_IS_EXPAND_DETAILS"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_S = "SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_S"
private const val SS_T_TRIP_PLAN_COMPARE_PROD_DELETE = "SS_T_TRIP_PLAN_COMPARE_PROD_DELETE"
private const val SS_TRIP_PLAN_COMPARE_PROD_ON_HAND_REMOVE_ITEMS = "SS_TRIP_PLAN_COMPARE_PROD_ON_HAND_REMOVE_ITEMS"

/**
 * Also acts as the listener for its own AlertDialog2, API alert and interval dialogs, which report
 * back by tag.
 */
class TripPlanCompareSummaryActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    private var mMenu: Menu? = null

    /**
     * Passed on unchanged to each summary started by lookupTSoSetCompareSoSetIds, and saved and
     * restored with the instance state.
     */
    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * The document being shown and edited, whose product rows are the adapter's data. The empty
     * default is replaced by the intent extra in initial, by saved state, or by each re-fetch.
     */
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = CmdGrp3Model.Response()
    /**
     * Collects a delete request for each removed row that has an xsysId, but only while the list
     * is non-null. A null list means no delete requests are recorded.
     */
    internal var mTTripPlanCompareProdDelete: ArrayList<CommandModel.Request.TTripPlanCompareProdDelete>? = ArrayList()

    /**
     * Id that cmdGrp3Retrieve fetches by. It is only read from saved state here.
     */
    internal var mIdSelected: Int? = null

    /**
     * Row awaiting removal, set when the remove dialog opens or when details return a quantity of
     * zero or less. Kept across recreation so the dialog's answer still finds it.
     */
    private var mTripPlanCompareProdRemoveItems: CmdGrp3Model.Response.TTripPlanCompareProd? = null

    /**
     * Status numbers compared in onAlertIntervalDialogDismissClick to tell a cancel of a NEW
     * document from other results.
     */
    internal var mNewCfmTyp: String? = null
    internal var mOldCfmTyp: String? = null

    private var mIsExpandDetails = false

    /**
     * Passed to the adapter as readOnly, and it decides whether the next summary opens in listing
     * mode.
     */
    internal var mListingMode: Boolean? = false
    private var mLookupTTripPlanCompareTripPlanIds: ArrayList<LookupTTripPlanCompareTripPlanIdModel.Response>? = null

    companion object {
        private const val EXT_CMD_GRP_1: String = "EXT_CMD_GRP_1"
        private const val EXT_CMD_GRP_3: String = "EXT_CMD_GRP_3"
        const val EXT_CMD_GRP_3_RETRIEVE: String = "EXT_CMD_GRP_3_RETRIEVE"
        private const val EXT_CONTROL_SESSION: String = "EXT_CONTROL_SESSION"
        private const val EXT_LISTING_MODE: String = "EXT_LISTING_MODE"
        const val EXT_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS: String = "EXT_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS"
        const val EXT_T_SO_SET_COMPARE_PROD_DELETE: String = "EXT_T_SO_SET_COMPARE_PROD_DELETE"

        /**
         * listingMode defaults to false, which makes the adapter editable. tSoSetCompareProdDelete
         * is sent as a separate extra, so null and empty lists arrive differently.
         */
        fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response?, cmdGrp3: CmdGrp3Model.Response?, response: CmdGrp3Model.Response?,
                        tSoSetCompareProdDelete: ArrayList<CommandModel.Request.TTripPlanCompareProdDelete>?,
                        lookupTTripPlanCompareTripPlanIds: ArrayList<LookupTTripPlanCompareTripPlanIdModel.Response>?,
                        controlSession: ArrayList<ControlSessionModel>? = null,
                        listingMode: Boolean? = false): Intent {
            val intent = Intent()
            intent.setClass(context, TripPlanCompareSummaryActivity::class.java)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1)
            intent.putExtra(EXT_CMD_GRP_3, cmdGrp3)
            intent.putExtra(EXT_CMD_GRP_3_RETRIEVE, response)
            intent.putExtra(EXT_T_SO_SET_COMPARE_PROD_DELETE, tSoSetCompareProdDelete)
            intent.putExtra(EXT_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS, lookupTTripPlanCompareTripPlanIds)
            intent.putExtra(EXT_CONTROL_SESSION, controlSession)
            intent.putExtra(EXT_LISTING_MODE, listingMode)
            return intent
        }
    }

    /**
     * These return null until onCreateOptionsMenu stores the menu, so setStatusButtonUI cannot
     * change the menu items before then.
     */
    private val menuCancel: MenuItem? get() = mMenu?.findItem(R.id.action_cancel)
    private val menuOther: MenuItem? get() = mMenu?.findItem(R.id.action_other)
    private val menuRevise: MenuItem? get() = mMenu?.findItem(R.id.action_revise)

    /**
     * Each getter reads the intent again on every access, so it is meant for initial and does not
     * track edits.
     */
    private val cmdGrp1: CmdGrp1Model.Response? get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    private val cmdGrp3: CmdGrp3Model.Response? get() = intent?.getParcelableExtra(EXT_CMD_GRP_3)
    private val cmdGrp3Retrieve: CmdGrp3Model.Response? get() = intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
    private val extControlSession: ArrayList<ControlSessionModel>? get() = intent?.getParcelableArrayListExtra(EXT_CONTROL_SESSION)
    private val listingMode: Boolean get() = intent?.getBooleanExtra(EXT_LISTING_MODE, false) ?: false
    private val lookupTSoSetCompareSoSetIds: ArrayList<LookupTTripPlanCompareTripPlanIdModel.Response>? get() = intent?.getParcelableArrayListExtra(EXT_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS)

    /**
     * Keeps a missing extra apart from a present one. No extra gives null, which turns off delete
     * tracking in removeItems; an extra that cannot be read as a list gives an empty list.
     */
    private val tSoSetCompareProdDelete: ArrayList<CommandModel.Request.TTripPlanCompareProdDelete>? get() {
        var result: ArrayList<CommandModel.Request.TTripPlanCompareProdDelete>? = null
        if(intent?.extras?.get(EXT_T_SO_SET_COMPARE_PROD_DELETE) != null) {
            val extra = intent?.getParcelableArrayListExtra<CommandModel.Request.TTripPlanCompareProdDelete>(EXT_T_SO_SET_COMPARE_PROD_DELETE)
            result = extra ?: ArrayList()
        }
        return result
    }


    /**
     * Runs only on first creation. Copies every extra into the fields before setDataUI, because
     * setAdapter binds to mCmdGrp3Retrieve's row list.
     */
    private fun initial() {
        this.mCmdGrp1 = cmdGrp1
        this.mCmdGrp3 = cmdGrp3
        this.mCmdGrp3Retrieve = cmdGrp3Retrieve
        this.mLookupTTripPlanCompareTripPlanIds = lookupTSoSetCompareSoSetIds
        this.mTTripPlanCompareProdDelete = tSoSetCompareProdDelete
        this.mLookupTTripPlanCompareTripPlanIds = lookupTSoSetCompareSoSetIds
        this.controlSession = extControlSession
        this.mListingMode = listingMode

        setDataUI()
    }

    /**
     * Both print actions need a saved document id and do nothing while tripPlanCompareId is null.
     */
    private fun printAs() {
        mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanCompareId?.let { id ->
            SelectReportBottomSheetFragment.newInstance(Module.TRIP_PLAN_COMPARE.id, id).show(supportFragmentManager, "TAG_DIALOG_SELECT_REPORT")
        }
    }

    private fun quickPrint() {
        mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanCompareId?.let { id ->
            val moduleId = Module.TRIP_PLAN_COMPARE.id
            progress(QuickPrintAction(this, moduleId, id))
        }
    }

    /**
     * Removes the pending row in two steps. First it queues a server delete by xsysId, only for
     * rows with an xsysId and only while the delete list exists. Then it drops the row from the
     * local list in place.
     */
    private fun removeItems() {
        mTripPlanCompareProdRemoveItems?.xsysId?.let { xSysId ->
            if(mTTripPlanCompareProdDelete != null) {
                val request = CommandModel.Request.TTripPlanCompareProdDelete()
                request.xsysId = xSysId
                mTTripPlanCompareProdDelete?.add(request)
            }
        }
        // Every row with the same three keys is removed. For example, two rows with the same
        // product, barcode and unit both disappear, even though at most one delete request is
        // queued.
        mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.let { list ->
            // Matching is by product, barcode and unit, not by identity
            val result = list.filter { prod ->
                prod.prodId == mTripPlanCompareProdRemoveItems?.prodId
                        && prod.prodBarcode == mTripPlanCompareProdRemoveItems?.prodBarcode
                        && prod.uomId == mTripPlanCompareProdRemoveItems?.uomId
            }
            list.removeAll(result)
        }
    }

    /**
     * The first call builds the adapter on the current row list and wires its click listeners.
     * Later calls reuse it, swapping in the current list, because a re-fetch replaces
     * mCmdGrp3Retrieve and its list object.
     */
    private fun setAdapter() {
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
            val dataSources = mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd
            val adapter = TripPlanCompareSummaryAdapter(dataSources, mListingMode).apply {
                // Row taps open the details screen, and its result is handled in onActivityResult
                // under REQ_TRIP_PLAN_COMPARE_PROD_DETAILS.
                setOnItemClickListener { prod ->
                    start(TripPlanCompareProdDetailsActivity.newInstance(this@TripPlanCompareSummaryActivity, prod), this@TripPlanCompareSummaryActivity, REQ_TRIP_PLAN_COMPARE_PROD_DETAILS)
                }
                // Only remembers the row here. Removal happens after the right-button click of the
                // dialog tagged TAG_DIALOG_REMOVE_ITEMS.
                setOnItemRemoveClickListener { prod ->
                    mTripPlanCompareProdRemoveItems = prod
                    AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item)).show(supportFragmentManager, "TAG_DIALOG_REMOVE_ITEMS")
                }
            }
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter
            (adapter as? TripPlanCompareSummaryAdapter)?.apply {
                data = mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd
                readOnly = mListingMode
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Sends back the possibly edited document, the lookup rows and the queued deletes under the
     * same keys that newInstance uses, so the caller can read them the same way.
     */
    private fun setDataResult() {
        val intent = Intent()
        intent.putExtra(EXT_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
        intent.putExtra(EXT_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS, mLookupTTripPlanCompareTripPlanIds)
        intent.putExtra(EXT_T_SO_SET_COMPARE_PROD_DELETE, mTTripPlanCompareProdDelete)
        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Header fields are filled only when the document is present. The count and list are refreshed
     * in every case.
     */
    private fun setDataUI() {
        mCmdGrp3Retrieve?.tTripPlanCompare?.also { document ->
            findViewById<XTextView>(R.id.textView_DocumentNo)?.text = document.tripPlanCompareNo
            // The stored timestamp is parsed with the full ISO-like pattern and shown as
            // day/month/year only.
            findViewById<XTextView>(R.id.textView_DocumentDate)?.text = document.tripPlanCompareDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
            findViewById<XTextView>(R.id.textView_WithdrawalDepartment)?.text = document.isuDepIdXShow
            findViewById<XTextView>(R.id.textView_DeliveryPlanNumber)?.text = document.tripPlanIdXShow
            findViewById<XTextView>(R.id.textView_DeliveryRoute)?.text = document.shipRouteIdXShow
        }

        setItemsCount()
        setAdapter()
    }

    private fun setItemsCount() {
        // A missing document or row list counts as 0. For example, three rows display as "3"
        // followed by the localized items word.
        val count = mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.size ?: 0
        val txtProduct = "$count ${getString(R.string.items)}"
        findViewById<XTextView>(R.id.textView_CountItems)?.text = txtProduct
    }

    /**
     * Does nothing until both the document and, for the menu items, the menu exist. It first hides
     * Revise, Cancel, Save and Confirm, then shows only what the status permits.
     */
    private fun setStatusButtonUI() {
        mCmdGrp3Retrieve?.tTripPlanCompare?.also { tripPlanCompare ->
            menuRevise?.isVisible = false
            menuCancel?.isVisible = false
            findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE
            findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE

            // A document with an id shows the actions listed by getNewStatus for its status and
            // confirming user. An unsaved document, with a null id, offers only Save and Confirm.
            if(tripPlanCompare.tripPlanCompareId != null) {
                val type = Status.fromNo(tripPlanCompare.cfmTyp)
                findViewById<XStatus>(R.id.status)?.setByType(type)

                val status = type?.getNewStatus(tripPlanCompare.cfmUsrId)
                status?.forEach { statusType ->
                    when (statusType) {
                        Status.Type.CONFIRM -> findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
                        Status.Type.CANCEL -> menuCancel?.isVisible = true
                        Status.Type.REVISE -> menuRevise?.isVisible = true
                        Status.Type.RETURN -> findViewById<XButton>(R.id.button_Return)?.visibility = View.VISIBLE
                        Status.Type.NEW -> findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                        else -> {}
                    }
                }

                // A document in REVISE status can always be saved, whatever getNewStatus returned.
                if (type == Status.Type.REVISE) {
                    findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                }
            } else {
                findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
            }

            // The left button group is hidden only when both Return and Save are gone, and the
            // footer only when Confirm and that group are both gone.
            findViewById<ConstraintLayout>(R.id.constraint_ButtonLeft)?.let { layout ->
                val returnButton = findViewById<XButton?>(R.id.button_Return)
                val saveButton = findViewById<XButton?>(R.id.button_Save)
                layout.visibility = if (returnButton?.visibility == View.GONE && saveButton?.visibility == View.GONE) View.GONE else View.VISIBLE
            }
            findViewById<ConstraintLayout>(R.id.constraint_Footer).visibility = if (findViewById<XButton?>(R.id.button_Confirm)?.visibility == View.GONE && findViewById<ConstraintLayout?>(R.id.constraint_ButtonLeft)?.visibility == View.GONE)  View.GONE else View.VISIBLE
            // The overflow entry appears only when it has something to hold: Cancel or Revise.
            menuOther?.isVisible = (menuCancel?.isVisible == true || menuRevise?.isVisible == true)
        }
    }

    /**
     * Flips the flag and redraws. The flag is saved in the instance state, so the panel keeps its
     * open or closed state after recreation.
     */
    private fun setSwitchExpandDetails() {
        mIsExpandDetails = mIsExpandDetails.not()
        setUIExpand()
    }

    private fun setUIExpand() {
        findViewById<XConstraintLayout>(R.id.constraint_Details)?.visibility = if (mIsExpandDetails.not()) View.GONE else View.VISIBLE
        findViewById<XImageView>(R.id.imageView_ExpandArrowUpDown)?.setImageResourceTheme(if (mIsExpandDetails.not()) R.drawable.arrow_down else R.drawable.arrow_up)
    }

    /**
     * Save and Confirm share the same non-empty check before calling the API.
     */
    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Save)?.setOnXClickListener {
            if(validateRequireFieldOnSave()) commandSave()
        }
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            if(validateRequireFieldOnSave()) commandConfirm()
        }
        findViewById<XConstraintLayout>(R.id.constraint_ExpandDetails)?.setOnClickListener { setSwitchExpandDetails() }
    }

    /**
     * Blocks the command when the row list exists but is empty. A null list passes, and the
     * command runs.
     */
    private fun validateRequireFieldOnSave(): Boolean {
        mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.let { list ->
            if (list.isEmpty()) {
                AlertIntervalDialog.Builder("", getString(R.string.please_specify_product)).show(supportFragmentManager)
                return false
            }
        }
        return true
    }

    // Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 1 propagates OK to the caller and closes this screen.
                1 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // Product details
                REQ_TRIP_PLAN_COMPARE_PROD_DETAILS -> {
                    // The details screen returns an edited row. It is matched back to the local
                    // list by product, barcode and unit, not by object identity.
                    val result = data?.getParcelableExtra<CmdGrp3Model.Response.TTripPlanCompareProd>("EXT_TRIP_PLAN_COMPARE_PROD_ON_HAND")
                    if(result != null) {
                        val findObject = mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.find { prod ->
                            prod.prodId == result.prodId
                                    && prod.prodBarcode == result.prodBarcode
                                    && prod.uomId == result.uomId
                        }
                        findObject?.apply {
                            // A null quantity counts as 0.0. So a returned quantity of 0.0 or null
                            // removes the row through removeItems, while 3.0 updates the quantity
                            // and remark in place.
                            if(result.tripPlanCompareQty ?: 0.0 <= 0.0) {
                                mTripPlanCompareProdRemoveItems = this
                                removeItems()
                            } else {
                                tripPlanCompareQty = result.tripPlanCompareQty
                                remark = result.remark
                            }
                        }

                        // Needed because a removal or edit changes the list and the count shown.
                        setItemsCount()
                        setAdapter()
                    }
                }
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // TAG_DIALOG_CANCEL is the confirmation shown by commandCancel, and only its right button
        // sends the cancel command.
        when (tag) {
            "TAG_DIALOG_REMOVE_ITEMS" -> {
                removeItems()
                setItemsCount()
                setAdapter()
            }
            "TAG_DIALOG_CANCEL" -> command(Status.Type.CANCEL, "TAG_API_COMMAND_CANCEL")
        }
    }

    /**
     * Retry on lost connection. Each tag re-runs the call that failed; both fetch tags restart the
     * full document fetch, then refresh the buttons.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE_ALERT", "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_ALERT" -> progress {
                cmdGrp3RetrieveAlert { setStatusButtonUI() }
            }
            "TAG_API_COMMAND_CONFIRM" -> commandConfirm()
            "TAG_API_COMMAND_CANCEL" -> commandCancel()
            "TAG_API_COMMAND_REVISE" -> commandRevise()
            "TAG_API_COMMAND_NEW", "TAG_API_COMMAND_SAVE" -> commandSave()
        }
    }

    /**
     * All three completion dialogs lead here. Cancelling a document that was NEW closes the whole
     * flow, with the flag set when the document has no id. Any other outcome re-fetches the
     * document, which starts a fresh summary, and then closes this one.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_INTERVAL_NEW", "TAG_DIALOG_INTERVAL_CANCEL", "TAG_DIALOG_INTERVAL_DIALOG" -> {
                if (Status.fromNo(mOldCfmTyp) == Status.Type.NEW && Status.fromNo(mNewCfmTyp) == Status.Type.CANCEL) {
                    finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanCompareId == null))
                } else {
                    progress {
                        cmdGrp3Retrieve { finish() }
                    }
                }
            }
        }
    }

    /**
     * Tapping the alert message of a confirm reloads the document in place and refreshes the
     * buttons, without opening a new screen.
     */
    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_API_COMMAND_CONFIRM" -> progress {
                cmdGrp3RetrieveAlert { setStatusButtonUI() }
            }
        }
    }

    /**
     * The result must be set before super finishes the activity, or the caller would not receive
     * the edits.
     */
    override fun onBackPressed() {
        setDataResult()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_plan_compare_summary)
        setDefaultToolbar(getString(R.string.summary_of_picking_products_delivery_plan))
        setWidgetEvent()

        // On recreation, onRestoreInstanceState fills the fields instead of the intent.
        if(savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_trip_plan_compare_summary, menu)
        mMenu = menu
        // Called here because the menu items only exist once inflated. Before this point,
        // setStatusButtonUI cannot change them.
        setStatusButtonUI()
        MenuCompat.setGroupDividerEnabled(menu, true)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_revise -> commandRevise()
            R.id.action_cancel -> commandCancel()
            R.id.action_quick_print -> quickPrint()
            R.id.action_print_as -> printAs()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Restores every field saved in onSaveInstanceState, then redraws the expand panel, the count
     * and the list.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        this.mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        this.mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        this.mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        // A missing or unreadable delete list becomes an empty list. So after recreation, delete
        // tracking is always on, even if the intent had left it off.
        this.mTTripPlanCompareProdDelete = (if (savedInstanceState?.get("SS_T_TRIP_PLAN_COMPARE_PROD_DELETE") != null) {
            savedInstanceState.getParcelableArrayList<CommandModel.Request.TTripPlanCompareProdDelete>("SS_T_TRIP_PLAN_COMPARE_PROD_DELETE")
        } else {
            null
        }) ?: ArrayList()
        this.mLookupTTripPlanCompareTripPlanIds = if (savedInstanceState?.get("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_S") != null) {
            savedInstanceState.getParcelableArrayList<LookupTTripPlanCompareTripPlanIdModel.Response>("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_S")
        } else {
            null
        }
        this.mIdSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")
        this.mOldCfmTyp = savedInstanceState?.getString("SS_OLD_CFM_TYP")
        this.mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")
        this.mTripPlanCompareProdRemoveItems = savedInstanceState?.getParcelable("SS_TRIP_PLAN_COMPARE_PROD_ON_HAND_REMOVE_ITEMS")
        this.mIsExpandDetails = savedInstanceState?.getBoolean("SS_IS_EXPAND_DETAILS", false) ?: false
        // Listing mode is not saved, so it is read again from the intent.
        this.mListingMode = listingMode

        setUIExpand()
        setItemsCount()
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_T_TRIP_PLAN_COMPARE_PROD_DELETE", this.mTTripPlanCompareProdDelete)
        outState.putParcelableArrayList("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_S", this.mLookupTTripPlanCompareTripPlanIds)
        // Uses the imported utility putInt that takes a nullable value, so a null id can be read
        // back as null by getIntOrNull.
        outState.putInt("SS_ID_SELECTED", mIdSelected)
        outState.putString("SS_OLD_CFM_TYP", mOldCfmTyp)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
        outState.putParcelable("SS_TRIP_PLAN_COMPARE_PROD_ON_HAND_REMOVE_ITEMS", mTripPlanCompareProdRemoveItems)
        outState.putBoolean("SS_IS_EXPAND_DETAILS", mIsExpandDetails)
    }

    // CommandAction sends the whole document with its status and pending deletions; its result
    // shows the completion dialog, whose dismiss re-fetches the document.
    private fun command(type: Status.Type, tag: String) = progress(CommandAction(this, type, tag))

    /**
     * Only opens the confirmation dialog. The cancel command is sent from
     * onAlertDialog2ButtonRightClick.
     */
    private fun commandCancel() = AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document)).show(supportFragmentManager, "TAG_DIALOG_CANCEL")
    private fun commandConfirm() = command(Status.Type.CONFIRM, "TAG_API_COMMAND_CONFIRM")
    private fun commandRevise() = command(Status.Type.REVISE, "TAG_API_COMMAND_REVISE")
    /**
     * Picks the command from the document's current status. For example, a cfmTyp that maps to a
     * status saves with that status under the SAVE tag, while one that maps to nothing, or a null
     * one, sends NEW under the NEW tag.
     */
    private fun commandSave() {
        val type = Status.fromNo(mCmdGrp3Retrieve?.tTripPlanCompare?.cfmTyp)
        command(type ?: Status.Type.NEW, if(type != null) "TAG_API_COMMAND_SAVE" else "TAG_API_COMMAND_NEW")
    }

    /**
     * Fetches by mIdSelected with viewMode 0 and an empty session list. On success it stores the
     * document and hands off to the lookup, which starts a new summary before onNext runs.
     */
    internal fun cmdGrp3Retrieve(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = ArrayList()
        request.viewMode = 0

        val api = TripPlanCompareApi(mIdSelected)
        api.cmdGrp3(this, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mCmdGrp3Retrieve = data
                lookupTSoSetCompareSoSetIds(data?.tTripPlanCompare?.tripPlanIdXShow, data?.tTripPlanCompare?.isuDepId, onNext)
            }
        })
    }

    /**
     * Fetches the current document by its own id with the activity's control session. On success
     * it loads the lookup and refreshes this screen in place rather than opening a new one.
     */
    internal fun cmdGrp3RetrieveAlert(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = controlSession

        val api = TripPlanCompareApi(mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanCompareId)
        api.cmdGrp3(this, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE_ALERT") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mCmdGrp3Retrieve = data
                lookupTSoSetCompareSoSetIdsAlert(mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanIdXShow, mCmdGrp3Retrieve?.tTripPlanCompare?.isuDepId, onNext)
            }
        })
    }

    /**
     * Looks up rows by the plan's display id as the barcode filter and the issuing department. The
     * filter is set only if the request creates it, since the assignment goes through a null-safe
     * call.
     */
    internal fun lookupTSoSetCompareSoSetIds(tripPlanIdXShow: String?, isuDepId: Int?, onNext: () -> Unit) {
        val request = LookupTTripPlanCompareTripPlanIdModel.Request()
        request.filter?.barcode = tripPlanIdXShow
        val tripPlanCompare = LookupTTripPlanCompareTripPlanIdModel.Request.TTripPlanCompare()
        tripPlanCompare.isuDepId = isuDepId
        request.tTripPlanCompare = tripPlanCompare

        TripPlanCompareApi().lookupTTripPlanCompareTripPlanId(this, request, ApiAlertEvent.action(this, "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID") { _, response, _, _ ->
            mLookupTTripPlanCompareTripPlanIds = ArrayList(response?.toList() ?: ArrayList())
            // Opens a new summary with the refreshed data. It is editable only when mNewCfmTyp
            // equals REVISE's status number; any other value opens it in listing mode.
            start(newInstance(this, mCmdGrp1, mCmdGrp3, mCmdGrp3Retrieve, mTTripPlanCompareProdDelete, mLookupTTripPlanCompareTripPlanIds, controlSession, mNewCfmTyp != Status.Type.REVISE.no), this, REQ_TRIP_PLAN_COMPARE_SUMMARY)
            // onNext runs after the new screen is started. From the dismiss handler this is
            // finish, so the old summary closes behind the new one.
            onNext.invoke()
        })
    }

    /**
     * Same request as lookupTSoSetCompareSoSetIds, but it updates this screen: it fills on-hand
     * quantities and redraws before calling onNext.
     */
    private fun lookupTSoSetCompareSoSetIdsAlert(tripPlanIdXShow: String?, isuDepId: Int?, onNext: () -> Unit) {
        val request = LookupTTripPlanCompareTripPlanIdModel.Request()
        request.filter?.barcode = tripPlanIdXShow
        val tripPlanCompare = LookupTTripPlanCompareTripPlanIdModel.Request.TTripPlanCompare()
        tripPlanCompare.isuDepId = isuDepId
        request.tTripPlanCompare = tripPlanCompare

        TripPlanCompareApi().lookupTTripPlanCompareTripPlanId(this, request, ApiAlertEvent.action(this, "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_ALERT") { _, response, _, _ ->
            mLookupTTripPlanCompareTripPlanIds = ArrayList(response?.toList() ?: ArrayList())
            prepareCmdGrp3RetrieveLookup()
            setDataUI()
            onNext.invoke()
        })
    }

    /**
     * Takes each row's on-hand quantity from the first lookup row with the same product, barcode
     * and unit, or 0.0 if none matches. For example, a row whose only match has 5.0 gets 5.0, and
     * one with no match gets 0.0.
     */
    private fun prepareCmdGrp3RetrieveLookup() {
        mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.forEach { prod ->
            prod.onHandQty = mLookupTTripPlanCompareTripPlanIds?.firstOrNull { planIdRow -> planIdRow.prodId == prod.prodId && planIdRow.prodBarcode == prod.prodBarcode && planIdRow.uomId == prod.uomId }?.onHandQty ?: 0.0
        }
    }

}
