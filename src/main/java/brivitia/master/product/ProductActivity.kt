/*
 * Looks up a typed or camera-scanned product barcode through ProductApi and routes by the first
 * alert id in the reply: to central registration, to manual registration, or to a create-product
 * dialog. In camera mode setUI builds a BarcodeDetector and CameraSource whose processor fills
 * textInput_Barcode and calls scanBarcode. In scanner mode Enter or IME Done triggers that same
 * call. isBarcodeDetector is the shared gate: a detection sets it, and continueBarcodeScan clears
 * it after a delay once a child screen or the dialog returns. protectedCamera tears the camera
 * down and setUI rebuilds it on every resume.
 */
package brivitia.master.product

import android.Manifest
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

import androidx.core.app.ActivityCompat

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector


import kotlinx.android.synthetic.main.activity_product.*

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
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

private const val  REQ_PERMISSION_CAMERA = 100

private const val TAG_DIALOG_CREATE_PRODUCT = "TAG_DIALOG_CREATE_PRODUCT"
private const val TAG_API_PROD_BARCODE = "TAG_API_PROD_BARCODE"

/**
 * Request codes for the child screens started here. onActivityResult treats all four alike and
 * resumes scanning whatever result comes back.
 */
private const val REQ_PRODUCT_REGISTER_CENTRAL = 0
private const val REQ_PRODUCT_REGISTER_MANUAL  = 1
private const val REQ_PRODUCT_IN_SHOP         = 2
private const val REQ_PRODUCT_SEARCH         = 3
private const val TAG_API_CMD_GRP_3_FOR_CREATE_NEW = "TAG_API_CMD_GRP_3_FOR_CREATE_NEW"

class ProductActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {
    companion object {
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, cmdGrp3Model: CmdGrp3Model.Response? = null): Intent {
            return Intent().apply {
                setClass(context, ProductActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_CMD_GRP_3, cmdGrp3Model)
            }
        }
    }

    /**
     * The field text from the last lookup that got a success reply, untrimmed.
     * createProductManualBarcode passes it to manual registration.
     */
    private var mBarcode: String? = null
    private var mMenu: Menu? = null
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * The lookup reply re-read as a CmdGrp3 response. After any success reply it is non-null,
     * falling back to an empty Response.
     */
    private var mCmdGrp3: CmdGrp3Model.Response? = null

    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Posts only the delayed camera start, so onStop can cancel that start by clearing this
     * handler.
     */
    private val cameraHandler = Handler()
    private var callBackCamera: SurfaceHolder.Callback? = null
    /**
     * The gate shared by the detector thread and the UI: while it is true, camera detections are
     * dropped. A detection, or Enter with non-blank text, sets it, and only continueBarcodeScan
     * clears it. It is also passed to the scan sound helpers.
     */
    internal var isBarcodeDetector = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        setDefaultToolbar(getString(R.string.product_register_barcode))
        // setUI runs before onCreateOptionsMenu, so its mMenu calls do nothing here. The menu
        // items get their visibility in onCreateOptionsMenu.
        setWidgetEvent()
        setUI()
        // Reads the intent extra on every creation, including after recreation.
        initial()
        textInput_Barcode.requestFocus()
    }

    private fun initial() {
        mCmdGrp1 = cmdGrp1
    }

    private fun setWidgetEvent() {
        textInput_Barcode.setOnXButtonRightInsideClickListener {
            scanBarcode()
        }
        // Enter and IME Done both look up the field, but only Enter with text sets the gate, which
        // blocks camera detections until scanning resumes. Returning true consumes every editor
        // action.
        textInput_Barcode.setOnXEditorActionListener { _, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMEDone()) {
                if (event.keyEnterDown() && !textInput_Barcode.text.isNullOrBlank()) {
                    isBarcodeDetector = true
                }
                scanBarcode()
            }
            true
        }
        constraint_ButtonRight.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                getCmdGrp3ForCreateNew()
            }
        })
        // The REQ_PRODUCT_SEARCH code means its return resumes scanning in onActivityResult.
        constraint_ButtonLeft.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(ProductRegisterActivity.newInstance(this@ProductActivity, false, true), this@ProductActivity, REQ_PRODUCT_SEARCH)
            }
        })
    }

    @Suppress("DEPRECATION")
    private fun setUI() {
        // The mode is read on every call, so setUI also re-lays out the screen after actionScanner
        // or the camera menu item changes the mode. In camera mode the scanner item is offered
        // only when switching is enabled.
        if (XApp.getInstance()?.product?.modeScan == ModeScan.Camera) {
            cameraView.visibility = View.VISIBLE
            cameraView_line.visibility = View.VISIBLE
            imageView_Scanner.visibility = View.VISIBLE
            if (XApp.getInstance()?.product?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = true
            } else {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            }
            // #############################################################################################
            // ### Init mCameraView ##########################################################################
            barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()

            // Decodes every barcode format. The camera asks for a 1280x640 preview with autofocus.
            cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()

            // Only surfaceDestroyed acts: it stops the camera when the preview surface goes away.
            // protectedCamera also calls it directly.
            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
                    // Do Nothing...
                }

                override fun surfaceDestroyed(holder: SurfaceHolder?) {
                    cameraSource?.stop()
                }

                override fun surfaceCreated(holder: SurfaceHolder?) {
                    // Do Nothing...
                }
            }

            cameraView.holder.addCallback(callBackCamera)
            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                override fun release() {
                    // Do Nothing...
                }

                // Runs off the UI thread for each processed frame. The first frame with a barcode
                // sets the gate and wins, and later frames return at once until
                // continueBarcodeScan clears it. The first value fills the field, then the lookup
                // is posted after cameraDelay, or after scan_camera_delay when that setting is
                // null. The progress shows in the meantime.
                override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                    val barcodes = detections?.detectedItems
                    if (barcodes != null && barcodes.size() > 0) {
                        if (XApp.getInstance()?.product?.modeScan == ModeScan.Camera) {
                            if (isBarcodeDetector) {
                                return
                            }
                            isBarcodeDetector = true
                            runOnUiThread {
                                // Update UI with barcode value
                                textInput_Barcode.text = barcodes.valueAt(0).displayValue
                                showLoadingProgress(supportFragmentManager)
                                Handler().postDelayed({
                                    scanBarcode()
                                }, (XApp.getInstance()?.product?.cameraDelay
                                    ?: applicationContext.resources.getInteger(R.integer.scan_camera_delay).toLong()))
                            }
                        }
                    }
                }
            })
            // ### Init mCameraView ##########################################################################
            // #############################################################################################

            cameraHandler.postDelayed({
                // Starting the camera waits 300 ms. Without the CAMERA permission nothing starts.
                // Any failure, an IOException too, switches to scanner mode and shows camera_error.
                try {
                    // ### Start mCameraView #########################################################################
                    if (ActivityCompat.checkSelfPermission(
                            this@ProductActivity,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        cameraSource?.start(cameraView.holder)
                    }
                    // ### Start mCameraView #########################################################################
                } catch (e: Exception) {
                    actionScanner()
                    AlertIntervalDialog.Builder()
                        .setMessage(getString(R.string.camera_error))
                        .show(supportFragmentManager)
                }
            }, 300)

        } else {
            // Scanner mode hides the preview, its line and the scanner image. The camera item
            // shows only when switching is enabled.
            cameraView.visibility = View.GONE
            cameraView_line.visibility = View.GONE
            imageView_Scanner.visibility = View.GONE
            if (XApp.getInstance()?.product?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.isVisible = true
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            } else {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            }
        }
    }

    /**
     * Tears down in the order stop, release, drop, unregister. It does nothing unless the mode is
     * Camera, which is why actionScanner calls it before changing the mode. Running it before
     * setUI in onResume keeps at most one CameraSource and one surface callback alive.
     */
    private fun protectedCamera() {
        if (XApp.getInstance()?.product?.modeScan == ModeScan.Camera) {
            callBackCamera?.surfaceDestroyed(cameraView.holder)
            cameraSource?.release()
            cameraSource = null
            cameraView.holder.removeCallback(callBackCamera)
        }
    }

    /**
     * Repeats setUI's item visibility, because the menu does not exist yet when setUI first runs
     * in onCreate. With switching on, only the item for the other mode shows. With switching off,
     * both items are hidden.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_product, menu)
        mMenu = menu

        if (XApp.getInstance()?.product?.useSwitchModeScan == true) {
            if (XApp.getInstance()?.product?.modeScan == ModeScan.Camera) {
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

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_scanner -> {
                actionScanner()
            }
            // Stores the new mode through XApp.updateProduct before setUI reads it. No teardown is
            // needed, since scanner mode holds no camera.
            R.id.action_camera -> {
                XApp.getInstance()?.product?.modeScan = ModeScan.Camera
                XApp.updateProduct()
                setUI()
            }
            R.id.product_in_shop -> {
                start(ProductInShopActivity::class.java, this, REQ_PRODUCT_IN_SHOP)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * protectedCamera acts only while the mode is still Camera, so it must run before the mode
     * flips to Scanner. This path is also taken when the camera fails to start.
     */
    fun actionScanner() {
        protectedCamera()
        XApp.getInstance()?.product?.modeScan = ModeScan.Scanner
        XApp.updateProduct()
        setUI()
    }

    /**
     * Read from the intent on each access; it is null when the activity was launched without
     * EXT_CMD_GRP_1.
     */
    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return (intent?.getParcelableExtra(EXT_CMD_GRP_1) as CmdGrp1Model.Response?)
        }

    /**
     * Sends an empty CmdGrp3 request. On success it opens ProductRegisterManualActivity with
     * mCmdGrp1 and the returned data, then dismisses the progress. The tag literal equals
     * TAG_API_CMD_GRP_3_FOR_CREATE_NEW.
     */
    private fun getCmdGrp3ForCreateNew() {
        this@ProductActivity.showLoadingProgress(supportFragmentManager)
        ProductApi().cmdGrp3(this, CmdGrp3Model.Request(), object : ApiAlertActivityListener<CmdGrp3Model.Response>(this@ProductActivity, "TAG_API_CMD_GRP_3_FOR_CREATE_NEW") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                start(ProductRegisterManualActivity.newInstance(this@ProductActivity, mCmdGrp1, data), this@ProductActivity, REQ_PRODUCT_REGISTER_MANUAL)
                this@ProductActivity.dismissLoadingProgress(supportFragmentManager)
            }
        })
    }

    @Suppress("RedundantCompanionReference")
    internal fun scanBarcode() {
        // Null, empty or all-whitespace text sends no request. For example, "  " passes this first
        // check but trims to empty below.
        if (textInput_Barcode.text.isNullOrEmpty()) {
            return
        }

        val barcode: String = textInput_Barcode.text?.trim()?.toString() ?: return
        if (barcode.isEmpty()) {
            return
        }

        val request = ProdBarcodeModel.Request().apply {
            comId = XApp.getInstance()?.userInfo?.comId
            prodBarcode = barcode
        }
        this@ProductActivity.showLoadingProgress(supportFragmentManager)
        ProductApi().prodBarcode(this, request, object : ApiAlertActivityListener<ProdBarcodeModel.Response>(this@ProductActivity, "TAG_API_PROD_BARCODE") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: ProdBarcodeModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                this@ProductActivity.dismissLoadingProgress(supportFragmentManager)

                // Copies the lookup reply into a CmdGrp3 response with a Gson JSON round trip, so
                // fields carry over by matching JSON names. A null reply (Gson returns null for
                // null JSON) or a parse error leaves an empty Response.
                val toJson = data?.let { gsonCreate().toJson(it) }
                mCmdGrp3 = try {
                    gsonCreate().fromJson(toJson, CmdGrp3Model.Response::class.java)
                } catch (ex: Exception) {
                    null
                } ?: CmdGrp3Model.Response()
                mBarcode = textInput_Barcode.text
                // Only the first alert decides the route. With no alert the id is null and the
                // else branch resumes scanning.
                val alert = responseAlert?.alerts?.firstOrNull()
                when (alert?.alertId) {
                    -1 -> {
                        // On -1 the gate stays set until the central registration screen returns
                        // to onActivityResult.
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ProductActivity, isBarcodeDetector)
                        start(ProductRegisterCentralActivity.newInstance(this@ProductActivity, mCmdGrp1, mCmdGrp3, "N"), this@ProductActivity, REQ_PRODUCT_REGISTER_CENTRAL)
                    }
                    -2 -> {
                        // On -2, a first product not flagged "Y", or no product at all, goes to
                        // manual creation with the error sound. A "Y" flag goes to central
                        // registration with "Y".
                        if (data?.mProduct?.firstOrNull()?.prodCentralFlag != "Y") {
                            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@ProductActivity, isBarcodeDetector)
                            createProductManualBarcode()

                        } else {
                            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ProductActivity, isBarcodeDetector)
                            start(ProductRegisterCentralActivity.newInstance(this@ProductActivity, mCmdGrp1, mCmdGrp3, "Y"), this@ProductActivity, REQ_PRODUCT_REGISTER_CENTRAL)
                        }
                    }
                    -3 -> {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@ProductActivity, isBarcodeDetector)
                        // On -3 the user decides: the right button opens manual creation and the
                        // left one resumes scanning. Back-press cancelling is turned off.
                        AlertDialog2.Builder(
                            alert.alertTitle,
                            alert.alertDisplay,
                            buttonRightText = getString(R.string.create_product)
                        ).setIsCancelable(false).show(this@ProductActivity.supportFragmentManager, "TAG_DIALOG_CREATE_PRODUCT")
                    }
                    else -> continueBarcodeScan()
                }
                // Cleared on every route, so the next scan or detection starts from an empty
                // field.
                textInput_Barcode.text = ""
            }
        }, true)
    }

    /**
     * The only place that clears isBarcodeDetector. It hands countDownTimer the cameraDelay
     * setting, or scan_camera_delay when that is unset, with a callback that reopens the gate.
     */
    private fun continueBarcodeScan() {
        countDownTimer(
            XApp.getInstance()?.product?.cameraDelay
                ?: resources.getInteger(R.integer.scan_camera_delay).toLong(), null) { isBarcodeDetector = false }
    }

    private fun createProductManualBarcode() {
        // Passes "N" and the last looked-up barcode. It is reached from the -2 route and from the
        // dialog's right button, and its return resumes scanning.
        start(ProductRegisterManualActivity.newInstance(this, mCmdGrp1, mCmdGrp3, "N", mBarcode), this, REQ_PRODUCT_REGISTER_MANUAL)
    }

    /**
     * Only the create-product dialog's left button resumes scanning; other tags just reach super.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_CREATE_PRODUCT" -> {
                continueBarcodeScan()
            }
        }
    }

    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_CREATE_PRODUCT" -> {
                createProductManualBarcode()
            }
        }
    }

    /**
     * Any of the four codes resumes scanning whatever resultCode is, so the gate reopens after
     * each child screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_PRODUCT_REGISTER_CENTRAL,
            REQ_PRODUCT_REGISTER_MANUAL,
            REQ_PRODUCT_IN_SHOP,
            REQ_PRODUCT_SEARCH -> {
                continueBarcodeScan()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Releases the camera when state is saved. onResume rebuilds it through setUI.
        protectedCamera()
    }

    override fun onStart() {
        super.onStart()
        // The scan sound stays disabled while the screen is started, and onStop re-enables it.
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
    }

    override fun onStop() {
        super.onStop()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
        // A camera start still pending is cancelled; onResume posts it again.
        cameraHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Each resume tears down and rebuilds the camera objects, so returning from a child screen
        // in camera mode gives a fresh CameraSource and a new delayed start.
        protectedCamera()
        setUI()
    }
}
