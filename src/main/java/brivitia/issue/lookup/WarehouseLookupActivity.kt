/*
 * Lets the user search and page through warehouses and pick one, then returns the warehouse's id,
 * code and name to the caller as an activity result. newInstance puts the command group, the
 * preselected warehouse id and an object id into the intent. initial stores the command group and
 * starts the first load through onPost. onPost combines the command group, the current issue and
 * the paging state into a lookup request and, on success, replaces mLookupTIsuWhId and refreshes
 * the adapter. The rows are kept in the saved-instance bundle across recreation.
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
import brivitia.issue.lookup.adapter.WarehouseLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuWhIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val TAG_API_LOOKUP_ISU_WH_ID = "TAG_API_LOOKUP_ISU_WH_ID"
private const val SS_LOOKUP_T_ISU_WH_ID = "SS_LOOKUP_T_ISU_WH_ID"

class WarehouseLookupActivity : BaseLookupActivity() {

    /**
     * Read from the intent in initial. onPost serialises it into each request so that fields with
     * matching names are reused.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * All rows loaded so far. A successful response clears the list and refills it, because
     * requests ask for every row up to pagingTo.
     */
    private var mLookupTIsuWhId = arrayListOf<LookupTIsuWhIdModel.Response>()

    companion object {

        const val EXT_WH_CODE = "EXT_WH_CODE"
        const val EXT_WH_ID = "EXT_WH_ID"
        const val EXT_WH_NAME = "EXT_WH_NAME"

        // Every argument is optional. The result carries EXT_WH_ID, EXT_WH_CODE and EXT_WH_NAME.
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            whId: Int? = null,
            objId: Int? = null
        ): Intent {
            return Intent().apply {
                setClass(context, WarehouseLookupActivity::class.java)
                putExtra(EXT_WH_ID, whId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                // Must stay paired with getIntOrNull in getObjId, which reads this extra back.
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

    private fun getWHId(): Int? {
        return intent?.getIntOrNull(EXT_WH_ID)
    }

    /**
     * Each read of this getter creates a new adapter over the current rows and the caller's
     * preselected warehouse id. Tapping a row returns its id, code and name with RESULT_OK and
     * then finishes the screen.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return WarehouseLookupAdapter(mLookupTIsuWhId, getWHId())
            .apply {
                setOnItemClickListener { _, item ->
                    Intent().apply {
                        putExtra(EXT_WH_ID, item?.whId)
                        putExtra(EXT_WH_CODE, item?.whCode)
                        putExtra(EXT_WH_NAME, item?.whName)
                    }.also {
                        setResult(Activity.RESULT_OK, it)
                        finish()
                    }
                }
            }
    }

    override val tagApi: String get() {
        return TAG_API_LOOKUP_ISU_WH_ID
    }

    override val toolbarTitle: String get() {
        return getString(R.string.warehouse)
    }

    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    /**
     * Refreshes the adapter already in place with the current rows and the preselected id. Other
     * adapter types are ignored.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? WarehouseLookupAdapter)?.apply {
            data = mLookupTIsuWhId
            whId = getWHId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Build the request from the command group through a JSON round trip
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // Copies the command-group fields whose names match the request. Any parse exception falls
        // back to a new empty Request.
        val request = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTIsuWhIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }
        (request ?: LookupTIsuWhIdModel.Request()).apply {
            // Maps the current issue's tIsu onto the request's TIsu. tIsu becomes null if that
            // mapping throws.
            val tIsuJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu)
            tIsu = try {
                gsonCreate().fromJson(tIsuJson, LookupTIsuBase.Request.TIsu::class.java)
            } catch (e: Exception) {
                null
            }
        }.also {
            isScrollLoad?.let {
                paging.isScrollLoad = isScrollLoad
            }

            if (paging.isScrollLoad) {
                // Grows the window by 20 only after a load that did not fail and while more rows
                // may remain. For example, 40 becomes 60; a null isError leaves it unchanged.
                if (isError == false && paging.isLastPage.not()) {
                    paging.currentPageSize += 20
                }
            } else {
                // A non-scroll load resets the last-page flag and shows the refresh spinner.
                paging.isLastPage = false
                setSwipeRefresh(true)
            }
            // Both values are skipped if the request carries no filter.
            it.filter?.search = searchText
            it.filter?.pagingTo = paging.currentPageSize
            IssueApi(objId = getObjId()).lookupTIsuWhId(this, it,
                object : ApiAlertActivityListener<Array<LookupTIsuWhIdModel.Response>>(
                    this,
                    tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        `object`: Array<LookupTIsuWhIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        mLookupTIsuWhId.clear()
                        `object`?.toCollection(mLookupTIsuWhId)
                        // Marks the last page when the reply is shorter than the window. A window
                        // of 60 with 52 rows gives true.
                        paging.isLastPage = (paging.currentPageSize > mLookupTIsuWhId.size)
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
            )
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Uses an empty list when the bundle, the key or the stored list is missing. This runs
        // before the base class restores its own state.
        mLookupTIsuWhId = savedInstanceState?.takeIf {
            it.get(SS_LOOKUP_T_ISU_WH_ID) != null
        }?.run {
            getParcelableArrayList(SS_LOOKUP_T_ISU_WH_ID)
        } ?: run {
            arrayListOf()
        }

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_LOOKUP_T_ISU_WH_ID, mLookupTIsuWhId)
    }

    /**
     * True whenever the latest load left no rows, including when the response body was null.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTIsuWhId.isEmpty()
    }
}
