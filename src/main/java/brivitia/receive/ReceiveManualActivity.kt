/*
 * Runs a receive-document entry screen. It loads a receive-type lookup and two command groups
 * through ReceiveDataLayer, shows the receive header from ReceiveSingleton's currentPageData in
 * the input widgets, and lists the received products and the pallets derived from them. All
 * working state lives in currentPageData, which lookups, dialogs and other screens read and write;
 * each onActivityResult branch copies a chosen value into tRcv and refreshes its widget or the
 * lists. Startup runs setReceiveType before getCmdGroup, so a receive type is selected before
 * setUiByConfig reaches setMode. Dialog and API-alert outcomes come back through listener methods
 * keyed by tag text, and saving goes through command.
 */
package brivitia.receive

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import kotlinx.android.synthetic.main.activity_receive_manual.*
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeReceive
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.pullRightPushLeft
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XInputText
import brivitia.common.widget.status.Status
import brivitia.receive.R
import brivitia.receive.adapter.ReceivePalletAdapter
import brivitia.receive.adapter.ReceiveProdAdapter
import brivitia.receive.dialog.RcvOrdRefTypIdxDialogFragment
import brivitia.receive.lookup.AllocDepLookupActivity
import brivitia.receive.lookup.LocationLookupActivity
import brivitia.receive.lookup.PalletLookupActivity
import brivitia.receive.lookup.ProdLookupActivity
import brivitia.receive.lookup.RcvOrdRefLookupActivity
import brivitia.receive.lookup.SaleJobLookupActivity
import brivitia.receive.lookup.WarehouseLookupActivity
import brivitia.receive.singleton.ReceiveDataLayer
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.Module
import brivitia.receiveapi.ReceivePalletModel
import brivitia.receiveapi.ReceiveProdModel
import java.util.UUID

private const val SS_MAIN_RCV_ORD_REF_ID = "SS_MAIN_RCV_ORD_REF_ID"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_ITEM_PALLET_DELETE = "SS_ITEM_PALLET_DELETE"

/**
 * Request codes passed to start(...) for each child screen and matched again in onActivityResult,
 * so every value must stay distinct.
 */
private const val REQ_WAREHOUSE_LOOKUP = 1
private const val REQ_RCV_ORD_REF_LOOKUP = 2
private const val REQ_PROD_LOOKUP = 3
private const val REQ_PROD_SUMMARY = 4
private const val REQ_EDIT_PRODUCT = 5
private const val REQ_DOCUMENT_LIST = 6
private const val REQ_ALLOCATE_DEPARTMENT_LOOKUP = 7
private const val REQ_SALE_JOB_LOOKUP = 8
private const val REQ_LOCATION_LOOKUP = 9
private const val REQ_PALLET_LOOKUP = 10

/**
 * Dialog tags: the listener methods below switch on the same tag text each dialog was shown with.
 */
private const val TAG_DIALOG_CONFIRM_PULL_DATA = "TAG_DIALOG_CONFIRM_PULL_DATA"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM_PRODUCT = "TAG_DIALOG_DELETE_ITEM_PRODUCT"
private const val TAG_DIALOG_DELETE_ITEM_PALLET = "TAG_DIALOG_DELETE_ITEM_PALLET"
private const val TAG_DOCUMENT_REFERENCE_TYPE_DIALOG = "TAG_DOCUMENT_REFERENCE_TYPE_DIALOG"

/**
 * Tags passed with each ReceiveDataLayer call, so the API-alert callbacks know which request
 * failed and what to retry or close.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND = "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND"
private const val TAG_API_LOOKUP_T_RCV_PALLET_TYP_IDX = "TAG_API_LOOKUP_T_RCV_PALLET_TYP_IDX"

/**
 * Implements the dialog and API-alert listener interfaces so every popup opened here reports back
 * to this activity, routed by its tag.
 */
class ReceiveManualActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
                               AlertDialog2.Listener.OnButtonClick , AlertIntervalDialog.Listener.OnDialogDismiss,
                               RcvOrdRefTypIdxDialogFragment.OnCommitClickListener {

    /**
     * Row waiting for delete confirmation. It is set by the remove icon, used by the right button
     * and cleared by the left button or cancel. It is kept in the instance state so a pending
     * confirmation survives recreation.
     */
    private var itemPalletDelete: ReceivePalletModel.Item? = null
    private var itemProductDelete: ReceiveProdModel.Item? = null
    /**
     * Last reference document chosen in the lookup. It is passed back to RcvOrdRefLookupActivity
     * as the current selection and kept across recreation.
     */
    private var mMainRcvOrdRefId: Int? = null
    /**
     * Copy flag of the last command call, kept so a connection-lost retry repeats the same kind of
     * save. "Y" is the pull-data save that reloads afterwards.
     */
    private var mCommandCopyBtn: String? = null
    private var mMenu: Menu? = null

    /**
     * Fills the header widgets from the page's receive.tRcv, or from the first tRcv of command
     * group 3 when the page has none. The chosen object is written back into receive.tRcv so later
     * edits and the save act on one instance. It is internal because the command-group callbacks
     * call it after loading.
     */
    internal fun bindDataCmdGroup() {

        var response = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv

        // On a fresh page receive.tRcv can still be null while group 3 already holds the default
        // header.
        if (response == null) {
            response =
                ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcv?.firstOrNull()
        }

        response?.let {  items ->
            datePicker_Receive.date = items.rcvDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            // whName is kept separately on the page as well as in tRcv, with null turned into an
            // empty string.
            ReceiveSingleton.getInstance()?.currentPageData?.whName = items.whIdXShow ?: ""
            inputText_Warehouse.text = items.whIdXShow
            ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv = items
            inputText_ReferenceDocumentNo.text = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvOrdRefIdXShow
            inputText_DocumentNo.text = items.rcvNo
            inputText_Allocate_Department.text = items.allocDepIdXShow
            inputText_Sale_Job.text = items.saleJobIdXShow
            inputText_Remark.text = items.remark ?: ""
            // Selecting by palletTypIdx keeps the dropdown in line with the saved receive type.
            dropDown_ReceiveType.selectedById(items.palletTypIdx)
        }

        // Pulling data needs a reference document. The button is read-only while rcvOrdRefId is
        // null, and also while there is no page or header.
        btnPullData.setReadOnly(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvOrdRefId == null)
    }

    /**
     * Saves the document through ReceiveDataLayer.command with the confirm type taken from group
     * 3. When showDialog is set, it closes the progress and shows a success dialog with the new
     * rcvNo; dismissing that dialog finishes the flow. onNext then receives the returned rcvId,
     * which is null when the response has no tRcv.
     */
    private fun command(
        showDialog: Boolean = true,
        copyBtn: String? = null,
        onNext: (pointId: Int?) -> Unit
    ) {

        // Falls back to Status.Type.CONFIRM.no when group 3 or its first tRcv is absent.
        val cfmTyp =
        ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcv?.firstOrNull()?.cfmTyp
            ?: Status.Type.CONFIRM.no

        showLoadingProgress(this, supportFragmentManager)

        // Stored before the call so a connection-lost retry under TAG_API_COMMAND can rebuild the
        // same call.
        mCommandCopyBtn = copyBtn
        ReceiveDataLayer(this).command(cfmTyp, "TAG_API_COMMAND", copyBtn) { response, _ ->
            val rcv = response?.tRcv?.firstOrNull()
            // In the pull path showDialog is false, so the progress stays up. It is closed by
            // ReceiveManualActivityCmdGrp3Callback once getCmdGroup reloads the document by its
            // returned id.
            if (showDialog) {
                dismissLoadingProgress(this, supportFragmentManager)
                AlertIntervalDialog.Builder("", getString(R.string.receive_successfully), rcv?.rcvNo ?: "")
                    .setImageTop(R.drawable.success)
                    .show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
            }
            onNext(rcv?.rcvId)
        }
    }

    /**
     * Loads or rebinds the header. A non-null pointId reloads that saved document through groups 1
     * and 3. Otherwise the cached groups are reused: when a reference document is set, its on-hand
     * lookup is refreshed before binding. In edit mode with no pointId the cached path is taken
     * even if the groups are null.
     */
    private fun getCmdGroup(pointId: Int? = null) {

        val currentPageData = ReceiveSingleton.getInstance()?.currentPageData
        // A new document without loaded command groups has to fetch them first
        if (pointId != null || (currentPageData?.isEdit == false
                    && (ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3 == null
                    || ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1 == null))) {
            // After a pull the progress from command is still showing, so a second one is not
            // opened.
            if (pointId == null) {
                showLoadingProgress(this, supportFragmentManager)
            }
            // Group 1 is fetched before group 3, and nothing is bound until both have returned;
            // ReceiveManualActivityCmdGrp3Callback stores group 3 on the page and ends the progress.
            ReceiveDataLayer(this).getCmdGrp1("TAG_API_CMD_GRP_1", ReceiveManualActivityCmdGrp1Callback(this, pointId))
        } else {
            // The on-hand data of the reference document is fetched again before the header is
            // bound.
            if (ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvOrdRefId != null) {
                ReceiveDataLayer(this).vLookupOnhandAll("TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND") {
                    bindDataCmdGroup()
                }
            } else {
                bindDataCmdGroup()
            }
            // Runs at once, not after the lookup callback, so visibility and mode are set before
            // the header values arrive.
            setUiByConfig()
        }
    }

    /**
     * Page key that newInstance put into the intent. It is an empty string if the extra is
     * missing.
     */
    private fun getPageKey(): String {
        return intent?.getStringExtra(EXT_PAGE_KEY) ?: ""
    }

    /**
     * The receive-type lookup must finish and select a dropdown value before the command groups
     * load, because setUiByConfig ends in setMode, which reads dropDown_ReceiveType.
     */
    private fun initial() {

        setReceiveType {

            // Get CmdGroup
            getCmdGroup()

        }
    }

    /**
     * Builds both lists on the first call and afterwards only swaps in fresh data, so it can run
     * after every lookup, edit or delete. Product rows are the ReceiveLogic summary; pallet rows
     * are derived from the same rcvProd list by setDataPallet. It is public because
     * ReceiveManualActivityCmdGrp3Callback calls it.
     */
    fun setAdapter() {

        val receiveProd = setData()

        if (inputItemProduct.recyclerView?.adapter == null) {

            inputItemProduct.recyclerView?.setLinearVertical(this, true)
            val adapter = ReceiveProdAdapter(receiveProd).apply {
                // Only remembers the row and asks for confirmation. The removal happens in
                // onAlertDialog2ButtonRightClick under TAG_DIALOG_DELETE_ITEM_PRODUCT.
                setOnItemRemoveListener { _, item ->
                    itemProductDelete = item
                    AlertDialog2.Builder().apply {
                        this.setIsCancelable(false)
                        this.setMessage(getString(R.string.do_you_want_to_delete_item))
                        this.setButtonRightText(getString(R.string.ok))
                        this.setButtonLeftText(getString(R.string.cancel))
                        this.show(supportFragmentManager,
                        "TAG_DIALOG_DELETE_ITEM_PRODUCT") }
                }

                setOnItemClickListener { _, item ->

                    val rcvProd = ReceiveLogic().getRcvProd(item)
                    if ((rcvProd?.size ?: 0) > 0) {

                        // A single entry with at most one lot opens ReceiveAddDetailActivity
                        // directly, passing the entry as JSON. Anything else opens
                        // ReceiveDetailActivity on the first entry, for example one entry with 2
                        // lots or two entries. Both return under REQ_EDIT_PRODUCT, which redraws
                        // the lists.
                        if (rcvProd != null && rcvProd.size == 1 && (rcvProd[0]?.tRcvProdLot?.size ?: 0) <= 1){

                            ReceiveAddDetailActivity.newInstance(this@ReceiveManualActivity,
                                gsonCreate().toJson(rcvProd[0])
                            )
                                .start(this@ReceiveManualActivity, REQ_EDIT_PRODUCT)
                        } else {
                            val intent =
                                ReceiveDetailActivity.newInstance(this@ReceiveManualActivity,
                                rcvProd?.get(0))
                            intent.start(this@ReceiveManualActivity, REQ_EDIT_PRODUCT)}
                        }
                }
            }

            inputItemProduct.recyclerView?.adapter = adapter

        } else {
            (inputItemProduct.recyclerView?.adapter as? ReceiveProdAdapter)?.run {
                setData(receiveProd)
                notifyDataSetChanged()
            }
        }

        // The footer counts summary rows, not rcvProd entries.
        inputItemProduct.setFooterRightText("${getString(R.string.sum)} ${receiveProd.size} ${getString(R.string.list)}")

        val receivePallet = setDataPallet()

        if (inputItemPallet.recyclerView?.adapter == null) {

            inputItemPallet.recyclerView?.setLinearVertical(this, true)
            val adapter = ReceivePalletAdapter(receivePallet).apply {
                // Same confirm-first pattern as the product list; the delete runs under
                // TAG_DIALOG_DELETE_ITEM_PALLET.
                setOnItemRemoveListener { _, item ->
                    itemPalletDelete = item

                    AlertDialog2.Builder().apply {
                        this.setIsCancelable(false)
                        this.setMessage(getString(R.string.do_you_want_to_delete_item))
                        this.setButtonRightText(getString(R.string.ok))
                        this.setButtonLeftText(getString(R.string.cancel))
                        this.show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_PALLET") }
                }
            }
            inputItemPallet.recyclerView?.adapter = adapter

        } else {
            (inputItemPallet.recyclerView?.adapter as? ReceivePalletAdapter)?.run {
                data = receivePallet
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Copies the product summary into a new list. A null summary gives an empty list, so the
     * adapter always receives a list.
     */
    private fun setData(): ArrayList<ReceiveProdModel.Item> {
        val data = arrayListOf<ReceiveProdModel.Item>()
        ReceiveLogic().getSummaryOfProduct()?.let {
            data.addAll(it)
        }
        return data
    }

    /**
     * Adds each cached receive-type row to the dropdown as an id with its display text.
     */
    private fun setDataDropDownReceiveType() {

        ReceiveSingleton.getInstance()?.currentPageData?.dataReceiveType?.let { dataList ->
            dataList.forEach { response ->
                dropDown_ReceiveType?.addItem(response.palletTypIdx, response.palletTypIdxXShow)
            }
        }
    }

    /**
     * Derives one pallet row per distinct palletId in rcvProd; a null palletId forms a group of
     * its own. Display text and location come from the group's first entry, and qty counts
     * distinct prodIds, not entries. Example: entries (pallet 7, prod 1), (7, 1), (7, 2), (9, 3)
     * give pallet 7 with qty 2 and pallet 9 with qty 1.
     */
    private fun setDataPallet(): ArrayList<ReceivePalletModel.Item> {

       val dataList = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.let { items ->

            items.groupBy { it?.tRcvProd?.palletId }.map {
                ReceivePalletModel.Item().apply {
                    this.palletId = it.key
                    this.palletShow = it.value.firstOrNull()?.tRcvProd?.palletIdXShow
                    this.qty = it.value.groupBy { rcv -> rcv?.tRcvProd?.prodId }.size
                    this.locationShow = it.value.firstOrNull()?.tRcvProd?.locationIdXShow
                }
            }
        }

        val data = arrayListOf<ReceivePalletModel.Item>()

        dataList?.let {
            data.addAll(it)
        }
        return data
    }

    /**
     * Maps the dropdown value to a ReceiveType, stores it with the raw palletTypIdx, and switches
     * the layout. Any value other than the pallet id counts as regular.
     */
    private fun setMode() {

        ReceiveSingleton.getInstance()?.currentPageData?.run {
            val type = dropDown_ReceiveType.value
            // The regular id and any unknown or null value both end up as
            // RECEIVE_PRODUCT_REGULAR_ID.
            receiveType = if (type == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID.id) {
                ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID
            } else if (type == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID.id) {
                ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID
            } else {
                ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID
            }
        }

        // The raw dropdown value is saved into the header so it is sent with the document.
        ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.palletTypIdx = dropDown_ReceiveType.value

        val mode = ReceiveSingleton.getInstance()?.currentPageData?.receiveType
        // Pallet mode marks the reference document as required, shows the pallet list instead of
        // the product list, and shows location only when group 1's xUseLocationFlag is "Y".
        if (mode == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID) {
            inputText_ReferenceDocumentNo.requireText = getString(R.string.star)
            inputItemProduct.setVisibility(View.GONE)
            inputItemPallet.setVisibility(View.VISIBLE)

            val show = ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1?.xMVar?.xUseLocationFlag
            if (show == "Y") {
                inputText_Location.visibility = View.VISIBLE
            } else {
                inputText_Location.visibility = View.GONE
            }

        } else {
            // Regular mode clears the required mark and hides both the pallet list and location.
            inputText_ReferenceDocumentNo.requireText = ""
            inputItemProduct.visibility = View.VISIBLE
            inputItemPallet.visibility = View.GONE
            inputText_Location.visibility = View.GONE

        }
    }

    /**
     * Makes sure the receive-type list exists, fetching it only when the page has none cached. It
     * then fills the dropdown, selects the saved palletTypIdx or else the first lookup row, and
     * finally runs the continuation. The continuation runs only after the fetch returns, so
     * anything depending on the dropdown waits for it.
     */
    private fun setReceiveType(function: () -> Unit) {

        if (ReceiveSingleton.getInstance()?.currentPageData?.dataReceiveType == null) {
            ReceiveDataLayer(this).getLookupTRcvPalletTypIdx("TAG_API_LOOKUP_T_RCV_PALLET_TYP_IDX") { items ->
            ReceiveSingleton.getInstance()?.currentPageData?.dataReceiveType = items
            setDataDropDownReceiveType()
            // On the first fetch the page's receiveType is seeded from the first lookup row, using
            // the same mapping as setMode.
            val palletType = ReceiveSingleton.getInstance()?.currentPageData?.dataReceiveType?.firstOrNull()?.palletTypIdx
            ReceiveSingleton.getInstance()?.currentPageData?.receiveType =  if (palletType == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID.id) {
                    ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID
                } else if (palletType == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID.id) {
                    ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID
                } else { ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_REGULAR_ID }

            // A header loaded earlier keeps its own type; only an empty one takes the first row as
            // default.
            val savedPalletType = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.palletTypIdx
            if (savedPalletType != null) dropDown_ReceiveType?.selectedById(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.palletTypIdx)
            else dropDown_ReceiveType?.selectedById(ReceiveSingleton.getInstance()?.currentPageData?.dataReceiveType?.firstOrNull()?.palletTypIdx)

            function()
            }
        } else {
            setDataDropDownReceiveType()

            val savedPalletType = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.palletTypIdx
            if (savedPalletType != null)  dropDown_ReceiveType?.selectedById(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.palletTypIdx)
            else dropDown_ReceiveType?.selectedById(ReceiveSingleton.getInstance()?.currentPageData?.dataReceiveType?.firstOrNull()?.palletTypIdx)

            function()
        }
    }

    /**
     * Applies command-group-1 settings and does nothing until group 1 is loaded. It ends with
     * setMode so the list and location visibility follow the current dropdown.
     */
    fun setUiByConfig() {
        ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1?.let {

            // runNoFlag "N" means the document number is typed by hand and required. Any other
            // value makes the field read-only with an auto-create hint.
            if (ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1?.xMDepObj?.runNoFlag == "N") {
                inputText_DocumentNo.requireText = getString(R.string.star)
            } else {
                inputText_DocumentNo.requireText = ""
                inputText_DocumentNo.hint = getString(R.string.create_auto)
                inputText_DocumentNo.setReadOnly(true)
            }

            // Sale job and allocate department are visible only when their group 1 flag is exactly
            // "Y".
            inputText_Sale_Job.visibility = if (ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1?.xMVar?.xUseSaleJobFlag == "Y") View.VISIBLE else View .GONE
            inputText_Allocate_Department.visibility = if (ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1?.xMVar?.xUseAllocDepFlag == "Y") View.VISIBLE else View .GONE

            setMode()
        }
    }

     /**
      * Wires every widget once from onCreate. Each lookup is started with group 1, the current id
      * as preselection and the receive module id. It is answered in onActivityResult under its
      * request code.
      */
     private fun setWidgetEvent() {
        inputText_Warehouse.setOnXClickOnlyClickListener {
            WarehouseLookupActivity.newInstance(
                this@ReceiveManualActivity,
                ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1,
                ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whId, Module.RECEIVE.id
            )
                .start(this@ReceiveManualActivity, REQ_WAREHOUSE_LOOKUP)
        }

        inputText_Allocate_Department.setOnXClickOnlyClickListener {
            AllocDepLookupActivity.newInstance(
                this@ReceiveManualActivity,
                ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1,
                ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.allocDepId, Module.RECEIVE.id
            )
                .start(this@ReceiveManualActivity, REQ_ALLOCATE_DEPARTMENT_LOOKUP)
        }

        inputText_Sale_Job.setOnXClickOnlyClickListener {
            SaleJobLookupActivity.newInstance(
                this@ReceiveManualActivity,
                ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1,
                ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.saleJobId, Module.RECEIVE.id
            )
                .start(this@ReceiveManualActivity, REQ_SALE_JOB_LOOKUP)
        }

        inputText_ReferenceDocumentNo.setOnXClickOnlyClickListener {

            // A reference document can only be chosen after a warehouse; a missing or non-positive
            // whId shows a prompt instead. A valid warehouse opens a type picker first, and its
            // confirm opens the actual lookup.
            if ( (ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whId ?: 0) <= 0) {

                AlertIntervalDialog.Builder()
                    .setMessage("${getString(R.string.please_specify)} ${getString(R.string.warehouse)}")
                    .show(supportFragmentManager)

            } else {

                RcvOrdRefTypIdxDialogFragment.newInstance(ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1,Module.RECEIVE.id)
                    .show(supportFragmentManager, "TAG_DOCUMENT_REFERENCE_TYPE_DIALOG")
            }
        }

        inputItemProduct.setOnXClickListener {

            // The product lookup is scoped to the header's warehouse id.
            ProdLookupActivity.newInstance(
                this@ReceiveManualActivity,
                ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1,
                ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whId, Module.RECEIVE.id
            )
                .start(this@ReceiveManualActivity, REQ_PROD_LOOKUP)
        }

        inputItemPallet.setOnXClickListener {

            PalletLookupActivity.newInstance(
                this@ReceiveManualActivity,
                ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1, Module.RECEIVE.id
            )
                .start(this@ReceiveManualActivity, REQ_PALLET_LOOKUP)
        }

        inputText_Location.setOnXClickOnlyClickListener {

            LocationLookupActivity.newInstance(
                this@ReceiveManualActivity,
                ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1,
                ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.locationId, Module.RECEIVE.id
            )
                .start(this@ReceiveManualActivity, REQ_LOCATION_LOOKUP)
        }

        // Changing the receive type re-runs setMode, which also writes the new palletTypIdx into
        // the header.
        dropDown_ReceiveType.setOnXDropdownValueChangedListener {

            setMode()
        }

        // Switching to barcode entry saves the scan mode on the app object and opens the scan
        // screen with this page key. This screen then finishes.
        buttonSwitchBarcode.setOnXClickListener {

            XApp.getInstance()?.receive?.modeReceive = ModeReceive.Scan
            XApp.updateReceive()
            ReceiveScanActivity.newInstance(this@ReceiveManualActivity, getPageKey()).start(this@ReceiveManualActivity)
            finish()
            pullRightPushLeft(this@ReceiveManualActivity)

        }

        buttonNext.setOnXClickListener {
            if (validate()) {
                ReceiveSummaryActivity.newInstance(this).start(this, REQ_PROD_SUMMARY)
            }
        }

        inputText_Remark.setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editTable: Editable?) {
                // The remark is written to the header on every change, so no save path has to read
                // the field.
                ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.remark = inputText_Remark.text
            }
        })

        // Only asks for confirmation; the pull itself runs in onAlertDialog2ButtonRightClick under
        // TAG_DIALOG_CONFIRM_PULL_DATA.
        btnPullData.setOnXClickListener {
            AlertDialog2.Builder(
                null,
                getString(R.string.confirmTransaction),
                getString(R.string.cancel),
                getString(R.string.confirm),
                false
            ).show(supportFragmentManager, "TAG_DIALOG_CONFIRM_PULL_DATA")
        }
    }

    /**
     * Copies the picked date into the header even when validation then fails. It checks for at
     * least one rcvProd entry and then for a document number when one is required. A later failure
     * overwrites the earlier message, so for an empty list and an empty required number only the
     * number prompt appears.
     */
    private fun validate(): Boolean {

    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvDate = datePicker_Receive.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

    var valid = true
    var message = ""

      if ((ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.size ?: 0) <= 0) {
        valid = false
        message = getString(R.string.please_specify_product)
      }

      val textReq = inputText_DocumentNo.requireText
      val text = inputText_DocumentNo.text
      // A non-empty requireText is what marks the number as required; setUiByConfig sets it to the
      // star text only when runNoFlag is "N".
      if (textReq != null && (textReq.isNotEmpty() == true) && text != null && text.isEmpty()) {
        valid = false
        message = "${getString(R.string.please_specify)} ${inputText_DocumentNo.headerText}"
      } else {
        // The typed number is copied to the header whenever the required-number check passes, even
        // if the product check failed.
        ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvNo = inputText_DocumentNo.text
      }

      if (!valid) {
        AlertIntervalDialog.Builder().setMessage(message).show(supportFragmentManager)
      }

      return valid
    }

    /**
     * Lookup results are applied only on RESULT_OK. The product lookup, summary, edit and pallet
     * lookup screens redraw the lists from the shared page data whatever the result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_WAREHOUSE_LOOKUP -> {
                if (resultCode == Activity.RESULT_OK) {

                        val whId = data?.getIntOrNull("EXT_WH_ID")
                        val whCode = data?.getStringExtra("EXT_WH_CODE")
                        val whName = data?.getStringExtra("EXT_WH_NAME")

                        ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whId = whId
                        // The warehouse shows as code and name joined by a space, for example code
                        // W01 and name Main give "W01 Main", in the header, on the page and in the
                        // field.
                        ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.whIdXShow = "$whCode $whName"
                        ReceiveSingleton.getInstance()?.currentPageData?.whName = "$whCode $whName"
                        inputText_Warehouse?.text = "$whCode $whName"
                    }
            }

            REQ_RCV_ORD_REF_LOOKUP -> {

                if (resultCode == Activity.RESULT_OK) {

                    val rcvOrdRefId = data?.getIntOrNull("EXT_TRACK_REF_ID")
                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvOrdRefId = rcvOrdRefId
                    // Remembered so the next reference lookup opens with this document
                    // preselected.
                    mMainRcvOrdRefId = rcvOrdRefId

                    val rcvOrdRefNo = data?.getStringExtra("EXT_TRACK_REF_NO") ?: ""
                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvOrdRefIdXShow = rcvOrdRefNo

                    // Once the on-hand lookup for the new reference returns, every existing
                    // rcvProd entry is dropped, then the header and lists are redrawn.
                    ReceiveDataLayer(this).vLookupOnhandAll("TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND") {
                        ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.clear()
                        bindDataCmdGroup()
                        setAdapter()
                    }
                }
            }

            REQ_PROD_LOOKUP -> {
                setAdapter()
            }

            REQ_PROD_SUMMARY -> {
                setAdapter()
            }

            REQ_EDIT_PRODUCT -> {
                setAdapter()
            }

            REQ_DOCUMENT_LIST -> {
                // Coming back from the document list re-applies the layout for the current receive
                // type.
                setMode()
            }

            REQ_ALLOCATE_DEPARTMENT_LOOKUP -> {

                if (resultCode == Activity.RESULT_OK) {

                    val depId = data?.getIntOrNull("EXT_DEP_ID")
                    val depCode = data?.getStringExtra("EXT_DEP_CODE")
                    val depName = data?.getStringExtra("EXT_DEP_NAME")

                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.allocDepId = depId
                    // The department name fills both the display and the name fields of the
                    // header.
                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.allocDepIdXShow = depName
                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.allocDepName = depName
                    inputText_Allocate_Department.text = "$depName"
                }
            }

            REQ_SALE_JOB_LOOKUP -> {

                if (resultCode == Activity.RESULT_OK) {

                    val saleJobId = data?.getIntOrNull("EXT_SALE_JOB_ID")
                    val saleJobNo = data?.getStringExtra("EXT_SALE_JOB_NO")
                    val saleJobDesc = data?.getStringExtra("EXT_SALE_JOB_DESC")

                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.saleJobId = saleJobId
                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.saleJobDesc = saleJobDesc
                    // The job number is what the field shows; the description is stored
                    // separately.
                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.saleJobIdXShow = saleJobNo
                    inputText_Sale_Job.text = "$saleJobNo"
                }
            }

            REQ_LOCATION_LOOKUP -> {

                if (resultCode == Activity.RESULT_OK) {

                    val locationId = data?.getIntOrNull("EXT_LOCATION_ID")
                    val locationCode = data?.getStringExtra("EXT_LOCATION_CODE")
                    val locationDesc = data?.getStringExtra("EXT_LOCATION_NAME")

                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.locationId =  locationId
                    // Only the location code is shown; the name extra is read but not stored.
                    ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.locationIdXShow = locationCode
                    inputText_Location.text = "$locationCode"
                }
            }

            REQ_PALLET_LOOKUP -> {
                setAdapter()
            }
        }
    }

    /**
     * The left button cancels a pending delete. On the back-pressed prompt it means "not save" and
     * leaves without saving.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_PRODUCT" -> {
                itemProductDelete = null
            }

            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                finish()
            }

            "TAG_DIALOG_DELETE_ITEM_PALLET" -> {
                itemPalletDelete = null
            }
        }
    }

    /**
     * Right button: confirms a delete, saves on leaving, or starts a pull, depending on the tag.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_PRODUCT" -> {

                // Nothing happens when the pending row no longer maps to any entry.
                val rcvProd = ReceiveLogic().getRcvProd(itemProductDelete) ?: return

                ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.removeAll(rcvProd)
                // Entries with an xsysId are queued in rcvProdDelete; entries without one are
                // simply dropped from rcvProd.
                rcvProd.forEach { item ->
                    if (item?.tRcvProd?.xsysId != null) {
                        ReceiveSingleton.getInstance()?.currentPageData?.rcvProdDelete?.add(item)
                    }
                }

                setAdapter()
            }

            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                // Copies the date and number into the header without running validate, then saves
                // with the success dialog.
                ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvDate = datePicker_Receive.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv?.rcvNo = inputText_DocumentNo.text
                command { }
            }

            "TAG_DIALOG_DELETE_ITEM_PALLET" -> {
                val rcvPallet: ReceivePalletModel.Item? = itemPalletDelete
                // Removes all entries of the pallet through ReceiveLogic, then redraws both lists.
                ReceiveLogic().deletePalletRcv(rcvPallet?.palletId)
                setAdapter()
            }

            "TAG_DIALOG_CONFIRM_PULL_DATA" -> {
                // A pull empties the product entries and saves with copy flag "Y" and no success
                // dialog. It then reloads the saved document by its returned rcvId.
                ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.clear()
                command(false, "Y") { getCmdGroup(it) }
            }
        }
    }

    /**
     * Closing a delete prompt without a button clears the pending row, like the left button; only
     * the two delete tags are handled here.
     */
    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_PRODUCT" -> {itemProductDelete = null}
            "TAG_DIALOG_DELETE_ITEM_PALLET" -> {itemPalletDelete = null}
        }
    }

    /**
     * Dismissing the save-success dialog ends the flow through finishAll, whose outcome arrives in
     * onFinishAll.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag){

            "TAG_DIALOG_SAVE_SUCCESS" -> { finishAll() }

        }
    }

    /**
     * A failed load of either command group closes the screen, since setUiByConfig needs group 1
     * to configure the fields.
     */
    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag) {
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3" -> finish()
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when(tag) {
            "TAG_API_CMD_GRP_3",
            "TAG_API_CMD_GRP_1" -> finish()

            "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND" -> {
                // Giving up on the reference on-hand lookup clears the reference document data
                // through ReceiveDataLayer.
                ReceiveDataLayer(this).clearDocumentRefReceive { }
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retry branch: each tag repeats its own request.
        when(tag) {
            "TAG_API_CMD_GRP_3",
            "TAG_API_CMD_GRP_1" ->  getCmdGroup()
            "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND" -> {

                ReceiveDataLayer(this).vLookupOnhandAll("TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND") {
                    bindDataCmdGroup()
                }
            }
            "TAG_API_COMMAND" -> {
                // Repeats the last save with the same copy flag: a pull retry again reloads by id,
                // a plain save again shows the success dialog.
                if (mCommandCopyBtn == "Y") command(false, "Y") { getCmdGroup(it) } else command { }
            }

            "TAG_API_LOOKUP_T_RCV_PALLET_TYP_IDX" -> {initial()}
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag) {

            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3" -> {finish()}
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {

        // With no product entries the screen just closes.
        val size = ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.size ?: 0
        if (size > 0) {
            // Products on a document with no rcvId in group 3 trigger a save prompt, and the
            // screen stays open until the user answers.
            if (ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3?.tRcv?.firstOrNull()?.rcvId == null) {
                AlertDialog2.Builder(
                    getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save),
                    getString(R.string.save),
                    true
                ).show(supportFragmentManager, "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE")

                return
            } else {
                // For a document that already has an rcvId, the session tied to group 3 is cleared
                // before leaving.
                Session(this).apply { this.clear(ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp3) }

            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_manual)

        setDefaultToolbar(getString(R.string.receive_product))

        setWidgetEvent()

        // initial runs only on a fresh start. After recreation the page data in ReceiveSingleton
        // is still there, and only the lists below are rebuilt from it.
        if (savedInstanceState == null) {
            initial()
        }

        setAdapter()
        scrollView.smoothScrollTo(0, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_receive, menu)
        mMenu = menu
        // action_other is shown only for a new document (isEdit false); it is hidden when the page
        // or isEdit is absent.
        menu?.findItem(R.id.action_other)?.let { item ->
            item.isVisible = ReceiveSingleton.getInstance()?.currentPageData?.isEdit?.not() ?: false
        }
        mMenu?.findItem(R.id.action_camera)?.isVisible = false
        mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        mMenu?.findItem(R.id.receive_list)?.isVisible = true

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * A finish-all carrying BASE_FINISH_ALL_TO_NEW_DOC = true on a non-edit page resets this
     * screen in place for the next document. Any other case clears the page's control session,
     * pops the page and hands over to the base implementation.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {

        val booleanOrNull = data.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC")
        if (booleanOrNull == true) {

            if (ReceiveSingleton.getInstance()?.currentPageData?.isEdit != true) {

                ReceiveSingleton.getInstance()?.clearBeforeReceive()
                // After the reset the current page is tagged again with this screen's key, so
                // later lookups of the page by key still match.
                ReceiveSingleton.getInstance()?.currentPageData?.index = getPageKey()

                // The typed number is emptied explicitly, since the field is not bound again until
                // the command groups return.
                inputText_DocumentNo.text = ""
                setAdapter()
                getCmdGroup()
                return
            }
        }

        Session(this).apply {this.clear(ReceiveSingleton.getInstance()?.currentPageData?.controlSession)}
        ReceiveSingleton.getInstance()?.popPage()
        super.onFinishAll(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The document list result returns as REQ_DOCUMENT_LIST, which re-applies setMode.
        if (item.itemId == R.id.receive_list) {
            ReceiveListingActivity::class.java.start(
                this, REQ_DOCUMENT_LIST
            )
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRcvOrdRefTypIdxCancelClick(
        v: View?,
        tag: String?,
        dialog: RcvOrdRefTypIdxDialogFragment?
    ) {
        dialog?.dismissAllowingStateLoss()
    }

    override fun onRcvOrdRefTypIdxConfirmClick(
        v: View?,
        tag: String?,
        dialog: RcvOrdRefTypIdxDialogFragment?
    ) {
        when (tag) {

            "TAG_DOCUMENT_REFERENCE_TYPE_DIALOG" -> {

                // The type dialog is closed first, then the reference lookup opens with the last
                // chosen reference preselected.
                dialog?.dismissAllowingStateLoss()

                RcvOrdRefLookupActivity.newInstance(
                    this,
                    ReceiveSingleton.getInstance()?.currentPageData?.mCmdGrp1,
                    mMainRcvOrdRefId, Module.RECEIVE.id
                ).start(this@ReceiveManualActivity, REQ_RCV_ORD_REF_LOOKUP)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mMainRcvOrdRefId = savedInstanceState?.getIntOrNull("SS_MAIN_RCV_ORD_REF_ID")
        itemProductDelete = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
        itemPalletDelete = savedInstanceState?.getParcelable("SS_ITEM_PALLET_DELETE")
    }

    /**
     * Only the pending delete rows and the chosen reference id are stored here; everything else
     * lives in ReceiveSingleton.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SS_MAIN_RCV_ORD_REF_ID", mMainRcvOrdRefId)
        outState.putParcelable("SS_ITEM_DELETE", itemProductDelete)
        outState.putParcelable("SS_ITEM_PALLET_DELETE", itemPalletDelete)
    }

    companion object {
        private const val EXT_PAGE_KEY = "EXT_PAGE_KEY"

        /**
         * Starts a new page: a random UUID becomes both the current page index and the intent's
         * page key.
         */
        fun newInstance(context: Context): Intent {
            val uuid: String = UUID.randomUUID().toString()
            ReceiveSingleton.getInstance()?.currentPageData?.index = uuid
            val intent = Intent().apply {
                setClass(context, ReceiveManualActivity::class.java)
                putExtra(EXT_PAGE_KEY, uuid)
            }
            return intent
        }

        /**
         * Reopens an existing page by key, making it the current page index before the screen
         * starts.
         */
        fun newInstance(context: Context, uuid: String): Intent {
            ReceiveSingleton.getInstance()?.currentPageData?.index = uuid
            val intent = Intent().apply {
                setClass(context, ReceiveManualActivity::class.java)
                putExtra(EXT_PAGE_KEY, uuid)
            }
            return intent
        }

    }

}
