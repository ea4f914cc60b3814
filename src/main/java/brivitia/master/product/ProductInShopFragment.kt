/*
 * Shows the shop's product list in a swipe-refreshable, incrementally paged list, and opens the
 * matching product register screen when a row is picked. `initial` first loads the command group 1
 * data, then, if the `initData` argument is true, loads the listing once. Each page request asks
 * for everything up to `currentPageSize` and replaces the whole list, with `mPaging` tracking the
 * size, the scroll mode and the last-page state. Tapping a row fetches that product's edit data
 * through `getCmdGrp3ForEdit`. API dialogs retry, stop paging or close the activity depending on
 * the request tag, and the list, flags, ids and paging survive state saves.
 */
package brivitia.master.product

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_product_in_shop.*

import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.fragment.BaseFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.LayoutUtil
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.master.R
import brivitia.master.product.adapter.ProductInShopRecyclerAdapter
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.CmdGrp3Model
import brivitia.masterapi.product.ListingModel
import brivitia.masterapi.product.ProductApi

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val ARG_ALLOW_CREATE = "ARG_ALLOW_CREATE"
private const val ARG_INIT_DATA = "ARG_INIT_DATA"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_PROD_BARCODE_ID = "SS_PROD_BARCODE_ID"
private const val REQ_PRODUCT_REGISTER = 0
private const val ARG_IS_INITIAL_DATA = "ARG_IS_INITIAL_DATA"
private const val REQ_PRODUCT_REGISTER_CENTRAL = 1
private const val REQ_PRODUCT_REGISTER_MANUAL = 2
private const val SS_PAGING = "SS_PAGING"
private const val ARG_USP_M_PROD_BARCODE_M_PRODUCTS = "ARG_USP_M_PROD_BARCODE_M_PRODUCTS"
private const val TAG_API_CMD_GRP_3_FOR_EDIT = "TAG_API_CMD_GRP_3_FOR_EDIT"

class ProductInShopFragment : BaseFragment(), ApiDialog.OnApiAlertListener {

    /**
     * With no arguments bundle this defaults to true, so the search field's right-hand create
     * button stays active.
     */
    private val allowCreate: Boolean
        get() = arguments?.getBoolean(ARG_ALLOW_CREATE) ?: true

