/*
 * Shows a paged, filterable list of shipments and sends a tapped shipment either into editing or
 * into a read-only document view. On start it fetches confirm types to build the status filter
 * items, and only then loads the listing. onPost builds each listing request from the filter
 * items, the search text and the paging state of the base lookup screen. Editing takes two calls
 * in order: cmdGrp3 for the selected shipment, whose result becomes a new current page in
 * ShipmentSingleton, then the on-hand lookup, after which ShipmentActivity opens with that page's
 * index. Alert callbacks match API tags to re-run these steps, and the listing and selected id are
 * kept across saved state.
 */
package brivitia.shipment

import android.app.Activity
import android.content.Intent
import android.app.Dialog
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
import brivitia.shipment.adapter.ShipmentListingAdapter
import brivitia.shipment.bottomsheet.ShipmentListingBottomSheetFragment
import brivitia.shipment.datalayer.ShipmentDataLayer
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipment.filter.ShipmentListingFilterFragment
import brivitia.shipment.filter.ShipmentListingFilterListener
import brivitia.shipmentapi.CmdGrp3Model
import brivitia.shipmentapi.ListingModel
import brivitia.shipmentapi.ListingModel.Response.UspTShip
import brivitia.shipmentapi.ShipmentApi
import brivitia.shipmentapi.lookuplisting.LookupListingCfmTypModel

//region CONST
private const val SS_LISTING_USP_T_SHIP = "SS_LISTING_USP_T_SHIP"
private const val SS_RCV_ID_SELECT = "SS_RCV_ID_SELECT"

private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_CMD_GRP_EDIT_3 = "TAG_API_CMD_GRP_EDIT_3"
private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"

private const val TAG_BOTTOM_SHEET_RECEIVE_LISTING = "TAG_BOTTOM_SHEET_RECEIVE_LISTING"

/**
 * onActivityResult tells the edit screen's result from the view screen's result by these request
 * codes.
 */
private const val REQ_CALL_FOR_EDIT = 2
private const val REQ_CALL_VIEW_ACTIVITY = 1
//endregion

class ShipmentListingActivity : BaseLookupActivity(), ShipmentListingBottomSheetFragment.OnCommitClickListener, ShipmentListingFilterListener {

    /**
     * Rows shown by the adapter; each listing response replaces the whole list, and it is saved
     * and restored with instance state.
     */
    private var mListingUspTShip: ArrayList<UspTShip>? = ArrayList()
    /**
     * Set on every row or status tap before any edit call, because cmdGrp3ForEdit builds
     * ShipmentApi from this id.
     */
    private var shipIdSelect: Int? = null

