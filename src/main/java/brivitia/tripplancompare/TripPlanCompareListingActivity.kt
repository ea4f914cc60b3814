/*
 * Lists trip plan comparison documents with search, a status filter and page-by-scroll loading,
 * and sends a tapped row either to the scan screen for revising or to a read-only summary. At
 * startup, initial loads the confirmation-type lookup into the filter, then onPost fetches the
 * listing; onPost rebuilds its request from the filter items by tag each time. Tapping a row
 * stores mIdSelected and calls cmdGrp3Retrieve, whose returned status picks the next screen. The
 * API tag strings passed to the listeners are matched again in the alert-dialog callbacks to retry
 * calls or renew the session. When those screens return, the session held for mCmdGrp3Retrieve is
 * cleared and the search runs again.
 */
package brivitia.tripplancompare

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertEvent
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
import brivitia.commonprinter.dialog.SelectReportBottomSheetFragment
import brivitia.tripplancompare.adapter.TripPlanCompareListingAdapter
import brivitia.tripplancompare.bottomsheet.TripPlanCompareListingBottomSheetFragment
import brivitia.tripplancompare.filter.TripPlanCompareListingFilterFragment
import brivitia.tripplancompare.filter.TripPlanCompareListingFilterListener
import brivitia.tripplancompareapi.CmdGrp1Model
import brivitia.tripplancompareapi.CmdGrp3Model
import brivitia.tripplancompareapi.ListingModel
import brivitia.tripplancompareapi.Module
import brivitia.tripplancompareapi.TripPlanCompareApi
import brivitia.tripplancompareapi.lookup.LookupListingCfmTypModel
import brivitia.tripplancompareapi.lookup.LookupTTripPlanCompareTripPlanIdModel

private const val SS_LISTING = "SS_LISTING"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val REQ_TRIP_PLAN_COMPARE_SUMMARY = 0
private const val REQ_TRIP_PLAN_COMPARE_REVISE = 1

private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID = "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID"
private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"

