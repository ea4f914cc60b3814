/*
 * Drives the receive listing on top of BaseLookupActivity. Startup chains three calls through
 * callbacks: settings first, then status codes into the filter, then the first page. onPost turns
 * the current filter items, search text and page size into one listing request, and its reply
 * replaces mListing before the adapter is set or notified. Returning from the view or edit
 * screens, a refresh from the bottom sheet and onFinishAll each rerun onSearch. The settings, rows
 * and selected id are carried across recreation in the saved-state bundle.
 */
package brivitia.receive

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
import brivitia.common.preferences.ModeReceive
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.receive.adapter.ReceiveListingAdapter
import brivitia.receive.bottomsheet.ReceiveListingBottomSheetFragment
import brivitia.receive.filter.ReceiveListingFilterFragment
import brivitia.receive.filter.ReceiveListingFilterListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.receive.singleton.ReceiveDataLayer
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ListingModel
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookuplisting.LookupListingCfmTypModel

/**
 * Tags passed to each API listener and to the bottom sheet; TAG_API_LISTING is also what tagApi
 * returns.
 */
private const val TAG_API_CMD_GRP_1 = "TAG_API_CMD_GRP_1"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_3_EDIT = "TAG_API_CMD_GRP_3_EDIT"
private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
private const val TAG_BOTTOM_SHEET_RCV_LISTING = "TAG_BOTTOM_SHEET_RCV_LISTING"

/**
 * Both codes are handled the same way in onActivityResult: either one triggers onSearch.
 */
private const val REQ_CALL_VIEW_ACTIVITY = 1
private const val REQ_CALL_FOR_EDIT = 2

private const val SS_LISTING_USP_T_RCV = "SS_LISTING_USP_T_RCV"
private const val SS_RCV_ID_SELECT = "SS_RCV_ID_SELECT"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

/**
 * Listing of receive documents with the status and date filters of ReceiveListingFilterFragment. A
 * tap opens the document on ReceiveSummaryViewDocumentActivity; the status chip opens
 * ReceiveListingBottomSheetFragment, whose revise reopens the document for editing on the scan or
 * the manual screen, as the stored mode says. The module settings (CmdGrp1) are fetched first.
 */
