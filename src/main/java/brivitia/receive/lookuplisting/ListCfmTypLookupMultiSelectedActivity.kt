/*
 * Shows the same paged cfmTyp list as the single-select lookup, but lets the user pick several
 * entries and return them together. The caller passes earlier picks through newInstance, and
 * initial copies them into mDataSelected before the first onPost so they appear marked from the
 * start. Taps toggle entries in mDataSelected and refresh the adapter. Only
 * onButtonClickSelectedItems sends the list back with RESULT_OK. Both mData and mDataSelected are
 * kept across recreation in the saved-state bundle.
 */
package brivitia.receive.lookuplisting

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
import brivitia.receive.R
import brivitia.receive.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookuplisting.LookupListingCfmTypModel

private val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"
private val SS_DATA = "SS_DATA"
private val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity()  {

    companion object {
        /**
         * The same key carries the preselection in and the final selection out.
         */
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        fun newInstance(context: Context, dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null) : Intent {

            return Intent().apply {
                setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
            }
        }
    }

    private var mData: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()
    /**
     * Both the adapter constructor and notifyAdapter receive this list; initial and a restore can
     * replace it with a new list, which is why notifyAdapter reassigns dataSelected.
     */
    private var mDataSelected = ArrayList<LookupListingCfmTypModel.Response>()

// * function
    override val toolbarTitle: String get() = getString(R.string.status)
    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP
    /**
     * Reports how many entries are currently picked, giving 0 when nothing is chosen.
     */
    override val countSelectedItems: Int get() = mDataSelected.size

    override val adapter: RecyclerView.Adapter<*> get() {

        return ListCfmTypLookupAdapter(mData, mDataSelected).apply {
            setOnItemClickListener { _, item ->

                // toggle selection of the clicked item
                val resp = mDataSelected.find { it.cfmTyp == item?.cfmTyp }

                if(resp != null) {
                    mDataSelected.remove(resp)
                } else {
                    // A null item is ignored, so only real rows are ever added.
                    item?.let {
                        mDataSelected.add(it)
                    }
                }

                setOrNotifyAdapter()
            }

        }
    }

    override fun initial() {
        super.initial()
        // This is loaded before onPost, so the adapter built after the first response already
        // marks the preselected entries.
        mDataSelected = getDataSelected()
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected // multi select
        }
    }

    override fun showHideViewEmpty() = mData.isNullOrEmpty()

    /**
     * Unlike the single-select screen, a tap never closes this one; only this button returns the
     * picks.
     */
    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        val intent = Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected)
        }

        setResult(Activity.RESULT_OK, intent)
        finish() // multi select
    }

    /**
     * Both lists are read back before super, and each one falls back to an empty list when the
     * bundle or its key is missing.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {

        // restore mData and mDataSelected before super
        mData = savedInstanceState?.run{ if(get(SS_DATA) != null) getParcelableArrayList(SS_DATA) else null } ?: ArrayList()
        mDataSelected =
            savedInstanceState?.run{ if(get(SS_DATA_SELECTED) != null) getParcelableArrayList(SS_DATA_SELECTED) else null } ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // save mData and mDataSelected after super
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

// * function
    private fun getDataSelected() = intent?.run{getParcelableArrayListExtra<LookupListingCfmTypModel.Response>(EXT_DATA_SELECTED)} ?: ArrayList()

    // API
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupListingCfmTypModel.Request()

        isScrollLoad?.let {
            paging.isScrollLoad = it
        }

        // The window grows by 20 only on a scroll load with isError exactly false and no last page
        // reached; a refresh instead resets isLastPage and keeps the current size.
        if(paging.isScrollLoad) {
            if(isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false // ensure

            setSwipeRefresh(true) // first load and refresh
        }

        request.filter?.search = searchText
        // The request covers all rows up to currentPageSize, so each response replaces mData;
        // picks stay in mDataSelected even when a search hides their rows.
        request.filter?.pagingTo = paging.currentPageSize

        ReceiveApi().lookupListingCfmTyp(this, request,
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupListingCfmTypModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {

                    mData.clear()
                    if (data != null) {
                        mData.addAll(data)
                    }

                    // For example, requesting 40 rows and receiving 40 leaves more to load, while
                    // receiving 12 marks the last page.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }
}
