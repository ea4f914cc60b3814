/*
 * Shows a paged, filterable listing of sales order set compare records and opens either a scan
 * screen in revise mode or a summary screen for the tapped record. initial() loads the confirm
 * types first, adds them to the filter as hidden status items, and only then runs the first
 * listing through onPost. Tapping a row stores its id in mIdSelected and calls cmdGrp3Retrieve,
 * whose response decides which screen to start. When that screen returns, the session held by
 * mCmdGrp3Retrieve is cleared and the listing reloads. Connection-lost and session alerts are
 * routed back by their API tag, which decides the call to retry.
 */
package brivitia.salesordersetcompare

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
import brivitia.salesorderapi.salesordersetcompare.CmdGrp1Model
import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model
import brivitia.salesorderapi.salesordersetcompare.ListingModel
import brivitia.salesorderapi.salesordersetcompare.SalesOrderSetCompareApi
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupListingCfmTypModel
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupTSoSetCompareSoSetIdModel
import brivitia.salesordersetcompare.adapter.SalesOrderSetCompareListingAdapter
import brivitia.salesordersetcompare.bottomsheet.SalesOrderSetCompareListingBottomSheetFragment
import brivitia.salesordersetcompare.filter.SalesOrderSetCompareListingFilterFragment
import brivitia.salesordersetcompare.filter.SalesOrderSetCompareListingFilterListener

/**
 * Request code for the summary screen; onActivityResult clears the retrieved session whenever this
 * code comes back, even without RESULT_OK.
 */
private const val REQ_SALES_ORDER_SET_COMPARE_SUMMARY = 0

/**
 * Request code for the scan screen started in revise mode, by a row tap or by the bottom sheet.
 */
private const val REQ_SALES_ORDER_SET_COMPARE_REVISE = 1

/**
 * Bundle key under which the listing rows are saved and restored.
 */
private const val SS_LISTING = "SS_LISTING"

private const val TAG_API_LISTING = "TAG_API_LISTING"

private const val SS_ID_SELECTED = "SS_ID_SELECTED"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"

private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"

private const val TAG_API_CMD_GRP_3_RETRIEVE = "TAG_API_CMD_GRP_3_RETRIEVE"

private const val TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID =
    "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID"

private const val TAG_API_LOOKUP_LISTING_CFM_TYP = "TAG_API_LOOKUP_LISTING_CFM_TYP"

private const val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"

