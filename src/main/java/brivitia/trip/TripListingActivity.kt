/*
 * Shows a paged, filterable list of trips and routes a row tap either to the revise screen or to
 * the summary screen. On start, lookupListingCfmTyp fills the filter's status items and then
 * onPost loads the listing. The group-1 and group-3 responses come from the TripSingleton page
 * named by the EXT_PAGE_ID extra. A row tap runs cmdGrp3Retrieve, which opens TripActivity for
 * REVISE or NEW trips. Otherwise it stores the retrieve in a new singleton page, looks up that
 * page's shipment packs and then opens TripSummaryActivity with the page id. A CODE_TRIP return
 * passes the retrieve to Session.clear.
 */
package brivitia.trip

import android.content.Context
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.authenticationapi.Session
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
import brivitia.trip.adapter.TripListingAdapter
import brivitia.trip.bottomsheet.TripListingBottomSheetFragment
import brivitia.trip.filter.TripListingFilterFragment
import brivitia.trip.filter.TripListingFilterListener
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp1Model
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.ListingModel
import brivitia.tripapi.Module
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupListingCfmTypModel
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
private const val TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK = "TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK"
private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

private const val SS_LISTING = "SS_LISTING"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ID_SELECTED = "SS_ID_SELECTED"

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

private const val REQ_TRIP_REVISE = 0

