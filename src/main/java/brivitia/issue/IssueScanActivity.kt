/*
 * Drives the scan-based issue screen. The selected entry of mIssueItemsScan decides which lookup a
 * barcode goes to. Scanned ids stay in activity fields, while the document itself lives in
 * IssueSingleton's current page, which the helper callbacks also use. A barcode is typed into
 * inputText_Barcode or arrives from the camera through BarcodeDetectionProcessor and
 * BarcodeDisplayRunnable; either way scanBarcode dispatches it. Each successful lookup updates
 * state, plays the success sound, moves or keeps the selection and calls continueBarcodeScan,
 * which clears the field and, in camera mode, re-arms the isBarcodeDetector latch after a delay.
 * initial must wait for getCmdGroup before building the steps.
 */
package brivitia.issue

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
import brivitia.common.preferences.ModeIssue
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
import brivitia.issue.adapter.IssueItemsScanAdapter
import brivitia.issue.datalayer.IssueDataLayer
import brivitia.issue.datalayer.IssueLogic
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.IsuOrdRefLookupActivity
import brivitia.issue.model.IssueItemsScan
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefIdModel
import brivitia.issueapi.lookup.LookupTIsuPalletPalletIdModel
import brivitia.issueapi.lookup.LookupTIsuProdLocationIdModel
import brivitia.issueapi.lookup.LookupTIsuProdPalletIdModel
import brivitia.issueapi.lookup.LookupTIsuProdProdIdModel
import brivitia.issueapi.lookup.LookupTIsuWhIdModel

/**
 * Bundle keys: onSaveInstanceState writes the step list and the scanned ids and texts under these,
 * and onRestoreInstanceState reads them back.
 */
private const val SS_LOCATION_ID_SHOW = "SS_LOCATION_ID_SHOW"
private const val SS_LOT_ID = "SS_LOT_ID"
private const val SS_LOT_ID_SHOW = "SS_LOT_ID_SHOW"
private const val SS_ISSUE_ITEMS_SCAN = "SS_ISSUE_ITEMS_SCAN"
/**
 * Dialog tags; the AlertDialog2 and AlertIntervalDialog listeners below act by comparing against
 * them.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
/**
 * API tags given to each call; the onApiAlertDialog handlers choose by tag whether to finish,
 * retry or just re-arm scanning.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_LOOKUP_WAREHOUSE = "TAG_API_LOOKUP_WAREHOUSE"
private const val TAG_API_LOOKUP_PROD_LOCATION = "TAG_API_LOOKUP_PROD_LOCATION"
private const val TAG_API_LOOKUP_T_ISU_ISU_ORD_REF = "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF"
/**
 * ScanRefDocumentListener spells this on-hand tag out literally, and GetCmdGrp1Callback spells out
 * the TAG_API_CMD_GRP_3 text, so changing either value changes which handler branch those calls
 * reach.
 */
private const val TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND =
    "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND"
private const val TAG_API_LOOKUP_PALLET = "TAG_API_LOOKUP_PALLET"
private const val TAG_API_LOOKUP_PROD = "TAG_API_LOOKUP_PROD"
/**
 * Request codes for started screens; the value 3 of REQ_ISU_ORD_REF_LOOKUP is also passed as a
 * literal by ScanRefDocumentListener, and onActivityResult handles it here.
 */
private const val REQ_PROD_SUMMARY = 1
private const val REQ_DOCUMENT_LIST = 2
private const val REQ_ISU_ORD_REF_LOOKUP = 3
private const val SS_LOCATION_ID = "SS_LOCATION_ID"
private const val SS_PRODUCT_ID = "SS_PRODUCT_ID"
private const val SS_PRODUCT_ID_SHOW = "SS_PRODUCT_ID_SHOW"
private const val SS_UOM_ID = "SS_UOM_ID"
private const val SS_UOM_ID_SHOW = "SS_UOM_ID_SHOW"
private const val SS_PALLET_ID = "SS_PALLET_ID"
private const val SS_PALLET_ID_SHOW = "SS_PALLET_ID_SHOW"
/**
 * Matched in onRequestPermissionsResult to rerun setCameraUI once the camera is granted.
 */
private const val CAMERA_PERMISSION_REQUEST_CODE = 102

/**
 * Issue goods by scanning. The steps are picked in the list at the top (warehouse, reference
 * document, location, pallet, product) and each scanned barcode fills the selected step. Scanned
 * products are counted into the page through IssueLogic (against the plan of the reference
 * document when there is one); Next opens IssueSummaryActivity. Barcodes come from a hardware
 * scanner typing into inputText_Barcode, or from the camera.
 */
class IssueScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        /**
         * Extra holding the page key; it is read back through pageKey and reused when switching to
         * IssueActivity.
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
         * setScanItems adds steps in ascending id order, so setNextActive moves through warehouse,
         * reference document, location, pallet and product, skipping steps that are not in the
         * list.
         */
        const val STEP_PRODUCT = 4

        /**
         * A fresh random key starts a new page.
         */
        fun newInstance(context: Context): Intent {
            return newInstance(context, UUID.randomUUID().toString())
        }

        /**
         * Reuses an existing page key, so the screen goes on with page data already held for it.
         */
        fun newInstance(context: Context, index: String): Intent {
            // The key is set on the current page before the intent is built, so the page data and
            // the extra carry the same key.
            IssueSingleton.getInstance()?.currentPageData?.index = index
            return Intent().apply {
                setClass(context, IssueScanActivity::class.java)
                putExtra(EXT_PAGE_KEY, index)
            }
        }
    }

    /**
     * Null until onCreateOptionsMenu runs, so the setCameraUI call in onCreate only changes views;
     * later calls also toggle the camera and scanner menu items.
     */
    private var mMenu: Menu? = null
    /**
     * Kept so protectedCamera can stop the source through it and remove the same callback from the
     * preview holder.
     */
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Main-looper handler for the delayed camera start; onStop drops its pending messages.
     */
    private val cameraHandler = Handler(Looper.getMainLooper())

    /**
     * Latch between camera detections and their handling: BarcodeDetectionProcessor sets it on a
     * detection, and delayCameraScan clears it after the camera delay. It is also passed to the
     * scan sound calls.
     */
    var isBarcodeDetector: Boolean = false
    /**
     * Steps shown in the list, at most one with isSelected set; public because
     * ScanRefOnhandCallback updates the reference document text and the selection.
     */
    var mIssueItemsScan: ArrayList<IssueItemsScan>? = ArrayList()

    /**
     * Last scanned product, lot, pallet, location and unit, each as an id plus a display text;
     * they belong to this screen, not to the page, and survive recreation only through the saved
     * bundle.
     */
    private var mProdId: Int? = null
    private var mProdXShow: String? = null
    private var mLotId: Int? = null
    private var mLotXShow: String? = null
    private var mPalletId: Int? = null
    private var mPalletXShow: String? = null
    private var mLocationId: Int? = null
    private var mLocationXShow: String? = null
    private var mUomId: Int? = null
    private var mUomXShow: String? = null

    /**
     * Empty when the intent has no page key extra.
     */
    private val pageKey: String
        get() = intent?.getStringExtra(EXT_PAGE_KEY) ?: ""

    /**
     * Read anew on each access, so every use sees the singleton's current page, or null when there
     * is none.
     */
    private val page: IssueSingleton.IssuePage?
        get() = IssueSingleton.getInstance()?.currentPageData

    /**
     * False when there is no page.
     */
    private val isPallet: Boolean
        get() = page?.issueType == IssueActivity.IssueType.ISSUE_PALLET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_scan)
        setDefaultToolbar(getString(R.string.issue))
        // Listeners and camera views are set on every creation; restored state is bound later in
        // onRestoreInstanceState.
        setWidgetEvent()
        setCameraUI()

        // Only on a first start: after recreation the page data is still held by IssueSingleton,
        // and the screen state comes back through onRestoreInstanceState.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs right after onCreate, so camera setup happens twice on launch; each call
        // releases the previous camera through protectedCamera first.
        setCameraUI()
    }

    override fun onStop() {
        super.onStop()
        // A camera start still pending is cancelled; onResume posts it again.
        cameraHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // The camera source and surface callback are released before the base teardown.
        protectedCamera()
        super.onDestroy()
    }

    private fun initial() {
        // Everything below waits for the command groups, because setScanItems reads the location
        // and pallet flags from command group 1.
        getCmdGroup {
            // An edited pallet issue keeps its type; a new issue is a regular one.
            page?.issueType = if (page?.issue?.tIsu?.palletTypIdx == IssueActivity.IssueType.ISSUE_PALLET_ID.id)
                IssueActivity.IssueType.ISSUE_PALLET_ID else IssueActivity.IssueType.ISSUE_REGULAR_ID
            setScanItems()
            // Selects the first step still without text, else the product step. Example: warehouse
            // known and reference document empty, so the reference document step is selected.
            setActive(mIssueItemsScan?.firstOrNull { it.text.isNullOrEmpty() }?.id ?: STEP_PRODUCT)
            setInformationBottom()
        }
    }

    /**
     * Same order as IssueActivity.getCmdGroup: a new page fetches command groups 1 and 3, a page
     * with a reference document refreshes its on-hand lookup, any other page goes on at once.
     */
    private fun getCmdGroup(onNext: () -> Unit) {
        // A page fetches only when it is not in edit mode and either group is missing; a null page
        // or a null isEdit falls through to the next branches.
        if (page?.isEdit == false && (page?.mCmdGrp3 == null || page?.mCmdGrp1 == null)) {
            // GetCmdGrp3Callback hides this progress when the chain ends.
            showLoadingProgress(this, supportFragmentManager)
            // GetCmdGrp1Callback requests group 3 next; this lambda runs only after both have
            // answered.
            IssueDataLayer(this).getCmdGrp1(TAG_API_CMD_GRP_1, GetCmdGrp1Callback(this) {
                val whId = page?.issue?.tIsu?.whId
                // A warehouse id present without a name is looked up to show its name;
                // scanWareHouse then calls onNext itself whether or not the warehouse is found.
                if (whId != null && page?.whName.isNullOrEmpty()) scanWareHouse(whId, onNext) else onNext()
            })
        } else if (page?.issue?.tIsu?.isuOrdRefId != null) {
            // OnhandLookupDoneCallback ignores the lookup result and only calls onNext.
            IssueDataLayer(this).vLookupOnhandAll(TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND, OnhandLookupDoneCallback(onNext))
        } else {
            onNext()
        }
    }

    private fun setScanItems() {
        // Step flags are compared against the text "Y"; a null command group 1 leaves location
        // off, and leaves pallet off unless this is a pallet issue.
        val xmVar = page?.mCmdGrp1?.xMVar
        val items = ArrayList<IssueItemsScan>()
        items.add(IssueItemsScan().apply { id = STEP_WAREHOUSE; title = getString(R.string.warehouse) })
        items.add(IssueItemsScan().apply { id = STEP_REF_DOCUMENT; title = getString(R.string.reference_document) })
        if (xmVar?.xUseLocationFlag == "Y") {
            items.add(IssueItemsScan().apply { id = STEP_LOCATION; title = getString(R.string.location) })
        }
        // Example: a regular issue with location "Y" and pallet "N" yields warehouse, reference
        // document, location and product; a pallet issue yields warehouse, reference document, the
        // optional location and pallet.
        if (xmVar?.xUsePalletFlag == "Y" || isPallet) {
            items.add(IssueItemsScan().apply { id = STEP_PALLET; title = getString(R.string.pallet) })
        }
        if (!isPallet) {
            items.add(IssueItemsScan().apply { id = STEP_PRODUCT; title = getString(R.string.product) })
        }
        // The list is replaced, so any earlier selection is dropped; the caller sets the active
        // step afterwards.
        mIssueItemsScan = items
        bindScanItemsText()
        setScanItemsAdapter()
    }

    private fun bindScanItemsText() {
        // Warehouse and reference document texts come from the page, the other steps from this
        // screen's fields; null gives an empty text, and an unknown id keeps its text.
        mIssueItemsScan?.forEach {
            it.text = when (it.id) {
                STEP_WAREHOUSE -> page?.whName ?: ""
                STEP_REF_DOCUMENT -> page?.issue?.tIsu?.isuOrdRefIdXShow ?: ""
                STEP_LOCATION -> mLocationXShow ?: ""
                STEP_PALLET -> mPalletXShow ?: ""
                STEP_PRODUCT -> mProdXShow ?: ""
                else -> it.text
            }
        }
    }

    private fun setScanItemsAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is created once; later calls hand it the current list, since setScanItems
        // may have replaced it.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            recyclerView.adapter = IssueItemsScanAdapter(mIssueItemsScan).apply {
                // Tapping a step selects it, so the next barcode goes to that step.
                setOnItemClickListener { _, item -> setActive(item.id) }
            }
        } else {
            (recyclerView.adapter as? IssueItemsScanAdapter)?.apply {
                data = mIssueItemsScan
                notifyDataSetChanged()
            }
        }
    }

    private fun setActive(id: Int?) {
        // Exactly the step with this id is selected; a null id, or one not in the list, leaves
        // none selected and blanks the header.
        mIssueItemsScan?.forEach { it.isSelected = it.id == id }
        bindScanItemsText()
        setScanItemsAdapter()
        val active = mIssueItemsScan?.firstOrNull { it.isSelected }
        findViewById<XTextView>(R.id.textView_Header).text = active?.title ?: ""
        findViewById<XTextView>(R.id.textView_SubHeader).text = active?.text ?: ""
        // The quantity incrementer is shown only on the product step, where scanProduct reads it.
        findViewById<XInputNumberIncrementer>(R.id.inputIncrement).visibility =
            if (active?.id == STEP_PRODUCT) View.VISIBLE else View.GONE
        // The hint reads the scan label followed by the step title.
        findViewById<XInputText>(R.id.inputText_Barcode).hint =
            "${getString(R.string.scan)} ${active?.title ?: ""}"
    }

    /**
     * Moves to the step after the selected one; the last step stays selected.
     */
    fun setNextActive() {
        val items = mIssueItemsScan ?: return
        // Example: with four steps and index 1 selected, step 2 is chosen; at index 3,
        // getOrNull(4) is null so index 3 stays; with none selected the index is -1 and the first
        // step is chosen.
        val index = items.indexOfFirst { it.isSelected }
        setActive(items.getOrNull(index + 1)?.id ?: items.getOrNull(index)?.id)
    }

    /**
     * Groups thousands and keeps up to two decimals using the default locale's symbols; in an
     * English locale 1234.5 gives "1,234.5" and 2.0 gives "2".
     */
    private fun Double.qtyText(): String = DecimalFormat("#,##0.##").format(this)

    /**
     * The scanned product's name and issued quantity (against its plan when there is one), and
     * how many products or pallets the page holds.
     */
    private fun setInformationBottom() {
        // Issued quantity of the last scanned product, summed over all page rows with its prodId,
        // whatever their location or pallet.
        val issued = page?.isuProd?.filter { it.tIsuProd?.prodId == mProdId }?.sumOf { it.tIsuProd?.isuQty ?: 0.0 } ?: 0.0
        // The plan is the summed mainBalQty of the reference document's on-hand rows for the same
        // product; it is 0 when there are no such rows.
        val plan = page?.dataReferent?.vLookupOnhandAllResponse?.filter { it.prodId == mProdId }?.sumOf { it.mainBalQty ?: 0.0 } ?: 0.0
        findViewById<XTextView>(R.id.textView_ProductName).text = mProdXShow ?: ""
        // Example: issued 3 and plan 10 show the qty label then "3 / 10"; plan 0 shows only "3";
        // no scanned product shows nothing.
        findViewById<XTextView>(R.id.textView_Qty).text = when {
            mProdId == null -> ""
            plan > 0.0 -> "${getString(R.string.qty1)}${issued.qtyText()} / ${plan.qtyText()}"
            else -> "${getString(R.string.qty1)}${issued.qtyText()}"
        }
        // The count comes from IssueLogic: its pallet basket in a pallet issue, its product basket
        // otherwise.
        val count = if (isPallet) IssueLogic().getProductOnBasketPallet() else IssueLogic().getProductOnBasket()
        findViewById<XTextView>(R.id.textView_TotalItems).text =
            "${getString(R.string.product_list)} $count ${getString(R.string.list)}"
    }

    /* Scanning */

    fun scanBarcode() {
        // Called by the field's inner button, by the Enter or search key and by
        // BarcodeDisplayRunnable; the keyboard is hidden first.
        hideKeyboard()
        val barcode = findViewById<XInputText>(R.id.inputText_Barcode).text
        // An empty field only re-arms scanning.
        if (barcode.isNullOrEmpty()) {
            continueBarcodeScan()
            return
        }
        // Dispatch goes by the selected step; with none selected the barcode is dropped and
        // scanning is re-armed.
        when (mIssueItemsScan?.firstOrNull { it.isSelected }?.id) {
            STEP_WAREHOUSE -> {
                // scanWareHouse shows no progress itself, so it is shown here; its listener hides
                // it.
                showLoadingProgress(this, supportFragmentManager)
                // A null whId makes scanWareHouse read the barcode from inputText_Barcode; the
                // empty onNext has nothing to continue.
                scanWareHouse(null) {}
            }
            STEP_REF_DOCUMENT -> scanRefDocument(barcode)
            STEP_LOCATION -> scanLocation(barcode)
            STEP_PALLET -> scanPallet(barcode)
            STEP_PRODUCT -> scanProduct(barcode)
            else -> continueBarcodeScan()
        }
    }

    /**
     * With a whId the warehouse of the page is looked up (its name is shown); without one the
     * scanned barcode is looked up and, when found, becomes the warehouse of the issue.
     */
    private fun scanWareHouse(whId: Int?, onNext: () -> Unit) {
        val request = LookupTIsuWhIdModel.Request().apply {
            // Only the barcode lookup sets the filter; the id lookup leaves it unset and sends
            // whId in the header.
            if (whId == null) filter?.barcode = findViewById<XInputText>(R.id.inputText_Barcode).text
            tIsu = LookupTIsuBase.Request.TIsu().apply { this.whId = whId }
        }
        IssueApi().lookupTIsuWhId(this, request,
            object : ApiAlertActivityListener<Array<LookupTIsuWhIdModel.Response>>(this, TAG_API_LOOKUP_WAREHOUSE) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuWhIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissLoadingProgress(this@IssueScanActivity, supportFragmentManager)
                    val response = data?.firstOrNull()
                    // Not found still calls onNext, so a chain started from getCmdGroup goes on
                    // with the warehouse name empty.
                    if (response == null) {
                        alertError(getString(R.string.warehouse_not_found))
                        onNext()
                        return
                    }
                    // The warehouse is written to the issue header, to its display text, and to
                    // the page name used by the warehouse step.
                    page?.issue?.tIsu?.whId = response.whId
                    page?.issue?.tIsu?.whIdXShow = response.whName ?: ""
                    page?.whName = response.whName ?: ""
                    // Only a barcode scan gives feedback and moves to the next step; the id lookup
                    // at start-up just fills in the name.
                    if (whId == null) {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@IssueScanActivity, isBarcodeDetector)
                        setNextActive()
                        continueBarcodeScan()
                    }
                    onNext()
                }
            })
    }

    private fun scanRefDocument(barcode: String) {
        // A reference document needs a warehouse first; alertStepRequired then selects the
        // warehouse step.
        if (page?.issue?.tIsu?.whId == null) {
            alertStepRequired(STEP_WAREHOUSE)
            return
        }
        // ScanRefDocumentListener hides this progress when the answer comes.
        showLoadingProgress(this, supportFragmentManager)
        val request = LookupTIsuIsuOrdRefIdModel.Request().apply {
            filter?.barcode = barcode
            // The lookup carries a copy of the current issue header, warehouse included.
            tIsu = lookupTIsu()
        }
        // ScanRefDocumentListener handles the cases of one match, several matches and no match.
        IssueApi().lookupTIsuIsuOrdRefId(this, request,
            ScanRefDocumentListener(this, this, TAG_API_LOOKUP_T_ISU_ISU_ORD_REF))
    }

    private fun scanLocation(barcode: String) {
        showLoadingProgress(this, supportFragmentManager)
        val request = LookupTIsuProdLocationIdModel.Request().apply {
            filter?.barcode = barcode
            tIsu = lookupTIsu()
        }
        IssueApi().lookupTIsuProdLocationId(this, request,
            object : ApiAlertActivityListener<Array<LookupTIsuProdLocationIdModel.Response>>(this, TAG_API_LOOKUP_PROD_LOCATION) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuProdLocationIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissLoadingProgress(this@IssueScanActivity, supportFragmentManager)
                    // Only the first returned location is used; an empty answer is shown as an
                    // error.
                    val location = data?.firstOrNull()
                    if (location == null) {
                        alertError(getString(R.string.data_not_found))
                        return
                    }
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@IssueScanActivity, isBarcodeDetector)
                    // The location id stays on this screen for the later pallet and product
                    // lookups; its code also goes to the page.
                    mLocationId = location.locationId
                    mLocationXShow = location.locationCode
                    page?.locationName = location.locationCode ?: ""
                    setNextActive()
                    continueBarcodeScan()
                }
            })
    }

    /**
     * In a pallet issue the scanned pallet brings all its products from the reference document;
     * otherwise it is the pallet the next products are taken from.
     */
    private fun scanPallet(barcode: String) {
        showLoadingProgress(this, supportFragmentManager)
        if (isPallet) {
            val request = LookupTIsuPalletPalletIdModel.Request().apply {
                filter?.barcode = barcode
                tIsu = lookupTIsu()
            }
            IssueApi().lookupTIsuPalletPalletId(this, request,
                object : ApiAlertActivityListener<Array<LookupTIsuPalletPalletIdModel.Response>>(this, TAG_API_LOOKUP_PALLET) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuPalletPalletIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        dismissLoadingProgress(this@IssueScanActivity, supportFragmentManager)
                        val pallet = data?.firstOrNull()
                        if (pallet == null) {
                            alertError(getString(R.string.data_not_found))
                            return
                        }
                        // addOrPalletIsu returns an empty text on success and an error message
                        // otherwise, which is shown and ends this scan. A scanned location takes
                        // precedence over the pallet's own location.
                        val errMsg = IssueLogic().addOrPalletIsu(CmdGrp3Model.Response.TIsuPallet(
                            palletId = pallet.palletId,
                            palletIdXShow = pallet.palletCode,
                            locationId = mLocationId ?: pallet.locationId,
                            isuId = page?.issue?.tIsu?.isuId
                        ), this@IssueScanActivity)
                        if (errMsg.isNotEmpty()) {
                            alertError(errMsg)
                            return
                        }
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@IssueScanActivity, isBarcodeDetector)
                        mPalletId = pallet.palletId
                        mPalletXShow = pallet.palletCode
                        // The pallet step stays selected so pallets can be scanned one after
                        // another.
                        setActive(STEP_PALLET)
                        setInformationBottom()
                        continueBarcodeScan()
                    }
                })
        } else {
            val request = LookupTIsuProdPalletIdModel.Request().apply {
                filter?.barcode = barcode
                tIsu = lookupTIsu()
            }
            // Both pallet lookups use the same tag, so the dialog handlers treat their failures
            // alike.
            IssueApi().lookupTIsuProdPalletId(this, request,
                object : ApiAlertActivityListener<Array<LookupTIsuProdPalletIdModel.Response>>(this, TAG_API_LOOKUP_PALLET) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuProdPalletIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        dismissLoadingProgress(this@IssueScanActivity, supportFragmentManager)
                        val pallet = data?.firstOrNull()
                        if (pallet == null) {
                            alertError(getString(R.string.data_not_found))
                            return
                        }
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@IssueScanActivity, isBarcodeDetector)
                        mPalletId = pallet.palletId
                        mPalletXShow = pallet.palletCode
                        // In a regular issue the pallet is stored on the page as well as on this
                        // screen; setNextActive then moves to the product step, which always
                        // follows the pallet step there.
                        page?.palletId = pallet.palletId
                        setNextActive()
                        continueBarcodeScan()
                    }
                })
        }
    }

    /**
     * The scanned product is counted with the quantity typed in inputIncrement (else the
     * barcode's default quantity, else 1), from the scanned location and pallet. A count over the
     * plan of the reference document is refused.
     */
    private fun scanProduct(barcode: String) {
        if (page?.issue?.tIsu?.whId == null) {
            alertStepRequired(STEP_WAREHOUSE)
            return
        }
        showLoadingProgress(this, supportFragmentManager)
        val request = LookupTIsuProdProdIdModel.Request().apply {
            filter?.barcode = barcode
            tIsu = lookupTIsu()
            tIsuProd = LookupTIsuBase.Request.TIsuProd().apply {
                // The current location and pallet go with the lookup, null when they have not been
                // scanned.
                locationId = mLocationId
                palletId = mPalletId
            }
        }
        IssueApi().lookupTIsuProdProdId(this, request,
            object : ApiAlertActivityListener<Array<LookupTIsuProdProdIdModel.Response>>(this, TAG_API_LOOKUP_PROD) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuProdProdIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissLoadingProgress(this@IssueScanActivity, supportFragmentManager)
                    val dataScan = data?.firstOrNull()
                    if (dataScan == null) {
                        alertError(getString(R.string.data_not_found))
                        return
                    }
                    // Example: "1,250" becomes 1250.0; an empty or non-numeric entry falls back to
                    // the barcode's default quantity, and to 1.0 when that is null.
                    val qty = findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text
                        ?.replace(",", "")?.toDoubleOrNull() ?: dataScan.defBarcodeQty ?: 1.0
                    // The lookup row is copied into a TIsuProd by its JSON names, as the product
                    // lookup screen does.
                    val newData = gsonCreate().toJson(dataScan).let { json ->
                        try {
                            gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProd::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    } ?: CmdGrp3Model.Response.TIsuProd()
                    // Display texts, quantity, issue id, location and pallet are set after the
                    // copy, overriding whatever the JSON copy brought.
                    newData.prodIdXShow = dataScan.prodName
                    newData.uomIdXShow = dataScan.uomCode
                    newData.isuQty = qty
                    newData.isuId = page?.issue?.tIsu?.isuId
                    newData.locationId = mLocationId
                    newData.locationIdXShow = mLocationXShow
                    newData.palletId = mPalletId
                    newData.palletIdXShow = mPalletXShow
                    newData.xsysId = null

                    // An empty text means IssueLogic accepted the row; any message is shown and
                    // the scanned product is not remembered.
                    val errMsg = IssueLogic().addOrUpdateProductIsu(newData, dataScan, this@IssueScanActivity)
                    if (errMsg.isNotEmpty()) {
                        alertError(errMsg)
                        return
                    }
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@IssueScanActivity, isBarcodeDetector)
                    // Product, unit and lot are remembered only after IssueLogic accepts the row.
                    mProdId = dataScan.prodId
                    mProdXShow = dataScan.prodName
                    mUomId = dataScan.uomId
                    mUomXShow = dataScan.uomCode
                    mLotId = dataScan.prodLotId
                    mLotXShow = dataScan.prodLotCode
                    // The product step stays selected so products can be scanned in a row.
                    setActive(STEP_PRODUCT)
                    setInformationBottom()
                    // A typed quantity is used for one scan only; the next scan falls back to the
                    // default again.
                    findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text = ""
                    continueBarcodeScan()
                }
            })
    }

    private fun lookupTIsu(): LookupTIsuBase.Request.TIsu? {
        // The header is copied into the request type through JSON, so only fields with matching
        // JSON names carry over; a failing conversion gives null.
        return gsonCreate().toJson(page?.issue?.tIsu).let { json ->
            try {
                gsonCreate().fromJson(json, LookupTIsuBase.Request.TIsu::class.java)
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
        // Scanner mode needs no latch, so nothing is scheduled.
        if (XApp.getInstance()?.issue?.modeScan == ModeScan.Camera) {
            // Waits for the configured camera delay, else the scan_camera_delay resource, then
            // clears the latch so BarcodeDetectionProcessor accepts the next detection.
            countDownTimer(XApp.getInstance()?.issue?.cameraDelay
                ?: resources.getInteger(R.integer.scan_camera_delay).toLong(), null) {
                isBarcodeDetector = false
            }
        }
    }

    private fun alertError(message: String) {
        // Error sound, dialog, cleared field and delayed re-arm give the same end state as
        // continueBarcodeScan, with the error shown.
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
        AlertIntervalDialog.Builder().setMessage(message).show(supportFragmentManager)
        findViewById<XInputText>(R.id.inputText_Barcode).text = ""
        delayCameraScan()
    }

    private fun alertStepRequired(stepId: Int) {
        // A step missing from the list gives an empty title.
        val title = mIssueItemsScan?.firstOrNull { it.id == stepId }?.title ?: ""
        alertError("${getString(R.string.please_specify)} $title")
        // Selecting the step points the next barcode at it.
        setActive(stepId)
    }

    /* Widgets */

    private fun setWidgetEvent() {
        // The field's inner right button submits the barcode.
        findViewById<XInputText>(R.id.inputText_Barcode).setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        findViewById<XInputText>(R.id.inputText_Barcode).setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                scanBarcode()
            }
            // The listener returns true whatever the action.
            true
        }
        findViewById<XButton>(R.id.button_SwitchManual).setOnXClickListener {
            // The mode choice is saved before switching, and the manual screen goes on with the
            // same page.
            XApp.getInstance()?.issue?.modeIssue = ModeIssue.Pick
            XApp.updateIssue()
            IssueActivity.newInstance(this, pageKey).start(this)
            finish()
            pullRightPushLeft(this)
        }
        findViewById<XButton>(R.id.button_Next).setOnXClickListener {
            // Next needs at least one product row on the page.
            if (page?.isuProd.isNullOrEmpty()) {
                AlertIntervalDialog.Builder().setMessage(getString(R.string.please_specify_product))
                    .show(supportFragmentManager)
                return@setOnXClickListener
            }
            // The summary type follows the issue type; returning under REQ_PROD_SUMMARY refreshes
            // this screen.
            IssueSummaryActivity.newInstance(this,
                if (isPallet) IssueSummaryActivity.Companion.TYPE.Pallet else IssueSummaryActivity.Companion.TYPE.Normal)
                .start(this, REQ_PROD_SUMMARY)
        }
    }

    /* Camera */

    private fun setCameraUI() {
        // The menu items offer the other mode and show only when switching is allowed; the header
        // section hides while the camera preview shows.
        val camera = XApp.getInstance()?.issue?.modeScan == ModeScan.Camera
        val useSwitch = XApp.getInstance()?.issue?.useSwitchModeScan == true
        mMenu?.findItem(R.id.action_camera)?.isVisible = useSwitch && !camera
        mMenu?.findItem(R.id.action_scanner)?.isVisible = useSwitch && camera
        findViewById<XCameraPreview>(R.id.cameraView).visibility = if (camera) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cameraView_line).visibility = if (camera) View.VISIBLE else View.GONE
        findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = if (camera) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = if (camera) View.GONE else View.VISIBLE
        // Scanner mode stops here; the camera is released by the menu action that switched modes.
        if (!camera) return

        // Without permission, the request is made and setup resumes from
        // onRequestPermissionsResult once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            return
        }
        // Any earlier source, callback and detector are released before new ones are built, since
        // several paths reach this point.
        protectedCamera()
        barcodeDetector?.release()
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()
        // Requests a 1280 x 640 preview with autofocus; the source feeds its frames to the
        // detector.
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1280, 640)
            .setAutoFocusEnabled(true)
            .build()
        callBackCamera = object : SurfaceHolder.Callback {
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
            }

            override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, j: Int, k: Int) {
            }

            // Stops the source when the preview surface goes away; protectedCamera also calls this
            // directly.
            override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                cameraSource?.stop()
            }
        }
        // The callback is attached to the preview holder so the source stops when the surface is
        // destroyed.
        findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)
        // Detections go to BarcodeDetectionProcessor, which checks the scan mode and the latch.
        barcodeDetector?.setProcessor(BarcodeDetectionProcessor(this))
        // The start is posted 300 ms later on the main handler; onStop removes it if the screen
        // stops first, and a failing start shows the camera error.
        cameraHandler.postDelayed({
            try {
                cameraSource?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)
            } catch (ex: Exception) {
                AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error))
                    .show(supportFragmentManager)
            }
        }, 300)
    }

    private fun protectedCamera() {
        // Stops the source through the callback, releases it and detaches the callback; both
        // fields are then nulled so the next setCameraUI starts from nothing.
        callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
        cameraSource?.release()
        findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
        callBackCamera = null
        cameraSource = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted camera request reruns setup; a denial leaves the screen as it is.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            setCameraUI()
        }
    }

    /* Menu */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_issue, menu)
        // Kept so setCameraUI can update the camera and scanner items later.
        mMenu = menu
        menu?.findItem(R.id.action_other)?.isVisible = false
        menu?.findItem(R.id.issue_list)?.isVisible = true
        val camera = XApp.getInstance()?.issue?.modeScan == ModeScan.Camera
        val useSwitch = XApp.getInstance()?.issue?.useSwitchModeScan == true
        // Same visibility rule as in setCameraUI: offer the mode not in use, and only when
        // switching is allowed.
        menu?.findItem(R.id.action_camera)?.isVisible = useSwitch && !camera
        menu?.findItem(R.id.action_scanner)?.isVisible = useSwitch && camera
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                // The camera is released before switching to the scanner, since setCameraUI stops
                // early in scanner mode.
                protectedCamera()
                XApp.getInstance()?.issue?.modeScan = ModeScan.Scanner
                XApp.updateIssue()
                setCameraUI()
            }
            R.id.action_camera -> {
                // The saved mode is changed first; setCameraUI reads it back and builds the
                // camera.
                XApp.getInstance()?.issue?.modeScan = ModeScan.Camera
                XApp.updateIssue()
                setCameraUI()
            }
            R.id.issue_list -> IssueDataLayer(this).openDocumentList(REQ_DOCUMENT_LIST) {}
        }
        return super.onOptionsItemSelected(item)
    }

    /* Results */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of IsuOrdRefLookupActivity, which ScanRefDocumentListener starts with code 3
            // when several documents match.
            REQ_ISU_ORD_REF_LOOKUP -> {
                // Runs on cancel too, clearing the barcode that was used as the search text.
                continueBarcodeScan()
                if (resultCode == Activity.RESULT_OK) {
                    // Only the id and the number are taken from the result.
                    page?.issue?.tIsu?.isuOrdRefId = data.getIntOrNull(IsuOrdRefLookupActivity.EXT_TRACK_REF_ID)
                    page?.issue?.tIsu?.isuOrdRefIdXShow = data?.getStringExtra(IsuOrdRefLookupActivity.EXT_TRACK_REF_NO) ?: ""
                    showLoadingProgress(this, supportFragmentManager)
                    // The progress covers the on-hand lookup, whose answer decides whether the
                    // chosen document is kept.
                    IssueDataLayer(this).vLookupOnhandAll(TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND) {
                        dismissLoadingProgress(this, supportFragmentManager)
                        // With plan rows, the page products are cleared, the shown product is
                        // reset and the next step is selected; without rows, the document is
                        // cleared from the issue again and the reference step is reselected.
                        if ((it?.vLookupOnhandAllResponse?.size ?: 0) > 0) {
                            page?.isuProd?.clear()
                            mProdId = null
                            mProdXShow = null
                            setNextActive()
                            setInformationBottom()
                        } else {
                            IssueDataLayer(this).clearDocumentRefIssue { }
                            alertError(getString(R.string.document_plan_data_not_found))
                            setActive(STEP_REF_DOCUMENT)
                        }
                    }
                }
            }
            // Coming back from the summary rebinds the steps and totals from the page data.
            REQ_PROD_SUMMARY -> {
                bindScanItemsText()
                setScanItemsAdapter()
                setInformationBottom()
            }
        }
    }

    /* Dialogs */

    override fun onBackPressed() {
        // As in IssueActivity: a new document with products asks whether to save it, an edited
        // one releases its control session.
        if (page?.isuProd?.isNotEmpty() == true) {
            // A document counts as new while the first command group 3 header has no isuId.
            if (page?.mCmdGrp3?.tIsu?.firstOrNull()?.isuId == null) {
                AlertDialog2.Builder(
                    getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save),
                    getString(R.string.save),
                    true
                ).show(supportFragmentManager, TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)
                // Back waits while the save question is open; its buttons either finish or save.
                return
            } else {
                Session(this).clear(page?.mCmdGrp3)
                setResult(Activity.RESULT_OK)
            }
        }
        super.onBackPressed()
    }

    private fun command() {
        // The confirm type of the loaded header, or the NEW status number for a new document.
        val cfmTyp = page?.mCmdGrp3?.tIsu?.firstOrNull()?.cfmTyp ?: Status.Type.NEW.no
        showLoadingProgress(this, supportFragmentManager)
        // IssueDataLayer saves with this confirm type; the lambda runs on its answer.
        IssueDataLayer(this).command(cfmTyp, TAG_API_COMMAND) {
            dismissLoadingProgress(this, supportFragmentManager)
            // The success dialog shows the issue number; dismissing it calls finishAll.
            AlertIntervalDialog.Builder("", getString(R.string.issue_successfully), it?.tIsu?.firstOrNull()?.isuNo ?: "")
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, TAG_DIALOG_SAVE_SUCCESS)
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            // The not-save answer leaves without saving.
            TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> finish()
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            // The save answer runs command.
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
            // Errors from the command groups close the screen; errors from other calls leave it as
            // it is.
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> finish()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            // Any other failed call re-arms scanning.
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> finish()
            else -> continueBarcodeScan()
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> finish()
            // A lost on-hand lookup clears the reference document from the issue.
            TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND -> IssueDataLayer(this).clearDocumentRefIssue { }
            else -> continueBarcodeScan()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Retries: the command groups rerun initial, the on-hand lookup reruns and then moves
            // to the next step, command saves again, and other lookups go through scanBarcode,
            // which reads the field again and re-dispatches by the selected step.
            TAG_API_CMD_GRP_1, TAG_API_CMD_GRP_3 -> initial()
            TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND ->
                IssueDataLayer(this).vLookupOnhandAll(TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND, OnhandLookupDoneCallback { setNextActive() })
            TAG_API_COMMAND -> command()
            else -> scanBarcode()
        }
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // As in IssueActivity: a new document starts again on this screen, anything else releases
        // the control session and leaves.
        if (data.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true && page?.isEdit != true) {
            // A new document on the same page: clearBeforeIssue runs, the page key is restored and
            // the scanned fields are reset before initial runs again.
            IssueSingleton.getInstance()?.clearBeforeIssue()
            IssueSingleton.getInstance()?.currentPageData?.index = pageKey
            mProdId = null
            mProdXShow = null
            mLocationId = null
            mLocationXShow = null
            mPalletId = null
            mPalletXShow = null
            initial()
            return
        }
        // Otherwise the page's control session is released and the page is popped before the base
        // finish.
        Session(this).clear(page?.controlSession)
        IssueSingleton.getInstance()?.popPage()
        super.onFinishAll(requestCode, resultCode, data)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restore follows an onCreate that skipped initial, so the step list and fields come from
        // the bundle; a missing list gives an empty one.
        mIssueItemsScan = savedInstanceState?.getParcelableArrayList(SS_ISSUE_ITEMS_SCAN) ?: ArrayList()
        mProdId = savedInstanceState.getIntOrNull(SS_PRODUCT_ID)
        mProdXShow = savedInstanceState?.getString(SS_PRODUCT_ID_SHOW)
        mLotId = savedInstanceState.getIntOrNull(SS_LOT_ID)
        mLotXShow = savedInstanceState?.getString(SS_LOT_ID_SHOW)
        mPalletId = savedInstanceState.getIntOrNull(SS_PALLET_ID)
        mPalletXShow = savedInstanceState?.getString(SS_PALLET_ID_SHOW)
        mLocationId = savedInstanceState.getIntOrNull(SS_LOCATION_ID)
        mLocationXShow = savedInstanceState?.getString(SS_LOCATION_ID_SHOW)
        mUomId = savedInstanceState.getIntOrNull(SS_UOM_ID)
        mUomXShow = savedInstanceState?.getString(SS_UOM_ID_SHOW)
        // Reselecting the saved step also rebinds the texts, refreshes the adapter and sets the
        // header.
        setActive(mIssueItemsScan?.firstOrNull { it.isSelected }?.id)
        setInformationBottom()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_ISSUE_ITEMS_SCAN, mIssueItemsScan)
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
