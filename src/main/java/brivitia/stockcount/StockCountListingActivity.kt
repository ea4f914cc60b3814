/*
 * Shows a paged, filterable list of stock counts and opens a tapped count on either a revise
 * screen or a summary screen. initial reads two parcelable extras and fills the filter with status
 * items from the confirmation-type lookup. It then calls onPost, which builds the listing request
 * from the filter items and the paging state and replaces the listing on success. A row tap stores
 * idSelected and runs cmdGrp3Retrieve, whose first record's confirmation type picks the next
 * screen. OK results from those screens clear the session for retrievedCmdGrp3 and search again,
 * and alert callbacks retry calls by matching tag strings.
 */
package brivitia.stockcount

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.listener.OnBottomSheetDocumentListingListener
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.preferences.ModeActivity
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.common.widget.status.Status
import brivitia.stockcount.adapter.StockCountListingAdapter
import brivitia.stockcount.bottomsheet.StockCountListingBottomSheetFragment
import brivitia.stockcount.filter.StockCountListingFilterFragment
import brivitia.stockcount.filter.StockCountListingFilterListener
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.ListingModel
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel
import brivitia.stockcountapi.lookup.LookupListingCfmTypModel

/**
 * Intent extra keys; newInstance and the FromIntent readers spell the same values as literals, so
 * a rename has to change every copy.
 */
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

/**
 * Listener tags; the alert-dialog overrides compare incoming tags with these exact strings to
 * decide which call to retry.
 */
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

/**
 * Saved-state keys written by onSaveInstanceState and read back, as the same literals, by
 * onRestoreInstanceState.
 */
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_LISTING = "SS_LISTING"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"

/**
 * Request codes that let onActivityResult tell whether the summary screen or a revise screen has
 * returned.
 */
private const val REQ_STOCK_COUNT_SUMMARY = 0
private const val REQ_STOCK_COUNT_REVISE = 1

