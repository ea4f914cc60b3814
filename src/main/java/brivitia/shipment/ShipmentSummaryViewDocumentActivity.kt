/*
 * Shows a summary of one shipment, fetched by the ship id in the launching intent, and lets the
 * user move it to a new confirmation status or open it for revision. initial() loads the group
 * into mCmdGrp3. setUI and setAdapter then draw the header and list, and setMenu shows only the
 * actions allowed for the current status. Each action asks for confirmation through an
 * AlertDialog2 whose tag picks a Status.Type. save() then reloads the group, sends the command,
 * clears the session and calls gotoNextStep. API failures return through ApiDialog callbacks keyed
 * by the same tag strings, which rerun the failed step.
 */
package brivitia.shipment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.UUID

import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.shipment.adapter.ShipmentSummaryAdapter
import brivitia.shipment.datalayer.ShipmentDataLayer
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipment.model.ShipmentSummaryItemModel
import brivitia.shipmentapi.CmdGrp3Model
import brivitia.shipmentapi.CommandModel

//region Variable
private const val REQ_CALL_FOR_EDIT = 1
/**
 * Request tags; the same text is passed with each API call and matched in the ApiDialog callbacks
 * to decide which step a retry or session alert resumes.
 */
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CMD_GROUP3 = "TAG_API_CMD_GROUP3"
private const val TAG_API_CMD_GROUP3_FOR_SET_STATUS = "TAG_API_CMD_GROUP3_FOR_SET_STATUS"
private const val TAG_API_CMD_GROUP3_FOR_SET_EDIT = "TAG_API_CMD_GROUP3_FOR_SET_EDIT"
private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"
private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_CLEAR_SESSION_NEXT_STEP = "TAG_API_CLEAR_SESSION_NEXT_STEP"


/**
 * Dialog tags; onAlertDialog2ButtonRightClick maps each one to the Status.Type that save() should
 * apply.
 */
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
/**
 * Bundle keys written in onSaveInstanceState and read back in onRestoreInstanceState.
 */
private const val SS_CMD_GROUP3 = "SS_CMD_GROUP3"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
//endregion

class ShipmentSummaryViewDocumentActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick {

    /**
     * Shipment group currently shown, or null before the first load; each cmdGrp3 or
     * cmdGrp3Session response replaces it, even with null.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    private var mMenu: Menu? = null
    /**
     * Status number chosen in the last confirmed dialog; command sends it, and gotoNextStep reads
     * it to choose between revising and reloading.
     */
    private var mNewCfmTyp: String? = null

    /**
     * Clears the session for mCmdGrp3 and runs onNext only on success; its own tag lets a
     * connection-lost retry repeat the clear and then finishAll.
     */
    private fun clearSession(onNext: () -> Unit) {
        val session = Session(this)
        session.clear(mCmdGrp3, object : Session.OnSessionListener {
            override fun onClearSuccess() {
                onNext()
            }
        }, "TAG_API_CLEAR_SESSION")
    }

    /**
     * Same clear as clearSession, but it continues with gotoNextStep, and a separate tag lets a
     * retry resume this path.
     */
    internal fun clearSessionAndNextStep() {
        val session = Session(this)
        session.clear(mCmdGrp3, object : Session.OnSessionListener {
            override fun onClearSuccess() {
                gotoNextStep()
            }
        }, "TAG_API_CLEAR_SESSION_NEXT_STEP")
    }

    /**
     * Loads the view form of the shipment; the connection-lost dialog for this tag either finishes
     * the screen or reruns initial.
     */
    private fun cmdGrp3(onNext: () -> Unit) {
        val shipmentDataLayer = ShipmentDataLayer(this)
        shipmentDataLayer.getViewCmdGrp3(getShipId(), "TAG_API_CMD_GROUP3") { response: CmdGrp3Model.Response? ->
            mCmdGrp3 = response
            onNext()
        }
    }

    /**
     * Loads the group under the caller's tag, so alerts can tell the edit path from the status
     * path; shipDate is parsed and re-printed with one pattern, so it is rewritten in exactly that
     * form.
     */
    private fun cmdGrp3Session(tag: String, onNext: () -> Unit) {
        val shipmentDataLayer = ShipmentDataLayer(this)
        shipmentDataLayer.getCmdGrp3(getShipId(), tag) { response: CmdGrp3Model.Response? ->
            mCmdGrp3 = response
            mCmdGrp3?.tShip?.let {
                it.shipDate = mCmdGrp3?.tShip?.shipDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            }
            onNext()
        }
    }

