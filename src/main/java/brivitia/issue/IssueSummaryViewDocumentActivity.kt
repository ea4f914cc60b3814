/*
 * Shows one issue document, fetched by the id passed in the intent, and lets the user move it to a
 * new confirm status. Each status action first opens an AlertDialog2 with a tag. Its right button
 * turns that tag into a Status.Type and runs save(), which fetches the document under the session,
 * sends the command, clears the session, and then either opens the edit screen (revise) or reloads
 * the view. A failed API step comes back through the ApiDialog callbacks under the same tag, and
 * there it is either retried or the screen is closed. mCmdGrp3, mNewCfmTyp and controlSession are
 * the state shared by these steps, and the first two are kept across recreation.
 */
package brivitia.issue

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import kotlinx.android.synthetic.main.activity_issue_summary_view_document.*
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeIssue
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.Status.Type
import brivitia.common.widget.status.getNewStatus
import brivitia.issue.adapter.IssueProdViewModeAdapter
import brivitia.issue.datalayer.IssueDataLayer
import brivitia.issue.datalayer.IssueLogic
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.datalayer.IssueSingleton.IssueIsuProd
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueProdModel

/**
 * These tag values are the keys that route ApiDialog callbacks back to the step that failed. The
 * handlers below compare against the same strings written as literals, so a changed value has to
 * be changed in both places.
 */
private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_CLEAR_SESSION_NEXT_STEP = "TAG_API_CLEAR_SESSION_NEXT_STEP"
private const val TAG_API_CMD_GROUP3 = "TAG_API_CMD_GROUP3"
private const val TAG_API_CMD_GROUP3_FOR_SET_EDIT = "TAG_API_CMD_GROUP3_FOR_SET_EDIT"
private const val TAG_API_CMD_GROUP3_FOR_SET_STATUS = "TAG_API_CMD_GROUP3_FOR_SET_STATUS"
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"

/**
 * Confirmation dialog tags. onAlertDialog2ButtonRightClick maps each one to a Status.Type, and
 * SAVE maps to Type.NEW.
 */
private const val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"

/**
 * Bundle keys for the two fields that onSaveInstanceState and onRestoreInstanceState carry across
 * recreation.
 */
private const val SS_CMD_GROUP3 = "SS_CMD_GROUP3"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

/**
 * Request code for the edit screen opened by gotoNextStep. Any result for it clears the session
 * and then calls finishAll().
 */
private const val REQ_CALL_FOR_EDIT = 1

