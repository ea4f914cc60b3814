/*
 * Shows a searchable, paged multi-select list of warehouses and returns the chosen ones to the
 * caller. newInstance passes any earlier selection, and initial restores it before requesting the
 * first window of rows. Each successful response replaces mData, updates the paging flags and
 * refreshes the adapter. Clicks toggle entries in mDataSelected by whId, and the confirm button
 * returns that list with RESULT_OK. Both lists are kept in the saved-state bundle.
 */
package brivitia.master.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.master.R
import brivitia.master.lookup.adapter.LookupMasterWhIdAdapter
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.LookupMasterWhIdModel

private const val TAG_API_LOOKUP_MASTER_WH_ID = "TAG_API_LOOKUP_MASTER_WH_ID"

private const val SS_DATA = "SS_DATA"
/**
 * Keys for the loaded rows and the selection in the saved-state bundle.
 */
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class LookupMasterWhIdActivity: BaseLookupMultiSelectedActivity() {
    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        fun newInstance(context: Context, dataSelected: ArrayList<LookupMasterWhIdModel.Response>? = null): Intent {
            val intent = Intent()
            intent.setClass(context, LookupMasterWhIdActivity::class.java)
            intent.putExtra(EXT_DATA_SELECTED, dataSelected as Serializable?)
            return intent
        }
    }

    private var mData = arrayListOf<LookupMasterWhIdModel.Response>()
    private var mDataSelected = arrayListOf<LookupMasterWhIdModel.Response>()
    override val countSelectedItems get() = mDataSelected.size
    override val tagApi get() = TAG_API_LOOKUP_MASTER_WH_ID
    override val toolbarTitle get() = getString(R.string.warehouse)
    override fun initial() {
        super.initial()
        mDataSelected = getDataSelected()

        onPost()
    }

    /**
     * A missing extra yields an empty list, so a null dataSelected from newInstance starts with
     * nothing selected.
     */
    private fun getDataSelected() = intent?.getParcelableArrayListExtra<LookupMasterWhIdModel.Response>(EXT_DATA_SELECTED) ?: arrayListOf()

    /**
     * Points an existing adapter at the current list objects, which initial and
     * onRestoreInstanceState may have replaced.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is LookupMasterWhIdAdapter) {
            adapter.data = mData
            adapter.dataSelected = mDataSelected
        }
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        val lookupAdapter = LookupMasterWhIdAdapter(mData, mDataSelected)
        lookupAdapter.setOnItemClickListener { _, oResponse ->
            when (val oFound = mDataSelected.firstOrNull { it.whId == oResponse?.whId }) {
                null -> oResponse?.let { mDataSelected.add(it) }
                else -> mDataSelected.remove(oFound)
            }

            setOrNotifyAdapter()
        }
        return lookupAdapter
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        val intent = Intent()
        // The whole selection list goes back to the caller under the same key used to launch.
        intent.putExtra(EXT_DATA_SELECTED, mDataSelected as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showHideViewEmpty() = mData.isEmpty()

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupMasterWhIdModel.Request()
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }

        when (paging.isScrollLoad) {
            // The window only grows by 20 after a call that did not fail and while the last page
            // is not reached. A refresh resets the last-page flag instead.
            true -> if (isError == false && paging.isLastPage == false) paging.currentPageSize += 20
            else -> {
                paging.isLastPage = false
                setSwipeRefresh(true)
            }
        }

        request.filter?.search = searchText
        // Each call requests every row up to the window, so the success handler replaces mData
        // rather than appending to it.
        request.filter?.pagingTo = paging.currentPageSize

        LookupMasterApi().lookupMasterWhId(this, request, object : ApiAlertActivityListener<Array<LookupMasterWhIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupMasterWhIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                mData.clear()
                data?.let { mData.addAll(it) }

                // With a window of 20, a 20-row response leaves isLastPage false because 20 > 20
                // fails. An 18-row response sets it true.
                paging.isLastPage = paging.currentPageSize > mData.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * A missing bundle or key gives an empty list, and the lists are replaced before the base
     * class restores its own state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mData = savedInstanceState?.getParcelableArrayList(SS_DATA) ?: arrayListOf()
        mDataSelected = savedInstanceState?.getParcelableArrayList(SS_DATA_SELECTED) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }
}