class StockCountListingActivity : BaseLookupActivity(),
    OnBottomSheetDocumentListingListener<StockCountListingBottomSheetFragment>,
    StockCountListingFilterListener {
    /**
     * Comes from the caller; its xMVar feeds the retrieve transform, and the status bottom sheet
     * only opens when it is non-null.
     */
    private var cmdGrp1: CmdGrp1Model.Response? = null
    /**
     * The caller's value, forwarded unchanged to the summary screen next to the retrieved one.
     */
    private var cmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Result of the last cmdGrp3Retrieve; every session clear in this class is made with this
     * object.
     */
    private var retrievedCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * chkStkId of the last row tapped; StockCountApi is built with it when retrieving, so it must
     * be set before cmdGrp3Retrieve runs.
     */
    private var idSelected: Int? = null
    /**
     * Replaced whole by each listing response; null and empty both show the empty view.
     */
    private var listing: ArrayList<ListingModel.Response.UspTChkStk>? = ArrayList()
    /**
     * Returns a new filter fragment on every read.
     */
    override val drawerFragment: Fragment
        get() = StockCountListingFilterFragment.newInstance()

    override val toolbarTitle: String
        get() = getString(R.string.stock_count_update)
    /**
     * Tag for the listing call in onPost; none of the alert overrides below match it, so its
     * dialogs get only the base handling.
     */
    override val tagApi: String
        get() = "TAG_API_LISTING"

    /**
     * Loads the stock count for idSelected and opens the next screen. onNext runs only on success;
     * after an alert, the retry paths call this method again with their own onNext.
     */
    fun cmdGrp3Retrieve(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request().apply {
            // The current control session is sent, or an empty list when none is held.
            controlSessionRequest = controlSession ?: arrayListOf()
        }
        StockCountApi(idSelected).cmdGrp3(this, request, object :
            ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                retrievedCmdGrp3 = data
                // prodItems is filled first because the grouping step reads it; the empty trailing
                // lambda passes no per-group action.
                val prodItems = ArrayList<StockCountModel.ProdItems>()
                val groups = ArrayList<StockCountModel.GroupProdItems>()
                StockCountCommon.transformRetrieveToProdItems(
                    this@StockCountListingActivity,
                    retrievedCmdGrp3,
                    prodItems,
                    cmdGrp1?.xMVar
                )
                StockCountCommon.transformProdItemToGroup(groups, prodItems) {}
                // Only the first record's cfmTyp is checked; when there is no record, fromNo
                // receives null.
                val type = Status.fromNo(retrievedCmdGrp3?.tChkStk?.firstOrNull()?.cfmTyp)
                when (type) {
                    Status.Type.REVISE,
                    Status.Type.NEW -> {
                        // REVISE and NEW reopen the count for editing; the return keeps the
                        // summary screen from also starting.
                        startRevise(data?.tChkStk?.firstOrNull()?.chkStkId)
                        onNext()
                        return
                    }
                    else -> {}
                }
                // Any other type opens the summary with the caller's cmdGrp3, the retrieved one,
                // both item shapes and the response's control session; REQ_STOCK_COUNT_SUMMARY
                // makes onActivityResult clear the session on return.
                start(
                    StockCountSummaryActivity.newInstance(
                        this@StockCountListingActivity,
                        cmdGrp1,
                        this@StockCountListingActivity.cmdGrp3,
                        retrievedCmdGrp3,
                        groups,
                        prodItems,
                        null,
                        null,
                        data?.controlSessionRequest,
                        true
                    ),
                    this@StockCountListingActivity,
                    requestCode = REQ_STOCK_COUNT_SUMMARY
                )
                onNext()
            }
        })
    }

    private fun cmdGrp1FromIntent(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_1")
    }

    private fun cmdGrp3FromIntent(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_3")
    }

    /**
     * Adds one status filter item per confirmation type from the lookup, skipping cfmTyp "O", then
     * refreshes the filter list. Items are appended without checking for existing ones, so each
     * successful call adds a full set.
     */
    fun lookupListingCfmTyp(onNext: () -> Unit) {
        val request = LookupListingCfmTypModel.Request()
        StockCountApi().lookupListingCfmTyp(
            this,
            request,
            object :
                ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(
                    this,
                    "TAG_API_LOOKUP_LISTING_CFM_TYP"
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupListingCfmTypModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    data?.filter { it.cfmTyp != "O" }
                        ?.forEach {
                            filter?.items?.apply {
                                add(FilterModel.Item().apply {
                                    id = null
                                    text = it.cfmTypXShow
                                    // A null cfmTyp is stored as an empty string; if values is
                                    // null, nothing is stored and onPost later sends the text
                                    // "null" for this item.
                                    values?.add(it.cfmTyp.orEmpty())
                                    isVisibility = false
                                    // onPost collects the first value of every item carrying this
                                    // tag, hidden or not, into the request's cfmTyp list.
                                    tag = "TAG_STATUS"
                                })
                            }
                        }
                    setOrNotifyFilterAdapter()
                    onNext()
                }
            })
    }

    /**
     * Builds a new adapter over the current listing on each read and wires both row callbacks.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() {
            val listingAdapter = StockCountListingAdapter(listing)
            listingAdapter.setOnItemClickListener { _, t ->
                idSelected = t?.chkStkId
                progress {
                    cmdGrp3Retrieve {
                        dismissProgress()
                    }
                }
            }
            listingAdapter.setOnItemStatusClickListener { _, t ->
                idSelected = t?.chkStkId
                // Without cmdGrp1, a status tap records the id but shows nothing.
                if (cmdGrp1 != null) {
                    StockCountListingBottomSheetFragment.newInstance(
                        t?.chkStkId,
                        t?.cfmTyp,
                        null,
                        cmdGrp1
                    ).show(
                        supportFragmentManager,
                        "TAG_BOTTOM_SHEET_LISTING"
                    )
                }
            }
            return listingAdapter
        }

    /**
     * Extras are read before any call, so the later retrieve and the bottom sheet see cmdGrp1; the
     * first listing search only runs after the lookup has added the status items.
     */
    override fun initial() {
        super.initial()
        setShowMenuItemFilter(true)
        cmdGrp1 = cmdGrp1FromIntent()
        cmdGrp3 = cmdGrp3FromIntent()
        progress {
            lookupListingCfmTyp {
                onPost()
                dismissProgress()
            }
        }
    }

    /**
     * Points the existing adapter at the current listing instead of creating a new one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is StockCountListingAdapter) {
            adapter.data = listing
        }
    }

    /**
     * The app-wide mode picks the scan screen or the manual count screen; both open in revise mode
     * under REQ_STOCK_COUNT_REVISE.
     */
    fun startRevise(scr: Int?) {
        start(
            if (XApp.instance?.stockCount?.modeActivity == ModeActivity.Scan)
                StockCountScanActivity.newInstance(
                    this,
                    chkStkId = scr,
                    isRevise = true
                )
            else
                StockCountActivity.newInstance(this, chkStkId = scr, isRevise = true),
            this,
            requestCode = REQ_STOCK_COUNT_REVISE
        )
    }

    /**
     * Clears the retrieved session and searches the listing again
     * when a started activity finishes with RESULT_OK.
     **/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                /** From StockCountSummaryActivity  */
                REQ_STOCK_COUNT_SUMMARY,
                /** From StockCountActivity Or StockCountScanActivity when CfmTyp = "REVISE" & "NEW".     */
                REQ_STOCK_COUNT_REVISE -> {
                    Session(this).clear(retrievedCmdGrp3)
                    onSearch()
                }
            }
        }

        /** From StockCountSummaryActivity, whatever the result  */
        if (requestCode == REQ_STOCK_COUNT_SUMMARY)   {
            // When the summary returns OK, this is the second clear for the same object in one
            // call.
            Session(this).clear(retrievedCmdGrp3)
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Right button on a session alert from the retrieve call: cmdGrp3 inside this method is
        // the parameter, not the field, and its control session replaces the held one before the
        // retry.
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        tag?.apply {
            when (tag) {
                "TAG_API_CMD_GRP_3_RETRIEVE" -> {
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
        }
    }

    /**
     * Choosing the left button after losing the connection on the lookup closes the screen.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        tag?.apply {
            when (this) {
                "TAG_API_LOOKUP_LISTING_CFM_TYP" -> finish()
            }
        }
    }

    /**
     * The right button retries the call named by the tag; the lookup retry also runs the first
     * search, as initial does.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        tag?.apply {
            when (tag) {
                "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                    progress {
                        cmdGrp3Retrieve {
                            dismissProgress()
                        }
                    }
                }
                "TAG_API_LOOKUP_LISTING_CFM_TYP" -> {
                    progress {
                        lookupListingCfmTyp {
                            onPost()
                            dismissProgress()
                        }
                    }
                }
            }
        }
    }

    /**
     * A refresh from the bottom sheet reruns the listing search.
     */
    override fun onDocumentListingRefresh(dialog: StockCountListingBottomSheetFragment?) {
        onSearch()
    }

    override fun onDocumentListingRevise(
        dialog: StockCountListingBottomSheetFragment?,
        chkStkId: Int?
    ) {
        startRevise(chkStkId)
    }

    /**
     * Handles a finish-all result like an OK return: clears the retrieved session and searches
     * again.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        Session(this).clear(retrievedCmdGrp3)
        onSearch()
    }

    /**
     * Builds the listing request from the filter items and paging state, then replaces listing
     * with the response's rows.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request().apply {
            listingFilter = ListingModel.Request.ListingFilter()
            val status = ArrayList<String>()
            var firstDate: String? = null
            var lastDate: String? = null
            this@StockCountListingActivity.filter?.items?.forEach {
                it.tag?.apply {
                    when (this) {
                        "TAG_STATUS" -> {
                            // Each status item contributes only its first value.
                            status.add(it.values?.firstOrNull().toString())
                        }
                        "TAG_DATE_RANGE",
                        "TAG_PERIOD_TYPE" -> {
                            // Empty strings become null, so that date bound is left unset; if
                            // several date items exist, the last one read wins.
                            firstDate = it.values?.firstOrNull()?.ifEmpty { null }
                            lastDate = it.values?.getOrNull(1)?.ifEmpty { null }
                        }
                    }
                }
            }
            listingFilter?.apply {
                fromChkStkDate = firstDate
                toChkStkDate = lastDate
                cfmTyp = status
            }
            // A non-null argument overrides the stored scroll flag; null keeps it.
            isScrollLoad?.also {
                paging.isScrollLoad = it
            }
            when {
                paging.isScrollLoad -> {
                    when {
                        // A scroll load widens the window by 20 rows and asks again for all rows
                        // up to the new size, so 20 becomes 40; after an error or on the last page
                        // the size stays.
                        isError == false && !paging.isLastPage -> {
                            paging.currentPageSize += 20
                        }
                        else -> {
                        }
                    }
                }
                else -> {
                    // A fresh search clears the last-page flag and shows the refresh spinner but
                    // keeps the current page size.
                    paging.isLastPage = false
                    setSwipeRefresh(true)
                }
            }
            filter?.search = searchText
            // The row limit sent is currentPageSize.
            filter?.pagingTo = paging.currentPageSize
        }
        val api = StockCountApi()
        api.listing(this, request, object : ApiAlertActivityListener<ListingModel.Response>(
            this,
            tagApi
        ) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: ListingModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                this@StockCountListingActivity.listing = data?.uspTChkStk
                // Fewer rows than requested marks the last page: asking for 40 and getting 35 ends
                // paging, while getting 40 does not; a null listing counts as 0.
                paging.isLastPage = paging.currentPageSize > listing?.size ?: 0
                // Resetting the flag makes the next onPost without an argument run as a fresh
                // search.
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * Fields are restored before the base restore runs, so it already sees them; listing becomes
     * null when its key is missing.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        cmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        cmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        retrievedCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        listing =
            savedInstanceState?.run {
                if (get("SS_LISTING") != null) {
                    getParcelableArrayList("SS_LISTING")
                } else {
                    null
                }
            }
        idSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_1", cmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", cmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", retrievedCmdGrp3)
        // A null listing is saved as null and comes back as null.
        outState.putParcelableArrayList("SS_LISTING", listing)
        // Nullable-Int putInt from the utility package; onRestoreInstanceState reads it with
        // getIntOrNull.
        outState.putInt("SS_ID_SELECTED", idSelected)
    }

    override fun onStockCountListingFilterClearClick() {
        super.onStockCountListingFilterClearClick()
    }

    override fun onStockCountListingFilterCloseClick() {
        super.onStockCountListingFilterCloseClick()
        drawerClose()
    }

    /**
     * The drawer's filter replaces the current one, then the filter list and the listing are
     * refreshed before the drawer closes.
     */
    override fun onStockCountListingFilterSearchClick(filter: FilterModel) {
        super.onStockCountListingFilterSearchClick(filter)
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    /**
     * The empty view shows when listing is null or has no rows.
     */
    override fun showHideViewEmpty(): Boolean {
        return listing === null || listing?.isEmpty() ?: false
    }

    companion object {
        /**
         * Builds the launch intent; the extra keys match cmdGrp1FromIntent and cmdGrp3FromIntent,
         * and either value may be null.
         */
        fun newInstance(
            context: Context,
            cmdGrp1: CmdGrp1Model.Response? = null,
            cmdGrp3: CmdGrp3Model.Response? = null
        ): Intent {
            return Intent().apply {
                setClass(context, StockCountListingActivity::class.java)
                putExtra("EXT_CMD_GRP_1", cmdGrp1)
                putExtra("EXT_CMD_GRP_3", cmdGrp3)
            }
        }
    }
}
