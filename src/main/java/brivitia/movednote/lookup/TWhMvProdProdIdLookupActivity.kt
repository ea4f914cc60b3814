/*
 * Shows a searchable, paged list of products for a warehouse move and lets the user open an entry
 * screen or a detail list for the product they tap. The move's current header and product rows
 * (mCmdGrp3Retrieve) and two pending-delete lists are read from the launching intent, handed to
 * each child screen, replaced by whatever that screen returns, and kept across recreation through
 * the saved-state bundle. Product rows are fetched from MovedNoteApi into mLookupTWhMvProdProdId,
 * and each fetch replaces the list. Pressing the select button sends all three working values back
 * to the caller and closes the screen.
 */
package brivitia.movednote.lookup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.MovedNoteCommon.MovedNoteType
import brivitia.movednote.MovedNoteProdDetailActivity
import brivitia.movednote.MovedNoteProdDetailInputActivity
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvProdIdLookupAdapter
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel

/**
 * Request codes that tell onActivityResult which child screen returned; both results are read the
 * same way.
 */
private const val REQ_MOVED_NOTE_PROD_DETAIL_INPUT = 0
private const val REQ_MOVED_NOTE_PROD_DETAIL = 1
private const val TAG_API_T_WH_MV_PROD_PROD_ID_LOOKUP =
    "TAG_API_T_WH_MV_PROD_PROD_ID_LOOKUP"
/**
 * Keys for extras and saved state; the code below also spells these same strings inline, so a
 * renamed key has to be changed in both places.
 */
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_LOOK_UP_T_WH_MV_PROD_PROD_ID = "SS_LOOK_UP_T_WH_MV_PROD_PROD_ID"
private const val SS_T_WH_MV_PROD_DELETE = "SS_T_WH_MV_PROD_DELETE"
private const val SS_T_WH_MV_PROD_LOT_DELETE = "SS_T_WH_MV_PROD_LOT_DELETE"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_PALLET_OUT_PARAM = "EXT_PALLET_OUT_PARAM"

/**
 * Lookup screen whose selection count and row marking come from the move's product rows, not from
 * taps in this list.
 */
class TWhMvProdProdIdLookupActivity : BaseLookupMultiSelectedActivity() {

    companion object {

        const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
        const val EXT_T_WH_MV_PROD_DELETE = "EXT_T_WH_MV_PROD_DELETE"
        const val EXT_T_WH_MV_PROD_LOT_DELETE = "EXT_T_WH_MV_PROD_LOT_DELETE"

        /**
         * Builds the launch intent; tWhMv, palletOutParam and objId default to null, and objId
         * goes through the putInt helper rather than putExtra.
         */
        fun newInstance(context: Context, pageId: String?,
            tWhMv: LookupTWhMvProdProdIdModel.Request? = null,
            cmdGrp3Retrieve: CmdGrp3Model.Response?,
            tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
            tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?,
            palletOutParam: MovedNoteCommon.PalletOutParam? = null,
            objId: Int? = null) = Intent().apply {
            setClass(context, TWhMvProdProdIdLookupActivity::class.java)
            putExtra("EXT_T_WH_MV", tWhMv)
            putExtra("EXT_PAGE_ID", pageId)
            putExtra(EXT_CMD_GRP_3_RETRIEVE, cmdGrp3Retrieve)
            putExtra(EXT_T_WH_MV_PROD_DELETE, tWhMvProdDelete)
            putExtra(EXT_T_WH_MV_PROD_LOT_DELETE, tWhMvProdLotDelete)
            putExtra("EXT_PALLET_OUT_PARAM", palletOutParam)
            putInt("EXT_OBJ_ID", objId)
        }

    }

    /**
     * Working copy of the move's header and product rows; the adapter marks selected rows from it
     * and countSelectedItems counts from it.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    private var mLookupTWhMvProdProdId: ArrayList<LookupTWhMvProdProdIdModel.Response> = ArrayList()
    /**
     * Can become null after a child result that lacks the extra; on every other path the list is
     * non-null.
     */
    private var mTWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>? = ArrayList()
    private var mTWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>? = ArrayList()

    override val toolbarTitle: String get() = getString(R.string.add_product)

    override val tagApi: String get() = "TAG_API_T_WH_MV_PROD_PROD_ID_LOOKUP"

    /**
     * Copies the launch extras into the working fields before the first request, so the adapter
     * and the request both see the caller's data.
     */
    override fun initial() {
        super.initial()
        mCmdGrp3Retrieve = cmdGrp3Retrieve
        mTWhMvProdDelete = tWhMvProdDelete
        mTWhMvProdLotDelete = tWhMvProdLotDelete
        onPost()
    }

