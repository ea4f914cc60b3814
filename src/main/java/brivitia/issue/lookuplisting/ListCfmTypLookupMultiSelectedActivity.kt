/*
 * Shows a searchable, paged list of Response items fetched through IssueApi and lets the user tick
 * several of them, then hands the ticked ones back to the caller. The caller's earlier selection
 * arrives as an intent extra. initial reads it and calls onPost, whose success callback refills
 * mData and refreshes the adapter. mData and mDataSelected are the same lists the
 * ListCfmTypLookupAdapter reads, and both are kept across instance state save and restore.
 */
package brivitia.issue.lookuplisting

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
import brivitia.issue.R
import brivitia.issue.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookuplisting.LookupListingCfmTypModel.Request
import brivitia.issueapi.lookuplisting.LookupListingCfmTypModel.Response

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {

    companion object {
        /**
         * Extra key used both for the incoming earlier selection and for the selection returned
         * with RESULT_OK.
         */
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        /**
         * @param dataSelected: default value null
         * */
        fun newInstance(
            context: Context,
            dataSelected: ArrayList<Response>? = null
        ): Intent =
            Intent().apply {
                setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                // A null list leaves the extra null, and getDataSelected turns that into an empty
                // list.
                putExtra(EXT_DATA_SELECTED, dataSelected)
            }
    }

    /**
     * Rows currently listed. Each successful fetch clears and refills this list, so it holds every
     * row up to the current page size rather than only the newest page.
     */
    private var mData: ArrayList<Response> = ArrayList()
    /**
     * Rows the user has ticked. They are matched against listed rows by cfmTyp, not by object
     * identity.
     */
    private var mDataSelected: ArrayList<Response> = ArrayList()

    override val toolbarTitle: String get() = getString(R.string.status)

    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    override fun initial() {
        super.initial()
        // The selection is read before the first fetch so that returned rows already show as
        // ticked.
        mDataSelected = getDataSelected()
        onPost()
    }

    private fun getDataSelected(): ArrayList<Response> =
        this.intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: arrayListOf()

    override val countSelectedItems: Int get() = mDataSelected.size

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        Intent().let {
            it.putExtra(EXT_DATA_SELECTED, mDataSelected)
            setResult(Activity.RESULT_OK, it)
        }
        finish()
    }

    override fun showHideViewEmpty(): Boolean = mData.isEmpty()

    override val adapter: RecyclerView.Adapter<*> get() =
        ListCfmTypLookupAdapter(mData, mDataSelected).apply {
            // Toggles by cfmTyp: a selected entry with the same cfmTyp is removed, otherwise the
            // tapped item is added, and a null item changes nothing. remove returns a Boolean,
            // never null, so the add branch runs only when no match was found.
            setOnItemClickListener { _, item ->
                mDataSelected.firstOrNull { it.cfmTyp == item?.cfmTyp }?.let {
                    mDataSelected.remove(it)
                } ?: item?.let { mDataSelected.add(it) }
                setOrNotifyAdapter()
            }
        }

    /**
     * Points an existing adapter at the current lists, which are new instances after a restore.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        //set request
        val request = Request().apply {

            //scroll load
            isScrollLoad?.let {
                paging.isScrollLoad = it
            }
            // A scroll load widens the request window by 20 rows, but only after a call without
            // error and while more rows remain. A refresh keeps the size, clears the last-page
            // flag and shows the refresh spinner.
            if (paging.isScrollLoad) {
                if (isError == false && !paging.isLastPage) {
                    paging.currentPageSize += 20
                }
            } else {
                paging.isLastPage = false
                setSwipeRefresh(true)
            }

            // pagingTo carries the whole window size, so each call fetches every row from the
            // start up to it.
            filter?.search = searchText
            filter?.pagingTo = paging.currentPageSize
        }

        //api
        IssueApi().lookupListingCfmTyp(this,
            request, object : ApiAlertActivityListener<Array<Response>>(
                this,
                TAG_API_LOOKUP_LISTING_LIST_CFM_TYP
            ) {

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    //set data
                    mData.clear()
                    // The list is replaced rather than appended to, since each call returns the
                    // whole window, and null data leaves it empty. The last-page test then
                    // compares the window with the row count: a window of 40 that returns 35 rows
                    // marks the last page, so later scroll loads stop widening it.
                    data?.toCollection(mData)

                    //paging
                    paging.isLastPage = paging.currentPageSize > mData.size
                    // Reset so that a later onPost with no explicit flag is handled as a refresh.
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Both lists are assigned before super runs, and a missing key gives an empty list.
        mData = (if (savedInstanceState?.get(SS_DATA) != null)
            savedInstanceState.getParcelableArrayList(SS_DATA) else null)
            ?: ArrayList()
        mDataSelected = (if (savedInstanceState?.get(SS_DATA_SELECTED) != null)
            savedInstanceState.getParcelableArrayList(SS_DATA_SELECTED) else null)
            ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

}