//region companion | var
class SalesOrderSetCompareListingActivity:BaseLookupActivity(), OnBottomSheetDocumentListingListener<SalesOrderSetCompareListingBottomSheetFragment>,
    SalesOrderSetCompareListingFilterListener{

    companion object{

        /**
         * Builds the launch intent; either extra may be null, and initial() copies them into
         * mCmdGrp1 and mCmdGrp3 through the cmdGrp1 and cmdGrp3 getters.
         */
        fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response? = null, cmdGrp3: CmdGrp3Model.Response? = null): Intent {
            val intent = Intent()
            intent.setClass(context, SalesOrderSetCompareListingActivity::class.java)
            intent.putExtra("EXT_CMD_GRP_1", cmdGrp1)
            intent.putExtra("EXT_CMD_GRP_3", cmdGrp3)
            return intent
        }
    }

    /**
     * Passed to the summary screen; a status tap shows the bottom sheet only when this is
     * non-null.
     */
    var mCmdGrp1: CmdGrp1Model.Response? = null
    var mCmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Response of the last row retrieve; its session is cleared after the summary or revise screen
     * returns and in onFinishAll.
     */
    var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Id of the last tapped row, given to SalesOrderSetCompareApi by cmdGrp3Retrieve, so it must
     * be set before that call.
     */
    var mIdSelected: Int? = null
    /**
     * Starts empty and is replaced by each listing response, which may make it null;
     * showHideViewEmpty treats null the same as empty.
     */
    private var mListing: ArrayList<ListingModel.Response.UspTSoSetCompare>? = ArrayList()
    //endregion

    //region check | privates
    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra("EXT_CMD_GRP_1")

    /**
     * Reads the intent on each access; initial() keeps the value in mCmdGrp3, which is also saved
     * with the instance state.
     */
    private val cmdGrp3: CmdGrp3Model.Response?
        get() = intent?.getParcelableExtra("EXT_CMD_GRP_3")
    //endregion

    //region api | privates
    fun cmdGrp3Retrieve(onNext: () -> Unit){
        val request = CmdGrp3Model.Request()
        // Sends the current control session, or an empty list if there is none; onSession in the
        // confirm alert replaces controlSession and retries.
        request.controlSessionRequest = controlSession ?: ArrayList()
        // The tag string here is the one the alert dialog callbacks match when they retry.
        SalesOrderSetCompareApi(mIdSelected).cmdGrp3(this, request,object : ApiAlertActivityListener<CmdGrp3Model.Response>(this,"TAG_API_CMD_GRP_3_RETRIEVE"){

            override fun alertSuccess(
                oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?,
            ) {
                // Stored before the branch so the summary screen gets it and the session can be
                // cleared later.
                this@SalesOrderSetCompareListingActivity.mCmdGrp3Retrieve = data
                // REVISE or NEW confirm types reopen the record for scanning by its
                // soSetCompareId; every other type looks up the set ids and then opens the
                // summary.
                when(Status.fromNo(mCmdGrp3Retrieve?.tSoSetCompare?.cfmTyp)){
                    Status.Type.REVISE,Status.Type.NEW -> {
                        startRevise(data?.tSoSetCompare?.soSetCompareId)
                        onNext()
                    }
                    else -> {
                        // soSetIdXShow is sent as the barcode of the lookup.
                        lookupTSoSetCompareSoSetIds(mCmdGrp3Retrieve?.tSoSetCompare?.soSetIdXShow){
                            start(SalesOrderSetCompareSummaryActivity.newInstance(this@SalesOrderSetCompareListingActivity, mCmdGrp1, mCmdGrp3,
                                mCmdGrp3Retrieve, null, it, data?.controlSessionRequest,
                                true),this@SalesOrderSetCompareListingActivity,REQ_SALES_ORDER_SET_COMPARE_SUMMARY)
                        }
                        // Runs right after the lookup is sent, so the caller's progress is
                        // dismissed before the summary screen starts.
                        onNext()
                    }
                }

            }
        })
    }

    fun lookupTSoSetCompareSoSetIds(cusPoRefBarcode: String?, onNext: ((salesOrderSetIdResponses: java.util.ArrayList<LookupTSoSetCompareSoSetIdModel.Response>) -> Unit)) {
        val request = LookupTSoSetCompareSoSetIdModel.Request()
        // If the request has no filter object, the barcode is not set.
        request.filter?.barcode = cusPoRefBarcode
        // A null result becomes an empty list, so onNext always gets a non-null list on success.
        SalesOrderSetCompareApi().lookupTSoSetCompareSoSetId(this, request, ApiAlertEvent.action(this, "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID") { _, data, _, _ ->
            onNext(data?.toList()?.let { data -> ArrayList(data) } ?: ArrayList())
        })
    }

    fun lookupListingCfmTyp(onNext: () -> Unit) {
        val request = LookupListingCfmTypModel.Request()
        SalesOrderSetCompareApi().lookupListingCfmTyp(this, request,object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this,"TAG_API_LOOKUP_LISTING_CFM_TYP"){

            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {

                // every confirm type except "O" becomes a hidden status item of the filter
                data?.filter { model->model.cfmTyp != "O" }
                    ?.forEach { model->
                        this@SalesOrderSetCompareListingActivity.filter?.items?.let { list-> list.add(FilterModel.Item().apply {
                            // Each item is hidden and tagged TAG_STATUS, with the confirm type as
                            // its first value; onPost turns these into the cfmTyp list of the
                            // listing request.
                            id = null
                            text = model.cfmTypXShow
                            values?.add(model.cfmTyp.orEmpty())
                            isVisibility = false
                            tag = "TAG_STATUS"
                        }) }
                    }

                // Refreshes the filter drawer so the new status items show before the first
                // listing.
                this@SalesOrderSetCompareListingActivity.setOrNotifyFilterAdapter()
                // In initial() this leads to onPost, so the first request already carries every
                // confirm type except "O".
                onNext()
            }
        })
    }
    //endregion

    //region get | privates
    override val toolbarTitle: String get() {
        return getString(R.string.pack_the_product)
    }
    //endregion

    //region set | privates
    fun startRevise(pointId: Int?){
        // The true flag opens the scan screen in revise mode; its result returns under the revise
        // request code.
        start(SalesOrderSetCompareScanActivity.newInstance(this, pointId, true),this,REQ_SALES_ORDER_SET_COMPARE_REVISE)
    }
    //endregion

    //region is | is
    override fun showHideViewEmpty(): Boolean {
        return mListing.isNullOrEmpty()
    }
    //endregion

    //region override
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request()
        request.listingFilter = ListingModel.Request.ListingFilter()

        // A later period or date range item overwrites an earlier one; an item with one value
        // leaves the end date null.
        var fromSoSetCompareDate:String? = null
        var toSoSetCompareDate:String? = null
        val statusList = ArrayList<String>()

        filter?.run {
            items?.run {
                forEach { item->
                    when(item.tag){
                        "TAG_PERIOD_TYPE","TAG_DATE_RANGE" -> {
                            fromSoSetCompareDate = item.values?.firstOrNull()
                            toSoSetCompareDate = item.values?.getOrNull(1)
                        }
                        "TAG_STATUS" -> {
                            // Each status item adds its first value and duplicates are kept;
                            // status items with values "X" and "Y" give cfmTyp ["X", "Y"].
                            val status = item.values?.firstOrNull()
                            statusList.add("$status")
                        }
                    }
                }
            }
        }

        request.listingFilter?.run {
            this.fromSoSetCompareDate = fromSoSetCompareDate
            this.toSoSetCompareDate = toSoSetCompareDate
            this.cfmTyp = statusList
        }

        // A scroll load grows the page size by 20 only when isError is false and more rows may
        // exist; a refresh clears isLastPage but keeps the current page size.
        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
        if (paging.isScrollLoad){
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        }else{
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        request.filter?.search = searchText
        // pagingTo is the total number of rows asked for, and the response replaces the whole
        // list; with a size of 40 and 35 rows returned, 40 > 35 marks the last page.
        request.filter?.pagingTo = paging.currentPageSize
        SalesOrderSetCompareApi().listing(this,request,object : ApiAlertActivityListener<ListingModel.Response>(this,tagApi){
            override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mListing = data?.uspTSoSetCompare
                paging.isLastPage = paging.currentPageSize > (mListing?.size ?: 0)
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override val tagApi: String get() {
        return "TAG_API_LISTING"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result from the summary or the scan (revise) clears the retrieved session and
        // reloads the listing.
        if (resultCode == Activity.RESULT_OK){
            // An OK result from either screen clears the retrieved session and reloads the
            // listing.
            if (requestCode == REQ_SALES_ORDER_SET_COMPARE_SUMMARY || requestCode == REQ_SALES_ORDER_SET_COMPARE_REVISE){
                Session(this).clear(mCmdGrp3Retrieve)
                onSearch()
            }
        }
        // A summary result clears the session again whatever the result code.
        if (requestCode == REQ_SALES_ORDER_SET_COMPARE_SUMMARY){
            Session(this).clear(mCmdGrp3Retrieve)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_1",mCmdGrp1)
        outState.putParcelable("SS_CMD_GRP_3",mCmdGrp3)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE",mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_LISTING",mListing)
        // mIdSelected may be null; putInt and getIntOrNull are the pair used for the nullable id.
        outState.putInt("SS_ID_SELECTED",mIdSelected)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        // The listing is restored only when the key is present; otherwise it stays null and the
        // empty view shows.
        mListing = if (savedInstanceState?.get("SS_LISTING") != null) {
            savedInstanceState.getParcelableArrayList("SS_LISTING")
        }else  null
        mIdSelected = savedInstanceState?.getIntOrNull("SS_ID_SELECTED")
        // The fields are set before the base class restore runs.
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is SalesOrderSetCompareListingAdapter){
            // The adapter takes the current list, which may be null after a response with no rows.
            adapter.data = mListing
        }
    }

    override val drawerFragment: Fragment? get() {
        // Each access builds a new filter fragment.
        return SalesOrderSetCompareListingFilterFragment.newInstance()
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = SalesOrderSetCompareListingAdapter(mListing)
        adapter.setOnItemClickListener { _, data ->
            mIdSelected = data?.soSetCompareId
            // The progress stays up until cmdGrp3Retrieve calls its onNext from the success
            // branch.
            progress { cmdGrp3Retrieve { dismissProgress() } }
        }
        adapter.setOnItemStatusClickListener { _, data ->
            mIdSelected = data?.soSetCompareId

            // The bottom sheet gets the row id, its confirm type and mCmdGrp1; nothing shows when
            // mCmdGrp1 is null.
            mCmdGrp1?.let { cmdGrp1 ->
                SalesOrderSetCompareListingBottomSheetFragment.newInstance(data?.soSetCompareId, data?.cfmTyp, null, cmdGrp1).show(supportFragmentManager,
                    "TAG_BOTTOM_SHEET_LISTING")
            }
        }
        return adapter
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Retry on the right button: the retrieve runs again, or the confirm-type lookup runs
        // again followed by the listing.
        when(tag){
            "TAG_API_CMD_GRP_3_RETRIEVE" -> progress { cmdGrp3Retrieve { dismissProgress() } }
            "TAG_API_LOOKUP_LISTING_CFM_TYP" -> progress { lookupListingCfmTyp {
                onPost()
                dismissProgress()
            } }
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Without the confirm types the filter cannot be built, so the left button closes the
        // screen.
        when(tag){
            "TAG_API_LOOKUP_LISTING_CFM_TYP" -> finish()
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag){
            "TAG_API_CMD_GRP_3_RETRIEVE" -> responseAlert.onAlertCase(object : AlertCaseListener {

                // Adopts the control session returned with the alert and retries the retrieve with
                // it.
                override fun onSession() {
                    controlSession = cmdGrp3?.controlSessionRequest
                    progress { cmdGrp3Retrieve {
                        dismissProgress()
                    } }
                }
            })
        }
    }

    /**
     * Enables the filter menu, copies the launch extras and starts the lookup-then-listing chain.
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
     * Reloads the listing when the bottom sheet asks for a refresh.
     */
    override fun onDocumentListingRefresh(dialog: SalesOrderSetCompareListingBottomSheetFragment?) {
        onSearch()
    }

    /**
     * The revise path from the bottom sheet uses the same scan screen and request code as a row
     * tap.
     */
    override fun onDocumentListingRevise(dialog: SalesOrderSetCompareListingBottomSheetFragment?, pointId: Int?) {
        startRevise(pointId)
    }

    /**
     * Clears the retrieved session and reloads, as an OK result from the summary or scan screen
     * does.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        Session(this).clear(mCmdGrp3Retrieve)
        onSearch()
    }

    override fun onSalesOrderSetCompareListingFilterSearchClick(filter: FilterModel?) {
        super.onSalesOrderSetCompareListingFilterSearchClick(filter)
        // The new filter replaces the old one before the drawer is refreshed, the listing reloads
        // and the drawer closes.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onSalesOrderSetCompareListingFilterCloseClick() {
        // Closes the drawer and keeps the current filter.
        super.onSalesOrderSetCompareListingFilterCloseClick()
        drawerClose()
    }
    //endregion

}
