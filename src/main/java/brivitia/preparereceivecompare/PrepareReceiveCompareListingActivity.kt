/*
 * Shows a paged, searchable list of prepare-receive-compare records and sends each row to a view,
 * edit, print or status flow. On start it loads the confirm types into the filter drawer, and only
 * then loads the listing. Filter changes, searches, scrolling and returns from child screens all
 * go back through onPost. onPost rebuilds the request from the filter items and the paging state,
 * then replaces the whole list. Opening a record for edit sets shipIdSelect from the tapped row;
 * cmdGrp3ForEdit then fetches its command group, pushes a new page into the shared
 * PrepareReceiveCompareSingleton and starts the scan screen, and cancelling that screen pops the
 * page again.
 */
package brivitia.preparereceivecompare

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.UUID
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.status.Status
import brivitia.commonprinter.dialog.TypePrintBottomSheetFragment
import brivitia.preparereceivecompare.adapter.PrepareReceiveCompareListingAdapter
import brivitia.preparereceivecompare.bottomsheet.ShipmentListingBottomSheetFragment
import brivitia.preparereceivecompare.datalayer.PrepareReceiveCompareSingleton
import brivitia.preparereceivecompare.filter.PrepareReceiveCompareListingFilterFragment
import brivitia.preparereceivecompare.filter.PrepareReceiveCompareListingFilterListener
import brivitia.preparereceivecompareapi.CmdGrp3Model
import brivitia.preparereceivecompareapi.ListingModel
import brivitia.preparereceivecompareapi.Module
import brivitia.preparereceivecompareapi.PrepareReceiveCompareApi
import brivitia.preparereceivecompareapi.lookuplisting.LookupListingCfmTypModel

/**
 * The saved-state keys and API tags below have the same text as the string literals used in the
 * methods, so a change to one must be made to both.
 */
private const val SS_LISTING_USP_T_SHIP = "SS_LISTING_USP_T_SHIP"
private const val SS_RCV_ID_SELECT = "SS_RCV_ID_SELECT"
private const val TAG_BOTTOM_SHEET_RECEIVE_LISTING = "TAG_BOTTOM_SHEET_RECEIVE_LISTING"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_PRINT_BOTTOM_SHEET = "TAG_API_PRINT_BOTTOM_SHEET"
private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"
private const val TAG_API_CMD_GRP_EDIT_3 = "TAG_API_CMD_GRP_EDIT_3"

/**
 * Request codes for the child screens: 1 is the read-only summary view and 2 is the edit/scan
 * flow. start and onActivityResult use the literals 1 and 2, not these names.
 */
private const val REQ_CALL_VIEW_ACTIVITY = 1
private const val REQ_CALL_FOR_EDIT = 2

