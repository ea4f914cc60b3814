/*
 * Drives a three-step scan screen: a set number, then a package barcode, then products, with
 * scanned quantities checked against planned soQty totals. State lives in fields. mCmdGrp1 and
 * mCmdGrp3 hold configuration and a template, mCmdGrp3Retrieve is the working document whose rows
 * gather quantities, mLookupTSoSetCompareSoSetIds holds the planned rows, and mCusPoRefBarcode
 * marks the open package. Typed input and camera detections both enter through getBarcode, which
 * dispatches on the selected scan item. Loading chains cmdGrp1, cmdGrp3 and, for an existing
 * document, a retrieve and a lookup, while the details and summary screens report back through
 * onActivityResult.
 */
package brivitia.salesordersetcompare

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.View
import androidx.core.app.ActivityCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_sales_order_set_compare_scan.*
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.AlertSoundScanBarcodeUtil.SCAN_DELAY
import brivitia.common.utility.AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode
import brivitia.common.utility.AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode
import brivitia.common.utility.AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError
import brivitia.common.utility.AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.status.Status
import brivitia.salesorderapi.salesordersetcompare.CmdGrp1Model
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model
import brivitia.salesorderapi.salesordersetcompare.CommandModel
import brivitia.salesorderapi.salesordersetcompare.SalesOrderSetCompareApi
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupTSoSetCompareSoSetIdModel
import brivitia.salesordersetcompare.R
import brivitia.salesordersetcompare.adapter.SalesOrderSetCompareScanAdapter
import brivitia.salesordersetcompare.model.SalesOrderSetCompareScanModel

// STATIC
private const val REQ_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS = 0
private const val REQ_SALES_ORDER_SET_COMPARE_LISTING         = 1
private const val REQ_SALES_ORDER_SET_COMPARE_SUMMARY         = 2

/**
 * onSaveInstanceState and onRestoreInstanceState write these key strings as literals, so a changed
 * key must be changed in both places.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_CUS_PO_REF_BARCODE = "SS_CUS_PO_REF_BARCODE"
private const val SS_ITEMS_SCAN = "SS_ITEMS_SCAN"
private const val SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS = "SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS"
private const val SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS_NEW = "SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS_NEW"
private const val SS_T_SO_SET_COMPARE_PROD_DELETE = "SS_T_SO_SET_COMPARE_PROD_DELETE"

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID = "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID"
private const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE = "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE"
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"


private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_DIALOG_DELETE_NEW_SO_SET = "TAG_DIALOG_DELETE_NEW_SO_SET"

private const val TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE = "TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE"
private const val TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT = "TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT"
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

// EXTRA
private const val EXT_SO_SET_COMPARE_ID = "EXT_SO_SET_COMPARE_ID"
private const val EXT_IS_REVISE = "EXT_IS_REVISE"

/**
 * The three listener interfaces route every dialog and API alert result back into the overrides
 * below, where each one is told apart by its tag string.
 */
class SalesOrderSetCompareScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss{

    /**
     * Intent extra keys written by newInstance and read by getSoSetCompareId and getIsRevise.
     */
    object EXT {
        const val SO_SET_COMPARE_ID = "EXT_SO_SET_COMPARE_ID"
        const val IS_REVISE = "EXT_IS_REVISE"
    }

    /**
     * Request codes passed to start. onActivityResult has branches for PACKAGE_DETAILS and SUMMARY
     * only.
     */
    object REQ {
        const val REQ_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS = 0
        const val REQ_SALES_ORDER_SET_COMPARE_LISTING = 1
        const val REQ_SALES_ORDER_SET_COMPARE_SUMMARY = 2
    }

    /**
     * Tags that tie a dialog or API result back to its cause. The listener overrides switch on
     * them, and the two product-item-not-complete tags differ only in carrying next mode.
     */
    object TAG {
        const val TAG_DIALOG_DELETE_NEW_SO_SET = "TAG_DIALOG_DELETE_NEW_SO_SET"
        const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
        const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
        const val TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE = "TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE"
        const val TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT = "TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT"
        const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID = "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID"
        const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE = "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE"
        const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
        const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
        const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
    }

    /**
     * Each id equals the item's position in the list that setScanItems builds. Because of that,
     * setNextActive, which moves forward by index, steps from set number to package to product.
     */
    private enum class ScanType(val id: Int) {
        SALES_RANGE_SUMMARY_NO(0),
        BARCODE_PACKAGING(1),
        PRODUCT(2);
    }

    companion object {

        /**
         * A null soSetCompareId means a new document; getSoSetCompareId reads it back with
         * getIntOrNull, and a null mSoSetCompareId selects the new-document branches in initial
         * and onBackPressed.
         */
        fun newInstance(context: Context, soSetCompareId: Int? = null, isRevise: Boolean? = false): Intent {
            val intent = Intent()
            intent.setClass(context, SalesOrderSetCompareScanActivity::class.java)
            putInt(intent, EXT.SO_SET_COMPARE_ID, soSetCompareId)
            intent.putBoolean(EXT.IS_REVISE, isRevise)
            return intent
        }

    }

    private var mMenu: Menu? = null

    /**
     * Configuration from cmdGrp1, passed along with every save and to the summary and listing
     * screens.
     */
    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Template document from cmdGrp3; for a new document clearNewUI deep-copies it into
     * mCmdGrp3Retrieve.
     */
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Id of the document being edited, null for a new one; clearNewUI resets it to null.
     */
    internal var mSoSetCompareId: Int? = null
    /**
     * Working document. Its tSoSetCompare.tSoSetCompareProd rows hold the scanned quantity per
     * package, product barcode, product and unit; it is saved, sent to the summary and replaced by
     * the summary's result.
     */
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = CmdGrp3Model.Response()

    /**
     * The three scan items behind the list adapter. setActive keeps at most one selected, and the
     * selected one decides how getBarcode handles input.
     */
    private var mItemsScan:  ArrayList<SalesOrderSetCompareScanModel>? = ArrayList()
    /**
     * Planned rows for the current set. Summing soQty over a package's rows gives the total that
     * scanned quantities are compared against.
     */
    internal var mLookupTSoSetCompareSoSetIds: ArrayList<LookupTSoSetCompareSoSetIdModel.Response>? = null
    internal var mLookupTSoSetCompareSoSetIdsNew: ArrayList<LookupTSoSetCompareSoSetIdModel.Response>? = null
    /**
     * Delete requests for saved rows, those with an xsysId, dropped when a package is cancelled;
     * sent with the save command and handed to the summary.
     */
    private var mTSoSetCompareProdDelete: ArrayList<CommandModel.Request.TSoSetCompareProdDelete>? = ArrayList()

    private var mBarcode: String? = null
    /**
     * Package being filled; product scans match only rows for it, and null or empty means no
     * package is open.
     */
    private var mCusPoRefBarcode: String? = null

    /**
     * Input gate, set when a scan starts being handled and cleared by continueBarcodeScan after
     * SCAN_DELAY; camera detections are ignored while it is true.
     */
    internal var isBarcodeDetector: Boolean = false
    private var cameraSource: CameraSource? = null
    private var callBackCamera: SurfaceHolder.Callback? = null

