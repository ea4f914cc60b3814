/*
 * An activity for choosing several LookupListingCfmTypModel.Response entries from a list fetched
 * through TripPlanCompareApi. The starting selection arrives in the EXT_DATA_SELECTED extra, and
 * adapter clicks toggle entries in mDataSelected by cfmTyp. The selected-items button returns that
 * list under the same key with RESULT_OK. onPost grows the requested page size for each scroll
 * load and replaces the whole list with each response. Both lists survive state saves.
 */
package brivitia.tripplancompare.lookuplisting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.tripplancompare.R
import brivitia.tripplancompare.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.tripplancompareapi.TripPlanCompareApi
import brivitia.tripplancompareapi.lookup.LookupListingCfmTypModel

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {

    private var mData = arrayListOf<LookupListingCfmTypModel.Response>()
    /**
     * Entries are compared by cfmTyp, not by identity, when toggling.
     */
    private var mDataSelected: ArrayList<LookupListingCfmTypModel.Response>? = arrayListOf()

    private val dataSelected: ArrayList<LookupListingCfmTypModel.Response>?
        get() {
            // A missing extra gives an empty list, so the selection starts non-null.
            return intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: arrayListOf()
        }

    override val tagApi: String
        get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    override val adapter: RecyclerView.Adapter<*>
        get() {
            // Each read builds a fresh adapter bound to the current lists, with a click handler
            // that edits mDataSelected in place.
            return ListCfmTypLookupAdapter(mData, mDataSelected).apply {
                setOnItemClickListener { _, item ->
                    mDataSelected?.firstOrNull {
                        it.cfmTyp == item?.cfmTyp
                    }?.also {
                        mDataSelected?.remove(it)
                    } ?: run {
                        item?.also {
                            mDataSelected?.add(it)
                        }
                    }

                    setOrNotifyAdapter()
                }
            }
        }

    override val toolbarTitle: String
        get() = getString(R.string.status)

    override val countSelectedItems: Int
        get() {
            return mDataSelected?.size ?: 0
        }

    override fun showHideViewEmpty(): Boolean {
        return mData.isNullOrEmpty()
    }

    override fun initial() {
        super.initial()

        mDataSelected = dataSelected

        // The lookup request starts only after the selection is in place, so the first render can
        // mark chosen rows.
        onPost()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Both lists are restored before super is called, so they are already set when the base
        // class restores. A missing key falls back to an empty list.
        mData = (if (savedInstanceState != null && savedInstanceState[SS_DATA] != null) {
            savedInstanceState.getParcelableArrayList(SS_DATA)
        } else {
            null
        }) ?: arrayListOf()

        mDataSelected = (if (savedInstanceState != null && savedInstanceState[SS_DATA_SELECTED] != null) {
            savedInstanceState.getParcelableArrayList(SS_DATA_SELECTED)
        } else {
            null
        }) ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    /**
     * This reuses the existing adapter by swapping in the current lists instead of building a new
     * one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupListingCfmTypModel.Request().apply {
            if (isScrollLoad != null) {
                paging.isScrollLoad = isScrollLoad
            }

            // Worked example: with currentPageSize 20, a scroll load with isError false that is
            // not on the last page asks for 40. If isError is null or true, the size stays the
            // same, so the same range is requested again.
            if (paging.isScrollLoad) {
                if(isError == false) {
                    if (!paging.isLastPage) {
                        paging.currentPageSize += 20
                    }
                }
            } else {
                // A non-scroll load clears the last-page flag and shows the refresh indicator. It
                // keeps the page size.
                paging.isLastPage = false

                setSwipeRefresh(true)
            }

            // If filter is null, neither the search text nor the page size is sent.
            filter?.search = searchText
            filter?.pagingTo = paging.currentPageSize
        }

        TripPlanCompareApi().lookupListingCfmTyp(this, request, object: ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupListingCfmTypModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // The response replaces mData entirely rather than being appended.
                mData.clear()
                data?.also {
                    mData.addAll(data)
                }

                // Worked example: asking for 40 and receiving 35 marks the last page. Receiving
                // exactly 40 does not.
                paging.isLastPage = paging.currentPageSize > mData.size
                paging.isScrollLoad = false

                setOrNotifyAdapter()
            }
        })
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        Intent().apply {
            // The result uses the same key as the input extra, so a caller can pass it straight
            // back into newInstance.
            putExtra(EXT_DATA_SELECTED, mDataSelected)

        }.also {
            setResult(Activity.RESULT_OK, it)

            finish()
        }
    }

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        fun newInstance(context: Context, dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null) = Intent().apply {
            setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)

            putExtra(EXT_DATA_SELECTED, dataSelected)
        }
    }
}
