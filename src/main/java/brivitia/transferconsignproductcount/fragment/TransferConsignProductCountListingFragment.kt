/*
 * Shows a paged, filterable list of consign transfer product count orders and sends each tapped
 * order on by its confirm type. On start it loads confirm types into the filter as hidden status
 * items and only then posts the first listing request. Listing results are stored in
 * mListingUspTTrnfOrdCount, which getAdapter, notifyAdapter and showHideViewEmpty all read. Before
 * leaving the list, getCmdGroup loads an order's command group into the shared
 * TransferConsignProductCountModel. onActivityResult handles the summary screen's return, and
 * state is saved to the bundle as Gson JSON.
 */
package brivitia.transferconsignproductcount.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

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
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.adapter.TransferConsignProductCountListingAdapter
import brivitia.transferconsignproductcount.bottomsheet.TransferProductCountListingBottomSheetFragment
import brivitia.transferconsignproductcount.filter.TransferProductCountFilterFragment
import brivitia.transferconsignproductcount.filter.TransferProductCountFilterFragmentListener
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferconsignproductcountapi.Module
import brivitia.transferconsignproductcountapi.api.TransferConsignProductCountApi
import brivitia.transferconsignproductcountapi.dao.CmdGrp3Dao
import brivitia.transferconsignproductcountapi.dao.ListingCfmTypDao
import brivitia.transferconsignproductcountapi.dao.ListingDao
import brivitia.transferconsignproductcountapi.model.RequestApiModel

/**
 * Acts as the listener for both the receive bottom sheet and the filter drawer, so their callbacks
 * below come back to this list.
 */
class TransferConsignProductCountListingFragment : BaseLookupFragmentX(), TransferProductCountListingBottomSheetFragment.OnCommitClickListener, TransferProductCountFilterFragmentListener {
    companion object {
        var fragment: TransferConsignProductCountListingFragment? = null
        /**
         * Returns the instance cached in fragment and creates one only while it is null;
         * destroyFragment resets it, so the next call builds a new fragment.
         */
        fun newInstance(): TransferConsignProductCountListingFragment {
            if (fragment == null) {
                fragment = TransferConsignProductCountListingFragment()
            }
            return fragment as TransferConsignProductCountListingFragment
        }
    }

    /**
     * Loads the command group for point, which is an order id or null, and shows progress while it
     * runs. On success it writes the response into the shared model before running onNext. Errors
     * go through the listener tagged TAG_API_CMD_GRP_3, which
     * onApiAlertDialogAlertConfirmRightClick matches to retry.
     */
    fun getCmdGroup(point: Int? = null, onNext: () -> Unit) {
        showLoadingProgress(activity, childFragmentManager)
        activity?.let {
            TransferConsignProductCountApi(point).cmdGrp3(it
                , RequestApiModel.newInstance().getCmdGrp3Request(TransferConsignProductCountModel.newInstance().cmdGrp3)
                , object : ApiAlertFragmentListener<CmdGrp3Dao.Response>(this@TransferConsignProductCountListingFragment, RequestApiModel.newInstance().TAG_API_CMD_GRP_3) {
                    override fun alertSuccess(oResponse: ServiceResponse, response: CmdGrp3Dao.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                        // The model must be updated before onNext runs, because the continuations
                        // close the screen or open the summary, and both depend on the newly
                        // loaded command group.
                        TransferConsignProductCountModel.newInstance().notifyTransferProductCountModelDataSetChange(response)
                        dismissLoadingProgress(activity, childFragmentManager)
                        onNext()
                    }
                })
        }
    }

