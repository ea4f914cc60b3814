/*
 * Shows a paged list of count-compare records from CountCompareApi, but only after a confirm-type
 * lookup has turned the returned types into filter items; the first listing request runs from that
 * lookup's success callback. Tapping a row either opens a bottom sheet or, for rows that cannot be
 * clicked, loads command-group data and then the document lookup before going back or opening the
 * summary screen. getCmdGroup and retrieveDataDocument write into the CountCompareModel singleton,
 * and onBackPressed and onActivityResult read it back. The tapped row, the list and the completion
 * flag are saved to the bundle as JSON so they survive recreation.
 */
package brivitia.countcompare.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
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
import brivitia.countcompare.R
import brivitia.countcompare.adapter.CountCompareListingAdapter
import brivitia.countcompare.bottomsheet.CountCompareListingBottomSheetFragment
import brivitia.countcompare.filter.CountCompareFilterFragment
import brivitia.countcompare.filter.CountCompareFilterFragmentListener
import brivitia.countcompare.model.CountCompareModel
import brivitia.countcompareapi.Module
import brivitia.countcompareapi.api.CountCompareApi
import brivitia.countcompareapi.dao.CmdGrp3Dao
import brivitia.countcompareapi.dao.ListingCfmTypDao
import brivitia.countcompareapi.dao.ListingDao
import brivitia.countcompareapi.dao.ListingDao.Response.UspTCount
import brivitia.countcompareapi.dao.X12101VLookupAllCountDao
import brivitia.countcompareapi.model.RequestApiModel

/**
 * Acts as the listener for the listing bottom sheet's actions and for the filter drawer's buttons,
 * so both kinds of callback end up in this class.
 */
class CountCompareListingFragment : BaseLookupFragmentX(), CountCompareListingBottomSheetFragment.OnCommitClickListener, CountCompareFilterFragmentListener {

    /**
     * Row last tapped or printed. The session-retry path in onApiAlertDialogAlertConfirmRightClick
     * uses it to repeat getCmdGroup for the same row.
     */
    var uspTCount: UspTCount? = null
    /**
     * Replaced by each listing response rather than added to. It becomes null when the response
     * has no data, and showHideViewEmpty then reports the list as empty.
     */
    var listingUspTCount: ArrayList<UspTCount>? = ArrayList()
    /**
     * Set to true once a confirmed or cancelled summary returns, or a finish-all result arrives.
     * From then on the back press pops the stack.
     */
    var processOrderComplete: Boolean = false

    companion object {

        /**
         * Cached single instance. destroyFragment clears it so the next newInstance call builds a
         * new fragment.
         */
        var fragment: CountCompareListingFragment? = null

        /**
         * Returns the cached fragment until destroyFragment has reset it to null.
         */
        fun newInstance(): CountCompareListingFragment {
            if (fragment == null) {
                fragment = CountCompareListingFragment()
            }
            return fragment as CountCompareListingFragment
        }

    }

    /**
     * Every access asks CountCompareFilterFragment.newInstance for the drawer content.
     */
    override val drawerFragment: Fragment
        get() {
            return CountCompareFilterFragment.newInstance()
        }

    override fun destroyFragment() {
        fragment = null
    }

    /**
     * The listing request waits until the confirm types have been added to the filter, so the
     * first query runs against a filter that already holds them.
     */
    override fun initial() {
        super.initial()
        setStartConfirmType {
            showMenuItemFilter = true
            onPost(null, null)
        }

    }

    override fun getTitleToolbar(): String? {
        return getString(R.string.count_compare)
    }

