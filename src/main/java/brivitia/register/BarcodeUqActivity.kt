/*
 * Takes a project code from a live camera QR scan, a QR image picked from the gallery, or text
 * typed into the code field, and sends it to the projActivate service. Camera detections come in
 * on a background thread and are passed to callService on the UI thread. A gallery pick goes from
 * onActivityResult through getBitmap and getQRCodeDetails to callService. The shared
 * isBarcodeDetector flag blocks further requests while one is pending, and the dialog callbacks or
 * an empty response clear it again. A successful response stores project details in XApp and
 * closes every activity through finishAll.
 */
package brivitia.register

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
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
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage

import java.io.IOException
import java.io.InputStream
import java.util.Locale

import brivitia.authenticationapi.AuthenticationApi
import brivitia.authenticationapi.ProjActivateModel
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XInputText

/**
 * Request code passed to start when RequestUqActivity is opened from the request button.
 */
private const val REQ_REQUEST_UQ = 0
/**
 * Holds the same text as the literal tag that callService gives its listener and that the dialog
 * callbacks match on.
 */
private const val TAG_PROJECT_ACTIVE = "TAG_PROJECT_ACTIVE"

class BarcodeUqActivity : BaseActivity(),

    ApiDialog.OnApiAlertListener{

    /**
     * Distinct codes let onRequestPermissionsResult and onActivityResult tell results apart. Only
     * the camera permission result is acted on, so after granting gallery access the gallery
     * button must be tapped again.
     */
    val CAMERA_PERMISSION_REQUEST_CODE = 102
    val GALLERY_REQUEST_CODE = 201
    val GALLERY_PERMISSION_REQUEST_CODE = 202

    /**
     * True from the moment callService starts a request until a failure path clears it. While it
     * is set, camera detections and the Enter key send nothing.
     */
    var isBarcodeDetector: Boolean = false
    private lateinit var xanimator: ObjectAnimator
    /**
     * Guards against re-entry, because each setText in the text watcher fires the same watcher
     * callbacks again, nested inside the current call.
     */
    var skipFixDigit = false
    var skipUpperCase = false
    /**
     * Set only when initialCamera gets past its permission check, so code that uses these must
     * check isInitialized first.
     */
    lateinit var barcodeDetector: BarcodeDetector
    lateinit var cameraSource: CameraSource

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_uq)

        // On a device whose model name contains this text, no camera is set up, and only typing
        // and the gallery can supply a code.
        if (!Build.MODEL.toLowerCase(Locale.getDefault()).contains("nls-mt90"))
            initialCamera()

        setEvent()
    }

    override fun onDestroy() {
        // Accessing a lateinit property that was never set throws, and these are unset when the
        // camera was skipped or its permission was missing.
        if (::xanimator.isInitialized) xanimator.cancel()
        if (::cameraSource.isInitialized) cameraSource.release()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty permissions array means the request was interrupted. When every permission
            // is granted, recreate() runs onCreate again and initialCamera now passes its check. A
            // denial changes nothing.
            if (permissions.isNotEmpty()) {
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    recreate()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the image cannot be decoded, getBitmap returns null and the pick is silently ignored.
        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.data?.let {
                applicationContext.contentResolver.notifyChange(it, null)
                getBitmap(applicationContext.contentResolver, data.data ?: Uri.EMPTY, BitmapFactory.Options())?.let { bitmap ->
                    getQRCodeDetails(bitmap)
                }
            }
        }
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // Each click callback for the project-activation tag clears isBarcodeDetector, so once the
        // user answers an error dialog, scanning or typing can send a new request.
        when (tag) {
            "TAG_PROJECT_ACTIVE" -> isBarcodeDetector = false
        }
    }

    /**
     * Unlike the click callbacks, a dismiss leaves isBarcodeDetector unchanged.
     */
    override fun onApiAlertDialogErrorDismiss(view: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_PROJECT_ACTIVE" -> isBarcodeDetector = false
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_PROJECT_ACTIVE" -> isBarcodeDetector = false
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_PROJECT_ACTIVE" -> isBarcodeDetector = false
        }
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_PROJECT_ACTIVE" -> isBarcodeDetector = false
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_PROJECT_ACTIVE" -> isBarcodeDetector = false
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_PROJECT_ACTIVE" -> isBarcodeDetector = false
        }
    }

    private fun initialCamera() {
        // If the permission is missing, checkCameraPermission has already started the request, and
        // onRequestPermissionsResult recreates the activity once it is granted.
        if (!checkCameraPermission())
            return

        // The live detector looks only for QR codes, while the gallery path in getQRCodeDetails
        // accepts every format.
        barcodeDetector = BarcodeDetector.Builder(this)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()

        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1280, 640)
            .setAutoFocusEnabled(true)
            .build()

        // The camera preview starts when the surface exists and stops when it is destroyed, so the
        // camera follows the SurfaceView's lifetime.
        findViewById<SurfaceView>(R.id.cameraView).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
               try {
                   // CameraSource.start needs the CAMERA permission, so it is checked again here,
                   // since the surface can be created after the permission has changed.
                   if (ActivityCompat.checkSelfPermission(this@BarcodeUqActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                       cameraSource.takeIf { true }?.start(findViewById<SurfaceView>(R.id.cameraView).holder)
                   }
               } catch (ex: IOException) {
                   ex.printStackTrace()
               } catch (ex: Exception) {
                   // An IOException is only printed, while any other failure while starting shows
                   // the camera error dialog.
                   AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error)).show(supportFragmentManager)
               }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) { }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource.stop()
            }
        })

        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() { }

            // Detections come in on the detector's own thread for each processed frame, so the UI
            // work is posted with runOnUiThread.
            override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                val barcodeSparseArray = detections?.detectedItems
                if (barcodeSparseArray != null) {
                    if (barcodeSparseArray.size() > 0) {
                        // The first check drops frames cheaply on the detector thread. Several
                        // posts can still be queued before callService sets the flag, so the check
                        // is repeated on the UI thread, where callService also runs.
                        if (isBarcodeDetector) { return }
                        runOnUiThread {
                            if (isBarcodeDetector) return@runOnUiThread
                            // Only the first detected barcode is used when a frame holds several.
                            val barcode = barcodeSparseArray.valueAt(0)
                            callService(barcode.displayValue)
                        }
                    }
                }
            }
        })

        findViewById<LinearLayout>(R.id.scannerLayout).viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself on its first call, because scannerLayout
                        // only has its final y and height after layout, and the animator must be
                        // built just once.
                        findViewById<LinearLayout>(R.id.scannerLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Moves scannerBar's translationY from the layout's top edge to its bottom
                        // edge and back without end, 3000 ms each way. For example, with y = 200
                        // and height = 600 it sweeps from 200 to 800 and back.
                        xanimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.scannerBar), "translationY", findViewById<LinearLayout>(R.id.scannerLayout).y, findViewById<LinearLayout>(R.id.scannerLayout).y + findViewById<LinearLayout>(R.id.scannerLayout).height).apply {
                            repeatMode = ValueAnimator.REVERSE
                            repeatCount = ValueAnimator.INFINITE
                            interpolator = AccelerateDecelerateInterpolator()
                            duration = 3000
                            start()
                        }
                    }
                })
    }

    private fun setEvent() {
        findViewById<XInputText>(R.id.inputText_UqCode).setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                if (findViewById<XInputText>(R.id.inputText_UqCode).text.toString().isNotEmpty()) {
                    if (!isBarcodeDetector) { callService(findViewById<XInputText>(R.id.inputText_UqCode).text.toString()) }
                }
            }
            true
        }

        findViewById<XButton>(R.id.button_RequestUq).setOnXClickListener {
            start(RequestUqActivity::class.java, this, REQ_REQUEST_UQ)
        }

        findViewById<XInputText>(R.id.inputText_UqCode).setXTextChangedListener(object : XInputText.XTextChangedListener {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Text that ends in '-' before the change means a dash is already in place, for
                // example when the user deletes it, so no dash is added for this change.
                if (skipFixDigit) return

                if (findViewById<XInputText>(R.id.inputText_UqCode).text.toString().isNotEmpty()) {
                    if (findViewById<XInputText>(R.id.inputText_UqCode).text.toString().last() == '-') {
                        skipFixDigit = true
                    }
                }
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Dashes are added once the text reaches lengths 8, 13, 18 and 23, which gives
                // groups of 8, 4, 4 and 4 characters. Typing the eighth character, for example,
                // turns "ABCDEFGH" into "ABCDEFGH-" with the cursor at the end.
                if (!skipFixDigit) {
                    skipFixDigit = true

                    // Append a '-' separator once a group of the code is complete
                    if (findViewById<XInputText>(R.id.inputText_UqCode).text.toString().length == 8 ||
                        findViewById<XInputText>(R.id.inputText_UqCode).text.toString().length == 13 ||
                        findViewById<XInputText>(R.id.inputText_UqCode).text.toString().length == 18 ||
                        findViewById<XInputText>(R.id.inputText_UqCode).text.toString().length == 23) {
                        // This setText runs the watcher again nested inside this call.
                        // skipFixDigit, already set to true, stops that nested onTextChanged from
                        // adding a second dash.
                        findViewById<XInputText>(R.id.inputText_UqCode).setText("${findViewById<XInputText>(R.id.inputText_UqCode).text}-")
                        findViewById<XInputText>(R.id.inputText_UqCode).setSelection(findViewById<XInputText>(R.id.inputText_UqCode).text.toString().length)
                    }
                }
                // The flag is reset after every change, which also clears the value set by
                // beforeTextChanged, so the next keystroke is checked again.
                skipFixDigit = false
            }
            override fun afterTextChanged(s: Editable?) {
                // Converts the whole text to upper case after each edit. skipUpperCase stops the
                // nested afterTextChanged caused by this setText, and skipFixDigit stops the
                // nested onTextChanged from adding a dash.
                if (skipUpperCase) return

                skipUpperCase = true
                skipFixDigit = true

                findViewById<XInputText>(R.id.inputText_UqCode).setText(findViewById<XInputText>(R.id.inputText_UqCode).text.toString().toUpperCase())

                // The cursor always moves to the end, so an edit in the middle of the code puts
                // the cursor after the last character.
                findViewById<XInputText>(R.id.inputText_UqCode).setSelection(findViewById<XInputText>(R.id.inputText_UqCode).text.toString().length)

                skipUpperCase = false
                skipFixDigit = false
            }
        })

        findViewById<XButton>(R.id.button_Gallery).setOnXClickListener {
            gallery()
        }
    }

    /**
     * Sets the pending flag before anything else, so detections arriving during the call are
     * dropped. The listener's tag is what routes error dialogs back to the callbacks above that
     * clear the flag.
     */
    fun callService(dataCustomerComCode: String) {
        isBarcodeDetector = true

        showLoadingProgress(this, supportFragmentManager)

        val api = AuthenticationApi()
        val request = ProjActivateModel.Request().apply {
            projCustComCode = dataCustomerComCode
        }

        api.projActivate(this, request, object : ApiAlertActivityListener<ProjActivateModel.Response>(this, "TAG_PROJECT_ACTIVE") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: ProjActivateModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // Only the first projActivate entry is used. A null chName becomes an empty string
                // and a null projCustomizeId becomes -999 before XApp.updateInfo saves the info
                // and finishAll closes every activity.
                data?.projActivate?.firstOrNull()?.let {
                    XApp.instance?.info?.chName = it.chName ?: ""
                    XApp.instance?.info?.proj_custcom_code = dataCustomerComCode
                    XApp.instance?.info?.proj_customize_id = it.projCustomizeId ?: -999
                    XApp.instance?.info?.registerIdx = it.registerIdx
                    XApp.updateInfo()
                    finishAll()
                }
                // A success response with a null or empty list clears the flag and shows a toast,
                // so the user can scan again.
                if (data?.projActivate?.firstOrNull() == null) {
                    isBarcodeDetector = false
                    Toast.makeText(baseContext, "Sorry, something went wrong!", Toast.LENGTH_SHORT).show()
                }

                dismissLoadingProgress(this@BarcodeUqActivity, supportFragmentManager)
            }
        })
    }

    private fun gallery() {
        if (!checkGalleryPermission(this)) return

        // The intent is only built on SDK 18 or newer, and on older versions the button does
        // nothing. Single selection is requested for the image picker.
        if (Build.VERSION.SDK_INT >= 18) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            }
            startActivityForResult(Intent.createChooser(intent, "เลือกรูป"), GALLERY_REQUEST_CODE)
        }
    }

    /**
     * Any exception or OutOfMemoryError while decoding gives null instead of a crash, and the
     * stream is closed in finally whether decoding succeeds or fails.
     */
    private fun getBitmap(cr: ContentResolver, url: Uri, options: BitmapFactory.Options?): Bitmap? {
        val input: InputStream? = cr.openInputStream(url)
        val bitmap = try {
            BitmapFactory.decodeStream(input, null, options)
        } catch (ex: Exception) {
            null
        } catch (ex: OutOfMemoryError) {
            null
        } finally {
            input!!.close()
        }
        return bitmap
    }

    /**
     * Detection runs asynchronously, and the first barcode's displayValue, or an empty string if
     * it is null, goes to callService. An image with no barcode does nothing, and this path does
     * not check isBarcodeDetector first.
     */
    private fun getQRCodeDetails(bitmap: Bitmap) {
        val options = FirebaseVisionBarcodeDetectorOptions.Builder()
            .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_ALL_FORMATS)
            .build()

        val detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options)
        val image = FirebaseVisionImage.fromBitmap(bitmap)

        detector.detectInImage(image)
            .addOnSuccessListener { barcodes ->
                if (barcodes.isNotEmpty()) {
                    callService(barcodes.first().displayValue ?: "")
                }
            }
            .addOnFailureListener { exception ->
                exception.printStackTrace()
                Toast.makeText(baseContext, "Sorry, something went wrong!", Toast.LENGTH_SHORT).show()
            }
            .addOnCompleteListener {
                // Runs after either success or failure, so the detector is closed in both cases.
                detector.close()
            }
    }

    /**
     * Requests the permission when it is missing and returns false at once. The user's answer
     * arrives later in onRequestPermissionsResult.
     */
    fun checkCameraPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            false
        } else true
    }

    fun checkGalleryPermission(activity: Activity): Boolean {
        // Works like checkCameraPermission but for READ_EXTERNAL_STORAGE, on the activity passed
        // in.
        return if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), GALLERY_PERMISSION_REQUEST_CODE)
            false
        } else true
    }
}
