/*
 * Runs a scan screen that compares a prepare-receive document with the purchase-order barcodes
 * received. All document state lives in the page that PrepareReceiveCompareSingleton holds as
 * current, read fresh on each access. onCreate picks or creates that page, and initial loads
 * command group 3 and selects a row. scanBarcode sends the typed or camera-read barcode either to
 * the document lookup or to the barcode checks, depending on the selected row. Each accepted
 * barcode is added to the header's list, and Next saves through command. Dialog and API callbacks
 * tell their cases apart by the tag strings declared at the top.
 */
package brivitia.preparereceivecompare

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
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.preparereceivecompare.PrepareReceiveCompareScanModel.ModeDisplay
import brivitia.preparereceivecompare.adapter.PrepareReceiveCompareScanAdapter
import brivitia.preparereceivecompare.datalayer.PrepareReceiveCompareDataLayer
import brivitia.preparereceivecompare.datalayer.PrepareReceiveCompareSingleton
import brivitia.preparereceivecompareapi.CmdGrp3Model
import brivitia.preparereceivecompareapi.lookup.LookupTPrepareRcvComparePrepareRcvIdModel

/**
 * Request codes only need to differ within this activity; other activities reuse the values 1 and
 * 2.
 */
private const val REQ_SUMMARY = 1
/**
 * A result from the listing screen only redraws the list (see onActivityResult).
 */
private const val REQ_DOCUMENT_LIST = 2

/**
 * Bundle keys for the state written in onSaveInstanceState and read back in
 * onRestoreInstanceState.
 */
private const val SS_LAST_DATA_SCAN = "SS_LAST_DATA_SCAN"
private const val SS_IS_BARCODEDETECTOR = "SS_IS_BARCODEDETECTOR"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"

/**
 * Private to this file, so the same TAG_API_COMMAND text in the summary file is a separate
 * constant.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
/**
 * API tags: the error and retry callbacks at the bottom switch on them to decide whether to
 * finish, reload, save again or resume scanning.
 */
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID = "TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID"
private const val TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID_BARCODE = "TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID_BARCODE"

/**
 * Dialog tags matched in the AlertDialog2 and AlertIntervalDialog callbacks.
 */
private const val TAG_DIALOG_CONFIRM_DELETE_ITEM_FOR_NEW_REF_NO = "TAG_DIALOG_CONFIRM_DELETE_ITEM_FOR_NEW_REF_NO"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

/**
 * Checked in onRequestPermissionsResult; only a grant for this code rebuilds the camera.
 */
private const val CAMERA_PERMISSION_REQUEST_CODE = 100

/**
 * Compares a prepare-receive document with the goods received: the document is scanned first,
 * then each purchase-order barcode of the goods. A barcode must belong to the document and may be
 * scanned once. Barcodes come from a hardware scanner typing into inputText_Barcode, or from the
 * camera.
 */
class PrepareReceiveCompareScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        /**
         * Extra that carries the page index; an empty string stands for no stored page.
         */
        private const val EXT_INDEX = "EXT_INDEX"

        /** Ids of the rows in the scan list. */
        const val ROW_DEPARTMENT = 0
        /**
         * The ids, not list positions, are what bindItemsScanText, scanBarcode and setActive match
         * on.
         */
        const val ROW_DOCUMENT = 1
        const val ROW_SUPPLIER = 2
        const val ROW_PO_BARCODE = 3

        /**
         * Without an index the screen starts a new document on the singleton's current page.
         */
        fun newInstance(context: Context, index: String = ""): Intent {
            return Intent().apply {
                setClass(context, PrepareReceiveCompareScanActivity::class.java)
                // The index is always put in, even when empty; onCreate treats empty as no index.
                putExtra(EXT_INDEX, index)
            }
        }
    }

    /**
     * Kept from onCreateOptionsMenu so setCameraUI can toggle the camera and scanner items; until
     * the menu exists it is null and those toggles are skipped.
     */
    private var mMenu: Menu? = null
    /**
     * Held so protectedCamera can stop the source through it and remove the same callback it
     * added.
     */
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var barcodeDetector: BarcodeDetector? = null
    /**
     * Non-null once the camera is built; setCameraUI returns early on it, so a second source is
     * not built, and protectedCamera sets it back to null.
     */
    private var cameraSource: CameraSource? = null
    /**
     * Main-thread handler for the delayed camera start; onStop drops whatever is still pending on
     * it.
     */
    private val cameraHandler = Handler(Looper.getMainLooper())
    /**
     * Keeps setCameraUI to one permission request until the user picks camera mode again from the
     * menu.
     */
    private var isCameraPermissionRequested = false

    /**
     * Set to true by setBarcodeNotDetector and back to false by the timer in delayCameraScan; it
     * is passed to the scan sounds and kept across re-creation.
     */
    var isBarcodeDetector: Boolean = false
    /** The barcode of the last document scan that has not been answered yet. */
    var lastDataScan: String? = null
    /**
     * The four rows of the scan list; selection and texts live here, and the adapter is handed
     * this same list.
     */
    private var mItemsScan: ArrayList<PrepareReceiveCompareScanModel> = ArrayList()

    /**
     * Read from the singleton on each access rather than cached, so every use sees the page that
     * is current at that moment.
     */
    private val page: PrepareReceiveCompareSingleton.PrepareReceiveComparePage?
        get() = PrepareReceiveCompareSingleton.getInstance().currentData

    /**
     * Null until command group 3 or a scanned document has set the header; the reads below all use
     * safe calls on it.
     */
    private val tPrepareRcvCompare: CmdGrp3Model.Response.TPrepareRcvCompare?
        get() = page?.cmdGrp?.tPrepareRcvCompare

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prepare_receive_compare_scan)
        setDefaultToolbar(getString(R.string.prepare_receive_compare))
        // A missing extra gives an empty index, the same as an empty one.
        val index = intent?.getStringExtra(EXT_INDEX).orEmpty()
        // The caller makes the page it hands on the current one; a stored page is looked up by its index
        if (index.isNotEmpty() && PrepareReceiveCompareSingleton.getInstance().currentData?.index != index)
            PrepareReceiveCompareSingleton.getInstance().setCurrentPageData(index)
        // Without a current page a fresh one is made, so page is non-null for the rest of
        // onCreate.
        if (PrepareReceiveCompareSingleton.getInstance().currentData == null) {
            PrepareReceiveCompareSingleton.getInstance().currentData =
                PrepareReceiveCompareSingleton.PrepareReceiveComparePage()
        }
        // Listeners and the camera view are set on every creation; the data load below runs only
        // on a first start, because after re-creation onRestoreInstanceState rebuilds the rows
        // from the bundle.
        setWidgetEvent()
        setCameraUI()

        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs again on each resume, including right after onCreate; setCameraUI returns early
        // once a source exists, so this only builds a camera that was not built yet.
        setCameraUI()
    }

    override fun onStop() {
        super.onStop()
        // Drops a camera start still pending from the 300 ms post in setCameraUI, so it cannot run
        // while the activity is stopped.
        cameraHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // The camera is torn down before super.onDestroy, while findViewById still reaches the
        // preview.
        protectedCamera()
        super.onDestroy()
    }

    /**
     * A new page loads command group 3; an edited page already holds its document, and its
     * session copy is loaded again for the barcode template.
     */
    private fun initial() {
        // Rows are rebuilt first, so setActive and setAdapter below work on fresh rows with
        // nothing selected.
        setItemsScan()
        showLoadingProgress(this, supportFragmentManager)
        // A new page: the reply becomes the page's command group and the document row is selected.
        if (page?.cmdGrp == null) {
            PrepareReceiveCompareDataLayer(this).getCmdGrp3(TAG_API_CMD_GRP_3) { response ->
                dismissLoadingProgress(this, supportFragmentManager)
                page?.cmdGrp = response
                setActive(ROW_DOCUMENT)
                setAdapter()
            }
        } else {
            // For a page that already has a command group the reply goes to
            // CmdGroupResponseHandler; the row chosen next is the barcode row when a document is
            // set, otherwise the document row.
            PrepareReceiveCompareDataLayer(this).getCmdGrp3(TAG_API_CMD_GRP_3, CmdGroupResponseHandler(this) {
                setActive(if (tPrepareRcvCompare?.prepareRcvId == null) ROW_DOCUMENT else ROW_PO_BARCODE)
                setAdapter()
            })
        }
    }

    /**
     * An edited document looks its prepare-receive document up again, so the plan to compare
     * against is known; a new one goes on at once.
     */
    fun setFirstDefaultEdit(onNext: () -> Unit) {
        val prepareRcvId = tPrepareRcvCompare?.prepareRcvId
        // A new page, or an edited one without a document, skips the lookup; the lookup's handler
        // is given onNext so the caller's next step follows the reply.
        if (page?.isEdit == true && prepareRcvId != null) {
            PrepareReceiveCompareDataLayer(this).getShipmentDocumentReference(
                TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID, prepareRcvId,
                SetFirstDefaultEditHandler(this, onNext)
            )
        } else {
            onNext()
        }
    }

    private fun setItemsScan() {
        // Department and supplier rows are read-only display rows; only the document and barcode
        // rows get titles here, and setActive uses those titles for the header and hint.
        mItemsScan = arrayListOf(
            PrepareReceiveCompareScanModel().apply {
                id = ROW_DEPARTMENT; modeDisplay = ModeDisplay.Department; readOnly = true
            },
            PrepareReceiveCompareScanModel().apply {
                id = ROW_DOCUMENT; modeDisplay = ModeDisplay.Item; title = getString(R.string.prepare_receive_no)
            },
            PrepareReceiveCompareScanModel().apply {
                id = ROW_SUPPLIER; modeDisplay = ModeDisplay.Supplier; readOnly = true
            },
            PrepareReceiveCompareScanModel().apply {
                id = ROW_PO_BARCODE; modeDisplay = ModeDisplay.Item; title = getString(R.string.po_barcode)
            }
        )
    }

    private fun bindItemsScanText() {
        val header = tPrepareRcvCompare
        mItemsScan.forEach {
            // Each row takes its texts from the header; with no header they all become null.
            when (it.id) {
                ROW_DEPARTMENT -> it.title = header?.rcvDepIdXShow
                ROW_DOCUMENT -> it.text = header?.prepareRcvIdXShow
                ROW_SUPPLIER -> {
                    it.title = header?.supIdXShow
                    it.text = header?.supInvIdXShow
                    it.text2 = header?.shipRouteIdXShow
                }
                // Shows the barcode added last, or null when none has been scanned.
                ROW_PO_BARCODE -> it.text = header?.tPrepareRcvCompareBarcode?.lastOrNull()?.poBarcode
            }
        }
    }

    fun setAdapter() {
        bindItemsScanText()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is made once; later calls hand it the current list and redraw all rows,
        // which also covers a list replaced by setItemsScan or onRestoreInstanceState.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            recyclerView.adapter = PrepareReceiveCompareScanAdapter(mItemsScan).apply {
                // A tap selects the tapped row by its id.
                setOnItemClickListener { _, item -> setActive(item.id) }
            }
        } else {
            (recyclerView.adapter as? PrepareReceiveCompareScanAdapter)?.apply {
                data = mItemsScan
                notifyDataSetChanged()
            }
        }
        // The counter is refreshed with every list update.
        setInformationBottom()
    }

    /**
     * Selects the row with this id; only document and barcode rows can be selected.
     */
    fun setActive(id: Int?) {
        // One row ends selected when the id matches one; a null or unknown id leaves none
        // selected.
        mItemsScan.forEach { it.isSelected = it.id == id }
        val active = mItemsScan.firstOrNull { it.isSelected }
        // With no selection the header is blank and the hint is only the scan word.
        findViewById<XTextView>(R.id.textView_Header).text = active?.title ?: ""
        findViewById<XInputText>(R.id.inputText_Barcode).hint = "${getString(R.string.scan)} ${active?.title ?: ""}"
        // Redraws so the new selection and texts show.
        setAdapter()
    }

    /**
     * Shows how many purchase-order barcodes were scanned against those in the document.
     */
    private fun setInformationBottom() {
        val scanned = tPrepareRcvCompare?.tPrepareRcvCompareBarcode?.size ?: 0
        // Example: 3 scanned barcodes against plan rows with PO barcodes A, A, B and null shows "3
        // / 2", since nulls and repeats are dropped from the plan count but not from the scanned
        // count.
        val plan = page?.dataPlanCompare?.mapNotNull { it.poBarcode }?.distinct()?.size ?: 0
        findViewById<XTextView>(R.id.textView_TotalItems).text = "$scanned / $plan"
    }

    /**
     * Runs the step that is selected for the barcode in inputText_Barcode.
     */
    fun scanBarcode() {
        // Null text reads as empty, and spaces around the barcode are trimmed before any check.
        val barcode = findViewById<XInputText>(R.id.inputText_Barcode).text.orEmpty().trim()
        if (barcode.isEmpty()) {
            alertError("${getString(R.string.please_specify)} ${mItemsScan.firstOrNull { it.isSelected }?.title ?: ""}")
            return
        }
        // The department or supplier row, or no selection, ends in data not found.
        when (mItemsScan.firstOrNull { it.isSelected }?.id) {
            ROW_DOCUMENT -> {
                // Kept so the answer of the confirm dialog can still look up this barcode.
                lastDataScan = barcode
                if (tPrepareRcvCompare?.tPrepareRcvCompareBarcode.isNullOrEmpty()) {
                    scanRefDocument(barcode)
                } else {
                    // Barcodes already scanned belong to the old document: ask before dropping them
                    AlertDialog2.Builder(
                        getString(R.string.data_change),
                        getString(R.string.delete_scanned_items_for_new_document)
                    ).show(supportFragmentManager, TAG_DIALOG_CONFIRM_DELETE_ITEM_FOR_NEW_REF_NO)
                }
            }
            // Any other row selected, including none, falls to the else branch below.
            ROW_PO_BARCODE -> scanPoBarcode(barcode)
            else -> alertError(getString(R.string.data_not_found))
        }
    }

    private fun scanRefDocument(barcode: String) {
        // Uses its own tag, so a connection-lost retry of this lookup falls to the else branch
        // there, which reruns scanBarcode.
        PrepareReceiveCompareDataLayer(this).getShipmentDocumentReference(
            TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID_BARCODE, barcode, ScanRefDocumentHandler(this)
        )
    }

    /**
     * A barcode is taken only once a document is scanned, when the document holds it and when it
     * was not scanned before.
     */
    private fun scanPoBarcode(barcode: String) {
        val header = tPrepareRcvCompare
        // With no document there is no plan to check against, so the user is sent back to the
        // document row.
        if (header?.prepareRcvId == null) {
            alertError("${getString(R.string.please_specify)} ${getString(R.string.prepare_receive_no)}")
            setActive(ROW_DOCUMENT)
            return
        }
        // The != false test also rejects when page or plan is null: none() is then never called,
        // the result is null, and the barcode counts as not in the document.
        if (page?.dataPlanCompare?.none { it.poBarcode == barcode } != false) {
            alertError(getString(R.string.barcode_not_in_document))
            return
        }
        // A repeat is found by equal text only.
        if (header.tPrepareRcvCompareBarcode?.any { it.poBarcode == barcode } == true) {
            alertError(getString(R.string.barcode_already_scanned))
            return
        }
        // The list can be null on a fresh header, so it is made here before the add.
        if (header.tPrepareRcvCompareBarcode == null) header.tPrepareRcvCompareBarcode = arrayListOf()
        // The new entry carries only the barcode and the header's compare id.
        header.tPrepareRcvCompareBarcode?.add(
            CmdGrp3Model.Response.TPrepareRcvCompare.TPrepareRcvCompareBarcode(
                poBarcode = barcode,
                prepareRcvCompareId = header.prepareRcvCompareId
            )
        )
        // Success sound, cleared input and camera pause come before the redraw that shows the new
        // count.
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this, isBarcodeDetector)
        clearTextInputBarcode()
        delayCameraScan()
        setAdapter()
    }

    /**
     * Takes the document found by the scan: its rows are the plan, its first row fills the
     * header.
     */
    fun setScanDocumentValue(
        responses: Array<LookupTPrepareRcvComparePrepareRcvIdModel.Response>,
        onNext: () -> Unit
    ) {
        // Every returned row becomes the plan that scanPoBarcode checks barcodes against.
        page?.dataPlanCompare = responses
        // responses must hold at least one row, since first() throws on an empty array.
        val doc = responses.first()
        // A missing command group or header is created so the assignments below have a target.
        if (page?.cmdGrp == null) page?.cmdGrp = CmdGrp3Model.Response()
        if (page?.cmdGrp?.tPrepareRcvCompare == null) {
            page?.cmdGrp?.tPrepareRcvCompare = CmdGrp3Model.Response.TPrepareRcvCompare()
        }
        tPrepareRcvCompare?.apply {
            prepareRcvId = doc.prepareRcvId
            // The display number falls back to the plain number; the department keeps its old
            // value when the document has none, while the supplier and route fields are
            // overwritten even with null.
            prepareRcvIdXShow = doc.prepareRcvIdXShow ?: doc.prepareRcvNo
            rcvDepId = doc.rcvDepId ?: rcvDepId
            supId = doc.supId
            supIdXShow = doc.supIdXshow
            supName = doc.supName
            supInvIdXShow = doc.supInvIdXshow
            shipRouteId = doc.shipRouteId
            shipRouteIdXShow = doc.shipRouteIdXShow
        }
        onNext()
    }

    fun setBarcodeNotDetector() {
        // Sets the flag to true; delayCameraScan is what sets it back to false.
        isBarcodeDetector = true
    }

    fun clearTextInputBarcode() {
        findViewById<XInputText>(R.id.inputText_Barcode).text = ""
    }

    fun delayCameraScan() {
        // In scanner mode the flag is left as it is; in camera mode the timer clears it once the
        // scan_camera_delay value has passed.
        if (XApp.getInstance()?.prepareReceiveCompare?.modeScan == ModeScan.Camera) {
            countDownTimer(resources.getInteger(R.integer.scan_camera_delay).toLong(), null) {
                isBarcodeDetector = false
            }
        }
    }

    private fun alertError(message: String) {
        // Also reached while a lookup is pending, so the loading view is closed first; clearing
        // the input and pausing the camera ready the screen for the next scan.
        dismissLoadingProgress(this, supportFragmentManager)
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
        AlertIntervalDialog.Builder().setMessage(message).show(supportFragmentManager)
        clearTextInputBarcode()
        delayCameraScan()
    }

    fun alertDocumentNotFound() {
        // Public so code outside this class can report an unknown document through the same error
        // path.
        alertError(getString(R.string.document_not_found))
    }

    private fun setWidgetEvent() {
        findViewById<XInputText>(R.id.inputText_Barcode).setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        // Enter key or IME search both run the scan; the listener returns true for every action,
        // so each event is consumed.
        findViewById<XInputText>(R.id.inputText_Barcode).setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                scanBarcode()
            }
            true
        }
        findViewById<XButton>(R.id.button_Next).setOnXClickListener {
            // Saving is refused until at least one PO barcode is scanned.
            if (tPrepareRcvCompare?.tPrepareRcvCompareBarcode.isNullOrEmpty()) {
                AlertIntervalDialog.Builder().setMessage(getString(R.string.please_scan_po_barcode))
                    .show(supportFragmentManager)
                return@setOnXClickListener
            }
            command()
        }
    }

    /**
     * Saves the document under its own status (new for a new one); the saved document then opens
     * in the summary view, where it can be confirmed.
     */
    private fun command() {
        showLoadingProgress(this, supportFragmentManager)
        // Example: a header with a compare id and cfmTyp 2 keeps 2; with no compare id, or an id
        // but null cfmTyp, the NEW status number is sent.
        val cfmTyp = tPrepareRcvCompare?.cfmTyp?.takeIf { tPrepareRcvCompare?.prepareRcvCompareId != null }
            ?: Status.Type.NEW.no
        PrepareReceiveCompareDataLayer(this).command(cfmTyp, TAG_API_COMMAND) { response ->
            dismissLoadingProgress(this, supportFragmentManager)
            // The returned id is kept for the success dialog's next step; a reply without one
            // keeps the old id.
            tPrepareRcvCompare?.prepareRcvCompareId =
                response?.tPrepareRcvCompare?.firstOrNull()?.prepareRcvCompareId ?: tPrepareRcvCompare?.prepareRcvCompareId
            // Tagged so onAlertIntervalDialogDismissClick decides what follows once the user
            // closes it.
            AlertIntervalDialog.Builder(
                "", getString(R.string.save_completed),
                response?.tPrepareRcvCompare?.firstOrNull()?.prepareRcvCompareNo ?: ""
            ).setImageTop(R.drawable.success).show(supportFragmentManager, TAG_DIALOG_SAVE_SUCCESS)
        }
    }

    /* Camera */

    private fun setCameraUI() {
        // Only the mode that is not active can be chosen from the menu, and both items hide when
        // switching is off.
        val camera = XApp.getInstance()?.prepareReceiveCompare?.modeScan == ModeScan.Camera
        val useSwitch = XApp.getInstance()?.prepareReceiveCompare?.useSwitchModeScan == true
        mMenu?.findItem(R.id.action_camera)?.isVisible = useSwitch && !camera
        mMenu?.findItem(R.id.action_scanner)?.isVisible = useSwitch && camera
        findViewById<XCameraPreview>(R.id.cameraView).visibility = if (camera) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = if (camera) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = if (camera) View.GONE else View.VISIBLE
        // Nothing more to do in scanner mode, or when the camera is already built.
        if (!camera || cameraSource != null) return

        // Without permission the request is made once and the method returns;
        // onRequestPermissionsResult calls back in on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!isCameraPermissionRequested) {
                isCameraPermissionRequested = true
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            }
            return
        }
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()
        // 1280 x 640 is the requested preview size with autofocus on.
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1280, 640)
            .setAutoFocusEnabled(true)
            .build()
        // The surface callback starts the source on the preview surface and stops it when the
        // surface goes; errors on start there are only printed.
        callBackCamera = object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                try {
                    cameraSource?.start(surfaceHolder)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, j: Int, k: Int) {
            }

            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                cameraSource?.stop()
            }
        }
        findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)
        // Detected barcodes go to ScanBarcodeProcessor, which is given this activity.
        barcodeDetector?.setProcessor(ScanBarcodeProcessor(this))
        // The source is also started 300 ms later on the main thread; an IOException is printed
        // and any failure shows the camera error dialog.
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
        // Stops through the callback, releases the source, then removes the callback and nulls
        // both, so the next setCameraUI builds a new camera; with none built, the null checks skip
        // these steps.
        callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
        cameraSource?.release()
        findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
        callBackCamera = null
        cameraSource = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial leaves the flag set, so resumes ask no more until the camera item is chosen
        // again.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            setCameraUI()
        }
    }

    /* Menu */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_prepare_receive_compare, menu)
        mMenu = menu
        // Other is hidden and listing shown; the camera items follow the same rule as in
        // setCameraUI.
        menu.findItem(R.id.action_other)?.isVisible = false
        menu.findItem(R.id.action_listing)?.isVisible = true
        val camera = XApp.getInstance()?.prepareReceiveCompare?.modeScan == ModeScan.Camera
        val useSwitch = XApp.getInstance()?.prepareReceiveCompare?.useSwitchModeScan == true
        menu.findItem(R.id.action_camera)?.isVisible = useSwitch && !camera
        menu.findItem(R.id.action_scanner)?.isVisible = useSwitch && camera
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                // The camera is torn down before switching to scanner mode, and the choice is
                // stored through XApp.
                protectedCamera()
                XApp.getInstance()?.prepareReceiveCompare?.modeScan = ModeScan.Scanner
                XApp.updatePrepareReceiveCompare()
                setCameraUI()
            }
            R.id.action_camera -> {
                XApp.getInstance()?.prepareReceiveCompare?.modeScan = ModeScan.Camera
                XApp.updatePrepareReceiveCompare()
                // Resetting the flag lets setCameraUI ask for the permission again.
                isCameraPermissionRequested = false
                setCameraUI()
            }
            // Its result only redraws the list in onActivityResult.
            R.id.action_listing -> start(Intent(this, PrepareReceiveCompareListingActivity::class.java), this, REQ_DOCUMENT_LIST)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The document was saved and viewed: the next document starts from a new page.
            REQ_SUMMARY -> {
                // The session copy is cleared before the singleton drops its pages, then initial
                // starts the load again.
                Session(this).clear(page?.cmdGrp)
                PrepareReceiveCompareSingleton.getInstance().clearAll()
                initial()
            }
            REQ_DOCUMENT_LIST -> setAdapter()
        }
    }

    /* Dialogs */

    override fun onBackPressed() {
        // Unsaved scans on a new document ask whether to save; an edited document, or one with no
        // scans, leaves without asking.
        if (!tPrepareRcvCompare?.tPrepareRcvCompareBarcode.isNullOrEmpty() && page?.isEdit != true) {
            AlertDialog2.Builder(
                getString(R.string.data_change),
                getString(R.string.question_confirm_save),
                getString(R.string.not_save),
                getString(R.string.save),
                true
            ).show(supportFragmentManager, TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
            return
        }
        // Leaving clears the session copy; an edited page stays in the singleton.
        Session(this).clear(page?.cmdGrp)
        if (page?.isEdit != true) PrepareReceiveCompareSingleton.getInstance().clearAll()
        super.onBackPressed()
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            // Not save: session copy and pages are dropped and the screen closes.
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                Session(this).clear(page?.cmdGrp)
                PrepareReceiveCompareSingleton.getInstance().clearAll()
                finish()
            }
            TAG_DIALOG_CONFIRM_DELETE_ITEM_FOR_NEW_REF_NO -> {
                // Keeping the old document: the pending document barcode is forgotten and scanning
                // goes on.
                lastDataScan = null
                clearTextInputBarcode()
                delayCameraScan()
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            // Save: the success dialog then finishes the screen or opens the summary.
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> command()
            TAG_DIALOG_CONFIRM_DELETE_ITEM_FOR_NEW_REF_NO -> {
                // Saved barcodes of the old document are deleted with the next command
                tPrepareRcvCompare?.tPrepareRcvCompareBarcode?.forEach { barcode ->
                    barcode.xsysId?.let {
                        // Only barcodes with an xsysId are queued; those without one are simply
                        // dropped by the clear below.
                        page?.tPrepareRcvCompareBarcodeDelete?.add(
                            brivitia.preparereceivecompareapi.CommandModel.Request.TPrepareRcvCompareBarcodeDelete().apply { xsysId = it }
                        )
                    }
                }
                tPrepareRcvCompare?.tPrepareRcvCompareBarcode?.clear()
                // The document barcode kept in scanBarcode is looked up now.
                lastDataScan?.let { scanRefDocument(it) }
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_SAVE_SUCCESS -> {
                val id = tPrepareRcvCompare?.prepareRcvCompareId
                // An edited document, or a save without an id, returns RESULT_OK to the caller; a
                // newly saved one opens in the summary, whose result restarts this screen in
                // onActivityResult.
                if (page?.isEdit == true || id == null) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    start(PrepareReceiveCompareSummaryViewDocumentActivity.newInstance(this, id), this, REQ_SUMMARY)
                }
            }
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            // A failed command group 3 load closes the screen; any other failure only resumes
            // camera scanning.
            TAG_API_CMD_GRP_3 -> finish()
            else -> delayCameraScan()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            // Same rule as for alert errors above.
            TAG_API_CMD_GRP_3 -> finish()
            else -> delayCameraScan()
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            // Giving up on a lost connection closes the screen only for the command group 3 load.
            TAG_API_CMD_GRP_3 -> finish()
            else -> delayCameraScan()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Retry reruns whatever the tag names; the edit lookup is retried through the whole
            // initial load.
            TAG_API_CMD_GRP_3 -> initial()
            TAG_API_LOOKUP_T_PREPARE_RCV_COMPARE_PREPARE_RCV_ID -> initial()
            TAG_API_COMMAND -> command()
            else -> scanBarcode()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Rows come back from the bundle in place of the ones setItemsScan would build, empty when
        // none were saved; setActive then redraws with the saved selection.
        mItemsScan = savedInstanceState?.getParcelableArrayList(SS_ITEMS_SCAN) ?: ArrayList()
        lastDataScan = savedInstanceState?.getString(SS_LAST_DATA_SCAN)
        isBarcodeDetector = savedInstanceState?.getBoolean(SS_IS_BARCODEDETECTOR) ?: false
        setActive(mItemsScan.firstOrNull { it.isSelected }?.id)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only rows, the pending document barcode and the flag are saved here; the document itself
        // stays in the singleton.
        outState.putParcelableArrayList(SS_ITEMS_SCAN, mItemsScan)
        outState.putString(SS_LAST_DATA_SCAN, lastDataScan)
        outState.putBoolean(SS_IS_BARCODEDETECTOR, isBarcodeDetector)
    }
}
