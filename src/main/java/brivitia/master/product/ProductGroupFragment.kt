/*
 * Shows a searchable, pull-to-refresh list of product groups and opens a detail screen for the
 * chosen group or for none. On first initialisation it loads the CmdGrp1 response once, and then
 * loads the listing only when the fragment was created with the init-data flag. Paging grows the
 * requested row count and reloads the whole list each time, so every successful listing replaces
 * the adapter's data. Opening a detail first calls CmdGrp3, sending the inherited controlSession,
 * and alert-dialog callbacks route retries and session renewal by the API tag passed to each
 * listener.
 */
package brivitia.master.product

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_product_group.*
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.fragment.BaseFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.paging.Paging
import brivitia.common.paging.PagingScrollListener
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.actionIMESearch
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.LayoutUtil
import brivitia.master.R
import brivitia.master.product.adapter.ProductGroupRecyclerAdapter
import brivitia.masterapi.productgroup.CmdGrp1Model
import brivitia.masterapi.productgroup.CmdGrp3Model
import brivitia.masterapi.productgroup.ListingModel
import brivitia.masterapi.productgroup.ProductGroupApi

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val ARG_INIT_DATA = "ARG_INIT_DATA"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val REQ_PRODUCT_GROUP = 0
private const val ARG_IS_INITIAL_DATA = "ARG_IS_INITIAL_DATA"
private const val SS_PAGING = "SS_PAGING"
private const val SS_PROD_GRP_ID = "SS_PROD_GRP_ID"
private const val ARG_USP_M_PROD_GRP = "ARG_USP_M_PROD_GRP"

class ProductGroupFragment : BaseFragment(), ApiDialog.OnApiAlertListener {