    /**
     * Any missing list key falls back to an empty list; the adapter is then refreshed from the
     * restored data without a new request.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mTWhMvProdDelete = (if (savedInstanceState?.get("SS_T_WH_MV_PROD_DELETE") != null) {
            savedInstanceState.getParcelableArrayList("SS_T_WH_MV_PROD_DELETE")
        } else null) ?: ArrayList()
        mTWhMvProdLotDelete = (if (savedInstanceState?.get("SS_T_WH_MV_PROD_LOT_DELETE") != null) {
            savedInstanceState.getParcelableArrayList("SS_T_WH_MV_PROD_LOT_DELETE")
        } else null) ?: ArrayList()
        mLookupTWhMvProdProdId = (if (savedInstanceState?.get("SS_LOOK_UP_T_WH_MV_PROD_PROD_ID") != null) {
            savedInstanceState.getParcelableArrayList("SS_LOOK_UP_T_WH_MV_PROD_PROD_ID")
        } else null) ?: ArrayList()
        setOrNotifyAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_T_WH_MV_PROD_DELETE", mTWhMvProdDelete)
        outState.putParcelableArrayList("SS_T_WH_MV_PROD_LOT_DELETE", mTWhMvProdLotDelete)
        outState.putParcelableArrayList("SS_LOOK_UP_T_WH_MV_PROD_PROD_ID", mLookupTWhMvProdProdId)
    }

    /**
     * Only RESULT_OK results are applied; a cancelled child screen leaves the working state as it
     * was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_MOVED_NOTE_PROD_DETAIL_INPUT -> bindDataDetailInput(data)
                REQ_MOVED_NOTE_PROD_DETAIL -> bindDataDetail(data)
            }
        }
    }

    /**
     * Replaces all three working values with the entry screen's result. A missing delete extra
     * sets the field to null, while an extra that is present but cannot be read as a list gives an
     * empty list.
     */
    private fun bindDataDetailInput(data: Intent?) {
        mCmdGrp3Retrieve = data?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
        mTWhMvProdDelete = if (data?.extras?.get(EXT_T_WH_MV_PROD_DELETE) != null) {
            data.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_DELETE) ?: ArrayList()
        } else null
        mTWhMvProdLotDelete = if (data?.extras?.get(EXT_T_WH_MV_PROD_LOT_DELETE) != null) {
            data.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_LOT_DELETE) ?: ArrayList()
        } else null
        setOrNotifyAdapter()
    }

    /**
     * Same replacement as bindDataDetailInput, for results from the detail list screen.
     */
    private fun bindDataDetail(data: Intent?) {
        mCmdGrp3Retrieve = data?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
        mTWhMvProdDelete = if (data?.extras?.get(EXT_T_WH_MV_PROD_DELETE) != null) {
            data.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_DELETE) ?: ArrayList()
        } else null
        mTWhMvProdLotDelete = if (data?.extras?.get(EXT_T_WH_MV_PROD_LOT_DELETE) != null) {
            data.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_LOT_DELETE) ?: ArrayList()
        } else null
        setOrNotifyAdapter()
    }

    /**
     * Confirming the selection returns the current working state to the caller.
     */
    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        setDataResult()
    }

    /**
     * These getters read the intent again on every access and are not cached.
     */
    private val tWhMv: LookupTWhMvProdProdIdModel.Request?
        get() = intent?.getParcelableExtra("EXT_T_WH_MV")

    private val pageId: String?
        get() = intent?.getStringExtra("EXT_PAGE_ID")

    private val cmdGrp3Retrieve: CmdGrp3Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)

    /**
     * Always non-null: a missing or unreadable extra gives an empty list.
     */
    private val tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>
        get() = (if (intent?.extras?.get(EXT_T_WH_MV_PROD_DELETE) != null) {
            intent?.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_DELETE) ?: ArrayList()
        } else null) ?: ArrayList()

    private val tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>
        get() = (if (intent?.extras?.get(EXT_T_WH_MV_PROD_LOT_DELETE) != null) {
            intent?.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_LOT_DELETE) ?: ArrayList()
        } else null) ?: ArrayList()

    private val objId: Int?
        get() = intent?.getIntOrNull("EXT_OBJ_ID")

    private val palletOutParam: MovedNoteCommon.PalletOutParam?
        get() = intent?.getParcelableOrNull<MovedNoteCommon.PalletOutParam>("EXT_PALLET_OUT_PARAM")

    /**
     * Page state held in the MovedNoteSingleton under pageId; onPost takes cmdGrp1 from it to seed
     * the request.
     */
    private val page: MovedNoteSingleton.MovedNotePage?
        get() = MovedNoteSingleton.getInstance().getPage(pageId)

    /**
     * Puts the delete lists as they are, so a list that is null after a child result is passed
     * back as null.
     */
    private fun setDataResult() {
        val intent = Intent()
        intent.putExtra(EXT_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
        intent.putExtra(EXT_T_WH_MV_PROD_DELETE, mTWhMvProdDelete)
        intent.putExtra(EXT_T_WH_MV_PROD_LOT_DELETE, mTWhMvProdLotDelete)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Counts distinct products among the move's rows by (prodId, prodName, prodBarcode). For
     * example, rows A/uom1, A/uom2 and B count as 2. For OUT_PALLET only rows on the pallet in
     * palletOutParam are counted, and if palletOutParam is null only rows with a null palletId
     * match.
     */
    override val countSelectedItems: Int
        get() {
            val movedNoteType = MovedNoteCommon.movedNoteTypeFromId(mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx)
            return if (movedNoteType == MovedNoteType.OUT_PALLET) {
                mCmdGrp3Retrieve?.tWhMvProd?.filter { it.palletId == palletOutParam?.palletId }
                    ?.groupBy { toKeyGroupProd(it) }?.size ?: 0
            } else {
                mCmdGrp3Retrieve?.tWhMvProd?.groupBy { toKeyGroupProd(it) }?.size ?: 0
            }
        }

    /**
     * A null row gives a key of three nulls, so all such rows fall into one group.
     */
    private fun toKeyGroupProd(model: CmdGrp3Model.Response.TWhMvProd?): KeyGroupProd = KeyGroupProd(model?.prodId, model?.prodName, model?.prodBarcode)

    /**
     * Being a data class gives it value equals and hashCode, which groupBy needs for grouping by
     * key.
     */
    data class KeyGroupProd(val prodId: Int?, val prodName: String?, val prodBarcode: String?)

    /**
     * Creates the adapter from the current lists. The click handler picks the entry screen when no
     * matching existing row needs a detail list, and the detail list screen otherwise.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val palletTypIdx = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx
        val movedNoteType = MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)
        return TWhMvProdIdLookupAdapter(mLookupTWhMvProdProdId,
            mCmdGrp3Retrieve, palletTypIdx,
            palletOutParam?.palletId, palletOutParam?.locationId).apply {
            setOnItemClickListener { _, item ->
                val isMultiToId = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiToLocationFlag == "Y"
                val isMultiFromId = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiFromLocationFlag == "Y"
                val isMultiPallet = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiPalletFlag == "Y"
                // No already selected product needs the detail list: enter a new detail directly
                if (mCmdGrp3Retrieve?.tWhMvProd?.any { mTWhMvProd ->
                        mTWhMvProd.prodId == item?.prodId && mTWhMvProd.prodBarcode == item?.prodBarcode &&  mTWhMvProd.uomId == item?.uomId &&
                                (when (movedNoteType) {
                            // For PROD, an existing row with the same product, barcode and uom
                            // needs the detail list if either side allows multiple locations or
                            // the row has a lot type.
                            MovedNoteType.PROD -> isMultiFromId || isMultiToId || mTWhMvProd.lotTypIdx != null
                            // For OUT_PALLET, the row must also be on the same pallet and
                            // from-location as palletOutParam, with multiple destinations allowed;
                            // a lot type alone is also enough.
                            MovedNoteType.OUT_PALLET -> (mTWhMvProd.palletId == palletOutParam?.palletId && mTWhMvProd.fromLocationId == palletOutParam?.locationId && isMultiToId) || mTWhMvProd.lotTypIdx != null
                            // Reduces to multi-from or multi-pallet or lot type; for example, both
                            // flags false and no lot type gives false, which leads to the entry
                            // screen.
                            MovedNoteType.IN_PALLET -> (isMultiFromId && isMultiPallet) || (isMultiFromId && !isMultiPallet)|| (!isMultiFromId && isMultiPallet)  || mTWhMvProd.lotTypIdx != null
                            else -> (isMultiFromId && isMultiToId) || mTWhMvProd.lotTypIdx != null
                        })
                    } != true) {
                    // Prefills fields that are fixed by the header; it stays null when none of the
                    // following cases apply, for example OUT_PALLET with multiple destinations.
                    var cmdWhMvDetailParam: MovedNoteCommon.WhMvProdDetailItem? = null
                    // With a single destination, the header's to-location is fixed for the new
                    // row.
                    if (!isMultiToId) {
                        cmdWhMvDetailParam = MovedNoteCommon.WhMvProdDetailItem()
                        cmdWhMvDetailParam.toLocationId = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.toLocationId
                        cmdWhMvDetailParam.toLocationIdXShow = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.toLocationIdXShow
                    }
                    // The header's from-location is prefilled only for PROD and IN_PALLET moves
                    // with a single source.
                    if ((movedNoteType == MovedNoteType.PROD || movedNoteType == MovedNoteType.IN_PALLET) && !isMultiFromId) {
                        if (cmdWhMvDetailParam == null) cmdWhMvDetailParam = MovedNoteCommon.WhMvProdDetailItem()
                        cmdWhMvDetailParam.fromLocationId = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.fromLocationId
                        cmdWhMvDetailParam.fromLocationIdXShow = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.fromLocationIdXShow
                    }
                    // The header's pallet is prefilled only for IN_PALLET moves with a single
                    // pallet.
                    if (movedNoteType == MovedNoteType.IN_PALLET && !isMultiPallet) {
                        if (cmdWhMvDetailParam == null) cmdWhMvDetailParam = MovedNoteCommon.WhMvProdDetailItem()
                        cmdWhMvDetailParam.palletId = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletId
                        cmdWhMvDetailParam.palletIdXShow = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletIdXShow
                    }
                    // Sends the working state to the entry screen; its result comes back through
                    // onActivityResult under REQ_MOVED_NOTE_PROD_DETAIL_INPUT.
                    start(MovedNoteProdDetailInputActivity.newInstance(this@TWhMvProdProdIdLookupActivity,
                        pageId,
                        item, cmdWhMvDetailParam,
                        mCmdGrp3Retrieve,
                        mTWhMvProdDelete, mTWhMvProdLotDelete, palletOutParam), this@TWhMvProdProdIdLookupActivity, REQ_MOVED_NOTE_PROD_DETAIL_INPUT)
                } else {
                    // Opens the detail list for a product that already has matching rows; its
                    // result comes back under REQ_MOVED_NOTE_PROD_DETAIL.
                    start(MovedNoteProdDetailActivity.newInstance(this@TWhMvProdProdIdLookupActivity,
                        pageId,
                        item,
                        mCmdGrp3Retrieve,
                        mTWhMvProdDelete, mTWhMvProdLotDelete, palletOutParam), this@TWhMvProdProdIdLookupActivity, REQ_MOVED_NOTE_PROD_DETAIL)
                }
            }
        }
    }

    /**
     * Updates the existing adapter in place with the same values the adapter getter passes to its
     * constructor, so the two must stay in step.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        val palletTypIdx = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx
        if (adapter is TWhMvProdIdLookupAdapter) {
            adapter.data = mLookupTWhMvProdProdId
            adapter.dataSelected = mCmdGrp3Retrieve
            adapter.palletTypIdx = palletTypIdx
            adapter.palletId = palletOutParam?.palletId
            adapter.fromLocationId = palletOutParam?.locationId
        }
    }

    /**
     * Seeds the request by converting the page's cmdGrp1 to JSON and parsing it as the lookup
     * request, which carries over fields whose names match. A parse failure gives an empty
     * request. The four move sections are then overwritten from the launch extra, and they become
     * null when that extra is absent.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val cmdGrp1: CmdGrp1Model.Response? = page?.cmdGrp1
        val cmdGrp1Json = gsonCreate().toJson(cmdGrp1)
        var request = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTWhMvProdProdIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }
        request = request ?: LookupTWhMvProdProdIdModel.Request()
        tWhMv.apply {
            request.tWhMv = this?.tWhMv
            request.tWhMvPallet = this?.tWhMvPallet
            request.tWhMvProd = this?.tWhMvProd
            request.tWhMvProdLot = this?.tWhMvProdLot
        }
        // A scroll load widens the window by 20 only when the previous call did not fail and more
        // rows remain; a fresh load clears the last-page mark and shows the refresh indicator.
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize = paging.currentPageSize + 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If the request has no filter, neither the search text nor the page size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        // objId from the launch intent is passed to the API object.
        MovedNoteApi(objId = objId).lookupTWhMvProdProdId(this, request, object : ApiAlertActivityListener<Array<LookupTWhMvProdProdIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTWhMvProdProdIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // The list is replaced rather than appended, because pagingTo is a running total
                // and each call asks for every row up to it.
                mLookupTWhMvProdProdId.apply {
                    clear()
                    data?.toCollection(this)
                }
                // Fewer rows than requested marks the last page; for example, pagingTo 40 with 35
                // rows returned is the last page, while exactly 40 rows is not.
                paging.isLastPage = paging.currentPageSize > mLookupTWhMvProdProdId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * The empty view shows whenever the current lookup result has no rows.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTWhMvProdProdId.isEmpty()
    }

}
