/*
 * Lists live stock balances and opens InventoryLiveStockDetailActivity, either for a tapped row or
 * in barcode mode. It overrides hooks declared by BaseLookupActivity (adapter, notifyAdapter,
 * onPost, showHideViewEmpty), and all of them read mInventoryLiveStock, which holds the latest
 * response. onPost builds one request from the filter items, the search text and the paging state.
 * When a scroll load succeeds on its first try, it asks for 20 more rows. On success it replaces
 * the held response, updates isLastPage and refreshes the list. The filter drawer reports back
 * through InventoryLiveStockFilterListener, and a search stores the new filter, refreshes the
 * chips and then calls onSearch.
 */
package brivitia.warehouse.inventorylivestock

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.start
import brivitia.warehouse.R
import brivitia.warehouse.inventorylivestock.adapter.InventoryLiveStockAdapter
import brivitia.warehouse.inventorylivestock.filter.InventoryLiveStockFilterFragment
import brivitia.warehouse.inventorylivestock.filter.InventoryLiveStockFilterListener
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockApi
import brivitia.warehouseapi.inventorylivestock.InventoryLiveStockModel

/*
 * -------------------------------------------- CONST --------------------------------------------
 */

private const val SS_INVENTORY_LIVE_STOCK = "SS_INVENTORY_LIVE_STOCK"

/**
 * Request code passed to start for both ways of opening the detail screen: a row tap and the
 * barcode button.
 */
private const val REQ_INVENTORY_LIVE_STOCK_DETAIL = 0

private const val TAG_API_INVENTORY_LIVE_STOCK = "TAG_API_INVENTORY_LIVE_STOCK"

class InventoryLiveStockActivity : BaseLookupActivity(), InventoryLiveStockFilterListener
{

    /*
     * -------------------------------------------- ITEM INVENTORY LIVE STOCK --------------------------------------------
     */

    private var mInventoryLiveStock : InventoryLiveStockModel.Response? = InventoryLiveStockModel.Response()



    /*
     * -------------------------------------------- FUNCTION --------------------------------------------
     */

    override val adapter: RecyclerView.Adapter<*>
        get()
    {
        // Reading this property builds a new adapter, seeded with the current response. A row tap
        // opens the detail screen for that row with the current filter.
        val adapter = InventoryLiveStockAdapter(mInventoryLiveStock)
        adapter.setOnItemClickListener { _, response ->
            start(InventoryLiveStockDetailActivity.newInstance(this, response, this.filter), this, REQ_INVENTORY_LIVE_STOCK_DETAIL)
        }
        return adapter
    }

    override val drawerFragment: Fragment?
        get()
    {
        return InventoryLiveStockFilterFragment()
    }

    override val resBarcodeScan: Int?
        get()
    {
        return R.drawable.barcode_gray
    }

    override val tagApi: String
        get()
    {
        return TAG_API_INVENTORY_LIVE_STOCK
    }

    override val toolbarTitle: String
        get()
    {
        return getString(R.string.stock_balance)
    }

    override fun initial()
    {
        super.initial()
        setShowMenuItemFilter(true)
        // Fetches as soon as setup finishes, using whatever is already in filter and searchText.
        onPost()
    }

    override fun notifyAdapter(adapter : RecyclerView.Adapter<*>)
    {
        // Only an InventoryLiveStockAdapter gets the new data; any other adapter passed in is left
        // as it is.
        if(adapter is InventoryLiveStockAdapter)
        {
            adapter.data = mInventoryLiveStock
        }
    }

    override fun onBarcodeScanClick()
    {
        super.onBarcodeScanClick()
        // Opens the detail screen in barcode mode with no product row, passing the current filter
        // so the scan lookup uses the same criteria.
        start(InventoryLiveStockDetailActivity.newInstanceBarcode(this, this.filter), this, REQ_INVENTORY_LIVE_STOCK_DETAIL)
    }

    override fun onInventoryLiveStockFilterClearClick()
    {
        super<InventoryLiveStockFilterListener>.onInventoryLiveStockFilterClearClick()
    }

    override fun onInventoryLiveStockFilterCloseClick()
    {
        super<InventoryLiveStockFilterListener>.onInventoryLiveStockFilterCloseClick()
        drawerClose()
    }

