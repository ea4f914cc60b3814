/*
 * Runs a barcode-scanning screen that fills one trip-plan comparison document, held in
 * mCmdGrp3Retrieve, with scanned products and quantities. mItemsScan holds the four step rows in
 * ScanType order, and the selected row decides what getBarcode does with typed or scanned text: a
 * trip-plan scan runs a lookup that fills mLookupTTripPlanCompareTripPlanIds, and a product scan
 * adds quantity through addProd, capped by the looked-up on-hand totals. The document travels to
 * the summary screen (request code 2), comes back through onActivityResult, is saved by commandNew
 * and survives recreation through the saved-instance keys. Camera or scanner mode lives on
 * XApp.instance.tripPlanCompare; setCameraUI builds camera resources for it and protectedCamera
 * releases them.
 */
package brivitia.tripplancompare

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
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
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.start
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.putBoolean
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.tripplancompare.adapter.TripPlanCompareScanAdapter
import brivitia.tripplancompare.model.TripPlanCompareScanModel
import brivitia.tripplancompareapi.CmdGrp1Model
import brivitia.tripplancompareapi.CmdGrp3Model
import brivitia.tripplancompareapi.CommandModel
import brivitia.tripplancompareapi.TripPlanCompareApi
import brivitia.tripplancompareapi.lookup.LookupTTripPlanCompareTripPlanIdModel

/**
 * Dialog results for API alerts, the save-success interval dialog and the two-button confirm
 * dialogs all arrive through the implemented listeners and are routed by their tag strings.
 */
