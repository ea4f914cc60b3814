/*
 * Shows a searchable, filterable product list in which the user picks product-and-unit rows, then
 * submits them as property records tied to the stock-check type id taken from the launching
 * intent. Every load goes through onPost, which turns the drawer filter, search text and paging
 * state into one request and replaces mData with the response. Item clicks toggle rows in
 * mDataSelect; confirming sends one insert row per selected entry and finishes with RESULT_OK. The
 * toolbar scan button opens Product2InShopAddProdScanActivity, and a RESULT_OK from it triggers a
 * fresh search. Both lists are saved and restored across recreation, and the adapter is repointed
 * to them.
 */
package brivitia.master.product2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.app.Dialog
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.api.ApiAlertEvent
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.FilterModel
import brivitia.common.app.XApp
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.master.R
import brivitia.master.product2.adapter.Product2InShopAddProdAdapter
import brivitia.master.product2.filter.Product2InShopAddProdFilterFragment
import brivitia.master.product2.filter.Product2InShopAddProdFilterListener
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdNameModel.Request
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdNameModel.Response
import brivitia.masterapi.product.InsMMBProdPropertyModel
import brivitia.masterapi.product.InsMMBProdPropertyModel.Request.MMBProdPropertyRequest
import brivitia.masterapi.product.ProductApi

/**
 * Request code for the scan screen; onActivityResult matches on it to know the result came from
 * scanning.
 */
private const val REQ_PRODUCT_2_IN_SHOP_ADD_PROD_SCAN = 0

private const val SS_DATA_SELECT = "SS_DATA_SELECT"
private const val SS_DATA = "SS_DATA"

private const val TAG_API_PROD_NAME = "TAG_API_PROD_NAME"
private const val TAG_API_INS_MMB_PROD_PROPERTY = "TAG_API_INS_MMB_PROD_PROPERTY"

class Product2InShopAddProdActivity : BaseLookupMultiSelectedActivity(), Product2InShopAddProdFilterListener {
    private var mData: ArrayList<Response> = arrayListOf()

    private var mDataSelect: ArrayList<Response> = arrayListOf()

    /**
     * Read from the launching intent on every access, so it always reflects the id passed to
     * newInstance.
     */
    private val prodChkStkTypId get() = intent?.getIntOrNull(EXT_PROD_CHK_STK_TYP_ID)