class TripListingActivity : BaseLookupActivity(),
    OnBottomSheetDocumentListingListener<TripListingBottomSheetFragment>,
    TripListingFilterListener {

    //<editor-fold defaultstate="collapsed" desc="Static">
    companion object {
        //<editor-fold defaultstate="collapsed" desc="Extra">
        private val EXT_PAGE_ID = "EXT_PAGE_ID"
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="SS">
        private val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
        private val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
        private val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
        private val SS_LISTING = "SS_LISTING"
        private val SS_ID_SELECTED = "SS_ID_SELECTED"
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="TAG">
        private val TAG_API_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"
        private val TAG_API_V_LOOKUP_SHIP_PROD_PACK =
            "TAG_API_LOOKUP_V_LOOKUP_SHIP_PROD_PACK"
        private val TAG_API_LISTING = "TAG_API_LISTING"
        private val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"
        private val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"
        /**
         * Filter item tags. onPost reads TAG_STATUS items as status codes and TAG_PERIOD_TYPE or
         * TAG_DATE_RANGE items as a from/to date pair.
         */
        private val TAG_STATUS = "TAG_STATUS"
        private val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        private val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        //</editor-fold>

        private val CODE_TRIP = 0
        /**
         * onPost grows the requested row count by this step on each scroll load. The whole list is
         * fetched again up to that count: if currentPageSize is 20, the next scroll load asks for
         * 40.
         */
        private val PAGE_SIZE = 20

        /**
         * pageId picks the TripSingleton page whose cmdGrp1 and cmdGrp3 initial() copies into the
         * fields below.
         */
        fun newInstance(context: Context, pageId: String? = null): Intent =
            Intent().apply {
                setClass(context, TripListingActivity::class.java)
                putExtra(EXT_PAGE_ID, pageId)
            }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Variable">
    internal var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Latest retrieve for the tapped trip. It is also the value handed to Session.clear when an
     * opened screen returns or finishes.
     */
    internal var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * tripId of the last tapped row. TripApi(mIdSelected) uses it for the retrieve, so it must be
     * set before cmdGrp3Retrieve runs.
     */
    internal var mIdSelected: Int? = null
    /**
     * Id of the singleton page created for the summary screen. lookupVLookupShipProdPack reads the
     * page back by this id.
     */
    internal var tempPageId: String? = null
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Property">
    override val toolbarTitle: String get() = getString(R.string.summary_trip)
    override val tagApi: String get() = TAG_API_LISTING

    /**
     * Rows on screen. Each successful listing call replaces the whole list rather than appending
     * to it.
     */
    private var mListing: ArrayList<ListingModel.Response.UspTTrip>? = ArrayList()

    /**
     * These getters are evaluated on every read, so they reflect whatever page the singleton holds
     * under the extra at that moment.
     */
    private val cmdGrp1: CmdGrp1Model.Response?
        get() = page?.cmdGrp1
    private val cmdGrp3: CmdGrp3Model.Response?
        get() = page?.cmdGrp3
    private val page: TripSingleton.TripPage?
        get() = TripSingleton.getInstance()?.getPage(pageId)
    private val pageId: String?
        get() = intent?.getStringExtra(EXT_PAGE_ID)
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Function Api">
    internal fun cmdGrp3Retrieve(onNext: () -> Unit) {
        // Retrieves the selected trip, sending an empty control-session list when none is held.
        // onNext runs in both success branches, which is why callers attach dismissProgress to it.
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = controlSession ?: ArrayList()

        TripApi(mIdSelected).run {
            cmdGrp3(
                this@TripListingActivity, request,
                object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                    this@TripListingActivity, TAG_API_CMD_GRP_3_RETRIEVE
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: CmdGrp3Model.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        mCmdGrp3Retrieve = data
                        // Status.fromNo maps the trip's cfmTyp. REVISE and NEW trips go straight
                        // to the revise screen and skip page creation and the pack lookup.
                        when (Status.fromNo(mCmdGrp3Retrieve?.tTrip?.cfmTyp)) {
                            Status.Type.REVISE, Status.Type.NEW -> {
                                startRevise(data?.tTrip?.tripId)
                                onNext()
                                return
                            }
                            else -> {}
                        }

                        // Any other status gets a fresh singleton page holding group-1 and this
                        // retrieve. The summary screen opens later, from the lookup's success
                        // handler, using tempPageId.
                        val newPage = TripSingleton.getInstance()?.newPage()
                        newPage?.cmdGrp1 = mCmdGrp1
                        newPage?.cmdGrp3Retrieve = data
                        tempPageId = newPage?.id
                        // onNext is called as soon as this call returns, without waiting for the
                        // lookup's response.
                        lookupVLookupShipProdPack()
                        onNext()
                    }
                }
            )
        }
    }

    /**
     * Appends one hidden TAG_STATUS filter item for each returned status, skipping entries whose
     * cfmTyp is "O", then refreshes the filter list and calls onNext. Items are added to whatever
     * the filter already holds.
     */
    internal fun lookupListingCfmTyp(onNext: () -> Unit) {
        LookupListingCfmTypModel.Request().run {
            TripApi().lookupListingCfmTyp(
                this@TripListingActivity,
                this,
                object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(
                    this@TripListingActivity,
                    TAG_API_CFM_TYP
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupListingCfmTypModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        data?.filter { it.cfmTyp != "O" }
                            ?.forEach { response ->
                                this@TripListingActivity.filter?.items?.add(
                                    FilterModel.Item().apply {
                                        id = null
                                        text = response.cfmTypXShow
                                        // The code becomes the item's first value, which onPost
                                        // reads back. A null code is stored as an empty string,
                                        // and nothing is stored if values is null.
                                        values?.add(response.cfmTyp ?: "")
                                        isVisibility = false
                                        tag = TAG_STATUS
                                    }
                                )
                            }
                        setOrNotifyFilterAdapter()
                        onNext()
                    }
                })
        }
    }

    /**
     * Collects the shipId of every shipment in the page's retrieved trip and requests the pack
     * lookup for the trip module. A null shipment or shipId throws NullPointerException. A trip
     * with no shipments sends an empty array.
     */
    internal fun lookupVLookupShipProdPack() {
        val request = LookupVLookupShipProdPackModel.Request()

        val list = arrayListOf<Int>()
        // Reads the page created by cmdGrp3Retrieve, so tempPageId must already be set.
        val page = TripSingleton.getInstance()?.getPage(tempPageId)
        page?.cmdGrp3Retrieve
            ?.tTrip
            ?.tTripShip
            ?.forEach { list.add(it?.shipId ?: throw NullPointerException()) }

        request.vLookupShipProdPackRequest =
            LookupVLookupShipProdPackModel.VLookupShipProdPackRequest().also {
                it.objId = Module.TRIP.id
                it.trackRefId = list.toIntArray()
            }

        TripApi().lookupVLookupShipProdPack(this,
            request, object : ApiAlertActivityListener<LookupVLookupShipProdPackModel.Response>(
                this@TripListingActivity,
                TAG_API_V_LOOKUP_SHIP_PROD_PACK
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: LookupVLookupShipProdPackModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The lookup result is written into the page's lookup model, which later
                    // screens read from the same page. If the page has no lookup model, nothing is
                    // stored.
                    page?.lookupVLookupShipProdPackModel?.run {
                        vLookupShipProdPackResponse = arrayListOf()
                        vLookupShipProdPackResponse = data?.vLookupShipProdPackResponse

                        vLookupShipPackTypProdResponse = arrayListOf()
                        vLookupShipPackTypProdResponse = data?.vLookupShipPackTypProdResponse
                    }

                    // The summary screen opens only after the lookup succeeds. It is started with
                    // CODE_TRIP, the code onActivityResult checks.
                    TripSummaryActivity.newInstance(
                        this@TripListingActivity,
                        tempPageId,
                        true
                    ).start(this@TripListingActivity, CODE_TRIP)
                }
            })
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Function Override">
    override val drawerFragment: Fragment get() = TripListingFilterFragment.newInstance()

    /**
     * Copies the group responses from the page once. It then loads the statuses and, once they
     * arrive, the first listing. dismissProgress runs right after onPost returns.
     */
    override fun initial() {
        super.initial()
        setShowMenuItemFilter(true)
        mCmdGrp1 = cmdGrp1
        mCmdGrp3 = cmdGrp3

        progress { lookupListingCfmTyp { onPost().apply { dismissProgress() } } }
    }

    /**
     * Each read builds a new adapter. Both row taps and status taps record the tripId in
     * mIdSelected first.
     */
    override val adapter: RecyclerView.Adapter<*> get() =
        TripListingAdapter(mListing).apply {
            setOnItemClickListener { _, trip ->
                mIdSelected = trip?.tripId
                progress { cmdGrp3Retrieve { dismissProgress() } }
            }

            setOnItemStatusClickListener { _, trip ->
                mIdSelected = trip?.tripId
                // The bottom sheet needs the group-1 response. Without it, a status tap only
                // records the id.
                if (mCmdGrp1 != null)
                    TripListingBottomSheetFragment.newInstance(
                        trip?.tripId,
                        trip?.cfmTyp,
                        null,
                        mCmdGrp1
                    )
                        .show(supportFragmentManager, TAG_BOTTOM_SHEET_LISTING)
            }
        }

    /**
     * Puts the current listing into an existing adapter. Adapters of any other type are left
     * untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TripListingAdapter)
            adapter.apply { data = mListing }
    }

    /**
     * A null or empty listing shows the empty view.
     */
    override fun showHideViewEmpty(): Boolean = mListing.isNullOrEmpty()

    /**
     * Only a lost connection during the status lookup closes the screen. Other tags get just the
     * base behaviour.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag) {
            TAG_API_CFM_TYP -> finish()
        }
    }

    /**
     * Retries whichever call the tag names, wrapped in progress again.
     */
    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            TAG_API_CMD_GRP_3_RETRIEVE ->
                progress { cmdGrp3Retrieve { dismissProgress() } }
            TAG_API_V_LOOKUP_SHIP_PROD_PACK ->
                progress { lookupVLookupShipProdPack().apply { dismissProgress() } }
            TAG_API_CFM_TYP ->
                progress { lookupListingCfmTyp { onPost().apply { dismissProgress() } } }
        }
    }

    /**
     * For a retrieve alert, the session case copies the control session from the alert and
     * retries, so the next retrieve sends it. Here cmdGrp3 is the callback's parameter, not the
     * page property of the same name.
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
            TAG_API_CMD_GRP_3_RETRIEVE -> responseAlert.onAlertCase(
                object : AlertCaseListener {
                    override fun onSession() {
                        controlSession = cmdGrp3?.controlSessionRequest
                        progress {
                            cmdGrp3Retrieve { dismissProgress() }
                        }
                    }
                })
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Function Open">
    internal fun startRevise(tripId: Int?) {
        // Opens TripActivity in revise mode for tripId, using CODE_TRIP so the return clears the
        // session and refreshes the list.
        TripActivity.newInstance(
            this,
            isRevise = true,
            tripId = tripId
        ).start(this, CODE_TRIP)
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Function Listener">
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Builds the listing request from the filter. Date items supply fromTripDate and
        // toTripDate from their first two values, and a later date item overwrites an earlier one.
        // Each status item adds its first value to cfmTyp.
        val request = ListingModel.Request()

        var fromDate: String? = null
        var toDate: String? = null

        val list = arrayListOf<String>()

        filter?.items?.forEach { item ->
            when (item.tag) {
                TAG_PERIOD_TYPE,
                TAG_DATE_RANGE -> {
                    fromDate = item.values?.firstOrNull()
                    toDate = item.values?.elementAtOrNull(1)
                }
                // Calling toString on a missing value produces the text "null" rather than
                // skipping the entry.
                TAG_STATUS -> list.add(
                    item.values?.firstOrNull().toString()
                )
            }
        }

        request.listingFilter =
            ListingModel.Request.ListingFilter().apply {
                fromTripDate = fromDate
                toTripDate = toDate
                cfmTyp = list
            }

        // A scroll load grows the page size only when the previous load reported isError == false
        // and the end was not reached. A fresh load clears isLastPage and shows the refresh
        // spinner.
        isScrollLoad?.let { paging.isScrollLoad = it }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.apply { currentPageSize += PAGE_SIZE }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // If request.filter is null, neither the search text nor the page size is sent.
        request.filter?.apply {
            search = searchText
            pagingTo = paging.currentPageSize
        }

        TripApi().listing(
            this,
            request,
            object : ApiAlertActivityListener<ListingModel.Response>(
                this@TripListingActivity,
                tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ListingModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mListing = data?.uspTTrip
                    // Receiving fewer rows than requested marks the end. Asking for 40 and getting
                    // 35 sets isLastPage, while getting exactly 40 leaves it false. A null list
                    // counts as 0 rows.
                    paging.isLastPage = paging.currentPageSize > (mListing?.size ?: 0)
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    override fun onTripListingFilterCloseClick() {
        super.onTripListingFilterCloseClick()
        drawerClose()
    }

    /**
     * The drawer's filter replaces the current one entirely before the search runs.
     */
    override fun onTripListingFilterSearchClick(filter: FilterModel?) {
        super.onTripListingFilterSearchClick(filter)
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onDocumentListingRefresh(dialog: TripListingBottomSheetFragment?) {
        onSearch()
    }

    override fun onDocumentListingRevise(
        dialog: TripListingBottomSheetFragment?,
        pointId: Int?
    ) {
        // pointId is used as the trip id to revise.
        startRevise(pointId)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // On RESULT_OK with CODE_TRIP, the session is cleared and the list searched again. The
        // second block clears the session for any CODE_TRIP return, so on RESULT_OK the clear runs
        // twice.
        when {
            resultCode == RESULT_OK && requestCode == CODE_TRIP -> {
                Session(this).clear(mCmdGrp3Retrieve)
                onSearch()
            }
        }

        when (requestCode) {
            CODE_TRIP -> Session(this).clear(mCmdGrp3Retrieve)
        }
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // Clears the session and refreshes regardless of the request and result codes.
        Session(this).clear(mCmdGrp3Retrieve)
        onSearch()
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Function SS">
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Fields are restored before super is called. mListing becomes null, not empty, when no
        // list was saved.
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mCmdGrp3 = savedInstanceState?.getParcelable(SS_CMD_GRP_3)
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable(SS_CMD_GRP_3_RETRIEVE)

        mListing =
            if (savedInstanceState != null && savedInstanceState[SS_LISTING] != null)
                savedInstanceState.getParcelableArrayList<ListingModel.Response.UspTTrip>(SS_LISTING)
            else null

        mIdSelected = savedInstanceState?.getIntOrNull(SS_ID_SELECTED)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3, mCmdGrp3)
        outState.putParcelable(SS_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
        outState.putParcelableArrayList(SS_LISTING, mListing)
        // mIdSelected is Int?, so this call resolves to the imported putInt extension rather than
        // Bundle.putInt. It pairs with getIntOrNull on restore.
        outState.putInt(SS_ID_SELECTED, mIdSelected)
    }
    //</editor-fold>
}
