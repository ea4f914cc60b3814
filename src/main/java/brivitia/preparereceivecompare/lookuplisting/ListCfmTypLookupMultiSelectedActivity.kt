/*
 * Multi-choice lookup over the same paged list. A tap toggles an item in mDataSelected instead of
 * closing the screen, and the confirm button returns the whole selection under EXT_DATA_SELECTED.
 * initial copies the caller's preselection from the intent before the first onPost, so the first
 * adapter already shows it. Both mData and mDataSelected are kept across recreation in the
 * saved-state bundle.
 */
package brivitia.preparereceivecompare.lookuplisting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.preparereceivecompare.R
import brivitia.preparereceivecompare.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.preparereceivecompareapi.PrepareReceiveCompareApi
import brivitia.preparereceivecompareapi.lookuplisting.LookupListingCfmTypModel

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {

    private var mData: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()
    /**
     * This is the same list the adapter receives and the one returned as the result, so changes to
     * it appear on the next notify.
     */
    private var mDataSelected: ArrayList<LookupListingCfmTypModel.Response>? = ArrayList()
    /**
     * A missing extra yields an empty list, never null.
     */
    private fun getDataSelected(): ArrayList<LookupListingCfmTypModel.Response>? =
      intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()

    override val adapter: RecyclerView.Adapter<*> get() {
        return ListCfmTypLookupAdapter(mData, mDataSelected).also {
            // Toggles by cfmTyp: a selected entry with a matching cfmTyp is removed, and otherwise
            // the tapped item itself is added. As a result, clicks never add a second entry with
            // the same cfmTyp.
            it.setOnItemClickListener { _, item ->
                val cek = mDataSelected?.firstOrNull { selected -> selected.cfmTyp == item?.cfmTyp }
                if (cek != null) {
                    mDataSelected?.remove(cek)
                } else {
                    item?.run {
                        mDataSelected?.add(this)
                    }
                }
                setOrNotifyAdapter()
            }
        }
    }
    /**
     * Zero when the selection list is null.
     */
    override val countSelectedItems: Int get() = mDataSelected?.size ?: 0
    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP
    override val toolbarTitle: String get() = getString(R.string.status)
    override fun initial() {
        super.initial()
        mDataSelected = getDataSelected()
        onPost()
    }
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is ListCfmTypLookupAdapter -> {
                adapter.data = mData
                adapter.dataSelected = mDataSelected
            }
            else -> {}
        }
    }
    /**
     * Returns the current list with RESULT_OK and closes the screen. An empty selection is sent as
     * an empty list, not as null.
     */
    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        val result = Intent()
        result.putExtra(EXT_DATA_SELECTED, mDataSelected)
        setResult(RESULT_OK, result)
        finish()
    }
    /**
     * Uses the same paging rule as the single-choice lookup. A scroll load adds 20 to pagingTo
     * unless the last call failed or reached the end, and a refresh resets isLastPage.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupListingCfmTypModel.Request()
        isScrollLoad?.let {
            getPaging().isScrollLoad = it
        }
        if (getPaging().isScrollLoad) {
            if (isError == false && !getPaging().isLastPage) {
                getPaging().currentPageSize += 20
            }
        } else {
            getPaging().isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = getSearchText()
        request.filter?.pagingTo = getPaging().currentPageSize
        PrepareReceiveCompareApi().lookupListingCfmTyp(this, request,
            object: ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this@ListCfmTypLookupMultiSelectedActivity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // Replacing mData leaves mDataSelected untouched, so selections survive a new
                    // search even when the chosen item is no longer listed.
                    mData.clear()
                    data?.let {
                        it.toCollection(mData)
                    }
                    // Example: with pagingTo at 20, 20 rows keep isLastPage false, while 12 rows
                    // set it true.
                    getPaging().isLastPage = getPaging().currentPageSize > mData.size
                    getPaging().isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mData = savedInstanceState?.let {
            if (it.get(SS_DATA) != null) {
                it.getParcelableArrayList(SS_DATA)
            } else {
                null
            }
        } ?: ArrayList()
        // A missing SS_DATA_SELECTED entry yields an empty selection rather than null.
        mDataSelected = savedInstanceState?.let {
            if (it.get(SS_DATA_SELECTED) != null) {
                it.getParcelableArrayList(SS_DATA_SELECTED)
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
    override fun showHideViewEmpty(): Boolean = mData.isNullOrEmpty()
    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        // dataSelected becomes the initial selection; null turns into an empty one through
        // getDataSelected.
        fun newInstance(context: Context, dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null): Intent {
            return Intent().apply {
                setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
            }
        }
    }
}
