/*
 * A fragment screen that looks up products by barcode and records a counted quantity for each one
 * in the shared TransferConsignProductCountModel. A barcode arrives from the text field (typed,
 * hardware Enter or IME Done), from the field's inside button, or from the camera detector, and
 * every path ends in scanBarcode. scanBarcode builds a lookup request from the model's transfer
 * fields and calls the prodId API. On a hit it stores the product with its quantity, updates the
 * header and list, and clears the inputs. The isBarcodeDetector flag gates camera detections: it
 * is raised when a lookup starts and lowered SCAN_DELAY after it ends. The menu switches between
 * scanner mode and camera mode, and the chosen mode is saved into XApp settings.
 */
package brivitia.transferconsignproductcount.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.fragment.BaseFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.adapter.TransferConsignProductCountScanAdapter
import brivitia.transferconsignproductcount.dao.ItemScanDao
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferconsignproductcountapi.api.TransferConsignProductCountApi
import brivitia.transferconsignproductcountapi.dao.ProdIdDao
import brivitia.transferconsignproductcountapi.model.RequestApiModel

/**
 * Camera objects are built lazily by startCamera and dropped by releaseCamera. State lives in the
 * cached instance returned by newInstance, so it survives later navigations until destroyFragment
 * runs.
 */
class TransferConsignProductCountScanFragment : BaseFragmentX() {

    /**
     * Null means the camera pipeline has not been built yet. releaseCamera sets it back to null,
     * so the next startCamera rebuilds it.
     */
    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null

    /**
     * Held so showCameraOrScannerMenu can toggle the mode items later. It is null until
     * onCreateOptionsMenu runs, and the safe calls make toggling a no-op before then.
     */
    var menu: Menu? = null

    /**
     * True means hardware-scanner mode. startCamera returns at once and receiveDetections ignores
     * frames.
     */
    var isScanner = true
    /**
     * Busy gate for lookups. While true, camera detections are dropped so one barcode is not sent
     * twice.
     */
    var isBarcodeDetector = false
    private var callBackCamera: SurfaceHolder.Callback? = null
    /**
     * Only the delayed camera start is posted here, so onStop can cancel it with
     * removeCallbacksAndMessages.
     */
    private val cameraHandler = Handler()

    /**
     * Rows shown by the adapter. The first row holds the name of the last product found.
     */
    var itemScan: ArrayList<ItemScanDao>? = ArrayList()

    companion object {
        var fragment: TransferConsignProductCountScanFragment? = null
        // Returns the same cached instance on every call until destroyFragment clears it.
        fun newInstance(): TransferConsignProductCountScanFragment {
            if (fragment == null) {
                fragment =
                    TransferConsignProductCountScanFragment()
            }
            return fragment as TransferConsignProductCountScanFragment
        }
    }
    override fun destroyFragment() {
        fragment = null
    }
    override fun getInflateLayout(): Int = R.layout.fragment_transfer_consign_product_count_scan
    override fun getTitleToolbar(): String? = getString(R.string.scan_barcode)


    override fun initial() {
        // Seeds the placeholder row only when the list is empty, so a restored list is not
        // duplicated. If restoring left itemScan null, nothing is added and the adapter gets null.
        if ((itemScan?.size ?: 0) == 0) {
            itemScan?.add(
                ItemScanDao(
                    0,
                    getString(R.string.product),
                    "",
                    true
                )
            )
        }
        notifyDataItemScanDaoSetChanged()
    }

    /**
     * Item count is the size of the model's prodId list, and pieces is the sum of
     * consTrnfOrdCountQty with null treated as 0. "#,###.##" groups thousands and rounds HALF_UP
     * to two decimals: quantities 1000 and 234.567 give "1,234.57 pcs". If prodId is null, format
     * throws, the catch yields an empty number and only the unit text remains.
     */
    fun setValueFooter(){
        requireView().findViewById<XTextView>(R.id.tvSummaryItem).setText("${
            try {
                val format = DecimalFormat("#,###.##")
                format.roundingMode = RoundingMode.HALF_UP
                format.format(TransferConsignProductCountModel.newInstance().prodId?.size)
            } catch (e: java.lang.Exception) {
                ""
            }
        } ${getString(R.string.items)}"
        )

