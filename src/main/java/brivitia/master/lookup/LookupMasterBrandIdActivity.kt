/*
 * Lets the user pick several product brands from a searchable list loaded from the server, then
 * returns the picks to the caller. newInstance passes any earlier picks. initial() reads them into
 * mDataSelected and starts the first load through onPost. Each load replaces mData, may add an
 * "unknown" row, and refreshes the adapter. A tap toggles a brand in mDataSelected by brandId, and
 * confirming sends that list back as the result. Both lists survive recreation through the saved
 * state.
 */
package brivitia.master.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.master.R
import brivitia.master.lookup.adapter.LookupMasterBrandIdAdapter
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.LookupMasterBrandIdModel

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
private const val TAG_API_LOOKUP_MASTER_BRAND = "TAG_API_LOOKUP_MASTER_BRAND"

class LookupMasterBrandIdActivity : BaseLookupMultiSelectedActivity() {

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupMasterBrandIdModel.Response>? = null
        ): Intent {
            val intent = Intent()
            intent.setClass(context, LookupMasterBrandIdActivity::class.java)
            intent.putExtra(EXT_DATA_SELECTED, dataSelected)
            return intent
        }
    }

    var mData: ArrayList<LookupMasterBrandIdModel.Response> = arrayListOf()
    private var mDataSelected: ArrayList<LookupMasterBrandIdModel.Response> = arrayListOf()

    /**
     * Inserts a single sentinel row with brandId -999 at the top. The row is added only if none is
     * present and the unknown label contains the search text. A null search becomes "", which
     * every label contains, so the row shows when nothing is typed.
     */
    fun addUnknownItem(search: String?) {
        val countUnknown: Int = mData.count { it.brandId == -999 }
        val unknownMsg: String = getString(R.string.unknown)
        if (countUnknown <= 0 && unknownMsg.contains(search ?: "")) {
            mData.add(
                0,
                LookupMasterBrandIdModel.Response().apply {
                    brandId = -999
                    brandName = unknownMsg + this@LookupMasterBrandIdActivity.toolbarTitle
                }
            )
        }
    }

    private fun getDataSelected(): ArrayList<LookupMasterBrandIdModel.Response> {
        return intent?.getParcelableArrayListExtra<LookupMasterBrandIdModel.Response>(EXT_DATA_SELECTED) ?: arrayListOf()
    }

    /**
     * Each read builds a new adapter. Selection is matched by brandId rather than identity, so
     * picks passed in through the intent still match rows from the server.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = LookupMasterBrandIdAdapter(mData, mDataSelected).apply {
            setOnItemClickListener { _, item ->
                val find = mDataSelected.find { it.brandId == item?.brandId }
                if (find != null) mDataSelected.remove(find) else item?.let { mDataSelected.add(it) }

                setOrNotifyAdapter()
            }
        }
        return adapter
    }

    override val countSelectedItems: Int get() {
        return mDataSelected.size
    }

    override val tagApi: String get() = TAG_API_LOOKUP_MASTER_BRAND

    override val toolbarTitle: String get() = getString(R.string.product_brand)

    override fun initial() {
        super.initial()
        mDataSelected = getDataSelected()

        onPost()
    }

    /**
     * mData and mDataSelected can be reassigned in initial() and on restore, so the current lists
     * are pushed into the existing adapter.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is LookupMasterBrandIdAdapter) {
            adapter.data = mData
            adapter.dataSelected = mDataSelected
        }
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()
        setResult(Activity.RESULT_OK, Intent().apply { putExtra(EXT_DATA_SELECTED, mDataSelected) })
        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupMasterBrandIdModel.Request()

        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad

        // On a scroll load the requested total grows by 20 unless the last load was the final
        // page. It only grows when isError is exactly false, so a null isError does not grow it. A
        // fresh load clears the last-page flag instead.
        if (paging.isScrollLoad) {
            if (isError == false && paging.isLastPage == false) paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        request.apply {
            filter?.search = this@LookupMasterBrandIdActivity.searchText
            filter?.pagingTo = paging.currentPageSize
        }

        LookupMasterApi().lookupMasterBrandId(
            this, request, object :
                ApiAlertActivityListener<Array<LookupMasterBrandIdModel.Response>>(
                    this@LookupMasterBrandIdActivity,
                    tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupMasterBrandIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The server returns the whole list up to pagingTo, so mData is replaced
                    // rather than appended.
                    this@LookupMasterBrandIdActivity.mData.clear()
                    data?.toCollection(this@LookupMasterBrandIdActivity.mData)
                    this@LookupMasterBrandIdActivity.addUnknownItem(request.filter?.search)
                    // If pagingTo is 20 and 15 rows come back, 15 < 20 marks the last page. The
                    // unknown row counts toward the size.
                    this@LookupMasterBrandIdActivity.paging.isLastPage =
                        this@LookupMasterBrandIdActivity.mData.size < this@LookupMasterBrandIdActivity.paging.currentPageSize
                    this@LookupMasterBrandIdActivity.paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key or null list falls back to an empty list, so the fields are never null.
        mData =
            if (savedInstanceState?.get(SS_DATA) != null) savedInstanceState.getParcelableArrayList<LookupMasterBrandIdModel.Response>(
                SS_DATA
            ) ?: arrayListOf() else arrayListOf()

        mDataSelected =
            if (savedInstanceState?.get(SS_DATA_SELECTED) != null) savedInstanceState.getParcelableArrayList<LookupMasterBrandIdModel.Response>(
                SS_DATA_SELECTED
            ) ?: arrayListOf() else arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    /**
     * The list counts as empty only when the server sent nothing and no unknown row was added.
     */
    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }
}
