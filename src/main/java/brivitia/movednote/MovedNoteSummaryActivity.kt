/*
 * Shows one moved-note document, held as a page in MovedNoteSingleton under the EXT_PAGE_ID extra,
 * and lets the user edit its product or pallet rows and change its status. The header and one of
 * two list adapters are drawn from page.cmdGrp3Retrieve, and the note type from palletTypIdx
 * decides which adapter. Row taps open detail, input or pallet-lookup screens, and
 * onActivityResult writes their returned data back into the page before redrawing. A status action
 * passes through CommandRunner, CommandResultCallback, the success dialog, the dismiss handler,
 * AlertDismissAction, cmdGrp3Retrieve and AlertDismissFinishAction, in that order.
 */
package brivitia.movednote

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuCompat
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeActivity
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.start
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.putInt
import brivitia.common.widget.XButton
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.common.widget.status.getNewStatus
import brivitia.movednote.MovedNoteCommon.MovedNoteType
import brivitia.movednote.MovedNoteCommon.PalletOutParam
import brivitia.movednote.MovedNoteCommon.WhMvProdDetailItem
import brivitia.movednote.adapter.MovedNoteGroupPalletItemsAdapter
import brivitia.movednote.adapter.MovedNoteGroupProdItemsAdapter
import brivitia.movednote.lookup.TWhMvProdPalletIdLookupActivity
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest

/**
 * Dialog and API tags; their string values are the ones matched by the dialog and connection-lost
 * handlers below.
 */
private const val TAG_DIALOG_DELETE_PALLET_ITEM = "TAG_DIALOG_DELETE_PALLET_ITEM"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_COMMAND_SAVE = "TAG_API_COMMAND_SAVE"
private const val TAG_API_COMMAND_NEW = "TAG_API_COMMAND_NEW"
private const val TAG_DIALOG_INTERVAL_NEW = "TAG_DIALOG_INTERVAL_NEW"
private const val TAG_API_COMMAND_RETURN = "TAG_API_COMMAND_RETURN"
private const val TAG_DIALOG_INTERVAL_RETURN = "TAG_DIALOG_INTERVAL_RETURN"
private const val TAG_API_COMMAND_CONFIRM = "TAG_API_COMMAND_CONFIRM"
/**
 * Its value ends in DIALOG, the same string CommandResultCallback uses for the confirm success
 * dialog.
 */
private const val TAG_DIALOG_INTERVAL_CONFIRM = "TAG_DIALOG_INTERVAL_DIALOG"
private const val TAG_API_COMMAND_CANCEL = "TAG_API_COMMAND_CANCEL"
private const val TAG_DIALOG_INTERVAL_CANCEL = "TAG_DIALOG_INTERVAL_CANCEL"
private const val TAG_API_COMMAND_REVISE = "TAG_API_COMMAND_REVISE"
private const val TAG_DIALOG_DELETE_PROD_ITEM = "TAG_DIALOG_DELETE_PROD_ITEM"
private const val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
/**
 * Request codes dispatched in onActivityResult, which acts on a result only when it comes back
 * with RESULT_OK.
 */
private const val REQ_MOVED_NOTE_PROD_DETAIL = 0
private const val REQ_MOVED_NOTE_REVISE = 1
private const val REQ_MOVED_NOTE_PALLET_INPUT = 2
private const val REQ_MOVED_NOTE_PALLET_DETAIL = 3
private const val REQ_T_WH_MV_PROD_PALLET_ID_LOOKUP_EDIT = 4
private const val REQ_MOVED_NOTE_PROD_DETAIL_INPUT = 5
/**
 * This is the same value the refetch listener passes when it opens a listing-mode summary, and
 * onActivityResult has no branch for it.
 */
private const val REQ_MOVED_NOTE_SUMMARY = 999
/**
 * Bundle keys for the fields written in onSaveInstanceState and read back in
 * onRestoreInstanceState.
 */
private const val SS_PROD = "SS_PROD"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_OLD_CFM_TYP = "SS_OLD_CFM_TYP"
private const val SS_NEW_CFM_TYP = "SS_NEW_CFM_TYP"
/**
 * Extra names read by the listingMode and pageId getters.
 */
private const val EXT_LISTING_MODE = "EXT_LISTING_MODE"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"

