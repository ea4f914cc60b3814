/*
 * Shows a searchable, paged list of units of measure and opens a detail screen for a chosen row.
 * On start, initial() calls initialData(), which fetches the cmdGrp1 response once and then loads
 * the list only when the init-data argument is true. getListing() refills the shared uspMUom list,
 * and setAdapter() binds it. A row tap or the search field's right image runs getCmdGrp3(), which
 * starts ProductUOMActivity for a result; RESULT_OK reloads the list. Dialog callbacks branch on
 * the same tag strings the API listeners use, so they know which call to retry or abandon.
 */
package brivitia.master.product

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_product_uom.*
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
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMESearch
import brivitia.master.R
import brivitia.master.product.lookup.ProductUOMRecyclerAdapter
import brivitia.masterapi.uom.CmdGrp1Model
import brivitia.masterapi.uom.CmdGrp3Model
import brivitia.masterapi.uom.ListingModel
import brivitia.masterapi.uom.UomApi

// Fragment Api
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LISTING   = "TAG_API_LISTING"

private const val SS_PAGING         = "SS_PAGING"
private const val SS_UOM_ID = "SS_UOM_ID"

// Fragment Event
private const val REQ_PRODUCT_UOM = 0

private const val ARG_USP_M_UOM       = "ARG_USP_M_UOM"
private const val ARG_IS_INITIAL_DATA = "ARG_IS_INITIAL_DATA"
private const val ARG_INIT_DATA   = "ARG_INIT_DATA"
private const val SS_CMD_GRP_1    = "SS_CMD_GRP_1"

class ProductUOMFragment : BaseFragment(), ApiDialog.OnApiAlertListener {

    companion object {
        /**
         * The flag is stored under the literal "ARG_INIT_DATA", the same text as ARG_INIT_DATA,
         * and a null argument is stored as false.
         */
        fun newInstance(initData: Boolean? = null) = ProductUOMFragment().apply {
            arguments = (arguments ?: Bundle()).apply {
                putBoolean("ARG_INIT_DATA", initData ?: false)
            }
        }
    }

    /**
     * Saved and restored with the instance state, so a recreated fragment does not request cmdGrp1
     * again.
     */
    private var isInitialData = false
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mUomId: Int? = null
    /**
     * The adapter holds this same list object from creation, and getListing() clears and refills
     * it in place, so both share one list until a restore replaces it.
     */
    private var uspMUom = ArrayList<ListingModel.Response.UspMUom>()
    private var mPaging = Paging()