    companion object {
        private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
        private const val SS_PROD_GRP_ID = "SS_PROD_GRP_ID"
        private const val SS_PAGING = "SS_PAGING"

        private const val ARG_INIT_DATA = "ARG_INIT_DATA"
        private const val ARG_USP_M_PROD_GRP = "ARG_USP_M_PROD_GRP"
        private const val ARG_IS_INITIAL_DATA = "ARG_IS_INITIAL_DATA"

        private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
        private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
        private const val TAG_API_LISTING = "TAG_API_LISTING"

        private const val REQUEST_DETAIL = 0

        /**
         * A null initData is stored as false, so getInitData only returns null when arguments are
         * missing.
         */
        fun newInstance(initData: Boolean? = null): ProductGroupFragment {
            val fragment = ProductGroupFragment()
            val bundle = fragment.arguments ?: Bundle()
            bundle.putBoolean(ARG_INIT_DATA, initData ?: false)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var isInitialData: Boolean = false

    var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mProdGrpId: Int? = null

    private var uspMProdGrp: ArrayList<ListingModel.Response.UspMProdGrp> = arrayListOf()

    private var mPaging: Paging = Paging()

    /**
     * The listing depends on mCmdGrp1, so it is only requested after CmdGrp1 succeeds, and only
     * when the init-data argument is true.
     */
    private fun warpGetCmdGrp1() {
        getCmdGrp1 {
            if (getInitData() == true)
                getListing()
        }
    }

    /**
     * The caller's next step runs only in alertSuccess. A failed call goes through the alert
     * listener under this tag, whose connection-lost buttons either finish the activity or call
     * warpGetCmdGrp1 again.
     */
    private fun getCmdGrp1(onNext: () -> Unit) {
        ProductGroupApi().cmdGrp1(
            context!!,
            CmdGrp1Model.Request(),
            object : ApiAlertFragmentListener<CmdGrp1Model.Response>(this, "TAG_API_CMD_GRP_1") {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mCmdGrp1 = data
                    onNext()
                }
            })
    }

    /**
     * Passes mProdGrpId, which may be null, to the API. On success it starts ProductGroupActivity
     * with both CmdGrp1 and CmdGrp3 data, under REQUEST_DETAIL, so that a RESULT_OK return reloads
     * the listing.
     */
    private fun getCmdGrp3() {
        activity.showLoadingProgress(childFragmentManager)
        val requestData = CmdGrp3Model.Request()
        // A null session is sent as an empty list. The session-alert path fills controlSession
        // before it retries this call.
        requestData.controlSessionRequest = controlSession ?: arrayListOf()
        ProductGroupApi(mProdGrpId).cmdGrp3(context!!, requestData, object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this, TAG_API_CMD_GRP_3) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                start(ProductGroupActivity.newInstance(context!!, mCmdGrp1, data), this@ProductGroupFragment, REQUEST_DETAIL)
                activity.dismissLoadingProgress(childFragmentManager)
            }
        })
    }

    private fun getInitData() = arguments?.getBoolean(ARG_INIT_DATA)

    /**
     * isScrollLoad set to null keeps the previous mode. isError set to true marks a retry of a
     * failed request, which must not grow the page size a second time.
     */
    private fun getListing(isScrollLoad: Boolean? = null, isError: Boolean? = false) {
        val requestData = ListingModel.Request()

        requestData.filter?.search = inputText_Search.text

        if (isScrollLoad != null) mPaging.isScrollLoad = isScrollLoad

        // The scroll mode stays true until a listing succeeds, so a retry or a null-argument call
        // after a failed scroll load still runs as a scroll load.
        if (mPaging.isScrollLoad) {
            /* ScrollLoadmore */
            if (isError == false) {
                if (!mPaging.isLastPage)
                    // A scroll load asks for 20 more rows than before. It does not ask for the
                    // next page on its own, so the server returns every row up to pagingTo.
                    mPaging.currentPageSize += 20
            }
        } else {
            // A refresh keeps the current page size and only clears the last-page flag, so it
            // reloads as many rows as are already shown.
            mPaging.isLastPage = false
            /* Pull to refresh  */
            swipeRefresh.isRefreshing = true
        }
        requestData.filter?.pagingTo = mPaging.currentPageSize

        ProductGroupApi().listing(context!!, requestData, object : ApiAlertFragmentListener<ListingModel.Response>(this@ProductGroupFragment, TAG_API_LISTING) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // The response holds every row up to pagingTo, so the list is replaced rather than
                // appended to.
                uspMProdGrp.clear()
                data?.uspMProdGrp?.toCollection(uspMProdGrp)
                // If fewer rows come back than were asked for, there are no more to load. For
                // example, a page size of 40 with 35 rows returned means this is the last page,
                // while 40 rows returned means it is not.
                mPaging.isLastPage = (mPaging.currentPageSize > uspMProdGrp.size)
                mPaging.isScrollLoad = false
                setAdapter()
            }
        })
    }

    /**
     * The first call builds the adapter, the item click and the paging scroll listener. Later
     * calls only swap in the current list, so the listeners keep reading mPaging and this same
     * adapter.
     */
    private fun setAdapter() {
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false

        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(context)
            val adapter = ProductGroupRecyclerAdapter(uspMProdGrp)
            // A tap selects that group's id and starts with no session before it requests CmdGrp3.
            adapter.setOnItemClickListener { view, data ->
                mProdGrpId = data?.prodGrpId
                controlSession = null
                getCmdGrp3()
            }

            recyclerView.addOnScrollListener(object : PagingScrollListener() {
                override fun getIsLastPage(): Boolean {
                    return mPaging.isLastPage
                }

                override fun getIsLoading(): Boolean {
                    return adapter.getLastItemLoading()
                }

                // addLoading gates the request, so the next page is only fetched when a loading
                // row could be added.
                override fun onLoadMore() {
                    if (adapter.addLoading())
                        getListing(true)
                }
            })
            recyclerView.adapter = adapter
        } else if (recyclerView.adapter != null && recyclerView.adapter is ProductGroupRecyclerAdapter) {
            val adapter: ProductGroupRecyclerAdapter = recyclerView.adapter as ProductGroupRecyclerAdapter
            adapter.data = uspMProdGrp
            adapter.notifyDataSetChanged()
        }

        LayoutUtil.showHideViewEmptyData(recyclerView, layout_Empty_Data, uspMProdGrp.isEmpty())

    }

    override fun initial() {
        super.initial()
        initialData()
    }

    /**
     * The flag makes this run once, including after a restore. A CmdGrp1 response that was
     * restored is not fetched again.
     */
    fun initialData() {
        if (isInitialData) return

        if (mCmdGrp1 == null) {
            warpGetCmdGrp1()
        }

        isInitialData = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_group, container, false)
    }

    override fun setWidgetEvent() {
        // A pull-to-refresh and a search submit both reload in non-scroll mode with the current
        // search text.
        swipeRefresh.setOnRefreshListener { getListing(false) }
        // The right icon clears the selected group and the session, then requests CmdGrp3 without
        // a group id.
        inputText_Search.setOnXImageRightClickListener {
            mProdGrpId = null
            controlSession = null
            getCmdGrp3()
        }
        inputText_Search.setOnXEditorActionListener { v, actionId, event ->
            if (event.keyEnterDown() || actionId.actionIMESearch())
                getListing(false)
            // It always returns true, so the editor action counts as handled even when it is not a
            // search or Enter.
            return@setOnXEditorActionListener  true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_DETAIL -> getListing()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(ARG_USP_M_PROD_GRP, uspMProdGrp)
        outState.putBoolean(ARG_IS_INITIAL_DATA, isInitialData)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        // The id may be null. It is read back with getIntOrNull in onRestoreInstanceState.
        outState.putInt(SS_PROD_GRP_ID, mProdGrpId)
        outState.putParcelable(SS_PAGING, mPaging)
    }

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)

        // The list is restored and shown before the other fields. setAdapter only reads mPaging
        // later from inside its listeners.
        uspMProdGrp = if (ss?.get(ARG_USP_M_PROD_GRP) != null) {
            ss.getParcelableArrayList(ARG_USP_M_PROD_GRP) ?: arrayListOf()
        } else arrayListOf()
        setAdapter()

        isInitialData = ss?.getBoolean(ARG_IS_INITIAL_DATA) ?: false
        mCmdGrp1 = ss?.getParcelable(SS_CMD_GRP_1)
        mProdGrpId = ss?.getIntOrNull(SS_PROD_GRP_ID)
        mPaging = ss?.getParcelable(SS_PAGING) ?: Paging()
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A null tag ends the handling. Only a CmdGrp3 alert whose case is a session alert resends
        // the request, carrying the session request from that response.
        when (tag ?: return) {
            TAG_API_CMD_GRP_3 -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    controlSession = cmdGrp3?.controlSessionRequest
                    getCmdGrp3()
                }
            })
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag ?: return) {
            // Without CmdGrp1 the screen cannot work, so leaving it on the left button closes the
            // hosting activity.
            TAG_API_CMD_GRP_1 -> activity?.finish()
            TAG_API_LISTING -> {
                swipeRefresh.isRefreshing = false
                if (recyclerView.adapter is ProductGroupRecyclerAdapter) {
                    val adapter = recyclerView.adapter as ProductGroupRecyclerAdapter
                    adapter.removeLoading()
                }
                // Setting the last-page flag stops the scroll listener from asking for more pages
                // until a later successful listing clears it.
                mPaging.isLastPage = true
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag ?: return) {
            TAG_API_CMD_GRP_1 -> warpGetCmdGrp1()
            TAG_API_CMD_GRP_3 -> getCmdGrp3()
            // isError set to true keeps the page size that was already raised for the failed
            // scroll request.
            TAG_API_LISTING -> getListing(null, true)
        }
    }

}
