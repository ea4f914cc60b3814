/*
 * Runs a paged lookup list for one of three transfer fields, source warehouse, destination
 * department or destination warehouse, chosen by lookUpType (0, 1 or anything else). onPost picks
 * the matching API call. Each call builds its request from the other two selections already held
 * in TransferProductCountModel plus the search text and paging. The success callback replaces the
 * list and updates paging before the base class sets or refreshes the adapter. Tapping a row
 * writes the picked item back into TransferProductCountModel and pops the fragment, so later
 * lookups are filtered by that choice.
 */
package brivitia.transferproductcount.fragment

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
import brivitia.transferproductcount.adapter.LookupFromWhIdAdapter
import brivitia.transferproductcount.adapter.LookupToDepIdAdapter
import brivitia.transferproductcount.adapter.LookupToWhIdAdapter
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.api.TransferProductCountApi
import brivitia.transferproductcountapi.dao.FromWhIdDao
import brivitia.transferproductcountapi.dao.ToDepIdDao
import brivitia.transferproductcountapi.dao.ToWhIdDao
import brivitia.transferproductcountapi.model.RequestApiModel

class TransferProductCountLookupFragment : BaseLookupFragmentX() {

    /**
     * Holds a single shared instance. It lives until destroyFragment clears it, and each
     * newInstance call reuses it.
     */
    companion object {
        var fragment : TransferProductCountLookupFragment? = null
        fun newInstance(menu: String?, lookUpType: Int?) : TransferProductCountLookupFragment {
            // A reused instance gets a fresh Bundle, so the menu and type from an earlier call do
            // not carry over.
            fragment = if (fragment == null){ TransferProductCountLookupFragment() } else { fragment }
            fragment?.arguments = Bundle()
            fragment?.arguments?.apply {
                putString("menu", menu)
                // A null type is stored as 0, which selects the source warehouse lookup everywhere
                // in this class.
                putInt("lookUpType", lookUpType ?: 0)
            }
            return fragment as TransferProductCountLookupFragment
        }
    }

    // initial param
    var lookUpType : Int = 0
    /**
     * Used as the toolbar title via getTitleToolbar.
     */
    var menu: String? = null

    // initial data (and response from api)
    var mLookupFromWhId: ArrayList<FromWhIdDao.Response>? = arrayListOf()
    /**
     * Each list backs one lookup type. It is replaced by API responses and by restored state, and
     * may become null if the response data is null or restoring fails.
     */
    var mLookupToDepId: ArrayList<ToDepIdDao.Response>? = arrayListOf()
    var mLookupToWhId: ArrayList<ToWhIdDao.Response?>? = arrayListOf()

    /**
     * Clearing the static reference makes the next newInstance build a new fragment.
     */
    override fun destroyFragment() {
        fragment = null
    }

    /**
     * The branch must match getTagApi, onPost and showHideViewEmpty, so each type uses its own
     * adapter, API tag, loader and list.
     */
    override fun getAdapter(): RecyclerView.Adapter<*> = when (lookUpType) {
        0 -> LookupFromWhIdAdapter(mLookupFromWhId).apply {
            setOnItemClickListener { _, response ->
                TransferProductCountModel.newInstance().fromWhId = response
                // The choice is now in the shared model. The three loaders send those model fields
                // in their requests, so it narrows the other lookups.
                popStackFragment(-1)
            }
        }
        1 -> LookupToDepIdAdapter(mLookupToDepId).apply {
            setOnItemClickListener { _, response ->
                TransferProductCountModel.newInstance().toDepId = response
                popStackFragment(-1)
            }
        }
        else -> LookupToWhIdAdapter(mLookupToWhId).apply {
            setOnItemClickListener { _, response ->
                TransferProductCountModel.newInstance().toWhId = response
                popStackFragment(-1)
            }
        }
    }

    override fun getArgument() {
        menu = arguments?.getString("menu")
        // Bundle.getInt gives 0 when the key is missing, so a missing type falls back to the
        // source warehouse lookup.
        lookUpType = arguments?.getInt("lookUpType") ?: 0
    }

