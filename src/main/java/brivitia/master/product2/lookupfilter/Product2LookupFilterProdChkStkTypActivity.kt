/*
 * Shows a multi-select lookup of product check-stock types loaded through ProdChkStkTypApi,
 * filtered by the product type, group and brand IDs passed in the launching intent. A caller
 * builds the intent with newInstance. initial() seeds the selection from EXT_DATA_SELECTED and
 * then calls onPost, whose success callback replaces mData and refreshes the adapter. Tapping a
 * row toggles it in mDataSelected by prodChkStkTypId. The confirm button returns the selection
 * under EXT_DATA_SELECTED with RESULT_OK. Both lists are saved and restored across activity
 * recreation.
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
import brivitia.master.product2.lookupfilter.adapter.Product2LookupFilterProdChkStkTypAdapter
import brivitia.masterapi.lookupfilter.BaseLookupFilterMasterRequest
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdChkStkTypIdModel
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi

private const val TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_TYPE = "TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_TYPE"
private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class Product2LookupFilterProdChkStkTypActivity : BaseLookupMultiSelectedActivity() {

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        private const val ARG_PROD_TYPE_IDS = "ARG_PROD_TYPE_IDS"
        private const val ARG_PROD_GRP_IDS = "ARG_PROD_GRP_IDS"
        private const val ARG_BRAND_ID = "ARG_BRAND_ID"

        /**
         * A null ID list is stored as a null extra, so the matching getter returns null and that
         * filter field in the request stays null.
         */
        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>? = null,
            prodTypIds: ArrayList<Int>? = null,
            prodGrpIds : ArrayList<Int>? = null,
            brandIds : ArrayList<Int>? = null
        ): Intent {
            val intent = Intent()
            intent.setClass(context, Product2LookupFilterProdChkStkTypActivity::class.java)
            intent.putExtra(EXT_DATA_SELECTED, dataSelected)
            intent.putIntegerArrayListExtra(ARG_PROD_TYPE_IDS, prodTypIds)
            intent.putIntegerArrayListExtra(ARG_PROD_GRP_IDS, prodGrpIds)
            intent.putIntegerArrayListExtra(ARG_BRAND_ID, brandIds)
            return intent
        }
    }

    private var mData: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response> = arrayListOf()
    /**
     * Passed to the adapter when it is created and again in notifyAdapter, so each toggle in the
     * click listener edits the list the adapter is given.
     */
    private var mDataSelected: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>? = arrayListOf()

    override val tagApi: String get() = TAG_API_LOOKUP_PRODUCT2_FILTER_PROD_TYPE

    override val toolbarTitle: String
        get() = getString(R.string.combine)

    //region initial() , getAdapter() , notifyAdapter(), setResult()
    override fun initial() {
        super.initial()
        mDataSelected = getDataSelected()
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = Product2LookupFilterProdChkStkTypAdapter(mData, mDataSelected)
        adapter.setOnItemClickListener { _, model ->
            val selected = mDataSelected?.firstOrNull { it.prodChkStkTypId == model?.prodChkStkTypId }
            if(selected != null)
                mDataSelected?.remove(selected)
            else
                if (model != null) mDataSelected?.add(model)
            setOrNotifyAdapter()
        }
        return adapter
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is Product2LookupFilterProdChkStkTypAdapter) {
            adapter.data = mData
            adapter.dataSelected = mDataSelected
        }
    }

    override val countSelectedItems: Int get() = mDataSelected?.size ?: 0

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        val intent = Intent()
        // Sends the whole selection back, including the -999 unknown row if it was picked.
        intent.putExtra(EXT_DATA_SELECTED, mDataSelected)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    //endregion initial() , getAdapter() , notifyAdapter(), setResult()


    //region add unknown item
    private fun addUnknownItem(search: String?) {
        val unknown = LookupFilterMasterProdChkStkTypIdModel.Response().also {
            // This sentinel ID marks the synthetic row, and the duplicate check below relies on
            // it.
            it.prodChkStkTypId = -999
            it.prodChkStkTypName = getString(R.string.unknown) + toolbarTitle
        }
        // With no search text, the text becomes "", and contains("") is true, so the row is
        // offered. With text, the row is offered only when the text is a substring of the unknown
        // label.
        val isUnknown = getString(R.string.unknown).contains(search ?: "")

        // mData has just been cleared and refilled, so this adds at most one unknown row, always
        // at the top.
        if (mData.count { it.prodChkStkTypId == unknown.prodChkStkTypId } <= 0 && isUnknown) {
            mData.add(0, unknown)
        }
    }
    //endregion add unknown item


    //region onPost()
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupFilterMasterProdChkStkTypIdModel.Request()

        if (isScrollLoad != null)
            paging.isScrollLoad = isScrollLoad

        // A scroll load widens pagingTo by 20 instead of requesting a next page, for example from
        // 20 to 40. The response then replaces mData entirely. It grows only if the last call did
        // not fail and more rows may exist.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize += 20
        } else {
            // A fresh load clears the last-page flag and shows the refresh indicator.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        request.filter?.search = getSearchText()
        request.filter?.pagingTo = paging.currentPageSize

        val lookupRequest = BaseLookupFilterMasterRequest.LookupFilterRequest()

        lookupRequest.prodTypId = getProdTypeIds()?.toIntArray()
        lookupRequest.prodGrpId = getProdGrpIds()?.toIntArray()
        lookupRequest.brandId = getBrandId()?.toIntArray()

        request.lookupFilterRequest = lookupRequest

        ProdChkStkTypApi().lookupFilterProdChkStkTypId(this, request, object : ApiAlertActivityListener<Array<LookupFilterMasterProdChkStkTypIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupFilterMasterProdChkStkTypIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mData.clear()
                data?.toCollection(mData)
                // Counted before the unknown row is added. For example, if pagingTo is 40 and 33
                // rows come back, this is the last page.
                paging.isLastPage = paging.currentPageSize > mData.size
                addUnknownItem(getSearchText())
                // Resets scroll mode, so a later onPost call without a flag does a fresh load.
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }
    //endregion onPost()


    //region get , put savedInstanceState DATA & fun SS_DATA.let { }
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null bundle or a missing key yields an empty list rather than null.
        mData = savedInstanceState?.getParcelableArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>(SS_DATA).let { it ?: arrayListOf() }
        mDataSelected = savedInstanceState?.getParcelableArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>(SS_DATA_SELECTED).let { it ?: arrayListOf() }
        super.onRestoreInstanceState(savedInstanceState)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    private fun getDataSelected(): ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response> {
        // If the extra is absent, the initial selection is an empty list, so it is never null.
        return intent?.getParcelableArrayListExtra<LookupFilterMasterProdChkStkTypIdModel.Response>(EXT_DATA_SELECTED).let { it ?: arrayListOf() }
    }

    /**
     * After a successful load the unknown row can keep this list non-empty, even when the server
     * returned no rows.
     */
    override fun showHideViewEmpty(): Boolean = mData.isEmpty()

    private fun getBrandId(): ArrayList<Int>? = intent?.getIntegerArrayListExtra(ARG_BRAND_ID)

    private fun getProdGrpIds(): ArrayList<Int>? = intent?.getIntegerArrayListExtra(ARG_PROD_GRP_IDS)

    private fun getProdTypeIds(): ArrayList<Int>? = intent?.getIntegerArrayListExtra(ARG_PROD_TYPE_IDS)
    //endregion get , put savedInstanceState DATA &  fun SS_DATA.let { }
}
