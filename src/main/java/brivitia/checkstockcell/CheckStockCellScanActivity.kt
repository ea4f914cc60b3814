/*
 * Drives a cell stock count on a handheld device. The user scans, in order, a warehouse, an
 * inventory check preparation number, a cell and then products, either by typing or scanner input
 * into the barcode field or with the camera. scanBarcode sends each barcode to the handler of the
 * selected scan row, and that handler runs a task under progress. The lookup methods take
 * callbacks, and setters such as putProdItem, setTHHChkStkWh and setTHHChkStkPrepareId write
 * results into mData and into the working copy held in mCmdGrp3Retrieve. mCmdGrp3, the command
 * group 3 response, is copied whenever a fresh document or a new cell or detail row is needed. The
 * working copy goes to the summary screen on OK and comes back in that screen's result.
 */
package brivitia.checkstockcell

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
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
import com.google.android.material.card.MaterialCardView
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.authenticationapi.Session
import brivitia.checkstockcell.R
import brivitia.checkstockcell.adapter.CheckStockCellScanAdapter
import brivitia.checkstockcell.dialog.DialogGroup
import brivitia.checkstockcell.model.CheckStockCellModel
import brivitia.checkstockcell.model.CheckStockCellScan
import brivitia.checkstockcellapi.CheckStockCellApi
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.CommandModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCellCellBarcodeModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCellRequest
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkChkStkPrepareIdModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkCountGrpIdxModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkDetItemBarcodeModel
import brivitia.checkstockcellapi.lookup.LookupTHHChkStkWhBarcodeModel
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.isNull
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.onAlertCase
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

private const val EXT_HH_CHK_STK_ID = "EXT_HH_CHK_STK_ID"

/**
 * Request codes for screens started from here. Only the summary's code is handled in
 * onActivityResult.
 */
private const val REQ_CHECK_STOCK_CELL_SUMMARY = 0
private const val REQ_CHECK_STOCK_CELL_LISTING = 1
private const val REQ_PERMISSION_CAMERA = 100

/**
 * Dialog tags. The handlers below compare against literal strings, so a changed value must also
 * change there.
 */
private const val TAG_DIALOG_GROUP = "TAG_DIALOG_GROUP"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE =
    "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_BARCODE_NOT_FOUND = "TAG_DIALOG_BARCODE_NOT_FOUND"

/**
 * API tags. The lookups and the alert callbacks below also use these values as literal strings, so
 * the two must stay equal.
 */
private const val TAG_API_LOOKUP_THH_CHK_STK_PREPARE_ID =
    "TAG_API_LOOKUP_THH_CHK_STK_PREPARE_ID"
private const val TAG_API_LOOKUP_THH_CHK_STK_COUNT_GROUP_IDX =
    "TAG_API_LOOKUP_THH_CHK_STK_COUNT_GROUP_IDX"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_LOOKUP_THH_CHK_STK_DET_ITEM_BARCODE =
    "TAG_API_LOOKUP_THH_CHK_STK_DET_ITEM_BARCODE"
private const val TAG_API_LOOKUP_THH_CHK_STK_CELL_BARCODE =
    "TAG_API_LOOKUP_THH_CHK_STK_CELL_BARCODE"
private const val TAG_API_LOOKUP_THH_CHK_STK_WH_BARCODE =
    "TAG_API_LOOKUP_THH_CHK_STK_WH_BARCODE"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"

/**
 * Bundle keys. onSaveInstanceState writes them and onRestoreInstanceState reads them, also as
 * literal strings.
 */
private const val SS_DATA = "SS_DATA"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_THH_CHK_STK_DET_DELETE = "SS_THH_CHK_STK_DET_DELETE"
private const val SS_THH_CHK_STK_CELL_DELETE = "SS_THH_CHK_STK_CELL_DELETE"
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"

/**
 * Implements the dialog and API alert listeners itself. Every callback tells its source apart only
 * by the tag string it receives.
 */
