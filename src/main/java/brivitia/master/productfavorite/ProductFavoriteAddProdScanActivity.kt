/*
 * Collects product barcodes from two input modes and submits them as one batch. In scanner mode
 * they come from the text field; in camera mode they come from Mobile Vision detection, which
 * writes into that same field. Each accepted value goes through getBarcode to prodBarcode, whose
 * response row is added to the adapter. Confirm sends all rows with insMMBProdProperty. mIsScanner
 * selects the mode, and the camera objects exist only while it is false. isBarcodeDetector and
 * mDelayTime are shared between the detector thread and the UI thread, so at most one
 * camera-triggered lookup is pending and detections pause for 3000 ms after each lookup starts.
 */
package brivitia.master.productfavorite

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.core.app.ActivityCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException
import kotlinx.android.synthetic.main.activity_product_2_in_shop_add_prod_scan.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.dateNowTime
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.isNull
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.master.R
import brivitia.master.productfavorite.adapter.ProductFavoriteAddProdScanAdapter
import brivitia.master.product2.dialog.DialogNotFoundProdBarcode
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdBarcodeModel
import brivitia.masterapi.product.InsMMBProdPropertyModel
import brivitia.masterapi.product.ProductApi


private const val REQ_PERMISSION_CAMERA = 100
/**
 * These key values are repeated as string literals in onSaveInstanceState and
 * onRestoreInstanceState, so renaming one here means changing those literals too.
 */
private const val SS_IS_SCANNER = "SS_IS_SCANNER"
private const val SS_DELAY_TIME = "SS_DELAY_TIME"

private const val SS_PROD_CHK_STK_TYP_PROD_BARCODE = "SS_PROD_CHK_STK_TYP_PROD_BARCODE"

/**
 * The connection-lost retry handler matches on these same tag strings, written as literals, to
 * decide which request to resend.
 */
private const val TAG_API_PROD_BARCODE = "TAG_API_PROD_BARCODE"
private const val TAG_DIALOG_PROD_BARCODE_NOT_FOUND = "TAG_DIALOG_PROD_BARCODE_NOT_FOUND"
private const val TAG_API_INS_MMB_PROD_PROPERTY = "TAG_API_INS_MMB_PROD_PROPERTY"

/**
 * Scan screen for a favourite group: barcodes typed by the scanner or read by the camera are
 * looked up, listed, and on Confirm added to the group; the caller gets RESULT_OK.
 */
class ProductFavoriteAddProdScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    companion object {
        private const val EXT_PROD_CHK_STK_TYP_ID = "EXT_PROD_CHK_STK_TYP_ID"

        /**
         * The id is stored under EXT_PROD_CHK_STK_TYP_ID, which getProdChkStkTypId reads back with
         * the same key; that value is copied into every row sent on Confirm.
         */
        fun newInstance(context: Context, prodChkStkTypId: Int?): Intent {
            val intent = Intent()
            intent.setClass(context, ProductFavoriteAddProdScanActivity::class.java)
            intent.putInt(EXT_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
            return intent
        }
    }

    /**
     * Holds the last value taken from the input field. prodBarcode sends it, showDialog displays
     * it, and it survives the field being cleared, so a connection-lost retry can resend it.
     */
    var mBarcode: String? = null

    var mProductFavoriteAddProdScanAdapter: ProductFavoriteAddProdScanAdapter? = null

    private var mMenu: Menu? = null

    /**
     * true means typed or hardware-scanner input with the camera views hidden; false means camera
     * mode. A fresh screen starts in scanner mode.
     */
    var mIsScanner = true

    /**
     * These three are built together in setCameraUI and torn down together in protectedCamera;
     * outside camera mode they are null or unused.
     */
    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var callBackCamera: SurfaceHolder.Callback? = null

    /**
     * Set to true when a camera detection is accepted, which blocks further detections. It is
     * cleared when the lookup response arrives, when the input is empty or rejected, or after a
     * connection-lost cancel or a service error.
     */
    var isBarcodeDetector = false

