/*
 * Shows a camera preview that reads barcodes, or takes a typed barcode, and runs a lookup that
 * returns the first matching record to the caller. onResume calls setUI, which builds a detector,
 * a camera source and a surface callback, then starts the camera 300 ms later. onPause and
 * onDestroy tear all three down through protectedCamera. A detection writes the value into
 * textInput_Barcode and calls scanBarcode, the same path as the Enter key and the input's right
 * button. The isBarcodeDetector flag is shared by these paths: it stops repeated detections and is
 * passed to the scan sound helpers.
 */
package brivitia.shipmentconfirm

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.SurfaceHolder
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector


import kotlinx.android.synthetic.main.activity_scan_lookup_t_ship_cfm_ship_id.*

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputText
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmModelBase
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShipIdModel

private const val TAG_LOOKUP_T_SHIP_CFM_SHIP_ID = "TAG_LOOKUP_T_SHIP_CFM_SHIP_ID"

private const val CAMERA_PERMISSION_REQUEST_CODE = 1

class ScanLookupTShipCfmShipIdActivity : BaseActivity() {

    companion object {
        const val EXT_DOCUMENT_DATA = "EXT_DOCUMENT_DATA"
        private const val EXT_DOCUMENT_ID = "EXT_DOCUMENT_ID"

        /**
         * The optional id goes into the intent under EXT_DOCUMENT_ID. getShipId reads it back and
         * passes it to the ShipmentConfirmApi constructor.
         */
        fun newInstance(context: Context, id :Int? = null) : Intent{
            return Intent().apply {
                setClass(context, ScanLookupTShipCfmShipIdActivity::class.java)
                putInt(EXT_DOCUMENT_ID, id)
            }
        }
    }

    /**
     * Holds the latest lookup result. Each successful call clears it and refills it.
     */
    private var mTShipDetShipRefId = arrayListOf<LookupTShipCfmShipIdModel.Response>()

    private var mMenu : Menu? = null
    /**
     * Set true by a detection, by the Enter key or by the right button. In the shown code it is
     * set back to false only when a lookup finds nothing, so scanning can resume after a miss.
     */
    internal var isBarcodeDetector = false

    private var barcodeDetector : BarcodeDetector? = null

    private var cameraSource: CameraSource? = null // ตัวแปลจัดการกล้อง
    private var callBackCamera: SurfaceHolder.Callback? = null // ตัวแปลสำหรับทำ Process กับ . กล้อง

