/*
 * Shows a searchable, paged list of food courts fetched from the register API, and hands the row
 * the user taps back to the calling activity. newInstance builds the launch intent with the
 * current selection, which is read back and passed to FoodCourtIdAdapter. Each onPost call builds
 * a request from the search text, the page size and a province taken from the filter drawer. A
 * successful response replaces the whole list and asks the base class to set or refresh the
 * adapter. One list field is shared by the adapter, the empty-view check and saved instance state.
 */
package brivitia.register.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.register.R
import brivitia.register.filter.FoodCourtFilterFragment
import brivitia.register.filter.FoodCourtFilterListener
import brivitia.register.lookup.adapter.FoodCourtIdAdapter
import brivitia.registerapi.RegisterFSPApi
import brivitia.registerapi.lookup.LookupMBranchRequest
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel

/**
 * Bundle key under which the fetched rows are saved when the activity is recreated.
 */
internal const val SS_CMD_FOOD_COURT = "SS_CMD_FOOD_COURT"
/**
 * Tag given to the API listener for this lookup's request.
 */
internal const val TAG_API_FOOD_COURT = "TAG_API_FOOD_COURT"

class FoodCourtIdLookupActivity: BaseLookupActivity(),FoodCourtFilterListener {

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"
        const val EXT_SHIP_PLACE_MODEL = "EXT_SHIP_PLACE_MODEL"
        fun newInstance(context : Context, mFoodCourtId : Int? = null): Intent {
            return Intent().apply {
                setClass(context, FoodCourtIdLookupActivity::class.java)
                putInt(EXT_DATA_SELECTED, mFoodCourtId)
            }
        }
    }
    /**
     * Holds every row from the latest response; the adapter gets this same list object, each
     * success clears and refills it in place, and only a restore swaps in a new list.
     */
    private var mLookupMBranchShipPlaceIdModel  = arrayListOf<LookupMBranchShipPlaceIdModel.Response>()

    override val tagApi: String get() = TAG_API_FOOD_COURT

    override val toolbarTitle: String get() = getString(R.string.food_court)

    override fun initial() {
        super.initial()
        // Turns on the filter menu item that opens drawerFragment, so the first load here runs
        // with no filter.
        showMenuItemFilter =true
        onPost()
    }

    override val drawerFragment: Fragment get() {
        return FoodCourtFilterFragment.newInstance()
    }


    /**
     * Selected food court id from the launch extras, or null when none was passed.
     */
    private fun getFoodCountId(): Int? {
        return intent?.getIntOrNull(EXT_DATA_SELECTED)
    }
    override fun showHideViewEmpty(): Boolean {
        return mLookupMBranchShipPlaceIdModel?.isNullOrEmpty() ?: true
    }

    override fun notifyAdapter(adapter : RecyclerView.Adapter<*>) {
        if (adapter is FoodCourtIdAdapter) {
            adapter.data = mLookupMBranchShipPlaceIdModel
            adapter.shipPlaceId = getFoodCountId()
        }
    }
    /**
     * Tapping a row returns its shipPlaceId and the full row under the two extra keys with
     * RESULT_OK, then closes the lookup. Inside apply, this is the Intent, while setResult and
     * finish act on the activity.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return FoodCourtIdAdapter(mLookupMBranchShipPlaceIdModel,getFoodCountId()).apply {
            setOnItemClickListener { _, response ->
                Intent().apply {
                    putInt(EXT_DATA_SELECTED,response?.shipPlaceId)
                    putExtra(EXT_SHIP_PLACE_MODEL,response)
                    setResult(Activity.RESULT_OK, this)
                    finish()
                }
            }
        }
    }


    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        //province Id
        var mProvinceId: Int? = null
        // Only an item tagged TAG_PROVINCE is used; if several match, the last one wins, and with
        // no filter the id stays null.
        filter?.items?.forEach { item ->
            when(item.tag) {
                "TAG_PROVINCE" -> mProvinceId = item.id
            }
        }
        val oRequest = LookupMBranchShipPlaceIdModel.Request().apply {
            // a fresh copy of the default branch, made through Gson
            mBranch = LookupMBranchRequest.MBranch().run {
                val json = gsonCreate().toJson(this)
                // If parsing throws, mBranch is null and the ?. below skips the province, so the
                // request goes out without it.
                try {
                    gsonCreate().fromJson(json, LookupMBranchRequest.MBranch::class.java)
                }catch (e: Exception) {
                    null
                }
            }
            mBranch?.provinceId = mProvinceId
        }
        if (isScrollLoad != null)
            paging.setScrollLoad(isScrollLoad)
        // Each request asks for rows from the start up to pagingTo. A scroll load grows that by 20
        // unless the previous call failed or the last page was reached, so 20 becomes 40 and the
        // reply holds rows 1 to 40. A non-scroll load keeps the size, clears the last-page flag
        // and calls setSwipeRefresh(true).
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize = paging.currentPageSize + 20
        } else {
            paging.setLastPage(false)
            setSwipeRefresh(true)
        }

        oRequest.filter?.search = searchText
        oRequest.filter?.pagingTo = paging.currentPageSize

        RegisterFSPApi().lookupMBranchFoodCourtId(
                this,
                oRequest,
                object : ApiAlertActivityListener<Array<LookupMBranchShipPlaceIdModel.Response>>(this,tagApi) {
                    override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: Array<LookupMBranchShipPlaceIdModel.Response>?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                    ) {
                        // The response replaces the list rather than appending to it, which
                        // matches the grow-from-start paging above.
                        mLookupMBranchShipPlaceIdModel.clear()
                        data?.toCollection(mLookupMBranchShipPlaceIdModel)
                        // Fewer rows than asked for means no more exist: with pagingTo 40 and 35
                        // rows back the last page is set, while 40 rows leaves it open.
                        paging.setLastPage(paging.currentPageSize > mLookupMBranchShipPlaceIdModel.size)

                        paging.setScrollLoad(false)
                        setOrNotifyAdapter()
                    }
                }
        )
    }

    override fun onFoodCourtFilterCloseClick() {
        super.onFoodCourtFilterCloseClick()
        drawerClose()
    }

    override fun onFoodCourtFilterSearchClick(mData: FilterModel?) {
        super.onFoodCourtFilterSearchClick(mData)
        // The filter is stored before onSearch runs because onPost reads its items for the
        // province id; the drawer closes last.
        filter = mData
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onFoodCourtFilterClearClick() {
        super.onFoodCourtFilterClearClick()
    }




    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Takes back the rows saved by onSaveInstanceState, or an empty list if none were saved,
        // before the base class restores its own state.
        mLookupMBranchShipPlaceIdModel = if (savedInstanceState?.get(SS_CMD_FOOD_COURT) != null) {
            savedInstanceState.getParcelableArrayList(SS_CMD_FOOD_COURT) ?: arrayListOf()
        } else {
            arrayListOf()
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_CMD_FOOD_COURT, mLookupMBranchShipPlaceIdModel)
    }
}
