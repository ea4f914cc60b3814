/*
 * Lists stock-count documents with search, a filter drawer and paging that grows on scroll, and
 * opens a chosen document on the scan or summary screen. Startup first loads the confirmation
 * types into hidden status filter items, then runs the first listing through onPost, which reads
 * those items back into the request. Tapping a row stores its id and fetches the document's full
 * data into mCmdGrp3Retrieve, whose status picks the next screen. When such a screen returns, or
 * onFinishAll runs, the control sessions held in mCmdGrp3Retrieve are cleared through Session and
 * the list is searched again.
 */
package brivitia.checkstockcell

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.authenticationapi.Session
import brivitia.checkstockcell.adapter.CheckStockCellListingAdapter
import brivitia.checkstockcell.bottomsheet.CheckStockCellListingBottomSheetFragment
import brivitia.checkstockcell.filter.CheckStockCellListingFilterFragment
import brivitia.checkstockcell.filter.CheckStockCellListingFilterListener
import brivitia.checkstockcellapi.CheckStockCellApi
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.ListingModel
import brivitia.checkstockcellapi.lookup.LookupListingCfmTypModel
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.listener.OnBottomSheetDocumentListingListener
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.common.widget.status.Status

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_LISTING = "SS_LISTING"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"

private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

/**
 * Request codes that onActivityResult uses to tell the summary screen from the scan screen.
 */
private const val REQ_STOCK_COUNT_SUMMARY = 0
private const val REQ_STOCK_COUNT_REVISE = 1