class IssueSummaryViewDocumentActivity : BaseActivity() ,
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick {
    /**
     * mCmdGrp3 is replaced by each successful fetch in cmdGrp3, cmdGrp3ForSetStatus and
     * cmdGrp3ForSetEdit, and setData, setMenu, save and the session calls all read it. mMenu stays
     * null until onCreateOptionsMenu runs, and until then setMenu's changes to menu items have no
     * effect.
     */
    var mCmdGrp3 : CmdGrp3Model.Response? = null; private var mMenu : Menu? = null
    /**
     * Holds the number (Type.no) of the status the user picked. command() sends it, and
     * gotoNextStep compares it with Type.REVISE.no.
     */
    private var mNewCfmTyp : String? = null

    ///////////////////////////////////////////////////////////////////////////
    // Method => Activity
    ///////////////////////////////////////////////////////////////////////////
    override fun onCreate(state : Bundle?) {
        super.onCreate(state)

        setContentView(R.layout.activity_issue_summary_view_document)
        setDefaultToolbar("${getString(R.string.summary_issue_product)}")
        // Button listeners are set up before initial() so they exist before any data arrives. The
        // buttons are only made visible later, by setMenu.
        setWidgetEvent()

        // On recreation mCmdGrp3 and mNewCfmTyp come back from the saved state in
        // onRestoreInstanceState, which then fetches and shows the document again through initial().
        if (state == null) initial()
    }

    /**
     * action_other is shown and camera and scanner are hidden. The edit, cancel and confirm items
     * are shown or hidden later by setMenu, which works from the document status.
     */
    override fun onCreateOptionsMenu(menu : Menu?) : Boolean {
        menuInflater.inflate(R.menu.menu_issue, menu)

        mMenu = menu
        mMenu?.findItem(R.id.action_other)?.isVisible = true
        mMenu?.findItem(R.id.action_camera)?.isVisible = false
        mMenu?.findItem(R.id.action_scanner)?.isVisible = false

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * None of these menu items changes the document directly. Each one only asks for confirmation,
     * and the change starts in onAlertDialog2ButtonRightClick under the dialog's tag.
     */
    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        when (item.itemId) {
            R.id.edit_issue -> {
                val dialog = AlertDialog2.Builder(
                    "", getString(R.string.need_to_revise_the_document))
                dialog.show(supportFragmentManager, "TAG_DIALOG_REVISE")
            }
            R.id.cancel_issue -> {
                val dialog = AlertDialog2.Builder(
                    "", getString(R.string.need_to_cancel_the_document))
                dialog.show(supportFragmentManager, "TAG_DIALOG_CANCEL")
            }
            R.id.confirm_issue -> {
                val dialog = AlertDialog2.Builder(
                    "", getString(R.string.need_to_confirm_the_document))
                dialog.show(supportFragmentManager, "TAG_DIALOG_CONFIRM")
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The edit screen is started from gotoNextStep. resultCode and data are not checked here:
     * returning from it for any reason clears the session and closes via finishAll().
     */
    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_CALL_FOR_EDIT -> {
                clearSession {
                    finishAll()
                }
            }
        }
    }

    /**
     * The right button confirms. For example, the tag "TAG_DIALOG_RETURN" gives Type.RETURN, whose
     * no is stored in mNewCfmTyp before save() starts the status chain. Tags outside these five
     * fall through to the base handler only.
     */
    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(view, tag, dialog)

        when (tag) {
            "TAG_DIALOG_REVISE",
            "TAG_DIALOG_CANCEL",
            "TAG_DIALOG_RETURN",
            "TAG_DIALOG_SAVE",
            "TAG_DIALOG_CONFIRM" -> {
                val mType = when(tag) {
                    "TAG_DIALOG_CANCEL" -> Type.CANCEL
                    "TAG_DIALOG_CONFIRM" -> Type.CONFIRM
                    "TAG_DIALOG_REVISE" -> Type.REVISE
                    "TAG_DIALOG_RETURN" -> Type.RETURN
                    "TAG_DIALOG_SAVE" -> Type.NEW
                    else -> null
                }

                mNewCfmTyp = mType?.no

                save()
            }
        }
    }

    /**
     * Left click on a lost connection while loading the document closes the screen. Other tags get
     * only the base behaviour.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)

        when (tag) {
            "TAG_API_CMD_GROUP3" -> {
                finish()
            }
        }
    }

    /**
     * Right click on a lost connection retries the step named by the tag, and each retry continues
     * the same chain as the original call. A failed command is re-sent and then goes on to clear
     * the session and call gotoNextStep.
     */
    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)

        when (tag) {
            "TAG_API_CMD_GROUP3" -> {
                initial()
            }
            "TAG_API_CMD_COMMAND" -> {
                command{
                    clearSessionAndNextStep()
                }
            }
            "TAG_API_CLEAR_SESSION" -> {
                clearSession {
                    finishAll()
                }
            }
            "TAG_API_CLEAR_SESSION_NEXT_STEP" -> {
                clearSessionAndNextStep()
            }
            "TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> {
                gotoNextStep()
            }
            "TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> {
                save()
            }
        }
    }

    /**
     * When the API's alert is a session case, the session request carried in the response becomes
     * the new controlSession, and the interrupted step is run again: save() for the status fetch,
     * gotoNextStep() for the edit fetch.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(view: View?, tag: String?, dialog: Dialog?, baseAlert: BaseResponseAlert?, baseData: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, baseAlert, baseData)

        when (tag) {
            "TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> {
                baseAlert.onAlertCase(
                    object : AlertCaseListener {
                        override fun onSession() {
                            controlSession = baseData?.controlSessionRequest
                            save()
                        }
                    }
                )
            }
            "TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> {
                baseAlert.onAlertCase(
                    object : AlertCaseListener {
                        override fun onSession() {
                            controlSession = baseData?.controlSessionRequest
                            gotoNextStep()
                        }
                    }
                )
            }
        }
    }

    /**
     * After the two fields are restored, initial() fetches the document again. onCreate skips
     * initial() when there is saved state, so this is the only reload on recreation.
     */
    override fun onRestoreInstanceState(state : Bundle?) {
        super.onRestoreInstanceState(state)

        // Data
        mCmdGrp3 = state?.getParcelable("SS_CMD_GROUP3")
        mNewCfmTyp = state?.getString("SS_NEW_CFM_TYP")
        initial()
    }

    /**
     * Only mCmdGrp3 and mNewCfmTyp are saved. controlSession and the menu are rebuilt from fetches
     * after recreation.
     */
    override fun onSaveInstanceState(state : Bundle) {
        super.onSaveInstanceState(state)

        // Data
        state.putParcelable("SS_CMD_GROUP3", mCmdGrp3)
        state.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Method => Normal
    ///////////////////////////////////////////////////////////////////////////
    private fun setWidgetEvent() {
        // The bottom buttons open the same dialogs as the menu items. Confirm shares its tag with
        // the menu's confirm item, so both paths lead into the same save().
        button_Confirm.setOnXClickListener {
            val dialog = AlertDialog2.Builder(
                "", getString(R.string.need_to_confirm_the_document))
            dialog.show(supportFragmentManager, "TAG_DIALOG_CONFIRM")
        }
        button_Resend.setOnXClickListener {
            val dialog = AlertDialog2.Builder(
                "", getString(R.string.need_to_return_the_document))
            dialog.show(supportFragmentManager, "TAG_DIALOG_RETURN")
        }
        button_Save.setOnXClickListener {
            val dialog = AlertDialog2.Builder(
                "", getString(R.string.need_to_save_the_document))
            dialog.show(supportFragmentManager, "TAG_DIALOG_SAVE")
        }
    }

    /**
     * The sale job and allocate department rows depend only on the "Y" flags in the group 1 data
     * from the intent. The rows are hidden when that data or a flag is missing. The document
     * fields are filled only after the fetch succeeds.
     */
    private fun initial() {
        // Display
        if (getCmdGrp1()?.xMVar?.xUseSaleJobFlag == "Y") {
            textView_PrefixSaleJob.visibility = View.VISIBLE
            textView_SaleJob.visibility = View.VISIBLE
        }
        else {
            textView_PrefixSaleJob.visibility = View.GONE
            textView_SaleJob.visibility = View.GONE
        }

        if (getCmdGrp1()?.xMVar?.xUseAllocDepFlag == "Y") {
            textView_PrefixAllocateDepartment.visibility = View.VISIBLE
            textView_AllocateDepartment.visibility = View.VISIBLE
        }
        else {
            textView_PrefixAllocateDepartment.visibility = View.GONE
            textView_AllocateDepartment.visibility = View.GONE
        }

        // API
        cmdGrp3 {
            // Only the first tIsu entry is shown. A null or empty list leaves every field below
            // null.
            val tIsu = (if (mCmdGrp3?.tIsu!= null) mCmdGrp3?.tIsu?.firstOrNull() else null)
            // The server timestamp pattern is parsed and shown as day/month/year.
            textViewDateIssue.text = tIsu?.isuDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat(
                "dd/MM/yyyy")
            textView_Warehouse.text = tIsu?.whIdXShow
            textView_Remark.text = tIsu?.remark
            textView_DocumentNo.text = tIsu?.isuNo
            textView_RefDocument.text = tIsu?.isuOrdRefIdXShow
            textView_AllocateDepartment.text = tIsu?.allocDepIdXShow
            textView_SaleJob.text = tIsu?.saleJobIdXShow
            xStatus.setByNo(tIsu?.cfmTyp)

            // The list, the scroll reset and setMenu all run after mCmdGrp3 has been replaced, so
            // the menu reflects the status just fetched.
            setAdapter()
            scrollView.smoothScrollTo(0,0)
            setMenu()

            // Normal hides the total text view; Pallet changes nothing here. newInstance only ever
            // passes Normal.
            when (getType()) {
                TYPE.Normal -> {
                    textView_Total.visibility = View.GONE
                }
                TYPE.Pallet -> {

                }
            }
        }
    }

    /**
     * Everything is hidden first, then only the statuses that getNewStatus allows from the current
     * status (and confirming user) are shown. CANCEL, CONFIRM and REVISE map to menu items
     * (CONFIRM also to the confirm button), while NEW and RETURN map to the save and resend
     * buttons.
     */
    private fun setMenu() {
        // Hide all menu & button
        mMenu?.findItem(R.id.edit_issue)?.isVisible = false
        mMenu?.findItem(R.id.cancel_issue)?.isVisible = false
        mMenu?.findItem(R.id.confirm_issue)?.isVisible = false
        button_Confirm?.visibility = View.GONE
        button_Resend?.visibility = View.GONE
        button_Save?.visibility = View.GONE

        val tIsu = if(mCmdGrp3 != null) {
            mCmdGrp3?.tIsu?.firstOrNull()
        } else null
        // Status.fromNo returns null when there is no document or the number is not recognised. In
        // that case mStatus is null and all actions stay hidden.
        val mType = Status.fromNo(tIsu?.cfmTyp)
        xStatus?.setByType(mType)

        val mStatus = if(mType != null) mType.getNewStatus(tIsu?.cfmUsrId) else null
        mStatus?.forEach {
            when (it) {
                Type.CANCEL -> {
                    mMenu?.findItem(R.id.cancel_issue)?.isVisible = true
                }
                Type.CONFIRM -> {
                    mMenu?.findItem(R.id.confirm_issue)?.isVisible = true
                    button_Confirm?.visibility = View.VISIBLE
                }
                Type.REVISE -> {
                    mMenu?.findItem(R.id.edit_issue)?.isVisible = true
                }
                Type.NEW -> {
                    button_Save?.visibility = View.VISIBLE
                }
                Type.RETURN -> {
                    button_Resend?.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }
    }

    /**
     * The header count is the number of grouped product rows, not of document lines. The adapter
     * is created on the first load and reused afterwards, with its data replaced.
     */
    private fun setAdapter() {
        val forAdapter = setData()

        when (getType()) {
            TYPE.Normal -> {
                textView_PrefixTotal.text = "${getString(R.string.product_list)} ${forAdapter?.size ?: 0} ${getString(R.string.list)}"
            }
            TYPE.Pallet -> {

            }
        }

        // Set Adapter
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(context = this@IssueSummaryViewDocumentActivity, isNestedScrollingEnabled = true)
            recyclerView.adapter = IssueProdViewModeAdapter(data = forAdapter)
        }
        else {
            (recyclerView.adapter as? IssueProdViewModeAdapter)?.apply {
                data = forAdapter
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Each document line and its matching lots (same isuItem) are deep-copied through a Gson JSON
     * round trip. Grouping therefore works on copies and leaves mCmdGrp3's objects untouched. For
     * example, two lines with the same product and unit, qty 3 at location A and qty 2 at location
     * B, become one item with qty 5 and locations "A,B".
     */
    private fun setData() : ArrayList<IssueProdModel.Item> {
        val mList = arrayListOf<IssueIsuProd>()

        val tIsuProd : ArrayList<CmdGrp3Model.Response.TIsuProd>? = mCmdGrp3?.tIsuProd
        val tIsuProdLot : ArrayList<CmdGrp3Model.Response.TIsuProdLot>? = mCmdGrp3?.tIsuProdLot

        tIsuProd?.map { list->
            val copy = IssueIsuProd()

            val tIsuProd_Copy = gsonCreate().toJson(list)
            // COPY
            copy.tIsuProd = try { gsonCreate().fromJson(tIsuProd_Copy, CmdGrp3Model.Response.TIsuProd::class.java) } catch (e : Exception) { null }
            // FILTER & COPY
            val tIsuProdLotFilter : List<CmdGrp3Model.Response.TIsuProdLot>? = tIsuProdLot?.filter { it.isuItem == list.isuItem }
            // A line with no matching lots keeps tIsuProdLot unset, and the lots filter below
            // skips it.
            if ((tIsuProdLotFilter?.size ?: 0) > 0) {
                val tIsuProdLotFilter_Copy = gsonCreate().toJson(tIsuProdLotFilter)
                // COPY
                val tempArray = try { gsonCreate().fromJson(tIsuProdLotFilter_Copy, Array<CmdGrp3Model.Response.TIsuProdLot>::class.java) } catch (e : Exception) { null }
                val tempAsArrayList = arrayListOf<CmdGrp3Model.Response.TIsuProdLot>()
                tempArray?.let { array->
                    array.toCollection(tempAsArrayList)
                }
                copy.tIsuProdLot = tempAsArrayList
            }

            mList.add(copy)
        }

        // Lines are grouped by the key from toKeyUomProduct, and the item's id, unit, name and
        // barcode are read from that key. Locations and pallets are joined without removing
        // repeats, unlike lots.
        val mResult = mList.groupBy {
            it.toKeyUomProduct()
        }.map { (key, values)->
            IssueProdModel.Item().apply {
                prodId = key.prodId
                uomId = key.uomId
                name = key.prodName
                qty = values.sumOf { it.tIsuProd?.isuQty ?: 0.0 }
                locations = values.mapNotNull { it.tIsuProd?.locationIdXShow }.joinToString(",")
                pallets = values.mapNotNull { it.tIsuProd?.palletIdXShow }.joinToString(",")
                // The lines' lot ids are taken as one list, so a lot number that several lines
                // carry is listed once.
                lots = values.filter { value ->
                    value.tIsuProdLot != null && value.tIsuProdLot?.isNotEmpty() == true
                }.mapNotNull {
                    it.tIsuProdLot
                }.flatMap {
                    it.mapNotNull { item->
                        item.prodLotIdXShow
                    }
                }.distinct() // ใช้ Distinct กรณีเจอ เลขที่เดียวกัน
                    .joinToString(",")
                prodBarcode = key.prodBarcode
            }
        }

        // The grouped list is returned as an ArrayList, which is the type the adapter's data
        // takes.
        val temp = arrayListOf<IssueProdModel.Item>()
        temp.addAll(mResult)
        return temp
    }

    /**
     * Session.clear is given the current mCmdGrp3. The callback runs only on success; a failure
     * comes back as TAG_API_CLEAR_SESSION, and its retry calls finishAll.
     */
    private fun clearSession(
        afterCleared : () -> Unit
    ) {
        Session(this@IssueSummaryViewDocumentActivity).clear(mCmdGrp3, object : Session.OnSessionListener {
            override fun onClearSuccess() {
                afterCleared()
            }
        }, "TAG_API_CLEAR_SESSION")
    }

    /**
     * Same clear, but on success the status chain goes on to gotoNextStep. Its failure tag retries
     * this same method.
     */
    private fun clearSessionAndNextStep() {
        Session(this@IssueSummaryViewDocumentActivity).clear(mCmdGrp3, object : Session.OnSessionListener {
            override fun onClearSuccess() {
                gotoNextStep()
            }
        }, "TAG_API_CLEAR_SESSION_NEXT_STEP")
    }

    /**
     * For revise, the document is fetched again under the session and prepared by
     * IssueLogic.setDataBeforeEdit, then the edit screen opens. Its result ends this screen in
     * onActivityResult. Any other status just reloads the view.
     */
    private fun gotoNextStep() {
        // When the new status is revise, reload the document and open it for editing

        if (mNewCfmTyp == Type.REVISE.no) {
            cmdGrp3ForSetEdit {
                IssueLogic().setDataBeforeEdit(
                    controlSession = mCmdGrp3?.controlSessionRequest,
                    mCmdGrp1 = getCmdGrp1(),
                    mCmdGrp3 = mCmdGrp3,
                    onNext = {
                        when (XApp.getInstance()?.issue?.modeIssue) {
                            // Scan mode opens IssueScanActivity and any other mode opens
                            // IssueActivity. Both get the singleton's current page index, or ""
                            // when there is none.
                            ModeIssue.Scan -> {
                                val intent = IssueScanActivity.newInstance(
                                    context = this@IssueSummaryViewDocumentActivity,
                                    index = IssueSingleton.getInstance()?.currentPageData?.index ?: "")
                                intent.start(this@IssueSummaryViewDocumentActivity, REQ_CALL_FOR_EDIT)
                            }
                            else -> {
                                val intent = IssueActivity.newInstance(
                                    context = this@IssueSummaryViewDocumentActivity,
                                    uuid = IssueSingleton.getInstance()?.currentPageData?.index ?: "")
                                intent.start(this@IssueSummaryViewDocumentActivity, REQ_CALL_FOR_EDIT)
                            }
                        }
                    }
                )
            }
        }
        else {
            initial()
        }
    }

    /**
     * The fetched document replaces mCmdGrp3 before command() runs. command() receives the new
     * status as mNewCfmTyp, and then the session is cleared and gotoNextStep decides what follows.
     */
    private fun save() {
        val tIsu = (if (mCmdGrp3?.tIsu != null) mCmdGrp3?.tIsu?.firstOrNull() else null)
        tIsu?.cfmTyp = mNewCfmTyp

        cmdGrp3ForSetStatus {
            command {
                clearSessionAndNextStep()
            }
        }
    }

    /**
     * Sends the status change for the current document with the group 1 data. afterCommand runs
     * only on success; a failure is retried under TAG_API_CMD_COMMAND.
     */
    fun command(
        afterCommand: () -> Unit
    ) {
        IssueDataLayer(this@IssueSummaryViewDocumentActivity).commandByGroup3(
            mCmdGrp3 = mCmdGrp3,
            mCmdGrp1 = getCmdGrp1(),
            mNewCfmTyp = mNewCfmTyp,
            tag = "TAG_API_CMD_COMMAND",
        ) {
            afterCommand()
        }
    }

    /**
     * Read-only fetch for display: no controlSession is passed, and the session is not updated
     * from the response.
     */
    private fun cmdGrp3(
        afterCmdGrp3: () -> Unit
    ) {
        IssueDataLayer(this@IssueSummaryViewDocumentActivity).getViewCmdGrp3(
            isuTd = getIsuId(),
            tag = "TAG_API_CMD_GROUP3"
        ) { mResponseCmdGrp3 ->
            mCmdGrp3 = mResponseCmdGrp3

            afterCmdGrp3()
        }
    }

    /**
     * Fetches under the current controlSession and keeps the session request from the response for
     * the next calls. isuDate is parsed and rewritten in the same pattern, so the value passed on
     * has exactly that form.
     */
    private fun cmdGrp3ForSetStatus(
        afterCmdGrp3: () -> Unit
    ) {
        IssueDataLayer(this@IssueSummaryViewDocumentActivity).getCmdGrp3(
            isuTd = getIsuId(),
            controlSession = controlSession,
            tag = "TAG_API_CMD_GROUP3_FOR_SET_STATUS"
        ) { mResponseCmdGrp3 ->
            mCmdGrp3 = mResponseCmdGrp3
            controlSession = mResponseCmdGrp3?.controlSessionRequest
            // Update isu date
            mCmdGrp3?.tIsu?.firstOrNull()?.isuDate = mCmdGrp3?.tIsu?.firstOrNull()?.isuDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS")

            afterCmdGrp3()
        }
    }

    /**
     * Same fetch and date rewrite as cmdGrp3ForSetStatus, but its failures are routed to the edit
     * path (gotoNextStep) instead of save().
     */
    private fun cmdGrp3ForSetEdit(
        afterCmdGrp3: () -> Unit
    ) {
        IssueDataLayer(this@IssueSummaryViewDocumentActivity).getCmdGrp3(
            isuTd = getIsuId(),
            controlSession = controlSession,
            tag = "TAG_API_CMD_GROUP3_FOR_SET_EDIT"
        ) { mResponseCmdGrp3 ->
            mCmdGrp3 = mResponseCmdGrp3
            controlSession = mResponseCmdGrp3?.controlSessionRequest
            // Update isu date
            mCmdGrp3?.tIsu?.firstOrNull()?.isuDate = mCmdGrp3?.tIsu?.firstOrNull()?.isuDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS")

            afterCmdGrp3()
        }
    }

    companion object {
        private const val EXT_TYPE = "EXT_TYPE"
        private const val EXT_ISU_ID = "EXT_ISU_ID"
        private const val EXT_CMD_GROUP1 = "EXT_CMD_GROUP1"

        /**
         * Builds the launch intent. The type is always Normal here, and the group 1 data is
         * carried as a Parcelable extra read by getCmdGrp1.
         */
        fun newInstance(
            context : Context,
            isuId : Int,
            mCmdGrp1 : CmdGrp1Model.Response?,
        ) : Intent {
            return Intent().apply {
                setClass(context, IssueSummaryViewDocumentActivity::class.java)
                putExtra(EXT_TYPE, TYPE.Normal.ordinal)
                putExtra(EXT_ISU_ID, isuId)
                putExtra(EXT_CMD_GROUP1, mCmdGrp1)
            }
        }

        enum class TYPE {
            Normal,
            Pallet
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Get - Set
    ///////////////////////////////////////////////////////////////////////////
    private fun getCmdGrp1() : CmdGrp1Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GROUP1)
    }

    /**
     * Only the Pallet ordinal (1) gives Pallet. A missing extra or any other value gives Normal.
     */
    private fun getType() : TYPE {
        when (intent?.getIntOrNull(EXT_TYPE)) {
            TYPE.Pallet.ordinal -> {
                return TYPE.Pallet
            }
            else -> {
                return TYPE.Normal
            }
        }
    }

    /**
     * Returns -999 when the id extra is missing, and that value is then sent as isuTd to every
     * fetch.
     */
    private fun getIsuId(): Int {
        return intent?.getIntExtra(EXT_ISU_ID, -999) ?: -999
    }
}
