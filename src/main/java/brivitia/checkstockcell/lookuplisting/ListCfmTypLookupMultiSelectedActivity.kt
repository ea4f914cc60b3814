/*
 * Shows a searchable, paged list of LookupListingCfmTypModel responses that the user can tick and
 * untick, and returns the ticked entries to the caller. Callers build the Intent with newInstance
 * and may pass entries that are already selected. initial() loads those into mDataSelected and
 * then calls onPost for the first fetch. Each successful response replaces mData, and the adapter
 * draws from both lists, matching selections by cfmTyp. Both lists survive instance-state saves,
 * and the confirm button returns mDataSelected with RESULT_OK.
 */
package brivitia.checkstockcell.lookuplisting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.checkstockcell.R
import brivitia.checkstockcell.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.checkstockcellapi.CheckStockCellApi
import brivitia.checkstockcellapi.lookup.LookupListingCfmTypModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3

private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class ListCfmTypLookupMultiSelectedActivity: BaseLookupMultiSelectedActivity() {

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        /**
         * The optional list goes under EXT_DATA_SELECTED, the same key the result Intent uses, so
         * a caller can pass a previous result back in to keep those entries ticked.
         */
        fun newInstance(context: Context, dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null): Intent {
            return Intent().apply {
                setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
            }
        }
    }

    private fun getDataSelected(): ArrayList<LookupListingCfmTypModel.Response> {
        // Falls back to an empty list when no extra was passed, so mDataSelected is never null
        // after initial().
        return intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()
    }

    private var mData: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()
    private var mDataSelected: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()

    override fun initial() {
        super.initial()
        // This must run before onPost so that the caller's ticks are in place when the first list
        // is drawn.
        mDataSelected = getDataSelected()
        onPost()
    }

    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        return ListCfmTypLookupAdapter(mData, mDataSelected).apply {
            // Selection is toggled by matching cfmTyp, not by object identity, so an entry from a
            // reloaded list still matches its stored copy. Tapping a row whose cfmTyp is already
            // selected removes the stored copy, and tapping an unselected row adds it. A null item
            // with no match changes nothing.
            setOnItemClickListener { _, item ->
                val objSelected = mDataSelected.find { it.cfmTyp == item?.cfmTyp }
                if(objSelected != null) {
                    mDataSelected.remove(objSelected)
                } else if(item != null) {
                    mDataSelected.add(item)
                }
                setOrNotifyAdapter()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if(adapter is ListCfmTypLookupAdapter) {
            // The adapter's references are reassigned here because onRestoreInstanceState can
            // replace both lists with new objects.
            adapter.data = mData
            adapter.dataSelected = mDataSelected
        }
    }

    override val tagApi: String
        get() {
        return TAG_API_LOOKUP_LISTING_LIST_CFM_TYP
    }

    override val toolbarTitle: String
        get() {
        return getString(R.string.status)
    }

    override val countSelectedItems: Int
        get() {
        return mDataSelected.size
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected)
        })
        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupListingCfmTypModel.Request()
        if(isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }
        // pagingTo asks for the total number of rows wanted, not one page. Each scroll load
        // therefore grows the total, for example from 20 to 40.
        if(paging.isScrollLoad) {
            // The size grows only when isError is explicitly false. A null or true value resends
            // the current size.
            if(isError == false) {
                if(!paging.isLastPage) {
                    paging.currentPageSize += 20
                }
            }
        } else {
            // reset paging
            paging.isLastPage = false
            // A fresh load, such as a new search or a refresh, clears the last-page flag but keeps
            // currentPageSize, and it shows the refresh indicator.
            setSwipeRefresh(true)
        }
        // set data send to server
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        // post request
        CheckStockCellApi().let {
            it.lookupListingCfmTyp(this, request, object: ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse,
                                          data: Array<LookupListingCfmTypModel.Response>?,
                                          responseAlert: BaseResponseAlert?,
                                          cmdGrp3: BaseCmdGrp3?) {
                    // The response holds the whole list up to pagingTo, so it replaces mData
                    // instead of being appended. Clearing in place keeps the list object the
                    // adapter holds.
                    mData.clear()
                    data?.toCollection(mData)

                    // set paging
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            })
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Each list is read only when its key is present. A missing bundle or key gives an empty
        // list, and both lists are set before super runs.
        mData = if(savedInstanceState?.get(SS_DATA) != null) {
            savedInstanceState.getParcelableArrayList<LookupListingCfmTypModel.Response>(SS_DATA)
        } else {
            null
        } ?: ArrayList()

        mDataSelected = if(savedInstanceState?.get(SS_DATA_SELECTED) != null) {
            savedInstanceState.getParcelableArrayList<LookupListingCfmTypModel.Response>(SS_DATA_SELECTED)
        } else {
            null
        } ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }
}
