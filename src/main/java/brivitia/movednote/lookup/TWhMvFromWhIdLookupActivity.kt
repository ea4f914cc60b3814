/*
 * A lookup screen that lists warehouse-move records from MovedNoteApi and returns the picked row's
 * warehouse id, name and code to the caller as the activity result. Callers build the launch
 * Intent with newInstance, and the getters below read its extras each time they are used. onPost
 * builds the request from those extras and the search text, then calls the API. The success
 * callback replaces the list, updates paging and refreshes the adapter. The list survives
 * recreation through the saved-instance bundle.
 */
package brivitia.movednote.lookup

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
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvFromWhIdLookupAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel

private const val SS_LOOKUP_T_WH_MV_FROM_WH_ID = "SS_LOOKUP_T_WH_MV_FROM_WH_ID"

private const val TAG_API_T_WH_MV_FROM_WH_ID_LOOKUP = "TAG_API_T_WH_MV_FROM_WH_ID_LOOKUP"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"

private const val EXT_OBJ_ID = "EXT_OBJ_ID"

class TWhMvFromWhIdLookupActivity : BaseLookupActivity() {

    /**
     * Each successful call replaces this list rather than appending to it, so later pages are
     * loaded by asking for a larger total.
     */
    private var mLookupTWhMvFromWhId = arrayListOf<LookupTWhMvFromWhIdModel.Response>()


    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private val id: Int?
        get() = intent?.getIntOrNull(EXT_WH_ID)

    private val objId: Int?
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private val tWhMv: LookupTWhMvFromWhIdModel.Request?
        get() = intent?.getParcelableExtra(EXT_T_WH_MV)


    override val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder> get() {
        // The adapter gets the warehouse id from the launch extras, and a row tap sends that row's
        // warehouse fields back as RESULT_OK and closes the screen.
        val adapter = TWhMvFromWhIdLookupAdapter(mLookupTWhMvFromWhId, id)
        adapter.setOnItemClickListener { v, data ->
            val intent = Intent()
            intent.putInt(EXT_WH_ID, data?.whId)
            intent.putExtra(EXT_WH_NAME, data?.whName)
            intent.putExtra(EXT_WH_CODE, data?.whCode)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        return adapter
    }

    override val tagApi get() = TAG_API_T_WH_MV_FROM_WH_ID_LOOKUP

    override val toolbarTitle get() = getString(R.string.warehouse)

    override fun initial() {
        super.initial()
        // The first load passes null flags, so paging.isScrollLoad keeps its current value.
        onPost(null, null)
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        if (adapter is TWhMvFromWhIdLookupAdapter) {
            adapter.setData(mLookupTWhMvFromWhId)
            adapter.setWhId(id)
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The Gson round trip copies each cmdGrp1 field whose JSON name matches a Request field. A
        // null cmdGrp1 serializes to "null" and parses back to null, so that case falls through to
        // an empty Request, as a parse exception does.
        val model = gsonCreate().toJson(cmdGrp1)
        val request =
            (try {
                gsonCreate().fromJson(model, LookupTWhMvFromWhIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }) ?: LookupTWhMvFromWhIdModel.Request()

        request.run {
            // The qualified this is needed because inside run a bare tWhMv would mean the
            // request's own property.
            val data = this@TWhMvFromWhIdLookupActivity.tWhMv
            tWhMv = data?.tWhMv
            tWhMvPallet = data?.tWhMvPallet
            tWhMvProd = data?.tWhMvProd
            tWhMvProdLot = data?.tWhMvProdLot
        }

        isScrollLoad?.let { paging.isScrollLoad = it }
        // A scroll load after a successful call that was not the last page grows the page size by
        // 20, for example from 20 to 40, and the whole list is fetched again. A refresh leaves the
        // size as it is, clears isLastPage and shows the swipe indicator.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // When the request has no filter, neither the search text nor the page size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        MovedNoteApi(objId = objId).lookupTWhMvFromWhId(
            this, request,
            object : ApiAlertActivityListener<Array<LookupTWhMvFromWhIdModel.Response>>(
                this@TWhMvFromWhIdLookupActivity,
                tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTWhMvFromWhIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    mLookupTWhMvFromWhId.clear()
                    data?.toCollection(mLookupTWhMvFromWhId)
                    // A page counts as the last one when fewer rows come back than were asked for.
                    // For example, pagingTo 40 with 35 rows gives true.
                    paging.isLastPage = paging.currentPageSize > mLookupTWhMvFromWhId.size
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        var data: ArrayList<LookupTWhMvFromWhIdModel.Response>? = null
        if (savedInstanceState != null && savedInstanceState[SS_LOOKUP_T_WH_MV_FROM_WH_ID] != null) {
            data = savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_WH_MV_FROM_WH_ID)
        }
        // A missing key restores an empty list. The list is set before the base class restores its
        // own state.
        mLookupTWhMvFromWhId = data ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_FROM_WH_ID, mLookupTWhMvFromWhId)
    }

    override fun showHideViewEmpty() = mLookupTWhMvFromWhId.isEmpty()


    companion object {
        // All arguments are optional. whId goes to the adapter and objId to the MovedNoteApi
        // constructor.
        fun newInstance(
            context: Context,
            cmdGrp1: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvFromWhIdModel.Request? = null,
            whId: Int? = null,
            objId: Int? = null
        ): Intent {
            val intent = Intent()
            intent.setClass(context, TWhMvFromWhIdLookupActivity::class.java)
            intent.putInt(EXT_WH_ID, whId)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1)
            intent.putExtra(EXT_T_WH_MV, tWhMv)
            intent.putInt(EXT_OBJ_ID, objId)
            return intent
        }


        // The same key carries the warehouse id into the screen and back out in the result.
        const val EXT_WH_ID = "EXT_PROD_LOT_ID"
        const val EXT_WH_NAME = "EXT_WH_NAME"
        const val EXT_WH_CODE = "EXT_WH_CODE"
    }
}