    /**
     * Sends mCmdGrp3 with the chosen status; the response is ignored and onNext runs once the
     * callback fires.
     */
    internal fun command(onNext: () -> Unit) {
        val shipmentDataLayer = ShipmentDataLayer(this)
        shipmentDataLayer.commandByGroup3(mCmdGrp3, mNewCfmTyp, "TAG_API_CMD_COMMAND") { _: CommandModel.Response? ->
            onNext()
        }
    }

    /**
     * Builds the list rows: one INBOX row per pack type, numbered from 1, then one OUTBOX row per
     * distinct product and barcode pair, with quantities summed.
     */
    private fun getData(): ArrayList<ShipmentSummaryItemModel> {
        val data = ArrayList<ShipmentSummaryItemModel>()

        // Grouped number with up to two decimals; empty when the value can't be formatted
        fun toCurrencyFormat(number: Number?): String {
            // The # pattern drops trailing zeros and HALF_UP rounds to two places, so 3.0 shows
            // "3" and 1234.567 shows "1,234.57"; a null number makes format throw, which yields
            // "".
            return try {
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(number)
            } catch (e: Exception) {
                ""
            }
        }

        mCmdGrp3?.let {
            it.tShip?.let {
                it.tShipPackTyp?.let { list ->
                    var count = 1
                    list.forEach { tShipPackTyp ->
                        val item = ShipmentSummaryItemModel()
                        item.shipPackItem = tShipPackTyp?.shipPackItem
                        item.text1 = "${count++}.${tShipPackTyp?.packTypIdXShow}"
                        item.text2 = "${getString(R.string.barcode)} : ${tShipPackTyp?.packTypBarcode}"
                        // Product count is the size of the pack's product list, or 0 when that
                        // list is null.
                        item.text3 = "${getString(R.string.product_list)} : ${toCurrencyFormat(tShipPackTyp?.tShipPackTypProd?.size ?: 0)} ${getString(R.string.list)}"
                        // Null quantities count as 0.0; when the product list itself is null the
                        // sum is null and the figure shows as empty.
                        item.text4 = "${getString(R.string.qty)} : ${toCurrencyFormat(tShipPackTyp?.tShipPackTypProd?.sumByDouble { it?.shipQty ?: 0.0 })} ${getString(R.string.pcs)}"
                        item.type = ShipmentSummaryItemModel.Type.INBOX
                        data.add(item)
                    }
                }
            }
        }

        mCmdGrp3?.let {
            it.tShip?.let {
                it.tShipProdPack?.let { list ->
                    list.groupBy { Pair(it?.prodId, it?.prodBarcode) }
                            .forEach { (key, value) ->
                                val item = ShipmentSummaryItemModel()
                                item.prodId = key.first
                                item.prodBarcode = key.second
                                // The display name comes from the first entry in the group, and
                                // the quantities of every entry are added, so packs of 2.0 and 3.5
                                // show "5.5".
                                item.text1 = value.first()?.prodIdXShow
                                item.text2 = "${getString(R.string.barcode)} : ${key.second}"
                                item.text3 = "${getString(R.string.qty)} : ${toCurrencyFormat(value.sumByDouble { it?.prodPackQty ?: 0.0 })} ${getString(R.string.pcs)}"
                                item.type = ShipmentSummaryItemModel.Type.OUTBOX
                                data.add(item)
                            }
                }
            }
        }

        return data
    }

    /**
     * Returns -999 when the intent or the extra is missing.
     */
    private fun getShipId(): Int {
        return intent?.getIntExtra(EXT_SHIP_ID, -999) ?: -999
    }