    /**
     * Holds a dateNowTime value before which camera detections are ignored. Example: a lookup
     * starting at t=10000 sets it to 13000, so a barcode seen at t=12500 is dropped and one seen
     * at t=13000 is accepted.
     */
    var mDelayTime:Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_2_in_shop_add_prod_scan)

        setDefaultToolbar(getString(R.string.add_product))
        setAdapter()
        setWidgetEvent()

        // initial has no body, so a fresh start and a restored one differ only through
        // onRestoreInstanceState.
        if (savedInstanceState == null) initial()

        // State is not yet restored at this point, so mIsScanner is still true and this call only
        // hides the camera views. A restored camera mode is built by the setCameraUI call in
        // onResume.
        setCameraUI()
    }

    private fun initial() {
    }

    /**
     * The menu is kept so setMenu can toggle item visibility later, whenever the mode changes.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_product2_in_shop_add_prod_scan, menu)
        this.mMenu = menu
        setMenu()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both items lead to the same toggle; setMenu shows only the one matching the current
            // mode.
            R.id.action_camera, R.id.action_scanner -> {
                setActionCameraScanner()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // protectedCamera only releases anything while in camera mode; in scanner mode this call
        // does nothing.
        protectedCamera()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The camera is released on every pause and rebuilt in onResume. The scan sound is
        // re-enabled here and disabled again in onResume, so the two calls stay paired.
        protectedCamera()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    override fun onResume() {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
        setCameraUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The scanned rows, the mode and the detection delay are saved, so after recreation the
        // list and camera mode come back.
        outState.putParcelableArrayList("SS_PROD_CHK_STK_TYP_PROD_BARCODE", mProductFavoriteAddProdScanAdapter?.getData())
        outState.putBoolean("SS_IS_SCANNER", mIsScanner)
        outState.putLong("SS_DELAY_TIME", mDelayTime)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        var list: ArrayList<ProdChkStkTypProdBarcodeModel.Response>? = null
        if (savedInstanceState?.get("SS_PROD_CHK_STK_TYP_PROD_BARCODE") != null) {
            list = savedInstanceState.getParcelableArrayList("SS_PROD_CHK_STK_TYP_PROD_BARCODE")
        }
        if (list == null) list = arrayListOf()
        mProductFavoriteAddProdScanAdapter?.setData(list)
        // getBoolean returns false for a missing key, so a bundle without this entry restores into
        // camera mode; the ?: false only covers a null bundle.
        mIsScanner = savedInstanceState?.getBoolean("SS_IS_SCANNER") ?: false
        mDelayTime = savedInstanceState?.getLong("SS_DELAY_TIME") ?: 0
    }

//region "Action"

    private fun actionScanner() {
        protectedCamera()
        this.mIsScanner = true
        setCameraUI()
    }

    /**
     * Reads the field into mBarcode, then branches. An empty value just re-enables detection.
     * Anything over 50 characters plays the error sound, clears the field and shows the
     * invalid-barcode alert; for example, a 51-character value is rejected and a 50-character one
     * is looked up. Otherwise the value is sent to prodBarcode.
     */
    fun getBarcode() {
        mBarcode = inputText_Barcode.text

        if (mBarcode.isNullOrEmpty()) {
            isBarcodeDetector = false
            return
        }

        if ((mBarcode?.length ?: 0) > 50) {
            // The current isBarcodeDetector value is passed before it is cleared on the next line.
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this,isBarcodeDetector)
            isBarcodeDetector = false
            inputText_Barcode?.setText("")
            AlertIntervalDialog.Builder().setMessage(getString(R.string.invalid_barcode)).show(supportFragmentManager)
            return
        }
        val inputBarcode = inputText_Barcode?.text
        if (!inputBarcode.isNullOrEmpty()) {
                mBarcode =inputBarcode
                prodBarcode()
        }
    }

//endregion

