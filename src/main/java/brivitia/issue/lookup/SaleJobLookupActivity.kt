/*
 * Shows a searchable, paged list of sale jobs so the user can pick one, and returns the chosen
 * job's id, number and description to the caller as an activity result. newInstance puts the
 * command group, the preselected sale job id and an object id into the intent. initial reads the
 * command group and starts the first load through onPost. onPost builds a request, asks IssueApi
 * for rows, and on success replaces mLookupTIsuSaleJobId and refreshes the adapter. The rows are
 * written to the saved-instance bundle and read back when the activity is recreated.
 */
package brivitia.issue.lookup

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
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.adapter.SaleJobLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuSaleJobIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val TAG_API_LOOKUP_T_ISU_SALE_JOB_ID = "TAG_API_LOOKUP_T_ISU_SALE_JOB_ID"
private const val SS_LOOKUP_T_ISU_SALE_JOB_ID = "SS_LOOKUP_T_ISU_SALE_JOB_ID"

class SaleJobLookupActivity : BaseLookupActivity() {

    /**
     * Filled from the intent in initial, before the first onPost, and serialised into every
     * request so that its matching fields carry over.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Holds all rows shown so far. Each successful response replaces the whole list instead of
     * appending to it, because every request asks for rows up to pagingTo.
     */
    private var mLookupTIsuSaleJobId = arrayListOf<LookupTIsuSaleJobIdModel.Response>()

    companion object {

        const val EXT_SALE_JOB_DESC = "EXT_SALE_JOB_DESC"
        const val EXT_SALE_JOB_ID = "EXT_SALE_JOB_ID"
        const val EXT_SALE_JOB_NO = "EXT_SALE_JOB_NO"

        // All arguments are optional. The caller reads the picked row from the EXT_SALE_JOB_ID,
        // EXT_SALE_JOB_NO and EXT_SALE_JOB_DESC extras of the result.
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            saleJobId: Int? = null,
            objId: Int? = null
        ): Intent {
            return Intent().apply {
                setClass(context, SaleJobLookupActivity::class.java)
                putExtra(EXT_SALE_JOB_ID, saleJobId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                // Written with the putInt helper and read back with getIntOrNull in getObjId, so
                // the two must stay paired.
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_1)
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }

    private fun getSaleJobId(): Int? {
        return intent?.getIntOrNull(EXT_SALE_JOB_ID)
    }

    /**
     * Because this is a getter, each access builds a new adapter over the current list and the
     * caller's preselected id. A tap sends back the tapped row's id, number and description with
     * RESULT_OK and then closes the screen.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return SaleJobLookupAdapter(mLookupTIsuSaleJobId, getSaleJobId())
            .apply {
                setOnItemClickListener { _, item ->
                    Intent().apply {
                        putExtra(EXT_SALE_JOB_ID, item?.saleJobId)
                        putExtra(EXT_SALE_JOB_NO, item?.saleJobNo)
                        putExtra(EXT_SALE_JOB_DESC, item?.saleJobDesc)
                    }.also {
                        setResult(Activity.RESULT_OK, it)
                        finish()
                    }
                }
            }
    }

    override val tagApi: String get() {
        return TAG_API_LOOKUP_T_ISU_SALE_JOB_ID
    }

    override val toolbarTitle: String get() {
        return getString(R.string.project_number)
    }

    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    /**
     * Updates an existing adapter in place instead of building a new one. An adapter of any other
     * type is left unchanged.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? SaleJobLookupAdapter)?.apply {
            data = mLookupTIsuSaleJobId
            saleJobId = getSaleJobId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Build the request from the command group through a JSON round trip
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // Fields of the command group whose names match the request are copied over. If parsing
        // throws, a fresh empty Request is used.
        val request = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTIsuSaleJobIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }
        (request ?: LookupTIsuSaleJobIdModel.Request()).apply {
            // The current issue's tIsu is mapped onto TIsu. Gson drops fields that have no match,
            // and any failure leaves tIsu null.
            val issueJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu)
            tIsu = try {
                gsonCreate().fromJson(issueJson, LookupTIsuBase.Request.TIsu::class.java)
            } catch (e: Exception) {
                null
            }
        }.also {
            // A null argument keeps the scroll-load mode that paging already has.
            isScrollLoad?.let {
                paging.isScrollLoad = isScrollLoad
            }

            if (paging.isScrollLoad) {
                // The window grows only after a load that did not fail and when more rows may
                // exist. A null isError also leaves it unchanged. For example, 20 becomes 40 on
                // the next scroll.
                if (isError == false && paging.isLastPage.not()) {
                    paging.currentPageSize += 20
                }
            } else {
                // A fresh load clears the last-page flag so that scrolling can fetch more rows
                // again, and it shows the refresh spinner.
                paging.isLastPage = false
                setSwipeRefresh(true)
            }
            // If the request has no filter, neither the search text nor the page size is sent.
            it.filter?.search = searchText
            it.filter?.pagingTo = paging.currentPageSize
            IssueApi(objId = getObjId()).lookupTIsuSaleJobId(this, it,
                object : ApiAlertActivityListener<Array<LookupTIsuSaleJobIdModel.Response>>(
                    this,
                    tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        `object`: Array<LookupTIsuSaleJobIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        mLookupTIsuSaleJobId.clear()
                        `object`?.toCollection(mLookupTIsuSaleJobId)
                        // The list is on its last page when fewer rows came back than were asked
                        // for. Asking for 40 and getting 35 gives true; getting 40 gives false.
                        paging.isLastPage = (paging.currentPageSize > mLookupTIsuSaleJobId.size)
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
            )
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when there is no bundle, when the key is missing, or when
        // the stored list reads back as null. The list is set before the base class restores its
        // own state.
        mLookupTIsuSaleJobId = savedInstanceState?.takeIf {
            it.get(SS_LOOKUP_T_ISU_SALE_JOB_ID) != null
        }?.run {
            getParcelableArrayList(SS_LOOKUP_T_ISU_SALE_JOB_ID)
        } ?: run {
            arrayListOf()
        }

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Saves under the same key that onRestoreInstanceState reads.
        outState.putParcelableArrayList(SS_LOOKUP_T_ISU_SALE_JOB_ID, mLookupTIsuSaleJobId)
    }

    /**
     * True when the latest result held no rows. Because the list is cleared before it is refilled,
     * this also covers a null response.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTIsuSaleJobId.isEmpty()
    }
}
