/*
 * Shows a saved receive document, fetched from the server by the id in the intent, and moves it to
 * a new status. initial() fetches the document through getViewCmdGrp3 and renders the header, the
 * status, the list and the allowed actions. A chosen action sets mNewCfmTyp and runs save():
 * reload with a control session, send the command, clear the session, then gotoNextStep.
 * gotoNextStep either reloads the screen or, for a revise, fills ReceiveSingleton and opens the
 * scan or manual editor. Each API step carries its own tag, so connection-lost and session alerts
 * can resume at that step.
 */
package brivitia.receive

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
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeReceive
import brivitia.common.app.XApp
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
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
import brivitia.receive.adapter.ReceivePalletAdapter
import brivitia.receive.adapter.ReceiveProdAdapter
import brivitia.receive.singleton.ReceiveDataLayer
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceivePalletModel
import brivitia.receiveapi.ReceiveProdModel

/**
 * The editor opened for a revise returns with this code. Any result then clears the session and
 * closes the chain.
 */
private const val REQ_CALL_FOR_EDIT = 1

/**
 * Dialog tags. onAlertDialog2ButtonRightClick maps each one to the status it asks for.
 */
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
private const val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
private const val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
private const val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"

/**
 * API tags. The alert callbacks compare against the same strings to decide which step to resume.
 */
private const val TAG_API_CMD_GROUP3 = "TAG_API_CMD_GROUP3"
private const val TAG_API_CMD_COMMAND = "TAG_API_CMD_COMMAND"
private const val TAG_API_CLEAR_SESSION = "TAG_API_CLEAR_SESSION"
private const val TAG_API_CLEAR_SESSION_NEXT_STEP = "TAG_API_CLEAR_SESSION_NEXT_STEP"
private const val TAG_API_CMD_GROUP3_FOR_SET_STATUS = "TAG_API_CMD_GROUP3_FOR_SET_STATUS"
private const val TAG_API_CMD_GROUP3_FOR_SET_EDIT = "TAG_API_CMD_GROUP3_FOR_SET_EDIT"

/**
 * Bundle keys. The save and restore methods use the same literal strings.
 */
private const val SS_CMD_GROUP3 = "SS_CMD_GROUP3"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"

class ReceiveSummaryViewDocumentActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick {

    companion object {
        private const val EXT_TYPE = "EXT_TYPE"
        private const val EXT_RCV_ID = "EXT_RCV_ID"
        private const val EXT_CMD_GROUP1 = "EXT_CMD_GROUP1"

        /**
         * The receive id and the module setup travel as extras. The document itself is fetched
         * again on every initial().
         */
        fun newInstance(context: Context
                        , rcvId: Int
                        , mCmdGrp1: CmdGrp1Model.Response?): Intent {
            return Intent().apply {
                setClass(context, ReceiveSummaryViewDocumentActivity::class.java)
                // This factory always stores the Normal ordinal.
                putExtra(EXT_TYPE, TYPE.Normal.ordinal)
                putExtra(EXT_RCV_ID, rcvId)
                putExtra(EXT_CMD_GROUP1, mCmdGrp1)
            }
        }

        enum class TYPE {
            Normal,
            Pallet
        }
    }

    /* VARIABLE */

    var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Status number asked for by the last confirmed dialog. save, command and gotoNextStep read
     * it.
     */
    private var mNewCfmTyp: String? = null