//region "SetUI"

    @SuppressLint("MissingPermission")
    private fun protectedCamera() {
        if ( !this.mIsScanner){
            callBackCamera?.surfaceDestroyed(cameraView.holder)
            cameraSource?.release()
            cameraSource = null
            cameraView.holder.removeCallback(callBackCamera)
            callBackCamera = null
        }
    }

    /**
     * Release uses the old mode before the flag flips; the menu and camera views are then rebuilt
     * for the new mode.
     */
    private fun setActionCameraScanner() {
        protectedCamera()
        mIsScanner = !mIsScanner
        setMenu()
        setCameraUI()
    }

    /**
     * In camera mode it builds a detector for all barcode formats and a camera source asking for a
     * 1280x640 preview with autofocus. It registers a surface callback that stops the source when
     * the surface goes away, and it attaches the detection processor. The camera start is deferred
     * by SCAN_DELAY and only happens if the CAMERA permission is already granted; no permission
     * request is made here.
     */
    @SuppressLint("MissingPermission")
    private fun setCameraUI() {
        if (!this.mIsScanner) {

            frameLayout.visibility = View.VISIBLE
            cameraView.visibility = View.VISIBLE
            cameraView_line.visibility = View.VISIBLE

            barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()
            cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()

            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

                }

                override fun surfaceCreated(holder: SurfaceHolder) {

                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    cameraSource?.stop()
                }

            }
            cameraView.holder.addCallback(callBackCamera)

            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                // Mobile Vision delivers detections on a worker thread, so the field update and
                // lookup are posted to the UI thread.
                override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                    val barcodes = detections?.detectedItems
                    if (barcodes != null && barcodes.size() > 0) {
                        if (!mIsScanner) {
                            // A detection is taken only when no lookup is pending and the delay
                            // has passed. The flag is set here, on the detector thread, so
                            // detections that follow before the UI work runs are dropped.
                            if (!isBarcodeDetector && mDelayTime <= dateNowTime()) {
                                isBarcodeDetector = true
                                runOnUiThread {
                                    // Only the first detected barcode is used. It is written into
                                    // the field because getBarcode reads its input from there, not
                                    // from a parameter.
                                    inputText_Barcode.setText(barcodes.valueAt(0).displayValue)
                                    getBarcode()
                                }
                            }
                        }
                    }
                }

                override fun release() {

                }
            })

            //Add delay camera
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    try {
                        if (ActivityCompat.checkSelfPermission(
                                this@ProductFavoriteAddProdScanActivity,
                                Manifest.permission.CAMERA
                            ) == PackageManager.PERMISSION_GRANTED) {
                            // If the permission is missing the start is silently skipped, and the
                            // views stay visible with no preview.
                            cameraSource?.start(cameraView.holder)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // A failed start switches back to scanner mode before the error alert is
                        // shown.
                        actionScanner()
                        AlertIntervalDialog.Builder()
                            .setMessage(getString(R.string.camera_error))
                            .show(supportFragmentManager)
                    } catch (e: Exception) {
                        actionScanner()
                        AlertIntervalDialog.Builder()
                            .setMessage(getString(R.string.camera_error))
                            .show(supportFragmentManager)
                        return
                    }
                }
            }, AlertSoundScanBarcodeUtil.SCAN_DELAY)

        } else {
            cameraView.visibility = View.GONE
            cameraView_line.visibility = View.GONE
            frameLayout.visibility = View.GONE

        }
    }

    private fun setMenu() {
        // Exactly one item is visible at a time: action_camera in camera mode and action_scanner
        // in scanner mode.
        mMenu?.findItem(R.id.action_camera)?.isVisible = !mIsScanner
        mMenu?.findItem(R.id.action_scanner)?.isVisible = mIsScanner
    }

    private fun setAdapter() {
        // The adapter receives both the list and the empty-data layout; each row's remove action
        // deletes that row from the adapter.
        mProductFavoriteAddProdScanAdapter = ProductFavoriteAddProdScanAdapter(recyclerView, layout_Empty_Data)
        mProductFavoriteAddProdScanAdapter?.setOnItemRemoveClickListener { _, m -> mProductFavoriteAddProdScanAdapter?.deleteItem(m)
        }
        recyclerView?.apply {
            setLinearVertical(this@ProductFavoriteAddProdScanActivity)
            adapter = mProductFavoriteAddProdScanAdapter
        }
    }

    @SuppressLint("SetTextI18n")
    fun showDialog() {
        // The barcode shown is the last looked-up value from mBarcode, or an empty string if none
        // was set.
        DialogNotFoundProdBarcode.newInstance(
            title = getString(R.string.product_not_found),
            sub_title = "",
            barcode = "${this.mBarcode ?: ""}"
        ).show(supportFragmentManager,"TAG_DIALOG_PROD_BARCODE_NOT_FOUND")
    }

