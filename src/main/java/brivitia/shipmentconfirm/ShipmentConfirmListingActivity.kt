/*
 * Runs the shipment confirmation list on top of BaseLookupActivity, which provides the paging
 * state, search text, filter and adapter hooks used here. On start it first loads the available
 * statuses into the filter and then calls onPost. onPost sends those statuses, the search text and
 * the page size to the listing call, and replaces the whole list with the result. A tapped row
 * either loads its document into a fresh ShipmentConfirmSingleton page for the edit screen or
 * opens the document view. Returning from either screen reloads the list.
 */
package brivitia.shipmentconfirm

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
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
import brivitia.shipmentconfirm.adapter.ShipmentConfirmListingAdapter
import brivitia.shipmentconfirm.bottomsheet.ShipmentConfirmListingBottomSheetFragment
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.ListingModel
import brivitia.shipmentconfirmapi.ListingModel.Response.UspTShipCfm
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookuplisting.LookupListingCfmTypModel

/**
 * Shared by the status lookup and the listing call through tagApi.
 */
private const val TAG_API_LISTING = "TAG_API_LISTING"

private const val SS_LISTING_USP_T_SHIP = "SS_LISTING_USP_T_SHIP"

/**
 * Bundle key for shipCfmIdSelect.
 */
private const val SS_RCV_ID_SELECT = "SS_RCV_ID_SELECT"

/**
 * These two request codes must differ so each returning result is routed correctly.
 */
private const val REQ_CALL_FOR_EDIT = 2
private const val REQ_CALL_VIEW_ACTIVITY = 1

private const val TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3 = "TAG_API_LOOK_UP_ON_HAND_ALL_EDIT_3"

private const val TAG_API_CMD_GRP_EDIT_3 = "TAG_API_CMD_GRP_EDIT_3"

private const val TAG_BOTTOM_SHEET_RECEIVE_LISTING = "TAG_BOTTOM_SHEET_RECEIVE_LISTING"

/**
 * The shipment confirmations, newest first, filtered by status. A new or revised one opens for
 * editing; any other opens its document view. The status button offers the status changes the
 * document allows.
 */
class ShipmentConfirmListingActivity : BaseLookupActivity(), ShipmentConfirmListingBottomSheetFragment.OnCommitClickListener {

    /**
     * The current listing rows. Each listing response replaces them wholesale, and notifyAdapter
     * hands them to the adapter.
     */
    private var mListingUspTShipCfm: ArrayList<UspTShipCfm>? = ArrayList()
    /**
     * Id of the last row tapped or picked in the bottom sheet. cmdGrp3ForEdit and its retries read
     * it, so it has to be set before they run.
     */
    private var shipCfmIdSelect: Int? = null

    override val tagApi: String
        get() = TAG_API_LISTING
    override val toolbarTitle: String
        get() = getString(R.string.shipment_confirm)

    /**
     * Each read of this getter builds a new adapter over the current rows, with listeners that
     * capture this activity.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = ShipmentConfirmListingAdapter(mListingUspTShipCfm).apply {
            setOnItemClickListener { _, item ->
                shipCfmIdSelect = item.shipCfmId
                // NEW and REVISE open the editable document. Any other status opens the document
                // view, and -999 is passed when the row has no id.
                when (item.cfmTyp) {
                    Status.Type.REVISE.no,
                    Status.Type.NEW.no -> cmdGrp3ForEdit()
                    else -> start(ShipmentConfirmSummaryViewDocumentActivity.newInstance(this@ShipmentConfirmListingActivity, item.shipCfmId
                            ?: -999), this@ShipmentConfirmListingActivity, REQ_CALL_VIEW_ACTIVITY)
                }
            }
            setOnItemStatusClickListener { _, item ->
                shipCfmIdSelect = item.shipCfmId
                // The sheet receives the row's id, status and cfmUsrId. Its choices come back
                // through onGotoShipment and onRefresh.
                ShipmentConfirmListingBottomSheetFragment.newInstance(item.shipCfmId, item.cfmTyp, item.cfmUsrId)
                    .show(supportFragmentManager, TAG_BOTTOM_SHEET_RECEIVE_LISTING)
            }
        }

    override fun initial() {
        super.initial()
        // The first listing call waits until the status items are in the filter, so it carries
        // them.
        setStartConfirmType {
            onPost()
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ShipmentConfirmListingAdapter) {
            adapter.data = mListingUspTShipCfm
        }
    }

    /**
     * True, which shows the empty view, when the list is null or has no rows.
     */
    override fun showHideViewEmpty(): Boolean {
        return mListingUspTShipCfm.isNullOrEmpty()
    }

