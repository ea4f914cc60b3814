/*
 * Shows the same paged, searchable cfmTyp lookup, but lets the user toggle several rows and return
 * them together. The caller passes any earlier selection through newInstance, and initial copies
 * it into mDataSelected before the first onPost. Each row tap adds or removes an entry by cfmTyp
 * and refreshes the adapter. onPost uses the same paging logic as the single-choice screen and
 * replaces mData on each success. Pressing the selected-items button returns mDataSelected with
 * RESULT_OK. Both lists are kept in instance state.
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
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipment.R
import brivitia.shipment.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.shipmentapi.ShipmentApi
import brivitia.shipmentapi.lookuplisting.LookupListingCfmTypModel

private const val SS_DATA = "SS_DATA"

/**
 * Bundle key for mDataSelected, saved alongside mData so the picks survive recreation.
 */
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

class ListCfmTypLookupMultiSelectedActivity :
        BaseLookupMultiSelectedActivity(){

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        /**
         * Passing null puts no list in the intent, and getDataSelected then falls back to an empty
         * list.
         */
        fun newInstance(context: Context, dataSelected: ArrayList<LookupListingCfmTypModel.Response>? = null): Intent{
            val intent = Intent()
            intent.setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
            intent.putExtra(EXT_DATA_SELECTED, dataSelected)
            return intent
        }
    }

    private var mData: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()
    /**
     * Current picks. It may hold objects from the intent or saved state that are not in mData, so
     * lookups compare cfmTyp.
     */
    private var mDataSelected: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()


    private fun getDataSelected(): ArrayList<LookupListingCfmTypModel.Response> = intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()

    /**
     * Number of picks reported to the base screen, read from mDataSelected.
     */
    override val countSelectedItems: Int
        get() = mDataSelected.size

    //
    // Setting.
    //

    override val toolbarTitle: String
        get() = getString(R.string.status)

    override val tagApi: String
        get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    /**
     * Every read builds a new adapter over the same mData and mDataSelected lists, so toggles made
     * here change the very list the adapter draws from.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = ListCfmTypLookupAdapter(mData, mDataSelected).also { adapter ->
        adapter.setOnItemClickListener { _, item ->
            val selectedMatch: LookupListingCfmTypModel.Response? = mDataSelected.find { selected -> selected.cfmTyp == item?.cfmTyp}
            // Toggle by cfmTyp, not by reference, because selected entries may come from the
            // intent or saved state and are not the same objects as rows in mData. The stored
            // match selectedMatch is the one removed.
            when(selectedMatch != null){
                true -> mDataSelected.remove(selectedMatch)
                else -> item?.also { mDataSelected.add(it) }
            }
            // Redraws the list so the toggled row shows its new state.
            setOrNotifyAdapter()
        }
    }

    //
    // Process.
    //

    override fun initial() {
        super.initial()
        // Seeded from the intent before onPost, so the first list already shows the caller's
        // earlier picks.
        mDataSelected = getDataSelected()
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.also {
            it.data = mData
            it.dataSelected = mDataSelected
        }
    }

    /**
     * Returns the whole selection, possibly empty, under EXT_DATA_SELECTED. That is the same key
     * newInstance uses, so a caller can pass the result straight back in next time.
     */
    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        Intent().also { intent ->
            intent.putExtra(EXT_DATA_SELECTED, mDataSelected)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Uses the same request logic as the single-choice screen. Scroll loads grow currentPageSize
     * by 20 only when isError is false and isLastPage is not set. Other calls clear isLastPage and
     * show the refresh indicator.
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
                        // Only mData is replaced and mDataSelected is left as it is, so picks no
                        // longer in the results stay selected and are still returned.
                        mData.clear()
                        data?.toCollection(mData)

                        // With pagingTo 60 and 60 rows back, isLastPage stays false and the next
                        // scroll load asks for 80. If only 52 rows came back, isLastPage would be
                        // set to true.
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
        mData = (if(savedInstanceState?.get(SS_DATA) != null)
            savedInstanceState.getParcelableArrayList(SS_DATA)
        else null) ?: ArrayList()
        // The selection is restored the same way as mData, before super, and becomes an empty list
        // when the key is absent.
        mDataSelected = (if(savedInstanceState?.get(SS_DATA_SELECTED) != null)
            savedInstanceState.getParcelableArrayList(SS_DATA_SELECTED)
        else null) ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    //
    // Orther.
    //

    override fun showHideViewEmpty(): Boolean = mData.isNullOrEmpty()

}
