/*
 * Lets the user tick several confirmation types fetched from ShipmentConfirmApi and hands the
 * whole selection back at once. The caller's existing picks arrive through EXT_DATA_SELECTED, are
 * copied into mDataSelected in initial, and are then toggled by taps matched on cfmTyp. Loading
 * follows the same onPost flow as the single-choice screen: search text and a page size growing by
 * 20 go out, and each reply replaces mData. Rows and selection are both kept in the bundle across
 * recreation, and onButtonClickSelectedItems returns mDataSelected with RESULT_OK.
 */
package brivitia.shipmentconfirm.lookuplisting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirm.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookuplisting.LookupListingCfmTypModel

/**
 * Bundle key for the ticked rows, stored beside SS_DATA for the loaded ones.
 */
internal const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {

    /**
     * Reads the launch extra on each access; an absent extra yields a new empty list.
     */
    private val dataSelected: ArrayList<LookupListingCfmTypModel.Response>  get() {
        return (intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: arrayListOf() )
    }

    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    override val toolbarTitle: String get() = getString(R.string.status)

    private var mData = arrayListOf<LookupListingCfmTypModel.Response>()

    /**
     * The working selection; the ?. calls below skip their work if it is ever null.
     */
    private var mDataSelected: ArrayList<LookupListingCfmTypModel.Response>? = arrayListOf()

    override val countSelectedItems: Int
        get() = mDataSelected?.size ?: 0

    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        return ListCfmTypLookupAdapter(mData, mDataSelected).apply {
            setOnItemClickListener { _: View, item: LookupListingCfmTypModel.Response? ->
                val find = mDataSelected?.firstOrNull{ item?.cfmTyp == it.cfmTyp}

                // Toggles by cfmTyp, not identity: with [A, B] ticked, tapping B removes it giving
                // [A], and tapping C then gives [A, C]. A null item is neither added nor removed.
                if (find != null)
                    mDataSelected?.remove(find)
                else
                    item?.apply {
                        mDataSelected?.add(this)
                    }

                setOrNotifyAdapter()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.apply {
            data = mData
            // Hands over the same list the click handler edits, so later toggles act on what the
            // adapter holds.
            dataSelected = mDataSelected
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Each list falls back to empty when the bundle, its key or the stored list is missing.
        mData = if (savedInstanceState != null && savedInstanceState[SS_DATA] != null)
                savedInstanceState.getParcelableArrayList<LookupListingCfmTypModel.Response>(SS_DATA).let{
                    if (it != null) {
                        return@let it
                    }
                    else {
                        arrayListOf()
                    }
                }
        else
            arrayListOf()

        mDataSelected =  if (savedInstanceState != null && savedInstanceState[SS_DATA_SELECTED] != null)
                            savedInstanceState.getParcelableArrayList<LookupListingCfmTypModel.Response>(SS_DATA_SELECTED).let {
                                return@let if (it != null ) {
                                    it
                                } else {
                                    arrayListOf()
                                }
                            }
                        else
                            arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupListingCfmTypModel.Request()

        isScrollLoad?.also { paging.isScrollLoad = it }
        // Scroll loads grow pagingTo by 20 only on an explicit false isError while more rows may
        // exist; other calls keep the current size and show the refresh spinner.
        if (paging.isScrollLoad) {
            if (isError == false) {
                if (!paging.isLastPage) paging.currentPageSize += 20  //set page size for next
            }
        }
        else {
            paging.isLastPage = false
            setSwipeRefresh(true) //show loading
        }
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        ShipmentConfirmApi().lookupListingCfmTyp(this, request,
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupListingCfmTypModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mData.clear()
                    data?.toCollection(mData)
                    // Last page once the reply is shorter than pagingTo, for example 20 asked and
                    // 12 returned.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false //reset for next page
                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        setResult(Activity.RESULT_OK, Intent().apply {
            // The selection goes back as it stands, an empty list when nothing is ticked.
            putExtra(EXT_DATA_SELECTED, mDataSelected)
        })
        finish()
    }

    companion object {

        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        fun newInstance(context: Context, dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null) =
            Intent().apply {
                setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
            }
    }

    override fun initial() {
        super.initial()
        // Loads the caller's picks before the first fetch, so the first rows shown are matched
        // against them.
        mDataSelected = dataSelected
        onPost()
    }
}
