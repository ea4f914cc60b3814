/*
 * Shows a searchable, pageable list of persons fetched through EmployeeApi and opens a detail
 * screen either for a tapped row or for a new entry. initial triggers the first onPost, and its
 * success callback swaps the list held in mData and passes it to the adapter through
 * setOrNotifyAdapter and notifyAdapter. Paging widens the requested row count in steps of 20 and
 * reloads from the start, rather than fetching separate pages. Coming back from the detail screen
 * with RESULT_OK reloads the list.
 */
package brivitia.master.employee

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.start
import brivitia.master.R
import brivitia.master.employee.adapter.EmployeeListingAdapter
import brivitia.masterapi.employee.EmployeeApi
import brivitia.masterapi.employee.ListingModel

/**
 * Both the create and the open flows use this request code, so onActivityResult reloads after
 * either one.
 */
private const val REQ_EMPLOYEE_DETAIL = 1

/*** Post values ***/
private const val TAG_GET_DATA_LISTING = "TAG_GET_DATA_LISTING"

class EmployeeListingActivity : BaseLookupActivity() {
    /**
     * Holds the rows from the last successful response. It is replaced by reference rather than
     * refilled, and it becomes null when the response carries no list.
     */
    private var mData: ArrayList<ListingModel.Response.UspMPerson>? = arrayListOf()

    override val tagApi: String
        get() = TAG_GET_DATA_LISTING

    override val toolbarTitle: String
        get() = getString(R.string.employee_list)

    override val resCreateNewButton: Int? get() = R.drawable.create

    override val adapter: RecyclerView.Adapter<*>
        get() {
            // Each read of this property builds a new adapter around whatever list mData points to
            // at that moment.
            return EmployeeListingAdapter(mData).apply {
                // Tapping a row opens the detail screen with that row's personId, which is null
                // when the row itself is null.
                setOnItemClickListener { _, response ->
                    start(
                        EmployeeDetailActivity.newInstance(
                            this@EmployeeListingActivity,
                            response?.personId
                        ), this@EmployeeListingActivity, REQ_EMPLOYEE_DETAIL
                    )
                }
            }
        }

    /**
     * The empty view shows both when the list is null and when it has no rows.
     */
    override fun showHideViewEmpty(): Boolean = mData.isNullOrEmpty()

    /**********************************************************************************************
     *
     * Start of INITIAL function(s).
     *
     **********************************************************************************************/

    override fun initial() {
        super.initial()
        onPost()
    }

    /**********************************************************************************************
     *
     * Start of CALLBACK function(s).
     *
     **********************************************************************************************/

    override fun onCreateNewButtonClick() {
        start(
            EmployeeDetailActivity.newInstance(this@EmployeeListingActivity, null),
            this@EmployeeListingActivity, REQ_EMPLOYEE_DETAIL
        )
    }

    /**********************************************************************************************
     *
     * Start of API function(s).
     *
     **********************************************************************************************/

    @Suppress("SameParameterValue")
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListingModel.Request()

        // A null argument keeps the scroll mode already stored in paging.
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }

        if (paging.isScrollLoad) {
            // The window only grows when isError is explicitly false, and a null leaves it
            // unchanged. For example, with a size of 20 and more pages left, a scroll load
            // requests 40 rows.
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            // A plain reload clears the last-page flag so that later scrolling can grow the window
            // again.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        request.filter?.apply {
            search = searchText
            pagingTo = paging.currentPageSize
        }

        EmployeeApi().listing(
            this,
            request,
            object : ApiAlertActivityListener<ListingModel.Response>(this, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: ListingModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mData?.clear()
                    mData = data?.uspMPerson
                    // Fewer rows than requested means the end has been reached. Requesting 40 and
                    // getting 35 sets isLastPage, while getting exactly 40 leaves it false.
                    paging.isLastPage = paging.currentPageSize > (mData?.size ?: 0)
                    // This reset makes the next argument-less onPost a plain reload.
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    /**********************************************************************************************
     *
     * Start of OVERRIDE function(s).
     *
     **********************************************************************************************/

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Only an EmployeeListingAdapter receives the new list; other adapter types are ignored.
        when (adapter) {
            is EmployeeListingAdapter -> adapter.data = mData
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQ_EMPLOYEE_DETAIL -> onPost()
                }
            }
        }
    }
}