    private var barcodeDetector: BarcodeDetector? = null


    /**
     * The camera is released before the mode changes, because protectedCamera acts only while the
     * stored mode is still Camera; then the scanner mode is saved and the UI rebuilt.
     */
    private fun actionScanner() {
        protectedCamera()
        XApp.getInstance()?.salesOrderSetCompare?.modeScan = ModeScan.Scanner
        XApp.updateSalesOrderCompare()

        setCameraUI()
    }

    /**
     * Adds qtyInput to the first plan row's compare row within the open package and refuses if the
     * total would exceed the plan. The limit sums soQty over all prodPlans, while the scanned
     * total counts existing rows that match the package and the first plan's barcode, product and
     * unit. Example: plans of 6 and 4 with 8 scanned and input 1 give 9, which is at most 10, so
     * onSuccess gets (plan, 1, 9, 10). Input 3 gives 11, and onError gets (plan, 11, 10).
     */
    private fun addProd(
            prodPlans: ArrayList<LookupTSoSetCompareSoSetIdModel.Response>?,
            qtyInput: Double?,
            onSuccess: (LookupTSoSetCompareSoSetIdModel.Response?, Double?, Double, Double) -> Unit,
            onError: (LookupTSoSetCompareSoSetIdModel.Response?, Double, Double) -> Unit
    ) {
        // Only the first plan row supplies the identity of a new compare row and of the matching
        // filter.
        val prodPlan = prodPlans?.firstOrNull()
        var tCmdGrp3Prod: List<CmdGrp3Model.Response.TSoSetCompareProd>? = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.filter {
            it.cusPoBarcode == mCusPoRefBarcode
                    && it.prodBarcode  == prodPlan?.prodBarcode
                    && it.prodId  == prodPlan?.prodId
                    && it.uomId  == prodPlan?.uomId
        }

        val tSoSetCompareProdPlanQty: Double = tCmdGrp3Prod?.sumOf { it.soSetCompareQty ?: 0.0 } ?: 0.0
        val tSoSetPlanQty: Double = prodPlans?.sumOf { it.soQty ?: 0.0 } ?: 0.0
        // A null qtyInput counts as 0, so the total is just what was already scanned.
        val totalQty: Double = tSoSetCompareProdPlanQty + (qtyInput ?: 0.0)

        // Reaching the plan exactly is accepted; only going over it is rejected.
        if (totalQty <= tSoSetPlanQty) {
            val tSoSetCompareProds = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd
            if (tSoSetCompareProds == null) {
                mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd = ArrayList()
            }

            // With no matching row a new one is created; its quantity is the total, which here
            // equals the input.
            if (tCmdGrp3Prod.isNullOrEmpty()) {
                mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.add(
                        CmdGrp3Model.Response.TSoSetCompareProd().apply {
                            cusPoBarcode = prodPlan?.cusPoRefBarcode
                            prodBarcode = prodPlan?.prodBarcode
                            prodId = prodPlan?.prodId
                            prodIdXShow = "${prodPlan?.prodCode} ${prodPlan?.prodName}"
                            prodName = prodPlan?.prodName
                            soSetCompareQty = totalQty
                            soSetQty = prodPlan?.soQty
                            uomId = prodPlan?.uomId
                            uomIdXShow = prodPlan?.uomCode
                        }
                )
            } else {
                // Only the first matching row is updated, and it is set to the whole total rather
                // than incremented.
                tCmdGrp3Prod?.firstOrNull()?.apply {
                    soSetCompareQty = totalQty
                }
            }

            onSuccess(prodPlan, qtyInput, totalQty, tSoSetPlanQty)
        } else {
            onError(prodPlan, totalQty, tSoSetPlanQty)
        }
    }

    /**
     * Resets the screen to an empty new document. The scan items and headers are cleared,
     * selection returns to the set number, and mCmdGrp3Retrieve becomes a fresh template copy with
     * no rows. All per-document state, mSoSetCompareId included, is dropped, so everything
     * afterwards takes the new-document paths.
     */
    private fun clearNewUI() {
        setItemScanText(ScanType.SALES_RANGE_SUMMARY_NO, "")
        setItemScanText(ScanType.BARCODE_PACKAGING, "")
        setItemScanText(ScanType.PRODUCT, "")
        setActive(ScanType.SALES_RANGE_SUMMARY_NO.id)
        setHeaderSubText("","")

        // Cleared first, so a missing template or a failed copy leaves no old document behind.
        mCmdGrp3Retrieve  = null

        // Deep copy of mCmdGrp3 through JSON
        mCmdGrp3Retrieve = mCmdGrp3?.let {
            try {
                val gson = gsonCreate()
                // The JSON round trip keeps rows added to the working copy out of mCmdGrp3.
                gson.fromJson<CmdGrp3Model.Response>(gson.toJson(it), object : TypeToken<CmdGrp3Model.Response>() {}.type)
            } catch (e: Exception) {
                null
            }
        }

        mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd = ArrayList()
        mTSoSetCompareProdDelete  = null
        mLookupTSoSetCompareSoSetIds  = null
        mCusPoRefBarcode  = null
        mBarcode  = null
        mSoSetCompareId  = null

        // Called with defaults, so the package footer reads 0/0.
        setItemFooterText()
        setTotalFooterText()
    }

    /**
     * Saves the working document with status NEW together with the pending row deletions. On
     * response, a success dialog tagged TAG_DIALOG_INTERVAL_NEW is shown, and dismissing it
     * finishes the activity.
     */
    private fun commandNew() {
        showLoadingProgress(this, supportFragmentManager)

        SalesOrderSetCompareCommon.command(
                this,
                Status.Type.NEW,
                mCmdGrp1,
                mCmdGrp3Retrieve,
                mTSoSetCompareProdDelete,
                TAG.TAG_API_COMMAND_NEW
        ) { response ->

            val message = getString(R.string.save_completed)
            // The first returned record's document number becomes the dialog's subtitle; a null or
            // empty list gives none.
            val subMessage = response?.tSoSetCompare?.firstOrNull()?.soSetCompareNo

            AlertIntervalDialog.Builder("", message, subMessage)
                    .setImageTop(R.drawable.success)
                    .show(supportFragmentManager, TAG.TAG_DIALOG_INTERVAL_NEW)

            dismissLoadingProgress(this, supportFragmentManager)
        }
    }

    /**
     * Reopens barcode input only after SCAN_DELAY, so detections within that delay are still
     * ignored.
     */
    internal fun continueBarcodeScan() {
        countDownTimer(SCAN_DELAY, null) {
            isBarcodeDetector = false
        }
    }

