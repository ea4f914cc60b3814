/*
 * Shows a searchable, paged list of warehouses from the stock-count API and returns the tapped one
 * to the caller as an activity result. newInstance builds the launching intent; initial copies its
 * command group into mCmdGrp1 and starts the first onPost. Each onPost derives a request from
 * mCmdGrp1, sets search and page size, and on success replaces mLookupTChkStkWhId and refreshes
 * the adapter. The list and mCmdGrp1 are kept across recreation through the saved instance state.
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
import brivitia.stockcount.lookup.adapter.WhIdLookupAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.lookup.LookupTChkStkWhIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_LOOKUP_T_CHK_STK_WH_ID = "SS_LOOKUP_T_CHK_STK_WH_ID"
private const val TAG_API_WH_ID_LOOKUP = "TAG_API_WH_ID_LOOKUP"

class WhIdLookupActivity: BaseLookupActivity() {
    companion object {
        const val EXT_WH_ID = "EXT_WH_ID"
        const val EXT_WH_NAME = "EXT_WH_NAME"
        const val EXT_WH_CODE = "EXT_WH_CODE"
        /**
         * whId preselects a row in the adapter, and objId is passed to StockCountApi on every
         * request.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, whId: Int? = null, objId: Int? = null) =
            Intent().apply {
                setClass(context, WhIdLookupActivity::class.java)
                putExtra(EXT_WH_ID, whId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putInt(EXT_OBJ_ID, objId)
            }
    }

    /**
     * Read from the intent on every access rather than cached.
     */
    private val cmdGrp1: CmdGrp1Model.Response? get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    private val whId: Int? get() = intent?.getIntOrNull(EXT_WH_ID)
    private val objId: Int? get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Replaced wholesale on each success, so growing pagingTo refetches all rows from the start.
     */
    private var mLookupTChkStkWhId = arrayListOf<LookupTChkStkWhIdModel.Response>()

    override fun initial() {
        super.initial()

        //region EXT
        mCmdGrp1 = cmdGrp1
        //endregion
        onPost()
    }

    /**
     * Each access builds a fresh adapter; a tap sends back the warehouse id, code and name with
     * RESULT_OK and finishes, with null extras if the item is null.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = WhIdLookupAdapter(mLookupTChkStkWhId, whId).apply {
        setOnItemClickListener { _, item ->
            Intent().apply {
                putExtra(EXT_WH_ID, item?.whId)
                putExtra(EXT_WH_CODE, item?.whCode)
                putExtra(EXT_WH_NAME, item?.whName)
            }.let {
                setResult(Activity.RESULT_OK, it)
            }
            finish()
        }
    }

    /**
     * Keeps the same adapter, swapping in the current list and reapplying the preselected id.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? WhIdLookupAdapter?)?.apply {
            data = mLookupTChkStkWhId
            val selectedWhId = this@WhIdLookupActivity.whId
            whId = selectedWhId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Request fields are filled from matching names in mCmdGrp1; when mCmdGrp1 is null or
        // parsing throws, an empty Request is used instead.
        val json = gsonCreate().toJson(mCmdGrp1)
        val filter = try {
            gsonCreate().fromJson(json, LookupTChkStkWhIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTChkStkWhIdModel.Request()

        isScrollLoad?.let { paging.isScrollLoad = it }

        // A refresh clears isLastPage and shows the spinner; a scroll load adds 20 to the page
        // size, e.g. 40 becomes 60, unless the last page was reached or isError is not exactly
        // false.
        if (paging.isScrollLoad == false) {
            paging.isLastPage = false
            setSwipeRefresh(true)
        } else if (paging.isLastPage == false && isError == false) {
            paging.currentPageSize += 20
        }

        // Nothing is set when the request carries no nested filter.
        filter.filter?.search = this@WhIdLookupActivity.searchText
        filter.filter?.pagingTo = paging.currentPageSize

        StockCountApi(objId = objId).lookupTChkStkWhId(this@WhIdLookupActivity, filter, object: ApiAlertActivityListener<Array<LookupTChkStkWhIdModel.Response>>(this, this.tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTChkStkWhIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                this@WhIdLookupActivity.mLookupTChkStkWhId.clear()
                this@WhIdLookupActivity.mLookupTChkStkWhId.addAll(data.orEmpty())
                // Receiving fewer rows than requested ends paging: requesting 60 and receiving 52
                // sets isLastPage to true.
                paging.isLastPage = paging.currentPageSize > mLookupTChkStkWhId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override val toolbarTitle: String get() = getString(R.string.warehouse)

    override val tagApi: String get() = TAG_API_WH_ID_LOOKUP

    override fun showHideViewEmpty(): Boolean = mLookupTChkStkWhId.isNullOrEmpty()

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when nothing was saved, and sets both fields before the base
        // class restores.
        mLookupTChkStkWhId = if (savedInstanceState?.get(SS_LOOKUP_T_CHK_STK_WH_ID) != null) savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_CHK_STK_WH_ID) ?: arrayListOf() else arrayListOf()
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_LOOKUP_T_CHK_STK_WH_ID, mLookupTChkStkWhId)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
    }
}