    /**
     * onNext runs only from alertSuccess. If the connection is lost, the "TAG_API_CMD_GRP_1"
     * dialog either closes the activity or retries through warpGetCmdGrp1().
     */
    private fun getCmdGrp1(onNext: () -> Unit) {
        UomApi().cmdGrp1(context!!, CmdGrp1Model.Request(),
            object : ApiAlertFragmentListener<CmdGrp1Model.Response>(this, "TAG_API_CMD_GRP_1") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp1Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mCmdGrp1 = data
                    onNext()
                }
            })
    }

    private fun getCmdGrp3() {
        activity.showLoadingProgress(childFragmentManager)
        val request = CmdGrp3Model.Request()
        // A null session is sent as an empty list. Row taps clear it, and the session alert case
        // fills it from grp before calling again.
        request.controlSessionRequest = controlSession ?: ArrayList()
        UomApi(mUomId).cmdGrp3(
            context!!, request,
            object : ApiAlertFragmentListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    start(
                        ProductUOMActivity.newInstance(this@ProductUOMFragment.context!!, mCmdGrp1, data),
                        this@ProductUOMFragment,
                        REQ_PRODUCT_UOM
                    )
                    // The progress shown at the start of getCmdGrp3() is dismissed here only after
                    // the detail activity has been started.
                    activity.dismissLoadingProgress(childFragmentManager)
                }
            }
        )
    }

    /**
     * Returns null when the fragment has no arguments, which callers treat like false.
     */
    private fun getInitData() = arguments?.getBoolean("ARG_INIT_DATA")

    fun initialData() {
        // The flag is set before the cmdGrp1 response arrives, so later calls do nothing even
        // while that request is still running. A cmdGrp1 response restored from state skips the
        // fetch.
        if (isInitialData) return
        if (mCmdGrp1 == null) warpGetCmdGrp1()
        isInitialData = true
    }

    /**
     * A null isScrollLoad keeps the previous mode. isError = true is a retry, so it reuses the
     * current page size instead of adding another 20.
     */
    private fun getListing(isScrollLoad: Boolean? = null, isError: Boolean? = false) {

        val request = ListingModel.Request().apply {
            filter?.search = inputText_Search.text
        }

        isScrollLoad?.also { mPaging.isScrollLoad = it }
        if (mPaging.isScrollLoad) {
            if (isError == false && !mPaging.isLastPage) {
                // Example: with a page size of 20, a scroll load raises it to 40. pagingTo then
                // asks for the first 40 rows, and those rows replace the list.
                mPaging.currentPageSize += 20
            }
        } else {
            // A refresh or search resets only isLastPage and keeps currentPageSize, so it fetches
            // as many rows as have already been loaded.
            mPaging.isLastPage = false
            swipeRefresh.isRefreshing = true
        }
        request.filter?.pagingTo = mPaging.currentPageSize

        UomApi().listing(context!!, request,
            object : ApiAlertFragmentListener<ListingModel.Response>(this, "TAG_API_LISTING") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ListingModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // A null response or a null row list leaves the list empty.
                    uspMUom.run { clear(); data?.uspMUom?.let { addAll(it) } }
                    // Example: when 40 rows are asked for and 33 come back, 40 > 33 marks the last
                    // page. When exactly 40 come back, more loads stay allowed.
                    mPaging.isLastPage = mPaging.currentPageSize > uspMUom.size
                    // Clearing the flag means the next call without an argument counts as a
                    // refresh.
                    mPaging.isScrollLoad = false
                    setAdapter()
                }
            }
        )
    }

    private fun setAdapter() {
        if (swipeRefresh.isRefreshing) swipeRefresh.isRefreshing = false
        // The adapter and the scroll listener are set up once. Later calls only point the adapter
        // at uspMUom again and redraw.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(context)
            val adapter = ProductUOMRecyclerAdapter(uspMUom).apply {
                setOnItemClickListener { _, data ->
                    mUomId = data?.uomId
                    controlSession = null
                    getCmdGrp3()
                }
            }
            recyclerView.addOnScrollListener(object : PagingScrollListener() {
                // The listener reads mPaging on every call, so reassigning mPaging on restore
                // still takes effect.
                override fun getIsLastPage() = mPaging.isLastPage
                override fun getIsLoading() = adapter.lastItemLoading
                override fun onLoadMore() {
                    // A scroll load starts only when addLoading() returns true.
                    if (adapter.addLoading()) getListing(true)
                }
            })
            recyclerView.adapter = adapter
        } else {
            (recyclerView.adapter as? ProductUOMRecyclerAdapter)?.apply {
                data = uspMUom
                notifyDataSetChanged()
            }
        }
        LayoutUtil.showHideViewEmptyData(recyclerView, layout_Empty_Data, uspMUom.isNullOrEmpty())
    }

    private fun warpGetCmdGrp1() {
        getCmdGrp1 {
            // When the argument is false or missing, the list stays empty until a refresh or a
            // search.
            if (getInitData() == true) getListing()
        }
    }

    /////////////////////////////////////// --
    // OVERRIDE METHOD
    /////////////////////////////////////// --

    override fun initial() {
        super.initial()
        initialData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only when the detail activity returns RESULT_OK for REQ_PRODUCT_UOM.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_PRODUCT_UOM) {
            getListing(false)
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
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(view, tag, dialog, alert, grp)
        // A null tag ends the handler.
        when (tag ?: return) {
            "TAG_API_CMD_GRP_3" -> alert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    // In the session case, the control session from the alert's grp is put back
                    // and cmdGrp3 is sent again.
                    controlSession = grp?.controlSessionRequest
                    getCmdGrp3()
                }
            })
        }
    }

    override fun onApiAlertDialogAlertErrorClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogAlertMessageClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogConnectionLostLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tag, dialog)
        when (tag ?: return) {
            "TAG_API_CMD_GRP_1" -> activity?.finish()
            "TAG_API_LISTING" -> {
                // Giving up on the listing stops the spinner and removes the loading row. Marking
                // the last page stops further scroll loads until the next refresh.
                swipeRefresh.isRefreshing = false
                (recyclerView.adapter as? ProductUOMRecyclerAdapter)?.removeLoading()
                mPaging.isLastPage = true
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(view, tag, dialog)
        when (tag ?: return) {
            "TAG_API_CMD_GRP_1" -> warpGetCmdGrp1()
            "TAG_API_CMD_GRP_3" -> getCmdGrp3()
            "TAG_API_LISTING" -> getListing(isError = true)
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(view, tag, dialog, alert, grp)
    }

    override fun onApiAlertDialogServiceErrorClick(
        view: View?,
        tag: String?,
        dialog: Dialog?,
        alert: BaseResponseAlert?,
        grp: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(view, tag, dialog, alert, grp)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_product_uom, container, false)

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)
        // The list is restored before setAdapter() runs, so the adapter is built with it. When the
        // key is absent or the value is null, an empty list is used.
        uspMUom = (if (ss?.get("ARG_USP_M_UOM") != null)
            ss?.getParcelableArrayList<ListingModel.Response.UspMUom>("ARG_USP_M_UOM") else null) ?: ArrayList()
        setAdapter()
        isInitialData = ss?.getBoolean("ARG_IS_INITIAL_DATA") ?: false
        mCmdGrp1 = ss?.getParcelable("SS_CMD_GRP_1")
        // getIntOrNull keeps an absent id as null, matching the nullable putInt at save time.
        mUomId = ss?.getIntOrNull("SS_UOM_ID")
        mPaging = ss?.getParcelable<Paging>("SS_PAGING") ?: Paging()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("ARG_USP_M_UOM", uspMUom)
        outState.putBoolean("ARG_IS_INITIAL_DATA", isInitialData)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putInt("SS_UOM_ID", mUomId)
        outState.putParcelable("SS_PAGING", mPaging)
    }

    override fun setWidgetEvent() {
        swipeRefresh.setOnRefreshListener {
            getListing(false)
        }
        inputText_Search.setOnXImageRightClickListener {
            // The right image clears the id and the session before cmdGrp3 runs, so the detail
            // screen opens with no id.
            mUomId = null
            controlSession = null
            getCmdGrp3()
        }
        inputText_Search.setOnXEditorActionListener { textView, integer, keyEvent ->
            if (keyEnterDown(keyEvent) || actionIMESearch(integer)) getListing(false)
            true
        }
    }

}
