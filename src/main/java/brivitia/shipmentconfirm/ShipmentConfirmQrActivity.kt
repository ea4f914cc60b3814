/*
 * Scans QR codes live. A BarcodeDetector limited to QR_CODE feeds a CameraSource that previews
 * into the cameraView surface, while a bar in the scanner layout sweeps up and down. initialCamera
 * first checks the camera permission; without it nothing is built, and a later grant recreates the
 * activity so onCreate runs the setup again. Detections arrive through the detector's processor
 * and reach callService on the UI thread, with isBarcodeDetector blocking repeats until a delay or
 * an API alert handler for TAG_CALL_API clears it. onDestroy stops the animator and releases the
 * camera source.
 */
package brivitia.shipmentconfirm

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.IOException

import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.showLoadingProgress

/**
 * The alert handlers below clear isBarcodeDetector when a dialog with this tag is answered.
 */
private const val TAG_CALL_API = "TAG_CALL_API"

class ShipmentConfirmQrActivity: BaseActivity(),ApiDialog.OnApiAlertListener {
    /**
     * Built only after the camera permission is granted. onDestroy therefore checks isInitialized
     * before releasing.
     */
    lateinit var barcodeDetector: BarcodeDetector
    lateinit var cameraSource: CameraSource
    /**
     * Request code of the camera permission request, matched in onRequestPermissionsResult.
     */
    val CAMERA_PERMISSION_REQUEST_CODE = 102


    /**
     * Assigned on the scanner layout's first layout pass; until then onDestroy skips cancelling
     * it.
     */
    private lateinit var xanimator: ObjectAnimator
    /**
     * True while a scanned value is being handled. The detector callback reads it off the UI
     * thread, and callService and the alert handlers write it on the UI thread.
     */
    var isBarcodeDetector = false
    /**
     * Runs on the UI thread. The flag is set first and cleared once the long toast (3.5 s) has
     * gone, so frames that still show the same code meanwhile are ignored.
     */
    internal fun callService(dataQrCode : String) {
        isBarcodeDetector = true
        showLoadingProgress(this, supportFragmentManager)



        // Shows the decoded text of the code, with a fixed prefix, for the long toast duration.
        Toast.makeText(this,"qr data : "+dataQrCode,Toast.LENGTH_LONG).show()




        dismissProgress()
        Handler().postDelayed({ isBarcodeDetector = false }, 3500)
    }
    /**
     * Builds the detector and the camera source, hooks the preview to the surface's lifecycle,
     * installs the detection processor and starts the scanner animation after layout. With no
     * camera permission it returns before any of this, leaving the lateinit fields unset.
     */
    private fun initialCamera() {
        if (!checkCameraPermission()) {
            return
        }

        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        // Requests a 1280 by 640 preview with autofocus, fed into barcodeDetector.
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1280, 640)
            .setAutoFocusEnabled(true)
            .build()

        val cameraView = findViewById<View>(R.id.cameraView) as SurfaceView

        cameraView.holder.addCallback(object : SurfaceHolder.Callback {

            // Starts the preview when the surface exists. The permission is checked again because
            // the start needs it; without it the preview simply does not start. An IOException
            // from the start is only printed.
            override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                try {
                    if (ActivityCompat.checkSelfPermission(
                            this@ShipmentConfirmQrActivity,
                            Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    cameraSource.start(surfaceHolder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }

            // Stops the preview with the surface. The camera source is released later, in
            // onDestroy.
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource.stop()
            }
        })

        //ตรวจจับ Barcode
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
            }

            // Called for each processed frame. Only the first detected item is used. Checking the
            // flag here drops repeats without posting anything to the UI thread.
            override fun receiveDetections(barcodes: Detector.Detections<Barcode>?) {
                val detectedItems = barcodes?.detectedItems
                if (detectedItems != null && detectedItems.size() > 0) {
                    if (isBarcodeDetector) return

                    // The call is moved to the UI thread because callService shows a toast and a
                    // progress dialog.
                    // Frames queued before the first call ran are checked again there.
                    runOnUiThread(Runnable { if (!isBarcodeDetector) callService(detectedItems.valueAt(0).displayValue) })
                }
            }
        })

        val scanner_layout = findViewById<LinearLayout>(R.id.scannerLayout)
        // The !! throws when the layout has no scannerLayout view.
        scanner_layout!!.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs once, after sizes are known, because the listener removes itself first.
            // Example: a layout at y 100 with height 600 moves the bar between 100 and 700, 3 s
            // each way, reversing endlessly.
            override fun onGlobalLayout() {
                scanner_layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                xanimator = ObjectAnimator.ofFloat(
                    findViewById<View>(R.id.scannerBar),
                    "translationY",
                    scanner_layout.y,
                    scanner_layout.y + scanner_layout.height
                )
                xanimator.repeatMode = ValueAnimator.REVERSE
                xanimator.repeatCount = ValueAnimator.INFINITE
                xanimator.interpolator = AccelerateDecelerateInterpolator()
                xanimator.duration = 3000
                xanimator.start()
            }
        })


    }

    /**
     * Returns true when the camera permission is held. Otherwise it requests the permission and
     * returns false, and the answer arrives in onRequestPermissionsResult.
     */
    fun checkCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE
            )
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Recreating runs onCreate again, so initialCamera now passes its permission check.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) recreate()
    }









    /**
     * This and the following alert handlers clear isBarcodeDetector for TAG_CALL_API so scanning
     * resumes after the dialog. onApiAlertDialogErrorDismiss only runs the base handling.
     */
    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag){
            TAG_CALL_API		 ->{isBarcodeDetector = false}
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )
        when(tag){
            TAG_CALL_API		 ->{isBarcodeDetector = false}
        }
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag){
            TAG_CALL_API		 ->{isBarcodeDetector = false}
        }
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag){
            TAG_CALL_API		 ->{isBarcodeDetector = false}
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when(tag){
            TAG_CALL_API		 ->{isBarcodeDetector = false}
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when(tag){
            TAG_CALL_API		 ->{isBarcodeDetector = false}
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag){
            TAG_CALL_API		 ->{isBarcodeDetector = false}
        }
    }





    /**
     * initialCamera runs on every creation, including the one forced by recreate after a
     * permission grant.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_confirm_qr)

        initialCamera()
    }

    /**
     * The checks release only what initialCamera actually built, before the base teardown.
     */
    override fun onDestroy() {
        if (::xanimator.isInitialized) xanimator.cancel()
        if (::cameraSource.isInitialized) cameraSource.release()
        super.onDestroy()
    }
}
