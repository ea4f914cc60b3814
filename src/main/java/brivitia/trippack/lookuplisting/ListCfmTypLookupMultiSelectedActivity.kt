/*
 * Lookup screen for picking several entries identified by cfmTyp. It loads
 * ListingCfmTypDao.Response rows from the API and shows them through a ListCfmTypLookupAdapter,
 * and a tap toggles an entry in the selection list. Callers start it through newInstance with any
 * earlier selection; initial copies that selection and starts the first load. The loaded rows and
 * the selection survive recreation through the saved-state bundle. The selected-items button
 * returns the selection under EXT_DATA_SELECTED with RESULT_OK and finishes the screen.
 */
package brivitia.trippack.lookuplisting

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
import brivitia.trippack.R
import brivitia.trippack.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.trippackapi.api.TripPackApi
import brivitia.trippackapi.dao.ListingCfmTypDao

/**
 * Bundle key for the loaded rows; the next key holds the current selection.
 */
private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {

    companion object {
        /**
         * Extra key used both for the incoming selection and for the result sent back to the
         * caller.
         */
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        /**
         * @param dataSelected
         * @return Intent create Intent to run ListCfmTypLookupMultiSelectedActivity
         * @Description Create Intent for ListCfmTypLookupMultiSelectedActivity
         */
        fun newInstance(
            context: Context,
            dataSelected: ArrayList<ListingCfmTypDao.Response>? = null
        ): Intent {

            // When dataSelected is null, the extra holds null, and the dataSelected getter then
            // falls back to an empty list.
            val intent = Intent()
            intent.setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
            intent.putExtra(EXT_DATA_SELECTED, dataSelected)
            return intent
        }
    }

    /**
     * Rows from the latest successful load, shared by reference with the adapter.
     */
    private var mData = ArrayList<ListingCfmTypDao.Response>()
    /**
     * Entries the user picked, matched by cfmTyp and returned to the caller on confirm.
     */
    private var mDataSelected = ArrayList<ListingCfmTypDao.Response>()

    private val dataSelected: ArrayList<ListingCfmTypDao.Response>
        get() {
            // Reads the extra again on each access; an absent extra gives a new empty list.
            return intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()
        }

    override fun initial() {
        super.initial()

        // Seeds the selection from the caller before the first load, so the adapter receives it
        // with the first rows.
        mDataSelected = dataSelected
        onPost()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Fills both lists before the base call; a null bundle or a missing key gives an empty
        // list.
        mData =
            if (savedInstanceState != null && savedInstanceState.get(SS_DATA) != null) savedInstanceState.getParcelableArrayList<ListingCfmTypDao.Response>(
                SS_DATA
            ) ?: ArrayList() else ArrayList()
        mDataSelected =
            if (savedInstanceState != null && savedInstanceState.get(SS_DATA_SELECTED) != null) savedInstanceState.getParcelableArrayList<ListingCfmTypDao.Response>(
                SS_DATA_SELECTED
            ) ?: ArrayList() else ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    /**
     * @param isScrollLoad
     * @param isError
     * @Description Set initial data for adapter
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingCfmTypDao.Request()

        // A null isScrollLoad keeps the current paging mode.
        isScrollLoad?.let { paging.isScrollLoad = it }

        if (paging.isScrollLoad) {
            // Only an explicit isError of false grows the size, and only while more pages remain:
            // for example, 20 becomes 40, which is then sent as pagingTo.
            if (isError == false && !paging.isLastPage) paging.currentPageSize = paging.currentPageSize + 20
        } else {
            // A fresh load clears the last-page flag and shows the refresh spinner but keeps
            // currentPageSize.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // If filter is null, neither the search text nor the page size is set on the request.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        TripPackApi().lookupListingCfmTyp(this, request, object :
            ApiAlertActivityListener<Array<ListingCfmTypDao.Response>>(this, tagApi) {

            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<ListingCfmTypDao.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // Each response replaces the list instead of adding to it.
                mData.clear()

                data?.toCollection(mData)
                // Fewer rows than requested marks the last page: a request for 40 that returns 35
                // sets isLastPage, while exactly 40 leaves it false, so one more scroll load is
                // allowed.
                paging.isLastPage = paging.currentPageSize > mData.size
                // Resets scroll mode, so a later call with a null isScrollLoad is treated as a
                // fresh load.
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * @return mDataSelected.size: count item selected
     */
    override val countSelectedItems: Int get() {
        // Counts the selection, not the loaded rows.
        return mDataSelected.size
    }

    /**
     * @return Adapter
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        // Builds a new adapter on each access, over the same two lists.
        val adapter = ListCfmTypLookupAdapter(mData, mDataSelected)
        // A tap toggles the entry: an entry with the same cfmTyp is removed, otherwise the tapped
        // item is added.
        adapter.setOnItemClickListener { _, item ->
            val itemSelected: ListingCfmTypDao.Response? =
                mDataSelected.firstOrNull { it.cfmTyp == item?.cfmTyp }

            if (itemSelected != null) mDataSelected.remove(itemSelected)
            else item?.let { mDataSelected.add(it) }
            setOrNotifyAdapter()
        }
        return adapter
    }

    /**
     * @param adapter
     * @Description Set data and selected data on adapter
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Only a ListCfmTypLookupAdapter gets the lists; any other adapter is left unchanged.
        if (adapter is ListCfmTypLookupAdapter) {
            adapter.data = mData
            adapter.dataSelected = mDataSelected
        }
    }

    /**
     * @Description Set perform data for button click selected item
     */
    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        val data = Intent()
        // Uses the same key that brought the selection in, so the caller can pass the result
        // straight back to newInstance.
        data.putExtra(EXT_DATA_SELECTED, mDataSelected)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * @return String title
     */
    override val toolbarTitle: String get() {
        return getString(R.string.status)
    }

    /**
     * @return true if show imvEmpty else false
     * @Description Check Data == empty to show or hide imvEmpty
     */
    override fun showHideViewEmpty(): Boolean {

        // The empty view depends only on the loaded rows, not on the selection.
        return mData.isEmpty()
    }

    /**
     * @return tagApi
     */
    override val tagApi: String get() {
        return TAG_API_LOOKUP_LISTING_LIST_CFM_TYP
    }
}
