/*
 * Single-choice lookup that loads a paged list of LookupListingCfmTypModel responses from
 * PrepareReceiveCompareApi and returns the tapped item's cfmTyp and cfmTypXShow as the activity
 * result. initial starts the first onPost. Each successful response replaces mData, recomputes the
 * last-page flag and refreshes the list through setOrNotifyAdapter. The caller's current cfmTyp
 * arrives as an intent extra and is rebuilt into a one-item selection so the adapter can mark it.
 * mData is kept across recreation in the saved-state bundle.
 */
package brivitia.preparereceivecompare.lookuplisting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.preparereceivecompare.R
import brivitia.preparereceivecompare.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.preparereceivecompareapi.PrepareReceiveCompareApi
import brivitia.preparereceivecompareapi.lookuplisting.LookupListingCfmTypModel

private const val SS_DATA = "SS_DATA"
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupActivity : BaseLookupActivity() {

    private var mData: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()
    private fun getCfmTyp(): String? = intent?.getStringExtra(EXT_CFM_TYP)
    /**
     * A null or empty extra means no preselection, so this returns null. Otherwise it builds a
     * fresh one-element list that holds only cfmTyp, which lets the adapter match by cfmTyp while
     * the other fields stay unset.
     */
    private fun getSelected(): ArrayList<LookupListingCfmTypModel.Response>? {
        return if (getCfmTyp().isNullOrEmpty()) {
            null
        } else {
            ArrayList<LookupListingCfmTypModel.Response>().apply {
                this.add(LookupListingCfmTypModel.Response().apply {
                    this.cfmTyp = getCfmTyp()
                })
            }
        }
    }

    /**
     * A new adapter is built on every read. A click writes both extras and finishes with
     * RESULT_OK, so a null item sends null values back to the caller.
     */
    override val adapter: RecyclerView.Adapter<*> get() = ListCfmTypLookupAdapter(mData, getSelected()).also {
        it.setOnItemClickListener { _, item ->
            val result = Intent()
            result.putExtra(EXT_CFM_TYP, item?.cfmTyp)
            result.putExtra(EXT_CFM_TYP_X_SHOW, item?.cfmTypXShow)
            setResult(RESULT_OK, result)
            finish()
        }
    }
    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP
    override val toolbarTitle: String get() = getString(R.string.status)
    override fun initial() {
        super.initial()
        onPost()
    }
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is ListCfmTypLookupAdapter -> {
                adapter.data = mData
                adapter.dataSelected = getSelected()
            }
            else -> {}
        }
    }
    /**
     * A scroll load adds 20 to currentPageSize only when the previous call did not fail and the
     * end has not been reached. A fresh load keeps the size, clears isLastPage and shows the
     * refresh spinner. The request asks for every row up to pagingTo, so each response is the
     * whole list so far.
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
            object: ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this@ListCfmTypLookupActivity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mData.clear()
                    data?.let {
                        it.toCollection(mData)
                    }
                    // Example: with pagingTo at 40, 35 rows set isLastPage true, while exactly 40
                    // rows leave it false so one more scroll load is tried.
                    getPaging().isLastPage = getPaging().currentPageSize > mData.size
                    getPaging().isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when there is no bundle or no saved SS_DATA entry.
        mData = savedInstanceState?.let {
            if (it.get(SS_DATA) != null) {
                it.getParcelableArrayList(SS_DATA)
            } else {
                null
            }
        } ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
    }

    override fun showHideViewEmpty(): Boolean = mData.isNullOrEmpty()
    companion object {
        const val EXT_CFM_TYP = "EXT_LIST_CFM_TYP"
        const val EXT_CFM_TYP_X_SHOW = "EXT_LIST_CFM_TYP_X_SHOW"
        // cfmTyp is the caller's current choice, passed in through EXT_CFM_TYP to preselect it;
        // null leaves nothing selected.
        fun newInstance(context: Context, cfmTyp: String? = null): Intent {
            return Intent().apply {
                setClass(context, ListCfmTypLookupActivity::class.java)
                putExtra(EXT_CFM_TYP, cfmTyp)
            }
        }
    }
}
