/*
 * Shows a paged list of consignment sales fetched through ConsignApi. Tapping a row first loads
 * that row's command group into the shared ConsignModel, then either closes this screen or opens a
 * summary screen. On start, a confirm-type lookup must succeed and add its status filter items
 * before the first listing request is posted through onPost. getCmdGroup stores itself in
 * retryCmdGroup so that a session alert can repeat the same call. The list, the chosen row and
 * processOrderComplete go into the saved-instance bundle as JSON and are read back on restore.
 */
package brivitia.consign.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.activity.XActivity
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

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
import brivitia.consign.R
import brivitia.consign.adapter.ConsignListingAdapter
import brivitia.consign.bottomsheet.ConsignListingBottomSheetFragment
import brivitia.consign.filter.ConsignFilterFragment
import brivitia.consign.filter.ConsignFilterFragmentListener
import brivitia.consign.model.ConsignModel
import brivitia.consignapi.Module
import brivitia.consignapi.api.ConsignApi
import brivitia.consignapi.dao.CmdGrp3Dao
import brivitia.consignapi.dao.ListingCfmTypDao
import brivitia.consignapi.dao.ListingDao
import brivitia.consignapi.model.RequestApiModel

/**
 * Listens to the listing bottom sheet through onGotoReceive and onRefresh, and to the filter
 * drawer through its close and search callbacks; one shared instance is held in the companion
 * object.
 */