class ReceiveListingActivity : BaseLookupActivity(),
    ReceiveListingBottomSheetFragment.OnCommitClickListener,
    ReceiveListingFilterListener {

    /**
     * Module settings from cmdGrp1; null until that call succeeds, then passed on to the view
     * screen, the bottom sheet and the edit setup.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Id of the row whose status chip was last tapped; here it is only saved and restored.
     */
    private var mIdSelected: Int? = null
    /**
     * Replaced wholesale by each listing reply, never appended, so a scroll load fetches again
     * from the top with a larger pagingTo.
     */
    private var mListing: ArrayList<ListingModel.Response.UspTRcv>? = ArrayList()

    override fun initial() {
        super.initial()
        setShowMenuItemFilter(true)
        // The statuses are loaded into the filter before the first listing request.
        progress {
            // Each step calls the next only from its alertSuccess, so onPost runs after both
            // mCmdGrp1 and the status items are in place.
            cmdGrp1 {
                lookupListingCfmTyp {
                    onPost()
                    dismissProgress()
                }
            }
        }
    }

    override val toolbarTitle: String get() = getString(R.string.receive_product)

    override val tagApi: String get() = TAG_API_LISTING

    /**
     * The empty view shows for a null list as well as an empty one.
     */
    override fun showHideViewEmpty(): Boolean = mListing.isNullOrEmpty()

    /**
     * A new adapter is built on each get; notifyAdapter is what later swaps data into an existing
     * one.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return ReceiveListingAdapter(mListing).apply {
            setOnItemClickListener { _, data ->
                data.rcvId?.let {
                    ReceiveSummaryViewDocumentActivity.newInstance(this@ReceiveListingActivity, it, mCmdGrp1)
                        .start(this@ReceiveListingActivity, REQ_CALL_VIEW_ACTIVITY)
                }
            }
            setOnItemStatusClickListener { _, data ->
                mIdSelected = data.rcvId
                ReceiveListingBottomSheetFragment.newInstance(data.rcvId, data.cfmTyp, data.cfmUsrId, mCmdGrp1)
                    .show(supportFragmentManager, TAG_BOTTOM_SHEET_RCV_LISTING)
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Only a ReceiveListingAdapter gets the new rows; any other adapter type is left as is.
        if (adapter is ReceiveListingAdapter) adapter.data = mListing
    }

    /**
     * A fresh filter fragment on each get; its search click comes back through
     * onReceiveListingFilterSearchClick.
     */
    override val drawerFragment: Fragment get() = ReceiveListingFilterFragment.newInstance()

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request().apply {
            listingFilter = ListingModel.Request.ListingFilter().apply {
                val cfmTypList = ArrayList<String>()
                // Each status item adds its first value, so two status items give a two-entry
                // cfmTyp list. Date range and period type share one branch, so a later such item
                // overwrites the dates set by an earlier one.
                this@ReceiveListingActivity.filter?.items?.forEach { item ->
                    // The filter keeps an unset date as "", which is sent as no filter.
                    when (item.tag) {
                        ReceiveListingFilterFragment.TAG_DATE_RANGE, ReceiveListingFilterFragment.TAG_PERIOD_TYPE -> {
                            fromRcvDate = item.values?.firstOrNull()?.takeUnless { it.isEmpty() }
                            toRcvDate = item.values?.getOrNull(1)?.takeUnless { it.isEmpty() }
                        }
                        ReceiveListingFilterFragment.TAG_STATUS -> item.values?.firstOrNull()?.let { cfmTypList.add(it) }
                    }
                }
                // When no status value is found, an empty list is sent rather than null.
                cfmTyp = cfmTypList
            }
        }

        // As in MovedNoteListingActivity: a scroll load widens the window by 20 rows while more
        // pages remain; a new search keeps the size and starts again from the top.
        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
        // Example: with currentPageSize 40 and more pages left, a successful scroll load sends
        // pagingTo 60.
        if (paging.isScrollLoad) {
            // An isError of null does not count as false, so the size grows only when no error is
            // explicitly reported.
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        } else {
            // A new search clears the last-page flag and shows the swipe spinner; the page size is
            // kept.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // request.filter may be null, in which case search text and pagingTo are not set.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        ReceiveApi().listing(this, request, object : ApiAlertActivityListener<ListingModel.Response>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // A null reply or a missing list becomes an empty list, which shows the empty
                // view.
                mListing = data?.uspTRcv ?: ArrayList()
                // Fewer rows than requested means the end was reached: asking for 40 and getting
                // 35 sets isLastPage, while getting exactly 40 leaves it false.
                paging.isLastPage = paging.currentPageSize > (mListing?.size ?: 0)
                // Cleared so that a later onPost without isScrollLoad is treated as a new search.
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    private fun cmdGrp1(onNext: () -> Unit) {
        ReceiveApi().cmdGrp1(this, CmdGrp1Model.Request(), object : ApiAlertActivityListener<CmdGrp1Model.Response>(this, TAG_API_CMD_GRP_1) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // Stored even when data is null, and the chain still continues.
                mCmdGrp1 = data
                onNext()
            }
        })
    }

    /**
     * Every status except "O" becomes a hidden status item of the filter.
     */
    private fun lookupListingCfmTyp(onNext: () -> Unit) {
        ReceiveApi().lookupListingCfmTyp(this, LookupListingCfmTypModel.Request(),
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, TAG_API_LOOKUP_LISTING_CFM_TYP) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // Example: statuses O, A and C yield two hidden items, for A and C. Null data
                    // adds nothing but still refreshes the filter adapter and continues.
                    data?.filter { it.cfmTyp != "O" }?.forEach { response ->
                        this@ReceiveListingActivity.filter?.items?.add(FilterModel.Item().apply {
                            id = null
                            text = response.cfmTypXShow
                            // With a null values list the item carries no code, and onPost then
                            // adds nothing for it.
                            response.cfmTyp?.let { values?.add(it) }
                            isVisibility = false
                            tag = ReceiveListingFilterFragment.TAG_STATUS
                        })
                    }
                    // The filter list is refreshed before onNext, whether or not any item was
                    // added.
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
        // The progress is dismissed as soon as the document arrives, before setDataBeforeEdit
        // runs.
        showLoadingProgress(this, supportFragmentManager)
        ReceiveDataLayer(this).getCmdGrp3(pointId, TAG_API_CMD_GRP_3_EDIT) { data ->
            dismissLoadingProgress(this, supportFragmentManager)
            // The screen is opened only from the setDataBeforeEdit callback, after the session
            // request, settings and document have been handed over.
            ReceiveLogic().setDataBeforeEdit(data?.controlSessionRequest, mCmdGrp1, data) {
                // An empty index is passed when no page data exists. Pick mode opens the manual
                // screen; any other mode, or no app instance, opens the scan screen.
                val index = ReceiveSingleton.getInstance()?.currentPageData?.index ?: ""
                (if (XApp.getInstance()?.receive?.modeReceive == ModeReceive.Pick)
                    ReceiveManualActivity.newInstance(this, index)
                else ReceiveScanActivity.newInstance(this, index))
                    .start(this, REQ_CALL_FOR_EDIT)
            }
        }
    }

    override fun onRefresh(dialog: ReceiveListingBottomSheetFragment?) {
        // The sheet's refresh reruns the search with the current filter.
        onSearch()
    }

    override fun onGotoReceive(dialog: ReceiveListingBottomSheetFragment?, pointId: Int) {
        startRevise(pointId)
    }

    override fun onReceiveListingFilterCloseClick() {
        drawerClose()
    }

    override fun onReceiveListingFilterSearchClick(filter: FilterModel) {
        // The returned filter object replaces the current one before the filter list is refreshed
        // and the search runs.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list refreshes regardless of resultCode, so backing out of the view or edit screen
        // also reloads it.
        when (requestCode) {
            REQ_CALL_VIEW_ACTIVITY, REQ_CALL_FOR_EDIT -> onSearch()
        }
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads whatever the requestCode and resultCode.
        onSearch()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        // A null bundle leaves mListing null, which showHideViewEmpty treats as empty.
        mListing = savedInstanceState?.getParcelableArrayList(SS_LISTING_USP_T_RCV)
        mIdSelected = savedInstanceState.getIntOrNull(SS_RCV_ID_SELECT)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelableArrayList(SS_LISTING_USP_T_RCV, mListing)
        // Uses the project putInt helper, which takes the nullable id; it is read back with
        // getIntOrNull.
        outState.putInt(SS_RCV_ID_SELECT, mIdSelected)
    }
}
