/*
 * Shows a read-only summary of one prepare-receive-compare document, loaded by the ship id in the
 * launching Intent, and lets the user move it to another status. On a fresh start initial()
 * fetches the document into mCmdGrp3, fills the header text views and the barcode list, then
 * setMenu shows only the menu items and buttons that the document's current status allows. Every
 * action first opens an AlertDialog2 confirmation; its right-button callback stores the chosen
 * status number in mNewCfmTyp and runs the chain save, cmdGrp3Session, command,
 * clearSessionAndNextStep, gotoNextStep. Each API call carries a tag string, and the ApiDialog
 * listener callbacks use that tag to rerun the step that failed.
 */
package brivitia.preparereceivecompare

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.app.Dialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.preparereceivecompare.adapter.PrepareReceiveCompareSummaryAdapter
import brivitia.preparereceivecompare.datalayer.PrepareReceiveCompareDataLayer
import brivitia.preparereceivecompare.datalayer.PrepareReceiveCompareSingleton
import brivitia.preparereceivecompareapi.CmdGrp3Model

private const val SS_CMD_GROUP3 = "SS_CMD_GROUP3"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

private const val TAG_API_CMD_GROUP3 = "TAG_API_CMD_GROUP3"
private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_CLEAR_SESSION_NEXT_STEP = "TAG_API_CLEAR_SESSION_NEXT_STEP"
private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CMD_GROUP3_FOR_SET_STATUS = "TAG_API_CMD_GROUP3_FOR_SET_STATUS"
private const val TAG_API_CMD_GROUP3_FOR_SET_EDIT = "TAG_API_CMD_GROUP3_FOR_SET_EDIT"

private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"

private const val REQ_CALL_FOR_EDIT = 1