    /**
     * Builds the request from the current filter, paging and search text. The swipe-refresh
     * indicator is turned on unless paging already marks the last page.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        RequestApiModel.newInstance()
            .getListingRequest(filter, paging, searchText, isScrollLoad, isError).also {
                if (!paging.isLastPage) {
                    setSwipeRefresh(true)
                }

                CountCompareApi().listing(mActivity as Context, it, object : ApiAlertActivityListener<ListingDao.Response>(mActivity as AppCompatActivity, getTagApi().orEmpty()) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: ListingDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        listingUspTCount = data?.uspTCount
                        // A response shorter than the page size means there are no more pages. For
                        // example, with a page size of 20, 12 rows give lastPage true and 20 rows
                        // give false. A null list counts as 0 rows, so lastPage is true.
                        paging.lastPage = paging.currentPageSize > (listingUspTCount?.size ?: 0)
                        // Clears the scroll-load flag so that a later scroll can request the next
                        // page.
                        paging.scrollLoad = false
                        setOrNotifyAdapter()
                    }
                })

            }
    }

    @SuppressLint("CheckResult")
    private fun setStartConfirmType(onNext: () -> Unit) {
        mActivity?.let {
            showLoadingProgress(it, childFragmentManager)
        }

        CountCompareApi().lookupListingCfmTyp(mActivity as Context, RequestApiModel.newInstance().getlookupListingCfmTypRequest(0, 20, ""), object : ApiAlertFragmentListener<Array<ListingCfmTypDao.Response>>(this@CountCompareListingFragment, getTagApi().orEmpty()) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<ListingCfmTypDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mActivity?.let {
                    dismissLoadingProgress(it, childFragmentManager)
                }

                // When data is null, no items are added, but the filter adapter is still refreshed
                // and onNext still runs.
                data?.let {
                    // confirm type "O" is not offered as a filter option
                    val newItem: MutableCollection<ListingCfmTypDao.Response> = ArrayList()
                    for (cfmTyp in it) {
                        if (cfmTyp.cfmTyp != "O") {
                            newItem.add(cfmTyp)
                        }
                    }

                    // Each kept type becomes a hidden filter item whose value is its confirm-type
                    // code, tagged TAG_STATUS. Nothing is added when filter or its items list is
                    // null, and the code is left out when values is null.
                    newItem.forEach { cfmTyp ->
                        (filter?.items)?.let {
                            FilterModel.Item().apply {
                                id = null
                                text = cfmTyp.cfmTypXShow
                                values?.add(cfmTyp.cfmTyp.orEmpty())
                                isVisibility = false
                                tag = RequestApiModel.newInstance().TAG_STATUS
                            }.let { item ->
                                it.add(item)
                            }
                        }
                    }
                }

                setOrNotifyFilterAdapter()
                onNext.invoke()
            }
        })
    }

    /**
     * When canClick is true, the row opens a bottom sheet that receives the row as JSON. Otherwise
     * the row's cfmTyp picks the path. REVISE and NEW load the command group, then the document
     * lookup, then pop the stack. Any other type opens the summary fragment with a request code
     * that onActivityResult checks.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> {
        return CountCompareListingAdapter(listingUspTCount).apply {
            setOnItemClickListener { _: View, data: UspTCount, canClick: Boolean ->
                uspTCount = data
                if (canClick) {
                    CountCompareListingBottomSheetFragment.newInstance(gsonCreate().toJson(data)).apply {
                        show(this@CountCompareListingFragment.childFragmentManager, CountCompareModel.newInstance().TAG_BOTTOM_SHEET_LISTING)
                    }
                } else {
                    when (data.cfmTyp) {
                        Status.Type.REVISE.no -> {
                            getCmdGroup(data) {
                                retrieveDataDocument {
                                    popStackFragment(-1, null, true)
                                }
                            }
                        }
                        Status.Type.NEW.no -> {
                            getCmdGroup(data) {
                                retrieveDataDocument {
                                    popStackFragment(-1, null, true)
                                }
                            }
                        }
                        else -> {
                            getCmdGroup(data) {
                                retrieveDataDocument {
                                    addFragment(mActivity as AppCompatActivity, R.id.container, this@CountCompareListingFragment, CountCompareSummaryFragment.newInstance(), "CountCompareSummaryFragment", CountCompareModel.newInstance().REQUEST_CODE_COUNT_COMPARE_SUMMARY)
                                }
                            }
                        }
                    }
                }
            }

            // Remembers the row, then opens the print-type sheet with the row's countId and the
            // module id.
            setOnItemPrintClickListener { _, data ->
                uspTCount = data
                TypePrintBottomSheetFragment.newInstance(data.countId, Module.COUNTCOMPARE.id).apply {
                    show(this@CountCompareListingFragment.childFragmentManager, RequestApiModel.newInstance().TAG_API_PRINT_BOTTOM_SHEET)
                }
            }
        }
    }

    override fun getTagApi(): String {
        return RequestApiModel.newInstance().TAG_API_LISTING
    }

    /**
     * Hands the current list to the existing adapter instead of building a new one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? CountCompareListingAdapter)?.data = listingUspTCount
    }

    override fun showHideViewEmpty(): Boolean {
        return listingUspTCount == null || (listingUspTCount?.isEmpty() ?: true)
    }

    /**
     * Pops the stack when processing is complete or when the shared model already holds a count
     * detail with a countId. Otherwise it returns false.
     */
    override fun onBackPressed(): Boolean {
        return if (processOrderComplete || (CountCompareModel.newInstance().tCountDet?.firstOrNull()?.countId != null)) {
            popStackFragment(-1, null, true)
        } else {
            false
        }
    }