//endregion

    //region "Get Data Online"

    private fun prodBarcode() {
        progress {
            //Request
            val request = ProdChkStkTypProdBarcodeModel.Request()
            request.apply {
                comId = XApp.instance?.userInfo?.comId
                prodBarcode = mBarcode
            }
            //Call
            mDelayTime = dateNowTime() + 3000L
            ProdChkStkTypApi().prodBarcode(this, request, ApiAlertEvent.action(this, "TAG_API_PROD_BARCODE") { _, response, _, _ ->
                val mProd = response?.mProdBarcode?.firstOrNull()?.prodBarcodeId
                //Add
                if (isNull(mProd)) {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, true)
                    showDialog()
                } else {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this, true)
                    mProductFavoriteAddProdScanAdapter?.addItem(response)
                }
                isBarcodeDetector = false
                dismissProgress()
            })
        }

        // The field is cleared here, outside the response callback; mBarcode keeps the value for
        // the not-found dialog and for a connection-lost retry.
        inputText_Barcode?.setText("")
    }

    /**
     * Does nothing when the list is null or empty. Otherwise it sends one request entry per row,
     * built from that row's first barcode and first product plus the company id and the type id
     * from the launching intent; three scanned rows give three entries. On success the caller gets
     * RESULT_OK and the screen finishes.
     */
    private fun insMMBProdProperty() {

        val data = mProductFavoriteAddProdScanAdapter?.getData()
        if (data.isNullOrEmpty()) return

        progress {
            val request = InsMMBProdPropertyModel.Request()
            request.apply {
                mMBProdPropertyRequest = arrayListOf()
                for (row in data) {
                    val barcode = row.mProdBarcode?.firstOrNull()
                    val product = row.mProduct?.firstOrNull()
                    mMBProdPropertyRequest?.add(InsMMBProdPropertyModel.Request.MMBProdPropertyRequest().apply {
                        comId = XApp.instance?.userInfo?.comId
                        prodBarcodeId = barcode?.prodBarcodeId
                        prodChkStkTypId = getProdChkStkTypId()
                        prodClassId = product?.prodClassId
                        prodId = product?.prodId
                        uomId = barcode?.uomId
                    })
                }
            }

            ProductApi().insMMBProdProperty(this, request, ApiAlertEvent.action(this, "TAG_API_INS_MMB_PROD_PROPERTY") { _, _, _, _ ->
                dismissProgress()
                setResult(Activity.RESULT_OK)
                finish()
            })
        }
    }

    //endregion



    //region "Widget Event"

    fun getProdChkStkTypId(): Int? {
        // Reads the id stored by newInstance; it is null when the extra was not supplied.
        return intent?.getIntOrNull(EXT_PROD_CHK_STK_TYP_ID)
    }

    private fun setWidgetEvent() {
        // The field's inner right button, the Enter key and the IME search action all run the same
        // lookup path.
        inputText_Barcode?.setOnXButtonRightInsideClickListener { getBarcode() }

        inputText_Barcode.setOnXEditorActionListener { v, i, e ->
            when {
                keyEnterDown(e) -> {
                    getBarcode()
                }
                actionIMESearch(i) -> {
                    getBarcode()
                }
            }
            // Returning true consumes every editor action, including ones that start no lookup.
            true
        }

        button_Confirm?.setOnXClickListener {
            insMMBProdProperty()
        }
    }

    //endregion

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) { super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) { super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) { super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3) }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) { super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3) }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Cancelling a lost-connection retry re-enables camera detection; without this,
        // isBarcodeDetector would stay true and the camera would ignore every barcode.
        isBarcodeDetector = false
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retries resend the request named by the tag. prodBarcode reuses the stored mBarcode, and
        // the insert is rebuilt from the current list.
        when (tag) {
            "TAG_API_PROD_BARCODE" -> { prodBarcode() }
            "TAG_API_INS_MMB_PROD_PROPERTY" -> { insMMBProdProperty() }
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) { super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3) }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A service error also re-enables detection, so scanning can continue after the alert.
        isBarcodeDetector = false
    }
}
