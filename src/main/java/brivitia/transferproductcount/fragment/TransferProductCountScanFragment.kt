/*
 * Runs a barcode scan screen that reads a code either from the text field (typed, or sent as Enter
 * by a hardware scanner) or from camera frames decoded by a Mobile Vision BarcodeDetector. Each
 * code is looked up with TransferProductCountApi.prodId. The first match is written into the
 * shared TransferProductCountModel singleton together with the increment, and the header, list and
 * footer totals are then refreshed. isBarcodeDetector works as a scan lock: it is taken when a
 * scan starts and released SCAN_DELAY ms after the lookup ends, and camera frames that arrive
 * while it is held are dropped. The camera follows onStart/onStop, the surface callbacks and the
 * scan mode, and in scanner mode startCamera does nothing.
 */
package brivitia.transferproductcount.fragment

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceHolder.Callback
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
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.transferproductcount.R
import brivitia.transferproductcount.adapter.TransferProductCountScanAdapter
import brivitia.transferconsignproductcount.dao.ItemScanDao
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.api.TransferProductCountApi
import brivitia.transferproductcountapi.dao.ProdIdDao
import brivitia.transferproductcountapi.model.RequestApiModel

class TransferProductCountScanFragment : BaseFragmentX() {

    // session restore
    var isScanner = true // default is scanner (true)
    /**
     * Scan lock: true while a scan is in flight, and camera detections are ignored while it is
     * set. restoreInstanceState always resets it to false.
     */
    var isBarcodeDetector = false
    /**
     * Rows shown by TransferProductCountScanAdapter. initial() seeds one product row, and a
     * successful lookup writes the product name into the first row. It is saved as JSON and
     * becomes null if that JSON fails to parse on restore.
     */
    var itemScan : ArrayList<ItemScanDao>? = ArrayList()

    // camera source
    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var callBackCamera: Callback? = null
    /**
     * Used only for the delayed camera start, so onStop can cancel a pending start by clearing
     * this handler's messages.
     */
    private val cameraHandler = Handler()
    var menu: Menu? = null

    /**
     * Passing true takes the lock at once. Passing false releases it only after SCAN_DELAY ms, so
     * a barcode still in front of the camera is not read again at once, and it also closes the
     * loading progress if the fragment is attached. The release is posted on a separate Handler,
     * so onStop does not cancel it.
     */
    internal fun setBarcodeNotDetector(value: Boolean){
        if(!value){
            Handler().postDelayed({
                isBarcodeDetector = value
            }, AlertSoundScanBarcodeUtil.SCAN_DELAY.toLong())
            if(isAdded) {
                dismissLoadingProgress(
                    mActivity as Activity, childFragmentManager
                )
            }
        }
        else{
            isBarcodeDetector = value
        }
    }

    // #############################################################################################
    // alert error
    // #############################################################################################
    private fun alertError(msg: String){
        // Shared failure path: shows the dialog, clears both inputs and releases the lock so
        // camera scanning can resume.
        AlertIntervalDialog.Builder()
            .setMessage(msg)
            .show(childFragmentManager)

        clearTextValue()
        setBarcodeNotDetector(false)
    }

    companion object {

        /**
         * Cached instance: newInstance returns the same fragment, including its itemScan and mode
         * fields, until destroyFragment clears it.
         */
        var fragment: TransferProductCountScanFragment? = null

        fun newInstance() : TransferProductCountScanFragment {
            if (fragment == null)
                fragment =
                    TransferProductCountScanFragment()
            return fragment as TransferProductCountScanFragment
        }
    }

    override fun destroyFragment() {
        fragment = null
    }

    override fun getInflateLayout() : Int {
        return R.layout.fragment_transfer_product_count_scan
    }

    override fun getTitleToolbar() : String {
        return getString(R.string.scan_barcode)
    }

