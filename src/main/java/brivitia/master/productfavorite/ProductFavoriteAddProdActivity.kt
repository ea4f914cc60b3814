/*
 * Shows a paged, searchable list of products for one check-stock type and lets the user add or
 * remove each product's property record with a tap. onPost builds a request from the search text,
 * the drawer filter and the paging state, then replaces mData with the response and refreshes the
 * adapter. Tapping an item stores it in mDataSelected and sends either an insert or a delete call,
 * and both finish by reloading the list through onPost. A scan screen can also be opened, and when
 * it returns OK a new search runs.
 */
package brivitia.master.productfavorite

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.api.ApiAlertEvent
import brivitia.common.app.XApp
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.FilterModel
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.master.R
import brivitia.master.product2.filter.Product2InShopAddProdFilterFragment
import brivitia.master.product2.filter.Product2InShopAddProdFilterListener
import brivitia.master.productfavorite.adapter.ProductFavoriteAddProdAdapter
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypApi
import brivitia.masterapi.prodchkstktyp.ProdChkStkTypProdNameModel
import brivitia.masterapi.product.DelMMBProdPropertyModel
import brivitia.masterapi.product.InsMMBProdPropertyModel
import brivitia.masterapi.product.ProductApi

/**
 * Request code for the scan screen, matched again in onActivityResult.
 */
private const val REQ_PRODUCT_2_IN_SHOP_ADD_PROD_SCAN = 0x00

/**
 * These two tags let the connection-lost retry handler know which call to repeat.
 */
