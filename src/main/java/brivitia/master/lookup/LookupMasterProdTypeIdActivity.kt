/*
 * Shows a searchable, paged multi-select list of product types and returns the chosen ones to the
 * caller. newInstance passes any earlier selection, initial reads it back and requests the first
 * window, and each response replaces mData and may insert an unknown row before the adapter is
 * refreshed. Clicks toggle entries in mDataSelected by prodTypId, and the confirm button sends
 * that list back with RESULT_OK.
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
import brivitia.master.lookup.adapter.LookupMasterProdTypeIdAdapter
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.LookupMasterProdTypIdModel

private const val TAG_API_LOOKUP_MASTER_PROD_TYPE = "TAG_API_LOOKUP_MASTER_PROD_TYPE"

/**
 * Bundle keys that keep the loaded rows and the selection across activity recreation.
 */
private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class LookupMasterProdTypeIdActivity : BaseLookupMultiSelectedActivity() {
    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupMasterProdTypIdModel.Response>? = null
        ): Intent {
            val intent = Intent()
            intent.setClass(context, LookupMasterProdTypeIdActivity::class.java)
            intent.putExtra(EXT_DATA_SELECTED, dataSelected as Serializable?)
            return intent
        }
    }

    private var mData = arrayListOf<LookupMasterProdTypIdModel.Response>()
    private var mDataSelected = arrayListOf<LookupMasterProdTypIdModel.Response>()

    override val toolbarTitle: String get() = getString(R.string.product_type)
    override val tagApi: String get() = TAG_API_LOOKUP_MASTER_PROD_TYPE
    override fun showHideViewEmpty() = mData.isEmpty()
    override val countSelectedItems: Int get() = mDataSelected.size
    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        val intent = Intent()
        // Sends back the live selection under the launch key, so the caller reads it with
        // EXT_DATA_SELECTED.
        intent.putExtra(EXT_DATA_SELECTED, mDataSelected as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initial() {
        super.initial()
        // The selection is set before the first load, so rows drawn from the first response
        // already reflect it.
        mDataSelected = getDataSelected()

        onPost()
    }

    private fun getDataSelected() = intent?.getParcelableArrayListExtra<LookupMasterProdTypIdModel.Response>(
        EXT_DATA_SELECTED
    ) ?: arrayListOf()

    /**
     * Each access builds a new adapter that holds the current mData and mDataSelected objects, so
     * in-place changes show once it is notified.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val lookupAdapter = LookupMasterProdTypeIdAdapter(mData, mDataSelected)
        lookupAdapter.setOnItemClickListener { _, oResponse ->
            when (val oFound = mDataSelected.firstOrNull { it.prodTypId == oResponse?.prodTypId }) {
                null -> oResponse?.let { mDataSelected.add(it) }
                else -> mDataSelected.remove(oFound)
            }

            setOrNotifyAdapter()
        }
        return lookupAdapter
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is LookupMasterProdTypeIdAdapter) {
            // The lists are reassigned because initial and onRestoreInstanceState replace the list
            // objects that an existing adapter would still point at.
            adapter.data = mData
            adapter.dataSelected = mDataSelected
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mData = savedInstanceState?.getParcelableArrayList(SS_DATA) ?: arrayListOf()
        mDataSelected = savedInstanceState?.getParcelableArrayList(SS_DATA_SELECTED) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupMasterProdTypIdModel.Request()
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }

        // A scroll load widens the window by 20 only when isError is explicitly false and more
        // rows may exist. A refresh keeps the size, clears the last-page flag and shows the
        // spinner.
        when (paging.isScrollLoad) {
            true -> {
                when (isError == false && paging.isLastPage == false) {
                    true -> paging.currentPageSize += 20
                    else -> {}
                }
            }
            else -> {
                paging.isLastPage = false
                setSwipeRefresh(true)
            }
        }

        request.filter?.search = searchText
        // pagingTo asks for every row up to the window, which is why the success handler clears
        // mData rather than appending.
        request.filter?.pagingTo = paging.currentPageSize

        LookupMasterApi().lookupMasterProdTypId(
            this, request,
            object : ApiAlertActivityListener<Array<LookupMasterProdTypIdModel.Response>>(
                this, tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupMasterProdTypIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mData.clear()
                    data?.let { mData.addAll(it) }

                    addUnknownItem(request.filter?.search)

                    // The unknown row counts toward mData.size here. With a window of 40, 35
                    // server rows plus unknown give 36, so 40 > 36 marks the last page. With 40
                    // server rows plus unknown, the size is 41 and more may follow.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }

    // Puts an "unknown" entry (id -999) first when it is not listed yet and matches the search.
    private fun addUnknownItem(search: String?) {
        var oResponse: LookupMasterProdTypIdModel.Response
        // mData has just been refilled, so a -999 entry here can only come from the response, and
        // the check stops a duplicate.
        val count = mData.count { it.prodTypId == -999 }
        val inData = count > 0
        val unknown = getString(R.string.unknown)
        // A null search becomes an empty string, which every string contains, so the row is always
        // offered when nothing is searched. Matching is case-sensitive.
        when (!inData && unknown.contains(search.orEmpty())) {
            true -> {
                oResponse = LookupMasterProdTypIdModel.Response()
                oResponse.prodTypId = -999
                oResponse.prodTypName = unknown + toolbarTitle
                mData.add(0, oResponse)
            }
            else -> {}
        }
    }
}
