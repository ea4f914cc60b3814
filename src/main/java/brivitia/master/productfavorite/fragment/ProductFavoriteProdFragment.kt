/*
 * Shows a list of favorite product properties and, when a check-stock type id is supplied, lets
 * the user reorder them by drag. getProdProperty builds a request from the arguments and the
 * current FilterModel, asks ProductApi for rows up to a growing paging limit, and gives the whole
 * response to Product2InShopProdAdapter. Each drag move saves the full order through
 * updMMBProdProperty. A tapped row chains cmdGrp1 and then cmdGrp3 before opening the details
 * screen, which triggers a reload when it returns RESULT_OK. The alert handlers at the bottom use
 * the API tag strings to retry a call or to undo a failed reorder.
 */
package brivitia.master.productfavorite.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.fragment.BaseFragment
import brivitia.common.listener.DragItemTouchCallback
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.master.R
import brivitia.master.productfavorite.ProductFavoriteDetailsActivity
import brivitia.master.product2.adapter.Product2InShopProdAdapter
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.GetMMBProdPropertyModel
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.product.UpdMMBProdPropertyModel

/**
 * Request code that onActivityResult matches to spot a return from ProductFavoriteDetailsActivity.
 */
private const val REQ_PRODUCT_FAVORITE_DETAILS = 0

private const val SS_FILTER = "SS_FILTER"
private const val SS_IS_LOADED = "SS_IS_LOADED"
private const val SS_GET_MMB_PROD_PROPERTY = "SS_GET_MMB_PROD_PROPERTY"
private const val SS_PAGING = "SS_PAGING"
private const val SS_PROD_BARCODE_ID = "SS_PROD_BARCODE_ID"

/**
 * Each tag names one API call, so the alert dialog callbacks can tell which request raised the
 * dialog.
 */
private const val TAG_API_CMD_GRP_1_PRODUCT = "TAG_API_CMD_GRP_1_PRODUCT"
private const val TAG_API_CMD_GRP_3_PRODUCT = "TAG_API_CMD_GRP_3_PRODUCT"
private const val TAG_API_PROD_PROPERTY = "TAG_API_PROD_PROPERTY"
private const val TAG_API_UPD_MMB_PROD_PROPERTY = "TAG_API_UPD_MMB_PROD_PROPERTY"


class ProductFavoriteProdFragment : BaseFragment(), ApiDialog.OnApiAlertListener {