    companion object {
        private const val EXT_PROD_CHK_STK_TYP_ID = "EXT_PROD_CHK_STK_TYP_ID"

        // Builds an explicit intent; the caller starts it, for a result when the caller needs to
        // refresh afterwards.
        fun newInstance(context: Context, prodChkStkTypId: Int?): Intent {
            return Intent().apply {
                setClass(context, Product2InShopAddProdActivity::class.java)
                putInt(EXT_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
            }
        }
    }

    //region override
    override val tagApi get() = TAG_API_PROD_NAME
    /**
     * Derived from mDataSelect, so it follows each toggle made by an item click.
     */
    override val countSelectedItems get() = mDataSelect.size
    override val resCreateNewButton get() = R.drawable.barcode_scan
    override fun onCreateNewButtonClick() {
        super.onCreateNewButtonClick()
        // Passes the same stock-check type id on, and starts the scan screen for a result so
        // onActivityResult can refresh this list afterwards.
        Product2InShopAddProdScanActivity.newInstance(this, prodChkStkTypId).start(this, REQ_PRODUCT_2_IN_SHOP_ADD_PROD_SCAN)
    }

    override val toolbarTitle get() = getString(R.string.add_product)
    /**
     * A new adapter is built on each access, but it shares the activity's mData and mDataSelect
     * lists, so toggling here changes the list this adapter reads.
     */
    override val adapter get() = Product2InShopAddProdAdapter(mData, mDataSelect).apply {
        setOnItemClickListener{ _, item ->
            item?.let{ p ->
                val i = this@Product2InShopAddProdActivity.mDataSelect.firstOrNull{ it.prodId == p.prodId && it.uomId == p.uomId }
                // A row counts as already selected when prodId and uomId both match, so one
                // product in two units gives two separate selections; a match is removed,
                // otherwise the clicked row is added.
                i?.let { this@Product2InShopAddProdActivity.mDataSelect.remove(it) } ?: this@Product2InShopAddProdActivity.mDataSelect.add(p)
                setOrNotifyAdapter()
            }
        }
    }

    override val drawerFragment get() = Product2InShopAddProdFilterFragment.newInstance()

    /**
     * Turns on the filter menu item and then runs the first load.
     */
    override fun initial() {
        super.initial()
        setShowMenuItemFilter(true)

        onPost()
    }

    /**
     * True only when no rows have been loaded.
     */
    override fun showHideViewEmpty() = mData.isEmpty()

    /**
     * Repoints an existing adapter at the current list objects, which can differ from the ones it
     * was built with after onRestoreInstanceState replaces them.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is Product2InShopAddProdAdapter) {
            adapter.data = mData
            adapter.dataSelected = mDataSelect
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Both the results and the selection are saved, so recreation keeps them without waiting
        // on a new load.
        outState.putParcelableArrayList(SS_DATA_SELECT, mDataSelect)
        outState.putParcelableArrayList(SS_DATA, mData)
    }

    /**
     * The lists are replaced before super runs, so they are in place by the time the base restore
     * runs; a missing bundle or key gives empty lists.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mDataSelect = savedInstanceState?.getParcelableArrayList(SS_DATA_SELECT) ?: arrayListOf()
        mData = savedInstanceState?.getParcelableArrayList(SS_DATA) ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(resultCode) {
            // The scan screen returns RESULT_OK only after its own insert call succeeds, so the
            // list is searched again to pick up the change.
            Activity.RESULT_OK -> when(requestCode) {
                REQ_PRODUCT_2_IN_SHOP_ADD_PROD_SCAN -> {
                    onSearch()
                }
            }
        }
    }

    /**
     * Paging grows the page size instead of asking for a next page. Example: with currentPageSize
     * 20, a scroll load without error makes it 40, the request asks for 40 rows, and if 35 come
     * back isLastPage becomes true because 40 > 35.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = Request().apply {
            val prodGrpIds = arrayListOf<Int>()
            val brandIds = arrayListOf<Int>()
            val prodTypIds = arrayListOf<Int>()
            // Filter items are sorted into three id lists by tag; items with any other tag are
            // ignored, and each matching item must carry a non-null id.
            this@Product2InShopAddProdActivity.filter?.items?.forEach { filter ->
                when(filter.tag) {
                    "TAG_PROD_GRP_ID" -> prodGrpIds.add(filter.id!!)
                    "TAG_BRAND_ID" -> brandIds.add(filter.id!!)
                    "TAG_PROD_TYP_ID" -> prodTypIds.add(filter.id!!)
                }
            }

            comId = XApp.instance?.userInfo?.comId
            prodName = this@Product2InShopAddProdActivity.searchText
            // An id array is set only when at least one id was chosen, so an empty category leaves
            // that request field unset.
            if (prodGrpIds.isNotEmpty())
                this.prodGrpId = prodGrpIds.toIntArray()
            if (brandIds.isNotEmpty())
                this.brandId = brandIds.toIntArray()
            if (prodTypIds.isNotEmpty())
                this.prodTypId = prodTypIds.toIntArray()
            isScrollLoad?.let{ paging.isScrollLoad = it }
            // A scroll load only grows the page when the previous call did not fail and more rows
            // may exist; a normal load clears the last-page flag and shows the refresh spinner.
            if(paging.isScrollLoad) {
                if(isError == false && !paging.isLastPage) paging.currentPageSize += 20
            }
            else {
                paging.isLastPage = false
                setSwipeRefresh(true)
            }

            comId = XApp.instance?.userInfo?.comId
            filter?.search = this@Product2InShopAddProdActivity.searchText
            filter?.pagingTo = paging.currentPageSize
        }

        // The response replaces mData rather than appending to it, since every call asks for all
        // rows up to the current page size.
        ProdChkStkTypApi().prodName(this, request, ApiAlertEvent.action(this, tagApi) { _, items, _, _ ->
            mData.clear()
            items?.toCollection(mData)
            //refresh state
            paging.isLastPage = paging.currentPageSize > mData.size
            // Cleared so the next call counts as a fresh load unless a scroll explicitly sets it
            // again.
            paging.isScrollLoad = false
            setOrNotifyAdapter()
        })
    }

    /**
     * Only the insert call is retried from the connection-lost dialog; other tags are left to the
     * base class.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when(tag) {
            TAG_API_INS_MMB_PROD_PROPERTY -> insMMBProdProperty()
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        // Confirming with nothing selected sends no request.
        if(mDataSelect.isNotEmpty()) {
            insMMBProdProperty()
        }
    }
    //endregion

    //region widget event
    override fun setWidgetEvent() {
        super.setWidgetEvent()
    }
    //endregion

    //region method
    private fun insMMBProdProperty() {
        // One request row is built per selected entry, all sharing this screen's stock-check type
        // id; on success the result is set to RESULT_OK and the screen closes.
        progress{
            val request = InsMMBProdPropertyModel.Request().apply {
                mMBProdPropertyRequest = arrayListOf()
                mDataSelect.forEach{
                    mMBProdPropertyRequest?.add(MMBProdPropertyRequest().apply{
                        comId = XApp.instance?.userInfo?.comId
                        prodBarcodeId = it.prodBarcodeId
                        prodChkStkTypId = this@Product2InShopAddProdActivity.prodChkStkTypId
                        prodClassId = it.prodClassId
                        prodId = it.prodId
                        uomId = it.uomId
                    })
                }
            }

            ProductApi().insMMBProdProperty(this, request, ApiAlertEvent.action(this, TAG_API_INS_MMB_PROD_PROPERTY) { _, _, _, _ ->
                setResult(Activity.RESULT_OK)
                finish()
                dismissProgress()
            })
        }
    }
    //endregion

    //region drawer event
    override fun onProduct2InShopAddProdFilterSearchClick(filter: FilterModel?) {
        super.onProduct2InShopAddProdFilterSearchClick(filter)

        // The chosen filter is stored before searching, because onPost reads it to build the id
        // arrays.
        this@Product2InShopAddProdActivity.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onProduct2InShopAddProdFilterClearClick() {
        super.onProduct2InShopAddProdFilterClearClick()
    }

    override fun onProduct2InShopAddProdFilterCloseClick() {
        super.onProduct2InShopAddProdFilterCloseClick()
        drawerClose()
    }


    //endregion
}
