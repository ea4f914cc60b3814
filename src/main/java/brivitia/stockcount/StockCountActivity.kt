/*
 * Drives the edit screen for one stock count document: a header with transaction date, document
 * number, warehouse and remark, and a list of counted product lines shown in grouped form. On a
 * fresh start it either takes the configuration (mCmdGrp1), header template (mCmdGrp3), edited
 * header (mCmdGrp3Retrieve) and line lists from the intent, or loads them through the chained
 * cmdGrp1, cmdGrp3 and, for an existing document, cmdGrp3Retrieve calls. The flat list mProdItems
 * is the source of truth, and mGroupProdItems is rebuilt from it for the adapter. The two delete
 * lists collect lines to drop on save, every child screen receives this state, and each child's OK
 * result replaces it whole. Saving runs through StockCountCommon.command, while dialog and API
 * alert callbacks are routed by tag string to retry, finish or continue.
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
import android.widget.ScrollView
import com.google.android.material.card.MaterialCardView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.preferences.ModeActivity
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setOnTouchHideKeyboardListener
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XInputItems
import brivitia.common.widget.XInputText
import brivitia.common.widget.XStatus
import brivitia.common.widget.status.Status
import brivitia.stockcount.adapter.StockCountGroupItemsAdapter
import brivitia.stockcount.lookup.ProdLookupActivity
import brivitia.stockcount.lookup.WhIdLookupActivity
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.CommandModel
import brivitia.stockcountapi.Module
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkRequest

class StockCountActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Lines to delete on save, passed to every child screen and to StockCountCommon.command; a
     * child result replaces the whole list, and clearNewUI resets it to empty.
     */
    private var mChkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = ArrayList()
    /**
     * Lot-level counterpart of mChkStkProdDelete, handled the same way.
     */
    private var mChkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? =
        ArrayList()
    /**
     * The group row waiting for the user to confirm removal in the TAG_DIALOG_REMOVE_PROD_ITEM
     * dialog; it is kept in saved state so the confirm still finds it after recreation.
     */
    private var mGroupProdItemRemove: StockCountModel.GroupProdItems? = null
    /**
     * Adapter data for the product list, rebuilt from mProdItems by prepareProdItemToGroup; the
     * remove confirm is the only place in this class that removes from it directly, and the Next
     * check needs it non-empty.
     */
    private var mGroupProdItems: ArrayList<StockCountModel.GroupProdItems>? = ArrayList()
    /**
     * Null until onCreateOptionsMenu runs, so getMenuListing and getMenuOther return null before
     * the menu exists.
     */
    private var mMenu: Menu? = null
    /**
     * Flat list of counted lines; it becomes null when a child result lacks EXT_PROD_ITEMS, and
     * the size checks in this class treat null as zero lines.
     */
    private var mProdItems: ArrayList<StockCountModel.ProdItems>? = ArrayList()

    /**
     * Null marks a new document. It decides whether loading retrieves a document, whether setUI
     * shows a status and converts retrieved lines, whether the other menu item shows, and what
     * back does.
     */
    internal var mChkStkId: Int? = null
    /**
     * Configuration from the first load call; xMVar feeds line flags and removal, and xMDepObj
     * drives document-number rules and the allowed date range.
     */
    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Template response; for a new document it is copied into mCmdGrp3Retrieve, and its first
     * tChkStkProd seeds the lookup requests.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Header being edited; getTChkStk reads and writes its first tChkStk, so warehouse picks are
     * stored here.
     */
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null

    /**
     * Takes the child's lists from the result intent as the new state, then regroups. A missing
     * EXT_PROD_ITEMS extra makes mProdItems null, while a present but unreadable one gives an
     * empty list; missing delete extras make the delete lists null.
     */
    private fun bindDataInputProdItem(data: Intent?) {
        mProdItems = if (data != null && data.extras?.get(EXT_PROD_ITEMS) != null) {
            data.getParcelableArrayListExtra<StockCountModel.ProdItems>(EXT_PROD_ITEMS) ?: ArrayList()
        } else {
            null
        }
        mChkStkProdDelete =
            data?.getParcelableArrayListExtra<CommandModel.Request.TChkStkProdDelete>(EXT_CHK_STK_PROD_DELETE)
        mChkStkProdLotDelete =
            data?.getParcelableArrayListExtra<CommandModel.Request.TChkStkProdLotDelete>(EXT_CHK_STK_PROD_LOT_DELETE)
        prepareProdItemToGroup()
    }

    /**
     * Same steps as bindDataInputProdItem, applied to the product lookup result (request code 1).
     */
    private fun bindDataLookupProdItem(data: Intent?) {
        mProdItems = if (data != null && data.extras?.get(EXT_PROD_ITEMS) != null) {
            data.getParcelableArrayListExtra<StockCountModel.ProdItems>(EXT_PROD_ITEMS) ?: ArrayList()
        } else {
            null
        }
        mChkStkProdDelete =
            data?.getParcelableArrayListExtra<CommandModel.Request.TChkStkProdDelete>(EXT_CHK_STK_PROD_DELETE)
        mChkStkProdLotDelete =
            data?.getParcelableArrayListExtra<CommandModel.Request.TChkStkProdLotDelete>(EXT_CHK_STK_PROD_LOT_DELETE)
        prepareProdItemToGroup()
    }

    /**
     * Same steps again, applied to the summary screen result (request code 3).
     */
    private fun bindDataSummaryProdItem(data: Intent?) {
        mProdItems = if (data != null && data.extras?.get(EXT_PROD_ITEMS) != null) {
            data.getParcelableArrayListExtra<StockCountModel.ProdItems>(EXT_PROD_ITEMS) ?: ArrayList()
        } else {
            null
        }
        mChkStkProdDelete =
            data?.getParcelableArrayListExtra<CommandModel.Request.TChkStkProdDelete>(EXT_CHK_STK_PROD_DELETE)
        mChkStkProdLotDelete =
            data?.getParcelableArrayListExtra<CommandModel.Request.TChkStkProdLotDelete>(EXT_CHK_STK_PROD_LOT_DELETE)
        prepareProdItemToGroup()
    }

    /**
     * Stores the picked warehouse id on the edited header and shows its code and name; when
     * getTChkStk is null, only the field text changes.
     */
    private fun bindDataWh(data: Intent?) {
        getTChkStk()?.whId = data?.getIntOrNull("EXT_WH_ID")
        setWhUI(data?.getStringExtra("EXT_WH_CODE"), data?.getStringExtra("EXT_WH_NAME"))
    }

    /**
     * Resets the screen to a blank new document. Lists are emptied and the header is rebuilt
     * before setUI, so setUI fills fields from the fresh copy, and the null mChkStkId makes it
     * skip the status and retrieved lines.
     */
    private fun clearNewUI() {
        mGroupProdItems?.clear()
        mGroupProdItemRemove = null
        mProdItems?.clear()
        // Deep copy of the header through JSON, without the product lines
        mCmdGrp3Retrieve = gsonCreate().toJson(mCmdGrp3).let { json ->
            try {
                gsonCreate().fromJson(
                    json,
                    CmdGrp3Model.Response::class.java
                )
            } catch (e: Exception) {
                // A failed copy leaves mCmdGrp3Retrieve null, so getTChkStk returns null and
                // header edits such as a picked warehouse id have nowhere to be stored.
                null
            }
        }
        // Clears the line parts of the copy, so only header values from the template carry over
        // into the new document.
        mCmdGrp3Retrieve?.tChkStkProd = null
        mCmdGrp3Retrieve?.tChkStkProdLot = null
        mChkStkId = null
        mChkStkProdDelete = ArrayList()
        mChkStkProdLotDelete = ArrayList()
        // Field texts are cleared before setUI, which then refills date, number, remark and, when
        // whId is set, the warehouse from the copy.
        findViewById<XStatus>(R.id.status).setByType(Status.Type.NONE)
        findViewById<XInputText>(R.id.inputText_DocumentNo)?.setText("")
        findViewById<XInputText>(R.id.inputText_Warehouse)?.setText("")
        findViewById<XInputText>(R.id.inputText_Remark)?.setText("")
        setUI()
        findViewById<XInputText>(R.id.inputText_DocumentNo)?.requestFocusText()
    }

    /**
     * First load step: fetches configuration with an empty request and stores it; in the code
     * shown, onNext runs only from alertSuccess, and alerts under TAG_API_CMD_GRP_1 come back
     * through the dialog callbacks below.
     */
    private fun cmdGrp1(onNext: () -> Unit) =
        StockCountApi().cmdGrp1(
            context = this,
            request = CmdGrp1Model.Request(),
            listener = object : ApiAlertActivityListener<CmdGrp1Model.Response>(this, "TAG_API_CMD_GRP_1") {
                override fun alertSuccess(oResponse: ServiceResponse, response: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mCmdGrp1 = response
                    onNext.invoke()
                }
            }
        )

    /**
     * Second load step: fetches the template response into mCmdGrp3, calling onNext only on
     * success.
     */
    private fun cmdGrp3(onNext: () -> Unit) =
        StockCountApi().cmdGrp3(
            context = this,
            request = CmdGrp3Model.Request(),
            listener = object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
                override fun alertSuccess(oResponse: ServiceResponse, response: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mCmdGrp3 = response
                    onNext.invoke()
                }
            }
        )

    /**
     * Fetches the existing document for mChkStkId, sending controlSession, or an empty list when
     * it is null; on success the response becomes the edited header.
     */
    private fun cmdGrp3Retrieve(onNext: () -> Unit) =
        StockCountApi(mChkStkId).cmdGrp3(
            context = this,
            request = CmdGrp3Model.Request().apply { controlSessionRequest = controlSession ?: ArrayList() },
            listener = object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {
                override fun alertSuccess(oResponse: ServiceResponse, response: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mCmdGrp3Retrieve = response
                    onNext.invoke()
                }
            }
        )

    /**
     * Shows the loading progress, then hands every piece of state to StockCountCommon.command with
     * the status type and API tag. For NEW, the success dialog carries the first returned document
     * number, and dismissing it finishes the screen through TAG_DIALOG_INTERVAL_NEW; other types
     * show nothing. The tag is also what the connection-lost retry matches on.
     */
    private fun command(
        type: Status.Type,
        tag: String
    ) {
        showLoadingProgress(
            this,
            supportFragmentManager
        )
        StockCountCommon.command(
            activity = this,
            statusType = type,
            cmdGrp1 = mCmdGrp1,
            cmgGrp3 = mCmdGrp3,
            cmgGrp3Retrieve = mCmdGrp3Retrieve,
            prodItems = mProdItems,
            tChkStkProdDelete = mChkStkProdDelete,
            tChkStkProdLotDelete = mChkStkProdLotDelete,
            controlSession = controlSession,
            tagApi = tag,
            onNext = { response ->

                when (type) {
                    Status.Type.NEW -> {
                        AlertIntervalDialog.Builder(
                            "",
                            getString(R.string.save_completed),
                            response?.tChkStk?.firstOrNull()?.chkStkNo
                        )
                            .setImageTop(R.drawable.success)
                            .show(
                                supportFragmentManager,
                                "TAG_DIALOG_INTERVAL_NEW"
                            )
                    }
                    else -> {}
                }
                dismissLoadingProgress(
                    this,
                    supportFragmentManager
                )
            }
        )
    }

    /**
     * Saves the screen as a new document under TAG_API_COMMAND_NEW, the tag for which the
     * connection-lost retry calls this again.
     */
    private fun commandNew() =
        command(
            type = Status.Type.NEW,
            tag = "TAG_API_COMMAND_NEW"
        )

    /**
     * An absent extra gives null, which marks a new document.
     */
    private fun getChkStkId() =
        intent?.getIntOrNull("EXT_CHK_STK_ID")

    /**
     * Unlike getProdItems, this returns null rather than an empty list when the extra is absent.
     */
    private fun getChkStkProdDelete() =
        if (intent != null && intent?.extras?.get(EXT_CHK_STK_PROD_DELETE) != null) {
            intent?.getParcelableArrayListExtra<CommandModel.Request.TChkStkProdDelete>(EXT_CHK_STK_PROD_DELETE) ?: ArrayList()
        } else {
            null
        }

    private fun getChkStkProdLotDelete() =
        if (intent != null && intent?.extras?.get(EXT_CHK_STK_PROD_LOT_DELETE) != null) {
            intent?.getParcelableArrayListExtra<CommandModel.Request.TChkStkProdLotDelete>(EXT_CHK_STK_PROD_LOT_DELETE) ?: ArrayList()
        } else {
            null
        }

    private fun getCmdGrp1() =
        intent?.getParcelableExtra<CmdGrp1Model.Response>("EXT_CMD_GRP_1")

    private fun getCmdGrp3() =
        intent?.getParcelableExtra<CmdGrp3Model.Response>("EXT_CMD_GRP_3")

    private fun getCmdGrp3Retrieve() =
        intent?.getParcelableExtra<CmdGrp3Model.Response>("EXT_CMD_GRP_3_RETRIEVE")

    private fun getExtControlSession() =
        intent?.getParcelableArrayListExtra<ControlSessionModel>("EXT_CONTROL_SESSION")

    private fun getIsRevise() =
        intent?.getBooleanExtra("EXT_IS_REVISE", false) ?: false

    private fun getMenuListing() =
        mMenu?.findItem(R.id.action_listing)

    private fun getMenuOther() =
        mMenu?.findItem(R.id.action_other)

    /**
     * The trailing elvis makes the result non-null: an absent or unreadable extra gives an empty
     * list.
     */
    private fun getProdItems() =
        if (intent != null && intent?.extras?.get(EXT_PROD_ITEMS) != null) {
            intent?.getParcelableArrayListExtra<StockCountModel.ProdItems>(EXT_PROD_ITEMS) ?: ArrayList()
        } else {
            null
        } ?: ArrayList()

    /**
     * First tChkStk of the edited header, or null when there is no header or no rows; warehouse
     * reads and writes go through this.
     */
    private fun getTChkStk() =
        mCmdGrp3Retrieve?.tChkStk?.firstOrNull()

    /**
     * Fresh-start loading. When the intent carries a configuration response, all state comes from
     * extras and setUI runs at once with no network call. Because apply returns the non-null
     * receiver, the elvis branch runs only when getCmdGrp1 is null, and then the cmdGrp1, cmdGrp3
     * and optional retrieve chain loads everything inside progress.
     */
    private fun initial() {
        mChkStkId = getChkStkId()
        getCmdGrp1()?.apply {
            mCmdGrp1 = this
            mCmdGrp3 = getCmdGrp3()
            mProdItems = getProdItems()
            mCmdGrp3Retrieve = getCmdGrp3Retrieve()
            mChkStkProdDelete = getChkStkProdDelete()
            mChkStkProdLotDelete = getChkStkProdLotDelete()
            // Overwrites controlSession with the extra; it is null when the extra is absent.
            controlSession = getExtControlSession()
            setUI()
        } ?: also {
            progress {
                warpCmdGrp1 {}
            }
        }
    }

    /**
     * Converts the retrieved document's lines into mProdItems, using xMVar, then regroups; setUI
     * calls this only when mChkStkId is set.
     */
    private fun prepareChkStkProdToProdItem() {
        StockCountCommon.transformRetrieveToProdItems(
            context = this,
            cmdGrp3Retrieve = mCmdGrp3Retrieve,
            prodItems = mProdItems,
            xmVar = mCmdGrp1?.xMVar
        )
        prepareProdItemToGroup()
    }

    /**
     * Regroups mProdItems into mGroupProdItems and passes setGroupItemsAdapter as the continuation
     * that redraws the list.
     */
    private fun prepareProdItemToGroup() =
        StockCountCommon.transformProdItemToGroup(
            groupProdItems = mGroupProdItems,
            prodItems = mProdItems,
            onNext = {
                setGroupItemsAdapter()
            }
        )

    /**
     * The footer counts group rows, not flat lines. For 1234 groups the pattern gives 1,234, using
     * the default locale's grouping sign; if formatting throws, the count is left blank.
     */
    private fun setFooterText() {
        val count = try {
            DecimalFormat("#,###.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(mGroupProdItems?.size ?: 0)
        } catch (e: Exception) {
            ""
        }
        findViewById<XInputItems>(R.id.inputItems_Product)?.setFooterRightText("${getString(R.string.sum)} $count ${getString(R.string.list)}")
    }

    /**
     * Creates the adapter once, wiring the row-click and remove listeners; later calls only point
     * it at the current mGroupProdItems and redraw. Every call ends by refreshing the footer
     * count.
     */
    private fun setGroupItemsAdapter() =
        findViewById<XInputItems>(R.id.inputItems_Product).apply {
            if (this.getAdapter() == null) {
                this.getRecyclerView()?.setLinearVertical(
                    this@StockCountActivity,
                    true
                )
                // The listeners read the fields at click time, so they follow later replacements
                // of mProdItems and the delete lists.
                this.setAdapter(StockCountGroupItemsAdapter(data = mGroupProdItems).apply {
                    setOnItemClickListener { _, item: StockCountModel.GroupProdItems? ->
                        (StockCountCommon.Extra().apply {
                            prodId = item?.prodId
                            prodName = item?.prodName
                            prodBarcode = item?.prodBarcode
                            lotTypIdx = item?.lotTypIdx
                            uomId = item?.uomId
                            uomCode = item?.uomCode
                            uomRatio = item?.uomRatio
                            stkQty = item?.stkQty
                        }).also {
                            (LookupTChkStkProdProdIdModel.Request()).apply {
                                // Builds the lookup header by a JSON round trip from the
                                // template's first tChkStk into the request's own class, relying
                                // on shared field names; a null source or failed parse falls back
                                // to an empty TChkStk.
                                this.tChkStk = gsonCreate().toJson(mCmdGrp3?.tChkStk?.firstOrNull()).let { json ->
                                    try {
                                        gsonCreate().fromJson(
                                            json,
                                            LookupTChkStkRequest.TChkStk::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    }
                                } ?: LookupTChkStkRequest.TChkStk()
                                // Count date and warehouse are overwritten from the date picker
                                // and the edited header, so the detail screen gets the values now
                                // on screen rather than the template's.
                                this.tChkStk?.chkStkCountDate = this@StockCountActivity.findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                                this.tChkStk?.whId = getTChkStk()?.whId
                                this.tChkStkProd = gsonCreate().toJson(mCmdGrp3?.tChkStkProd?.firstOrNull()).let { json ->
                                    try {
                                        gsonCreate().fromJson(
                                            json,
                                            LookupTChkStkRequest.TChkStkProd::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    }
                                } ?: LookupTChkStkRequest.TChkStkProd()
                                // The line part takes its manualFlag from the header part just
                                // built.
                                this.tChkStkProd?.manualFlag = this.tChkStk?.manualFlag
                            }.also { request: LookupTChkStkProdProdIdModel.Request ->
                                val prodItem = mProdItems?.getProdItem(
                                    prodId = item?.prodId,
                                    prodBarcode = item?.prodBarcode,
                                    uomId = item?.uomId
                                )
                                // getFlag on the matched line's lot type picks the screen: -1
                                // opens the input screen (request 2), and any other value opens
                                // the detail screen with that line (request 6). Both results come
                                // back to bindDataInputProdItem.
                                if (StockCountCommon.getFlag(mCmdGrp1?.xMVar, prodItem?.lotTypIdx) == -1) {
                                    start(StockCountProdDetailInputActivity.newInstance(
                                        context = this@StockCountActivity,
                                        cmdGrp1 = mCmdGrp1,
                                        tChkStkRequest = request,
                                        prodItems = mProdItems,
                                        extra = it,
                                        chkStkProdDelete = mChkStkProdDelete,
                                        chkStkProdLotDelete = mChkStkProdLotDelete,
                                        objId = Module.STOCK_COUNT.id
                                    ), this@StockCountActivity, 2)
                                } else {
                                    start(StockCountProdDetailActivity.newInstance(
                                        context = this@StockCountActivity,
                                        cmdGrp1 = mCmdGrp1,
                                        tChkStkRequest = request,
                                        prodItems = mProdItems,
                                        extra = it,
                                        prodItem = prodItem,
                                        chkStkProdDelete = mChkStkProdDelete,
                                        chkStkProdLotDelete = mChkStkProdLotDelete,
                                        objId = Module.STOCK_COUNT.id
                                    ), this@StockCountActivity, 6)
                                }
                            }
                        }
                    }
                    // Only records the row and asks for confirmation; the removal happens in
                    // onAlertDialog2ButtonRightClick under TAG_DIALOG_REMOVE_PROD_ITEM.
                    setOnItemRemoveListener { _, item: StockCountModel.GroupProdItems? ->
                        mGroupProdItemRemove = item
                        AlertDialog2.Builder(
                            "",
                            getString(R.string.do_you_want_to_delete_item)
                        ).show(
                            supportFragmentManager,
                            "TAG_DIALOG_REMOVE_PROD_ITEM"
                        )
                    }
                })
            } else {
                (this.getAdapter() as? StockCountGroupItemsAdapter)?.apply {
                    // Data is reassigned before the redraw so the adapter shows whatever list
                    // mGroupProdItems currently holds.
                    this.data = mGroupProdItems
                    notifyDataSetChanged()
                }
            }
            setFooterText()
        }

    /**
     * The other menu item appears only for a new document; the listing item is not touched here.
     */
    private fun setStatusButtonUI() {
        getMenuOther()?.isVisible = (mChkStkId == null)
    }

    /**
     * Pushes state into the views. Header fields come from the edited header, with the warehouse
     * text set only when whId is present. For an existing document it shows the status from cfmTyp
     * and converts the retrieved lines; then xMDepObj sets the document-number mode and the date
     * range.
     */
    internal fun setUI() {
        mCmdGrp3Retrieve?.tChkStk?.firstOrNull()?.apply {
            findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date = this.chkStkDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            findViewById<XInputText>(R.id.inputText_DocumentNo)?.setText(this.chkStkNo)
            findViewById<XInputText>(R.id.inputText_Remark)?.setText(this.remark)
            if (this.whId != null) {
                findViewById<XInputText>(R.id.inputText_Warehouse)?.setText(this.whIdXShow)
            }
        }
        mChkStkId?.apply {
            findViewById<XStatus>(R.id.status).setByNo(mCmdGrp3Retrieve?.tChkStk?.firstOrNull()?.cfmTyp)
            prepareChkStkProdToProdItem()
        }
        mCmdGrp1?.xMDepObj.apply {
            // runNoFlag Y makes the number field read-only with an auto hint and clears its
            // required marker; validateRequireFieldOnNext checks the number only when the flag is
            // N.
            if (this?.runNoFlag == "Y") {
                findViewById<XInputText>(R.id.inputText_DocumentNo)?.setHint(getString(R.string.create_auto))
                findViewById<XInputText>(R.id.inputText_DocumentNo)?.setReadOnly(true)
                findViewById<XInputText>(R.id.inputText_DocumentNo)?.setRequireText("")
            }
            findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.minDate = this?.docMinDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.maxDate = this?.docMaxDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        }
        // Regrouping and redrawing here covers the new-document path, where
        // prepareChkStkProdToProdItem does not run.
        prepareProdItemToGroup()
        setGroupItemsAdapter()
        // Returns the view to the top after a refill.
        findViewById<ScrollView>(R.id.scrollView)?.smoothScrollTo(0, 0)
    }

    /**
     * Joins code and name with a space, so W01 and Main give "W01 Main". It also stores that text
     * in whIdXShow, so a later setUI shows the same label.
     */
    private fun setWhUI(
        whCode: String?,
        whName: String?
    ) {
        "$whCode $whName".apply {
            findViewById<XInputText>(R.id.inputText_Warehouse)?.setText(this)
            getTChkStk()?.whIdXShow = this
        }
    }

    /**
     * Wires the taps once from onCreate: add product (request 1), warehouse (0), Next (3) and the
     * scan-mode switch (4), plus hiding the keyboard when the scroll view is touched.
     */
    private fun setWidgetEvent() {
        findViewById<ScrollView>(R.id.scrollView)?.apply {
            setOnTouchHideKeyboardListener(this@StockCountActivity)
        }
        findViewById<XInputItems>(R.id.inputItems_Product)?.apply {
            setOnXClickListener {
                if (validateRequireFieldOnAddProduct()) {
                    (LookupTChkStkProdProdIdModel.Request()).apply {
                        // Here the header copy comes from the edited header, not from the template
                        // as in the row-click path, so the picked warehouse and other header edits
                        // travel with the request.
                        this.tChkStk = gsonCreate().toJson(mCmdGrp3Retrieve?.tChkStk?.firstOrNull()).let { json ->
                            try {
                                gsonCreate().fromJson(
                                    json,
                                    LookupTChkStkRequest.TChkStk::class.java
                                )
                            } catch (e: Exception) {
                                null
                            }
                        } ?: LookupTChkStkRequest.TChkStk()
                        this.tChkStkProd = gsonCreate().toJson(mCmdGrp3?.tChkStkProd?.firstOrNull()).let { json ->
                            try {
                                gsonCreate().fromJson(
                                    json,
                                    LookupTChkStkRequest.TChkStkProd::class.java
                                )
                            } catch (e: Exception) {
                                null
                            }
                        } ?: LookupTChkStkRequest.TChkStkProd()
                        this.tChkStkProd?.manualFlag = this.tChkStk?.manualFlag
                    }.also {
                        start(ProdLookupActivity.newInstance(
                            context = this@StockCountActivity,
                            cmdGrp1 = mCmdGrp1,
                            tChkStkRequest = it,
                            prodItems = mProdItems,
                            chkStkProdDelete = mChkStkProdDelete,
                            chkStkProdLotDelete = mChkStkProdLotDelete
                        ), this@StockCountActivity, 1)
                    }
                }
            }
        }

        findViewById<XInputText>(R.id.inputText_Warehouse)?.apply {
            setOnXClickOnlyClickListener {
                // validateFieldWarehouse blocks the lookup once lines exist; the current whId is
                // passed to the lookup.
                if (validateFieldWarehouse()) {
                    start(WhIdLookupActivity.newInstance(
                        context = this@StockCountActivity,
                        cmdGrp1Model = mCmdGrp1,
                        whId = getTChkStk()?.whId
                    ), this@StockCountActivity, 0)
                }
            }
        }

        findViewById<XButton>(R.id.button_Next)?.apply {
            setOnXClickListener {
                if (validateRequireFieldOnNext()) {
                    // Hands the full state to the summary screen; its OK result comes back to
                    // bindDataSummaryProdItem.
                    start(StockCountSummaryActivity.newInstance(
                        context = this@StockCountActivity,
                        cmdGrp1 = mCmdGrp1,
                        cmdGrp3 = mCmdGrp3,
                        cmgGrp3Retrieve = mCmdGrp3Retrieve,
                        groupProdItems = mGroupProdItems,
                        prodItems = mProdItems,
                        chkStkProdDelete = mChkStkProdDelete,
                        chkStkProdLotDelete = mChkStkProdLotDelete,
                        controlSession = controlSession
                    ), this@StockCountActivity, 3)
                }
            }
        }

        findViewById<MaterialCardView>(R.id.materialCardView_ButtonSwitch)?.apply {
            setOnClickListener(object : OnSingleClickListener() {

                override fun onSingleClick(v: View) {
                    // Passes the whole state, including isRevise, to the scan screen and records
                    // Scan as the mode on XApp's stock count settings. It then returns RESULT_OK
                    // and finishes this screen right after starting the scan screen.
                    if (validateRequireFieldOnScanMode()) {
                        start(StockCountScanActivity.newInstance(
                            context = this@StockCountActivity,
                            chkStkId = mChkStkId,
                            cmdGrp1 = mCmdGrp1,
                            cmdGrp3 = mCmdGrp3,
                            cmdGrp3Retrieve = mCmdGrp3Retrieve,
                            groupProdItems = mGroupProdItems,
                            prodItems = mProdItems,
                            chkStkProdDelete = mChkStkProdDelete,
                            chkStkProdLotDelete = mChkStkProdLotDelete,
                            controlSession = controlSession,
                            isRevise = getIsRevise()
                        ), this@StockCountActivity, 4)

                        XApp.instance?.stockCount?.modeActivity = ModeActivity.Scan
                        XApp.updateStockCount()

                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            })
        }
    }

    /**
     * Allows a warehouse change only while no lines exist once one is set. Example: whId 5 with 3
     * lines shows the cannot-edit alert and returns false, while a null whId returns true whatever
     * the lines.
     */
    private fun validateFieldWarehouse(): Boolean =
        run {
            if (getTChkStk()?.whId != null) {
                if ((mProdItems?.size ?: 0) > 0) {
                    AlertIntervalDialog.Builder(
                        "",
                        getString(R.string.cannot_edit_the_warehouse)
                    ).show(supportFragmentManager)
                    return false
                }
            }
            return true
        }

    /**
     * Checks run in order, date then warehouse, and only the first failure is shown. Passing
     * returns true from inside the branch, before show is reached; otherwise the built dialog is
     * shown and the trailing run returns false.
     */
    private fun validateRequireFieldOnAddProduct(): Boolean {
        (if (findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date == null) {
            AlertIntervalDialog
                .Builder(
                    "",
                    getString(R.string.please_specify_transaction_date)
                )
        } else {
            if (getTChkStk()?.whId == null) {
                AlertIntervalDialog
                    .Builder(
                        "",
                        getString(R.string.please_specify_warehouse)
                    )
            } else {
                return true
            }
        }).show(supportFragmentManager)
        .run { return false }
    }

    /**
     * Same pattern with three checks: the date, the document number only when runNoFlag is exactly
     * N, then at least one group row. A null flag skips the number check, and a null
     * mGroupProdItems passes the product check, since isEmpty() == true is then false.
     */
    private fun validateRequireFieldOnNext(): Boolean {
        (if (findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date == null) {
            AlertIntervalDialog
                .Builder(
                    "",
                    getString(R.string.please_specify_transaction_date)
                )
        } else {
            if (mCmdGrp1?.xMDepObj?.runNoFlag == "N" && findViewById<XInputText>(R.id.inputText_DocumentNo)?.getText().isNullOrEmpty()) {
                AlertIntervalDialog
                    .Builder(
                        "",
                        getString(R.string.please_specify_document_no)
                    )
            } else {
                if (mGroupProdItems?.isEmpty() == true) {
                    AlertIntervalDialog
                        .Builder(
                            "",
                            getString(R.string.please_specify_product)
                        )
                } else {
                    return true
                }
            }
        }).show(supportFragmentManager)
        .run { return false }
    }

    /**
     * Like validateRequireFieldOnNext but without the product check, so scan mode can start with
     * no lines.
     */
    private fun validateRequireFieldOnScanMode(): Boolean {
        (if (findViewById<XDatePicker>(R.id.datePicker_TransactionDate)?.date == null) {
            AlertIntervalDialog
                .Builder(
                    "",
                    getString(R.string.please_specify_transaction_date)
                )
        } else {
            if ((mCmdGrp1?.xMDepObj?.runNoFlag == "N") && findViewById<XInputText>(R.id.inputText_DocumentNo)?.getText().isNullOrEmpty()) {
                AlertIntervalDialog.Builder(
                    "",
                    getString(R.string.please_specify_document_no)
                )
            } else {
                return true
            }
        }).show(supportFragmentManager)
        .run { return false }
    }

    /**
     * Load chain entry. The steps run strictly one after another, because each one starts from the
     * previous step's success callback.
     */
    internal fun warpCmdGrp1(onNext: () -> Unit) = cmdGrp1 {
        warpCmdGrp3(onNext)
    }

    /**
     * Once the template arrives, an existing document is retrieved and shown, while a new one gets
     * a blank screen built from the template; onNext runs last on both branches.
     */
    internal fun warpCmdGrp3(onNext: () -> Unit) = cmdGrp3 {
        if (mChkStkId != null) {
            warpCmdGrp3Retrieve(onNext)
        } else {
            clearNewUI()
            onNext.invoke()
        }
    }

    /**
     * setUI runs only after a successful retrieve. This is also the retry target for session and
     * connection alerts on TAG_API_CMD_GRP_3_RETRIEVE.
     */
    internal fun warpCmdGrp3Retrieve(onNext: () -> Unit) = cmdGrp3Retrieve {
        setUI()
        onNext.invoke()
    }

    /**
     * Only OK results are used. Codes 2 and 6 share a handler, and codes 4 and 5 have no case
     * here, so their results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                0 -> bindDataWh(data)
                1 -> bindDataLookupProdItem(data)
                6 -> bindDataInputProdItem(data)
                2 -> bindDataInputProdItem(data)
                3 -> bindDataSummaryProdItem(data)
            }
        }
    }

    override fun onAlertDialog2ButtonLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        // Null tags are ignored; the not-save button of the back-press prompt closes without
        // saving.
        when(tag ?: return) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                finish()
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        // The save button validates the same way as Next, then saves as a new document.
        when(tag ?: return) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                if (validateRequireFieldOnNext()) {
                    commandNew()
                }
            }
            "TAG_DIALOG_REMOVE_PROD_ITEM" -> {
                // Removes the group row, then each flat line matching its product, barcode and
                // unit, and hands each removed line to setXSysRemoveProdItem with the delete lists
                // and xMVar before redrawing.
                mGroupProdItems.apply {
                    this?.remove(mGroupProdItemRemove)
                }

                mProdItems.let {
                    it?.getProdItems(
                        prodId = mGroupProdItemRemove?.prodId,
                        prodBarcode = mGroupProdItemRemove?.prodBarcode,
                        uomId = mGroupProdItemRemove?.uomId
                    )
                }?.forEach { prodItem ->
                    mProdItems.apply {
                        this?.remove(prodItem)
                    }
                    StockCountCommon.setXSysRemoveProdItem(
                        prodItems = prodItem,
                        chkStkProdDelete = mChkStkProdDelete,
                        chkStkProdLotDelete = mChkStkProdLotDelete,
                        xmVar = mCmdGrp1?.xMVar
                    )
                }
                setGroupItemsAdapter()
            }
        }
    }

    override fun onAlertDialog2Cancel(
        view: View?,
        s: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2Cancel(view, s, dialog)
    }

    override fun onAlertDialog2Close(
        view: View?,
        s: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2Close(view, s, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        // Closing the post-save dialog closes the screen.
        when(tag ?: return) {
            "TAG_DIALOG_INTERVAL_NEW" -> {
                finish()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, grp)

        // For a retrieve alert, the session case of the left button closes the screen.
        when (tag ?: return) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                responseAlert.onAlertCase(
                    object : AlertCaseListener {
                        override fun onSession() {
                            finish()
                        }
                    }
                )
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

        // For a retrieve alert, the session case of the right button retries the retrieve under
        // progress.
        when (tag ?: return) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                responseAlert.onAlertCase(
                    object : AlertCaseListener {
                        override fun onSession() {
                            progress {
                                warpCmdGrp3Retrieve {}
                            }
                        }
                    }
                )
            }
        }
    }

    override fun onApiAlertDialogAlertErrorClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // Declining a retry after a lost connection in any load step closes the screen.
        when (tag ?: return) {
            "TAG_API_CMD_GRP_3_RETRIEVE",
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        // Retry reruns the step that failed from there on: a retried cmdGrp1 also reruns cmdGrp3
        // and, when mChkStkId is set, the retrieve. The save tag reruns commandNew, which shows
        // its own progress.
        when (tag ?: return) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                progress {
                    warpCmdGrp3Retrieve {}
                }
            }
            "TAG_API_COMMAND_NEW" -> {
                commandNew()
            }
            "TAG_API_CMD_GRP_1" -> {
                progress {
                    warpCmdGrp1 {}
                }
            }
            "TAG_API_CMD_GRP_3" -> {
                progress {
                    warpCmdGrp3 {}
                }
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?,
        s: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, grp)

        // A service error while loading configuration or the template closes the screen; a
        // retrieve service error has no case here.
        when (tag ?: return) {
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3"-> {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // A new document with no product lines leaves directly. For a new document with lines, the
        // save prompt opens and back is held; for an existing document, the session is cleared and
        // RESULT_OK is set before leaving.
        if (mChkStkId != null || (mProdItems?.size ?: 0) > 0) {
            if (mChkStkId == null) {
                AlertDialog2.Builder(
                    getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save),
                    getString(R.string.save),
                    true
                ).show(
                    supportFragmentManager,
                    "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
                )
                return
            } else {
                Session(this).clear(mCmdGrp3Retrieve)
                setResult(Activity.RESULT_OK)
            }
        }
        super.onBackPressed()
    }

    /**
     * setWidgetEvent runs on every creation, because the listeners belong to the new views.
     * initial runs only on a fresh start, since after recreation the framework calls
     * onRestoreInstanceState later to bring the state back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count)
        setDefaultToolbar(title = getString(R.string.stock_count_update))
        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * Keeps the menu for later item lookups and sets the other item's visibility from mChkStkId
     * when the menu is inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_stock_count, menu)
        mMenu = menu
        setStatusButtonUI()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * With BASE_FINISH_ALL_TO_NEW_DOC set, or outside revise mode, the screen stays open as a
     * blank new document; only revise mode without the flag returns OK and closes. Example:
     * isRevise false resets even when the flag is absent.
     */
    override fun onFinishAll(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true || !getIsRevise()) {
            clearNewUI()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Listing opens with request code 5, and the item still falls through to the base handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_listing -> {
                start(StockCountListingActivity.newInstance(
                    context = this,
                    cmdGrp1 = mCmdGrp1
                ), this@StockCountActivity, 5)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads back every key written in onSaveInstanceState, turning absent lists into empty ones,
     * then rebuilds the adapter because the recreated views have none.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mGroupProdItems = (if (savedInstanceState?.get("SS_GROUP_PROD_ITEMS") != null) {
            savedInstanceState?.getParcelableArrayList<StockCountModel.GroupProdItems>("SS_GROUP_PROD_ITEMS")
        } else {
            null
        }) ?: ArrayList()
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mProdItems = (if (savedInstanceState?.get("SS_PROD_ITEMS") != null) {
            savedInstanceState?.getParcelableArrayList<StockCountModel.ProdItems>("SS_PROD_ITEMS")
        } else {
            null
        }) ?: ArrayList()
        mGroupProdItemRemove = savedInstanceState?.getParcelable("SS_GROUP_PROD_ITEM_REMOVE")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mChkStkProdDelete = (if (savedInstanceState?.get("SS_CHK_STK_PROD_DELETE") != null) {
            savedInstanceState?.getParcelableArrayList<CommandModel.Request.TChkStkProdDelete>("SS_CHK_STK_PROD_DELETE")
        } else {
            null
        }) ?: ArrayList()
        mChkStkProdLotDelete = (if (savedInstanceState?.get("SS_CHK_STK_PROD_LOT_DELETE") != null) {
            savedInstanceState?.getParcelableArrayList<CommandModel.Request.TChkStkProdLotDelete>("SS_CHK_STK_PROD_LOT_DELETE")
        } else {
            null
        }) ?: ArrayList()
        mChkStkId = savedInstanceState?.getIntOrNull("SS_CHK_STK_ID")
        setGroupItemsAdapter()
    }

    /**
     * Keys must match the reader in onRestoreInstanceState; mChkStkId goes out through putInt and
     * comes back through getIntOrNull.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_GROUP_PROD_ITEMS", mGroupProdItems)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelableArrayList("SS_PROD_ITEMS", mProdItems)
        outState.putParcelable("SS_GROUP_PROD_ITEM_REMOVE", mGroupProdItemRemove)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_CHK_STK_PROD_DELETE", mChkStkProdDelete)
        outState.putParcelableArrayList("SS_CHK_STK_PROD_LOT_DELETE", mChkStkProdLotDelete)
        outState.putInt("SS_CHK_STK_ID", mChkStkId)
    }

    companion object {

        /**
         * The two delete-list keys and EXT_PROD_ITEMS are also read from child result intents in
         * the bind methods.
         */
        const val EXT_CHK_STK_PROD_DELETE = "EXT_CHK_STK_PROD_DELETE"
        const val EXT_CHK_STK_PROD_LOT_DELETE = "EXT_CHK_STK_PROD_LOT_DELETE"
        const val EXT_GROUP_PROD_ITEMS = "EXT_GROUP_PROD_ITEMS"
        const val EXT_PROD_ITEMS = "EXT_PROD_ITEMS"

        /**
         * Starts with no extras, so initial finds no configuration and loads everything through
         * the API chain.
         */
        fun newInstance(
            context: Context
        ) =
            Intent().apply {
                setClass(context, StockCountActivity::class.java)
            }

        /**
         * Passing cmdGrp1 makes initial take all state from these extras without loading; the
         * grouped list is rebuilt from prodItems during setUI.
         */
        fun newInstance(
            context: Context,
            chkStkId: Int? = null,
            cmdGrp1: CmdGrp1Model.Response? = null,
            cmdGrp3: CmdGrp3Model.Response? = null,
            cmgGrp3Retrieve: CmdGrp3Model.Response? = null,
            groupProdItems: ArrayList<StockCountModel.GroupProdItems>? = null,
            prodItems: ArrayList<StockCountModel.ProdItems>? = null,
            chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = null,
            chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = null,
            controlSession: ArrayList<ControlSessionModel>? = null,
            isRevise: Boolean? = false
        ) =
            Intent().apply {
                setClass(context, StockCountActivity::class.java)
                putInt("EXT_CHK_STK_ID", chkStkId)
                putExtra("EXT_CMD_GRP_1", cmdGrp1)
                putExtra("EXT_CMD_GRP_3", cmdGrp3)
                putExtra(EXT_GROUP_PROD_ITEMS, groupProdItems)
                putExtra(EXT_PROD_ITEMS, prodItems)
                putExtra("EXT_CMD_GRP_3_RETRIEVE", cmgGrp3Retrieve)
                putExtra(EXT_CHK_STK_PROD_DELETE, chkStkProdDelete)
                putExtra(EXT_CHK_STK_PROD_LOT_DELETE, chkStkProdLotDelete)
                putExtra("EXT_CONTROL_SESSION", controlSession)
                putBoolean("EXT_IS_REVISE", isRevise)
            }
    }
}
