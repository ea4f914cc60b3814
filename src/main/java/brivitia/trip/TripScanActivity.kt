/*
 * Runs a trip scanning screen where barcodes come either from the camera, through a Mobile Vision
 * BarcodeDetector fed by a CameraSource, or from the barcode input filled by typing or a hardware
 * scanner. The selected scan row then sends each barcode to a reference-number handler or a
 * pack/product handler. All server data for the screen sits on a TripSingleton page keyed by
 * mPageId: the warp and lookup methods store cmdGrp1, cmdGrp3Retrieve and the ship prod-pack
 * lookup there, and bindData and the totals methods read them back. On a fresh start initial()
 * picks or creates the page, loads data, builds the scan rows and binds them. In camera mode the
 * isBarcodeDetector flag blocks new detections from the first hit until continueBarcodeScan clears
 * it after a delay.
 */
package brivitia.trip

import android.Manifest
import brivitia.common.api.ServiceResponse
import brivitia.common.api.ApiAlertActivityListener
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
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
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.toDoubleFormat
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.trip.adapter.TripScanAdapter
import brivitia.trip.bottomsheet.TripProdPackBottomSheet
import brivitia.trip.bottomsheet.TripReferenceBottomSheet
import brivitia.trip.model.TripScan
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.Module
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupTTripRequest
import brivitia.tripapi.lookup.LookupTTripShipShipIdModel
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

/**
 * Screen state is split between fields here (scan rows, camera objects, last barcode) and the
 * TripSingleton page, which holds every server response. The listener interfaces let dialogs and
 * bottom sheets report back by tag, so the handlers at the end branch on the tag strings used when
 * the calls were made.
 */
class TripScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick,
        AlertIntervalDialog.Listener.OnDialogDismiss, TripProdPackBottomSheet.OnTripReferenceBottomSheetListener,
        TripReferenceBottomSheet.OnTripReferenceBottomSheetListener {
    companion object {
        /**
         * With only a context, the intent carries EXT_REVISE false and no EXT_PAGE_ID, so
         * initial() creates a new page and warpScanItems takes the cmdGrp1-only path; passing an
         * existing pageId reopens that page's data instead.
         */
        fun newInstance(context: Context, isRevise: Boolean? = false, pageId: String? = null, tripId: Int? = null): Intent {
            return Intent().apply {
                setClass(context, TripScanActivity::class.java)
                putExtra("EXT_REVISE", isRevise)
                putExtra("EXT_PAGE_ID", pageId)
                putInt("EXT_TRIP_ID", tripId)
            }
        }
    }

    /**
     * Held so setCameraUI and setMenuUI can toggle items later; it is null until
     * onCreateOptionsMenu runs, and until then those toggles do nothing.
     */
    private var mMenu: Menu? = null
    /**
     * Set and replaced only by setCameraUI; protectedCamera calls its surfaceDestroyed directly to
     * stop the camera, then removes it from the preview holder.
     */
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Key for every TripSingleton lookup made through getPage; it is saved in instance state
     * because the page contents are not.
     */
    private var mPageId: String? = null
    private var mRevise: Boolean? = false
    /**
     * Read from the intent, not from saved state; a non-null value hides the action_other menu
     * item and is passed to TripApi for the cmdGrp3 retrieve call.
     */
    internal var mTripId: Int? = null

    /**
     * True while a camera hit is being handled, and receiveDetections drops every frame until
     * continueBarcodeScan sets it back to false; the sound helpers also receive it.
     */
    internal var isBarcodeDetector: Boolean = false
    /**
     * Set by scanBarcode from the input, and overwritten by bindDataRefDocDetail when a lookup row
     * matches; lookupTripShipShipId and scanProdPackTyp filter by it.
     */
    internal var mBarcode: String? = null
    /**
     * The same list instance is handed to TripScanAdapter, so changing a row's fields here and
     * then calling setScanItemsAdapter is enough to refresh the display.
     */
    private var mItemsScan: ArrayList<TripScan>? = ArrayList()
    /**
     * Snapshots of page data copied at the start of bindDataRefDocDetail; other methods read the
     * page directly instead.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    private var mVLookupShipProdPackResponse: ArrayList<LookupVLookupShipProdPackModel.VLookupShipProdPackResponse>? = ArrayList()
    private var mVLookupShipPackTypProdResponse: ArrayList<LookupVLookupShipProdPackModel.VLookupShipPackTypProdResponse>? = ArrayList()

    /**
     * Each id equals the TripScan.id given to the matching row in setScanItems; scanTypeFromId
     * maps an id back, for example 1 to PROD_PACK.
     */
    internal enum class ScanType(val id: Int) {
        REF_NO(0), PROD_PACK(1)
    }

    /* Override */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_scan)
        setDefaultToolbar(getString(R.string.trip_scan)) // Custom Toolbar
        // onResume calls this again right after, so on a first start the camera objects are built
        // twice; the protectedCamera call inside setCameraUI releases the first pair.
        setCameraUI() // Camera
        setWidgetEvent()

        // Runs only on a fresh start. After recreation, onRestoreInstanceState puts back the page
        // id, trip id, revise flag and scan rows instead.
        if (savedInstanceState == null) {
            initial()
        }

        // VIEW
        val tripScanTypIdx = getTripScanTypIdx()
        findViewById<ConstraintLayout>(R.id.constraint_Qty).visibility =
                if (tripScanTypIdx != null && tripScanTypIdx == 1) View.GONE
                else View.VISIBLE
    }

    /**
     * Rebuilds the detector and camera source every time the screen returns to the foreground; in
     * scanner mode it only sets view and menu visibility.
     */
    override fun onResume() {
        super.onResume()
        setCameraUI() // Camera
    }

    /**
     * Only the page id and the rows come from the bundle; the trip id and revise flag are read
     * again from the intent, which is kept across recreation. The adapter is rebuilt, and bindData
     * refills the texts from the surviving page.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mPageId = savedInstanceState?.getString("SS_PAGE_ID")
        mTripId = getTripId()
        mRevise = getRevise()
        mItemsScan = savedInstanceState?.getParcelableArrayList<TripScan>("SS_ITEMS_SCAN")
        setScanItemsAdapter()
        bindData()
    }

    /**
     * Server data is not written here; it stays on the TripSingleton page, which the saved page id
     * finds again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("SS_PAGE_ID", mPageId)
        outState.putParcelableArrayList("SS_ITEMS_SCAN", mItemsScan)
    }

    override fun onDestroy() {
        // Releases the camera before the activity's own teardown; it does nothing in scanner mode.
        protectedCamera() // Camera
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Every back press reports RESULT_OK to the caller, whatever was scanned.
        setDataResult()
        super.onBackPressed()
    }

    /**
     * The parameter shadows the field, so it is copied into this.mMenu for later use. With mode
     * switching on, only the item that switches to the other mode is shown; with it off, both are
     * hidden.
     */
    override fun onCreateOptionsMenu(mMenu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_trip_scan, mMenu) // Inflate Menu
        this.mMenu = mMenu
        // Camera Switch
        if (XApp.getInstance()?.trip?.useSwitchModeScan == true) {
            if (XApp.getInstance()?.trip?.modeScan == ModeScan.Camera) {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = true
            } else {
                mMenu?.findItem(R.id.action_camera)?.isVisible = true
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            }
        } else {
            mMenu?.findItem(R.id.action_camera)?.isVisible = false
            mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        }
        // Runs after inflation because it needs the action_other item that now exists.
        setMenuUI()
        return super.onCreateOptionsMenu(mMenu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> { // Scanner mode
                // Must run before modeScan changes: protectedCamera only releases the camera while
                // the mode is still Camera, so switching the mode first would leave the camera
                // source running.
                protectedCamera() // Camera
                XApp.getInstance()?.trip?.modeScan = ModeScan.Scanner // UPDATE
                XApp.updateTrip() // UPDATE
                setCameraUI() // Camera
            }
            R.id.action_camera -> { // Camera mode
                // No release here; setCameraUI calls protectedCamera itself, and that now sees
                // Camera mode and releases any leftover objects before building new ones.
                XApp.getInstance()?.trip?.modeScan = ModeScan.Camera // UPDATE
                XApp.updateTrip() // UPDATE
                setCameraUI() // Camera
            }
            R.id.action_listing -> { // Goto listing page
                // Opens the listing with request code 3; onActivityResult has no branch for 3, so
                // coming back from the listing does not rebind.
                start(TripListingActivity.newInstance(this, mPageId), this, 3)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Codes 5 (summary), 20 (reference detail) and 21 (prod-pack detail) all just rebind from the
     * page; any result other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                5 -> {
                    bindData()
                }
                20 -> {
                    bindData()
                }
                21 -> {
                    bindData()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Runs on a fresh start and again from clearNewUI. When no page id came in, a new page is
     * created, but warpScanItems checks the intent extra rather than mPageId, so a new page loads
     * only cmdGrp1 and not the prod-pack lookup.
     */
    private fun initial() {
        mPageId = getPageId()
        mTripId = getTripId()
        mRevise = getRevise()
        mPageId?. let { // mPageId != null
        } ?: run { // mPageId == null
            mPageId = TripSingleton.getInstance().newPage()?.id
        }
        // The progress dialog stays up until the innermost callback calls dismissProgress after
        // the rows are built and bound.
        progress {
            warpScanItems {
                setScanItems()
                // Bind Data
                bindData()
                // Dismiss
                dismissProgress()
            }
        }
    }

    /**
     * Resets the totals and row texts, drops the current page from the singleton while mPageId
     * still names it, and removes the extra so the following initial() creates a fresh page.
     */
    private fun clearNewUI() {
        findViewById<XTextView>(R.id.textView_TotalBox)?.text = "0" + getString(R.string.box1)
        findViewById<XTextView>(R.id.textView_TotalItems)?.text = "0" + getString(R.string.list1)
        setItemScanText(ScanType.REF_NO, "")
        setItemScanText(ScanType.PROD_PACK, "")
        TripSingleton.getInstance().clear(mPageId)
        intent?.removeExtra("EXT_PAGE_ID")
        initial()
    }

    internal fun alertSoundFail() {
        // Passes the camera flag so the helper can pick the feedback for camera or scanner use.
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
    }

    internal fun alertSoundSuccess() {
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this, isBarcodeDetector)
    }

    /**
     * Writes the same two texts to the header pair and to the product/qty pair; each sub-text view
     * is hidden when sub is null or empty and shown otherwise.
     */
    internal fun setHeaderSubText(header: String?, sub: String?) {
        findViewById<XTextView>(R.id.textView_Header)?.text = header
        findViewById<XTextView>(R.id.textView_SubHeader)?.text = sub
        findViewById<XTextView>(R.id.textView_SubHeader)?.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<XTextView>(R.id.textView_ProductName)?.text = header
        findViewById<XTextView>(R.id.textView_Qty)?.text = sub
        findViewById<XTextView>(R.id.textView_Qty)?.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    internal fun warpCmdGrp1(onNext: () -> Unit) {
        // The tag is what the API error handlers below match to close the screen or retry the
        // call.
        TripCommon.cmdGrp1(this, "TAG_API_CMD_GRP_1") {
            // Stores the response on the page before onNext, so code chained after it already sees
            // the new cmdGrp1.
            getPage()?.cmdGrp1 = it
            onNext()
        }
    }

    internal fun warpCmdGrp3(onNext: () -> Unit) {
        // Same pattern as warpCmdGrp1, storing into page.cmdGrp3 under its own retry tag.
        TripCommon.cmdGrp3(this, "TAG_API_CMD_GRP_3") {
            getPage()?.cmdGrp3 = it
            onNext()
        }
    }

    internal fun warpCmdGrp3Retrieve(onNext: () -> Unit) {
        // The page is captured before the call, so the response is written to the page that was
        // current when the request was sent.
        val page = getPage()
        val request = CmdGrp3Model.Request().apply {
            // A null controlSession is sent as an empty list.
            controlSessionRequest = controlSession ?: ArrayList()
        }
        TripApi(mTripId).cmdGrp3(this,
                request,
                object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {
                    override fun alertSuccess(oResponse: ServiceResponse, response: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, grp3: BaseCmdGrp3?) {
                        page?.cmdGrp3Retrieve = response
                        onNext()
                    }
                })
    }

    internal fun warpScanItems(onNext: () -> Unit) {
        // No page id in the intent means a new page; only cmdGrp1 is loaded and the ship prod-pack
        // lookup is skipped.
        if (getPageId() == null) {
            warpCmdGrp1 {
                onNext()
            }
            return
        }
        // PrepareRequest
        val page = getPage()
        val shipIds = ArrayList<Int>()
        // Each ship on the trip must have a shipId here; a null ship or shipId makes the !! throw.
        page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.forEach { ship ->
            shipIds.add(ship?.shipId!!)
        }
        shipIds.size
        // Request
        val request = LookupVLookupShipProdPackModel.Request().apply {
            vLookupShipProdPackRequest = LookupVLookupShipProdPackModel.VLookupShipProdPackRequest().apply {
                objId = Module.TRIP.id
                // Ship ids are sent in trip order, for example ships 11 and 12 give [11, 12]; with
                // no retrieved trip the array is empty.
                trackRefId = shipIds.toMutableList().toIntArray()
            }
        }
        TripApi().lookupVLookupShipProdPack(this, request,
                object : ApiAlertActivityListener<LookupVLookupShipProdPackModel.Response>(this,
                        "TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK") {
                    override fun alertSuccess(oResponse: ServiceResponse, response: LookupVLookupShipProdPackModel.Response?, responseAlert: BaseResponseAlert?, grp3: BaseCmdGrp3?) {
                        // The response replaces the page's lookup, which scanProdPackTyp and
                        // bindDataRefDocDetail read next.
                        page?.lookupVLookupShipProdPackModel = response
                        onNext()
                    }
                })
    }

    /**
     * Builds the ship lookup by copying through JSON: the retrieved tTrip is serialized and read
     * back as the request's TTrip type, and cmdGrp1 is read back as the request, so only fields
     * whose names match carry over. Any parse failure falls back to an empty object.
     */
    internal fun lookupTripShipShipId(onNext: (LookupTTripShipShipIdModel.Response?) -> Unit) {
        val page = getPage()
        // TTrip
        val tTrip = getPage()?.cmdGrp3Retrieve?.tTrip?.let {
            val json = gsonCreate().toJson(it)
            try {
                gsonCreate().fromJson(json, LookupTTripRequest.TTrip::class.java)
            } catch (ex: Exception) {
                null
            }
        } ?: LookupTTripRequest.TTrip()
        val tripRequest = LookupTTripRequest().apply {
            this.tTrip = tTrip
        }
        val tripJson = gsonCreate().toJson(tripRequest)
        val tripRequestCopy = try {
            gsonCreate().fromJson(tripJson, LookupTTripRequest::class.java)
        } catch (ex: Exception) {
            null
        }
        // Request
        val cmdGrp1Json = gsonCreate().toJson(page?.cmdGrp1)
        val shipRequest = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTTripShipShipIdModel.Request::class.java)
        } catch (ex: Exception) {
            null
        }
        val request = shipRequest ?: LookupTTripShipShipIdModel.Request()
        request.tTrip = tripRequestCopy?.tTrip
        // The filter asks for one row (paging 0 to 1) matching the scanned barcode; when the
        // copied request has no filter, these three settings are skipped.
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 1
        request.filter?.barcode = mBarcode
        TripApi().lookupTripShipShipId(this, request,
                TripScanActivityLookupTripShipShipIdListener(this, onNext, this,
                        "TAG_API_LOOKUP_TRIP_SHIP_SHIP_ID"))
    }

    /**
     * Same request as the second half of warpScanItems, but with no page-id check; the
     * connection-lost retry uses it before rebinding.
     */
    internal fun lookupVLookupShipProdPack(onNext: () -> Unit) {
        val page = getPage()
        val request = LookupVLookupShipProdPackModel.Request()
        val shipIds = ArrayList<Int>()
        page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.forEach { ship ->
            shipIds.add(ship?.shipId!!)
        }
        request.vLookupShipProdPackRequest = LookupVLookupShipProdPackModel.VLookupShipProdPackRequest()
        request.vLookupShipProdPackRequest?.objId = Module.TRIP.id
        request.vLookupShipProdPackRequest?.trackRefId = shipIds.toMutableList().toIntArray()
        TripApi().lookupVLookupShipProdPack(this, request,
                object : ApiAlertActivityListener<LookupVLookupShipProdPackModel.Response>(this,
                        "TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK") {
                    override fun alertSuccess(oResponse: ServiceResponse, response: LookupVLookupShipProdPackModel.Response?, responseAlert: BaseResponseAlert?, grp3: BaseCmdGrp3?) {
                        page?.lookupVLookupShipProdPackModel = response
                        onNext()
                    }
                })
    }

    /* Private */
    private fun getRevise(): Boolean? {
        // Null when the extra is missing; the helper does not supply a default.
        return intent?.getBooleanOrNull("EXT_REVISE")
    }

    private fun getPageId(): String? {
        return intent?.getStringExtra("EXT_PAGE_ID")
    }

    private fun getTripId(): Int? {
        return intent?.getIntOrNull("EXT_TRIP_ID")
    }

    /**
     * Exposes the page to helper classes; it is looked up fresh on every read, so after clearNewUI
     * it returns the new page.
     */
    internal val page get() = getPage()
    private fun getPage(): TripSingleton.TripPage? {
        return TripSingleton.getInstance().getPage(mPageId)
    }

    /**
     * The shown code treats 1 as reference-only (qty panel hidden, totals from
     * setTextTotalScanRefNo) and 2 as adding the prod-pack row; null is returned when cmdGrp1 is
     * not loaded yet.
     */
    internal fun getTripScanTypIdx(): Int? {
        return getPage()?.cmdGrp1?.xMVar?.tripScanTypIdx
    }

    private fun getMenuOther(): MenuItem? {
        return mMenu?.findItem(R.id.action_other)
    }

    private fun setMenuUI() {
        // The item shows only when no trip id came in the intent.
        getMenuOther()?.isVisible = mTripId == null
    }

    /* Event */
    private fun commandBackPressed() {
        // Runs when the user confirms save on the back-pressed dialog.
        command(Status.Type.NEW, "TAG_API_COMMAND")
    }

    private fun command(type: Status.Type, tag: String) {
        // The helper object runs under the progress dialog with the given type and tag.
        progress(TripScanActivityCommand(this, type, tag))
    }

    /* Internal */
    internal fun continueBarcodeScan() {
        when (XApp.getInstance()?.trip?.modeScan) {
            ModeScan.Camera -> {
                countDownTimer(XApp.getInstance()?.trip?.cameraDelay
                        ?: resources.getInteger(R.integer.scan_camera_delay).toLong(), null) {
                    isBarcodeDetector = false
                }
            }
            else -> {}
        }
    }

    /**
     * Wraps the page's tTrip in a LookupTTripRequest and reads that JSON back as T, so it suits
     * any request type whose fields mirror it; returns null when the conversion throws.
     */
    private inline fun <reified T> prepareRequest(): T? {
        val page = getPage()
        // TTrip
        val tTrip = page?.cmdGrp3Retrieve?.tTrip?.let {
            val json = gsonCreate().toJson(it)
            try {
                gsonCreate().fromJson(json, LookupTTripRequest.TTrip::class.java)
            } catch (ex: Exception) {
                null
            }
        } ?: LookupTTripRequest.TTrip()
        // Request
        val request = LookupTTripRequest().apply {
            this.tTrip = tTrip
        }
        val json = gsonCreate().toJson(request)
        return try {
            gsonCreate().fromJson(json, T::class.java)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Rebuilds the rows from nothing: the REF_NO row always comes first and selected, and the
     * PROD_PACK row is added only when the scan type index is 2. For example, index 2 gives two
     * rows with REF_NO selected, and index 1 gives just REF_NO.
     */
    internal fun setScanItems() {
        mItemsScan?.clear()
        generateSequence {
            TripScan().apply {
                id = ScanType.REF_NO.id
                title = getString(R.string.reference_document_no)
                isSelected = true
            }
        }.take(1).forEach { tripScan ->
            mItemsScan?.add(tripScan)
        }
        // ProdPack
        val tripScanTypIdx = getTripScanTypIdx()
        if (tripScanTypIdx == 2) {
            generateSequence {
                TripScan().apply {
                    id = ScanType.PROD_PACK.id
                    title = getString(R.string.box_and_product)
                    isReadOnly = false
                }
            }.take(1).forEach { tripScan ->
                mItemsScan?.add(tripScan)
            }
        }
        // The adapter is created on the first call and later gets the refilled list.
        setScanItemsAdapter()
    }

    /**
     * The first call sets up the layout and adapter; later calls reuse the adapter, reassign the
     * list and redraw everything. A long press on a row opens that row's bottom sheet, whose
     * view-ref callbacks start the detail screens.
     */
    private fun setScanItemsAdapter() {
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(context = this)
            // RecyclerView Adapter
            TripScanAdapter(mItemsScan).apply {
                setOnItemClickListener { view, model ->
                    setActive(model?.id)
                }
                setOnLongItemClickListener { view, model ->
                    if (scanTypeFromId(model?.id) == ScanType.REF_NO) {
                        TripReferenceBottomSheet().show(supportFragmentManager, "TAG_BOTTOM_SHEET_TRIP_REFERENCE")
                    }
                    if (scanTypeFromId(model?.id) == ScanType.PROD_PACK) {
                        TripProdPackBottomSheet().show(supportFragmentManager, "TAG_BOTTOM_SHEET_TRIP_PROD_PACK")
                    }
                    true
                }
            }.let {
                findViewById<RecyclerView>(R.id.recyclerView).adapter = it
            }
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? TripScanAdapter)?.apply {
                data = mItemsScan
                notifyDataSetChanged()
            }
        }
    }

    private fun scanTypeFromId(id: Int?): ScanType? {
        if (id == null) return null
        // Rebuilds the id map on each call; an id that no ScanType has gives null, so scanBarcode
        // ignores it.
        return ScanType.values().associateBy(ScanType::id).get(id)
    }

    /**
     * Keeps at most one row selected; an unknown id leaves none selected, and then scanBarcode
     * does nothing for the next barcode.
     */
    private fun setActive(id: Int?) {
        mItemsScan?.filter { tripScan -> tripScan.isSelected == true }
                ?.forEach { tripScan -> tripScan.isSelected = false }
        mItemsScan?.firstOrNull { tripScan -> tripScan.id == id }?.apply {
            isSelected = true
        }
        setScanItemsAdapter()
    }

    internal fun setItemScanText(scanType: ScanType, text: String?) {
        // Only the first row with the type's id is changed; when that row is absent (PROD_PACK
        // under index 1) nothing changes.
        mItemsScan?.firstOrNull { tripScan -> tripScan.id == scanType.id }?.apply {
            this.text = text
        }
        setScanItemsAdapter()
    }

    /* Camera */
    private fun setCameraUI() {
        if (XApp.getInstance()?.trip?.modeScan == ModeScan.Camera) { // Camera mode
            findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = View.GONE
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.VISIBLE
            findViewById<View>(R.id.cameraView_line).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = View.VISIBLE
            if (XApp.getInstance()?.trip?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = true
            } else {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            }
            // Each call builds a new detector and camera source and replaces the fields. Because
            // onCreate and onResume both call this, the previous pair is released first.
            protectedCamera()
            // Every barcode format is decoded, so any symbology on the label can trigger a scan.
            barcodeDetector = BarcodeDetector.Builder(this)
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build()
            // The requested preview size is passed to the builder as 1280 by 640.
            cameraSource = CameraSource.Builder(this, barcodeDetector)
                    .setRequestedPreviewSize(1280, 640)
                    .setAutoFocusEnabled(true)
                    .build()
            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                }

                override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, j: Int, k: Int) {
                }

                // Only this callback does anything: the camera stops when the preview surface goes
                // away, and protectedCamera also calls it by hand.
                override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
                    cameraSource?.stop()
                }
            }
            findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)
            // Processor
            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                override fun release() {
                }

                override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                    // Frames are handled off the UI thread, so the input update and scanBarcode
                    // are posted with runOnUiThread; only the first detected barcode in a frame is
                    // used.
                    val barcodes = detections.detectedItems
                    if (barcodes.size() == 0 || isBarcodeDetector) {
                        return
                    }
                    // Pause detection until continueBarcodeScan() resets the flag
                    isBarcodeDetector = true
                    runOnUiThread {
                        // Filling the input lets scanBarcode read the camera result the same way
                        // as a scanner or typed entry.
                        findViewById<XInputText>(R.id.inputText_Barcode)?.setText(barcodes.valueAt(0).displayValue)
                        scanBarcode()
                    }
                }
            })
            // The camera is started 300 ms after the detector and source are built. Without CAMERA
            // permission the source is never started and no message is shown. Any exception shows
            // the camera_error dialog.
            Handler().postDelayed({
                try {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return@postDelayed
                    }
                    cameraSource?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error)).show(supportFragmentManager)
                } catch (ex: Exception) {
                    val builder = AlertIntervalDialog.Builder()
                            .setMessage(getString(R.string.camera_error))
                    builder.show(supportFragmentManager)
                }
            }, 300)
        } else { // Scanner mode
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.GONE
            findViewById<View>(R.id.cameraView_line).visibility = View.GONE
            findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = View.VISIBLE
            if (XApp.getInstance()?.trip?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.isVisible = true
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            } else {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            }
        }
    }

    /**
     * Acts only while the mode is Camera: it stops the source through the callback, releases it
     * and detaches the callback. The detector itself is not released here.
     */
    private fun protectedCamera() {
        if (XApp.getInstance()?.trip?.modeScan == ModeScan.Camera) { // Camera mode
            callBackCamera?.let {
                it.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
            }
            cameraSource?.release()
            findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
        }
    }

    /**
     * Bind data to any UI elements.
     */
    internal fun bindData() {
        // Index 1 refreshes only the totals and the reference text; any other value, null
        // included, takes the reference and product detail path.
        when (getTripScanTypIdx()) {
            1 -> {
                setTextTotalScanRefNo()
            }
            else -> {
                bindDataRefDocDetail()
            }
        }
    }

    /**
     * Bind data, reference detail.
     */
    private fun bindDataRefDocDetail() {
        val page = getPage()
        mCmdGrp3Retrieve = page?.cmdGrp3Retrieve
        mVLookupShipProdPackResponse = page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse
        mVLookupShipPackTypProdResponse = page?.lookupVLookupShipProdPackModel?.vLookupShipPackTypProdResponse
        var productBarcode: String? = null
        when {
        // TTripPackTyp
            mCmdGrp3Retrieve?.tTrip?.tTripPackTyp != null -> {
                // The barcode is taken only when the first entry has an id; otherwise it stays
                // null.
                val firstPackTyp = mCmdGrp3Retrieve?.tTrip?.tTripPackTyp?.firstOrNull()
                productBarcode = if (firstPackTyp?.packTypId != null) {
                    firstPackTyp.packTypBarcode
                } else {
                    null
                }
            }
            mCmdGrp3Retrieve?.tTrip?.tTripProdPack != null -> {
                val firstProdPack = mCmdGrp3Retrieve?.tTrip?.tTripProdPack?.firstOrNull()
                productBarcode = if (firstProdPack?.prodId != null) {
                    firstProdPack.prodBarcode
                } else {
                    null
                }
            }
            else -> {
                findViewById<XTextView>(R.id.textView_TotalBox)?.text = "0"+ getString(R.string.box1)
                findViewById<XTextView>(R.id.textView_TotalItems)?.text = "0" + getString(R.string.list1)
                setItemScanText(ScanType.PROD_PACK, "")
            }
        }

        // Both branches compare against the lookup's packTypBarcode; a null productBarcode matches
        // a lookup row whose packTypBarcode is also null.
        val vLookupShipProdPackResponse =
                mVLookupShipProdPackResponse?.firstOrNull {
                    it.packTypBarcode == productBarcode
                }
        if (vLookupShipProdPackResponse != null) {
            // Replaces the last scanned barcode with the matched one, so a later prod-pack lookup
            // filters by it.
            mBarcode = vLookupShipProdPackResponse.packTypBarcode
            setTextTotalScanProdPack(null)
            setItemScanText(ScanType.PROD_PACK, vLookupShipProdPackResponse.packTypNameCN)
        }

        val readOnly = ScanType.REF_NO
        // Ship numbers are joined with ", ", and a null shipIdXShow adds an empty entry. A null
        // ship list sets the row text to null.
        val value = mCmdGrp3Retrieve?.tTrip?.tTripShip?.joinToString { ship ->
            ship?.shipIdXShow ?: ""
        }
        setItemScanText(readOnly, value)
    }

    /**
     * Sums quantities rather than counting entries: prod-pack qty goes into the item total and
     * pack-type qty into the box total. For example, prod packs of 2 and 3 show "5" before list1,
     * and one pack type of 1.5 shows "1.5" before box1.
     */
    internal fun setTextTotalScanRefNo() {
        val page = getPage()
        val pPkqty = page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.map { it?.prodPackQty.toDoubleFormat() }?.sum().toDoubleFormat()
        val pKKqty = page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.map { it?.packTypQty.toDoubleFormat() }?.sum().toDoubleFormat()
        val maxPKQty = pPkqty
        val maxQty = pKKqty
        val sMaxPKQty = this.formatQty(maxPKQty)
        val sMaxQty = this.formatQty(maxQty)
        val readOnly = ScanType.REF_NO
        val value = page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.joinToString { ship ->
            ship?.shipIdXShow ?: ""
        }
        setItemScanText(readOnly, value)
        findViewById<XTextView>(R.id.textView_TotalBox)?.text = sMaxQty + getString(R.string.box1)
        findViewById<XTextView>(R.id.textView_TotalItems)?.text = sMaxPKQty + getString(R.string.list1)
    }

    /**
     * SetTextTotalPallet.
     */
    private fun setTextTotalPallet(countQty: Double, maxQty: Double) {
        val page = getPage()
        val pPkqty = page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.size?.toDouble().toDoubleFormat() +
                page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.size?.toDouble().toDoubleFormat()
        val maxPKQty = pPkqty
        val sMaxPKQty = this.formatQty(maxPKQty)
        val sCountQty = this.formatQty(countQty)
        val sMaxQty = this.formatQty(maxQty)
        when (getTripScanTypIdx()) {
            1 -> {
                findViewById<XTextView>(R.id.textView_TotalBox)?.text = sMaxQty + getString(R.string.box1)
            }
            else -> {
                findViewById<XTextView>(R.id.textView_TotalBox)?.text = sCountQty + "/" + sMaxQty + getString(R.string.box1)
            }
        }
        findViewById<XTextView>(R.id.textView_TotalItems)?.text = sMaxPKQty + getString(R.string.list1)
    }

    /**
     * setTextTotalScanProdPack. Box / Pack (count item)
     */
    internal fun setTextTotalScanProdPack(inputQty: String?) {
        val page = getPage()
        val pPkBoxQty = page
                ?.lookupVLookupShipProdPackModel
                ?.vLookupShipProdPackResponse
                ?.map { it?.packTypQty.toDoubleFormat() }
                ?.sum()
        val pdQty = page
                ?.cmdGrp3Retrieve
                ?.tTrip
                ?.tTripProdPack
                ?.map { it?.prodPackQty.toDoubleFormat() }
                ?.sum()
        val ppKqty = page
                ?.cmdGrp3Retrieve
                ?.tTrip
                ?.tTripPackTyp
                ?.map { it?.packTypQty.toDoubleFormat() }
                ?.sum()
        val maxPKBoxQty = pPkBoxQty.toDoubleFormat()
        val maxQty = pdQty.toDoubleFormat() + ppKqty.toDoubleFormat()
        val sMaxPKBoxQty = this.formatQty(maxPKBoxQty)
        val sMaxQty = this.formatQty(maxQty)
        val listProdCount = page?.cmdGrp3Retrieve?.tTrip?.tTripProdPack?.size ?: 0
        val listTypeCount = page?.cmdGrp3Retrieve?.tTrip?.tTripPackTyp?.size ?: 0
        val listCount = listProdCount + listTypeCount
        findViewById<XTextView>(R.id.textView_TotalBox)?.text = sMaxQty + "/" + sMaxPKBoxQty + getString(R.string.box1)
        findViewById<XTextView>(R.id.textView_TotalItems)?.text = listCount.toString() + " " + getString(R.string.list1)
    }

    /**
     * Groups thousands, keeps at most two decimals and rounds half up: 1234.567 becomes "1,234.57"
     * and 5.0 becomes "5". It returns an empty string if formatting throws.
     */
    private fun formatQty(value: Double): String {
        return try {
            val decimalFormat = DecimalFormat("#,###.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }
            decimalFormat.format(value)
        } catch (ex: Exception) {
            ""
        }
    }

    private fun setWidgetEvent() {
        // The button inside the input and the Enter or IME search action both run the same scan.
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXEditorActionListener { v, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMESearch()) {
                // Search
                scanBarcode()
            }
            // The action is always reported as handled, even when it was neither Enter nor search.
            true
        }
        findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The summary opens only after at least one reference ship is on the trip; its
                // result (request 5) triggers a rebind.
                if (!validateRequireFieldOnNext()) {
                    return
                }
                start(TripSummaryActivity
                        .newInstance(this@TripScanActivity, mPageId), this@TripScanActivity, 5)
            }
        })
    }

    private fun validateRequireFieldOnNext(): Boolean {
        val tTripShip = getPage()?.cmdGrp3Retrieve?.tTrip?.tTripShip
        // A null or empty ship list blocks moving on and shows the reference-required message.
        if (tTripShip.isNullOrEmpty()) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_document_reference))
                    .show(supportFragmentManager)
            return false
        }
        return true
    }

    /**
     * Runs for camera, scanner and typed input alike. Empty input or input longer than 50
     * characters does not reach a handler (51 is rejected, 50 passes), and continueBarcodeScan is
     * still called so camera detection resumes. Otherwise the selected row decides the handler;
     * with no selected row, nothing runs.
     */
    internal fun scanBarcode() {
        hideKeyboard()
        mBarcode = findViewById<XInputText>(R.id.inputText_Barcode).text
        if (mBarcode.isNullOrEmpty()) {
            continueBarcodeScan()
            return
        }
        if ((mBarcode?.length ?: 0) > 50) {
            continueBarcodeScan()
            findViewById<XInputText>(R.id.inputText_Barcode)?.text = ""
            alertSoundFail()
            getString(R.string.invalid_barcode).let {
                AlertIntervalDialog.Builder().setMessage(it).show(supportFragmentManager)
            }
            return
        }
        // Reads the selection from the adapter's data, which is the same list as mItemsScan.
        val readOnly = (findViewById<RecyclerView>(R.id.recyclerView).adapter as? TripScanAdapter)?.data?.firstOrNull {
            it.isSelected == true
        }?.id
        when (scanTypeFromId(readOnly)) {
            ScanType.REF_NO -> scanRefNo()
            ScanType.PROD_PACK -> scanProdPackTyp()
            else -> {
            }
        }
    }

    /**
     * ProdPackTyp.
     */
    internal fun scanProdPackTyp() {
        progress {
            // An empty or non-numeric quantity counts as 1.0.
            val inputQty = findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text?.toDoubleOrNull().let {
                if (it == null) {
                    1.0
                } else {
                    it
                }
            }
            val page = getPage()

            val lookupVLookupShipProdPackModel = page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse
            // Only an existing lookup model gets an empty list here. If the model itself is null,
            // barcodeRows stays null and the scan ends in the no_box branch.
            if (lookupVLookupShipProdPackModel == null) {
                page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse = ArrayList()
            }
            val barcodeRows =
                    page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse?.filter {
                        it.packTypBarcode ==  mBarcode
                    }
            if (barcodeRows != null && barcodeRows.isNotEmpty()) {
                val item = barcodeRows.firstOrNull()
                val totalQty = barcodeRows.map { model -> model.packTypQty.toDoubleFormat() }.sum().toDoubleFormat()
                if (inputQty <= totalQty) { // Qty pass
                    when {
// Pack Type
                        item?.packTypId != null -> {
                            setPackTyp(item, totalQty, inputQty)
                            continueBarcodeScan()
                            dismissProgress()
                            return@progress
                        }
// Pack Product
                        item?.prodId != null -> {
                            // Falls through to the shared continueBarcodeScan and dismissProgress
                            // below; a first row with neither id set reaches the same lines with
                            // nothing added.
                            setProdPack(item, totalQty, inputQty)
                        }
                    }
                    continueBarcodeScan()
                    dismissProgress()
                } else { // Qty over
                    alertSoundFail()
                    AlertIntervalDialog.Builder()
                            .setMessage(getString(R.string.trip_over_extra_qty))
                            .show(supportFragmentManager)
                    continueBarcodeScan()
                    dismissProgress()
                }
            } else { // No box
                alertSoundFail()
                AlertIntervalDialog.Builder()
                        .setMessage(getString(R.string.no_box))
                        .show(supportFragmentManager)
                continueBarcodeScan()
                dismissProgress()
            }
        }
        // These clear both inputs right after the block is handed to progress, ready for the next
        // barcode.
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
        findViewById<XInputNumberIncrementer>(R.id.inputIncrement).setText("")
    }

    /**
     * The summed lookup quantity for the barcode is passed as the maximum the helper may reach.
     */
    private fun setPackTyp(mVLookUpFirst: LookupVLookupShipProdPackModel.VLookupShipProdPackResponse?, mMaxQty: Double, inputQty: Double) {
        // TripScanApplyPackTypScan adds the pack type to the trip or raises its qty.
        progress(TripScanApplyPackTypScan(this, mVLookUpFirst, inputQty, mMaxQty))
    }

    /**
     * Same arguments as setPackTyp in a different order, matching SetProdPackCallback's
     * constructor.
     */
    private fun setProdPack(mVLookUpFirst: LookupVLookupShipProdPackModel.VLookupShipProdPackResponse?, mMaxQty: Double, inputQty: Double) {
        // SetProdPackCallback adds the product pack to the trip or raises its qty.
        progress(SetProdPackCallback(this, inputQty, mVLookUpFirst, mMaxQty))
    }

    /**
     * ScanRefNo.
     */
    private fun scanRefNo() {
        // bindData runs only after the ship lookup and then the ship prod-pack lookup have both
        // reported success. Each step starts inside the previous one's success callback.
        // ScanRefNoAction adds the looked-up ship to the trip (or alerts), then reloads the packs.
        progress(ScanRefNoAction(this))
    }

    private fun setDataResult() {
        // Every exit path in the shown code reports RESULT_OK.
        setResult(Activity.RESULT_OK)
    }

    /* TripProdPackBottomSheet.OnTripReferenceBottomSheetListener */
    override fun onClickOnTripProdPackBottomSheetViewRef(bottomSheet: Dialog?) {
        super.onClickOnTripProdPackBottomSheetViewRef(bottomSheet)
        // Request 21 makes onActivityResult rebind when the detail screen returns OK.
        start(TripRefProdPackDetailActivity
                .newInstance(this, mPageId), this, 21)
    }

    /* TripReferenceBottomSheet.OnTripReferenceBottomSheetListener */
    override fun onClickOnTripReferenceBottomSheetViewRef(bottomSheet: Dialog?) {
        super.onClickOnTripReferenceBottomSheetViewRef(bottomSheet)
        // Request 20 makes onActivityResult rebind when the detail screen returns OK.
        start(TripRefDocDetailActivity.newInstance(this, mPageId), this, 20)
    }

    /* AlertDialog.Listener.OnButtonClick */
    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    /**
     * For the back-save confirmation, the left button clears the session data for the retrieved
     * trip and closes with RESULT_OK without running the save command.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                // NO
                Session(this).clear(getPage()?.cmdGrp3Retrieve).let {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            else -> {
            }
        }
    }

    /**
     * For the same confirmation, the right button runs the NEW command through commandBackPressed.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                // OK
                commandBackPressed()
            }
            else -> {
            }
        }
    }

    /* ApiDialog.OnApiAlertListener */
    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?,
                                                       alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?,
                                                        alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?,
                                                   alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, alert, cmdGrp3)
    }

    /**
     * An error on the cmdGrp1 or cmdGrp3 load closes the screen; errors under other tags leave it
     * open.
     */
    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?,
                                                 responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_API_CMD_GRP_1", "TAG_API_CMD_GRP_3" -> {
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Same rule as the alert error: the two command-group tags close the screen.
     */
    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?,
                                                   responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_API_CMD_GRP_1", "TAG_API_CMD_GRP_3" -> {
                finish()
            }
            else -> {
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?,
                                              responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
    }

    /**
     * Declining the retry after a lost connection closes the screen for the two command-group
     * tags.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_API_CMD_GRP_1", "TAG_API_CMD_GRP_3" -> {
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Retries by tag. A cmdGrp1 retry also reloads cmdGrp3 afterwards, and a lookup retry rebinds
     * the screen once the data is back; other tags are not retried.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_CMD_GRP_1" -> {
                progress {
                    warpCmdGrp1 {
                        warpCmdGrp3 {
                            dismissProgress()
                        }
                    }
                }
            }
            "TAG_API_CMD_GRP_3" -> {
                progress {
                    warpCmdGrp3 {
                        dismissProgress()
                    }
                }
            }
            "TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK" -> {
                progress {
                    lookupVLookupShipProdPack {
                        bindData()
                        dismissProgress()
                    }
                }
            }
        }
    }

    /* AlertIntervalDialog.Listener.OnDialogDismiss */
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_INTERVAL_NEW" -> {
                finish()
            }
        }
    }
}