    /**
     * Stores the response in `mCmdGrp1` before calling `onNext`, because the register screens
     * opened later receive `mCmdGrp1` as input.
     */
    private fun getCmdGrp1(onNext: () -> Unit) {
        ProductApi().run {

            cmdGrp1(this@ProductInShopFragment.context!!, CmdGrp1Model.Request(), object : ApiAlertFragmentListener<CmdGrp1Model.Response>(this@ProductInShopFragment, TAG_API_CMD_GRP_1) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {

                    mCmdGrp1 = data
                    onNext()

                }
            })
        }
    }

    /**
     * Sends the saved `controlSession` with the request, or an empty list if there is none. On
     * success it opens the central or manual register screen for `mProdBarcodeId`. The loading
     * progress shown here is dismissed only in the success callback.
     */
    private fun getCmdGrp3ForEdit() {

        activity.showLoadingProgress(childFragmentManager)

        CmdGrp3Model.Request().run request@{

            controlSessionRequest = controlSession ?: arrayListOf()

            ProductApi(mProdBarcodeId).run {

                cmdGrp3(this@ProductInShopFragment.context!!, this@request, object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this@ProductInShopFragment, TAG_API_CMD_GRP_3_FOR_EDIT) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {


                        // `let` is called without a safe call, so a missing product or flag passes
                        // null into `when`. Null, or any flag other than "Y" or "N", matches no
                        // branch and opens nothing.
                        data?.mProduct?.firstOrNull()?.prodCentralFlag.let {

                            when (it) {
                                "Y" -> start(ProductRegisterCentralActivity.newInstance(this@ProductInShopFragment.context!!, mCmdGrp1, data, "Y"), this@ProductInShopFragment, REQ_PRODUCT_REGISTER_CENTRAL)
                                "N" -> start(ProductRegisterManualActivity.newInstance(this@ProductInShopFragment.context!!, mCmdGrp1, data), this@ProductInShopFragment, REQ_PRODUCT_REGISTER_MANUAL)
                            }
                        }

                        activity.dismissLoadingProgress(childFragmentManager)

                    }
                })
            }
        }

    }

    /**
     * Guards `initialData` so that the first listing load runs only once.
     */
    private var isInitialData = false
    private val initData: Boolean?
        get() = arguments?.getBoolean(ARG_INIT_DATA)

    /**
     * A null `isScrollLoad` keeps the mode already stored in `mPaging`, which is how retries and
     * `onActivityResult` reuse the last mode.
     */
    private fun getListing(isScrollLoad: Boolean? = null, isError: Boolean? = false) {

        ListingModel.Request().run {

            // The server filters by the current search text on every load, including scroll loads.
            filter?.search = inputText_Search.text

            if (isScrollLoad != null) mPaging.isScrollLoad = isScrollLoad

            if (mPaging.isScrollLoad) {
                // A scroll load grows the requested size by 20, for example from 20 to 40. A retry
                // after a lost connection passes `isError = true`, so the size that was already
                // grown is not grown twice.
                if (isError == false && !mPaging.isLastPage)
                    mPaging.currentPageSize += 20
            } else {
                // A refresh or search keeps the current size, clears the last-page flag and shows
                // the spinner. `setAdapter` hides the spinner again.
                mPaging.isLastPage = false
                swipeRefresh.isRefreshing = true
            }

            // The server is asked for all rows up to this count, not just the next page.
            filter?.pagingTo = mPaging.currentPageSize

            ProductApi().listing(this@ProductInShopFragment.context!!, this, object : ApiAlertFragmentListener<ListingModel.Response>(this@ProductInShopFragment, TAG_API_LISTING) {
                override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {

                    // The response replaces the whole list, because it holds every row up to
                    // `pagingTo`.
                    uspMProdBarcodeMProducts.clear()
                    data?.uspMProdBarcodeMProduct?.filterNotNull()?.toCollection(uspMProdBarcodeMProducts)

                    // A short answer means the end was reached. For example, asking for 40 and
                    // receiving 35 rows sets `isLastPage` to true, so the scroll listener stops
                    // loading more.
                    mPaging.isLastPage = mPaging.currentPageSize > uspMProdBarcodeMProducts.size
                    mPaging.isScrollLoad = false

                    setAdapter()
                }
            })

        }
    }

    private var uspMProdBarcodeMProducts = arrayListOf<ListingModel.Response.UspMProdBarcodeMProduct>()

    private fun mockData() {
        uspMProdBarcodeMProducts.apply {
            ListingModel.Response.UspMProdBarcodeMProduct().apply {

                prodName = "มอคค่า ดาร์ค เคเทอริ่ง 250g (ชนิดเม็ด)"
                salePrice = 114.0

                add(this)
            }
        }
        uspMProdBarcodeMProducts.apply {
            ListingModel.Response.UspMProdBarcodeMProduct().apply {

                prodName = "เอสเพรสโซ 250g (ชนิดเม็ด)"
                salePrice = 114.0

                add(this)
            }
        }
    }

    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mProdBarcodeId: Int? = null

    private var mPaging = Paging()

    /**
     * Stops the refresh spinner, then either builds the adapter and its listeners the first time
     * or pushes the current list into the existing adapter. Finally it toggles the empty-data
     * view.
     */
    private fun setAdapter() {

        if (swipeRefresh.isRefreshing)
            swipeRefresh.isRefreshing = false

        if (recyclerView.adapter == null) {

            setLinearVertical(recyclerView, context)

            ProductInShopRecyclerAdapter(uspMProdBarcodeMProducts).apply {

                setOnItemClickListener { view, item ->

                    mProdBarcodeId = item?.prodBarcodeId

                    // Clears any earlier session list so that a new row's request starts without
                    // one.
                    controlSession = null

                    getCmdGrp3ForEdit()

                }

                recyclerView.addOnScrollListener(object : PagingScrollListener() {
                    override fun getIsLastPage(): Boolean {
                        return mPaging.isLastPage
                    }

                    override fun getIsLoading(): Boolean {
                        return lastItemLoading
                    }

                    // Requests the next page only when `addLoading()` returns true.
                    override fun onLoadMore() {
                        if (addLoading())
                            getListing(true)
                    }
                })

                recyclerView.adapter = this
            }

        } else {

            (recyclerView.adapter as? ProductInShopRecyclerAdapter)?.apply {
                // The list is reassigned, not mutated in place, because `onRestoreInstanceState`
                // replaces `uspMProdBarcodeMProducts` with a new instance.
                data = uspMProdBarcodeMProducts
                notifyDataSetChanged()
            }
        }

        LayoutUtil.showHideViewEmptyData(recyclerView, layout_Empty_Data, uspMProdBarcodeMProducts.isEmpty())
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_product_in_shop, container, false)
    }

    /**
     * Loads the command group 1 data. After it succeeds, the listing is loaded only if the
     * fragment was created with `initData` true.
     */
    private fun warpCmdGrp1() {

        getCmdGrp1 {

            //doNext ทำงาน เมื่อ onNext ของ getCmdGrp1 ทำงาน
            if (initData == true)
                initialData()

        }

    }

    override fun initial() {
        super.initial()

        // Passing -1 removes the right-hand image from the search field when creation is not
        // allowed. The matching click listener is also left unset in `setWidgetEvent`.
        if (!allowCreate)
            inputText_Search.setImageRightSrc(-1)

        warpCmdGrp1()
    }

    /**
     * Can be called from outside to trigger the first load when the fragment was created with
     * `initData` false. Later calls do nothing.
     */
    fun initialData() {

        if (!isInitialData)
            getListing()

        isInitialData = true
    }

    override fun setWidgetEvent() {

        swipeRefresh.setOnRefreshListener {

            // Passing false forces the refresh path, which keeps the page size and resets the
            // last-page flag.
            getListing(false)

        }

        if (allowCreate)
            inputText_Search.setOnXImageRightClickListener {
                start(ProductRegisterActivity::class.java, this@ProductInShopFragment, REQ_PRODUCT_REGISTER)
            }

        inputText_Search.setOnXEditorActionListener { v, actionId, event ->

            if (event.keyEnterDown() || actionId.actionIMESearch()) {
                getListing(false)
            }

            // Returning true consumes every editor action, not only Enter or search.
            true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.apply {

            putParcelableArrayList(ARG_USP_M_PROD_BARCODE_M_PRODUCTS, uspMProdBarcodeMProducts)

            putBoolean(ARG_IS_INITIAL_DATA, isInitialData)

            putParcelable(SS_CMD_GRP_1, mCmdGrp1)

            putInt(SS_PROD_BARCODE_ID, mProdBarcodeId)

            putParcelable(SS_PAGING, mPaging)

        }
    }

    /**
     * The list is restored and shown before the other fields are read. The scroll listener reads
     * `mPaging` at call time, so replacing it afterwards still takes effect.
     */
    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)

        uspMProdBarcodeMProducts = (if (ss != null && ss[ARG_USP_M_PROD_BARCODE_M_PRODUCTS] != null)
            ss.getParcelableArrayList<ListingModel.Response.UspMProdBarcodeMProduct>(ARG_USP_M_PROD_BARCODE_M_PRODUCTS) else null)
            ?: arrayListOf()

        setAdapter()

        isInitialData = ss?.getBoolean(ARG_IS_INITIAL_DATA) ?: false

        mCmdGrp1 = ss?.getParcelable(SS_CMD_GRP_1)

        mProdBarcodeId = ss?.getIntOrNull(SS_PROD_BARCODE_ID)

        mPaging = ss?.getParcelable(SS_PAGING) ?: Paging()
    }

    companion object {
        /**
         * A null `initData` is stored as true, so the listing loads right after command group 1
         * unless the caller passes false.
         */
        fun newInstance(initData: Boolean? = null, allowCreate: Boolean = true) = ProductInShopFragment().apply {
            arguments = (arguments ?: Bundle()).apply {
                putBoolean(ARG_INIT_DATA, initData ?: true)
                putBoolean(ARG_ALLOW_CREATE, allowCreate)
            }
        }

        private const val ARG_INIT_DATA = "ARG_INIT_DATA"
        private const val ARG_ALLOW_CREATE = "ARG_ALLOW_CREATE"
        private const val ARG_USP_M_PROD_BARCODE_M_PRODUCTS = "ARG_USP_M_PROD_BARCODE_M_PRODUCTS"
        private const val ARG_IS_INITIAL_DATA = "ARG_IS_INITIAL_DATA"

        private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
        private const val SS_PROD_BARCODE_ID = "SS_PROD_BARCODE_ID"
        private const val SS_PAGING = "SS_PAGING"

        const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        const val TAG_API_CMD_GRP_3_FOR_EDIT = "TAG_API_CMD_GRP_3_FOR_EDIT"
        const val TAG_API_LISTING = "TAG_API_LISTING"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The listing is reloaded whenever any register screen returns, whatever its result code.
        if (requestCode == REQ_PRODUCT_REGISTER
                || requestCode == REQ_PRODUCT_REGISTER_CENTRAL
                || requestCode == REQ_PRODUCT_REGISTER_MANUAL) {

            getListing()
        }
    }

    /**
     * Handles the left button of the connection-lost dialog. If command group 1 failed, the
     * activity closes. If a listing load failed, the spinner and loading row are removed and
     * paging is marked finished so that scrolling does not fire again.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        when (tag) {
            TAG_API_CMD_GRP_1 -> activity?.finish()
            TAG_API_LISTING -> {
                swipeRefresh.isRefreshing = false

                (recyclerView.adapter as? ProductInShopRecyclerAdapter)?.removeLoading()

                mPaging.isLastPage = true
            }
        }
    }

    /**
     * On a session alert, the control session from the response is stored and the edit request is
     * sent again with it.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {
            TAG_API_CMD_GRP_3_FOR_EDIT -> {

                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {

                        controlSession = cmdGrp3?.controlSessionRequest

                        getCmdGrp3ForEdit()

                    }
                })
            }
        }
    }

    /**
     * Handles the right button of the connection-lost dialog by retrying the failed request for
     * its tag. A listing retry passes `isError`, so the page size is not grown again.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {
            TAG_API_CMD_GRP_1 -> warpCmdGrp1()
            TAG_API_LISTING -> getListing(isError = true)
            TAG_API_CMD_GRP_3_FOR_EDIT -> getCmdGrp3ForEdit()
        }
    }

    /**
     * Any service error, whatever its tag, closes the hosting activity.
     */
    override fun onApiAlertDialogServiceErrorClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)

        activity?.finish()
    }
}
