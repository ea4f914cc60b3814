/*
 * Registers products by barcode: each barcode, typed into the field or read by the camera, is
 * looked up through ProductApi, and matches are collected in a list adapter until the user
 * confirms. Confirming walks the list in order, calling Product2Common.cmdGrp3 and then
 * Product2Common.command for each entry and removing saved entries from the list and from the
 * pre-selected product names. A success dialog follows, and its dismissal returns the remaining
 * selection to the caller. mIsScanner switches between scanner mode, with the camera hidden, and
 * camera mode, which builds a BarcodeDetector and CameraSource. isBarcodeDetector and mDelayTime
 * together gate camera reads, so only one lookup runs at a time and reads pause for three seconds
 * after each lookup starts.
 */
package brivitia.master.product2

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
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.dateNowTime
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.isNull
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.app.XApp
import brivitia.common.widget.XButton
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputText
import brivitia.master.R
import brivitia.master.product2.adapter.Product2RegisterScanAdapter
import brivitia.master.product2.common.Product2Common
import brivitia.master.product2.dialog.DialogNotFoundProdBarcode
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.ProdBarcodeModel
import brivitia.masterapi.product.ProdNameListingModel
import brivitia.masterapi.product.ProductApi

// สินค้า-2 นับสต๊อก - ลงทะเบียนสินค้า - สแกน
private const val SS_PROD_NAME_ITEMS_SELECTED = "SS_PROD_NAME_ITEMS_SELECTED"
private const val SS_IS_SCANNER = "SS_IS_SCANNER"
private const val SS_DELAY_TIME = "SS_DELAY_TIME"
private const val SS_PROD_BARCODE = "SS_PROD_BARCODE"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_PROD_BARCODE = "TAG_API_PROD_BARCODE"
private const val TAG_DIALOG_PROD_BARCODE_NOT_FOUND = "TAG_DIALOG_PROD_BARCODE_NOT_FOUND"
private const val REQ_PERMISSION_CAMERA = 100
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

/**
 * Handles API dialog button clicks and interval dialog dismissals, telling them apart by the tag
 * strings given when each call or dialog was started.
 */
