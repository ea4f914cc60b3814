/*
 * Shows a searchable, paged list of CfmTyp entries from TransferConsignProductCountApi and lets
 * the user toggle several of them. The preselection arrives in the EXT_DATA_SELECTED extra and is
 * read into mDataSelected in initial. The selection goes back under the same key with RESULT_OK
 * when the selection button is pressed. mData holds the fetched rows and mDataSelected the chosen
 * ones; both are saved to and restored from the instance-state Bundle, and the adapter is given
 * both lists.
 */
package brivitia.transferconsignproductcount.lookuplisting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.transferconsignproductcountapi.api.TransferConsignProductCountApi
import brivitia.transferconsignproductcountapi.dao.ListingCfmTypDao

private const val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"

private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

class ListCfmTypLookupMultiSelectedActivity : BaseLookupMultiSelectedActivity() {
    /**
     * Replaced as a whole on each successful fetch, never appended to.
     */
    private var mData = arrayListOf<ListingCfmTypDao.Response>()
    private var mDataSelected = arrayListOf<ListingCfmTypDao.Response>()

    companion object {
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        fun newInstance(
            context: Context, dataSelected: ArrayList<ListingCfmTypDao.Response>? = null
        ): Intent {
            val intent = Intent()
            intent.setClass(context, ListCfmTypLookupMultiSelectedActivity::class.java)
            intent.putExtra(EXT_DATA_SELECTED, dataSelected)
            return intent
        }
    }

    /**
     * Missing keys fall back to empty lists, so neither field is ever null. Both lists are
     * restored before the base call runs.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mData = if ((savedInstanceState?.get(SS_DATA) != null)) {
            savedInstanceState.getParcelableArrayList(SS_DATA)
        } else {
            null
        }
            ?: arrayListOf()

        mDataSelected = if ((savedInstanceState?.get(SS_DATA_SELECTED) != null)) {
            savedInstanceState.getParcelableArrayList(SS_DATA_SELECTED)
        } else {
            null
        }
            ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }

    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    override val toolbarTitle: String get() = getString(R.string.status)

    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = ListCfmTypLookupAdapter(mData, mDataSelected)

        // Toggles the selection by matching cfmTyp rather than object identity, so preselected
        // entries passed in from the fragment match fetched rows that have the same code. A second
        // tap removes the entry, and a null response adds nothing.
        adapter.setOnItemClickListener { _, response ->
            val itemSelected = mDataSelected.firstOrNull { it.cfmTyp == response?.cfmTyp }

            if (itemSelected != null) {
                mDataSelected.remove(itemSelected)
            } else if (response != null) {
                mDataSelected.add(response)
            }

            setOrNotifyAdapter()
        }

        return adapter
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ListCfmTypLookupAdapter) {
            adapter.data = mData
            adapter.dataSelected = mDataSelected
        }
    }

    override fun showHideViewEmpty(): Boolean = mData.isEmpty()

    /**
     * Every request asks for all rows up to paging.currentPageSize, and the success handler
     * replaces mData with the result. A scroll load that follows a successful call and has not
     * reached the last page grows that size by 20. A non-scroll load resets isLastPage and shows
     * the refresh indicator, keeping the current size.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val req = ListingCfmTypDao.Request()

        isScrollLoad?.let {
            paging.isScrollLoad = it
        }

        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.run {
                    currentPageSize += 20
                }

            }
        } else {

            paging.isLastPage = false
            setSwipeRefresh(true)


        }

        req.filter?.search = getSearchText()
        req.filter?.pagingTo = paging.currentPageSize

        TransferConsignProductCountApi().lookupListingCfmTyp(this,
            req,
            object :
                ApiAlertActivityListener<Array<ListingCfmTypDao.Response>>(
                    this, tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<ListingCfmTypDao.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mData.clear()
                    data?.toCollection(mData)

                    // Fewer rows than requested means the end was reached. For example, a size of
                    // 40 that returns 35 rows marks the last page, while 40 rows does not.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            })
    }

    override fun initial() {
        super.initial()
        // The preselection from the intent is read before the first fetch is started.
        mDataSelected = getDataSelected()
        onPost()
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        // The fragment's onActivityResult reads this list back under the same key.
        val result = Intent()
        result.putExtra(EXT_DATA_SELECTED, mDataSelected)

        setResult(RESULT_OK, result)
        finish()
    }

    override val countSelectedItems: Int get() = mDataSelected.size

    private fun getDataSelected(): ArrayList<ListingCfmTypDao.Response> =
        intent?.getParcelableArrayListExtra<ListingCfmTypDao.Response>(EXT_DATA_SELECTED) ?: arrayListOf()
}