class MovedNoteSummaryActivity: BaseActivity()
    , ApiDialog.OnApiAlertListener
    , AlertDialog2.Listener.OnButtonClick
    , AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        /**
         * Builds the launch intent. The activity carries only the page id and looks the page up in
         * MovedNoteSingleton on each access, so with no page stored under that id the screen has
         * nothing to show. A true listingMode makes both lists read-only and lets clearPage drop
         * the page.
         */
        fun newInstance(
            context: Context
            , pageId: String?
            , listingMode: Boolean? = false) =
            Intent().apply {
                setClass(context, MovedNoteSummaryActivity::class.java)
                putExtra("EXT_PAGE_ID", pageId)
                putExtra("EXT_LISTING_MODE", listingMode)
            }
    }

    // Document id that cmdGrp3Retrieve uses for the refetch; it is set from each command response
    // and kept across recreation.
    internal var mIdSelected: Int? = null
    // Held from onCreateOptionsMenu; until then the menu lookups return null and the menu toggles
    // do nothing.
    private var mMenu: Menu? = null
    // Set by CommandRunner before each command. Together with mOldCfmTyp it decides, when the
    // dialog is dismissed, whether a NEW document has just been cancelled.
    internal var mNewCfmTyp: String? = null
    internal var mOldCfmTyp: String? = null
    // Pallet row waiting for the delete confirmation dialog; removePalletItem consumes it.
    private var mPalletItemDelete: CmdGrp3Model.Response.TWhMvPallet? = null
    // Product taken from a tapped row when the pallet lookup must run first;
    // bindDataProdPalletEdit passes it on to the detail screen.
    private var mProd: LookupTWhMvProdProdIdModel.Response? = null

    // Product group waiting for the delete confirmation; removeProdItem consumes it.
    private var mProdItemDelete: MovedNoteModel.GroupProdItem? = null

    // Applies a MovedNoteProdDetailActivity result. It first replaces the page's document data
    // with EXT_CMD_GRP_3_RETRIEVE, then the two delete lists, then regroups the rows and refreshes
    // the list. A delete list is taken from its extra when that key is present, and becomes an
    // empty list if the extra cannot be read as a list. When the key is absent the field becomes
    // null. The grouping must come after the data swap because groupProdItems is derived from
    // cmdGrp3Retrieve.
    private fun bindDataDetail(data: Intent?) {
        // A result without this extra sets the page's data to null, because getParcelableExtra
        // returns null for a missing key.
        page?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")

        page?.run {
            tWhMvProdDelete = data?.let {
                it.extras?.get("EXT_T_WH_MV_PROD_DELETE")?.let {
                    data.getParcelableArrayListExtra("EXT_T_WH_MV_PROD_DELETE") ?: arrayListOf()
                }
            }
        }

        page?.run {
            tWhMvProdLotDelete = data?.let {
                it.extras?.get("EXT_T_WH_MV_PROD_LOT_DELETE")?.let {
                    data.getParcelableArrayListExtra("EXT_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
                }
            }
        }

        page?.run {
            groupProdItems = transformProdItemToGroup(cmdGrp3Retrieve)
        }
        setAdapter()
    }

    // Uses nothing from the result intent; it recounts and redraws the pallet list from the page
    // as it now stands.
    private fun bindDataPalletDetail() {
        setMovedNotePalletListCount()
        setAdapterPallet()
    }

    // Applies a pallet input result. It swaps in the returned document data and the pallet delete
    // list, using the same present, empty or null rule as bindDataDetail. Then it redraws the
    // pallet list and its totals.
    private fun bindDataPalletInput(data: Intent?) {
        page?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")

        page?.run {
            tWhMvPalletDelete = data?.let {
                it.extras?.get("EXT_T_WH_MV_PALLET_DELETE")?.let {
                    data.getParcelableArrayListExtra("EXT_T_WH_MV_PALLET_DELETE") ?: arrayListOf()
                }
            }
        }

        setAdapterPallet()
        setMovedNotePalletListCount()
    }

    // Applies a MovedNoteProdDetailInputActivity result in the same steps that bindDataDetail uses
    // for a detail result.
    private fun bindDataProdDetailInput(data: Intent?) {
        page?.cmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")

        page?.run {
            tWhMvProdDelete = data?.let {
                it.extras?.get("EXT_T_WH_MV_PROD_DELETE")?.let {
                    data.getParcelableArrayListExtra("EXT_T_WH_MV_PROD_DELETE") ?: arrayListOf()
                }
            }
        }

        page?.run {
            tWhMvProdLotDelete = data?.let {
                it.extras?.get("EXT_T_WH_MV_PROD_LOT_DELETE")?.let {
                    data.getParcelableArrayListExtra("EXT_T_WH_MV_PROD_LOT_DELETE") ?: arrayListOf()
                }
            }
        }

        page?.run {
            groupProdItems = transformProdItemToGroup(cmdGrp3Retrieve)
        }
        setAdapter()
    }

    // Continues an out-pallet row tap once the pallet lookup returns. The chosen pallet and
    // location go into a PalletOutParam. That parameter and mProd, which was saved at tap time,
    // open the product detail screen, whose result comes back as REQ_MOVED_NOTE_PROD_DETAIL.
    private fun bindDataProdPalletEdit(data: Intent?) {
        val palletOutParam = PalletOutParam()
        palletOutParam.palletId = data?.getIntOrNull("EXT_PALLET_ID")
        palletOutParam.palletCode = data?.getStringExtra("EXT_PALLET_CODE")
        palletOutParam.locationId = data?.getIntOrNull("EXT_LOCATION_ID")
        palletOutParam.locationNameCN = data?.getStringExtra("EXT_LOCATION_NAME_CN")

        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val tWhMvRequest = (tWhMv?.run { gsonCreate().toJson(this) }
            ?.let { try { gsonCreate().fromJson(it, LookupTWhMvRequest.TWhMv::class.java) } catch(e: Exception) { null } })
            ?: LookupTWhMvRequest.TWhMv()
        val request = LookupTWhMvRequest().apply {
            this.tWhMv = tWhMvRequest
        }
        val requestToJson = gsonCreate().toJson(request)
        val prodIdRequest = try { gsonCreate().fromJson(requestToJson, LookupTWhMvProdProdIdModel.Request::class.java) } catch(e: Exception) { null }
        prodIdRequest?.apply {
            val tWhMvProd = LookupTWhMvRequest.TWhMvProd()
            tWhMvProd.palletId = palletOutParam.palletId
            tWhMvProd.fromLocationId = palletOutParam.locationId
            this.tWhMvProd = tWhMvProd
        }

        start(MovedNoteProdDetailActivity.newInstance(
            context = this
            , pageId = pageId
            , prod = mProd
            , cmdGrp3Retrieve = page?.cmdGrp3Retrieve
            , tWhMvProdDelete = page?.tWhMvProdDelete
            , tWhMvProdLotDelete = page?.tWhMvProdLotDelete
            , palletOutParam = palletOutParam
        ), this, REQ_MOVED_NOTE_PROD_DETAIL)
    }

    // Only listing mode removes the page from the singleton; in edit mode the page is left in
    // place.
    fun clearPage() {
        if (listingMode) {
            MovedNoteSingleton.getInstance()?.clear(pageId)
        }
    }

    // Refetches document mIdSelected in view mode 0. The listener opens a new listing-mode summary
    // and calls onNext only from its success path.
    fun cmdGrp3Retrieve(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = arrayListOf()
        request.viewMode = 0

        MovedNoteApi(mIdSelected)
            .cmdGrp3(context = this, request
            , CmdGrp3RetrieveListener(this, onNext, this, "TAG_API_CMD_GRP_3_RETRIEVE"))
    }

    // Every status command runs inside progress with a CommandRunner. The same tag is matched
    // again when the user retries after a lost connection.
    private fun command(type: Status.Type, tag: String) {
        progress(CommandRunner(this, type, tag))
    }

    // Cancel is not sent from here. The right button of this confirmation dialog, tagged
    // TAG_DIALOG_CANCEL, sends it.
    private fun commandCancel() {
        AlertDialog2.Builder("", getString(R.string.need_to_cancel_the_document))
            .show(supportFragmentManager, "TAG_DIALOG_CANCEL")
    }

    private fun commandConfirm() {
        command(Status.Type.CONFIRM, "TAG_API_COMMAND_CONFIRM")
    }

    private fun commandReturn() {
        command(Status.Type.RETURN, "TAG_API_COMMAND_RETURN")
    }

    private fun commandRevise() {
        command(Status.Type.REVISE, "TAG_API_COMMAND_REVISE")
    }

    // Re-sends the document's current status. A cfmTyp that Status.fromNo recognises becomes the
    // command type under the save tag, while a null or unknown cfmTyp falls back to NEW under the
    // new tag. For example, an unsaved document with no cfmTyp is sent as NEW. Both tags retry
    // through this method, so the type is worked out again on each retry.
    private fun commandSave() {
        val cfmTyp = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.cfmTyp
        val type = Status.fromNo(cfmTyp)
        if (type != null) {
            command(type, "TAG_API_COMMAND_SAVE")
        } else {
            command(Status.Type.NEW, "TAG_API_COMMAND_NEW")
        }
    }

    // These getters read the intent and the singleton on every access, so they always reflect the
    // current page. page is null once clearPage has removed it.
    val listingMode: Boolean get() = intent?.getBooleanExtra("EXT_LISTING_MODE", false) ?: false
    private fun getMenuCancel() = mMenu?.findItem(R.id.action_cancel)
    private fun getMenuOther() = mMenu?.findItem(R.id.action_other)
    private fun getMenuRevise() = mMenu?.findItem(R.id.action_revise)

    val page: MovedNoteSingleton.MovedNotePage? get() = MovedNoteSingleton.getInstance()?.getPage(pageId)
    val pageId: String? get() = intent?.getStringExtra("EXT_PAGE_ID")

    // The scroll is posted so it runs after the views just filled by setDataUI have been laid out,
    // which brings the screen back to the top.
    private fun initial() {
        setDataUI()

        findViewById<ScrollView?>(R.id.scrollView)?.post({
            findViewById<ScrollView?>(R.id.scrollView)?.smoothScrollTo(0, 0)
        })
    }

    // Copies the document header into a lookup request of type T through a JSON round trip.
    private inline fun <reified T> prepareRequest(): T? {
        // A missing header or a failed conversion falls back to an empty TWhMv. Gson copies only
        // the fields whose JSON names match the target class, and a failed conversion to T returns
        // null.
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val tWhMvRequest = (tWhMv?.run { gsonCreate().toJson(this) }
            ?.let { try { gsonCreate().fromJson(it, LookupTWhMvRequest.TWhMv::class.java) } catch(e: Exception) { null } })
            ?: LookupTWhMvRequest.TWhMv()
        val request = LookupTWhMvRequest().apply {
            this.tWhMv = tWhMvRequest
        }
        val requestToJson = gsonCreate().toJson(request)
        return try { gsonCreate().fromJson(requestToJson, T::class.java) } catch(e: Exception) { null }
    }

    // Does nothing unless the remove listener has left a pallet pending. The pallet is matched by
    // palletId and fromLocationId, and the page's three delete lists are passed along with it. The
    // list and totals are redrawn afterwards.
    private fun removePalletItem() {
        if (mPalletItemDelete == null) {
            return
        }

        page?.run {
            cmdGrp3Retrieve?.removePalletItem(
                palletId = mPalletItemDelete?.palletId
                , fromLocationId = mPalletItemDelete?.fromLocationId
                , tWhMvPalletDelete = tWhMvPalletDelete
                , tWhMvProdDelete = tWhMvProdDelete
                , tWhMvProdLotDelete = tWhMvProdLotDelete
            )
        }

        setAdapterPallet()
        setMovedNotePalletListCount()
    }

    // Does nothing unless a product group is pending. The row is matched by product, barcode, unit
    // and the id of its first pallet. groupProdItems is then rebuilt, because it is derived from
    // cmdGrp3Retrieve and would otherwise still show the removed row.
    private fun removeProdItem() {
        if (mProdItemDelete == null) {
            return
        }

        page?.run {
            cmdGrp3Retrieve?.removeProdItem(
                prodId = mProdItemDelete?.prodId
                , prodBarcode = mProdItemDelete?.prodBarcode
                , uomId = mProdItemDelete?.uomId
                , palletId = mProdItemDelete?.pallet?.firstOrNull()?.palletId
                , tWhMvProdDelete = tWhMvProdDelete
                , tWhMvProdLotDelete = tWhMvProdLotDelete
            )
        }

        page?.run {
            groupProdItems = transformProdItemToGroup(cmdGrp3Retrieve)
        }

        setAdapter()
        setMovedNoteListCount()
    }

    // Builds the product group adapter on first use and afterwards only pushes fresh data and
    // flags into it. The header flags reach the adapter as raw strings, while the click handler
    // compares them to Y itself. xUseLocationFlag and the page reference are captured when the
    // adapter is created, and later refreshes do not recompute them for the handlers.
    private fun setAdapter() {
        val page = page
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val palletTypIdx = tWhMv?.palletTypIdx
        val multiToLocationFlag = tWhMv?.multiToLocationFlag
        val multiFromLocationFlag = tWhMv?.multiFromLocationFlag
        val multiPalletFlag = tWhMv?.multiPalletFlag
        val xUseLocationFlag = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"

        // The RecyclerView is shared with the pallet list, and a new adapter is made here only
        // when the view has none.
        if (findViewById<RecyclerView?>(R.id.recyclerView)?.adapter == null) {
            findViewById<RecyclerView?>(R.id.recyclerView)?.setLinearVertical(this, true)

            val adapter = MovedNoteGroupProdItemsAdapter(
                groupProdItems =  page?.groupProdItems
                , readOnly = listingMode
                , palletTypIdx = palletTypIdx
                , multiToLocationFlag = multiToLocationFlag
                , multiFromLocationFlag = multiFromLocationFlag
                , multiPalletFlagPalletIn = multiPalletFlag
            )
            // Copies the tapped group into a product response. Then, by note type and flags, it
            // routes to a detail list, a direct input screen or the pallet lookup.
            adapter.setOnItemClickListener { _, item ->
                val prod = LookupTWhMvProdProdIdModel.Response()
                prod.prodLotOrdFlag = item?.prodLotOrdFlag
                prod.prodId = item?.prodId
                prod.prodName = item?.prodName
                prod.prodBarcode = item?.prodBarcode
                prod.uomId = item?.uomId
                prod.uomCode = item?.uomCode
                prod.uomRatio = item?.uomRatio
                prod.lotTypIdx = item?.lotTypIdx
                prod.trackRefItem = item?.trackRefItem

                val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
                val type = MovedNoteCommon.movedNoteTypeFromId(tWhMv?.palletTypIdx)
                val multiToLocationFlag = tWhMv?.multiToLocationFlag == "Y"
                val multiFromLocationFlag = tWhMv?.multiFromLocationFlag == "Y"
                val multiPalletFlagPalletIn = tWhMv?.multiPalletFlag == "Y"

                // An out-pallet row with exactly one pallet, and that pallet holding exactly one
                // from-location, needs no lookup. The pallet comes from the row's only pallet, and
                // the location comes from the row's own first fromLocation.
                if (type == MovedNoteType.OUT_PALLET && item?.pallet?.size == 1 && item.pallet?.firstOrNull()?.fromLocation?.size == 1) {
                    val pallet = item.pallet?.firstOrNull()
                    val fromLocation = item.fromLocation?.firstOrNull()

                    val palletOutParam = PalletOutParam()
                    palletOutParam.palletId = pallet?.palletId
                    palletOutParam.palletCode = pallet?.palletIdXShow
                    palletOutParam.locationId = fromLocation?.locationId
                    palletOutParam.locationNameCN = fromLocation?.locationIdXShow
                    // Lot-tracked products, and products with multiple to-locations while
                    // locations are in use, need the detail list; any other product needs only a
                    // single input screen.
                    if ((xUseLocationFlag && multiToLocationFlag) || prod.lotTypIdx != null) {
                        start(MovedNoteProdDetailActivity.newInstance(
                            context = this@MovedNoteSummaryActivity
                            , pageId = pageId
                            , prod = prod
                            , cmdGrp3Retrieve = page?.cmdGrp3Retrieve
                            , tWhMvProdDelete = page?.tWhMvProdDelete
                            , tWhMvProdLotDelete = page?.tWhMvProdLotDelete
                            , palletOutParam = palletOutParam
                        ), this@MovedNoteSummaryActivity, REQ_MOVED_NOTE_PROD_DETAIL)
                    } else {
                        val tWhMvProdDetailItem = MovedNoteCommon.WhMvProdDetailItem()
                        // When the document has a single to-location, the header's to-location is
                        // prefilled.
                        if (multiToLocationFlag.not()) {
                            tWhMvProdDetailItem.toLocationId = tWhMv?.toLocationId
                            tWhMvProdDetailItem.toLocationIdXShow = tWhMv?.toLocationIdXShow
                        }

                        start(MovedNoteProdDetailInputActivity.newInstance(
                            context = this@MovedNoteSummaryActivity
                            , pageId = pageId
                            , prod = prod
                            , detail = tWhMvProdDetailItem
                            , cmdGrp3Retrieve = page?.cmdGrp3Retrieve
                            , tWhMvProdDelete = page?.tWhMvProdDelete
                            , tWhMvProdLotDelete = page?.tWhMvProdLotDelete
                            , palletOutParam = palletOutParam
                        ), this@MovedNoteSummaryActivity, REQ_MOVED_NOTE_PROD_DETAIL_INPUT)
                    }
                } else if (type == MovedNoteType.OUT_PALLET) {
                    // The row has several pallets or locations, so the product is kept for
                    // bindDataProdPalletEdit to continue with once the user picks a pallet.
                    mProd = prod

                    start(TWhMvProdPalletIdLookupActivity.newInstance(
                        context = this@MovedNoteSummaryActivity
                        , cmdGrp1Model = page?.cmdGrp1
                        , tWhMv = prepareRequest<LookupTWhMvProdPalletIdModel.Request>()
                        , palletTypIdx = tWhMv?.palletTypIdx
                        , pallets = item?.pallet
                    ), this@MovedNoteSummaryActivity, REQ_T_WH_MV_PROD_PALLET_ID_LOOKUP_EDIT)
                } else {
                    // Example: a PROD note with locations not in use, no lot type and no flag set
                    // to Y fails every test. It goes to the input screen, prefilled with the
                    // header's from-location, to-location and pallet. An IN_PALLET note with
                    // multiPalletFlag Y goes to the detail list instead.
                    if ((xUseLocationFlag && (multiFromLocationFlag || multiToLocationFlag)) || prod.lotTypIdx != null || (type == MovedNoteType.IN_PALLET && multiPalletFlagPalletIn)) {
                        start(MovedNoteProdDetailActivity.newInstance(
                            context = this@MovedNoteSummaryActivity
                            , pageId = pageId
                            , prod = prod
                            , cmdGrp3Retrieve = page?.cmdGrp3Retrieve
                            , tWhMvProdDelete = page?.tWhMvProdDelete
                            , tWhMvProdLotDelete = page?.tWhMvProdLotDelete
                        ), this@MovedNoteSummaryActivity, REQ_MOVED_NOTE_PROD_DETAIL)
                    } else {
                        val tWhMvProdDetail = WhMvProdDetailItem()
                        tWhMvProdDetail.trackRefItem = item?.trackRefItem
                        if (multiFromLocationFlag.not()) {
                            tWhMvProdDetail.fromLocationId = tWhMv?.fromLocationId
                            tWhMvProdDetail.fromLocationIdXShow = tWhMv?.fromLocationIdXShow
                        }
                        if (multiToLocationFlag.not()) {
                            tWhMvProdDetail.toLocationId = tWhMv?.toLocationId
                            tWhMvProdDetail.toLocationIdXShow = tWhMv?.toLocationIdXShow
                        }
                        if (multiPalletFlagPalletIn.not()) {
                            tWhMvProdDetail.palletId = tWhMv?.palletId
                            tWhMvProdDetail.palletIdXShow = tWhMv?.palletIdXShow
                        }

                        start(MovedNoteProdDetailInputActivity.newInstance(
                            context = this@MovedNoteSummaryActivity
                            , pageId = pageId
                            , prod = prod
                            , detail = tWhMvProdDetail
                            , cmdGrp3Retrieve = page?.cmdGrp3Retrieve
                            , tWhMvProdDelete = page?.tWhMvProdDelete
                            , tWhMvProdLotDelete = page?.tWhMvProdLotDelete
                        ), this@MovedNoteSummaryActivity, REQ_MOVED_NOTE_PROD_DETAIL_INPUT)
                    }
                }
            }
            // Removal waits for a confirmation that cannot be cancelled. The pending row is
            // removed only when the right button, OK, is pressed in
            // onAlertDialog2ButtonRightClick.
            adapter.setOnItemRemoveListener { _, item ->
                mProdItemDelete = item

                AlertDialog2.Builder()
                    .setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_item))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                    .show(supportFragmentManager, "TAG_DIALOG_DELETE_PROD_ITEM")
            }
            findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter

        } else {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? MovedNoteGroupProdItemsAdapter)?.run {
                // If the RecyclerView holds the pallet adapter, the as? cast yields null and
                // nothing is updated.
                data = page?.groupProdItems
                readOnly = listingMode
                this.palletTypIdx = palletTypIdx
                this.multiToLocationFlag = multiToLocationFlag
                this.multiFromLocationFlag = multiFromLocationFlag
                this.multiPalletFlag = multiPalletFlag
                notifyDataSetChanged()
            }
        }
    }

    // Follows the same create-once, update-later pattern as setAdapter, for pallet notes. A tap
    // opens the pallet detail screen, which is read-only in listing mode.
    private fun setAdapterPallet() {
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        val multiToLocationFlag = tWhMv?.multiToLocationFlag

        if (findViewById<RecyclerView?>(R.id.recyclerView)?.adapter == null) {
            findViewById<RecyclerView?>(R.id.recyclerView)?.setLinearVertical(this, true)

            val adapter = MovedNoteGroupPalletItemsAdapter(
                palletItems =  page?.cmdGrp3Retrieve?.tWhMvPallet
                , readOnly = listingMode
                , multiToLocationFlag = multiToLocationFlag
            )
            adapter.setOnItemClickListener { _, item ->
                start(MovedNotePalletDetailActivity.newInstance(
                    context = this@MovedNoteSummaryActivity
                    , pageId = pageId
                    , tWhMvPallet = item
                    , readOnly = listingMode
                ), this@MovedNoteSummaryActivity, REQ_MOVED_NOTE_PALLET_DETAIL)
            }
            adapter.setOnItemRemoveListener { _, item ->
                mPalletItemDelete = item

                AlertDialog2.Builder()
                    .setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_item))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                    .show(supportFragmentManager, "TAG_DIALOG_DELETE_PALLET_ITEM")
            }
            findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter

        } else {
            (findViewById<RecyclerView>(R.id.recyclerView).adapter as? MovedNoteGroupPalletItemsAdapter)?.run {
                data = page?.cmdGrp3Retrieve?.tWhMvPallet
                readOnly = listingMode
                // The adapter's multiToLocationIdx receives the raw multiToLocationFlag string.
                multiToLocationIdx = multiToLocationFlag
                notifyDataSetChanged()
            }
        }
    }

    // The caller receives RESULT_OK on every back press and after a revise returns, whether or not
    // anything changed.
    private fun setDataResult() {
        setResult(RESULT_OK)
    }

    // Fills the header from the first tWhMv row, then draws the list that matches the note type.
    // The date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS and shown as dd/MM/yyyy.
    private fun setDataUI() {
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
        findViewById<XTextView?>(R.id.textView_DocumentNo)?.text = tWhMv?.whMvNo
        findViewById<XTextView?>(R.id.textView_DocumentDate)?.text = tWhMv?.whMvDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
        findViewById<XTextView?>(R.id.textView_DocumentType)?.text = tWhMv?.palletTypIdxXShow
        findViewById<XTextView?>(R.id.textView_FromWarehouse)?.text = tWhMv?.fromWhIdXShow
        findViewById<XTextView?>(R.id.textView_ToWarehouse)?.text = tWhMv?.toWhIdXShow
        findViewById<XTextView?>(R.id.textView_DocumentRef)?.text = tWhMv?.whMvOrdRefIdXShow
        findViewById<XTextView?>(R.id.textView_Remark)?.text = tWhMv?.remark

        findViewById<XTextView?>(R.id.textView_ToLocation)?.text = tWhMv?.toLocationIdXShow

        val type = MovedNoteCommon.movedNoteTypeFromId(tWhMv?.palletTypIdx)
        if (type == MovedNoteType.PALLET) {
            setMovedNotePalletListCount()
            setAdapterPallet()
        } else {
            setMovedNoteListCount()
            setAdapter()
        }

        findViewById<XConstraintLayout?>(R.id.constraint_DocumentRef)?.visibility = View.GONE

        val xUseLocationFlag = page?.cmdGrp1?.xMVar?.xUseLocationFlag == "Y"

        // The reference row shows only for PROD notes. The to-location row needs locations in use,
        // a note that is not IN_PALLET and a multiToLocationFlag of exactly N, so a null flag
        // hides it.
        findViewById<XConstraintLayout?>(R.id.constraint_DocumentRef)?.visibility = if (type == MovedNoteType.PROD) View.VISIBLE else View.GONE
        findViewById<XConstraintLayout?>(R.id.constraint_ToLocation)?.visibility = if (type != MovedNoteType.IN_PALLET && tWhMv?.multiToLocationFlag == "N" && xUseLocationFlag) View.VISIBLE else View.GONE
    }

    // Product notes show the group count and hide the item total that pallet notes use.
    private fun setMovedNoteListCount() {
        findViewById<XTextView?>(R.id.textView_MovedNoteListCount)?.text = getString(R.string.product_list) + ' ' + page?.groupProdItems?.size + ' ' + getString(R.string.list)
        findViewById<XTextView?>(R.id.textView_CountItems)?.visibility = View.GONE
    }

    private fun setMovedNotePalletListCount() {
        val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
        findViewById<XTextView?>(R.id.textView_MovedNoteListCount)?.text = getString(R.string.total) + ' ' + cmdGrp3Retrieve?.tWhMvPallet?.size + ' ' + getString(R.string.pallet)
        // A null per-pallet count adds 0. For counts of 2.0, null and 10.25 the total is 12.25 and
        // shows as 12.25, while a whole total of 1234.0 shows as 1,234 with no trailing zeros.
        val palletProdCount = cmdGrp3Retrieve?.tWhMvPallet?.sumByDouble { it.palletProdCount ?: 0.0 } ?: 0.0
        val palletProdCountText = try {
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(palletProdCount)
        } catch (e: Exception) {
            ""
        }
        findViewById<XTextView?>(R.id.textView_CountItems)?.text = "" + palletProdCountText + ' ' + getString(R.string.list)
        findViewById<XTextView?>(R.id.textView_CountItems)?.visibility = View.VISIBLE
    }

    // Rebuilds the status widget, the buttons and the menu from the document state. Everything is
    // hidden first. Then each next status that getNewStatus returns for the current cfmTyp and
    // cfmUsrId shows its button or menu item. A header without a whMvId counts as unsaved and gets
    // Save and Confirm. In this class the method is called only from onCreateOptionsMenu, after
    // the menu exists.
    private fun setStatusButtonUI() {
        // A header row counts only once it has a whMvId.
        val tWhMv = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.run {
            if (this.whMvId != null) this else null
        }
        getMenuRevise()?.isVisible = false
        getMenuCancel()?.isVisible = false

        findViewById<XButton?>(R.id.button_Return)?.visibility = View.GONE
        findViewById<XButton?>(R.id.button_Save)?.visibility = View.GONE
        findViewById<XButton?>(R.id.button_Confirm)?.visibility = View.GONE

        if (tWhMv != null) {
            val type = Status.fromNo(tWhMv.cfmTyp)
            findViewById<XStatus?>(R.id.status)?.setByType(type)

            type?.let { it.getNewStatus(tWhMv.cfmUsrId) }?.forEach { nextStatus ->
                when (nextStatus) {
                    Status.Type.CONFIRM -> findViewById<XButton?>(R.id.button_Confirm)?.visibility = View.VISIBLE
                    Status.Type.CANCEL -> getMenuCancel()?.isVisible = true
                    Status.Type.RETURN -> findViewById<XButton?>(R.id.button_Return)?.visibility = View.VISIBLE
                    Status.Type.REVISE -> getMenuRevise()?.isVisible = true
                    Status.Type.NEW -> findViewById<XButton?>(R.id.button_Save)?.visibility = View.VISIBLE
                    else -> {
                    }
                }
            }
        } else {
            findViewById<XButton?>(R.id.button_Save)?.visibility = View.VISIBLE
            findViewById<XButton?>(R.id.button_Confirm)?.visibility = View.VISIBLE
        }

        if (findViewById<ConstraintLayout?>(R.id.constraint_ButtonLeft) != null) {
            // The left group shows when Return or Save shows. For example, Return hidden with Save
            // visible gives VISIBLE, and both hidden gives GONE.
            findViewById<ConstraintLayout?>(R.id.constraint_ButtonLeft)?.visibility = if (findViewById<XButton?>(R.id.button_Return)?.visibility == View.GONE)
                if (findViewById<XButton?>(R.id.button_Save)?.visibility == View.GONE) View.GONE else View.VISIBLE else View.VISIBLE
        }

        // If the layout has no left group, its visibility reads as null rather than GONE, so the
        // footer stays visible.
        findViewById<ConstraintLayout?>(R.id.constraint_Footer)?.visibility =
            if (findViewById<XButton?>(R.id.button_Confirm)?.visibility == View.GONE
                && findViewById<ConstraintLayout?>(R.id.constraint_ButtonLeft)?.visibility == View.GONE)
                View.GONE else View.VISIBLE

        // The overflow item shows only when cancel or revise is available under it.
        getMenuOther()?.isVisible = (getMenuCancel()?.isVisible == true || getMenuRevise()?.isVisible == true)
    }

    // Each footer button checks that the note has rows before it sends its command.
    private fun setWidgetEvent() {
        findViewById<XButton?>(R.id.button_Save)?.setOnXClickListener {
            if (validateRequireFieldOnSave().not()) return@setOnXClickListener

            commandSave()
        }

        findViewById<XButton?>(R.id.button_Confirm)?.setOnXClickListener {
            if (validateRequireFieldOnSave().not()) return@setOnXClickListener

            commandConfirm()
        }

        findViewById<XButton?>(R.id.button_Return)?.setOnXClickListener {
            if (validateRequireFieldOnSave().not()) return@setOnXClickListener

            commandReturn()
        }
    }

    // Opens the scan editor or the normal editor, chosen by the app's movedNote mode, and passes
    // the id and true. A RESULT_OK return then sets the result and finishes this screen.
    fun startRevise(pointId: Int?) {
        start(if (XApp.getInstance()?.movedNote?.modeActivity == ModeActivity.Scan)
            MovedNoteScanActivity.newInstance(this, pointId, true)
        else
            MovedNoteActivity.newInstance(this, pointId, true)
            , this, REQ_MOVED_NOTE_REVISE)
    }

    // Pallet notes need at least one pallet and other notes at least one product group. A list
    // that is null rather than empty passes, because isEmpty() == true is false for null.
    private fun validateRequireFieldOnSave(): Boolean {
        val tWhMvPalletTypIdx = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx
        val tWhMvType = MovedNoteCommon.movedNoteTypeFromId(tWhMvPalletTypIdx)
        if (tWhMvType == MovedNoteType.PALLET) {
            if (page?.cmdGrp3Retrieve?.tWhMvPallet?.isEmpty() == true) {
                AlertIntervalDialog.Builder("", getString(R.string.please_specify_pallet))
                    .show(supportFragmentManager)
                return false
            }
        } else {
            if (page?.groupProdItems?.isEmpty() == true) {
                AlertIntervalDialog.Builder("", getString(R.string.please_specify_product))
                    .show(supportFragmentManager)
                return false
            }
        }

        return true
    }

    // Results other than RESULT_OK are ignored, and the page is left as it was.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_MOVED_NOTE_PROD_DETAIL -> {
                    bindDataDetail(data)
                }

                REQ_MOVED_NOTE_REVISE -> {
                    setDataResult()
                    finish()
                }

                REQ_MOVED_NOTE_PALLET_INPUT -> {
                    bindDataPalletInput(data)
                }

                REQ_MOVED_NOTE_PALLET_DETAIL -> {
                    bindDataPalletDetail()
                }

                REQ_T_WH_MV_PROD_PALLET_ID_LOOKUP_EDIT -> {
                    bindDataProdPalletEdit(data)
                }

                REQ_MOVED_NOTE_PROD_DETAIL_INPUT -> {
                    bindDataProdDetailInput(data)
                }
            }
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    // Dispatches confirmations by tag; the delete dialogs act on the row stored by the remove
    // listeners.
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_PALLET_ITEM" -> {
                removePalletItem()
            }

            "TAG_DIALOG_DELETE_PROD_ITEM" -> {
                removeProdItem()
            }

            "TAG_DIALOG_CANCEL" -> {
                command(Status.Type.CANCEL, "TAG_API_COMMAND_CANCEL")
            }
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    // Runs after any success dialog. If a NEW document has just been cancelled, everything
    // finishes at once, flagged as a new document when no whMvId remains. Every other case
    // refetches the document under progress, which opens a fresh listing-mode summary and then
    // finishes.
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_INTERVAL_NEW",
            "TAG_DIALOG_INTERVAL_RETURN",
            "TAG_DIALOG_INTERVAL_DIALOG",
            "TAG_DIALOG_INTERVAL_CANCEL" -> {
                if (Status.fromNo(mOldCfmTyp) == Status.Type.NEW && Status.fromNo(mNewCfmTyp) == Status.Type.CANCEL) {
                    finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC"
                        , page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.whMvId == null))
                } else {
                    progress(AlertDismissAction(this))
                }
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    // Retries the command whose tag the failed call carried. Cancel goes back through its
    // confirmation dialog, and both save tags go through commandSave, so the command type is
    // derived again.
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_COMMAND_SAVE",
            "TAG_API_COMMAND_NEW" -> {
                commandSave()
            }

            "TAG_API_COMMAND_CONFIRM" -> {
                commandConfirm()
            }

            "TAG_API_COMMAND_CANCEL" -> {
                commandCancel()
            }

            "TAG_API_COMMAND_RETURN" -> {
                commandReturn()
            }

            "TAG_API_COMMAND_REVISE" -> {
                commandRevise()
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, alert, grp)
    }

    // The result is set and a listing-mode page is cleared before super.onBackPressed finishes the
    // activity.
    override fun onBackPressed() {
        setDataResult()
        clearPage()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved_note_summary)

        setDefaultToolbar(this, getString(R.string.product_moving_list_summary))

        setWidgetEvent()

        // initial runs only on a fresh start; after recreation, onRestoreInstanceState rebuilds
        // the list from the singleton page.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_moved_note_summary, menu)
        // mMenu must be set before setStatusButtonUI runs, because that method finds the menu
        // items through it.
        mMenu = menu
        setStatusButtonUI()
        MenuCompat.setGroupDividerEnabled(mMenu!!, true)
        return super.onCreateOptionsMenu(menu)
    }

    // Revise is sent at once; cancel first asks for confirmation.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_revise -> {
                commandRevise()
            }

            R.id.action_cancel -> {
                commandCancel()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the command state and the pending product delete written by
        // onSaveInstanceState.
        mIdSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")
        mProdItemDelete = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
        mOldCfmTyp = savedInstanceState?.getString("SS_OLD_CFM_TYP")
        mNewCfmTyp = savedInstanceState?.getString("SS_NEW_CFM_TYP")
        mProd = savedInstanceState?.getParcelable("SS_PROD")

        // Rebuilds the list adapter for the note type from the page data in MovedNoteSingleton.
        val type = MovedNoteCommon.movedNoteTypeFromId(page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx)
        if (type == MovedNoteType.PALLET) {
            setAdapterPallet()
        } else {
            setAdapter()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // mIdSelected may be null; on restore it is read back with getIntOrNull.
        outState.putInt("SS_ID_SELECTED", mIdSelected)
        outState.putParcelable("SS_ITEM_DELETE", mProdItemDelete)
        outState.putString("SS_OLD_CFM_TYP", mOldCfmTyp)
        outState.putString("SS_NEW_CFM_TYP", mNewCfmTyp)
        outState.putParcelable("SS_PROD", mProd)
    }
}