    override fun initial() {
        // Elvis binds tighter than ==, so this reads (size ?: 0) == 0. A row is added only to an
        // empty list; if restore left itemScan null, the add is skipped and the list stays null.
        if(itemScan?.size ?: 0 == 0) {
            itemScan?.add(
                ItemScanDao(0, getString(R.string.product), "", true)
            )
        }
        notifyDataItemScanDaoSetChanged()
    }

    fun notifyDataItemScanDaoSetChanged() {
        // The first call creates the adapter and layout. Later calls hand the adapter the current
        // itemScan and do a full refresh. Both paths end by recomputing the footer totals.
        if(requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(mActivity!!)
            val adapter = TransferProductCountScanAdapter(
                itemScan
            )
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
        else if(requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter is TransferProductCountScanAdapter) {
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter
            (requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter as TransferProductCountScanAdapter).item = itemScan
            adapter?.notifyDataSetChanged()
        }

        setValueFooter()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_transfer_product_count, menu)
        this.menu = menu
        // Both items are shown first, then showCameraOrScannerMenu hides one or both. Any saved
        // mode other than ModeScan.Scanner, including null, opens in camera mode.
        menu.findItem(R.id.camera).isVisible = true
        menu.findItem(R.id.scanner).isVisible = true

        // restore the saved scan mode
        val modeScan = XApp.getInstance()?.transferProductCount?.modeScan
        showCameraOrScanner(
            modeScan == ModeScan.Scanner
        )

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onStop only stops the camera, but this releases it and sets cameraSource to null, so the
        // next startCamera builds a new source and detector.
        releaseCamera()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.camera -> {
                showCameraOrScanner(
                    false
                )
                return true
            }
            item.itemId == R.id.scanner -> {
                showCameraOrScanner(
                    true
                )
                return true
            }
            else -> return false
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes the disable call made in onResume, so that call is in effect only while this
        // screen is resumed.
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(context)
    }

    override fun onResume() {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(context)
    }

    override fun onStart() {
        super.onStart()
        // In scanner mode this returns at once. With no camera source yet, this call only builds
        // it, and the actual start comes from a later call.
        startCamera()
    }

    override fun onStop() {
        super.onStop()
        // The pending delayed start is cancelled before stopping, so the camera is not started
        // again after the fragment has stopped.
        cameraHandler.removeCallbacksAndMessages(null)
        stopCamera()
    }

    override fun onViewReCreated() {

        // set data list
        notifyDataItemScanDaoSetChanged()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        TransferProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
        isScanner = savedInstanceState.getBoolean("isScanner")
        // The saved isBarcodeDetector value is not read, so a lock that was held when the state
        // was saved does not block scanning after restore.
        isBarcodeDetector = false
        itemScan =
            try {
                GsonBuilder().create().fromJson<ArrayList<ItemScanDao>>(savedInstanceState.getString("itemScan"), object : TypeToken<ArrayList<ItemScanDao>>() {}.type)
            } catch (e: Exception) {
                null
            }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        TransferProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putBoolean("isScanner", isScanner)
        savedInstanceState?.putBoolean("isBarcodeDetector", isBarcodeDetector)
        // itemScan is stored as a JSON string and parsed back with a TypeToken for
        // ArrayList<ItemScanDao> in restoreInstanceState.
        savedInstanceState?.putString("itemScan", gsonCreate().toJson(itemScan))
    }

