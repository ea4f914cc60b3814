/*
 * Shows a searchable, paged multi-select list of product types, loaded through ProdChkStkTypApi
 * and narrowed by the type, group and brand id lists given in the launching intent. initial seeds
 * the selection from the intent and calls onPost. Each successful response replaces mData, may put
 * an unknown entry first, updates the last-page state and refreshes the adapter. Tapping a row
 * toggles it in mDataSelected. The confirm button returns that list under EXT_DATA_SELECTED and
 * finishes. Both lists are kept through saved instance state.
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
import brivitia.master.R
import brivitia.master.product2.lookupfilter.adapter.Product2LookupFilterProdTypeAdapter
import brivitia.masterapi.lookupfilter.BaseLookupFilterMasterRequest
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi

private const val TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_TYPE = "TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_TYPE"

private const val SS_DATA = "SS_DATA"

private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class Product2LookupFilterProdTypeActivity : BaseLookupMultiSelectedActivity() {

    companion object {

        /**
         * A null list is stored as a null extra, so the matching getter returns null and that
         * filter is sent as a null array.
         */
        fun newInstance(context: Context, dataSelected: ArrayList<LookupFilterMasterProdTypIdModel.Response>? = null, prodTypIds: ArrayList<Int>? = null,
            prodGrpIds: ArrayList<Int>? = null, brandIds: ArrayList<Int>? = null): Intent {
            return Intent().apply {
                setClass(context, Product2LookupFilterProdTypeActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
                putIntegerArrayListExtra(ARG_PROD_TYPE_IDS, prodTypIds)
                putIntegerArrayListExtra(ARG_PROD_GRP_IDS, prodGrpIds)
                putIntegerArrayListExtra(ARG_BRAND_ID, brandIds)
            }
        }

        /**
         * Public because the caller reads the returned selection under this same key.
         */
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        private const val ARG_PROD_TYPE_IDS = "ARG_PROD_TYPE_IDS"
        private const val ARG_PROD_GRP_IDS = "ARG_PROD_GRP_IDS"
        private const val ARG_BRAND_ID = "ARG_BRAND_ID"

    }

    /**
     * mData holds only the rows from the latest response, while mDataSelected holds the user's
     * picks independently, so selections survive a new search that no longer lists them.
     */
    private var mData = ArrayList<LookupFilterMasterProdTypIdModel.Response>()
    private var mDataSelected = ArrayList<LookupFilterMasterProdTypIdModel.Response>()

    override fun initial() {
        super.initial()
        // Seeded from the caller so types chosen earlier appear selected when the screen opens
        // again.
        mDataSelected = getDataSelected()
        onPost()
    }

    private fun getDataSelected(): ArrayList<LookupFilterMasterProdTypIdModel.Response> =
        intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()

    private fun getProdTypeIds() = intent?.getIntegerArrayListExtra(ARG_PROD_TYPE_IDS)

    private fun getProdGrpIds() = intent?.getIntegerArrayListExtra(ARG_PROD_GRP_IDS)

    private fun getBrandId() = intent?.getIntegerArrayListExtra(ARG_BRAND_ID)

    override val countSelectedItems get() = mDataSelected.size

    override val tagApi get() = TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_TYPE

    override val toolbarTitle get() = getString(R.string.product_type)

    /**
     * A new adapter is built on each read of this getter, but every instance shares the same two
     * lists. The toggle matches by prodTypId rather than by object, so tapping an already chosen
     * type removes the stored copy. A null item is ignored.
     */
    override val adapter: RecyclerView.Adapter<*> get() = Product2LookupFilterProdTypeAdapter(mData, mDataSelected).also { adapter ->
        adapter.setOnItemClickListener { _, data ->
            mDataSelected.apply {
                find { it.prodTypId == data?.prodTypId }?.let {
                    remove(it)
                } ?: run {
                    data?.let { add(it) }
                }
            }
            setOrNotifyAdapter()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val oRequest = LookupFilterMasterProdTypIdModel.Request()

        // A scroll load that follows a success, when more pages remain, grows the requested size
        // by 20 (for example from 20 to 40), so the whole list from the start is fetched again.
        // Other loads reset isLastPage and show the refresh spinner, and this code leaves
        // currentPageSize unchanged for them.
        isScrollLoad?.let { getPaging().setScrollLoad(it) }

        if (getPaging().isScrollLoad) {
            if (isError == false && getPaging().isLastPage == false) {
                getPaging().currentPageSize += 20
            }
        } else {
            getPaging().isLastPage = false
            setSwipeRefresh(true)
        }

        // Both assignments use a safe call, so nothing is set if the request has no filter object.
        oRequest.filter?.search = getSearchText()
        oRequest.filter?.pagingTo = getPaging().currentPageSize

        oRequest.let {
            it.lookupFilterRequest = BaseLookupFilterMasterRequest.LookupFilterRequest().apply {
                registerProdFlag = "Y"
                prodTypId = getProdTypeIds()?.toIntArray()
                prodGrpId = getProdGrpIds()?.toIntArray()
                brandId = getBrandId()?.toIntArray()
            }
        }

        ProdChkStkTypApi().lookupFilterProdType(this, oRequest, object : ApiAlertActivityListener<Array<LookupFilterMasterProdTypIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupFilterMasterProdTypIdModel.Response>?, oParamReturn: BaseResponseAlert?, oCmdGrp3: BaseCmdGrp3?) {
                // Clearing first is needed because each response holds every row up to pagingTo,
                // so appending would duplicate them.
                mData.clear()
                data?.toCollection(mData)
                addUnknownItem(oRequest.filter?.search)
                // Fewer rows than requested means no more pages: asking for 40 and getting 35
                // marks the last page. Only the rows returned by the server are counted here.
                getPaging().isLastPage = getPaging().currentPageSize > (data?.size ?: 0)
                getPaging().setScrollLoad(false)
                setOrNotifyAdapter()
            }
        })
    }

    // Prepends an "unknown" entry (id -999) when it is not present yet and the search text matches it
    private fun addUnknownItem(search: String?) {
        // An empty or null search is contained in any string, so the unknown entry is added
        // whenever no search text is typed. The match is case-sensitive. Its name is the unknown
        // string joined directly to the toolbar title.
        if (mData.any { it.prodTypId == -999 }.not() && getString(R.string.unknown).contains(search ?: "")) {
            mData.add(0, LookupFilterMasterProdTypIdModel.Response().apply {
                prodTypId = -999
                prodTypName = getString(R.string.unknown) + toolbarTitle
            })
        }
    }

    /**
     * Points the existing adapter at the current lists instead of building a new one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? Product2LookupFilterProdTypeAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    /**
     * The selection is returned even when empty.
     */
    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected)
        })
        finish()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The lists are assigned before super runs, so they are already in place while the base
        // class restores.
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
     * Only loaded rows decide the empty view; selected items do not count.
     */
    override fun showHideViewEmpty() = mData.isEmpty()

}
