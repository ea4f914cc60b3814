/*
 * A lookup screen that fetches one of four pick-lists (from consign group barcode, to consign
 * group barcode, to consign customer or to department), chosen by lookUpType, shows it in the
 * matching RecyclerView adapter, and writes the tapped item onto the shared
 * TransferConsignProductCountModel before popping itself with RESULT_OK. initial starts onPost,
 * which sends control to one of four fetch methods. Each fetch builds its request from the model's
 * other selections, stores the returned page, updates paging and then calls setOrNotifyAdapter.
 * lookUpType must be read from the arguments before any of this runs, because every branch keys on
 * it. The four lists and the model are kept across recreation as JSON in the saved-state Bundle.
 */
package brivitia.transferconsignproductcount.fragment

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupFragmentX
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.transferconsignproductcount.adapter.LookupFromConsGpBarIdAdapter
import brivitia.transferconsignproductcount.adapter.LookupToConsCusIdAdapter
import brivitia.transferconsignproductcount.adapter.LookupToConsGpBarIdAdapter
import brivitia.transferconsignproductcount.adapter.LookupToDepIdAdapter
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferconsignproductcountapi.api.TransferConsignProductCountApi
import brivitia.transferconsignproductcountapi.dao.FromConsGpBarIdDao
import brivitia.transferconsignproductcountapi.dao.ToConsCusIdDao
import brivitia.transferconsignproductcountapi.dao.ToConsGpBarIdDao
import brivitia.transferconsignproductcountapi.dao.ToDepIdDao
import brivitia.transferconsignproductcountapi.model.RequestApiModel

class TransferConsignProductCountLookupFragment : BaseLookupFragmentX() {

    companion object {
        /**
         * Holds one shared instance. newInstance reuses it while it is non-null, and
         * destroyFragment clears it.
         */
        var fragment: TransferConsignProductCountLookupFragment? = null
        fun newInstance(menu: String?, lookUpType: Int?): TransferConsignProductCountLookupFragment {
            if (fragment == null) {
                fragment = TransferConsignProductCountLookupFragment()
            }
            // A fresh Bundle is set on every call, so a reused instance still takes the new menu
            // and type. A null lookUpType is stored as 0, which selects the from consign group
            // barcode lookup.
            fragment?.arguments = Bundle()
            fragment?.arguments?.apply {
                putString("menu", menu)
                putInt("lookUpType", lookUpType ?: 0)
            }
            return fragment as TransferConsignProductCountLookupFragment
        }
    }

    var menu: String? = null
    // 0: from cons GP bar id, 1: to cons GP bar id, 2: to cons customer id, otherwise: to department id
    var lookUpType: Int = 0
    /**
     * The four lists are nullable because a failed restore or a null response sets them to null.
     * Every reader therefore uses isNullOrEmpty or a size fallback.
     */
    var mLookupFromConsGpBarId: ArrayList<FromConsGpBarIdDao.Response?>? = arrayListOf()
    var mLookupToConsGpBarId: ArrayList<ToConsGpBarIdDao.Response>? = arrayListOf()
    var mLookupToConsCusId: ArrayList<ToConsCusIdDao.Response?>? = arrayListOf()
    var mLookupToDepId: ArrayList<ToDepIdDao.Response>? = arrayListOf()

    override fun getArgument() {
        menu = arguments?.getString("menu")
        // The elvis covers missing arguments. getInt itself gives 0 for an absent key.
        lookUpType = arguments?.getInt("lookUpType") ?: 0
    }

    override fun getTitleToolbar(): String? {return menu }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        // Restores the shared model from the same Bundle, so selections made in earlier lookups
        // are there again when this lookup builds its next request.
        TransferConsignProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
        menu = savedInstanceState.getString("menu")
        lookUpType = savedInstanceState.getInt("lookUpType")

        val jsonFromConsGpBarId = savedInstanceState.getString("mLookupFromConsGpBarId")
        val typeFromConsGpBarId = object : TypeToken<ArrayList<FromConsGpBarIdDao.Response>>() {}.type
        // A missing key or malformed JSON leaves the list null instead of throwing, and
        // showHideViewEmpty then treats it as empty.
        mLookupFromConsGpBarId = try { GsonBuilder().create().fromJson(jsonFromConsGpBarId, typeFromConsGpBarId) } catch (ex: Exception) { null }

