/*
 * Shows a searchable, paged list of cfmTyp entries for single selection and returns the tapped
 * entry to the caller as an activity result. The caller builds the launch Intent with newInstance
 * and may pass the current cfmTyp, which getSelected turns into a one-item preselection for the
 * adapter. initial triggers onPost, which builds a request from searchText and the paging state.
 * Its success callback replaces mData and refreshes the adapter. mData is shared by the API
 * callback, the adapter and the saved state, and survives recreation through onSaveInstanceState
 * and onRestoreInstanceState.
 */
package brivitia.receive.lookuplisting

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
import brivitia.receive.R
import brivitia.receive.lookuplisting.adapter.ListCfmTypLookupAdapter
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookuplisting.LookupListingCfmTypModel

private val TAG_API_LOOKUP_LISTING_LIST_CFM_TYP = "TAG_API_LOOKUP_LISTING_LIST_CFM_TYP"
private val SS_DATA = "SS_DATA"

class ListCfmTypLookupActivity : BaseLookupActivity() {

    companion object {
        /**
         * EXT_CFM_TYP carries the preselected code into the screen and the chosen code back out;
         * EXT_CFM_TYP_X_SHOW appears only in the result.
         */
        const val EXT_CFM_TYP = "EXT_LIST_CFM_TYP"
        const val EXT_CFM_TYP_X_SHOW = "EXT_LIST_CFM_TYP_X_SHOW"

        /**
         * A null cfmTyp is stored as a null extra, so getSelected then yields no preselection.
         */
        fun newInstance(context: Context, cfmTyp: String? = null) : Intent {

            return Intent().apply {
                setClass(context, ListCfmTypLookupActivity::class.java)
                putExtra(EXT_CFM_TYP, cfmTyp)
            }
        }
    }

    /**
     * Holds the rows shown; each successful response replaces it wholesale rather than appending
     * to it.
     */
    private var mData: ArrayList<LookupListingCfmTypModel.Response> = ArrayList()

// * function
    override val toolbarTitle: String get() = getString(R.string.status)
    override val tagApi: String get() = TAG_API_LOOKUP_LISTING_LIST_CFM_TYP

    /**
     * Being a getter, each read builds a new adapter over the current mData and preselection.
     */
    override val adapter: RecyclerView.Adapter<*> get() {

        return ListCfmTypLookupAdapter(mData, getSelected()).apply {
            // A tap ends the lookup at once, returning both the code and its display text with
            // RESULT_OK; a null item sends both extras as null.
            setOnItemClickListener { _, item ->
                val intent = Intent().apply {
                    putExtra(EXT_CFM_TYP, item?.cfmTyp)
                    putExtra(EXT_CFM_TYP_X_SHOW, item?.cfmTypXShow)
                }

                setResult(Activity.RESULT_OK, intent)
                finish() // single select
            }

        }
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    /**
     * Refreshes an existing adapter by swapping in its data and preselection instead of building a
     * new one; an adapter of any other type is left untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ListCfmTypLookupAdapter)?.apply {
            data = mData
            dataSelected = getSelected() // single select
        }
    }

    override fun showHideViewEmpty() = mData.isNullOrEmpty()

    /**
     * mData is read back before super, so the list is in place when the base class restores; a
     * null bundle or a missing key falls back to an empty list.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {

        // restore mData before super
        mData =
            savedInstanceState?.run{ if(get(SS_DATA) != null) getParcelableArrayList(SS_DATA) else null } ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // save mData after super
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
    }

// * function
    private fun getCfmTyp() = intent?.getStringExtra(EXT_CFM_TYP)

    /**
     * Builds a one-item selection holding only cfmTyp; a null or empty extra gives null, meaning
     * nothing is preselected.
     */
    private fun getSelected() = if(!getCfmTyp().isNullOrEmpty()) arrayListOf(LookupListingCfmTypModel.Response().apply {
        cfmTyp  = getCfmTyp()
    }) else null

    // API
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = LookupListingCfmTypModel.Request()

        // A null isScrollLoad keeps whichever mode paging already has.
        isScrollLoad?.let {
            paging.isScrollLoad = it
        }

        if(paging.isScrollLoad) {
            // The window grows by 20 only when isError is exactly false and more rows may exist;
            // with currentPageSize 40 and isError null or true, the same 40 rows are requested
            // again.
            if(isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false // ensure

            setSwipeRefresh(true) // first load and refresh
        }

        request.filter?.search = searchText
        // pagingTo asks for every row from the start up to currentPageSize, which is why the
        // callback replaces mData instead of adding to it.
        request.filter?.pagingTo = paging.currentPageSize

        ReceiveApi().lookupListingCfmTyp(this, request,
            object : ApiAlertActivityListener<Array<LookupListingCfmTypModel.Response>>(this, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupListingCfmTypModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {

                    mData.clear()
                    if (data != null) {
                        mData.addAll(data)
                    }

                    // Fewer rows than requested means the end was reached; for example, asking for
                    // 60 and getting 53 sets isLastPage, while getting exactly 60 leaves it false.
                    paging.isLastPage = paging.currentPageSize > mData.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }
}
