/*
 * Shows a searchable, paged multi-select list of product groups fetched through ProductApi. The
 * list is narrowed by product type, group, brand and register-flag values carried in the launching
 * Intent, and the chosen groups are returned as a Parcelable list. initial seeds the selection
 * from the Intent and calls onPost, which builds the request, replaces mData with the server rows,
 * prepends the unknown entry and refreshes the adapter. Taps toggle entries in mDataSelected, and
 * the selection button returns them with RESULT_OK. Both lists are carried across recreation
 * through the saved-instance Bundle.
 */
package brivitia.master.product.lookupfilter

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
import brivitia.master.product.lookupfilter.adapter.ProductLookupFilterProdGroupAdapter
import brivitia.masterapi.lookupfilter.BaseLookupFilterMasterRequest
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel.Response
import brivitia.masterapi.product.ProductApi

class ProductLookupFilterProdGroupActivity : BaseLookupMultiSelectedActivity() {
    internal var mData = arrayListOf<Response>()
    private var mDataSelected = arrayListOf<Response>()

    override val tagApi get() = TAG_API_LOOKUP_PRODUCT_FILTER_PROD_GROUP
    override val toolbarTitle get() = getString(R.string.product_group)
    override val countSelectedItems get() = mDataSelected.size

    override val adapter
        get() = ProductLookupFilterProdGroupAdapter(mData, mDataSelected).apply {
            setOnItemClickListener { _, response ->
                val sRes = mDataSelected.firstOrNull { selectedItem -> selectedItem.prodGrpId == response?.prodGrpId }
                if (sRes != null) mDataSelected.remove(sRes) else if (response != null) mDataSelected.add(response)

                setOrNotifyAdapter()
            }
        }

    // Prepends an "unknown" entry (id -999) when it matches the search and is not already listed
    internal fun addUnknownItem(search: String?) {
        val isContainUnknown = mData.any { it.prodGrpId == -999 }
        val unknownString = getString(R.string.unknown)
        // A null search counts as an empty one, which every label contains, so the entry appears
        // whenever no search text is set. The check is case-sensitive and asks whether the unknown
        // label contains the search text, not the other way round.
        if (!isContainUnknown && unknownString.contains(search ?: "")) {
            mData.add(0, Response().apply {
                prodGrpId = -999
                // The label and the toolbar title are joined with no separator between them.
                prodGrpName = "$unknownString$toolbarTitle"
            })
        }
    }

    /**
     * These getters read the Intent again on every access; a missing extra gives null here, except
     * for the selection, which falls back to an empty list.
     */
    private val dataSelected get() = intent?.getParcelableArrayListExtra<Response>(EXT_DATA_SELECTED) ?: arrayListOf()
    private val prodTypeIds get() = intent?.getIntegerArrayListExtra(ARG_PROD_TYPE_IDS)
    private val prodGrpIds get() = intent?.getIntegerArrayListExtra(ARG_PROD_GRP_IDS)
    private val brandId get() = intent?.getIntegerArrayListExtra(ARG_BRAND_ID)
    private val registerProdFlag get() = intent?.getStringExtra(ARG_REGISTER_PROD_FLAG)

    override fun initial() {
        super.initial()

        mDataSelected = dataSelected

        // Passing null arguments keeps the current isScrollLoad flag and leaves the page size
        // unchanged.
        onPost(null, null)
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProductLookupFilterProdGroupAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun showHideViewEmpty(): Boolean = (mData.isEmpty())

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected)
        })
        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupFilterMasterProdGrpIdModel.Request()

        isScrollLoad?.let { paging.isScrollLoad = it }

        // For a scroll load that follows a success and is not on the last page, pagingTo grows by
        // 20, for example from 20 to 40. Success then replaces mData with every row up to that
        // size, so each load re-fetches from the start. A fresh load keeps the page size, clears
        // isLastPage and shows the refresh spinner.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        request.lookupFilterRequest = BaseLookupFilterMasterRequest.LookupFilterRequest().apply {
            registerProdFlag = this@ProductLookupFilterProdGroupActivity.registerProdFlag
            prodTypId = prodTypeIds?.toIntArray()
            prodGrpId = prodGrpIds?.toIntArray()
            brandId = this@ProductLookupFilterProdGroupActivity.brandId?.toIntArray()
        }

        ProductApi().lookupFilterProdGroup(this@ProductLookupFilterProdGroupActivity, request, object : ApiAlertActivityListener<Array<Response>>(this@ProductLookupFilterProdGroupActivity, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {

                mData.clear()
                data?.toCollection(mData)
                addUnknownItem(request.filter?.search)
                // mData already includes any unknown entry here. For example, with pagingTo 40, 39
                // server rows plus the unknown entry give 40, so the list is not treated as the
                // last page, while 35 server rows would be.
                paging.isLastPage = paging.currentPageSize > mData.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key or a null bundle leaves an empty list rather than null.
        mData = (if (savedInstanceState != null && savedInstanceState.get(SS_DATA) != null) {
            savedInstanceState.getParcelableArrayList(SS_DATA)
        } else {
            null
        } ?: arrayListOf())

        mDataSelected = (if (savedInstanceState != null && savedInstanceState.get(SS_DATA_SELECTED) != null) {
            savedInstanceState.getParcelableArrayList(SS_DATA_SELECTED)
        } else {
            null
        } ?: arrayListOf())

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    companion object {
        /**
         * The same key serves as both input and result, so a caller can pass the previous result
         * back in to reopen the screen with those groups preselected.
         */
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        private const val ARG_PROD_TYPE_IDS = "ARG_PROD_TYPE_IDS"
        private const val ARG_PROD_GRP_IDS = "ARG_PROD_GRP_IDS"
        private const val ARG_BRAND_ID = "ARG_BRAND_ID"
        private const val ARG_REGISTER_PROD_FLAG = "ARG_REGISTER_PROD_FLAG"

        /**
         * registerProdFlag has no default value, so every caller must pass it, even when it is
         * null.
         */
        fun newInstance(context: Context, dataSelected: ArrayList<Response>? = null, prodTypIds: ArrayList<Int>? = null, prodGrpIds: ArrayList<Int>? = null, brandIds: ArrayList<Int>? = null, registerProdFlag: String?): Intent {
            val intent = Intent()
            intent.setClass(context, ProductLookupFilterProdGroupActivity::class.java)
            intent.putExtra(EXT_DATA_SELECTED, dataSelected)
            intent.putIntegerArrayListExtra(ARG_PROD_TYPE_IDS, prodTypIds)
            intent.putIntegerArrayListExtra(ARG_PROD_GRP_IDS, prodGrpIds)
            intent.putIntegerArrayListExtra(ARG_BRAND_ID, brandIds)
            intent.putExtra(ARG_REGISTER_PROD_FLAG, registerProdFlag)
            return intent
        }
    }
}

/**
 * This tag is handed to the API listener to identify this screen's lookup calls.
 */
private const val TAG_API_LOOKUP_PRODUCT_FILTER_PROD_GROUP = "TAG_API_LOOKUP_PRODUCT_FILTER_PROD_GROUP"