        val jsonToConsGpBarId = savedInstanceState.getString("mLookupToConsGpBarId")
        val typeToConsGpBarId = object : TypeToken<ArrayList<ToConsGpBarIdDao.Response>>() {}.type
        mLookupToConsGpBarId = try { GsonBuilder().create().fromJson(jsonToConsGpBarId, typeToConsGpBarId) } catch (ex: Exception) { null }

        val jsonToConsCusId = savedInstanceState.getString("mLookupToConsCusId")
        val typeToConsCusId = object : TypeToken<ArrayList<ToConsCusIdDao.Response>>() {}.type
        mLookupToConsCusId = try { GsonBuilder().create().fromJson(jsonToConsCusId, typeToConsCusId) } catch (ex: Exception) { null }

        val jsonToDepId = savedInstanceState.getString("mLookupToDepId")
        val typeToDepId = object : TypeToken<ArrayList<ToDepIdDao.Response>>() {}.type
        mLookupToDepId = try { GsonBuilder().create().fromJson(jsonToDepId, typeToDepId) } catch (ex: Exception) { null }
    }

    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        // The model writes its own state into this same Bundle, which is what restoreInstanceState
        // reads back.
        TransferConsignProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.run { putString("menu", menu) }
        savedInstanceState?.run { putInt("lookUpType", lookUpType) }

        savedInstanceState?.run {
            // A null list is written as the JSON text null, which reads back as a null list on
            // restore.
            val json = gsonCreate().toJson(mLookupFromConsGpBarId)
            putString("mLookupFromConsGpBarId", json)
        }
        savedInstanceState?.run {
            val json = gsonCreate().toJson(mLookupToConsGpBarId)
            putString("mLookupToConsGpBarId", json)
        }
        savedInstanceState?.run {
            val json = gsonCreate().toJson(mLookupToConsCusId)
            putString("mLookupToConsCusId", json)
        }
        savedInstanceState?.run {
            val json = gsonCreate().toJson(mLookupToDepId)
            putString("mLookupToDepId", json)
        }

    }

    /**
     * Clearing the companion reference makes the next newInstance create a new fragment instead of
     * reusing this one.
     */
    override fun destroyFragment() { fragment = null }

    override fun initial() {
        super.initial()
        // Starts the first load as soon as the base setup has finished.
        onPost()
    }

    /**
     * A true result means the empty view is shown. For example, lookUpType 2 with a null
     * mLookupToConsCusId gives true.
     */
    override fun showHideViewEmpty(): Boolean {
        return when (lookUpType) {
            0 -> mLookupFromConsGpBarId.isNullOrEmpty()
            1 -> mLookupToConsGpBarId.isNullOrEmpty()
            2 -> mLookupToConsCusId.isNullOrEmpty()
            else -> mLookupToDepId.isNullOrEmpty()
        }
    }

    /**
     * Matches on the adapter's class rather than lookUpType, and hands over the current list,
     * because each successful load replaces the field with a new list object.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is LookupFromConsGpBarIdAdapter) adapter.apply { item = mLookupFromConsGpBarId }
        else if (adapter is LookupToConsGpBarIdAdapter) adapter.apply { setItem(mLookupToConsGpBarId) }
        else if (adapter is LookupToConsCusIdAdapter) adapter.apply { item = mLookupToConsCusId }
        else if (adapter is LookupToDepIdAdapter) adapter.apply { setItem(mLookupToDepId) }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return when (lookUpType) {
            // Each listener stores the tapped response in the model field that matches this lookup
            // type, then pops with RESULT_OK so the caller can read the choice from the model.
            0 -> LookupFromConsGpBarIdAdapter(mLookupFromConsGpBarId).apply {
                setOnItemClickListener { _, response ->
                    TransferConsignProductCountModel.newInstance().fromConsGpBarId = response
                    popStackFragment(Activity.RESULT_OK)
                }
            }
            1 -> LookupToConsGpBarIdAdapter(mLookupToConsGpBarId).apply {
                setOnItemClickListener { _, response ->
                    TransferConsignProductCountModel.newInstance().toConsGpBarId = response
                    popStackFragment(Activity.RESULT_OK)
                }
            }
            2 -> LookupToConsCusIdAdapter(mLookupToConsCusId).apply {
                setOnItemClickListener { _, response ->
                    TransferConsignProductCountModel.newInstance().toConsCusId = response
                    popStackFragment(Activity.RESULT_OK)
                }
            }
            else -> LookupToDepIdAdapter(mLookupToDepId).apply {
                setOnItemClickListener { _, response ->
                    TransferConsignProductCountModel.newInstance().toDepId = response
                    popStackFragment(Activity.RESULT_OK)
                }
            }
        }
    }


    /**
     * The tag is passed to each ApiAlertFragmentListener so the response can be tied to the lookup
     * that made it.
     */
    override fun getTagApi(): String {
        return when (lookUpType) {
            0 -> RequestApiModel.newInstance().TAG_API_LOOKUP_FROM_CONS_GP_BAR_ID
            1 -> RequestApiModel.newInstance().TAG_API_LOOKUP_TO_CONS_GP_BAR_ID
            2 -> RequestApiModel.newInstance().TAG_API_LOOKUP_TO_CONS_CUS_ID
            else -> RequestApiModel.newInstance().TAG_API_LOOKUP_TO_DEP_ID
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The swipe-refresh indicator is turned on only while more pages remain.
        if (paging.isLastPage.not()) setSwipeRefresh(true)
        when (lookUpType) {
            // Every branch passes setOrNotifyAdapter as onNext, so the list is shown only after
            // alertSuccess has stored the new data.
            0 -> getLookupFromConsGpBarId(isScrollLoad, isError) {
                setOrNotifyAdapter()
            }
            1 -> getLookupToConsGpBarId(isScrollLoad, isError) {
                setOrNotifyAdapter()
            }
            2 -> getLookupToConsCusId(isScrollLoad, isError) {
                setOrNotifyAdapter()
            }
            else -> getLookupToDepId(isScrollLoad, isError) {
                setOrNotifyAdapter()
            }
        }
    }

    private fun getLookupFromConsGpBarId( isScrollLoad: Boolean? = null, isError: Boolean? = false, onNext: () -> Unit) {
        // The progress dialog is shown before the call, and in the code here it is dismissed only
        // in alertSuccess.
        mActivity.showLoadingProgress(childFragmentManager)
        // getLookupRequest produces JSON that is parsed into the typed request. The from consign
        // group barcode slot is null because that is the value being chosen, while the other
        // current selections, searchText and paging go along with it.
        TransferConsignProductCountApi().lookupFromConsGpBarId(mActivity,
            RequestApiModel.newInstance().getLookupRequest(
                TransferConsignProductCountModel.newInstance().cmdGrp3,
                TransferConsignProductCountModel.newInstance().consTrnfTypIdx, null, TransferConsignProductCountModel.newInstance().toConsGpBarId, TransferConsignProductCountModel.newInstance().toConsCusId, TransferConsignProductCountModel.newInstance().toDepId,
                searchText, null,
                isScrollLoad, paging, isError
            ).let { json ->
                val parsed: Any? = try { gsonCreate().fromJson(json, FromConsGpBarIdDao.Request::class.java) } catch (ex: Exception) { null }
                // If parsing fails, or gives some other type, a default Request is sent instead.
                parsed as? FromConsGpBarIdDao.Request ?: FromConsGpBarIdDao.Request()
            },
            object : ApiAlertFragmentListener<Array<FromConsGpBarIdDao.Response>>(this, getTagApi()) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<FromConsGpBarIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    // Replaces the whole list with the returned page rather than adding to it. A
                    // null data array leaves the list null.
                    mLookupFromConsGpBarId = data?.toCollection(arrayListOf())
                    // Marks the last page when fewer items than the page size came back. For
                    // example, a page size of 20 with 12 items gives true, and 20 items gives
                    // false, so another page may still be asked for.
                    paging.isLastPage = paging.currentPageSize > (mLookupFromConsGpBarId?.size ?: 0)
                    // scrollLoad is reset before onNext so that a later scroll can start the next
                    // load.
                    paging.scrollLoad = false
                    onNext.invoke()
                }
            })
    }
    /**
     * Follows the same flow as getLookupFromConsGpBarId, but for the to consign group barcode
     * list.
     */
    private fun getLookupToConsGpBarId( isScrollLoad: Boolean? = null, isError: Boolean? = false, onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        // Here the toConsGpBarId slot is null and fromConsGpBarId is sent instead.
        TransferConsignProductCountApi().lookupToConsGpBarId(mActivity,
            RequestApiModel.newInstance().getLookupRequest(
                TransferConsignProductCountModel.newInstance().cmdGrp3,
                TransferConsignProductCountModel.newInstance().consTrnfTypIdx, TransferConsignProductCountModel.newInstance().fromConsGpBarId, null, TransferConsignProductCountModel.newInstance().toConsCusId, TransferConsignProductCountModel.newInstance().toDepId,
                searchText, null,
                isScrollLoad, paging, isError
            ).let { json ->
                val parsed: Any? = try { gsonCreate().fromJson(json, ToConsGpBarIdDao.Request::class.java) } catch (ex: Exception) { null }
                parsed as? ToConsGpBarIdDao.Request ?: ToConsGpBarIdDao.Request()
            },
            object : ApiAlertFragmentListener<Array<ToConsGpBarIdDao.Response>>(this, getTagApi()) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<ToConsGpBarIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    mLookupToConsGpBarId = data?.toCollection(arrayListOf())
                    // Uses the same short-page rule: fewer items than currentPageSize means no
                    // further pages.
                    paging.isLastPage = paging.currentPageSize > (mLookupToConsGpBarId?.size ?: 0)
                    paging.scrollLoad = false
                    onNext.invoke()
                }
            })
    }
    /**
     * Follows the same flow for the to consign customer list.
     */
    private fun getLookupToConsCusId( isScrollLoad: Boolean? = null, isError: Boolean? = false, onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        // Here the toConsCusId slot is null, and both group barcode selections are sent.
        TransferConsignProductCountApi().lookupToConsCusId(mActivity,
            RequestApiModel.newInstance().getLookupRequest(
                TransferConsignProductCountModel.newInstance().cmdGrp3,
                TransferConsignProductCountModel.newInstance().consTrnfTypIdx, TransferConsignProductCountModel.newInstance().fromConsGpBarId, TransferConsignProductCountModel.newInstance().toConsGpBarId, null, TransferConsignProductCountModel.newInstance().toDepId,
                searchText, null,
                isScrollLoad, paging, isError
            ).let { json ->
                val parsed: Any? = try { gsonCreate().fromJson(json, ToConsCusIdDao.Request::class.java) } catch (ex: Exception) { null }
                parsed as? ToConsCusIdDao.Request ?: ToConsCusIdDao.Request()
            },
            object : ApiAlertFragmentListener<Array<ToConsCusIdDao.Response>>(this, getTagApi()) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<ToConsCusIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    mLookupToConsCusId = data?.toCollection(arrayListOf())
                    // A null list counts as size 0, so any positive page size marks it as the last
                    // page.
                    paging.isLastPage = paging.currentPageSize > (mLookupToConsCusId?.size ?: 0)
                    paging.scrollLoad = false
                    onNext.invoke()
                }
            })
    }
    /**
     * Follows the same flow for the to department list.
     */
    private fun getLookupToDepId( isScrollLoad: Boolean? = null, isError: Boolean? = false, onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        // Here the toDepId slot is null, and all three other selections are sent.
        TransferConsignProductCountApi().lookupToDepId(mActivity,
            RequestApiModel.newInstance().getLookupRequest(
                TransferConsignProductCountModel.newInstance().cmdGrp3,
                TransferConsignProductCountModel.newInstance().consTrnfTypIdx, TransferConsignProductCountModel.newInstance().fromConsGpBarId, TransferConsignProductCountModel.newInstance().toConsGpBarId, TransferConsignProductCountModel.newInstance().toConsCusId, null,
                searchText, null,
                isScrollLoad, paging, isError
            ).let { json ->
                val parsed: Any? = try { gsonCreate().fromJson(json, ToDepIdDao.Request::class.java) } catch (ex: Exception) { null }
                parsed as? ToDepIdDao.Request ?: ToDepIdDao.Request()
            },
            object : ApiAlertFragmentListener<Array<ToDepIdDao.Response>>(this, getTagApi()) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<ToDepIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    mLookupToDepId = data?.toCollection(arrayListOf())
                    // Uses the same short-page rule, measured on the department list.
                    paging.isLastPage = paging.currentPageSize > (mLookupToDepId?.size ?: 0)
                    paging.scrollLoad = false
                    onNext.invoke()
                }
            })
    }

}
