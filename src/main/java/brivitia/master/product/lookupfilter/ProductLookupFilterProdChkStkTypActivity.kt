/*
 * Runs a multi-select lookup screen for product check-stock types. A caller builds the launch
 * Intent with newInstance, passing any earlier selection and optional id filters. initial() reads
 * that selection and sends the first request through onPost, which pages by growing the requested
 * size. A successful response replaces mData, and adapter clicks toggle entries in mDataSelected,
 * matched by id. The two lists are shared by the adapter, saved state and the result Intent, which
 * returns mDataSelected when the select button is pressed.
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
import brivitia.master.product.lookupfilter.adapter.ProductLookupFilterProdChkStkTypAdapter
import brivitia.masterapi.lookupfilter.BaseLookupFilterMasterRequest
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdChkStkTypIdModel
import brivitia.masterapi.product.ProductApi


private const val TAG_API_LOOKUP_PRODUCT_FILTER_PROD_CHK_STK_TYP =
    "TAG_API_LOOKUP_PRODUCT_FILTER_PROD_CHK_STK_TYP"

class ProductLookupFilterProdChkStkTypActivity : BaseLookupMultiSelectedActivity() {

    /**
     * Holds the rows from the latest response; each successful fetch clears and refills it rather
     * than appending.
     */
    private var mData = arrayListOf<LookupFilterMasterProdChkStkTypIdModel.Response>()
    /**
     * Holds the user's choices across searches and fetches, so it can contain items that are not
     * in the current mData.
     */
    private var mDataSelected: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response> =
        arrayListOf()

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        private const val ARG_PROD_TYPE_IDS = "ARG_PROD_TYPE_IDS"
        private const val ARG_PROD_GRP_IDS = "ARG_PROD_GRP_IDS"
        private const val ARG_BRAND_ID = "ARG_BRAND_ID"
        private const val ARG_PROD_CHK_STK_TYP_ID = "ARG_PROD_CHK_STK_TYP_ID"
        private const val ARG_REGISTER_PROD_FLAG = "ARG_REGISTER_PROD_FLAG"

        // A null list is stored as a null extra, so its getter returns null and that filter field
        // stays unset in the request. registerProdFlag has no default and must always be passed,
        // even when it is null.
        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>? = null,
            prodTypIds: ArrayList<Int>? = null,
            prodGrpIds: ArrayList<Int>? = null,
            brandIds: ArrayList<Int>? = null,
            prodChkStkTypId: ArrayList<Int>? = null,
            registerProdFlag: String?
        ): Intent = Intent().apply {
            setClass(context, ProductLookupFilterProdChkStkTypActivity::class.java)
            putExtra(EXT_DATA_SELECTED, dataSelected)
            putIntegerArrayListExtra(ARG_PROD_TYPE_IDS, prodTypIds)
            putIntegerArrayListExtra(ARG_PROD_GRP_IDS, prodGrpIds)
            putIntegerArrayListExtra(ARG_BRAND_ID, brandIds)
            putIntegerArrayListExtra(ARG_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
            putExtra(ARG_REGISTER_PROD_FLAG, registerProdFlag)
        }
    }

    // Prepends a placeholder entry (id -999) when none exists and the search matches the "unknown" label
    private fun addUnknownItem(search: String?) {
        val count = mData.count {
            it.prodChkStkTypId == -999
        }

        val textUnknown = getString(R.string.unknown)
        if (count == 0 && textUnknown.contains(search ?: "")) {
            mData.add(
                0,
                LookupFilterMasterProdChkStkTypIdModel.Response().apply {
                    prodChkStkTypId = -999
                    prodChkStkTypName = "$textUnknown${toolbarTitle}"
                }
            )
        }
    }

    override fun initial() {
        super.initial()
        // The earlier selection is loaded before the first request, so rows arriving from that
        // request are shown against the caller's choices.
        mDataSelected = getDataSelected()
        onPost()
    }

    private fun getDataSelected() = intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED)
        ?: arrayListOf<LookupFilterMasterProdChkStkTypIdModel.Response>()

    private fun getProdTypeIds(): ArrayList<Int>? =
        intent?.getIntegerArrayListExtra(ARG_PROD_TYPE_IDS)

    private fun getProdGrpIds(): ArrayList<Int>? =
        intent?.getIntegerArrayListExtra(ARG_PROD_GRP_IDS)

    private fun getBrandId(): ArrayList<Int>? =
        intent?.getIntegerArrayListExtra(ARG_BRAND_ID)

    private fun getProdChkStkTypId(): ArrayList<Int>? =
        intent?.getIntegerArrayListExtra(ARG_PROD_CHK_STK_TYP_ID)

    private fun getRegisterProdFlag(): String? =
        intent?.getStringExtra(ARG_REGISTER_PROD_FLAG)

    /**
     * The getter builds a new adapter on every access, bound to whatever list instances mData and
     * mDataSelected hold at that moment.
     */
    override val adapter: RecyclerView.Adapter<*> get() =
        ProductLookupFilterProdChkStkTypAdapter(mData, mDataSelected).apply {
            setOnItemClickListener { _, data ->
                val selected =
                    mDataSelected.find { selectedType -> selectedType.prodChkStkTypId == data?.prodChkStkTypId }

                when (selected == null) {
                    // A click with null data finds no match and adds nothing.
                    true -> data?.let { mDataSelected.add(it) }
                    else -> mDataSelected.remove(selected)
                }

                setOrNotifyAdapter()
            }
        }

    override val countSelectedItems: Int get() = mDataSelected.size

    override val tagApi: String get() = TAG_API_LOOKUP_PRODUCT_FILTER_PROD_CHK_STK_TYP

    override val toolbarTitle: String get() = getString(R.string.combine)

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProductLookupFilterProdChkStkTypAdapter)?.apply {
            // These are reassigned because onRestoreInstanceState swaps in new list objects, which
            // an existing adapter would otherwise not see.
            data = mData
            dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        Intent().apply {
            // The whole selection is returned, including items filtered out of the current list by
            // the search.
            putExtra(EXT_DATA_SELECTED, mDataSelected)
            setResult(Activity.RESULT_OK, this)
        }.run { finish() }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        LookupFilterMasterProdChkStkTypIdModel.Request().apply {
            isScrollLoad?.let { paging.isScrollLoad = it }
            when (paging.isScrollLoad) {
                // A scroll load widens the window by 20 and refetches from the start instead of
                // requesting the next page. For example, size 20 becomes 40, and the request asks
                // for up to 40 rows. The size grows only when isError is exactly false, so a null
                // isError leaves it unchanged.
                true -> if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
                else -> {
                    // A refresh or new search keeps the current page size but clears the last-page
                    // flag, so scrolling can load more again.
                    paging.isLastPage = false
                    setSwipeRefresh(true)
                }
            }

            // These values are set only when the request has a filter object.
            filter?.search = searchText
            filter?.pagingTo = paging.currentPageSize

            lookupFilterRequest = BaseLookupFilterMasterRequest.LookupFilterRequest().apply {
                registerProdFlag = getRegisterProdFlag()
                prodTypId = getProdTypeIds()?.toIntArray()
                prodGrpId = getProdGrpIds()?.toIntArray()
                brandId = getBrandId()?.toIntArray()
                prodChkStkTypId = getProdChkStkTypId()?.toIntArray()
            }
        }.let { request ->
            ProductApi().lookupFilterProdChkStkTypId(
                this,
                request,
                object :
                    ApiAlertActivityListener<Array<LookupFilterMasterProdChkStkTypIdModel.Response>>(
                        this,
                        tagApi
                    ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupFilterMasterProdChkStkTypIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        mData.clear()
                        data?.toCollection(mData)
                        // Fewer rows than requested marks the end. Asking for 40 and getting 35
                        // sets isLastPage, while getting exactly 40 allows a further scroll to ask
                        // for 60.
                        paging.isLastPage = paging.currentPageSize > mData.size
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
            )
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key yields an empty list. Both fields get new list instances here, which is
        // why notifyAdapter rebinds them.
        mData = savedInstanceState?.getParcelableArrayList(SS_DATA)
            ?: arrayListOf<LookupFilterMasterProdChkStkTypIdModel.Response>()

        mDataSelected =
            (savedInstanceState?.getParcelableArrayList(SS_DATA_SELECTED)
                ?: arrayListOf<LookupFilterMasterProdChkStkTypIdModel.Response>())

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These are written after super, under the same keys that onRestoreInstanceState reads.
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    /**
     * The empty view depends only on the fetched rows, not on whether anything is selected.
     */
    override fun showHideViewEmpty(): Boolean = mData.isEmpty()
}
