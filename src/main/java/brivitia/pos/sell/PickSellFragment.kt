/*
 * Shows one product group's priced products for a shop in a grid or a list, and turns taps into
 * rows of the local BasketSellTable. getData fetches products with a page size that grows by 20 on
 * each scroll load. setAdapterGrid or setAdapterList builds the matching adapter once and
 * afterwards only swaps in new data. Taps add or increment a basket row, open an edit screen for
 * existing rows, or start product creation. After each basket change, the host's updatePickSell is
 * called through OnCallbackReceived so the totals stay current.
 */
package brivitia.pos.sell

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.fragment_pick_sell.*
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.fragment.BaseFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.preferences.PickMode
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setStaggeredGridVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.master.product.ProductRegisterManualActivity
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.product.ShopProdGrpModel
import brivitia.masterapi.product.ShopProdPriceModel
import brivitia.pos.R
import brivitia.pos.adapter.PickSellRecyclerAdapterLarge
import brivitia.pos.adapter.PickSellRecyclerAdapterSmall
import brivitia.pos.dialog.SalePriceDialogFragment
import brivitia.pos.sqllite.BasketSellTable
import brivitia.shopmasterapi.shop.MPsShopPosModel

private const val REQ_PRODUCT_REGISTER_MANUAL = 1
private const val REQ_CODE_EDIT = 2
private const val REQ_CODE_EDIT_MULTI = 3

private const val TAG_API_CREATE_PRODUCT = "TAG_API_CREATE_PRODUCT"
private const val TAG_GROUP_PRODUCT = "TAG_GROUP_PRODUCT"
private const val SS_PAGING = "SS_PAGING"

private const val ARG_GROUP_PRODUCT = "ARG_GROUP_PRODUCT"

private const val TAG_DIALOG_SALE_PRICE = "TAG_DIALOG_SALE_PRICE"


