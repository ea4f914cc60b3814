/*
 * Takes a barcode from the text field, a hardware Enter or the camera, and looks it up with the
 * prodBarcode API. isBarcodeDetector works as a gate against repeat lookups: the first camera
 * detection closes it, and continueBarcodeScan reopens it after a delay. That happens when a
 * started screen returns, when the create dialog is declined, or when the alert id matches no
 * case. setUI builds the camera on each onResume, and protectedCamera releases it on each onPause.
 */
package brivitia.master.product

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.SurfaceHolder
import android.view.View

import androidx.core.app.ActivityCompat

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.IOException

import kotlinx.android.synthetic.main.activity_product.*

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.master.R
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.ProdBarcodeModel
import brivitia.masterapi.product.ProductApi

private const val TAG_DIALOG_CREATE_PRODUCT = "TAG_DIALOG_CREATE_PRODUCT"

private const val REQ_PRODUCT_REGISTER_CENTRAL = 0
private const val REQ_PRODUCT_REGISTER_MANUAL = 1

private const val REQUEST_CAMERA_PERMISSION_CODE = 102

private const val EXT_CMD_GRP_1      = "EXT_CMD_GRP_1"
private const val SS_CMD_GRP_1       = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3       = "SS_CMD_GRP_3"

private const val SS_BARCODE         = "SS_BARCODE"

private const val TAG_API_PROD_BARCODE = "TAG_API_PROD_BARCODE"

/**
 * Looks up one scanned barcode and opens the register screen for it: central registration when
 * the barcode is known centrally, manual registration (or the create-product dialog) when it is
 * not. Started by ProductRegisterActivity; scanning resumes when a register screen returns.
 */
class ProductRegisterScanActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {
    companion object {
        /**
         * Only CmdGrp1 is passed in; initial reads it on first creation.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null): Intent {
            return Intent().apply {
                setClass(context, ProductRegisterScanActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            }
        }
    }

    /**
     * Barcode of the last lookup, passed to the manual screen.
     */
    private var mBarcode: String? = null
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * The barcode response converted to CmdGrp3 and handed to whichever register screen opens.
     */
    private var mCmdGrp3: CmdGrp3Model.Response? = null

    /**
     * These camera objects exist only in camera mode, between setUI and protectedCamera.
     */
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    /**
     * True while a lookup or its follow-up is pending, which blocks new camera detections; it is
     * also passed to the sound alerts.
     */
    internal var isBarcodeDetector = false
    /**
     * Set after a refused camera request, so setUI, which runs on every resume, does not ask
     * again.
     */
    private var isCameraPermissionDenied = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        setDefaultToolbar(getString(R.string.product_register_barcode))
        // The create and search buttons belong to ProductActivity; this screen only scans.
        constraint_Footer.visibility = View.GONE
        setWidgetEvent()
        // Only first creation reads the intent; after recreation mCmdGrp1 comes from
        // onRestoreInstanceState.
        savedInstanceState ?: initial()
        textInput_Barcode.requestFocus()
    }

    private fun initial() {
        mCmdGrp1 = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    }

