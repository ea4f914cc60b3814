/*
 * Shows a pageable, searchable list of pallet ids for a stock-count line and returns the one the
 * user taps to the caller. newInstance packs the command group, the check-stock request, the
 * preselected pallet id and the object id as extras. initial triggers the first onPost, which
 * converts the command group into a lookup request, fills in the check-stock ids and paging, then
 * calls the API. On success the list is replaced and setOrNotifyAdapter either installs the
 * adapter built by the getter or refreshes it through notifyAdapter. The list and the command
 * group survive activity recreation through the saved-state bundle.
 */
package brivitia.stockcount.lookup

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
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.stockcount.R
import brivitia.stockcount.lookup.adapter.PalletIdLookupAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.lookup.LookupTChkStkProdPalletIdModel

class PalletIdLookupActivity : BaseLookupActivity() {
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mLookupTChkStkPalletId = ArrayList<LookupTChkStkProdPalletIdModel.Response>()

    override val toolbarTitle: String
        get() = getString(R.string.pallet)
    override val tagApi: String
        get() = TAG_API_PALLET_ID_LOOKUP
    /**
     * Each read of this getter builds a new adapter around the current list, with the preselected
     * pallet id passed in for the adapter to use.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = PalletIdLookupAdapter(mLookupTChkStkPalletId, getPalletId())
                .apply {
                    setOnItemClickListener { _, data ->
                        Intent()
                                .apply {
                                    // When data is null, both result extras are put as null.
                                    putExtra(Companion.EXT_PALLET_ID, data?.palletId)
                                    putExtra(Companion.EXT_PALLET_CODE, data?.palletCode)
                                }
                                .let {
                                    setResult(Activity.RESULT_OK, it)
                                    finish()
                                }
                    }
                }

    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    /**
     * The cast with as? leaves any other adapter type untouched, and the list reference is updated
     * because onRestoreInstanceState can assign a different list.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? PalletIdLookupAdapter)?.let {
            it.data = mLookupTChkStkPalletId
            it.palletId = getPalletId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The command group is round-tripped through JSON, so only fields whose JSON names match
        // the request model carry over; a null command group serialises to null and falls through
        // to a new Request.
        val json = gsonCreate().toJson(getCmdGrp1())
        var mModel: LookupTChkStkProdPalletIdModel.Request? = null
        try {
            mModel = gsonCreate().fromJson(json, LookupTChkStkProdPalletIdModel.Request::class.java)
        } catch (ex: Exception) {
            // an unconvertible command group falls back to an empty request below
        }
        mModel = (mModel
                ?: LookupTChkStkProdPalletIdModel.Request())
                .apply {
                    tChkStk = getTChkStk()?.tChkStk
                    tChkStkProd = getTChkStk()?.tChkStkProd
                    tChkStkProdLot = getTChkStk()?.tChkStkProdLot
                    // A null isScrollLoad keeps the paging mode from the previous call.
                    isScrollLoad?.let {
                        paging.isScrollLoad = it
                    }
                    // A scroll load grows the requested size by 20 only after a successful call
                    // that was not on the last page, e.g. 20 becomes 40; an error or a last page
                    // keeps 20.
                    if (paging.isScrollLoad) {
                        isError?.let {
                            if (!it && !paging.isLastPage) {
                                paging.currentPageSize += 20
                            }
                        }
                    } else {
                        // A non-scroll call clears the last-page flag and shows the refresh
                        // indicator.
                        paging.isLastPage = false
                        setSwipeRefresh(true)
                    }
                    // If filter is null, neither the search text nor the page size is sent.
                    filter?.search = searchText
                    filter?.pagingTo = paging.currentPageSize
                }
        StockCountApi(objId = getObjId()).lookupTChkStkProdPalletId(this, mModel, object : ApiAlertActivityListener<Array<LookupTChkStkProdPalletIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTChkStkProdPalletIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // The list is cleared instead of appended to because each request asks for every
                // row up to pagingTo.
                mLookupTChkStkPalletId.clear()
                data?.toCollection(mLookupTChkStkPalletId)
                // Fewer rows than requested marks the end: 40 requested and 35 returned gives
                // isLastPage true, while 40 returned leaves it false.
                paging.isLastPage = paging.currentPageSize > mLookupTChkStkPalletId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * Drives the empty-view state, which is on whenever the list has no rows.
     */
    override fun showHideViewEmpty(): Boolean = mLookupTChkStkPalletId.isEmpty()

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Both branches restore the command group and call super; only the list source differs,
        // with an empty list when no saved list exists.
        val mSavedLookupTChkStkPalletId = savedInstanceState?.getParcelableArrayList<LookupTChkStkProdPalletIdModel.Response>(SS_LOOKUP_T_CHK_STK_PALLET_ID)
        mSavedLookupTChkStkPalletId?.also {
            mLookupTChkStkPalletId = it
            mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
            super.onRestoreInstanceState(savedInstanceState)
        } ?: run {
            mLookupTChkStkPalletId = ArrayList()
            mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
            super.onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_CHK_STK_PALLET_ID, mLookupTChkStkPalletId)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
    }

    /**
     * These read the launching intent on every call, so they return whatever newInstance put
     * there.
     */
    private fun getCmdGrp1(): CmdGrp1Model.Response? = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    private fun getTChkStk(): LookupTChkStkProdPalletIdModel.Request? = intent?.getParcelableExtra(EXT_T_CHK_STK)
    private fun getObjId(): Int? = intent?.getIntOrNull(EXT_OBJ_ID)
    private fun getPalletId(): Int? = intent?.getIntOrNull(EXT_PALLET_ID)

    companion object {
        private const val TAG_API_PALLET_ID_LOOKUP = "TAG_API_PALLET_ID_LOOKUP"

        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        // Public because it is both the preselection extra and a key in the result intent.
        const val EXT_PALLET_ID = "EXT_PALLET_ID"
        private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"
        private const val EXT_OBJ_ID = "EXT_OBJ_ID"

        const val EXT_PALLET_CODE = "EXT_PALLET_CODE"

        private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
        private const val SS_LOOKUP_T_CHK_STK_PALLET_ID = "SS_LOOKUP_T_CHK_STK_PALLET_ID"

        // Every argument is optional; objId is stored with putInt so getObjId can read it back
        // with getIntOrNull.
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, tChkStkRequest: LookupTChkStkProdPalletIdModel.Request? = null, palletId: Int? = null, objId: Int? = null): Intent = Intent().apply {
            setClass(context, PalletIdLookupActivity::class.java)
            putExtra(EXT_PALLET_ID, palletId)
            putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            putExtra(EXT_T_CHK_STK, tChkStkRequest)
            putInt(EXT_OBJ_ID, objId)
        }
    }
}
