/*
 * Shows a searchable, paged lookup list of LookupListingCfmTypModel.Response entries and lets the
 * user tick several of them, then returns the ticked ones as the activity result. Callers build
 * the launch Intent with newInstance and can pass earlier picks; initial() reads those into
 * mDataSelected and then calls onPost. onPost requests rows from MovedNoteApi and replaces mData
 * with the response. A row tap adds or removes that row's cfmTyp in mDataSelected and refreshes
 * the adapter. Both lists are kept in the saved state across recreation.
 */
package brivitia.movednote.lookuplisting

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
import brivitia.movednote.R
import brivitia.movednote.lookuplisting.adapter.MovedNoteCfmTypLookupAdapter
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupListingCfmTypModel

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {
    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        fun newInstance(context: Context, dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null): Intent {
            return Intent().apply {
                setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected as Serializable?)
            }
        }
    }

    private var mData = arrayListOf<LookupListingCfmTypModel.Response>()
    private var mDataSelected = arrayListOf<LookupListingCfmTypModel.Response>()

    override val tagApi: String get() {
        return "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"
    }

    override val toolbarTitle: String get() {
        return getString(R.string.status)
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = MovedNoteCfmTypLookupAdapter(mData, mDataSelected)
        // Selection is matched on cfmTyp, not on object identity, so an entry that came through
        // the Intent or saved state still matches the listed row with the same cfmTyp; a tap
        // removes that entry if present, otherwise adds the item.
        adapter.setOnItemClickListener { _, item ->
            mDataSelected.find { it.cfmTyp == item?.cfmTyp }?.let {
                mDataSelected.remove(it)
            } ?: run {
                item?.let {
                    mDataSelected.add(it)
                }
            }
            setOrNotifyAdapter()
        }
        return adapter
    }

    override val countSelectedItems: Int get() {
        return mDataSelected.size
    }

    override fun initial() {
        super.initial()
        // Selection is loaded before the first request so that rows already picked show as checked
        // when the first response is drawn.
        mDataSelected = getDataSelected()
        onPost()
    }

    /**
     * The activity reassigns mData and mDataSelected in initial and in onRestoreInstanceState, so
     * the adapter is pointed at the current list objects on each notify.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? MovedNoteCfmTypLookupAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected as Serializable)
        })
        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupListingCfmTypModel.Request()
        isScrollLoad?.let { paging.isScrollLoad = it }
        // A scroll load grows the requested size by 20 only after a call that did not fail and
        // while more rows may exist. Any other call resets isLastPage and shows the refresh
        // spinner.
        if (paging.isScrollLoad) {
            isError?.let {
                if (!it && !paging.isLastPage) {
                    paging.currentPageSize += 20
                }
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = searchText
        // pagingTo asks for every row up to the current size, not just the next page, so each
        // response replaces the whole list.
        request.filter?.pagingTo = paging.currentPageSize
        MovedNoteApi().lookupListingCfmTyp(this, request, object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupListingCfmTypModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // The list is cleared and refilled from the response; a null array leaves it
                // empty.
                mData.clear()
                data?.toCollection(mData)
                // Fewer rows than requested means the end was reached. For example, asking for 40
                // and getting 35 sets isLastPage to true.
                paging.isLastPage = paging.currentPageSize > mData.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    private fun getDataSelected(): ArrayList<LookupListingCfmTypModel.Response> {
        return intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: arrayListOf()
    }

    /**
     * Both lists are rebuilt from the bundle before the base class restores. A missing key or null
     * bundle gives an empty list.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Initial Data
        mData = if (savedInstanceState?.get("SS_DATA") != null) {
            savedInstanceState.getParcelableArrayList("SS_DATA") ?: arrayListOf()
        } else {
            arrayListOf()
        }
        // Initial Data Selected
        mDataSelected = if (savedInstanceState?.get("SS_DATA_SELECTED") != null) {
            savedInstanceState.getParcelableArrayList("SS_DATA_SELECTED") ?: arrayListOf()
        } else {
            arrayListOf()
        }

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Save Data
        outState.putParcelableArrayList("SS_DATA", mData)
        // Save Data Selected
        outState.putParcelableArrayList("SS_DATA_SELECTED", mDataSelected)
    }

    /**
     * The empty view depends on the loaded rows only, not on the selection.
     */
    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }
}
