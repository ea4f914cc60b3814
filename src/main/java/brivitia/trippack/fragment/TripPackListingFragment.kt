/*
 * Shows a paged, filterable list of trip-pack documents and opens a chosen one by loading its data
 * into the shared TripPackModel, then either closes the stack or moves to the summary screen. At
 * start the confirm-type lookup fills the status filter, and only then does the first listing
 * request run. Each listing response replaces the whole list and decides whether more pages
 * remain. Opening a row chains getCmdGroup then callX496101VLookupOnhandAllTripPack, each step
 * running only after the one before it succeeds. The selected row, the list and
 * processOrderComplete are saved to the Bundle as JSON, next to the model's own state.
 */
package brivitia.trippack.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.activity.XActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.addFragment
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.status.Status
import brivitia.commonprinter.dialog.TypePrintBottomSheetFragment
import brivitia.trippack.R
import brivitia.trippack.adapter.TripPackListingAdapter
import brivitia.trippack.bottomsheet.TripPackListingBottomSheetFragment
import brivitia.trippack.filter.TripPackFilterFragment
import brivitia.trippack.filter.TripPackFilterFragmentListener
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.Module
import brivitia.trippackapi.api.TripPackApi
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.ListingCfmTypDao
import brivitia.trippackapi.dao.ListingDao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao
import brivitia.trippackapi.model.RequestApiModel

class TripPackListingFragment : BaseLookupFragmentX(), TripPackListingBottomSheetFragment.OnCommitClickListener, TripPackFilterFragmentListener {

    companion object {
        /**
         * Holds one shared instance: newInstance hands back the same object until destroyFragment
         * sets this back to null.
         */
        var fragment: TripPackListingFragment? = null
        fun newInstance(): TripPackListingFragment {
            if (fragment == null) {
                fragment = TripPackListingFragment()
            }
            return fragment as TripPackListingFragment
        }
    }

    override fun initial() {
        super.initial()
        // The filter menu item and the first listing post wait for the confirm-type lookup, since
        // onNext runs only from its success callback. If that lookup fails, no listing is
        // requested.
        setStartConfirmType {
            setShowMenuItemFilter(true)
            onPost()
        }
    }

    override fun destroyFragment() {
        fragment = null
    }

    override val drawerFragment: Fragment
        get() = TripPackFilterFragment.newInstance()

    override fun getTitleToolbar(): String = getString(R.string.listOfDocument)

    override fun getTagApi(): String = RequestApiModel.newInstance().TAG_API_LISTING