class Product2RegisterScanActivity : BaseActivity()
    , ApiDialog.OnApiAlertListener
    , AlertIntervalDialog.Listener.OnDialogDismiss
{

    companion object {
        const val EXT_CMD_GRP_1 : String = "EXT_CMD_GRP_1"
        const val EXT_PROD_NAME_ITEMS_SELECTED : String = "EXT_PROD_NAME_ITEMS_SELECTED"

        /**
         * Both extras may be null. The selected list is read back only on a fresh start, and the
         * command group is read from the intent on every save.
         */
        fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response?
                        , selected: ArrayList<ProdNameListingModel.Response>?): Intent {
            return Intent().apply {
                setClass(context, Product2RegisterScanActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1)
                putParcelableArrayListExtra(EXT_PROD_NAME_ITEMS_SELECTED, selected)
            }
        }
    }

    private var mMenu : Menu? = null
    // true means barcodes come from the text field only and the camera is hidden; false runs the
    // camera preview. Because it starts true, the camera stays off until the menu toggles it.
    private var mIsScanner : Boolean = true
    // Filled from the adapter when saving starts; saveRecursive walks it by index.
    private var mSaveData : ArrayList<ProdBarcodeModel.Response>? = ArrayList()
    private var mProduct2RegisterScanAdapter : Product2RegisterScanAdapter? = null

    // Products chosen before this screen opened. Entries are removed as matching barcodes are
    // saved, and whatever is left is returned as the result.
    private var mProdNameListingSelected : ArrayList<ProdNameListingModel.Response>? = null

    // Camera
    private var barcodeDetector : BarcodeDetector? = null
    private var cameraSource : CameraSource? = null
    private var callBackCamera : SurfaceHolder.Callback? = null
    // Runs the delayed camera start; onPause clears every pending post on it.
    private val cameraHandler = Handler()
    // Set when a camera read is accepted and cleared when the lookup finishes or is rejected, so
    // frames arriving in between are ignored.
    internal var isBarcodeDetector = false
    // Last barcode taken from the field, used in the lookup request and in the not-found dialog.
    internal var mBarcode : String? = null
    // Camera detections are ignored until this time
    internal var mDelayTime : Long = 0L


    // The adapter is created before the saved state is restored, so onRestoreInstanceState has
    // somewhere to load the rows. The intent extras are read only when there is no saved state.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_2_in_shop_add_prod_scan)
        setDefaultToolbar(getString(R.string.register_product_scan_barcode))
        setAdapter()
        setWidgetEvent()
        if (savedInstanceState == null)
            initial()
        setCameraUI()
    }

    // mDelayTime is an absolute time compared with dateNowTime(), so the camera pause survives
    // recreation unchanged.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_PROD_BARCODE", mProduct2RegisterScanAdapter?.getData())
        outState.putBoolean("SS_IS_SCANNER", mIsScanner)
        outState.putParcelableArrayList("SS_PROD_NAME_ITEMS_SELECTED", mProdNameListingSelected)
        outState.putLong("SS_DELAY_TIME", mDelayTime)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing row list becomes an empty list, so the adapter always receives a list.
        val data = if (savedInstanceState != null && savedInstanceState.get("SS_PROD_BARCODE") != null)
            savedInstanceState.getParcelableArrayList<ProdBarcodeModel.Response>("SS_PROD_BARCODE") ?: ArrayList()
        else
            ArrayList()
        mProduct2RegisterScanAdapter?.setData(data)
        mIsScanner = savedInstanceState?.getBoolean("SS_IS_SCANNER") ?: false
        mDelayTime = savedInstanceState?.getLong("SS_DELAY_TIME") ?: 0L
        mProdNameListingSelected = savedInstanceState?.getParcelableArrayList<ProdNameListingModel.Response>("SS_PROD_NAME_ITEMS_SELECTED")
    }

    private fun initial() {
        mProdNameListingSelected = getProdNameListingSelected()
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableOrNull(EXT_CMD_GRP_1)
    }

    // Returns null when the extra is absent, and an empty list when the extra is present but reads
    // back as null.
    private fun getProdNameListingSelected(): ArrayList<ProdNameListingModel.Response>? {
        var result : ArrayList<ProdNameListingModel.Response>? = null
        if (intent != null && intent?.extras?.get(EXT_PROD_NAME_ITEMS_SELECTED) != null)
            result = intent?.getParcelableArrayListExtra<ProdNameListingModel.Response>(EXT_PROD_NAME_ITEMS_SELECTED) ?: ArrayList()
        return result
    }

    // Exactly one item is visible: action_scanner in scanner mode, action_camera in camera mode.
    // Before onCreateOptionsMenu stores mMenu this does nothing.
    private fun setMenu(){
        mMenu?.findItem(R.id.action_camera)?.isVisible = !mIsScanner
        mMenu?.findItem(R.id.action_scanner)?.isVisible = mIsScanner
    }

    private fun setAdapter(){
        mProduct2RegisterScanAdapter = Product2RegisterScanAdapter(findViewById(R.id.recyclerView), findViewById(R.id.layout_Empty_Data))
        // The remove button only deletes that row locally; nothing is sent to the server for it.
        mProduct2RegisterScanAdapter?.setOnItemRemoveClickListener { _, response ->
            mProduct2RegisterScanAdapter?.deleteItem(response)
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            setLinearVertical(this@Product2RegisterScanActivity)
            adapter = mProduct2RegisterScanAdapter
        }
    }

    private fun setWidgetEvent(){
        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXButtonRightInsideClickListener { getBarcode() }
        // Enter or the IME search action runs the lookup. Returning true consumes every editor
        // action, including ones that do not trigger it.
        findViewById<XInputText>(R.id.inputText_Barcode).setOnXEditorActionListener { _, actionId, event->
            if(event.keyEnterDown() || actionId.actionIMESearch()){
                getBarcode()
            }
            true
        }
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener{ save() }
    }

    // An empty list does nothing. Otherwise one progress indicator covers the whole chain, which
    // starts at index 0.
    private fun save(){
        mSaveData = mProduct2RegisterScanAdapter?.getData()
        if(mSaveData?.size == 0) { return }
        progress {
            saveRecursive(0)
        }
    }

    // Saves the entry at index and starts the next one from inside the command callback, so
    // entries are sent strictly one after another. Each entry uses the first barcode in its
    // mProdBarcode for the request and for matching the selection. Example: with three rows the
    // calls go 0, 1, 2, and then index 3 finds nothing and shows the success dialog. The row for
    // index 0 is deleted after the call to saveRecursive(1) returns.
    internal fun saveRecursive(index: Int) {
        val prodBarcode : ProdBarcodeModel.Response? = mSaveData?.getOrNull(index)
        if (prodBarcode != null) {
            val prodBarcodeId: Int? = prodBarcode?.mProdBarcode?.firstOrNull()?.prodBarcodeId
            val uomId: Int? = prodBarcode?.mProdBarcode?.firstOrNull()?.uomId
            // The cmdGrp3 result is passed to command as it, together with the command group from
            // the intent.
            Product2Common.cmdGrp3(this, "TAG_API_CMD_GRP_3", prodBarcodeId) {
                Product2Common.command(this, "TAG_API_COMMAND", getCmdGrp1(), it) {
                    saveRecursive(index + 1).also {
                        mProduct2RegisterScanAdapter?.deleteItem(prodBarcode)

                        // ลบข้อมูลออกจากสถานะที่ เลือกไว้แล้ว
                        val item = mProdNameListingSelected?.firstOrNull { it -> it.prodBarcodeId == prodBarcodeId && it.uomId == uomId }
                        if (item != null)
                            mProdNameListingSelected?.remove(item)
                    }
                }
            }
        } else {
            // Reached once index passes the last entry. The dismissal of this dialog, tagged
            // TAG_DIALOG_SAVE_SUCCESS, sets the activity result and closes the screen.
            AlertIntervalDialog.Builder (
                "",
                getString(R.string.register_product_successfully),
                3000
            )
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")

            dismissProgress()
        }
    }

    // In camera mode this shows the preview, builds a new detector and camera source, and
    // schedules the start. In scanner mode it only hides the camera views. onResume and the mode
    // switches call protectedCamera first, so the previous source is released before a new one is
    // built.
    private fun setCameraUI(){
        if(!mIsScanner){
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.VISIBLE
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.VISIBLE
            findViewById<View>(R.id.cameraView_line).visibility = View.VISIBLE

            barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()

            // Asks for a 1280x640 preview with autofocus; frames from this source go to
            // barcodeDetector.
            cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()

            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {}
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                // Stops the camera when the preview surface goes away; protectedCamera also calls
                // this directly before releasing.
                override fun surfaceDestroyed(holder: SurfaceHolder) { cameraSource?.stop() }
            }
            findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)
            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                override fun release() {}
                // Called per processed frame off the main thread, hence runOnUiThread. Only the
                // first detected barcode is used, and only in camera mode with no lookup pending
                // and the pause over. Example: a lookup started at time T sets mDelayTime to T +
                // 3000, so a frame at T + 2000 is dropped even if the response already cleared
                // isBarcodeDetector.
                override fun receiveDetections(detector: Detector.Detections<Barcode>?) {
                    val barCodes = detector?.detectedItems
                    if(barCodes != null && barCodes.size() > 0){
                        if(!mIsScanner && !isBarcodeDetector && mDelayTime <= dateNowTime()) {
                            // Set on the detector thread before posting, so frames that arrive
                            // before the posted block runs are already dropped.
                            isBarcodeDetector = true
                            runOnUiThread {
                                findViewById<XInputText>(R.id.inputText_Barcode)
                                    .setText(barCodes.valueAt(0).displayValue)
                                getBarcode()
                            }
                        }
                    }
                }
            })

            // The camera starts after SCAN_DELAY, and only if CAMERA permission is already
            // granted. A failure falls back to scanner mode with an error dialog.
            cameraHandler.postDelayed({
                try {
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        cameraSource?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)
                    }
                }catch (e : Exception){
                    // actionScanner releases the failed source while mIsScanner is still false,
                    // then forces scanner mode.
                    actionScanner()
                    AlertIntervalDialog.Builder()
                        .setMessage(getString(R.string.camera_error))
                        .show(supportFragmentManager)
                }
            }, AlertSoundScanBarcodeUtil.SCAN_DELAY)
        }else{
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.GONE
            findViewById<View>(R.id.cameraView_line).visibility = View.GONE
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.GONE
        }
    }

    // Empty text only clears the detection flag. Text over 50 characters is rejected with an error
    // sound and a dialog, and the field is cleared; for example, 51 characters are rejected and
    // exactly 50 pass. Otherwise prodBarcode runs the lookup.
    internal fun getBarcode(){
        mBarcode = findViewById<XInputText>(R.id.inputText_Barcode).text

        if(mBarcode.isNullOrEmpty()){
            isBarcodeDetector = false
            return
        }

        if((mBarcode?.length ?: 0) > 50){
            // isBarcodeDetector tells the sound helper whether this read came from the camera.
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            isBarcodeDetector = false
            findViewById<XInputText>(R.id.inputText_Barcode)?.text = ""
            AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.invalid_barcode))
                .show(supportFragmentManager)
            return
        }

        // The field is read again, and the lookup runs only if it is still non-empty.
        val barcode = findViewById<XInputText>(R.id.inputText_Barcode)?.text

        if(!barcode.isNullOrEmpty()){
            mBarcode = barcode
            prodBarcode()
        }
    }

    // Sends the logged-in user's company id and the barcode. A response is treated as not found
    // when it has no barcode id in its first result, or when its first alert id is anything other
    // than -1. A first alert id of -1 adds the row.
    private fun prodBarcode() {
        progress {
            val request = ProdBarcodeModel.Request()
            request.comId = XApp.getInstance()?.userInfo?.comId
            request.prodBarcode = mBarcode
            // Starts the three-second camera pause when the request is built, not when the
            // response arrives.
            mDelayTime = dateNowTime() + 3000L

            ProductApi().prodBarcode(
                this
                , request
                , ApiAlertEvent.action(
                this, "TAG_API_PROD_BARCODE") { _, prodBarcode, _, _ ->  // apiEventCallback
                    if (isNull(prodBarcode?.mProdBarcode?.firstOrNull()?.prodBarcodeId)) {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, true)
                        showDialog()
                    } else {
                        if (prodBarcode?.alerts?.firstOrNull()?.alertId == -1) {
                            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this, true)
                            mProduct2RegisterScanAdapter?.addItem(prodBarcode)
                        } else {
                            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, true)
                            showDialog()
                        }
                    }
                    // Cleared on every response path, so the camera accepts its next read once
                    // mDelayTime has passed.
                    isBarcodeDetector = false
                    dismissProgress()
                }
            )
        }
        // The field is cleared at once; mBarcode keeps the value for the not-found dialog.
        findViewById<XInputText>(R.id.inputText_Barcode)?.text = ""
    }

    internal fun showDialog() {
        var message = getString(R.string.product_not_found)
        DialogNotFoundProdBarcode
            .newInstance(message, "", mBarcode ?: "")
            .show(supportFragmentManager, "TAG_DIALOG_PROD_BARCODE_NOT_FOUND")
    }

    // Action
    private fun actionScanner(){
        // Used when the camera fails to start. The release comes first because protectedCamera
        // acts only while mIsScanner is still false.
        protectedCamera()
        mIsScanner = true
        setCameraUI()
    }

    private fun setActionCameraScanner(){
        // protectedCamera must run before mIsScanner flips, since it releases only while camera
        // mode is still set.
        protectedCamera()
        mIsScanner = !mIsScanner
        setMenu()
        setCameraUI()
    }

    private fun protectedCamera() {
        // Acts only in camera mode: stops the source through the surface callback, releases it,
        // and detaches the callback so the next setCameraUI can attach a new one.
        if (!mIsScanner) {
            callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
            cameraSource?.release()
            findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // During a save, the left button on a lost connection closes the screen. The detection
        // flag is cleared for every tag so the camera can read again.
        when (tag) {
            "TAG_API_CMD_GRP_3",
            "TAG_API_COMMAND" -> finish()
        }
        isBarcodeDetector = false
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // The right button restarts save(), which takes the adapter's current rows from index 0.
        when (tag) {
            "TAG_API_CMD_GRP_3",
            "TAG_API_COMMAND" -> save()
        }
        isBarcodeDetector = false
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A service error during a save closes the screen; for other tags only the detection flag
        // is reset.
        when (tag) {
            "TAG_API_CMD_GRP_3",
            "TAG_API_COMMAND" -> finish()
        }
        isBarcodeDetector = false
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        // Only the success dialog is handled: it returns the remaining selection under
        // EXT_PROD_NAME_ITEMS_SELECTED with RESULT_OK.
        when (tag) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                val intent : Intent = Intent().apply {
                    putParcelableArrayListExtra(EXT_PROD_NAME_ITEMS_SELECTED, mProdNameListingSelected)
                }
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_product2_in_shop_add_prod_scan, menu)
        // The menu is stored so setMenu can update item visibility after later mode switches.
        mMenu = menu
        setMenu()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // Both items run the same toggle, so whichever one is visible switches to the other
            // mode.
            R.id.action_camera,
            R.id.action_scanner -> setActionCameraScanner()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
        // The camera is rebuilt on every resume: any existing source is released, and in camera
        // mode setCameraUI builds and schedules a new one.
        protectedCamera()
        setCameraUI()
    }

    override fun onPause() {
        super.onPause()
        // Paired with disableSoundOfScanQrCode in onResume.
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
        // A camera start still pending is cancelled; onResume posts it again.
        cameraHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // Releases the camera source while the preview view still exists.
        protectedCamera()
        super.onDestroy()
    }
}