    /**
     * The branches are tested in order and only the first match runs. Because both summary
     * branches come before the RESULT_FINISH_ALL branch, a summary result decided by cfmType wins
     * even if its resultCode is RESULT_FINISH_ALL. The cfmType comparisons ignore case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == CountCompareModel.newInstance().REQUEST_CODE_COUNT_COMPARE_SUMMARY && (CountCompareModel.newInstance().cfmType.equals(Status.Type.NEW.no, true) || CountCompareModel.newInstance().cfmType.equals(Status.Type.REVISE.no, true)) -> {
                popStackFragment(-1, null, true)
            }
            requestCode == CountCompareModel.newInstance().REQUEST_CODE_COUNT_COMPARE_SUMMARY && (CountCompareModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no, true) || CountCompareModel.newInstance().cfmType.equals(Status.Type.CANCEL.no, true)) -> {
                CountCompareModel.newInstance().clearModel(mActivity as Context)
                // This call passes no row, so the request carries a null countId and cfmTyp.
                // getCmdGroup shows the progress, and it is dismissed here because
                // retrieveDataDocument does not follow on this path.
                getCmdGroup {
                    mActivity?.let {
                        dismissLoadingProgress(it, childFragmentManager)
                    }
                    processOrderComplete = true
                }
            }
            resultCode == XActivity.RESULT_FINISH_ALL -> {
                CountCompareModel.newInstance().clearModel(mActivity as Context)
                getCmdGroup {
                    mActivity?.let {
                        dismissLoadingProgress(it, childFragmentManager)
                    }
                    processOrderComplete = true
                }
            }
        }
    }

    /**
     * A RESULT_FINISH_ALL result returns forceFinish directly and skips the base implementation.
     */
    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        if (resultCode == XActivity.RESULT_FINISH_ALL) {
            return forceFinish
        }
        return super.popStackFragment(resultCode, data, forceFinish)
    }

    @SuppressLint("CheckResult")
    private fun getCmdGroup(uspTCount: UspTCount? = null, onNext: () -> Unit) {
        (activity as Activity).run {
            showLoadingProgress(this, childFragmentManager)
        }

        CountCompareApi(uspTCount?.countId).cmdGrp3(mActivity as Context, RequestApiModel.newInstance().getCmdGrpRequest(CountCompareModel.newInstance().cmdGrp3, uspTCount?.cfmTyp), object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this@CountCompareListingFragment, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
            override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Dao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                CountCompareModel.newInstance().notifyCountCompareDataSetChange(data)
                onNext.invoke()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun retrieveDataDocument(onNext: () -> Unit) {
        CountCompareApi().X12101VLookupAllCount(mActivity as Context, RequestApiModel.newInstance().getX12101VLookupAllCountModelRequest(CountCompareModel.newInstance().lookupTCountCountRefIdModel), object : ApiAlertFragmentListener<X12101VLookupAllCountDao.Response>(this@CountCompareListingFragment, RequestApiModel.newInstance().TAG_API_LOOK_UP_ALL_DOCUMENT) {
            override fun alertSuccess(oResponse: ServiceResponse, data: X12101VLookupAllCountDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                CountCompareModel.newInstance().mVLookupAllCount = data?.vLookupAllCountResponse
                onNext.invoke()
                dismissLoadingProgress(mActivity as Activity, childFragmentManager)
            }
        })

    }

    /**
     * Reacts only to alerts from the command-group call. In the session case it copies the alert's
     * controlSessionRequest into the model's cmdGrp3, then repeats the command-group and document
     * loads for the remembered row and pops the stack.
     */
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        if (tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
            onAlertCase(responseAlert, object : AlertCaseListener {
                override fun onSession() {
                    CountCompareModel.newInstance().cmdGrp3?.controlSessionRequest = cmdGrp3?.controlSessionRequest
                    getCmdGroup(uspTCount) {
                        retrieveDataDocument {
                            popStackFragment(-1, null, true)
                        }
                    }
                }
            })
        }
    }

    /**
     * The keys must match those written in saveInstanceState. If a value fails to parse, the
     * exception is caught and the field is set to null.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        CountCompareModel.newInstance().onRestoreInstanceState(savedInstanceState)

        processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")
        uspTCount = try {
            val data = savedInstanceState.getString("UspTCount")
            gsonCreate().fromJson(data, UspTCount::class.java)
        } catch (e: Exception) {
            null
        }

        listingUspTCount = try {
            val data = savedInstanceState.getString("listingUspTCount")
            // Uses a TypeToken so that Gson rebuilds an ArrayList of UspTCount rather than a list
            // of untyped maps.
            GsonBuilder().create().fromJson(data, object : TypeToken<ArrayList<UspTCount>?>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Does nothing when the bundle is null, apart from the calls to super and the model.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        CountCompareModel.newInstance().onSaveInstanceState(savedInstanceState)

        savedInstanceState?.putBoolean("processOrderComplete", processOrderComplete)
        savedInstanceState?.putString("UspTCount", gsonCreate().toJson(uspTCount))
        savedInstanceState?.putString("listingUspTCount", gsonCreate().toJson(listingUspTCount))
    }

    /**
     * Both bottom-sheet callbacks simply reload the listing. onGotoReceive does not use pointId.
     */
    override fun onRefresh(dialog: CountCompareListingBottomSheetFragment?) {
        onPost(null, null)
    }

    override fun onGotoReceive(dialog: CountCompareListingBottomSheetFragment?, pointId: Int) {
        onPost(null, null)
    }

    override fun onReceiveListingFilterCloseClick() {
        super.onReceiveListingFilterCloseClick()
        drawerClose()
    }

    override fun onReceiveListingFilterClearClick() {
        super.onReceiveListingFilterClearClick()
    }

    /**
     * Stores the chosen filter, refreshes the filter list, runs the search and then closes the
     * drawer.
     */
    override fun onReceiveListingFilterSearchClick(filter: FilterModel?) {
        super.onReceiveListingFilterSearchClick(filter)
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

}
