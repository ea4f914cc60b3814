/*
 * Shows a paged list of moved notes and routes each selected note to a revise screen or a summary
 * screen. Start-up first loads confirmation types into the filter as hidden status items. It then
 * posts the first listing request, built from the filter items, the search text and the current
 * page size. Tapping a row stores its id in mIdSelected and retrieves its detail with the shared
 * controlSession. The status of that detail decides whether a revise activity opens or a singleton
 * page is filled and the summary opens. Returning from either screen clears the session held for
 * mCmdGrp3Retrieve and reloads the list.
 */
package brivitia.movednote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.app.Dialog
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
import brivitia.movednote.adapter.MovedNoteListingAdapter
import brivitia.movednote.bottomsheet.MovedNoteListingBottomSheetFragment
import brivitia.movednote.filter.MovedNoteListingFilterFragment
import brivitia.movednote.filter.MovedNoteListingFilterListener
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.ListingModel
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupListingCfmTypModel

/**
 * newInstance and the intent getters spell these extra keys as literals, so renaming a key means
 * changing both places.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

/**
 * With RESULT_OK, both codes lead to a session clear and a new search in onActivityResult; the
 * summary code also clears the session on any other result.
 */
private const val REQ_MOVED_NOTE_REVISE = 1
private const val REQ_MOVED_NOTE_SUMMARY = 0

/**
 * onSaveInstanceState writes these keys and onRestoreInstanceState reads them back with the same
 * literal strings.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"
private const val SS_LISTING = "SS_LISTING"

/**
 * The alert-dialog callbacks switch on these tags to decide which call to retry or whether to
 * close the screen.
 */
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

class MovedNoteListingActivity :
    BaseLookupActivity(),
    OnBottomSheetDocumentListingListener<MovedNoteListingBottomSheetFragment>,
    MovedNoteListingFilterListener {

    companion object {

        /**
         * Either response may be null; both are stored as parcelable extras that initial reads
         * back through the cmdGrp1 and cmdGrp3 getters.
         */
        fun newInstance(
            context: Context,
            cmdGrp1: CmdGrp1Model.Response? = null,
            cmdGrp3: CmdGrp3Model.Response? = null
        ): Intent =
            Intent().apply {
                setClass(context, MovedNoteListingActivity::class.java)
                putExtra("EXT_CMD_GRP_1", cmdGrp1)
                putExtra("EXT_CMD_GRP_3", cmdGrp3)
            }
    }

    /**
     * Passed to the bottom sheet and to each summary page; a null value suppresses the bottom
     * sheet entirely.
     */
    var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Holds the last retrieved note detail; its session is cleared whenever the list reloads after
     * a child screen finishes.
     */
    var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Set by both click listeners before cmdGrp3Retrieve runs, because that call builds
     * MovedNoteApi from this id.
     */
    var mIdSelected: Int? = null
    /**
     * Starts empty and is replaced wholesale by each listing response, so it can become null when
     * a response carries no rows.
     */
    private var mListing: ArrayList<ListingModel.Response.UspTWhMv>? = ArrayList()

    /**
     * The listing is posted only after the lookup succeeds, so the status items already exist in
     * the filter when onPost reads them; if the lookup fails, the connection-lost handlers either
     * retry this chain or finish the activity.
     */
    override fun initial() {
        super.initial()
        setShowMenuItemFilter(true)
        mCmdGrp1 = cmdGrp1
        mCmdGrp3 = cmdGrp3

        progress {
            lookupListingCfmTyp {
                onPost()
                dismissProgress()
            }
        }
    }

    override val toolbarTitle: String get() = getString(R.string.moving_products)

    // Intent extras:
    private val cmdGrp1: CmdGrp1Model.Response? get() = intent?.getParcelableExtra("EXT_CMD_GRP_1")
    private val cmdGrp3: CmdGrp3Model.Response? get() = intent?.getParcelableExtra("EXT_CMD_GRP_3")

    /**
     * Treats a null list the same as an empty one, so the empty view also shows after a response
     * without rows.
     */
    override fun showHideViewEmpty(): Boolean = mListing.isNullOrEmpty()

    /**
     * Every read of this getter builds a fresh adapter and re-registers both click listeners on
     * it.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val moveNoteAdapter = MovedNoteListingAdapter(mListing).apply {
            setOnItemClickListener { _, data ->
                mIdSelected = data?.whMvId
                // The detail request runs under the progress indicator, which is dismissed once
                // cmdGrp3Retrieve calls onNext after success.
                progress { cmdGrp3Retrieve { dismissProgress() } }
            }

            setOnItemStatusClickListener { _, whMv ->
                mIdSelected = whMv?.whMvId
                // The status sheet needs mCmdGrp1, so without it a status tap only records the
                // selected id.
                if (mCmdGrp1 != null) {
                    MovedNoteListingBottomSheetFragment.newInstance(whMv?.whMvId, whMv?.cfmTyp, null, mCmdGrp1)
                        .show(supportFragmentManager, "TAG_BOTTOM_SHEET_LISTING")
                }
            }
        }
        return moveNoteAdapter
    }

    /**
     * Also used by onPost as the alert tag for listing calls.
     */
    override val tagApi: String get() = "TAG_API_LISTING"

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Swaps the data on an existing adapter instead of rebuilding it.
        if (adapter is MovedNoteListingAdapter) adapter.data = mListing
    }

