/*
 * Shows a paged, filterable list of transfer product count orders and sends a tapped order to its
 * next step. On start, initial loads the confirm types into the filter first, and only then does
 * onPost fetch the listing into mListingUspTTrnfOrdCount for the base class to show. Tapping an
 * order loads its command group into the shared TransferProductCountModel through getCmdGroup,
 * then either pops the stack or opens the summary fragment. onActivityResult, back handling and
 * saved-state restore all read that shared model and processOrderComplete.
 */
package brivitia.transferproductcount.fragment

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
import brivitia.transferproductcount.R
import brivitia.transferproductcount.adapter.TransferProductCountListingAdapter
import brivitia.transferproductcount.bottomsheet.TransferProductCountListingBottomSheetFragment
import brivitia.transferproductcount.filter.TransferProductCountFilterFragment
import brivitia.transferconsignproductcount.filter.TransferProductCountFilterFragmentListener
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.Module
import brivitia.transferproductcountapi.api.TransferProductCountApi
import brivitia.transferproductcountapi.dao.CmdGrp3Dao
import brivitia.transferproductcountapi.dao.ListingCfmTypDao
import brivitia.transferproductcountapi.dao.ListingDao
import brivitia.transferproductcountapi.model.RequestApiModel

/**
 * Also receives the bottom sheet's commit callbacks and the filter drawer's close and search
 * clicks.
 */
