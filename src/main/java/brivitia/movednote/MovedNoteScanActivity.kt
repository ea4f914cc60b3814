/*
 * Drives a barcode-scanning screen for a warehouse move document. The screen shows a list of scan
 * rows (warehouses, reference, locations, pallet, product) with one row selected. Each barcode
 * that is typed, entered or read by the camera goes to the selected row's lookup, and the answer
 * is written into the document. The document lives in a MovedNoteSingleton page keyed by mPageId:
 * cmdGrp1 settings, the cmdGrp3 template, the cmdGrp3Retrieve working document, grouped items and
 * on-hand rows. mData keeps the locations, pallet and product chosen so far. initial() loads
 * cmdGrp1, then cmdGrp3, then the document, and setScanItems() must run before setUI(), which
 * selects rows by id.
 */
package brivitia.movednote

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.BarcodeDetector
import brivitia.common.activity.BaseActivity
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.countDownTimer
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putBoolean
import brivitia.common.utility.putInt
import brivitia.common.widget.status.Status
import brivitia.movednote.model.MovedNoteScan
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.app.XApp
import brivitia.common.preferences.ModeScan
import brivitia.common.widget.XCameraPreview
import brivitia.common.widget.XInputNumberIncrementer
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.utility.hideKeyboard
import brivitia.common.widget.XInputText
import brivitia.movednote.adapter.MovedNoteScanAdapter
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XTextView
import android.annotation.SuppressLint
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XFrameLayout
import brivitia.common.widget.XImageView
import brivitia.common.widget.XMaterialCardView
import brivitia.movednote.singleton.MovedNoteSingleton.MovedNotePage
import java.util.Collections
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.preferences.ModeActivity
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.setHideKeyBoardOnScroll
import brivitia.common.utility.start
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.movednoteapi.Module
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import brivitia.authenticationapi.Session
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.setDefaultToolbar
import java.util.ArrayList

/**
 * Request code used when handing over to the input-mode screen; this screen finishes right after
 * starting it.
 */
private const val REQ_MOVED_NOTE         = 999

/**
 * Request codes for child screens. onActivityResult acts only on RESULT_OK from the summary, where
 * it rebuilds grouped items and the footer, and from the reference-document pick, where it binds
 * the chosen reference.
 */
private const val REQ_MOVED_NOTE_SUMMARY  = 0
private const val REQ_MOVED_NOTE_LISTING  = 1
private const val REQ_T_WH_MV_WH_MV_ORD_REF_ID  = 2

private const val REQ_PERMISSION_CAMERA          = 100

/**
 * Tag of the save-before-leaving prompt. The AlertDialog2 button callbacks compare the same
 * literal to choose the save path or the discard path.
 */
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE               = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

/**
 * Tag compared in onAlertIntervalDialogDismissClick, where dismissing that dialog finishes the
 * screen.
 */
private const val TAG_DIALOG_INTERVAL_NEW                            = "TAG_DIALOG_INTERVAL_NEW"

/**
 * Tags for the document load calls. On an error dismiss or a connection-lost cancel these finish
 * the screen, and a connection-lost retry re-runs the matching load behind the loader.
 */
private const val TAG_API_CMD_GRP_1                                  = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3                                  = "TAG_API_CMD_GRP_3"
private const val TAG_API_CMD_GRP_3_RETRIEVE                         = "TAG_API_CMD_GRP_3_RETRIEVE"

/**
 * Tag passed with the NEW command that runs from the save prompt.
 */
private const val TAG_API_COMMAND_NEW                                = "TAG_API_COMMAND_NEW"

/**
 * Lookup tags; a connection-lost retry re-runs the scan that made the call. FROM_LOCATION_ID and
 * TO_LOCATION_ID are also the tags of the product location lookups.
 */
private const val TAG_API_LOOKUP_T_WH_MV_FROM_LOCATION_ID            = "TAG_API_LOOKUP_T_WH_MV_FROM_LOCATION_ID"
private const val TAG_API_LOOKUP_T_WH_MV_FROM_WH_ID                  = "TAG_API_LOOKUP_T_WH_MV_FROM_WH_ID"
private const val TAG_API_LOOKUP_T_WH_MV_ORD_REF_ID                  = "TAG_API_LOOKUP_T_WH_MV_ORD_REF_ID"
private const val TAG_API_LOOKUP_T_WH_MV_PALLET_PALLET_ID            = "TAG_API_LOOKUP_T_WH_MV_PALLET_PALLET_ID"
private const val TAG_API_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID       = "TAG_API_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID"
private const val TAG_API_LOOKUP_T_WH_MV_PROD_PALLET_ID              = "TAG_API_LOOKUP_T_WH_MV_PROD_PALLET_ID"
private const val TAG_API_LOOKUP_T_WH_MV_PROD_PROD_ID                = "TAG_API_LOOKUP_T_WH_MV_PROD_PROD_ID"
private const val TAG_API_LOOKUP_T_WH_MV_TO_LOCATION_ID              = "TAG_API_LOOKUP_T_WH_MV_TO_LOCATION_ID"
private const val TAG_API_LOOKUP_T_WH_MV_TO_WH_ID                    = "TAG_API_LOOKUP_T_WH_MV_TO_WH_ID"

/**
 * The INITIAL tag belongs to the on-hand load during start-up, which is retried or finishes the
 * screen on connection loss; the plain tag is used by warpVLookupOnHandAll.
 */
private const val TAG_API_V_LOOKUP_ON_HAND_ALL                       = "TAG_API_V_LOOKUP_ON_HAND_ALL"
private const val TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL               = "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL"

/**
 * Keys written in onSaveInstanceState and read back in onRestoreInstanceState.
 */
private const val SS_PAGE_ID                      = "SS_PAGE_ID"
private const val SS_DATA                         = "SS_DATA"
private const val SS_ITEMS_SCAN                   = "SS_ITEMS_SCAN"

private const val SS_LOOKUP_T_WH_MV_PROD_PROD_ID = "SS_LOOKUP_T_WH_MV_PROD_PROD_ID"

/**
 * Intent extra keys written by newInstance and read by the whMvId, isRevise and pageId getters.
 */
private const val EXT_WH_MV_ID                  = "EXT_WH_MV_ID"
private const val EXT_IS_REVISE                  = "EXT_IS_REVISE"

private const val EXT_PAGE_ID                  = "EXT_PAGE_ID"


/**
 * Hosts the scan flow and also receives ApiDialog, AlertDialog2 and AlertIntervalDialog callbacks,
 * each of which switches on the string tag the dialog was shown with.
 */
