/*
 * Shows a searchable, paged list of ListingCfmTypDao.Response entries fetched through ConsignApi
 * and lets the user toggle any number of them, handing the chosen list back to the caller as the
 * activity result. The base lookup class drives the flow: initial loads the preselection from the
 * intent and calls onPost, each successful response refills mData, and item clicks edit
 * mDataSelected before setOrNotifyAdapter redraws. Both lists survive recreation through the saved
 * Bundle.
 */
package brivitia.consign.lookuplisting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.consign.R
import brivitia.consign.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.consignapi.api.ConsignApi
import brivitia.consignapi.dao.ListingCfmTypDao

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {

    private var mData = arrayListOf<ListingCfmTypDao.Response>()
    private var mDataSelected = arrayListOf<ListingCfmTypDao.Response>()

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        // Passing null stores a null extra, which getDataSelected turns into an empty selection;
        // the result comes back under the same key.
        fun newInstance(context: Context, dataSelected: ArrayList<ListingCfmTypDao.Response>? = null): Intent {
            return Intent().apply {
                setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
            }
        }
    }

    private fun getDataSelected(): ArrayList<ListingCfmTypDao.Response> {
        return intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: arrayListOf()
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        return ListCfmTypLookupAdapter(mData, mDataSelected).apply {
            // Selection is matched by cfmTyp rather than object identity, so an entry that came
            // from the intent or Bundle still toggles off when the equal-typed fetched item is
            // clicked.
            setOnItemClickListener { _, item ->
                val find = mDataSelected.find { it.cfmTyp == item?.cfmTyp }
                if (find != null) {
                    mDataSelected.remove(find)
                } else {
                    item?.run { mDataSelected.add(this) }
                }
                setOrNotifyAdapter()
            }
        }
    }

    override val countSelectedItems: Int
        get() {
        return mDataSelected.size
    }

    override val tagApi: String
        get() {
        return TAG_API_LOOKUP_LISTING_LIST_CFM_TYP
    }

    override val toolbarTitle: String
        get() {
        return getString(R.string.status)
    }

    override fun initial() {
        super.initial()
        // Runs before the first onPost so the first rendered page already shows the caller's
        // checks.
        mDataSelected = getDataSelected()
        onPost()
    }

    /**
     * Re-points the existing adapter at the current lists, needed because restore and initial
     * replace mData and mDataSelected with new list objects.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        // Returns the whole selection under the input key, so a caller can pass it straight back
        // into newInstance later.
        setResult(RESULT_OK, Intent().putExtra(EXT_DATA_SELECTED, mDataSelected))
        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val mRequest = ListingCfmTypDao.Request()

        // A scroll load grows the requested size by 20 instead of moving an offset: after pagingTo
        // 20 with a full reply, the next scroll asks for 40 rows. Growth needs isError to be
        // exactly false, so a retry keeps the same size.
        isScrollLoad?.run { paging.isScrollLoad = isScrollLoad }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        } else {
            // A refresh or search keeps the current size but clears isLastPage so scrolling can
            // load more again.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        mRequest.filter?.search = searchText
        mRequest.filter?.pagingTo = paging.currentPageSize

        ConsignApi().lookupListingCfmTyp(
            this, mRequest, object : ApiAlertActivityListener<Array<ListingCfmTypDao.Response>>(this, tagApi) {
                override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<ListingCfmTypDao.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                ) {
                    // Cleared and refilled in place so an adapter holding this same list reference
                    // sees the new rows.
                    mData.clear()
                    data?.toCollection(mData)
                    // Asking for 40 and getting 35 marks the last page; getting exactly 40 leaves
                    // more to load.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key yields an empty list; both lists are set before super so the base restore
        // sees them.
        mData = savedInstanceState?.run {
            if (get(SS_DATA) != null) {
                getParcelableArrayList(SS_DATA)
            } else null
        } ?: arrayListOf()

        mDataSelected = savedInstanceState?.run {
            if (get(SS_DATA_SELECTED) != null) {
                getParcelableArrayList(SS_DATA_SELECTED)
            } else null
        } ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    /**
     * The empty view depends only on fetched data, not on the selection.
     */
    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }

}
