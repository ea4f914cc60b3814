/*
 * Runs stock counting by barcode, either typed or sent by a hardware scanner into the barcode
 * field, or read by the camera through a BarcodeDetector. State lives in fields: the module
 * settings (mCmdGrp1), the empty template (mCmdGrp3), the document being edited
 * (mCmdGrp3Retrieve), the nested count lines (mProdItems) and their grouped form
 * (mGroupProdItems). Every scan goes through scanBarcode, which sends it to the handler of the one
 * selected row; product scans pass through a server lookup into putProdItem, and each path ends in
 * continueBarcodeScan to take the next scan. The whole state moves by intent to and from the entry
 * and summary screens and through saved instance state, and the NEW command saves it.
 */
package brivitia.stockcount

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.preferences.ModeActivity
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setHideKeyBoardOnScroll
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.stockcount.adapter.StockCountItemsScanAdapter
import brivitia.stockcount.model.StockCountItemsScan
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.CommandModel
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdLocationIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdPalletIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel
import brivitia.stockcountapi.lookup.LookupTChkStkRequest
import brivitia.stockcountapi.lookup.LookupTChkStkWhIdModel

/**
 * Private top-level constants are visible only in this file, so the same names in
 * StockCountSummaryActivityConstants.kt do not clash and may hold other values.
 */
private const val EXT_CHK_STK_ID = "EXT_CHK_STK_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
/**
 * Carries the session list, so the retrieve and the command send the same session as the screen
 * that opened this one.
 */
private const val EXT_CONTROL_SESSION = "EXT_CONTROL_SESSION"
private const val EXT_IS_REVISE = "EXT_IS_REVISE"
/**
 * Request codes here are 0, 1, 2 and 102, all distinct, so each reply maps to exactly one request.
 */
private const val REQ_STOCK_COUNT = 1
private const val REQ_STOCK_COUNT_LISTING = 2
/**
 * This is 0 here but 999 in the summary constants. Each file sees only its own value.
 */
private const val REQ_STOCK_COUNT_SUMMARY = 0
/**
 * Matched in onRequestPermissionsResult to switch to camera mode once access is granted.
 */
private const val REQ_PERMISSION_CAMERA = 102
/**
 * Keys for onSaveInstanceState; onRestoreInstanceState reads each one with the same key, so
 * renaming a key on one side loses that value after recreation.
 */
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_CHK_STK_ID = "SS_CHK_STK_ID"
private const val SS_CHK_STK_PROD_DELETE = "SS_CHK_STK_PROD_DELETE"
private const val SS_CHK_STK_PROD_LOT_DELETE = "SS_CHK_STK_PROD_LOT_DELETE"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_DATA = "SS_DATA"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"
private const val SS_PROD_ITEMS = "SS_PROD_ITEMS"
/**
 * Dialog tags are compared in the dialog callbacks to tell which dialog was closed.
 */
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

/**
 * API tags go with each listener, so the connection-lost and alert callbacks know which call to
 * retry or give up on.
 */
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_LOOKUP_T_CHK_STK_PALLET_ID = "TAG_API_LOOKUP_T_CHK_STK_PALLET_ID"
private const val TAG_API_LOOKUP_T_CHK_STK_LOCATION_ID = "TAG_API_LOOKUP_T_CHK_STK_LOCATION_ID"
private const val TAG_API_LOOKUP_T_CHK_STK_WH_ID = "TAG_API_LOOKUP_T_CHK_STK_WH_ID"
private const val TAG_API_LOOKUP_T_CHK_STK_PROD_ID = "TAG_API_LOOKUP_T_CHK_STK_PROD_ID"

/**
 * Stock count by scanning. The rows are filled in order (warehouse, then location and pallet when
 * the module uses them, then product); each product scan adds the quantity (1, or the number typed
 * in the incrementer) to the product at the scanned location and pallet. Next opens the summary;
 * the switch button goes back to the entry screen and keeps the mode for the menu.
 */
class StockCountScanActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Built in setCameraUI only in camera mode and released in protectedCamera; they stay null in
     * scanner mode.
     */
    private var barcodeDetector: BarcodeDetector? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var cameraSource: CameraSource? = null
    /**
     * Delays the camera start on the main thread; onStop removes its pending callbacks.
     */
    private val cameraHandler = Handler(Looper.getMainLooper())
    /**
     * Null until onCreateOptionsMenu runs, so the setCameraUI call in onCreate changes no menu
     * items, and onCreateOptionsMenu then sets them itself.
     */
    private var mMenu: Menu? = null

    /**
     * The last text read from the barcode field; lookupRequest sends it as the filter's barcode.
     */
    internal var mBarcode: String? = null
    /**
     * Null for a new count. For an existing document it holds the id, which StockCountApi gets for
     * the retrieve and which decides what Back does. clearNewUI sets it back to null.
     */
    internal var mChkStkId: Int? = null
    /**
     * Holds the module settings in xMVar, whose location and pallet flags shape the scan rows and
     * the count lines. It is also the base every lookup request is copied from.
     */
    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * The template: clearNewUI copies its header for a new count, and its first product row seeds
     * each lookup.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null

    /**
     * The scanned location and pallet, and the last product.
     */
    internal var mData = StockCountCommon.Extra()

    /**
     * Only carried: these lists arrive by intent or from the summary and leave with the command
     * and the other screens.
     */
    private var mChkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = ArrayList()
    private var mChkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = ArrayList()
    /**
     * Rebuilt from mProdItems by prepareProdItemToGroup; an empty list means nothing is counted,
     * which blocks Next and the save on Back.
     */
    private var mGroupProdItems: ArrayList<StockCountModel.GroupProdItems>? = ArrayList()
    /**
     * The scan rows, built once by setScanItems; the row with isSelected decides what a scan
     * means.
     */
    private var mItemsScan: ArrayList<StockCountItemsScan>? = ArrayList()
    /**
     * Product lines keyed by product, barcode and unit, each holding location, pallet and lot
     * sublists that putProdItem fills.
     */
    private var mProdItems: ArrayList<StockCountModel.ProdItems>? = ArrayList()

    /**
     * True while a camera detection is being handled, so later frames are skipped; also passed to
     * the scan sounds.
     */
    internal var isBarcodeDetector: Boolean = false

    /**
     * Null until a document or template header is in mCmdGrp3Retrieve; its whId is what the
     * warehouse checks test.
     */
    internal val tChkStk: CmdGrp3Model.Response.TChkStk?
        get() = mCmdGrp3Retrieve?.tChkStk?.firstOrNull()

    /**
     * The ids are stored in StockCountItemsScan.id and matched in scanBarcode.
     */
    enum class ScanType(val id: Int) {
        // Rows are looked up by these ids because positions shift: with location and pallet off,
        // PRODUCT sits at position 1, not 3.
        WAREHOUSE(0),
        LOCATION(1),
        PALLET(2),
        PRODUCT(3),
    }

    companion object {

        /**
         * Passing cmdGrp1 marks the intent as carrying the full state; without it, initial loads
         * everything from the server. Group lines are put in, but initial rebuilds them from the
         * product lines instead of reading them.
         */
        fun newInstance(
            context: Context,
            chkStkId: Int? = null,
            cmdGrp1: CmdGrp1Model.Response? = null,
            cmdGrp3: CmdGrp3Model.Response? = null,
            cmdGrp3Retrieve: CmdGrp3Model.Response? = null,
            groupProdItems: ArrayList<StockCountModel.GroupProdItems>? = null,
            prodItems: ArrayList<StockCountModel.ProdItems>? = null,
            chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = null,
            chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = null,
            controlSession: ArrayList<ControlSessionModel>? = null,
            isRevise: Boolean? = false
        ) =
            Intent().apply {
                setClass(context, StockCountScanActivity::class.java)
                putInt(EXT_CHK_STK_ID, chkStkId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1)
                putExtra(EXT_CMD_GRP_3, cmdGrp3)
                putExtra(EXT_CMD_GRP_3_RETRIEVE, cmdGrp3Retrieve)
                putExtra(StockCountActivity.EXT_GROUP_PROD_ITEMS, groupProdItems)
                putExtra(StockCountActivity.EXT_PROD_ITEMS, prodItems)
                putExtra(StockCountActivity.EXT_CHK_STK_PROD_DELETE, chkStkProdDelete)
                putExtra(StockCountActivity.EXT_CHK_STK_PROD_LOT_DELETE, chkStkProdLotDelete)
                putExtra(EXT_CONTROL_SESSION, controlSession)
                putBoolean(EXT_IS_REVISE, isRevise)
            }
    }

    //region Initial, CmdGrp
    private fun getIsRevise() = intent?.getBooleanExtra(EXT_IS_REVISE, false) ?: false

    /**
     * Opened from the entry screen the whole state comes in the intent, so nothing is loaded.
     * Otherwise CmdGrp1, CmdGrp3 and, for an existing count, the document are loaded.
     */
    private fun initial() {
        // Read before the branch so both paths have it; warpCmdGrp3Retrieve passes it to
        // StockCountApi.
        mChkStkId = intent?.getIntOrNull(EXT_CHK_STK_ID)
        val cmdGrp1 = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
        if (cmdGrp1 != null) {
            mCmdGrp1 = cmdGrp1
            mCmdGrp3 = intent?.getParcelableExtra(EXT_CMD_GRP_3)
            mCmdGrp3Retrieve = intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
            // Missing lists become empty, so later code can add to them.
            mProdItems = intent?.getParcelableArrayListExtra(StockCountActivity.EXT_PROD_ITEMS) ?: ArrayList()
            mChkStkProdDelete = intent?.getParcelableArrayListExtra(StockCountActivity.EXT_CHK_STK_PROD_DELETE) ?: ArrayList()
            mChkStkProdLotDelete = intent?.getParcelableArrayListExtra(StockCountActivity.EXT_CHK_STK_PROD_LOT_DELETE) ?: ArrayList()
            controlSession = intent?.getParcelableArrayListExtra(EXT_CONTROL_SESSION)
            // Rows and footer come first; prepareProdItemToGroup then builds the groups from the
            // product lines and refreshes the footer.
            setInitialUI()
            prepareProdItemToGroup()
        } else {
            // Without state, loading runs through InitialWarpCmdGrp1Action under progress.
            progress(InitialWarpCmdGrp1Action(this))
        }
    }

    /**
     * The result goes to WarpCmdGrp1Action with onNext; the tag lets a lost connection either
     * retry this call or close the screen.
     */
    internal fun warpCmdGrp1(onNext: () -> Unit) =
        StockCountApi().cmdGrp1(
            this,
            CmdGrp1Model.Request(),
            CmdGrp1AlertListener(this, WarpCmdGrp1Action(this, onNext), this, TAG_API_CMD_GRP_1)
        )

    /**
     * No document id is passed, so this loads the template rather than a document.
     */
    internal fun warpCmdGrp3(onNext: () -> Unit) =
        StockCountApi().cmdGrp3(
            this,
            CmdGrp3Model.Request(),
            CmdGrp3AlertListener(this, WarpCmdGrp3Action(this, onNext), this, TAG_API_CMD_GRP_3)
        )

    /**
     * Addressed to mChkStkId and sent with the current session list, or an empty one when there is
     * none.
     */
    internal fun warpCmdGrp3Retrieve(onNext: () -> Unit) =
        StockCountApi(mChkStkId).cmdGrp3(
            this,
            CmdGrp3Model.Request().apply { controlSessionRequest = controlSession ?: ArrayList() },
            CmdGrp3RetrieveAlertListener(this, {
                // Rows and header are set before the product lines are rebuilt, and both finish
                // before onNext runs.
                setInitialUI()
                prepareChkStkProdToProdItem()
                onNext()
            }, this, TAG_API_CMD_GRP_3_RETRIEVE)
        )

    /**
     * Product lines are rebuilt from the document with the module's location, pallet and lot
     * settings, then grouped for the footer.
     */
    internal fun prepareChkStkProdToProdItem() {
        StockCountCommon.transformRetrieveToProdItems(this, mCmdGrp3Retrieve, mProdItems, mCmdGrp1?.xMVar)
        prepareProdItemToGroup()
    }

    private fun prepareProdItemToGroup() =
        StockCountCommon.transformProdItemToGroup(mGroupProdItems, mProdItems) {
            setFooterText()
        }

    /**
     * Builds the scan rows once, then shows the document's warehouse. With a warehouse the next
     * row becomes active.
     */
    internal fun setInitialUI() {
        // Built only when empty, so a later call, after clearNewUI or a retrieve, keeps the rows
        // and their selection.
        if (mItemsScan.isNullOrEmpty()) {
            setScanItems()
        }
        setScanItemsAdapter()
        // With no header or no warehouse in it, the warehouse row keeps its text and its
        // selection.
        tChkStk?.let {
            if (it.whId != null) {
                setItemScanText(ScanType.WAREHOUSE, it.whIdXShow)
                setHeaderSubText(it.whIdXShow, "")
                // Moves on only when the warehouse row is still selected; a later row that is
                // already chosen keeps its selection.
                if (mItemsScan?.find { item -> item.isSelected }?.id == ScanType.WAREHOUSE.id) {
                    setNextActive()
                }
            }
        }
        setFooterText()
    }

    /**
     * Location and pallet rows appear only when the module uses them ("Y").
     */
    private fun setScanItems() {
        // The warehouse row starts selected, so exactly one row is selected from the start.
        mItemsScan?.add(StockCountItemsScan().apply {
            id = ScanType.WAREHOUSE.id
            title = getString(R.string.warehouse)
            isSelected = true
        })
        if (mCmdGrp1?.xMVar?.xUseLocationFlag == "Y") {
            mItemsScan?.add(StockCountItemsScan().apply {
                id = ScanType.LOCATION.id
                title = getString(R.string.location)
            })
        }
        if (mCmdGrp1?.xMVar?.xUsePalletFlag == "Y") {
            mItemsScan?.add(StockCountItemsScan().apply {
                id = ScanType.PALLET.id
                title = getString(R.string.pallet)
            })
        }
        // Product is added last, so setNextActive ends there.
        mItemsScan?.add(StockCountItemsScan().apply {
            id = ScanType.PRODUCT.id
            title = getString(R.string.product)
        })
    }

    private fun setScanItemsAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Created once; later calls hand it the current list, which may be a new one after
        // restore, and redraw every row.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            recyclerView.adapter = StockCountItemsScanAdapter(mItemsScan).apply {
                // Taps on read-only rows are ignored.
                setOnItemClickListener { _, item ->
                    if (item != null && !item.isReadOnly) setActive(item.id)
                }
            }
        } else {
            (recyclerView.adapter as? StockCountItemsScanAdapter)?.apply {
                data = mItemsScan
                notifyDataSetChanged()
            }
        }
    }
    //endregion

    //region Scan rows, header, footer
    private fun setActive(id: Int?) {
        // Clearing every selection first keeps at most one row selected. An id with no row leaves
        // none selected, and scanBarcode then matches no branch.
        mItemsScan?.filter { it.isSelected }?.forEach { it.isSelected = false }
        mItemsScan?.find { it.id == id }?.isSelected = true
        setScanItemsAdapter()
    }

    /**
     * The first later row that is not read-only becomes active; the product row stays active once
     * reached.
     */
    internal fun setNextActive() {
        val itemScan = mItemsScan?.find { it.isSelected } ?: return
        val index = mItemsScan?.indexOf(itemScan) ?: return
        // The loop starts at the selected row itself, which the isSelected check skips. Example:
        // rows warehouse, location, pallet, product with warehouse selected at 0; i = 1 is
        // location, so location becomes active and row 1 is scrolled into view.
        for (i in index until (mItemsScan?.size ?: 0)) {
            val next = mItemsScan?.getOrNull(i)
            if (next?.isSelected == false && !next.isReadOnly) {
                setActive(next.id)
                // Posted so the scroll runs after the adapter has redrawn.
                findViewById<RecyclerView>(R.id.recyclerView)?.post {
                    findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(i)
                }
                break
            }
        }
    }

    internal fun setItemScanText(scanType: ScanType, text: String?) {
        // A row missing from the list, such as location when the module does not use it, is
        // ignored.
        mItemsScan?.find { it.id == scanType.id }?.text = text
        setScanItemsAdapter()
    }

    internal fun setHeaderSubText(header: String?, sub: String?) {
        findViewById<XTextView>(R.id.textView_Header)?.text = header
        findViewById<XTextView>(R.id.textView_SubHeader)?.text = sub
        findViewById<XTextView>(R.id.textView_SubHeader)?.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun formatNumber(number: Number?): String {
        return try {
            // Up to two decimals, rounded half up, with grouping: 12345.678 gives "12,345.68" and
            // 2.0 gives "2". A null number makes format throw, which yields "".
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(number)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The number of product groups and their counted total; the second line the count of the last
     * scanned product.
     */
    private fun setFooterText() {
        // A group with no qty adds 0.
        val listQty = mGroupProdItems?.sumOf { it.qty ?: 0.0 }
        findViewById<XTextView>(R.id.textView_TotalItem)?.text =
            "${getString(R.string.all)} ${getString(R.string.colon)} ${formatNumber(mGroupProdItems?.size ?: 0)} ${getString(R.string.list)} ${formatNumber(listQty)}"
        // The last scanned product is matched by product id, barcode and unit. With no match, as
        // after clearNewUI resets mData, this line stays blank.
        val itemQty = mProdItems?.getProdItem(mData.prodId, mData.prodBarcode, mData.uomId)
            ?.let { StockCountCommon.sumQty(it) }
        findViewById<XTextView>(R.id.textView_TotalPcs)?.text =
            if (itemQty == null) "" else "${formatNumber(itemQty)} ${mData.uomCode ?: ""}"
    }

    /**
     * Clears the barcode field and lets the camera take the next detection.
     */
    internal fun continueBarcodeScan() {
        // Clearing the flag lets the next camera frame through.
        isBarcodeDetector = false
        findViewById<XInputText>(R.id.inputText_Barcode)?.requestFocusText()
    }
    //endregion

    //region Scan
    /**
     * Reads the barcode field and sends it to the handler of the selected row.
     */
    fun scanBarcode() {
        hideKeyboard(this)
        mBarcode = findViewById<XInputText>(R.id.inputText_Barcode).text
        // An empty field ends here and frees the camera for the next frame.
        if (mBarcode.isNullOrEmpty()) {
            isBarcodeDetector = false
            return
        }
        // Anything over 50 characters is refused before any lookup: 51 characters fail, 50 pass.
        if ((mBarcode?.length ?: 0) > 50) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")
            AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.invalid_barcode))
                .show(supportFragmentManager)
            continueBarcodeScan()
            return
        }
        // With no selected row no branch matches and the scan is dropped. Location, pallet and
        // product rows all need a warehouse first.
        when (mItemsScan?.find { it.isSelected }?.id) {
            ScanType.WAREHOUSE.id -> if (validateFieldWarehouse()) progress(ScanWareHouseAction(this))
            ScanType.LOCATION.id -> if (validateRequireWarehouse()) progress(ScanLocationAction(this))
            ScanType.PALLET.id -> if (validateRequireWarehouse()) progress(ScanPalletAction(this))
            // The product lookup's result goes to putProdItem, which also ends the progress and
            // takes the next scan.
            ScanType.PRODUCT.id -> if (validateRequireWarehouse()) progress { lookupTChkStkProdProdId(::putProdItem) }
        }
    }

    /**
     * A scan that is refused plays the error sound, shows why and clears the field.
     */
    private fun scanRefused(message: String) {
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
        AlertIntervalDialog.Builder("", message).show(supportFragmentManager)
        findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")
        continueBarcodeScan()
    }

    /**
     * The warehouse cannot change once a product is counted.
     */
    private fun validateFieldWarehouse(): Boolean {
        // Example: a warehouse is set but no product is counted yet, so a new warehouse scan is
        // allowed.
        if (tChkStk?.whId != null && (mProdItems?.size ?: 0) > 0) {
            scanRefused(getString(R.string.cannot_edit_the_warehouse))
            return false
        }
        return true
    }

    private fun validateRequireWarehouse(): Boolean {
        if (tChkStk?.whId == null) {
            scanRefused(getString(R.string.please_specify_warehouse))
            return false
        }
        return true
    }

    /**
     * Next and the save from Back both need at least one product group.
     */
    private fun validateRequireFieldOnNext(): Boolean {
        if (mGroupProdItems.isNullOrEmpty()) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_product))
                .show(supportFragmentManager)
            return false
        }
        return true
    }

    /**
     * The lookup carries the document header and the product template, as on the entry screen, with
     * the scanned location and pallet; only the first row for the barcode is asked for.
     */
    private fun <T : LookupTChkStkRequest> lookupRequest(cls: Class<T>, default: T): T {
        val request = try {
            // Copies fields from mCmdGrp1 by writing it as JSON and parsing that into the request
            // class, so only fields with matching serialized names carry over; any failure falls
            // back to default.
            gsonCreate().fromJson(gsonCreate().toJson(mCmdGrp1), cls)
        } catch (e: Exception) {
            null
        } ?: default
        request.tChkStk = try {
            // A null tChkStk is written as "null", which parses back to null, so the header falls
            // back to an empty TChkStk.
            gsonCreate().fromJson(gsonCreate().toJson(tChkStk), LookupTChkStkRequest.TChkStk::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTChkStkRequest.TChkStk()
        // The document date goes into the count date field.
        request.tChkStk?.chkStkCountDate = tChkStk?.chkStkDate
        request.tChkStkProd = try {
            gsonCreate().fromJson(gsonCreate().toJson(mCmdGrp3?.tChkStkProd?.firstOrNull()), LookupTChkStkRequest.TChkStkProd::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTChkStkRequest.TChkStkProd()
        // The product template takes the header's manual flag, and the location and pallet come
        // from the last scans; unscanned ones stay null.
        request.tChkStkProd?.manualFlag = request.tChkStk?.manualFlag
        request.tChkStkProd?.locationId = mData.locationId
        request.tChkStkProd?.palletId = mData.palletId
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 1
        // The barcode is the one scanBarcode just read.
        request.filter?.barcode = mBarcode
        return request
    }

    /**
     * Each lookup has its own listener and tag; after a lost connection, the retry runs
     * scanBarcode again.
     */
    internal fun lookupTChkStkWhId(onNext: (LookupTChkStkWhIdModel.Response?) -> Unit) =
        StockCountApi().lookupTChkStkWhId(
            this,
            lookupRequest(LookupTChkStkWhIdModel.Request::class.java, LookupTChkStkWhIdModel.Request()),
            LookupTChkStkWhIdListener(this, onNext, this, TAG_API_LOOKUP_T_CHK_STK_WH_ID)
        )

    internal fun lookupTChkStkLocationId(onNext: (LookupTChkStkProdLocationIdModel.Response?) -> Unit) =
        StockCountApi().lookupTChkStkProdLocationId(
            this,
            lookupRequest(LookupTChkStkProdLocationIdModel.Request::class.java, LookupTChkStkProdLocationIdModel.Request()),
            LookupTChkStkLocationIdListener(this, onNext, this, TAG_API_LOOKUP_T_CHK_STK_LOCATION_ID)
        )

    internal fun lookupTChkStkPalletId(onNext: (LookupTChkStkProdPalletIdModel.Response?) -> Unit) =
        StockCountApi().lookupTChkStkProdPalletId(
            this,
            lookupRequest(LookupTChkStkProdPalletIdModel.Request::class.java, LookupTChkStkProdPalletIdModel.Request()),
            LookupTChkStkPalletIdListener(this, onNext, this, TAG_API_LOOKUP_T_CHK_STK_PALLET_ID)
        )

    internal fun lookupTChkStkProdProdId(onNext: (LookupTChkStkProdProdIdModel.Response?) -> Unit) =
        StockCountApi().lookupTChkStkProdProdId(
            this,
            lookupRequest(LookupTChkStkProdProdIdModel.Request::class.java, LookupTChkStkProdProdIdModel.Request()),
            LookupTChkStkProdProdIdListener(this, onNext, this, TAG_API_LOOKUP_T_CHK_STK_PROD_ID)
        )

    /**
     * Adds the scanned quantity to the product at the scanned location and pallet. The levels the
     * module uses follow StockCountCommon.getFlag, as in the entry screen; a level that was not
     * scanned is kept as "not specified" (-1), which the command sends as null.
     */
    private fun putProdItem(response: LookupTChkStkProdProdIdModel.Response?) {
        // No matching product plays the error sound and shows "not found"; nothing is counted.
        if (response == null) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.product_not_found))
                .show(supportFragmentManager)
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this, isBarcodeDetector)
            // Empty or non-numeric input counts as 1: "12" adds 12, "" adds 1.
            val qty = findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text?.toDoubleOrNull() ?: 1.0
            val prodItems = mProdItems ?: ArrayList<StockCountModel.ProdItems>().also { mProdItems = it }
            // Matched by product, barcode and unit together, so the same product in another unit
            // becomes its own line.
            val prodItem = prodItems.getProdItem(response.prodId, response.prodBarcode, response.uomId)
                ?: StockCountModel.ProdItems().apply {
                    prodId = response.prodId
                    prodName = response.prodName
                    prodBarcode = response.prodBarcode
                    uomId = response.uomId
                    uomCode = response.uomCode
                    uomRatio = response.uomRatio
                    lotTypIdx = response.lotTypIdx
                    location = ArrayList()
                    pallet = ArrayList()
                    prodLot = ArrayList()
                }.also { prodItems.add(it) }
            val xmVar = mCmdGrp1?.xMVar
            val useLocation = xmVar?.xUseLocationFlag == "Y"
            val usePallet = xmVar?.xUsePalletFlag == "Y"
            // The flag picks the level the quantity lands on. With -1 it goes on the product line
            // itself. With 0 it goes one level down: the location, else the pallet, else the
            // no-lot line. With 1 it goes two levels down: location then pallet, location then no
            // lot, or pallet then no lot. Any other value goes to location, pallet and no lot.
            // Example: flag 1 with location and pallet both used puts the count on the pallet
            // under the scanned location.
            val bean: StockCountModel.ProdItemQtyBean = when (StockCountCommon.getFlag(xmVar, prodItem.lotTypIdx)) {
                -1 -> prodItem
                0 -> when {
                    useLocation -> scanLocation(prodItem)
                    usePallet -> scanPallet(prodItem.pallet ?: ArrayList<StockCountModel.ProdItems.Pallet>().also { prodItem.pallet = it })
                    else -> noLot(prodItem.prodLot ?: ArrayList<StockCountModel.ProdItems.ProdLot>().also { prodItem.prodLot = it })
                }
                1 -> when {
                    useLocation && usePallet -> scanLocation(prodItem).let { location ->
                        scanPallet(location.pallet ?: ArrayList<StockCountModel.ProdItems.Pallet>().also { location.pallet = it })
                    }
                    useLocation -> scanLocation(prodItem).let { location ->
                        noLot(location.prodLot ?: ArrayList<StockCountModel.ProdItems.ProdLot>().also { location.prodLot = it })
                    }
                    else -> scanPallet(prodItem.pallet ?: ArrayList<StockCountModel.ProdItems.Pallet>().also { prodItem.pallet = it }).let { pallet ->
                        noLot(pallet.prodLot ?: ArrayList<StockCountModel.ProdItems.ProdLot>().also { pallet.prodLot = it })
                    }
                }
                else -> scanLocation(prodItem).let { location ->
                    scanPallet(location.pallet ?: ArrayList<StockCountModel.ProdItems.Pallet>().also { location.pallet = it })
                }.let { pallet ->
                    noLot(pallet.prodLot ?: ArrayList<StockCountModel.ProdItems.ProdLot>().also { pallet.prodLot = it })
                }
            }
            // The stock on hand is the lookup's, taken when the line is first counted.
            if (bean.qty == null) bean.stkQty = response.stkQty
            // Example: stock on hand is 10; a first scan with an empty incrementer gives qty 1 and
            // diff -9, and a second scan with 4 typed gives qty 5 and diff -5.
            bean.qty = (bean.qty ?: 0.0) + qty
            bean.diffQty = (bean.qty ?: 0.0) - (bean.stkQty ?: 0.0)

            // Remembered for the footer's second line.
            mData.prodId = response.prodId
            mData.prodName = response.prodName
            mData.prodBarcode = response.prodBarcode
            mData.uomId = response.uomId
            mData.uomCode = response.uomCode
            setItemScanText(ScanType.PRODUCT, response.prodName)
            setHeaderSubText(
                "${response.prodName} ${response.uomCode?.let { "($it)" } ?: ""}",
                "${getString(R.string.qty)} ${getString(R.string.colon)} ${formatNumber(bean.qty)}"
            )
            // Cleared so the next scan counts 1 unless a number is typed.
            findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text = ""
            prepareProdItemToGroup()
        }
        // Both outcomes end the progress, clear the field and take the next scan.
        dismissProgress()
        findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")
        continueBarcodeScan()
    }

    private fun scanLocation(prodItem: StockCountModel.ProdItems): StockCountModel.ProdItems.Location {
        // An unscanned location is -1. Lines are found by id, so repeated scans at the same place
        // add to one line; for example, two scans with no location both land on the -1 line.
        val locationId = mData.locationId ?: -1
        return prodItem.findLocation(locationId) ?: StockCountModel.ProdItems.Location().apply {
            this.locationId = locationId
            locationCode = if (locationId == -1) getString(R.string.no_location_specified) else mData.locationCode
            locationName = if (locationId == -1) getString(R.string.no_location_specified) else mData.locationName
        }.also {
            // The list is created here when missing, since callers pass prodItem without making
            // it.
            if (prodItem.location == null) prodItem.location = ArrayList()
            prodItem.location?.add(it)
        }
    }

    private fun scanPallet(pallets: ArrayList<StockCountModel.ProdItems.Pallet>): StockCountModel.ProdItems.Pallet {
        val palletId = mData.palletId ?: -1
        // Same rule as locations: a pallet is found by id, -1 stands for no scanned pallet, and a
        // new pallet is added to the given list.
        return pallets.firstOrNull { it.palletId == palletId } ?: StockCountModel.ProdItems.Pallet().apply {
            this.palletId = palletId
            palletCode = if (palletId == -1) getString(R.string.no_pallet_specified) else mData.palletCode
        }.also { pallets.add(it) }
    }

    /**
     * Lots are not scanned: the count goes to the "no lot specified" line.
     */
    private fun noLot(lots: ArrayList<StockCountModel.ProdItems.ProdLot>): StockCountModel.ProdItems.ProdLot =
        lots.firstOrNull { it.prodLotId == -1 } ?: StockCountModel.ProdItems.ProdLot().apply {
            // -1 is the key that finds this line again on later scans.
            prodLotId = -1
            prodLotCode = getString(R.string.no_lot_specified)
        }.also { lots.add(it) }
    //endregion

    //region Camera
    private fun protectedCamera() {
        // Releases only in camera mode; removing the callback lets the next setCameraUI register a
        // fresh one.
        if (XApp.instance?.stockCount?.modeScan == ModeScan.Camera) {
            callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
            cameraSource?.release()
            cameraSource = null
            findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
        }
    }

    /**
     * Camera mode hides the header and shows the preview; the detections go to
     * CameraDetectionProcessor. The menu offers the other mode when switching is allowed.
     */
    private fun setCameraUI() {
        val isCamera = XApp.instance?.stockCount?.modeScan == ModeScan.Camera
        val canSwitch = XApp.instance?.stockCount?.useSwitchModeScan == true
        // mMenu is null on the first call from onCreate; onCreateOptionsMenu sets the same
        // visibility.
        mMenu?.findItem(R.id.action_camera)?.isVisible = canSwitch && !isCamera
        mMenu?.findItem(R.id.action_scanner)?.isVisible = canSwitch && isCamera
        findViewById<ConstraintLayout>(R.id.constraint_Header)?.visibility = if (isCamera) View.GONE else View.VISIBLE
        findViewById<XCameraPreview>(R.id.cameraView)?.visibility = if (isCamera) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cameraView_line)?.visibility = if (isCamera) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.imageView_Scanner)?.visibility = if (isCamera) View.VISIBLE else View.GONE
        // Scanner mode stops here, so no detector or camera source is made.
        if (!isCamera) return

        // Every barcode format, a 1280 by 640 preview and autofocus.
        barcodeDetector = BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build()
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1280, 640)
            .setAutoFocusEnabled(true)
            .build()
        callBackCamera = object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // Starts only with camera permission; any failure falls back to scanner mode
                    // and tells the user.
                    if (ActivityCompat.checkSelfPermission(this@StockCountScanActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource?.start(holder)
                    }
                } catch (e: Exception) {
                    actionScanner()
                    AlertIntervalDialog.Builder()
                        .setMessage(getString(R.string.camera_error))
                        .show(supportFragmentManager)
                }
            }
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource?.stop()
            }
        }
        // Registered before the delayed start, so a surface created later still starts the camera.
        findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)
        barcodeDetector?.setProcessor(CameraDetectionProcessor(this))
        // Also started after SCAN_DELAY on cameraHandler, which onStop clears; either kind of
        // error falls back to scanner mode.
        cameraHandler.postDelayed({
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    cameraSource?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                actionScanner()
                AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.camera_error))
                    .show(supportFragmentManager)
            } catch (e: Exception) {
                actionScanner()
                AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.camera_error))
                    .show(supportFragmentManager)
            }
        }, AlertSoundScanBarcodeUtil.SCAN_DELAY)
    }

    private fun actionScanner() {
        // The camera is released before the mode changes, so setCameraUI finds nothing running.
        protectedCamera()
        // The mode is set on XApp.instance and stored through XApp.updateStockCount; setCameraUI
        // and the menu read it from there.
        XApp.instance?.stockCount?.modeScan = ModeScan.Scanner
        XApp.updateStockCount()
        setCameraUI()
    }

    /**
     * Callers check camera permission before calling this.
     */
    private fun actionCamera() {
        XApp.instance?.stockCount?.modeScan = ModeScan.Camera
        XApp.updateStockCount()
        setCameraUI()
    }
    //endregion

    //region Command, new document
    private fun commandNew() {
        progress {
            // Saves the whole state as NEW; the tag lets a lost connection retry through
            // commandNew.
            StockCountCommon.command(
                this, Status.Type.NEW, mCmdGrp1, mCmdGrp3, mCmdGrp3Retrieve, mProdItems,
                mChkStkProdDelete, mChkStkProdLotDelete, controlSession, TAG_API_COMMAND_NEW
            ) { response ->
                dismissProgress()
                // Shows the saved document number; closing this dialog finishes the screen.
                AlertIntervalDialog.Builder("", getString(R.string.save_completed), response?.tChkStk?.firstOrNull()?.chkStkNo)
                    .setImageTop(R.drawable.success)
                    .show(supportFragmentManager, TAG_DIALOG_INTERVAL_NEW)
            }
        }
    }

    /**
     * Starts a new count on the same settings: the header is copied from the template.
     */
    private fun clearNewUI() {
        mGroupProdItems?.clear()
        mProdItems?.clear()
        // Copied through JSON, so edits to the new header leave mCmdGrp3 as is; a failed copy
        // leaves no header.
        mCmdGrp3Retrieve = try {
            gsonCreate().fromJson(gsonCreate().toJson(mCmdGrp3), CmdGrp3Model.Response::class.java)
        } catch (e: Exception) {
            null
        }
        // Without lines, only the template header remains.
        mCmdGrp3Retrieve?.tChkStkProd = null
        mCmdGrp3Retrieve?.tChkStkProdLot = null
        // A null id marks a new count for Back and for the command.
        mChkStkId = null
        mChkStkProdDelete = ArrayList()
        mChkStkProdLotDelete = ArrayList()
        mData = StockCountCommon.Extra()
        // Clears the text of every type; rows not in the list are ignored.
        ScanType.values().forEach { setItemScanText(it, "") }
        // Selection goes back to the warehouse before setInitialUI, which moves on if the copied
        // header has a warehouse.
        setActive(ScanType.WAREHOUSE.id)
        setHeaderSubText("", "")
        setInitialUI()
    }

    private fun bindDataSummaryProdItem(data: Intent?) {
        // The summary returns its edited lines and delete lists; the groups are rebuilt from the
        // lines.
        mProdItems = data?.getParcelableArrayListExtra(StockCountSummaryActivity.EXT_PROD_ITEMS) ?: ArrayList()
        mChkStkProdDelete = data?.getParcelableArrayListExtra(StockCountSummaryActivity.EXT_CHK_STK_PROD_DELETE)
        mChkStkProdLotDelete = data?.getParcelableArrayListExtra(StockCountSummaryActivity.EXT_CHK_STK_PROD_LOT_DELETE)
        prepareProdItemToGroup()
    }
    //endregion

    private fun setWidgetEvent() {
        // The button inside the field scans its text.
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        // Enter from a hardware scanner or the keyboard's search key scans the field. Both block
        // camera detections during the lookup.
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                isBarcodeDetector = true
                scanBarcode()
            }
            // Returning true consumes every editor action, matched or not.
            true
        }
        findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Needs at least one group; the result comes back under REQ_STOCK_COUNT_SUMMARY.
                if (!validateRequireFieldOnNext()) return
                start(
                    StockCountSummaryActivity.newInstance(
                        this@StockCountScanActivity,
                        mCmdGrp1,
                        mCmdGrp3,
                        mCmdGrp3Retrieve,
                        mGroupProdItems,
                        mProdItems,
                        mChkStkProdDelete,
                        mChkStkProdLotDelete,
                        controlSession
                    ), this@StockCountScanActivity, REQ_STOCK_COUNT_SUMMARY
                )
            }
        })
        // The entry screen takes over the whole state and the mode is kept for the menu.
        findViewById<XMaterialCardView>(R.id.materialCardView_ButtonSwitch)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(
                    StockCountActivity.newInstance(
                        context = this@StockCountScanActivity,
                        chkStkId = mChkStkId,
                        cmdGrp1 = mCmdGrp1,
                        cmdGrp3 = mCmdGrp3,
                        cmgGrp3Retrieve = mCmdGrp3Retrieve,
                        groupProdItems = mGroupProdItems,
                        prodItems = mProdItems,
                        chkStkProdDelete = mChkStkProdDelete,
                        chkStkProdLotDelete = mChkStkProdLotDelete,
                        controlSession = controlSession,
                        isRevise = getIsRevise()
                    ), this@StockCountScanActivity, REQ_STOCK_COUNT
                )
                XApp.instance?.stockCount?.modeActivity = ModeActivity.Input
                XApp.updateStockCount()
                // This screen closes right after starting the entry screen and reports RESULT_OK
                // to its own caller.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView)?.setHideKeyBoardOnScroll()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count_scan)
        setDefaultToolbar(getString(R.string.stock_count_update))
        // Runs before the menu exists; onCreateOptionsMenu handles the menu items.
        setCameraUI()
        setWidgetEvent()
        // On recreation the fields come from onRestoreInstanceState instead.
        if (savedInstanceState == null) {
            initial()
        }
        findViewById<XInputText>(R.id.inputText_Barcode)?.requestFocusText()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_check_stock_cell_scan, menu)
        mMenu = menu
        // action_other is always hidden on this screen.
        mMenu?.findItem(R.id.action_other)?.isVisible = false
        val isCamera = XApp.instance?.stockCount?.modeScan == ModeScan.Camera
        val canSwitch = XApp.instance?.stockCount?.useSwitchModeScan == true
        menu?.findItem(R.id.action_camera)?.isVisible = canSwitch && !isCamera
        menu?.findItem(R.id.action_scanner)?.isVisible = canSwitch && isCamera
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> actionScanner()
            R.id.action_camera -> {
                // Without permission the app asks for it, and a grant switches to camera mode in
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    actionCamera()
                } else {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQ_PERMISSION_CAMERA)
                }
            }
            // The listing gets only CmdGrp1.
            R.id.action_listing -> start(
                StockCountListingActivity.newInstance(context = this, cmdGrp1 = mCmdGrp1),
                this, REQ_STOCK_COUNT_LISTING
            )
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial or an empty result keeps the current mode.
        if (requestCode == REQ_PERMISSION_CAMERA && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            actionCamera()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the summary changes state; other results are ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_STOCK_COUNT_SUMMARY) {
            bindDataSummaryProdItem(data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with enableSoundOfScanQrCode in onPause.
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
    }

    override fun onPause() {
        super.onPause()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    override fun onStop() {
        super.onStop()
        // Cancels a pending camera start so it cannot run after the screen stops.
        cameraHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // The camera is released before super.onDestroy.
        protectedCamera()
        super.onDestroy()
    }

    /**
     * As on the entry screen: a new count with lines asks to save; an existing one releases its
     * session.
     */
    override fun onBackPressed() {
        if (mChkStkId != null || (mProdItems?.size ?: 0) > 0) {
            // A new count with lines asks whether to save. An existing count clears its session
            // with Session.clear, reports RESULT_OK and goes back. With no id and no lines, Back
            // goes straight back.
            if (mChkStkId == null) {
                AlertDialog2.Builder(
                    getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save),
                    getString(R.string.save),
                    true
                ).show(supportFragmentManager, TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
                return
            } else {
                Session(this).clear(mCmdGrp3Retrieve)
                setResult(Activity.RESULT_OK)
            }
        }
        super.onBackPressed()
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // A new-document request, or a count that is not a revision, starts a fresh count here; a
        // revision returns RESULT_OK and closes.
        if (data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true || !getIsRevise()) {
            clearNewUI()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        // The left button is "not save": close without saving.
        if (tag == TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE) finish()
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // The right button is "save", which runs only when something was counted.
        if (tag == TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE && validateRequireFieldOnNext()) commandNew()
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertIntervalDialog.Listener.OnDialogDismiss>.onAlertIntervalDialogDismissClick(v, tag, dialog)
        // Closing the save-complete dialog closes the screen.
        if (tag == TAG_DIALOG_INTERVAL_NEW) finish()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, grp)
        // For the retrieve, the left button on a session alert closes the screen.
        if (tag == TAG_API_CMD_GRP_3_RETRIEVE) {
            responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    finish()
                }
            })
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, grp)
        if (tag == TAG_API_CMD_GRP_3_RETRIEVE) {
            // The lock is taken over with the session the alert carries.
            responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    controlSession = grp?.controlSessionRequest
                    progress {
                        warpCmdGrp3Retrieve(ConnectionLostCmdGrp3DismissAction(this@StockCountScanActivity))
                    }
                }
            })
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            // The screen cannot work without these loads, so giving up closes it; after other
            // calls, scanning resumes.
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3, TAG_API_CMD_GRP_3_RETRIEVE -> finish()
            else -> continueBarcodeScan()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Retry repeats the same call; the lookups run scanBarcode again, which rereads the
            // barcode field.
            TAG_API_CMD_GRP_1 -> progress(ConnectionLostWarpCmdGrp1Action(this))
            TAG_API_CMD_GRP_3 -> progress(ConnectionLostWarpCmdGrp3Action(this))
            TAG_API_CMD_GRP_3_RETRIEVE -> progress { warpCmdGrp3Retrieve(ConnectionLostCmdGrp3DismissAction(this)) }
            TAG_API_COMMAND_NEW -> commandNew()
            TAG_API_LOOKUP_T_CHK_STK_WH_ID,
            TAG_API_LOOKUP_T_CHK_STK_LOCATION_ID,
            TAG_API_LOOKUP_T_CHK_STK_PALLET_ID,
            TAG_API_LOOKUP_T_CHK_STK_PROD_ID -> scanBarcode()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, grp)
        when (tag) {
            // A service error closes the screen only for the two loads.
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> finish()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Each key matches onSaveInstanceState; missing lists default to empty.
        mBarcode = savedInstanceState?.getString(SS_BARCODE)
        mChkStkId = savedInstanceState?.getIntOrNull(SS_CHK_STK_ID)
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mCmdGrp3 = savedInstanceState?.getParcelable(SS_CMD_GRP_3)
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable(SS_CMD_GRP_3_RETRIEVE)
        mData = savedInstanceState?.getParcelable(SS_DATA) ?: StockCountCommon.Extra()
        mItemsScan = savedInstanceState?.getParcelableArrayList(SS_ITEMS_SCAN) ?: ArrayList()
        mProdItems = savedInstanceState?.getParcelableArrayList(SS_PROD_ITEMS) ?: ArrayList()
        mGroupProdItems = savedInstanceState?.getParcelableArrayList(SS_GROUP_PROD_ITEMS) ?: ArrayList()
        mChkStkProdDelete = savedInstanceState?.getParcelableArrayList(SS_CHK_STK_PROD_DELETE) ?: ArrayList()
        mChkStkProdLotDelete = savedInstanceState?.getParcelableArrayList(SS_CHK_STK_PROD_LOT_DELETE) ?: ArrayList()
        // Rebinds the adapter to the restored rows and refreshes the footer.
        setScanItemsAdapter()
        setFooterText()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Camera and menu state are not saved; onCreate rebuilds them from the mode on XApp.
        outState.putString(SS_BARCODE, mBarcode)
        outState.putInt(SS_CHK_STK_ID, mChkStkId)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3)
        outState.putParcelable(SS_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
        outState.putParcelable(SS_DATA, mData)
        outState.putParcelableArrayList(SS_ITEMS_SCAN, mItemsScan)
        outState.putParcelableArrayList(SS_PROD_ITEMS, mProdItems)
        outState.putParcelableArrayList(SS_GROUP_PROD_ITEMS, mGroupProdItems)
        outState.putParcelableArrayList(SS_CHK_STK_PROD_DELETE, mChkStkProdDelete)
        outState.putParcelableArrayList(SS_CHK_STK_PROD_LOT_DELETE, mChkStkProdLotDelete)
    }
}
