/*
 * Shows a paged, searchable list of pallets for a moved note and hands the pallet the user
 * confirms back to the calling screen. initial copies the launch extras into the m-fields and
 * calls onPost, which builds a lookup request from the page's cmdGrp1 and the passed tWhMv, then
 * refills the list and adapter when the API answers. Tapping a row stores it as the selection and
 * opens MovedNotePalletInputActivity for a result. Only RESULT_OK from that screen leads through
 * bindDataDetailInput to setDataResult, which returns the selection, to-location, cmdGrp3 data and
 * delete list, then finishes.
 */
package brivitia.movednote.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.movednote.MovedNotePalletInputActivity
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvPalletPalletIdLookupAdapter
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletToLocationIdModel

class TWhMvPalletPalletIdLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
        const val EXT_T_WH_MV_PALLET = "EXT_T_WH_MV_PALLET"
        const val EXT_T_WH_MV_PALLET_DELETE = "EXT_T_WH_MV_PALLET_DELETE"
        const val EXT_T_WH_MV_PALLET_TO_LOCATION_ID = "EXT_T_WH_MV_PALLET_TO_LOCATION_ID"

        /**
         * Builds the launch intent under the keys that the getters below read back; objId is
         * written with putInt and read with getIntOrNull.
         */
        fun newInstance(
            context: Context,
            pageId: String?,
            tWhMv: LookupTWhMvPalletPalletIdModel.Request? = null,
            cmdGrp1: CmdGrp1Model.Response?,
            cmdGrp3Retrieve: CmdGrp3Model.Response?,
            tWhMvPalletDelete: ArrayList<CommandModel.Request.TWhMvPalletDelete>?,
            objId: Int? = null
        ): Intent =
            Intent().apply {
                setClass(context, TWhMvPalletPalletIdLookupActivity::class.java)
                putExtra(EXT_T_WH_MV, tWhMv)
                putExtra(EXT_PAGE_ID, pageId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1)
                putExtra(EXT_CMD_GRP_3_RETRIEVE, cmdGrp3Retrieve)
                putExtra(EXT_T_WH_MV_PALLET_DELETE, tWhMvPalletDelete)
                putInt(EXT_OBJ_ID, objId)
            }
    }

    /**
     * Holds the current lookup rows; responses clear and refill this same list in place, so the
     * adapter built from it sees the new rows.
     */
    private var mLookupTWhMvPalletPalletId: ArrayList<LookupTWhMvPalletPalletIdModel.Response> =
        ArrayList()
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Pallets queued for deletion, passed to the pallet input screen and back to the caller; it
     * can become null when a result or restored state has no such extra.
     */
    private var mTWhMvPalletDelete: ArrayList<CommandModel.Request.TWhMvPalletDelete>? = ArrayList()
    /**
     * Set on row tap before the input screen opens, so it is included in the result sent back
     * later.
     */
    private var mTWhMvPalletSelected: LookupTWhMvPalletPalletIdModel.Response? = null
    private var mTWhMvPalletToLocationId: LookupTWhMvPalletToLocationIdModel.Response? = null

    /**
     * Takes the input screen's returned values, replacing the stored cmdGrp3 data and delete list,
     * then returns at once.
     */
    private fun bindDataDetailInput(data: Intent?) {
        mTWhMvPalletToLocationId =
            data?.getParcelableExtra("EXT_T_WH_MV_PALLET_TO_LOCATION")
        mCmdGrp3Retrieve = data?.getParcelableExtra("EXT_CMD_GRP_3_RETRIEVE")
        mTWhMvPalletDelete =
            if (data?.extras?.get("EXT_T_WH_MV_PALLET_DELETE") != null) {
                data.getParcelableArrayListExtra("EXT_T_WH_MV_PALLET_DELETE")
                    ?: ArrayList()
            } else null

        // Returning here means the lookup closes as soon as one pallet is confirmed on the input
        // screen.
        setDataResult()
    }

    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private val cmdGrp3Retrieve: CmdGrp3Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)

    private val objId: Int?
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private val page: MovedNoteSingleton.MovedNotePage?
        get() = MovedNoteSingleton.getInstance().getPage(pageId)

    private val pageId: String?
        get() = intent?.getStringExtra(EXT_PAGE_ID)

    private val tWhMv: LookupTWhMvPalletPalletIdModel.Request?
        get() = intent?.getParcelableExtra(EXT_T_WH_MV)

    /**
     * Never yields null: a missing intent or an absent extra both give an empty list.
     */
    private val tWhMvPalletDelete: ArrayList<CommandModel.Request.TWhMvPalletDelete>
        get() = (
            intent?.let {
                if (it.extras?.get(EXT_T_WH_MV_PALLET_DELETE) != null) {
                    it.getParcelableArrayListExtra<CommandModel.Request.TWhMvPalletDelete>(EXT_T_WH_MV_PALLET_DELETE)
                        ?: ArrayList()
                } else null
            } ?: ArrayList()
        )

    /**
     * Puts the selection, to-location, cmdGrp3 data and delete list into the result under the
     * companion keys, then closes the screen.
     */
    private fun setDataResult() {
        val intent = Intent().apply {
            putExtra(EXT_T_WH_MV_PALLET, mTWhMvPalletSelected)
            putExtra(EXT_T_WH_MV_PALLET_TO_LOCATION_ID, mTWhMvPalletToLocationId)
            putExtra(EXT_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
            putExtra(EXT_T_WH_MV_PALLET_DELETE, mTWhMvPalletDelete)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * A new adapter is built on each read, using the current rows and cmdGrp3 data.
     */
    override val adapter: RecyclerView.Adapter<*> get() =
        TWhMvPalletPalletIdLookupAdapter(
            mLookupTWhMvPalletPalletId,
            mCmdGrp3Retrieve,
            cmdGrp1?.xMVar?.xUseLocationFlag == "Y"
        ).apply {
            // Records the tapped row before starting the input screen, so setDataResult can return
            // it once that screen reports RESULT_OK.
            setOnItemClickListener { _, it ->
                mTWhMvPalletSelected = it

                MovedNotePalletInputActivity.newInstance(
                    context = this@TWhMvPalletPalletIdLookupActivity,
                    pageId = pageId,
                    lookupTWhMvPalletPalletId = it,
                    cmdGrp1Response = cmdGrp1,
                    cmdGrp3RetrieveResponse = mCmdGrp3Retrieve,
                    delTWhMvPallet = mTWhMvPalletDelete
                ).start(this@TWhMvPalletPalletIdLookupActivity, REQ_MOVED_NOTE_PALLET_INPUT)
            }
        }

    override val tagApi: String get() = TAG_API_T_WH_MV_PALLET_ID_LOOKUP

    override val toolbarTitle: String get() = getString(R.string.add_pallet)

    override fun initial() {
        super.initial()
        // Copied before onPost so the first request and the adapter already see the launch values.
        mCmdGrp3Retrieve = cmdGrp3Retrieve
        mTWhMvPalletDelete = tWhMvPalletDelete

        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TWhMvPalletPalletIdLookupAdapter) {
            adapter.data = mLookupTWhMvPalletPalletId
            adapter.dataSelected = mCmdGrp3Retrieve
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(resultCode) {
            Activity.RESULT_OK -> {
                when(requestCode) {
                    REQ_MOVED_NOTE_PALLET_INPUT -> {
                        bindDataDetailInput(data)
                    }
                }
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Serialises the page's cmdGrp1 to JSON and parses it as a lookup request, so fields with
        // matching names carry over; a null page gives JSON null, which Gson parses to null, and
        // that or a parse error falls back to an empty Request.
        val request = gsonCreate().toJson(page?.cmdGrp1).let {
            try {
                gsonCreate().fromJson(
                    it,
                    LookupTWhMvPalletPalletIdModel.Request::class.java
                )
            } catch (e : Exception) { null }
        } ?: LookupTWhMvPalletPalletIdModel.Request()

        val tWhMv = tWhMv

        // Only these four parts of the passed tWhMv are copied; with no tWhMv extra they are all
        // set to null.
        request.tWhMv = tWhMv?.tWhMv
        request.tWhMvPallet = tWhMv?.tWhMvPallet
        request.tWhMvProd = tWhMv?.tWhMvProd
        request.tWhMvProdLot = tWhMv?.tWhMvProdLot

        // A null argument keeps the paging mode already set.
        isScrollLoad?.let { paging.isScrollLoad = it }

        if (paging.isScrollLoad) {
            if (isError == false) {
                // Each successful scroll load widens the window by 20, for example from 20 to 40
                // rows; a failed or last-page load keeps it as it is.
                if (!paging.isLastPage) paging.currentPageSize += 20
            }
        } else {
            // A fresh load clears the last-page mark and shows the swipe spinner.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // Search text and row count are sent only when the request has a filter; without one they
        // are left out.
        request.filter?.apply {
            search = searchText
            pagingTo = paging.currentPageSize
        }

        MovedNoteApi(objId = objId).lookupTWhMvPalletPalletId(
            context = this,
            request = request,
            listener = object : ApiAlertActivityListener<Array<LookupTWhMvPalletPalletIdModel.Response>>(
                activity = this,
                tag = tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTWhMvPalletPalletIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Replaces the whole list instead of appending, since each call asks for every
                    // row up to pagingTo.
                    mLookupTWhMvPalletPalletId.clear()
                    data?.let { mLookupTWhMvPalletPalletId.addAll(it) }

                    // Fewer rows than asked means no more exist: a window of 40 that returns 35
                    // rows sets the last-page mark, while 40 rows leaves it clear.
                    paging.isLastPage = paging.currentPageSize > mLookupTWhMvPalletPalletId.size
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            }
        )
    }

    /**
     * The fields are filled before the super call, so the saved rows and selection are in place
     * when the base restore runs.
     */
    @Suppress("DEPRECATION")
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mLookupTWhMvPalletPalletId = (if (savedInstanceState?.get(SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID) != null) savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID) else null) ?: ArrayList()
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable(SS_CMD_GRP_3_RETRIEVE)
        mTWhMvPalletDelete = if (savedInstanceState?.get(SS_T_WH_MV_PALLET_DELETE) != null) savedInstanceState.getParcelableArrayList(SS_T_WH_MV_PALLET_DELETE) else null
        mTWhMvPalletSelected = savedInstanceState?.getParcelable(SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID_SELECTED)
        mTWhMvPalletToLocationId = savedInstanceState?.getParcelable(SS_T_WH_MV_PALLET_TO_LOCATION_ID)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID, mLookupTWhMvPalletPalletId)
        outState.putParcelable(SS_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
        // A null delete list is saved as null, and restore then reads it back as null.
        outState.putParcelableArrayList(SS_T_WH_MV_PALLET_DELETE, mTWhMvPalletDelete)
        outState.putParcelable(SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID_SELECTED, mTWhMvPalletSelected)
        outState.putParcelable(SS_T_WH_MV_PALLET_TO_LOCATION_ID, mTWhMvPalletToLocationId)
    }

    /**
     * Reports true when there are no rows to show.
     */
    override fun showHideViewEmpty(): Boolean = mLookupTWhMvPalletPalletId.isEmpty()
}

/**
 * Intent keys shared by newInstance and the getters, plus instance-state keys used by save and
 * restore.
 */
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID = "SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_T_WH_MV_PALLET_DELETE = "SS_T_WH_MV_PALLET_DELETE"
private const val SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID_SELECTED =
    "SS_LOOKUP_T_WH_MV_PALLET_PALLET_ID_SELECTED"
private const val SS_T_WH_MV_PALLET_TO_LOCATION_ID = "SS_T_WH_MV_PALLET_TO_LOCATION_ID"
private const val TAG_API_T_WH_MV_PALLET_ID_LOOKUP = "TAG_API_T_WH_MV_PALLET_ID_LOOKUP"
/**
 * Request code for the pallet input screen; onActivityResult acts only on this code together with
 * RESULT_OK.
 */
private const val REQ_MOVED_NOTE_PALLET_INPUT = 0
