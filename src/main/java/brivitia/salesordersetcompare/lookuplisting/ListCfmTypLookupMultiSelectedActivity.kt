/*
 * Multi-select lookup screen for statuses: it loads status rows from the API into mData, lets the
 * user toggle rows into mDataSelected, and returns that selection to the caller under
 * EXT_DATA_SELECTED. The starting selection comes from the launching intent, both lists survive
 * recreation through the saved state bundle, and notifyAdapter pushes whichever list objects are
 * current into the adapter.
 */
package brivitia.salesordersetcompare.lookuplisting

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
import brivitia.salesorderapi.salesordersetcompare.SalesOrderSetCompareApi
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupListingCfmTypModel
import brivitia.salesordersetcompare.R
import brivitia.salesordersetcompare.lookuplisting.adapter.ListCfmTypLookupAdapter

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {
    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        /**
         * Builds the launch intent carrying the caller's current selection, which initial() reads
         * back as the starting mDataSelected.
         */
        fun newInstance(context: Context, dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null) = Intent().apply {
            setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
            putExtra(EXT_DATA_SELECTED, dataSelected)
        }
    }

    private var mData = ArrayList<LookupListingCfmTypModel.Response>()
        private set

    private var mDataSelected = ArrayList<LookupListingCfmTypModel.Response>()
        private set

    private fun getDataSelected(): ArrayList<LookupListingCfmTypModel.Response> = intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()

    public override val adapter: RecyclerView.Adapter<*>
        get() = ListCfmTypLookupAdapter(mData, mDataSelected).apply {
            // Row taps toggle selection by status code rather than by object identity, so a
            // preselected entry from the intent is matched and removed even though it is a
            // different object; a null row is ignored.
            setOnItemClickListener { _, response ->
                val fndVal = mDataSelected.find { it.cfmTyp == response?.cfmTyp }
                if (fndVal != null) {
                    mDataSelected.remove(fndVal)
                } else {
                    if (response != null)
                        mDataSelected.add(response)
                }
                setOrNotifyAdapter()
            }
        }

    public override val countSelectedItems: Int
        get() = mDataSelected.size

    public override val tagApi: String
        get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    public override val toolbarTitle: String
        get() = getString(R.string.status)

    override fun initial() {
        super.initial()
        mDataSelected = getDataSelected()
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Needed because initial and onRestoreInstanceState replace mData and mDataSelected with
        // new lists, which an existing adapter would otherwise not see.
        if (adapter is ListCfmTypLookupAdapter) {
            adapter.data = mData
            adapter.dataSelected = mDataSelected
        }
    }

    public override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        // The filter fragment's bindDataListCfmTyp reads this list under the same key.
        setResult(Activity.RESULT_OK, Intent().apply { putExtra(EXT_DATA_SELECTED, mDataSelected) })
        finish()
    }

    public override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Each load asks for everything up to pagingTo and replaces mData with the reply. A scroll
        // load grows the requested size by 20 only when isError is false and the last page hasn't
        // been reached; a fresh load keeps the size, clears the last-page flag and shows the
        // refresh spinner.
        val request = LookupListingCfmTypModel.Request()
        if (isScrollLoad != null)
            paging.isScrollLoad = isScrollLoad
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
        SalesOrderSetCompareApi().lookupListingCfmTyp(this, request, object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mData.clear()
                data?.toCollection(mData)
                // Fewer rows than requested marks the end: asking for 40 and getting 35 sets the
                // last-page flag, while getting 40 does not.
                paging.isLastPage = paging.currentPageSize > mData.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key or an unreadable list gives an empty list, so neither field is null after
        // restore.
        mData = (if (savedInstanceState?.get(SS_DATA) != null) savedInstanceState.getParcelableArrayList<LookupListingCfmTypModel.Response>(SS_DATA) else null) ?: ArrayList()
        mDataSelected = (if (savedInstanceState?.get(SS_DATA_SELECTED) != null) savedInstanceState.getParcelableArrayList<LookupListingCfmTypModel.Response>(SS_DATA_SELECTED) else null) ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    public override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }
}
