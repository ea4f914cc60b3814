/*
 * Shows a single-choice list of confirmation types fetched from ShipmentConfirmApi and returns the
 * tapped entry to the caller. newInstance builds the launch Intent, optionally carrying the
 * current cfmTyp, which becomes a one-item list the adapter receives as its selection. onPost
 * sends the search text and a growing page size, and each successful reply replaces mData and
 * refreshes through setOrNotifyAdapter. A tap sets RESULT_OK with the item's cfmTyp and
 * cfmTypXShow and finishes, and the loaded rows survive recreation under SS_DATA.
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
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirm.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookuplisting.LookupListingCfmTypModel

/**
 * Tag given to the API listener; the multi-select screen in this package reuses it.
 */
internal const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

/**
 * Internal so the multi-select screen stores its rows under the same key.
 */
internal const val SS_DATA = "SS_DATA"

class ListCfmTypLookupActivity : BaseLookupActivity() {

    private val cfmTyp
        get() = intent?.getStringExtra(EXT_CFM_TYP)

    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    override val toolbarTitle: String get() = getString(R.string.status)

    private var mData = arrayListOf<LookupListingCfmTypModel.Response>()

    /**
     * Null when no cfmTyp was passed or it is empty; otherwise a one-item list whose Response has
     * only cfmTyp set.
     */
    private val selected
        get() = cfmTyp.takeIf { !it.isNullOrEmpty() }?.let {
            arrayListOf(
                LookupListingCfmTypModel.Response().apply {
                    this.cfmTyp = it
                }
            )
        }

    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        // Built anew on each read of this property; a null item puts null into both extras.
        return ListCfmTypLookupAdapter(mData, selected).apply {
            setOnItemClickListener { _: View, item: LookupListingCfmTypModel.Response? ->
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(EXT_CFM_TYP, item?.cfmTyp)
                    putExtra(EXT_CFM_TYP_X_SHOW, item?.cfmTypXShow)
                })
                finish()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.apply {
            data = mData
            dataSelected = selected
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when there is no bundle, no SS_DATA entry or a null list,
        // and sets mData before the base call.
        mData =  if (savedInstanceState != null && savedInstanceState[SS_DATA] != null)
                savedInstanceState.getParcelableArrayList<LookupListingCfmTypModel.Response>(SS_DATA).let {
                    return@let if (it != null) {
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
        if (paging.isScrollLoad) {
            // Only an explicit false grows the page; a null isError leaves the size unchanged.
            if (isError == false) {
                if (!paging.isLastPage) paging.currentPageSize += 20  //set page size for next
            }
        }
        else {
            paging.isLastPage = false
            setSwipeRefresh(true) //show loading
        }
        request.filter?.search = searchText
        // Each request asks for all rows from the start up to pagingTo, so successive scroll loads
        // ask for 20 more each time.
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
                    // A reply shorter than the request means the end was reached: asking 40 and
                    // getting 35 gives true, while getting exactly 40 keeps paging open.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false //reset for next page
                    setOrNotifyAdapter()
                }
            }
        )
    }

    companion object {
        const val EXT_CFM_TYP = "EXT_LIST_CFM_TYP"
        const val EXT_CFM_TYP_X_SHOW = "EXT_LIST_CFM_TYP_X_SHOW"

        fun newInstance(context: Context, cfmTyp: String? = null) =
            Intent().apply {
                setClass(context, ListCfmTypLookupActivity::class.java)
                putExtra(EXT_CFM_TYP, cfmTyp)
            }
    }

    override fun initial() {
        super.initial()
        onPost()
    }
}