class CheckStockCellScanActivity : BaseActivity(), DialogGroup.OnItemClickListener, ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Exist only in camera mode. setCameraUI builds a new detector, source and callback on each
     * call, and protectedCamera releases the source and unregisters the callback.
     */
    private var barcodeDetector: BarcodeDetector? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var cameraSource: CameraSource? = null
    /**
     * Posts the delayed camera start. onPause removes anything still pending.
     */
    private val cameraHandler = Handler()
    /**
     * Text of the last barcode submitted. The lookup requests send it as their filter barcode, and
     * setUI sets it to replay a stored preparation number.
     */
    internal var mBarcode: String? = null
    /**
     * Command group 1 response. Each lookup request starts as a JSON copy of it, and setScanItems
     * reads its location and pallet flags.
     */
    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Command group 3 response. Its first cell and detail rows are copied as starting points for
     * new rows, and its JSON is copied to start a new document.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Working copy of the document: the header in tHHChkStk, then the counted cells and detail
     * rows. The footer, the groups and the summary screen all read from it.
     */
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = CmdGrp3Model.Response()
    /**
     * Current selection: warehouse, preparation, count group, cell, location, pallet and product,
     * each with ids and display texts.
     */
    internal var mData: Data = Data()
    /**
     * Products grouped for display, recomputed from the working copy. When non-empty, it blocks
     * changing the warehouse and makes back ask whether to save.
     */
    private var mGroupProdItems: ArrayList<CheckStockCellModel.GroupProdItem>? = ArrayList()
    /**
     * Scan rows in display order. Each row's id is a ScanType id, not its position.
     */
    private var mItemsScan: ArrayList<CheckStockCellScan>? = ArrayList()
    private var mMenu: Menu? = null
    /**
     * Stored cell and detail rows queued for deletion. They travel to the summary screen and come
     * back with its result.
     */
    internal var mTHHChkStkCellDelete: ArrayList<CommandModel.Request.THHChkStkCellDelete>? = ArrayList()
    internal var mTHHChkStkDetDelete: ArrayList<CommandModel.Request.THHChkStkDetDelete>? = ArrayList()

    /**
     * True when the current scan came from an Enter key event. It is passed to the error sound and
     * reset after an empty or over-long barcode.
     */
    internal var isBarcodeDetector: Boolean = false

    /**
     * Ids of the scan rows. The LOCATION and PALLET rows exist only when their flags are Y, so an
     * id is not a list index.
     */
    enum class ScanType(val id: Int) {
        WAREHOUSE(0),
        CELL(1),
        InventoryPreparation(2),
        LOCATION(3),
        PALLET(4),
        PRODUCT(5),
    }

    companion object {

        const val EXT_HH_CHK_STK_ID = "EXT_HH_CHK_STK_ID"

        /**
         * A null id opens a new document. A non-null id reaches mData in initial, and the command
         * group 3 handler then retrieves that stored document.
         */
        fun newInstance(context: Context, hHChkStkId: Int? = null): Intent {
            val intent = Intent()
            intent.setClass(context, CheckStockCellScanActivity::class.java)
            intent.putInt(EXT_HH_CHK_STK_ID, hHChkStkId)
            return intent
        }

    }

    /**
     * Takes back the state that the summary screen returned under its EXT_ keys. A missing group
     * or cell-delete extra yields null, while a present extra that cannot be read as a list yields
     * an empty list. The footer is then recomputed from the returned working copy.
     */
    private fun bindDataSummaryCmdGrp3Retrieve(data: Intent?) {

        mCmdGrp3Retrieve = data?.getParcelableExtra<CmdGrp3Model.Response>("EXT_CMD_GRP_3_RETRIEVE")

        mGroupProdItems = if (data?.extras?.get("EXT_GROUP_PROD_ITEMS") != null)
            data.getParcelableArrayListExtra<CheckStockCellModel.GroupProdItem>("EXT_GROUP_PROD_ITEMS") ?: arrayListOf()
        else null

        mTHHChkStkCellDelete = if (data?.extras?.get("EXT_THH_CHK_STK_CELL_DELETE") != null)
            data.getParcelableArrayListExtra<CommandModel.Request.THHChkStkCellDelete>("EXT_THH_CHK_STK_CELL_DELETE") ?: arrayListOf()
        else null

        mTHHChkStkDetDelete = data?.getParcelableArrayListExtra("EXT_THH_CHK_STK_DET_DELETE")

        setFooterText()

    }

    /**
     * Resets the screen for another new document. The working copy becomes a JSON deep copy of
     * mCmdGrp3 with its cells and details emptied, so only the header remains. mData starts empty,
     * which also drops hHChkStkId. If the JSON round trip throws, the working copy is null.
     */
    private fun clearNewUI() {
        val json = gsonCreate().toJson(mCmdGrp3)
        mCmdGrp3Retrieve = try {
            gsonCreate().fromJson(json, CmdGrp3Model.Response::class.java)
        } catch (e: Exception) {
            null
        }

        mCmdGrp3Retrieve?.tHHChkStkCell?.clear()
        mCmdGrp3Retrieve?.tHHChkStkDet?.clear()
        mGroupProdItems = ArrayList()
        mData = Data()

        // Every row text is cleared and the warehouse row is selected again, so scanning restarts
        // from the first step.
        setItemScanText(ScanType.WAREHOUSE, "")
        setItemScanText(ScanType.InventoryPreparation, "")
        setItemScanText(ScanType.CELL, "")
        setItemScanText(ScanType.LOCATION, "")
        setItemScanText(ScanType.PALLET, "")
        setItemScanText(ScanType.PRODUCT, "")
        setActive(ScanType.WAREHOUSE.id)

        setHeaderSubText("", "")

        setFooterText()

        // setUI re-reads the new header. Any whId already in the copied header is applied again
        // and the selection advances.
        setUI()

        // Posted so that the scroll runs after the refreshed rows are bound.
        findViewById<RecyclerView>(R.id.recyclerView)?.post { findViewById<RecyclerView>(R.id.recyclerView)?.smoothScrollToPosition(0) }

    }

    /**
     * Runs the command task with the given status type and tag under the progress indicator.
     */
    private fun command(type: Status.Type, tag: String) {
        progress(CheckStockCellScanActivityTaskList.commandTask(this, type, tag))
    }

    /**
     * Sends the working copy as a new document. The tag string equals TAG_API_COMMAND_NEW.
     */
    private fun commandNew() = command(Status.Type.NEW, "TAG_API_COMMAND_NEW")

    /**
     * Null when the intent carries no id, which marks a new document.
     */
    private fun getHHChkStkId(): Int? {
        return intent?.getIntOrNull(EXT_HH_CHK_STK_ID)
    }

    private fun getMenuOther(): MenuItem? {
        return mMenu?.findItem(R.id.action_other)
    }

    /**
     * Runs only on a fresh start. The id must be in mData before the task runs, because
     * WarpCmdGrp3Response branches on it.
     */
    private fun initial() {
        mData.hHChkStkId = getHHChkStkId()
        progress(CheckStockCellScanActivityTaskList.initialTask(this))
    }

    /**
     * Looks up the preparation number in mBarcode within the current warehouse. The request starts
     * as a JSON copy of mCmdGrp1 mapped onto the request type, so fields with matching names carry
     * over; if mapping throws, an empty request is used. tHHChkStk is replaced by one holding only
     * whId. The filter asks for rows 0 to 1 with the scanned barcode, but its fields are set only
     * when the request already has a filter. countGrpIdx and onNext go to the listener, with this
     * activity as alert listener.
     */
    fun lookupChkStkPrepareIdBarcode(countGrpIdx: Int? = null, onNext: (LookupTHHChkStkChkStkPrepareIdModel.Response?, Int?) -> Unit) {

        val json = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(json, LookupTHHChkStkChkStkPrepareIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTHHChkStkChkStkPrepareIdModel.Request()

        request.apply {

            tHHChkStk = LookupTHHChkStkCellRequest.THHChkStk()
            with(tHHChkStk) {
                this?.whId = mData.whId
            }

            with(filter) {
                this?.pagingFrom = 0
            }

            with(filter) {
                this?.pagingTo = 1
            }

            with(filter) {
                this?.barcode = mBarcode
            }

        }

        CheckStockCellApi().lookupTHHChkStkChkStkPrepareIdBarcode(
            this,
            request,
            CheckStockCellScanActivityApiListener.lookupChkStkPrepareIdListener(
                this,
                countGrpIdx,
                onNext,
                this,
                "TAG_API_LOOKUP_THH_CHK_STK_PREPARE_ID"
            )
        )

    }

    /**
     * Resolves a cell barcode, using the same request shape as the preparation lookup: a JSON copy
     * of mCmdGrp1, the current warehouse, and the scanned barcode with paging 0 to 1.
     */
    fun lookupTHHChkStkCellCellBarcode(onNext: (LookupTHHChkStkCellCellBarcodeModel.Response?) -> Unit) {

        val json = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(json, LookupTHHChkStkCellCellBarcodeModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTHHChkStkCellCellBarcodeModel.Request()

        request.apply {

            tHHChkStk = LookupTHHChkStkCellRequest.THHChkStk()
            with(tHHChkStk) {
                this?.whId = mData.whId
            }

            with(filter) {
                this?.pagingFrom = 0
            }

            with(filter) {
                this?.pagingTo = 1
            }

            with(filter) {
                this?.barcode = mBarcode
            }

        }

        CheckStockCellApi().lookupTHHChkStkCellCellBarcode(
            this,
            request,
            CheckStockCellScanActivityApiListener.lookupTHHChkStkCellCellBarcodeListener(
                this,
                onNext,
                this,
                "TAG_API_LOOKUP_THH_CHK_STK_CELL_BARCODE"
            )
        )

    }

    /**
     * Fetches the count groups for the current warehouse and preparation. Unlike the other
     * lookups, it sends a null barcode filter and passes its callback an array.
     */
    fun lookupTHHChkStkCountGrpIdxBarcode(onNext: (Array<LookupTHHChkStkCountGrpIdxModel.Response>?) -> Unit) {

        val json = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(json, LookupTHHChkStkCountGrpIdxModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTHHChkStkCountGrpIdxModel.Request()

        request.apply {

            tHHChkStk = LookupTHHChkStkCellRequest.THHChkStk()
            with(tHHChkStk) {
                this?.whId = mData.whId
            }
            with(tHHChkStk) {
                this?.chkStkPrepareId = mData.chkStkPrepareId
            }

            with(filter) {
                this?.pagingFrom = 0
            }

            with(filter) {
                this?.pagingTo = 1
            }

            with(filter) {
                this?.barcode = null
            }

        }

        CheckStockCellApi().lookupTHHChkStkCountGrpIdxBarcode(
            this,
            request,
            CheckStockCellScanActivityApiListener.lookupTHHChkStkCountGrpIdxBarcodeListener(
                this,
                onNext,
                this,
                "TAG_API_LOOKUP_THH_CHK_STK_COUNT_GROUP_IDX"
            )
        )

    }

    /**
     * Resolves a product barcode within the current warehouse. The response supplies the product,
     * lot, unit, ratios and barcode type that putProdItem copies into a detail row.
     */
    fun lookupTHHChkStkDetItemBarcode(onNext: (LookupTHHChkStkDetItemBarcodeModel.Response?) -> Unit) {

        val json = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(json, LookupTHHChkStkDetItemBarcodeModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTHHChkStkDetItemBarcodeModel.Request()

        request.apply {

            tHHChkStk = LookupTHHChkStkCellRequest.THHChkStk()
            with(tHHChkStk) {
                this?.whId = mData.whId
            }

            with(filter) {
                this?.pagingFrom = 0
            }

            with(filter) {
                this?.pagingTo = 1
            }

            with(filter) {
                this?.barcode = mBarcode
            }

        }

        CheckStockCellApi().lookupTHHChkStkDetItemBarcode(
            this,
            request,
            CheckStockCellScanActivityApiListener.lookupTHHChkStkDetItemBarcodeListener(
                this,
                onNext,
                this,
                "TAG_API_LOOKUP_THH_CHK_STK_DET_ITEM_BARCODE"
            )
        )

    }

    /**
     * Resolves a warehouse barcode. tHHChkStk is replaced by an empty one, so no warehouse id is
     * sent.
     */
    fun lookupTHHChkStkWhBarcode(onNext: (LookupTHHChkStkWhBarcodeModel.Response?) -> Unit) {

        val json = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(json, LookupTHHChkStkWhBarcodeModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTHHChkStkWhBarcodeModel.Request()

        request.apply {

            tHHChkStk = LookupTHHChkStkCellRequest.THHChkStk()

            with(filter) {
                this?.pagingFrom = 0
            }

            with(filter) {
                this?.pagingTo = 1
            }

            with(filter) {
                this?.barcode = mBarcode
            }

        }

        CheckStockCellApi().lookupTHHChkStkWhBarcode(
            this,
            request,
            CheckStockCellScanActivityApiListener.lookupTHHChkStkWhBarcodeListener(
                this,
                onNext,
                this,
                "TAG_API_LOOKUP_THH_CHK_STK_WH_BARCODE"
            )
        )

    }

    /**
     * Tears down the camera, but only in camera mode. surfaceDestroyed on the callback stops the
     * source, then the source is released and dropped and the callback removed, so the next
     * setCameraUI can register fresh ones. Because the mode is checked first, callers must run
     * this before switching the mode away from camera.
     */
    private fun protectedCamera() {

        val modeScan = XApp.instance?.stockCount?.modeScan

        val isCamera = modeScan == ModeScan.Camera

        if (isCamera) {

            callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
            cameraSource?.release()
            cameraSource = null
            findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)

        }

    }

    /**
     * Adds one product scan to the working copy. The quantity is the incrementer's value, or 1
     * when that is not a number. Only a quantity of exactly 1 is multiplied by barcodeRatio, so
     * with ratio 12 a plain scan counts 12 while a typed 2 counts 2. The cell row is matched on
     * cell, location and pallet. The detail row is matched on item barcode, cell, product, lot and
     * unit.
     */
    fun putProdItem(detItemBarcode: LookupTHHChkStkDetItemBarcodeModel.Response?) {

        var qty = findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text?.toDoubleOrNull() ?: 1.0

        if (qty == 1.0)
            qty *= (detItemBarcode?.barcodeRatio ?: 1.0)

        // The working copy may come without lists, so they are created here before rows are
        // appended.
        if (mCmdGrp3Retrieve?.tHHChkStkCell == null)
            mCmdGrp3Retrieve?.tHHChkStkCell = ArrayList()

        val chkStkCellList = mCmdGrp3Retrieve?.tHHChkStkCell

        var chkStkCellData = mCmdGrp3Retrieve?.tHHChkStkCell?.find {
            (it.cellId == mData.cellId) && (it.locationId == mData.locationId) && (it.palletId == mData.palletId)
        }

        if (chkStkCellData == null) {
            // A missing cell row starts as a copy of the first cell row of mCmdGrp3, which keeps
            // that row's other fields, or as a blank row. Only the cell, location and pallet
            // columns are then overwritten.
            chkStkCellData = (mCmdGrp3?.tHHChkStkCell?.firstOrNull()?.copy()) ?: CmdGrp3Model.Response.THHChkStkCell()

            with(chkStkCellData) {
                this.cellId = mData.cellId
                this.cellIdXShow = mData.cellCode
                this.cellBarcode = mData.cellBarcode
                this.locationId = mData.locationId
                this.locationIdXShow = mData.locationIdXShow
                this.palletId = mData.palletId
                this.palletIdXShow = mData.palletIdXShow
            }

            chkStkCellList?.add(chkStkCellData)
        }

        if (mCmdGrp3Retrieve?.tHHChkStkDet == null)
            mCmdGrp3Retrieve?.tHHChkStkDet = ArrayList()

        val chkStkDetList = mCmdGrp3Retrieve?.tHHChkStkDet

        var chkStkDetData = mCmdGrp3Retrieve?.tHHChkStkDet?.find {
            (it.itemBarcode == detItemBarcode?.itemBarcode) &&
                (it.cellId == chkStkCellData.cellId) &&
                (it.prodId == detItemBarcode?.prodId) &&
                (it.prodLotId == detItemBarcode?.prodLotId) &&
                (it.uomId == detItemBarcode?.uomId)
        }

        // A new detail row is built the same way from the first detail row of mCmdGrp3.
        if (chkStkDetData == null) {

            chkStkDetData = (mCmdGrp3?.tHHChkStkDet?.firstOrNull()?.copy()) ?: CmdGrp3Model.Response.THHChkStkDet()

            with(chkStkDetData) {
                this.itemBarcode = detItemBarcode?.itemBarcode
                this.cellBarcode = chkStkCellData.cellBarcode
                this.barcodeTypIdx = detItemBarcode?.barcodeTypIdx
                this.barcodeTypIdxXShow = detItemBarcode?.barcodeTypIdxName
                this.cellId = chkStkCellData.cellId
                this.cellIdXShow = chkStkCellData.cellIdXShow
                this.prodId = detItemBarcode?.prodId
                this.prodIdXShow = detItemBarcode?.prodName
                this.prodName = this.prodIdXShow
                this.prodLotId = detItemBarcode?.prodLotId
                this.prodLotIdXShow = detItemBarcode?.prodLotCode
                this.uomId = detItemBarcode?.uomId
                this.uomIdXShow = detItemBarcode?.uomCode
                this.uomRatio = detItemBarcode?.uomRatio ?: 1.0
                this.itemQty = qty
            }

            chkStkDetList?.add(chkStkDetData)
        } else {

            // An existing row accumulates: for example, a row at 12 scanned again with ratio 12
            // becomes 24.
            with(chkStkDetData) {
                val itemQty = this.itemQty
                this.itemQty = (itemQty ?: 0.0) + qty
            }

        }

        // The header reads as the product name, a space, and the unit code in parentheses when a
        // unit code exists.
        var header = detItemBarcode?.prodName
        header += " "
        header += detItemBarcode?.uomCode?.let { uomCode -> "($uomCode)" } ?: ""

        // The sub-header shows the row's running total, not the amount just added.
        setHeaderSubText(header, "${this.getString(R.string.qty)} ${this.getString(R.string.colon)} ${formatNumber(chkStkDetData.itemQty)}")

        setItemScanText(
            ScanType.PRODUCT,
            detItemBarcode?.prodName
        )

        // Groups are rebuilt from the whole working copy, so the list and footer include this
        // scan.
        mGroupProdItems = mCmdGrp3Retrieve?.transformToGroupProdItems()

        setFooterText()

    }

    /**
     * Handles a scan from the barcode field's inner button or editor action. The field text goes
     * into mBarcode. Empty text only resets isBarcodeDetector. Text over 50 characters is rejected
     * with the error sound, a cleared field and a message. Any other text goes to the handler of
     * the selected row. LOCATION and PALLET have no branch, so nothing happens while one of them
     * is selected.
     */
    fun scanBarcode() {

        hideKeyboard(this)

        mBarcode = findViewById<XInputText>(R.id.inputText_Barcode).text

        if (mBarcode.isNullOrEmpty()) {
            isBarcodeDetector = false
            return
        }

        if ((mBarcode?.length ?: 0) > 50) {

            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            isBarcodeDetector = false

            findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")

            val alertInterval = AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.invalid_barcode))

            val fragmentManager = this@CheckStockCellScanActivity.supportFragmentManager

            alertInterval.show(fragmentManager)

        } else {

            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            val adapter = recyclerView.adapter

            if (adapter is CheckStockCellScanAdapter) {

                // Null when no row is selected, which matches no branch.
                val id = adapter.data?.find { it.isSelected }?.id

                val warehouseId = ScanType.WAREHOUSE.id
                val inventoryPreparationId = ScanType.InventoryPreparation.id
                val cellId = ScanType.CELL.id
                val productId = ScanType.PRODUCT.id

                when (id) {

                    warehouseId -> scanWarehouse()

                    inventoryPreparationId -> scanInventoryPreparation()

                    cellId -> scanCell()

                    productId -> scanProduct()

                }

            }

        }

    }

    /**
     * A cell needs a warehouse; only then does the cell task run.
     */
    private fun scanCell() {

        if (!validateRequireFieldOnAddCell())
            return

        progress(CheckStockCellScanActivityTaskList.scanCellTask(this))

    }

    /**
     * setUI passes the stored count group when it replays a preparation. Scans from the field and
     * connection retries pass null.
     */
    private fun scanInventoryPreparation(countGrp: Int? = null) {

        if (!validateRequireFieldOnAddCell())
            return

        progress(CheckStockCellScanActivityTaskList.scanInventoryPreparationTask(this, countGrp))

    }

    /**
     * A product needs a cell; only then does the product task run.
     */
    private fun scanProduct() {

        if (!validateRequireFieldOnAddProduct())
            return

        progress(CheckStockCellScanActivityTaskList.scanProductTask(this))

    }

    /**
     * The warehouse can change only while no products are counted.
     */
    private fun scanWarehouse() {

        if (!validateRequireFieldOnAddWarehouse())
            return

        progress(CheckStockCellScanActivityTaskList.scanWarehouseTask(this))

    }

    /**
     * Leaves at most one row selected. It clears every selection, selects the row with the given
     * id if one exists, and rebinds. An unknown id leaves no row selected.
     */
    private fun setActive(id: Int?) {

        mItemsScan?.filter { it.isSelected }?.forEach { it.isSelected = false }

        val itemsScan = mItemsScan?.find { it.id == id }
        itemsScan?.isSelected = true

        setScanItemsAdapter()

    }

    /**
     * Applies the scan mode from the app settings. Camera mode hides the header, shows the
     * preview, and builds and starts a new detector and camera source; scanner mode shows the
     * header and hides the preview. The menu offers the other mode only when switching is allowed.
     * The call from onCreate happens before the menu exists, so mMenu is null and the menu lines
     * do nothing there.
     */
    private fun setCameraUI() {

        val modeScan = XApp.instance?.stockCount?.modeScan

        val isCamera = modeScan == ModeScan.Camera

        if (isCamera) {

            this@CheckStockCellScanActivity.findViewById<ConstraintLayout>(R.id.constraint_Header)?.visibility = View.GONE
            this@CheckStockCellScanActivity.findViewById<XCameraPreview>(R.id.cameraView)?.visibility = View.VISIBLE
            this@CheckStockCellScanActivity.findViewById<View>(R.id.cameraView_line)?.visibility = View.VISIBLE
            this@CheckStockCellScanActivity.findViewById<FrameLayout>(R.id.imageView_Scanner)?.visibility = View.VISIBLE

            if (XApp.instance?.stockCount?.useSwitchModeScan == true) {

                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = true

            } else {

                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false

            }

            // A detector and camera source are built on every call, and onResume calls this method
            // again, so any earlier ones are released first.
            protectedCamera()
            barcodeDetector =
                BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build()
            // A requested size; CameraSource picks the closest size the camera supports.
            cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()

            // Only destruction of the surface acts: it stops the source. Starting happens in the
            // delayed post below.
            callBackCamera = object : SurfaceHolder.Callback {

                override fun surfaceChanged(
                    holder: SurfaceHolder?,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                override fun surfaceCreated(holder: SurfaceHolder?) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder?) {
                    cameraSource?.stop()
                }

            }

            findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)

            barcodeDetector?.setProcessor(
                setCameraUIProcessor(this@CheckStockCellScanActivity)
            )

            // The start waits SCAN_DELAY. Without the camera permission nothing starts and no
            // message is shown.
            cameraHandler.postDelayed({

                try {

                    if (
                        ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        cameraSource?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)
                    }

                } catch (e: IOException) {
                    // An IOException from start() is logged, and like any other failure it falls
                    // back to scanner mode with a message.
                    e.printStackTrace()

                    actionScanner()

                    val alertInterval = AlertIntervalDialog.Builder()
                        .setMessage(getString(R.string.camera_error))

                    alertInterval.show(this@CheckStockCellScanActivity.supportFragmentManager)

                } catch (e: Exception) {

                    actionScanner()

                    val alertInterval = AlertIntervalDialog.Builder()
                        .setMessage(getString(R.string.camera_error))

                    val supportFragmentManager = this@CheckStockCellScanActivity.supportFragmentManager

                    alertInterval.show(supportFragmentManager)

                }

            }, AlertSoundScanBarcodeUtil.SCAN_DELAY)

        } else {

            this@CheckStockCellScanActivity.findViewById<XCameraPreview>(R.id.cameraView)?.visibility = View.GONE
            this@CheckStockCellScanActivity.findViewById<View>(R.id.cameraView_line)?.visibility = View.GONE
            this@CheckStockCellScanActivity.findViewById<FrameLayout>(R.id.imageView_Scanner)?.visibility = View.GONE
            this@CheckStockCellScanActivity.findViewById<ConstraintLayout>(R.id.constraint_Header)?.visibility = View.VISIBLE

            if (XApp.instance?.stockCount?.useSwitchModeScan == true) {

                mMenu?.findItem(R.id.action_camera)?.isVisible = true
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false

            } else {

                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false

            }

        }

    }

    /**
     * Builds the two footer lines from the working copy. The first shows the current product's
     * quantity over the current cell's quantity. The second shows the number of groups and their
     * total. Each quantity is multiplied by its unit ratio unless multiUomFlag is set: rows of 2
     * at ratio 12 and 5 at ratio 1 give a cell total of 29, or 7 with the flag. A null working
     * copy shows an empty number.
     */
    private fun setFooterText() {

        val incrementOption = mData.multiUomFlag

        val itemQty = mCmdGrp3Retrieve
            ?.tHHChkStkDet
            ?.filter {
                (it.itemBarcode == mData.itemBarcode) &&
                    (it.cellId == mData.cellId) &&
                    (it.prodId == mData.prodId) &&
                    (it.uomId == mData.uomId)
            }
            ?.sumByDouble {

                val qty = it.itemQty ?: 0.0
                val ratio = it.uomRatio

                qty.times(
                    when (incrementOption) {
                        true -> 1.0
                        else -> ratio ?: 1.0
                    }
                )

            }

        val cellItemQty = mCmdGrp3Retrieve
            ?.tHHChkStkDet
            ?.filter {
                (it.cellId == mData.cellId)
            }
            ?.sumByDouble {

                val qty = it.itemQty ?: 0.0
                val ratio = it.uomRatio

                qty.times(
                    when (incrementOption) {
                        true -> 1.0
                        else -> ratio ?: 1.0
                    }
                )

            }

        val getString = getString(R.string.pcs)

        val text =
            "${formatNumber(itemQty)}${this@CheckStockCellScanActivity.getString(R.string.slash)}${formatNumber(cellItemQty)} $getString"

        val listQty = mGroupProdItems?.sumByDouble {

            val qty = it.qty ?: 0.0
            val ratio = it.uomRatio

            qty.times(
                when (incrementOption) {
                    true -> 1.0
                    else -> ratio ?: 1.0
                }
            )

        }

        val listText =
            "${this@CheckStockCellScanActivity.getString(R.string.all)} ${this@CheckStockCellScanActivity.getString(R.string.colon)} ${formatNumber(mGroupProdItems?.size)} ${this@CheckStockCellScanActivity.getString(R.string.list)} ${formatNumber(listQty)} $getString"

        findViewById<XTextView>(R.id.textView_TotalItem)?.text = listText
        findViewById<XTextView>(R.id.textView_TotalPcs)?.text = text

    }

    // Formats with grouping and up to two decimals; an empty string when the value cannot be formatted.
    private fun formatNumber(number: Number?): String {
        // For example, 1234.5 gives 1,234.5 and 12.0 gives 12, while null makes format throw and
        // so yields the empty string.
        return try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(number)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Writes the same texts to two pairs of views, hiding both sub texts when the sub text is
     * empty.
     */
    fun setHeaderSubText(header: String?, sub: String?) {

        findViewById<XTextView>(R.id.textView_Header)?.text = header
        findViewById<XTextView>(R.id.textView_SubHeader)?.text = sub
        findViewById<XTextView>(R.id.textView_SubHeader)?.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE

        findViewById<XTextView>(R.id.textView_ProductName)?.text = header
        findViewById<XTextView>(R.id.textView_Qty)?.text = sub
        findViewById<XTextView>(R.id.textView_Qty)?.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE

    }

    /**
     * Group is set on every call, so leaving it out clears any group label on the row.
     */
    fun setItemScanText(scanType: ScanType, text: String?, group: String? = null) {

        mItemsScan?.find { it.id == scanType.id }?.text = text
        mItemsScan?.find { it.id == scanType.id }?.Group = group

        setScanItemsAdapter()

    }

    /**
     * Moves the selection to the next row after the current one that is neither selected nor
     * read-only, and scrolls to it. Earlier rows are never chosen, and on the last row nothing
     * changes. With rows warehouse, preparation, cell, a read-only location and product, a
     * selected cell moves to product at index 4.
     */
    fun setNextActive() {

        val itemScan = mItemsScan?.find { it.isSelected }

        itemScan?.let {

            val index = mItemsScan?.indexOf(itemScan) ?: return

            for (i in index until (mItemsScan?.size ?: 0)) {
                val next = mItemsScan?.getOrNull(i)
                if (next?.isSelected == false && next.isReadOnly == false) {

                    val id = mItemsScan?.getOrNull(i)?.id
                    setActive(id)

                    findViewById<RecyclerView>(R.id.recyclerView)?.post {
                        findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(i)
                    }

                    break
                }
            }
        }

    }

    /**
     * Appends the scan rows in order: warehouse, which starts selected; preparation; cell;
     * location and pallet, only when mCmdGrp1 flags them Y and always read-only; then product. The
     * list is not cleared first, and mCmdGrp1 must already be loaded for the optional rows to
     * appear.
     */
    fun setScanItems() {

        val itemsScan = mItemsScan

        run {

            var model: CheckStockCellScan

            model = CheckStockCellScan()
            model.id = ScanType.WAREHOUSE.id
            model.title = this.getString(R.string.warehouse)
            model.isSelected = true
            itemsScan?.add(model)

        }

        run {

            var model: CheckStockCellScan

            model = CheckStockCellScan()
            model.id = ScanType.InventoryPreparation.id
            model.title = this.getString(R.string.InventoryCheckPreparationNumber)
            itemsScan?.add(model)

        }

        run {

            var model: CheckStockCellScan

            model = CheckStockCellScan()
            model.id = ScanType.CELL.id
            model.title = this.getString(R.string.cell)
            itemsScan?.add(model)

        }

        if (mCmdGrp1?.xMVar?.xUseLocationFlag == "Y") {

            var model: CheckStockCellScan

            model = CheckStockCellScan()
            model.id = ScanType.LOCATION.id
            model.title = this.getString(R.string.location)
            model.isReadOnly = true
            itemsScan?.add(model)

        }

        if (mCmdGrp1?.xMVar?.xUsePalletFlag == "Y") {

            var model: CheckStockCellScan

            model = CheckStockCellScan()
            model.id = ScanType.PALLET.id
            model.title = this.getString(R.string.pallet)
            model.isReadOnly = true
            itemsScan?.add(model)

        }

        run {

            var model: CheckStockCellScan

            model = CheckStockCellScan()
            model.id = ScanType.PRODUCT.id
            model.title = this.getString(R.string.product)
            itemsScan?.add(model)

        }

    }

    /**
     * Creates the adapter on first use and afterwards only rebinds it. A click on a card view
     * opens the count group dialog. Any other click selects the row unless it is read-only.
     */
    fun setScanItemsAdapter() {
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {

            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)

            val adapter = CheckStockCellScanAdapter(mItemsScan)

            adapter.setOnItemClickListener { view, item ->

                if (view is MaterialCardView) {
                    callGroup()
                    return@setOnItemClickListener
                }

                if (item != null && !item.isReadOnly)
                    setActive(item.id)

            }

            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        } else {

            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter

            if (adapter is CheckStockCellScanAdapter) {
                adapter.data = mItemsScan
                adapter.notifyDataSetChanged()
            }

        }

    }

    /**
     * The other menu is shown only for a new document.
     */
    private fun setStatusButtonUI() {
        getMenuOther()?.isVisible = mData.hHChkStkId == null
    }

    /**
     * Writes the chosen count group into the working copy header. Without a header, nothing is
     * stored.
     */
    private fun setTHHChkStkGrpId() {
        mCmdGrp3Retrieve?.tHHChkStk?.firstOrNull()?.let { item ->
            item.countGrpIdx = mData.countGrpIdx
            item.countGrpIdxXShow = mData.countGrpIdxXShow
        }
    }

    /**
     * Copies preparation, group and device into the header and makes the warehouse row read-only.
     * setNextActive then skips that row and clicks no longer select it.
     */
    fun setTHHChkStkPrepareId() {
        mCmdGrp3Retrieve?.tHHChkStk?.firstOrNull()?.let { item ->
            item.chkStkPrepareId = mData.chkStkPrepareId
            item.chkStkPrepareIdXShow = mData.chkStkPrepareIdXShow
            item.countGrpIdx = mData.countGrpIdx
            item.countGrpIdxXShow = mData.countGrpIdxXShow
            item.deviceId = mData.deviceId
        }
        mItemsScan?.find { it.id == ScanType.WAREHOUSE.id }?.isReadOnly = true
    }

    /**
     * Header gets the warehouse from mData. setUI calls this after copying the same values the
     * other way.
     */
    fun setTHHChkStkWh() {
        mCmdGrp3Retrieve?.tHHChkStk?.firstOrNull()?.let { item ->
            item.whId = mData.whId
            item.whIdXShow = mData.whIdXShow
            item.whBarcode = mData.whBarcode
        }
    }

    /**
     * Restores the screen from the working copy header. A header with a warehouse fills mData,
     * sets multiUomFlag only for Y, shows the warehouse and advances. If the header also has a
     * preparation, its number becomes mBarcode and is scanned again with the stored count group. A
     * stored document also rebuilds the groups and footer.
     */
    fun setUI() {

        mCmdGrp3Retrieve?.tHHChkStk?.firstOrNull()?.let { item ->

            if (item.whId != null) {

                mData.whId = item.whId
                mData.whIdXShow = item.whIdXShow
                mData.whBarcode = item.whBarcode
                mData.multiUomFlag = item.multiUomFlag == "Y"

                setTHHChkStkWh()

                setItemScanText(ScanType.WAREHOUSE, mData.whIdXShow)

                setNextActive()

                if (item.chkStkPrepareId != null) {

                    mBarcode = item.chkStkPrepareIdXShow

                    scanInventoryPreparation(item.countGrpIdx)

                }

            }

            if (item.hHChkStkId != null) {

                mGroupProdItems = mCmdGrp3Retrieve?.transformToGroupProdItems()

                setFooterText()

            }

        }

    }

    /**
     * Wires the barcode field, the OK button and keyboard hiding on scroll.
     */
    private fun setWidgetEvent() {

        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXButtonRightInsideClickListener {

            scanBarcode()

        }

        // Enter marks the scan as a detector scan before scanning, while the IME search action
        // scans without the mark. The listener returns true for every action, so the field
        // consumes them all.
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXEditorActionListener { v, actionId, event ->

            if (event.keyEnterDown() || actionId.actionIMESearch()) {

                if (event.keyEnterDown())
                    isBarcodeDetector = true

                scanBarcode()

            }
            true

        }

        findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK)?.setOnClickListener(object :
            OnSingleClickListener() {

            // OK needs at least one product. It opens the summary with the template, the working
            // copy, the groups and the delete lists, and the result comes back in
            // onActivityResult.
            override fun onSingleClick(v: View) {

                if (!validateRequireFieldOnNext())
                    return

                start(
                    CheckStockCellSummaryActivity.newInstance(
                        this@CheckStockCellScanActivity,
                        mCmdGrp1,
                        mCmdGrp3,
                        mCmdGrp3Retrieve,
                        mGroupProdItems,
                        mTHHChkStkCellDelete,
                        mTHHChkStkDetDelete,
                        controlSession
                    ), this@CheckStockCellScanActivity, REQ_CHECK_STOCK_CELL_SUMMARY
                )

            }

        })

        findViewById<RecyclerView>(R.id.recyclerView)?.setHideKeyBoardOnScroll()

    }

    /**
     * A cell or preparation scan needs a warehouse. On failure the error sound plays, a message
     * shows and the field is cleared; the next two validators follow the same steps.
     */
    private fun validateRequireFieldOnAddCell(): Boolean {

        if (mData.whId == null) {

            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)

            val alertInterval = AlertIntervalDialog.Builder("", getString(R.string.please_specify_warehouse))

            val supportFragmentManager = this@CheckStockCellScanActivity.supportFragmentManager

            alertInterval.show(supportFragmentManager)

            findViewById<XInputText>(R.id.inputText_Barcode).setText("")

            return false

        }

        return true

    }

    private fun validateRequireFieldOnAddProduct(): Boolean {

        if (mData.cellId == null) {

            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)

            val alertInterval = AlertIntervalDialog.Builder("", getString(R.string.please_specify_cell))

            val supportFragmentManager = this@CheckStockCellScanActivity.supportFragmentManager

            alertInterval.show(supportFragmentManager)

            findViewById<XInputText>(R.id.inputText_Barcode).setText("")

            return false

        }

        return true

    }

    /**
     * Refuses a warehouse scan only when a warehouse is already set and products are counted. The
     * first scan, or a scan with an empty list, passes.
     */
    private fun validateRequireFieldOnAddWarehouse(): Boolean {

        if (mData.whId != null &&
            !mGroupProdItems.isNullOrEmpty()
        ) {

            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)

            val alertInterval = AlertIntervalDialog.Builder("", getString(R.string.cannot_edit_the_warehouse))

            val supportFragmentManager = this@CheckStockCellScanActivity.supportFragmentManager

            alertInterval.show(supportFragmentManager)

            findViewById<XInputText>(R.id.inputText_Barcode).setText("")

            return false

        }

        return true

    }

    /**
     * Unlike the scan validators, this one plays no sound and keeps the field text.
     */
    private fun validateRequireFieldOnNext(): Boolean {

        if (mGroupProdItems.isNullOrEmpty()) {

            val alertInterval = AlertIntervalDialog.Builder("", getString(R.string.please_specify_product))

            val supportFragmentManager = this@CheckStockCellScanActivity.supportFragmentManager

            alertInterval.show(supportFragmentManager)

            return false

        }

        return true

    }

    /**
     * Loads command group 1 under its own tag. The connection-lost and error callbacks below match
     * that tag.
     */
    fun warpCmdGrp1(onNext: () -> Unit) {
        CheckStockCellCommon.cmdGrp1(
            this,
            "TAG_API_CMD_GRP_1",
            CheckStockCellScanActivityApiListener.warpCmdGrp1Callback(
                this,
                onNext
            )
        )
    }

    fun warpCmdGrp3(onNext: () -> Unit) {
        CheckStockCellCommon.cmdGrp3(
            this,
            "TAG_API_CMD_GRP_3",
            CheckStockCellScanActivityApiListener.warpCmdGrp3Callback(
                this,
                onNext
            )
        )
    }

    /**
     * Loads the stored document by mData.hHChkStkId. The response replaces the working copy, even
     * when null, and setUI runs before onNext, so callers see the restored rows.
     */
    fun warpCmdGrp3Retrieve(onNext: () -> Unit) {
        CheckStockCellCommon.cmdGrp3Retrieve(
            this,
            mData.hHChkStkId,
            controlSession,
            "TAG_API_CMD_GRP_3_RETRIEVE"
        ) { response ->
            this.mCmdGrp3Retrieve = response
            setUI()
            onNext()
        }
    }

    private fun warpCommand() {

    }

    /**
     * The camera is torn down before the mode changes, because protectedCamera acts only in camera
     * mode. The mode is then saved and the UI switched.
     */
    fun actionScanner() {
        protectedCamera()
        XApp.instance?.stockCount?.modeScan = ModeScan.Scanner
        XApp.updateStockCount()
        setCameraUI()
    }

    fun callGroup() {
        progress(CheckStockCellScanActivityTaskList.callGroupTask(this))
    }

    /**
     * Returns the group index as text only when there is more than one group and an index is set.
     * getGroup(countGrpIdx = 3) gives 3 through the default size of 2, while getGroup(1, 3) and
     * getGroup(2, null) give null.
     */
    fun getGroup(size: Int? = 2, countGrpIdx: Int?): String? {
        return if (size ?: 0 > 1 && !countGrpIdx.isNull()) {
            "$countGrpIdx"
        } else {
            null
        }
    }

    /**
     * Only OK results from the summary are taken back. The listing's result is not read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {

            RESULT_OK -> {

                when (requestCode) {

                    REQ_CHECK_STOCK_CELL_SUMMARY -> {

                        bindDataSummaryCmdGrp3Retrieve(data)

                    }

                }

            }

        }

    }

    /**
     * Not save: a stored document calls Session.clear with the working copy and returns OK. A new
     * document just finishes, and its unsaved counts are dropped.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag) {

            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {

                if (mData.hHChkStkId != null) {

                    val session = Session(this@CheckStockCellScanActivity)
                    session.clear(mCmdGrp3Retrieve)

                    setResult(RESULT_OK)

                }

                finish()

            }

        }

    }

    /**
     * Save: when products are present, the working copy is sent as a new document.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag) {

            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {

                if (validateRequireFieldOnNext()) {

                    commandNew()

                }

            }

        }

    }

    override fun onAlertDialog2Cancel(view: View?, s: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Cancel(view, s, dialog)
    }

    override fun onAlertDialog2Close(view: View?, s: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Close(view, s, dialog)
    }

    /**
     * A dismissed dialog with this tag closes the screen.
     */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super<AlertIntervalDialog.Listener.OnDialogDismiss>.onAlertIntervalDialogDismissClick(v, tag, dialog)
        
        when (tag) {

            "TAG_DIALOG_INTERVAL_NEW" -> {

                finish()

            }

        }

    }

    /**
     * For the retrieve alert, the session case closes the screen.
     */
    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {

            "TAG_API_CMD_GRP_3_RETRIEVE" -> {

                responseAlert.onAlertCase(object : AlertCaseListener {

                    override fun onSession() {
                        finish()
                    }

                })

            }

        }

    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {

            "TAG_API_CMD_GRP_3_RETRIEVE" -> {

                responseAlert.onAlertCase(onApiAlertConfirmRightCase(this, cmdGrp3))

            }

        }

    }

    override fun onApiAlertDialogAlertErrorClick(view: View?, s: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertErrorClick(view, s, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(view: View?, s: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogAlertMessageClick(view, s, dialog, alert, grp)
    }

    /**
     * Giving up on a lost connection during one of the three loads closes the screen. Other tags
     * leave it open.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {

                finish()

            }
            "TAG_API_CMD_GRP_1" -> {

                finish()

            }
            "TAG_API_CMD_GRP_3" -> {

                finish()

            }
        }

    }

    /**
     * Retry repeats the step whose tag failed. The preparation retry runs without a count group.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {

            "TAG_API_CMD_GRP_3_RETRIEVE" -> progress(CheckStockCellScanActivityTaskList.connectionLostGrp3RetrieveTask(this))

            "TAG_API_LOOKUP_THH_CHK_STK_DET_ITEM_BARCODE" -> scanProduct()
            "TAG_API_LOOKUP_THH_CHK_STK_CELL_BARCODE" -> scanCell()
            "TAG_API_LOOKUP_THH_CHK_STK_WH_BARCODE" -> scanWarehouse()

            "TAG_API_COMMAND" -> warpCommand()
            "TAG_API_CMD_GRP_1" -> progress(CheckStockCellScanActivityTaskList.connectionLostGrp1Task(this))
            "TAG_API_CMD_GRP_3" -> progress(CheckStockCellScanActivityTaskList.connectionLostGrp3Task(this))

            "TAG_API_LOOKUP_THH_CHK_STK_PREPARE_ID" -> scanInventoryPreparation()

        }

    }

    /**
     * An error on command group 1 or 3 closes the screen.
     */
    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {

            "TAG_API_CMD_GRP_1" -> finish()

            "TAG_API_CMD_GRP_3" -> finish()

        }
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?, s: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super<ApiDialog.OnApiAlertListener>.onApiAlertDialogServiceErrorClick(view, s, dialog, alert, grp)
    }

    /**
     * With counted products, back asks whether to save. Left is Not save and right is Save, and
     * both are handled under the same tag.
     */
    override fun onBackPressed() {

        if ((mGroupProdItems?.size ?: 0) > 0) {

            val alertDialog2 = AlertDialog2.Builder(
                getString(R.string.data_change),
                getString(R.string.question_confirm_save),
                getString(R.string.not_save),
                getString(R.string.save), true
            )

            val fragmentManager = this@CheckStockCellScanActivity.supportFragmentManager

            alertDialog2.show(fragmentManager, "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE")

        } else
            super.onBackPressed()

    }


    /**
     * Runs initial only on a fresh start. After recreation, onRestoreInstanceState brings the
     * state back instead.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_stock_cell_scan)

        setDefaultToolbar(getString(R.string.scan_barcode))

        setCameraUI()

        setWidgetEvent()

        if (savedInstanceState == null)
            initial()

        (findViewById<XInputNumberIncrementer>(R.id.inputIncrement))?.clearFocus()
        (findViewById<XInputText>(R.id.inputText_Barcode))?.requestFocusText()

    }

    /**
     * Repeats setCameraUI's menu choice because the first setCameraUI call ran before the menu was
     * inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_check_stock_cell_scan, menu)

        mMenu = menu

        setStatusButtonUI()

        if (XApp.instance?.stockCount?.useSwitchModeScan == true) {

            val modeScan = XApp.instance?.stockCount?.modeScan

            if (modeScan == ModeScan.Camera) {

                menu?.findItem(R.id.action_camera)?.isVisible = false
                menu?.findItem(R.id.action_scanner)?.isVisible = true

            } else {

                menu?.findItem(R.id.action_camera)?.isVisible = true
                menu?.findItem(R.id.action_scanner)?.isVisible = false

            }

        } else {

            menu?.findItem(R.id.action_camera)?.isVisible = false
            menu?.findItem(R.id.action_scanner)?.isVisible = false

        }

        return super.onCreateOptionsMenu(menu)

    }

    /**
     * Releases the camera before the base class is destroyed.
     */
    override fun onDestroy() {

        protectedCamera()

        super.onDestroy()

    }

    /**
     * Stores the chosen group in mData and the header, then shows it on the preparation row. The
     * default size of 2 in getGroup makes any non-null index visible.
     */
    override fun onDialogGroupDismiss(dialog: Dialog?, data: LookupTHHChkStkCountGrpIdxModel.Response?) {

        mData.countGrpIdx = data?.countGrpIdx
        mData.countGrpIdxXShow = data?.countGrpIdxXShow

        setTHHChkStkGrpId()
        setItemScanText(ScanType.InventoryPreparation, mData.chkStkPrepareIdXShow, getGroup(countGrpIdx = mData.countGrpIdx))

        super<DialogGroup.OnItemClickListener>.onDialogGroupDismiss(dialog, data)

    }

    /**
     * With BASE_FINISH_ALL_TO_NEW_DOC true, the screen stays and resets for another new document.
     * Otherwise it returns OK and closes. The summary sets the flag when the reviewed document had
     * no id.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {

        when (data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true) {

            true -> {

                clearNewUI()

                return

            }

            else -> {}

        }

        setResult(RESULT_OK)
        finish()

    }

    /**
     * Camera mode is saved before setCameraUI, because setCameraUI reads the mode from the
     * settings.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_scanner -> {
                actionScanner()
            }

            R.id.action_camera -> {

                XApp.instance?.stockCount?.modeScan = ModeScan.Camera
                XApp.updateStockCount()
                setCameraUI()

            }

            R.id.action_listing -> {
                start(
                    CheckStockCellListingActivity.newInstance(
                        this,
                        mCmdGrp1
                    ), this, REQ_CHECK_STOCK_CELL_LISTING
                )
            }

        }

        return super.onOptionsItemSelected(item)

    }

    override fun onPause() {
        super.onPause()
        // A camera start still pending is cancelled; onResume posts it again.
        cameraHandler.removeCallbacksAndMessages(null)
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    /**
     * Restores what onSaveInstanceState wrote. Groups fall back to an empty list, and the delete
     * lists to null when absent. The adapter is then built around the restored rows.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        mItemsScan = savedInstanceState?.getParcelableArrayList("SS_ITEMS_SCAN")
        mBarcode = savedInstanceState?.getString("SS_BARCODE")
        mData = savedInstanceState?.getParcelable("SS_DATA") ?: Data()
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mGroupProdItems = (if (savedInstanceState?.get("SS_GROUP_PROD_ITEMS") != null)
            savedInstanceState.getParcelableArrayList<CheckStockCellModel.GroupProdItem>("SS_GROUP_PROD_ITEMS") else null) ?: arrayListOf()
        mTHHChkStkCellDelete = if (savedInstanceState?.get("SS_THH_CHK_STK_CELL_DELETE") != null)
            savedInstanceState.getParcelableArrayList("SS_THH_CHK_STK_CELL_DELETE") else null
        mTHHChkStkDetDelete = if (savedInstanceState?.get("SS_THH_CHK_STK_DET_DELETE") != null)
            savedInstanceState.getParcelableArrayList("SS_THH_CHK_STK_DET_DELETE") else null

        setScanItemsAdapter()

        (findViewById<XInputNumberIncrementer>(R.id.inputIncrement))?.clearFocus()
        (findViewById<XInputText>(R.id.inputText_Barcode))?.requestFocusText()

    }

    /**
     * Each resume rebuilds the camera objects; setCameraUI releases earlier ones first.
     */
    override fun onResume() {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
        setCameraUI()
    }

    /**
     * Every key here must match one read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList("SS_ITEMS_SCAN", mItemsScan)
        outState.putString("SS_BARCODE", mBarcode)
        outState.putParcelable("SS_DATA", mData)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_GROUP_PROD_ITEMS", mGroupProdItems)
        outState.putParcelableArrayList("SS_THH_CHK_STK_CELL_DELETE", mTHHChkStkCellDelete)
        outState.putParcelableArrayList("SS_THH_CHK_STK_DET_DELETE", mTHHChkStkDetDelete)

    }

    /**
     * Parcelable holder of the current selection, kept across recreation. Fields are written and
     * read in one fixed order, so a new field must go in the same place in both the constructor
     * and writeToParcel.
     */
    class Data() : Parcelable {
        var hHChkStkId: Int? = null
        var cellId: Int? = null
        var cellCode: String? = null
        var cellBarcode: String? = null
        var whId: Int? = null
        var whIdXShow: String? = null
        var whBarcode: String? = null
        var locationId: Int? = null
        var locationIdXShow: String? = null
        var palletId: Int? = null
        var palletIdXShow: String? = null
        var itemBarcode: String? = null
        var prodId: Int? = null
        var prodName: String? = null
        var uomId: Int? = null
        var uomCode: String? = null
        var multiUomFlag: Boolean = false
        var chkStkPrepareId: Int? = null
        var chkStkPrepareIdXShow: String? = null
        var countGrpIdx: Int? = null
        var countGrpIdxXShow: String? = null
        var deviceId: Int? = null

        constructor(parcel: Parcel) : this() {
            // readValue paired with writeValue keeps a null Int null.
            hHChkStkId = parcel.readValue(Int::class.java.classLoader) as? Int
            cellId = parcel.readValue(Int::class.java.classLoader) as? Int
            cellCode = parcel.readString()
            cellBarcode = parcel.readString()
            whId = parcel.readValue(Int::class.java.classLoader) as? Int
            whIdXShow = parcel.readString()
            whBarcode = parcel.readString()
            locationId = parcel.readValue(Int::class.java.classLoader) as? Int
            locationIdXShow = parcel.readString()
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletIdXShow = parcel.readString()
            itemBarcode = parcel.readString()
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            // The flag travels as one byte, with non-zero meaning true.
            multiUomFlag = parcel.readByte() != 0.toByte()
            chkStkPrepareId = parcel.readValue(Int::class.java.classLoader) as? Int
            chkStkPrepareIdXShow = parcel.readString()
            countGrpIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            countGrpIdxXShow = parcel.readString()
            deviceId = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(hHChkStkId)
            parcel.writeValue(cellId)
            parcel.writeString(cellCode)
            parcel.writeString(cellBarcode)
            parcel.writeValue(whId)
            parcel.writeString(whIdXShow)
            parcel.writeString(whBarcode)
            parcel.writeValue(locationId)
            parcel.writeString(locationIdXShow)
            parcel.writeValue(palletId)
            parcel.writeString(palletIdXShow)
            parcel.writeString(itemBarcode)
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeByte(if (multiUomFlag) 1 else 0)
            parcel.writeValue(chkStkPrepareId)
            parcel.writeString(chkStkPrepareIdXShow)
            parcel.writeValue(countGrpIdx)
            parcel.writeString(countGrpIdxXShow)
            parcel.writeValue(deviceId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

}
