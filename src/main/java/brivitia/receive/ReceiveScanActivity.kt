/*
 * Drives a barcode receive screen over the page held by ReceiveSingleton. onCreate loads the
 * command groups, builds the step list and selects the first empty step; each barcode then goes
 * through scanBarcode to the lookup of the selected step. Lookup answers store ids and display
 * codes in the activity's fields and on the page, move the selection with setNextActive and re-arm
 * scanning with continueBarcodeScan. Product scans are merged into the page by ReceiveLogic before
 * calOnHand sends the whole page for recalculation. Camera mode builds a detector whose processor
 * fills the same barcode field, and API and dialog callbacks are routed back by their tag
 * constants.
 */
package brivitia.receive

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
import java.text.DecimalFormat
import java.util.UUID
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeReceive
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.pullRightPushLeft
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receive.adapter.ReceiveItemsScanAdapter
import brivitia.receive.lookup.RcvOrdRefLookupActivity
import brivitia.receive.model.ReceiveItemsScan
import brivitia.receive.singleton.ReceiveDataLayer
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CalOnHand
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.CommandModel
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvPalletPalletIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdLocationIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdPalletIdModel
import brivitia.receiveapi.lookup.LookupTRcvProdProdIdModel
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefIdModel
import brivitia.receiveapi.lookup.LookupTRcvWhIdModel

/**
 * Bundle keys: onSaveInstanceState writes the step list and the scanned ids and codes under them,
 * and onRestoreInstanceState reads them back, so each key must stay the same in both methods.
 */
private const val SS_RECEIVE_ITEMS_SCAN = "SS_RECEIVE_ITEMS_SCAN"
private const val SS_PRODUCT_ID = "SS_PRODUCT_ID"
private const val SS_PRODUCT_ID_SHOW = "SS_PRODUCT_ID_SHOW"
private const val SS_LOT_ID = "SS_LOT_ID"
private const val SS_LOT_ID_SHOW = "SS_LOT_ID_SHOW"
private const val SS_PALLET_ID = "SS_PALLET_ID"
private const val SS_PALLET_ID_SHOW = "SS_PALLET_ID_SHOW"
private const val SS_LOCATION_ID = "SS_LOCATION_ID"
private const val SS_LOCATION_ID_SHOW = "SS_LOCATION_ID_SHOW"
private const val SS_UOM_ID = "SS_UOM_ID"
private const val SS_UOM_ID_SHOW = "SS_UOM_ID_SHOW"

/**
 * Tags given to the API listeners and data-layer calls. The onApiAlertDialog callbacks switch on
 * them to decide whether to close the screen, retry the call or re-arm scanning.
 */
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_LOOKUP_WAREHOUSE = "TAG_API_LOOKUP_WAREHOUSE"
private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF = "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF"
private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND =
    "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND"
private const val TAG_API_LOOKUP_PROD = "TAG_API_LOOKUP_PROD"
private const val TAG_API_LOOKUP_PALLET = "TAG_API_LOOKUP_PALLET"
private const val TAG_API_LOOKUP_PALLET_RECEIVE = "TAG_API_LOOKUP_PALLET_RECEIVE"
private const val TAG_API_CAL_ON_HAND = "TAG_API_CAL_ON_HAND"
private const val TAG_API_LOOKUP_PROD_LOCATION = "TAG_API_LOOKUP_PROD_LOCATION"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

/**
 * Tags of the two dialogs whose button and dismiss callbacks are handled below.
 */
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

/**
 * Request codes for screens started from here. onActivityResult acts only on
 * REQ_RCV_ORD_REF_LOOKUP and REQ_PROD_SUMMARY.
 */
private const val REQ_PROD_SUMMARY = 1
private const val REQ_DOCUMENT_LIST = 2
private const val REQ_RCV_ORD_REF_LOOKUP = 3

/**
 * Matched in onRequestPermissionsResult, which rebuilds the camera once access is granted.
 */
private const val CAMERA_PERMISSION_REQUEST_CODE = 102

/**
 * Receive goods by scanning. The steps are picked in the list at the top (warehouse, reference
 * document, location, pallet, product) and each scanned barcode fills the selected step. A scanned
 * product is counted into the page through ReceiveLogic and the page is then sent to
 * X_43101_CalOnhand, whose answer becomes the page being edited; Next opens the summary.
 * Barcodes come from a hardware scanner typing into inputText_Barcode, or from the camera.
 */
class ReceiveScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        /**
         * Intent extra holding the page key. pageKey reads it back, and it is passed on when
         * switching to the manual screen and reused when a new document restarts here.
         */
        private const val EXT_PAGE_KEY = "EXT_PAGE_KEY"

        /**
         * Ids of the scan steps.
         */
        const val STEP_WAREHOUSE = 0
        const val STEP_REF_DOCUMENT = 1
        const val STEP_LOCATION = 2
        const val STEP_PALLET = 3
        /**
         * STEP_PRODUCT is also the step initial selects when no step is left without text.
         */
        const val STEP_PRODUCT = 4

        /**
         * A new page key is registered on the singleton, as ReceiveManualActivity does.
         */
        fun newInstance(context: Context): Intent {
            // Each call makes a fresh random UUID string as the page key.
            return newInstance(context, UUID.randomUUID().toString())
        }

        /**
         * Reuses an existing page key, so the screen goes on with page data already held for it.
         */
        fun newInstance(context: Context, index: String): Intent {
            // The key is written onto whatever page is current in the singleton before the intent
            // is built. If there is no current page, nothing is stored there, but the extra still
            // carries the key.
            ReceiveSingleton.getInstance()?.currentPageData?.index = index
            return Intent().apply {
                setClass(context, ReceiveScanActivity::class.java)
                putExtra(EXT_PAGE_KEY, index)
            }
        }
    }

    /**
     * Kept from onCreateOptionsMenu so that setCameraUI can switch the camera and scanner items.
     * While it is null, those item updates are skipped.
     */
    private var mMenu: Menu? = null
    /**
     * callBackCamera, barcodeDetector and cameraSource are built together in setCameraUI;
     * protectedCamera releases the source and drops the callback and source references.
     */
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Main-looper handler for the delayed camera start. onStop removes its pending posts, so a
     * start scheduled just before stopping does not run.
     */
    private val cameraHandler = Handler(Looper.getMainLooper())
    /**
     * Makes sure the permission dialog is asked only once per camera-mode selection. The camera
     * menu action resets it, so the user can be asked again.
     */
    private var isCameraPermissionRequested = false

    /**
     * Gate shared with ReceiveDetectionProcessor. It is set to true when a camera frame delivers a
     * barcode, so further frames are ignored, and reset to false by delayCameraScan after the
     * camera delay. It is also passed to the scan sound helper.
     */
    var isBarcodeDetector: Boolean = false
    /**
     * Steps shown in the list, rebuilt by setScanItems. The selected one decides which lookup
     * scanBarcode runs, and ScanWareHouseListener writes the warehouse step text into it directly.
     */
    var mReceiveItemsScan: ArrayList<ReceiveItemsScan>? = ArrayList()
    var mProdXShow: String = ""

    /**
     * Ids and codes from the last successful scans. The location and pallet are copied into each
     * new product row and into the product lookup request, and mProdId feeds setInformationBottom
     * after the summary returns.
     */
    private var mProdId: Int? = null
    private var mLotId: Int? = null
    private var mLotXShow: String? = null
    private var mPalletId: Int? = null
    private var mPalletXShow: String? = null
    private var mLocationId: Int? = null
    private var mLocationXShow: String? = null
    private var mUomId: Int? = null
    private var mUomXShow: String? = null
    private var mLookupTRcvWhId: LookupTRcvWhIdModel.Response? = null

    /**
     * Empty string when the intent has no such extra.
     */
    private val pageKey: String
        get() = intent?.getStringExtra(EXT_PAGE_KEY) ?: ""

    /**
     * Read fresh from the singleton on each access, so every method works on whichever page is
     * current at that moment.
     */
    private val page: ReceiveSingleton.ReceivePage?
        get() = ReceiveSingleton.getInstance()?.currentPageData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receive_scan)
        setDefaultToolbar(getString(R.string.receive_product))
        setWidgetEvent()
        // Builds the camera views and, in camera mode with permission granted, schedules the
        // camera start. onResume calls it again.
        setCameraUI()

        // On recreation the steps and the scanned ids come back through onRestoreInstanceState.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a scan mode saved while the screen was away is applied, and in
        // camera mode the source is released and rebuilt.
        setCameraUI()
    }

    override fun onStop() {
        super.onStop()
        // Cancels a camera start that is still waiting out its 300 ms delay.
        cameraHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // Releases the camera source and removes the surface callback before the base class tears
        // the screen down.
        protectedCamera()
        super.onDestroy()
    }

    private fun initial() {
        // The step list is built only after the command groups are in, because setScanItems reads
        // the location and pallet flags from mCmdGrp1.
        getCmdGroup {
            setScanItems()
            // An edited document with a reference goes straight on to the products.
            setActive(mReceiveItemsScan?.firstOrNull { it.text.isNullOrEmpty() }?.id ?: STEP_PRODUCT)
            // No product has been chosen yet, so the total line is blank and only the product
            // count shows.
            setInformationBottom(null, null)
        }
    }

    /**
     * Same order as ReceiveManualActivity.getCmdGroup: a new page fetches command groups 1 and 3,
     * a page with a reference document refreshes its on-hand lookup, any other page goes on at once.
     */
    private fun getCmdGroup(onNext: () -> Unit) {
        // Example: a new page (isEdit false) that has mCmdGrp1 but a null mCmdGrp3 still fetches
        // again. An edited page never takes this branch. The spinner shown here is dismissed by
        // the callback, not by this method.
        if (page?.isEdit == false && (page?.mCmdGrp3 == null || page?.mCmdGrp1 == null)) {
            showLoadingProgress(this, supportFragmentManager)
            ReceiveDataLayer(this).getCmdGrp1(TAG_API_CMD_GRP_1) {
                // A null answer is replaced by an empty Response, so the callback always receives
                // an object.
                ReceiveScanActivityCmdGrp1Callback(this, onNext).invoke(it ?: CmdGrp1Model.Response())
            }
        } else if (page?.receive?.tRcv?.rcvOrdRefId != null) {
            ReceiveDataLayer(this).vLookupOnhandAll(TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND) {
                // Refreshes the plan rows of the page's reference document before going on; a null
                // answer becomes an empty Response.
                ReceiveScanActivityOnhandLookupCallback(this, onNext).invoke(it ?: VLookupOnhandAllModel.Response())
            }
        } else {
            ReceiveScanActivityRunOnNext(onNext).invoke()
        }
    }

    /**
     * Location and pallet steps are shown only when the module uses them; a pallet receive always
     * scans pallets.
     */
    private fun setScanItems() {
        // The flags come from command group 1. If that group is missing, both flags are null and
        // the optional steps stay hidden, except that a pallet receive still shows the pallet
        // step.
        val xmVar = page?.mCmdGrp1?.xMVar
        val isPallet = page?.receiveType == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID
        val items = ArrayList<ReceiveItemsScan>()
        items.add(ReceiveItemsScan().apply { id = STEP_WAREHOUSE; title = getString(R.string.warehouse) })
        items.add(ReceiveItemsScan().apply { id = STEP_REF_DOCUMENT; title = getString(R.string.reference_document) })
        if (xmVar?.xUseLocationFlag == "Y") {
            items.add(ReceiveItemsScan().apply { id = STEP_LOCATION; title = getString(R.string.location) })
        }
        // Example: a regular receive with both flags set to "Y" shows warehouse, reference,
        // location, pallet and product. A pallet receive with no flags shows warehouse, reference
        // and pallet, with no product step.
        if (xmVar?.xUsePalletFlag == "Y" || isPallet) {
            items.add(ReceiveItemsScan().apply { id = STEP_PALLET; title = getString(R.string.pallet) })
        }
        if (!isPallet) {
            items.add(ReceiveItemsScan().apply { id = STEP_PRODUCT; title = getString(R.string.product) })
        }
        // Callers follow with setActive to choose the selected step.
        mReceiveItemsScan = items
        bindScanItemsText()
        setScanItemsAdapter()
    }

    private fun bindScanItemsText() {
        mReceiveItemsScan?.forEach {
            // Refreshes each step's text from the page and the scanned codes; a step with any
            // other id keeps its text. The warehouse and reference texts are read from the page,
            // so they follow what the lookup listeners store there.
            it.text = when (it.id) {
                STEP_WAREHOUSE -> page?.whName ?: ""
                STEP_REF_DOCUMENT -> page?.receive?.tRcv?.rcvOrdRefIdXShow ?: ""
                STEP_LOCATION -> mLocationXShow ?: ""
                STEP_PALLET -> mPalletXShow ?: ""
                STEP_PRODUCT -> mProdXShow
                else -> it.text
            }
        }
    }

    private fun setScanItemsAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is created once. Later calls swap in the current list and redraw all rows.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            recyclerView.adapter = ReceiveItemsScanAdapter(mReceiveItemsScan).apply {
                // Tapping a row selects that step, so the user can scan the steps in any order.
                setOnItemClickListener { _, item -> setActive(item?.id) }
            }
        } else {
            (recyclerView.adapter as? ReceiveItemsScanAdapter)?.apply {
                data = mReceiveItemsScan
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Selects the step with this id. The quantity field is used only for products.
     */
    fun setActive(id: Int?) {
        // At most the matching step is selected. A null id or an id not in the list leaves none
        // selected, and scanBarcode then only re-arms.
        mReceiveItemsScan?.forEach { it.isSelected = it.id == id }
        // Texts are rebound first, so the sub header below shows the active step's current text.
        bindScanItemsText()
        setScanItemsAdapter()
        val active = mReceiveItemsScan?.firstOrNull { it.isSelected }
        findViewById<XTextView>(R.id.textView_Header).text = active?.title ?: ""
        findViewById<XTextView>(R.id.textView_SubHeader).text = active?.text ?: ""
        findViewById<XInputNumberIncrementer>(R.id.inputIncrement).visibility =
            if (active?.id == STEP_PRODUCT) View.VISIBLE else View.GONE
        // Example: with the location step active, the hint reads the scan string followed by the
        // location title.
        findViewById<XInputText>(R.id.inputText_Barcode).hint =
            "${getString(R.string.scan)} ${active?.title ?: ""}"
    }

    /**
     * Moves to the step after the selected one; the last step stays selected.
     */
    fun setNextActive() {
        // Without a list there is nothing to move.
        val items = mReceiveItemsScan ?: return
        val index = items.indexOfFirst { it.isSelected }
        // Example: with steps [warehouse, reference, product] and reference selected (index 1),
        // product becomes selected. With product selected, getOrNull(3) is null, so product stays.
        // With nothing selected, the index is -1, so the first step is chosen.
        setActive(items.getOrNull(index + 1)?.id ?: items.getOrNull(index)?.id)
    }

    /**
     * Shows how much of the product has been received (against the plan of the reference
     * document when there is one) and how many products the page holds.
     */
    fun setInformationBottom(prodId: Int?, rcvOrdRefItem: Int?) {
        // Received quantity is the sum of rcvQty over the page rows of this product. It is
        // narrowed to one reference item when rcvOrdRefItem is given, and a missing quantity
        // counts as 0.
        val received = page?.rcvProd
            ?.filter { it?.tRcvProd?.prodId == prodId && (rcvOrdRefItem == null || it?.tRcvProd?.rcvOrdRefItem == rcvOrdRefItem) }
            ?.sumOf { it?.tRcvProd?.rcvQty ?: 0.0 } ?: 0.0
        // Plan quantity is the sum of mainBalQty over the on-hand rows of the same product and
        // item. With no reference document there are no rows, and the plan is 0.
        val plan = page?.dataReferent?.vLookupOnhandAllResponse
            ?.filter { it.prodId == prodId && (rcvOrdRefItem == null || it.trackRefItem == rcvOrdRefItem) }
            ?.sumOf { it.mainBalQty ?: 0.0 } ?: 0.0
        // Example: 12.5 received against a plan of 1000 shows the qty1 label followed by "12.5 /
        // 1,000" under comma grouping. With a plan of 0 it shows only "12.5", and a null prodId
        // shows nothing.
        findViewById<XTextView>(R.id.textView_TotalQty).text = when {
            prodId == null -> ""
            plan > 0.0 -> "${getString(R.string.qty1)}${received.qtyText()} / ${plan.qtyText()}"
            else -> "${getString(R.string.qty1)}${received.qtyText()}"
        }
        // The product count comes from ReceiveLogic, which counts basket pallets for a pallet
        // receive and basket products otherwise.
        val count = if (page?.receiveType == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID)
            ReceiveLogic().getProductOnBasketPallet() else ReceiveLogic().getProductOnBasket()
        findViewById<XTextView>(R.id.textView_TotalItems).text =
            "${getString(R.string.product_list)} $count ${getString(R.string.list)}"
    }

    /**
     * Shows up to two decimals without trailing zeros, grouped per the default locale: 1234.5
     * gives "1,234.5" and 3.0 gives "3".
     */
    private fun Double.qtyText(): String = DecimalFormat("#,##0.##").format(this)

    fun setLookupTRcvWhId(response: LookupTRcvWhIdModel.Response?) {
        mLookupTRcvWhId = response
    }

    /* Scanning */

    /**
     * Runs the lookup of the selected step for the barcode in inputText_Barcode. An empty barcode
     * only re-arms the camera.
     */
    fun scanBarcode() {
        // The keyboard is hidden first because the barcode may arrive through the keyboard's
        // search or Enter action.
        hideKeyboard()
        val barcode = findViewById<XInputText>(R.id.inputText_Barcode).text
        if (barcode.isNullOrEmpty()) {
            continueBarcodeScan()
            return
        }
        when (mReceiveItemsScan?.firstOrNull { it.isSelected }?.id) {
            STEP_WAREHOUSE -> {
                // The warehouse lookup reads the barcode from the field itself when whId is null
                // and has nothing to do afterwards, so a no-op follows. ScanWareHouseListener
                // dismisses this spinner.
                showLoadingProgress(this, supportFragmentManager)
                scanWareHouse(null, ReceiveScanActivityNoOp)
            }
            STEP_REF_DOCUMENT -> scanRefDocument(barcode)
            STEP_LOCATION -> scanLocation(barcode)
            STEP_PALLET -> scanPallet(barcode)
            STEP_PRODUCT -> scanProduct(barcode)
            else -> continueBarcodeScan()
        }
    }

    /**
     * With a whId the warehouse of the page is looked up by id (its name is shown); without one the
     * scanned barcode is looked up.
     */
    fun scanWareHouse(whId: Int?, onNext: () -> Unit) {
        val request = LookupTRcvWhIdModel.Request().apply {
            // The barcode filter is set only when there is no id. With an id, the warehouse is
            // found through tRcv.whId instead.
            if (whId == null) filter?.barcode = findViewById<XInputText>(R.id.inputText_Barcode).text
            tRcv = LookupTRcvBase.Request.TRcv().apply { this.whId = whId }
        }
        // The activity is passed both as the screen to update and as the host of the listener's
        // alerts.
        ReceiveApi().lookupTRcvWhId(this, request,
            ScanWareHouseListener(this, whId, onNext, this, TAG_API_LOOKUP_WAREHOUSE))
    }

    private fun scanRefDocument(barcode: String) {
        // A reference document is looked up within the scanned warehouse.
        if (page?.receive?.tRcv?.whId == null) {
            // alertStepRequired also selects the warehouse step, so the next scan fills it.
            alertStepRequired(STEP_WAREHOUSE)
            return
        }
        showLoadingProgress(this, supportFragmentManager)
        val request = LookupTRcvRcvOrdRefIdModel.Request().apply {
            filter?.barcode = barcode
            // The page header, including the warehouse id checked above, is the context the
            // reference is searched in.
            tRcv = lookupTRcv()
        }
        ReceiveApi().lookupTRcvRcvOrdRefId(this, request,
            ScanRefDocumentListener(this, this, TAG_API_LOOKUP_T_RCV_RCV_ORD_REF))
    }

    private fun scanLocation(barcode: String) {
        showLoadingProgress(this, supportFragmentManager)
        val request = LookupTRcvProdLocationIdModel.Request().apply {
            filter?.barcode = barcode
            tRcv = lookupTRcv()
        }
        ReceiveApi().lookupTRcvProdLocationId(this, request,
            object : ApiAlertActivityListener<Array<LookupTRcvProdLocationIdModel.Response>>(this, TAG_API_LOOKUP_PROD_LOCATION) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvProdLocationIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissLoadingProgress(this@ReceiveScanActivity, supportFragmentManager)
                    // Only the first row is used. A null or empty answer is reported as not found
                    // and leaves the location unchanged.
                    val location = data?.firstOrNull()
                    if (location == null) {
                        alertNotFound()
                        return
                    }
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ReceiveScanActivity, isBarcodeDetector)
                    mLocationId = location.locationId
                    // The code is kept for the step text here and stored on the page as its
                    // location name.
                    mLocationXShow = location.locationCode
                    page?.locationName = location.locationCode ?: ""
                    // The selection moves on, to the pallet or product step when those follow.
                    setNextActive()
                    continueBarcodeScan()
                }
            })
    }

    /**
     * In a pallet receive the scanned pallet brings all its products from the reference
     * document; otherwise it is the pallet the next products are put on.
     */
    private fun scanPallet(barcode: String) {
        showLoadingProgress(this, supportFragmentManager)
        if (page?.receiveType == ReceiveLogic.ReceiveType.RECEIVE_PRODUCT_PALLET_ID) {
            val request = LookupTRcvPalletPalletIdModel.Request().apply {
                filter?.barcode = barcode
                tRcv = lookupTRcv()
            }
            ReceiveApi().lookupTRcvPalletPalletId(this, request,
                object : ApiAlertActivityListener<Array<LookupTRcvPalletPalletIdModel.Response>>(this, TAG_API_LOOKUP_PALLET_RECEIVE) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvPalletPalletIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        dismissLoadingProgress(this@ReceiveScanActivity, supportFragmentManager)
                        val pallet = data?.firstOrNull()
                        if (pallet == null) {
                            alertNotFound()
                            return
                        }
                        // ReceiveLogic adds the pallet to the page or returns a non-empty reason
                        // to refuse it, and that reason is shown as the alert. A location scanned
                        // on this screen takes precedence over the pallet's own location.
                        val errMsg = ReceiveLogic().addOrPalletRcv(CmdGrp3Model.Response.TRcvPallet().apply {
                            palletId = pallet.palletId
                            palletIdXShow = pallet.palletCode
                            locationId = mLocationId ?: pallet.locationId
                            rcvId = page?.receive?.tRcv?.rcvId
                        }, this@ReceiveScanActivity)
                        if (errMsg.isNotEmpty()) {
                            alertError(errMsg)
                            return
                        }
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ReceiveScanActivity, isBarcodeDetector)
                        mPalletId = pallet.palletId
                        mPalletXShow = pallet.palletCode
                        // The pallet step stays selected, so the next pallet can be scanned
                        // straight away.
                        setActive(STEP_PALLET)
                        // No single product applies here, so only the item count is refreshed.
                        setInformationBottom(null, null)
                        continueBarcodeScan()
                    }
                })
        } else {
            val request = LookupTRcvProdPalletIdModel.Request().apply {
                filter?.barcode = barcode
                tRcv = lookupTRcv()
            }
            ReceiveApi().lookupTRcvProdPalletId(this, request,
                object : ApiAlertActivityListener<Array<LookupTRcvProdPalletIdModel.Response>>(this, TAG_API_LOOKUP_PALLET) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvProdPalletIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        dismissLoadingProgress(this@ReceiveScanActivity, supportFragmentManager)
                        val pallet = data?.firstOrNull()
                        if (pallet == null) {
                            alertNotFound()
                            return
                        }
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ReceiveScanActivity, isBarcodeDetector)
                        mPalletId = pallet.palletId
                        mPalletXShow = pallet.palletCode
                        // The pallet is stored on the page as well as in mPalletId, which is
                        // copied into later product rows.
                        page?.palletId = pallet.palletId
                        setNextActive()
                        continueBarcodeScan()
                    }
                })
        }
    }

    /**
     * The scanned product is counted with the quantity typed in inputIncrement (else the
     * barcode's default quantity, else 1), on the scanned location and pallet. A count over the
     * plan of the reference document is refused.
     */
    private fun scanProduct(barcode: String) {
        // Only the warehouse is checked before a product lookup.
        if (page?.receive?.tRcv?.whId == null) {
            alertStepRequired(STEP_WAREHOUSE)
            return
        }
        showLoadingProgress(this, supportFragmentManager)
        val request = LookupTRcvProdProdIdModel.Request().apply {
            filter?.barcode = barcode
            tRcv = lookupTRcv()
            // The scanned location and pallet, either of which may be null, are sent with the
            // product barcode.
            tRcvProd = LookupTRcvBase.Request.TRcvProd().apply {
                locationId = mLocationId
                palletId = mPalletId
            }
        }
        ReceiveApi().lookupTRcvProdProdId(this, request,
            object : ApiAlertActivityListener<Array<LookupTRcvProdProdIdModel.Response>>(this, TAG_API_LOOKUP_PROD) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvProdProdIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    val dataScan = data?.firstOrNull()
                    if (dataScan == null) {
                        // Every failing path dismisses the spinner itself. The success path keeps
                        // it showing through calOnHand.
                        dismissLoadingProgress(this@ReceiveScanActivity, supportFragmentManager)
                        alertNotFound()
                        return
                    }
                    // Example: "1,200" typed in the field gives 1200.0. An empty or non-numeric
                    // field falls back to defBarcodeQty, and then to 1.0.
                    val qty = findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text
                        ?.replace(",", "")?.toDoubleOrNull() ?: dataScan.defBarcodeQty ?: 1.0
                    // The lookup row is copied into a TRcvProd by a JSON round trip, as
                    // ProdLookupActivity does, so fields with matching JSON names carry over.
                    val newData = gsonCreate().toJson(dataScan).let { json ->
                        try {
                            // If the copy throws, the row starts empty instead, and only the
                            // fields set below are filled.
                            gsonCreate().fromJson(json, CmdGrp3Model.Response.TRcvProd::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    } ?: CmdGrp3Model.Response.TRcvProd()
                    // Display names, the reference line number, the quantity and this screen's
                    // location and pallet overwrite whatever the copy brought over.
                    newData.prodIdXShow = dataScan.prodName
                    newData.uomIdXShow = dataScan.uomCode
                    newData.rcvOrdRefItemNo = dataScan.itemNo
                    newData.rcvQty = qty
                    newData.rcvId = page?.receive?.tRcv?.rcvId
                    newData.locationId = mLocationId
                    newData.locationIdXShow = mLocationXShow
                    newData.palletId = mPalletId
                    newData.palletIdXShow = mPalletXShow
                    // exceptionFlag is taken from the first product row of the default command
                    // group 3.
                    newData.exceptionFlag = ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProd?.firstOrNull()?.exceptionFlag
                    newData.xsysId = null

                    // The details of the last product scanned are kept for the bottom line after
                    // the summary returns and for the saved state.
                    mProdId = dataScan.prodId
                    mUomId = dataScan.uomId
                    mUomXShow = dataScan.uomCode
                    mLotId = dataScan.prodLotId
                    mLotXShow = dataScan.prodLotCode

                    // ReceiveLogic merges the row into the page or returns a reason to refuse it.
                    // If it is refused, calOnHand is not called and the page keeps its earlier
                    // rows.
                    val errMsg = ReceiveLogic().addOrUpdateProductRcv(newData, dataScan, this@ReceiveScanActivity, dataScan.barcodeRatio)
                    if (errMsg.isNotEmpty()) {
                        dismissLoadingProgress(this@ReceiveScanActivity, supportFragmentManager)
                        alertError(errMsg)
                        return
                    }
                    // Reached only when the row was accepted, with the spinner still showing.
                    calOnHand()
                }
            })
    }

    /**
     * Sends the page, in the Command shape ReceiveDataLayer.command builds, to X_43101_CalOnhand.
     * ReceiveScanActivityCalOnHandListener takes the answer.
     */
    private fun calOnHand() {
        // The base request is the default command group 1 copied by JSON names. A null source
        // serializes to JSON null and parses back as null, so an empty request is used in that
        // case, as it is when parsing throws.
        val request = gsonCreate().toJson(ReceiveSingleton.getInstance()?.mCmdGrp1Default).let { json ->
            try {
                gsonCreate().fromJson(json, CalOnHand.Request::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: CalOnHand.Request()
        // The control session of this page's command group 3 goes with the request.
        request.controlSessionRequest = page?.mCmdGrp3?.controlSessionRequest
        val rcv = gsonCreate().toJson(page?.receive?.tRcv).let { json ->
            try {
                gsonCreate().fromJson(json, CommandModel.Request.TRcv::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: CommandModel.Request.TRcv()
        // A header without a confirm type is sent as NEW.
        rcv.cfmTyp = rcv.cfmTyp ?: Status.Type.NEW.no
        if (rcv.rcvNo.isNullOrEmpty()) {
            // Example: a header with an empty rcvNo gets "TEMP" when the department's runNoFlag is
            // "Y", and stays null with any other flag.
            rcv.rcvNo = if (request.xMDepObj?.runNoFlag == "Y") "TEMP" else null
        }
        // Each page row becomes a request product carrying its lot rows. mapNotNull drops rows
        // whose copy fails, and a null row list leaves tRcvProd null.
        rcv.tRcvProd = page?.rcvProd?.mapNotNull { item ->
            gsonCreate().toJson(item?.tRcvProd).let { json ->
                try {
                    gsonCreate().fromJson(json, CommandModel.Request.TRcv.TRcvProd::class.java)
                } catch (e: Exception) {
                    null
                }
            }?.apply {
                // A row without lots serializes to JSON null, so tRcvProdLot stays null.
                tRcvProdLot = gsonCreate().toJson(item?.tRcvProdLot).let { json ->
                    try {
                        gsonCreate().fromJson(json, Array<CommandModel.Request.TRcv.TRcvProd.TRcvProdLot>::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }?.let { ArrayList(it.toList()) }
            }
        }
        // The page pallets are copied the same way; a null list leaves tRcvPallet null.
        rcv.tRcvPallet = gsonCreate().toJson(page?.rcvPallet).let { json ->
            try {
                gsonCreate().fromJson(json, Array<CommandModel.Request.TRcv.TRcvPallet>::class.java)
            } catch (e: Exception) {
                null
            }
        }?.let { ArrayList(it.toList()) }
        // The request always carries exactly one header.
        request.tRcv = arrayListOf(rcv)
        ReceiveApi().x43101CalOnHand(this, request,
            ReceiveScanActivityCalOnHandListener(this, this, TAG_API_CAL_ON_HAND))
    }

    /**
     * The header context of the lookups: the page's receive header copied by its JSON names.
     */
    private fun lookupTRcv(): LookupTRcvBase.Request.TRcv? {
        // Returns null when the page has no header or the copy throws, and the lookup is then sent
        // without header context.
        return gsonCreate().toJson(page?.receive?.tRcv).let { json ->
            try {
                gsonCreate().fromJson(json, LookupTRcvBase.Request.TRcv::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Clears the barcode and, in camera mode, lets the detector take the next barcode after the
     * camera delay.
     */
    fun continueBarcodeScan() {
        findViewById<XInputText>(R.id.inputText_Barcode).text = ""
        delayCameraScan()
    }

    fun delayCameraScan() {
        // Only camera mode uses the gate, because ReceiveDetectionProcessor sets it only in that
        // mode.
        if (XApp.getInstance()?.receive?.modeScan == ModeScan.Camera) {
            // The delay comes from the saved receive settings, or else from the scan_camera_delay
            // resource; when the timer ends, the gate reopens.
            countDownTimer(XApp.getInstance()?.receive?.cameraDelay
                ?: resources.getInteger(R.integer.scan_camera_delay).toLong(), null) {
                isBarcodeDetector = false
            }
        }
    }

    /* Alerts */

    private fun alertError(message: String) {
        // After the error sound and the dialog, the field is cleared and the camera re-armed, so
        // every alert path also ends the current scan.
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
        AlertIntervalDialog.Builder().setMessage(message).show(supportFragmentManager)
        findViewById<XInputText>(R.id.inputText_Barcode).text = ""
        delayCameraScan()
    }

    private fun alertNotFound() {
        alertError(getString(R.string.data_not_found))
    }

    /**
     * Example: STEP_WAREHOUSE shows please_specify followed by the warehouse step title, then
     * selects that step. If the step is not in the list, the title is empty.
     */
    private fun alertStepRequired(stepId: Int) {
        val title = mReceiveItemsScan?.firstOrNull { it.id == stepId }?.title ?: ""
        alertError("${getString(R.string.please_specify)} $title")
        setActive(stepId)
    }

    fun alertWarehouseNotFound() {
        alertError(getString(R.string.warehouse_not_found))
    }

    fun alertRefDocumentNotFound() {
        // The lookup listener leaves the spinner for this method to dismiss.
        dismissLoadingProgress(this, supportFragmentManager)
        alertError(getString(R.string.reference_document_not_found))
    }

    fun alertOnHandRefDocumentNotFound() {
        dismissLoadingProgress(this, supportFragmentManager)
        alertError(getString(R.string.document_plan_data_not_found))
        setActive(STEP_REF_DOCUMENT)
    }

    /* Widgets */

    private fun setWidgetEvent() {
        // The button inside the field and the Enter or search key both start a scan.
        findViewById<XInputText>(R.id.inputText_Barcode).setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        findViewById<XInputText>(R.id.inputText_Barcode).setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                scanBarcode()
            }
            // Every editor action is reported as handled, including the ones that do not start a
            // scan.
            true
        }
        findViewById<XButton>(R.id.button_SwitchManual).setOnXClickListener {
            // The mode choice is saved before switching, and the manual screen goes on with the
            // same page.
            XApp.getInstance()?.receive?.modeReceive = ModeReceive.Pick
            XApp.updateReceive()
            // pageKey keeps the manual screen on the same page, and this screen then finishes.
            ReceiveManualActivity.newInstance(this, pageKey).start(this)
            finish()
            pullRightPushLeft(this)
        }
        findViewById<XButton>(R.id.button_Next).setOnXClickListener {
            // Next is refused while the page holds no product rows.
            if ((page?.rcvProd?.size ?: 0) <= 0) {
                AlertIntervalDialog.Builder().setMessage(getString(R.string.please_specify_product))
                    .show(supportFragmentManager)
                return@setOnXClickListener
            }
            ReceiveSummaryActivity.newInstance(this).start(this, REQ_PROD_SUMMARY)
        }
    }

    /* Camera */

    private fun setCameraUI() {
        // The menu items show only when switching is allowed, and each one offers the mode that is
        // not current.
        val camera = XApp.getInstance()?.receive?.modeScan == ModeScan.Camera
        val useSwitch = XApp.getInstance()?.receive?.useSwitchModeScan == true
        mMenu?.findItem(R.id.action_camera)?.isVisible = useSwitch && !camera
        mMenu?.findItem(R.id.action_scanner)?.isVisible = useSwitch && camera
        findViewById<XCameraPreview>(R.id.cameraView).visibility = if (camera) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cameraView_line).visibility = if (camera) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = if (camera) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = if (camera) View.GONE else View.VISIBLE
        // Scanner mode needs no camera objects, so nothing more is done.
        if (!camera) return

        // Without permission, the request is made once. onRequestPermissionsResult calls this
        // method again when access is granted, and a refusal leaves no camera built.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!isCameraPermissionRequested) {
                isCameraPermissionRequested = true
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            }
            return
        }
        // The earlier source and callback are released first, so repeated calls from onResume do
        // not add a second surface callback.
        protectedCamera()
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1280, 640)
            .setAutoFocusEnabled(true)
            .build()
        // Only surfaceDestroyed acts: it stops the source when the preview surface goes away.
        callBackCamera = object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, j: Int, k: Int) {
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                cameraSource?.stop()
            }
        }
        findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)
        // Detections go to ReceiveDetectionProcessor, which writes into inputText_Barcode and
        // calls scanBarcode.
        barcodeDetector?.setProcessor(ReceiveDetectionProcessor(this))
        // The start waits 300 ms on the main looper, and onStop cancels it. A failure to start
        // shows camera_error instead of crashing.
        cameraHandler.postDelayed({
            try {
                cameraSource?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)
            } catch (ex: IOException) {
                ex.printStackTrace()
                AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error))
                    .show(supportFragmentManager)
            } catch (ex: Exception) {
                AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error))
                    .show(supportFragmentManager)
            }
        }, 300)
    }

    private fun protectedCamera() {
        // The source is stopped through the callback, then released, and both references are
        // dropped so that setCameraUI builds new ones.
        callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
        cameraSource?.release()
        findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
        callBackCamera = null
        cameraSource = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted first result rebuilds the camera; a denial leaves the screen as it is.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            setCameraUI()
        }
    }

    /* Menu */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_receive, menu)
        mMenu = menu
        // The camera and scanner items use the same visibility rule as setCameraUI, applied when
        // the menu is first built.
        menu?.findItem(R.id.action_other)?.isVisible = false
        menu?.findItem(R.id.receive_list)?.isVisible = true
        val camera = XApp.getInstance()?.receive?.modeScan == ModeScan.Camera
        val useSwitch = XApp.getInstance()?.receive?.useSwitchModeScan == true
        menu?.findItem(R.id.action_camera)?.isVisible = useSwitch && !camera
        menu?.findItem(R.id.action_scanner)?.isVisible = useSwitch && camera
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                // The camera is released before scanner mode is saved and the camera views are
                // hidden.
                protectedCamera()
                XApp.getInstance()?.receive?.modeScan = ModeScan.Scanner
                XApp.updateReceive()
                setCameraUI()
            }
            R.id.action_camera -> {
                XApp.getInstance()?.receive?.modeScan = ModeScan.Camera
                XApp.updateReceive()
                // Reset so that setCameraUI asks for permission again if it is still missing.
                isCameraPermissionRequested = false
                setCameraUI()
            }
            R.id.receive_list -> ReceiveDataLayer(this).openDocumentList(REQ_DOCUMENT_LIST) {}
        }
        return super.onOptionsItemSelected(item)
    }

    /* Results */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_RCV_ORD_REF_LOOKUP -> {
                // The barcode field is cleared whatever the lookup screen returned.
                continueBarcodeScan()
                if (resultCode == Activity.RESULT_OK) {
                    // The picked reference id and number go onto the page header before the
                    // on-hand lookup that reads them.
                    page?.receive?.tRcv?.rcvOrdRefId = data.getIntOrNull(RcvOrdRefLookupActivity.EXT_TRACK_REF_ID)
                    page?.receive?.tRcv?.rcvOrdRefIdXShow = data?.getStringExtra(RcvOrdRefLookupActivity.EXT_TRACK_REF_NO) ?: ""
                    showLoadingProgress(this, supportFragmentManager)
                    ReceiveDataLayer(this).vLookupOnhandAll(TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND) {
                        dismissLoadingProgress(this, supportFragmentManager)
                        // If plan rows are found, the product rows already on the page are dropped
                        // so counting starts against the new reference, and the next step is
                        // selected. If none are found, the reference is cleared and the user is
                        // sent back to that step.
                        if ((it?.vLookupOnhandAllResponse?.size ?: 0) > 0) {
                            page?.rcvProd?.clear()
                            setNextActive()
                        } else {
                            ReceiveDataLayer(this).clearDocumentRefReceive { }
                            alertOnHandRefDocumentNotFound()
                        }
                    }
                }
            }
            REQ_PROD_SUMMARY -> {
                // Back from the summary, the step texts and the total of the last scanned product
                // are redrawn from the page.
                bindScanItemsText()
                setScanItemsAdapter()
                setInformationBottom(mProdId, null)
            }
        }
    }

    /* Dialogs */

    override fun onBackPressed() {
        // As in ReceiveManualActivity: a new document with products asks whether to save it, an
        // edited one releases its control session.
        if ((page?.rcvProd?.size ?: 0) > 0) {
            // A null rcvId on the first header of command group 3 marks a document that has not
            // been saved yet.
            if (page?.mCmdGrp3?.tRcv?.firstOrNull()?.rcvId == null) {
                AlertDialog2.Builder(
                    getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save),
                    getString(R.string.save),
                    true
                ).show(supportFragmentManager, TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
                return
            } else {
                Session(this).clear(page?.mCmdGrp3)
            }
        }
        super.onBackPressed()
    }

    private fun command() {
        // The confirm type defaults to NEW when command group 3 has no header.
        val cfmTyp = page?.mCmdGrp3?.tRcv?.firstOrNull()?.cfmTyp ?: Status.Type.NEW.no
        showLoadingProgress(this, supportFragmentManager)
        ReceiveDataLayer(this).command(cfmTyp, TAG_API_COMMAND) { response, isSuccess ->
            dismissLoadingProgress(this, supportFragmentManager)
            // Only success is handled here. The dialog's tag routes its dismissal to finishAll.
            if (isSuccess) {
                AlertIntervalDialog.Builder("", getString(R.string.receive_successfully), response?.tRcv?.firstOrNull()?.rcvNo ?: "")
                    .setImageTop(R.drawable.success)
                    .show(supportFragmentManager, TAG_DIALOG_SAVE_SUCCESS)
            }
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            // Not save: the screen is left without sending anything.
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> finish()
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            // Save: the page is sent, and on success the dialog leads to finishAll.
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> command()
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_SAVE_SUCCESS -> finishAll()
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            // The screen cannot run without the command groups, so errors on them close it.
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> finish()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            // Other service errors only re-arm scanning.
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> finish()
            else -> continueBarcodeScan()
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> finish()
            // Losing the connection on the on-hand refresh drops the reference from the page.
            TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND -> ReceiveDataLayer(this).clearDocumentRefReceive { }
            else -> continueBarcodeScan()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Retrying the command groups rebuilds the steps and starts again at the warehouse.
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> getCmdGroup {
                setScanItems()
                setActive(STEP_WAREHOUSE)
            }
            // Retries the on-hand refresh; getCmdGroup takes that branch while the page has a
            // reference.
            TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_LOOK_UP_ON_HAND -> getCmdGroup(ReceiveScanActivityNoOp)
            // calOnHand rebuilds the request from the page as it is now.
            TAG_API_CAL_ON_HAND -> calOnHand()
            // Retrying runs command again, reading the confirm type afresh.
            TAG_API_COMMAND -> command()
            else -> scanBarcode()
        }
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // As in ReceiveManualActivity: a new document starts again on this screen, anything else
        // releases the control session and leaves.
        if (data.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true && page?.isEdit != true) {
            // For a new document, the singleton is cleared, the same page key reused, and the
            // scanned location, pallet and product reset before initial runs as it does in
            // onCreate.
            ReceiveSingleton.getInstance()?.clearBeforeReceive()
            ReceiveSingleton.getInstance()?.currentPageData?.index = pageKey
            mProdXShow = ""
            mProdId = null
            mLocationId = null
            mLocationXShow = null
            mPalletId = null
            mPalletXShow = null
            initial()
            return
        }
        // When leaving, the page's control session is released and the page removed from the
        // singleton before the base handling.
        Session(this).clear(page?.controlSession)
        ReceiveSingleton.getInstance()?.popPage()
        super.onFinishAll(requestCode, resultCode, data)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A bundle without the list gives an empty list, so setActive below selects nothing.
        mReceiveItemsScan = savedInstanceState?.getParcelableArrayList(SS_RECEIVE_ITEMS_SCAN) ?: ArrayList()
        mProdId = savedInstanceState.getIntOrNull(SS_PRODUCT_ID)
        mProdXShow = savedInstanceState?.getString(SS_PRODUCT_ID_SHOW) ?: ""
        mLotId = savedInstanceState.getIntOrNull(SS_LOT_ID)
        mLotXShow = savedInstanceState?.getString(SS_LOT_ID_SHOW)
        mPalletId = savedInstanceState.getIntOrNull(SS_PALLET_ID)
        mPalletXShow = savedInstanceState?.getString(SS_PALLET_ID_SHOW)
        mLocationId = savedInstanceState.getIntOrNull(SS_LOCATION_ID)
        mLocationXShow = savedInstanceState?.getString(SS_LOCATION_ID_SHOW)
        mUomId = savedInstanceState.getIntOrNull(SS_UOM_ID)
        mUomXShow = savedInstanceState?.getString(SS_UOM_ID_SHOW)
        // Selecting the saved step again redraws the header, hint and adapter with the restored
        // values.
        setActive(mReceiveItemsScan?.firstOrNull { it.isSelected }?.id)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Must mirror onRestoreInstanceState key by key.
        outState.putParcelableArrayList(SS_RECEIVE_ITEMS_SCAN, mReceiveItemsScan)
        outState.putInt(SS_PRODUCT_ID, mProdId)
        outState.putString(SS_PRODUCT_ID_SHOW, mProdXShow)
        outState.putInt(SS_LOT_ID, mLotId)
        outState.putString(SS_LOT_ID_SHOW, mLotXShow)
        outState.putInt(SS_PALLET_ID, mPalletId)
        outState.putString(SS_PALLET_ID_SHOW, mPalletXShow)
        outState.putInt(SS_LOCATION_ID, mLocationId)
        outState.putString(SS_LOCATION_ID_SHOW, mLocationXShow)
        outState.putInt(SS_UOM_ID, mUomId)
        outState.putString(SS_UOM_ID_SHOW, mUomXShow)
    }
}