    /**
     * After a REVISE, reloads the group under the edit tag, pushes the current page to temp and
     * starts a fresh page with a random index marked as edit. It then loads on-hand stock and
     * opens ShipmentActivity for a result; any other status just reloads this summary.
     */
    private fun gotoNextStep() {
        if (mNewCfmTyp == Status.Type.REVISE.no) {
            cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_EDIT") {
                ShipmentSingleton.instance?.addCurrentPageToTemp()
                ShipmentSingleton.instance?.currentData = ShipmentSingleton.ShipmentPage()
                ShipmentSingleton.instance?.currentData?.index = UUID.randomUUID().toString()
                ShipmentSingleton.instance?.currentData?.let {
                    it.cmdGrp = mCmdGrp3
                    it.isEdit = true
                }
                lookupOnHandForEdit {
                    start(ShipmentActivity.newInstance(this, ShipmentSingleton.instance?.currentData?.index
                            ?: ""), this, REQ_CALL_FOR_EDIT)
                }
            }
        } else {
            initial()
        }
    }

    /**
     * Action buttons are hidden before the request so none stay visible while the status is
     * unknown; setMenu decides which to show after the load.
     */
    private fun initial() {
        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE
        cmdGrp3 {
            setUI()
            findViewById<ScrollView>(R.id.scrollView)!!.smoothScrollTo(0, 0)
            setMenu()
        }
    }

    /**
     * Shows progress, stores the on-hand lookup on the singleton's current page and dismisses
     * progress when the callback fires; the page must already exist, as gotoNextStep ensures.
     */
    internal fun lookupOnHandForEdit(onNext: () -> Unit) {
        showLoadingProgress(this, supportFragmentManager)
        val shipmentDataLayer = ShipmentDataLayer(this)
        shipmentDataLayer.vLookupOnhandAll("TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3") { response: VLookupOnhandAllModel.Response? ->
            dismissLoadingProgress(this, supportFragmentManager)
            ShipmentSingleton.instance?.currentData?.dataOnHand = response
            onNext()
        }
    }

    /**
     * Each step runs only inside the previous step's callback: reload the group, send the command,
     * then clear the session and go to the next step.
     */
    private fun save() {
        mCmdGrp3?.let {
            it.tShip?.cfmTyp = mNewCfmTyp
        }
        cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_STATUS") {
            command {
                clearSessionAndNextStep()
            }
        }
    }

    /**
     * The adapter is created once; later calls swap in freshly built rows and refresh, so
     * reloading after a status change redraws the list in place.
     */
    private fun setAdapter() {
        if (findViewById<RecyclerView>(R.id.recyclerView)!!.adapter == null) {
            setLinearVertical(findViewById<RecyclerView>(R.id.recyclerView)!!, this, true)
            val adapter = ShipmentSummaryAdapter(getData())
            adapter.setOnItemClickListener { }
            adapter.setOnItemDeleteListener { }

            findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as? ShipmentSummaryAdapter)?.apply { data = getData(); notifyDataSetChanged() }
        }
    }

    /**
     * Every action starts hidden, then only those listed for the current status and confirming
     * user are shown. mMenu is null until onCreateOptionsMenu runs, which calls this again.
     */
    private fun setMenu() {
        mMenu?.findItem(R.id.edit_shipment)?.isVisible = false
        mMenu?.findItem(R.id.cancel_shipment)?.isVisible = false
        mMenu?.findItem(R.id.confirm_shipment)?.isVisible = false
        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE

        // When fromNo returns null, the safe call below skips the loop and every action stays
        // hidden.
        val status = Status.fromNo(mCmdGrp3?.tShip?.cfmTyp)
        findViewById<XStatus>(R.id.xStatus)?.setByType(status)

        status?.getNewStatus(mCmdGrp3?.tShip?.cfmUsrId)
                ?.forEach {
                    when (it) {
                        Status.Type.NEW -> findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                        Status.Type.REVISE -> mMenu?.findItem(R.id.edit_shipment)?.isVisible = true
                        // CONFIRM reveals the button here, not the confirm_shipment menu item.
                        Status.Type.CONFIRM -> findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
                        Status.Type.RETURN -> findViewById<XButton>(R.id.button_Resend)?.visibility = View.VISIBLE
                        Status.Type.CANCEL -> mMenu?.findItem(R.id.cancel_shipment)?.isVisible = true
                        else -> null
                    }
                }
    }

    /**
     * Box count is the number of pack types and product count comes from getItemOnShip. The date
     * is shown as dd/MM/yyyy, reference ids are joined with ", " skipping nulls, and the remark is
     * cleared.
     */
    private fun setUI() {
        findViewById<XTextView>(R.id.textView_PrefixBox)!!.text = "${mCmdGrp3?.tShip?.tShipPackTyp?.size ?: 0} ${getString(R.string.box)}"
        findViewById<XTextView>(R.id.textView_PrefixList)!!.text = "${getString(R.string.product)} ${ShipmentDataLayer(this).getItemOnShip(mCmdGrp3)} ${getString(R.string.list)}"
        findViewById<XTextView>(R.id.textViewDateShipment)!!.text = mCmdGrp3?.tShip?.shipDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
        findViewById<XTextView>(R.id.textView_RefDocument)!!.text = mCmdGrp3?.tShip?.tShipDet?.mapNotNull { it?.shipRefIdXShow }?.joinToString(", ") { it }
        findViewById<XTextView>(R.id.textView_DocumentNo)!!.text = mCmdGrp3?.tShip?.shipNo
        findViewById<XTextView>(R.id.textView_Remark)!!.text = ""
        setAdapter()
    }

    /**
     * Buttons only open a confirmation; the status change happens when the dialog's right button
     * is pressed.
     */
    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Confirm).setOnXClickListener {
            AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document)).show(supportFragmentManager, "TAG_DIALOG_CONFIRM")
        }

        findViewById<XButton>(R.id.button_Resend).setOnXClickListener {
            AlertDialog2.Builder("", getString(R.string.need_to_return_the_document)).show(supportFragmentManager, "TAG_DIALOG_RETURN")
        }

        findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            AlertDialog2.Builder("", getString(R.string.need_to_save_the_document)).show(supportFragmentManager, "TAG_DIALOG_SAVE")
        }
    }

    /**
     * Returning from the editor, whatever the result code, clears the session and then closes
     * through finishAll.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CALL_FOR_EDIT) {
            clearSession {
                finishAll()
            }
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    /**
     * Maps the dialog tag to a status, for example the return tag to RETURN; any other tag returns
     * before mNewCfmTyp or save() is touched.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        val status = when (tag) {
            "TAG_DIALOG_SAVE" -> Status.Type.NEW
            "TAG_DIALOG_REVISE" -> Status.Type.REVISE
            "TAG_DIALOG_CONFIRM" -> Status.Type.CONFIRM
            "TAG_DIALOG_RETURN" -> Status.Type.RETURN
            "TAG_DIALOG_CANCEL" -> Status.Type.CANCEL
            else -> return
        }

        mNewCfmTyp = status.no
        save()
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, grp)
    }

    /**
     * On a session alert the server's control session is adopted and the interrupted step runs
     * again: the edit reload through gotoNextStep, the status change through save().
     */
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, grp)
        when (tag) {
            "TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    controlSession = grp?.controlSessionRequest
                    gotoNextStep()
                }
            })
            "TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    controlSession = grp?.controlSessionRequest
                    save()
                }
            })
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, grp)
    }

    /**
     * Declining a retry of the first load closes the screen, since there is nothing to show.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_API_CMD_GROUP3" -> finish()
        }
    }

    /**
     * Retrying reruns the step named by the tag; the lookup retry also relaunches the editor, as
     * gotoNextStep would have done.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_CMD_GROUP3" -> initial()
            "TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> gotoNextStep()
            "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3" -> lookupOnHandForEdit {
                start(ShipmentActivity.newInstance(this, ShipmentSingleton.instance?.currentData?.index
                        ?: ""), this, REQ_CALL_FOR_EDIT)
            }
            "TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> save()
            "TAG_API_CMD_COMMAND" -> command {
                clearSessionAndNextStep()
            }
            "TAG_API_CLEAR_SESSION_NEXT_STEP" -> clearSessionAndNextStep()
            "TAG_API_CLEAR_SESSION" -> {
                clearSession {
                    finishAll()
                }
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, grp)
    }

    /**
     * initial runs only on a fresh start; after recreation onRestoreInstanceState redraws from the
     * saved bundle instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_summary)
        setDefaultToolbar(this, getString(R.string.summary_shipment))
        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * The menu can be created after the data has loaded, so setMenu is applied here once mCmdGrp3
     * exists.
     */
    override fun onCreateOptionsMenu(mMenu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_shipment, mMenu)
        this.mMenu = mMenu
        mMenu?.findItem(R.id.action_other)?.isVisible = true
        this.mMenu?.findItem(R.id.action_camera)?.isVisible = false
        this.mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        if (mCmdGrp3 != null) {
            setMenu()
        }
        return super.onCreateOptionsMenu(mMenu)
    }

    /**
     * Each item only opens a confirmation dialog whose tag onAlertDialog2ButtonRightClick maps to
     * a status.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit_shipment -> {
                AlertDialog2.Builder("", getString(R.string.need_to_revise_the_document)).show(supportFragmentManager, "TAG_DIALOG_REVISE")
            }
            R.id.cancel_shipment -> {
                AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document)).show(supportFragmentManager, "TAG_DIALOG_CANCEL")
            }
            R.id.confirm_shipment -> {
                AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document)).show(supportFragmentManager, "TAG_DIALOG_CONFIRM")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Redraws from the saved group without a new request; if no group was saved, the counts show 0
     * and the list is empty.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GROUP3")
        mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")
        setUI()
        setMenu()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GROUP3", mCmdGrp3)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
    }

    companion object {
        private const val EXT_SHIP_ID = "EXT_SHIP_ID"

        /**
         * Builds the intent that carries the ship id read by getShipId.
         */
        fun newInstance(context: Context, shipId: Int): Intent {
            val intent = Intent()
            intent.setClass(context, ShipmentSummaryViewDocumentActivity::class.java)
            intent.putExtra(EXT_SHIP_ID, shipId)
            return intent
        }
    }
}
