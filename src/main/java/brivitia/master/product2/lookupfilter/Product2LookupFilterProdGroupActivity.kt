/*
 * Shows a searchable, paged list of product groups from the server, lets the user tick several of
 * them, and returns the ticked rows to the caller. newInstance puts the current selection and the
 * product type, group and brand id filters into the Intent. initial reads the selection back and
 * loads data through onPost, whose success callback replaces mData with the server rows plus an
 * optional placeholder row. Row taps add or remove entries in mDataSelected, and the select button
 * returns that list with RESULT_OK. Both lists are saved to and restored from instance state.
 */
package brivitia.master.product2.lookupfilter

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
import brivitia.master.product2.lookupfilter.adapter.Product2LookupFilterProdGroupAdapter
import brivitia.masterapi.lookupfilter.BaseLookupFilterMasterRequest
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi

private const val TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_GROUP = "TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_GROUP"

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class Product2LookupFilterProdGroupActivity : BaseLookupMultiSelectedActivity() {

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        private const val ARG_PROD_TYPE_IDS = "ARG_PROD_TYPE_IDS"
        private const val ARG_PROD_GRP_IDS = "ARG_PROD_GRP_IDS"
        private const val ARG_BRAND_ID = "ARG_BRAND_ID"

        /**
         * Any list left null is stored as a null extra, so the matching getter returns null and
         * onPost leaves that filter unset.
         */
        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupFilterMasterProdGrpIdModel.Response>? = null,
            prodTypIds: ArrayList<Int>? = null,
            prodGrpIds: ArrayList<Int>? = null,
            brandIds: ArrayList<Int>? = null
        ): Intent {
            return Intent().apply {
                setClass(context, Product2LookupFilterProdGroupActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
                putIntegerArrayListExtra(ARG_PROD_TYPE_IDS, prodTypIds)
                putIntegerArrayListExtra(ARG_PROD_GRP_IDS, prodGrpIds)
                putIntegerArrayListExtra(ARG_BRAND_ID, brandIds)
            }
        }
    }

    var mData = ArrayList<LookupFilterMasterProdGrpIdModel.Response>()
    private var mDataSelected = ArrayList<LookupFilterMasterProdGrpIdModel.Response>()

    private fun getProdTypeIds() = intent?.getIntegerArrayListExtra(ARG_PROD_TYPE_IDS)

    private fun getProdGrpIds() = intent?.getIntegerArrayListExtra(ARG_PROD_GRP_IDS)

    private fun getBrandId() = intent?.getIntegerArrayListExtra(ARG_BRAND_ID)

    /**
     * Falls back to an empty list when the caller passed no selection, so mDataSelected is never
     * null.
     */
    private fun getDataSelected() = intent?.getParcelableArrayListExtra<LookupFilterMasterProdGrpIdModel.Response>(EXT_DATA_SELECTED) ?: ArrayList()

    /**
     * Each access builds a new adapter that shares the mData and mDataSelected lists. A tap
     * toggles by prodGrpId, not by instance, so a row counts as selected even when it arrived as a
     * different object through the Intent or saved state.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return Product2LookupFilterProdGroupAdapter(data = mData, dataSelected = mDataSelected).apply {
            setOnItemClickListener { _, response ->
                val remove = mDataSelected.firstOrNull { it.prodGrpId == response?.prodGrpId }

                if (remove != null) {
                    mDataSelected.remove(remove)
                } else {
                    response?.let { mDataSelected.add(it) }
                }

                setOrNotifyAdapter()
            }
        }
    }

    override val countSelectedItems get() = mDataSelected.size

    override val tagApi get() = TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_GROUP

    override val toolbarTitle get() = getString(brivitia.master.R.string.product_group)

    override fun initial() {
        super.initial()

        // The incoming selection replaces the empty default before the first load, so those rows
        // show as ticked.
        mDataSelected = getDataSelected()

        onPost()
    }

    /**
     * Points an existing adapter at the current list objects, which restore or initial may have
     * swapped for new ones.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? Product2LookupFilterProdGroupAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        // Uses the same key as the incoming extra, so the caller can pass this result straight
        // back into newInstance.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected)
        })
        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupFilterMasterProdGrpIdModel.Request()

        // Each scroll load asks for the whole list again with pagingTo raised by 20, for example
        // from 20 to 40, instead of fetching only the next page. The size grows only when the
        // previous call did not fail and more rows are left, so a retry after an error reuses the
        // same size.
        isScrollLoad?.let { paging.isScrollLoad = it }

        if (paging.isScrollLoad) {
            if (isError == false && paging.isLastPage.not()) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        request.apply {
            // Search text and page size are sent only when the request already has a filter
            // object.
            filter?.apply {
                search = getSearchText()
                pagingTo = paging.currentPageSize
            }

            lookupFilterRequest = BaseLookupFilterMasterRequest.LookupFilterRequest().apply {
                registerProdFlag = "Y"
                prodTypId = getProdTypeIds()?.toIntArray()
                prodGrpId = getProdGrpIds()?.toIntArray()
                brandId = getBrandId()?.toIntArray()
            }
        }

        ProdChkStkTypApi().lookupFilterProdGroup(this, request, object : ApiAlertActivityListener<Array<LookupFilterMasterProdGrpIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupFilterMasterProdGrpIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // The list is cleared because each response starts again from the first row and
                // covers everything up to pagingTo.
                mData.clear()
                data?.toCollection(mData)

                // Uses the search text that was sent, not the text currently typed, so the
                // placeholder matches the rows returned.
                addUnknownItem(request.filter?.search)

                // Only the rows returned by the server are counted, not the placeholder. Example:
                // 40 requested and 39 returned is the last page.
                paging.isLastPage = paging.currentPageSize > (data?.size ?: 0)
                paging.isScrollLoad = false

                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The lists are replaced before super runs, so anything the base class does during restore
        // reads the restored data.
        mData = savedInstanceState?.getParcelableArrayList(SS_DATA) ?: ArrayList()
        mDataSelected = savedInstanceState?.getParcelableArrayList(SS_DATA_SELECTED) ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    /**
     * The placeholder counts as data. With an empty search and no server rows, mData still holds
     * the placeholder, so the empty view stays hidden.
     */
    override fun showHideViewEmpty() = mData.isEmpty()

    fun addUnknownItem(search: String?) {
        // mData is cleared before each call, so this only blocks a second placeholder when the
        // server itself returns a row with id -999.
        val isUnknownCanAdded = mData.any { it.prodGrpId == -999 }.not()
        val unknown = getString(brivitia.master.R.string.unknown)

        // The match is case-sensitive and checks whether the unknown label contains the search
        // text. A null or empty search always matches.
        if (isUnknownCanAdded && unknown.contains(search.orEmpty())) {
            mData.add(0, LookupFilterMasterProdGrpIdModel.Response().apply {
                prodGrpId = -999
                prodGrpName = unknown.plus(toolbarTitle)
            })
        }
    }

}
