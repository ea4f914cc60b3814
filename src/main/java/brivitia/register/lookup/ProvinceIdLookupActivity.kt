/*
 * Shows a searchable, paged list of provinces from the register API and hands the row the user
 * taps back to the caller. The launch intent carries the current province id, which goes to
 * ProvinceIdAdapter so the list knows the existing choice. Each onPost call rebuilds the request
 * from the search text and page size. A successful response replaces the list and asks the base
 * class to set or refresh the adapter. Unlike the food court lookup, it has no filter drawer and
 * sends no province or branch fields.
 */
package brivitia.register.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.register.R
import brivitia.register.lookup.adapter.ProvinceIdAdapter
import brivitia.registerapi.RegisterFSPApi
import brivitia.registerapi.lookup.LookupMBranchProvinceIdModel

private const val SS_DATA = "SS_DATA"
/**
 * Tag given to the API listener for this lookup's request.
 */
internal const val TAG_API_LOOKUP_PROVINCE = "TAG_API_LOOKUP_PROVINCE"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class ProvinceIdLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_PROVINCE_ID = "EXT_PROVINCE_ID"
        const val EXT_PROVINCE_MODEL = "EXT_PROVINCE_MODEL"
        fun newInstance(context: Context, provinceId: Int? = null): Intent {
            return Intent().apply {
                setClass(context, ProvinceIdLookupActivity::class.java)
                putInt(EXT_PROVINCE_ID, provinceId)
            }
        }
    }

    /**
     * Rows from the latest response; the adapter holds this same list, and each success clears and
     * refills it in place.
     */
    private var mLookupMBranchProvinceIdModel = arrayListOf<LookupMBranchProvinceIdModel.Response>()

    override val tagApi: String get() = TAG_API_LOOKUP_PROVINCE

    override val toolbarTitle: String get() = getString(R.string.province)

    override fun initial() {
        super.initial()
        onPost()
    }


    /**
     * Province id passed in the launch extras, or null when the caller gave none.
     */
    private fun getProvinceId(): Int? {
        return intent?.getIntOrNull(EXT_PROVINCE_ID)
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupMBranchProvinceIdModel?.isNullOrEmpty() ?: true
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {

        if (adapter is ProvinceIdAdapter) {
            adapter.data = mLookupMBranchProvinceIdModel
            adapter.provinceId = getProvinceId()
        }
    }

    /**
     * Tapping a row returns its provinceId and the full row under the two extra keys with
     * RESULT_OK, then closes the lookup; setResult and finish act on the activity, not the Intent.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return ProvinceIdAdapter(mLookupMBranchProvinceIdModel, getProvinceId()).apply {
            setOnItemClickListener { _, response ->
                Intent().apply {
                    putInt(EXT_PROVINCE_ID, response?.provinceId)
                    putExtra(EXT_PROVINCE_MODEL, response)
                    setResult(Activity.RESULT_OK, this)
                    finish()
                }
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        // Only the search text and pagingTo are filled in below.
        val oRequest = LookupMBranchProvinceIdModel.Request()

        if (isScrollLoad != null)
            paging.setScrollLoad(isScrollLoad)
        // A scroll load widens the window by 20 unless the last call failed or the end was
        // reached, so 20 becomes 40. Any other load clears the last-page flag and calls
        // setSwipeRefresh(true).
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize = paging.currentPageSize + 20
        } else {
            paging.setLastPage(false)
            setSwipeRefresh(true)
        }

        oRequest.filter?.search = searchText
        oRequest.filter?.pagingTo = paging.currentPageSize

        RegisterFSPApi().lookupMBranchProvinceId(
            this,
            oRequest,
            object : ApiAlertActivityListener<Array<LookupMBranchProvinceIdModel.Response>>(this, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupMBranchProvinceIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The reply covers rows 1 to pagingTo, so it replaces the list instead of
                    // being appended.
                    mLookupMBranchProvinceIdModel.clear()
                    data?.toCollection(mLookupMBranchProvinceIdModel)
                    // With pagingTo 20 and 12 rows back, the last page is set and later scroll
                    // loads stop growing the size.
                    paging.setLastPage(paging.currentPageSize > mLookupMBranchProvinceIdModel.size)

                    paging.setScrollLoad(false)
                    setOrNotifyAdapter()
                }
            }
        )
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