class MovedNoteScanActivity : BaseActivity(),
        ApiDialog.OnApiAlertListener,
        AlertDialog2.Listener.OnButtonClick,
        AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {

        /**
         * Builds the launch intent. A null whMvId makes initial() start a new document from the
         * cmdGrp3 template, and a whMvId loads that document. A pageId resumes a page already held
         * in the singleton, with no load calls. isRevise decides in onFinishAll whether the screen
         * resets for a new document or returns RESULT_OK.
         */
        fun newInstance(context: Context, whMvId: Int? = null, isRevise: Boolean? = false, pageId: String? = null): Intent {
            var intent = Intent()
            intent.setClass(context, MovedNoteScanActivity::class.java)
            intent.putInt("EXT_WH_MV_ID", whMvId)
            intent.putBoolean("EXT_IS_REVISE", isRevise)
            intent.putExtra("EXT_PAGE_ID", pageId)
            return intent
        }

    }

    /**
     * Camera-mode objects. setCameraUI builds a fresh detector, source and surface callback each
     * time, after protectedCamera has released the earlier ones.
     */
    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null
    private var callBackCamera: SurfaceHolder.Callback? = null
    /**
     * Created on the main thread, so the delayed camera start runs there; onStop removes its
     * pending callbacks.
     */
    private val cameraHandler = Handler()

    /**
     * Kept from onCreateOptionsMenu so setCameraUI and setStatusButtonUI can toggle items later.
     * It is null before the menu exists, and those toggles do nothing then.
     */
    private var mMenu: Menu? = null
    /**
     * Carried across recreation under SS_LOOKUP_T_WH_MV_PROD_PROD_ID.
     */
    private var mLookupTWhMvProdProdId: LookupTWhMvProdProdIdModel.Response? = null
    /**
     * Text of the last scan as read by scanBarcode. Every lookup request puts it in
     * filter.barcode, and putProdRef matches it against the on-hand barcode rows.
     */
    private var mBarcode: String? = null
    /**
     * Rows of the scan list in display order. setNextActive walks this order, setPalletType and
     * setToLocationType move rows within it, and the adapter is given this same list.
     */
    private var mItemsScan: ArrayList<MovedNoteScan> = arrayListOf()

    /**
     * The id of each value matches MovedNoteScan.id of its row; scanTypeFromId maps the selected
     * row back to a value to choose the scan handler.
     */
    enum class ScanType(val id: Int) {
        WAREHOUSE_FROM(0), // ค้นหาข้อมูล คลัง ต้นทาง
        WAREHOUSE_TO(1), // ค้นหาข้อมูลคลัง ปลายทาง
        REF_NO(2), // ค้นหาข้อมูลอ้างอิง
        LOCATION_FROM(3), // ค้นหาข้อมูลที่ Location ต้นทาง
        LOCATION_TO(4), // ค้นหาข้อมูลที่ Location ปลายทาง
        PALLET(5), // ค้นหาข้อมูล pallet id
        PRODUCT(6); // ค้นหาข้อมูล product id
    }

    /**
     * Refreshes after the summary screen returns OK. A pallet move only redraws the pallet footer.
     * Any other type rebuilds groupProdItems from the document, then shows the plain product
     * footer, or the reference footer when the header has a whMvOrdRefId.
     */
    private fun bindGroupItems() {
        val page = page
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val type = MovedNoteCommon.movedNoteTypeFromId(mv?.palletTypIdx)
        if (type == MovedNoteCommon.MovedNoteType.PALLET) {
            setFooterTextPallet()
        } else {
            page?.groupProdItems = transformProdItemToGroup(page?.cmdGrp3Retrieve)
            val integer = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.whMvOrdRefId
            if (integer == null) {
                setFooterText()
            } else {
                setFooterTextRef()
            }
        }
    }

    /**
     * Applies the reference picked on the child screen (extra EXT_ORD_REF_ID_MODEL) to the first
     * header row. The type, id and shown number are overwritten, with null when the extra is
     * missing, and the row and header texts follow. Under the loader it then regroups items and
     * starts the on-hand lookup for the new reference.
     */
    private fun bindOrdRefId(data: Intent?) {

        // BIND ORD REF
        val page = page
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val parcelableExtra = data?.getParcelableExtra<LookupTWhMvWhMvOrdRefIdModel.Response>("EXT_ORD_REF_ID_MODEL")
        mv?.whMvOrdRefTypIdx = parcelableExtra?.whMvOrdRefTypIdx // Ref Type
        mv?.whMvOrdRefTypIdxXShow = parcelableExtra?.whMvOrdRefTypIdxXShow // Ref Type
        mv?.whMvOrdRefId = parcelableExtra?.trackRefId // Ref Id
        mv?.whMvOrdRefIdXShow = parcelableExtra?.trackRefNo // Ref No.
        // Keeps the current pallet type when the chosen reference carries none.
        if (parcelableExtra?.palletTypIdx != null) {
            mv?.palletTypIdx = parcelableExtra?.palletTypIdx // Pallet Type
        }

        // UPDATE INTO UI
        setItemScanText(ScanType.REF_NO, mv?.whMvOrdRefIdXShow)
        // An empty sub text hides both sub-header views; see setHeaderSubText.
        setHeaderSubText(mv?.whMvOrdRefIdXShow, "") // Ref No.

        progress {
            bindGroupItems()
            // loads the reference's on-hand rows for the product scan, then closes the loader
            OrdRefIdLookupAction(this).invoke()
        }

    }

    /**
     * Resets for a new document. It blanks every row and the header, drops the singleton page, and
     * runs initial() again so a fresh page is created and reloaded from the server.
     */
    private fun clearNewUI() {
        setItemScanText(ScanType.WAREHOUSE_FROM, "")
        setItemScanText(ScanType.WAREHOUSE_TO, "")
        setItemScanText(ScanType.REF_NO, "")
        setItemScanText(ScanType.LOCATION_FROM, "")
        setItemScanText(ScanType.LOCATION_TO, "")
        setItemScanText(ScanType.PALLET, "")
        setItemScanText(ScanType.PRODUCT, "")
        setHeaderSubText("", "") // Ref No.
        MovedNoteSingleton.getInstance().clear(mPageId)
        // Must come before initial(). With the extra still present, pageId would return the
        // dropped page's id, and initial() would take the resume branch against a page that no
        // longer exists.
        intent?.removeExtra("EXT_PAGE_ID")
        initial()
    }

    private fun command(type: Status.Type, tag: String) {
        // CommandAction saves the page and shows the saved dialog for NEW; failures go to the
        // alert handler under the given tag.
        progress(CommandAction(this, type, tag))
    }

    /**
     * Only reached from the save button of the leave prompt, after validateRequireFieldOnNext has
     * passed.
     */
    private fun commandNew() {
        command(Status.Type.NEW, "TAG_API_COMMAND_NEW")
    }

    /**
     * Sets isBarcodeDetector back to false through countDownTimer once SCAN_DELAY has passed. The
     * response handlers and alert paths call this so that the flag set by a hardware Enter key
     * does not carry into the next scan.
     */
    internal fun continueBarcodeScan() {
        countDownTimer(AlertSoundScanBarcodeUtil.SCAN_DELAY, null) {
            isBarcodeDetector = false
        }
    }

    /**
     * False when the extra is missing.
     */
    private val isRevise: Boolean get() = intent?.getBooleanExtra("EXT_IS_REVISE", false) ?: false

    /**
     * Null until the menu is inflated.
     */
    private fun getMenuOther(): MenuItem? = mMenu?.findItem(R.id.action_other)

    /**
     * Looked up in the singleton on every access. It is null while mPageId is null or after the
     * page was cleared, so callers read it once into a local and continue with ?. calls.
     */
    internal val page: MovedNoteSingleton.MovedNotePage?
        get() = MovedNoteSingleton.getInstance().getPage(mPageId)

    /**
     * Read only by initial(). clearNewUI removes the extra so that the next initial() starts a new
     * page.
     */
    private val pageId: String? get() = intent?.getStringExtra("EXT_PAGE_ID")

    /**
     * Null when the extra is absent, which means a new document.
     */
    private val whMvId: Int? get() = intent?.getIntOrNull("EXT_WH_MV_ID")

    /**
     * Without a page id, creates a singleton page and stores whMvId in page.data; that value later
     * decides whether WarpCmdGrp3Handler retrieves a document or copies the template. With a page
     * id, it reuses that page and only rebuilds the rows and UI from it.
     */
    private fun initial() {
        mPageId = pageId
        if (mPageId == null) {
            val page = MovedNoteSingleton.getInstance().newPage()
            mPageId = page?.id
            page?.data?.whMvId = whMvId
            // Loads cmdGrp1, then the cmdGrp3 template (or the document), then builds the scan
            // rows and the UI.
            progress(InitialAction(this))
        } else {
            setScanItems()
            setUI()
        }
    }

    /**
     * Origin-warehouse lookup. cmdGrp1 becomes the request through a JSON round trip, so fields
     * with matching names carry over, and a parse failure falls back to an empty request. The
     * first header of cmdGrp3Retrieve goes through the same round trip into a request TWhMv, or a
     * default one when there is none. fromWhId is then cleared so the current origin is not sent,
     * and the answer reaches onNext through LookupTWhMvFromWhIdListener.
     */
    internal fun lookupTWhMvFromWhId(onNext: (response: LookupTWhMvFromWhIdModel.Response?) -> Unit) {
        val page = page
        val response = page?.cmdGrp1
        val responseJson = gsonCreate().toJson(response)
        val request = (try {
            gsonCreate().fromJson(responseJson, LookupTWhMvFromWhIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvFromWhIdModel.Request()
        // With no header this serializes null, which parses back to null, so the default TWhMv is
        // used.
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val mvJson = gsonCreate().toJson(mv)
        val tWhMv = (try {
            gsonCreate().fromJson(mvJson, LookupTWhMvRequest.TWhMv::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvRequest.TWhMv()
        val req = LookupTWhMvRequest()
        req.tWhMv = tWhMv
        // copy the request through JSON
        val reqJson = gsonCreate().toJson(req)
        val reqCopy = try {
            gsonCreate().fromJson(reqJson, LookupTWhMvRequest::class.java)
        } catch (e: Exception) {
            null
        }
        request.tWhMv = reqCopy?.tWhMv
        // This and the ?. calls below do nothing when the copy failed or the request has no
        // filter.
        request.tWhMv?.fromWhId = null
        request.tWhMvPallet = reqCopy?.tWhMvPallet
        request.tWhMvProd = reqCopy?.tWhMvProd
        request.tWhMvProdLot = reqCopy?.tWhMvProdLot
        // Asks for rows 0 to 1 and filters by the scanned text.
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 1
        request.filter?.barcode = mBarcode
        // Under this tag a connection-lost retry runs scanWarehouseFrom again.
        MovedNoteApi().lookupTWhMvFromWhId(this, request, LookupTWhMvFromWhIdListener(this, onNext, this, "TAG_API_LOOKUP_T_WH_MV_FROM_WH_ID"))
    }

    /**
     * Pallet lookup for pallet moves. Beside the header, it sends the first product row of the
     * cmdGrp3 template (not of cmdGrp3Retrieve) with its locations and pallet replaced by mData,
     * plus an empty lot row.
     */
    internal fun lookupTWhMvPalletPalletId(onNext: (response: LookupTWhMvPalletPalletIdModel.Response?) -> Unit) {
        val page = page
        val response = page?.cmdGrp1
        val responseJson = gsonCreate().toJson(response)
        val request = (try {
            gsonCreate().fromJson(responseJson, LookupTWhMvPalletPalletIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvPalletPalletIdModel.Request()
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val mvJson = gsonCreate().toJson(mv)
        val tWhMv = (try {
            gsonCreate().fromJson(mvJson, LookupTWhMvRequest.TWhMv::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvRequest.TWhMv()
        val prod = page?.cmdGrp3?.tWhMvProd?.firstOrNull()
        val prodJson = gsonCreate().toJson(prod)
        val tWhMvProd = (try {
            gsonCreate().fromJson(prodJson, LookupTWhMvRequest.TWhMvProd::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTWhMvRequest.TWhMvProd()
        val req = LookupTWhMvRequest()
        req.tWhMv = tWhMv
        req.tWhMvProd = tWhMvProd
        // Overwrites the template values even when mData holds null, so only the locations and
        // pallet chosen on this screen are sent.
        req.tWhMvProd?.fromLocationId = mData?.fromLocationId
        req.tWhMvProd?.toLocationId = mData?.toLocationId
        req.tWhMvProd?.palletId = mData?.palletId
        req.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        // copy the request through JSON
        val reqJson = gsonCreate().toJson(req)
        val reqCopy = try {
            gsonCreate().fromJson(reqJson, LookupTWhMvRequest::class.java)
        } catch (e: Exception) {
            null
        }
        request.tWhMv = reqCopy?.tWhMv
        request.tWhMvPallet = reqCopy?.tWhMvPallet
        request.tWhMvProd = reqCopy?.tWhMvProd
        request.tWhMvProdLot = reqCopy?.tWhMvProdLot
        request.filter?.pagingFrom = 0
        request.filter?.pagingTo = 1
        request.filter?.barcode = mBarcode
        // A connection-lost retry under either pallet lookup tag runs scanPallet again.
        MovedNoteApi().lookupTWhMvPalletPalletId(this, request, LookupTWhMvPalletPalletIdListener(this, onNext, this, "TAG_API_LOOKUP_T_WH_MV_PALLET_PALLET_ID"))
    }
    /**
     * Current scan context: the origin and destination location, pallet and product picked so far.
     * Lookups send it, putPallet and putProdItem copy it into rows, the footers filter by it, and
     * the switch methods clear it. It is parceled under SS_DATA. It is null only if the restored
     * state has no entry, and then every ?. use does nothing.
     */
    internal var mData: Data? = Data()
    //endregion


    internal fun lookupTWhMvPalletToLocationId(
        onNext: (it: LookupTWhMvPalletToLocationIdModel.Response?) -> Unit
    ) {
        // Matching fields are copied between the models by a JSON round trip
        val request = page?.cmdGrp1?.let { response ->
            gsonCreate().toJson(response).let {
                try {
                    gsonCreate().fromJson<LookupTWhMvPalletToLocationIdModel.Request>(
                        it,
                        LookupTWhMvPalletToLocationIdModel.Request::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
        } ?: LookupTWhMvPalletToLocationIdModel.Request()

        val page = page

        val tWhMv =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.let { tWhMvRetrieve ->
                gsonCreate().toJson(tWhMvRetrieve).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMv>(
                            it,
                            LookupTWhMvRequest.TWhMv::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMv()

        val tWhMvProd =
            page?.cmdGrp3?.tWhMvProd?.firstOrNull()?.let { TWhMvProd ->
                gsonCreate().toJson(TWhMvProd).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMvProd>(
                            it,
                            LookupTWhMvRequest.TWhMvProd::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMvProd()

        gsonCreate().toJson(
            LookupTWhMvRequest().apply {
                this.tWhMv = tWhMv
                this.tWhMvProd = tWhMvProd
                this.tWhMvProd?.fromLocationId = mData?.fromLocationId
                this.tWhMvProd?.toLocationId = mData?.toLocationId
                this.tWhMvProd?.palletId = mData?.palletId
                this.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
            }
        ).let {
            try {
                gsonCreate().fromJson<LookupTWhMvRequest>(
                    it,
                    LookupTWhMvRequest::class.java
                )
            } catch (ex: Exception) {
                null
            }
        }.apply {
            request.tWhMv = this?.tWhMv
            request.tWhMvPallet = this?.tWhMvPallet
            request.tWhMvProd = this?.tWhMvProd
            request.tWhMvProd?.toLocationId = null
            request.tWhMvProdLot = this?.tWhMvProdLot
            request.filter?.pagingFrom = 0
            request.filter?.pagingTo = 1
            request.filter?.barcode = mBarcode
        }

        MovedNoteApi().lookupTWhMvPalletToLocationId(
            this,
            request,
            LookupTWhMvPalletToLocationIdListener(this, onNext, this, "TAG_API_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID")
        )
    }

    /**
     * Origin-location lookup: the same request as the product lookups, with fromLocationId
     * cleared. It reports under the FROM_LOCATION_ID tag, so a connection-lost retry runs
     * scanLocationFrom again.
     */
    internal fun lookupTWhMvProdFromLocationId(
        onNext: (it: LookupTWhMvProdFromLocationIdModel.Response?) -> Unit
    ) {
        val request = page?.cmdGrp1?.let { response ->
            gsonCreate().toJson(response).let {
                try {
                    gsonCreate().fromJson<LookupTWhMvProdFromLocationIdModel.Request>(
                        it,
                        LookupTWhMvProdFromLocationIdModel.Request::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
        } ?: LookupTWhMvProdFromLocationIdModel.Request()

        val page = page

        val tWhMv =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.let { tWhMvRetrieve ->
                gsonCreate().toJson(tWhMvRetrieve).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMv>(
                            it,
                            LookupTWhMvRequest.TWhMv::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMv()

        val tWhMvProd =
            page?.cmdGrp3?.tWhMvProd?.firstOrNull()?.let { TWhMvProd ->
                gsonCreate().toJson(TWhMvProd).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMvProd>(
                            it,
                            LookupTWhMvRequest.TWhMvProd::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMvProd()

        gsonCreate().toJson(
            LookupTWhMvRequest().apply {
                this.tWhMv = tWhMv
                this.tWhMvProd = tWhMvProd
                this.tWhMvProd?.fromLocationId = mData?.fromLocationId
                this.tWhMvProd?.toLocationId = mData?.toLocationId
                this.tWhMvProd?.palletId = mData?.palletId
                this.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
            }
        ).let {
            try {
                gsonCreate().fromJson<LookupTWhMvRequest>(
                    it,
                    LookupTWhMvRequest::class.java
                )
            } catch (ex: Exception) {
                null
            }
        }.apply {
            request.tWhMv = this?.tWhMv
            request.tWhMvPallet = this?.tWhMvPallet
            request.tWhMvProd = this?.tWhMvProd
            // Only the origin is cleared; the destination and pallet from mData stay in the
            // request.
            request.tWhMvProd?.fromLocationId = null
            request.tWhMvProdLot = this?.tWhMvProdLot
            request.filter?.pagingFrom = 0
            request.filter?.pagingTo = 1
            request.filter?.barcode = mBarcode
        }

        MovedNoteApi().lookupTWhMvProdFromLocationId(
            this,
            request,
            LookupTWhMvProdFromLocationIdHandler(this, onNext, this, "TAG_API_LOOKUP_T_WH_MV_FROM_LOCATION_ID")
        )
    }

    /**
     * Pallet lookup for product moves into or out of pallets. The pallet and origin are cleared.
     * For IN_PALLET, whose rows put the product before the pallet, the product and unit already in
     * mData are sent, which ties the pallet lookup to the product just scanned.
     */
    internal fun lookupTWhMvProdPalletId(
        onNext: (it: LookupTWhMvProdPalletIdModel.Response?) -> Unit
    ) {
        val request = page?.cmdGrp1?.let { response ->
            gsonCreate().toJson(response).let {
                try {
                    gsonCreate().fromJson<LookupTWhMvProdPalletIdModel.Request>(
                        it,
                        LookupTWhMvProdPalletIdModel.Request::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
        } ?: LookupTWhMvProdPalletIdModel.Request()

        val page = page

        val tWhMv =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.let { tWhMvRetrieve ->
                gsonCreate().toJson(tWhMvRetrieve).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMv>(
                            it,
                            LookupTWhMvRequest.TWhMv::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMv()

        val tWhMvProd =
            page?.cmdGrp3?.tWhMvProd?.firstOrNull()?.let { TWhMvProd ->
                gsonCreate().toJson(TWhMvProd).let {
                    try {
                        gsonCreate().fromJson<LookupTWhMvRequest.TWhMvProd>(
                            it,
                            LookupTWhMvRequest.TWhMvProd::class.java
                        )
                    } catch (ex: Exception) {
                        null
                    }
                }
            } ?: LookupTWhMvRequest.TWhMvProd()

        gsonCreate().toJson(
            LookupTWhMvRequest().apply {
                this.tWhMv = tWhMv
                this.tWhMvProd = tWhMvProd
                this.tWhMvProd?.fromLocationId = mData?.fromLocationId
                this.tWhMvProd?.toLocationId = mData?.toLocationId
                this.tWhMvProd?.palletId = mData?.palletId
                this.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
            }
        ).let {
            try {
                gsonCreate().fromJson<LookupTWhMvRequest>(
                    it,
                    LookupTWhMvRequest::class.java
                )
            } catch (ex: Exception) {
                null
            }
        }.apply {
            request.tWhMv = this?.tWhMv
            request.tWhMvPallet = this?.tWhMvPallet
            request.tWhMvProd = this?.tWhMvProd
            request.tWhMvProdLot = this?.tWhMvProdLot
            request.tWhMvProd?.palletId = null
            request.tWhMvProd?.fromLocationId = null
            // The type comes from the copied header, which was taken from the first row of
            // cmdGrp3Retrieve.
            if (MovedNoteCommon.movedNoteTypeFromId(request.tWhMv?.palletTypIdx) == MovedNoteCommon.MovedNoteType.IN_PALLET) {
                request.tWhMvProd?.prodId = mData?.prodId
                request.tWhMvProd?.uomId = mData?.uomId
            }
            request.filter?.pagingFrom = 0
            request.filter?.pagingTo = 1
            request.filter?.barcode = mBarcode
        }

        MovedNoteApi().lookupTWhMvProdPalletId(
            this,
            request,
            LookupTWhMvProdPalletIdListener(this, onNext, this, "TAG_API_LOOKUP_T_WH_MV_PROD_PALLET_ID")
        )
    }

    /**
     * Product lookup. It sends the header, the template product row with mData's origin,
     * destination and pallet, and an empty lot row; nothing is cleared.
     */
    internal fun lookupTWhMvProdProdId(onNext: (T: LookupTWhMvProdProdIdModel.Response?) -> Unit) {
        val mPage = page
        val mCmdGrp1Json = gsonCreate().toJson(mPage?.cmdGrp1)
        val mRequest = try {
            gsonCreate().fromJson(
                mCmdGrp1Json,
                LookupTWhMvProdProdIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvProdProdIdModel.Request()
        val mTWhMvJson = gsonCreate().toJson(mPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val mLookupTWhMv = try {
            gsonCreate().fromJson(
                mTWhMvJson,
                LookupTWhMvRequest.TWhMv::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val mTWhMvProdJson = gsonCreate().toJson(mPage?.cmdGrp3?.tWhMvProd?.firstOrNull())
        val mLookupTWhMvProd = try {
            gsonCreate().fromJson(
                mTWhMvProdJson,
                LookupTWhMvRequest.TWhMvProd::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMvProd()
        val mLookupRequest = LookupTWhMvRequest()
        mLookupRequest.tWhMv = mLookupTWhMv
        mLookupRequest.tWhMvProd = mLookupTWhMvProd
        mLookupRequest.tWhMvProd?.fromLocationId = mData?.fromLocationId
        mLookupRequest.tWhMvProd?.toLocationId = mData?.toLocationId
        mLookupRequest.tWhMvProd?.palletId = mData?.palletId
        mLookupRequest.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        val mLookupRequestJson = gsonCreate().toJson(mLookupRequest)
        val mTemp = try {
            gsonCreate().fromJson(
                mLookupRequestJson,
                LookupTWhMvRequest::class.java
            )
        } catch (e: Exception) {
            null
        }
        mRequest.tWhMv = mTemp?.tWhMv
        mRequest.tWhMvPallet = mTemp?.tWhMvPallet
        mRequest.tWhMvProd = mTemp?.tWhMvProd
        mRequest.tWhMvProdLot = mTemp?.tWhMvProdLot
        val mFilter = mRequest.filter
        mFilter?.pagingFrom = 0
        mFilter?.pagingTo = 1
        mFilter?.barcode = mBarcode
        MovedNoteApi()
            .lookupTWhMvProdProdId(
                this,
                mRequest,
                LookupTWhMvProdProdIdHandler(
                    this,
                    onNext,
                    this,
                    "TAG_API_LOOKUP_T_WH_MV_PROD_PROD_ID"
                )
            )
    }

    /**
     * Destination-location lookup for product moves. toLocationId is cleared, and the
     * TO_LOCATION_ID tag sends a connection-lost retry to scanLocationTo.
     */
    internal fun lookupTWhMvProdToLocationId(onNext: (T: LookupTWhMvProdToLocationIdModel.Response?) -> Unit) {
        val mPage = page
        val mCmdGrp1Json = gsonCreate().toJson(mPage?.cmdGrp1)
        val mRequest = try {
            gsonCreate().fromJson(
                mCmdGrp1Json,
                LookupTWhMvProdToLocationIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvProdToLocationIdModel.Request()
        val mTWhMvJson = gsonCreate().toJson(mPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val mLookupTWhMv = try {
            gsonCreate().fromJson(
                mTWhMvJson,
                LookupTWhMvRequest.TWhMv::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val mTWhMvProdJson = gsonCreate().toJson(mPage?.cmdGrp3?.tWhMvProd?.firstOrNull())
        val mLookupTWhMvProd = try {
            gsonCreate().fromJson(
                mTWhMvProdJson,
                LookupTWhMvRequest.TWhMvProd::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMvProd()
        val mLookupRequest = LookupTWhMvRequest()
        mLookupRequest.tWhMv = mLookupTWhMv
        mLookupRequest.tWhMvProd = mLookupTWhMvProd
        mLookupRequest.tWhMvProd?.fromLocationId = mData?.fromLocationId
        mLookupRequest.tWhMvProd?.toLocationId = mData?.toLocationId
        mLookupRequest.tWhMvProd?.palletId = mData?.palletId
        mLookupRequest.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        val mLookupRequestJson = gsonCreate().toJson(mLookupRequest)
        val mTemp = try {
            gsonCreate().fromJson(
                mLookupRequestJson,
                LookupTWhMvRequest::class.java
            )
        } catch (e: Exception) {
            null
        }
        mRequest.tWhMv = mTemp?.tWhMv
        mRequest.tWhMvPallet = mTemp?.tWhMvPallet
        mRequest.tWhMvProd = mTemp?.tWhMvProd
        mRequest.tWhMvProd?.toLocationId = null
        mRequest.tWhMvProdLot = mTemp?.tWhMvProdLot
        val mFilter = mRequest.filter
        mFilter?.pagingFrom = 0
        mFilter?.pagingTo = 1
        mFilter?.barcode = mBarcode
        MovedNoteApi()
            .lookupTWhMvProdToLocationId(
                this,
                mRequest,
                LookupTWhMvProdToLocationIdHandler(
                    this,
                    onNext,
                    this,
                    "TAG_API_LOOKUP_T_WH_MV_TO_LOCATION_ID"
                )
            )
    }

    /**
     * Destination-warehouse lookup. Only the header is sent, with toWhId cleared, and
     * ScanWarehouseToResponseHandler receives the answer.
     */
    internal fun lookupTWhMvToWhId(onNext: (T: LookupTWhMvToWhIdModel.Response?) -> Unit) {
        val mPage = page
        val mCmdGrp1Json = gsonCreate().toJson(mPage?.cmdGrp1)
        val mRequest = try {
            gsonCreate().fromJson(
                mCmdGrp1Json,
                LookupTWhMvToWhIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvToWhIdModel.Request()
        val mTWhMvJson = gsonCreate().toJson(mPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val mLookupTWhMv = try {
            gsonCreate().fromJson(
                mTWhMvJson,
                LookupTWhMvRequest.TWhMv::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val mLookupRequest = LookupTWhMvRequest()
        mLookupRequest.tWhMv = mLookupTWhMv
        val mLookupRequestJson = gsonCreate().toJson(mLookupRequest)
        val mTemp = try {
            gsonCreate().fromJson(
                mLookupRequestJson,
                LookupTWhMvRequest::class.java
            )
        } catch (e: Exception) {
            null
        }
        mRequest.tWhMv = mTemp?.tWhMv
        mRequest.tWhMv?.toWhId = null
        mRequest.tWhMvPallet = mTemp?.tWhMvPallet
        mRequest.tWhMvProd = mTemp?.tWhMvProd
        mRequest.tWhMvProdLot = mTemp?.tWhMvProdLot
        val mFilter = mRequest.filter
        mFilter?.pagingFrom = 0
        mFilter?.pagingTo = 1
        mFilter?.barcode = mBarcode
        MovedNoteApi()
            .lookupTWhMvToWhId(
                this,
                mRequest,
                LookupTWhMvToWhIdHandler(
                    this,
                    onNext,
                    this,
                    "TAG_API_LOOKUP_T_WH_MV_TO_WH_ID"
                )
            )
    }

    /**
     * Reference-document lookup, whose answer is an array. The header's reference id and type are
     * cleared before sending.
     */
    internal fun lookupTWhMvWhMvOrdRefId(onNext: (T: Array<LookupTWhMvWhMvOrdRefIdModel.Response>?) -> Unit) {
        val mPage = page
        val mCmdGrp1Json = gsonCreate().toJson(mPage?.cmdGrp1)
        val mRequest = try {
            gsonCreate().fromJson(
                mCmdGrp1Json,
                LookupTWhMvWhMvOrdRefIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvWhMvOrdRefIdModel.Request()
        val mTWhMvJson = gsonCreate().toJson(mPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val mLookupTWhMv = try {
            gsonCreate().fromJson(
                mTWhMvJson,
                LookupTWhMvRequest.TWhMv::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val mLookupRequest = LookupTWhMvRequest()
        mLookupRequest.tWhMv = mLookupTWhMv
        val mLookupRequestJson = gsonCreate().toJson(mLookupRequest)
        val mTemp = try {
            gsonCreate().fromJson(
                mLookupRequestJson,
                LookupTWhMvRequest::class.java
            )
        } catch (e: Exception) {
            null
        }
        mRequest.tWhMv = mTemp?.tWhMv
        mRequest.tWhMv?.whMvOrdRefId = null
        mRequest.tWhMv?.whMvOrdRefTypIdx = null
        mRequest.tWhMvPallet = mTemp?.tWhMvPallet
        mRequest.tWhMvProd = mTemp?.tWhMvProd
        mRequest.tWhMvProdLot = mTemp?.tWhMvProdLot
        // Only the barcode is set here; the paging fields keep whatever the request already holds.
        val mFilter = mRequest.filter
        mFilter?.barcode = mBarcode
        MovedNoteApi()
            .lookupTWhMvWhMvOrdRefId(
                this,
                mRequest,
                LookupTWhMvWhMvOrdRefIdHandler(
                    this,
                    onNext,
                    this,
                    "TAG_API_LOOKUP_T_WH_MV_ORD_REF_ID"
                )
            )
    }

    /**
     * Generic form of the header-only request. It copies the first header through JSON into a
     * LookupTWhMvRequest, then parses that into T. A parse failure returns null rather than an
     * empty request.
     */
    private inline fun <reified T> prepareRequest(): T? {
        // map the first move header to the lookup request
        val page = page
        val firstHeader = if (page != null && page.cmdGrp3Retrieve != null
            && page.cmdGrp3Retrieve?.tWhMv != null) {
            page.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        } else null


        val headerJson = gsonCreate().toJson(firstHeader)
        val headerCopy = try { gsonCreate().fromJson(headerJson, LookupTWhMvRequest.TWhMv::class.java) } catch (e: Exception) { null }

        val request = LookupTWhMvRequest()
        request.tWhMv = headerCopy ?: LookupTWhMvRequest.TWhMv()
        val requestJson = gsonCreate().toJson(request)
        val requestCopy = try { gsonCreate().fromJson(requestJson, T::class.java) } catch (e: Exception) { null }
        return requestCopy
    }

    /**
     * Generic form of the product request. It builds the header, the first template product row
     * with mData's origin, destination and pallet, and an empty lot row, then parses the result
     * into T; it returns null when parsing fails.
     */
    private inline fun <reified T> prepareRequestProd(): T? {
        // map the first move header to the lookup request
        val page = page
        val firstHeader = if (page != null && page.cmdGrp3Retrieve != null
            && page.cmdGrp3Retrieve?.tWhMv != null) {
            page.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        } else null
        val headerJson = gsonCreate().toJson(firstHeader)
        val headerCopy = try { gsonCreate().fromJson(headerJson, LookupTWhMvRequest.TWhMv::class.java) } catch (e: Exception) { null }
        // map the first move product to the lookup request
        val firstProd = if (page != null && page.cmdGrp3 != null
            && page.cmdGrp3?.tWhMvProd != null) {
            page.cmdGrp3?.tWhMvProd?.firstOrNull()
        } else null
        val prodJson = gsonCreate().toJson(firstProd)
        var prodCopy = try { gsonCreate().fromJson(prodJson, LookupTWhMvRequest.TWhMvProd::class.java) } catch (e: Exception) { null }

        val request = LookupTWhMvRequest()
        request.tWhMv = headerCopy ?: LookupTWhMvRequest.TWhMv()

        request.tWhMvProd = prodCopy ?: LookupTWhMvRequest.TWhMvProd()
        request.tWhMvProd?.fromLocationId = mData?.fromLocationId
        request.tWhMvProd?.toLocationId = mData?.toLocationId
        request.tWhMvProd?.palletId = mData?.palletId

        request.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()

        val requestJson = gsonCreate().toJson(request)
        val requestCopy = try { gsonCreate().fromJson(requestJson, T::class.java) } catch (e: Exception) { null }
        return requestCopy
    }

    /**
     * Tears the camera down, but only in camera mode. It calls the stored surfaceDestroyed, which
     * stops the source, then releases the source and detaches the callback. Because of the mode
     * check, actionScanner must call this before it switches the mode away from Camera.
     */
    private fun protectedCamera() {
        // only when scanning with the camera
        val isCameraScan = XApp.getInstance()?.movedNote?.modeScan == ModeScan.Camera

        if (isCameraScan) {
            callBackCamera?.surfaceDestroyed(findViewById<XCameraPreview>(R.id.cameraView).holder)
            cameraSource?.release()
            findViewById<XCameraPreview>(R.id.cameraView).holder.removeCallback(callBackCamera)
        }
    }

    /**
     * Adds the pallet described by mData to the document through MovedNoteCommon.putWhMvPallet,
     * then prepares the next scan. When several destinations are allowed, the location and pallet
     * context is cleared and the destination row is selected next; otherwise the pallet row is
     * selected for the next pallet.
     */
    fun putPallet() {
        // Read before page is shadowed below, so these use the singleton page.
        val isUseLocation = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"
        val isMultiToLocation = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiToLocationFlag == "Y"

        // mapping data
        val page = mPageId // #get page id
        val g3Retrieve = this.page?.cmdGrp3Retrieve // #get group product
        val pallItem = MovedNoteCommon.WhMvPalletItem() // #new pallet object
        pallItem.toLocationId = mData?.toLocationId
        pallItem.toLocationIdXShow = mData?.toLocationNameCN
        pallItem.fromLocationId = mData?.fromLocationId
        pallItem.fromLocationIdXShow = mData?.fromLocationNameCN
        pallItem.palletId = mData?.palletId
        pallItem.palletIdXShow = mData?.palletIdXShow
        pallItem.palletProdCount = mData?.palletProdCount
        MovedNoteCommon.putWhMvPallet(page, g3Retrieve, pallItem)

        var activePosition = ScanType.PALLET

        // Row texts are blanked only when locations are in use, but mData is cleared either way.
        if (isMultiToLocation) {
            //reset
            mData?.toLocationId = null
            mData?.toLocationNameCN = null
            mData?.fromLocationId = null
            mData?.fromLocationNameCN = null
            mData?.palletId = null
            mData?.palletIdXShow = null
            if (isUseLocation) {
                //clean
                setItemScanText(ScanType.PALLET, "")
                setItemScanText(ScanType.LOCATION_FROM, "")
                setItemScanText(ScanType.LOCATION_TO, "")
            }

            // Example: with several destinations, the selection goes to LOCATION_TO for the next
            // destination after a pallet, instead of back to PALLET.
            activePosition = ScanType.LOCATION_TO
        }

        // set active
        setActive(activePosition.id)
        setFocusSelected()
        setFooterTextPallet()
    }

    /**
     * Adds a scanned product to the document. The quantity field is parsed, giving 1.0 when empty
     * or not a number. A value of exactly 1.0 is multiplied by the barcode ratio; any other typed
     * value is used as is. Example: ratio 12 with the field empty gives 12.0, while a typed 3
     * gives 3.0. The row takes product data from the lookup and locations and pallet from mData.
     * putWhMvProd then places it in cmdGrp3Retrieve, and the header shows the name, unit and the
     * returned row's quantity.
     */
    fun putProdItem(prod: LookupTWhMvProdProdIdModel.Response?) {
        // mapping data
        val page = page // #get page
        val inputInc = findViewById<XInputNumberIncrementer>(R.id.inputIncrement)
        var qty = inputInc?.text?.toDoubleOrNull() ?: 1.0

        if (qty == 1.0) {
            qty *= prod?.barcodeRatio ?: 1.0
        }

        val item = MovedNoteCommon.WhMvProdItem()
        item.prodId = prod?.prodId
        item.prodBarcode = prod?.prodBarcode
        item.prodIdXShow = prod?.prodName
        item.prodName = prod?.prodName
        item.uomId = prod?.uomId
        item.uomIdXShow = prod?.uomCode
        item.uomRatio = prod?.uomRatio
        item.palletId = mData?.palletId
        item.palletIdXShow = mData?.palletIdXShow
        item.prodLotId = prod?.prodLotId
        item.prodLotCode = prod?.prodLotCode
        item.lotTypIdx = prod?.lotTypIdx
        item.frmStkQty = prod?.frmStkQty
        item.toStkQty = prod?.toStkQty
        // Fixed values: on-hand 0, gross weight 0 and an empty remark.
        item.onHandQty = 0.0
        item.fromLocationId = mData?.fromLocationId
        item.fromLocationIdXShow = mData?.fromLocationNameCN
        item.toLocationId = mData?.toLocationId
        item.toLocationIdXShow = mData?.toLocationNameCN
        item.whMvQty = qty
        item.prodGrossWgt = 0.0
        item.remark = ""
        // The header below shows the whMvQty of the row this returns, which can differ from qty.
        val productItem = MovedNoteCommon.putWhMvProd(mPageId, page?.cmdGrp3Retrieve, item, true)

        val suffix = if (prod?.uomCode != null) "(${prod?.uomCode})" else ""
        val prefix = "${prod?.prodName} $suffix"
        // an unformattable quantity shows as empty text
        val qtyText = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(productItem?.whMvQty)
        } catch (e: Exception) {
            ""
        }
        val qtyTv = "${getString(R.string.qty)} ${getString(R.string.colon)} $qtyText"

        // set view
        setHeaderSubText(prefix, qtyTv)
        setItemScanText(ScanType.PRODUCT, prod?.prodName)

        // Regroups the items so the footer counts include the new row.
        page?.groupProdItems = page?.cmdGrp3Retrieve?.let { transformProdItemToGroup(it) }
        setFooterText()
    }

    /**
     * Adds a product against the reference document, taking the quantity from the on-hand rows in
     * page.onHand. The barcode row matching mBarcode gives the product, lot, unit and ratios. The
     * amount wanted in base units is the quantity field (times the barcode ratio when left at 1)
     * times the unit ratio. Matching on-hand rows are filled one by one up to their unused
     * balance, starting with the scanned unit. The work is done on a JSON copy of cmdGrp3Retrieve,
     * which replaces the page's document only when the whole amount fits.
     */
    fun putProdRef() {

        val page = this.page
        var response = page?.onHand
        val prodItems = ArrayList<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>()

        response?.vLookupOnhandAllResponse?.toCollection(prodItems)

        // Null when no barcode row matches. The product id then becomes null, and the candidate
        // filter below compares against null ids.
        var prodItem = response?.vLookupOnhandAllBarcodeResponse?.firstOrNull {
            it.prodBarcode == mBarcode
        }

        mData?.prodId = prodItem?.prodId

        var increment =
            findViewById<XInputNumberIncrementer>(R.id.inputIncrement)?.text?.toDoubleOrNull() ?: 1.0

        // Example: the field left at 1, barcodeRatio 6 and uomRatio 12 give increment 6 and
        // sumBalQty 72 base units.
        if (increment == 1.0) increment *= prodItem?.barcodeRatio ?: 1.0
        var sumBalQty = increment * (prodItem?.uomRatio ?: 1.0)

        val _prodItems = ArrayList<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>()

        // Candidates are on-hand rows with the same origin and destination as mData and the same
        // product and lot as the scanned barcode row.
        prodItems.forEach { _prodItem ->
            if (_prodItem.fromLocationId == mData?.fromLocationId
                && _prodItem.toLocationId == mData?.toLocationId
                && _prodItem.prodId == prodItem?.prodId
                && _prodItem.prodLotId == prodItem?.prodLotId
            ) {
                _prodItems.add(_prodItem)
            }
        }

        // The item with the scanned unit of measure comes first
        val _prodItem = _prodItems.firstOrNull { it.uomId == prodItem?.uomId }
        // Only the first candidate with the scanned unit moves to the front; the rest keep their
        // on-hand order.
        val sortedProdItems = ArrayList<VLookupOnhandAllModel.Response.VLookupOnhandAllResponse>()

        if (_prodItem != null) {
            sortedProdItems.add(_prodItem)
            _prodItems.remove(_prodItem)
        }

        for (restItem in _prodItems) {
            sortedProdItems.add(restItem)
        }

        // Working copy of the document. On a shortfall it is not stored, and the page keeps its
        // old document.
        var result: CmdGrp3Model.Response?
        val json = gsonCreate().toJson(page?.cmdGrp3Retrieve)
        try {
            result = gsonCreate().fromJson(json, CmdGrp3Model.Response::class.java)
        } catch (_: Exception) {
            result = null
        }

        var items = result?.tWhMvProd
        var avaQty: Double
        var usedQty: Double

        if (sortedProdItems.isNotEmpty()) {

            for (_prodItem in sortedProdItems) {
                // This runs before the zero check, so after the loop prodItem is the barcode row
                // of the last candidate, which the header text below shows.
                prodItem = response?.vLookupOnhandAllBarcodeResponse?.firstOrNull {
                    it.prodBarcode == _prodItem.prodBarcode
                }
                // Once the wanted amount is used up, the remaining candidates are passed over.
                if (sumBalQty == 0.0) {
                    continue
                }
                // Amount already moved on this reference line, in base units. For a lot candidate
                // it sums the lot rows of matching product rows with the same lot; otherwise it
                // sums the product rows themselves. Each quantity is multiplied by the product
                // row's unit ratio.
                usedQty = if (_prodItem.prodLotId != null) {
                    items?.filter { it.whMvOrdRefItem ==  _prodItem.trackRefItem }?.sumOf { master ->
                        result?.tWhMvProdLot?.filter { it.whMvItem == master.whMvItem
                                && it.prodLotId == _prodItem.prodLotId }?.sumOf { segment ->
                            (segment.whMvQty ?: 0.0) * (master.uomRatio ?: 1.0)
                        } ?: 0.0
                    } ?: 0.0
                } else {
                    items?.filter { it.whMvOrdRefItem ==  _prodItem.trackRefItem }?.sumOf { master ->
                        (master.whMvQty ?: 0.0) * (master.uomRatio ?: 1.0)
                    } ?: 0.0
                }
                // Example: mainBalQty 24 with 12 already moved leaves avaQty 12.
                avaQty = (_prodItem.mainBalQty ?: 0.0) - usedQty

                // A candidate with no balance left adds nothing.
                if (avaQty == 0.0) {
                    continue
                }

                // Takes the smaller of the wanted and available amounts. Example: 30 wanted, and a
                // first candidate with 24 available and ratio 12 takes 24 (whMvQty 2), leaving 6.
                // A next candidate with ratio 1 and 10 available takes 6 (whMvQty 6).
                val qty = if (sumBalQty >= avaQty) avaQty else sumBalQty
                sumBalQty -= qty
                var item = MovedNoteCommon.WhMvProdItem().apply {
                    trackRefItem = _prodItem.trackRefItem
                    prodId = prodItem?.prodId
                    // Lot products store the product code in prodBarcode; others store the
                    // barcode.
                    prodBarcode = if (prodItem?.prodLotId != null) prodItem?.prodCode else prodItem?.prodBarcode
                    prodIdXShow = prodItem?.prodName
                    prodName = prodItem?.prodName
                    uomId = prodItem?.uomId
                    uomIdXShow = prodItem?.uomCode
                    uomRatio = prodItem?.uomRatio
                    palletId = mData?.palletId
                    palletIdXShow = mData?.palletIdXShow
                    prodLotId = prodItem?.prodLotId
                    prodLotCode = prodItem?.prodLotCode
                    lotTypIdx = prodItem?.lotTypIdx
                    fromLocationId = mData?.fromLocationId
                    fromLocationIdXShow = mData?.fromLocationNameCN
                    toLocationId = mData?.toLocationId
                    toLocationIdXShow = mData?.toLocationNameCN
                    // Converts the base amount back into the candidate's unit.
                    whMvQty = qty / (_prodItem.uomRatio ?: 1.0)
                    prodGrossWgt = 0.0
                    remark = ""
                }
                MovedNoteCommon.putWhMvProd(mPageId, result, item, true)
            }

            // Part of the amount found no balance. The error alert shows, and the working copy is
            // not stored, so the page keeps the document it had before the scan.
            if (sumBalQty > 0.0) {

                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(
                    this,
                    isBarcodeDetector
                )

                AlertIntervalDialog.Builder("", getString(R.string.cannot_move_more_than_the_source_document))
                    .show(supportFragmentManager)

                return
            }

            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(
                this,
                isBarcodeDetector
            )

            // The header quantity is the scanned increment, not the base-unit amount spread over
            // the rows.
            val qtyText = try {
                DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(increment)
            } catch (_: Exception) {
                ""
            }

            setHeaderSubText(
                "${prodItem?.prodName} ${if(prodItem?.uomCode != null) "(${prodItem?.uomCode})" else ""}",
                "${getString(R.string.qty)} ${getString(R.string.colon)} $qtyText"
            )
            setItemScanText(ScanType.PRODUCT, prodItem?.prodName)

            // Stores the working copy as the page's document and regroups it.
            page?.cmdGrp3Retrieve = result
            page?.groupProdItems = page?.cmdGrp3Retrieve?.transformProdItemToGroup()
            setFooterTextRef()
        } else {

            // No on-hand row matches the scan context.
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(
                this,
                isBarcodeDetector
            )

            AlertIntervalDialog.Builder()
                .setMessage(getString(R.string.product_not_found))
                .show(supportFragmentManager)
        }
    }
    /**
     * Set to true when a hardware Enter key starts the scan. It is passed to the scan sound helper
     * on each success or error and reset by continueBarcodeScan.
     */
    internal var isBarcodeDetector: Boolean = false

    /**
     * Each scan method runs its Action behind the loader. The validators in front show their own
     * alert, play the error sound and stop before any call is made.
     */
    private fun scanWarehouseFrom() {
        if (!validateRequireFieldOnAddWarehouseFrom()) return
        progress(ScanWarehouseFromAction(this))
    }
    private fun scanWarehouseTo() {
        if (!validateRequireFieldOnAddWarehouseTo()) return
        progress(ScanWarehouseToAction(this))
    }
    private fun scanRefNo() {
        if (!validateRequireFieldOnAddOrdRefId()) return
        progress(ScanRefNoAction(this))
    }
    /**
     * No check runs before the location scans here.
     */
    private fun scanLocationFrom() {
        progress(ScanLocationFromAction(this))
    }
    private fun scanLocationTo() {
        progress(ScanLocationToAction(this))
    }
    /**
     * Hands the action the header, its pallet type and its multi-pallet flag as they are at the
     * moment of the scan.
     */
    private fun scanPallet() {
        val page = this.page
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val palletTypIdx = mv?.palletTypIdx
        val multiPalletFlag = mv?.multiPalletFlag == "Y"
        progress(ScanPalletAction(this, palletTypIdx, mv, multiPalletFlag, page))
    }
    /**
     * Destination scan for pallet moves, chosen by scanBarcode when the type is PALLET.
     */
    private fun scanPalletLocationTo() {
        if (!validateRequireFieldOnAddPalletLocationTo()) return
        val page = this.page
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        val mv = cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val multiToLocationFlag = mv?.multiToLocationFlag == "Y"
        progress(ScanPalletLocationToAction(this, mv, multiToLocationFlag, cmdGrp3Retrieve))
    }
    private fun scanProduct() {
        if (!validateRequireFieldOnAddProduct()) return
        progress(ScanProductAction(this))
    }
    /**
     * Product scan used when the header has a reference; ScanProductRefAction takes over from
     * here.
     */
    private fun scanProductRef() {
        progress(ScanProductRefAction(this))
    }
    /**
     * Returns null for a null id or an id that no ScanType has.
     */
    private fun scanTypeFromId(integer: Int?): ScanType? {
        return integer?.let { ScanType.values().associateBy { it.id }[it] }
    }
    /**
     * Entry point for every scan, whether from the button, the Enter key, the IME search action or
     * the camera. Empty input only re-arms scanning, and input over 50 characters is rejected.
     * Anything else goes to the scan method of the selected row. With no row selected nothing is
     * called, although mBarcode has already been updated.
     */
    internal fun scanBarcode() {
        hideKeyboard(this)
        mBarcode = findViewById<XInputText>(R.id.inputText_Barcode).text
        if (mBarcode.isNullOrEmpty()) {
            continueBarcodeScan()
            return
        }
        // Elvis binds tighter than >, so this reads as (length ?: 0) > 50: 51 characters is
        // rejected and 50 passes.
        if (mBarcode?.length ?: 0 > 50) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            continueBarcodeScan()
            // scanBarcode itself clears the input only here; the validators and alert handlers
            // clear it on their own failures.
            findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")
            AlertIntervalDialog.Builder()
                .setMessage(
                    getString(R.string.invalid_barcode)
                )
                .show(supportFragmentManager)
            return
        }
        val page = this.page
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val type = MovedNoteCommon.movedNoteTypeFromId(mv?.palletTypIdx)

        // Id of the selected row in the adapter's list, which is mItemsScan after
        // setScanItemsAdapter.
        val selectedId = (findViewById<RecyclerView>(R.id.recyclerView)
            .adapter as? MovedNoteScanAdapter)
            ?.data
            ?.firstOrNull { it.isSelected }
            ?.id
        val rowId = selectedId
        scanTypeFromId(rowId)?.let { rowType ->
            when (rowType) {
                ScanType.WAREHOUSE_FROM -> scanWarehouseFrom()
                ScanType.WAREHOUSE_TO -> scanWarehouseTo()
                ScanType.REF_NO -> scanRefNo()
                ScanType.LOCATION_FROM -> scanLocationFrom()
                // The destination row calls the pallet destination scan for pallet moves and the
                // location scan for every other type.
                ScanType.LOCATION_TO -> {
                    when (type) {
                        MovedNoteCommon.MovedNoteType.PALLET -> scanPalletLocationTo()
                        else -> scanLocationTo()
                    }
                }
                ScanType.PALLET -> scanPallet()
                ScanType.PRODUCT -> {
                    // With a reference on the header, products are checked against the on-hand
                    // rows through scanProductRef.
                    if (mv?.whMvOrdRefId == null) scanProduct() else scanProductRef()
                }
            }
        }
    }

    /**
     * Scan Items
     */

    private fun setActive(integer: Int?) {
        // Leaves only the row with this id selected. An id with no row leaves none selected, and
        // scanBarcode then ignores scans until a row is tapped.
        mItemsScan?.filter { it.isSelected }?.forEach {
            it.isSelected = false
        }
        mItemsScan?.firstOrNull { it.id == integer }?.isSelected = true
        // Every selection change redraws the whole list.
        setScanItemsAdapter()


    }
    /**
     * Scrolls the selected row into view; indexOfFirst gives -1 when nothing is selected. The
     * scroll is posted so it runs after the current UI work, including the list refresh just
     * requested.
     */
    private fun setFocusSelected() {
        val integer = mItemsScan?.indexOfFirst { it.isSelected }
        if (integer != null) {
            findViewById<RecyclerView>(R.id.recyclerView)?.post(object : Runnable {
                override fun run() {
                    findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(integer)
                }
            })
        }
    }
    /**
     * Chooses the footer in priority order: pallet moves first, then documents with a reference,
     * then the plain product footer.
     */
    private fun setFooter() {
        val page = this.page
        val mv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val type = MovedNoteCommon.movedNoteTypeFromId(mv?.palletTypIdx)
        if (type == MovedNoteCommon.MovedNoteType.PALLET) {
            setFooterTextPallet()
            return
        }
        if (mv?.whMvOrdRefId != null) {
            setFooterTextRef()
            return
        }
        setFooterText()
    }
    /**
     * Applies the saved scan mode. Camera mode hides the header, shows the preview and scanner
     * frame, releases any earlier camera, and builds a new detector and camera source; the camera
     * starts after a delay. Scanner mode hides the preview and shows the header. The menu items
     * appear only when mode switching is allowed, and then they offer the other mode. This runs in
     * onCreate, in onResume and on each mode change.
     */
    private fun setCameraUI() {
        val modeScan = XApp.instance?.movedNote?.modeScan

        if (modeScan == ModeScan.Camera) {
            findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = View.GONE
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.VISIBLE
            findViewById<View>(R.id.cameraView_line).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = View.VISIBLE
            if (XApp.instance?.movedNote?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.setVisible(false)
                mMenu?.findItem(R.id.action_scanner)?.setVisible(true)
            } else {
                mMenu?.findItem(R.id.action_camera)?.setVisible(false)
                mMenu?.findItem(R.id.action_scanner)?.setVisible(false)
            }

            // onResume calls this again, so the earlier source must be released before new ones
            // replace the fields.
            protectedCamera()

            barcodeDetector =
                BarcodeDetector.
                Builder(this)
                .setBarcodeFormats(0).build()

            cameraSource =
                CameraSource
                    .Builder(this, barcodeDetector)
                    .setRequestedPreviewSize(1280, 640).setAutoFocusEnabled(true).build()

            callBackCamera = object : SurfaceHolder.Callback {
                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                }

                // The preview surface going away stops the source; protectedCamera calls this
                // directly before releasing.
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    if (cameraSource != null)
                        cameraSource?.stop()
                }
            }

            findViewById<XCameraPreview>(R.id.cameraView).holder.addCallback(callBackCamera)

            // BarcodeProcessor(this) is the detector's processor. ReceiveDetectionsRunnable, owned
            // by a BarcodeProcessor, writes the first detected value into the input and calls
            // scanBarcode.
            barcodeDetector
                ?.setProcessor(BarcodeProcessor(this))

            // The camera starts after SCAN_DELAY, unless the screen was left before (onStop).
            // Without CAMERA permission it returns without starting. Any failure, an IOException
            // too, switches to scanner mode and shows the camera error.
            cameraHandler.postDelayed(
                object : Runnable {
                    override fun run() {
                        try {
                            if (
                                ActivityCompat.checkSelfPermission(
                                    this@MovedNoteScanActivity,
                                    Manifest.permission.CAMERA
                                ) != PackageManager.PERMISSION_GRANTED
                            )
                                // Returns without starting the camera and without asking for the
                                // permission, which leaves the preview empty.
                                return

                            if (cameraSource != null)
                                cameraSource
                                    ?.start(findViewById<XCameraPreview>(R.id.cameraView).holder)

                        } catch (e: Exception) {

                            actionScanner()
                            AlertIntervalDialog.Builder()
                                .setMessage(
                                    getString(R.string.camera_error)
                                )
                                .show(supportFragmentManager)

                        }
                    }
                },
                AlertSoundScanBarcodeUtil.SCAN_DELAY
            )
        } else {
            findViewById<XCameraPreview>(R.id.cameraView).visibility = View.GONE
            findViewById<View>(R.id.cameraView_line).visibility = View.GONE
            findViewById<FrameLayout>(R.id.imageView_Scanner).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.constraint_Header).visibility = View.VISIBLE
            if (XApp.instance?.movedNote?.useSwitchModeScan == true) {
                mMenu?.findItem(R.id.action_camera)?.setVisible(true)
                mMenu?.findItem(R.id.action_scanner)?.setVisible(false)
            } else {
                mMenu?.findItem(R.id.action_camera)?.setVisible(false)
                mMenu?.findItem(R.id.action_scanner)?.setVisible(false)
            }
        }
    }

    // Formats with grouping and up to two decimals; empty text when the value can't be formatted (e.g. null)
    private fun Number?.reputationFormatWithText(): String {
        // Example: 1234.567 gives "1,234.57" and 2.0 gives "2". A null makes format throw, which
        // gives "".
        return try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Product footer. The first line shows the amount for the current product context (the same
     * origin, destination, pallet, product, barcode and unit as mData) over the amount for all
     * products at the current origin, destination and pallet. The second line shows the number of
     * grouped items and their total amount. Amounts are in base units (quantity times uomRatio)
     * unless the header's multiUomFlag is "Y"; then raw quantities are added.
     */
    fun setFooterText() {
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Prod)?.let {
            it.visibility = View.VISIBLE
        }
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Pallet)?.let {
            it.visibility = View.GONE
        }

        val page = page
        val mvList = page?.cmdGrp3Retrieve?.tWhMv
        val multiUom = mvList?.firstOrNull()?.multiUomFlag == "Y"

        val strPcs = getString(R.string.pcs)

        // Example: rows of 2 boxes with ratio 12 and 5 pieces with ratio 1 in the same context,
        // with the box current, give "24/29" when units are not mixed.
        val totalQtyPNS = page?.cmdGrp3Retrieve?.tWhMvProd?.filter { eachMv ->
            eachMv.fromLocationId == mData?.fromLocationId &&
                    eachMv.toLocationId == mData?.toLocationId &&
                    eachMv.palletId == mData?.palletId &&
                    eachMv.prodId == mData?.prodId &&
                    eachMv.prodBarcode == mData?.prodBarcode &&
                    eachMv.uomId == mData?.uomId
        }?.sumOf { eachMv ->
            val qty = eachMv.whMvQty ?: 0.0
            val ratio = if (!multiUom) {
                eachMv.uomRatio ?: 1.0
            } else {
                1.0
            }
            qty * ratio
        }

        val totalTeamItem = page?.cmdGrp3Retrieve?.tWhMvProd?.filter { eachMv ->
            eachMv.fromLocationId == mData?.fromLocationId &&
                    eachMv.toLocationId == mData?.toLocationId &&
                    eachMv.palletId == mData?.palletId
        }?.sumOf { eachMv ->
            val qty = eachMv.whMvQty ?: 0.0
            // Same ratio rule as above, applied to every product at this origin, destination and
            // pallet.
            val ratio = if (!multiUom) {
                eachMv.uomRatio ?: 1.0
            } else {
                1.0
            }
            qty * ratio
        }

        val strTotalPcs = "${totalQtyPNS.reputationFormatWithText()}${getString(R.string.slash)}${totalTeamItem.reputationFormatWithText()} $strPcs"

        val totalItem = page?.groupProdItems?.size
        val totalQty = page?.groupProdItems?.sumOf { eachGroup ->
            val qty = eachGroup.qty ?: 0.0
            val ratio = if (multiUom) {
                1.0
            } else {
                // A group without a ratio counts as 0 here, while the row sums above fall back to
                // 1.0.
                eachGroup.uomRatio ?: 0.0
            }
            qty * ratio
        }

        val strTotalItem =
            "${getString(R.string.all)} ${getString(R.string.colon)} ${totalItem.reputationFormatWithText()} ${getString(R.string.list)} ${totalQty.reputationFormatWithText()} $strPcs"

        findViewById<XTextView>(R.id.textView_TotalPcs)?.let {
            it.text = strTotalPcs
        }
        findViewById<XTextView>(R.id.textView_TotalItem)?.let {
            it.text = strTotalItem
        }
    }

    /**
     * Pallet footer: the number of pallet rows in the document and the sum of their
     * palletProdCount, with a missing count taken as 0.
     */
    private fun setFooterTextPallet() {
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Prod)?.let {
            it.visibility = View.GONE
        }
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Pallet)?.let {
            it.visibility = View.VISIBLE
        }

        val tWhMvPallet = page?.cmdGrp3Retrieve?.tWhMvPallet

        val totalPalletProdCount =
            (tWhMvPallet?.sumOf { it.palletProdCount ?: 0.0 } ?: 0.0)
                .reputationFormatWithText()

        val eachPallet = "${tWhMvPallet?.size} ${getString(R.string.pallet)}"
        val eachPalletItem = "$totalPalletProdCount ${getString(R.string.list)}"

        findViewById<XTextView>(R.id.textView_TotalPallet)?.let {
            it.text = eachPallet
        }

        findViewById<XTextView>(R.id.textView_TotalPalletItems)?.let {
            it.text = eachPalletItem
        }
    }

    /**
     * Reference footer. The first line shows how much of the current product (mData.prodId) the
     * document already moves, over its on-hand balance from page.onHand. Both figures are in base
     * units unless multiUomFlag is "Y". The second line matches the product footer's grouped item
     * count and total.
     */
    private fun setFooterTextRef() {
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Prod)?.let {
            it.visibility = View.VISIBLE
        }
        findViewById<XConstraintLayout>(R.id.constraint_Footer_Pallet)?.let {
            it.visibility = View.GONE
        }

        val page = page
        val mvList = page?.cmdGrp3Retrieve?.tWhMv
        val multiUom = mvList?.firstOrNull()?.multiUomFlag == "Y"

        val strPcs = getString(R.string.pcs)

        // add in existing
        val exist =
            page?.cmdGrp3Retrieve?.tWhMvProd?.filter { it.prodId == mData?.prodId }
                ?.sumOf { eachMv ->
                    val qty = eachMv.whMvQty ?: 0.0
                    val ratio = if (!multiUom) {
                        eachMv.uomRatio ?: 1.0
                    } else {
                        1.0
                    }
                    qty * ratio
                }
        // Adds every on-hand row for the product regardless of location, using balQty. A null
        // onHand gives null, which is shown as empty text.
        val available =
            page?.onHand?.vLookupOnhandAllResponse?.filter { it.prodId == mData?.prodId }
                ?.sumOf { eachMv ->
                    val qty = eachMv.balQty ?: 0.0
                    val ratio = if (!multiUom) {
                        eachMv.uomRatio ?: 1.0
                    } else {
                        1.0
                    }
                    qty * ratio
                }

        val strTotalPcs =
            "${exist.reputationFormatWithText()}${getString(R.string.slash)}${available.reputationFormatWithText()} $strPcs"

        val eachLocation = page?.groupProdItems?.size
        val eachLocationTotal =
            page?.groupProdItems?.sumOf { (it.qty ?: 0.0) * (if (multiUom) 1.0 else it.uomRatio ?: 0.0) }
        val pickedTotal =
            "${getString(R.string.all)} ${getString(R.string.colon)} ${eachLocation.reputationFormatWithText()} ${getString(R.string.list)} ${eachLocationTotal.reputationFormatWithText()} $strPcs"

        findViewById<XTextView>(R.id.textView_TotalPcs)?.let {
            it.text = strTotalPcs
        }

        findViewById<XTextView>(R.id.textView_TotalItem)?.let {
            it.text = pickedTotal
        }
    }

    /**
     * Writes the same texts to two pairs of views; both sub-text views are hidden when sub is null
     * or empty.
     */
    fun setHeaderSubText(header: String?, sub: String?) {
        findViewById<XTextView>(R.id.textView_Header)?.text = header
        findViewById<XTextView>(R.id.textView_SubHeader)?.text = sub
        findViewById<XTextView>(R.id.textView_SubHeader)?.visibility = if (!sub.isNullOrEmpty()) View.VISIBLE else View.GONE
        findViewById<XTextView>(R.id.textView_ProductName)?.text = header
        findViewById<XTextView>(R.id.textView_Qty)?.text = sub
        findViewById<XTextView>(R.id.textView_Qty)?.visibility = if (!sub.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * A type with no row is ignored, but the list is still redrawn.
     */
    fun setItemScanText(scanType: ScanType, text: String?) {
        mItemsScan.firstOrNull { it.id == scanType.id }?.text = text

        setScanItemsAdapter()
    }

    /**
     * Moves the selection forward to the next row that is neither selected nor read-only. It does
     * not wrap, so on the last usable row the selection stays put. Example: with WAREHOUSE_FROM
     * selected and WAREHOUSE_TO next, WAREHOUSE_TO becomes selected. With nothing selected it
     * returns at once.
     */
    fun setNextActive() {
        val active = mItemsScan.firstOrNull { it.isSelected } ?: return

        val position = mItemsScan.indexOf(active)

        // Starts at the selected row itself, which the first check skips.
        for (i in position until mItemsScan.size) {
            val item = mItemsScan.getOrNull(i) ?: continue

            if (item.isSelected) continue

            if (item.isReadOnly) continue

            setActive(item.id)
            setFocusSelected()
            break
        }
    }

    /**
     * Marks the pallet-type toggle ("Y" means multi, anything else single) and reorders the
     * product row. Single pallet moves the product in front of the pallet row, but only when the
     * product is last. Multi pallet moves the product to the end when it is not last. Example with
     * locations: WH_FROM, WH_TO, LOC_FROM, PRODUCT, PALLET, LOC_TO becomes WH_FROM, WH_TO,
     * LOC_FROM, PALLET, LOC_TO, PRODUCT under multi, and single reverses that.
     */
    private fun setPalletType(type: String?) {
        val isMulti = type == "Y"

        findViewById<XMaterialCardView>(R.id.materialCardView_MultiPallet)?.setCardBackgroundColor(getColor(if (isMulti) ColorsTheme.COLOR1 else ColorsTheme.COLOR12))
        findViewById<XMaterialCardView>(R.id.materialCardView_MultiPallet)?.strokeColor = getColor(if (isMulti) ColorsTheme.COLOR1 else ColorsTheme.COLOR8)

        findViewById<XMaterialCardView>(R.id.materialCardView_SinglePallet)?.setCardBackgroundColor(getColor(if (isMulti) ColorsTheme.COLOR12 else ColorsTheme.COLOR1))
        findViewById<XMaterialCardView>(R.id.materialCardView_SinglePallet)?.strokeColor = getColor(if (isMulti) ColorsTheme.COLOR8 else ColorsTheme.COLOR1)

        val multiPalletTextColor = getColor(if (isMulti) ColorsTheme.COLOR12 else ColorsTheme.COLOR1)
        val singlePalletTextColor = getColor(if (isMulti) ColorsTheme.COLOR1 else ColorsTheme.COLOR12)

        val multiPalletArrow = if (isMulti)
            R.drawable.arrow_right_white
        else
            R.drawable.arrow_right_blue

        val singlePalletArrow = if (isMulti)
            R.drawable.arrow_right_blue
        else
            R.drawable.arrow_right_white

        findViewById<XImageView>(R.id.imageView_MultiPalletArrowRight)?.setImageResourceTheme(multiPalletArrow)
        findViewById<XTextView>(R.id.textView_MultiPalletBegin)?.setTextColor(multiPalletTextColor)
        findViewById<XTextView>(R.id.textView_MultiPalletEnd)?.setTextColor(multiPalletTextColor)

        findViewById<XImageView>(R.id.imageView_SinglePalletArrowRight)?.setImageResourceTheme(singlePalletArrow)
        findViewById<XTextView>(R.id.textView_SinglePalletBegin)?.setTextColor(singlePalletTextColor)
        findViewById<XTextView>(R.id.textView_SinglePalletEnd)?.setTextColor(singlePalletTextColor)

        val product = mItemsScan.firstOrNull { it.id == ScanType.PRODUCT.id }
        val indexOfProduct = mItemsScan.indexOfFirst { it.id == ScanType.PRODUCT.id }

        // Single pallet puts the product scan before the pallet row, multi pallet moves it to the end
        if (!isMulti && indexOfProduct == mItemsScan.lastIndex) {
            product?.let { mItemsScan.remove(it) }

            mItemsScan.add(mItemsScan.indexOfFirst { it.id == ScanType.PALLET.id }, product!!)

            setScanItemsAdapter()
            return
        }

        if (isMulti && indexOfProduct < mItemsScan.lastIndex) {
            product?.let { mItemsScan.remove(it) }

            // Appended after the current last row.
            mItemsScan.add(mItemsScan.lastIndex + 1, product!!)
        }

        setScanItemsAdapter()
    }

    /**
     * Rebuilds the rows for the move type and selects the first (origin warehouse) row. PROD:
     * warehouses, reference, locations if used, product. PALLET: warehouses, pallet, locations if
     * used (origin read-only). IN_PALLET: warehouses, origin if used, product, pallet, destination
     * if used (read-only). OUT_PALLET: warehouses, pallet, origin if used (read-only), product,
     * destination if used. An unknown or missing type leaves only the two warehouse rows.
     * setNextActive skips read-only rows, but they can still be tapped or chosen by setActive.
     */
    fun setScanItems() {
        mItemsScan.clear()

        // Location rows appear only when cmdGrp1's xUseLocationFlag is "Y".
        val useLocation = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"

        mItemsScan.add(MovedNoteScan().apply {
            id = ScanType.WAREHOUSE_FROM.id
            title = getString(R.string.origin_warehouse)
            isSelected = true
        })

        mItemsScan.add(MovedNoteScan().apply {
            id = ScanType.WAREHOUSE_TO.id
            title = getString(R.string.destination_warehouse)
        })

        when (MovedNoteCommon.movedNoteTypeFromId(page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx)) {
            MovedNoteCommon.MovedNoteType.PROD -> {
                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.REF_NO.id
                    title = getString(R.string.reference_document_no)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_FROM.id
                        title = getString(R.string.origin_location)
                    })

                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_TO.id
                        title = getString(R.string.destination_location)
                    })
                }

                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PRODUCT.id
                    title = getString(R.string.product)
                })

            }
            MovedNoteCommon.MovedNoteType.PALLET -> {
                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PALLET.id
                    title = getString(R.string.pallet)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_FROM.id
                        title = getString(R.string.origin_location)
                        isReadOnly = true
                    })

                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_TO.id
                        title = getString(R.string.destination_location)
                    })
                }
            }
            MovedNoteCommon.MovedNoteType.IN_PALLET -> {
                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_FROM.id
                        title = getString(R.string.origin_location)
                    })
                }

                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PRODUCT.id
                    title = getString(R.string.product)
                })

                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PALLET.id
                    title = getString(R.string.pallet)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_TO.id
                        title = getString(R.string.destination_location)
                        isReadOnly = true
                    })
                }
            }
            MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PALLET.id
                    title = getString(R.string.pallet)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_FROM.id
                        title = getString(R.string.origin_location)
                        isReadOnly = true
                    })
                }

                mItemsScan.add(MovedNoteScan().apply {
                    id = ScanType.PRODUCT.id
                    title = getString(R.string.product)
                })

                if (useLocation) {
                    mItemsScan.add(MovedNoteScan().apply {
                        id = ScanType.LOCATION_TO.id
                        title = getString(R.string.destination_location)
                    })
                }
            }
            else -> {}
        }

        setScanItemsAdapter()
    }

    /**
     * The first call sets a vertical layout and creates the adapter over mItemsScan, with a tap
     * listener that selects the tapped row. Later calls give the adapter the current mItemsScan
     * and redraw everything, which also picks up the new list after a restore.
     */
    private fun setScanItemsAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)

            val adapter = MovedNoteScanAdapter(mItemsScan)
            adapter.setOnItemClickListener { _, scan ->
                setActive(scan?.id)
            }

            recyclerView.adapter = adapter
        }
        else {
            if (recyclerView.adapter is MovedNoteScanAdapter) {
                val adapter = recyclerView.adapter as MovedNoteScanAdapter
                adapter.data = mItemsScan
                adapter.notifyDataSetChanged()
            }
        }
    }

    //endregion

    private fun setStatusButtonUI(){
        // The action_other item shows only for a new document, one with no whMvId.
        getMenuOther()?.isVisible = page?.data?.whMvId == null
    }

    /**
     * Marks the destination toggle ("Y" means several destinations, anything else one), labels its
     * buttons pallet or product by move type, and reorders rows. For PROD and OUT_PALLET, the
     * product and destination rows are swapped: one destination puts the product first, several
     * put the destination first. For PALLET, one destination moves LOCATION_TO to the end, and
     * several move it from the end to index 2, right after the two warehouse rows.
     */
    private fun setToLocationType(type: String?) {
        val cardLeft = type == "Y"
        findViewById<XMaterialCardView>(R.id.materialCardView_MultiDestination)?.apply {
            setCardBackgroundColor(getColor(if (cardLeft) ColorsTheme.COLOR1 else ColorsTheme.COLOR12))
            setStrokeColor(getColor(if (cardLeft) ColorsTheme.COLOR1 else ColorsTheme.COLOR8))
        }
        findViewById<XMaterialCardView>(R.id.materialCardView_SingleDestination)?.apply {
            setCardBackgroundColor(getColor(if (cardLeft) ColorsTheme.COLOR12 else ColorsTheme.COLOR1))
            setStrokeColor(getColor(if (cardLeft) ColorsTheme.COLOR8 else ColorsTheme.COLOR1))
        }
        // From here, the local type (the move type) hides the parameter type, which was already
        // read into cardLeft above.
        val typeName = page?.cmdGrp3Retrieve?.tWhMv?.getOrNull(0)?.palletTypIdx
        val type = MovedNoteCommon.movedNoteTypeFromId(
            typeName
        )
        val btn = getString(
            if (type == MovedNoteCommon.MovedNoteType.PALLET)
                R.string.pallet
            else
                R.string.product
        )
        findViewById<XTextView>(R.id.textView_MultiDestinationEnd)?.text = btn
        findViewById<XTextView>(R.id.textView_SingleDestinationBegin)?.text = btn

        val textColorLeft = getColor(if (cardLeft) ColorsTheme.COLOR12 else ColorsTheme.COLOR1)
        val textColorRight = getColor(if (cardLeft) ColorsTheme.COLOR1 else ColorsTheme.COLOR12)

        val arrowLeft = if (cardLeft) R.drawable.arrow_right_white else R.drawable.arrow_right_blue
        val arrowRight = if (cardLeft) R.drawable.arrow_right_blue else R.drawable.arrow_right_white

        findViewById<XImageView>(R.id.imageView_MultiDestinationArrowRight)?.setImageResourceTheme(arrowLeft)
        findViewById<XTextView>(R.id.textView_MultiDestinationBegin)?.setTextColor(textColorLeft)
        findViewById<XTextView>(R.id.textView_MultiDestinationEnd)?.setTextColor(textColorLeft)

        findViewById<XImageView>(R.id.imageView_SingleDestinationArrowRight)?.setImageResourceTheme(arrowRight)
        findViewById<XTextView>(R.id.textView_SingleDestinationBegin)?.setTextColor(textColorRight)
        findViewById<XTextView>(R.id.textView_SingleDestinationEnd)?.setTextColor(textColorRight)

        when (type) {
            MovedNoteCommon.MovedNoteType.PROD, MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                val prodIndex = mItemsScan?.indexOfFirst { it.id == ScanType.PRODUCT.id } ?: -1
                val toIndex =
                    mItemsScan?.indexOfFirst { it.id == ScanType.LOCATION_TO.id } ?: -1
                // Example, PROD with locations: LOC_FROM, LOC_TO, PRODUCT with one destination
                // becomes LOC_FROM, PRODUCT, LOC_TO.
                if (cardLeft.not() && prodIndex > toIndex) {
                    Collections.swap(mItemsScan, toIndex, prodIndex)
                } else if (cardLeft && prodIndex < toIndex) {
                    Collections.swap(mItemsScan, prodIndex, toIndex)
                }
            }
            MovedNoteCommon.MovedNoteType.PALLET -> {
                val locationToItem = mItemsScan?.firstOrNull { it.id == ScanType.LOCATION_TO.id }
                val locationToIndex = mItemsScan?.indexOfFirst { it.id == ScanType.LOCATION_TO.id } ?: -1
                val maxIndex = mItemsScan?.lastIndex ?: 0
                if (cardLeft.not()) { //单目的地，移除LOCATION_TO追加到最后
                    if(locationToIndex < maxIndex){
                        mItemsScan?.remove(locationToItem)
                        // Appended after the current last row.
                        mItemsScan?.add(mItemsScan!!.lastIndex + 1, locationToItem!!)
                    }
                } else {
                    if(locationToIndex == maxIndex){//多目的地，移除LOCATION_TO添加到第2，Location From为0
                        mItemsScan?.remove(locationToItem)
                        mItemsScan?.add(2, locationToItem!!)
                    }
                }
            }
            else -> {}
        }

        setScanItemsAdapter()
    }

    /**
     * Shows the document's header on the rows and picks the row to continue from. Filled
     * warehouses and references get their text and move the selection forward. When both
     * warehouses are set, the row is chosen by move type and the multi flags. Single origin,
     * destination and pallet values from the header are copied into mData and shown. The toggles,
     * focus and footer follow. setScanItems must run first, since rows are found by id.
     */
    fun setUI() {
        val page = page
        val data = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val multiToLocationFlag = data?.multiToLocationFlag == "Y"
        val multiFromLocationFlag = data?.multiFromLocationFlag == "Y"
        val multiPalletFlag = data?.multiPalletFlag == "Y"
        if (data?.fromWhId != null) {
            setItemScanText(ScanType.WAREHOUSE_FROM, data?.fromWhIdXShow)
            setNextActive()
        }
        if (data?.toWhId != null) {
            setItemScanText(ScanType.WAREHOUSE_TO, data?.toWhIdXShow)
            setNextActive()
        }
        // Without a reference id, the reference row still gets the header's shown reference,
        // possibly empty, and the selection moves past it when grouped items exist.
        if (data?.whMvOrdRefId == null) {
            val sum = page?.groupProdItems?.size ?: 0
            if (sum > 0) { //表格里有数据
                setItemScanText(ScanType.REF_NO, data?.whMvOrdRefIdXShow)
                setNextActive()
            }
        } else {
            setItemScanText(ScanType.REF_NO, data?.whMvOrdRefIdXShow)
            setNextActive()
        }
        if (data?.fromWhId == null || data.toWhId == null) {
            //nothing
        } else {
            val type = MovedNoteCommon.movedNoteTypeFromId(data.palletTypIdx)
            when (type) {
                // IN_PALLET: origin first if missing, then the pallet row under multi pallet or
                // the product row under single.
                MovedNoteCommon.MovedNoteType.IN_PALLET -> {
                    if (data.fromWhId == null || data.toWhId == null) {
                        //nothing
                    } else {
                        if (data.fromLocationId == null) {
                            setActive(ScanType.LOCATION_FROM.id)
                        } else {
                            if (multiPalletFlag) {
                                setActive(ScanType.PALLET.id)
                            } else {
                                setActive(ScanType.PRODUCT.id)
                            }
                        }
                    }
                }
                MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                    setActive(ScanType.PALLET.id)
                }
                MovedNoteCommon.MovedNoteType.PALLET -> {
                    if (multiToLocationFlag) {//To location为多时，跳到To location
                        setActive(ScanType.LOCATION_TO.id)
                    } else {
                        setActive(ScanType.PALLET.id)
                    }
                }
                // PROD: with a single origin already set, several destinations go to LOCATION_TO
                // and one destination goes to PRODUCT; otherwise the origin row is selected.
                MovedNoteCommon.MovedNoteType.PROD -> {
                    if (multiFromLocationFlag.not() && data.fromLocationId != null && multiToLocationFlag) {
                        setActive(ScanType.LOCATION_TO.id)
                    } else if (multiFromLocationFlag.not() && data.fromLocationId != null) {
                        setActive(ScanType.PRODUCT.id)
                    } else {
                        setActive(ScanType.LOCATION_FROM.id)
                    }
                }
                else -> {}
            }
        }
        // Fixed values are copied so later lookups and new rows use them without a scan.
        if (multiToLocationFlag.not() && data?.toLocationId != null) {
            mData?.toLocationId = data.toLocationId
            mData?.toLocationNameCN = data.toLocationIdXShow
            setItemScanText(ScanType.LOCATION_TO, data.toLocationIdXShow)
        }
        if (multiFromLocationFlag.not() && data?.fromLocationId != null) {
            mData?.fromLocationId = data.fromLocationId
            mData?.fromLocationNameCN = data.fromLocationIdXShow
            setItemScanText(ScanType.LOCATION_FROM, data.fromLocationIdXShow)
        }
        if (multiPalletFlag.not() && data?.palletId != null) {
            mData?.palletId = data.palletId
            mData?.palletIdXShow = data.palletIdXShow
            setItemScanText(ScanType.PALLET, data.palletIdXShow)
        }
        setUIToLocationType()//To location右侧按钮初始化显示, 获取页面状态
        setUIPalletType()
        setFocusSelected()

        setFooter()
    }

    /**
     * The pallet-type toggle is shown only for IN_PALLET and is only then redrawn from the
     * header's multiPalletFlag.
     */
    private fun setUIPalletType() {
        val data = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val type = MovedNoteCommon
            .movedNoteTypeFromId(data?.palletTypIdx)
        findViewById<XConstraintLayout>(R.id.constraint_PalletType)?.visibility = when (type) {
            MovedNoteCommon.MovedNoteType.IN_PALLET -> View.VISIBLE
            else -> View.GONE
        }
        if (findViewById<XConstraintLayout>(R.id.constraint_PalletType)?.visibility == View.VISIBLE) {
            setPalletType(data?.multiPalletFlag)
        }
    }

    /**
     * The destination toggle is shown for every type except IN_PALLET, a missing type included,
     * when locations are in use.
     */
    private fun setUIToLocationType() {
        val page = page
        val data = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val xUseLocationFlag = page?.cmdGrp1?.xMVar?.xUseLocationFlag
        val type = MovedNoteCommon
            .movedNoteTypeFromId(data?.palletTypIdx)
        findViewById<XConstraintLayout>(R.id.constraint_ToLocationType)?.visibility = when {
            type != MovedNoteCommon.MovedNoteType.IN_PALLET && xUseLocationFlag == "Y" -> View.VISIBLE
            else -> View.GONE
        }
        if (findViewById<XConstraintLayout>(R.id.constraint_ToLocationType)?.visibility == View.VISIBLE) {
            setToLocationType(data?.multiToLocationFlag)
        }
    }

    /**
     * Wires the input and buttons. The barcode field's inner button, the Enter key and the IME
     * search action all call scanBarcode, and the editor handler returns true, consuming every
     * action. OK opens the summary after the next-step check. The switch button hands the same
     * page to the input-mode screen and closes this one.
     */
    private fun setWidgetEvent() {

        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXButtonRightInsideClickListener {
            scanBarcode()
        }

        findViewById<XInputText>(R.id.inputText_Barcode)?.setOnXEditorActionListener { _, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMESearch()) {
                // Only a hardware Enter marks the scan through isBarcodeDetector; the IME search
                // action does not.
                if (event.keyEnterDown()) this.isBarcodeDetector = true
                scanBarcode()
            }
            true
        }

        findViewById<XMaterialCardView>(R.id.materialCardView_Button_OK)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if(!validateRequireFieldOnNext()) return
                start(MovedNoteSummaryActivity.newInstance(this@MovedNoteScanActivity, mPageId), this@MovedNoteScanActivity, REQ_MOVED_NOTE_SUMMARY)
            }
        })

        findViewById<XConstraintLayout>(R.id.constraint_ButtonSwitch)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Passing mPageId lets the input-mode screen continue on the same singleton page;
                // the chosen mode is saved before this screen finishes.
                start(MovedNoteActivity.newInstance(this@MovedNoteScanActivity, this@MovedNoteScanActivity.whMvId, isRevise,mPageId), this@MovedNoteScanActivity, REQ_MOVED_NOTE)
                XApp.getInstance()?.movedNote?.modeActivity = ModeActivity.Input
                XApp.updateMovedNote()
                this@MovedNoteScanActivity.finish()
            }
        })

        findViewById<XConstraintLayout>(R.id.constraint_Button_MultiDestination)?.setOnClickListener {
            switchToLocationType("Y")
        }

        findViewById<XConstraintLayout>(R.id.constraint_Button_SingleDestination)?.setOnClickListener {
            switchToLocationType("N")
        }

        findViewById<XConstraintLayout>(R.id.constraint_Button_MultiPallet)?.setOnClickListener {
            switchPalletType("Y")
        }

        findViewById<XConstraintLayout>(R.id.constraint_Button_SinglePallet)?.setOnClickListener {
            switchPalletType("N")
        }

        findViewById<RecyclerView>(R.id.recyclerView)?.setHideKeyBoardOnScroll()
    }

    /**
     * Switches between one pallet and several ("Y"). Nothing happens when the value is unchanged
     * or when items or pallets already exist. Otherwise the flag is set, and the pallet,
     * destination and product context is cleared, along with the origin when origins are multi.
     * Their row texts are blanked, the next row is chosen when both warehouses are set, and
     * setPalletType redraws and reorders.
     */
    private fun switchPalletType(type: String) {
        val page = this.page
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val isFromLocationMulti = tWhMv?.multiFromLocationFlag == "Y"
        if (tWhMv?.multiPalletFlag == type) return

        if(!this.validateOnChangeFieldPalletType()) return

        tWhMv?.multiPalletFlag = type
        val isToLocationMulti = type == "Y"

        val data = this.mData

        // The origin is cleared only when the header allows several origins.
        if(isFromLocationMulti){
            tWhMv?.fromLocationId = null
            tWhMv?.fromLocationIdXShow = null
            data?.fromLocationId = null
            data?.fromLocationNameCN = null
        }

        data?.palletId = null
        data?.palletIdXShow = null
        tWhMv?.palletId = null
        tWhMv?.palletIdXShow = null

        data?.toLocationId = null
        data?.toLocationNameCN = null
        data?.prodId = null
        data?.prodLotId = null
        data?.uomId = null
        data?.prodBarcode = null

        if(isFromLocationMulti){
            this.setItemScanText(ScanType.LOCATION_FROM, "")
        }

        this.setItemScanText(ScanType.PALLET, "" )
        this.setItemScanText(ScanType.LOCATION_TO, "")
        this.setItemScanText(ScanType.PRODUCT, "")

        if(tWhMv?.fromWhId != null && tWhMv?.toWhId != null) {
            // Example: origin set with "Y" selects PALLET, origin set with "N" selects PRODUCT,
            // and no origin selects LOCATION_FROM.
            this.setActive(if(tWhMv?.fromLocationId == null) {
                ScanType.LOCATION_FROM.id
            }else {
                if (isToLocationMulti) {
                    ScanType.PALLET.id
                } else {
                    ScanType.PRODUCT.id
                }
            })
        }
        this.setPalletType(type)
    }

    /**
     * Switches between one destination and several ("Y"). An unchanged value, or a document that
     * has items or pallets, is left alone. The flag and toggle change first. Then, by move type,
     * the scan context and row texts are cleared and a row is selected once both warehouses are
     * set. Other types return with only the flag and toggle changed.
     */
    private fun switchToLocationType(type :String){
        val page = this.page
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        if(tWhMv?.multiToLocationFlag == type) return

        if(!this.validateOnChangeFieldToLocationType())return

        tWhMv?.multiToLocationFlag = type
        this.setToLocationType(type)
        val multiLocation = type == "Y"
        val multiFromLocation = tWhMv?.multiFromLocationFlag == "Y"

        when(MovedNoteCommon.movedNoteTypeFromId(tWhMv?.palletTypIdx)){
            // PALLET: the destination is cleared in the header and in mData, and the pallet is
            // cleared. The next row is LOCATION_TO for several destinations and PALLET for one.
            MovedNoteCommon.MovedNoteType.PALLET -> {
                tWhMv?.toLocationId = null
                tWhMv?.toLocationIdXShow = null
                this.mData?.toLocationId = null
                this.mData?.toLocationNameCN = null
                this.mData?.palletId = null
                this.mData?.palletIdXShow = null
                this.setItemScanText(ScanType.LOCATION_TO, "")
                this.setItemScanText(ScanType.PALLET, "")

                if(tWhMv?.fromWhId == null || tWhMv?.toWhId == null) return
                this.setActive((if (multiLocation) {
                    ScanType.LOCATION_TO
                }else{
                    ScanType.PALLET
                }).id)
            }
            // OUT_PALLET clears the whole mData context and all four rows, then continues at
            // PALLET whenever both warehouses are set.
            MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                this.mData?.fromLocationId = null
                this.mData?.fromLocationNameCN = null
                this.mData?.toLocationId = null
                this.mData?.toLocationNameCN = null
                this.mData?.palletId = null
                this.mData?.palletIdXShow = null
                this.mData?.prodId = null
                this.mData?.prodLotId = null
                this.mData?.uomId = null
                this.mData?.prodBarcode = null
                this.setItemScanText(ScanType.PALLET, "")
                this.setItemScanText(ScanType.LOCATION_FROM, "")
                this.setItemScanText(ScanType.LOCATION_TO, "")
                this.setItemScanText(ScanType.PRODUCT, "")

                if(tWhMv?.fromWhId == null || tWhMv?.toWhId == null) return
                this.setActive(ScanType.PALLET.id)
            }
            // PROD keeps the header's origin unless origins are multi, and picks the next row the
            // same way setUI does.
            MovedNoteCommon.MovedNoteType.PROD -> {
                val data = this.mData
                if(multiFromLocation){
                    tWhMv?.fromLocationId = null
                    tWhMv?.fromLocationIdXShow = null
                    data?.fromLocationId = null
                    data?.fromLocationNameCN = null
                }

                data?.toLocationId = null
                data?.toLocationNameCN = null
                data?.palletId = null
                data?.palletIdXShow = null
                data?.prodId = null
                data?.prodLotId = null
                data?.uomId = null
                data?.prodBarcode = null

                if(multiFromLocation){
                    this.setItemScanText(ScanType.LOCATION_FROM, "")
                }

                this.setItemScanText(ScanType.PALLET, "" )
                this.setItemScanText(ScanType.LOCATION_TO, "")
                this.setItemScanText(ScanType.PRODUCT, "")

                if(tWhMv?.fromWhId == null || tWhMv?.toWhId == null) return

                this.setActive(
                    (if(!multiFromLocation && tWhMv?.fromLocationId != null && multiLocation){
                        ScanType.LOCATION_TO
                    }else if (!multiFromLocation && tWhMv?.fromLocationId != null){
                        ScanType.PRODUCT
                    }else{
                        ScanType.LOCATION_FROM
                    }).id
                )
            }
            else -> return
        }
    }

    /** API : VLookupOnHandAll **/
    private fun vLookupOnHandAll(tag: String, onNext: (VLookupOnhandAllModel.Response?)->Unit) {
        // Asks for the on-hand rows of the current reference: the module id, the header's
        // reference type, and its id as a one-element list. VLookupOnHandAllListener stores the
        // answer in page.onHand before calling onNext, and the tag names the call in the alert
        // callbacks.
        val page = this.page

        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        
        val request = VLookupOnhandAllModel.Request().apply {
            vLookupOnhandAllRequest = VLookupOnhandAllModel.Request.VLookupOnhandAllRequest().apply {
                this.objId = Module.MOVED_NOTE.id
                this.trackOrdRefTypIdx = tWhMv?.whMvOrdRefTypIdx
                // This is a one-element list, and it is empty when no tWhMv row or id is loaded.
                this.trackOrdRefId = tWhMv?.whMvOrdRefId?.let { arrayListOf(it) } ?: arrayListOf()
            }
        }
        LookupMasterApi().vlookupOnhandAll(this@MovedNoteScanActivity, request, VLookupOnHandAllListener(this@MovedNoteScanActivity, page, onNext, tag,
            this@MovedNoteScanActivity, tag))
    }

    /**
     * The pallet type is locked once any grouped item or pallet row exists.
     */
    private fun validateOnChangeFieldPalletType(): Boolean {
        val page = this.page

        val isHasGroupProdItems = (page?.groupProdItems?.size ?: 0) > 0
        val isHasTWhMvPallet = (page?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0) > 0

        if(isHasGroupProdItems|| isHasTWhMvPallet){
            val errMsg = getString(R.string.cannot_edit_specify_moved_into_pallets)
            AlertIntervalDialog.Builder("", errMsg).show(this@MovedNoteScanActivity.supportFragmentManager)
            return false
        }
        return true
    }

    /**
     * First step of the start-up chain; the handler stores cmdGrp1 and then goes on to
     * warpCmdGrp3.
     */
    internal fun warpCmdGrp1(onNext: () -> Unit) {
        MovedNoteCommon.cmdGrp1(this, "TAG_API_CMD_GRP_1", WarpCmdGrp1Handler(this, onNext))
    }

    /**
     * Loads the template; its handler either retrieves the document or builds an empty one from
     * the template.
     */
    internal fun warpCmdGrp3(onNext: () -> Unit) {
        MovedNoteCommon.cmdGrp3(this, "TAG_API_CMD_GRP_3", WarpCmdGrp3Handler(this, onNext))
    }

    /**
     * Loads the saved document for page.data.whMvId with the page's controlSession.
     */
    internal fun warpCmdGrp3Retrieve(onNext: () -> Unit) {
        val page = page
        MovedNoteCommon.cmdGrp3Retrieve(
            this,
            page?.data?.whMvId,
            page?.controlSession,
            "TAG_API_CMD_GRP_3_RETRIEVE",
            WarpCmdGrp3RetrieveHandler(this, page, onNext)
        )
    }

    /**
     * Same lock as the pallet type: allowed only when there are no grouped items and no pallet
     * rows.
     */
    private fun validateOnChangeFieldToLocationType(): Boolean {
        if ((page?.groupProdItems?.size
                ?.takeIf { it > 0 } == null) && (page?.cmdGrp3Retrieve?.tWhMvPallet
                ?.takeIf { it.isNotEmpty() } == null)
        ) {
            return true
        } else {
            AlertIntervalDialog.Builder(
                "", getString(R.string.cannot_edit_specify_destination)
            ).show(supportFragmentManager)
            return false
        }
    }

    /**
     * Checks in order that the origin and destination warehouse ids are present and above 0, then
     * that there are no grouped items yet. Example: a fromWhId of 0 counts as missing. Only the
     * last failure also clears the input.
     */
    private fun validateRequireFieldOnAddOrdRefId(): Boolean {
        if ((page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
            ?.takeIf { it > 0 } == null)
        ) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            AlertIntervalDialog.Builder(
                "", getString(R.string.please_specify_origin_warehouse)
            ).show(supportFragmentManager)
            return false
        } else if ((page?.cmdGrp3Retrieve
                ?.tWhMv?.firstOrNull()?.toWhId
                ?.takeIf { it > 0 } == null)
        ) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            AlertIntervalDialog.Builder(
                "", getString(R.string.please_specify_destination_warehouse)
            ).show(supportFragmentManager)
            return false
        } else if (!page?.groupProdItems.isNullOrEmpty()) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
            AlertIntervalDialog.Builder(
                "", getString(R.string.cannot_edit_reference_document)
            ).show(supportFragmentManager)
            findViewById<XInputText>(R.id.inputText_Barcode).setText("")
            return false
        } else {
            return true
        }
    }

    /**
     * The origin warehouse is always required. The destination warehouse is required only when
     * locations are not in use; with locations on, this check passes.
     */
    private fun validateRequireFieldOnAddPalletLocationTo(): Boolean {
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_origin_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            }
        }
        return when (page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y") {
            true -> { true }
            false -> when (page?.cmdGrp3Retrieve
                ?.tWhMv?.firstOrNull()?.toWhId
            ) {
                null -> {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                    AlertIntervalDialog.Builder(
                        "", getString(R.string.please_specify_destination_warehouse)
                    ).show(supportFragmentManager)
                    findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                    false
                }
                else -> { true }
            }
        }
    }

    /**
     * Products need only an origin warehouse here.
     */
    private fun validateRequireFieldOnAddProduct(): Boolean {
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_origin_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            }
        }
        return true
    }

    /**
     * The origin warehouse can be scanned freely while none is set. Once set, it can be replaced
     * only while the document has no grouped items and no pallets.
     */
    private fun validateRequireFieldOnAddWarehouseFrom(): Boolean {
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> { return true }
            else -> if ((page?.groupProdItems?.takeIf { items -> items.isNotEmpty() } != null)
                || (page?.cmdGrp3Retrieve?.tWhMvPallet
                    ?.takeIf { pallets -> pallets.isNotEmpty() } != null)) {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                AlertIntervalDialog.Builder(
                    "", getString(R.string.cannot_edit_the_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            } else { return true }
        }
    }

    /**
     * Needs an origin first. With an origin, a missing destination passes, and an existing one can
     * be replaced only while there are no items or pallets. Both failing paths fall through to
     * clear the input and return false.
     */
    private fun validateRequireFieldOnAddWarehouseTo(): Boolean {
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_origin_warehouse)
                ).show(supportFragmentManager)
            }
            else -> when (page?.cmdGrp3Retrieve
                ?.tWhMv?.firstOrNull()?.toWhId
            ) {
                null -> { return true }
                else -> {
                    if ((page?.groupProdItems?.takeIf { items -> items.isNotEmpty() } != null)
                        || (page?.cmdGrp3Retrieve?.tWhMvPallet
                            ?.takeIf { pallets -> pallets.isNotEmpty() } != null)) {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this, isBarcodeDetector)
                        AlertIntervalDialog.Builder(
                            "", getString(R.string.cannot_edit_the_warehouse)
                        ).show(supportFragmentManager)
                    } else {
                        return true
                    }
                }
            }
        }
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
        return false
    }

    /**
     * Checked before the summary and before saving: both warehouses, then at least one pallet row
     * for pallet moves, or at least one grouped item for every other type, a missing type
     * included. It shows alerts without the scan error sound.
     */
    private fun validateRequireFieldOnNext(): Boolean {
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.fromWhId
        ) {
            null -> {
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_origin_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            }
        }
        when (page?.cmdGrp3Retrieve
            ?.tWhMv?.firstOrNull()?.toWhId
        ) {
            null -> {
                AlertIntervalDialog.Builder(
                    "", getString(R.string.please_specify_destination_warehouse)
                ).show(supportFragmentManager)
                findViewById<XInputText>(R.id.inputText_Barcode).setText("")
                return false
            }
        }
        when (MovedNoteCommon.movedNoteTypeFromId(
                page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx)
        ) {
            MovedNoteCommon.MovedNoteType.PALLET -> when (page?.cmdGrp3Retrieve?.tWhMvPallet
                ?.takeIf { it.isNotEmpty() }
            ) {
                null -> {
                    AlertIntervalDialog.Builder(
                        "", getString(R.string.please_specify_pallet)
                    ).show(supportFragmentManager)
                    return false
                }
                else -> {}
            }
            else -> when (page?.groupProdItems?.takeIf { it.isNotEmpty() }) {
                null -> {
                    AlertIntervalDialog.Builder(
                        "", getString(R.string.please_specify_product)
                    ).show(supportFragmentManager)
                    return false
                }
            }
        }
        return true
    }

    // Copies the warehouses of the first on-hand lookup result into the first movement.
    fun warpVLookupOnHandAll(onNext: () -> Unit) {
        // Only warehouses the response carries are written; onNext runs whether or not anything
        // was found.
        vLookupOnHandAll("TAG_API_V_LOOKUP_ON_HAND_ALL") { response ->

            val resp = response?.vLookupOnhandAllResponse?.firstOrNull()
            val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            resp?.fromWhId?.let {
                tWhMv?.fromWhId = resp.fromWhId
                tWhMv?.fromWhIdXShow = resp.fromWhNameCN
                setItemScanText(ScanType.WAREHOUSE_FROM, tWhMv?.fromWhIdXShow)
            }
            resp?.toWhId?.let {
                tWhMv?.toWhId = resp.toWhId
                tWhMv?.toWhIdXShow = resp.toWhNameCN
                setItemScanText(ScanType.WAREHOUSE_TO, tWhMv?.toWhIdXShow)
            }

            onNext()
        }
    }

    /**
     * The listener already puts the response on page.onHand, so the handler only continues. Under
     * this tag the call is retried, or the screen finishes, on connection loss.
     */
    fun warpVLookupOnHandAllInitial(onNext: () -> Unit) {
        vLookupOnHandAll("TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL", WarpVLookupOnHandAllInitialHandler(onNext))
    }

    /**
     * initial() runs only on a fresh start; after recreation, the page comes back through
     * onRestoreInstanceState and the singleton. setCameraUI runs before the menu exists, so its
     * menu toggles wait for onCreateOptionsMenu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved_note_scan)
        setDefaultToolbar(getString(R.string.scan_barcode))
        setCameraUI()
        setWidgetEvent()

        if (savedInstanceState == null) {
            initial()
        }

        findViewById<XInputNumberIncrementer>(R.id.inputIncrement).clearFocus()
        findViewById<XInputText>(R.id.inputText_Barcode).requestFocusText()
    }

    /**
     * Follows setCameraUI's menu rules, since the menu is created after setCameraUI first runs.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_moved_note_scan, menu)
        mMenu = menu
        setStatusButtonUI()
        if (XApp.instance?.movedNote?.useSwitchModeScan == true) {
            if (XApp.instance?.movedNote?.modeScan == ModeScan.Camera) {
                menu?.findItem(R.id.action_camera)?.isVisible = false
                menu?.findItem(R.id.action_scanner)?.isVisible = true
            } else {
                menu?.findItem(R.id.action_camera)?.isVisible = true
                menu?.findItem(R.id.action_scanner)?.isVisible = false
            }
        } else {
            menu?.findItem(R.id.action_camera)?.isVisible = false
            menu?.findItem(R.id.action_scanner)?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    fun actionScanner() {
        // protectedCamera() runs while the mode is still Camera, so it releases the camera.
        protectedCamera()

        // The mode is saved through XApp.updateMovedNote, then the UI is rebuilt without the
        // camera.
        XApp.instance?.movedNote?.modeScan = ModeScan.Scanner

        XApp.updateMovedNote()

        setCameraUI()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_scanner -> {
                actionScanner()
            }
            R.id.action_camera -> {

                // setCameraUI releases any old camera and starts a new one under the new mode.
                XApp.instance?.movedNote?.modeScan = ModeScan.Camera

                XApp.updateMovedNote()

                setCameraUI()
            }
            R.id.action_listing -> {
                // The listing gets cmdGrp1 and the cmdGrp3 template.
                MovedNoteListingActivity.newInstance(this, page?.cmdGrp1, page?.cmdGrp3).start(this, REQ_MOVED_NOTE_LISTING)
            }
        }
        // Returns the base result for every item, whether handled here or not.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, which turns this sound off while the screen is shown.
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    override fun onStop() {
        super.onStop()
        // Cancels a camera start still waiting in cameraHandler, so the camera is not started
        // after the screen is left.
        cameraHandler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only RESULT_OK results are acted on.
                REQ_MOVED_NOTE_SUMMARY -> bindGroupItems()
                REQ_T_WH_MV_WH_MV_ORD_REF_ID -> bindOrdRefId(data)
            }
        }
    }

    /**
     * Clears the screen for a new document when the extra BASE_FINISH_ALL_TO_NEW_DOC is true or
     * this is not a revision. A revision without that flag returns RESULT_OK and closes.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data?.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true || !isRevise) {
            clearNewUI()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        // Leaves without asking only when there are no grouped items and no pallet rows, after
        // clearing the session for the document; otherwise it asks whether to save.
        var size = page?.groupProdItems?.size ?: 0
        if (size <= 0) {
            size = page?.cmdGrp3Retrieve?.tWhMvPallet?.size ?: 0
            if (size <= 0) {
                Session(this).clear(page?.cmdGrp3Retrieve)

                super.onBackPressed()
                return
            }
        }

        AlertDialog2.Builder(
                getString(R.string.data_change),
                getString(R.string.question_confirm_save),
                getString(R.string.not_save),
                getString(R.string.save),
                true
        ).show(supportFragmentManager, "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE")
    }

    /**
     * Left button (not save): clears the session for the document and closes with RESULT_OK.
     */
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                Session(this).clear(page?.cmdGrp3Retrieve)

                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Right button (save): saves as a NEW command once the next-step checks pass. A failed check
     * shows its alert and keeps the screen open.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                if (validateRequireFieldOnNext()) {
                    commandNew()
                }
            }
        }
    }

    /**
     * A failed document load (cmdGrp1, cmdGrp3 or the retrieve) closes the screen once the error
     * is dismissed.
     */
    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE",
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
        }
    }

    /**
     * For a failed retrieve, the session case clears the session for the returned cmdGrp3 and
     * closes; the left button below closes without clearing.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        Session(this@MovedNoteScanActivity).clear(cmdGrp3)
                        finish()
                    }
                })
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        finish()
                    }
                })
            }
        }
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, responseAlert, cmdGrp3)

        // After an alert or service error, scanning is re-armed and the input emptied for the next
        // barcode.
        continueBarcodeScan()
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)

        continueBarcodeScan()
        findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        // Commands are retried behind the progress dialog, lookups are rescanned directly.
        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> progress(MovedNoteScanConnectionLostCmdGrp3RetrieveAction(this))
            "TAG_API_CMD_GRP_1" -> progress(MovedNoteScanConnectionLostCmdGrp1Action(this))
            "TAG_API_CMD_GRP_3" -> progress(MovedNoteScanConnectionLostCmdGrp3Action(this))
            "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL" -> progress(MovedNoteScanConnectionLostVLookupAction(this))
            "TAG_API_LOOKUP_T_WH_MV_FROM_WH_ID" -> scanWarehouseFrom()
            "TAG_API_LOOKUP_T_WH_MV_TO_WH_ID" -> scanWarehouseTo()
            "TAG_API_LOOKUP_T_WH_MV_FROM_LOCATION_ID" -> scanLocationFrom()
            "TAG_API_LOOKUP_T_WH_MV_TO_LOCATION_ID" -> scanLocationTo()
            "TAG_API_LOOKUP_T_WH_MV_PROD_PROD_ID" -> scanProduct()
            "TAG_API_LOOKUP_T_WH_MV_PROD_PALLET_ID" -> scanPallet()
            "TAG_API_LOOKUP_T_WH_MV_PALLET_PALLET_ID" -> scanPallet()
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        // Cancelling a lost connection closes the screen for the start-up loads; for lookups it
        // only closes the dialog.
        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE",
            "TAG_API_V_LOOKUP_ON_HAND_ALL_INITIAL",
            "TAG_API_CMD_GRP_1",
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
        }
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag) {
            "TAG_DIALOG_INTERVAL_NEW" -> {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // Releases the camera before the base teardown.
        protectedCamera()
        super.onDestroy()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // mData becomes null when its key is missing, and mItemsScan becomes an empty list.
        mPageId = savedInstanceState?.getString("SS_PAGE_ID")
        mItemsScan = savedInstanceState?.getParcelableArrayList("SS_ITEMS_SCAN") ?: arrayListOf()
        mData = savedInstanceState?.getParcelable("SS_DATA")
        mLookupTWhMvProdProdId = savedInstanceState?.getParcelable("SS_LOOKUP_T_WH_MV_PROD_PROD_ID")

        // Redraws the toggles, list and footer from the singleton page; setScanItemsAdapter gives
        // the list the restored mItemsScan.
        setUIToLocationType()
        setUIPalletType()
        setScanItemsAdapter()
        setFooter()
    }

    override fun onResume() {
        super.onResume()

        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
        setCameraUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("SS_PAGE_ID", mPageId)
        outState.putParcelableArrayList("SS_ITEMS_SCAN", mItemsScan)
        outState.putParcelable("SS_DATA", mData)
        outState.putParcelable("SS_LOOKUP_T_WH_MV_PROD_PROD_ID", mLookupTWhMvProdProdId)
    }

    /**
     * Parcelable scan context. The constructor reads fields in exactly the order writeToParcel
     * writes them, and readValue and writeValue keep nulls for the boxed ids and the count.
     */
    class Data() : Parcelable {

        // region Parcelable

        constructor(parcel: Parcel) : this() {
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodBarcode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationNameCN = parcel.readString()
            toLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            toLocationNameCN = parcel.readString()
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletIdXShow = parcel.readString()
            palletProdCount = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeString(prodBarcode)
            parcel.writeValue(uomId)
            parcel.writeValue(prodLotId)
            parcel.writeValue(fromLocationId)
            parcel.writeString(fromLocationNameCN)
            parcel.writeValue(toLocationId)
            parcel.writeString(toLocationNameCN)
            parcel.writeValue(palletId)
            parcel.writeString(palletIdXShow)
            parcel.writeValue(palletProdCount)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Data> =
                object : Parcelable.Creator<Data> {

                    override fun createFromParcel(parcel: Parcel): Data? {
                        return Data(parcel)
                    }

                    override fun newArray(size: Int): Array<Data?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        // endregion

        var prodId: Int? = null
        var prodBarcode: String? = null
        var uomId: Int? = null
        var prodLotId: Int? = null
        var fromLocationId: Int? = null
        var fromLocationNameCN: String? = null
        var toLocationId: Int? = null
        var toLocationNameCN: String? = null
        var palletId: Int? = null
        var palletIdXShow: String? = null
        var palletProdCount: Double? = null
    }
    /**
     * Key of this screen's page in MovedNoteSingleton; set by initial() or restored under
     * SS_PAGE_ID.
     */
    var mPageId: String? = null
}