//region Override For OnBottomSheetDocumentListingListener

    override fun onDocumentListingRefresh(dialog: MovedNoteListingBottomSheetFragment?) {
        // Reloads from the current filter and search text, keeping the current page size.
        onSearch()
    }

    override fun onDocumentListingRevise(dialog: MovedNoteListingBottomSheetFragment?, pointId: Int?) {
        // Opens the revise screen for the point chosen in the sheet, using the same mode switch as
        // a NEW or REVISE detail.
        startRevise(pointId)
    }

//endregion

//region Override For ApiAlertDialogListener

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Without the confirmation-type lookup the listing never starts, so declining the retry
        // closes the screen.
        when (tag) {
            "TAG_API_LOOKUP_LISTING_CFM_TYP" -> finish()
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // A lookup retry chains into onPost again; a detail retry reuses the mIdSelected stored
        // before the failure.
        when (tag) {
            "TAG_API_LOOKUP_LISTING_CFM_TYP" -> progress { lookupListingCfmTyp { onPost(); dismissProgress() } }
            "TAG_API_CMD_GRP_3_RETRIEVE" -> progress { cmdGrp3Retrieve { dismissProgress() } }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // On the session case, the control session request carried by the alert's cmdGrp3 becomes
        // controlSession, and the retried retrieve sends it.
        when (tag) {
            "TAG_API_CMD_GRP_3_RETRIEVE" -> {
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        controlSession = cmdGrp3?.controlSessionRequest
                        progress {
                            cmdGrp3Retrieve { dismissProgress() }
                        }
                    }
                })
            }
        }
    }

