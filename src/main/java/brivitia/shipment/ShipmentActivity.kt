/*
 * Runs a scan-driven packing screen for one shipment. Barcodes typed into the field or read by the
 * camera go to a document, package or product lookup, chosen by the selected row, and each hit is
 * written into the command group of ShipmentSingleton's current page. The row list, the open box
 * number, the package data and the pack mode are activity state that survives recreation, while
 * the shipment itself stays in the singleton. A new shipment must load its command group from the
 * server before any rows exist; a revised one reuses the page its caller prepared. Camera
 * detection is blocked by isBarcodeDetector until delayCameraScan clears it after each scan ends.
 */
package brivitia.shipment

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
import java.util.UUID
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.shipment.adapter.ShipmentItemsScanAdapter
import brivitia.shipment.datalayer.ShipmentDataLayer
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipment.dialog.ChooseBoxDialogFragment
import brivitia.shipment.lookup.TShipDetShipRefIdLookupActivity
import brivitia.shipment.model.ShipmentItemsScan
import brivitia.shipmentapi.CmdGrp3Model
import brivitia.shipmentapi.ShipmentApi
import brivitia.shipmentapi.lookup.LookupTShipDetShipRefIdModel
import brivitia.shipmentapi.lookup.LookupTShipPackTypPackTypIdModel

/**
 * Request codes for results must stay distinct. 2 is also passed by the document listener for its
 * lookup.
 */
private const val REQ_RCV_ORD_REF_LOOKUP = 2

/**
 * Opens the summary from the OK button; on return the boxes and rows are rebuilt.
 */
private const val REQ_SUMMARY = 3

/**
 * Opens the listing from the menu; its result is not read in onActivityResult.
 */
private const val REQ_DOCUMENT_LIST = 4

/**
 * Opens the document reference screen from the bottom sheet; on return it is handled like
 * REQ_SUMMARY.
 */
private const val REQ_SEE_DOCUMENT_REFERANCE = 5

/**
 * Passed to requestPermissions in setCameraUI; the delayed camera start checks the permission
 * again itself.
 */
private const val CAMERA_PERMISSION_REQUEST_CODE = 1

/**
 * Fragment and API tags must each be unique so a lookup by tag finds only its own dialog or call.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

/**
 * Tag of the save-or-discard question from onBackPressed: its left button leaves without saving
 * and its right button saves through command().
 */
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

private const val TAG_DIALOG_BOTTOM_SHEET = "TAG_DIALOG_BOTTOM_SHEET"

/**
 * The TAG_API_ values are passed to the API calls and come back in the connection-lost callbacks,
 * where the tag picks what to retry.
 */
private const val TAG_API_LOOK_UP_ON_HAND_ALL = "TAG_API_LOOK_UP_ON_HAND_ALL"

private const val TAG_DIALOG_CHOOSE_BOX = "TAG_DIALOG_CHOOSE_BOX"

private const val TAG_API_LOOK_UP_PACKAGE = "TAG_API_LOOK_UP_PACKAGE"

private const val TAG_API_LOOK_UP_DOCUMENT = "TAG_API_LOOK_UP_DOCUMENT"

private const val TAG_API_COMMAND = "TAG_API_COMMAND"

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

/**
 * Keys of the saved-instance bundle, written in onSaveInstanceState and read in
 * onRestoreInstanceState; boxData is stored as a JSON string.
 */
private const val SS_PACKING_ITEMS_SCAN = "SS_PACKING_ITEMS_SCAN"

private const val SS_BOX_NO = "SS_BOX_NO"

private const val SS_BOX_DATA = "SS_BOX_DATA"

private const val SS_MODE = "SS_MODE"

/**
 * Packs goods for a shipment by scanning: the reference documents first, then a package (a box)
 * and the products that go into it, or products shipped loose when the mode is "not pack". The
 * shipment being built lives in ShipmentSingleton's current page; "Next" opens the summary.
 */
class ShipmentActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss,
    ShipmentBottomSheetFragment.OnShipmentBottomClickListener,
    ChooseBoxDialogFragment.OnItemClickListener {

    companion object {
        /**
         * Carries the singleton page index of a revised shipment; initial() treats its absence as
         * a new shipment.
         */
        private const val EXT_PAGE_INDEX = "EXT_PAGE_INDEX"

        /**
         * A new shipment.
         */
        fun newInstance(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context, ShipmentActivity::class.java)
            return intent
        }

        /**
         * A shipment already loaded into the ShipmentSingleton page with this index (revise).
         */
        fun newInstance(context: Context, index: String): Intent {
            val intent = newInstance(context)
            intent.putExtra(EXT_PAGE_INDEX, index)
            return intent
        }
    }

    /**
     * Row ids of the scan list. MODE and CHANGE_BOX rows are drawn by their own layouts.
     */
    private enum class ScanType(val id: Int) {
        /**
         * Each id is compared with ShipmentItemsScan.id to find a row, so the id of the selected
         * row decides which lookup scanBarcode runs.
         */
        DOCUMENT(0), MODE(1), PACKAGE(2), PRODUCT(3), CHANGE_BOX(4)
    }

    /**
     * Kept from onCreateOptionsMenu so setMenuScanMode can toggle the camera and scanner items
     * later; while it is null the toggling is skipped.
     */
    private var mMenu: Menu? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Posts the delayed camera start on the main thread; onStop drops its pending posts so the
     * camera is not started after the screen has stopped.
     */
    private val cameraHandler = Handler(Looper.getMainLooper())

    /**
     * True while camera detections are ignored; it is also passed to the scan sounds, and only
     * delayCameraScan sets it back to false.
     */
    internal var isBarcodeDetector: Boolean = false
    /**
     * The adapter is given this same list, and setScanItems refills it in place.
     */
    internal var mPackingItemsScan: ArrayList<ShipmentItemsScan> = ArrayList()
    /**
     * Package of the last scanned or chosen box; it fills each new TShipPackTyp and gives the
     * package row its text.
     */
    internal var boxData: LookupTShipPackTypPackTypIdModel.Response? = null
    /**
     * Number (shipPackItem) of the open box; null means no box is open, and in pack mode
     * scanProduct then refuses products.
     */
    internal var mShipPackItem: Int? = null
    /**
     * Barcode of the last accepted product, shown on the product row through getProductName.
     */
    internal var lastProductScan: String? = null
    private var mModePack: ShipmentItemsScan.ModePack = ShipmentItemsScan.ModePack.PACK

    /**
     * Set only by the revise form of newInstance.
     */
    private fun getPageIndex(): String? = intent?.getStringExtra(EXT_PAGE_INDEX)

    /**
     * Reads the singleton's current page, which initial() replaces for a new shipment; every
     * method reaches the shipment through here.
     */
    private fun getPage(): ShipmentSingleton.ShipmentPage? = ShipmentSingleton.instance.currentData

    //region Life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment)
        setDefaultToolbar(getString(R.string.shipment))
        // Also called from onResume; each call releases the previous camera source before building
        // a new one.
        setCameraUI()
        setWidgetEvent()

        // After recreation the page is still in the singleton and the rows come from the bundle.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the camera pipeline on every resume, because a start still pending at onStop
        // was cancelled there.
        setCameraUI()
    }

    override fun onStop() {
        super.onStop()
        cameraHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // Releases the camera before the base teardown; this does nothing in scanner mode.
        protectedCamera()
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The rows come from the bundle rather than from setScanItems, so their selection and
        // texts come back as they were saved.
        mPackingItemsScan = savedInstanceState?.getParcelableArrayList<ShipmentItemsScan>(SS_PACKING_ITEMS_SCAN) ?: ArrayList()
        // containsKey is needed because getInt returns 0 for a missing key; a missing key means no
        // box is open.
        mShipPackItem = savedInstanceState?.let { if (it.containsKey(SS_BOX_NO)) it.getInt(SS_BOX_NO) else null }
        // A JSON string that cannot be parsed leaves boxData null instead of failing the restore.
        boxData = savedInstanceState?.getString(SS_BOX_DATA)?.let {
            try {
                gsonCreate().fromJson(it, LookupTShipPackTypPackTypIdModel.Response::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // getInt gives 0 when the key is absent; any value other than UN_PACK's id restores PACK.
        mModePack = if (savedInstanceState?.getInt(SS_MODE) == ShipmentItemsScan.ModePack.UN_PACK.id) ShipmentItemsScan.ModePack.UN_PACK else ShipmentItemsScan.ModePack.PACK
        // Attaches the restored rows to the recycler view, creating the adapter after recreation,
        // and refreshes the totals.
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_PACKING_ITEMS_SCAN, mPackingItemsScan)
        mShipPackItem?.let { outState.putInt(SS_BOX_NO, it) }
        // Stores null when no package was scanned, which restores as a null boxData.
        outState.putString(SS_BOX_DATA, boxData?.let { gsonCreate().toJson(it) })
        outState.putInt(SS_MODE, mModePack.id)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_shipment, menu)
        mMenu = menu
        // The status actions belong to the document view; here only the listing and the scan mode
        // switch are offered.
        mMenu?.findItem(R.id.action_other)?.isVisible = false
        // The listing is offered only for a new shipment, not for a revised one.
        mMenu?.findItem(R.id.action_listing)?.isVisible = getPage()?.isEdit != true
        setMenuScanMode()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                // The camera is released before modeScan changes, because protectedCamera acts
                // only while the mode is still Camera.
                protectedCamera()
                XApp.getInstance()?.shipment?.modeScan = ModeScan.Scanner
                XApp.updateShipment()
                setCameraUI()
            }
            R.id.action_camera -> {
                // setCameraUI then builds and starts the camera for the new mode.
                XApp.getInstance()?.shipment?.modeScan = ModeScan.Camera
                XApp.updateShipment()
                setCameraUI()
            }
            R.id.action_listing -> {
                start(ShipmentListingActivity::class.java, this, REQ_DOCUMENT_LIST)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_RCV_ORD_REF_LOOKUP -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A chosen document takes the same path as a scanned one; re-arming the
                    // camera, clearing the field and redrawing wait until its on-hand data has
                    // loaded.
                    val document = data?.getParcelableExtra<LookupTShipDetShipRefIdModel.Response>(TShipDetShipRefIdLookupActivity.EXT_DOCUMENT_DATA)
                    setScanDocumentValue(document) {
                        delayCameraScan()
                        clearTextInputBarcode()
                        setAdapter()
                    }
                } else {
                    // A cancelled lookup still re-enables camera detection.
                    delayCameraScan()
                }
            }
            // The reference documents, boxes and products may have been changed there.
            REQ_SEE_DOCUMENT_REFERANCE, REQ_SUMMARY -> {
                // Closes the open box if it was deleted there, so mShipPackItem never names a box
                // that is gone.
                setBoxAfterChange()
                setAdapter()
            }
        }
    }

    override fun onBackPressed() {
        // A new shipment with something scanned asks whether to save it first.
        if (getPage()?.cmdGrp?.tShip?.shipId == null && !getPage()?.cmdGrp?.tShip?.tShipDet.isNullOrEmpty()) {
            // Its answer arrives in onAlertDialog2ButtonLeftClick or
            // onAlertDialog2ButtonRightClick, matched by its tag.
            AlertDialog2.Builder(
                getString(R.string.data_change),
                getString(R.string.question_confirm_save),
                getString(R.string.not_save),
                getString(R.string.save),
                true
            ).show(supportFragmentManager, TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
            return
        }
        // A saved shipment, or one with no document yet, leaves without asking.
        leave()
    }

    /**
     * A finish-all from the summary either starts the next new shipment here or, for a revised
     * one, closes this screen.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both branches free the session and pop this page; only a new shipment whose finish asks
        // for a new document stays here and starts over.
        if (data.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true && getPage()?.isEdit != true) {
            Session(this).clear(getPage()?.cmdGrp?.controlSessionRequest)
            // The finished page is popped before initial() sets up a fresh one, just as onCreate
            // does.
            ShipmentSingleton.instance.popPage()
            initial()
            return
        }
        Session(this).clear(getPage()?.cmdGrp?.controlSessionRequest)
        ShipmentSingleton.instance.popPage()
        // Reports OK to the caller of a revised shipment.
        setResult(Activity.RESULT_OK)
        finish()
    }
    //endregion

    //region Initial
    private fun initial() {
        mShipPackItem = null
        boxData = null
        lastProductScan = null
        mModePack = ShipmentItemsScan.ModePack.PACK
        // Clears the barcode field so a code typed for the previous shipment is not scanned into
        // the new one.
        findViewById<XInputText>(R.id.inputText_Barcode)?.text = ""

        val index = getPageIndex()
        if (index != null) {
            // Revise: the caller has loaded the document and its on-hand data into the page.
            if (getPage()?.index != index) {
                // Switches the singleton only when its current page is not already the one asked
                // for.
                ShipmentSingleton.instance.setCurrentPageData(index)
            }
            // A revised shipment with loose products but no boxes reopens in unpack mode: for
            // example, no TShipPackTyp and two TShipProdPack rows give UN_PACK.
            if (getPage()?.cmdGrp?.tShip?.tShipPackTyp.isNullOrEmpty() && !getPage()?.cmdGrp?.tShip?.tShipProdPack.isNullOrEmpty()) {
                mModePack = ShipmentItemsScan.ModePack.UN_PACK
            }
            setScanItems()
            return
        }

        // New: a fresh page keeps the caller's page aside until this one is left.
        ShipmentSingleton.instance.addCurrentPageToTemp()
        ShipmentSingleton.instance.currentData = ShipmentSingleton.ShipmentPage().apply {
            // A random UUID gives the page an index that does not clash with the singleton's other
            // pages.
            this.index = UUID.randomUUID().toString()
        }
        showLoadingProgress(supportFragmentManager)
        // If this call fails, the connection-lost callbacks receive TAG_API_CMD_GRP_3.
        ShipmentDataLayer(this).getCmdGrp3(TAG_API_CMD_GRP_3) { response ->
            dismissLoadingProgress(supportFragmentManager)
            getPage()?.cmdGrp = response
            setScanItems()
        }
    }

    /**
     * Builds the scan rows: document, pack mode, package, product and, while a box is open, the
     * change-box row. Unpacked goods have no package rows.
     */
    private fun setScanItems() {
        // The selection is read before clear() so that the rebuilt list keeps the same row
        // selected; an empty list starts on the document row.
        val selected = mPackingItemsScan.firstOrNull { it.isSelected }?.id ?: ScanType.DOCUMENT.id
        mPackingItemsScan.clear()
        mPackingItemsScan.add(ShipmentItemsScan().apply {
            id = ScanType.DOCUMENT.id
            title = getString(R.string.reference_document_no)
        })
        mPackingItemsScan.add(ShipmentItemsScan().apply {
            id = ScanType.MODE.id
            modeDisplay = ShipmentItemsScan.ModeDisplay.PACK_UN_PACK
            modePack = mModePack
        })
        if (mModePack == ShipmentItemsScan.ModePack.PACK) {
            mPackingItemsScan.add(ShipmentItemsScan().apply {
                id = ScanType.PACKAGE.id
                title = getString(R.string.package_box)
                text = boxData?.packTypIdXShow
                boxSize = getBoxSizeText()
            })
        }
        mPackingItemsScan.add(ShipmentItemsScan().apply {
            id = ScanType.PRODUCT.id
            title = getString(R.string.product)
            text = getProductName(lastProductScan)
        })
        // The change-box row appears only while a box is open, for example after
        // setScanPackageValue has set mShipPackItem.
        if (mModePack == ShipmentItemsScan.ModePack.PACK && mShipPackItem != null) {
            mPackingItemsScan.add(ShipmentItemsScan().apply {
                id = ScanType.CHANGE_BOX.id
                modeDisplay = ShipmentItemsScan.ModeDisplay.CHANGE_BOX
            })
        }
        // If the remembered row is gone, such as PACKAGE after switching to unpack, setActive
        // falls back to PRODUCT.
        setActive(selected)
    }

    /**
     * Returns null while the shipment has no box; otherwise it returns the box word followed by
     * the open box number, such as 2, or by the minus text when no box is open.
     */
    private fun getBoxSizeText(): String? {
        if (getPage()?.cmdGrp?.tShip?.tShipPackTyp.isNullOrEmpty()) {
            return null
        }
        return "${getString(R.string.box)} ${mShipPackItem ?: getString(R.string.minus)}"
    }

    private fun getProductName(barcode: String?): String? {
        if (barcode == null) {
            return null
        }
        // Looks the barcode up in the on-hand data loaded for the documents; an unknown barcode is
        // shown as itself.
        return getPage()?.dataOnHand?.vLookupOnhandAllBarcodeResponse?.firstOrNull { it.prodBarcode == barcode }?.prodName ?: barcode
    }

    /**
     * After boxes were deleted elsewhere, a box no longer on the shipment is closed.
     */
    private fun setBoxAfterChange() {
        // Also closes the box when tShipPackTyp is null or empty.
        if (getPage()?.cmdGrp?.tShip?.tShipPackTyp?.any { it.shipPackItem == mShipPackItem } != true) {
            mShipPackItem = null
        }
        setScanItems()
    }
    //endregion

    //region Scan rows
    /**
     * Keeps exactly one row selected. The mode and change-box rows cannot be selected.
     */
    internal fun setActive(id: Int) {
        // Only a row whose modeDisplay is NORMAL can match; any other id, or an id with no row,
        // selects the product row instead.
        val target = mPackingItemsScan.firstOrNull { it.id == id && it.modeDisplay == ShipmentItemsScan.ModeDisplay.NORMAL }
            ?: mPackingItemsScan.firstOrNull { it.id == ScanType.PRODUCT.id }
        // Marks the found row and clears the mark on every other row; if no row was found, none
        // stays selected.
        mPackingItemsScan.forEach { it.isSelected = it === target }
        setAdapter()
    }

    internal fun setAdapter() {
        // The box size is recomputed on every redraw, because the box count and the open box
        // change without the rows being rebuilt.
        mPackingItemsScan.find { it.id == ScanType.PACKAGE.id }?.boxSize = getBoxSizeText()
        // Totals are updated before the recycler lookup, so they refresh even when the view is
        // missing.
        setTotal()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView) ?: return
        // The adapter and its listeners are set up only once; later calls hand it the list and
        // redraw every row.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            recyclerView.adapter = ShipmentItemsScanAdapter(mPackingItemsScan).apply {
                setOnItemClickListener { _, item ->
                    item.id?.let { setActive(it) }
                }
                // A long press on the document row opens the bottom sheet, whose action leads to
                // onSeeDocumentReference.
                setOnItemLongClickListener { _, item ->
                    if (item.id == ScanType.DOCUMENT.id) {
                        ShipmentBottomSheetFragment.newInstance().show(supportFragmentManager, TAG_DIALOG_BOTTOM_SHEET)
                    }
                }
                // The box chosen in the dialog arrives in onChooseBoxItemClick.
                setOnItemBoxClickListener { _, _ ->
                    ChooseBoxDialogFragment().show(supportFragmentManager, TAG_DIALOG_CHOOSE_BOX)
                }
                // setModePack ignores a mode that is already set.
                setOnItemModeClickListener { _, _, modePack ->
                    setModePack(modePack)
                }
                // Change box: close the open box and open a new one of the same package.
                setOnItemChangeBoxClickListener(ShipmentPackClickAction(this@ShipmentActivity))
                // Change box size: close the open box and scan another package.
                setOnItemChangeBoxSizeClickListener(ShipmentUnpackClickAction(this@ShipmentActivity))
            }
        } else {
            (recyclerView.adapter as? ShipmentItemsScanAdapter)?.apply {
                // Reassigned so that a list replaced in onRestoreInstanceState is the one drawn.
                data = mPackingItemsScan
                notifyDataSetChanged()
            }
        }
    }

    private fun setModePack(modePack: ShipmentItemsScan.ModePack) {
        if (mModePack == modePack) {
            return
        }
        mModePack = modePack
        // Unpack closes the open box but keeps boxData, so after switching back to pack the
        // package name still shows, but products are refused until a box is opened again.
        if (modePack == ShipmentItemsScan.ModePack.UN_PACK) {
            mShipPackItem = null
        }
        setScanItems()
    }

    private fun setTotal() {
        val dataLayer = ShipmentDataLayer(this)
        val total = try {
            // Up to two decimals with grouping, rounded half up: 1234.567 gives 1,234.57 and 3.0
            // gives 3. If formatting fails, the quantity is shown empty.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(dataLayer.getQtyOnShip())
        } catch (e: Exception) {
            ""
        }
        // Joins the box count from tShipPackTyp, the item count from getItemOnShip and the
        // formatted quantity, separated by dots.
        findViewById<XTextView>(R.id.textView_Total)?.text =
            "${getPage()?.cmdGrp?.tShip?.tShipPackTyp?.size ?: 0} ${getString(R.string.box)} · " +
                    "${dataLayer.getItemOnShip(getPage()?.cmdGrp)} ${getString(R.string.list)} · " +
                    "$total ${getString(R.string.pcs)}"
    }
    //endregion

    //region Scan
    private fun setWidgetEvent() {
        // Both the button inside the field and the keyboard's enter, search or done key scan the
        // typed barcode.
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId) || actionIMEDone(actionId)) {
                scanBarcode()
            }
            // Returning true consumes every editor action, including those that did not lead to a
            // scan.
            true
        }
        findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (validateOnNext()) {
                    start(ShipmentSummaryActivity.newInstance(this@ShipmentActivity), this@ShipmentActivity, REQ_SUMMARY)
                }
            }
        })
    }

    private fun validateOnNext(): Boolean {
        // The checks run in order, so a shipment with no document reports that first even when
        // nothing is scanned; the return true inside the when skips the alert.
        val message = when {
            getPage()?.cmdGrp?.tShip?.tShipDet.isNullOrEmpty() -> getString(R.string.please_specify_document_reference)
            ShipmentDataLayer(this).getQtyOnShip() <= 0.0 -> getString(R.string.please_scan_product)
            else -> return true
        }
        AlertIntervalDialog.Builder().setMessage(message).show(supportFragmentManager)
        return false
    }

    internal fun scanBarcode() {
        hideKeyboard()
        // Trimmed so that surrounding spaces do not reach the lookup; blank input only re-arms the
        // camera.
        val barcode = findViewById<XInputText>(R.id.inputText_Barcode)?.text?.trim()
        if (barcode.isNullOrEmpty()) {
            delayCameraScan()
            return
        }
        // With no row selected there is no lookup, and only the camera is re-armed.
        when (mPackingItemsScan.firstOrNull { it.isSelected }?.id) {
            ScanType.DOCUMENT.id -> scanDocument(barcode)
            ScanType.PACKAGE.id -> scanPackage(barcode)
            ScanType.PRODUCT.id -> scanProduct(barcode)
            else -> delayCameraScan()
        }
    }

    /**
     * The lookup request carries the shipment header (contact, reference type) through the same
     * JSON names, so the server offers only documents that fit the shipment.
     */
    private inline fun <reified T> requestFromShipment(): T? {
        // Serializes the whole command group and parses it back as T, so fields with matching JSON
        // names are copied into the request; reified T is what allows T::class.java here.
        val json = gsonCreate().toJson(getPage()?.cmdGrp)
        return try {
            // A parse failure yields null, and each caller then falls back to an empty request.
            gsonCreate().fromJson(json, T::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun scanDocument(barcode: String) {
        val request = requestFromShipment<LookupTShipDetShipRefIdModel.Request>() ?: LookupTShipDetShipRefIdModel.Request()
        // The result goes to the listener tagged TAG_API_LOOK_UP_DOCUMENT, which may call
        // setScanDocumentValue or alertDocumentNotFound.
        request.filter?.barcode = barcode
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 50
        showLoadingProgress(supportFragmentManager)
        ShipmentApi().lookupTShipDetShipRefId(this, request, ShipmentScanDocumentListener(this, this, TAG_API_LOOK_UP_DOCUMENT))
    }

    private fun scanPackage(barcode: String) {
        val request = requestFromShipment<LookupTShipPackTypPackTypIdModel.Request>() ?: LookupTShipPackTypPackTypIdModel.Request()
        request.filter?.barcode = barcode
        request.filter?.pagingFrom = 0
        // The package lookup asks for a paging window of 0 to 1, against 0 to 50 for documents.
        request.filter?.pagingTo = 1
        showLoadingProgress(supportFragmentManager)
        ShipmentApi().lookupTShipPackTypPackTypId(this, request, ShipmentScanPackageListener(this, this, TAG_API_LOOK_UP_PACKAGE))
    }

    private fun scanProduct(barcode: String) {
        // The when yields an error text; its else branch returns whatever shipPack or shipProduct
        // return, and an empty text counts as success.
        val message = when {
            getPage()?.cmdGrp?.tShip?.tShipDet.isNullOrEmpty() -> getString(R.string.please_specify_document_reference)
            mModePack == ShipmentItemsScan.ModePack.PACK && mShipPackItem == null -> getString(R.string.please_scan_package)
            else -> {
                // Commas are stripped before parsing, so "1,250" ships 1250.0; an empty or
                // unreadable field ships 1.0.
                val qty = findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text?.replace(",", "")?.toDoubleOrNull() ?: 1.0
                if (mModePack == ShipmentItemsScan.ModePack.PACK) {
                    // Pack mode puts the product into the open box, while unpack ships it loose.
                    ShipmentDataLayer(this).shipPack(barcode, qty, mShipPackItem)
                } else {
                    ShipmentDataLayer(this).shipProduct(barcode, qty)
                }
            }
        }
        if (message.isEmpty()) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this, isBarcodeDetector)
            // Only an accepted barcode becomes the product row's text.
            lastProductScan = barcode
            mPackingItemsScan.find { it.id == ScanType.PRODUCT.id }?.text = getProductName(barcode)
            setAdapter()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            AlertIntervalDialog.Builder().setMessage(message).show(supportFragmentManager)
        }
        // The quantity and barcode fields are cleared after every attempt, success or not, and the
        // camera is re-armed.
        findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text = ""
        clearTextInputBarcode()
        delayCameraScan()
    }

    /**
     * Adds the document to the shipment (once), then reloads what may be shipped for all its
     * documents.
     */
    internal fun setScanDocumentValue(responseDocument: LookupTShipDetShipRefIdModel.Response?, onNext: () -> Unit) {
        // A missing page or a response without shipRefId adds nothing, but onNext still runs so
        // the caller can finish its steps.
        val tShip = getPage()?.cmdGrp?.tShip
        if (tShip == null || responseDocument?.shipRefId == null) {
            onNext()
            return
        }
        if (tShip.tShipDet == null) {
            tShip.tShipDet = arrayListOf()
        }
        // A document already on the shipment is not added again, but its on-hand data is still
        // reloaded below.
        if (tShip.tShipDet?.any { it.shipRefId == responseDocument.shipRefId } != true) {
            // shipDetItem is one above the largest so far: items 1 and 3 give 4, and an empty list
            // gives 1.
            tShip.tShipDet?.add(CmdGrp3Model.Response.TShip.TShipDet(
                shipDetItem = (tShip.tShipDet?.maxByOrNull { it.shipDetItem ?: 0 }?.shipDetItem ?: 0) + 1,
                shipId = tShip.shipId,
                shipRefId = responseDocument.shipRefId,
                shipRefIdXShow = responseDocument.trackRefNo
            ))
        }
        // Contact and reference type come from the first document that supplies them; later
        // documents do not overwrite them.
        if (tShip.contactId == null) {
            tShip.contactId = responseDocument.contactId
        }
        if (tShip.shipRefTypIdx == null) {
            tShip.shipRefTypIdx = responseDocument.shipRefTypIdx
        }
        // The on-hand lookup covers every document on the shipment, not only the new one.
        val shipRefIds = ArrayList(tShip.tShipDet?.mapNotNull { it.shipRefId } ?: listOf())
        showLoadingProgress(supportFragmentManager)
        ShipmentDataLayer(this).vLookupOnhandAll(shipRefIds, TAG_API_LOOK_UP_ON_HAND_ALL) {
            dismissLoadingProgress(supportFragmentManager)
            getPage()?.dataOnHand = it
            // After a document, pack mode with no open box moves to the package row; otherwise
            // selection moves to the product row.
            setActive(if (mModePack == ShipmentItemsScan.ModePack.PACK && mShipPackItem == null) ScanType.PACKAGE.id else ScanType.PRODUCT.id)
            onNext()
        }
    }

    /**
     * Opens a new box of the scanned package unless the open box already is of that package. An
     * empty boxData (unpack) only clears the row.
     */
    internal fun setScanPackageValue(onNext: () -> Unit) {
        val box = boxData
        val tShip = getPage()?.cmdGrp?.tShip
        val openBox = tShip?.tShipPackTyp?.firstOrNull { it.shipPackItem == mShipPackItem }
        // With box 2 of package A open, scanning A again adds nothing and box 2 stays open, while
        // scanning B adds box 3; a box whose packTypId is null adds nothing.
        if (box?.packTypId != null && tShip != null && (openBox == null || openBox.packTypId != box.packTypId)) {
            if (tShip.tShipPackTyp == null) {
                tShip.tShipPackTyp = arrayListOf()
            }
            // Box numbers continue from the largest: boxes 1 and 2 give 3, and the first box gets
            // 1.
            val shipPackItem = (tShip.tShipPackTyp?.maxByOrNull { it.shipPackItem ?: 0 }?.shipPackItem ?: 0) + 1
            tShip.tShipPackTyp?.add(CmdGrp3Model.Response.TShip.TShipPackTyp(
                packTypBarcode = box.packTypBarcode,
                packTypId = box.packTypId,
                packTypIdXShow = box.packTypIdXShow,
                packTypQty = 1.0,
                packTypUomId = box.packTypUomId,
                packTypUomIdXShow = box.packTypUomIdXShow,
                shipId = tShip.shipId,
                shipPackItem = shipPackItem,
                tShipPackTypProd = arrayListOf()
            ))
            // The new box becomes the open one, which allows product scans in pack mode.
            mShipPackItem = shipPackItem
        }
        // The rows are rebuilt in every case, so the package row shows the current package and
        // box.
        setScanItems()
        onNext()
    }

    /**
     * Common ending for a document lookup with no match: error sound, message, cleared field and
     * re-armed camera.
     */
    internal fun alertDocumentNotFound() {
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
        AlertIntervalDialog.Builder().setMessage(getString(R.string.document_not_found)).show(supportFragmentManager)
        clearTextInputBarcode()
        delayCameraScan()
    }

    /**
     * The same ending as alertDocumentNotFound, for a package barcode with no match.
     */
    internal fun alertPackageNotFound() {
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
        AlertIntervalDialog.Builder().setMessage(getString(R.string.package_not_found)).show(supportFragmentManager)
        clearTextInputBarcode()
        delayCameraScan()
    }

    internal fun clearTextInputBarcode() {
        findViewById<XInputText>(R.id.inputText_Barcode)?.text = ""
    }

    /**
     * Camera mode takes the next barcode only after the configured delay.
     */
    internal fun delayCameraScan() {
        // In camera mode detection stays blocked for the configured delay, or the
        // scan_camera_delay resource when no delay is configured; scanner mode unblocks at once.
        if (XApp.getInstance()?.shipment?.modeScan == ModeScan.Camera) {
            countDownTimer(XApp.getInstance()?.shipment?.cameraDelay
                ?: resources.getInteger(R.integer.scan_camera_delay).toLong(), null) {
                isBarcodeDetector = false
            }
        } else {
            isBarcodeDetector = false
        }
    }

    /**
     * Blocks further camera detections until delayCameraScan.
     */
    internal fun setBarcodeNotDetector() {
        isBarcodeDetector = true
    }
    //endregion

    //region Camera
    private fun setMenuScanMode() {
        // The switch is offered only when the setting allows it, and then only the item for the
        // other mode is visible.
        val useSwitch = XApp.getInstance()?.shipment?.useSwitchModeScan == true
        val isCamera = XApp.getInstance()?.shipment?.modeScan == ModeScan.Camera
        mMenu?.findItem(R.id.action_camera)?.isVisible = useSwitch && !isCamera
        mMenu?.findItem(R.id.action_scanner)?.isVisible = useSwitch && isCamera
    }

    private fun setCameraUI() {
        setMenuScanMode()
        if (XApp.getInstance()?.shipment?.modeScan == ModeScan.Camera) {
            findViewById<XCameraPreview>(R.id.cameraView)?.visibility = View.VISIBLE
            findViewById<View>(R.id.cameraView_line)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.imageView_Scanner)?.visibility = View.VISIBLE
            // The request does not wait for an answer; the delayed start below checks again and
            // stays quiet while the permission is still missing.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            }
            // Releases any earlier source, so repeated calls from onCreate and onResume do not
            // leave two camera sources.
            protectedCamera()
            barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()
            // Requests a 1280 by 640 preview with autofocus that feeds the barcode detector.
            cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()
            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                }

                override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, j: Int, k: Int) {
                }

                // Stops the source when its surface goes away; protectedCamera also calls this
                // directly.
                override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                    cameraSource?.stop()
                }
            }
            findViewById<XCameraPreview>(R.id.cameraView)?.holder?.addCallback(callBackCamera)
            // Detections are passed to ShipmentDetectorProcessor, which is given this activity.
            barcodeDetector?.setProcessor(ShipmentDetectorProcessor(this))
            // Runs 300 milliseconds later on cameraHandler; onStop removes this post if it has not
            // run yet.
            cameraHandler.postDelayed({
                try {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return@postDelayed
                    }
                    cameraSource?.start(findViewById<XCameraPreview>(R.id.cameraView)?.holder)
                } catch (ex: IOException) {
                    // Both an IOException and any other failure show the camera error; only the
                    // IOException's stack trace is printed.
                    ex.printStackTrace()
                    AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error)).show(supportFragmentManager)
                } catch (ex: Exception) {
                    AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error)).show(supportFragmentManager)
                }
            }, 300)
        } else {
            findViewById<XCameraPreview>(R.id.cameraView)?.visibility = View.GONE
            findViewById<View>(R.id.cameraView_line)?.visibility = View.GONE
            findViewById<FrameLayout>(R.id.imageView_Scanner)?.visibility = View.GONE
        }
    }

    private fun protectedCamera() {
        // Acts only in camera mode, so a caller switching away from Camera must release the camera
        // before changing the mode.
        if (XApp.getInstance()?.shipment?.modeScan == ModeScan.Camera) {
            // The callback is invoked directly to stop the source before it is detached from the
            // holder.
            findViewById<XCameraPreview>(R.id.cameraView)?.holder?.let { holder ->
                callBackCamera?.surfaceDestroyed(holder)
                holder.removeCallback(callBackCamera)
            }
            // The released source is set to null, so later stop calls on it are skipped.
            cameraSource?.release()
            cameraSource = null
        }
    }
    //endregion

    //region Save and leave
    private fun command() {
        showLoadingProgress(supportFragmentManager)
        // Saves with the NEW status; the success dialog shows the returned shipment number, or an
        // empty text, and dismissing it leaves through onAlertIntervalDialogDismissClick.
        ShipmentDataLayer(this).command(Status.Type.NEW.no, TAG_API_COMMAND) {
            dismissLoadingProgress(supportFragmentManager)
            AlertIntervalDialog.Builder("", getString(R.string.save_completed), it?.tShip?.firstOrNull()?.shipNo ?: "")
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, TAG_DIALOG_SAVE_SUCCESS)
        }
    }

    /**
     * A new shipment gives the page back to the caller's page and closes. A revised document
     * frees its session; its page is dropped by the caller that made it.
     */
    private fun leave() {
        if (getPage()?.isEdit == true) {
            Session(this).clear(getPage()?.cmdGrp?.controlSessionRequest)
        } else {
            ShipmentSingleton.instance.popPage()
        }
        finish()
    }
    //endregion

    //region Listener
    override fun onSeeDocumentReference(bottomSheet: BaseBottomSheetDialogFragment) {
        bottomSheet.dismiss()
        // On return, onActivityResult rebuilds the boxes and rows.
        start(ShipmentDocumentReferenceActivity::class.java, this, REQ_SEE_DOCUMENT_REFERANCE)
    }

    override fun onChooseBoxItemClick(dialog: ChooseBoxDialogFragment, shipPackItem: Int?) {
        dialog.dismiss()
        // A box number that is not on the shipment is ignored once the dialog is closed.
        val box = getPage()?.cmdGrp?.tShip?.tShipPackTyp?.firstOrNull { it.shipPackItem == shipPackItem } ?: return
        mShipPackItem = box.shipPackItem
        // boxData is rebuilt from the chosen box, so setScanPackageValue finds the open box
        // already holding that package and adds no new box; it only reopens the chosen one.
        boxData = LookupTShipPackTypPackTypIdModel.Response(
            packTypBarcode = box.packTypBarcode,
            packTypId = box.packTypId,
            packTypIdXShow = box.packTypIdXShow,
            packTypUomId = box.packTypUomId,
            packTypUomIdXShow = box.packTypUomIdXShow
        )
        setScanPackageValue {
            setActive(ScanType.PRODUCT.id)
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            // The left button of the back-press question leaves without saving.
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> leave()
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            // The right button saves first; leaving follows once the success dialog is dismissed.
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> command()
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_SAVE_SUCCESS -> leave()
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Closes the loading indicator when the user gives up; without the command group the
        // shipment cannot go on, so that failure leaves the screen.
        dismissLoadingProgress(supportFragmentManager)
        when (tag) {
            TAG_API_CMD_GRP_3 -> leave()
            else -> delayCameraScan()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Retries the command group load: the page made for the failed attempt is popped, and
            // initial() sets up a new one.
            TAG_API_CMD_GRP_3 -> {
                ShipmentSingleton.instance.popPage()
                initial()
            }
            TAG_API_COMMAND -> command()
            // Document and package retries read the barcode field again and rerun the lookup for
            // the row that is selected now.
            TAG_API_LOOK_UP_DOCUMENT, TAG_API_LOOK_UP_PACKAGE -> scanBarcode()
            else -> delayCameraScan()
        }
    }
    //endregion
}