class TripPlanCompareListingActivity : BaseLookupActivity(),
    OnBottomSheetDocumentListingListener<TripPlanCompareListingBottomSheetFragment>,
    TripPlanCompareListingFilterListener {

    //----------------------------------------------------------------------------------------------

    var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Command group 3 taken from the launching intent in initial and passed on to the summary
     * screen.
     */
    var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Response for the row last tapped. It decides between revise and summary, and it is what
     * Session.clear receives when a child screen returns.
     */
    var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Id of the row last tapped or whose status was tapped; cmdGrp3Retrieve passes it to the
     * TripPlanCompareApi constructor.
     */
    var mIdSelected: Int? = null
    /**
     * Replaced wholesale by each listing response, so it may become null after a response without
     * rows or after restoring a bundle without the key.
     */
    private var mListing: ArrayList<ListingModel.Response.UspTTripPlanCompare>? = ArrayList()

    //----------------------------------------------------------------------------------------------
    //# API
    //----------------------------------------------------------------------------------------------

    internal fun cmdGrp3Retrieve(onNext: () -> Unit) {
        // Reuses controlSession, which the session-alert handler sets, or an empty list when none
        // is held.
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = controlSession ?: ArrayList()
        TripPlanCompareApi(mIdSelected).cmdGrp3(this, request,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mCmdGrp3Retrieve = data
                    // NEW and REVISE documents open the scan screen for editing and return early;
                    // every other status falls through to the summary path.
                    when (Status.fromNo(mCmdGrp3Retrieve?.tTripPlanCompare?.cfmTyp)) {
                        Status.Type.NEW,
                        Status.Type.REVISE -> {
                            startRevise(data?.tTripPlanCompare?.tripPlanCompareId)
                            onNext()
                            return
                        }
                        else -> {
                        }
                    }
                    // Not a new or revised document: open the read-only summary
                    lookupTTripPlanCompareTripPlanIds(mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanIdXShow, mCmdGrp3Retrieve?.tTripPlanCompare?.isuDepId) {
                        // The summary starts only from the lookup callback, with the looked-up
                        // trip plan ids and REQUEST_CODE_SUMMARY so its result reaches
                        // onActivityResult.
                        start(TripPlanCompareSummaryActivity.newInstance(this@TripPlanCompareListingActivity, mCmdGrp1, mCmdGrp3, mCmdGrp3Retrieve, null, it,
                            data?.controlSessionRequest, true), this@TripPlanCompareListingActivity, REQUEST_CODE_SUMMARY)
                    }
                    // Called right after the lookup is requested, not from its callback, so the
                    // caller's progress is dismissed without waiting for the summary to open.
                    onNext()
                }
            })
    }

    internal fun lookupListingCfmTyp(onNext: () -> Unit) {
        val request = LookupListingCfmTypModel.Request()
        TripPlanCompareApi().lookupListingCfmTyp(this, request,
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, "TAG_API_LOOKUP_LISTING_CFM_TYP") {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // Entries with cfmTyp "O" are skipped. Each other entry becomes a filter item
                    // tagged TAG_STATUS whose first value is its cfmTyp, which onPost later sends
                    // in the request.
                    data?.filterNot { it.cfmTyp == "O" }?.forEach { response ->
                        filter?.items?.add(FilterModel.Item().apply {
                            id = null
                            text = response.cfmTypXShow
                            values?.add(response.cfmTyp.orEmpty())
                            isVisibility = false
                            tag = "TAG_STATUS"
                        })
                    }
                    // Refreshes the drawer's filter list before onNext, so the first listing call
                    // already sees the status items.
                    setOrNotifyFilterAdapter()
                    onNext()
                }
            })
    }

    /**
     * Looks up the trip plan ids by barcode and issuing department. A null response is turned into
     * an empty list, so onNext always receives a list.
     */
    internal fun lookupTTripPlanCompareTripPlanIds(tripPlanIdXShow: String?, isuDepId: Int?, onNext: (ArrayList<LookupTTripPlanCompareTripPlanIdModel.Response>) -> Unit) {
        val request = LookupTTripPlanCompareTripPlanIdModel.Request()
        // The barcode is set through the request's filter; if that filter object is null, the
        // barcode is not sent.
        request.filter?.barcode = tripPlanIdXShow
        request.tTripPlanCompare = LookupTTripPlanCompareTripPlanIdModel.Request.TTripPlanCompare()
        request.tTripPlanCompare?.isuDepId = isuDepId
        TripPlanCompareApi().lookupTTripPlanCompareTripPlanId(this, request, ApiAlertEvent.action(this, "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID") { _, data, _, _ ->
            onNext.invoke(ArrayList(data?.toList() ?: ArrayList()))
        })
    }

    //----------------------------------------------------------------------------------------------

    internal fun startRevise(pointId: Int?) {
        // Uses REQUEST_CODE_REVISE, so a RESULT_OK from the scan screen clears the session and
        // re-runs the search.
        start(TripPlanCompareScanActivity.newInstance(this, pointId, true), this, REQUEST_CODE_REVISE)
    }

    //----------------------------------------------------------------------------------------------

    override val drawerFragment: Fragment get() {
        return TripPlanCompareListingFilterFragment.newInstance()
    }

    override val toolbarTitle: String get() {
        return getString(R.string.document_list)
    }

    /**
     * Gives the existing adapter the current mListing, which onPost replaces with a new list
     * object on every response.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? TripPlanCompareListingAdapter)?.data = mListing
    }

    override val tagApi: String get() {
        return TAG_API_LISTING
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        return TripPlanCompareListingAdapter(mListing).apply {
            // A row tap shows progress for the whole retrieve; cmdGrp3Retrieve dismisses it
            // through onNext.
            setOnItemClickListener { _, item ->
                mIdSelected = item?.tripPlanCompareId
                progress {
                    cmdGrp3Retrieve {
                        dismissProgress()
                    }
                }
            }
            // The status bottom sheet opens only when mCmdGrp1 is present. Its refresh and revise
            // actions come back through onDocumentListingRefresh and onDocumentListingRevise.
            setOnItemStatusClickListener { _, data ->
                mIdSelected = data?.tripPlanCompareId
                mCmdGrp1?.let { _ ->
                    TripPlanCompareListingBottomSheetFragment.newInstance(data?.tripPlanCompareId, data?.cfmTyp, null, mCmdGrp1)
                        .show(supportFragmentManager, "TAG_BOTTOM_SHEET_LISTING")
                }
            }
            // The report picker opens only for items that have a tripPlanCompareId.
            setOnImageRightListener { _, item ->
                item?.tripPlanCompareId?.let {
                    SelectReportBottomSheetFragment.newInstance(Module.TRIP_PLAN_COMPARE.id, it).show(supportFragmentManager, "TAG_DIALOG_SELECT_REPORT")
                }
            }
        }
    }

    /**
     * Copies the intent extras into the fields. The first listing call is chained after the status
     * lookup, so onPost finds the TAG_STATUS items already in the filter.
     */
    override fun initial() {
        super.initial()
        showMenuItemFilter = true
        mCmdGrp1 = cmdGrp1
        mCmdGrp3 = cmdGrp3
        progress {
            lookupListingCfmTyp {
                onPost()
                dismissProgress()
            }
        }
    }

    /**
     * A RESULT_OK from either child screen clears the session for the retrieved document and
     * reloads the list. A summary result of any code also clears it, so RESULT_OK from the summary
     * clears it twice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_SUMMARY || requestCode == REQUEST_CODE_REVISE)) {
            Session(this).clear(mCmdGrp3Retrieve)
            onSearch()
        }
        if (requestCode == REQUEST_CODE_SUMMARY) {
            Session(this).clear(mCmdGrp3Retrieve)
        }
    }

    /**
     * For a session alert on the retrieve call, takes the control session carried by the alert's
     * cmdGrp3 and repeats the retrieve, which sends it as controlSessionRequest.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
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

    /**
     * Leaving the connection-lost dialog of the status lookup closes the activity. Other tags only
     * get the base handling.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_API_LOOKUP_LISTING_CFM_TYP" -> {
                finish()
            }
        }
    }

    /**
     * Retry from the connection-lost dialog repeats the call named by the tag, with the same
     * progress and onNext chain as the first attempt.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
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

    /**
     * The bottom sheet asks for a refresh, for example after changing a document's status, so the
     * search runs again.
     */
    override fun onDocumentListingRefresh(dialog: TripPlanCompareListingBottomSheetFragment?) {
        onSearch()
    }

    override fun onDocumentListingRevise(dialog: TripPlanCompareListingBottomSheetFragment?, pointId: Int?) {
        startRevise(pointId)
    }

    /**
     * Handled like a RESULT_OK from a child screen: clear the retrieved document's session, then
     * search again.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        Session(this).clear(mCmdGrp3Retrieve)
        onSearch()
    }

    /**
     * Builds the listing request from the current filter, search text and paging state, then
     * replaces mListing with the response.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request()
        request.listingFilter = ListingModel.Request.ListingFilter()
        var fromDate: String? = null
        var toDate: String? = null
        val cfmTypList: ArrayList<String?> = java.util.ArrayList()
        // For a period or date range item, values[0] is the from date and values[1] the to date. A
        // later matching item overwrites an earlier one, and each TAG_STATUS item adds its first
        // value to the cfmTyp list.
        filter?.items?.forEach {
            when (it.tag) {
                "TAG_PERIOD_TYPE", "TAG_DATE_RANGE" -> {
                    fromDate = it.values?.firstOrNull()
                    toDate = it.values?.getOrNull(1)
                }
                "TAG_STATUS" -> {
                    cfmTypList.add(it.values?.firstOrNull().toString())
                }
            }
        }

        request.listingFilter?.fromTripPlanCompareDate = fromDate
        request.listingFilter?.toTripPlanCompareDate = toDate
        request.listingFilter?.cfmTyp = cfmTypList

        // A null isScrollLoad keeps the previous mode, which the success handler resets to false.
        if (isScrollLoad != null)
            paging.isScrollLoad = isScrollLoad
        // Scroll loads do not request the next page on its own; they raise pagingTo by 20 and
        // fetch all rows again, for example from 20 to 40. There is no growth when isError is null
        // or true, or when the last page was reached.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize += 20
        } else {
            // A fresh search resets the last-page flag but keeps currentPageSize, so rows already
            // loaded by scrolling are requested again.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        TripPlanCompareApi().listing(this, request,
            object : ApiAlertActivityListener<ListingModel.Response>(this@TripPlanCompareListingActivity, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mListing = data?.uspTTripPlanCompare
                    // Fewer rows than requested marks the last page. For example, asking for 40
                    // and receiving 35 sets it; receiving exactly 40 leaves more scrolling
                    // possible.
                    paging.isLastPage = paging.currentPageSize > (mListing?.size ?: 0)
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })

    }

    /**
     * The fields are restored before super runs its own restore.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        // mListing becomes null when the bundle has no listing, so showHideViewEmpty reports an
        // empty list.
        mListing = if (savedInstanceState?.get("SS_LISTING") != null) savedInstanceState.getParcelableArrayList("SS_LISTING") else null
        mIdSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")
        super.onRestoreInstanceState(savedInstanceState)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_LISTING", mListing)
        // Stores the nullable id through the putInt extension; restore reads it back with
        // getIntOrNull.
        outState.putInt("SS_ID_SELECTED", mIdSelected)
    }

    override fun onTripPlanCompareListingFilterClearClick() {
        super.onTripPlanCompareListingFilterClearClick()
    }

    override fun onTripPlanCompareListingFilterCloseClick() {
        super.onTripPlanCompareListingFilterCloseClick()
        drawerClose()
    }

    /**
     * Takes the drawer's filter as the new filter, refreshes its adapter and starts a fresh search
     * before closing the drawer.
     */
    override fun onTripPlanCompareListingFilterSearchClick(filter: FilterModel?) {
        super.onTripPlanCompareListingFilterSearchClick(filter)
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    /**
     * The empty view is shown when the listing is null or has no rows.
     */
    override fun showHideViewEmpty(): Boolean {
        return mListing.isNullOrEmpty()
    }

    //----------------------------------------------------------------------------------------------

    companion object {
        private const val TAG_API_LISTING = "TAG_API_LISTING"
        private const val REQUEST_CODE_REVISE = 1
        private const val REQUEST_CODE_SUMMARY = 0

        /**
         * Both extras are optional; the cmdGrp1 and cmdGrp3 properties read them back, and initial
         * copies them into the fields.
         */
        fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response? = null, cmdGrp3: CmdGrp3Model.Response? = null): Intent {
            return Intent().apply {
                setClass(context, TripPlanCompareListingActivity::class.java)
                putExtra("EXT_CMD_GRP_1", cmdGrp1)
                putExtra("EXT_CMD_GRP_3", cmdGrp3)
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //# Property
    //----------------------------------------------------------------------------------------------

    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra("EXT_CMD_GRP_1")
    /**
     * Read from the intent on every access, so after restoring state the saved mCmdGrp3 is used
     * instead.
     */
    private val cmdGrp3: CmdGrp3Model.Response?
        get() = intent?.getParcelableExtra("EXT_CMD_GRP_3")

}