    companion object {
        const val ARG_PROD_CHK_STK_TYP_ID = "ARG_PROD_CHK_STK_TYP_ID"
        const val ARG_FILTER = "ARG_FILTER"

        /**
         * prodChkStkTypId may be null; that choice decides whether the list is draggable and
         * loaded as a single large page.
         */
        fun newInstance(
            prodChkStkTypId: Int?,
            filter: FilterModel? = null
        ): ProductFavoriteProdFragment {
            val fragment = ProductFavoriteProdFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
                putParcelable(ARG_FILTER, filter)
            }
            return fragment
        }
    }

    /**
     * False from the start of each getProdProperty call until its response has been given to the
     * adapter.
     */
    fun getIsLoaded(): Boolean = mIsLoaded

    fun getData(): ArrayList<GetMMBProdPropertyModel.Response.MMBProdPropertyResponse>? =
        mProduct2InShopProdAdapter?.getData()

    private var mProdBarcodeId: Int? = null
    private var mIsLoaded = false

    private var mProduct2InShopProdAdapter: Product2InShopProdAdapter? = null
    private var mProdPropertyTouchHelper: ItemTouchHelper? = null

    private var mPaging: Paging = Paging()
    private var mFilter: FilterModel? = FilterModel()

    /**
     * Reads the filter from the arguments first, because getProdProperty builds its request from
     * mFilter.
     */
    override fun initial() {
        super.initial()

        mFilter = getFilter()
        getProdProperty()
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // The pull gesture is turned off, but setSwipeRefresh still shows the spinner while a load
        // runs.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            getProdProperty()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter is made before super.onViewCreated, so it already exists for anything the
        // base class runs from there; restore and load skip all list work while the adapter is
        // null.
        setAdapter()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("SS_PAGING", mPaging)
        outState.putParcelableArrayList(
            "SS_GET_MMB_PROD_PROPERTY", mProduct2InShopProdAdapter?.getData()
        )
        outState.putParcelable("SS_FILTER", mFilter)
        // The barcode id of the last tapped row is kept, so a retried openProductFavoriteDetails
        // after a restore still has a product to open.
        outState.putInt("SS_PROD_BARCODE_ID", mProdBarcodeId)
        outState.putBoolean("SS_IS_LOADED", mIsLoaded)
    }

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)

        mPaging = ss?.getParcelable("SS_PAGING") ?: Paging()
        mFilter = ss?.getParcelable("SS_FILTER")

        // Falls back to an empty list when the key is missing or its value reads back as null.
        val mMMBProdProperty: ArrayList<GetMMBProdPropertyModel.Response.MMBProdPropertyResponse> =
            if (ss != null && ss["SS_GET_MMB_PROD_PROPERTY"] != null) {
                ss.getParcelableArrayList("SS_GET_MMB_PROD_PROPERTY")
            } else {
                ArrayList()
            } ?: ArrayList()

        mProduct2InShopProdAdapter?.setData(
            mMMBProdProperty,
            getProdChkStkTypId() != null && mFilter?.items?.none { it.tag != "TAG_PROD_CHK_STK_TYP_ID" } == true
        )
        mProdBarcodeId = ss.getIntOrNull("SS_PROD_BARCODE_ID")
        mIsLoaded = ss?.getBoolean("SS_IS_LOADED", false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_product_2_in_shop_prod, container, false
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Returned from the product favorite details screen
            REQ_PRODUCT_FAVORITE_DETAILS -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Only RESULT_OK reloads the list; any other result keeps it as it is.
                        getProdProperty()
                    }
                }
            }
        }
    }

    private fun getFilter(): FilterModel? {
        return arguments?.getParcelable(ARG_FILTER)
    }

    private fun getProdChkStkTypId(): Int? {
        return arguments?.getIntOrNull(ARG_PROD_CHK_STK_TYP_ID)
    }

    /**
     * Fetches the first command group; its response later goes to the details screen as the first
     * argument of newInstance.
     */
    private fun cmdGrp1(onNext: (CmdGrp1Model.Response?) -> Unit) {
        val cmdGrp1Request = CmdGrp1Model.Request()

        ProductApi().cmdGrp1(
            requireContext(),
            cmdGrp1Request,
            ApiAlertEvent.action(this, "TAG_API_CMD_GRP_1_PRODUCT") { _, mCmdGrp1Response, _, _ ->
                onNext(mCmdGrp1Response)
            })
    }

    internal fun cmdGrp3(prodBarcodeId: Int?, onNext: (CmdGrp3Model.Response?) -> Unit) {
        val cmdGrp3Request = CmdGrp3Model.Request()
        // Sends an empty control-session list when the base fragment has none.
        cmdGrp3Request.controlSessionRequest = controlSession ?: arrayListOf()

        ProductApi(prodBarcodeId).cmdGrp3(
            requireContext(),
            cmdGrp3Request,
            ApiAlertEvent.action(this, "TAG_API_CMD_GRP_3_PRODUCT") { _, mCmdGrp3Response, _, _ ->
                onNext(mCmdGrp3Response)
            })
    }

    /**
     * Passing isScrollLoad as null keeps the flag already stored in mPaging. Passing true asks for
     * a larger page, and passing false starts a fresh load.
     */
    private fun getProdProperty(isScrollLoad: Boolean? = null, isError: Boolean? = false) {
        mIsLoaded = false

        val request = GetMMBProdPropertyModel.Request()

        var textSearch = ""
        val mProdGrpIdList = ArrayList<Int>()
        val mBrandIdList = ArrayList<Int>()
        val mProdTypIdList = ArrayList<Int>()

        request.prodChkStkTypId = getProdChkStkTypId()

        // The last TAG_TEXT_SEARCH item wins. Id tags add up, so two TAG_BRAND_ID items send both
        // ids. An item with an id tag must carry an id, or !! throws. Unknown tags are ignored.
        mFilter?.items?.forEach { filterItemModel ->
            when (filterItemModel.tag) {
                "TAG_TEXT_SEARCH" -> {
                    textSearch = filterItemModel.text ?: ""
                }
                "TAG_PROD_GRP_ID" -> {
                    mProdGrpIdList.add(filterItemModel.id!!)
                }
                "TAG_BRAND_ID" -> {
                    mBrandIdList.add(filterItemModel.id!!)
                }
                "TAG_PROD_TYP_ID" -> {
                    mProdTypIdList.add(filterItemModel.id!!)
                }
            }
        }

        // An id array is set only when it has at least one id, so an empty selection leaves that
        // field at its default in the request.
        if (mProdGrpIdList.isNotEmpty()) {
            request.prodGrpId = mProdGrpIdList.toIntArray()
        }
        if (mBrandIdList.isNotEmpty()) {
            request.brandId = mBrandIdList.toIntArray()
        }
        if (mProdTypIdList.isNotEmpty()) {
            request.prodTypId = mProdTypIdList.toIntArray()
        }

        if (getProdChkStkTypId() != null) {
            // With a check-stock type the whole list is asked for at once. Fewer than 9999 rows
            // then make isLastPage true, and scrolling loads no more.
            mPaging.currentPageSize = 9999
        }

        isScrollLoad?.let { mPaging.isScrollLoad = it }
        if (mPaging.isScrollLoad) {
            // For a scroll load the limit grows by 20, for example from 20 to 40, and rows up to
            // the new limit are asked for. It does not grow when isError is true or the last page
            // has been reached.
            if (isError == false && mPaging.isLastPage.not()) {
                mPaging.currentPageSize += 20
            }
        } else {
            // A fresh load clears the last-page flag so scrolling can page again, and shows the
            // spinner.
            mPaging.isLastPage = false
            setSwipeRefresh(true)
        }

        // Nothing is sent for search or paging if the request has no filter object.
        request.filter?.search = textSearch
        request.filter?.pagingTo = mPaging.currentPageSize

        ProductApi().getMMBProdProperty(
            requireContext(),
            request,
            ApiAlertEvent.action(this, "TAG_API_PROD_PROPERTY") { _, mGetMMBProdPropertyResponse, _, _ ->
                mPaging.isLastPage = mPaging.currentPageSize > (
                        mGetMMBProdPropertyResponse?.mMBProdPropertyResponse?.size ?: 0)
                // Cleared so the next call is a fresh load unless the scroll listener passes true
                // again.
                mPaging.isScrollLoad = false

                mProduct2InShopProdAdapter?.setData(
                    mGetMMBProdPropertyResponse?.mMBProdPropertyResponse,
                    getProdChkStkTypId() != null && mFilter?.items?.none { it.tag != "TAG_PROD_CHK_STK_TYP_ID" } == true
                )

                setSwipeRefresh(false)
                mIsLoaded = true
            })
    }

    /**
     * Sends the adapter's whole current order, not just the moved row. Sequence numbers are
     * positions counted from 1, so after the third of three rows is dragged to the top, that row
     * gets 1.0 and the others 2.0 and 3.0.
     */
    private fun updMMBProdProperty() {
        val request = UpdMMBProdPropertyModel.Request()
        request.mMBProdPropertyRequest = ArrayList()
        mProduct2InShopProdAdapter?.getData()?.forEachIndexed { index, mMMBProdPropertyModel ->
            request.mMBProdPropertyRequest?.add(UpdMMBProdPropertyModel.Request.MMBProdPropertyRequest(
                comId = XApp.instance?.userInfo?.comId,
                prodId = mMMBProdPropertyModel.prodId,
                prodBarcodeId = mMMBProdPropertyModel.prodBarcodeId,
                uomId = mMMBProdPropertyModel.uomId,
                prodChkStkTypId = mMMBProdPropertyModel.prodChkStkTypId,
                prodChkStkTypSeqNo = (index + 1).toDouble(),
                prodClassId = mMMBProdPropertyModel.prodClassId
            ))
        }

        // Success needs no handling here; failures come back through the alert callbacks, which
        // can undo the swap.
        ProductApi().updMMBProdProperty(
            requireContext(),
            request,
            ApiAlertEvent.action(this, "TAG_API_UPD_MMB_PROD_PROPERTY") { _, _, _, _ ->
            })
    }

    /**
     * The last constructor argument is true only when no check-stock type id is set.
     */
    private fun setAdapter() {
        // RecyclerView
        mProduct2InShopProdAdapter = Product2InShopProdAdapter(
            requireView().findViewById(R.id.recyclerView),
            requireView().findViewById(R.id.layout_Empty_Data),
            getProdChkStkTypId() == null
        )
        mProdPropertyTouchHelper = ItemTouchHelper(
            DragItemTouchCallback(mProduct2InShopProdAdapter)
        )
        // RecyclerView Event
        mProduct2InShopProdAdapter?.setOnItemClickListener {
            mProdBarcodeId = it?.prodBarcodeId
            openProductFavoriteDetails()
        }
        // Each finished move saves the new order right away.
        mProduct2InShopProdAdapter?.setOnItemMovedListener {
            updMMBProdProperty()
        }
        mProduct2InShopProdAdapter?.setOnStartDragListener {
            mProdPropertyTouchHelper?.startDrag(it)
        }
        // Drag is enabled only with a check-stock type id; otherwise the helper is detached from
        // any RecyclerView.
        if (getProdChkStkTypId() != null) {
            mProdPropertyTouchHelper?.attachToRecyclerView(requireView().findViewById(R.id.recyclerView))
        } else {
            mProdPropertyTouchHelper?.attachToRecyclerView(null)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            setLinearVertical(this@ProductFavoriteProdFragment.context)
            adapter = mProduct2InShopProdAdapter
            addOnScrollListener(object : PagingScrollListener() {
                override fun getIsLoading(): Boolean =
                    mProduct2InShopProdAdapter?.lastItemLoading ?: false

                override fun getIsLastPage(): Boolean = mPaging.isLastPage

                override fun onLoadMore() {
                    // Loads more only when the adapter agrees to add its loading row. While that
                    // row is shown, getIsLoading reports true, so the listener does not start a
                    // second load.
                    if (mProduct2InShopProdAdapter?.addLoading() == true) {
                        getProdProperty(isScrollLoad = true)
                    }
                }
            })
        }
    }

    /**
     * The calls are chained: cmdGrp1's response (it) and cmdGrp3's response, fetched for
     * mProdBarcodeId, are both needed before the details activity can start.
     */
    private fun openProductFavoriteDetails() {
        cmdGrp1 {
            cmdGrp3(mProdBarcodeId) { mCmdGrp3Response ->
                ProductFavoriteDetailsActivity.newInstance(
                    requireContext(), it, mCmdGrp3Response
                ).start(this, REQ_PRODUCT_FAVORITE_DETAILS)
            }
        }
    }

    /**
     * Replaces the whole filter, so passing null loads with no filter items at all, then starts a
     * fresh load.
     */
    fun refresh(filter: FilterModel? = null) {
        mFilter = filter
        getProdProperty()
    }

    private fun setSwipeRefresh(isLoading: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = isLoading
    }

    /**
     * The else-only when blocks here and below pass every tag to the base handling.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?, tag: String?, dialog: Dialog?,
        responseAlert: BaseResponseAlert?, responseGrp: BaseCmdGrp3?
    ) {
        when (tag) {
            else -> {
                super.onApiAlertDialogAlertConfirmRightClick(
                    v, tag, dialog, responseAlert, responseGrp
                )
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        v: View?, tag: String?, dialog: Dialog?,
        responseAlert: BaseResponseAlert?, responseGrp: BaseCmdGrp3?
    ) {
        when (tag) {
            else -> {
                super.onApiAlertDialogAlertConfirmLeftClick(
                    v, tag, dialog, responseAlert, responseGrp
                )
            }
        }
    }

    override fun onApiAlertDialogAlertErrorClick(
        v: View?, tag: String?, dialog: Dialog?,
        responseAlert: BaseResponseAlert?, responseGrp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(
            v, tag, dialog, responseAlert, responseGrp
        )
        // The base handling runs first; a failed reorder save then puts the adapter's rows back in
        // their order before the swap.
        when (tag) {
            "TAG_API_UPD_MMB_PROD_PROPERTY" -> {
                mProduct2InShopProdAdapter?.restoreSwap()
            }
        }
    }

    override fun onApiAlertDialogServiceErrorClick(
        v: View?, tag: String?, dialog: Dialog?,
        responseAlert: BaseResponseAlert?, responseGrp: BaseCmdGrp3?
    ) {
        when (tag) {
            else -> {
                super.onApiAlertDialogServiceErrorClick(
                    v, tag, dialog, responseAlert, responseGrp
                )
            }
        }
    }

    override fun onApiAlertDialogAlertMessageClick(
        v: View?, tag: String?, dialog: Dialog?,
        responseAlert: BaseResponseAlert?, responseGrp: BaseCmdGrp3?
    ) {
        when (tag) {
            else -> {
                super.onApiAlertDialogAlertMessageClick(
                    v, tag, dialog, responseAlert, responseGrp
                )
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        v: View?, tag: String?, dialog: Dialog?,
        responseAlert: BaseResponseAlert?, responseGrp: BaseCmdGrp3?
    ) {
        when (tag) {
            else -> {
                super.onApiAlertDialogErrorDismiss(
                    v, tag, dialog, responseAlert, responseGrp
                )
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?, tag: String?, dialog: Dialog?
    ) {
        // The right button re-runs whichever call lost its connection; both command-group tags
        // restart the whole open-details chain.
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_CMD_GRP_1_PRODUCT",
            "TAG_API_CMD_GRP_3_PRODUCT" -> {
                openProductFavoriteDetails()
            }
            "TAG_API_PROD_PROPERTY" -> {
                getProdProperty()
            }
            "TAG_API_UPD_MMB_PROD_PROPERTY" -> {
                updMMBProdProperty()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?, tag: String?, dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_API_UPD_MMB_PROD_PROPERTY" -> {
                // On the left button a reorder that never reached the server is undone in the
                // adapter, so the list matches the saved order.
                mProduct2InShopProdAdapter?.restoreSwap()
            }
        }
    }
}