    /* INSTANCE STATE */

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the loaded document and the pending status. onCreate also runs initial() when a
        // saved state exists, which reloads and renders the document.
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GROUP3")
        mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the document and the pending status, so callbacks that arrive after recreation
        // still have them.
        outState.putParcelable("SS_CMD_GROUP3", mCmdGrp3)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
    }

    /* ON ACTIVITY RETURN */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Runs for any result code, so backing out of the editor also ends the session and
            // closes the screens.
            REQ_CALL_FOR_EDIT -> {
                this.clearSession {
                    this.finishAll()
                }
            }
        }
    }

    /* API ALERT DIALOG CONFIRM */

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, grp)
        // On a session alert, the control session from grp is stored and the interrupted step
        // starts again: save for a status change, gotoNextStep for a revise.
        when (tag) {
            "TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    this@ReceiveSummaryViewDocumentActivity.controlSession = grp?.controlSessionRequest
                    this@ReceiveSummaryViewDocumentActivity.save()
                }
            })
            "TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    this@ReceiveSummaryViewDocumentActivity.controlSession = grp?.controlSessionRequest
                    gotoNextStep()
                }
            })
        }
    }

    /* API ALERT DIALOG LOST */

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Declining a retry of the first load leaves the screen, because there is nothing to show.
        when (tag) {
            "TAG_API_CMD_GROUP3" -> finish()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Accepting retries the step named by the tag. The command retry goes on to clear the
        // session, as the first attempt does.
        when (tag) {
            "TAG_API_CMD_GROUP3" -> this.initial()
            "TAG_API_CMD_COMMAND" -> this.command {
                this.clearSessionAndNextStep()
            }
            "TAG_API_CLEAR_SESSION" -> {
                this.clearSession {
                    this.finishAll()
                }
            }
            "TAG_API_CLEAR_SESSION_NEXT_STEP" -> {
                this.clearSessionAndNextStep()
            }
            "TAG_API_CMD_GROUP3_FOR_SET_STATUS" -> this.save()
            "TAG_API_CMD_GROUP3_FOR_SET_EDIT" -> this.gotoNextStep()
        }
    }

    /* SUCCESS CALL BACK API */

    fun command(onNext: () -> Unit) {
        // Sends the document with the requested status and the module setup. onNext runs from the
        // callback; the response itself is not read.
        ReceiveDataLayer(activity = this).commandByGroup3(mCmdGrp3 = this.mCmdGrp3,
                mCmdGrp1 = this.getCmdGrp1(),
                mNewCfmTyp = this.mNewCfmTyp,
                tag = "TAG_API_CMD_COMMAND") { response ->
            onNext.invoke()
        }
    }

    private fun cmdGrp3(onNext: () -> Unit) {
        // Plain view fetch with no session handling. It replaces mCmdGrp3 before onNext renders
        // it.
        ReceiveDataLayer(activity = this).getViewCmdGrp3(rcvTd = getRcvId(),
                tag = "TAG_API_CMD_GROUP3") { response ->
            this.mCmdGrp3 = response
            onNext.invoke()
        }
    }

    private fun cmdGrp3Session(tag: String, onNext: () -> Unit) {
        // Fetch used before a change. It takes the caller's tag, so session and connection alerts
        // route back to the right step.
        ReceiveDataLayer(activity = this).getCmdGrp3(rcvTd = getRcvId(),
                tag = tag) { response ->
            this.mCmdGrp3 = response
            // Parses rcvDate and writes it back in the same pattern, so the value sent later has
            // that exact form. Skipped when the document has no header.
            if (this.mCmdGrp3?.tRcv?.firstOrNull() != null) {
                this.mCmdGrp3?.tRcv?.firstOrNull()?.rcvDate = this.mCmdGrp3?.tRcv?.firstOrNull()?.rcvDate
                        .toDateFormat(format = "yyyy-MM-dd'T'HH:mm:ss.SSS")
                        .toStringFormat(format = "yyyy-MM-dd'T'HH:mm:ss.SSS")
            }
            onNext.invoke()
        }
    }

    /* CLEAR SESSION */

    private fun clearSession(onNext: () -> Unit) {
        // Clears the session tied to the current mCmdGrp3, under TAG_API_CLEAR_SESSION so a lost
        // connection can retry it.
        Session(context = this).clear(cmdGrp3 = this.mCmdGrp3,
                listener = object : Session.OnSessionListener {
                    override fun onClearSuccess() {
                        onNext.invoke()
                    }
                }, tag = "TAG_API_CLEAR_SESSION")
    }

    fun clearSessionAndNextStep() {
        /* NEXT STEP */
        Session(context = this).clear(cmdGrp3 = this.mCmdGrp3,
                listener = object : Session.OnSessionListener {
                    override fun onClearSuccess() {
                        this@ReceiveSummaryViewDocumentActivity.gotoNextStep()
                    }
                }, tag = "TAG_API_CLEAR_SESSION_NEXT_STEP")
    }

    /* GET DATA */

    fun getCmdGrp1(): CmdGrp1Model.Response? {
        // The module setup passed in by newInstance, or null when the intent lacks it.
        return this.intent?.getParcelableExtra(EXT_CMD_GROUP1)
    }

    private fun getRcvId(): Int {
        // Gives -999 when the intent has no id; that value is then passed to the fetch calls
        // unchanged.
        return this.intent?.getIntExtra(EXT_RCV_ID, -999) ?: -999
    }

    /* GO TO NEXT STEP */

    private fun gotoNextStep() {
        // A revise reloads with a session, copies the document into ReceiveSingleton through
        // setDataBeforeEdit and opens an editor. Every other status reloads this screen to show
        // the new state.
        when (this.mNewCfmTyp) {
            Status.Type.REVISE.no -> this.cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_EDIT") {
                /* SET DATA BEFORE EDIT */
                ReceiveLogic().setDataBeforeEdit(controlSession = this.mCmdGrp3?.controlSessionRequest,
                        mCmdGrp1 = this.getCmdGrp1(),
                        mCmdGrp3 = this.mCmdGrp3) {
                    /* GO TO ACTIVITY */
                    when (XApp.instance?.receive?.modeReceive) {
                        // Scan mode opens the scan screen and returns early. Any other mode falls
                        // through to the manual screen, which is the default.
                        ModeReceive.Scan -> {
                            // Both editors get the current page index, or an empty string when
                            // there is no page.
                            start(intent = ReceiveScanActivity.newInstance(context = this,
                                    index = ReceiveSingleton.instance?.currentPageData?.index
                                            ?: ""),
                                    activity = this,
                                    requestCode = REQ_CALL_FOR_EDIT)
                            return@setDataBeforeEdit
                        }
                        else -> {}
                    }
                    /* DEFAULT MANUAL */
                    start(intent = ReceiveManualActivity.newInstance(context = this,
                            uuid = ReceiveSingleton.instance?.currentPageData?.index
                                    ?: ""),
                            activity = this,
                            requestCode = REQ_CALL_FOR_EDIT)
                }
            }
            else -> this.initial()
        }
    }

    /* INITIAL */

    private fun initial() {
        /* CHECK XUSESALEJOB */
        when (this.getCmdGrp1()?.xMVar?.xUseSaleJobFlag) {
            "Y" -> {
                // Only the exact flag "Y" shows the sale job rows; null or any other value hides
                // them, and the same rule applies to the department below.
                this.findViewById<XTextView>(R.id.textView_PrefixSaleJob).visibility = View.VISIBLE
                this.findViewById<XTextView>(R.id.textView_SaleJob).visibility = View.VISIBLE
            }
            else -> {
                this.findViewById<XTextView>(R.id.textView_PrefixSaleJob).visibility = View.GONE
                this.findViewById<XTextView>(R.id.textView_SaleJob).visibility = View.GONE
            }
        }
        /* CHECK XUSEALLOCDEP */
        when (this.getCmdGrp1()?.xMVar?.xUseAllocDepFlag) {
            "Y" -> {
                this.findViewById<XTextView>(R.id.textView_PrefixAllocateDepartment).visibility = View.VISIBLE
                this.findViewById<XTextView>(R.id.textView_AllocateDepartment).visibility = View.VISIBLE
            }
            else -> {
                this.findViewById<XTextView>(R.id.textView_PrefixAllocateDepartment).visibility = View.GONE
                this.findViewById<XTextView>(R.id.textView_AllocateDepartment).visibility = View.GONE
            }
        }
        /* CMD GROUP3 */
        this.cmdGrp3 {
            // Only the first header is shown. A document without one leaves the fields empty.
            val tRcv = this.mCmdGrp3?.tRcv?.firstOrNull()
            this.findViewById<XTextView>(R.id.textViewDateReceive).text = tRcv?.rcvDate.toDateFormat(format = "yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat(format = "dd/MM/yyyy")
            this.findViewById<XTextView>(R.id.textView_Warehouse).text = tRcv?.whIdXShow
            this.findViewById<XTextView>(R.id.textView_Remark).text = tRcv?.remark

            this.findViewById<XTextView>(R.id.textView_DocumentNo).text = tRcv?.rcvNo
            this.findViewById<XTextView>(R.id.textView_RefDocument).text = tRcv?.rcvOrdRefIdXShow

            this.findViewById<XTextView>(R.id.textView_AllocateDepartment).text = tRcv?.allocDepIdXShow
            this.findViewById<XTextView>(R.id.textView_SaleJob).text = tRcv?.saleJobIdXShow

            // setMenu, called below, sets the status widget again from the parsed type.
            this.findViewById<XStatus>(R.id.xStatus).setByNo(statusNo = tRcv?.cfmTyp)

            /* SET PRODUCT ADAPTER */
            this.setAdapter()

            /* SCROLL TO TOP */
            this.findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)

            /* SET MENU */
            this.setMenu()

            /* PREPARE VISIBLE PRODUCT OR PALLET */
            when (tRcv?.palletTypIdx) {
                // Regular receives hide the second total line. Pallet receives show it with the
                // pallet row count set in setAdapter. Any other type id leaves it unchanged.
                ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID.id -> {
                    this.findViewById<XTextView>(R.id.textView_Total).visibility = View.GONE
                }
                ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID.id -> {
                    this.findViewById<XTextView>(R.id.textView_Total).visibility = View.VISIBLE
                }
            }
        }
    }

    /* SAVE */

    private fun save() {
        /* CHANGE NEW STATUS */
        this.mCmdGrp3?.tRcv?.firstOrNull()?.cfmTyp = this.mNewCfmTyp

        /* SET CONTROL SESSION */
        this.cmdGrp3Session("TAG_API_CMD_GROUP3_FOR_SET_STATUS") {
            /* CALL COMMAND API */
            this.command {
                /* NEXT STEP */
                this.clearSessionAndNextStep()
            }
        }
    }

    /* SET ADAPTER */

    private fun setAdapter() {
        // The list and its labels depend on the header's pallet type. A missing or unknown type
        // leaves the list as it was.
        when (this.mCmdGrp3?.tRcv?.firstOrNull()?.palletTypIdx) {
            ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID.id -> {
                /* SET DATA */
                val mData = this.setData()
                /* SET PRODUCT LABEL AND COUNT LIST */
                val productLabel = "${this.getString(R.string.product_list)} ${mData.size} ${this.getString(R.string.list)}"
                this.findViewById<XTextView>(R.id.textView_PrefixTotal).text = productLabel
                /* PREPARE ADAPTER */
                when (this.findViewById<RecyclerView>(R.id.recyclerView).adapter != null) {
                    true -> {
                        // Reuses the adapter and only swaps its data, with removing turned off on
                        // this screen.
                        val adapter = this.findViewById<RecyclerView>(R.id.recyclerView).adapter
                        when (adapter) {
                            is ReceiveProdAdapter -> {
                                adapter.setData(mData)
                                adapter.setAllowRemove(false)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                    else -> {
                        /* Recycler View */
                        setLinearVertical(recyclerView = this.findViewById<RecyclerView>(R.id.recyclerView),
                                context = this,
                                isNestedScrollingEnabled = true)
                        /* Adapter */
                        val adapter = ReceiveProdAdapter(data = mData,
                                allowRemove = false)
                        /* Set Adapter */
                        this.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
                    }
                }
            }
            ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID.id -> {
                /* SET DATA */
                val mData = this.setDataPallet()
                /* SET PRODUCT LABEL AND COUNT LIST */
                val palletLabel = "${this.getString(R.string.total)} ${ReceiveSingleton.instance?.currentPageData?.rcvProd?.groupBy {
                    it?.tRcvProd?.palletId
                }?.size ?: 0} ${this.getString(R.string.pallet)}"
                // mData holds one entry per pallet, so this is the number of pallet rows.
                val productLabel = "${mData.size} ${this.getString(R.string.list)}"
                this.findViewById<XTextView>(R.id.textView_PrefixTotal).text = palletLabel
                this.findViewById<XTextView>(R.id.textView_Total).text = productLabel
                /* PREPARE ADAPTER */
                when (this.findViewById<RecyclerView>(R.id.recyclerView)?.adapter != null) {
                    true -> {
                        val adapter = this.findViewById<RecyclerView>(R.id.recyclerView)?.adapter
                        when (adapter) {
                            is ReceivePalletAdapter -> {
                                adapter.data = mData
                                adapter.allowRemove = false
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                    else -> {
                        /* Recycler View */
                        this.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                            setLinearVertical(recyclerView = this,
                                    context = this@ReceiveSummaryViewDocumentActivity,
                                    isNestedScrollingEnabled = true)
                        }
                        /* Adapter */
                        val adapter = ReceivePalletAdapter(data = mData,
                                allowRemove = false)
                        /* Set Adapter */
                        this.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                            this.adapter = adapter
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the saved rows in the page's shape, then groups them into one list item per
     * toKeyUomProduct key.
     */
    private fun setData(): ArrayList<ReceiveProdModel.Item> {
        val list = arrayListOf<ReceiveSingleton.ReceiveRcvProd>()
        val tRcvProd = this.mCmdGrp3?.tRcvProd
        val tRcvProdLot = this.mCmdGrp3?.tRcvProdLot
        tRcvProd.let { tRcvProds ->
            tRcvProds?.forEach { item ->
                val receiveRcvProd = ReceiveSingleton.ReceiveRcvProd().apply {
                    /* COPY PRODUCT THROUGH JSON */
                    val json = gsonCreate().toJson(item)
                    // Gson writes the row and reads it back into a new TRcvProd, so list items do
                    // not share objects with mCmdGrp3. A failed read leaves tRcvProd null.
                    this.tRcvProd = try {
                        gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcvProd::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // Lots are attached by matching rcvItem. A row with no lots keeps the default
                    // tRcvProdLot.
                    val filterRcvProd = tRcvProdLot?.filter { it.rcvItem == item.rcvItem }
                    if ((filterRcvProd?.size ?: 0) > 0) {
                        val filterRcvProdJson = gsonCreate().toJson(filterRcvProd)
                        val filterTRcvProdLot: Array<CmdGrp3Model.Response.TRcvProdLot>? = try {
                            gsonCreate().fromJson(filterRcvProdJson, Array<CmdGrp3Model.Response.TRcvProdLot>::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        val arrayList = arrayListOf<CmdGrp3Model.Response.TRcvProdLot>()
                        filterTRcvProdLot?.toCollection(arrayList)
                        this.tRcvProdLot = arrayList
                    }
                }
                list.add(receiveRcvProd)
            }
        }
        // For example, rows of one product and unit with quantities 2.0 and 3.5 give one item of
        // qty 5.5, with null quantities counted as 0. Lots A, B and A across those rows become
        // "A,B".
        return list.groupBy({ it.toKeyUomProduct() }, { it }).map {
            ReceiveProdModel.Item().also { item ->
                item.prodId = it.key.prodId
                item.uomId = it.key.uomId
                item.name = it.key.prodName
                item.qty = it.value.map { receiveRcvProd -> receiveRcvProd.tRcvProd?.rcvQty ?: 0.0 }.sum()
                // Locations and pallets are joined in row order, so a repeated value appears more
                // than once. Rows without a value are skipped.
                item.locations = it.value.mapNotNull { receiveRcvProd -> receiveRcvProd.tRcvProd?.locationIdXShow }.joinToString(separator = ",")
                item.pallets = it.value.mapNotNull { receiveRcvProd -> receiveRcvProd.tRcvProd?.palletIdXShow }.joinToString(separator = ",")
                /* DISTINCT LOTS OF THE GROUP */
                item.lots = it.value.asSequence()
                        .filter { receiveRcvProd -> !receiveRcvProd.tRcvProdLot.isNullOrEmpty() }
                        .mapNotNull { receiveRcvProd -> receiveRcvProd.tRcvProdLot?.mapNotNull { receiveRcvProdLot -> receiveRcvProdLot?.prodLotIdXShow } }
                        .flatten()
                        .groupBy { lots -> lots }
                        .mapNotNull { entry -> entry.key }
                        .joinToString(separator = ",")
                item.prodBarcode = it.key.prodBarcode
                // Formats the first row's itemNo as #,###.## with half-up rounding, so 1234.567
                // becomes 1,234.57. A null itemNo makes format throw, which gives an empty string.
                item.itemNo = try {
                    val df = DecimalFormat("#,###.##").also { format ->
                        format.roundingMode = RoundingMode.HALF_UP
                    }
                    df.format(it.value.firstOrNull()?.tRcvProd?.itemNo)
                } catch (e: Exception) {
                    ""
                }
                // The reference item number comes from the first row; the reference item itself is
                // part of the group key.
                item.rcvOrdRefItemNo = it.value.firstOrNull()?.tRcvProd?.rcvOrdRefItemNo
                item.rcvOrdRefItem = it.key.rcvOrdRefItem
            }
        }.let { result -> ArrayList(result) }
    }

    /**
     * Same row rebuild as setData, then one item per palletId, with qty counting distinct
     * products. For example, products 4, 4 and 6 on one pallet give 2. Rows with a null palletId
     * form one item.
     */
    private fun setDataPallet(): ArrayList<ReceivePalletModel.Item> {
        val list = arrayListOf<ReceiveSingleton.ReceiveRcvProd>()
        val tRcvProd = this.mCmdGrp3?.tRcvProd
        val tRcvProdLot = this.mCmdGrp3?.tRcvProdLot
        tRcvProd.let { tRcvProds ->
            tRcvProds?.forEach { item ->
                val receiveRcvProd = ReceiveSingleton.ReceiveRcvProd().apply {
                    /* COPY PRODUCT THROUGH JSON */
                    val json = gsonCreate().toJson(item)
                    this.tRcvProd = try {
                        gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcvProd::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    val filterRcvProd = tRcvProdLot?.filter { it.rcvItem == item.rcvItem }
                    if ((filterRcvProd?.size ?: 0) > 0) {
                        val filterRcvProdJson = gsonCreate().toJson(filterRcvProd)
                        val filterTRcvProdLot: Array<CmdGrp3Model.Response.TRcvProdLot>? = try {
                            gsonCreate().fromJson(filterRcvProdJson, Array<CmdGrp3Model.Response.TRcvProdLot>::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        val arrayList = arrayListOf<CmdGrp3Model.Response.TRcvProdLot>()
                        filterTRcvProdLot?.toCollection(arrayList)
                        this.tRcvProdLot = arrayList
                    }
                }
                list.add(receiveRcvProd)
            }
        }
        return list.groupBy { it.tRcvProd?.palletId }.map {
            ReceivePalletModel.Item().also { item ->
                item.palletId = it.key
                item.palletShow = it.value.firstOrNull()?.tRcvProd?.palletIdXShow
                item.qty = it.value.groupBy { row -> row.tRcvProd?.prodId }.size
                item.locationShow = it.value.firstOrNull()?.tRcvProd?.locationIdXShow
            }
        }.let { result -> ArrayList(result) }
    }

    /* MENU */

    private var mMenu: Menu? = null

    private fun setMenu() {
        // Everything is hidden first. Then only the transitions that getNewStatus returns for the
        // current status and confirming user are shown. mMenu is null until onCreateOptionsMenu
        // has run, and then only the buttons change.
        this.mMenu?.findItem(R.id.edit_receive)?.isVisible = false
        this.mMenu?.findItem(R.id.cancel_receive)?.isVisible = false
        this.mMenu?.findItem(R.id.confirm_receive)?.isVisible = false

        this.findViewById<XButton>(R.id.button_Confirm)?.visibility = View.GONE
        this.findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
        this.findViewById<XButton>(R.id.button_Save)?.visibility = View.GONE

        val tRcv = this.mCmdGrp3?.tRcv?.firstOrNull()
        val status = Status.fromNo(tRcv?.cfmTyp)
        this.findViewById<XStatus>(R.id.xStatus)?.setByType(statusType = status)

        val statusList = status?.getNewStatus(tRcv?.cfmUsrId)
        statusList?.forEach {
            when (it) {
                Status.Type.NEW -> {
                    this.findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
                }
                Status.Type.CONFIRM -> {
                    this.findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
                    this.mMenu?.findItem(R.id.confirm_receive)?.isVisible = true
                }
                Status.Type.REVISE -> {
                    this.mMenu?.findItem(R.id.edit_receive)?.isVisible = true
                }
                Status.Type.CANCEL -> {
                    this.mMenu?.findItem(R.id.cancel_receive)?.isVisible = true
                }
                Status.Type.RETURN -> {
                    this.findViewById<XButton>(R.id.button_Resend)?.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Keeps the menu so setMenu can toggle its items; the camera and scanner actions are
        // hidden on this screen.
        menuInflater.inflate(R.menu.menu_receive, menu)
        this.mMenu = menu
        /* PREPARE MENU */
        this.mMenu?.findItem(R.id.action_other)?.isVisible = true
        this.mMenu?.findItem(R.id.action_camera)?.isVisible = false
        this.mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    /* MENU CLICK LISTENER */

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        /* MENU OTHER */

        when (item.itemId) {
            // Menu actions only ask for confirmation. The status change starts from the dialog's
            // right button.
            R.id.edit_receive -> {
                /* DIALOG REVISE */
                val builder = AlertDialog2.Builder(header = "", message = this.getString(R.string.need_to_revise_the_document))
                builder.show(this@ReceiveSummaryViewDocumentActivity.supportFragmentManager, "TAG_DIALOG_REVISE")
            }
            R.id.cancel_receive -> {
                /* DIALOG CANCEL */
                val builder = AlertDialog2.Builder(header = "", message = this.getString(R.string.need_to_cancel_the_document))
                builder.show(this@ReceiveSummaryViewDocumentActivity.supportFragmentManager, "TAG_DIALOG_CANCEL")
            }
            R.id.confirm_receive -> {
                /* DIALOG CONFIRM */
                val builder = AlertDialog2.Builder(header = "", message = this.getString(R.string.need_to_confirm_the_document))
                builder.show(this@ReceiveSummaryViewDocumentActivity.supportFragmentManager, "TAG_DIALOG_CONFIRM")
            }
        }

        /* RETURN */

        return super.onOptionsItemSelected(item)
    }

    /* WIDGET EVENT */

    private fun setWidgetEvent() {
        // The buttons use the same dialog tags as the menu, so both paths end in
        // onAlertDialog2ButtonRightClick.
        this.findViewById<XButton>(R.id.button_Confirm).setOnXClickListener {
            /* DIALOG CONFIRM */
            val builder = AlertDialog2.Builder(header = "", message = this.getString(R.string.need_to_confirm_the_document))
            builder.show(this@ReceiveSummaryViewDocumentActivity.supportFragmentManager, "TAG_DIALOG_CONFIRM")
        }
        this.findViewById<XButton>(R.id.button_Resend).setOnXClickListener {
            /* DIALOG RETURN */
            val builder = AlertDialog2.Builder(header = "", message = this.getString(R.string.need_to_return_the_document))
            builder.show(this@ReceiveSummaryViewDocumentActivity.supportFragmentManager, "TAG_DIALOG_RETURN")
        }
        this.findViewById<XButton>(R.id.button_Save).setOnXClickListener {
            /* DIALOG SAVE */
            val builder = AlertDialog2.Builder(header = "", message = this.getString(R.string.need_to_save_the_document))
            builder.show(this@ReceiveSummaryViewDocumentActivity.supportFragmentManager, "TAG_DIALOG_SAVE")
        }
    }

    /* ALERT DIALOG CLICK LISTENER */

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_CONFIRM", "TAG_DIALOG_SAVE", "TAG_DIALOG_RETURN", "TAG_DIALOG_REVISE", "TAG_DIALOG_CANCEL" -> {
                // For example, the right button on TAG_DIALOG_REVISE sets REVISE.no, and save then
                // ends in gotoNextStep opening the editor.
                this.mNewCfmTyp = when (tag) {
                    "TAG_DIALOG_CONFIRM" -> Status.Type.CONFIRM.no
                    "TAG_DIALOG_SAVE" -> Status.Type.NEW.no
                    "TAG_DIALOG_RETURN" -> Status.Type.RETURN.no
                    "TAG_DIALOG_REVISE" -> Status.Type.REVISE.no
                    "TAG_DIALOG_CANCEL" -> Status.Type.CANCEL.no
                    else -> null
                }
                // The new status must be set before save, which sends it and later branches on it.
                this.save()
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    /* LIFE CYCLE */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setWidgetEvent and initial, which look up views in it.
        setContentView(R.layout.activity_receive_summary_view_document)

        /* SET TOOLBAR */
        setDefaultToolbar(title = this.getString(R.string.summary_receive_product))

        /* WIDGET EVENT */
        this.setWidgetEvent()

        // Data is loaded on a fresh start and again on recreation, where mCmdGrp3 and mNewCfmTyp
        // also come back through onRestoreInstanceState.
        this.initial()
    }
}
