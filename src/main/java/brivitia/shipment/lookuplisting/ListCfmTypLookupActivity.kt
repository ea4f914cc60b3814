/*
 * Shows a searchable, scroll-paged list of cfmTyp entries fetched through ShipmentApi and returns
 * the tapped entry to the caller as an activity result. The caller builds the launch intent with
 * newInstance and may pass the current cfmTyp, which getSelected wraps so the adapter receives it
 * as the selection. initial triggers the first onPost, and each successful response replaces mData
 * and updates the shared paging state. setOrNotifyAdapter then hands the list on, and
 * notifyAdapter copies mData and the selection into an existing ListCfmTypLookupAdapter. mData is
 * kept in instance state so the list survives recreation.
 */
package brivitia.shipment.lookuplisting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipment.R
import brivitia.shipment.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.shipmentapi.ShipmentApi
import brivitia.shipmentapi.lookuplisting.LookupListingCfmTypModel

/**
 * Bundle key under which mData is saved and restored.
 */
private const val SS_DATA = "SS_DATA"

/**
 * Returned by tagApi and handed to the API listener to label this screen's lookup request.
 */
private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupActivity :
        BaseLookupActivity(){

    companion object {
        const val EXT_CFM_TYP = "EXT_LIST_CFM_TYP"
        const val EXT_CFM_TYP_X_SHOW = "EXT_LIST_CFM_TYP_X_SHOW"

        /**
         * A null or omitted cfmTyp means no row is preselected, because getSelected then returns
         * null.
         */
        fun newInstance(context: Context, cfmTyp: String? = null): Intent{
            val intent = Intent()
            intent.setClass(context, ListCfmTypLookupActivity::class.java)
            intent.putExtra(EXT_CFM_TYP, cfmTyp)
            return intent
        }
    }

    /**
     * Rows of the latest response; after each success it holds the whole list up to the current
     * page size, not one page.
     */
    private var mData: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()


    private fun getCfmTyp(): String? = intent?.getStringExtra(EXT_CFM_TYP)

    //
    // Setting.
    //

    override val toolbarTitle: String
        get() = getString(R.string.status)

    override val tagApi: String
        get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    /**
     * Returns null when no cfmTyp was passed or it is empty. Otherwise it returns a one-element
     * list whose only filled field is cfmTyp, which stands in for the current value as the
     * adapter's selection.
     */
    private fun getSelected(): ArrayList<LookupListingCfmTypModel.Response>? {
        return when(getCfmTyp().isNullOrEmpty()){
            true -> null
            else -> {
                ArrayList<LookupListingCfmTypModel.Response>().also {
                    it.add(LookupListingCfmTypModel.Response().also { newItem ->
                        newItem.cfmTyp = getCfmTyp()
                    })
                }
            }
        }
    }

    /**
     * Because this is a getter, every read builds a new adapter over mData. Tapping a row returns
     * its cfmTyp and cfmTypXShow with RESULT_OK and closes the screen.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = ListCfmTypLookupAdapter(mData, getSelected()).also { adapter ->
        adapter.setOnItemClickListener { _, item ->
            Intent().also { intent ->
                intent.putExtra(EXT_CFM_TYP, item?.cfmTyp)
                intent.putExtra(EXT_CFM_TYP_X_SHOW, item?.cfmTypXShow)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    //
    // Process.
    //

    override fun initial() {
        super.initial()
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.also {
            it.data = mData
            it.dataSelected = getSelected()
        }
    }

    /**
     * Builds the request from paging and search state, then replaces mData from the response. For
     * example, with currentPageSize 20 and isLastPage false, a scroll load with isError false
     * raises pagingTo to 40. A null or true isError leaves it at 20, so the same size is requested
     * again.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        //
        // Request.
        //

        val request = LookupListingCfmTypModel.Request()
            .also { request ->

                //
                // Set data scroll load.
                //

                isScrollLoad?.let { paging.isScrollLoad = it }
                when(paging.isScrollLoad){
                    true -> {
                        if(isError == false && !paging.isLastPage)
                            paging.currentPageSize += 20
                    }
                    else -> {
                        // A refresh or new search clears isLastPage so scrolling can load again,
                        // but keeps currentPageSize as it was.
                        paging.isLastPage = false

                        setSwipeRefresh(true)
                    }
                }
                request.filter?.search = searchText
                request.filter?.pagingTo = paging.currentPageSize
            }

        //
        // Response.
        //

        ShipmentApi().lookupListingCfmTyp(
                context = this,
                request = request,

                listener = object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(
                        this,
                        tagApi){

                    override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: Array<LookupListingCfmTypModel.Response>?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                    ) {
                        // The list is rebuilt rather than appended, so each response is treated as
                        // the full list up to pagingTo.
                        mData.clear()
                        data?.toCollection(mData)

                        // Fewer rows than requested marks the end. Asking for 40 and getting 35
                        // sets isLastPage, which stops later scroll loads from growing the page
                        // size; getting exactly 40 leaves it false.
                        paging.isLastPage = paging.currentPageSize > mData.size
                        paging.isScrollLoad = false

                        setOrNotifyAdapter()
                    }
                }
        )
    }

    //
    // Save instance.
    //

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // mData is restored before super runs, so it is already filled when the base class
        // restores. A missing key leaves an empty list.
        mData = (if(savedInstanceState?.get(SS_DATA) != null)
            savedInstanceState.getParcelableArrayList(SS_DATA)
        else null) ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
    }

    //
    // Orther.
    //

    override fun showHideViewEmpty(): Boolean = mData.isNullOrEmpty()

}
