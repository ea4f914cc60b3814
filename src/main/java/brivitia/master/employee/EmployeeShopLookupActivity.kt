/*
 * Lets the user pick several shops from a list loaded through EmployeeApi and returns the picks to
 * the caller. The caller builds the launch Intent with newInstance and passes earlier picks, which
 * initial copies into mDataSelect before the first onPost. Tapping a row toggles it in mDataSelect
 * by depId, and the selected-items button puts mDataSelect into the result under EXT_DEV_DATA and
 * finishes. Both the loaded rows and the picks are carried across recreation through
 * onSaveInstanceState and onRestoreInstanceState.
 */
package brivitia.master.employee

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.showLoadingProgress
import brivitia.master.R
import brivitia.master.employee.adapter.EmployeeSelectShopAdapter
import brivitia.masterapi.employee.CmdGrp1Model
import brivitia.masterapi.employee.EmployeeApi
import brivitia.masterapi.employee.MDepPersonDepIdModel

/*** Bundle extra data ***/
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_DEV_SELECT = "EXT_DEV_SELECT"

/*** Bundle actual parameter ***/
private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECT = "SS_DATA_SELECT"

/*** Api post values ***/
private const val TAG_API_DEP_PERSON_DEP_ID = "TAG_API_DEP_PERSON_DEP_ID"

class EmployeeShopLookupActivity : BaseLookupMultiSelectedActivity() {
    companion object {
        /**
         * The caller reads the picked list from the result Intent under this public key.
         */
        const val EXT_DEV_DATA = "EXT_DEV_DATA"

        fun newInstance(
            context: Context,
            mCmdGrp1: CmdGrp1Model.Response?,
            objSelect: ArrayList<MDepPersonDepIdModel.Response>?
        ): Intent =
            Intent().apply {
                setClass(context, EmployeeShopLookupActivity::class.java)
                putExtra(EXT_CMD_GRP_1, mCmdGrp1)
                putExtra(EXT_DEV_SELECT, objSelect)
            }
    }

    /**
     * Rows from the last response. The API callback keeps the same list instance, emptying and
     * refilling it in place on each success.
     */
    private var mData: ArrayList<MDepPersonDepIdModel.Response> = arrayListOf()
    /**
     * Current picks, matched against rows by depId rather than by object identity.
     */
    private var mDataSelect: ArrayList<MDepPersonDepIdModel.Response> = arrayListOf()

    override val toolbarTitle: String
        get() = getString(R.string.shop_list)

    override val tagApi: String
        get() = TAG_API_DEP_PERSON_DEP_ID

    override val adapter: RecyclerView.Adapter<*>
        get() = EmployeeSelectShopAdapter(mDataSelect, mData).apply {
            setOnItemClickListener { _, response ->
                response?.let { select ->
                    val objSelect = mDataSelect.firstOrNull { item -> item.depId == select.depId }
                    objSelect?.let {
                        mDataSelect.remove(it)
                    } ?: let {
                        mDataSelect.add(select)
                    }
                    // This refresh makes the row states and countSelectedItems reflect the toggle.
                    setOrNotifyAdapter()
                }
            }
        }

    override fun showHideViewEmpty(): Boolean = mData.isEmpty()

    override val countSelectedItems: Int get() = mDataSelect.size

    /**
     * Each access reads the Intent extra again and falls back to a new empty list when the extra
     * is absent.
     */
    private val dataSelect: ArrayList<MDepPersonDepIdModel.Response>
        get() = intent.getParcelableArrayListExtra(EXT_DEV_SELECT) ?: arrayListOf()
    /**********************************************************************************************
     *
     * Start of INITIAL function(s).
     *
     **********************************************************************************************/

    override fun initial() {
        super.initial()
        // This has to run before onPost so that the adapter sees the incoming picks when the first
        // result arrives.
        mDataSelect = dataSelect
        onPost()
    }

    /**********************************************************************************************
     *
     * Start of CALLBACK function(s).
     *
     **********************************************************************************************/

    override fun onButtonClickSelectedItems() {
        setResult(RESULT_OK, Intent().apply {
            // The whole pick list is returned, including passed-in picks that never appeared among
            // the loaded rows.
            putExtra(EXT_DEV_DATA, mDataSelect)
        })
        finish()
    }

    override fun onCreateNewButtonClick() {
        // Starts the loading-progress sequence that runs through warpCmdGrp1 and warpCmdGrp3.
        warpCmdGrp1()
    }

    /**********************************************************************************************
     *
     * Start of API function(s).
     *
     **********************************************************************************************/

    @Suppress("SameParameterValue")
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = MDepPersonDepIdModel.Request()

        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }

        if (paging.isScrollLoad) {
            // A scroll load widens the requested window by 20 rows only when isError is false (not
            // null) and the last page has not been reached. The whole window is then reloaded from
            // the start.
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        request.filter?.apply {
            search = searchText
            pagingTo = paging.currentPageSize
        }

        EmployeeApi().mDepPersonDepId(
            this,
            request,
            object :
                ApiAlertActivityListener<Array<MDepPersonDepIdModel.Response>>(this, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<MDepPersonDepIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mData.apply {
                        clear()
                        data?.let { addAll(it) }
                        // For example, a window of 60 with 45 rows back sets isLastPage, while 60
                        // rows back keeps it false so that scrolling can request 80.
                        paging.isLastPage = paging.currentPageSize > size
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
            })
    }

    /**********************************************************************************************
     *
     * Start of FUNCTION(s).
     *
     **********************************************************************************************/

    private fun getCmdGrp1(onNext: () -> Unit) {
        onNext.invoke()
    }

    private fun getCmdGrp3(onNext: () -> Unit) {
        onNext.invoke()
    }

    private fun warpCmdGrp1() {
        // The progress shown here is dismissed only at the end of the chain in warpCmdGrp3, after
        // getCmdGrp1 and getCmdGrp3 have each called their onNext.
        showLoadingProgress(this, supportFragmentManager)
        getCmdGrp1 { warpCmdGrp3() }
    }

    private fun warpCmdGrp3() {
        getCmdGrp3 { dismissLoadingProgress(this, supportFragmentManager) }
    }

    /**********************************************************************************************
     *
     * Start of OVERRIDE function(s).
     *
     **********************************************************************************************/

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putParcelableArrayList(SS_DATA_SELECT, mDataSelect)
            putParcelableArrayList(SS_DATA, mData)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // A missing bundle or key falls back to an empty list, which replaces whatever list the
        // field held before.
        mDataSelect = savedInstanceState?.getParcelableArrayList(SS_DATA_SELECT) ?: arrayListOf()
        mData = savedInstanceState?.getParcelableArrayList(SS_DATA) ?: arrayListOf()

        // The restored lists are new instances, so the adapter has to be pointed at them again.
        setOrNotifyAdapter()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is EmployeeSelectShopAdapter -> adapter.apply {
                dataSelect = mDataSelect
                data = mData
            }
        }
    }
}