    /**
     * Entry point for all barcode input, typed or from the camera. It checks the text, then
     * dispatches on the selected scan item; for example, with package selected it runs
     * scanBarcodePackaging.
     */
    internal fun getBarcode() {
        mBarcode = inputText_Barcode.text

        // Empty input only reopens the gate; no sound and no dialog.
        if (mBarcode.isNullOrEmpty()) {
            isBarcodeDetector = false
            return
        }

        // Codes longer than 50 characters get the error sound, a cleared field and an
        // invalid-barcode dialog.
        if ((mBarcode?.length ?: 0) > 50) {
            onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            isBarcodeDetector = false

            inputText_Barcode?.setText("")

            AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.invalid_barcode))
                    .show(supportFragmentManager)
            return
        }

        val barcode = inputText_Barcode?.text

        if (!barcode.isNullOrEmpty()) {
            mBarcode = barcode

            (recyclerView.adapter as? SalesOrderSetCompareScanAdapter)?.apply {
                val id = data?.firstOrNull { it.isSelected }?.id

                // With no selected item or an unknown id, nothing is dispatched.
                when (scanTypeFromId(id) ?: return) {
                    ScanType.SALES_RANGE_SUMMARY_NO -> scanSalesRangeSummaryNo()
                    ScanType.BARCODE_PACKAGING -> scanBarcodePackaging()
                    ScanType.PRODUCT -> scanProduct()
                }
            }
        }
    }
    /**
     * False when the extra is absent or the intent is null.
     */
    private fun getIsRevise(): Boolean {
        return intent?.getBooleanExtra(EXT.IS_REVISE, false) ?: false
    }

    private fun getMenuCamera(): MenuItem? {
        return mMenu?.findItem(R.id.action_camera)
    }

    private fun getMenuOther(): MenuItem? {
        return mMenu?.findItem(R.id.action_other)
    }

    private fun getMenuScanner(): MenuItem? {
        return mMenu?.findItem(R.id.action_scanner)
    }

    /**
     * Null when the intent carries no id, which marks a new document.
     */
    private fun getSoSetCompareId(): Int? {
        return intent?.getIntOrNull(EXT.SO_SET_COMPARE_ID)
    }

    /**
     * First-time load. Each call is nested in the previous one's callback, so it starts only after
     * that response has been stored. A new document ends in clearNewUI; an existing one retrieves
     * the document and looks up its set rows before setUI.
     */
    private fun initial() {
        setScanItems()
        mSoSetCompareId = getSoSetCompareId()

        progress {
            warpCmdGrp1 {
                warpCmdGrp3 {
                    if (mSoSetCompareId == null) {
                        clearNewUI()
                    } else {
                        warpCmdGrp3Retrieve {
                            lookupTSoSetCompareSoSetIds(mCmdGrp3Retrieve?.tSoSetCompare?.soSetIdXShow) {
                                setUI()
                            }
                        }
                    }
                }
            }
        }

        setCameraUI()
    }

    /**
     * Fetches planned rows using cusPoRefBarcode as the barcode filter and replaces
     * mLookupTSoSetCompareSoSetIds with them, using an empty list when the response is null. Then
     * onNext runs.
     */
    internal fun lookupTSoSetCompareSoSetIds(cusPoRefBarcode: String?, onNext: (() -> Unit)) {
        val request = LookupTSoSetCompareSoSetIdModel.Request()
        val filter = request.filter
        filter?.barcode = cusPoRefBarcode

        SalesOrderSetCompareApi().apply {
            lookupTSoSetCompareSoSetId(
                    this@SalesOrderSetCompareScanActivity,
                    request,
                    ApiAlertEvent.action(this@SalesOrderSetCompareScanActivity, TAG.TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE) { _: ServiceResponse, response: Array<LookupTSoSetCompareSoSetIdModel.Response>?, _: BaseResponseAlert?, _: BaseCmdGrp3? ->

                        mLookupTSoSetCompareSoSetIds = ArrayList(response?.toList() ?: ArrayList())

                        onNext()
                    }
            )
        }
    }

    /**
     * Merges rows returned by the package details screen into the working document. Any returned
     * row that has no compare row with the same product, barcode, package and unit is added with a
     * scanned quantity of 0. Existing rows keep their quantities.
     */
    private fun prepareLackOfDelivery(data: Intent?) {
        val tSoSetComparePackageDetails: ArrayList<SalesOrderSetComparePackageDetailsActivity.SalesOrderSetComparePackageDetails>? = data.takeIf {
            // With the extra missing, the list is null and nothing is merged; if present but
            // unreadable, it becomes empty.
            it?.extras?.get("EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_S") != null
        }?.let {
            it?.getParcelableArrayListExtra<SalesOrderSetComparePackageDetailsActivity.SalesOrderSetComparePackageDetails>("EXT_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_S") ?: ArrayList()
        }

        tSoSetComparePackageDetails?.forEach {

            val salesPackageDetails = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.firstOrNull { compareProd ->
                compareProd.prodId == it.prodId
                        && compareProd.prodBarcode == it.prodBarcode
                        && compareProd.cusPoBarcode == it.cusPoRefBarcode
                        && compareProd.uomId == it.uomId
            }

            if (salesPackageDetails == null) {
                // Nothing is added when the working document has no row list.
                mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.add(CmdGrp3Model.Response.TSoSetCompareProd().apply {
                    cusPoBarcode = it.cusPoRefBarcode
                    prodBarcode = it.prodBarcode
                    prodId = it.prodId
                    prodIdXShow = it.prodCode + " " + it.prodName
                    prodName = it.prodName
                    soSetCompareQty = 0.0
                    soSetQty = it.soSetQty
                    uomId = it.uomId
                    uomIdXShow = it.uomCode
                })
            }
        }
    }

    /**
     * Only acts in Camera mode. surfaceDestroyed is called directly so the source is stopped
     * before it is released, and the callback is detached so later surface events do not reach the
     * released source.
     */
    private fun protectedCamera() {
        val currentMode = XApp.getInstance()?.salesOrderSetCompare?.modeScan

        if (currentMode == ModeScan.Camera) {
            callBackCamera?.surfaceDestroyed(cameraView.holder)
            cameraSource?.release()
            cameraSource = null
            cameraView.holder.removeCallback(callBackCamera)
        }
    }

    /**
     * Drops every compare row of one package. Rows with an xsysId are queued as delete requests
     * first, then all of them are removed locally, and the screen returns to package selection
     * with cleared texts and footers.
     */
    private fun removeCusPoRefBarcodeItems(cusPoRefBarcode: String){

        mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.filter { it.cusPoBarcode == cusPoRefBarcode }?.forEach {
            if (it.xsysId != null){
                mTSoSetCompareProdDelete?.add(CommandModel.Request.TSoSetCompareProdDelete().apply {
                    xsysId = it.xsysId
                })
            }
        }

        // removeAll gets a filtered copy, so the list is not changed while it is being iterated.
        mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.removeAll(
                mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.filter { it.cusPoBarcode == cusPoRefBarcode } ?: ArrayList()
        )

        setItemScanText(ScanType.BARCODE_PACKAGING, "")
        setItemScanText(ScanType.PRODUCT, "")
        setHeaderSubText("", "")

        mCusPoRefBarcode  = null
        mBarcode  = null

        setItemFooterText()
        setTotalFooterText()
        // Runs last, after mCusPoRefBarcode is cleared, so setActive does not start the package
        // completeness check.
        setActive(ScanType.BARCODE_PACKAGING.id)
    }

    /**
     * Opens a package from the loaded set. The code must equal some planned row's cusPoRefBarcode,
     * and the package is opened only while its scanned total differs from its planned total.
     * Example: plans of 6 and 4 with 10 already scanned give the complete message, and selection
     * stays on package; with 7 scanned the package becomes current and selection moves to product.
     */
    private fun scanBarcodePackaging() {

        // Before a set is loaded, a scan is refused with only the error sound.
        if (mLookupTSoSetCompareSoSetIds.isNullOrEmpty()) {
            onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            continueBarcodeScan()
            inputText_Barcode?.setText("")
            return
        }

        val tSoSetCompareSoSetId = mLookupTSoSetCompareSoSetIds?.filter {
            // The null check stops a null mBarcode from matching rows that have no package
            // barcode.
            it.cusPoRefBarcode != null
                    && it.cusPoRefBarcode == mBarcode
        }

        if (tSoSetCompareSoSetId.isNullOrEmpty()) {

            AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.barcode_packaging_not_found))
                    .show(supportFragmentManager)

            onAlertSoundScanBarcodeError(this, isBarcodeDetector)
        } else {
            mCusPoRefBarcode = tSoSetCompareSoSetId.firstOrNull()?.cusPoRefBarcode
            val lookupPlanQty = mLookupTSoSetCompareSoSetIds?.filter { it.cusPoRefBarcode == mCusPoRefBarcode }?.sumOf { it.soQty ?: 0.0 } ?: 0.0
            val currentPlanQty = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.filter { it.cusPoBarcode == mCusPoRefBarcode }?.sumOf { it.soSetCompareQty ?: 0.0 } ?: 0.0

            if (lookupPlanQty != currentPlanQty) {
                setItemScanText(ScanType.BARCODE_PACKAGING, mCusPoRefBarcode)
                setHeaderSubText(mCusPoRefBarcode, "")
                setNextActive()
                onAlertSoundScanBarcodeSuccess(this, isBarcodeDetector)
            } else {
                AlertIntervalDialog.Builder("", getString(R.string.complete_product_scanned))
                        .show(supportFragmentManager)

                setItemScanText(ScanType.BARCODE_PACKAGING, "")
                setActive(ScanType.BARCODE_PACKAGING.id)

                mCusPoRefBarcode = null
                onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            }
        }
        // Every outcome reopens the gate after the delay and clears the field.
        continueBarcodeScan()
        inputText_Barcode?.setText("")
    }

    /**
     * Records one product scan in the open package. The quantity comes from the incrementer, or 1
     * when it is empty or not a number, and addProd enforces the plan limit. On success, a package
     * whose scanned total now equals its plan is closed and selection returns to package;
     * otherwise the product and the input quantity are shown. On overflow, a dialog shows the
     * attempted total against the plan.
     */
    private fun scanProduct() {
        // Needs both a loaded set and an open package; otherwise only the error sound plays.
        if (mLookupTSoSetCompareSoSetIds.isNullOrEmpty() || mCusPoRefBarcode.isNullOrEmpty()) {
            onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            continueBarcodeScan()
            inputText_Barcode?.setText("")
            return
        }

        val qtyInput = inputIncrement?.text?.toDoubleOrNull() ?: 1.0

        val product = mLookupTSoSetCompareSoSetIds?.filter {
            // All planned rows of the open package with this product barcode go to addProd, which
            // sums their soQty as the limit.
            it.cusPoRefBarcode == mCusPoRefBarcode
                    && it.prodBarcode == mBarcode
        }

        if (product.isNullOrEmpty()) {
            AlertIntervalDialog.Builder()
                    .setMessage(getString(R.string.product_not_found))
                    .show(supportFragmentManager)

            onAlertSoundScanBarcodeError(this, isBarcodeDetector)
        } else {

            addProd(ArrayList(product), qtyInput, { prodPlan, prodInput, totalQty, planQty ->

                val lookupPlanQty = mLookupTSoSetCompareSoSetIds?.filter { it.cusPoRefBarcode == mCusPoRefBarcode }?.sumOf { it.soQty ?: 0.0 } ?: 0.0
                val currentPlanQty = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.filter { it.cusPoBarcode == mCusPoRefBarcode }?.sumOf { it.soSetCompareQty ?: 0.0 } ?: 0.0

                // Example: with a package plan of 10, reaching 10 closes the package, while 9
                // leaves it open for more scans.
                if (lookupPlanQty == currentPlanQty) {
                    AlertIntervalDialog.Builder("", getString(R.string.complete_product_scanned))
                            .show(supportFragmentManager)

                    setItemScanText(ScanType.BARCODE_PACKAGING, "")
                    setItemScanText(ScanType.PRODUCT, "")
                    setActive(ScanType.BARCODE_PACKAGING.id)

                    // Called with defaults, so the package footer resets to 0/0 for the next
                    // package.
                    setItemFooterText()

                    mCusPoRefBarcode = null
                } else {
                    setItemScanText(ScanType.PRODUCT, prodPlan?.prodName)
                    setHeaderSubText(
                            "${prodPlan?.prodName} (${prodPlan?.uomCode})",
                            "${getString(R.string.qty)} ${getString(R.string.colon)} ${try {
                                DecimalFormat("#,###.##").apply {
                                    roundingMode = RoundingMode.HALF_UP
                                }.format(prodInput)
                            } catch (ex: Exception) {
                                ""
                            }}"
                    )

                    setNextActive()
                    // Shows this product's scanned total against its plan, e.g. 9/10 pcs.
                    setItemFooterText(totalQty, planQty)
                }

                setTotalFooterText()

                onAlertSoundScanBarcodeSuccess(this, isBarcodeDetector)
                // Cleared after each accepted scan, so the next scan counts 1 unless a new
                // quantity is typed.
                inputIncrement.setText("")
            }, { prodPlan, totalQty, planQty ->
                val fronStr = "${prodPlan?.prodName}(${prodPlan?.uomCode}) "
                val qty = try {
                    DecimalFormat("#,###.##").apply {
                        roundingMode = RoundingMode.HALF_UP
                    }.format(totalQty)
                } catch (ex: Exception) {
                    ""
                }
                val planQtyStr = "${getString(R.string.slash)}${try {
                    DecimalFormat("#,###.##").apply {
                        roundingMode = RoundingMode.HALF_UP
                    }.format(planQty)
                } catch (ex: Exception) {
                    ""
                }}"
                // Only the attempted total is coloured. The span starts at the end of the name
                // part and covers qty's length, so in "A(B) 11/10" just "11" is highlighted.
                val spannable = SpannableStringBuilder(fronStr + qty + planQtyStr)
                spannable.setSpan(ForegroundColorSpan(getColor(ColorsTheme.COLOR13)), fronStr.length, fronStr.length + qty.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                AlertDialog.Builder(getString(R.string.product_quantity_is_incorrect), spannable)
                        .show(supportFragmentManager)

                onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            })
        }

        continueBarcodeScan()
        inputText_Barcode?.setText("")
    }

    /**
     * ScanSalesRangeSummaryNoAction looks the set up: an unknown one is refused with its message,
     * the same one moves on, and the result is held in mLookupTSoSetCompareSoSetIdsNew until it is
     * accepted. It replaces the current set at once only when no products have been scanned.
     * Otherwise the left button of TAG_DIALOG_DELETE_NEW_SO_SET must confirm it.
     */
    private fun scanSalesRangeSummaryNo() {
        val request = LookupTSoSetCompareSoSetIdModel.Request()
        val filter = request.filter
        filter?.barcode = mBarcode

        // A connection-lost retry on TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID comes back here and
        // reuses the stored mBarcode.
        progress(ScanSalesRangeSummaryNoAction(this, request))
    }

    /**
     * Maps an item id back to its ScanType, or null for a null or unknown id; for example, 1 gives
     * BARCODE_PACKAGING.
     */
    private fun scanTypeFromId(id: Int?): ScanType? {
        return id?.let {
            ScanType.values().associateBy { enum -> enum.id }[it]
        }
    }

    /**
     * Selects the item with the given id, clears any other selection and refreshes the list.
     * Selecting package while a package is still open runs the completeness check, which shows a
     * dialog if its scanned total differs from the plan.
     */
    private fun setActive(id: Int?) {

        mItemsScan?.forEach {
            if (it.isSelected) {
                it.isSelected = false
            }
        }

        mItemsScan?.find { it.id == id }?.apply {
            isSelected = true
        }

        setScanItemsAdapter()

        when (id) {
            ScanType.BARCODE_PACKAGING.id -> {
                if (!mCusPoRefBarcode.isNullOrEmpty()) {
                    startSalesOrderSetComparePackageDetails()
                }
            }
        }
    }

    /**
     * Applies the stored scan mode. Camera mode hides the header, shows the preview and rebuilds
     * the detector and camera source; scanner mode hides the preview and shows the header. The
     * menu offers switching to the other mode only when useSwitchModeScan is true.
     */
    private fun setCameraUI() {
        val currentMode = XApp.getInstance()?.salesOrderSetCompare?.modeScan

        if (currentMode == ModeScan.Camera) {
            frameLayout.visibility = View.VISIBLE
            constraint_Header.visibility = View.GONE

            cameraView_line.visibility = View.VISIBLE
            cameraView.visibility = View.VISIBLE

            if (XApp.getInstance()?.salesOrderSetCompare?.useSwitchModeScan == true) {
                getMenuCamera()?.isVisible = false
                getMenuScanner()?.isVisible = true
            } else {
                getMenuCamera()?.isVisible = false
                getMenuScanner()?.isVisible = false
            }

            // A new detector and camera source are built on every call in camera mode, after the
            // previous source is released.
            cameraView.holder.removeCallback(callBackCamera)
            // Released first, because this method runs again from onResume and from dialog
            // buttons, and each run builds a new source.
            cameraSource?.release()

            barcodeDetector = BarcodeDetector.Builder(this)
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build()

            cameraSource = CameraSource.Builder(this, barcodeDetector)
                    .setRequestedPreviewSize(1280, 640)
                    .setAutoFocusEnabled(true)
                    .build()

            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {}
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    cameraSource?.stop()
                }
            }

            cameraView.holder.addCallback(callBackCamera)

            // This inline processor feeds camera codes into the same path as typed input: the
            // first code is put in the field and getBarcode runs on the UI thread.
            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                override fun release() {}

                override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                    val barcodes = detections.detectedItems
                    // Checking and setting the flag here drops further detections until
                    // continueBarcodeScan clears it.
                    if (!isBarcodeDetector && barcodes.size() > 0) {
                        isBarcodeDetector = true

                        runOnUiThread {
                            inputText_Barcode.setText(barcodes.valueAt(0).displayValue)
                            getBarcode()
                        }
                    }
                }
            })

            // The start waits SCAN_DELAY and happens only if camera permission is already granted.
            Handler().postDelayed({
                try {
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource?.start(cameraView.holder)
                    }
                } catch (e: IOException) {
                    // If starting fails, the screen falls back to scanner mode and shows the
                    // camera error.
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
            }, SCAN_DELAY)

        } else {
            frameLayout.visibility = View.GONE
            constraint_Header.visibility = View.VISIBLE

            cameraView.visibility = View.GONE
            cameraView_line.visibility = View.GONE

            if (XApp.getInstance()?.salesOrderSetCompare?.useSwitchModeScan == true) {
                getMenuCamera()?.isVisible = true
                getMenuScanner()?.isVisible = false
            } else {
                getMenuCamera()?.isVisible = false
                getMenuScanner()?.isVisible = false
            }
        }
    }

    /**
     * Posting the scroll lets it run after the list has applied the latest data.
     */
    private fun setFocusSelected() {
        mItemsScan?.indexOfFirst { it.isSelected }?.let {
            recyclerView?.post {
                recyclerView?.scrollToPosition(it)
            }
        }
    }

    /**
     * Two pairs of views, header and sub-header, and product name and quantity, get the same
     * texts; the second line of each pair is hidden when empty.
     */
    private fun setHeaderSubText(header: String?, sub: String?) {
        textView_Header?.text = header
        textView_SubHeader?.text = sub
        textView_SubHeader?.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
        textView_ProductName?.text = header
        textView_Qty?.text = sub
        textView_Qty?.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Shows the open package's scanned quantity against its plan; with no arguments it reads 0/0.
     * Example: 9.0 and 10.0 give "9/10 pcs", and 1234.5 formats as "1,234.5".
     */
    private fun setItemFooterText(qtyTotal: Double? = 0.0, qtyPlan: Double? = 0.0) {
        val unit = getString(R.string.pcs)
        // The initializer still sees the parameter, not this local. A null value makes
        // DecimalFormat.format throw, and the catch turns that into empty text.
        val qtyTotal = try {
            DecimalFormat("#,###.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(qtyTotal)
        } catch (ex: Exception) {
            ""
        }
        val qtyPlan = try {
            DecimalFormat("#,###.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(qtyPlan)
        } catch (ex: Exception) {
            ""
        }
        textView_TotalPcs?.text = "$qtyTotal${getString(R.string.slash)}$qtyPlan $unit"
    }

    /**
     * Sets the text of one item and refreshes the whole list.
     */
    private fun setItemScanText(scanType: ScanType, text: String?) {
        mItemsScan?.firstOrNull { it.id == scanType.id }?.text = text

        setScanItemsAdapter()
    }

    /**
     * Moves selection to the next item at or after the current one that is neither selected nor
     * read-only. Example: with package selected at index 1, product at index 2 is chosen if it is
     * editable; if none qualifies, the selection stays.
     */
    internal fun setNextActive() {
        val selected = mItemsScan?.firstOrNull { it.isSelected } ?: return
        val start = mItemsScan?.indexOf(selected) ?: return

        for (i in start until (mItemsScan?.size ?: 0)) {
            val item = mItemsScan?.getOrNull(i)
            if (item != null && item.isSelected.not() && item.isReadOnly.not()) {
                setActive(mItemsScan?.getOrNull(i)?.id)
                setFocusSelected()

                return
            }
        }
    }

    /**
     * Rebuilds the three items in ScanType id order, with the set number selected.
     */
    private fun setScanItems() {
        mItemsScan?.clear()

        mItemsScan?.add(SalesOrderSetCompareScanModel().apply {
            id = ScanType.SALES_RANGE_SUMMARY_NO.id
            title = getString(R.string.sales_range_summary_no)
            isSelected = true
        })

        mItemsScan?.add(SalesOrderSetCompareScanModel().apply {
            id = ScanType.BARCODE_PACKAGING.id
            title = getString(R.string.barcode_packaging)
        })

        mItemsScan?.add(SalesOrderSetCompareScanModel().apply {
            id = ScanType.PRODUCT.id
            title = getString(R.string.product)
        })

        setScanItemsAdapter()
    }

    /**
     * Creates the adapter on first use; later calls swap in mItemsScan and redraw everything. That
     * matters after onRestoreInstanceState replaces the list object.
     */
    private fun setScanItemsAdapter() {
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)

            recyclerView.adapter = SalesOrderSetCompareScanAdapter(mItemsScan).apply {
                // Tapping an item goes through setActive, so it also triggers the package check.
                setOnItemClickListener { _, item ->
                    setActive(item?.id)
                }
            }
        } else {
            (recyclerView.adapter as? SalesOrderSetCompareScanAdapter)?.apply {
                data = mItemsScan
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Applies the first lookup row's set to the item text, the header and the working document,
     * then advances the selection. With an empty lookup, null is written to all of them.
     */
    internal fun setSoSetCompareSoSet() {
        val soSet = mLookupTSoSetCompareSoSetIds?.firstOrNull()?.soSetIdXShow

        setItemScanText(ScanType.SALES_RANGE_SUMMARY_NO, soSet)
        setHeaderSubText(soSet, "")

        setNextActive()

        mCmdGrp3Retrieve?.tSoSetCompare?.apply {
            soSetIdXShow = soSet
            soSetId = mLookupTSoSetCompareSoSetIds?.firstOrNull()?.soSetId
        }
    }

    /**
     * Shown only for a new document, judged by the intent extra rather than mSoSetCompareId.
     */
    private fun setStatusButtonUI() {
        getMenuOther()?.isVisible = getSoSetCompareId() == null
    }

    /**
     * Summarises the whole document: the number of distinct product barcodes and the sum of
     * scanned quantities. Example: rows with barcodes A, A and B holding 2, 3 and 5 give 2 list
     * and 10 pcs; rows with a null barcode count as one group.
     */
    private fun setTotalFooterText() {
        val tSoSetCompare = mCmdGrp3Retrieve?.tSoSetCompare

        val unit = getString(R.string.pcs)
        val totalListQty = tSoSetCompare?.tSoSetCompareProd?.groupBy { it.prodBarcode }?.size ?: 0
        val totalQty = tSoSetCompare?.tSoSetCompareProd?.sumOf { it.soSetCompareQty ?: 0.0 }

        val totalListQtyStr = try {
            DecimalFormat("#,###.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(totalListQty)
        } catch (ex: Exception) {
            ""
        }

        // With no row list totalQty is null, which format rejects, so the total shows as empty
        // text.
        val totalQtyStr = try {
            DecimalFormat("#,###.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(totalQty)
        } catch (ex: Exception) {
            ""
        }

        textView_TotalItem?.text = "${getString(R.string.all)} ${getString(R.string.colon)} $totalListQtyStr ${getString(R.string.list)} $totalQtyStr $unit"
    }

    /**
     * Refreshes the screen after data arrives. A saved document shows its set and advances past
     * the set item; the footers are recomputed.
     */
    internal fun setUI() {
        val tSoSetCompare = mCmdGrp3Retrieve?.tSoSetCompare

        if (tSoSetCompare?.soSetCompareId != null) {
            setItemScanText(ScanType.SALES_RANGE_SUMMARY_NO, tSoSetCompare.soSetIdXShow)
            setNextActive()
        }

        setFocusSelected()
        setItemFooterText()
        setTotalFooterText()
    }

    /**
     * Wires the ways input enters. The button inside the field and Enter or search both submit
     * through getBarcode, and the OK card runs the package check in next mode before opening the
     * summary.
     */
    private fun setWidgetEvent() {
        inputText_Barcode?.setOnXButtonRightInsideClickListener {
            getBarcode()
        }

        inputText_Barcode.setOnXEditorActionListener { _, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMESearch()) {
                getBarcode()
            }

            // Returning true consumes every editor action, not only the submitting ones.
            true
        }

        materialCardView_Button_OK?.setOnClickListener {
            startSalesOrderSetComparePackageDetails(true) {
                startSalesOrderSetCompareSummary()
            }
        }
    }

    /**
     * Non-next variant used by setActive; a complete package needs no further step.
     */
    private fun startSalesOrderSetComparePackageDetails() {
        startSalesOrderSetComparePackageDetails(false) {}
    }

    /**
     * Checks the open package before moving on. With no open package, or with the scanned total
     * equal to the plan, onSuccess runs at once. Otherwise a non-cancelable dialog names the
     * package and offers continue or view details, the tag records isNext, and onSuccess is not
     * called. Example: plan 10 and scanned 7 shows the dialog.
     */
    internal fun startSalesOrderSetComparePackageDetails(isNext: Boolean, onSuccess: () -> Unit) {
        if (mCusPoRefBarcode.isNullOrEmpty()) {
            onSuccess()
            return
        }

        val tSoSetCompareProdCurrent: List<CmdGrp3Model.Response.TSoSetCompareProd> = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.filter {
            it.cusPoBarcode == mCusPoRefBarcode
        } ?: ArrayList()

        val tSoSetCompareSoSet: List<LookupTSoSetCompareSoSetIdModel.Response> = mLookupTSoSetCompareSoSetIds?.filter {
            it.cusPoRefBarcode == mCusPoRefBarcode
        } ?: ArrayList()

        val qtyTotal = tSoSetCompareSoSet.sumOf { (it.soQty ?: 0.0) }
        val qtyTotalCurrent = tSoSetCompareProdCurrent.sumOf { (it.soSetCompareQty ?: 0.0) }

        if (qtyTotal == qtyTotalCurrent) {
            onSuccess()
        } else {
            val frontStr = mCusPoRefBarcode ?: ""
            val endStr = "${getString(R.string.product_item_not_complete)}"
            val messageMaker = SpannableStringBuilder("$frontStr\n$endStr")
            // Only the package barcode before the newline is coloured.
            messageMaker.setSpan(ForegroundColorSpan(getColor(ColorsTheme.COLOR15)), 0, frontStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            AlertDialog2.Builder("",
                                 messageMaker,
                                 getString(R.string.continue_text),
                                 getString(R.string.view_details)
            )
                    .setIsCancelable(false)
                    .show(supportFragmentManager, if (isNext) TAG.TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT else TAG.TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE)
            // The camera is released while the dialog is up; both dialog buttons call setCameraUI
            // to start it again.
            protectedCamera()
        }
    }

    /**
     * Hands the full working state to the summary; on return, onActivityResult replaces
     * mCmdGrp3Retrieve and the delete list with its result.
     */
    internal fun startSalesOrderSetCompareSummary() {

        val intent =  SalesOrderSetCompareSummaryActivity.newInstance(
                this,
                mCmdGrp1,
                mCmdGrp3,
                mCmdGrp3Retrieve,
                mTSoSetCompareProdDelete,
                mLookupTSoSetCompareSoSetIds,
                controlSession
        )
        start(intent, this, REQ.REQ_SALES_ORDER_SET_COMPARE_SUMMARY)
    }

    /**
     * Blocks saving only when the row list exists and is empty; a null list passes.
     */
    private fun validateRequireFieldOnNext(): Boolean {
        val tSoSetComparePack: List<CmdGrp3Model.Response.TSoSetCompareProd>? = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd
        if (tSoSetComparePack != null && tSoSetComparePack.isEmpty()) {
            AlertIntervalDialog.Builder("", getString(R.string.please_specify_product))
                    .show(supportFragmentManager)

            return false
        }

        return true
    }

    /**
     * Each warp method stores its response in its field before calling onNext, so nested callbacks
     * can read the value.
     */
    internal fun warpCmdGrp1(onNext: (() -> Unit)) {
        SalesOrderSetCompareCommon.cmdGrp1(this, TAG.TAG_API_CMD_GRP_1) { response ->
            mCmdGrp1 = response
            onNext()
        }
    }

    internal fun warpCmdGrp3(onNext: (() -> Unit)) {
        SalesOrderSetCompareCommon.cmdGrp3(this, TAG.TAG_API_CMD_GRP_3) { response ->
            mCmdGrp3 = response
            onNext()
        }
    }

    /**
     * Sends mSoSetCompareId, so that field must be set before this runs.
     */
    internal fun warpCmdGrp3Retrieve(onNext: (() -> Unit)) {
        SalesOrderSetCompareCommon.cmdGrp3Retrieve(
                this,
                mSoSetCompareId,
                controlSession,
                TAG.TAG_API_CMD_GRP_3_RETRIEVE
        ) { response ->
            mCmdGrp3Retrieve = response
            onNext()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // From package details: cancel drops the package's rows, lack of delivery merges
                // the returned rows and closes the package, and back returns to product selection.
                REQ.REQ_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS -> {
                    val isCancel = data?.getBooleanOrNull("EXT_IS_CANCEL")
                    val isLackOfDelivery = data?.getBooleanOrNull("EXT_IS_LACK_OF_DELIVERY")
                    val isBack = data?.getBooleanOrNull("EXT_IS_BACK")
                    val isNext = data?.getBooleanOrNull("EXT_IS_NEXT")

                    if (isCancel == true) {

                        val cusPoRefBarcode = data!!.getStringExtra("EXT_CUS_PO_REF_BARCODE")

                        removeCusPoRefBarcodeItems(cusPoRefBarcode)

                        return
                    }

                    if (isLackOfDelivery == true) {
                        prepareLackOfDelivery(data)

                        setItemScanText(ScanType.BARCODE_PACKAGING, "")
                        setItemScanText(ScanType.PRODUCT, "")
                        setHeaderSubText("", "")

                        mCusPoRefBarcode = null
                        mBarcode = null

                        setItemFooterText()
                        setTotalFooterText()
                        // mCusPoRefBarcode is already cleared, so selecting package does not start
                        // the completeness check again.
                        setActive(ScanType.BARCODE_PACKAGING.id)

                        // In next mode the summary opens once the merge is done.
                        if (isNext == true) {
                            startSalesOrderSetCompareSummary()

                            return
                        }
                    } else if (isBack == true) {
                        setActive(ScanType.PRODUCT.id)
                    }
                }

                REQ.REQ_SALES_ORDER_SET_COMPARE_SUMMARY -> {
                    // The summary result replaces the working document and delete list outright; a
                    // missing delete extra leaves the list null.
                    mCmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")

                    mTSoSetCompareProdDelete = data.takeIf { it?.extras?.get("EXT_T_SO_SET_COMPARE_PROD_DELETE")  != null }?.let {
                        it?.getParcelableArrayListExtra<CommandModel.Request.TSoSetCompareProdDelete>("EXT_T_SO_SET_COMPARE_PROD_DELETE") ?: ArrayList()
                    }

                    // The header and footers are reset only when the document comes back with no
                    // rows.
                    if (mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd.isNullOrEmpty()) {
                        setItemFooterText()
                        setTotalFooterText()
                        setHeaderSubText("", "")
                    }
                }
            }
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag) {
            // OK: scanned rows are dropped and the pending set becomes current. Package
            // selection restarts with an empty barcode.
            TAG.TAG_DIALOG_DELETE_NEW_SO_SET -> {

                mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.clear()
                mLookupTSoSetCompareSoSetIds = mLookupTSoSetCompareSoSetIdsNew
                mCusPoRefBarcode = ""

                setSoSetCompareSoSet()
                setItemScanText(ScanType.BARCODE_PACKAGING, "")
                setItemScanText(ScanType.PRODUCT, "")
                setTotalFooterText()
                setItemFooterText()
            }

            // Not save: the working document goes to Session.clear and the screen closes with
            // RESULT_OK without saving.
            TAG.TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                Session(this).clear(mCmdGrp3Retrieve)
                setResult(RESULT_OK)
                finish()
            }

            // Continue: the package stays open, product is selected again for more scans, and the
            // camera released for the dialog is restarted.
            TAG.TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT,
            TAG.TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE -> {
                setItemScanText(ScanType.PRODUCT, "")
                setActive(ScanType.PRODUCT.id)

                setCameraUI()
            }

        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag) {
            TAG.TAG_DIALOG_DELETE_NEW_SO_SET -> {
                // Declining the new set returns selection to product if a package is open, and to
                // package otherwise.
                setActive((if (mCusPoRefBarcode.isNullOrEmpty()) ScanType.BARCODE_PACKAGING else ScanType.PRODUCT).id)
            }

            TAG.TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE -> {
                // Save only with at least one row; on success the interval dialog's dismissal
                // finishes the screen.
                if (validateRequireFieldOnNext()) {
                    commandNew()
                }
            }

            TAG.TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT,
            TAG.TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE -> {

                // View details: copies of the open package's compare rows and planned rows go to
                // the details screen, with the last flag true only for the next-mode tag.
                val tSoSetCompareProdCurrent: List<CmdGrp3Model.Response.TSoSetCompareProd> = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd?.filter {
                    it.cusPoBarcode == mCusPoRefBarcode
                } ?: ArrayList()

                val tSoSetCompareSoSetCurrent: List<LookupTSoSetCompareSoSetIdModel.Response> = mLookupTSoSetCompareSoSetIds?.filter {
                    it.cusPoRefBarcode == mCusPoRefBarcode
                } ?: ArrayList()

                start(
                        SalesOrderSetComparePackageDetailsActivity.newInstance(
                                this,
                                ArrayList(tSoSetCompareProdCurrent),
                                ArrayList(tSoSetCompareSoSetCurrent),
                                true,
                                false,
                                tag == TAG.TAG_DIALOG_PRODUCT_ITEM_NOT_COMPLETE_IS_NEXT
                        ),
                        this,
                        REQ.REQ_SALES_ORDER_SET_COMPARE_PACKAGE_DETAILS
                )

                setCameraUI()
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag) {
            TAG.TAG_DIALOG_INTERVAL_NEW -> {
                // Dismissing the save success dialog closes the screen.
                finish()
            }
        }
    }
    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // After an alert error the gate reopens and the field is cleared, so scanning can go on.
        continueBarcodeScan()
        inputText_Barcode.setText("")
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // Declining to retry any load step leaves the screen without data, so it finishes.
        when (tag) {
            TAG.TAG_API_CMD_GRP_3_RETRIEVE,
            TAG.TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE,
            TAG.TAG_API_CMD_GRP_1,
            TAG.TAG_API_CMD_GRP_3 -> finish()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        // Retry repeats the failed step and every step after it in the load chain.
        when (tag) {
            TAG.TAG_API_CMD_GRP_3_RETRIEVE -> progress {
                warpCmdGrp3Retrieve {
                    lookupTSoSetCompareSoSetIds(mCmdGrp3Retrieve?.tSoSetCompare?.soSetIdXShow) {
                        setUI()
                    }
                }
            }
            TAG.TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE -> progress {
                lookupTSoSetCompareSoSetIds(mCmdGrp3Retrieve?.tSoSetCompare?.soSetIdXShow) {
                    setUI()
                }
            }
            TAG.TAG_API_CMD_GRP_1 -> progress {
                warpCmdGrp1 {
                    warpCmdGrp3 {
                        if (mSoSetCompareId == null) {
                            clearNewUI()
                        } else {
                            warpCmdGrp3Retrieve {
                                lookupTSoSetCompareSoSetIds(mCmdGrp3Retrieve?.tSoSetCompare?.soSetIdXShow) {
                                    setUI()
                                }
                            }
                        }
                    }
                }
            }
            TAG.TAG_API_CMD_GRP_3 -> progress {
                warpCmdGrp3 {
                    if (mSoSetCompareId == null) {
                        clearNewUI()
                    } else {
                        warpCmdGrp3Retrieve {
                            lookupTSoSetCompareSoSetIds(mCmdGrp3Retrieve?.tSoSetCompare?.soSetIdXShow) {
                                setUI()
                            }
                        }
                    }
                }
            }
            // A set lookup retry reruns the scan with the stored mBarcode.
            TAG.TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID -> scanSalesRangeSummaryNo()
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)

        // Dismissing an error from any load step closes the screen.
        when (tag) {
            TAG.TAG_API_CMD_GRP_3_RETRIEVE,
            TAG.TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID_RETRIEVE,
            TAG.TAG_API_CMD_GRP_1,
            TAG.TAG_API_CMD_GRP_3 -> finish()
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // Same recovery as an alert error: reopen input and clear the field.
        continueBarcodeScan()
        inputText_Barcode.setText("")
    }



    /**
     * A new document with rows asks whether to save. An existing document clears its session and
     * leaves. A new document with no rows leaves directly.
     */
    override fun onBackPressed() {
        val tSoSetCompareProdCurrent: List<CmdGrp3Model.Response.TSoSetCompareProd>? = mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd
        if (mSoSetCompareId != null || !tSoSetCompareProdCurrent.isNullOrEmpty()) {
            if (mSoSetCompareId == null) {
                AlertDialog2.Builder(getString(R.string.data_change),
                                     getString(R.string.question_confirm_save),
                                     getString(R.string.not_save),
                                     getString(R.string.save),
                                     true
                )
                        .show(supportFragmentManager, TAG.TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE)

                return
            } else {
                Session(this).clear(mCmdGrp3Retrieve)
            }
        }

        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_order_set_compare_scan)

        setDefaultToolbar(getString(R.string.pack_the_product))

        setWidgetEvent()

        // Loading runs only on a fresh start; after recreation the fields come from
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            initial()
        }

        inputText_Barcode?.requestFocus()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_sales_order_set_compare_scan, menu)

        // mMenu is kept so setCameraUI and setStatusButtonUI can toggle items later; until then,
        // their lookups find nothing.
        mMenu = menu
        setStatusButtonUI()
        if (XApp.getInstance()?.salesOrderSetCompare?.useSwitchModeScan == true) {
            val currentModeIsCamera = XApp.getInstance()?.salesOrderSetCompare?.modeScan == ModeScan.Camera

            getMenuCamera()?.isVisible = !currentModeIsCamera
            getMenuScanner()?.isVisible = currentModeIsCamera
        } else {
            getMenuCamera()?.isVisible = false
            getMenuScanner()?.isVisible = false
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // A revise screen goes back to its caller unless the result asks for a new document; in
        // every other case the screen resets to a new document.
        if (data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") != true && getIsRevise()) {
            setResult(RESULT_OK)
            finish()
        }else {
            clearNewUI()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                actionScanner()
            }
            R.id.action_camera -> {
                XApp.getInstance()?.salesOrderSetCompare?.modeScan = ModeScan.Camera
                XApp.updateSalesOrderCompare()

                setCameraUI()
            }
            // The listing receives the current configuration and template.
            R.id.action_listing -> {
                start(SalesOrderSetCompareListingActivity.newInstance(this, mCmdGrp1, mCmdGrp3), this, REQ.REQ_SALES_ORDER_SET_COMPARE_LISTING)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Releases the camera and turns the scan sound back on while paused; onResume does the
     * reverse.
     */
    override fun onPause() {
        super.onPause()

        enableSoundOfScanQrCode(this)

        protectedCamera()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Keys match the literals written in onSaveInstanceState; a missing delete list becomes
        // empty, while missing lookups stay null.
        mItemsScan = savedInstanceState?.getParcelableArrayList("SS_ITEMS_SCAN")
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mTSoSetCompareProdDelete = savedInstanceState.takeIf { it?.get("SS_T_SO_SET_COMPARE_PROD_DELETE") != null }?.getParcelableArrayList("SS_T_SO_SET_COMPARE_PROD_DELETE") ?: ArrayList()
        mLookupTSoSetCompareSoSetIds = savedInstanceState.takeIf { it?.get("SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS") != null }?.getParcelableArrayList("SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS")
        mLookupTSoSetCompareSoSetIdsNew = savedInstanceState.takeIf { it?.get("SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS_NEW") != null }?.getParcelableArrayList("SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS_NEW")
        mBarcode = savedInstanceState?.getString("SS_BARCODE")
        mCusPoRefBarcode = savedInstanceState?.getString("SS_CUS_PO_REF_BARCODE")
        // The id is saved only when it is not null, so containsKey separates a saved document from
        // a new one.
        mSoSetCompareId = savedInstanceState?.takeIf { it.containsKey("SS_SO_SET_COMPARE_ID") }?.getInt("SS_SO_SET_COMPARE_ID")

        // Rebinds the adapter to the restored item list.
        setScanItemsAdapter()
    }

    override fun onResume() {
        super.onResume()

        disableSoundOfScanQrCode(this)

        // In camera mode every resume builds a new detector and camera source.
        setCameraUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // isBarcodeDetector and the camera objects are not saved and start from their defaults
        // after recreation.
        outState.putParcelableArrayList("SS_ITEMS_SCAN", mItemsScan)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_T_SO_SET_COMPARE_PROD_DELETE", mTSoSetCompareProdDelete)
        outState.putParcelableArrayList("SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS", mLookupTSoSetCompareSoSetIds)
        outState.putParcelableArrayList("SS_LOOKUP_T_SO_SET_COMPARE_SO_SET_IDS_NEW", mLookupTSoSetCompareSoSetIdsNew)
        outState.putString("SS_BARCODE", mBarcode)
        outState.putString("SS_CUS_PO_REF_BARCODE", mCusPoRefBarcode)
        mSoSetCompareId?.let { outState.putInt("SS_SO_SET_COMPARE_ID", it) }
    }
}
