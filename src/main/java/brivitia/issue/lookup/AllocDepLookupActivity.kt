/*
 * Shows a searchable, paged list of allocation departments for the current issue and returns the
 * picked one to the caller. newInstance packs the command group, preselected department id and
 * object id into the intent. initial snapshots the command group and starts the first load. onPost
 * builds the request from the command group and the current issue, adjusts paging and calls the
 * API, whose success handler replaces the list and refreshes the adapter.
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
import brivitia.issue.lookup.adapter.AllocDepLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuAllocDepIdModel
import brivitia.issueapi.lookup.LookupTIsuBase

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_ISU_ALLOC_DEP_ID = "SS_LOOKUP_T_ISU_ALLOC_DEP_ID"
private const val TAG_API_LOOKUP_T_ISU_ALLOC_DEP_ID = "TAG_API_LOOKUP_T_ISU_ALLOC_DEP_ID"

class AllocDepLookupActivity : BaseLookupActivity() {

    companion object {

        /**
         * EXT_DEP_ID carries both the incoming preselected department id and the id of the picked
         * department in the result.
         */
        const val EXT_DEP_ID = "EXT_DEP_ID"
        const val EXT_DEP_CODE = "EXT_DEP_CODE"
        const val EXT_DEP_NAME = "EXT_DEP_NAME"

        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            locationId: Int? = null,
            objId: Int? = null,
        ): Intent {
            val intent = Intent()
            intent.setClass(context, AllocDepLookupActivity::class.java)
            intent.putExtra(EXT_DEP_ID, locationId)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID, objId)
            return intent
        }
    }

    /**
     * Snapshot of the intent's command group taken in initial; onPost reads this field rather than
     * the getter.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return intent?.getParcelableExtra(EXT_CMD_GRP_1)
        }

    private val mDepId: Int?
        get() {
            return intent?.getIntOrNull(EXT_DEP_ID)
        }

    private val mObjId: Int?
        get() {
            return intent?.getIntOrNull(EXT_OBJ_ID)
        }

    private var mLookupTIsuAllocDepId = arrayListOf<LookupTIsuAllocDepIdModel.Response>()

    override fun initial() {
        super.initial()

        mCmdGrp1 = cmdGrp1
        onPost()

    }

    override val tagApi: String
        get() = TAG_API_LOOKUP_T_ISU_ALLOC_DEP_ID

    override val toolbarTitle: String
        get() = getString(R.string.allocation_department)

    /**
     * Each read builds a new adapter over the current list and preselected id. A click returns the
     * row's id, code and name with RESULT_OK and closes the screen; if the row is null, the extras
     * are null.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = AllocDepLookupAdapter(mLookupTIsuAllocDepId, mDepId)
        adapter.setOnItemClickListener { _, response ->
            Intent().apply {
                putExtra(EXT_DEP_ID, response?.depId)
                putExtra(EXT_DEP_CODE, response?.depCode)
                putExtra(EXT_DEP_NAME, response?.depName)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
        return adapter
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTIsuAllocDepId.isEmpty()
    }

    /**
     * Points an existing adapter at the current list and id instead of building a new one; other
     * adapter types are left untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is AllocDepLookupAdapter) {
            adapter.data = mLookupTIsuAllocDepId
            adapter.depId = mDepId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        //lookup_t_isu_alloc_dep_id
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTIsuAllocDepIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTIsuAllocDepIdModel.Request()

        //t_isu
        val issueJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData
            ?.issue?.tIsu)
        // Attaches the current issue's data the same way; if it is absent or cannot be parsed,
        // tIsu stays null.
        request.tIsu = try {
            gsonCreate().fromJson(issueJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }

        //paging
        isScrollLoad?.let { paging.isScrollLoad = it }
        // The size grows only when isError is exactly false. A successful scroll on a page that is
        // not the last raises the requested size by 20, e.g. 20 to 40. A non-scroll load clears
        // the last-page flag and shows the refresh indicator.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        //filter
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        IssueApi(objId = mObjId).lookupTIsuAllocDepId(this, request, object :
            ApiAlertActivityListener<Array<LookupTIsuAllocDepIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTIsuAllocDepIdModel.Response>?,
                responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?,
            ) {

                // Each call asks for every row up to pagingTo, so the result replaces the list
                // rather than being appended to it.
                mLookupTIsuAllocDepId.clear()
                data?.let { mLookupTIsuAllocDepId.addAll(it) }

                //paging
                paging.isLastPage = paging.currentPageSize > mLookupTIsuAllocDepId.size
                paging.isScrollLoad = false

                setOrNotifyAdapter()
            }
        })

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Restores the saved rows, or an empty list when none were saved, before the base restore
        // runs.
        mLookupTIsuAllocDepId =
            if (savedInstanceState?.get(SS_LOOKUP_T_ISU_ALLOC_DEP_ID) != null) {
                savedInstanceState.getParcelableArrayList<LookupTIsuAllocDepIdModel.Response>(
                    SS_LOOKUP_T_ISU_ALLOC_DEP_ID)
            } else {
                null
            } ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putParcelableArrayList(SS_LOOKUP_T_ISU_ALLOC_DEP_ID, mLookupTIsuAllocDepId)
        }
    }

}