class CheckStockCellListingActivity : BaseLookupActivity(),
    CheckStockCellListingFilterListener,
    OnBottomSheetDocumentListingListener<CheckStockCellListingBottomSheetFragment> {

    /**
     * Given at launch and handed on to the summary screen and the bottom sheet; the bottom sheet
     * opens only when this is set.
     */
    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    internal var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Last document fetched by cmdGrp3Retrieve. Its control sessions are what Session clears when
     * a child screen returns.
     */
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Id of the row last tapped or status-clicked; cmdGrp3Retrieve reads it when it builds the API
     * object.
     */
    internal var mIdSelected: Int? = null
    /**
     * Rows currently shown; each listing response replaces this list rather than appending to it.
     */
    private var mListing: ArrayList<ListingModel.Response.UspTHHChkStk>? =
        ArrayList()

    /**
     * Fetches the selected document and opens the matching screen. onNext runs only from
     * alertSuccess; failures go to the alert dialog handlers below, which may retry.
     */
    internal fun cmdGrp3Retrieve(onNext: () -> Unit) {
        val req = CmdGrp3Model.Request()
        // Sends the control session adopted from an earlier session alert, or an empty list when
        // there is none.
        req.controlSessionRequest = controlSession ?: ArrayList()

        CheckStockCellApi(mIdSelected).cmdGrp3(
            this,
            req,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                this@CheckStockCellListingActivity,
                "TAG_API_CMD_GRP_3_RETRIEVE"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mCmdGrp3Retrieve = data

                    // Only the summary branch uses these grouped items.
                    val listGroupProdItems =
                        mCmdGrp3Retrieve.transformToGroupProdItems()

                    // Open documents go to the scan screen (request 1), the rest to the summary (request 0)
                    when (Status.fromNo(mCmdGrp3Retrieve?.tHHChkStk?.firstOrNull()?.cfmTyp)) {
                        Status.Type.REVISE, Status.Type.NEW ->
                            start(
                                CheckStockCellScanActivity.newInstance(
                                    this@CheckStockCellListingActivity,
                                    data?.tHHChkStk?.firstOrNull()?.hHChkStkId
                                ), this@CheckStockCellListingActivity, REQ_STOCK_COUNT_REVISE
                            )
                        else ->
                            start(
                                CheckStockCellSummaryActivity.newInstance(
                                    this@CheckStockCellListingActivity,
                                    mCmdGrp1, mCmdGrp3, mCmdGrp3Retrieve, listGroupProdItems,
                                    null, null, data?.controlSessionRequest, true
                                ), this@CheckStockCellListingActivity, REQ_STOCK_COUNT_SUMMARY
                            )
                    }
                    onNext()

                }
            })

    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? = intent?.getParcelableExtra("EXT_CMD_GRP_1")

    private fun getCmdGrp3(): CmdGrp3Model.Response? = intent?.getParcelableExtra("EXT_CMD_GRP_3")

    /**
     * Must finish before the first listing, because onPost takes its status values from the filter
     * items added here.
     */
    internal fun lookupListingCfmTyp(onNext: () -> Unit) {
        val req = LookupListingCfmTypModel.Request()

        CheckStockCellApi().lookupListingCfmTyp(
            this,
            req,
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(
                this@CheckStockCellListingActivity,
                "TAG_API_LOOKUP_LISTING_CFM_TYP"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupListingCfmTypModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Every confirmation type except "O" becomes a hidden status filter item
                    data?.filterNot {
                        it.cfmTyp == "O"
                    }?.forEach {
                        // If the new item's values list is null, no status code is added to it.
                        filter?.items?.add(FilterModel.Item().also { item ->
                            item.id = null
                            item.text = it.cfmTypXShow
                            item.values?.add(it.cfmTyp.orEmpty())
                            item.isVisibility = false
                            item.tag = "TAG_STATUS"
                        })
                    }

                    setOrNotifyFilterAdapter()
                    onNext()
                }
            })
    }

    /**
     * A new adapter over mListing is built on every read of this property.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() =
        CheckStockCellListingAdapter(mListing).apply {
            // Row tap: remember the id, then fetch and route the document under a progress
            // indicator.
            setOnItemClickListener { _, stk ->
                mIdSelected = stk?.hHChkStkId
                progress {
                    cmdGrp3Retrieve {
                        dismissProgress()
                    }
                }
            }

            // Status tap opens the document's bottom sheet with its id and confirmation type, but
            // only when mCmdGrp1 is set.
            setOnItemStatusClickListener { _, stk ->
                mIdSelected = stk?.hHChkStkId
                mCmdGrp1?.let {
                    CheckStockCellListingBottomSheetFragment.newInstance(
                        stk?.hHChkStkId, stk?.cfmTyp,
                        null, mCmdGrp1
                    ).show(supportFragmentManager, "TAG_BOTTOM_SHEET_LISTING")
                }

            }
        }

    override val drawerFragment: Fragment?
        get() = CheckStockCellListingFilterFragment.newInstance()

    override val tagApi: String
        get() =
        "TAG_API_LISTING"

    override val toolbarTitle: String
        get() =
        getString(R.string.stock_count)

    /**
     * The lookup runs first and onPost is called from its callback, so the first listing already
     * includes the status filter.
     */
    override fun initial() {
        super.initial()
        setShowMenuItemFilter(true)

        mCmdGrp1 = getCmdGrp1()
        mCmdGrp3 = getCmdGrp3()
        progress {
            lookupListingCfmTyp {
                onPost()
                dismissProgress()
            }
        }
    }

    /**
     * Only swaps the adapter's data reference for the current mListing.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is CheckStockCellListingAdapter) {
            adapter.data = mListing
        }
    }

    /**
     * Either child screen returning OK clears the fetched document's control sessions and reloads
     * the list. For the summary request the session is also cleared on any other result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK)
            if (requestCode == REQ_STOCK_COUNT_SUMMARY || requestCode == REQ_STOCK_COUNT_REVISE) {
                Session(this).clear(mCmdGrp3Retrieve)
                onSearch()
            }

        if (requestCode == REQ_STOCK_COUNT_SUMMARY) {
            Session(this).clear(mCmdGrp3Retrieve)
        }
    }

    /**
     * A session alert on the retrieve call carries control sessions in cmdGrp3. Adopting them as
     * controlSession makes the retry send them in its request.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" ->
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        controlSession = cmdGrp3?.controlSessionRequest
                        progress {
                            cmdGrp3Retrieve {
                                dismissProgress()
                            }
                        }
                    }
                })
        }
    }

    /**
     * Without the confirmation types the filter cannot be built, so giving up on that call closes
     * the screen.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)

        when (tag) {
            "TAG_API_LOOKUP_LISTING_CFM_TYP" ->
                finish()
        }
    }

    /**
     * Retries the call named by the tag, with the same follow-up steps as its first run.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)

        when (tag) {
            "TAG_API_LOOKUP_LISTING_CFM_TYP" ->
                progress {
                    lookupListingCfmTyp {
                        onPost()
                        dismissProgress()
                    }
                }
            "TAG_API_CMD_GRP_3_RETRIEVE" ->
                progress {
                    cmdGrp3Retrieve {
                        dismissProgress()
                    }
                }
        }
    }

    override fun onCheckStockCellListingFilterClearClick() {
        super<CheckStockCellListingFilterListener>.onCheckStockCellListingFilterClearClick()
    }

    override fun onCheckStockCellListingFilterCloseClick() {
        super<CheckStockCellListingFilterListener>.onCheckStockCellListingFilterCloseClick()
        drawerClose()
    }

    /**
     * The new filter replaces the old one, including the hidden status items, before searching.
     */
    override fun onCheckStockCellListingFilterSearchClick(filter: FilterModel?) {
        super<CheckStockCellListingFilterListener>.onCheckStockCellListingFilterSearchClick(filter)
        this@CheckStockCellListingActivity.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onDocumentListingRefresh(dialog: CheckStockCellListingBottomSheetFragment?) {
        onSearch()
    }

    /**
     * Uses the revise request code, so an OK result clears sessions and reloads just like a scan
     * opened from a row.
     */
    override fun onDocumentListingRevise(
        dialog: CheckStockCellListingBottomSheetFragment?,
        pointId: Int?
    ) {
        start(
            CheckStockCellScanActivity.newInstance(this@CheckStockCellListingActivity, pointId),
            this, REQ_STOCK_COUNT_REVISE
        )
    }

    /**
     * Same cleanup as an OK child result: clear the fetched document's sessions, then reload.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        Session(this).clear(mCmdGrp3Retrieve)
        onSearch()
    }

    /**
     * Builds the listing request from the filter items, search text and paging window, then
     * replaces mListing with the response.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val req = ListingModel.Request()

        var cfmTyp = ArrayList<String>()
        var startDate: String? = null
        var endDate: String? = null

        req.listingFilter = ListingModel.Request.ListingFilter()

        // A later period or date item overwrites earlier ones, and an empty value becomes null:
        // values "" and X give no start date and X as the end. Each status item adds its first
        // value.
        filter?.items?.forEach {
            when (it.tag) {
                "TAG_PERIOD_TYPE",
                "TAG_DATE_RANGE" -> {
                    startDate = it.values?.firstOrNull()?.ifEmpty { null }
                    endDate = it.values?.getOrNull(1)?.ifEmpty { null }
                }
                "TAG_STATUS" ->
                    cfmTyp.add(it.values?.firstOrNull().toString())
            }
        }

        req.listingFilter?.fromHHChkStkDate = startDate
        req.listingFilter?.toHHChkStkDate = endDate
        req.listingFilter?.cfmTyp = cfmTyp

        // A non-null isScrollLoad overrides the stored mode; null keeps it.
        isScrollLoad?.let {
            paging.isScrollLoad = isScrollLoad
        }

        // Scroll loads widen the window by 20 rows, for example from 20 to 40, only when isError
        // is false and the last page has not been reached. A fresh search keeps the size and
        // clears the last-page flag.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }


        // mListing is replaced by the response, not appended to, so pagingTo decides how many rows
        // are shown.
        req.filter?.search = searchText
        req.filter?.pagingTo = paging.currentPageSize

        CheckStockCellApi().listing(
            this,
            req,
            object : ApiAlertActivityListener<ListingModel.Response>(this, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ListingModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mListing = data?.uspTHHChkStk
                    // Elvis binds tighter than >, so this reads pageSize > (size or 0). A window
                    // of 40 with 35 rows marks the last page, 40 rows does not, and a null list
                    // does.
                    paging.isLastPage =
                        paging.currentPageSize > mListing?.size ?: 0
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    /**
     * The fields are restored before super is called, so the base class's restore already sees
     * them.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mListing =
            if (savedInstanceState != null && savedInstanceState?.get("SS_LISTING") != null)
                savedInstanceState?.getParcelableArrayList("SS_LISTING")
            else
                null
        mIdSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Keys match those read in onRestoreInstanceState; a null mIdSelected goes through the putInt
     * helper.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_LISTING", mListing)
        outState.putInt("SS_ID_SELECTED", mIdSelected)
    }

    /**
     * True when the list is null or empty.
     */
    override fun showHideViewEmpty(): Boolean =
        mListing.isNullOrEmpty()

    companion object {
        // Both command groups are optional and default to null; getCmdGrp1 and getCmdGrp3 read
        // them back under the same keys.
        fun newInstance(
            context: Context,
            cmdGrp1: CmdGrp1Model.Response? = null,
            cmdGrp3: CmdGrp3Model.Response? = null
        ) = Intent().apply {
            setClass(
                context,
                CheckStockCellListingActivity::class.java
            )

            putExtra(
                "EXT_CMD_GRP_1",
                cmdGrp1
            )
            putExtra(
                "EXT_CMD_GRP_3",
                cmdGrp3
            )
        }
    }
}