//endregion

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request().apply {
            listingFilter = ListingModel.Request.ListingFilter().apply {
                var fromPeriod: String? = null
                var toPeriod: String? = null

                val cfmTypList = ArrayList<String>()

                // A date-range or period-type item sets both bounds from its first two values, and
                // a later matching item overwrites an earlier one; each status item adds its first
                // value to the confirmation-type list.
                this@MovedNoteListingActivity.filter?.items?.forEach { item ->
                    when (item.tag) {
                        "TAG_DATE_RANGE", "TAG_PERIOD_TYPE" -> {
                            fromPeriod = item.values?.firstOrNull()
                            toPeriod = item.values?.getOrNull(1)
                        }

                        "TAG_STATUS" -> cfmTypList.add(item.values?.firstOrNull().toString())
                    }
                }

                fromWhMvDate = fromPeriod
                toWhMvDate = toPeriod
                cfmTyp = cfmTypList
            }
        }

        // A scroll load grows the requested size by 20 unless the last call failed or the last
        // page was reached. For example, a size of 20 becomes 40, and 35 returned rows then mark
        // the last page because 40 > 35. A non-scroll load keeps the size and only resets the
        // last-page flag.
        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
        if (paging.isScrollLoad) {
            if (isError == false) {
                if (!paging.isLastPage) paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // These go on the request's general filter, separate from listingFilter, and pagingTo asks
        // for every row up to the accumulated size rather than just the next page.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        MovedNoteApi().listing(this, request, object : ApiAlertActivityListener<ListingModel.Response>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: ListingModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                mListing = data?.uspTWhMv
                // The elvis binds tighter than the comparison, so a null list compares against 0.
                paging.isLastPage = paging.currentPageSize > mListing?.size ?: 0
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * A new filter fragment is created on each read.
     */
    override val drawerFragment: Fragment get() = MovedNoteListingFilterFragment.newInstance()

//region Override For MovedNoteListingFilterListener

    override fun onMovedNoteListingFilterCloseClick() {
        super.onMovedNoteListingFilterCloseClick()
        drawerClose()
    }

    override fun onMovedNoteListingFilterClearClick() {
        super.onMovedNoteListingFilterClearClick()
    }

    override fun onMovedNoteListingFilterSearchClick(filter: FilterModel?) {
        super.onMovedNoteListingFilterSearchClick(filter)
        // The chosen filter replaces the current one before the filter adapter refreshes and a new
        // search runs.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

//endregion

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // Clears the session held for the last retrieved detail before reloading.
        Session(this).clear(mCmdGrp3Retrieve)
        onSearch()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_MOVED_NOTE_SUMMARY, REQ_MOVED_NOTE_REVISE -> {
                    Session(this).clear(mCmdGrp3Retrieve)
                    onSearch()
                }
            }
        }

        // This runs whatever the result code, so a cancelled summary still clears the session;
        // after RESULT_OK the clear has already run above.
        if (requestCode == REQ_MOVED_NOTE_SUMMARY) {
            Session(this).clear(mCmdGrp3Retrieve)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Fields are restored before the super call; the listing becomes null when its key is
        // absent.
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mListing = if (savedInstanceState?.get("SS_LISTING") != null)
            savedInstanceState.getParcelableArrayList("SS_LISTING")
        else
            null
        mIdSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Mirrors onRestoreInstanceState key for key; the putInt extension takes the nullable id.
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_LISTING", mListing)
        outState.putInt("SS_ID_SELECTED", mIdSelected)
    }

    // Loads the confirmation types into the filter as hidden status items, skipping type "O"
    fun lookupListingCfmTyp(onNext: () -> Unit) {
        val request = LookupListingCfmTypModel.Request()

        MovedNoteApi().lookupListingCfmTyp(this, request,
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(
                this,
                "TAG_API_LOOKUP_LISTING_CFM_TYP"
            ) {

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupListingCfmTypModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each successful call appends new items, and an item whose values list is
                    // null gets no value added. The TAG_STATUS tag is what onPost reads when it
                    // builds the confirmation-type list.
                    data?.filter { it.cfmTyp != "O" }?.forEach { response ->
                        this@MovedNoteListingActivity.filter?.items?.add(FilterModel.Item().apply {
                            id = null
                            text = response.cfmTypXShow
                            values?.add(response.cfmTyp.orEmpty())
                            isVisibility = false
                            tag = "TAG_STATUS"
                        })
                    }
                    setOrNotifyFilterAdapter()
                    onNext()
                }
            })
    }

    /**
     * Retrieves the detail for mIdSelected, sending controlSession or an empty list when none has
     * been set.
     */
    fun cmdGrp3Retrieve(onNext: () -> Unit) {
        val request = CmdGrp3Model.Request().apply {
            controlSessionRequest = controlSession ?: ArrayList()
        }

        MovedNoteApi(mIdSelected).cmdGrp3(this, request,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3_RETRIEVE") {

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mCmdGrp3Retrieve = data
                    // Only the first tWhMv row decides the branch. A NEW or REVISE status opens
                    // the revise screen, calls onNext and returns before any summary page is
                    // built.
                    val cfmTyp = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()?.cfmTyp
                    val type = Status.fromNo(cfmTyp)
                    when (type) {
                        Status.Type.NEW,
                        Status.Type.REVISE ->
                            startRevise(data?.tWhMv?.firstOrNull()?.whMvId).also {
                                onNext()
                                return
                            }
                        else -> {}
                    }

                    // Any other status fills a fresh singleton page with mCmdGrp1 and the detail.
                    // Pallet-type notes get calcPalletProdCount, and the rest get grouped product
                    // items. The summary then opens for that page id under REQ_MOVED_NOTE_SUMMARY.
                    val page = MovedNoteSingleton.instance.newPage()
                    page?.cmdGrp1 = this@MovedNoteListingActivity.mCmdGrp1
                    page?.cmdGrp3Retrieve = data

                    if (MovedNoteCommon.movedNoteTypeFromId(page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx)
                        == MovedNoteCommon.MovedNoteType.PALLET
                    ) calcPalletProdCount(page?.cmdGrp3Retrieve)
                    else page?.groupProdItems = data?.let { transformProdItemToGroup(it) }

                    MovedNoteSummaryActivity.newInstance(
                        this@MovedNoteListingActivity,
                        page?.id,
                        true
                    ).also {
                        it.start(this@MovedNoteListingActivity, REQ_MOVED_NOTE_SUMMARY)
                        onNext()
                    }
                }
            })
    }

    /**
     * The movedNote mode on XApp selects the scan activity or the plain activity; both start under
     * REQ_MOVED_NOTE_REVISE, so their OK result triggers a clear and a reload.
     */
    fun startRevise(pointId: Int?) {
        (if (XApp.instance?.movedNote?.modeActivity == ModeActivity.Scan)
            MovedNoteScanActivity.newInstance(this, pointId, true)
        else MovedNoteActivity.newInstance(this, pointId, true))
            .also { it.start(this, REQ_MOVED_NOTE_REVISE) }
    }

}