    override fun onInventoryLiveStockFilterSearchClick(filter : FilterModel?)
    {
        super<InventoryLiveStockFilterListener>.onInventoryLiveStockFilterSearchClick(filter)
        // Stored before the chips are refreshed and the search runs, because
        // setOrNotifyFilterAdapter and onPost read this.filter. A null filter sends no criteria in
        // the next request.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onPause()
    {
        super.onPause()
        // The utility's scan sound is re-enabled when this screen leaves the foreground; onResume
        // disables it again.
        AlertSoundScanBarcodeUtil.enableSoundOfScanQrCode(this)
    }

    override fun onPost(isScrollLoad : Boolean?, isError : Boolean?)
    {
        val request = InventoryLiveStockModel.Request()
        val liveStockRequest = request.liveStockRequest
        val listProduct = ArrayList<Int>()
        val listBrand = ArrayList<Int>()
        val listLocation = ArrayList<Int>()
        // Filter items become request fields. The basket display type is a single value, while
        // product group, brand and warehouse ids are gathered into arrays. Items with no tag or
        // another tag are ignored.
        if(this.filter != null)
        {
            if(this.filter!!.items != null)
            {
                for(filter in this.filter!!.items!!)
                {
                    if(filter.tag != null)
                    {
                        when(filter.tag)
                        {
                            "TAG_SYSTEM_BASKET_DISP_TYP_IDX" ->
                            {
                                // An id of -1 is not sent. When liveStockRequest is null, every
                                // filter value is dropped.
                                if(filter.id != -1 && liveStockRequest != null)
                                {
                                    liveStockRequest.basketDispTypIdx = filter.id
                                }
                            }
                            "TAG_PROD_GRP_ID" ->
                            {
                                // Items with these three tags must carry an id; the !! throws on a
                                // null one.
                                listProduct.add(filter.id!!)
                            }
                            "TAG_BRAND_ID" ->
                            {
                                listBrand.add(filter.id!!)
                            }
                            "TAG_WH_ID" ->
                            {
                                listLocation.add(filter.id!!)
                            }
                        }
                    }
                }
            }
        }
        // Each array is set only when at least one id was gathered, so an empty group leaves that
        // request field untouched. For example, brand items with ids 3 and 7 give brandId = [3,
        // 7].
        if(listProduct.isNotEmpty() && liveStockRequest != null)
        {
            liveStockRequest.prodGrpId = listProduct.toMutableList().toIntArray()
        }
        if(listBrand.isNotEmpty() && liveStockRequest != null)
        {
            liveStockRequest.brandId = listBrand.toMutableList().toIntArray()
        }
        if(listLocation.isNotEmpty() && liveStockRequest != null)
        {
            liveStockRequest.whId = listLocation.toMutableList().toIntArray()
        }
        if(isScrollLoad != null)
        {
            paging.isScrollLoad = isScrollLoad
        }
        // A scroll load asks for 20 more rows only when isError is false and more pages remain. A
        // retry (isError true or null) repeats the same size. Any other load is a refresh: it
        // clears isLastPage and shows the spinner, and currentPageSize is kept.
        if(paging.isScrollLoad)
        {
            if(isError == false)
            {
                if(!paging.isLastPage)
                {
                    paging.currentPageSize = paging.currentPageSize + 20
                }
            }
        }
        else
        {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // pagingTo is the total row count wanted, because the response replaces the held list
        // rather than being appended to it.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        val api = InventoryLiveStockApi()
        api.inventoryLiveStock(this, request, object : ApiAlertActivityListener<InventoryLiveStockModel.Response>(this, tagApi)
        {
            override fun alertSuccess(
                oResponse : ServiceResponse,
                data : InventoryLiveStockModel.Response?,
                responseAlert : BaseResponseAlert?,
                cmdGrp3 : BaseCmdGrp3?
            )
            {
                // The sound depends on whether any product row came back. isBarcodeDetector is
                // passed in and then cleared, so a later response counts as a scan only if
                // something sets the flag again.
                if(data?.liveStockProdResponse == null || data.liveStockProdResponse!!.isEmpty())
                {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@InventoryLiveStockActivity, isBarcodeDetector)
                }
                else
                {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@InventoryLiveStockActivity, isBarcodeDetector)
                }
                isBarcodeDetector = false
                mInventoryLiveStock = data
                // isLastPage turns true once fewer rows came back than were asked for. Asking for
                // 60 and getting 45 gives 60 > 45, which is true. Getting 60 gives false, so the
                // next scroll load asks for 80.
                paging.isLastPage = paging.currentPageSize > if(mInventoryLiveStock?.liveStockProdResponse?.size != null) mInventoryLiveStock!!.liveStockProdResponse!!.size else 0
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState : Bundle?)
    {
        // Filled before super runs. A missing bundle or key leaves the field null, which
        // showHideViewEmpty treats as empty.
        mInventoryLiveStock = savedInstanceState?.getParcelable(SS_INVENTORY_LIVE_STOCK)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume()
    {
        super.onResume()
        AlertSoundScanBarcodeUtil.disableSoundOfScanQrCode(this)
    }

    override fun onSaveInstanceState(outState : Bundle)
    {
        super.onSaveInstanceState(outState)
        // The whole held response is saved so a recreated screen can show the list without
        // fetching again.
        outState.putParcelable(SS_INVENTORY_LIVE_STOCK, mInventoryLiveStock)
    }

    override fun showHideViewEmpty() : Boolean
    {
        // True, meaning show the empty view, when there is no response or its product list is null
        // or empty.
        return mInventoryLiveStock?.liveStockProdResponse == null || mInventoryLiveStock!!.liveStockProdResponse!!.isEmpty()
    }

}