class PrepareReceiveCompareListingActivity: BaseLookupActivity() ,
    ShipmentListingBottomSheetFragment.OnCommitClickListener ,
    PrepareReceiveCompareListingFilterListener
{
    // Public keys for intent extras that identify a receive record.
    companion object {
        val EXT_RCV_ID            = "EXT_RCV_ID"
        val EXT_RCV_NO            = "EXT_RCV_NO"
        val EXT_RCV_ORD_REF_NO    = "EXT_RCV_ORD_REF_NO"
    }

    // Id of the row last tapped or opened by its status. cmdGrp3ForEdit sends it to the API, and
    // it is kept across state save and restore.
    private var shipIdSelect  : Int? = null

    // Current listing rows. Each successful listing response replaces this list, and it becomes
    // null when the response carries no rows field.
    private var mListingUspTPrepareRcvCompare
            : ArrayList<ListingModel.Response.UspTPrepareRcvCompare>? = ArrayList()


    // Starts the edit flow for shipIdSelect. A saved control session is sent when one exists,
    // otherwise an empty list is sent. A session alert on this call is retried through
    // onApiAlertDialogAlertConfirmRightClick.
    private fun cmdGrp3ForEdit() {
        val requestModel = CmdGrp3Model.Request()
            .apply {
                controlSessionRequest = controlSession ?: ArrayList()
            }
        showLoadingProgress(this,supportFragmentManager)
        PrepareReceiveCompareApi( shipIdSelect ).cmdGrp3(
            this,
            requestModel,
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(this,"TAG_API_CMD_GRP_EDIT_3"){
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert : BaseResponseAlert?,
                    cmdGrp3 : BaseCmdGrp3?) {
                    dismissLoadingProgress(this@PrepareReceiveCompareListingActivity,supportFragmentManager)
                    // The current page is saved to temp before it is replaced. A cancelled edit
                    // can then popPage back to it, and the new page gets a fresh UUID as its key.
                    with(PrepareReceiveCompareSingleton.getInstance()){
                        this?.addCurrentPageToTemp()

                        this?.currentData = PrepareReceiveCompareSingleton.PrepareReceiveComparePage()
                        this?.currentData?.index = UUID.randomUUID().toString()
                        this?.currentData?.cmdGrp = data

                        this?.currentData?.isEdit                   = true
                    }
                    // The scan screen gets the new page's index and is started with request code
                    // 2, so its result is handled by the second branch of onActivityResult.
                    PrepareReceiveCompareSingleton.getInstance()?.currentData?.index.orEmpty()
                        .run { PrepareReceiveCompareScanActivity.newInstance(this@PrepareReceiveCompareListingActivity,this) }
                        .run { start(this,this@PrepareReceiveCompareListingActivity,2) }
                }
            })
    }

    // Loads up to 20 confirm types (from 0 to 20, no search text) and adds them to the drawer's
    // filter as hidden status items. onNext is called only inside alertSuccess, so a failed lookup
    // also holds back the first listing load.
    private fun setStartConfirmType(onNext:()->Unit) {
        val requestModel = LookupListingCfmTypModel.Request().apply {
            filter?.pagingFrom  = 0
            filter?.search      = ""
            filter?.pagingTo    = 20
        }
        showLoadingProgress(this,supportFragmentManager)
        PrepareReceiveCompareApi().lookupListingCfmTyp(
            this,
            requestModel,
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this,tagApi){
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupListingCfmTypModel.Response>?,
                    responseAlert : BaseResponseAlert?,
                    cmdGrp3 : BaseCmdGrp3?) {
                    dismissLoadingProgress(this@PrepareReceiveCompareListingActivity,supportFragmentManager)
                    if(data != null){
                        // Type "O" is left out of the filter. Each remaining type becomes one
                        // TAG_STATUS item whose first value is the type code, and onPost reads
                        // that value back.
                        data.filter { it.cfmTyp != "O" }.forEach {
                            filter?.items?.add(
                                FilterModel.Item().apply {
                                    id      = null
                                    text    = it.cfmTypXShow
                                    values?.add(it.cfmTyp.orEmpty())
                                    isVisibility = false
                                    tag = "TAG_STATUS"
                                }
                            )
                        }
                    }
                    setOrNotifyFilterAdapter()
                    onNext()
                }
            })
    }


    override fun finishAll(data: Intent?) {}
    // The getter builds a new adapter over the current list on each read and wires the row, print
    // and status click handlers.
    override val adapter: RecyclerView.Adapter<*> get() = PrepareReceiveCompareListingAdapter(mListingUspTPrepareRcvCompare).apply {
        setOnItemClickListener { _, data ->
            shipIdSelect = data.prepareRcvCompareId
            // Rows of type REVISE or NEW open for edit. Every other type opens the summary view
            // with request code 1, and -999 is passed when the row has no id.
            when(data.cfmTyp){
                Status.Type.REVISE.no -> cmdGrp3ForEdit()
                Status.Type.NEW.no -> cmdGrp3ForEdit()
                else -> this@PrepareReceiveCompareListingActivity.run {
                    PrepareReceiveCompareSummaryViewDocumentActivity
                        .newInstance(this, data.prepareRcvCompareId ?: -999 )
                        .run { start(this,this@PrepareReceiveCompareListingActivity,1) }
                }
            }
        }
        setOnItemPrintClickListener { _, data ->
            TypePrintBottomSheetFragment.newInstance(
                data.prepareRcvCompareId, Module.PREPARE_RECEIVE_COMPARE.id
            ).show(supportFragmentManager,"TAG_API_PRINT_BOTTOM_SHEET")
        }
        // shipIdSelect is set before the bottom sheet opens so that onGotoShipment can start the
        // edit flow for this row.
        setOnItemStatusClickListener { _, data ->
            shipIdSelect = data.prepareRcvCompareId
            ShipmentListingBottomSheetFragment
                .newInstance(data.prepareRcvCompareId,data.cfmTyp,null)
                .show(supportFragmentManager,"TAG_BOTTOM_SHEET_RECEIVE_LISTING")
        }
    }
    override val drawerFragment: Fragment? get() { return PrepareReceiveCompareListingFilterFragment.newInstance() }
    override val tagApi: String get() = "TAG_API_LISTING"
    override val toolbarTitle: String get() = getString(R.string.prepare_receive_compare)
    // The filter menu item and the first load wait for the confirm-type lookup, so the status
    // choices are already in the drawer when the user can open it.
    override fun initial() {
        super.initial()
        setStartConfirmType{
            setShowMenuItemFilter(true)
            onPost()
        }
    }
    // Only a PrepareReceiveCompareListingAdapter gets the current list; any other adapter type is
    // left unchanged.
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? PrepareReceiveCompareListingAdapter)?.apply {
            data = mListingUspTPrepareRcvCompare
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            1 -> onPost()
            // For an edit return, a cancel drops the page that cmdGrp3ForEdit pushed, and any
            // other result keeps it. run is called on the result of when, so the list reloads in
            // both cases.
            2 -> when(resultCode){
                Activity.RESULT_CANCELED -> PrepareReceiveCompareSingleton.getInstance()?.popPage()
                else -> {}
            }.run {
                onPost()
            }
        }
    }
    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A null tag ends the handler. Only the edit call reacts, and on a session alert it stores
        // the control session from the response and calls cmdGrp3ForEdit again.
        when(tag ?: return){
            "TAG_API_CMD_GRP_EDIT_3" -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    controlSession = cmdGrp3?.controlSessionRequest
                    cmdGrp3ForEdit()
                }
            })

            else -> {}
        }
    }
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // The connection-lost retry button repeats only the edit call; the on-hand tag and any
        // other tag do nothing further here.
        when(tag ?: return){
            "TAG_API_CMD_GRP_EDIT_3"                  -> cmdGrp3ForEdit()
            "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"      -> return
        }
    }
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {}
    // Dismisses the status sheet and edits the row whose id the status click stored in
    // shipIdSelect.
    override fun onGotoShipment(
        dialog: ShipmentListingBottomSheetFragment?,
        pointId: Int
    ) {
        dialog?.dismiss()
        cmdGrp3ForEdit()
    }
    // Every load asks for rows from the start up to paging.currentPageSize and replaces the list.
    // Scrolling therefore grows the window instead of appending a page.
    override fun onPost(isScrollLoad : Boolean?, isError : Boolean?) {
        val requestModel = ListingModel.Request().apply {
            listingFilter = ListingModel.Request.ListingFilter()
        }

        var fromDate        : String? = null
        var toDate          : String? = null
        val cfmTypList : ArrayList<String> = ArrayList()
        // Items without a tag are skipped. Each status item adds its first value. A date-range or
        // period item gives from = values[0] and to = values[1], and a later such item overwrites
        // an earlier one.
        filter?.items?.forEach { item ->
            when(item.tag ?: return@forEach){
                "TAG_STATUS" -> cfmTypList.add(item.values?.firstOrNull().toString())
                "TAG_DATE_RANGE" , "TAG_PERIOD_TYPE" ->{
                    fromDate    = item.values?.firstOrNull() //From Date
                    toDate      = item.values?.getOrNull(1) //To Date
                }
            }
        }

        requestModel.listingFilter?.fromPrepareRcvCompareDate  = fromDate
        requestModel.listingFilter?.toPrepareRcvCompareDate    = toDate

        requestModel.listingFilter?.cfmTyp = cfmTypList
        if(isScrollLoad != null) paging.isScrollLoad = isScrollLoad
        // A scroll load grows the window by 20 only after a load with no error when more rows may
        // exist, e.g. 20 becomes 40. A plain load clears the last-page flag and shows the refresh
        // spinner, but keeps the current size.
        if(paging.isScrollLoad) {
            if(isError == false && !paging.isLastPage) paging.currentPageSize += 20
        }else{
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        requestModel.filter?.search     = getSearchText()
        requestModel.filter?.pagingTo   = paging.currentPageSize

        PrepareReceiveCompareApi().listing(
            this,
            requestModel,
            object : ApiAlertActivityListener<ListingModel.Response>(this,tagApi){
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ListingModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?) {
                    mListingUspTPrepareRcvCompare = data?.uspTPrepareRcvCompare
                    // Fewer rows than requested marks the end of the data: a window of 40 that
                    // returns 35 rows sets isLastPage, while 40 returned rows leaves it false.
                    paging.isLastPage = paging.currentPageSize > (mListingUspTPrepareRcvCompare?.size ?: 0)
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })


    }
    override fun onReceiveListingFilterClearClick() {
        super<PrepareReceiveCompareListingFilterListener>.onReceiveListingFilterClearClick()
    }
    override fun onReceiveListingFilterCloseClick() {
        super<PrepareReceiveCompareListingFilterListener>.onReceiveListingFilterCloseClick()
        drawerClose()
    }
    override fun onReceiveListingFilterSearchClick(filter: FilterModel?) {
        super<PrepareReceiveCompareListingFilterListener>.onReceiveListingFilterSearchClick(filter)
        // The drawer's filter replaces the activity's filter before onSearch, so the next onPost
        // builds its request from the new items.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }
    // The status sheet asks for a refresh; the sheet is closed and the list reloads.
    override fun onRefresh(dialog: ShipmentListingBottomSheetFragment?) {
        dialog?.dismiss()
        onPost()
    }
    // If a saved list exists it is restored. Otherwise the list starts empty. In both cases the
    // selected id is read back and the adapter is refreshed.
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        (savedInstanceState?.get("SS_LISTING_USP_T_SHIP")
            ?.let { savedInstanceState.getParcelableArrayList<ListingModel.Response.UspTPrepareRcvCompare>(
                "SS_LISTING_USP_T_SHIP"
            ) })?.let { uspTPrepareRcvCompare ->
            mListingUspTPrepareRcvCompare = uspTPrepareRcvCompare
            shipIdSelect = savedInstanceState.getIntOrNull("SS_RCV_ID_SELECT")
            setOrNotifyAdapter()
        } ?: run {
            mListingUspTPrepareRcvCompare = ArrayList()
            shipIdSelect = savedInstanceState?.getIntOrNull("SS_RCV_ID_SELECT")
            setOrNotifyAdapter()
        }
    }
    // Stores the list and the selected id under the same keys that onRestoreInstanceState reads.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        with(outState){
            putParcelableArrayList("SS_LISTING_USP_T_SHIP", mListingUspTPrepareRcvCompare)
            putInt("SS_RCV_ID_SELECT",shipIdSelect)
        }
    }
    // The empty view shows when the list is null or has no rows.
    override fun showHideViewEmpty(): Boolean =  mListingUspTPrepareRcvCompare.isNullOrEmpty()


}
