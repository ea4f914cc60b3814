/*
 * Multi-select lookup screen for CfmTyp records. It loads a paged, searchable list from the
 * count-compare API, lets the user toggle items, and returns the selection as the activity result.
 * The loaded page and the selection are kept in mData and mDataSelected. The adapter getter,
 * notifyAdapter, the API callback and the save/restore pair all share these two lists. initial
 * first takes the preselection from the launching intent and then starts the first load through
 * onPost.
 */
package brivitia.countcompare.lookuplisting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.countcompare.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.countcompareapi.api.CountCompareApi
import brivitia.countcompareapi.dao.ListingCfmTypDao.Request
import brivitia.countcompareapi.dao.ListingCfmTypDao.Response

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP =
        "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity :
        BaseLookupMultiSelectedActivity() {
    override val toolbarTitle: String
        get() = getString(brivitia.countcompare.R.string.status)

    /**
     * Reads the preselected items passed in by newInstance and falls back to an empty list when
     * the intent or the extra is absent.
     */
    private val dataSelected: java.util.ArrayList<Response>
        get() = intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()

    private var mData: java.util.ArrayList<Response> = ArrayList()
    private var mDataSelected: java.util.ArrayList<Response> = ArrayList()
    override val tagApi: String
        get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    override val adapter: RecyclerView.Adapter<*> get() {
        return ListCfmTypLookupAdapter(mData, mDataSelected).apply {
            // Toggles by matching cfmTyp, not by object identity. An item whose cfmTyp is already
            // selected is removed, and otherwise the clicked item is added. A null clicked item
            // with no match adds nothing.
            setOnItemClickListener { _, data ->
                val currDataSelected = mDataSelected.find { it.cfmTyp == data?.cfmTyp }

                currDataSelected?.run {
                    mDataSelected.remove(this)
                } ?: data?.run {
                    mDataSelected.add(this)
                }

                setOrNotifyAdapter()
            }
        }
    }

    override val countSelectedItems: Int
        get() = mDataSelected.size

    override fun initial() {
        super.initial()
        // The selection is set before the first load, so the list shown afterwards already marks
        // the preselected items.
        mDataSelected = dataSelected
        onPost()
    }

    /**
     * Reuses the existing adapter by swapping in the current lists instead of building a new one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.run {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        // Returns the whole current selection under EXT_DATA_SELECTED, the same key callers use to
        // pass a preselection in.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected)
        })
        finish()
    }

    override fun onPost(
        isScrollLoad: Boolean?,
        isError: Boolean?
    ) {
        val request = Request()

        isScrollLoad?.run {
            paging.isScrollLoad = this
        }

        when {
            paging.isScrollLoad -> {
                if (isError == false && !paging.isLastPage) {
                    // Grows the request only when the last call did not fail and more pages
                    // remain. For example, a size of 20 becomes 40, and the whole list up to 40 is
                    // requested again.
                    paging.currentPageSize += 20
                }
            }
            else -> {
                // A fresh load, as opposed to a scroll load, clears the last-page flag and shows
                // the refresh indicator.
                paging.isLastPage = false
                setSwipeRefresh(true)
            }
        }

        request.run {
            // When filter is null, neither the search text nor the page size is sent.
            filter?.search = searchText
            filter?.pagingTo = paging.currentPageSize
        }

        CountCompareApi().lookupListingCfmTyp(
                this,
                request,
                object : ApiAlertActivityListener<Array<Response>>(
                        this,
                        tagApi
                ) {
                    override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: Array<Response>?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Replaces the list rather than appending to it, since each request asks
                        // for every item up to pagingTo.
                        mData.run {
                            clear()
                            data?.toCollection(this)
                        }

                        paging.run {
                            // Fewer results than requested means the end was reached. For example,
                            // asking for 40 and getting 35 sets lastPage.
                            lastPage = paging.currentPageSize > mData.size
                            scrollLoad = false
                        }

                        setOrNotifyAdapter()
                    }
                }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Each list is restored only when its key is present and otherwise falls back to an empty
        // list.
        mData = savedInstanceState?.run {
            if (get(SS_DATA) != null) {
                getParcelableArrayList<Response>(SS_DATA)
            } else {
                null
            }
        } ?: ArrayList()

        mDataSelected = savedInstanceState?.run {
            if (get(SS_DATA_SELECTED) != null) {
                getParcelableArrayList<Response>(SS_DATA_SELECTED)
            } else {
                null
            }
        } ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    /**
     * The empty view depends on the loaded list, not on the selection.
     */
    override fun showHideViewEmpty() = mData.isEmpty()

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        // Builds the launch Intent. A null dataSelected stores a null extra, which the
        // dataSelected getter reads back as an empty list.
        fun newInstance(
                context: Context,
                dataSelected: java.util.ArrayList<Response?>? = null
        ): Intent =
                Intent().also {
                    it.setClass(
                            context,
                            ListCfmTypLookupMultiSelectedActivity::class.java
                    )
                    it.putExtra(
                            EXT_DATA_SELECTED,
                            dataSelected
                    )
                }
    }
}