private const val TAG_API_DEL_MMB_PROD_PROPERTY = "TAG_API_DEL_MMB_PROD_PROPERTY"
private const val TAG_API_INS_MMB_PROD_PROPERTY = "TAG_API_INS_MMB_PROD_PROPERTY"
private const val TAG_API_PROD_NAME = "TAG_API_PROD_NAME"

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class ProductFavoriteAddProdActivity : BaseLookupActivity(),
    Product2InShopAddProdFilterListener {
    //region VARIABLE
    //region WIDGET
    //region DATA
    private var mData: ArrayList<ProdChkStkTypProdNameModel.Response> = ArrayList()

    /**
     * This is the item last tapped, and the insert and delete calls read from it. It is kept in
     * saved state so that a retry after recreation still has its target.
     */
    private var mDataSelected: ProdChkStkTypProdNameModel.Response? = null
    //endregion
    //endregion

    companion object {
        private const val EXT_PROD_CHK_STK_TYP_ID = "EXT_PROD_CHK_STK_TYP_ID"
        private const val EXT_PROD_CHK_STK_TYP_NAME = "EXT_PROD_CHK_STK_TYP_NAME"

        /**
         * The type id goes in through putInt and comes back through getIntOrNull, so both sides
         * must use the same key and helper pair.
         */
        fun newInstance(context: Context, prodChkStkTypId: Int?, prodChkStkTypName: String?): Intent {
            val intent = Intent()
            intent.setClass(context, ProductFavoriteAddProdActivity::class.java)
            intent.putInt(EXT_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
            intent.putExtra(EXT_PROD_CHK_STK_TYP_NAME, prodChkStkTypName)

            return intent
        }
    }

    //region FUNCTION
    private fun deleteMMBProdProperty() {
        // If nothing has been tapped, or the state was restored without a selection, no request is
        // sent.
        if (mDataSelected == null)
            return

        progress {
            val request = DelMMBProdPropertyModel.Request()
            request.prodBarcodeId = mDataSelected?.prodBarcodeId

            // On completion the list is reloaded so the tapped row shows its new state, and then
            // the progress indicator is closed.
            ProductApi().delMMBProdProperty(this, request, ApiAlertEvent.action(this, TAG_API_DEL_MMB_PROD_PROPERTY) { _, _, _, _ ->
                onPost()
                dismissProgress()
            })
        }
    }

    private fun getProdChkStkTypId(): Int? {
        return intent?.getIntOrNull(EXT_PROD_CHK_STK_TYP_ID)
    }

    private fun getProdChkStkTypName(): String? {
        return intent?.getStringExtra(EXT_PROD_CHK_STK_TYP_NAME)
    }

    private fun insMMBProdProperty() {
        // Like the delete path, this does nothing without a selected item.
        if (mDataSelected == null)
            return

        progress {
            val request = InsMMBProdPropertyModel.Request()
            // The request carries a list, but only one entry is ever added, built from the
            // selected row plus the company and type ids.
            request.mMBProdPropertyRequest = ArrayList()
            request.mMBProdPropertyRequest?.let {
                it.add(InsMMBProdPropertyModel.Request.MMBProdPropertyRequest().apply {
                    comId = XApp.getInstance()?.userInfo?.comId
                    prodBarcodeId = mDataSelected?.prodBarcodeId
                    prodChkStkTypId = getProdChkStkTypId()
                    prodClassId = mDataSelected?.prodClassId
                    prodId = mDataSelected?.prodId
                    uomId = mDataSelected?.uomId
                })
            }

            ProductApi().insMMBProdProperty(this, request, ApiAlertEvent.action(this, TAG_API_INS_MMB_PROD_PROPERTY) { _, _, _, _ ->
                onPost()
                dismissProgress()
            })
        }
    }
    //endregion

    //region OVERRIDE FUNCTION
    override val adapter: RecyclerView.Adapter<*> get() {
        // Each read of this property builds a new adapter over mData, with the click handler
        // attached.
        return ProductFavoriteAddProdAdapter(mData).apply {
            setOnItemClickListener { _, item ->
                mDataSelected = item

                // A useFlag of exactly "N" triggers an insert. Any other value, including null,
                // triggers a delete.
                if (mDataSelected?.useFlag == "N")
                    insMMBProdProperty()
                else
                    deleteMMBProdProperty()
            }
        }
    }

    override val drawerFragment: Fragment get() {
        return Product2InShopAddProdFilterFragment.newInstance()
    }

    override val resCreateNewButton: Int? get() {
        return R.drawable.barcode_scan
    }

    override val tagApi: String get() {
        return TAG_API_PROD_NAME
    }

    override val toolbarTitle: String get() {
        // When the launching intent had no name, the title falls back to an empty string.
        return getProdChkStkTypName() ?: ""
    }

    override fun initial() {
        super.initial()

        showMenuItemFilter = true

        // Loads the first page as soon as the screen is set up.
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is ProductFavoriteAddProdAdapter -> adapter.data = mData
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_PRODUCT_2_IN_SHOP_ADD_PROD_SCAN -> {
                when (resultCode) {
                    // Any other result code from the scan screen leaves the list as it is.
                    RESULT_OK -> onSearch()
                }
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {
            // Repeats the call named by the tag, using whatever mDataSelected holds at that
            // moment.
            TAG_API_DEL_MMB_PROD_PROPERTY -> deleteMMBProdProperty()
            TAG_API_INS_MMB_PROD_PROPERTY -> insMMBProdProperty()
        }
    }

    override fun onCreateNewButtonClick() {
        super.onCreateNewButtonClick()

        // The scan screen gets the same type id, and its result comes back under
        // REQ_PRODUCT_2_IN_SHOP_ADD_PROD_SCAN.
        ProductFavoriteAddProdScanActivity.newInstance(this, getProdChkStkTypId()).start(this, REQ_PRODUCT_2_IN_SHOP_ADD_PROD_SCAN)
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val prodGrpId = ArrayList<Int>()
        val brandId = ArrayList<Int>()
        val prodTypId = ArrayList<Int>()

        // Sorts the filter items by tag into three id lists. Items with an unknown or null tag are
        // ignored, while a tagged item with a null id throws on the !! operator.
        filter?.let {
            it.items?.let {
                it.forEach { item ->
                    item.tag?.let {
                        when (it) {
                            "TAG_PROD_GRP_ID" -> prodGrpId.add(item.id!!)
                            "TAG_BRAND_ID" -> brandId.add(item.id!!)
                            "TAG_PROD_TYP_ID" -> prodTypId.add(item.id!!)
                        }
                    }
                }
            }
        }

        val request = ProdChkStkTypProdNameModel.Request().apply {
            comId = XApp.getInstance()?.userInfo?.comId
            prodName = searchText
            prodChkStkTypId = getProdChkStkTypId()
            // An id array is set only when at least one matching filter item exists, so empty
            // groups are left out of the request.
            if (prodGrpId.isNotEmpty())
                this.prodGrpId = prodGrpId.toIntArray()
            if (brandId.isNotEmpty())
                this.brandId = brandId.toIntArray()
            if (prodTypId.isNotEmpty())
                this.prodTypId = prodTypId.toIntArray()
        }
        // For a scroll load, the page size grows by 20 only when the previous load had no error
        // and more rows remain. Because the response replaces mData entirely, the larger size
        // re-fetches every row from the start.
        isScrollLoad?.let { paging.isScrollLoad = it }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            // A non-scroll load clears the last-page flag and shows the refresh indicator.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.comId = XApp.getInstance()?.userInfo?.comId
        // The search text and paging limit are written only when the request already holds a
        // filter object.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        ProdChkStkTypApi().prodName(this, request, ApiAlertEvent.action(this, tagApi) { _, d, _, _ ->
            mData.clear()
            d?.toCollection(mData)
            // The last page is reached when fewer rows come back than were asked for. For example,
            // pagingTo 40 with 35 rows returned marks the last page.
            paging.isLastPage = paging.currentPageSize > mData.size
            paging.isScrollLoad = false
            setOrNotifyAdapter()
        })
    }

    override fun onProduct2InShopAddProdFilterClearClick() {
        super<Product2InShopAddProdFilterListener>.onProduct2InShopAddProdFilterClearClick()
    }

    override fun onProduct2InShopAddProdFilterCloseClick() {
        super<Product2InShopAddProdFilterListener>.onProduct2InShopAddProdFilterCloseClick()

        drawerClose()
    }

    override fun onProduct2InShopAddProdFilterSearchClick(filter: FilterModel?) {
        super<Product2InShopAddProdFilterListener>.onProduct2InShopAddProdFilterSearchClick(filter)

        // The chosen filter is stored before onSearch runs, so the next onPost reads it.
        this.filter = filter

        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // If no saved data exists, mData becomes a fresh empty list. This happens before super's
        // restore runs.
        mData = savedInstanceState?.getParcelableArrayList(SS_DATA) ?: ArrayList()
        mDataSelected = savedInstanceState?.getParcelable(SS_DATA_SELECTED)

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The list and the selection are saved under the keys that onRestoreInstanceState reads.
        outState.putParcelable(SS_DATA_SELECTED, mDataSelected)
        outState.putParcelableArrayList(SS_DATA, mData)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()
    }

    override fun showHideViewEmpty(): Boolean {
        // The empty view depends only on whether the current result list holds any rows.
        return mData.isEmpty()
    }
    //endregion
    //endregion
}