    private fun setWidgetEvent() {
        // The button inside the field looks up the typed text.
        textInput_Barcode.setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        textInput_Barcode.setOnXEditorActionListener { _, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMEDone()) {
                // A hardware Enter also closes the gate, so camera detections wait until
                // continueBarcodeScan reopens it.
                if (event.keyEnterDown()) {
                    isBarcodeDetector = true
                }
                scanBarcode()
            }
            true
        }
    }

    /**
     * The mode comes from the app's product settings; anything but ModeScan.Camera hides the
     * camera.
     */
    private fun isCameraMode() = XApp.getInstance()?.product?.modeScan == ModeScan.Camera

    private fun setUI() {
        val visibility = if (isCameraMode()) View.VISIBLE else View.GONE
        cameraView.visibility = visibility
        cameraView_line.visibility = visibility
        imageView_Scanner.visibility = visibility
        // Outside camera mode the views are hidden and nothing else runs.
        if (!isCameraMode()) return

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which calls setUI again on a
            // grant.
            if (!isCameraPermissionDenied) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION_CODE)
            return
        }
        // Returns when a camera is already built, so a repeated setUI does not build a second one.
        if (cameraSource != null) return

        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()

        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1280, 640)
            .setAutoFocusEnabled(true)
            .build()

        callBackCamera = object : SurfaceHolder.Callback {
            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}

            // When the surface goes away the camera stops; protectedCamera also calls this
            // directly.
            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                cameraSource?.stop()
            }

            override fun surfaceCreated(holder: SurfaceHolder?) {}
        }
        cameraView.holder.addCallback(callBackCamera)
        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {}

            // Detections arrive off the main thread, so the field update and lookup are posted
            // with runOnUiThread.
            override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                val barcodes = detections?.detectedItems
                if (barcodes != null && barcodes.size() > 0) {
                    // The first detection closes the gate until continueBarcodeScan opens it.
                    if (isBarcodeDetector) {
                        return
                    }
                    isBarcodeDetector = true
                    runOnUiThread {
                        // Only the first detected barcode is used.
                        textInput_Barcode.text = barcodes.valueAt(0).displayValue
                        scanBarcode()
                    }
                }
            }
        })
        // The camera starts 300 ms later. An IOException shows the camera error, and a
        // SecurityException is only logged.
        Handler().postDelayed({
            try {
                cameraSource?.start(cameraView.holder)
            } catch (e: IOException) {
                e.printStackTrace()
                AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error)).show(supportFragmentManager)
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }, 300)
    }

    /**
     * Releases the camera so it can be rebuilt by setUI.
     */
    private fun protectedCamera() {
        callBackCamera?.surfaceDestroyed(cameraView.holder)
        // Releasing and nulling the source makes the next setUI build a fresh camera.
        cameraSource?.release()
        cameraSource = null
        // The callback is removed so a rebuilt camera does not receive the old callback's surface
        // events.
        callBackCamera?.let { cameraView.holder.removeCallback(it) }
        callBackCamera = null
    }

    internal fun scanBarcode() {
        // A null text returns at once; an empty trimmed text reopens the gate and returns.
        val barcode: String = textInput_Barcode.text?.trim()?.toString() ?: return
        // An empty field is not looked up.
        if (barcode.isEmpty()) {
            isBarcodeDetector = false
            return
        }

        val request = ProdBarcodeModel.Request().apply {
            comId = XApp.getInstance()?.userInfo?.comId
            prodBarcode = barcode
        }
        // The loading dialog is closed first thing in alertSuccess.
        showLoadingProgress(supportFragmentManager)
        ProductApi().prodBarcode(this, request, object : ApiAlertActivityListener<ProdBarcodeModel.Response>(this@ProductRegisterScanActivity, TAG_API_PROD_BARCODE) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: ProdBarcodeModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                this@ProductRegisterScanActivity.dismissLoadingProgress(supportFragmentManager)

                // The barcode response is copied into a CmdGrp3 response by matching JSON names.
                val toJson = data?.let { gsonCreate().toJson(it) }
                // A failed conversion gives an empty CmdGrp3 response, so the next screen still
                // gets a model.
                mCmdGrp3 = try {
                    gsonCreate().fromJson(toJson, CmdGrp3Model.Response::class.java)
                } catch (ex: Exception) {
                    null
                } ?: CmdGrp3Model.Response()
                mBarcode = barcode
                val alert = responseAlert?.alerts?.firstOrNull()
                // -1 opens the central screen with "N". -2 opens it with "Y" when prodCentralFlag
                // is "Y", and the manual screen otherwise. -3 shows the create dialog. Any other
                // id reopens the gate.
                when (alert?.alertId) {
                    -1 -> {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ProductRegisterScanActivity, isBarcodeDetector)
                        start(ProductRegisterCentralActivity.newInstance(this@ProductRegisterScanActivity, mCmdGrp1, mCmdGrp3, "N"), this@ProductRegisterScanActivity, REQ_PRODUCT_REGISTER_CENTRAL)
                    }
                    -2 -> {
                        if (data?.mProduct?.firstOrNull()?.prodCentralFlag != "Y") {
                            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@ProductRegisterScanActivity, isBarcodeDetector)
                            createProductManualBarcode()
                        } else {
                            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ProductRegisterScanActivity, isBarcodeDetector)
                            start(ProductRegisterCentralActivity.newInstance(this@ProductRegisterScanActivity, mCmdGrp1, mCmdGrp3, "Y"), this@ProductRegisterScanActivity, REQ_PRODUCT_REGISTER_CENTRAL)
                        }
                    }
                    -3 -> {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@ProductRegisterScanActivity, isBarcodeDetector)
                        // The title and text come from the alert. The dialog cannot be cancelled,
                        // so one of its buttons has to be pressed.
                        AlertDialog2.Builder(
                            alert.alertTitle,
                            alert.alertDisplay,
                            buttonRightText = getString(R.string.create_product)
                        ).setIsCancelable(false).show(supportFragmentManager, TAG_DIALOG_CREATE_PRODUCT)
                    }
                    else -> continueBarcodeScan()
                }
                // The field is cleared after every outcome, ready for the next scan.
                textInput_Barcode.text = ""
            }
        }, true)
    }

    private fun continueBarcodeScan() {
        // The delay is the product cameraDelay, or the scan_camera_delay resource when that is
        // null; countDownTimer then reopens the gate.
        countDownTimer(
            XApp.getInstance()?.product?.cameraDelay
                ?: resources.getInteger(R.integer.scan_camera_delay).toLong(), null) { isBarcodeDetector = false }
    }

    private fun createProductManualBarcode() {
        // Passes "N" as the flag and the scanned barcode, which bindData puts in the barcode
        // field.
        start(ProductRegisterManualActivity.newInstance(this, mCmdGrp1, mCmdGrp3, "N", mBarcode), this, REQ_PRODUCT_REGISTER_MANUAL)
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            // Declining the dialog goes back to scanning after the delay.
            TAG_DIALOG_CREATE_PRODUCT -> continueBarcodeScan()
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_CREATE_PRODUCT -> createProductManualBarcode()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from a register screen, cancel included, reopens scanning.
        when (requestCode) {
            REQ_PRODUCT_REGISTER_CENTRAL,
            REQ_PRODUCT_REGISTER_MANUAL -> continueBarcodeScan()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The first grant result decides, and a refusal is remembered.
        if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) isCameraPermissionDenied = grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED
        if (requestCode == REQUEST_CAMERA_PERMISSION_CODE
            && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            setUI()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3)
        outState.putString(SS_BARCODE, mBarcode)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mCmdGrp3 = savedInstanceState?.getParcelable(SS_CMD_GRP_3)
        mBarcode = savedInstanceState?.getString(SS_BARCODE)
    }

    override fun onStart() {
        super.onStart()
        // The sound util is disabled while this screen is visible and enabled again when it stops.
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
    }

    override fun onStop() {
        super.onStop()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    override fun onResume() {
        super.onResume()
        // setUI runs on every resume and also again after a camera permission grant.
        setUI()
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera on every pause, so it is rebuilt on return.
        protectedCamera()
    }
}