@Suppress("PrivatePropertyName")
class TripPlanCompareScanActivity : BaseActivity()
    , ApiDialog.OnApiAlertListener
    , AlertIntervalDialog.Listener.OnDialogDismiss
    , AlertDialog2.Listener.OnButtonClick {

    // The detector, camera source and surface callback are built together in setCameraUI and
    // released together by protectedCamera; they stay null or stale while the mode is Scanner.
    private var barcodeDetector: BarcodeDetector? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    private var cameraSource: CameraSource? = null

    // Each id is also stored in TripPlanCompareScanModel.id for the matching row, and
    // scanTypeFromId maps a row id back to a ScanType.
    private enum class ScanType(val id: Int) {
        DEPARTMENT(0),
        TRIP_PLAN_NO(1),
        DELIVERY_ROUTE(2),
        PRODUCT(3),
    }

    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    // mCmdGrp3 serves as the template that clearNewUI deep-copies into mCmdGrp3Retrieve when a new
    // document starts.
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    private var mMenu: Menu? = null

    internal var mTripPlanCompareId: Int? = null
    // The working document: addProd edits its product rows, setTripPlan writes its trip plan and
    // route, and the summary screen and the restore step replace it as a whole.
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = CmdGrp3Model.Response()
    // Product deletions handed to the save command and the summary screen and taken back from the
    // summary result; clearNewUI sets it to null, and the restore step leaves it non-null.
    private var mTTripPlanCompareProdDelete: ArrayList<CommandModel.Request.TTripPlanCompareProdDelete>? = ArrayList()

    // The list object is shared with TripPlanCompareScanAdapter, so changing a row and then
    // calling setScanItemsAdapter is enough to redraw it.
    private var mItemsScan: ArrayList<TripPlanCompareScanModel>? = ArrayList()
    // Product lines of the current trip plan, each carrying barcode, product, unit and on-hand
    // quantity; scanProduct rejects every barcode while this is null or empty.
    internal var mLookupTTripPlanCompareTripPlanIds: ArrayList<LookupTTripPlanCompareTripPlanIdModel.Response>? = null
    // A second lookup result held until the user answers TAG_DIALOG_DELETE_NEW_TRIP_PLAN; the left
    // button moves it into mLookupTTripPlanCompareTripPlanIds.
    internal var mLookupTTripPlanCompareTripPlanIdsNew: ArrayList<LookupTTripPlanCompareTripPlanIdModel.Response>? = null

    // Passed to the scan sound helpers; getBarcode clears it on empty or too-long input, and
    // continueBarcodeScan clears it after SCAN_DELAY. It is not part of the saved state.
    internal var isBarcodeDetector = false
    internal var mBarcode: String? = null

    /** actionScanner **/

    private fun actionScanner() {
        // The release has to run before the mode changes, because protectedCamera only acts while
        // the mode is still Camera.
        protectedCamera()
        XApp.instance?.tripPlanCompare?.modeScan = ModeScan.Scanner
        XApp.updateTripPlanCompare()

        // With the mode now Scanner, setCameraUI hides the preview, shows the header and offers
        // the camera menu item when switching is allowed.
        setCameraUI()
    }


    // Checks the scan against the plan and then stores it. The key is the first plan line's
    // barcode, product and unit; the new total is what is already stored for that key plus
    // qtyInput. onError runs and nothing is stored when the total passes the summed on-hand
    // quantity of every plan line for the barcode; otherwise a new row is added or the existing
    // one is updated, and onSuccess runs.
    private fun addProd(
        prodPlans: ArrayList<LookupTTripPlanCompareTripPlanIdModel.Response>?,
        qtyInput: Double?,
        onSuccess: (prodPlan: LookupTTripPlanCompareTripPlanIdModel.Response?, qtyInput: Double?, qtyTotal: Double, qtyPlan: Double) -> Unit,
        onError: (prodPlan: LookupTTripPlanCompareTripPlanIdModel.Response?, qtyTotal: Double, qtyPlan: Double) -> Unit
    ) {
        val prodPlan = prodPlans?.firstOrNull()
        val prodsCurrent = mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.filter {
            it.prodBarcode == prodPlan?.prodBarcode
            && it.prodId == prodPlan?.prodId
            && it.uomId == prodPlan?.uomId
        }
        // Example: 3 already stored plus qtyInput 2 gives qtyTotal 5; a null qtyInput adds 0.
        val qtyTotal = (prodsCurrent?.sumOf { it.tripPlanCompareQty ?: 0.0 } ?: 0.0) + (qtyInput ?: 0.0)
        // Sums over every line in prodPlans, which scanProduct already filtered to the scanned
        // barcode. Example: lines with on-hand 2 and 2 give a cap of 4, so the total of 5 above
        // fails.
        val qtyPlan = prodPlans?.sumOf { it.onHandQty ?: 0.0 } ?: 0.0

        // The test is strictly greater, so a total equal to the plan is accepted.
        if (qtyTotal > qtyPlan) {
            onError(prodPlan, qtyTotal, qtyPlan)
            return
        }

        if (mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd == null) {
            mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd = ArrayList()
        }

        // prodsCurrent was taken before the list was created, so a list that was null still counts
        // as having no match and gets a new row.
        if (prodsCurrent.isNullOrEmpty()) {
            mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.add(CmdGrp3Model.Response.TTripPlanCompareProd().apply {
                this.prodBarcode = prodPlan?.prodBarcode
                this.prodId = prodPlan?.prodId
                this.prodIdXShow = "${prodPlan?.prodCode} ${prodPlan?.prodName}"
                this.prodName = prodPlan?.prodName
                this.tripPlanCompareQty = qtyTotal
                this.uomId = prodPlan?.uomId
                this.uomIdXShow = prodPlan?.uomCode
                this.onHandQty = prodPlan?.onHandQty
            })
        } else {
            // The first matching row receives the whole new total rather than the increment.
            prodsCurrent?.firstOrNull()?.tripPlanCompareQty = qtyTotal
        }
        onSuccess(prodPlan, qtyInput, qtyTotal, qtyPlan)
    }

    // Resets the screen and the document so a new comparison can start, keeping the department and
    // other header data that mCmdGrp3 carries.
    private fun clearNewUI() {
        setItemScanText(ScanType.TRIP_PLAN_NO, "")
        setItemScanText(ScanType.PRODUCT, "")
        setActive(ScanType.TRIP_PLAN_NO.id)
        setHeaderSubText("", "")

        // Cleared first so a failed copy leaves null rather than the previous document.
        mCmdGrp3Retrieve =  null
        try {
            val gson = gsonCreate()
            // The Gson round trip gives a separate copy, so later edits to mCmdGrp3Retrieve do not
            // reach the mCmdGrp3 template.
            mCmdGrp3Retrieve = gson.fromJson(gson.toJson(mCmdGrp3), CmdGrp3Model.Response::class.java)
        } catch (e:Exception){ }

        // The copied template may carry products, so the list is emptied explicitly.
        mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd = ArrayList()

        mTTripPlanCompareProdDelete = null
        mLookupTTripPlanCompareTripPlanIds = null

        mBarcode = null
        // Without an id, onBackPressed asks before leaving and setUI treats the document as new.
        mTripPlanCompareId = null

        setItemFooterText(0.0, 0.0)
        setTotalFooterText()
    }


    /* *** command new *** */

    private fun commandNew() {
        // Only the success callback below dismisses this progress indicator.
        showLoadingProgress(this, this.supportFragmentManager)
        TripPlanCompareCommon.command(
            this,
            Status.Type.NEW,
            mCmdGrp1,
            mCmdGrp3Retrieve,
            mTTripPlanCompareProdDelete,
            "TAG_API_COMMAND_NEW"
        ) {
            val body_Text = this@TripPlanCompareScanActivity.getString(R.string.save_completed)
            // The document number shown is taken from the first returned row; with no rows it is
            // null.
            val docNo_Text = it?.tTripPlanCompare?.firstOrNull()?.tripPlanCompareNo
            // The tag TAG_DIALOG_INTERVAL_NEW makes onAlertIntervalDialogDismissClick finish the
            // activity when this dialog closes.
            AlertIntervalDialog.Builder("", body_Text, docNo_Text)
                .setImageTop(R.drawable.success)
                .show(this.supportFragmentManager, "TAG_DIALOG_INTERVAL_NEW")
            dismissLoadingProgress(this@TripPlanCompareScanActivity, this@TripPlanCompareScanActivity.supportFragmentManager)
        }
    }


    /* *** getBarcode *** */

    internal fun continueBarcodeScan() {
        // Re-arms detection only after SCAN_DELAY, so one barcode held in front of the camera is
        // not read again at once.
        countDownTimer(AlertSoundScanBarcodeUtil.SCAN_DELAY, null) {
            isBarcodeDetector = false
        }
    }


    // Reads the input field and sends the text to the handler of the selected step. Empty text
    // only clears the detector flag; text over 50 characters is rejected with an error sound and
    // dialog; read-only steps ignore the scan.
    internal fun getBarcode() {
        mBarcode = findViewById<XInputText>(R.id.inputText_Barcode).text
        if (mBarcode.isNullOrEmpty()) {
            isBarcodeDetector = false
            return
        }

        // Example: 51 characters are rejected and 50 are accepted.
        if ((mBarcode?.length ?: 0) > 50) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            isBarcodeDetector = false

            findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")

            val body_Text = getString(R.string.invalid_barcode)
            AlertIntervalDialog.Builder().setMessage(body_Text).show(this.supportFragmentManager)
        }
        else {
            // The field is read again here, and an empty value returns without re-arming the
            // detector.
            val barcodeText = findViewById<XInputText>(R.id.inputText_Barcode)?.text
            if (barcodeText.isNullOrEmpty()) return
            mBarcode = barcodeText

            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            val recyclerViewAdapter = recyclerView.adapter
            if (recyclerViewAdapter is TripPlanCompareScanAdapter) {
                // The adapter's data is mItemsScan, so this finds the selected step; a missing
                // selection maps to null and falls into the else branch.
                when (scanTypeFromId(recyclerViewAdapter.data?.firstOrNull { it.isSelected  == true }?.id)) {
                    ScanType.TRIP_PLAN_NO ->  scanTripPlanNo()
                    ScanType.PRODUCT -> scanProduct()
                    else -> return
                }
            }
        }
    }


    /* *** get Is Revise *** */

    private val isRevise get() = intent?.getBooleanExtra("EXT_IS_REVISE", false) == true


    /* *** get MenuItem *** */

    private val menuCamera get() = mMenu?.findItem(R.id.action_camera)
    // These getters return null until onCreateOptionsMenu stores mMenu, so visibility changes made
    // earlier in setCameraUI have no effect; onCreateOptionsMenu applies the same rules once the
    // menu exists.
    private val menuOther get() = mMenu?.findItem(R.id.action_other)
    private val menuScanner get() = mMenu?.findItem(R.id.action_scanner)


    /* *** get TripPlanCompare Id *** */

    private val tripPlanCompareId: Int? get() = intent?.getIntOrNull("EXT_TRIP_PLAN_COMPARE_ID")


    /* *** initial *** */

    private fun initial() {
        // Runs only on a fresh start. The rows are created first because later steps write their
        // text into them.
        setScanItems()

        // Copied into a field because clearNewUI resets it while the intent extra stays the same.
        mTripPlanCompareId = tripPlanCompareId
        // Loading starts by passing InitialWarpCmdGrp1Action to progress.
        progress(InitialWarpCmdGrp1Action(this))

        setCameraUI()
    }


    /* *** lookup tripPlanNo *** */

    internal fun lookupTTripPlanCompareTripPlanIds(tripPlanNo: String?, isuDepId: Int?, onNext: () -> Unit) {
        // The request filters by the scanned trip plan text and by the department taken from the
        // document.
        val request = LookupTTripPlanCompareTripPlanIdModel.Request().apply {
            filter?.barcode = tripPlanNo
            tTripPlanCompare = LookupTTripPlanCompareTripPlanIdModel.Request.TTripPlanCompare().apply {
                this.isuDepId = isuDepId
            }
        }
        TripPlanCompareApi().lookupTTripPlanCompareTripPlanId(
            this,
            request,
            ApiAlertEvent.action(this@TripPlanCompareScanActivity, "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_RETRIEVE") { _, it, _, _ ->
                mLookupTTripPlanCompareTripPlanIds = ArrayList(it?.toList() ?: arrayListOf())
                // Runs only from the success action; a null response becomes an empty list, so
                // scanProduct then rejects every product scan.
                onNext()
            }
        )
    }


    // Each wrapper tags its call so a connection-lost retry in
    // onApiAlertDialogConnectionLostRightClick can restart the same step.
    internal fun warpCmdGrp1(onNext: () -> Unit) {
        TripPlanCompareCommon.cmdGrp1(this, "TAG_API_CMD_GRP_1", WarpCmdGrp1Callback(this, onNext))
    }

    internal fun warpCmdGrp3(onNext: () -> Unit) {
        TripPlanCompareCommon.cmdGrp3(this, "TAG_API_CMD_GRP_3", WarpCmdGrp3Callback(this, onNext))
    }

    internal fun warpCmdGrp3Retrieve(onNext: () -> Unit) {
        // Fetches the existing document with mTripPlanCompareId and controlSession.
        TripPlanCompareCommon.cmdGrp3Retrieve(this, mTripPlanCompareId, controlSession, "TAG_API_CMD_GRP_3_RETRIEVE", WarpCmdGrp3RetrieveCallback(this, onNext))
    }


    // Before the summary opens, copies the on-hand quantity from the lookup into each product row,
    // matched on product, barcode and unit; a row with no match gets 0.0.
    private fun prepareCmdGrp3RetrieveLookup() {
        mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.forEach { prod ->
           prod.onHandQty = mLookupTTripPlanCompareTripPlanIds?.firstOrNull{ look ->
                look.prodId == prod.prodId
                        && look.prodBarcode == prod.prodBarcode
                        && look.uomId == prod.uomId
            }?.onHandQty ?: 0.0
        }
    }


    /** protectedCamera **/

    private fun protectedCamera() {
        if (XApp.instance?.tripPlanCompare?.modeScan == ModeScan.Camera) {
            // surfaceDestroyed is called by hand so the callback stops the source before release.
            callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)

            cameraSource?.release()
            // The callback is removed so later surface events do not reach a released source.
            findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
            cameraSource = null
        }
    }


    private fun scanProduct() {
        // No trip plan lookup loaded yet: the scan is refused with an error sound, re-armed and
        // the field cleared.
        if (mLookupTTripPlanCompareTripPlanIds.isNullOrEmpty()) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            continueBarcodeScan()
            findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")
            return
        }

        // An empty or non-numeric increment field counts as 1.0.
        val qty = findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text?.toDoubleOrNull() ?: 1.0

        // Matches only on barcode; addProd then narrows to the first line's product and unit.
        val prodPlans = mLookupTTripPlanCompareTripPlanIds?.filter { it.prodBarcode == mBarcode }
        if(prodPlans.isNullOrEmpty()){
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)

            val spannableText = SpannableStringBuilder(mBarcode)
            // The whole barcode text is coloured COLOR15 inside the not-found dialog.
            spannableText.setSpan(ForegroundColorSpan(getColor(ColorsTheme.COLOR15)), 0, mBarcode?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val message = AlertDialog.Builder(
                getString(R.string.barcode_in_the_system_not_found),
                spannableText,
                getString(R.string.ok)
            )
            message.show(this.supportFragmentManager)
        } else {
            // On success the product name and input quantity go to the header, the per-product and
            // overall footers are refreshed and the increment field is emptied. PRODUCT is the
            // last row, so setNextActive finds nothing after it and the selection stays there for
            // the next scan.
            addProd(
                ArrayList(prodPlans),
                qty,
                onSuccess = { prodPlan, qtyInput, qtyTotal, qtyPlan ->
                    setItemScanText(ScanType.PRODUCT, prodPlan?.prodName)
                    val header = "${prodPlan?.prodName} (${prodPlan?.uomCode})"
                    val subHeader = "${getString(R.string.qty)} ${getString(R.string.colon)} ${formatNumber(qtyInput)}"
                    setHeaderSubText(header, subHeader)

                    setNextActive()
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this, isBarcodeDetector)

                    setItemFooterText(qtyTotal, qtyPlan)
                    setTotalFooterText()
                    findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text = ""
                },
                onError = { prodPlan, qtyTotal, qtyPlan ->
                    val qtyOrder = formatNumber(qtyTotal)
                    val qtyPlans = "${getString(R.string.slash)}${formatNumber(qtyPlan)}"
                    val headerText = "${prodPlan?.prodName}(${prodPlan?.uomCode}) "
                    val bodyText = "$qtyOrder$qtyPlans"
                    val spannableText = SpannableStringBuilder(headerText + bodyText)
                    // only the scanned total is highlighted
                    spannableText.setSpan(ForegroundColorSpan(getColor(ColorsTheme.COLOR13)), headerText.length, headerText.length + qtyOrder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val message = AlertDialog.Builder(
                        getString(R.string.product_quantity_is_incorrect),
                        spannableText
                    )
                    message.show(this.supportFragmentManager)
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                }
            )
        }
        // Both outcomes re-arm detection and clear the field, ready for the next barcode.
        continueBarcodeScan()
        findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")
    }

    private fun formatNumber(
        value: Double?,
    ): String {
        return try {
            // Groups thousands, keeps at most two decimals and drops trailing zeros: 1234.5 prints
            // as "1,234.5" and 3.0 as "3".
            val decimal = DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }
            // DecimalFormat throws on a null value, so the catch turns null into an empty string.
            decimal.format(value)
        } catch (e: Exception) {
            ""
        }
    }


    /** scanTripPlanNo **/

    private fun scanTripPlanNo() {
        // Same request shape as lookupTTripPlanCompareTripPlanIds, built from the scanned barcode
        // and the document's department.
        val request = LookupTTripPlanCompareTripPlanIdModel.Request().apply {
            filter?.barcode = mBarcode
            tTripPlanCompare = LookupTTripPlanCompareTripPlanIdModel.Request.TTripPlanCompare().apply {
                isuDepId = mCmdGrp3Retrieve?.tTripPlanCompare?.isuDepId
            }
        }

        // A connection-lost retry on TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID calls this
        // method again, rebuilding the request from mBarcode.
        progress(ScanTripPlanNoLookupAction(this, request))
    }


    /* *** scanTypeFromId *** */

    private fun scanTypeFromId(id: Int?): ScanType? {
        // The map is rebuilt on each call; a null or unknown id returns null.
        return ScanType.values().associateBy { it.id }[id]
    }


    /* *** set Active *** */

    private fun setActive(id: Int?) {
        // Keeps at most one row selected; an id that matches no row leaves every row unselected.
        mItemsScan?.filter { it.isSelected }?.forEach { it.isSelected = false }
        mItemsScan?.firstOrNull { it.id == id }?.isSelected = true

        setScanItemsAdapter()
    }


    /* *** setCamera UI *** */

    @SuppressLint("WrongConstant")
    private fun setCameraUI() {

        // Camera mode shows the preview frame and line and hides the text header.
        if(XApp.instance?.tripPlanCompare?.modeScan == ModeScan.Camera){
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = View.GONE
            findViewById<View>(R.id.cameraView_line).visibility = View.VISIBLE
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.VISIBLE

            // In camera mode only the scanner item is offered, and only when switching modes is
            // allowed.
            if (XApp.instance?.tripPlanCompare?.useSwitchModeScan == true) {
                menuCamera?.isVisible = false
                menuScanner?.isVisible = true

            } else {
                menuCamera?.isVisible = false
                menuScanner?.isVisible = false
            }

            // A new detector and camera source are built on every call, including each onResume.
            // protectedCamera releases the previous ones first.
            protectedCamera()
            barcodeDetector = BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build()
            // The camera asks for a 1280x640 preview with autofocus.
            cameraSource = CameraSource.Builder(this, barcodeDetector).setRequestedPreviewSize(1280, 640).setAutoFocusEnabled(true).build()
            callBackCamera = object : SurfaceHolder.Callback {
                // Only surface destruction matters here; the camera is started by the delayed post
                // below, not by surfaceCreated.
                override fun surfaceCreated(holder: SurfaceHolder) {}

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    cameraSource?.stop()
                }
            }

            val holder = findViewById<XCameraPreview>(R.id.cameraView).holder
            holder.addCallback(callBackCamera)

            // Detected barcodes go to SetCameraUiProcessor, which holds this activity.
            barcodeDetector?.setProcessor(SetCameraUiProcessor(this))

            // The camera starts after SCAN_DELAY and only if the camera permission is granted. An
            // IOException shows a camera error. Any other failure falls back to scanner mode and
            // shows a camera error.
            Handler().postDelayed({
                try {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)
                    }
                } catch (ex1: IOException) {
                    ex1.printStackTrace()
                    AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error)).show(this.supportFragmentManager)
                } catch (ex2: Exception) {
                    actionScanner()
                    AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error)).show(this.supportFragmentManager)
                }
            }, AlertSoundScanBarcodeUtil.SCAN_DELAY)
        } else {

            // Scanner mode hides the camera views and shows the header; the camera resources were
            // released earlier by protectedCamera.
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = View.VISIBLE
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.GONE
            findViewById<View>(R.id.cameraView_line).visibility = View.GONE

            if (XApp.instance?.tripPlanCompare?.useSwitchModeScan == true) {
                menuCamera?.isVisible = true
                menuScanner?.isVisible = false
            } else {
                menuCamera?.isVisible = false
                menuScanner?.isVisible = false
            }
        }
    }


    private fun setFocusSelected() {
        val position = mItemsScan?.indexOfFirst { it.isSelected }
        if (position != null) {
            // Posted so the scroll runs after the adapter refresh has been laid out.
            findViewById<RecyclerView>(R.id.recyclerView)?.post {
                findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(position)
            }
        }
    }

    /* *** setHeader SubText *** */

    private fun setHeaderSubText(header: String?, subHeader: String?) {
        // The same header and sub-header go to two pairs of views; an empty sub-header hides both
        // sub views.
        findViewById<XTextView>(R.id.textView_Header)?.text = header
        findViewById<XTextView>(R.id.textView_SubHeader)?.text = subHeader
        findViewById<XTextView>(R.id.textView_SubHeader)?.visibility = if(subHeader.isNullOrEmpty()) View.GONE else View.VISIBLE

        findViewById<XTextView>(R.id.textView_ProductName)?.text = header
        findViewById<XTextView>(R.id.textView_Qty)?.text = subHeader
        findViewById<XTextView>(R.id.textView_Qty)?.visibility = if(subHeader.isNullOrEmpty()) View.GONE else View.VISIBLE
    }


    /* *** setItem Footer Text *** */

    private fun setItemFooterText(qtyTotal: Double?, qtyPlan:Double?) {
        val footerQtyUnit = getString(R.string.pcs)
        // Built from the formatted total, R.string.slash, the formatted plan and then the
        // R.string.pcs unit after a space.
        val footerQty = "${formatNumber(qtyTotal)}${getString(R.string.slash)}${formatNumber(qtyPlan)} $footerQtyUnit"

        findViewById<XTextView>(R.id.textView_TotalPcs)?.text = footerQty
    }

    /* *** setScan Text *** */

    private fun setItemScanText(scanType: ScanType, text: String?) {
        // Every text change refreshes the whole adapter.
        mItemsScan?.firstOrNull { it.id == scanType.id }?.text = text
        setScanItemsAdapter()
    }


    // Moves the selection forward to the next editable row after the current one, without
    // wrapping. Example: with DEPARTMENT read-only, TRIP_PLAN_NO selected, DELIVERY_ROUTE
    // read-only and PRODUCT editable, the loop starts at index 1, skips the selected row and the
    // read-only row at 2 and selects PRODUCT at 3. With no row selected it does nothing.
    internal fun setNextActive() {
        val selected = mItemsScan?.firstOrNull { it.isSelected } ?: return
        val startIndex = mItemsScan?.indexOf(selected) ?: return
        for (i in startIndex until (mItemsScan?.size ?: 0)) {
            val item = mItemsScan?.getOrNull(i)
            if (item != null && !item.isSelected && !item.isReadOnly) {
                setActive(mItemsScan?.getOrNull(i)?.id)
                setFocusSelected()
                return
            }
        }
    }

    /* *** setScan Items *** */

    private fun setScanItems() {
        // Rows are added in ScanType id order, and setNextActive walks them in list order. The
        // department and route rows are read-only because lookups fill them, and the trip plan row
        // starts selected.
        mItemsScan?.clear()
        mItemsScan?.add(TripPlanCompareScanModel().apply {
            id = ScanType.DEPARTMENT.id
            title = getString(R.string.withdrawal_department)
            isSelected = false
            isReadOnly = true
        })

        mItemsScan?.add(TripPlanCompareScanModel().apply {
            id = ScanType.TRIP_PLAN_NO.id
            title = getString(R.string.delivery_plan_number)
            isSelected = true
        })

        mItemsScan?.add(TripPlanCompareScanModel().apply {
            id = ScanType.DELIVERY_ROUTE.id
            title = getString(R.string.delivery_route)
            isReadOnly = true
        })

        mItemsScan?.add(TripPlanCompareScanModel().apply {
            id = ScanType.PRODUCT.id
            title = getString(R.string.product)
        })

        setScanItemsAdapter()
    }


    /* *** setScan Items Adapter *** */

    private fun setScanItemsAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        // The adapter is created once and shares mItemsScan.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)

            val recyclerViewAdapter = TripPlanCompareScanAdapter(mItemsScan)
            // Tapping a row selects it, so the next scan goes to that step.
            recyclerViewAdapter.setOnItemClickListener { _, item: TripPlanCompareScanModel? ->
                setActive(item?.id)
            }

            findViewById<RecyclerView>(R.id.recyclerView).adapter = recyclerViewAdapter
        }
        else {
            val recyclerViewAdapter = recyclerView.adapter
            if (recyclerViewAdapter is TripPlanCompareScanAdapter) {
                // The list is set again because onRestoreInstanceState replaces mItemsScan with a
                // new list object.
                recyclerViewAdapter.data = mItemsScan
                recyclerViewAdapter.notifyDataSetChanged()
            }
        }
    }


    /* *** setStatus Button UI *** */

    private fun setStatusButtonUI() {
        // The "other" menu item shows only when the screen was opened without a document id.
        menuOther?.isVisible = tripPlanCompareId == null
    }


    private fun setTotalFooterText() {
        val currentCmd3 = mCmdGrp3Retrieve?.tTripPlanCompare


        // Counts distinct barcodes. Example: rows A=2, A=3 and B=1 give 2 lists and a total of 6;
        // a null product list gives 0 and an empty total text.
        val footerItemCount = currentCmd3?.tTripPlanCompareProd?.groupBy { it.prodBarcode }?.count() ?: 0
        val footerTotalQty = currentCmd3?.tTripPlanCompareProd?.sumOf { it.tripPlanCompareQty ?: 0.0 }
        val footerQtyUnit = getString(R.string.pcs)
        var footerText = getString(R.string.all)
            .plus(" ")
            .plus(getString(R.string.colon))
            .plus(" ")
            .plus(formatNumber(footerItemCount.toDouble()))
            .plus(" ")
            .plus(getString(R.string.list))
            .plus(" ")
            .plus(formatNumber(footerTotalQty))
            .plus(" ")
            .plus(footerQtyUnit)

        findViewById<XTextView>(R.id.textView_TotalItem)?.text = footerText
    }

    /* *** set TripPlan *** */

    internal fun setTripPlan() {
        // Uses only the first lookup line for the trip plan number and the route; an empty lookup
        // writes nulls.
        val tripPlan = mLookupTTripPlanCompareTripPlanIds?.firstOrNull()
        val tripPlanNo = tripPlan?.tripPlanIdXShow
        val deliveryRoute = tripPlan?.shipRouteIdXShow

        setItemScanText(ScanType.TRIP_PLAN_NO, tripPlanNo)
        setItemScanText(ScanType.DELIVERY_ROUTE, deliveryRoute)
        setHeaderSubText(tripPlanNo, "")
        // Called after the trip plan row is filled, so the selection moves past the read-only
        // route to PRODUCT.
        setNextActive()

        // Records the trip plan and route ids in the document that will be saved.
        mCmdGrp3Retrieve?.tTripPlanCompare?.run {
            this.tripPlanIdXShow = tripPlanNo
            this.tripPlanId = tripPlan?.tripPlanId
            this.shipRouteId = tripPlan?.shipRouteId
        }

    }

    /** set UI **/

    internal fun setUI() {
        // Fills the rows from the loaded document. The trip plan and route are shown, and the
        // selection advanced, only for an existing document (one with tripPlanCompareId); the
        // department is always shown.
        val currentCmd3 = mCmdGrp3Retrieve?.tTripPlanCompare

        if(currentCmd3?.tripPlanCompareId != null) {
            setItemScanText(ScanType.TRIP_PLAN_NO, currentCmd3.tripPlanIdXShow)
            setItemScanText(ScanType.DELIVERY_ROUTE, currentCmd3.shipRouteIdXShow)
            setNextActive()
        }
        setItemScanText(ScanType.DEPARTMENT, currentCmd3?.isuDepIdXShow)
        setFocusSelected()

        setItemFooterText(0.0, 0.0)
        setTotalFooterText()
    }


    /* *** set Widget Event *** */

    private fun setWidgetEvent() {
        // The field's right-side button and Enter or IME search both lead to getBarcode.
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXButtonRightInsideClickListener {
            getBarcode()
        }

        findViewById<XInputText>(R.id.inputText_Barcode).setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                getBarcode()
            }
            // Returning true consumes every editor action, including those that do not trigger a
            // scan.
            true
        }

        findViewById<XMaterialCardView?>(R.id.materialCardView_Button_OK)?.setOnClickListener {
            if (!validateRequireFieldOnNext()) {
                return@setOnClickListener
            }
            // On-hand quantities must be filled in before the document goes to the summary screen.
            prepareCmdGrp3RetrieveLookup()
            // Request code 2 is the only one handled in onActivityResult.
            start(TripPlanCompareSummaryActivity.newInstance(
                this,
                mCmdGrp1,
                mCmdGrp3,
                mCmdGrp3Retrieve,
                mTTripPlanCompareProdDelete,
                mLookupTTripPlanCompareTripPlanIds,
                controlSession
            ), this, 2)
        }
    }


    private fun validateRequireFieldOnNext(): Boolean {
        // Blocks only when the product list exists and is empty; a null list passes.
        if (mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.isEmpty() == true) {
            AlertIntervalDialog
                .Builder("", getString(R.string.please_specify_product))
                .show(this.supportFragmentManager)
            return false
        }
        return true
    }


    /**
     * onActivityResult
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the summary screen (code 2) is handled; the returned document,
        // lookups and deletions replace the local ones.
        if (resultCode == Activity.RESULT_OK && requestCode == 2)  {
            mCmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
            // A missing extra gives null; an extra that is present but unreadable gives an empty
            // list.
            mLookupTTripPlanCompareTripPlanIds = if (data?.extras?.get("EXT_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS") != null) data.getParcelableArrayListExtra("EXT_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS") ?: arrayListOf() else null
            mTTripPlanCompareProdDelete = if (data?.extras?.get("EXT_T_SO_SET_COMPARE_PROD_DELETE") != null) data.getParcelableArrayListExtra("EXT_T_SO_SET_COMPARE_PROD_DELETE") ?: arrayListOf() else null

            // When the summary left no products, the product row, header and per-product footer
            // are reset.
            if(mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd.isNullOrEmpty()){
                setItemFooterText(0.0, 0.0)
                setItemScanText(ScanType.PRODUCT, "")
                setHeaderSubText("", "")
            }
            setTotalFooterText()
        }
    }

    /**
     * onAlertDialog
     */

    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(view, tag, dialog)
        // Left button: for the save question it means "not save", so the session data for the
        // document is cleared and the screen closes; for the new trip plan question it drops the
        // scanned products and switches to the pending lookup.
        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                Session(this).clear(mCmdGrp3Retrieve)
                setResult(Activity.RESULT_OK)
                finish()
            }

            "TAG_DIALOG_DELETE_NEW_TRIP_PLAN" -> {
                mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.clear()
                mLookupTTripPlanCompareTripPlanIds = mLookupTTripPlanCompareTripPlanIdsNew
                // setTripPlan re-fills the trip plan and route rows and the document ids from the
                // newly adopted lookup.
                setTripPlan()
                setItemScanText(ScanType.PRODUCT, "")

                setTotalFooterText()
                setItemFooterText(0.0, 0.0)
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(view, tag, dialog)
        // Right button: for the save question it saves only if products exist; for the new trip
        // plan question it keeps the current plan and goes back to product scanning.
        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                if(validateRequireFieldOnNext()){
                  commandNew()
                }
            }
            "TAG_DIALOG_DELETE_NEW_TRIP_PLAN" -> {
                setActive(ScanType.PRODUCT.id)
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(view, tag, dialog)
        when (tag) {
            "TAG_DIALOG_INTERVAL_NEW" -> {
                // This tag belongs to the save-success dialog from commandNew, so closing it ends
                // the screen.
                finish()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)
        // A connection loss while loading data closes the screen; a loss during a scanned trip
        // plan lookup leaves it open.
        when (tag) {
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3",
            "TAG_API_CMD_GRP_3_RETRIEVE",
            "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_RETRIEVE" -> finish()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
        // Retries the step named by the tag; the scanned trip plan lookup is resent directly,
        // while the others go through progress.
        when (tag) {
            "TAG_API_CMD_GRP_1"                                         -> progress(ConnectionLostWarpCmdGrp1Action(this))
            "TAG_API_CMD_GRP_3"                                         -> progress(ConnectionLostWarpCmdGrp3Action(this))
            "TAG_API_CMD_GRP_3_RETRIEVE"                                -> progress(ConnectionLostWarpCmdGrp3RetrieveAction(this))
            "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID"           -> scanTripPlanNo()
            "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_RETRIEVE"  -> progress(ConnectionLostTripPlanIdRetrieveAction(this))
        }
    }

    override fun onApiAlertDialogErrorDismiss(view: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3",
            "TAG_API_CMD_GRP_3_RETRIEVE",
            "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID_RETRIEVE" -> finish()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, responseAlert, cmdGrp3)
        // After a service or alert error the detector is re-armed and the field cleared so
        // scanning can go on.
        continueBarcodeScan()
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }

    override fun onApiAlertDialogAlertErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp3Result: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, alert, grp3Result)
        continueBarcodeScan()
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }

    /**
     * onBackPressed
     */

    override fun onBackPressed() {
        // With no products there is nothing to keep, so the screen closes at once with RESULT_OK.
        val isCancel = mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd.isNullOrEmpty()
        if (isCancel) {
            setResult(Activity.RESULT_OK)
            super.onBackPressed()
            return
        }

        // create
        if (mTripPlanCompareId == null) {
            val header_Text = getString(R.string.data_change)
            val body_Text = getString(R.string.question_confirm_save)
            val negative_Text = getString(R.string.not_save)
            val positive_Text = getString(R.string.save)

            AlertDialog2
                .Builder(header_Text, body_Text, negative_Text, positive_Text, true)
                .show(this.supportFragmentManager, "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE")

            return
        }

        // An existing document clears its session data and leaves without asking.
        Session(this).clear(mCmdGrp3Retrieve)
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }


    /**
     * onCreate
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_plan_compare_scan)
        this.setDefaultToolbar(getString(R.string.scan_barcode))

        this.setWidgetEvent()

        // After recreation, onRestoreInstanceState runs later and refills the fields, so initial
        // must not reload here.
        if (savedInstanceState == null) this.initial()

        findViewById<XInputText>(R.id.inputText_Barcode)?.requestFocus()
    }



    /**
     * onCreateOptionsMenu
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_trip_plan_compare_scan, menu)

        // Stored before setStatusButtonUI and the mode rules below so the menu getters can find
        // the items.
        this.mMenu = menu
        this.setStatusButtonUI()

        if (XApp.instance?.tripPlanCompare?.useSwitchModeScan == true) {
            // Same rule as setCameraUI: the camera item in scanner mode, the scanner item in
            // camera mode, and neither when switching is off.
            val isModeScan = XApp.instance?.tripPlanCompare?.modeScan == ModeScan.Camera
            this.menuCamera?.isVisible = !isModeScan
            this.menuScanner?.isVisible = isModeScan
        } else {
            this.menuCamera?.isVisible = false
            this.menuScanner?.isVisible = false
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * onFinishAll
     */

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // A revise session closes unless the finish data asks for a new document; every other case
        // resets the screen for a new one.
        val toNewDoc = data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true

        if (!toNewDoc && isRevise) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            clearNewUI()
        }
    }

    /**
     * onOptionsItemSelected
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                actionScanner()
            }
            R.id.action_camera -> {
                XApp.instance?.tripPlanCompare?.modeScan = ModeScan.Camera
                XApp.updateTripPlanCompare()

                setCameraUI()
            }

            R.id.action_listing -> {
                // The listing screen opens with request code 1.
                start(TripPlanCompareListingActivity.newInstance(this, mCmdGrp1, mCmdGrp3), this, 1)
            }

        }
        return super.onOptionsItemSelected(item)
    }


    override fun onPause() {
        super.onPause()

        // Sound is turned back on here and off again in onResume.
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)

        // Releases the camera while paused; onResume rebuilds it through setCameraUI.
        protectedCamera()
    }

    /**
     * onRestoreInstanceState
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Replacing mItemsScan makes the adapter's list stale, which setScanItemsAdapter at the
        // end corrects.
        mItemsScan = savedInstanceState?.getParcelableArrayList("SS_ITEMS_SCAN")
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        // The deletion list is never null after restore.
        mTTripPlanCompareProdDelete = (if (savedInstanceState?.get("SS_T_TRIP_PLAN_COMPARE_PROD_DELETE") != null) savedInstanceState.getParcelableArrayList("SS_T_TRIP_PLAN_COMPARE_PROD_DELETE") else null) ?: arrayListOf()
        mLookupTTripPlanCompareTripPlanIds = if (savedInstanceState?.get("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS") != null) savedInstanceState.getParcelableArrayList("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS") else null
        mLookupTTripPlanCompareTripPlanIdsNew = if (savedInstanceState?.get("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS_NEW") != null) savedInstanceState.getParcelableArrayList("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS_NEW") else null
        mBarcode = savedInstanceState?.getString("SS_BARCODE")

        setScanItemsAdapter()
    }

    /**
     * onResume
     */

    override fun onResume() {
        super.onResume()

        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)

        this.setCameraUI()
    }

    /**
     * onSaveInstanceState
     */

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys match those read in onRestoreInstanceState.
        outState.putParcelableArrayList("SS_ITEMS_SCAN", mItemsScan)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_T_TRIP_PLAN_COMPARE_PROD_DELETE", mTTripPlanCompareProdDelete)
        outState.putParcelableArrayList("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS", mLookupTTripPlanCompareTripPlanIds)
        outState.putParcelableArrayList("SS_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_IDS_NEW", mLookupTTripPlanCompareTripPlanIdsNew)
        outState.putString("SS_BARCODE", mBarcode)
    }

    companion object {

        /**
         * Builds the launch intent; a null id starts a new document, and the tripPlanCompareId and
         * isRevise getters read these two extras back.
         */
        fun newInstance(context: Context, tripPlanCompareId: Int? = null, isRevise: Boolean? = false): Intent {
            return Intent().apply {
                setClass(context, TripPlanCompareScanActivity::class.java)
                this.putInt("EXT_TRIP_PLAN_COMPARE_ID", tripPlanCompareId)
                this.putBoolean("EXT_IS_REVISE", isRevise)
            }
        }
    }

}