class TransferProductCountListingFragment : BaseLookupFragmentX(), TransferProductCountListingBottomSheetFragment.OnCommitClickListener,
        TransferProductCountFilterFragmentListener {

    /**
     * Holds the current page of orders from the last listing call and is null until the first
     * success; getAdapter, notifyAdapter and showHideViewEmpty all read it.
     */
    var mListingUspTTrnfOrdCount: ArrayList<ListingDao.Response.UspTTrnfOrdCount?>? = null
    /**
     * Holds the last tapped order; a session retry reuses its id, and it is kept across saved
     * state as JSON.
     */
    var mUspTTrnfOrdCount: ListingDao.Response.UspTTrnfOrdCount? = null
    /**
     * Becomes true once a command group reload after the summary step succeeds, which lets
     * onBackPressed pop the stack even when the model holds no order id.
     */
    var processOrderComplete: Boolean = false

    companion object {
        /**
         * Cached instance that newInstance hands back until destroyFragment clears it, so repeated
         * calls share the same listing state.
         */
        var fragment: TransferProductCountListingFragment? = null
        fun newInstance() : TransferProductCountListingFragment {
            if (fragment == null) {
                fragment = TransferProductCountListingFragment()
            }
            return fragment as TransferProductCountListingFragment
        }
    }

    /**
     * Requests command group 3 for the order id passed as point, or for no order when point is
     * null. onNext runs only inside alertSuccess, so nothing follows a failed call, and no request
     * is sent when activity is null.
     */
    fun getCmdGroup(point: Int? = null, onNext: () -> Unit) {
        activity.showLoadingProgress(childFragmentManager)
        activity?.let {
            TransferProductCountApi(point).cmdGrp3(it, RequestApiModel.newInstance().getCmdGrp3Request(TransferProductCountModel.newInstance().cmdGrp3),
                    object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                        override fun alertSuccess(oResponse: ServiceResponse, response: CmdGrp3Dao.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                            // The model is updated before onNext runs, so follow-up steps see the
                            // new command group.
                            TransferProductCountModel.newInstance().notifyTransferProductCountModelDataSetChange(response)
                            activity.dismissLoadingProgress(childFragmentManager)
                            onNext.invoke()
                        }
            })
        }
    }

    /**
     * Loads the confirm types with page 0, size 20 and an empty search, then appends them to the
     * filter items. onNext runs only after success, so the listing never starts before the status
     * filters exist.
     */
    private fun setStartConfirmType(onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        TransferProductCountApi().lookupListingCfmTyp(mActivity as Context, RequestApiModel.newInstance().getlookupListingCfmTypRequest(0, 20, ""),
                object : ApiAlertActivityListener<Array<ListingCfmTypDao.Response>>(mActivity as AppCompatActivity, getTagApi()) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<ListingCfmTypDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        mActivity.dismissLoadingProgress(childFragmentManager)
                        // Every confirm type except "O" becomes a hidden status filter item
                        data?.filter { it.cfmTyp != "O" }?.forEach {
                            // Each item carries its cfmTyp code in values and is tagged
                            // TAG_STATUS; id stays null.
                            val item = FilterModel.Item()
                            item.id = null
                            item.text = it.cfmTypXShow
                            item.values?.add(it.cfmTyp.orEmpty())
                            item.isVisibility = false
                            item.tag = RequestApiModel.newInstance().TAG_STATUS
                            filter?.items?.add(item)
                        }
                        // The filter adapter is rebuilt once, after all items are added, rather
                        // than once per item.
                        setOrNotifyFilterAdapter()
                        onNext.invoke()
                    }
                })
    }

    override fun destroyFragment() {
        // Clears the cached instance so the next newInstance builds a fresh fragment.
        fragment = null
    }

    /**
     * Builds a new adapter over the current list and attaches the row-click and print-click
     * handlers.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> = TransferProductCountListingAdapter(mListingUspTTrnfOrdCount).apply {
            setOnItemClickListener { _, data, isBottomSheet ->
                mUspTTrnfOrdCount = data
                if (isBottomSheet) {
                    // The row goes to the sheet as JSON; its callbacks arrive in onGotoReceive and
                    // onRefresh, and both of those only reload the listing.
                    TransferProductCountListingBottomSheetFragment.newInstance(gsonCreate().toJson(data)).show((childFragmentManager), TransferProductCountModel.newInstance().TAG_BOTTOM_SHEET_RECEIVE_LISTING)
                } else {
                    // Orders whose cfmTyp matches REVISE or NEW load their command group and then
                    // pop the stack; the labelled return skips the summary path below.
                    when {
                        data.cfmTyp == Status.Type.REVISE.no -> {
                            getCmdGroup(data.trnfOrdCountId) {
                                popStackFragment(-1, forceFinish = true)
                            }
                            return@setOnItemClickListener
                        }
                        data.cfmTyp == Status.Type.NEW.no -> {
                            getCmdGroup(data.trnfOrdCountId) {
                                popStackFragment(-1, forceFinish = true)
                            }
                            return@setOnItemClickListener
                        }
                    }
                    // Any other confirm type opens the summary with a request code that
                    // onActivityResult checks when it returns.
                    getCmdGroup(data.trnfOrdCountId) {
                        addFragment(
                                mActivity as AppCompatActivity,
                                R.id.container,
                                this@TransferProductCountListingFragment,
                                TransferProductCountSummaryFragment.newInstance(),
                                "TransferProductCountSummaryFragment",
                                TransferProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SUMMARY
                        )
                    }
                }
            }
            // The print sheet gets the order id plus this module's id.
            setOnItemPrintClickListener { _, data ->
                TypePrintBottomSheetFragment.newInstance(data.trnfOrdCountId, Module.TRANSFER_PRODUCT_COUNT.id).show(childFragmentManager, RequestApiModel.newInstance().TAG_API_PRINT_BOTTOM_SHEET)
            }
        }

    override val drawerFragment: Fragment? get() = TransferProductCountFilterFragment.newInstance()

    override fun getTagApi(): String = RequestApiModel.newInstance().TAG_API_LISTING

    override fun getTitleToolbar(): String = getString(R.string.transferProductCount)

    /**
     * The order of steps matters: the filter menu is shown and the first listing is posted only
     * after the confirm types have been added to the filter.
     */
    override fun initial() {
        super.initial()
        setStartConfirmType {
            showMenuItemFilter = true
            onPost()
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TransferProductCountListingAdapter) {
            // Reuses the existing adapter by swapping in the latest list; adapters of any other
            // type are left untouched.
            adapter.data = mListingUspTTrnfOrdCount
        }
    }

    /**
     * Handles three cases. A summary return with NEW or REVISE in the model pops the stack. A
     * summary return with CONFIRM or CANCEL clears the model and reloads. RESULT_FINISH_ALL from
     * any request also clears and reloads. Comparisons ignore case, so a cfmType matching
     * CONFIRM.no in a different case still takes the second branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TransferProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SUMMARY
                && (TransferProductCountModel.newInstance().cfmType.equals(Status.Type.NEW.no, true) || TransferProductCountModel.newInstance().cfmType.equals(Status.Type.REVISE.no, true))
        ) {
            popStackFragment(-1, forceFinish = true)
        } else if (requestCode == TransferProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SUMMARY
                && (TransferProductCountModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no, true) || TransferProductCountModel.newInstance().cfmType.equals(Status.Type.CANCEL.no, true))
        ) {
            TransferProductCountModel.newInstance().clearModel(mActivity as Context)
            // No point is passed, so the command group is fetched without an order id;
            // processOrderComplete flips only after that call succeeds.
            getCmdGroup {
                processOrderComplete = true
            }
        } else if (resultCode == XActivity.RESULT_FINISH_ALL) {
            TransferProductCountModel.newInstance().clearModel(mActivity as Context)
            getCmdGroup {
                processOrderComplete = true
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // Only alerts raised by getCmdGroup are handled here, and only their session case.
        if (tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
            responseAlert.onAlertCase(object : AlertCaseListener {
                override fun onSession() {
                    // Copies the session value from the alert into the model's command group
                    // before retrying; if the model has no cmdGrp3, the copy is skipped but the
                    // retry still runs.
                    TransferProductCountModel.newInstance().cmdGrp3?.controlSessionRequest = cmdGrp3?.controlSessionRequest
                    getCmdGroup(mUspTTrnfOrdCount?.trnfOrdCountId) {
                        popStackFragment(-1, forceFinish = true)
                    }
                }
            })
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns false (not handled) while no order is loaded in the model and no process has
        // completed; otherwise it pops with forceFinish.
        if (!processOrderComplete && TransferProductCountModel.newInstance().cmdGrp3?.tTrnfOrdCount?.trnfOrdCountId == null) {
            return false
        }
        return popStackFragment(-1, forceFinish = true)
    }

    /**
     * pointId is ignored; the listing is simply posted again.
     */
    override fun onGotoReceive(dialog: TransferProductCountListingBottomSheetFragment?, pointId: Int) {
        onPost()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request is built from the current filter, paging and search text, plus the scroll
        // and error flags.
        val request = RequestApiModel.newInstance().getListingRequest(filter, paging, searchText, isScrollLoad, isError)
        if (!paging.isLastPage) {
            setSwipeRefresh(true)
        }
        TransferProductCountApi().listing(mActivity as Context, request,
                object : ApiAlertActivityListener<ListingDao.Response>(mActivity as AppCompatActivity, getTagApi()) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: ListingDao.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        mListingUspTTrnfOrdCount = data?.uspTTrnfOrdCount
                        // A short page marks the end of the list. For example, with
                        // currentPageSize 20 and 12 rows returned, isLastPage becomes true; a null
                        // list counts as 0 rows.
                        paging.isLastPage = (paging.currentPageSize > (mListingUspTTrnfOrdCount?.size ?: 0))
                        paging.scrollLoad = false
                        setOrNotifyAdapter()
                    }
                })
    }

    override fun onRefresh(dialog: TransferProductCountListingBottomSheetFragment?) {
        onPost()
    }

    override fun onReceiveListingFilterCloseClick() {
        super.onReceiveListingFilterCloseClick()
        drawerClose()
    }

    override fun onReceiveListingFilterSearchClick(filter: FilterModel?) {
        super.onReceiveListingFilterSearchClick(filter)
        // The new filter is stored before onSearch, so that search uses it.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    // Result code -99999 skips the pop and only reports forceFinish
    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        return if (resultCode == XActivity.RESULT_FINISH_ALL) {
            forceFinish
        } else {
            super.popStackFragment(resultCode, data, forceFinish)
        }
    }

    /**
     * Restores the shared model first, then this fragment's fields, using the keys that
     * saveInstanceState writes. JSON that fails to parse leaves the field null instead of
     * throwing.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        TransferProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
        savedInstanceState.run {
            processOrderComplete = getBoolean("processOrderComplete")
            val uspTTrnfOrdCountJson = getString("mUspTTrnfOrdCount")
            mUspTTrnfOrdCount = try {
                gsonCreate().fromJson(uspTTrnfOrdCountJson, ListingDao.Response.UspTTrnfOrdCount::class.java)
            } catch (e: Exception) {
                null
            }
            val listingJson = getString("mListingUspTTrnfOrdCount")
            mListingUspTTrnfOrdCount = try {
                // A TypeToken keeps the list's element type, which a plain Class argument cannot
                // carry.
                GsonBuilder().create().fromJson<ArrayList<ListingDao.Response.UspTTrnfOrdCount?>>(listingJson, object : TypeToken<ArrayList<ListingDao.Response.UspTTrnfOrdCount?>>() {}.type)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        // The model is saved even when the Bundle is null; the fragment's own three keys are then
        // skipped.
        TransferProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putBoolean("processOrderComplete", processOrderComplete)
        savedInstanceState?.putString("mUspTTrnfOrdCount", gsonCreate().toJson(mUspTTrnfOrdCount))
        savedInstanceState?.putString("mListingUspTTrnfOrdCount", gsonCreate().toJson(mListingUspTTrnfOrdCount))
    }

    override fun showHideViewEmpty(): Boolean {
        // Returns true both for a null list, before the first load or after a failed restore, and
        // for an empty page.
        return mListingUspTTrnfOrdCount.isNullOrEmpty()
    }

}