        requireView().findViewById<XTextView>(R.id.tvSummaryPiece).setText("${
            try {
                val format = DecimalFormat("#,###.##")
                format.roundingMode = RoundingMode.HALF_UP
                format.format(TransferConsignProductCountModel.newInstance().prodId?.sumByDouble { it?.consTrnfOrdCountQty ?: 0.0 })
            } catch (e: java.lang.Exception) {
                ""
            }
        } ${getString(R.string.pcs)}"
        )
    }

    /**
     * The first call creates a vertical layout and adapter. Later calls swap the adapter's list
     * reference and redraw all rows. Every call refreshes the footer.
     */
    fun notifyDataItemScanDaoSetChanged() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(mActivity)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                TransferConsignProductCountScanAdapter(
                    itemScan
                )
        } else {
            if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is TransferConsignProductCountScanAdapter) {
                (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as TransferConsignProductCountScanAdapter)
                    .item = itemScan
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyDataSetChanged()
            }
        }

        setValueFooter()
    }
    override fun setWidgetEvent() {
        // This button path calls scanBarcode without raising the gate first. The gate is still
        // lowered afterwards by each outcome.
        requireView().findViewById<XInputText>(R.id.inputText_Barcode)
            .setOnXButtonRightInsideClickListener { scanBarcode() }
        requireView().findViewById<XInputText>(R.id.inputText_Barcode)
            .setOnXEditorActionListener { _, actionId, event ->
                if (keyEnterDown(event) || actionIMEDone(actionId)) {
                    // Both hardware Enter and IME Done raise the flag, which also blocks camera
                    // detections during the lookup.
                    setBarcodeNotDetector(true)
                    scanBarcode()
                }
                // Returns true for every editor action, so other keys are consumed as well.
                true
            }
        requireView().findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK)
            .setOnClickListener {
                // The summary screen opens only after at least one product has been counted;
                // otherwise the error alert also clears the inputs.
                if ((TransferConsignProductCountModel.newInstance().prodId?.size ?: 0) > 0) {
                    addFragment(
                        mActivity,
                        R.id.container,
                        this,
                        TransferConsignProductCountSummaryFragment.newInstance(),
                        "TransferConsignProductCountSummaryFragment",
                        TransferConsignProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LOOKUP
                    )
                } else {
                    alertError(getString(R.string.please_specify_product))
                }
            }
    }
    fun scanBarcode() {
        // An empty field sends no request and only lowers the gate, so the camera can detect
        // again.
        if (requireView().findViewById<XInputText>(R.id.inputText_Barcode).text.isNullOrEmpty()) {
            setBarcodeNotDetector(false)
            return
        }
        showLoadingProgress(mActivity, childFragmentManager)

        val api = TransferConsignProductCountApi()
        // The barcode is the field's current text. Camera detections write their value into this
        // field just before calling here.
        val lookupRequest = RequestApiModel.newInstance().getLookupRequest(
            cmdGrp3=TransferConsignProductCountModel.newInstance().cmdGrp3,
            consTrnfTypIdx=TransferConsignProductCountModel.newInstance().consTrnfTypIdx,
            fromConsGpBarId=TransferConsignProductCountModel.newInstance().fromConsGpBarId,
            toConsGpBarId=TransferConsignProductCountModel.newInstance().toConsGpBarId,
            toConsCusId=TransferConsignProductCountModel.newInstance().toConsCusId,
            toDepId=TransferConsignProductCountModel.newInstance().toDepId,
            barcode =requireView().findViewById<XInputText>(R.id.inputText_Barcode).text
        )
        api.prodId(
            mActivity,
            try {
                // The lookup request is converted through gson into the typed request. A
                // conversion failure or a null result falls back to an empty Request, so a call is
                // still made.
                gsonCreate().fromJson(
                    lookupRequest
                    , ProdIdDao.Request::class.java
                )
            } catch (e: Exception) {
                null
            } ?: ProdIdDao.Request(), object :
                ApiAlertFragmentListener<Array<ProdIdDao.Response>>(
                    this,
                    RequestApiModel.newInstance().TAG_API_PROD_ID
                ) {
                // Only the success callback is handled here. Every branch below either lowers the
                // gate itself or goes through alertError, which lowers it.
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<ProdIdDao.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissLoadingProgress(
                        mActivity,
                        childFragmentManager
                    )
                    // True only for a non-null, non-empty array. Only the first product of the
                    // response is ever used.
                    if (data?.isEmpty() == false) {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(
                            mActivity,
                            isBarcodeDetector
                        )
                        // Reads the incrementer before clearTextValue wipes it. Commas are
                        // stripped, so "1,250" becomes 1250.0. An empty or unparsable value such
                        // as "abc" falls back to 1.0.
                        val quantity = try {
                            (if (requireView().findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text.isNullOrEmpty())
                                null
                            else requireView().findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text.toString().replace(
                                ",",
                                ""
                            ).toDouble())
                        } catch (e: java.lang.Exception) {
                            null
                        } ?: 1.0
                        // Passes the first response and the parsed quantity to the model. The
                        // footer shows the result after the refresh at the end of this branch.
                        TransferConsignProductCountModel.newInstance().updateProdId(
                            data?.firstOrNull(),
                            quantity)
                        requireView().findViewById<XTextView>(R.id.textView_Header).text = data?.firstOrNull()?.prodName ?: ""
                        // With an empty product name the sub-header is cleared. Otherwise it shows
                        // the quantity as a Double, for example 2.0 for a default scan.
                        if ((requireView().findViewById<XTextView>(R.id.textView_Header)?.text.isNullOrEmpty())) {
                            requireView().findViewById<XTextView>(R.id.textView_SubHeader).text = ""
                        } else {
                            requireView().findViewById<XTextView>(R.id.textView_SubHeader).text = "จำนวน : $quantity"
                        }
                        itemScan?.firstOrNull()?.value = data?.firstOrNull()?.prodName

                        // Runs after the quantity is read, so the next scan starts from blank
                        // inputs and the default of 1.0.
                        clearTextValue()

                        // Lowering the gate here re-enables camera detection after SCAN_DELAY.
                        setBarcodeNotDetector(false)

                        notifyDataItemScanDaoSetChanged()
                    } else {
                        // isBarcodeDetector is passed to the sound helper, and alertError then
                        // clears the inputs and lowers the gate.
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(
                            mActivity,
                            isBarcodeDetector
                        )
                        alertError(getString(R.string.product_not_found))
                    }
                }
            })
    }
    /**
     * Every failure path ends here, so the barcode field and quantity are reset and detection is
     * re-enabled.
     */
    private fun alertError(msg: String) {
        AlertIntervalDialog.Builder()
            .setMessage(msg)
            .show(childFragmentManager)
        clearTextValue()
        setBarcodeNotDetector(false)
    }

    fun clearTextValue() {
        requireView().findViewById<XInputText>(R.id.inputText_Barcode).setText("")
        requireView().findViewById<XInputNumberIncrementer>(R.id.inputIncrement).setText("")
    }

    //----------------------------------------------------------------------------------------------
    // Barcode
    //----------------------------------------------------------------------------------------------

    fun setBarcodeNotDetector(value: Boolean) {
        if (value) {
            isBarcodeDetector = value
        } else {
            // A fresh Handler is used here, so this delayed reset is not cancelled by onStop.
            Handler().postDelayed({
                isBarcodeDetector = value
            }, AlertSoundScanBarcodeUtil.SCAN_DELAY)
            if (isAdded) {
                dismissLoadingProgress(mActivity, childFragmentManager)
            }
        }
    }

    /**
     * Returns true only when CAMERA is already granted; otherwise it requests the permission with
     * code 99 and returns false. The camera then stays off until a later startCamera call finds
     * the permission granted.
     */
    private fun checkCameraPermission(): Boolean {
        val currentContext = context
        return if (currentContext != null && ContextCompat.checkSelfPermission(
                currentContext,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            //request for access
            ActivityCompat.requestPermissions(
                mActivity, arrayOf(Manifest.permission.CAMERA),
                99
            )
            false
        }
    }

    /**
     * The first call in camera mode only builds the detector and camera source, then registers the
     * surface callback. The camera actually starts when surfaceCreated calls back in and takes the
     * else branch. Later calls, from onStart or a mode switch, start it after SCAN_DELAY.
     */
    private fun startCamera() {
        if (isScanner) {
            return
        }
        if (cameraSource == null) {
            barcodeDetector = BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()
            // 1280x640 is only a request; CameraSource picks the closest preview size the device
            // supports.
            cameraSource = CameraSource.Builder(context, barcodeDetector)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()
            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder?) {
                    startCamera()
                }

                override fun surfaceChanged(
                    holder: SurfaceHolder?,
                    format: Int,
                    width: Int,
                    height: Int
                ) {

                }

                // Stops without releasing, so the same source can start again when the surface
                // returns.
                override fun surfaceDestroyed(holder: SurfaceHolder?) {
                    stopCamera()
                }
            }
            requireView().findViewById<XCameraPreview>(R.id.cameraView)
                .holder.addCallback(callBackCamera)
            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                override fun release() {

                }

                // Runs off the main thread, which is why the field update and lookup are posted to
                // the UI thread. Frames are skipped while the gate is up or while in scanner mode.
                override fun receiveDetections(detections: Detector.Detections<Barcode>?) {

                    if (!isBarcodeDetector && !isScanner) {
                        val barcode: SparseArray<Barcode>? = detections?.detectedItems
                        if (barcode?.size() ?: 0 > 0) {
                            // The gate is raised before posting, so later frames are dropped even
                            // before the UI runnable runs. Only the first detected value is used.
                            setBarcodeNotDetector(true)
                            mActivity.runOnUiThread {

                                requireView().findViewById<XInputText>(R.id.inputText_Barcode)
                                    .setText(barcode?.valueAt(0)?.displayValue)
                                //call api
                                scanBarcode()


                            }
                        }
                    }
                }
            })
        } else {
            // Pending starts are cleared in onStop, so a start is not issued after the fragment
            // stops.
            cameraHandler.postDelayed({
                if (checkCameraPermission()) {
                    try {
                        cameraSource?.start(requireView().findViewById<XCameraPreview>(R.id.cameraView).holder)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // If starting fails, the screen falls back to scanner mode, which hides
                        // the preview and stops the camera, then shows the camera error.
                        showCameraOrScanner(true)
                        AlertIntervalDialog.Builder()
                            .setMessage(getString(R.string.camera_error))
                            .show(childFragmentManager)
                    } catch (e: Exception) {
                        showCameraOrScanner(true)
                        AlertIntervalDialog.Builder()
                            .setMessage(getString(R.string.camera_error))
                            .show(childFragmentManager)
                        showCameraOrScanner(true)
                    }
                }
            }, AlertSoundScanBarcodeUtil.SCAN_DELAY)
        }
    }

    /**
     * Stop keeps the built source for reuse; releaseCamera is what frees it.
     */
    private fun stopCamera() {
        cameraSource?.stop()
    }

    /**
     * Rebinds the list and footer to the newly created views.
     */
    override fun onViewReCreated() {
        notifyDataItemScanDaoSetChanged()
    }

    /**
     * Saves the model state, the mode, the gate and the list (as JSON) so that
     * restoreInstanceState can read them back.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        TransferConsignProductCountModel.newInstance()
            .onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putBoolean(
            "isScanner",
            isScanner
        )
        savedInstanceState?.putBoolean(
            "isBarcodeDetector",
            isBarcodeDetector
        )
        savedInstanceState?.putString(
            "itemScan",
            gsonCreate().toJson(itemScan)
        )
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        TransferConsignProductCountModel.newInstance()
            .onRestoreInstanceState(savedInstanceState)
        isScanner = savedInstanceState.getBoolean("isScanner")
        // The saved gate value is not read back. Detection always starts open after recreation.
        isBarcodeDetector = false
        // A missing or unparsable saved list leaves itemScan null.
        itemScan = try {
            GsonBuilder().create().fromJson<ArrayList<ItemScanDao>>(
                savedInstanceState.getString("itemScan"),
                object : TypeToken<ArrayList<ItemScanDao>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(
            R.menu.menu_transfer_consign_product_count,
            menu
        )
        this.menu = menu
        // Both items are made visible first; showCameraOrScanner then hides them according to the
        // mode stored in XApp settings. Any mode other than Scanner selects camera mode.
        menu.findItem(R.id.camera).isVisible = true
        menu.findItem(R.id.scanner).isVisible = true
        showCameraOrScanner(
            XApp.Companion.instance?.transferConsignProductCount?.modeScan ==
                    ModeScan.Scanner
        )
        super.onCreateOptionsMenu(
            menu,
            inflater
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        return when (item.itemId) {
            // Each item switches to the other mode; showCameraOrScannerMenu then swaps which item
            // is visible.
            R.id.camera -> {
                showCameraOrScanner(false)
                true
            }

            R.id.scanner -> {
                showCameraOrScanner(true)
                true
            }

            else -> false
        }
    }


    /**
     * The menu is updated before the views, so the toggle still changes when requireView throws.
     * That IllegalStateException is caught when no view exists.
     */
    fun showCameraOrScanner(showScanner: Boolean) {

        showCameraOrScannerMenu(showScanner)
        try {
            if (showScanner) {
                isScanner = true
                requireView().findViewById<XCameraPreview>(R.id.cameraView).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.cameraView_line)
                    .visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.imageView_Scanner)
                    .visibility = View.GONE
                stopCamera()
            } else {
                isScanner = false
                requireView().findViewById<XCameraPreview>(R.id.cameraView).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.cameraView_line)
                    .visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.imageView_Scanner)
                    .visibility = View.VISIBLE
                startCamera()
            }
        } catch (e: java.lang.IllegalStateException) {
            e.printStackTrace()
        }
    }

    fun showCameraOrScannerMenu(showScanner: Boolean) {
        // Mode switching is offered only when useSwitchModeScan is true. In that case the item for
        // the other mode is shown and the choice is saved through
        // updateTransferConsignProductCount; otherwise both toggles stay hidden.
        if (XApp.Companion.instance?.transferConsignProductCount != null &&
            XApp.Companion.instance?.transferConsignProductCount?.useSwitchModeScan ==
            true
        ) {
            if (showScanner) {
                menu?.findItem(R.id.scanner)?.setVisible(false)
                menu?.findItem(R.id.camera)?.setVisible(true)
                XApp.Companion.instance?.transferConsignProductCount?.modeScan =
                    (ModeScan.Scanner)
            } else {
                menu?.findItem(R.id.scanner)?.isVisible = true
                menu?.findItem(R.id.camera)?.isVisible = false
                XApp.Companion.instance?.transferConsignProductCount?.modeScan =
                    (ModeScan.Camera)
            }
            XApp.Companion.updateTransferConsignProductCount()

        } else {
            menu?.findItem(R.id.camera)?.isVisible = false
            menu?.findItem(R.id.scanner)?.isVisible = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels any delayed start before stopping, so the camera is not reopened in the
        // background.
        cameraHandler.removeCallbacksAndMessages(null)
        stopCamera()
    }

    override fun onStart() {
        super.onStart()
        // In scanner mode this does nothing. In camera mode it builds the pipeline on first use
        // and starts it afterwards.
        startCamera()
    }

    override fun onPause() {
        super.onPause()
        // The helper's scan-sound setting is switched: disabled while this screen is resumed,
        // enabled again on pause.
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(context)
    }

    override fun onResume() {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseCamera()
    }

    /**
     * The source is released and the callback's surfaceDestroyed is invoked by hand before the
     * callback is removed. cameraSource is then nulled, so the next startCamera builds a new
     * detector and source. A NullPointerException raised during teardown is caught and printed.
     */
    private fun releaseCamera() {
        try {

            cameraSource?.release()
            callBackCamera?.surfaceDestroyed(
                requireView().findViewById<XCameraPreview>(R.id.cameraView).holder
            )
            requireView().findViewById<XCameraPreview>(R.id.cameraView).holder
                ?.removeCallback(callBackCamera)
            cameraSource = null
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
}