    /**
     * An empty field releases the lock and sends no request. Otherwise the lookup request is built
     * from the model's cmdGrp3, fromWhId, toDepId and toWhId plus the barcode, then parsed from
     * JSON into ProdIdDao.Request.
     */
    fun scanBarcode() {
        // check input data
        if(requireView().findViewById<XInputText>(R.id.inputText_Barcode).text.isNullOrEmpty()) {
            setBarcodeNotDetector(false)
            return
        }

        // show loadingProgress
        showLoadingProgress(mActivity!!, childFragmentManager)

        val api = TransferProductCountApi()
        val lookupRequest = RequestApiModel.newInstance().getLookupRequest(
            TransferProductCountModel.newInstance().cmdGrp3,
            TransferProductCountModel.newInstance().fromWhId,
            TransferProductCountModel.newInstance().toDepId,
            TransferProductCountModel.newInstance().toWhId,
            barcode = requireView().findViewById<XInputText>(R.id.inputText_Barcode).text
        )
        // If parsing fails, an empty ProdIdDao.Request() is sent instead.
        val model = try {
            gsonCreate().fromJson(lookupRequest, ProdIdDao.Request::class.java)
        } catch (e: Exception) {
            null
        }
        api.prodId(
            mActivity!!,
            model ?: ProdIdDao.Request(),
            object : ApiAlertFragmentListener<Array<ProdIdDao.Response>>(
                this@TransferProductCountScanFragment,
                RequestApiModel.newInstance().TAG_API_PROD_ID
            ) {

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<ProdIdDao.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // dismiss progressDialog
                    dismissLoadingProgress(
                        mActivity!!, childFragmentManager
                    )

                    // A null or empty result plays the error sound and goes through alertError,
                    // which clears the inputs and releases the lock. Only the first element of a
                    // non-empty result is ever used.
                    if(data.isNullOrEmpty()){
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(mActivity!!, isBarcodeDetector)
                        alertError(
                            getString(R.string.product_not_found)
                        )
                        return
                    }
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(mActivity!!, isBarcodeDetector)

                    // Commas are stripped before parsing, so "1,250.5" gives 1250.5. An empty or
                    // unparsable field gives 1.0.
                    val inputIncrement =
                        (try {
                            requireView().findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text.let { input_text ->
                                if(input_text.isNullOrEmpty()) null else input_text.replace(",", "").toDouble()
                            }
                        } catch (e: Exception) {
                            null
                        }) ?: 1.0

                    // update object in model
                    TransferProductCountModel.newInstance().updateProdId(
                        data.firstOrNull(), inputIncrement
                    )

                    // The subheader is filled only when a name is shown. It is a fixed label
                    // followed by the increment as a Double, so an increment of 3 appears as 3.0.
                    requireView().findViewById<XTextView>(R.id.textView_Header).text = data.firstOrNull()?.prodName ?: ""
                    if(requireView().findViewById<XTextView>(R.id.textView_Header).text.isNullOrEmpty()){
                        requireView().findViewById<XTextView>(R.id.textView_SubHeader).text = ""
                    }
                    else{
                        requireView().findViewById<XTextView>(R.id.textView_SubHeader).text = ("\u0e08\u0e33\u0e19\u0e27\u0e19 : " + inputIncrement)
                    }

                    // set display
                    itemScan?.firstOrNull()?.value = data.firstOrNull()?.prodName

                    // action clear data request
                    clearTextValue()
                    // Inputs are cleared before the lock is released, so the next scan starts from
                    // an empty barcode and an increment of 1.0.
                    setBarcodeNotDetector(false)

                    // notify data set changed
                    notifyDataItemScanDaoSetChanged()
                }
            }
        )
    }

    override fun setWidgetEvent() {

        // The button inside the field runs the lookup without taking the lock first. The success
        // and not-found paths of scanBarcode release it afterwards all the same.
        requireView().findViewById<XInputText>(R.id.inputText_Barcode).setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        // A hardware Enter key, as sent by a scanner, or IME Done takes the scan lock before the
        // lookup so camera frames are ignored meanwhile. All editor actions are consumed.
        requireView().findViewById<XInputText>(R.id.inputText_Barcode).setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMEDone(actionId)) {
                setBarcodeNotDetector(true)
                scanBarcode()
            }
            return@setOnXEditorActionListener true
        }

        requireView().findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // check product
                if (TransferProductCountModel.newInstance().prodId?.size ?: 0 > 0) {
                    mActivity!!.addFragment(
                        R.id.container,
                        this@TransferProductCountScanFragment,
                        TransferProductCountSummaryFragment.newInstance(),
                        "TransferProductCountSummaryFragment",
                        TransferProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LOOKUP
                    )
                    return
                }
                alertError(
                    getString(R.string.please_specify_product)
                )
            }
        })
    }

    /**
     * Clearing the increment as well means the next lookup falls back to 1.0 unless a new value is
     * entered.
     */
    fun clearTextValue(){
        requireView().findViewById<XInputText>(R.id.inputText_Barcode).text = ""
        requireView().findViewById<XInputNumberIncrementer>(R.id.inputIncrement).text = ""
    }

    /**
     * Menu state and the saved mode are updated first, then the preview views and camera are
     * switched. requireView throws IllegalStateException when there is no view, for example when
     * the menu is built before the view exists; that is caught here, and the mode field is still
     * set if the throw happens after it.
     */
    fun showCameraOrScanner(showScanner : Boolean) {
        showCameraOrScannerMenu(
            showScanner
        )
        try {
            if(showScanner) {
                isScanner = true

                requireView().findViewById<XCameraPreview>(R.id.cameraView).visibility = View.GONE
                requireView().findViewById<View>(R.id.cameraView_line).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.imageView_Scanner).visibility =
                    View.GONE

                stopCamera()
            }
            else{
                isScanner = false

                requireView().findViewById<XCameraPreview>(R.id.cameraView).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.cameraView_line).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = View.VISIBLE

                startCamera()
            }
        } catch (e : IllegalStateException) {
            e.printStackTrace()
        }
    }

    fun showCameraOrScannerMenu(showScanner : Boolean) {
        // When the switch option is not exactly true (false or null), both menu items are hidden
        // and the mode is not saved. When it is true, only the item for the other mode is shown,
        // and the chosen mode is stored and persisted through updateTransferProductCount.
        val isUseSwitchModeScan = XApp.getInstance()?.transferProductCount?.useSwitchModeScan == true
        if(isUseSwitchModeScan) {
            if(showScanner) {
                menu?.findItem(R.id.scanner)?.isVisible = false
                menu?.findItem(R.id.camera)?.isVisible = true

                // set modeScan
                XApp.getInstance()?.transferProductCount?.modeScan = ModeScan.Scanner
            }
            else {
                menu?.findItem(R.id.scanner)?.isVisible = true
                menu?.findItem(R.id.camera)?.isVisible = false

                // set modeScan
                XApp.getInstance()?.transferProductCount?.modeScan = ModeScan.Camera
            }

            XApp.updateTransferProductCount()
        }
        else {
            menu?.findItem(R.id.camera)?.isVisible = false
            menu?.findItem(R.id.scanner)?.isVisible = false
        }
    }

    /**
     * Works in two phases. With no source, it builds the detector, the source, the surface
     * callback and the frame processor, but does not start. When a source exists, it starts the
     * preview after SCAN_DELAY ms, and only if camera permission is already granted.
     * surfaceCreated calls back into this method, so a surface that appears after setup starts the
     * camera.
     */
    private fun startCamera() {
        if(isScanner) {
            return
        }

        if (cameraSource == null) {
            // barcode detector
            barcodeDetector = BarcodeDetector.Builder(context).setBarcodeFormats(Barcode.ALL_FORMATS).build()

            cameraSource = CameraSource.Builder(context, barcodeDetector)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()

            callBackCamera = object: Callback {

                override fun surfaceCreated(holder: SurfaceHolder) {
                    startCamera()
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int){
                }

                override fun surfaceDestroyed(holder: SurfaceHolder){
                    stopCamera()
                }
            }
            requireView().findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)

            // connect scan barcode
            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                // Detections arrive off the UI thread. The lock is taken here, before posting to
                // the UI thread, so frames that follow are dropped while the first one is handled.
                // Only the first barcode in a frame is used.
                override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                    if (!isBarcodeDetector && !isScanner) {
                        detections?.detectedItems?.let { barcodes ->
                            if (barcodes.size() > 0) {
                                setBarcodeNotDetector(true)
                                mActivity?.runOnUiThread {
                                    requireView().findViewById<XInputText>(R.id.inputText_Barcode).text = barcodes.valueAt(0)?.displayValue
                                    scanBarcode()
                                }
                            }
                        }
                    }
                }

                override fun release() {
                }
            })

        } else {
            // Any failure to start switches to scanner mode and shows the camera error dialog, so
            // the user can keep typing or scanning by hardware.
            cameraHandler.postDelayed({
                if (checkCameraPermission()) {
                    // showing surface view
                    try{
                        cameraSource?.start(requireView().findViewById<XCameraPreview>(R.id.cameraView).holder)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        showCameraOrScanner(
                            true
                        )
                        AlertIntervalDialog.Builder()
                            .setMessage(getString(R.string.camera_error))
                            .show(childFragmentManager)
                    } catch (e: Exception) {
                        showCameraOrScanner(
                            true
                        )
                        AlertIntervalDialog.Builder()
                            .setMessage(getString(R.string.camera_error))
                            .show(childFragmentManager)
                        showCameraOrScanner(
                            true
                        )
                    }
                }
            }, AlertSoundScanBarcodeUtil.SCAN_DELAY.toLong())
        }
    }

    /**
     * Returns true only when the camera permission is granted. Otherwise it requests the
     * permission and returns false, so the delayed start is skipped and only a later startCamera
     * call can start the preview.
     */
    private fun checkCameraPermission(): Boolean {
        if (context != null && ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) return true
        // request code of the camera permission
        ActivityCompat.requestPermissions(
            mActivity as Activity, arrayOf(Manifest.permission.CAMERA),
            99
        )
        return false
    }

    private fun stopCamera() {
        // Stopping keeps the source so the preview can be started again. releaseCamera frees it
        // instead.
        cameraSource?.stop()
    }

    private fun releaseCamera() {
        // Releases the source, runs the stored callback's surfaceDestroyed by hand, unregisters it
        // and sets the source to null. If there is no view, the NullPointerException from view!!
        // is caught, and a source that was already released stays assigned.
        try {
            cameraSource?.release()
            callBackCamera?.let { callBack ->
                callBack.surfaceDestroyed(view!!.findViewById<XCameraPreview>(R.id.cameraView).holder)
            }
            view!!.findViewById<XCameraPreview>(R.id.cameraView).holder?.removeCallback(
                callBackCamera
            )
            cameraSource = null
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the number of products in the model and the sum of their trnfOrdCountQty, with null
     * quantities counted as 0. Both use "#,###.##" with HALF_UP rounding, so 1234.567 becomes
     * "1,234.57" and 3.0 becomes "3". When prodId is null, format(null) throws
     * IllegalArgumentException, which is caught, so the text is only a space and the unit label.
     */
    fun setValueFooter() {
        // product summary
        requireView().findViewById<XTextView>(R.id.tvSummaryItem).text = "${try {
            DecimalFormat("#,###.##").also { decimalFormat ->
                decimalFormat.roundingMode = RoundingMode.HALF_UP
            }.format(TransferProductCountModel.newInstance().prodId?.size)
        } catch (e: Exception) {
            ""
        }} ${getString(R.string.items)}"

        requireView().findViewById<XTextView>(R.id.tvSummaryPiece).text = "${try {
            DecimalFormat("#,###.##").also { decimalFormat ->
                decimalFormat.roundingMode = RoundingMode.HALF_UP
            }.format(TransferProductCountModel.newInstance().prodId?.sumByDouble { dao ->
                dao?.trnfOrdCountQty ?: 0.0
            })
        } catch (e: Exception) {
            ""
        }} ${getString(R.string.pcs)}"
    }
}