class PickSellFragment : BaseFragment(), ApiDialog.OnApiAlertListener,
    SalePriceDialogFragment.OnCommitClickListener {
    companion object {
        //ประกาศนาม global
        const val ARG_SHOP_ID = "ARG_SHOP_ID"

        //Create newInstance
        fun newInstance(
            prodGroup: ShopProdGrpModel.Response,
            shopId: Int,
            mpsShop: MPsShopPosModel.Response?
        ): PickSellFragment {
            //สร้างตัวแปร args และเซทค่าลงไป
            val mFragment = PickSellFragment()
            // Arguments are written under the keys that the groupProduct, shop and mpsShopResponse
            // getters read, so every getter reads them back from arguments on each access.
            mFragment.arguments = Bundle()
            mFragment.arguments?.putParcelable("ARG_GROUP_PRODUCT", prodGroup)
            mFragment.arguments?.putInt(ARG_SHOP_ID, shopId)
            mFragment.arguments?.putParcelable("ARG_MPS_SHOP", mpsShop)
            return mFragment
        }
    }

    //ประกาศตัวแปร
    private var paging: Paging = Paging() //ประกาศตัวแปร global

    /**
     * Latest product list plus one trailing blank entry. getData replaces it with a new ArrayList,
     * so an existing adapter only sees the new list when setAdapterGrid or setAdapterList assigns
     * it to data.
     */
    private var ProductItem =
        ArrayList<ShopProdPriceModel.Response.ShopProdPriceResponse?>()

    //Bind Widget
    private fun bindWidget() {
        // Pull-to-refresh calls getData with defaults. After a completed load isScrollLoad is
        // false, so this resets isLastPage and shows the spinner without growing the page size.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener { getData() }
        // Without a stored pick mode, no layout manager is set.
        when (XApp.getInstance()?.sellPos?.modePick ?: return) {
            PickMode.Grid -> {
                //กำหนดค่า Format Recyclerview
                requireView().findViewById<RecyclerView>(R.id.recyclerView).setStaggeredGridVertical(
                    resources.getInteger(
                        brivitia.purchaseblueflag.R.integer.item_column_count
                    )
                )
            }
            PickMode.List -> {
                LinearLayoutManager(activity).apply {
                    orientation = androidx.recyclerview.widget.RecyclerView.VERTICAL
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
                        this
                }
                requireView().findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled =
                    false
            }
        }
    }

    //ฟังก์ชั่น create product
    private fun createProduct() {
        // Starts product registration for this group. cmdGrp1 is requested first, then cmdGrp3
        // inside its success, and both responses go to ProductRegisterManualActivity. Both calls
        // use TAG_API_CREATE_PRODUCT, so a connection-lost retry restarts from cmdGrp1. A null
        // activity throws NullPointerException.
        activity.showLoadingProgress(childFragmentManager)
        ProductApi().cmdGrp1(context = activity ?: throw NullPointerException(),
            request = CmdGrp1Model.Request(),
            listener = object :
                ApiAlertFragmentListener<CmdGrp1Model.Response>(this, "TAG_API_CREATE_PRODUCT") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp1Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    ProductApi().cmdGrp3(context = (activity ?: throw NullPointerException()),
                        request = CmdGrp3Model.Request(),
                        listener = object :
                            ApiAlertFragmentListener<CmdGrp3Model.Response>(
                                this@PickSellFragment, "TAG_API_CREATE_PRODUCT"
                            ) {
                            override fun alertSuccess(
                                oResponse: ServiceResponse,
                                cmdGrp3Data: CmdGrp3Model.Response?,
                                responseAlert: BaseResponseAlert?,
                                cmdGrp3: BaseCmdGrp3?
                            ) {
                                // Pre-fills the registration form with this tab's group id and
                                // name.
                                val defaults = ProductRegisterManualActivity.Default()
                                defaults.prodGrpId = groupProduct?.prodGrpId
                                defaults.prodGrpName = groupProduct?.prodGrpName
                                // REQ_PRODUCT_REGISTER_MANUAL makes onActivityResult reload the list
                                // when the new product is saved.
                                start(
                                    ProductRegisterManualActivity.newInstance(
                                        activity ?: throw NullPointerException(),
                                        data,
                                        cmdGrp3Data, null, null, defaults
                                    ), this@PickSellFragment,
                                    REQ_PRODUCT_REGISTER_MANUAL
                                )
                                // Progress is hidden only after the registration screen has been
                                // started.
                                activity.dismissLoadingProgress(childFragmentManager)
                            }
                        })
                }
            })
    }

    //ฟังชั่น get ProductItem ดึงข้อมูลรายการสินค้า
    private fun getData(isScrollLoad: Boolean? = null, isError: Boolean? = false) {
        // A null isScrollLoad keeps the flag from the previous call. This lets the connection-lost
        // retry getData(isError = true) continue an interrupted scroll load.
        isScrollLoad?.let { paging.isScrollLoad = it }
        if (paging.isScrollLoad) {
            // The page size grows only on a scroll load that is not a retry and not past the last
            // page, for example from 20 to 40. A retry does not grow it again, because the failed
            // attempt already did.
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            // A non-scroll load clears isLastPage and shows the refresh spinner, but keeps the
            // current page size.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        //add new value for request server
        val request = ShopProdPriceModel.Request()
        request.comId = XApp.getInstance()?.userInfo?.comId
        request.prodGrpId = groupProduct?.prodGrpId
        request.shopId = shop
        // The filter is built from 0 and the current page size, and the response replaces
        // ProductItem entirely rather than appending.
        request.filter = ShopProdPriceModel.Request.Filter(0, paging.currentPageSize)
        //call api service server by serviceApi
        ProductApi().shopProdPrice(
            context = (activity ?: throw NullPointerException()),
            request = request,
            listener = object :
                ApiAlertFragmentListener<ShopProdPriceModel.Response>(this, "TAG_GROUP_PRODUCT") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ShopProdPriceModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    data?.let { r ->
                        r.shopProdPriceResponse?.let {
                            // A null response or list keeps the previous ProductItem. Otherwise
                            // one blank entry is appended at the end, which the last-page check
                            // below discounts.
                            ProductItem = ArrayList(it)
                            ProductItem.add(
                                ProductItem.size, ShopProdPriceModel.Response.ShopProdPriceResponse()
                            )
                        }
                    }
                    // Example: page size 40 with 35 products (36 entries including the blank)
                    // gives 40 > 35, so this is the last page. With 40 products, 40 > 40 is false,
                    // and scrolling may load more.
                    paging.isLastPage =
                        paging.currentPageSize > ProductItem.size - 1
                    // Cleared so that the next call without isScrollLoad is treated as a plain
                    // reload.
                    paging.isScrollLoad = false
                    // As in bindWidget, a missing pick mode returns before any adapter is built,
                    // after paging has already been updated.
                    when (XApp.getInstance()?.sellPos?.modePick ?: return) {
                        PickMode.Grid -> {
                            setAdapterGrid()
                        }
                        PickMode.List -> {
                            setAdapterList()
                        }
                    }
                }
            }, showLoading = true
        )
    }

    //method for arg getter
    internal val groupProduct: ShopProdGrpModel.Response?
        get() = arguments?.getParcelable("ARG_GROUP_PRODUCT")

    private val mpsShopResponse: MPsShopPosModel.Response?
        get() = arguments?.getParcelable("ARG_MPS_SHOP")

    //ต้องการเรียกใช้ Interface ของ activity
    var mCallback: OnCallbackReceived? = null
    /**
     * A parent fragment takes precedence over the activity. A host that does not implement
     * OnCallbackReceived throws ClassCastException, which is caught and turned into null.
     */
    private fun getOnCallbackReceived(): OnCallbackReceived? {
        return try {
            (parentFragment ?: this.activity) as OnCallbackReceived?
        } catch (e: ClassCastException) {
            null
        }
    }

    //get value
    private val shop: Int?
        get() = arguments?.getInt(ARG_SHOP_ID)

    private fun openIncrementDialog(data: ShopProdPriceModel.Response.ShopProdPriceResponse?) {
        data?.let {
            //query for data
            val table = BasketSellTable(activity?.applicationContext ?: throw NullPointerException())
            // Only the barcode is passed here, unlike pickProduct, which also passes price,
            // discounts and remark.
            val list = table.findData(prodBarcode = it.prodBarcode ?: "")

            // With exactly one basket row for this barcode, that row opens for editing
            // (REQ_CODE_EDIT). With several, a chooser opens (REQ_CODE_EDIT_MULTI). With none, nothing
            // happens.
            if (list.size == 1) {
                start(
                    EditSellPickActivity.newInstance(
                        activity?.applicationContext ?: throw NullPointerException(), list.first().id, mpsShopResponse
                    ), this, REQ_CODE_EDIT
                )
            } else if (list.size > 0) {
                start(
                    SelectSellPickActivity.newInstance(requireContext(), list.first(), mpsShopResponse),
                    this@PickSellFragment, REQ_CODE_EDIT_MULTI
                )
            }
        }
    }

    /**
     * Called when a product tile is tapped.
     */
    private fun pickProduct(data: ShopProdPriceModel.Response.ShopProdPriceResponse?) {
        val pick = BasketSellTable(activity?.applicationContext ?: throw NullPointerException())
        // A basket row is reused only when barcode and sale price match, it has no remark and both
        // discounts are 0. Otherwise a new row with quantity 1 is built.
        val list = pick.findData(data?.prodBarcode ?: "", data?.salePrice ?: 0.0, 0.0, 0.0, "")

        if (list.size > 0) {
            val pickSell = list.first()
            pickSell.shop_Inv_Qty++
            BasketSellTable(activity?.applicationContext ?: throw NullPointerException()).update(pickSell)

            // mCallback, set in onAttach, is used when present; the lookup through
            // getOnCallbackReceived runs only when it is null.
            mCallback?.updatePickSell()
                ?: getOnCallbackReceived()?.updatePickSell()

        } else {
            // Fields missing from the product fall back to -1 for ids and type indexes, "" for
            // flags and text, and 0.0 for amounts.
            val newEntry = BasketSellTable.ENTRIES()
            newEntry.xsys_Id = data?.xsysId ?: -1
            newEntry.vat_Typ_Idx = data?.vatTypIdx ?: -1
            newEntry.serv_Charge_Flag = data?.servChargeFlag ?: ""
            newEntry.uom_Id = data?.uomId ?: -1
            newEntry.uom_Code = data?.uomCode ?: ""
            newEntry.prod_Lot_Id = data?.prodLotId ?: -1
            newEntry.prod_Grp_Id = data?.prodGrpId ?: -1
            newEntry.prod_Sgrp_Id = data?.prodSgrpId ?: -1
            newEntry.shop_Recommend_Typ_Idx = data?.shopRecommendTypIdx ?: -1
            newEntry.prod_Ord_Typ_Idx = data?.prodOrdTypIdx ?: -1
            newEntry.wgt_Base_Flag = data?.wgtBaseFlag ?: ""
            newEntry.prod_Remark_Grp_Id = data?.prodRemarkGrpId ?: -1
            newEntry.left_Ord_Qty = data?.leftOrdQty ?: 0.0
            newEntry.remark = ""
            newEntry.manual_Bom_Flag = data?.manualBomFlag ?: ""
            newEntry.min_Price = data?.minPrice ?: 0.0
            newEntry.show_Promo_Desc = data?.showPromoDesc ?: ""
            newEntry.select_Sub_Combo_Flag = data?.selectSubComboFlag ?: ""
            newEntry.shop_Manual_Bom_Qty = data?.shopManualBomQty ?: 0.0
            newEntry.expected_Shop_Ord_Min = data?.expectedShopOrdMin ?: 0.0
            // Every new row starts at quantity 1; repeat taps increment it through the branch
            // above.
            newEntry.shop_Inv_Qty = 1.0

            newEntry.prod_Id = data?.prodId ?: 0
            newEntry.prod_Name = data?.prodName ?: ""
            newEntry.sale_Price = data?.salePrice ?: 0.0
            newEntry.prod_Barcode = data?.prodBarcode ?: ""

            // A price of zero or less, including a missing salePrice, defers the insert to
            // SalePriceDialogFragment. The row is stored later in onSalePriceDialogClick, this
            // fragment's OnCommitClickListener callback.
            if (newEntry.sale_Price <= 0) {
                data?.let {
                    SalePriceDialogFragment.newInstance(it, newEntry).show(childFragmentManager, "TAG_DIALOG_SALE_PRICE")
                }
            } else {
                BasketSellTable(activity?.applicationContext ?: throw NullPointerException()).add(newEntry)
                mCallback?.updatePickSell()
                    ?: getOnCallbackReceived()?.updatePickSell()
            }
        }
    }

    //ฟังชั่น setAdapterGrid
    private fun setAdapterGrid() {
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        // The adapter is built once. Later calls only hand it the current ProductItem and redraw,
        // and an adapter of the other type is left untouched.
        if (recyclerView.adapter == null) {
            val adapter = PickSellRecyclerAdapterLarge(shop ?: -1, ProductItem)
            // Old scroll listeners are cleared so only this paging listener calls getData.
            recyclerView.clearOnScrollListeners()
            recyclerView.addOnScrollListener(object : PagingScrollListener() {
                override fun getIsLastPage(): Boolean {
                    return paging.isLastPage
                }

                override fun getIsLoading(): Boolean {
                    return adapter.lastItemLoading
                }

                override fun onLoadMore() {
                    // Loads more only when the adapter accepts a loading row; getIsLoading reports
                    // that row, so no second request starts while one is pending.
                    if (adapter.addLoading()) getData(isScrollLoad = true)
                }
            })
            adapter.setOnCountClickListener { i, shopProdPriceResponse ->
                openIncrementDialog(shopProdPriceResponse)
            }

            adapter.setOnItemClickListener { i, shopProdPriceResponse ->
                pickProduct(shopProdPriceResponse)
                // Redraws so that the tile shows the basket change made by pickProduct.
                adapter.notifyDataSetChanged()
            }
            adapter.setOnItemAddClickListener {
                createProduct()
            }
            recyclerView.adapter = adapter
        } else if (recyclerView.adapter is PickSellRecyclerAdapterLarge) {
            (recyclerView.adapter as PickSellRecyclerAdapterLarge).data = ProductItem
            (recyclerView.adapter as PickSellRecyclerAdapterLarge).notifyDataSetChanged()
        }
    }

    //ฟังชั่น setAdapterList
    private fun setAdapterList() {
        // List-mode counterpart of setAdapterGrid, using the small adapter with the same paging
        // and click wiring.
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        if (recyclerView.adapter == null) {
            val adapter = PickSellRecyclerAdapterSmall(shop ?: -1, ProductItem)
            recyclerView.clearOnScrollListeners()
            recyclerView.addOnScrollListener(object : PagingScrollListener() {
                override fun getIsLastPage(): Boolean {
                    return paging.isLastPage
                }

                override fun getIsLoading(): Boolean {
                    return adapter.lastItemLoading

                }

                override fun onLoadMore() {
                    if (adapter.addLoading()) getData(isScrollLoad = true)
                }

            })

            adapter.setOnCountClickListener { i, shopProdPriceResponse ->
                openIncrementDialog(shopProdPriceResponse)
            }

            adapter.setOnItemClickListener { i, shopProdPriceResponse ->
                pickProduct(shopProdPriceResponse)
                adapter.notifyDataSetChanged()
            }
            adapter.setOnItemAddClickListener {
                createProduct()
            }
            recyclerView.adapter = adapter
        } else if (recyclerView.adapter is PickSellRecyclerAdapterSmall) {
            (recyclerView.adapter as PickSellRecyclerAdapterSmall).data = ProductItem
            (recyclerView.adapter as PickSellRecyclerAdapterSmall).notifyDataSetChanged()
        }

    }

    //set value ของ swipeRefresh
    private fun setSwipeRefresh(isRefreshing: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing =
            isRefreshing
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_PRODUCT_REGISTER_MANUAL && resultCode == Activity.RESULT_OK) {
            getData()
        }
        if (requestCode == REQ_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            getData()
        }
        // REQ_CODE_EDIT_MULTI reloads whatever the result code, while the other two reload only on
        // RESULT_OK.
        if (requestCode == REQ_CODE_EDIT_MULTI) {
            getData()
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertErrorClick(
        view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(
        view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?, tag: String?, dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?, tag: String?, dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retries product loading while keeping the current scroll-load state and page size.
        if (tag == "TAG_GROUP_PRODUCT") {
            getData(isError = true)
        }
        if (tag == "TAG_API_CREATE_PRODUCT") {
            // Restarts product creation from its first request.
            createProduct()
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)
    }

    //ฟังเมธอดนี้ เพือเชื่อตัดต่อ Interface
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the activity does not implement OnCallbackReceived, mCallback stays null, and the
            // parent-first lookup in getOnCallbackReceived is used instead.
            mCallback = activity as OnCallbackReceived
        } catch (ignored: ClassCastException) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_pick_sell, container, false)

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)
        // Without a saved SS_PAGING entry, paging starts fresh.
        paging = ss?.getParcelable("SS_PAGING") ?: Paging()
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the adapter for the current mode so it shows the latest ProductItem, then
        // refreshes the host's totals.
        when (XApp.getInstance()?.sellPos?.modePick) {
            PickMode.Grid -> {
                setAdapterGrid()
            }
            PickMode.List -> {
                setAdapterList()
            }
            else -> {}
        }
        mCallback?.updatePickSell()
            ?: getOnCallbackReceived()?.updatePickSell()
    }

    /**
     * Commits a row whose price was entered in SalePriceDialogFragment. The dialog's entry is
     * matched on all five fields: an existing match gains 1 in quantity, and otherwise the entry
     * is inserted as it is.
     */
    override fun onSalePriceDialogClick(salePrice: Double, data: BasketSellTable.ENTRIES) {
        val pick = BasketSellTable(activity?.applicationContext ?: throw NullPointerException())
        val list =
            pick.findData(data.prod_Barcode ?: "", data.sale_Price, data.disc_Pct, data.disc_Amt, data.remark ?: "")

        if (list.size > 0) {
            val pickSell = list.first()
            pickSell.shop_Inv_Qty++
            BasketSellTable(activity?.applicationContext ?: throw NullPointerException()).update(pickSell)

        } else {
            //save data in database
            val p = BasketSellTable(requireContext())
            p.add(data)
        }
        // Redraws the product list, then refreshes the host's totals.
        recyclerView?.adapter?.notifyDataSetChanged()

        mCallback?.updatePickSell()
            ?: getOnCallbackReceived()?.updatePickSell()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_PAGING", paging)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The refresh listener and layout manager are set before the first getData.
        bindWidget()
        getData()

        //สั่งการเรียกใช้ Interface
        mCallback?.updatePickSell()
            ?: getOnCallbackReceived()?.updatePickSell()
    }

    /**
     * Implemented by PickSellActivity, whose updatePickSell recomputes the bottom totals from
     * BasketSellTable.
     */
    interface OnCallbackReceived {
        fun updatePickSell()
    }


}