    /**
     * Fetches the confirm type lookup and turns the results into filter items, then runs onNext.
     * initial() depends on this so the first listing request already carries the status items.
     */
    private fun setStartConfirmType(onNext: () -> Unit) {
        showLoadingProgress(mActivity, childFragmentManager)
        TransferConsignProductCountApi().lookupListingCfmTyp(mActivity
            , RequestApiModel.newInstance().getlookupListingCfmTypRequest(0, 20, "")
            , object : ApiAlertActivityListener<Array<ListingCfmTypDao.Response>>(mActivity, getTagApi()) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<ListingCfmTypDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    dismissLoadingProgress(mActivity, childFragmentManager)
                    // Every confirm type except "O" becomes a hidden status item of the filter
                    data?.filter { it.cfmTyp != "O" }?.forEach { response ->
                        filter?.items?.add(FilterModel.Item().apply {
                            id = null
                            text = response.cfmTypXShow
                            // If the item's values list is null, the safe call skips the add and
                            // the item holds no confirm type value.
                            values?.add(response.cfmTyp.orEmpty())
                            isVisibility = false
                            tag = RequestApiModel.newInstance().TAG_STATUS
                        })
                    }
                    // Refreshes the filter adapter once, after every status item is added, and
                    // only then continues.
                    setOrNotifyFilterAdapter()
                    onNext()
                }
            })
    }

    /**
     * Holds the rows of the latest listing response. Each onPost replaces the list rather than
     * appending to it.
     */
    var mListingUspTTrnfOrdCount: ArrayList<ListingDao.Response.UspTConsTrnfOrdCount>? = null
    /**
     * The order last tapped. Its id is reused when a session alert retries the command group
     * request.
     */
    var mUspTConsTrnfOrdCount: ListingDao.Response.UspTConsTrnfOrdCount? = null
    /**
     * Becomes true after a confirm, cancel or finish-all result has reloaded the command group. It
     * lets onBackPressed go through popStackFragment even when the model holds no order id.
     */
    var processOrderComplete = false

    override fun destroyFragment() {
        fragment = null
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        // The adapter is built once from the current list, and later data changes reach it through
        // notifyAdapter.
        val adapter = TransferConsignProductCountListingAdapter(mListingUspTTrnfOrdCount)
        adapter.setOnItemClickListener { _, item, receive ->
            mUspTConsTrnfOrdCount = item
            // A receive tap opens the bottom sheet with the order serialized to JSON and loads no
            // command group.
            if (receive) {
                TransferProductCountListingBottomSheetFragment.newInstance(gsonCreate().toJson(item)).show(childFragmentManager, TransferConsignProductCountModel.newInstance().TAG_BOTTOM_SHEET_RECEIVE_LISTING)
                return@setOnItemClickListener
            }
            // NEW and REVISE orders load their command group and then close the whole stack. Any
            // other confirm type opens the summary under a request code that onActivityResult
            // checks.
            when (item.cfmTyp) {
                Status.Type.REVISE.no -> getCmdGroup(item.consTrnfOrdCountId) {
                    popStackFragment(-1, forceFinish = true)
                }
                Status.Type.NEW.no -> getCmdGroup(item.consTrnfOrdCountId) {
                    popStackFragment(-1, forceFinish = true)
                }
                else -> getCmdGroup(item.consTrnfOrdCountId) {
                    mActivity.addFragment(
                            R.id.container, this, TransferConsignProductCountSummaryFragment.newInstance(),
                            "TransferConsignProductCountSummaryFragment",
                            TransferConsignProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SUMMARY
                    )
                }
            }
        }
        adapter.setOnItemPrintClickListener { _, item ->
            TypePrintBottomSheetFragment.newInstance(item.consTrnfOrdCountId, Module.TRANSFER_CONSIGN_PRODUCT_COUNT.id).show(childFragmentManager, RequestApiModel.newInstance().TAG_API_PRINT_BOTTOM_SHEET)
        }
        return adapter
    }

    /**
     * The filter drawer, whose search and close callbacks are handled by the
     * onReceiveListingFilter methods below.
     */
    override val drawerFragment: Fragment? get() = TransferProductCountFilterFragment.newInstance()

    override fun getTagApi(): String = RequestApiModel.newInstance().TAG_API_LISTING

    override fun getTitleToolbar(): String = getString(R.string.transferConsignProductCount)

    /**
     * The filter menu and the first listing request wait until the confirm types are loaded.
     */
    override fun initial() {
        super.initial()
        setStartConfirmType {
            showMenuItemFilter = true
            onPost()
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Only swaps the data on this screen's own adapter type and ignores any other adapter.
        if (adapter is TransferConsignProductCountListingAdapter) adapter.data = mListingUspTTrnfOrdCount
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the summary returns, the model's confirm type picks the path, compared without
        // case. NEW or REVISE closes the stack. CONFIRM or CANCEL clears the model, reloads a
        // command group with no order id and marks the order complete. Any other request that
        // returns RESULT_FINISH_ALL takes that same reset path.
        if (requestCode == TransferConsignProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SUMMARY && (TransferConsignProductCountModel.newInstance().getCfmType().equals(Status.Type.NEW.no, true) || TransferConsignProductCountModel.newInstance().getCfmType().equals(Status.Type.REVISE.no, true))) {
            popStackFragment(-1, forceFinish = true)
        } else if (requestCode == TransferConsignProductCountModel.newInstance().REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SUMMARY && (TransferConsignProductCountModel.newInstance().getCfmType().equals(Status.Type.CONFIRM.no, true) || TransferConsignProductCountModel.newInstance().getCfmType().equals(Status.Type.CANCEL.no, true))) {
            TransferConsignProductCountModel.newInstance().clearModel(mActivity)
            getCmdGroup {
                processOrderComplete = true
            }
        } else if (resultCode == XActivity.RESULT_FINISH_ALL) {
            TransferConsignProductCountModel.newInstance().clearModel(mActivity)
            getCmdGroup {
                processOrderComplete = true
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        // After a session alert on the command group call, the new session request is copied into
        // the model. The call then retries for the last tapped order and closes the stack on
        // success.
        if (tag == RequestApiModel.newInstance().TAG_API_CMD_GRP_3) responseAlert.onAlertCase(object : AlertCaseListener {
            override fun onSession() {
                TransferConsignProductCountModel.newInstance().cmdGrp3?.controlSessionRequest = cmdGrp3?.controlSessionRequest
                getCmdGroup(mUspTConsTrnfOrdCount?.consTrnfOrdCountId) { popStackFragment(-1, forceFinish = true) }
            }
        })
    }

    override fun onBackPressed(): Boolean {
        // Returns false, so the back press is not consumed, while no order is complete and the
        // model has no loaded order id. Otherwise it closes with forceFinish.
        if (!processOrderComplete && TransferConsignProductCountModel.newInstance().cmdGrp3?.tConsTrnfOrdCount?.consTrnfOrdCountId == null) return false
        return popStackFragment(-1, forceFinish = true)
    }

    /**
     * Both bottom sheet callbacks reload the list with default paging arguments.
     */
    override fun onGotoReceive(dialog: TransferProductCountListingBottomSheetFragment, pointId: Int) {
        onPost()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request is built from the current filter, paging, search text and the load flags
        // passed in. The refresh spinner is shown only while more pages may remain.
        val request = RequestApiModel.newInstance().getListingRequest(filter, paging, searchText, isScrollLoad, isError)
        if (!paging.isLastPage) setSwipeRefresh(true)
        TransferConsignProductCountApi().listing(mActivity, request, object : ApiAlertActivityListener<ListingDao.Response>(mActivity, getTagApi()) {
            override fun alertSuccess(oResponse: ServiceResponse, response: ListingDao.Response?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
                mListingUspTTrnfOrdCount = response?.uspTConsTrnfOrdCount
                // A short page ends paging: with a page size of 20, 13 rows set isLastPage to
                // true, while 20 rows leave it false. A null response counts as 0 rows.
                paging.isLastPage = paging.currentPageSize > (mListingUspTTrnfOrdCount?.size ?: 0)
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override fun onReceiveListingFilterCloseClick() {
        super.onReceiveListingFilterCloseClick()
        drawerClose()
    }

    override fun onReceiveListingFilterClearClick() {
        super.onReceiveListingFilterClearClick()
    }

    /**
     * Keeps the submitted filter, redraws the filter list, runs the search and closes the drawer.
     */
    override fun onReceiveListingFilterSearchClick(filter: FilterModel?) {
        super.onReceiveListingFilterSearchClick(filter)
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onRefresh(dialog: TransferProductCountListingBottomSheetFragment) {
        onPost()
    }

    override fun popStackFragment(resultCode: Int, data: Intent?, forceFinish: Boolean): Boolean {
        // RESULT_FINISH_ALL skips the base pop and just returns forceFinish. Every other result
        // code takes the base behaviour.
        if (resultCode != XActivity.RESULT_FINISH_ALL) return super.popStackFragment(resultCode, data, forceFinish)
        return forceFinish
    }

    /**
     * Restores the shared model first and then this screen's fields. The bundle keys must match
     * the ones written in saveInstanceState. A missing or unparsable JSON string leaves the field
     * null instead of throwing.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        TransferConsignProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
        processOrderComplete = savedInstanceState.getBoolean("processOrderComplete")
        mUspTConsTrnfOrdCount = try {
            gsonCreate().fromJson(savedInstanceState.getString("mUspTConsTrnfOrdCount"), ListingDao.Response.UspTConsTrnfOrdCount::class.java)
        } catch (e: Exception) {
            null
        }
        mListingUspTTrnfOrdCount = try {
            GsonBuilder().create().fromJson(savedInstanceState.getString("mListingUspTTrnfOrdCount"), object : TypeToken<ArrayList<ListingDao.Response.UspTConsTrnfOrdCount>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        TransferConsignProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.putBoolean("processOrderComplete", processOrderComplete)
        // Both the tapped order and the current list are stored as JSON strings, and a null field
        // is written as well.
        savedInstanceState?.putString("mUspTConsTrnfOrdCount", gsonCreate().toJson(mUspTConsTrnfOrdCount))
        savedInstanceState?.putString("mListingUspTTrnfOrdCount", gsonCreate().toJson(mListingUspTTrnfOrdCount))
    }

    /**
     * The empty view appears when the list is null or has no rows.
     */
    override fun showHideViewEmpty(): Boolean = mListingUspTTrnfOrdCount.isNullOrEmpty()

}