    /**
     * Sends the held controlSession, or an empty list when there is none. The literal tag here is
     * what the alert callbacks below match to retry this call or to re-run it with a new session.
     */
    private fun cmdGrp3ForEdit() {
        val request = CmdGrp3Model.Request().apply {
            controlSessionRequest = controlSession ?: ArrayList()
        }
        showLoadingProgress(this@ShipmentListingActivity.supportFragmentManager)
        ShipmentApi(shipIdSelect).cmdGrp3(this, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_EDIT_3") {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                this@ShipmentListingActivity.dismissLoadingProgress(this@ShipmentListingActivity.supportFragmentManager)
                // The current page is stored before being replaced; when the edit screen comes
                // back with RESULT_CANCELED, onActivityResult calls popPage.
                ShipmentSingleton.instance?.addCurrentPageToTemp()
                ShipmentSingleton.instance?.currentData = ShipmentSingleton.ShipmentPage()
                // A fresh random index identifies this page and is what ShipmentActivity is opened
                // with.
                ShipmentSingleton.instance?.currentData?.index = UUID.randomUUID().toString()
                ShipmentSingleton.instance?.currentData?.cmdGrp = data
                ShipmentSingleton.instance?.currentData?.isEdit = true
                lookupOnHandForEdit {
                    ShipmentActivity.newInstance(this@ShipmentListingActivity, ShipmentSingleton.instance?.currentData?.index
                            ?: "").start(this@ShipmentListingActivity, REQ_CALL_FOR_EDIT)
                }
            }
        })
    }

    /**
     * Stores the on-hand response on the current page before continuing, so the edit screen opens
     * only after both calls succeed. On connection loss, the matching tag lets a retry re-run this
     * with the same continuation.
     */
    private fun lookupOnHandForEdit(onNext: () -> Unit) {
        this.showLoadingProgress(this@ShipmentListingActivity.supportFragmentManager)
        ShipmentDataLayer(this).vLookupOnhandAll("TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3") { response ->
            this@ShipmentListingActivity.dismissLoadingProgress(this@ShipmentListingActivity.supportFragmentManager)
            ShipmentSingleton.instance?.currentData?.dataOnHand = response
            onNext()
        }
    }

    /**
     * Asks for the first 20 confirm types (pagingFrom 0, pagingTo 20, empty search). If filter or
     * its items are null, nothing is added, but the filter adapter is still refreshed and onNext
     * still runs.
     */
    private fun setStartConfirmType(onNext: () -> Unit) {
        val request = LookupListingCfmTypModel.Request().apply {
            filter?.pagingFrom = 0
            filter?.search = ""
            filter?.pagingTo = 20
        }
        showLoadingProgress(supportFragmentManager)
        ShipmentApi().lookupListingCfmTyp(this, request, object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                this@ShipmentListingActivity.dismissLoadingProgress(supportFragmentManager)
                // Every type except "O" becomes a hidden item tagged TAG_STATUS that holds its
                // cfmTyp as the first value, which onPost reads back; for example, types N, O and
                // R give two items.
                data?.filter {
                    it.cfmTyp != "O"
                }?.forEach {
                    filter?.let { filter ->
                        filter.items?.let { itemsF ->
                            FilterModel.Item().apply {
                                id = null
                                text = it.cfmTypXShow
                                values?.add(it.cfmTyp.orEmpty())
                                isVisibility = false
                                tag = "TAG_STATUS"
                                itemsF.add(this)
                            }
                        }
                    }
                }
                setOrNotifyFilterAdapter()
                onNext()
            }
        })
    }

    override fun finishAll(data: Intent?) {

    }

    /**
     * Each read builds a new adapter over the current list. A row tap opens the editor for REVISE
     * or NEW rows and the summary view for all others, with -999 when shipId is null.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() {
        return ShipmentListingAdapter(mListingUspTShip).apply {
            setOnItemClickListener { _, item ->
                shipIdSelect = item.shipId
                when (item.cfmTyp) {
                    Status.Type.REVISE.no,
                    Status.Type.NEW.no -> cmdGrp3ForEdit()
                    else -> ShipmentSummaryViewDocumentActivity.newInstance(this@ShipmentListingActivity, item.shipId
                            ?: -999).start(this@ShipmentListingActivity, REQ_CALL_VIEW_ACTIVITY)
                }
            }
            // A status tap opens the bottom sheet for that row; onGotoShipment and onRefresh then
            // act on shipIdSelect set here.
            setOnItemStatusClickListener { _, item ->
                shipIdSelect = item.shipId
                ShipmentListingBottomSheetFragment.newInstance(item.shipId, item.cfmTyp, null).show(supportFragmentManager, "TAG_BOTTOM_SHEET_RECEIVE_LISTING")
            }
        }
    }

    override val drawerFragment: Fragment
        get() = ShipmentListingFilterFragment.newInstance()
    override val tagApi: String
        get() = "TAG_API_LISTING"
    override val toolbarTitle: String
        get() = getString(R.string.shipment)

    /**
     * The listing is requested only after the confirm types arrive, so the first request already
     * has the status filter items.
     */
    override fun initial() {
        super.initial()
        setStartConfirmType {
            setShowMenuItemFilter(true)
            onPost()
        }
    }

    /**
     * Puts the current list into the existing adapter instead of building a new one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ShipmentListingAdapter)
            adapter.data = mListingUspTShip
    }

    /**
     * Both result codes reload the list; a cancelled edit also drops the page pushed by
     * cmdGrp3ForEdit.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_CALL_VIEW_ACTIVITY) {
            onPost()
        } else if (requestCode == REQ_CALL_FOR_EDIT) {
            if (resultCode == Activity.RESULT_CANCELED) {
                ShipmentSingleton.instance?.popPage()
            }
            onPost()
        }
    }

    /**
     * For a session alert on the edit call, the control session from the alert is kept and the
     * edit call is sent again with it.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag ?: return) {
            "TAG_API_CMD_GRP_EDIT_3" -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    controlSession = cmdGrp3?.controlSessionRequest
                    cmdGrp3ForEdit()
                }
            })
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
    }

    /**
     * Retrying re-runs only the step that failed; a failed on-hand lookup does not repeat cmdGrp3.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag ?: return) {
            "TAG_API_CMD_GRP_EDIT_3" -> cmdGrp3ForEdit()
            "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3" -> lookupOnHandForEdit {
                ShipmentActivity.newInstance(this@ShipmentListingActivity, ShipmentSingleton.instance?.currentData?.index
                        ?: "").start(this@ShipmentListingActivity, REQ_CALL_FOR_EDIT)
            }
        }
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Starts editing the shipment chosen when the sheet was opened.
     */
    override fun onGotoShipment(dialog: ShipmentListingBottomSheetFragment, pointId: Int) {
        dialog?.dismiss()
        cmdGrp3ForEdit()
    }

    /**
     * Turns the filter into request fields. Every TAG_STATUS item adds its first value to cfmTyp.
     * A date item gives the from and to dates from its first two values; when several date items
     * exist, the last one wins.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request().apply {
            listingFilter = ListingModel.Request.ListingFilter()
        }
        val listCfmTyp: ArrayList<String> = arrayListOf()
        var startDate: String? = null
        var endDate: String? = null
        filter?.items?.forEach { item ->
            when (item.tag) {
                "TAG_STATUS" -> listCfmTyp.add(item.values?.firstOrNull().toString())
                "TAG_DATE_RANGE", "TAG_PERIOD_TYPE" -> {
                    // A date left empty in the filter is sent as no date.
                    startDate = item.values?.firstOrNull()?.ifEmpty { null }
                    endDate = item.values?.getOrNull(1)?.ifEmpty { null }
                }
            }
        }
        request.listingFilter?.fromShipDate = startDate
        request.listingFilter?.toShipDate = endDate
        request.listingFilter?.cfmTyp = listCfmTyp
        // A null isScrollLoad keeps the previous paging mode.
        isScrollLoad?.let {
            paging.isScrollLoad = it
        }
        // A successful scroll load grows the requested size by 20 until the last page is reached,
        // for example from 20 to 40. A refresh clears the last-page flag and shows the swipe
        // spinner.
        if (paging.isScrollLoad) {
            if (isError == false) {
                if (!paging.isLastPage) {
                    paging.currentPageSize += 20
                }
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = searchText
        // pagingTo is the total size asked for, so each response is taken as the whole list, not
        // appended to it.
        request.filter?.pagingTo = paging.currentPageSize
        ShipmentApi().listing(this, request, object : ApiAlertActivityListener<ListingModel.Response>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mListingUspTShip = data?.uspTShip
                // Fewer rows than requested marks the last page: asking for 40 and getting 35
                // stops further growth, while getting 40 does not.
                paging.isLastPage = paging.currentPageSize > (mListingUspTShip?.size ?: 0)
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * Only delegates to the listener's default; the filter itself is left as it is.
     */
    override fun onReceiveListingFilterClearClick() {
        super<ShipmentListingFilterListener>.onReceiveListingFilterClearClick()

    }

    override fun onReceiveListingFilterCloseClick() {
        super<ShipmentListingFilterListener>.onReceiveListingFilterCloseClick()
        drawerClose()
    }

    /**
     * Takes the drawer's filter, refreshes the filter list, runs a new search and then closes the
     * drawer.
     */
    override fun onReceiveListingFilterSearchClick(filter: FilterModel?) {
        super<ShipmentListingFilterListener>.onReceiveListingFilterSearchClick(filter)
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    /**
     * Dismisses the sheet and reloads the listing.
     */
    override fun onRefresh(dialog: ShipmentListingBottomSheetFragment) {
        dialog?.dismiss()
        onPost()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // When a saved list exists, it and the selected id are restored and the method returns
        // early; otherwise the list starts empty while the selected id is still read.
        savedInstanceState?.run {
            get("SS_LISTING_USP_T_SHIP")?.let { getParcelableArrayList<UspTShip>("SS_LISTING_USP_T_SHIP") }?.let {
                mListingUspTShip = it
                shipIdSelect = getIntOrNull("SS_RCV_ID_SELECT")
                setOrNotifyAdapter()
                return
            }
        }
        mListingUspTShip = ArrayList()
        shipIdSelect = savedInstanceState?.getIntOrNull("SS_RCV_ID_SELECT")
        setOrNotifyAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_LISTING_USP_T_SHIP", mListingUspTShip)
        // The selected id may be null; it is stored through the putInt helper so getIntOrNull can
        // read it back.
        outState.putInt("SS_RCV_ID_SELECT", shipIdSelect)
    }

    /**
     * The empty view depends on the list being null or having no rows.
     */
    override fun showHideViewEmpty(): Boolean {
        return mListingUspTShip.isNullOrEmpty()
    }

    companion object {

        val EXT_RCV_ID = "EXT_RCV_ID"
        val EXT_RCV_NO = "EXT_RCV_NO"
        val EXT_RCV_ORD_REF_NO = "EXT_RCV_ORD_REF_NO"
    }
}