class PrepareReceiveCompareSummaryViewDocumentActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener
    , AlertDialog2.Listener.OnButtonClick {
    //region Key
    companion object {
        private const val EXT_SHIP_ID = "EXT_SHIP_ID"

        /**
         * Builds the Intent that opens this screen; the shipId extra is the only input getShipId
         * reads, so callers should launch through this method.
         */
        fun newInstance(context: Context, shipId: Int): Intent {
            val intent = Intent()
            intent.setClass(context, PrepareReceiveCompareSummaryViewDocumentActivity::class.java)
            intent.putExtra(EXT_SHIP_ID, shipId)
            return intent
        }
    }
    //endregion

    //region Data Member
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    // Status number picked in the last confirmed dialog; save, command and gotoNextStep all read
    // it, so it is set before save runs.
    private var mNewCfmTyp: String? = null
    // Kept from onCreateOptionsMenu so setMenu can toggle items later; while it is null, setMenu
    // only updates the buttons and the status widget.
    private var mMenu: Menu? = null
    //endregion

    //region onSaveInstanceState
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same literal keys that onRestoreInstanceState reads back.
        outState.putParcelable("SS_CMD_GROUP3", mCmdGrp3)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
    }
    //endregion

    //region onRestoreInstanceState
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GROUP3")
        mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")
        // Redraws from the restored document instead of fetching again, because onCreate skips
        // initial() when a saved state exists. The menu may not exist yet here, in which case
        // onCreateOptionsMenu calls setMenu again once it does.
        setUI()
        setMenu()
    }
    //endregion

    //region onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On return from the edit scan screen, whatever the result code, the session held on the
        // document is cleared and then finishAll runs; finishAll is reached only from the success
        // callback.
        if (requestCode == REQ_CALL_FOR_EDIT) {
            clearSession {
                finishAll()
            }
        }
    }
    //endregion

    //region onCreateOptionsMenu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_prepare_receive_compare, menu)

        mMenu = menu

        // Fixed visibility for the shared menu layout: only the overflow item shows; the document
        // actions are set by setMenu.
        mMenu?.findItem(R.id.action_other)?.isVisible = true
        mMenu?.findItem(R.id.action_camera)?.isVisible = false
        mMenu?.findItem(R.id.action_scanner)?.isVisible = false

        // The menu can be created before or after the fetch completes; if the document is already
        // loaded its status is applied now, otherwise the fetch callback in initial calls setMenu
        // later.
        if (mCmdGrp3 != null) {
            setMenu()
        }

        return super.onCreateOptionsMenu(menu)
    }
    //endregion

    //region event onOptionsItemSelected
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Each item only opens a confirmation dialog; the real action runs in
        // onAlertDialog2ButtonRightClick, matched by the dialog tag passed to show.
        when (item.itemId) {
            R.id.edit_prepare_receive_compare -> {
                AlertDialog2.Builder(
                    ""
                    , getString(R.string.need_to_revise_the_document)
                ).show(supportFragmentManager, "TAG_DIALOG_REVISE")
            }
            R.id.cancel_prepare_receive_compare -> {
                AlertDialog2.Builder(
                    ""
                    , getString(R.string.need_to_cancel_the_document)
                ).show(supportFragmentManager, "TAG_DIALOG_CANCEL")
            }
            R.id.confirm_prepare_receive_compare -> {
                AlertDialog2.Builder(
                    ""
                    , getString(R.string.need_to_confirm_the_document)
                ).show(supportFragmentManager, "TAG_DIALOG_CONFIRM")
            }
        }

        return super.onOptionsItemSelected(item)
    }
    //endregion

    //region onAlertDialog2ButtonRightClick
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        // Only the right (accepting) button acts; dismissing the dialog any other way leaves the
        // document unchanged.
        when (tag) {
            "TAG_DIALOG_CONFIRM", "TAG_DIALOG_REVISE", "TAG_DIALOG_CANCEL", "TAG_DIALOG_RETURN", "TAG_DIALOG_SAVE" -> {
                // Maps the dialog tag to the target status, for example "TAG_DIALOG_SAVE" gives
                // Status.Type.NEW and "TAG_DIALOG_RETURN" gives Status.Type.RETURN; the type's no
                // becomes mNewCfmTyp.
                val cfmTyp = when (tag) {
                    "TAG_DIALOG_REVISE" -> {
                        Status.Type.REVISE
                    }
                    "TAG_DIALOG_CANCEL" -> {
                        Status.Type.CANCEL
                    }
                    "TAG_DIALOG_CONFIRM" -> {
                        Status.Type.CONFIRM
                    }
                    "TAG_DIALOG_RETURN" -> {
                        Status.Type.RETURN
                    }
                    "TAG_DIALOG_SAVE" -> {
                        Status.Type.NEW
                    }
                    else -> {
                        mNewCfmTyp = null
                        save()
                        return
                    }
                }

                //Save New Confirm Type Variable
                mNewCfmTyp = cfmTyp.no

                //Set Status
                save()
            }
        }

    }
    //endregion

    //region initial
    private fun initial() {
        // Buttons stay hidden while the document loads, so no action can start before its status
        // is known.
        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE

        // After the fetch fills mCmdGrp3, the view is redrawn, scrolled back to the top and the
        // allowed actions are recomputed.
        cmdGrp3 {
            setUI()
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
            setMenu()
        }
    }
    //endregion

    //region getShipId
    private fun getShipId(): Int {
        // Falls back to -999 when there is no intent or it lacks the extra.
        return intent?.getIntExtra(EXT_SHIP_ID, -999) ?: -999
    }
    //endregion

    //region Session
    private fun clearSession(onNext: () -> Unit) {

        // onNext runs only from the success callback; the tag "TAG_API_CLEAR_SESSION" lets the
        // connection-lost retry handler call this again with finishAll as the next step.
        Session(this).clear(mCmdGrp3, object :
            Session.OnSessionListener {
            override fun onClearSuccess() {
                onNext()
            }
        }, "TAG_API_CLEAR_SESSION")
    }
    //endregion

    //region cmdGrp3
    private fun cmdGrp3(onNext: () -> Unit) {
        // Read-only fetch for display; its tag makes the connection-lost dialog either close the
        // screen (left button) or rerun initial (right button).
        PrepareReceiveCompareDataLayer(this@PrepareReceiveCompareSummaryViewDocumentActivity).getViewCmdGrp3(
            getShipId()
            , "TAG_API_CMD_GROUP3"
        ) {
            mCmdGrp3 = it
            onNext()
        }
    }
    //endregion

    //region cmdGrp3Session
    private fun cmdGrp3Session(tag: String, onNext: () -> Unit) {
        // Uses getCmdGrp3 rather than the view fetch, with the caller's tag, so a failure retries
        // the step that asked for it; the response replaces mCmdGrp3 before onNext runs.
        PrepareReceiveCompareDataLayer(this@PrepareReceiveCompareSummaryViewDocumentActivity).getCmdGrp3(
            getShipId()
            , tag
        ) {
            mCmdGrp3 = it

            // Runs only when a header is present; otherwise onNext is still called with the new
            // response.
            mCmdGrp3?.tPrepareRcvCompare?.run {
                // Parses the date and formats it back with the same pattern, so the value sent on
                // by later steps is in exactly that layout.
                prepareRcvCompareDate =
                    mCmdGrp3?.tPrepareRcvCompare?.prepareRcvCompareDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            }

            onNext()
        }
    }
    //endregion

    //region setUI
    private fun setUI() {
        // Displays only the day part of the stored timestamp, as dd/MM/yyyy.
        findViewById<XTextView>(R.id.textViewDateShipment).text =
            mCmdGrp3?.tPrepareRcvCompare?.prepareRcvCompareDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .toStringFormat("dd/MM/yyyy")

        // Each header field shows "-" when its value is null or empty; the ?: 0 also covers a
        // missing document or header.
        findViewById<XTextView>(R.id.textView_DocumentNo).text =
            if ((mCmdGrp3?.tPrepareRcvCompare?.prepareRcvCompareNo?.length ?: 0) > 0) mCmdGrp3?.tPrepareRcvCompare?.prepareRcvCompareNo else "-"

        findViewById<XTextView>(R.id.textView_receive_department).text =
            if ((mCmdGrp3?.tPrepareRcvCompare?.rcvDepName?.length ?: 0) > 0) mCmdGrp3?.tPrepareRcvCompare?.rcvDepName else "-"

        findViewById<XTextView>(R.id.textView_prepare_receive_compare).text =
            if ((mCmdGrp3?.tPrepareRcvCompare?.prepareRcvIdXShow?.length ?: 0) > 0) mCmdGrp3?.tPrepareRcvCompare?.prepareRcvIdXShow else "-"

        findViewById<XTextView>(R.id.textView_supplier).text =
            if ((mCmdGrp3?.tPrepareRcvCompare?.supIdXShow?.length ?: 0) > 0) mCmdGrp3?.tPrepareRcvCompare?.supIdXShow else "-"

        findViewById<XTextView>(R.id.textView_invoice).text =
            if ((mCmdGrp3?.tPrepareRcvCompare?.supInvIdXShow?.length ?: 0) > 0) mCmdGrp3?.tPrepareRcvCompare?.supInvIdXShow else "-"

        setAdapter()
    }

    //endregion

    //region setAdapter
    private fun setAdapter() {
        // The adapter and layout manager are set once; later calls reuse the adapter, swap in the
        // new barcode list and refresh it.
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this, true)

            findViewById<RecyclerView>(R.id.recyclerView).adapter =
                PrepareReceiveCompareSummaryAdapter(
                    mCmdGrp3?.tPrepareRcvCompare?.tPrepareRcvCompareBarcode ?: ArrayList()
                    , false
                )
        } else {
            when (val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter) {
                is PrepareReceiveCompareSummaryAdapter -> {
                    adapter.data =
                        mCmdGrp3?.tPrepareRcvCompare?.tPrepareRcvCompareBarcode ?: ArrayList()
                    // Rows are never deletable on this summary screen, on both the create and the
                    // reuse path.
                    adapter.allowDelete = false

                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Count label, e.g. three barcodes give "3 " followed by the R.string.list text; it shows
        // 0 when nothing is loaded.
        findViewById<XTextView>(R.id.textView_Count_Barcode).text =
            "${mCmdGrp3?.tPrepareRcvCompare?.tPrepareRcvCompareBarcode?.size ?: 0} ${
                getString(R.string.list)
            }"
    }
    //endregion

    //region setMenu
    private fun setMenu() {
        // Every action is hidden first and then re-enabled per allowed status, so controls from a
        // previous status never linger after a reload.
        mMenu?.findItem(R.id.edit_prepare_receive_compare)?.isVisible = false
        mMenu?.findItem(R.id.cancel_prepare_receive_compare)?.isVisible = false
        mMenu?.findItem(R.id.confirm_prepare_receive_compare)?.isVisible = false

        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE

        val header = mCmdGrp3?.tPrepareRcvCompare

        // When the stored cfmTyp maps to no type, getNewStatus is skipped and all actions stay
        // hidden.
        val type = Status.fromNo(header?.cfmTyp)

        findViewById<XStatus>(R.id.xStatus)?.setByType(type)

        // getNewStatus takes the confirming user id and yields the statuses reachable next; REVISE
        // and CANCEL map to menu items, CONFIRM, NEW and RETURN to buttons, and any other type
        // shows nothing.
        type?.getNewStatus(header?.cfmUsrId)?.forEach {
            when (it) {
                Status.Type.REVISE -> {
                    mMenu?.findItem(R.id.edit_prepare_receive_compare)?.isVisible = true
                }
                Status.Type.CANCEL -> {
                    mMenu?.findItem(R.id.cancel_prepare_receive_compare)?.isVisible = true
                }
                Status.Type.CONFIRM -> {
                    findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
                }
                Status.Type.NEW -> {
                    findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                }
                Status.Type.RETURN -> {
                    findViewById<XButton>(R.id.button_Resend)?.visibility = View.VISIBLE
                }
                else -> {

                }
            }
        }
    }
    //endregion

    //region setWidgetEvent
    private fun setWidgetEvent() {

        // Toggles the supplier section; the icon is picked after the toggle, so arrow_up shows
        // while the section is open and arrow_down while it is closed.
        findViewById<XImageView>(R.id.image_expand).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.layout_supplier).visibility =
                if (findViewById<ConstraintLayout>(R.id.layout_supplier).visibility == View.GONE) View.VISIBLE else View.GONE

            findViewById<XImageView>(R.id.image_expand).setImageResource(
                if (findViewById<ConstraintLayout>(R.id.layout_supplier).visibility == View.GONE) R.drawable.arrow_down else R.drawable.arrow_up
            )
        }

        // Uses the same dialog tag as the confirm menu item, so both lead to the same handling.
        findViewById<XButton>(R.id.button_Confirm).setOnXClickListener {
            AlertDialog2.Builder(
                ""
                , getString(R.string.need_to_confirm_the_document)
            ).show(supportFragmentManager, "TAG_DIALOG_CONFIRM")
        }

        findViewById<XButton>(R.id.button_Resend).setOnXClickListener {
            AlertDialog2.Builder(
                ""
                , getString(R.string.need_to_return_the_document)
            ).show(supportFragmentManager, "TAG_DIALOG_RETURN")
        }

        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            AlertDialog2.Builder(
                ""
                , getString(R.string.need_to_save_the_document)
            ).show(supportFragmentManager, "TAG_DIALOG_SAVE")
        }
    }
    //endregion

    //region save
    private fun save() {
        // Writes the chosen status onto the loaded header before the session fetch starts.
        mCmdGrp3?.tPrepareRcvCompare?.cfmTyp = mNewCfmTyp

        // The order matters: the session fetch runs first, then the command with the new status,
        // then the session is cleared and gotoNextStep decides what follows. Each step has its own
        // tag, so a failed call retries from that step only.
        cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_STATUS") {
            command {
                clearSessionAndNextStep()
            }
        }
    }
    //endregion

    //region command
    private fun command(onNext: () -> Unit) {
        // Sends the current document together with mNewCfmTyp; onNext runs only after the call
        // completes, and on a lost connection the retry rebuilds the rest of the chain from here.
        PrepareReceiveCompareDataLayer(this@PrepareReceiveCompareSummaryViewDocumentActivity).commandByGroup3(
            mCmdGrp3
            , mNewCfmTyp
            , "TAG_API_CMD_COMMAND"
        ) {
            onNext()
        }
    }
    //endregion

    //region clearSessionAndNextStep
    private fun clearSessionAndNextStep() {

        // Same clearing call as clearSession, but the success path continues to gotoNextStep, and
        // its tag makes the retry handler rerun this method.
        Session(this).clear(mCmdGrp3, object :
            Session.OnSessionListener {
            override fun onClearSuccess() {
                gotoNextStep()
            }
        }, "TAG_API_CLEAR_SESSION_NEXT_STEP")
    }
    //endregion

    //region gotoNextStep
    private fun gotoNextStep() {
        // For REVISE the document is fetched again and opened for editing in the scan screen; for
        // any other status the screen reloads through initial to show the new state.
        when (mNewCfmTyp) {
            Status.Type.REVISE.no -> {
                cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_EDIT") {

                    // The page in progress is pushed to temp storage in the singleton before a new
                    // current page is built for the edit.
                    PrepareReceiveCompareSingleton.getInstance()?.addCurrentPageToTemp()

                    PrepareReceiveCompareSingleton.getInstance()?.currentData =
                        PrepareReceiveCompareSingleton.PrepareReceiveComparePage().apply {
                            // A fresh random index identifies the new page; it is passed to the
                            // scan screen, with "" used when the singleton instance is null.
                            index = UUID.randomUUID().toString()
                        }
                    PrepareReceiveCompareSingleton.getInstance()?.currentData?.cmdGrp = mCmdGrp3
                    // Marks the new page as an edit of an existing document, carrying the freshly
                    // fetched mCmdGrp3.
                    PrepareReceiveCompareSingleton.getInstance()?.currentData?.isEdit = true

                    // Started with REQ_CALL_FOR_EDIT so onActivityResult clears the session and
                    // closes this screen when the scan screen returns.
                    start(
                        PrepareReceiveCompareScanActivity.newInstance(
                            this@PrepareReceiveCompareSummaryViewDocumentActivity
                            , PrepareReceiveCompareSingleton.getInstance()?.currentData?.index
                                ?: ""
                        )
                        , this@PrepareReceiveCompareSummaryViewDocumentActivity
                        , REQ_CALL_FOR_EDIT
                    )
                }
            }
            else -> {
                initial()
            }
        }
    }
    //endregion

    //region Callback
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepare_receive_compare_summary)

        setDefaultToolbar(getString(R.string.summary_prepare_receive_compare))

        setWidgetEvent()

        // Only a fresh start loads from the API; after recreation onRestoreInstanceState redraws
        // from saved state.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // Declining a retry while the initial document loads closes the screen, since there is
        // nothing to show.
        when (tag) {
            "TAG_API_CMD_GROUP3" -> {
                finish()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, grp)

        // For the two session fetches, onAlertCase calls onSession when the response calls for it;
        // the request's controlSessionRequest is stored in controlSession and the same step is
        // retried.
        when (tag) {
            "TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> {
                onAlertCase(responseAlert, object : AlertCaseListener {
                    override fun onSession() {
                        controlSession = grp?.controlSessionRequest
                        gotoNextStep()
                    }
                })
            }

            "TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> {
                onAlertCase(responseAlert, object : AlertCaseListener {
                    override fun onSession() {
                        controlSession = grp?.controlSessionRequest
                        save()
                    }
                })
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        // The right button retries: each tag restarts the chain at the step that failed, for
        // example a lost connection during the command call reruns command and then continues to
        // clearing the session and gotoNextStep.
        when (tag) {
            //Clear Session Result
            "TAG_API_CLEAR_SESSION" -> {
                clearSession {
                    finishAll()
                }
            }
            "TAG_API_CLEAR_SESSION_NEXT_STEP" -> {
                clearSessionAndNextStep()
            }
            "TAG_API_CMD_GROUP3" -> {
                initial()
            }
            "TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> {
                gotoNextStep()
            }
            "TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> {
                save()
            }
            "TAG_API_CMD_COMMAND" -> {
                command {
                    clearSessionAndNextStep()
                }
            }
        }
    }
    //endregion
}
