/*
 * Drives the issue listing screen through a chain of server calls. At start it fetches the module
 * settings into mCmdGrp1, then adds the status lookups to the filter, and only then posts the
 * first listing. onPost turns the current filter items and the paging state into a ListingModel
 * request, and each reply replaces mListing wholesale. Returning from the view or edit screens, a
 * refresh from the bottom sheet, and a new filter search all rerun onSearch. mCmdGrp1, mListing
 * and mIdSelected are written to the saved-state bundle and read back on restore.
 */
package brivitia.issue

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.preferences.ModeIssue
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.issue.adapter.IssueListingAdapter
import brivitia.issue.bottomsheet.IssueListingBottomSheetFragment
import brivitia.issue.filter.IssueListingFilterFragment
import brivitia.issue.filter.IssueListingFilterListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.issue.datalayer.IssueDataLayer
import brivitia.issue.datalayer.IssueLogic
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.ListingModel
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookuplisting.LookupListingCfmTypModel

/**
 * Each API tag is distinct so a listener can tell which call answered.
 */
private const val TAG_API_CMD_GRP_EDIT_3 = "TAG_API_CMD_GRP_EDIT_3"

/**
 * Returned by tagApi and given to the listing listener in onPost.
 */
private const val TAG_API_LISTING = "TAG_API_LISTING"

private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"

private const val TAG_BOTTOM_SHEET_ISSUE_LISTING = "TAG_BOTTOM_SHEET_ISSUE_LISTING"

/**
 * Request codes for the view and edit screens. onActivityResult refreshes the listing for both.
 */
private const val REQ_CALL_VIEW_ACTIVITY = 1
private const val REQ_CALL_FOR_EDIT = 2

/**
 * These keys name the values kept in the saved-state bundle.
 */
private const val SS_LISTING_USP_T_ISU = "SS_LISTING_USP_T_ISU"

private const val SS_ISU_ID_SELECT = "SS_ISU_ID_SELECT"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"

/**
 * Listing of issue documents with the status and date filters of IssueListingFilterFragment. A
 * tap opens the document on IssueSummaryViewDocumentActivity; the status chip opens
 * IssueListingBottomSheetFragment, whose revise reopens the document for editing on the scan or
 * the manual screen, as the stored mode says. The module settings (CmdGrp1) are fetched first.
 */
