/*
 * Lets the user pick several LookupListingCfmTypModel.Response items from a server list and hands
 * the picked ones back to the caller as an activity result. A caller builds the launch intent with
 * newInstance, optionally passing items already picked; initial copies them into mDataSelected and
 * starts the first onPost fetch. Each successful fetch through TripApi replaces mData with every
 * row up to paging.currentPageSize, and the adapter reads mData for rows and mDataSelected for
 * check marks. Both lists survive recreation through the saved-instance bundle, and the confirm
 * button returns mDataSelected under the same extra key used for input.
 */
package brivitia.trip.lookuplisting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.trip.R
import brivitia.trip.lookuplisting.adapter.TripCfmTypLookupAdapter
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupListingCfmTypModel

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {

    companion object {
        /**
         * Used both for the incoming preselection and for the result intent, so a caller can feed
         * a returned list straight back into newInstance.
         */
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null
        ): Intent {
            return Intent().apply {
                setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
            }
        }
    }

    /**
     * Both lists are replaced as whole objects in initial and onRestoreInstanceState, so an
     * adapter holding the old references must be refreshed through notifyAdapter.
     */
    private var mData = arrayListOf<LookupListingCfmTypModel.Response>()
    private var mDataSelected = arrayListOf<LookupListingCfmTypModel.Response>()

    /**
     * Returns a new empty list when the extra is absent, so mDataSelected never becomes null.
     */
    private fun getDataSelected(): ArrayList<LookupListingCfmTypModel.Response> {
        intent?.getParcelableArrayListExtra<LookupListingCfmTypModel.Response>(EXT_DATA_SELECTED)?.let {
            return it
        }
        return arrayListOf()
    }

    /**
     * The getter builds a new adapter each time the property is read, wired to whatever list
     * objects the fields hold at that moment.
     */
    override val adapter: RecyclerView.Adapter<*> get() =
        TripCfmTypLookupAdapter(mData, mDataSelected).apply {
            // Toggles the clicked item's selection, matched by cfmTyp
            setOnItemClickListener { _, model ->
                when (val find = mDataSelected.find { it.cfmTyp == model?.cfmTyp }) {
                    null -> model?.let { mDataSelected.add(it) }
                    else -> mDataSelected.remove(find)
                }
                setOrNotifyAdapter()
            }
        }

    override val countSelectedItems: Int get() {
        return mDataSelected.size
    }

    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    override val toolbarTitle: String get() = getString(R.string.status)

    override fun initial() {
        super.initial()

        mDataSelected = getDataSelected()

        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? TripCfmTypLookupAdapter)?.run {
            // Reassigned because mData and mDataSelected may be different list objects from the
            // ones this adapter was built with.
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        val intent = Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected)
        }

        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        LookupListingCfmTypModel.Request().also { request ->
            isScrollLoad?.let {
                paging.isScrollLoad = it
            }

            when {
                // On a scroll load the window grows by 20 only after a non-error call that did not
                // reach the end, e.g. 20 becomes 40; a fresh load keeps the current size and
                // reopens paging.
                paging.isScrollLoad -> if (isError == false && !paging.isLastPage) {
                    paging.currentPageSize += 20
                }

                else -> {
                    paging.isLastPage = false
                    setSwipeRefresh(true)
                }
            }

            request.filter?.search = searchText
            // pagingTo asks for every row from the start up to currentPageSize, which is why
            // alertSuccess clears mData instead of appending.
            request.filter?.pagingTo = paging.currentPageSize

            TripApi().lookupListingCfmTyp(
                this,
                request,
                object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(
                    this@ListCfmTypLookupMultiSelectedActivity,
                    tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupListingCfmTypModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        mData.run {
                            clear()
                            data?.let { addAll(it) }
                        }

                        // Fewer rows than requested means the end was reached: asking for 40 and
                        // getting 35 sets isLastPage, while getting exactly 40 leaves further
                        // scroll loads allowed.
                        paging.isLastPage = paging.currentPageSize > mData.size
                        paging.isScrollLoad = false

                        setOrNotifyAdapter()
                    }
                })
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key or a null bundle yields an empty list rather than null.
        mData = savedInstanceState
            ?.let { if (it[SS_DATA] != null) it.getParcelableArrayList<LookupListingCfmTypModel.Response>(SS_DATA) else null }
            ?: arrayListOf()

        mDataSelected = savedInstanceState?.let {
            if (it[SS_DATA_SELECTED] != null) it.getParcelableArrayList<LookupListingCfmTypModel.Response>(
                SS_DATA_SELECTED
            ) else null
        } ?: arrayListOf()

        // Both fields are assigned before the base class restores its own state.
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.run {
            putParcelableArrayList(SS_DATA, mData)
            putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
        }
    }

    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }
}