    override fun getAdapter(): RecyclerView.Adapter<*> {
            val adapter = TripPackListingAdapter(listingUspTTripPack)
            // Every tap stores the row in uspTTripPack, which the session retry at
            // onApiAlertDialogAlertConfirmRightClick reuses. When the adapter asks for the bottom
            // sheet, the row goes to it as Gson JSON instead of being opened.
            adapter.setOnItemClickListener { _, data, showBottomSheet ->
                uspTTripPack = data
                if (showBottomSheet) {
                    val json = gsonCreate().toJson(data)
                    val dialog = TripPackListingBottomSheetFragment.newInstance(json)
                    dialog.show(childFragmentManager, TripPackModel.newInstance().TAG_BOTTOM_SHEET_LISTING)
                } else {
                    // NEW and REVISE rows load both datasets and then close the stack. Any other
                    // type opens the summary with REQUEST_CODE_TRIP_PACK_SUMMARY, and its result
                    // comes back through onActivityResult.
                    when (data.cfmTyp) {
                        Status.Type.REVISE.no -> {
                            getCmdGroup(data){
                                callX496101VLookupOnhandAllTripPack {
                                    popStackFragment(-1, forceFinish = true)
                                }
                            }
                        }
                        Status.Type.NEW.no -> {
                            getCmdGroup(data){
                                callX496101VLookupOnhandAllTripPack {
                                    popStackFragment(-1, forceFinish = true)
                                }
                            }
                        }
                        else -> {
                            getCmdGroup(data){
                                callX496101VLookupOnhandAllTripPack {
                                    mActivity.addFragment(
                                        R.id.container,
                                        this,
                                        TripPackSummaryFragment.newInstance(),
                                        "TripPackSummaryFragment",
                                        TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Printing also records the row as the current selection, then passes its tripPackId
            // together with the trip-pack module id to the shared print sheet.
            adapter.setOnItemPrintClickListener { _, data ->
                uspTTripPack = data
                val dialog = TypePrintBottomSheetFragment.newInstance(data.tripPackId, Module.TRIP_PACK.id)
                dialog.show(childFragmentManager, RequestApiModel.newInstance().TAG_API_PRINT_BOTTOM_SHEET)
            }
            return adapter
        }

    var uspTTripPack: ListingDao.Response.UspTTripPack? = null
    /**
     * Starts empty, but becomes null when a response has no uspTTripPack or a restore fails to
     * parse.
     */
    var listingUspTTripPack: ArrayList<ListingDao.Response.UspTTripPack>? = ArrayList()

    /**
     * Null and empty both count as empty, so the empty view shows in either case.
     */
    override fun showHideViewEmpty(): Boolean {
        return listingUspTTripPack.isNullOrEmpty()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TripPackListingAdapter) {
            adapter.data = listingUspTTripPack
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val model = RequestApiModel.newInstance().getListingRequest(
            filter,
            paging,
            getSearchText(),
            isScrollLoad,
            isError
        )
        // The refresh spinner is only turned on while more pages may remain.
        if (!paging.isLastPage) {
            setSwipeRefresh(true)
        }
        TripPackApi().listing(mActivity, model, object : ApiAlertActivityListener<ListingDao.Response>(mActivity, getTagApi()) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ListingDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                listingUspTTripPack = data?.uspTTripPack
                // The page counts as last when fewer rows arrive than the page size. For example,
                // a size of 20 with 15 rows gives true, and 20 rows gives false. A null list
                // counts as 0 rows.
                paging.isLastPage = (paging.currentPageSize > (listingUspTTripPack?.size ?: 0))
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * Shows the progress dialog and requests the command group for the given row's id and confirm
     * type; with no row, both are sent as null. On success the model is rebuilt from the response
     * before onNext runs. The progress dialog is closed here only by callers that do it in onNext.
     */
    internal fun getCmdGroup(point: ListingDao.Response.UspTTripPack? = null, onNext: () -> Unit) {
        showLoadingProgress(activity, childFragmentManager)
        TripPackApi(pointId = point?.tripPackId).cmdGrp3(
            mActivity, RequestApiModel.newInstance().getCmdGrp3Request(TripPackModel.newInstance().cmdGrp3, point?.cfmTyp),
            object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this@TripPackListingFragment, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Dao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    TripPackModel.newInstance().generateModelFromPoint(data)
                    onNext()
                }
            })
    }

    /**
     * Reads tripPlanIdXShow from the model's cmdGrp3, so getCmdGroup must have filled the model
     * first. It uses the TAG_API_CMD_GRP_3 tag, which sends its alerts to the same session-retry
     * branch as the command-group call.
     */
    internal fun callX496101VLookupOnhandAllTripPack(onNext: () -> Unit) {
        TripPackApi().x496101VLookupOnhandAllTripPack(
            mActivity, RequestApiModel.newInstance().getX496101VLookupOnhandAllTripPackRequest(TripPackModel.newInstance().cmdGrp3, TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPlanIdXShow),
            object : ApiAlertFragmentListener<X496101VLookupOnhandAllTripPackDao.Response>(this@TripPackListingFragment, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: X496101VLookupOnhandAllTripPackDao.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // A success with null data stops the chain, because onNext is not called.
                    data?.let {
                        TripPackModel.newInstance().x496101VLookupOnhandAllTripPack = data
                        TripPackModel.newInstance().updateTTripPack()
                        onNext()
                    }
                }

                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: X496101VLookupOnhandAllTripPackDao.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                    alertType: String?
                ) {
                    // For CONFIRM or CANCEL documents, an alert from this lookup is taken as a
                    // normal result: the data, which may be null, is stored and the chain goes on.
                    // For other types the default alert handling runs and onNext is skipped.
                    if (TripPackModel.newInstance().cfmType == Status.Type.CONFIRM.no || TripPackModel.newInstance().cfmType == Status.Type.CANCEL.no) {
                        TripPackModel.newInstance().x496101VLookupOnhandAllTripPack = data
                        TripPackModel.newInstance().updateTTripPack()
                        onNext()
                    } else {
                        super.alertMessage(
                            oResponse,
                            data,
                            title,
                            message,
                            responseAlert,
                            cmdGrp3,
                            alertType
                        )
                    }
                }
            }
        )
    }

    /**
     * Both bottom-sheet actions simply reload the listing with the current filter and paging.
     */
    override fun onRefresh(dialog: TripPackListingBottomSheetFragment) {
        onPost()
    }

    override fun onGotoReceive(dialog: TripPackListingBottomSheetFragment, pointId: Int) {
        onPost()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reads as (summary and NEW) or (summary and REVISE). Confirm types are compared ignoring
        // case.
        if (requestCode == TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY && TripPackModel.newInstance().cfmType.equals(
                Status.Type.NEW.no, true
            ) || requestCode == TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY && TripPackModel.newInstance().cfmType.equals(
                Status.Type.REVISE.no, true
            )
        ) {
            popStackFragment(-1, forceFinish = true)
        } else if (requestCode == TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY && TripPackModel.newInstance().cfmType.equals(
                Status.Type.CONFIRM.no, true
            ) || requestCode == TripPackModel.newInstance().REQUEST_CODE_TRIP_PACK_SUMMARY && TripPackModel.newInstance().cfmType.equals(
                Status.Type.CANCEL.no, true
            )
        ) {

            // After a CONFIRM or CANCEL summary, the model is cleared first. getCmdGroup is then
            // called without a row, so both its id and confirm type are null.
            TripPackModel.newInstance().clearModel(mActivity)

            getCmdGroup{
                onPost()
                dismissLoadingProgress(mActivity, childFragmentManager)
                // Marks the order as done, so onBackPressed pops the stack from now on.
                processOrderComplete = true
            }
        }
        else if (resultCode == XActivity.RESULT_FINISH_ALL) {
            TripPackModel.newInstance().clearModel(mActivity)
            getCmdGroup {
                dismissLoadingProgress(mActivity, childFragmentManager)
                processOrderComplete = true
            }
        }
    }

    /**
     * Asks for confirm types with the arguments 0, 20 and empty text, then closes the progress
     * dialog on success.
     */
    private fun setStartConfirmType(onNext: () -> Unit) {
       showLoadingProgress(mActivity, childFragmentManager)
        TripPackApi().lookupListingCfmTyp(
            mActivity,
            RequestApiModel.newInstance().getlookupListingCfmTypRequest(
                0,
                20,
                ""
            ),
            object :
                ApiAlertFragmentListener<Array<ListingCfmTypDao.Response>>(
                    this@TripPackListingFragment,
                    getTagApi()
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    dataArray: Array<ListingCfmTypDao.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    dismissLoadingProgress(mActivity, childFragmentManager)
                    // confirm type "O" is not offered as a status filter
                    val data = dataArray?.filter { it.cfmTyp != "O" }
                    data?.forEach {
                        // Each type becomes a hidden filter item tagged TAG_STATUS, with its
                        // cfmTyp as the single value. A null cfmTyp is stored as an empty string.
                        // New items are appended to whatever filter items already exist.
                        filter?.items?.add(FilterModel.Item().apply {
                            id = null
                            text = it.cfmTypXShow
                            values?.add(it.cfmTyp.orEmpty())
                            isVisibility = false
                            tag = RequestApiModel.newInstance().TAG_STATUS
                    }) }
                    setOrNotifyFilterAdapter()
                    onNext()
                }
            })
    }

    override fun onReceiveListingFilterSearchClick(filter: FilterModel?) {
        super.onReceiveListingFilterSearchClick(filter)
        // The drawer's filter replaces the fragment's own before the filter list is redrawn and
        // the search runs.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onReceiveListingFilterClearClick() {
        super.onReceiveListingFilterClearClick()
    }

    override fun onReceiveListingFilterCloseClick() {
        super.onReceiveListingFilterCloseClick()
        drawerClose()
    }


    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean) : Boolean {
        // A RESULT_FINISH_ALL code skips the base pop entirely and just returns forceFinish. Every
        // other code, including the -1 used in this class, goes to the base implementation.
        return when (resultCode) {
            XActivity.RESULT_FINISH_ALL -> {
                forceFinish
            }
            else -> {
                super.popStackFragment(resultCode, data, forceFinish)
            }
        }
    }

    /**
     * Set to false at first and true after a confirm/cancel or finish-all round trip. It is kept
     * across state saves.
     */
    var processOrderComplete = false

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // For a session alert on the command-group tag, the alert's controlSessionRequest is
        // copied into the model. The whole load chain then runs again for the last selected row,
        // closing the stack when it finishes.
        when (tag) {
            RequestApiModel.newInstance().TAG_API_CMD_GRP_3 -> {
                responseAlert.onAlertCase(object :AlertCaseListener {
                    override fun onSession() {
                        TripPackModel.newInstance().cmdGrp3?.controlSessionRequest = cmdGrp3?.controlSessionRequest
                        getCmdGroup(uspTTripPack) {
                            callX496101VLookupOnhandAllTripPack {
                                popStackFragment(-1, forceFinish = true)
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Back is left unhandled only while no order has finished and the model holds no
        // tripPackId. Otherwise it force-pops the stack.
        if (!processOrderComplete && TripPackModel.newInstance().cmdGrp3?.tTripPack?.tripPackId == null) {
            return false
        }
        return popStackFragment(-1, forceFinish = true)
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        TripPackModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putBoolean("processOrderComplete", processOrderComplete)
        // The row and the list are saved as JSON strings. A null value is written as Gson's JSON
        // for null.
        savedInstanceState?.putString("uspTTripPack", gsonCreate().toJson(uspTTripPack))
        savedInstanceState?.putString("listingUspTTripPack", gsonCreate().toJson(listingUspTTripPack))
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        TripPackModel.newInstance().onRestoreInstanceState(savedInstanceState)
        processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")
        // If the stored row fails to parse, the exception is caught and the selection becomes
        // null.
        uspTTripPack = savedInstanceState.getString("uspTTripPack")?.let {
            try { gsonCreate().fromJson(it, ListingDao.Response.UspTTripPack::class.java) } catch (e: Exception) { null } }
        listingUspTTripPack = savedInstanceState.getString("listingUspTTripPack")?.let {
            // A TypeToken keeps the element type, so Gson builds UspTTripPack objects and not
            // generic maps. Parse errors leave the list null, which shows the empty view.
            try { GsonBuilder().create().fromJson(it, object : TypeToken<ArrayList<ListingDao.Response.UspTTripPack>>() {}.type) } catch (e: Exception) { null } }
    }
}