    /**
     * Returns false after asking for the permission when it is not yet granted. In that case setUI
     * shows the preview views but builds no camera or detector.
     */
    private fun checkCameraPermission(activity: Activity): Boolean {
        return if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            false
        } else {
            true
        }
    }

    //  ดัก Action กล้อง ไม่ให้ Error
    @SuppressLint("ObsoleteSdkInt")
    private fun actionScanner() {
        protectedCamera()
        setUI()
    }

    /**
     * Calls surfaceDestroyed by hand to stop the camera, then releases the source and the
     * detector, detaches the callback and clears all three fields. The next setUI therefore builds
     * new objects, as on each resume.
     */
    private fun protectedCamera() {
        if (callBackCamera != null) callBackCamera!!.surfaceDestroyed(cameraView.holder)
        cameraSource?.release()
        barcodeDetector?.release()
        cameraView.holder.removeCallback(callBackCamera)
        cameraSource = null
        barcodeDetector = null
        callBackCamera = null
    }

    private fun getShipId() : Int?{
        return if (intent != null) {
            intent.getIntOrNull(EXT_DOCUMENT_ID)
        }else
            null
    }

    internal fun scanBarcode() {

        showLoadingProgress(this@ScanLookupTShipCfmShipIdActivity, supportFragmentManager)

        // Copies the singleton's current cmdGrp into a Request with a Gson JSON round trip. If
        // there is no instance or data, Gson maps "null" back to null. That null, or a parse
        // exception, falls back to an empty Request.
        val mModel =
            (ShipmentConfirmSingleton.getInstance()?.currentData.let {
                gsonCreate().toJson(
                    it?.cmdGrp)
            }
                .let {
                    try {
                        gsonCreate().fromJson(it, LookupTShipCfmShipIdModel.Request::class.java)
                    } catch (e: Exception) {
                        null
                    }
                } ?: LookupTShipCfmShipIdModel.Request()).apply {
                    // shipId and search are cleared and paging is set to the first page, so the
                    // trimmed barcode is the filter that varies between calls.
                    tShipCfm?.shipId = null

                    filter?.search = ""
                    filter?.apply {
                        // Null when the input has no text. Otherwise leading and trailing spaces
                        // are removed.
                        barcode = textInput_Barcode?.text?.trim()?.toString()
                    }

                    filter?.pagingTo = 1
                }

        // Only alertSuccess is overridden here. The base listener, built with this activity and
        // the tag, handles everything else.
        ShipmentConfirmApi(getShipId()).lookupTShipCfmShipId(this, mModel, object  : ApiAlertActivityListener<Array<LookupTShipCfmShipIdModel.Response>>(this, TAG_LOOKUP_T_SHIP_CFM_SHIP_ID){
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTShipCfmShipIdModel.Response>?, responseAlert: BaseResponseAlert?,cmdGrp3 : BaseCmdGrp3?) {

                dismissProgress()
                mTShipDetShipRefId.clear()
                data?.toCollection(mTShipDetShipRefId)

                hideKeyboard(this@ScanLookupTShipCfmShipIdActivity)

                // No rows gives the error sound and a "not found" dialog. Clearing the flag lets
                // the next detection start a new lookup. For example, an unknown code gives 0
                // rows, the flag becomes false, and the next barcode in view triggers another
                // call.
                if (mTShipDetShipRefId.count() <= 0) {

                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@ScanLookupTShipCfmShipIdActivity, isBarcodeDetector)

                    AlertIntervalDialog.Builder(
                        "",
                        getString(R.string.data_not_found),
                        ""
                    )
                        .show(supportFragmentManager)

                    isBarcodeDetector = false

                } else {

                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ScanLookupTShipCfmShipIdActivity, isBarcodeDetector)

                    // Only the first row is returned. With 3 matches, the first goes out under
                    // EXT_DOCUMENT_DATA with RESULT_OK, and the activity finishes.
                    val response = mTShipDetShipRefId.firstOrNull()

                    val intent = Intent().apply {
                        putExtra(EXT_DOCUMENT_DATA, response)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    private fun setUI() {

        cameraView.visibility = View.VISIBLE
        cameraView_line.visibility = View.VISIBLE
        imageView_Scanner.visibility = View.VISIBLE

        if (checkCameraPermission(this@ScanLookupTShipCfmShipIdActivity)) {
            barcodeDetector = BarcodeDetector.Builder(this@ScanLookupTShipCfmShipIdActivity).setBarcodeFormats(Barcode.ALL_FORMATS).build()
            // Asks for a 1280x640 preview with autofocus. The camera may pick the nearest size it
            // supports.
            cameraSource = CameraSource.Builder(this@ScanLookupTShipCfmShipIdActivity, barcodeDetector!!)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()

            // surfaceCreated does nothing because the camera is started by the delayed post below.
            // surfaceDestroyed only stops the source; releasing it is left to protectedCamera.
            callBackCamera = object : SurfaceHolder.Callback {

                override fun surfaceChanged(holder: SurfaceHolder, p1: Int, p2: Int, p3: Int) {

                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // stop camera
                    cameraSource?.stop()
                }
            }

            cameraView.holder.addCallback(callBackCamera)

            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                override fun release() {

                }

                // Mobile Vision calls this on its detector thread, not the main thread. That is
                // why the view update and the lookup are wrapped in runOnUiThread.
                override fun receiveDetections(detections: Detector.Detections<Barcode>?) {

                    val qrCodes = detections?.detectedItems// ชอบข้อมูล QR Code/Barcode ที่ Scan มาได้

                    if (qrCodes != null && qrCodes.size() > 0) { // Size แปลว่าตัวเลขที่แสคง Array / Key สูงสุด

                        // The flag is checked and set on the detector thread before the UI work is
                        // queued. Frames that keep showing the same code therefore produce one
                        // lookup, not one per frame.
                        if (this@ScanLookupTShipCfmShipIdActivity.isBarcodeDetector) return
                        isBarcodeDetector = true

                        runOnUiThread {
                            // Only the first detected item is used when several barcodes are in
                            // view.
                            textInput_Barcode.setText(qrCodes.valueAt(0).displayValue)
                            showLoadingProgress(
                                this@ScanLookupTShipCfmShipIdActivity,
                                supportFragmentManager
                            )
                            scanBarcode()
                        }
                    }
                }
            })

            // Any exception from start, an IOException too, tears the camera down and shows the
            // camera error.
            Handler().postDelayed({
                // The start runs 300 ms after setUI on the main thread instead of inside
                // surfaceCreated.
                try {
                    cameraSource?.start(cameraView.holder)
                } catch (e: Exception) {
                    protectedCamera()
                    AlertIntervalDialog.Builder()
                        .setMessage(getString(R.string.camera_error)).show(supportFragmentManager)
                }
            }, 300)
        }
    }

    private fun setWidgetEvent() {
        // Enter and IME Done both run the lookup, but only Enter sets the flag first. The listener
        // always returns true, so every editor action is consumed.
        textInput_Barcode.setOnXEditorActionListener { _, keyActionId, keyEvent ->
            if (keyEnterDown(keyEvent) || actionIMEDone(keyActionId)) {
                if (keyEnterDown(keyEvent)){
                    isBarcodeDetector = true
                }
                scanBarcode()
            }
            true
        }

        // The right button marks the request like a hardware Enter before looking up the typed
        // barcode.
        textInput_Barcode.setOnXButtonRightInsideClickListener {

            isBarcodeDetector = true
            scanBarcode()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_lookup_t_ship_cfm_ship_id)
        setDefaultToolbar(this,getString(R.string.scan_barcode))
        setWidgetEvent()
        if (savedInstanceState == null) // ถ้าไม่มี Session ถึงทำ
        {
            initial()
        }
    }

    /**
     * Releases the camera and detector before the activity is destroyed, even if onPause already
     * did so.
     */
    override fun onDestroy() {
        protectedCamera()
        super.onDestroy()
    }

    private fun initial() {

    }

    /**
     * Paired with onResume: the sound helper is switched one way on pause and back on resume. The
     * camera is torn down here so a new one can be built on return.
     */
    override fun onPause() {
        super.onPause()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
        protectedCamera()
    }

    override fun onResume() {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
        // setUI runs on every resume, including the first. Permission checks and camera setup
        // therefore repeat each time the screen returns to the front.
        setUI()
    }

}