class ConsignListingFragment : BaseLookupFragmentX(),
        ConsignListingBottomSheetFragment.OnCommitClickListener, ConsignFilterFragmentListener {

    /**
     * Becomes true only after a command group reload started from onActivityResult; onBackPressed
     * reads it, and it survives state restore.
     */
    var processOrderComplete: Boolean = false
    /**
     * Row last tapped, long-pressed or printed; it is set before any branch runs, so every click
     * path sees the chosen row.
     */
    var uspTConsSale: ListingDao.Response.UspTConsSale? = null
    /**
     * Rows from the latest listing response; each success replaces this list rather than appending
     * to it, and it may become null when the response has no rows or when restore fails to parse
     * it.
     */
    var listingUspTConsSale: ArrayList<ListingDao.Response.UspTConsSale>? = ArrayList()
    /**
     * Last getCmdGroup call with its arguments, run again after a session alert.
     */
    private var retryCmdGroup: (() -> Unit)? = null

    /**
     * A null point sends no sale id and no cfmTyp, as the reloads in onActivityResult do; the
     * loading progress is dismissed only in alertSuccess, and onNext runs after the shared model
     * has been told about the response.
     */
    private fun getCmdGroup(point: ListingDao.Response.UspTConsSale? = null, onNext: () -> Unit) {
        // Stored before the request so a retry reruns with the same point and onNext; the retry
        // itself stores a fresh copy here again.
        retryCmdGroup = { getCmdGroup(point, onNext) }
        showLoadingProgress(activity, childFragmentManager)

        // The request is built from the shared model's current cmdGrp3 plus the row's cfmTyp; the
        // listener tag is the one matched in onApiAlertDialogAlertConfirmRightClick.
        ConsignApi(point?.consSaleId)
                .cmdGrp3(mActivity, RequestApiModel.newInstance().getCmdGrp3Request(
                        ConsignModel.newInstance().cmdGrp3, point?.cfmTyp
                ), object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Dao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        ConsignModel.newInstance().notifyTransferProductCountModelDataSetChange(data)
                        dismissLoadingProgress(activity, childFragmentManager)

                        onNext()
                    }
                })
    }

    /**
     * Clears the companion's held instance, so the next newInstance builds a new fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        val adapter = ConsignListingAdapter(listingUspTConsSale)
        adapter.setOnItemClickListener { _, t, isLongClick ->
            uspTConsSale = t

            if (isLongClick) {
                // The chosen row reaches the sheet as JSON text.
                ConsignListingBottomSheetFragment.newInstance(gsonCreate().toJson(t))
                        .show(childFragmentManager, ConsignModel.newInstance().TAG_BOTTOM_SHEET_LISTING)

                return@setOnItemClickListener
            }

            when {
                // REVISE and NEW rows load the command group and then pop with forceFinish; any
                // other cfmTyp loads it and then opens ConsignSummaryFragment, whose result
                // returns through onActivityResult under REQUEST_CODE_CONSIGN_SUMMARY.
                t.cfmTyp == Status.Type.REVISE.no -> {
                    getCmdGroup(t) {
                        popStackFragment(-1, forceFinish = true)
                    }
                }
                t.cfmTyp == Status.Type.NEW.no -> {
                    getCmdGroup(t) {
                        popStackFragment(-1, forceFinish = true)
                    }
                }
                else -> {
                    getCmdGroup(t) {
                        addFragment(mActivity as AppCompatActivity, R.id.container,
                                this, ConsignSummaryFragment.newInstance(),
                                "ConsignSummaryFragment",
                                ConsignModel.newInstance().REQUEST_CODE_CONSIGN_SUMMARY)
                    }
                }
            }
        }
        adapter.setOnItemPrintClickListener { _, t ->
            uspTConsSale = t

            // The print sheet gets the row's consSaleId and the consign module id.
            TypePrintBottomSheetFragment.newInstance(t.consSaleId, Module.CONSIGN.id)
                    .show(childFragmentManager, ConsignModel.newInstance().TAG_API_PRINT_BOTTOM_SHEET)
        }

        return adapter
    }

    /**
     * A new filter fragment is created each time this getter is read.
     */
    override val drawerFragment: Fragment
        get() = ConsignFilterFragment.newInstance()

    override fun getTagApi(): String = RequestApiModel.newInstance().TAG_API_LISTING

    override fun getTitleToolbar(): String = getString(R.string.consign)

    override fun initial() {
        super.initial()

        // The filter menu item appears and the first listing is posted only once the confirm-type
        // lookup has succeeded.
        setStartConfirmType {
            setShowMenuItemFilter(true)
            onPost()
        }
    }

    /**
     * Reuses the existing adapter and swaps in the current list.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ConsignListingAdapter) {
            adapter.data = listingUspTConsSale
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For summary results, the branch depends on the shared model's cfmType, compared ignoring
        // case: NEW or REVISE pops this screen, while CONFIRM or CANCEL clears the model and
        // reloads a command group without a row.
        if (requestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_SUMMARY
                && (ConsignModel.newInstance().cfmType.equals(Status.Type.NEW.no, true)
                || ConsignModel.newInstance().cfmType.equals(Status.Type.REVISE.no, true))) {
            popStackFragment(-1, forceFinish = true)

            return
        }else if (requestCode == ConsignModel.newInstance().REQUEST_CODE_CONSIGN_SUMMARY
                && (ConsignModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no, true)
                || ConsignModel.newInstance().cfmType.equals(Status.Type.CANCEL.no, true))) {

            ConsignModel.newInstance().clearModel(mActivity)

            getCmdGroup {
                processOrderComplete = true
            }

            return
        }
        // Any other result equal to RESULT_FINISH_ALL takes the same clear-and-reload path; a
        // summary result with some other cfmType also falls through to this check.
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            ConsignModel.newInstance().clearModel(mActivity)

            getCmdGroup {
                processOrderComplete = true
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)

        when {
            // Only command group alerts are handled here, and only their session case.
            tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3 -> {
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        // On a session alert, the returned session request is copied into the
                        // shared model before repeating the last command group call.
                        ConsignModel.newInstance().cmdGrp3?.controlSessionRequest = cmdGrp3?.controlSessionRequest

                        // Does nothing if getCmdGroup has not run yet.
                        retryCmdGroup?.invoke()
                    }
                })
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Stay while an unfinished order has no consignment id yet
        if (!processOrderComplete && ConsignModel.newInstance().cmdGrp3?.tConsSale?.consSaleId == null) {
            // Returns false without popping; once the order is complete or a consSaleId exists,
            // the screen pops with forceFinish.
            return false
        }

        return popStackFragment(-1, forceFinish = true)
    }

    override fun onGotoReceive(dialog: ConsignListingBottomSheetFragment, pointId: Int) {
        // pointId is not used; the listing is simply requested again.
        onPost()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request is built from the current filter, paging and search text, so a filter change
        // must be stored before this runs.
        val listingRequest = RequestApiModel.newInstance().getListingRequest(filter, paging,
                getSearchText(), isScrollLoad, isError)

        // Swipe refresh is shown only while more pages may follow.
        if (!paging.isLastPage) {
            setSwipeRefresh(true)
        }

        ConsignApi()
                .listing(mActivity, listingRequest,
                        object : ApiAlertActivityListener<ListingDao.Response>(mActivity as AppCompatActivity, getTagApi()) {
                            override fun alertSuccess(oResponse: ServiceResponse, data: ListingDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                                listingUspTConsSale = data?.uspTConsSale

                                // With a page size of 20, a reply of 20 rows gives 20 > 20, which
                                // is false, so more pages may follow; 7 rows gives true; a null
                                // list counts as 0 and is the last page whenever the page size is
                                // positive.
                                paging.isLastPage = paging.currentPageSize > (listingUspTConsSale?.size ?: 0)
                                paging.isScrollLoad = false

                                setOrNotifyAdapter()
                            }
                        })
    }

    override fun onReceiveListingFilterCloseClick() {
        super.onReceiveListingFilterCloseClick()
        drawerClose()
    }

    override fun onReceiveListingFilterSearchClick(filter: FilterModel?) {
        super.onReceiveListingFilterSearchClick(filter)
        // Stored before onSearch so the search request uses the new filter.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onRefresh(dialog: ConsignListingBottomSheetFragment) {
        onPost()
    }

    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        // Result -99999 leaves the fragment on the stack
        if (resultCode != XActivity.RESULT_FINISH_ALL) {
            // For RESULT_FINISH_ALL nothing is popped, and the caller gets forceFinish back.
            return super.popStackFragment(resultCode, data, forceFinish)
        }

        return forceFinish
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)

        // The shared model is restored before this fragment's own fields.
        ConsignModel.newInstance().onRestoreInstanceState(savedInstanceState)

        processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")

        // A missing or unparsable value leaves the row null instead of throwing.
        uspTConsSale = try {
            gsonCreate().fromJson(savedInstanceState.getString("uspTConsSale")
                    , ListingDao.Response.UspTConsSale::class.java)
        } catch (e: Exception) {
            null
        }

        listingUspTConsSale = try {
            // A TypeToken keeps the element type of the generic list for Gson.
            GsonBuilder().create().fromJson(savedInstanceState.getString("listingUspTConsSale")
                    , object : TypeToken<ArrayList<ListingDao.Response.UspTConsSale>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)

        // The shared model writes its own state into the same bundle.
        ConsignModel.newInstance().onSaveInstanceState(savedInstanceState)

        savedInstanceState?.putBoolean("processOrderComplete", processOrderComplete)
        savedInstanceState?.putString("uspTConsSale", gsonCreate().toJson(uspTConsSale))
        savedInstanceState?.putString("listingUspTConsSale", gsonCreate().toJson(listingUspTConsSale))
    }

    override fun showHideViewEmpty(): Boolean {
        // The empty view shows when the list is null or has no rows.
        return listingUspTConsSale.isNullOrEmpty()
    }

    private fun setStartConfirmType(onNext: () -> Unit) {
        showLoadingProgress(mActivity as Activity, childFragmentManager)

        // Confirm-type items are appended to the existing filter items, so each call adds them
        // again; if filter or its items are null, nothing is added.
        ConsignApi().lookupListingCfmTyp(mActivity, RequestApiModel.newInstance()
                .getlookupListingCfmTypRequest(0, 20, ""),
                object : ApiAlertFragmentListener<Array<ListingCfmTypDao.Response>>(this, getTagApi()) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<ListingCfmTypDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        // The loading progress is dismissed only on success.
                        dismissLoadingProgress(mActivity as Activity, childFragmentManager)

                        // Status "O" is left out of the filter items
                        data?.filter { cfmTypRow -> cfmTypRow.cfmTyp != "O" }?.forEach {

                            filter?.items?.apply {
                                // Each item is hidden and tagged TAG_STATUS; its one value is the
                                // cfmTyp, or an empty string when that is null, and it is added
                                // only if the values list exists.
                                add(FilterModel.Item().apply {
                                    this.id = null
                                    this.text = it.cfmTypXShow
                                    this.values?.add(it.cfmTyp.orEmpty())
                                    this.isVisibility = false
                                    this.tag = RequestApiModel.newInstance().TAG_STATUS
                                })
                            }
                        }

                        // The filter adapter is refreshed before onNext posts the listing.
                        setOrNotifyFilterAdapter()

                        onNext()
                    }
                })
    }


    companion object {
        var fragment: ConsignListingFragment? = null
        /**
         * Returns the same instance on every call until destroyFragment clears it.
         */
        fun newInstance(): ConsignListingFragment {
            if (fragment == null) {
                fragment = ConsignListingFragment()
            }

            return fragment as ConsignListingFragment
        }
    }
}
