/*
 * Shows the stock breakdown for one product. The product is either the stock-list row passed in as
 * an extra or whatever a scanned or typed barcode resolves to; the barcode-mode extra picks which,
 * once. Both modes send one detail request built in onPost from the extras, the filter items and
 * the paging state. Its success handler stores the response, refills the header and the level-two
 * list, and unlocks scanning after SCAN_DELAY. In camera mode, barcodes come from a Mobile Vision
 * detector that setCameraScan builds and starts after a delay; onStop stops it, and a rebuild or
 * onDestroy releases it. isBarcodeDetector is the shared scan lock: a detection or the Enter key
 * sets it, and the success path, blank input and the alert handlers other than retry clear it.
 */
package brivitia.warehouse.inventorylivestock

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.View

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_inventory_live_stock_detail.*

import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.adapter.FlexBoxFilterAdapter
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.preferences.ModeScan
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.LayoutUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.checkPermissions
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setFlexboxLayout
import brivitia.common.utility.setLinearVertical
import brivitia.warehouse.R
import brivitia.warehouse.inventorylivestock.adapter.InventoryLiveStockLevel2Adapter
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockApi
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockDetailModel
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockModel

private const val SS_INVENTORY_LIVE_STOCK_DETAIL = "SS_INVENTORY_LIVE_STOCK_DETAIL"

private const val SS_FILTER = "SS_FILTER"
private const val SS_BARCODE = "SS_BARCODE"
private const val SS_INVENTORY_LIVE_STOCK_PROD = "SS_INVENTORY_LIVE_STOCK_PROD"
private const val SS_PAGING = "SS_PAGING"

private const val EXT_FILTER = "EXT_FILTER"
private const val EXT_BARCODE_MODE = "EXT_BARCODE_MODE"
private const val EXT_INVENTORY_LIVE_STOCK_PROD = "EXT_INVENTORY_LIVE_STOCK_PROD"

/**
 * Request code handed to checkPermissions with the CAMERA permission before the camera source is
 * started.
 */
private const val REQ_PERMISSION_CAMERA = 99

private const val TAG_API_INVENTORY_LIVE_STOCK_DETAIL = "TAG_API_INVENTORY_LIVE_STOCK_DETAIL"

class InventoryLiveStockDetailActivity : BaseActivity(), ApiDialog.OnApiAlertListener {

    /**
     * Latest detail response. Only its first level-one entry is used, by bindHeader and
     * setAdapter.
     */
    private var mInventoryLiveStockDetail: InventoryLiveStockDetailModel.Response? = null
    /**
     * Stock-list row this screen was opened for. It is null in barcode mode, where the product
     * comes from the barcode instead.
     */
    private var mInventoryLiveStockProd: InventoryLiveStockModel.Response.LiveStockProdResponse? =
        null
    private var mFilter: FilterModel? = null
    /**
     * Replaced by the saved copy on restore, or by a fresh Paging when none was saved.
     */
    private var paging = Paging()
    /**
     * Last trimmed barcode. It stays set after a lookup, so a pull-to-refresh in barcode mode
     * repeats the last scan.
     */
    private var mBarcode: String? = null

    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Scan lock: while true, camera detections are ignored. It is set by a detection or by the
     * Enter key, and cleared on blank input, by the alert handlers and SCAN_DELAY after a
     * successful response.
     */
    internal var isBarcodeDetector: Boolean = false

    /**
     * Kept so setCameraScan and actionScanner can toggle the camera and scanner items. Before
     * onCreateOptionsMenu runs it is null and those toggles do nothing, so onCreateOptionsMenu
     * sets the items itself from the same settings.
     */
    private var mMenu: Menu? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    /**
     * Created with the constructing thread's looper, so the delayed camera start runs on that
     * thread. onStop removes its pending callbacks.
     */
    private val cameraHandler = Handler()

