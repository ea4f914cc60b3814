/*
 * Lets the user toggle several confirmation types in a searchable, pageable list and returns the
 * chosen set. newInstance passes any earlier selection. initial copies that selection into
 * mDataSelected before the first request. onPost fetches rows and replaces mData on success.
 * Tapping a row adds or removes it from the selection by cfmTyp, and the confirm button returns
 * the whole selection under EXT_DATA_SELECTED. Both lists are kept across saved instance state.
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
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.stockcount.R
import brivitia.stockcount.lookup.adapter.ListCfmTypLookupAdapter
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.lookup.LookupListingCfmTypModel

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {

    /**
     * mData holds the loaded rows; mDataSelected holds the selection, matched by cfmTyp rather
     * than identity, so it can keep entries that are not in mData.
     */
    private var mData: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()
    private var mDataSelected: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()

    companion object {

        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null
        ): Intent {
            val i = Intent()
            i.setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
            i.putExtra(EXT_DATA_SELECTED, dataSelected) // parcelableArrayList
            return i
        }

        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        private const val SS_DATA = "SS_DATA"

        private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

        private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"
    }

    private fun getDataSelected(): java.util.ArrayList<LookupListingCfmTypModel.Response> {
        // With no extra, the selection starts empty.
        return intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: arrayListOf()
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        return ListCfmTypLookupAdapter(mData, mDataSelected).apply {
            setOnItemClickListener { _, item ->
                // update data
                val v = mDataSelected.find {
                    it.cfmTyp == item?.cfmTyp
                }
                if (v != null) {
                    mDataSelected.remove(v)
                } else {
                    item?.let {
                        mDataSelected.add(it)
                    }
                }
                // Redraws the adapter so the toggled row's checked state changes.
                setOrNotifyAdapter()
            }
        }
    }

    /**
     * Size of the selection, including entries not in the current rows.
     */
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
        // Set before the first request so the rows come back showing the caller's earlier choices.
        mDataSelected = getDataSelected()
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        val i = Intent()
        // The whole selection is returned, also entries the current search hides.
        i.putExtra(EXT_DATA_SELECTED, mDataSelected)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request starts empty each time; only search text and page size are set.
        val request = LookupListingCfmTypModel.Request()
        isScrollLoad?.let { paging.isScrollLoad = it }
        // Same paging rule as the assortment lookup: +20 per successful scroll load until the last
        // page, while a refresh resets the last-page flag.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        // do api
        StockCountApi().lookupListingCfmTyp(
            this,
            request,
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(
                this, tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupListingCfmTypModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mData.clear()
                    data?.toCollection(mData)
                    // A shortfall marks the last page, e.g. 60 asked for and 47 received.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Each list is restored on its own, and a missing one becomes empty; super runs only after
        // both are set.
        savedInstanceState?.takeIf {
            !(it.get(SS_DATA) == null)
        }?.getParcelableArrayList<LookupListingCfmTypModel.Response>(
            SS_DATA
        )?.run {
            mData = this
        } ?: run {
            mData = ArrayList()
        }
        savedInstanceState?.takeIf {
            !(it.get(SS_DATA_SELECTED) == null)
        }?.getParcelableArrayList<LookupListingCfmTypModel.Response>(
            SS_DATA_SELECTED
        )?.run {
            mDataSelected = this
            super.onRestoreInstanceState(savedInstanceState) // in the end
        } ?: run {
            mDataSelected = ArrayList()
            super.onRestoreInstanceState(savedInstanceState) // in the end
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    override fun showHideViewEmpty(): Boolean {
        // The empty view depends only on the loaded rows, so it can show while selections exist.
        return mData.isEmpty()
    }
}
