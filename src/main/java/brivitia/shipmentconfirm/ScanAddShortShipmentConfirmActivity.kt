/*
 * Barcode entry screen that builds a working copy (`result`) of the command group's short rows.
 * Barcodes come from the text field, a hardware scanner's Enter key or the camera through the Play
 * services vision detector. Each barcode is looked up, opens `AddShortShipmentConfirmActivity`,
 * and its returned group replaces `result`. The list shows one item per lot, or one per row
 * without lots. Deleting removes rows and queues delete requests for saved ones, and Next returns
 * `result` with both delete lists. The scan mode is stored in `XApp`; `setUI` builds the camera
 * pipeline in camera mode, and `isBarcodeDetector` holds back further detections until
 * `continueBarcodeScan`'s timer clears it.
 */
package brivitia.shipmentconfirm

import android.Manifest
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
import androidx.core.content.ContextCompat
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import kotlinx.android.synthetic.main.activity_scan_add_short_shipment_confirm.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.shipmentconfirm.adapter.ScanAddShortShipmentConfirmAdapter
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton.ItemScanModel
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CmdGrp3Model.Response.TShipCfm.TShipCfmShort
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel


/**
 * `checkCameraPermission` passes 1 as a literal, matching `CAMERA_PERMISSION_REQUEST_CODE`.
 */
private const val CAMERA_PERMISSION_REQUEST_CODE = 1
private const val REQ_PRODUCT_ADD_DETAIL = 2
/**
 * The save and restore methods use literal keys equal to these values.
 */
private const val SS_RESULT = "SS_RESULT"
private const val SS_RESULT_ITEM_DELETE = "SS_RESULT_ITEM_DELETE"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_RESULT_ITEM_DELETE_LOT = "SS_RESULT_ITEM_DELETE_LOT"
private const val SS_ITEM_DELETE_LOT = "SS_ITEM_DELETE_LOT"
private const val SS_ITEM_SELECT = "SS_ITEM_SELECT"
/**
 * The lookup calls pass these as literals; the dialog callbacks match them to choose between
 * retrying a scan and retrying an edit.
 */
private const val TAG_API_LOOK_UP_PROD_ID_SCAN = "TAG_API_LOOK_UP_PROD_ID_SCAN"
private const val TAG_API_LOOK_UP_PROD_ID = "TAG_API_LOOK_UP_PROD_ID"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"



class ScanAddShortShipmentConfirmActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        /**
         * Result keys read by the main screen in `applyDeleteResult`.
         */
        const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
        const val EXT_DELETE_SHOT_SHIP = "EXT_DELETE_SHOT_SHIP"
        const val EXT_DELETE_SHOT_LOT = "EXT_DELETE_SHOT_LOT"

        private const val ARG_CMD_GRP_3 = "ARG_CMD_GRP_3"

        fun newInstance(context: Context, grp3: CmdGrp3Model.Response? = null): Intent {
            return Intent().apply {
                setClass(context, ScanAddShortShipmentConfirmActivity::class.java)
                putExtra(ARG_CMD_GRP_3, grp3)
            }
        }
    }

    /**
     * The working copy: taken from the intent on first creation, restored from the bundle after
     * recreation, and replaced by each successful child result.
     */
    var result: CmdGrp3Model.Response? = null
    private var mMenu: Menu? = null
    /**
     * Delete requests for rows and lots that already have an `xsysId`; they are returned by Next
     * and kept across recreation.
     */
    private var resultShotShipDelete: ArrayList<CommandModel.Request.TShipCfmShortDelete> = arrayListOf()
    private var resultShotLotDelete: ArrayList<CommandModel.Request.TShipCfmShortLotDelete> = arrayListOf()

    private var deleteItem: ItemScanModel? = null
    private var itemSelect: ItemScanModel? = null

    // CAMERA
    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    private val cameraHandler = Handler()
    /**
     * Gate for camera detections. It is set when a detection is taken or Enter is pressed, and
     * cleared by `continueBarcodeScan`'s timer or by an empty barcode.
     */
    var isBarcodeDetector = false

    /**
     * The camera is released before the mode changes, because `protectedCamera` acts only while
     * the mode is still Camera. Then the mode is saved and `setUI` hides the camera views.
     */
    private fun actionScanner() {
        protectedCamera()
        XApp.getInstance()?.shipmentConfirm?.modeScan = ModeScan.Scanner
        XApp.updateShipmentConfirm()
        setUI()
    }

    /**
     * Requests the permission and returns false when it is missing. The permission dialog pauses
     * the screen, and `onResume` calls `setUI` again, which checks once more.
     */
    private fun checkCameraPermission(activity: Activity): Boolean {
        val permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 1)
            return false
        }
        return true
    }

    /**
     * Waits the configured camera delay, or the resource default, before camera detections are
     * accepted again.
     */
    private fun continueBarcodeScan() {
        val time = XApp.getInstance()?.shipmentConfirm?.cameraDelay ?: resources.getInteger(R.integer.scan_camera_delay).toLong()
        countDownTimer(time, null) {
            isBarcodeDetector = false
        }
    }

    /**
     * Finds the row by SI document, item and reason, and its lot by `prodLotId` when the item has
     * one. It then resolves the barcode to a product and opens the edit screen. An empty barcode
     * opens nothing.
     */
    private fun editItem() {
        var item: TShipCfmShort? = null
        var lot: TShipCfmShort.TShipCfmShortLot? = null
        if (itemSelect?.prodLotId == null) {
            item = result?.tShipCfm?.tShipCfmShort?.firstOrNull { tse ->
                tse?.shipRefId == itemSelect?.shipRefId && tse?.shipRefItem == itemSelect?.shipRefItem && tse?.rtnRemarkTypId == itemSelect?.rtnRemarkTypId
            }
        } else {
            item = result?.tShipCfm?.tShipCfmShort?.firstOrNull { tse ->
                tse?.shipRefId == itemSelect?.shipRefId && tse?.shipRefItem == itemSelect?.shipRefItem && tse?.rtnRemarkTypId == itemSelect?.rtnRemarkTypId
            }
            item?.apply {
                lot = tShipCfmShortLot?.firstOrNull { tl ->
                    tl?.prodLotId == itemSelect?.prodLotId
                }
            }
        }

        getProdData(itemSelect?.prodBarcode ?: "") {
            start(AddShortShipmentConfirmActivity.newInstance(this, result, it, item, lot), this, REQ_PRODUCT_ADD_DETAIL)
        }
    }

    private fun getCmdGrp3(): CmdGrp3Model.Response? {
        return intent.getParcelableExtra(ARG_CMD_GRP_3)
    }

    /**
     * The request is built as in the main screen: the singleton's `cmdGrp` as JSON read into a
     * lookup request, then limited to this barcode on page 1. The failure tag makes the
     * connection-lost right button retry `editItem`.
     */
    private fun getProdData(barcode: String, onNext: (data: LookupTShipCfmShortProdIdModel.Response) -> Unit) {
        if (barcode.isEmpty()) return
        showLoadingProgress(this, supportFragmentManager)

        val cmdGrp = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp
        val cmdString = gsonCreate().toJson(cmdGrp)

        val cmd = try {
            gsonCreate().fromJson(cmdString, LookupTShipCfmShortProdIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }

        (cmd ?: LookupTShipCfmShortProdIdModel.Request()).apply {
            filter?.search = ""
            filter?.barcode = barcode.trim()
            filter?.pagingTo = 1
        }.let {
            ShipmentConfirmApi().lookupTShipCfmShortProdId(this, it, object : ApiAlertActivityListener<Array<LookupTShipCfmShortProdIdModel.Response>>(this, "TAG_API_LOOK_UP_PROD_ID") {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTShipCfmShortProdIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissProgress()
                    val model = data?.firstOrNull()
                    if (model != null) {
                        onNext(model)
                    } else {
                        AlertIntervalDialog.Builder("", getString(R.string.product_not_found), "").show(supportFragmentManager)
                    }
                }
            })
        }
    }

    private fun initial() {
        result = getCmdGrp3()
        setAdapter()
    }

    /**
     * Only in camera mode: runs the surface callback's stop, releases the source, and detaches the
     * callback, so a later `setUI` can build a fresh pipeline.
     */
    private fun protectedCamera() {
        val mode = XApp.getInstance()?.shipmentConfirm?.modeScan
        if (mode == ModeScan.Camera) {
            callBackCamera?.surfaceDestroyed(cameraView.holder)
            cameraSource?.release()
            cameraView.holder.removeCallback(callBackCamera)
        }
    }

    /**
     * An empty field clears the gate and returns without calling `onNext`. A found product opens
     * the add screen with `result`. A miss plays the error sound and shows an alert, whose
     * dismissal calls `continueBarcodeScan`. Either way the inputs are cleared and focus returns
     * before `onNext`.
     */
    internal fun scanBarcode(onNext: () -> Unit) {
        val barcode = textInput_Barcode.text

        if (barcode.isNullOrEmpty()) {
            isBarcodeDetector = false
            return
        }

        showLoadingProgress(this, supportFragmentManager)

        val cmdGrp = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp
        val cmdString = gsonCreate().toJson(cmdGrp)

        val cmd = try {
            gsonCreate().fromJson(cmdString, LookupTShipCfmShortProdIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }

        (cmd ?: LookupTShipCfmShortProdIdModel.Request()).apply {
            filter?.search = ""
            filter?.barcode = textInput_Barcode?.text?.trim()
            filter?.pagingTo = 1
        }.let {
            ShipmentConfirmApi().lookupTShipCfmShortProdId(this, it, object : ApiAlertActivityListener<Array<LookupTShipCfmShortProdIdModel.Response>>(this, "TAG_API_LOOK_UP_PROD_ID_SCAN") {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTShipCfmShortProdIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissProgress()
                    val model = data?.firstOrNull()
                    if (model != null) {
                        start(AddShortShipmentConfirmActivity.newInstance(this@ScanAddShortShipmentConfirmActivity, result, model), this@ScanAddShortShipmentConfirmActivity, REQ_PRODUCT_ADD_DETAIL)
                    } else {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@ScanAddShortShipmentConfirmActivity, isBarcodeDetector)
                        AlertIntervalDialog.Builder("", getString(R.string.product_not_found), "").show(supportFragmentManager)
                    }
                    textInput_Barcode?.text = ""
                    inputIncrement?.text = ""
                    textInput_Barcode?.post {
                        textInput_Barcode?.requestFocusText()
                    }

                    onNext()
                }
            })
        }
    }

    private fun setAdapter() {
        if (recyclerView?.adapter == null) {
            recyclerView?.apply {
                setLinearVertical(this, this@ScanAddShortShipmentConfirmActivity, true)
            }
            // Built once; later calls replace the flattened data and notify.
            val adapter = ScanAddShortShipmentConfirmAdapter(setData())
            adapter.setOnItemClickListener { item ->
                itemSelect = item
                editItem()
            }
            adapter.setOnItemDeleteClickListener { item ->
                deleteItem = item
                AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM")
            }
            recyclerView?.adapter = adapter
        } else {
            val adapter = recyclerView?.adapter
            if (adapter is ScanAddShortShipmentConfirmAdapter) {
                adapter.data = setData()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Each lot becomes its own item carrying the row's fields and the row's `shortShipQty`, and a
     * row without lots becomes one item with no lot. `seq` runs 1-based over all items: row A with
     * two lots and row B with none give 1, 2, 3.
     */
    private fun setData(): ArrayList<ItemScanModel> {
        val scanItem = arrayListOf<ItemScanModel>()

        result?.tShipCfm?.tShipCfmShort?.forEach {
            if ((it?.tShipCfmShortLot?.size ?: 0) > 0) {
                it?.apply {
                    tShipCfmShortLot?.forEach { lot ->
                        val item = ItemScanModel()
                        item.apply {
                            seq = scanItem.size + 1
                            prodId = it.prodId
                            uomId = it.uomId
                            prodBarcode = it.prodBarcode
                            shipRefId = it.shipRefId
                            shipRefItem = it.shipRefItem
                            prodLotId = lot?.prodLotId
                            prodLotIdXShow = lot?.prodLotIdXShow
                            rtnRemarkTypId = it.rtnRemarkTypId
                            rtnRemarkTypIdXShow = it.rtnRemarkTypIdXShow
                            prodName = it.prodName
                            uomIdXShow = it.uomIdXShow
                            shipNetSalePrice = it.shipNetSalePrice
                            shortShipQty = it.shortShipQty
                        }
                        scanItem.add(item)
                    }
                }
            } else {
                val item = ItemScanModel()
                item.apply {
                    seq = scanItem.size + 1
                    prodId = it?.prodId
                    uomId = it?.uomId
                    prodBarcode = it?.prodBarcode
                    shipRefId = it?.shipRefId
                    shipRefItem = it?.shipRefItem
                    prodLotId = null
                    prodLotIdXShow = null
                    rtnRemarkTypId = it?.rtnRemarkTypId
                    rtnRemarkTypIdXShow = it?.rtnRemarkTypIdXShow
                    prodName = it?.prodName
                    uomIdXShow = it?.uomIdXShow
                    shipNetSalePrice = it?.shipNetSalePrice
                    shortShipQty = it?.shortShipQty
                }
                scanItem.add(item)
            }
        }
        return scanItem
    }

    /**
     * Called on resume, after child results and on mode changes. Camera mode rebuilds detector,
     * source and callback each time after releasing the old ones; scanner mode hides the camera
     * views. The menu shows only the icon for switching to the other mode, and only when switching
     * is enabled.
     */
    private fun setUI() {
        val mode = XApp.getInstance()?.shipmentConfirm?.modeScan
        if (mode == ModeScan.Camera) {
            cameraView.visibility = View.VISIBLE
            cameraView_line.visibility = View.VISIBLE
            imageView_Scanner.visibility = View.VISIBLE
            if (XApp.getInstance()?.shipmentConfirm?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = true
            } else {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            }

            if (checkCameraPermission(this)) {
                protectedCamera()
                barcodeDetector?.release()
                barcodeDetector = BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.ALL_FORMATS)
                        .build()
                cameraSource = CameraSource.Builder(this, barcodeDetector)
                        .setRequestedPreviewSize(1280, 640) // widthPixels, heightPixels
                        .setAutoFocusEnabled(true)
                        .build()
                callBackCamera = object : SurfaceHolder.Callback {
                    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}
                    override fun surfaceCreated(holder: SurfaceHolder?) {}

                    override fun surfaceDestroyed(holder: SurfaceHolder?) {
                        cameraSource?.stop()
                    }
                }
                cameraView.holder.addCallback(callBackCamera)
                // Detections arrive off the UI thread. Each one is dropped if it is empty, if the
                // mode has left Camera or if the gate is closed. The first one taken closes the
                // gate, and its text update and lookup are posted to the UI thread.
                barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                    override fun release() {
                    }

                    override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                        val barcodes = detections?.detectedItems
                        if (barcodes == null || barcodes.size() <= 0) return
                        if (XApp.getInstance()?.shipmentConfirm?.modeScan != ModeScan.Camera) {
                            return
                        }
                        if (isBarcodeDetector) return
                        isBarcodeDetector = true
                        runOnUiThread {
                            textInput_Barcode.text = barcodes.valueAt(0).displayValue
                            showLoadingProgress(this@ScanAddShortShipmentConfirmActivity, supportFragmentManager)
                            scanBarcode {
                                dismissProgress()
                            }
                        }
                    }
                })

                // Starting is delayed 300 ms; leaving the screen before then cancels it (onStop).
                // Any failure, an IOException too, drops back to scanner mode and reports the
                // camera error.
                cameraHandler.postDelayed(
                        {
                            try {
                                cameraSource?.start(cameraView.holder)
                            } catch (e: Exception) {
                                actionScanner()
                                AlertIntervalDialog.Builder().setMessage(getString(R.string.camera_error)).show(supportFragmentManager)
                            }
                        }, 300)
            }
        } else {
            cameraView.visibility = View.GONE
            cameraView_line.visibility = View.GONE
            imageView_Scanner.visibility = View.GONE
            if (XApp.getInstance()?.shipmentConfirm?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.isVisible = true
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            } else {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            }
        }
    }

    /**
     * The inside button and the IME search action look up the typed text. An Enter key event also
     * closes the camera gate, so camera detections wait for `continueBarcodeScan`. Returning true
     * consumes every editor action.
     */
    private fun setWidgetEvent() {
        textInput_Barcode?.setOnXButtonRightInsideClickListener {
            scanBarcode {}
            hideKeyboard(this)
        }
        textInput_Barcode?.setOnXEditorActionListener { _, actionId, event ->
            if (keyEnterDown(event) || actionIMESearch(actionId)) {
                if (keyEnterDown(event)) {
                    isBarcodeDetector = true
                }
                scanBarcode {}
            }
            true
        }

        // Returns the working copy and both delete queues. The main screen writes the copy into
        // the singleton and appends the queues.
        button_Next.setOnXClickListener {
            val data = Intent()
            data.putExtra(EXT_CMD_GRP_3, result)
            data.putExtra(EXT_DELETE_SHOT_LOT, resultShotLotDelete)
            data.putExtra(EXT_DELETE_SHOT_SHIP, resultShotShipDelete)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * Only an OK result replaces `result`. The gate reopens after the delay in every case, then
     * the camera and the list are rebuilt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_PRODUCT_ADD_DETAIL -> {
                if (resultCode == Activity.RESULT_OK) {
                    result = data?.getParcelableOrNull(EXT_CMD_GRP_3)
                }
                continueBarcodeScan()
            }
        }
        setUI()
        setAdapter()
    }

    /**
     * Cancel drops the pending delete.
     */
    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(view, tag, dialog)
        tag ?: return
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM" -> {
                deleteItem = null
            }
        }
    }

    /**
     * An item without a lot matches a row on product, unit, barcode, SI document, item and reason.
     * An item with a lot also needs that lot in the row. The whole matched row is removed, all its
     * lots included.
     */
    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(view, tag, dialog)
        tag ?: return
        val item = deleteItem
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM" -> {
                if (item != null) {
                    val delSh = result?.tShipCfm?.tShipCfmShort?.firstOrNull { data ->
                        data?.prodId == item.prodId && data?.uomId == item.uomId && data?.prodBarcode == item.prodBarcode && data?.shipRefId == item.shipRefId && data?.shipRefItem == item.shipRefItem && data?.rtnRemarkTypId == item.rtnRemarkTypId &&
                                (item.prodLotId == null || data?.tShipCfmShortLot?.any { tl -> tl?.prodLotId == item.prodLotId } == true)
                    }
                    result?.tShipCfm?.tShipCfmShort?.remove(delSh)
                    // A line already saved is queued for deletion upstream, with its saved lots.
                    if (delSh?.xsysId != null) {
                        resultShotShipDelete.add(CommandModel.Request.TShipCfmShortDelete().apply {
                            xsysId = delSh.xsysId
                        })
                        delSh.tShipCfmShortLot?.forEach { lotItem ->
                            if (lotItem?.xsysId != null) {
                                resultShotLotDelete.add(CommandModel.Request.TShipCfmShortLotDelete().apply {
                                    xsysId = lotItem.xsysId
                                })
                            }
                        }
                    }
                    setAdapter()
                    deleteItem = null
                }
            }
        }
    }

    /**
     * Closing any interval alert, such as product not found, reopens the camera gate after the
     * delay.
     */
    override fun onAlertIntervalDialogDismissClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(view, tag, dialog)
        continueBarcodeScan()
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, alert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertMessageClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, alert, cmdGrp3)
    }

    /**
     * The left button on a lost scan lookup just reopens the gate; the right button retries the
     * scan or the edit lookup.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)
        tag ?: return
        when (tag) {
            "TAG_API_LOOK_UP_PROD_ID_SCAN" -> {
                continueBarcodeScan()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
        tag ?: return
        when (tag) {
            "TAG_API_LOOK_UP_PROD_ID_SCAN" -> {
                scanBarcode {
                }
            }
            "TAG_API_LOOK_UP_PROD_ID" -> {
                editItem()
            }
        }
    }

    /**
     * A dismissed scan error reopens the gate after the delay.
     */
    override fun onApiAlertDialogErrorDismiss(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, alert, cmdGrp3)
        tag ?: return
        when (tag) {
            "TAG_API_LOOK_UP_PROD_ID_SCAN" -> {
                continueBarcodeScan()
            }
        }
    }

    override fun onApiAlertDialogServiceErrorClick(view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, alert, cmdGrp3)
    }

    /**
     * `initial` runs only on first creation; after recreation the state comes from
     * `onRestoreInstanceState`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_add_short_shipment_confirm)
        setDefaultToolbar(this, getString(R.string.scan_barcode))
        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }
    }

    /**
     * `mMenu` is kept so `setUI` can switch the mode icons later. The other and bin actions are
     * always hidden here.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_shipment_confirm, menu)
        mMenu = menu

        if (XApp.getInstance()?.shipmentConfirm?.useSwitchModeScan == true) {
            val mode = XApp.getInstance()?.shipmentConfirm?.modeScan
            if (mode == ModeScan.Camera) {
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
        mMenu?.findItem(R.id.action_other)?.isVisible = false
        mMenu?.findItem(R.id.action_bin)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Releases the camera while the mode is still known, before the activity is torn down.
     */
    override fun onDestroy() {
        protectedCamera()
        super.onDestroy()
    }

    /**
     * Each mode switch is saved in `XApp` before `setUI` applies it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> actionScanner()
            R.id.action_camera -> {
                XApp.getInstance()?.shipmentConfirm?.modeScan = ModeScan.Camera
                XApp.updateShipmentConfirm()
                setUI()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Sound is re-enabled when leaving and disabled again in `onResume`.
     */
    override fun onPause() {
        super.onPause()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    /**
     * Cancels the delayed camera start, so it cannot run after the screen has stopped.
     */
    override fun onStop() {
        super.onStop()
        cameraHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Restores the working copy, delete queues and pending selections, then refreshes the list,
     * since `initial` did not run.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        result = savedInstanceState?.getParcelable("SS_RESULT")
        resultShotShipDelete = savedInstanceState?.getParcelableArrayList("SS_RESULT_ITEM_DELETE") ?: arrayListOf()
        resultShotLotDelete = savedInstanceState?.getParcelableArrayList("SS_RESULT_ITEM_DELETE_LOT") ?: arrayListOf()
        deleteItem = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
        itemSelect = savedInstanceState?.getParcelable("SS_ITEM_SELECT")
        setAdapter()
    }

    override fun onResume() {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
        setUI()
    }

    /**
     * Saves everything that `onRestoreInstanceState` reads, under the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_RESULT", result)
        outState.putParcelableArrayList("SS_RESULT_ITEM_DELETE", resultShotShipDelete)
        outState.putParcelableArrayList("SS_RESULT_ITEM_DELETE_LOT", resultShotLotDelete)
        outState.putParcelable("SS_ITEM_DELETE", deleteItem)
        outState.putParcelable("SS_ITEM_SELECT", itemSelect)
    }
}