    companion object {

        // The extras carry the product row, the filter and the mode flag. They are read back by
        // the three getters below under the same keys.
        fun newInstance(
            context: Context,
            inventoryLiveStockProd: InventoryLiveStockModel.Response.LiveStockProdResponse?,
            filter: FilterModel?,
            barcodeMode: Boolean = false
        ): Intent =
            Intent().apply {
                setClass(context, InventoryLiveStockDetailActivity::class.java)
                putExtra("EXT_INVENTORY_LIVE_STOCK_PROD", inventoryLiveStockProd)
                putExtra("EXT_FILTER", filter)
                putExtra("EXT_BARCODE_MODE", barcodeMode)
            }

        // Barcode mode has no product row; the product is looked up from whatever barcode is
        // scanned later.
        fun newInstanceBarcode(context: Context, filter: FilterModel?): Intent =
            newInstance(context, null, filter, barcodeMode = true)

    }

    private fun getInventoryLiveStockProd(): InventoryLiveStockModel.Response.LiveStockProdResponse? =
        intent?.getParcelableExtra("EXT_INVENTORY_LIVE_STOCK_PROD")
    private fun getFilter(): FilterModel? =
        intent?.getParcelableExtra("EXT_FILTER")
    /**
     * A missing intent or extra counts as product mode.
     */
    private fun getBarcodeMode(): Boolean =
        intent?.getBooleanExtra("EXT_BARCODE_MODE", false) ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_live_stock_detail)
        setDefaultToolbar(
            getString(if (getBarcodeMode()) R.string.scan_barcode else R.string.product_detail)
        )
        setWidgetEvent()

        // Extras are read and the first fetch made only on a fresh start. After recreation the
        // fields come back in onRestoreInstanceState, which Android calls after onStart, so bindUI
        // below runs before they are restored.
        if (savedInstanceState == null) initial()

        bindUI()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_inventory_live_stock_detail, menu)

        mMenu = menu
        // With switching allowed, only the item for the other mode is shown: Camera mode shows the
        // scanner item, and any other mode shows the camera item. With switching off, both items
        // are hidden.
        if (XApp.getInstance()?.inventoryLiveStock?.useSwitchModeScan == true) {
            if (XApp.getInstance()?.inventoryLiveStock?.modeScan == ModeScan.Camera) {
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

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys here must match the ones read in onRestoreInstanceState. The barcode is saved so a
        // refresh after recreation still has something to look up.
        outState.putParcelable("SS_INVENTORY_LIVE_STOCK_DETAIL", mInventoryLiveStockDetail)
        outState.putParcelable("SS_INVENTORY_LIVE_STOCK_PROD", mInventoryLiveStockProd)
        outState.putParcelable("SS_FILTER", mFilter)
        outState.putParcelable("SS_PAGING", paging)
        outState.putString("SS_BARCODE", mBarcode)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mInventoryLiveStockDetail =
            savedInstanceState?.getParcelable("SS_INVENTORY_LIVE_STOCK_DETAIL")
        mInventoryLiveStockProd = savedInstanceState?.getParcelable("SS_INVENTORY_LIVE_STOCK_PROD")
        mFilter = savedInstanceState?.getParcelable("SS_FILTER")
        // A bundle without paging starts from a new Paging, not from null.
        paging = savedInstanceState?.getParcelable<Paging>("SS_PAGING") ?: Paging()
        mBarcode = savedInstanceState?.getString("SS_BARCODE")
        // Only the list and the filter chips are rebuilt from the restored state. The header keeps
        // whatever the text views restored themselves.
        setAdapter()
        setOrNotifyFilterAdapter()
    }

    override fun onResume() {
        super.onResume()
        // The utility's scan sound is disabled while this screen is in the foreground; onPause
        // re-enables it.
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
    }

    override fun onStart() {
        super.onStart()
        // Rebuilds the camera each time the screen becomes visible. This pairs with stopCamera in
        // onStop, and on first launch it follows the build already done in bindUI.
        setCameraScan()
    }

    override fun onPause() {
        super.onPause()
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    override fun onStop() {
        super.onStop()
        // The camera is stopped in onStop and set up again in onStart. It is released in
        // onDestroy or when setCameraScan builds a new one.
        cameraHandler.removeCallbacksAndMessages(null)
        stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the last camera source and detaches its surface callback.
        releaseCamera()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                // The chosen mode is stored on the shared XApp settings, which setCameraScan and
                // the detector processor read.
                XApp.getInstance()?.inventoryLiveStock?.modeScan = ModeScan.Scanner
                XApp.updateInventoryLiveStock()
                setCameraScan()
                // setCameraScan now takes the scanner branch, which only hides views and flips the
                // menu items, so the running camera source is stopped separately here.
                stopCamera()
            }
            R.id.action_camera -> {
                XApp.getInstance()?.inventoryLiveStock?.modeScan = ModeScan.Camera
                XApp.updateInventoryLiveStock()
                // setCameraScan rebuilds the detector and camera and starts them after SCAN_DELAY.
                setCameraScan()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // region ApiDialog.OnApiAlertListener

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Giving up on a lost connection stops the spinner, unlocks scanning and removes the
        // loading row. It also marks the last page, so the scroll listener stops asking for more.
        when (tag) {
            "TAG_API_INVENTORY_LIVE_STOCK_DETAIL" -> {
                swipeRefresh.isRefreshing = false
                isBarcodeDetector = false
                (recyclerView.adapter as? BaseItemsRecyclerAdapter<*>)?.removeLoading()
                paging.isLastPage = true
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retry passes isError = true, so a scroll load repeats the same pagingTo instead of
        // growing it again. isScrollLoad keeps its earlier value because only the success path
        // clears it.
        when (tag) {
            "TAG_API_INVENTORY_LIVE_STOCK_DETAIL" -> onPost(isError = true)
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
        // This handler and the service-error, alert-error and confirm-left handlers below all stop
        // the spinner and unlock scanning, without touching paging or the list.
        swipeRefresh.isRefreshing = false
        isBarcodeDetector = false
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        swipeRefresh.isRefreshing = false
        isBarcodeDetector = false
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
        swipeRefresh.isRefreshing = false
        isBarcodeDetector = false
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)
        swipeRefresh.isRefreshing = false
        isBarcodeDetector = false
    }

    // endregion

    // region private method

    private fun mockData() {
        val liveStockOutputLevel1Response =
            mInventoryLiveStockDetail?.liveStockOutputLevel1Response?.getOrNull(0)
        val liveStockOutputLevel2Response: ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel2Response>? =
            liveStockOutputLevel1Response?.liveStockOutputLevel2Response

        InventoryLiveStockDetailModel.Response.LiveStockOutputLevel2Response()
            .apply {
                name = "คลังสินค้า 1"
                qty = (-1000..1000).shuffled().toList().first().toDouble()
            }.let { liveStockOutputLevel2Response?.add(it) }

        liveStockOutputLevel1Response?.liveStockOutputLevel2Response?.forEach { liveStockOutputLevel2Response1 ->

            liveStockOutputLevel2Response1?.liveStockOutputLevel3Response =
                arrayListOf<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel3Response>()

            val liveStockOutputLevel3Response:
                    ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel3Response>? =
                liveStockOutputLevel2Response1?.liveStockOutputLevel3Response

            InventoryLiveStockDetailModel.Response.LiveStockOutputLevel3Response()
                .apply {
                    type = 0
                    name = "ตำแหน่งที่ 1 "
                    qty = (-1000..1000).shuffled().toList().first().toDouble()
                }.also {

                    it.liveStockOutputLevel4Response =
                        arrayListOf<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response>()

                    val liveStockOutputLevel4Response:
                            ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response>? =
                        it.liveStockOutputLevel4Response

                    InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response()
                        .apply {
                            type = 1
                            name = "Pallet 1"
                            qty = (-1000..1000).shuffled().toList().first().toDouble()
                        }.also {

                            it.liveStockOutputLevel5Response =
                                arrayListOf<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response>()

                            val liveStockOutputLevel5Response:
                                    ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response>? =
                                it.liveStockOutputLevel5Response

                            InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response()
                                .apply {
                                    type = 2
                                    name = "Lot 1"
                                    qty = (-1000..1000).shuffled().toList().first().toDouble()
                                }.let {
                                    it.let { liveStockOutputLevel5Response?.add(it) }
                                }

                            InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response()
                                .apply {
                                    type = 2
                                    name = "Lot 2"
                                    qty = (-1000..1000).shuffled().toList().first().toDouble()
                                }.let {
                                    it.let { liveStockOutputLevel5Response?.add(it) }
                                }

                        }.let {
                            it.let { liveStockOutputLevel4Response?.add(it) }
                        }

                }.let {
                    it.let { liveStockOutputLevel3Response?.add(it) }
                }

            liveStockOutputLevel2Response1?.liveStockOutputLevel3Response?.let {
                InventoryLiveStockDetailModel.Response.LiveStockOutputLevel3Response()
                    .apply {
                        type = 0
                        name = "ตำแหน่งที่ 2 "
                        qty = (-1000..1000).shuffled().toList().first().toDouble()
                    }.also {

                        it.liveStockOutputLevel4Response =
                            arrayListOf<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response>()

                        val liveStockOutputLevel4Response:
                                ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response>? =
                            it.liveStockOutputLevel4Response

                        InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response()
                            .apply {
                                type = 1
                                name = "Pallet 1"
                                qty = (-1000..1000).shuffled().toList().first().toDouble()
                            }.also {

                                it.liveStockOutputLevel5Response =
                                    arrayListOf<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response>()

                                val liveStockOutputLevel5Response:
                                        ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response>? =
                                    it.liveStockOutputLevel5Response

                                InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response()
                                    .apply {
                                        type = 2
                                        name = "Lot 1"
                                        qty =
                                            (-1000..1000).shuffled().toList().first().toDouble()
                                    }.let {
                                        it.let { liveStockOutputLevel5Response?.add(it) }
                                    }

                                InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response()
                                    .apply {
                                        type = 2
                                        name = "Lot 2"
                                        qty =
                                            (-1000..1000).shuffled().toList().first().toDouble()
                                    }.let {
                                        it.let { liveStockOutputLevel5Response?.add(it) }
                                    }

                            }.let {
                                it.let { liveStockOutputLevel4Response?.add(it) }
                            }

                        InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response()
                            .apply {
                                type = 1
                                name = "Pallet 2"
                                qty = (-1000..1000).shuffled().toList().first().toDouble()
                            }.also {

                                it.liveStockOutputLevel5Response =
                                    arrayListOf<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response>()

                                val liveStockOutputLevel5Response:
                                        ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response>? =
                                    it.liveStockOutputLevel5Response

                                InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response()
                                    .apply {
                                        type = 2
                                        name = "Lot 1"
                                        qty =
                                            (-1000..1000).shuffled().toList().first().toDouble()
                                    }.let {
                                        it.let { liveStockOutputLevel5Response?.add(it) }
                                    }

                                InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response()
                                    .apply {
                                        type = 2
                                        name = "Lot 2"
                                        qty =
                                            (-1000..1000).shuffled().toList().first().toDouble()
                                    }.let {
                                        it.let { liveStockOutputLevel5Response?.add(it) }
                                    }

                                InventoryLiveStockDetailModel.Response.LiveStockOutputLevel5Response()
                                    .apply {
                                        type = 3
                                        name = "ชุดสินค้า 1 "
                                        qty =
                                            (-1000..1000).shuffled().toList().first().toDouble()
                                    }.let {
                                        it.let { liveStockOutputLevel5Response?.add(it) }
                                    }

                            }.let {
                                it.let { liveStockOutputLevel4Response?.add(it) }
                            }

                    }.let {
                        it.let { liveStockOutputLevel3Response?.add(it) }
                    }
            }

            liveStockOutputLevel2Response1?.liveStockOutputLevel3Response?.let {
                InventoryLiveStockDetailModel.Response.LiveStockOutputLevel3Response()
                    .apply {
                        type = 0
                        name = "ไม่ระบุตำแหน่ง"
                        qty = (-1000..1000).shuffled().toList().first().toDouble()
                    }.also {

                        it.liveStockOutputLevel4Response =
                            arrayListOf<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response>()

                        val liveStockOutputLevel4Response:
                                ArrayList<InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response>? =
                            it.liveStockOutputLevel4Response

                        InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response()
                            .apply {
                                type = 2
                                name = "Lot 1"
                                qty = (-1000..1000).shuffled().toList().first().toDouble()
                            }.let {
                                it.let { liveStockOutputLevel4Response?.add(it) }
                            }

                        InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response()
                            .apply {
                                type = 2
                                name = "Lot 2"
                                qty = (-1000..1000).shuffled().toList().first().toDouble()
                            }.let {
                                it.let { liveStockOutputLevel4Response?.add(it) }
                            }

                        InventoryLiveStockDetailModel.Response.LiveStockOutputLevel4Response()
                            .apply {
                                type = 3
                                name = "ชุดสินค้า 3 "
                                qty = (-1000..1000).shuffled().toList().first().toDouble()
                            }.let {
                                it.let { liveStockOutputLevel4Response?.add(it) }
                            }

                    }.let {
                        it.let { liveStockOutputLevel3Response?.add(it) }
                    }
            }

        }

    }

    private fun initial() {
        // The product row and filter come from the intent only here; afterwards they live in
        // fields that are saved and restored.
        mInventoryLiveStockProd = getInventoryLiveStockProd()
        mFilter = getFilter()

        // Product mode fetches at once. Barcode mode waits until a barcode is entered or scanned.
        if (!getBarcodeMode()) onPost()

        setOrNotifyFilterAdapter()

        XApp.updateInventoryLiveStock()
    }

    private fun bindUI() {
        val barcodeMode = getBarcodeMode()
        // The barcode input area is shown only in barcode mode.
        constraint_Barcode.visibility = if (barcodeMode) View.VISIBLE else View.GONE
        setCameraScan()
    }

    private fun setAdapter() {
        // Any response, including an empty one, ends the pull-to-refresh spinner.
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false

        // Only the first level-one entry is shown; its level-two list feeds the adapter.
        val liveStockOutputLevel1Response =
            mInventoryLiveStockDetail?.liveStockOutputLevel1Response?.getOrNull(0)

        recyclerView.apply {
            // The first call creates the layout manager, adapter and paging scroll listener. It
            // may run from onRestoreInstanceState before any response, with a null list.
            if (adapter == null) {
                setLinearVertical(this@InventoryLiveStockDetailActivity)
                adapter = InventoryLiveStockLevel2Adapter(liveStockOutputLevel1Response?.liveStockOutputLevel2Response)
                recyclerView.addOnScrollListener(object : PagingScrollListener() {
                    override fun getIsLastPage() = paging.isLastPage
                    // The adapter's loading row doubles as the busy flag, so no second scroll load
                    // starts while one is pending.
                    override fun getIsLoading() =
                        (adapter as InventoryLiveStockLevel2Adapter).lastItemLoading

                    // A scroll load is sent only when addLoading returns true, that is, when it
                    // actually added the loading row.
                    override fun onLoadMore() {
                        if ((adapter as InventoryLiveStockLevel2Adapter).addLoading())
                            onPost(isScrollLoad = true, isError = false)
                    }

                })

            } else {
                (adapter as? InventoryLiveStockLevel2Adapter)?.also { adapter ->
                    adapter.data = liveStockOutputLevel1Response?.liveStockOutputLevel2Response
                    // The whole list is redrawn because the response replaces the data rather than
                    // extending it.
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // The empty view is shown when the level-two list is null or empty.
        LayoutUtil.showHideViewEmptyData(
            recyclerView,
            layout_Empty_Data,
            liveStockOutputLevel1Response?.liveStockOutputLevel2Response.isNullOrEmpty()
        )
    }

    private fun bindHeader() {
        // Header name and quantity both come from the first level-one entry; with no entry, both
        // texts are blank.
        val liveStockOutputLevel2Response =
            mInventoryLiveStockDetail?.liveStockOutputLevel1Response?.getOrNull(0)
        textView_ProductName?.setText(liveStockOutputLevel2Response?.name ?: "")

        val qty = mInventoryLiveStockDetail?.liveStockOutputLevel1Response?.getOrNull(0)?.qty
        // DecimalFormat with two optional decimals and HALF_UP: 1234.567 gives "1,234.57" and 2.5
        // gives "2.5". A null qty makes format throw IllegalArgumentException, which the catch
        // turns into an empty string.
        val qtyStr: String = try {
            DecimalFormat("#,###.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(qty)
        } catch (e: Exception) {
            ""
        }

        // Builds the balance label, colon, formatted quantity and unit code, separated by spaces.
        textView_Qty?.setText(
            if (liveStockOutputLevel2Response != null) "${getString(R.string.qty_balance)} ${getString(R.string.colon)} $qtyStr ${liveStockOutputLevel2Response?.uomCode}" else ""
        )
    }

    private fun setSwipeRefresh(isRefreshing: Boolean) {
        swipeRefresh.isRefreshing = isRefreshing
    }

    /**
     * Filter chips are shown read-only (isShowRemove false), so the filter cannot be changed from
     * this screen.
     */
    private fun setOrNotifyFilterAdapter() {
        recyclerView_FlexBoxFilter.apply {
            if (adapter == null) {
                setFlexboxLayout(this@InventoryLiveStockDetailActivity)
                adapter = FlexBoxFilterAdapter(mFilter, false)
            } else if (adapter is FlexBoxFilterAdapter) {
                (adapter as FlexBoxFilterAdapter).let { adapter ->
                    adapter.data = mFilter
                    adapter.isShowRemove = false
                    adapter.notifyDataSetChanged()
                }
            }

            // The chip row is hidden when the filter is null or has no items.
            visibility = if (mFilter?.items.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun setCameraScan() {
        // Camera mode: the preview and guide line are shown and a fresh detector and camera source
        // are built. Any other mode goes to actionScanner.
        if (XApp.getInstance()?.inventoryLiveStock?.modeScan == ModeScan.Camera) {

            frame_Scanner?.visibility = View.VISIBLE
            cameraView.visibility = View.VISIBLE
            cameraView_line.visibility = View.VISIBLE

            // Same menu rule as onCreateOptionsMenu in Camera mode: the scanner item shows only
            // when switching is allowed.
            if (XApp.getInstance()?.inventoryLiveStock?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = true
            } else {
                mMenu?.findItem(R.id.action_camera)?.isVisible = false
                mMenu?.findItem(R.id.action_scanner)?.isVisible = false
            }

            // A new detector and camera source are built on every call (from onCreate, onStart and
            // the menu). The previous source and surface callback are released first.
            releaseCamera()
            // The detector accepts every barcode format.
            barcodeDetector =
                BarcodeDetector.Builder(this)
                    .setBarcodeFormats(Barcode.ALL_FORMATS)
                    .build()

            // The source feeds frames to the detector built above, with a requested preview size
            // of 1280x640 and autofocus on.
            cameraSource = CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1280, 640)
                .setAutoFocusEnabled(true)
                .build()

            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {}
                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                // Losing the preview surface stops the source so it does not keep running without
                // a surface.
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    stopCamera()
                }
            }
            // Adds this build's callback to the holder. releaseCamera removes it on the next
            // rebuild so callbacks do not pile up.
            cameraView.holder.addCallback(callBackCamera)

            barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
                override fun release() {

                }

                // Mobile Vision calls this off the main thread, so the text field and the lookup
                // are handed to runOnUiThread.
                override fun receiveDetections(detections: Detector.Detections<Barcode>?) {
                    val barcodes: SparseArray<Barcode>? = detections?.detectedItems
                    if (barcodes != null && barcodes.size() > 0) {
                        // Detections arriving after the mode was switched to Scanner are dropped.
                        if (XApp.getInstance()?.inventoryLiveStock?.modeScan == ModeScan.Camera) {
                            // ignore detections until the current scan has been handled
                            if (isBarcodeDetector) return
                            isBarcodeDetector = true

                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    // Only the first detected barcode is used. Writing it into the
                                    // field lets onBarcodeScan read it the same way as typed
                                    // input.
                                    inputText_Barcode!!.setText(barcodes.valueAt(0).displayValue)
                                    onBarcodeScan()

                                }
                            })
                        }
                    }
                }
            })

            // The start is delayed by SCAN_DELAY and runs only if the activity still holds the
            // camera permission at that moment.
            cameraHandler.postDelayed(object : Runnable {
                override fun run() {
                    // If checkPermissions returns false, nothing starts in this call; the next
                    // setCameraScan, such as the one from onStart, tries again.
                    if (checkCameraPermission()) {
                        try {
                            cameraSource?.start(cameraView.holder)

                        } catch (e: IOException) {
                            e.printStackTrace()
                            // A failed start falls back to the scanner layout and shows a camera
                            // error dialog; the stored scan mode is left unchanged.
                            actionScanner()

                            val dialog = AlertIntervalDialog.Builder()
                                .setMessage(getString(R.string.camera_error))
                            dialog.show(supportFragmentManager)
                        } catch (e: Exception) {
                            actionScanner()

                            val dialog = AlertIntervalDialog.Builder()
                                .setMessage(getString(R.string.camera_error))
                            dialog.show(supportFragmentManager)
                        }

                    }
                }
            }, AlertSoundScanBarcodeUtil.SCAN_DELAY)

        } else actionScanner()
    }

    /**
     * Shared entry for camera detections, the input's inside button and the Enter or search key.
     */
    internal fun onBarcodeScan() {
        // Surrounding spaces are trimmed. A blank field sends no request and unlocks scanning.
        mBarcode = inputText_Barcode?.text?.trim()
        if (mBarcode.isNullOrEmpty()) {
            isBarcodeDetector = false
            return
        }

        onPost()
    }

    private fun onPost(
        isScrollLoad: Boolean? = null,
        isError: Boolean? = null
    ) {
        // In barcode mode with no barcode yet, for example a pull-to-refresh before any scan, the
        // spinner is stopped and nothing is sent.
        if (getBarcodeMode()) {
            if (mBarcode.isNullOrEmpty()) {
                setSwipeRefresh(false)
                return
            }
        }

        InventoryLiveStockDetailModel.Request()
            .apply {
                // Barcode mode sends only the barcode. Product mode sends the product and unit ids
                // of the row from the list.
                if (getBarcodeMode())
                    filter?.barcode = mBarcode
                else {
                    liveStockRequest?.prodId = mInventoryLiveStockProd?.prodId
                    liveStockRequest?.uomId = mInventoryLiveStockProd?.uomId
                }

                val prodGrpIdList = arrayListOf<Int>()
                val brandIdList = arrayListOf<Int>()
                val whIdList = arrayListOf<Int>()

                // Same mapping as the stock list. Items without a tag are skipped, ids of -1 for
                // the basket display type are not sent, and the three id tags require a non-null
                // id.
                mFilter?.items?.forEach {
                    when (it.tag ?: return@forEach) {
                        "TAG_SYSTEM_BASKET_DISP_TYP_IDX" -> {
                            // the -1 item is not sent
                            if (it.id != -1)
                                liveStockRequest?.basketDispTypIdx = it.id
                        }
                        "TAG_PROD_GRP_ID" -> prodGrpIdList.add(it.id!!)
                        "TAG_BRAND_ID" -> brandIdList.add(it.id!!)
                        "TAG_WH_ID" -> whIdList.add(it.id!!)
                    }
                }

                // Each id array is set only when at least one id was gathered.
                if (!prodGrpIdList.isNullOrEmpty())
                    liveStockRequest?.prodGrpId = prodGrpIdList.toIntArray()
                if (!brandIdList.isNullOrEmpty())
                    liveStockRequest?.brandId = brandIdList.toIntArray()
                if (!whIdList.isNullOrEmpty())
                    liveStockRequest?.whId = whIdList.toIntArray()

                isScrollLoad?.also { paging.isScrollLoad = it }

                // A scroll load grows pagingTo by 20 only on a first attempt (isError false) while
                // more pages remain. A refresh clears isLastPage and shows the spinner, keeping
                // the size.
                if (paging.isScrollLoad) {
                    if (isError == false && !paging.isLastPage)
                        paging.currentPageSize += 20
                } else {
                    paging.isLastPage = false
                    setSwipeRefresh(true)
                }

                // Free-text search is always sent empty here; the product comes from the barcode
                // or the row ids.
                filter?.search = ""
                filter?.pagingTo = paging.currentPageSize

            }.let { request ->

                InventoryLiveStockApi().inventoryLiveStockDetail(
                    this,
                    request,
                    object : ApiAlertActivityListener<InventoryLiveStockDetailModel.Response>(
                        this,
                        "TAG_API_INVENTORY_LIVE_STOCK_DETAIL"
                    ) {
                        override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: InventoryLiveStockDetailModel.Response?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                        ) {
                            // The sound call gets the lock state as it was before this response,
                            // so a camera or Enter scan is told whether anything was found.
                            if (data?.liveStockOutputLevel1Response.isNullOrEmpty())
                                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@InventoryLiveStockDetailActivity,isBarcodeDetector)
                            else
                                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@InventoryLiveStockDetailActivity,isBarcodeDetector)

                            mInventoryLiveStockDetail = data
                            // Set true when fewer level-one entries came back than pagingTo asked
                            // for, which stops further scroll loads.
                            paging.isLastPage =
                                paging.currentPageSize > data?.liveStockOutputLevel1Response?.size ?: 0
                            paging.isScrollLoad = false

                            // Header and list are refilled from the same response before scanning
                            // is unlocked.
                            bindHeader()
                            setAdapter()

                            // The lock is cleared only after SCAN_DELAY, and the field is emptied
                            // for the next barcode. mBarcode keeps the value for refresh.
                            continueBarcodeScan()
                            inputText_Barcode?.setText("")
                        }
                    }
                )
            }
    }

    /**
     * Asks for the camera permission under REQ_PERMISSION_CAMERA and returns whether it is held.
     */
    private fun checkCameraPermission(): Boolean =
        checkPermissions(
            REQ_PERMISSION_CAMERA,
            android.Manifest.permission.CAMERA
        )

    private fun continueBarcodeScan() {
        // While the delay runs, receiveDetections still returns early, so a barcode left in front
        // of the camera is read again only after SCAN_DELAY.
        countDownTimer(AlertSoundScanBarcodeUtil.SCAN_DELAY, null) {
            isBarcodeDetector = false
        }
    }

    /**
     * Hides the preview, guide line and scanner frame. With switching allowed, it offers the
     * camera item so the user can go back to camera mode.
     */
    fun actionScanner() {
        cameraView.visibility = View.GONE
        cameraView_line.visibility = View.GONE
        frame_Scanner?.visibility = View.GONE

        if (XApp.getInstance()?.inventoryLiveStock?.useSwitchModeScan == true) {
            mMenu?.findItem(R.id.action_camera)?.isVisible = true
            mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        } else {
            mMenu?.findItem(R.id.action_camera)?.isVisible = false
            mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        }
    }

    /**
     * Stops frames but keeps the source, so setCameraScan or releaseCamera can still deal with it.
     */
    private fun stopCamera() {
        cameraSource?.stop()
    }

    /**
     * Frees the source and detaches this build's surface callback, so setCameraScan can add a new
     * one without leaving the old one on the holder.
     */
    private fun releaseCamera() {
        cameraSource?.release()
        callBackCamera?.surfaceDestroyed(cameraView.holder)
        cameraView.holder?.removeCallback(callBackCamera)
    }

    // endregion

    // region widget event

    fun setWidgetEvent() {
        // Pull-to-refresh re-sends the current request: the same product in product mode, or the
        // last barcode in barcode mode.
        swipeRefresh.setOnRefreshListener {
            onPost()
        }

        inputText_Barcode?.apply {
            setOnXButtonRightInsideClickListener {
                onBarcodeScan()
            }
            // A key-down Enter or the IME search action triggers a lookup. Any other action is
            // still consumed, because the listener always returns true.
            setOnXEditorActionListener { v, actionId, event ->
                if (event.keyEnterDown() || actionId.actionIMESearch()) {
                    // Enter sets the lock the same way a camera detection does, so the response's
                    // sound call treats a hardware-scanner Enter as a scan.
                    if (event.keyEnterDown()) isBarcodeDetector = true
                    onBarcodeScan()
                }
                true
            }
        }
    }

    // endregion

}
