/*
 * Shows a searchable, paged list of products from the lookup API and lets the user select several
 * before returning them. The caller's preselection arrives through newInstance and is copied into
 * mDataSelected by initial. onPost then loads rows into mData and refreshes the adapter. Row taps
 * toggle entries in mDataSelected, and the selection button sends that list back with RESULT_OK
 * and closes. Both lists are kept in instance state, so a recreated screen keeps them.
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
import brivitia.master.lookup.adapter.LookupMasterProdIdAdapter
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.LookupMasterProdIdModel

private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

private const val SS_DATA = "SS_DATA"

private const val TAG_API_LOOKUP_MASTER_PROD = "TAG_API_LOOKUP_MASTER_PROD"

class LookupMasterProdIdActivity : BaseLookupMultiSelectedActivity() {
    companion object {
        /**
         * Serves as both the launch extra and the result extra.
         */
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupMasterProdIdModel.Response>? = null
        ): Intent = Intent().apply {
            setClass(context, LookupMasterProdIdActivity::class.java)

            putExtra(EXT_DATA_SELECTED, dataSelected)
        }
    }

    private var mData = ArrayList<LookupMasterProdIdModel.Response>()
    private var mDataSelected = ArrayList<LookupMasterProdIdModel.Response>()

    private val dataSelected: ArrayList<LookupMasterProdIdModel.Response>
        get() {
            // Without the extra, for instance when newInstance got null, this yields an empty
            // list.
            return intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()
        }

    override val adapter: RecyclerView.Adapter<*>
        get() {
            return LookupMasterProdIdAdapter(mData, mDataSelected).apply {
                // Matches on prodId, so a parcelled copy of a preselected row still counts as
                // selected. A match is removed; otherwise the row is added. The elvis branch runs
                // only when find returns null, because remove yields a Boolean.
                setOnItemClickListener { view, data ->
                    mDataSelected.find { it.prodId == data?.prodId }?.let {
                        mDataSelected.remove(it)
                    } ?: data?.also { mDataSelected.add(it) }

                    setOrNotifyAdapter()
                }
            }
        }

    override val tagApi: String
        get() {
            return TAG_API_LOOKUP_MASTER_PROD
        }

    override val countSelectedItems: Int
        get() {
            return mDataSelected.size
        }

    override val toolbarTitle: String
        get() {
            return getString(R.string.product)
        }

    override fun initial() {
        super.initial()

        // Preselected rows must be in place before onPost so the first render marks them.
        mDataSelected = dataSelected

        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? LookupMasterProdIdAdapter)?.also {
            // Both lists may have been swapped for new objects, so the adapter gets the current
            // references every time.
            it.data = mData

            it.dataSelected = mDataSelected
        }
    }

    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }

    override fun onButtonClickSelectedItems() {
        super.onButtonClickSelectedItems()

        val intent = Intent()

        // Sent even when empty, so the caller always receives RESULT_OK with a list, which may be
        // empty.
        intent.putExtra(EXT_DATA_SELECTED, mDataSelected)

        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupMasterProdIdModel.Request()

        // A null argument keeps the current scroll mode.
        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad

        // Scroll loads grow the requested count by 20 only after an error-free load that did not
        // reach the end. A fresh load resets isLastPage and shows the refresh spinner but keeps
        // the current size.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) paging.currentPageSize +=
                20
        } else {
            paging.isLastPage = false

            setSwipeRefresh(true)
        }

        request.filter?.search = searchText

        request.filter?.pagingTo = paging.currentPageSize

        LookupMasterApi().lookupMasterProdId(
            this,
            request,
            object : ApiAlertActivityListener<Array<LookupMasterProdIdModel.Response>>(
                this,
                tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupMasterProdIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each response carries all rows up to pagingTo, so the list is replaced, not
                    // extended.
                    mData.clear()

                    data?.toCollection(mData)

                    // For example, requesting 60 and receiving 60 leaves isLastPage false, so the
                    // next successful scroll load asks for 80.
                    paging.isLastPage = paging.currentPageSize > mData.size

                    // Cleared so that the next call without an argument is handled as a fresh
                    // load.
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing bundle or key falls back to an empty list.
        mData = savedInstanceState
            ?.takeIf { it.get(SS_DATA) != null }
            ?.getParcelableArrayList<LookupMasterProdIdModel.Response>(SS_DATA)
            ?: ArrayList()

        mDataSelected = savedInstanceState
            ?.takeIf { it.get(SS_DATA_SELECTED) != null }
            ?.getParcelableArrayList<LookupMasterProdIdModel.Response>(SS_DATA_SELECTED)
            ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Storing the fetched rows lets the restore path rebuild mData along with the selection.
        outState.putParcelableArrayList(SS_DATA, mData)

        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }
}
