/*
 * Lets the user pick several product groups from a server list and hands the picks back to the
 * caller. newInstance builds the launch intent with any preselected rows. initial copies them into
 * mDataSelected and calls onPost, whose success callback refills mData, may prepend the unknown
 * row and refreshes the adapter. Tapping a row toggles it in mDataSelected, and the selection
 * button returns that list. Both lists are saved and restored through instance state.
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
import brivitia.master.lookup.adapter.LookupMasterProdGrpIdAdapter
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.LookupMasterProdGrpIdModel

private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"

private const val SS_DATA = "SS_DATA"

private const val TAG_API_LOOKUP_MASTER_PROD_GRP = "TAG_API_LOOKUP_MASTER_PROD_GRP"

class LookupMasterProdGrpIdActivity : BaseLookupMultiSelectedActivity() {
    companion object {
        /**
         * Used both for the preselection passed in and for the result sent back, so a caller can
         * pass the result straight into newInstance again.
         */
        const val EXT_DATA_SELECTED = "EXT_DATA_SELECTED"

        fun newInstance(
            context: Context,
            dataSelected: ArrayList<LookupMasterProdGrpIdModel.Response>? = null
        ): Intent = Intent().apply {
            setClass(context, LookupMasterProdGrpIdActivity::class.java)

            putExtra(EXT_DATA_SELECTED, dataSelected)
        }
    }

    /**
     * Holds all rows fetched for the current search, because each load asks for every row up to
     * the current page size.
     */
    internal var mData = ArrayList<LookupMasterProdGrpIdModel.Response>()
    private var mDataSelected = ArrayList<LookupMasterProdGrpIdModel.Response>()

    // Adds an "unknown" entry (id -999) on top when it matches the search and is not there yet
    internal fun addUnknownItem(search: String?) {
        // Checks for an existing unknown row, so repeated loads never add a second one.
        val isContain = mData.count { it.prodGrpId == -999 } != 0

        val unknown = getString(R.string.unknown)

        // A null search becomes empty, and every string contains an empty string, so with no
        // search text the row is always added; otherwise the match is case-sensitive.
        if (!isContain && unknown.contains(search ?: "")) {
            mData.add(0, LookupMasterProdGrpIdModel.Response().apply {
                prodGrpId = -999
                prodGrpName = unknown + toolbarTitle
            })
        }
    }

    private val dataSelected: ArrayList<LookupMasterProdGrpIdModel.Response>
        get() {
            // Falls back to an empty list when the activity was launched without a preselection,
            // for example when newInstance got null.
            return intent?.getParcelableArrayListExtra(EXT_DATA_SELECTED) ?: ArrayList()
        }

    override val adapter: RecyclerView.Adapter<*>
        get() {
            return LookupMasterProdGrpIdAdapter(mData, mDataSelected).apply {
                // Toggles by id, not by reference, so a parcelled copy of a preselected row still
                // matches. A match is removed; otherwise the tapped row is added. remove returns a
                // non-null Boolean, so the elvis branch runs only when find found nothing.
                setOnItemClickListener { _, data ->
                    mDataSelected.find { it.prodGrpId == data?.prodGrpId }?.let {
                        mDataSelected.remove(it)
                    } ?: data?.also { mDataSelected.add(it) }

                    setOrNotifyAdapter()
                }
            }
        }

    override val tagApi: String
        get() {
            return TAG_API_LOOKUP_MASTER_PROD_GRP
        }

    override val countSelectedItems: Int
        get() {
            return mDataSelected.size
        }

    override val toolbarTitle: String
        get() {
            return getString(R.string.product_group)
        }

    override fun initial() {
        super.initial()

        // Put in place before the first load so the first render already marks the caller's rows
        // as selected.
        mDataSelected = dataSelected

        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? LookupMasterProdGrpIdAdapter)?.also {
            // Re-points the adapter because initial and the restore path can replace both lists
            // with new objects.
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

        intent.putExtra(EXT_DATA_SELECTED, mDataSelected)

        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupMasterProdGrpIdModel.Request()

        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }

        // A scroll load widens the window by 20 only after an error-free load that did not reach
        // the end; a fresh load keeps the size but clears isLastPage. For example, starting at 20,
        // three such scroll loads ask for 80 rows.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false

            setSwipeRefresh(true)
        }

        request.filter?.search = searchText

        request.filter?.pagingTo = paging.currentPageSize

        LookupMasterApi().lookupMasterProdGrpId(
            this,
            request,
            object : ApiAlertActivityListener<Array<LookupMasterProdGrpIdModel.Response>>(
                this,
                tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupMasterProdGrpIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The response holds every row up to pagingTo, so the list is rebuilt rather
                    // than appended to.
                    mData.clear()

                    data?.toCollection(mData)

                    // Uses the search text sent with this request, not the current contents of the
                    // field.
                    addUnknownItem(request.filter?.search)

                    // Fewer rows than requested means the end was reached: asking for 40 and
                    // getting 35 sets isLastPage. The count includes the unknown row when it was
                    // added.
                    paging.isLastPage = paging.currentPageSize > mData.size

                    // Reset so that a later call without an argument counts as a fresh load.
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null bundle or a missing key yields a new empty list.
        mData = savedInstanceState
            ?.takeIf { it.get(SS_DATA) != null }
            ?.getParcelableArrayList<LookupMasterProdGrpIdModel.Response>(SS_DATA)
            ?: ArrayList()

        mDataSelected = savedInstanceState
            ?.takeIf { it.get(SS_DATA_SELECTED) != null }
            ?.getParcelableArrayList<LookupMasterProdGrpIdModel.Response>(SS_DATA_SELECTED)
            ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_DATA, mData)

        outState.putParcelableArrayList(SS_DATA_SELECTED, mDataSelected)
    }
}