class IssueListingActivity : BaseLookupActivity(),
    IssueListingBottomSheetFragment.OnCommitClickListener,
    IssueListingFilterListener {

    /**
     * Null until cmdGrp1 succeeds. It is passed to the view screen, the bottom sheet and the edit
     * setup.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * The isuId of the row whose status chip was tapped last. It is kept across recreation under
     * SS_ISU_ID_SELECT.
     */
    private var mIdSelected: Int? = null
    /**
     * Starts empty and is replaced whole by each listing reply. After a restore it can be null if
     * the bundle holds no list.
     */
    private var mListing: ArrayList<ListingModel.Response.UspTIsu>? = ArrayList()

    /**
     * Each step runs only from the previous call's alertSuccess. If a call fails, the chain stops
     * before onPost and dismissProgress.
     */
    override fun initial() {
        super.initial()
        setShowMenuItemFilter(true)
        // The statuses are loaded into the filter before the first listing request.
        progress {
            cmdGrp1 {
                lookupListingCfmTyp {
                    onPost()
                    dismissProgress()
                }
            }
        }
    }

    override val toolbarTitle: String get() = getString(R.string.issue)

    override val tagApi: String get() = TAG_API_LISTING

    /**
     * The empty view shows for both a null and an empty listing.
     */
    override fun showHideViewEmpty(): Boolean = mListing.isNullOrEmpty()

    override val adapter: RecyclerView.Adapter<*> get() {
        return IssueListingAdapter(mListing).apply {
            // A row with a null isuId opens nothing.
            setOnItemClickListener { _, data ->
                data.isuId?.let {
                    IssueSummaryViewDocumentActivity.newInstance(this@IssueListingActivity, it, mCmdGrp1)
                        .start(this@IssueListingActivity, REQ_CALL_VIEW_ACTIVITY)
                }
            }
            // Records the tapped id, then opens the bottom sheet with the status, the confirming
            // user and the settings.
            setOnItemStatusClickListener { _, data ->
                mIdSelected = data.isuId
                IssueListingBottomSheetFragment.newInstance(data.isuId, data.cfmTyp, data.cfmUsrId, mCmdGrp1)
                    .show(supportFragmentManager, TAG_BOTTOM_SHEET_ISSUE_LISTING)
            }
        }
    }

    /**
     * Swaps the list into an existing adapter instead of building a new one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is IssueListingAdapter) adapter.data = mListing
    }

    override val drawerFragment: Fragment get() = IssueListingFilterFragment.newInstance()

    /**
     * Both the date-range item and the period-type item set the same two dates, so whichever comes
     * later in the list wins. For values ["A", ""], fromIsuDate becomes "A" and toIsuDate becomes
     * null.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request().apply {
            listingFilter = ListingModel.Request.ListingFilter().apply {
                val cfmTypList = ArrayList<String>()
                this@IssueListingActivity.filter?.items?.forEach { item ->
                    // The filter keeps an unset date as "", which is sent as no filter.
                    when (item.tag) {
                        IssueListingFilterFragment.TAG_DATE_RANGE, IssueListingFilterFragment.TAG_PERIOD_TYPE -> {
                            fromIsuDate = item.values?.firstOrNull()?.takeUnless { it.isEmpty() }
                            toIsuDate = item.values?.getOrNull(1)?.takeUnless { it.isEmpty() }
                        }
                        // Every status item in the filter adds its first value. This includes the
                        // hidden items added by lookupListingCfmTyp.
                        IssueListingFilterFragment.TAG_STATUS -> item.values?.firstOrNull()?.let { cfmTypList.add(it) }
                    }
                }
                // With no status items, an empty list is sent rather than null.
                cfmTyp = cfmTypList
            }
        }

        // As in MovedNoteListingActivity: a scroll load widens the window by 20 rows while more
        // pages remain; a new search keeps the size and starts again from the top.
        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If the base request has no filter object, neither the search text nor the page size is
        // sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        IssueApi().listing(this, request, object : ApiAlertActivityListener<ListingModel.Response>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // The request asks for every row up to pagingTo, so the reply replaces the list
                // instead of being appended.
                mListing = data?.uspTIsu ?: ArrayList()
                // With a page size of 20, getting 20 rows back keeps isLastPage false (20 > 20 is
                // false), so the next scroll asks for 40. Getting 15 rows back sets it true.
                paging.isLastPage = paging.currentPageSize > (mListing?.size ?: 0)
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * Stores the settings before continuing. On failure, onNext is never called.
     */
    private fun cmdGrp1(onNext: () -> Unit) {
        IssueApi().cmdGrp1(this, CmdGrp1Model.Request(), object : ApiAlertActivityListener<CmdGrp1Model.Response>(this, TAG_API_CMD_GRP_1) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mCmdGrp1 = data
                onNext()
            }
        })
    }

    /**
     * Every status except "O" becomes a hidden status item of the filter.
     */
    private fun lookupListingCfmTyp(onNext: () -> Unit) {
        IssueApi().lookupListingCfmTyp(this, LookupListingCfmTypModel.Request(),
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, TAG_API_LOOKUP_LISTING_CFM_TYP) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    data?.filter { it.cfmTyp != "O" }?.forEach { response ->
                        this@IssueListingActivity.filter?.items?.add(FilterModel.Item().apply {
                            id = null
                            text = response.cfmTypXShow
                            response.cfmTyp?.let { values?.add(it) }
                            isVisibility = false
                            tag = IssueListingFilterFragment.TAG_STATUS
                        })
                    }
                    // Refreshes the filter drawer before the chain moves on to the first listing.
                    setOrNotifyFilterAdapter()
                    onNext()
                }
            })
    }

    /**
     * Reads the document under a control session and opens it for editing on the screen of the
     * stored mode.
     */
    private fun startRevise(pointId: Int) {
        showLoadingProgress(this, supportFragmentManager)
        // The loading indicator is dismissed as soon as the document arrives, before the edit
        // state is set up.
        IssueDataLayer(this).getCmdGrp3(pointId, null, TAG_API_CMD_GRP_EDIT_3) { data ->
            dismissLoadingProgress(this, supportFragmentManager)
            IssueLogic().setDataBeforeEdit(data?.controlSessionRequest, mCmdGrp1, data) {
                // Falls back to an empty index when the singleton or its current page data is
                // missing.
                val index = IssueSingleton.getInstance()?.currentPageData?.index ?: ""
                (if (XApp.getInstance()?.issue?.modeIssue == ModeIssue.Pick)
                    IssueActivity.newInstance(this, index)
                else IssueScanActivity.newInstance(this, index))
                    .start(this, REQ_CALL_FOR_EDIT)
            }
        }
    }

    /**
     * A refresh from the bottom sheet reruns the search with the current filter.
     */
    override fun onRefresh(dialog: IssueListingBottomSheetFragment) {
        onSearch()
    }

    override fun onGotoIssue(dialog: IssueListingBottomSheetFragment, pointId: Int) {
        startRevise(pointId)
    }

    override fun onIssueListingFilterCloseClick() {
        drawerClose()
    }

    /**
     * Replaces the whole filter, redraws the drawer, searches, and then closes the drawer.
     */
    override fun onIssueListingFilterSearchClick(filter: FilterModel) {
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    /**
     * Only the request code is checked, so any result from these screens, including a cancel,
     * refreshes the listing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CALL_VIEW_ACTIVITY, REQ_CALL_FOR_EDIT -> onSearch()
        }
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        onSearch()
    }

    /**
     * The fields are read back before the base class restores its own state. getIntOrNull is
     * called on the nullable bundle.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mListing = savedInstanceState?.getParcelableArrayList(SS_LISTING_USP_T_ISU)
        mIdSelected = savedInstanceState.getIntOrNull(SS_ISU_ID_SELECT)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Writes the three fields after the base state. mIdSelected may be null here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelableArrayList(SS_LISTING_USP_T_ISU, mListing)
        outState.putInt(SS_ISU_ID_SELECT, mIdSelected)
    }
}
