/*
 * Shows a searchable, paged, multi-select list of product types from ProductApi, filtered by the
 * product type, group and brand ids and the register flag in the launching Intent. Callers build
 * that Intent with newInstance and may pass items already selected. initial copies those items
 * into the selection and sends the first request. Each response replaces the data list, which the
 * adapter reads together with the selection list, and clicks toggle items by prodTypId. Confirming
 * returns the selection under the same extra key used to pass it in, so a caller can feed a result
 * straight back into newInstance.
 */
package brivitia.master.product.lookupfilter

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
import brivitia.master.product.lookupfilter.adapter.ProductLookupFilterProdTypeAdapter
import brivitia.masterapi.lookupfilter.BaseLookupFilterMasterRequest
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel
import brivitia.masterapi.product.ProductApi

/**
 * Passed as tagApi to the API listener.
 */
private const val TAG_API_LOOKUP_PRODUCT_FILTER_PROD_TYPE = "TAG_API_LOOKUP_PRODUCT_FILTER_PROD_TYPE"

class ProductLookupFilterProdTypeActivity : BaseLookupMultiSelectedActivity() {
    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        private const val ARG_BRAND_ID = "ARG_BRAND_ID"
        private const val ARG_PROD_GRP_IDS = "ARG_PROD_GRP_IDS"
        private const val ARG_PROD_TYPE_IDS = "ARG_PROD_TYPE_IDS"
        private const val ARG_REGISTER_PROD_FLAG = "ARG_REGISTER_PROD_FLAG"
        /**
         * Null lists are stored as null extras, so the matching getters below return null and the
         * request fields stay null.
         */
        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupFilterMasterProdTypIdModel.Response>? = null,
            prodTypIds: ArrayList<Int>? = null,
            prodGrpIds: ArrayList<Int>? = null,
            brandIds: ArrayList<Int>? = null,
            registerProdFlag: String?
        ): Intent {
            return Intent().apply {
                setClass(context, ProductLookupFilterProdTypeActivity::class.java)
                putExtra(EXT_DATA_SELECTED, dataSelected)
                putIntegerArrayListExtra(ARG_PROD_TYPE_IDS, prodTypIds)
                putIntegerArrayListExtra(ARG_PROD_GRP_IDS, prodGrpIds)
                putIntegerArrayListExtra(ARG_BRAND_ID, brandIds)
                putExtra(ARG_REGISTER_PROD_FLAG, registerProdFlag)
            }
        }
    }

    /**
     * Holds the loaded rows. Each successful response replaces its contents in place.
     */
    private var mData: ArrayList<LookupFilterMasterProdTypIdModel.Response> = arrayListOf()
    /**
     * The adapter and the click listener share this list by reference. That is why in-place add
     * and remove show up without a new adapter.
     */
    private var mDataSelected: ArrayList<LookupFilterMasterProdTypIdModel.Response> = arrayListOf()
    override val toolbarTitle: String get() = getString(R.string.product_type)

    override val countSelectedItems: Int get() = mDataSelected.size

    override val tagApi: String get() = TAG_API_LOOKUP_PRODUCT_FILTER_PROD_TYPE

    override fun initial() {
        super.initial()

        mDataSelected = dataSelected
        onPost()
    }

    /**
     * The getter builds a new adapter on each access. Matching by prodTypId rather than by object
     * identity means that items restored from the Intent or the Bundle still deselect correctly.
     */
    override val adapter: RecyclerView.Adapter<*> get() = ProductLookupFilterProdTypeAdapter(mData, mDataSelected).apply {
        // Toggles the clicked item in the selection
        setOnItemClickListener { _, item ->
            mDataSelected.find { it.prodTypId == item?.prodTypId }
                ?.let { mDataSelected.remove(it) }
                ?: item?.let { mDataSelected.add(it) }

            setOrNotifyAdapter()
        }
    }

    /**
     * Rebinds both lists to the existing adapter. Those fields can be reassigned, for example on
     * restore, so the adapter would otherwise keep stale references.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProductLookupFilterProdTypeAdapter)?.apply {
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        Intent().apply {
            putExtra(EXT_DATA_SELECTED, mDataSelected)

            setResult(RESULT_OK, this)
            finish()
        }
    }

    /**
     * Paging widens a single request instead of appending. Each scroll load that follows a success
     * raises pagingTo by 20, for example from 20 to 40, and the response replaces mData wholesale.
     * A non-scroll load clears isLastPage and shows the refresh indicator.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val oRequest = LookupFilterMasterProdTypIdModel.Request()
        isScrollLoad?.let { paging.isScrollLoad = it }

        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        oRequest.filter?.search = searchText
        oRequest.filter?.pagingTo = paging.currentPageSize

        val requestFilter = BaseLookupFilterMasterRequest.LookupFilterRequest()
        requestFilter.registerProdFlag = registerProdFlag
        // toIntArray keeps null as null, so absent filters are sent as null arrays.
        requestFilter.prodTypId = prodTypeIds?.toIntArray()
        requestFilter.prodGrpId = prodGroupIds?.toIntArray()
        requestFilter.brandId = brandIds?.toIntArray()

        oRequest.lookupFilterRequest = requestFilter

        ProductApi().lookupFilterProdType(
            this,
            oRequest,
            object :
                ApiAlertActivityListener<Array<LookupFilterMasterProdTypIdModel.Response>>(this@ProductLookupFilterProdTypeActivity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupFilterMasterProdTypIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mData.clear()
                    data?.let { mData.addAll(it) }

                    addUnknownItem(oRequest.filter?.search)

                    // mData here includes any unknown row. For example, with a page size of 20, 15
                    // server rows plus the unknown row give 16, so the list is marked as the last
                    // page.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key or a null list restores as an empty list rather than null.
        mData = if (savedInstanceState?.get(SS_DATA) != null) savedInstanceState.getParcelableArrayList(
            SS_DATA
        ) ?: arrayListOf() else arrayListOf()
        mDataSelected =
            if (savedInstanceState?.get(SS_DATA_SELECTED) != null) savedInstanceState.getParcelableArrayList(
                SS_DATA_SELECTED
            ) ?: arrayListOf() else arrayListOf()

        // The fields are assigned before super, so any base restoration logic that runs afterwards
        // reads the restored lists.
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    /**
     * The unknown row can keep this false even when the server returns nothing.
     */
    override fun showHideViewEmpty(): Boolean = mData.isEmpty()

    private val dataSelected: ArrayList<LookupFilterMasterProdTypIdModel.Response>
        get() {
            // A missing extra gives an empty, mutable selection.
            return intent?.getParcelableArrayListExtra<LookupFilterMasterProdTypIdModel.Response>(
                EXT_DATA_SELECTED
            ) ?: arrayListOf()
        }

    private val prodTypeIds: ArrayList<Int>?
        get() = intent?.getIntegerArrayListExtra(ARG_PROD_TYPE_IDS)

    private val prodGroupIds: ArrayList<Int>?
        get() = intent?.getIntegerArrayListExtra(ARG_PROD_GRP_IDS)

    private val brandIds: ArrayList<Int>?
        get() = intent?.getIntegerArrayListExtra(ARG_BRAND_ID)

    private val registerProdFlag: String?
        get() = intent?.getStringExtra(ARG_REGISTER_PROD_FLAG)

    // Prepends an "unknown" entry (id -999) when none exists yet and it matches the search text
    private fun addUnknownItem(search: String?) {
        val hasUnknownItem = mData.any { it.prodTypId == -999 }
        val unknownString = getString(R.string.unknown)

        // The match is a case-sensitive substring test, and a null or empty search always matches.
        // A search for a fragment of the unknown label keeps the row, while any other text drops
        // it.
        if (!hasUnknownItem && unknownString.contains(search ?: "")) {
            mData.add(
                0,
                LookupFilterMasterProdTypIdModel.Response().apply {
                    prodTypId = -999
                    // The display name is the unknown label (which ends in a space) and the toolbar title.
                    prodTypName = "$unknownString$toolbarTitle"
                }
            )
        }
    }
}
