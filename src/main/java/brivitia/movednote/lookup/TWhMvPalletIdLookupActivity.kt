/*
 * Shows a searchable, paged list of pallets for a warehouse move, fetched from the moved-note
 * service, and returns the tapped pallet to the caller. Callers build the launching intent with
 * newInstance, and the getters below read those extras back on each access. initial starts the
 * first onPost. Each successful response refills the shared list, updates the paging state and
 * refreshes the adapter, which gets that same list plus the current pallet id and location flag.
 * The list survives activity recreation through the saved-state bundle.
 */
package brivitia.movednote.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import kotlin.collections.toCollection
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvPalletIdLookupAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvPalletIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val EXT_T_WH_MV = "EXT_T_WH_MV"

private const val SS_LOOKUP_T_WH_MV_PALLET_ID = "SS_LOOKUP_T_WH_MV_PALLET_ID"

private const val TAG_API_T_WH_MV_PALLET_ID_LOOKUP = "TAG_API_T_WH_MV_PALLET_ID_LOOKUP"

class TWhMvPalletIdLookupActivity : BaseLookupActivity() {

    private var mLookupTWhMvPalletId =
        arrayListOf<LookupTWhMvPalletIdModel.Response>()

    /**
     * These getters re-read the launching intent every time they are used and yield null when an
     * extra was never put.
     */
    private val cmdGrp1 get() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
    private val id get() = intent?.getIntOrNull(EXT_PALLET_ID)
    private val objId get() = intent?.getIntOrNull(EXT_OBJ_ID)
    private val tWhMv get() = intent?.getParcelableExtra<LookupTWhMvPalletIdModel.Request>(EXT_T_WH_MV)

    override val tagApi: String
        get() = TAG_API_T_WH_MV_PALLET_ID_LOOKUP

    override val toolbarTitle: String
        get() = getString(R.string.add_pallet)

    override fun initial() {
        super.initial()
        onPost()
    }

    // region adapter methods
    override val adapter: RecyclerView.Adapter<*> get() {
        // True only when xUseLocationFlag is exactly "Y"; a null cmdGrp1, a null xMVar or any
        // other value gives false.
        val isUseLocationFlag = cmdGrp1?.xMVar?.xUseLocationFlag == "Y"

        return TWhMvPalletIdLookupAdapter(mLookupTWhMvPalletId, id, isUseLocationFlag).apply {
            setOnItemClickListener { _, response ->
                val data = Intent().apply {
                    // The caller reads both the pallet id and the whole response model from the
                    // result intent, under the public keys in the companion.
                    putInt(EXT_PALLET_ID, response?.palletId)
                    putExtra(EXT_PALLET_MODEL, response)
                }
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is TWhMvPalletIdLookupAdapter -> {
                adapter.setData(mLookupTWhMvPalletId)
                adapter.setPalletId(id)
                adapter.setXUseLocationFlag(cmdGrp1?.xMVar?.xUseLocationFlag == "Y")
            }
        }
    }
    // endregion adapter methods

    // region service methods
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Copy the shared command fields into a new request via JSON
        val json = gsonCreate().toJson(cmdGrp1)
        // When Gson throws or returns null (for example when cmdGrp1 is null and serialises to
        // "null"), an empty Request is used, so the move fields below are still set.
        val request = try {
            gsonCreate().fromJson(json, LookupTWhMvPalletIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvPalletIdModel.Request()
        request.tWhMv = tWhMv?.tWhMv
        request.tWhMvPallet = tWhMv?.tWhMvPallet
        request.tWhMvProd = tWhMv?.tWhMvProd
        request.tWhMvProdLot = tWhMv?.tWhMvProdLot

        isScrollLoad?.let { paging.isScrollLoad = it }
        // Paging grows the requested size rather than asking for the next page. A scroll load with
        // no error that is not on the last page raises pagingTo by 20, say from 20 to 40. The
        // service then returns all 40 rows again. A non-scroll call clears isLastPage and shows
        // the refresh spinner.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // If request.filter is null, neither the search text nor the paging limit is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        val service = MovedNoteApi(null, objId)
        service.lookupTWhMvPalletId(
            this,
            request,
            object : ApiAlertActivityListener<Array<LookupTWhMvPalletIdModel.Response>>(this, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTWhMvPalletIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?) {
                    // The response holds every row up to pagingTo, so the list is replaced rather
                    // than appended to, which avoids duplicates.
                    mLookupTWhMvPalletId.clear()
                    data?.toCollection(mLookupTWhMvPalletId)

                    // Fewer rows than requested marks the end. For example, 35 rows for pagingTo
                    // 40 gives true, while exactly 40 gives false, so another scroll may load
                    // more.
                    paging.isLastPage = paging.currentPageSize > mLookupTWhMvPalletId.size
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            })
    }
    // endregion service methods

    // region other methods
    override fun showHideViewEmpty(): Boolean {
        // A true result tells the base class to show its empty view.
        return mLookupTWhMvPalletId.isNullOrEmpty()
    }
    // endregion other methods

    // region save state methods
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The list is assigned before super runs, so it is already in place while the base class
        // restores its own state.
        mLookupTWhMvPalletId = savedInstanceState?.getParcelableArrayList<LookupTWhMvPalletIdModel.Response>(SS_LOOKUP_T_WH_MV_PALLET_ID) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_PALLET_ID, mLookupTWhMvPalletId)
    }
    // endregion save state methods

    companion object {
        const val EXT_PALLET_ID = "EXT_PALLET_ID"
        const val EXT_PALLET_MODEL = "EXT_PALLET_MODEL"
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvPalletIdModel.Request? = null,
            palletId: Int? = null,
            objId: Int? = null): Intent {
            return Intent().apply {
                setClass(context, TWhMvPalletIdLookupActivity::class.java)
                putInt(EXT_PALLET_ID, palletId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_T_WH_MV, tWhMv)
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }
}