    override fun getTagApi() = when (lookUpType) {
        0 -> RequestApiModel.newInstance().TAG_API_LOOKUP_FROM_WH_ID
        1 -> RequestApiModel.newInstance().TAG_API_LOOKUP_TO_DEP_ID
        else -> RequestApiModel.newInstance().TAG_API_LOOKUP_TO_WH_ID
    }

    override fun getTitleToolbar(): String? {
        return menu
    }

    override fun initial() {
        super.initial()
        // Runs the first load right after base setup, which presumably provides default arguments
        // for this no-argument call.
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Only swaps in the current list. Adapter types not listed here are left untouched.
        when (adapter) {
            is LookupFromWhIdAdapter -> adapter.item = mLookupFromWhId
            is LookupToDepIdAdapter -> adapter.item = mLookupToDepId
            is LookupToWhIdAdapter -> adapter.item = mLookupToWhId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The refresh indicator is shown only while more pages may exist.
        if(! paging.isLastPage){
            setSwipeRefresh(true)
        }
        when (lookUpType) {
            0 -> getLookupFromWhId(isScrollLoad, isError) { setOrNotifyAdapter() }
            1 -> getToDepId(isScrollLoad, isError) { setOrNotifyAdapter() }
            else -> getToWhId(isScrollLoad, isError) { setOrNotifyAdapter() }
        }
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
        super.restoreInstanceState(savedInstanceState)
        // The shared model is restored too, so the filters that later requests send match the
        // selections made before the state was lost.
        TransferProductCountModel.newInstance().onRestoreInstanceState(savedInstanceState)
        menu = savedInstanceState.getString("menu")
        lookUpType = savedInstanceState.getInt("lookUpType")
        // A missing or unparsable JSON string yields a null list, which showHideViewEmpty treats
        // as empty.
        mLookupFromWhId = try { GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupFromWhId"), object : TypeToken<ArrayList<FromWhIdDao.Response>>() {}.type) } catch (se: Exception) { null }
        mLookupToDepId = try { GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupToDepId"), object : TypeToken<ArrayList<ToDepIdDao.Response>>() {}.type) } catch (se: Exception) { null }
        mLookupToWhId = try { GsonBuilder().create().fromJson(savedInstanceState.getString("mLookupToWhId"), object : TypeToken<ArrayList<ToWhIdDao.Response?>>() {}.type) } catch (se: Exception) { null }
    }

    /**
     * Lists are stored as Gson JSON strings under their field names and read back by
     * restoreInstanceState with matching TypeTokens. A null bundle skips these writes.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {
        super.saveInstanceState(savedInstanceState)
        TransferProductCountModel.newInstance().onSaveInstanceState(savedInstanceState)
        savedInstanceState?.apply {
            putString("menu", menu)
            putInt("lookUpType", lookUpType)
            putString("mLookupFromWhId", gsonCreate().toJson(mLookupFromWhId))
            putString("mLookupToDepId", gsonCreate().toJson(mLookupToDepId))
            putString("mLookupToWhId", gsonCreate().toJson(mLookupToWhId))
        }
    }

    /**
     * Null and empty lists both count as empty, so a failed restore or null response data shows
     * the empty view.
     */
    override fun showHideViewEmpty() = when (lookUpType) {
        0 -> mLookupFromWhId.isNullOrEmpty()
        1 -> mLookupToDepId.isNullOrEmpty()
        else -> mLookupToWhId.isNullOrEmpty()
    }

    /**
     * The request carries the selected destination department and warehouse but not the source
     * warehouse, since that is the value being chosen.
     */
    private fun getLookupFromWhId(isScrollLoad: Boolean?, isError: Boolean?, onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        TransferProductCountApi().lookupFromWhId(mActivity,
            RequestApiModel.newInstance().getLookupRequest(
                cmdGrp3 = TransferProductCountModel.newInstance().cmdGrp3,
                toDepId = TransferProductCountModel.newInstance().toDepId,
                toWhId = TransferProductCountModel.newInstance().toWhId,
                search = searchText,
                isScrollLoad = isScrollLoad,
                paging = paging,
                isError = isError
            ).let { json ->
                // unparsable request json falls back to an empty request
                try { gsonCreate().fromJson(json, FromWhIdDao.Request::class.java) } catch (e: Exception) { null }
            } ?: FromWhIdDao.Request(),
            object: ApiAlertFragmentListener<Array<FromWhIdDao.Response>>(this, getTagApi()) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<FromWhIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    // Each response replaces the list rather than appending to it.
                    mLookupFromWhId = data?.toCollection(arrayListOf())
                    // Fewer rows than the page size means no more pages. For example, with a page
                    // size of 20, 15 rows set isLastPage true and 20 rows leave it false. Null
                    // data counts as 0 rows.
                    paging.isLastPage = paging.currentPageSize > (mLookupFromWhId?.size ?: 0)
                    paging.scrollLoad = false
                    // Hands control back to onPost's callback, which sets or refreshes the adapter
                    // only after the list and paging are updated.
                    onNext()
                }
            })
    }

    /**
     * Filters by the chosen source and destination warehouses and leaves out the department being
     * picked.
     */
    private fun getToDepId(isScrollLoad: Boolean?, isError: Boolean?, onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        TransferProductCountApi().lookupToDepId(mActivity,
            RequestApiModel.newInstance().getLookupRequest(
                cmdGrp3 = TransferProductCountModel.newInstance().cmdGrp3,
                fromWhId = TransferProductCountModel.newInstance().fromWhId,
                toWhId = TransferProductCountModel.newInstance().toWhId,
                search = searchText,
                isScrollLoad = isScrollLoad,
                paging = paging,
                isError = isError
            ).let { json ->
                // unparsable request json falls back to an empty request
                try { gsonCreate().fromJson(json, ToDepIdDao.Request::class.java) } catch (e: Exception) { null }
            } ?: ToDepIdDao.Request(),
            object: ApiAlertFragmentListener<Array<ToDepIdDao.Response>>(this, getTagApi()) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<ToDepIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    mLookupToDepId = data?.toCollection(arrayListOf())
                    // Uses the same last-page rule as the source warehouse load, applied to the
                    // department rows.
                    paging.isLastPage = paging.currentPageSize > (mLookupToDepId?.size ?: 0)
                    paging.scrollLoad = false
                    onNext()
                }
            })
    }

    /**
     * Filters by the chosen source warehouse and destination department and leaves out the
     * warehouse being picked.
     */
    private fun getToWhId(isScrollLoad: Boolean?, isError: Boolean?, onNext: () -> Unit) {
        mActivity.showLoadingProgress(childFragmentManager)
        TransferProductCountApi().lookupToWhId(mActivity,
            RequestApiModel.newInstance().getLookupRequest(
                cmdGrp3 = TransferProductCountModel.newInstance().cmdGrp3,
                fromWhId = TransferProductCountModel.newInstance().fromWhId,
                toDepId = TransferProductCountModel.newInstance().toDepId,
                search = searchText,
                isScrollLoad = isScrollLoad,
                paging = paging,
                isError = isError
            ).let { json ->
                // unparsable request json falls back to an empty request
                try { gsonCreate().fromJson(json, ToWhIdDao.Request::class.java) } catch (e: Exception) { null }
            } ?: ToWhIdDao.Request(),
            object: ApiAlertFragmentListener<Array<ToWhIdDao.Response>>(this, getTagApi()) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<ToWhIdDao.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mActivity.dismissLoadingProgress(childFragmentManager)
                    // The list's element type is nullable, but the rows copied here come from a
                    // non-null response array.
                    mLookupToWhId = data?.toCollection(arrayListOf())
                    // Uses the same last-page rule, applied to the destination warehouse rows.
                    paging.isLastPage = paging.currentPageSize > (mLookupToWhId?.size ?: 0)
                    paging.scrollLoad = false
                    onNext()
                }
            })
    }
}