    /**
     * Every status but "O" is a filter item; the listing asks for those statuses.
     */
    private fun setStartConfirmType(onNext: () -> Unit) {
        // Asks for status rows 0 to 20 with an empty search. If the base filter is null, these
        // settings are skipped.
        val request = LookupListingCfmTypModel.Request().apply {
            filter?.pagingFrom = 0
            filter?.search = ""
            filter?.pagingTo = 20
        }
        showLoadingProgress(supportFragmentManager)
        ShipmentConfirmApi().lookupListingCfmTyp(this, request, object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupListingCfmTypModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                this@ShipmentConfirmListingActivity.dismissLoadingProgress(supportFragmentManager)
                // Status "O" is left out. For example, a response with three statuses including
                // "O" adds two filter items.
                data?.filter { it.cfmTyp != "O" }?.forEach {
                    filter?.items?.add(FilterModel.Item().apply {
                        text = it.cfmTypXShow
                        // The status code becomes the item's first value, which onPost reads back.
                        // A null code is stored as an empty string.
                        values?.add(it.cfmTyp ?: "")
                        isVisibility = false
                        // This tag is how onPost tells status items apart from other filter items.
                        tag = "TAG_STATUS"
                    })
                }
                // The filter view is refreshed before onNext, so the first onPost already reads
                // the new items.
                setOrNotifyFilterAdapter()
                onNext()
            }
        })
    }

    /**
     * A scroll load raises the page size by 20 when the last load did not fail and the end was not
     * reached, for example from 20 to 40. A non-scroll load keeps the size, clears isLastPage and
     * shows the refresh spinner.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request().apply {
            listingFilter = ListingModel.Request.ListingFilter()
        }
        // Sends the code of every status item currently in the filter.
        request.listingFilter?.cfmTyp = filter?.items?.filter { it.tag == "TAG_STATUS" }?.mapNotNull { it.values?.firstOrNull() }
        isScrollLoad?.let {
            paging.isScrollLoad = it
        }
        if (paging.isScrollLoad) {
            // Compared with false rather than negated, so a null isError also skips the increase.
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        ShipmentConfirmApi().listing(this, request, object : ApiAlertActivityListener<ListingModel.Response>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ListingModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // Replaces rather than appends: the request asks for up to the full current page
                // size and the rows that come back become the whole list.
                mListingUspTShipCfm = data?.uspTShipCfm ?: ArrayList()
                // Getting fewer rows than asked for marks the end. Asking for 40 and getting 35
                // sets isLastPage. Getting exactly 40 leaves it false, so the next scroll tries
                // again.
                paging.isLastPage = paging.currentPageSize > (mListingUspTShipCfm?.size ?: 0)
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * Loads the selected confirmation with a control session into a new page of the singleton
     * and opens it for editing.
     */
    private fun cmdGrp3ForEdit() {
        // Sends the stored control session, or an empty list when there is none. After a session
        // alert, controlSession is filled from that alert and this runs again.
        val request = CmdGrp3Model.Request().apply {
            controlSessionRequest = controlSession ?: ArrayList()
        }
        showLoadingProgress(supportFragmentManager)
        ShipmentConfirmApi(shipCfmIdSelect).cmdGrp3(this, request, object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, TAG_API_CMD_GRP_EDIT_3) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                this@ShipmentConfirmListingActivity.dismissLoadingProgress(supportFragmentManager)
                // A random UUID names the new page, and the edit screen receives that name through
                // newInstance.
                val index = UUID.randomUUID().toString()
                ShipmentConfirmSingleton.instance.addCurrentPageToTemp()
                ShipmentConfirmSingleton.instance.currentData = ShipmentConfirmSingleton.ShipmentPage().apply {
                    this.index = index
                    this.cmdGrp = data
                    this.isEdit = true
                }
                // The result comes back under REQ_CALL_FOR_EDIT, where a cancel pops the page and
                // the list reloads.
                start(ShipmentConfirmActivity.newInstance(this@ShipmentConfirmListingActivity, index), this@ShipmentConfirmListingActivity, REQ_CALL_FOR_EDIT)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CALL_VIEW_ACTIVITY -> onPost()
            REQ_CALL_FOR_EDIT -> {
                // The edit screen pops its own page when it saves; a plain back leaves it here.
                if (resultCode == Activity.RESULT_CANCELED) {
                    ShipmentConfirmSingleton.instance.popPage()
                }
                // The list reloads whatever the edit screen returned.
                onPost()
            }
        }
    }

    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // A document saved from here (its screen drops its own page) only refreshes the list.
        onPost()
    }

    /**
     * pointId is the confirmation id chosen in the sheet. It replaces the current selection before
     * the document loads.
     */
    override fun onGotoShipment(dialog: ShipmentConfirmListingBottomSheetFragment, pointId: Int) {
        dialog.dismiss()
        shipCfmIdSelect = pointId
        cmdGrp3ForEdit()
    }

    override fun onRefresh(dialog: ShipmentConfirmListingBottomSheetFragment) {
        dialog.dismiss()
        onPost()
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // A null tag returns at once, so the alert is left to the base handling.
        when (tag ?: return) {
            TAG_API_CMD_GRP_EDIT_3 -> responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    // The session from the alert's cmdGrp3 is stored so the repeated request
                    // carries it.
                    controlSession = cmdGrp3?.controlSessionRequest
                    cmdGrp3ForEdit()
                }
            })
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag ?: return) {
            // Retries with the same shipCfmIdSelect and the same control session.
            TAG_API_CMD_GRP_EDIT_3 -> cmdGrp3ForEdit()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mListingUspTShipCfm = savedInstanceState?.getParcelableArrayList(SS_LISTING_USP_T_SHIP) ?: ArrayList()
        shipCfmIdSelect = savedInstanceState?.getIntOrNull(SS_RCV_ID_SELECT)
        // Redraws from the saved rows without making a new listing call.
        setOrNotifyAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LISTING_USP_T_SHIP, mListingUspTShipCfm)
        outState.putInt(SS_RCV_ID_SELECT, shipCfmIdSelect)
    }
}
