/*
 * Shows a searchable, pageable list of warehouses fetched from MovedNoteApi and hands the chosen
 * one back to the caller. Callers build the launching Intent with newInstance; its extras later
 * supply the request body, the object id given to the API and the id passed to the adapter.
 * initial fires the first onPost, and each onPost rebuilds the request, adjusts the shared paging
 * state and, on success, refills the one list that the adapter, the empty-view check and saved
 * state all read. Tapping a row sets RESULT_OK with that row's warehouse extras and finishes.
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
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvToWhIdLookupAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_WH_MV_TO_WH_ID = "SS_LOOKUP_T_WH_MV_TO_WH_ID"
private const val TAG_API_T_WH_MV_TO_WH_ID_LOOKUP = "TAG_API_T_WH_MV_TO_WH_ID_LOOKUP"

class TWhMvToWhIdLookupActivity : BaseLookupActivity() {
    private var mLookupTWhMvToWhId: ArrayList<LookupTWhMvToWhIdModel.Response> = arrayListOf()

    companion object {
        const val EXT_WH_NAME = "EXT_WH_NAME"
        const val EXT_WH_CODE = "EXT_WH_CODE"
        // The key string differs from the constant's name. The incoming warehouse id and the
        // returned one both travel under this same key.
        const val EXT_WH_ID = "EXT_PROD_LOT_ID"
        const val EXT_MULTI_UOM_FLAG = "EXT_MULTI_UOM_FLAG"
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvToWhIdModel.Request? = null,
            whId: Int? = null,
            objId: Int? = null
        ): Intent {
            return Intent().also {
                it.setClass(context, TWhMvToWhIdLookupActivity::class.java)
                it.putInt(EXT_WH_ID, whId)
                it.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                it.putExtra(EXT_T_WH_MV, tWhMv)
                it.putInt(EXT_OBJ_ID, objId)
            }
        }
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    override val toolbarTitle get() = getString(R.string.warehouse)

    override val tagApi get() = TAG_API_T_WH_MV_TO_WH_ID_LOOKUP

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when the bundle is null or lacks the key, so the field is
        // never null.
        mLookupTWhMvToWhId = savedInstanceState?.let {
            if (it.get(SS_LOOKUP_T_WH_MV_TO_WH_ID) != null)
                it.getParcelableArrayList<LookupTWhMvToWhIdModel.Response>(SS_LOOKUP_T_WH_MV_TO_WH_ID)
            else null
        } ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_TO_WH_ID, mLookupTWhMvToWhId)
    }

    /**
     * Each access builds a new adapter around the same list instance. Clearing and refilling that
     * list in onPost therefore changes what the adapter holds.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return TWhMvToWhIdLookupAdapter(mLookupTWhMvToWhId, getWarehouseId()).also {
            it.setOnItemClickListener { _, item ->
                val intent = Intent().also { i ->
                    i.putInt(EXT_WH_ID, item?.whId)
                    i.putExtra(EXT_WH_NAME, item?.whName)
                    i.putExtra(EXT_WH_CODE, item?.whCode)
                    i.putExtra(EXT_MULTI_UOM_FLAG, item?.multiUomFlag)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTWhMvToWhId.isNullOrEmpty()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request starts as a copy of the command group's fields, or empty if that fails
        val cmdGrp1String = gsonCreate().toJson(this.getCmdGrp1())
        val request = try {
            gsonCreate().fromJson(cmdGrp1String, LookupTWhMvToWhIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvToWhIdModel.Request()
        // These four fields always overwrite whatever the command-group copy held. When no
        // EXT_T_WH_MV extra was passed, they become null.
        val tWhMv = getTWhMv()
        request.tWhMv = tWhMv?.tWhMv
        request.tWhMvPallet = tWhMv?.tWhMvPallet
        request.tWhMvProd = tWhMv?.tWhMvProd
        request.tWhMvProdLot = tWhMv?.tWhMvProdLot
        // A null argument keeps the current paging mode.
        isScrollLoad?.also { paging.isScrollLoad = it }
        paging.also {
            // A successful scroll load grows the requested row count by 20, e.g. 20 to 40, unless
            // the last page was already reached. A refresh clears isLastPage but keeps the current
            // size.
            if (it.isScrollLoad) {
                if (isError == false) {
                    if (!it.isLastPage)
                        it.currentPageSize += 20
                }
            } else {
                it.isLastPage = false
                setSwipeRefresh(true)
            }
        }
        // When the request has no filter, neither the search text nor the page size is sent.
        request.filter?.also {
            it.search = searchText
            it.pagingTo = paging.currentPageSize
        }
        MovedNoteApi(objId = getObjId())
            .lookupTWhMvToWhId(
                this,
                request,
                object : ApiAlertActivityListener<Array<LookupTWhMvToWhIdModel.Response>>(
                    this,
                    tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupTWhMvToWhIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Each request asks for every row up to pagingTo, so the whole list is
                        // replaced rather than appended to.
                        mLookupTWhMvToWhId.clear()
                        data?.toCollection(mLookupTWhMvToWhId)
                        // For example, asking for 40 rows and getting 33 marks the last page,
                        // while getting 40 leaves more to load.
                        paging.isLastPage = paging.currentPageSize > mLookupTWhMvToWhId.size
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
            )
    }

    /**
     * Points an existing adapter at the current list and warehouse id instead of building a new
     * one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TWhMvToWhIdLookupAdapter) {
            adapter.data = mLookupTWhMvToWhId
            adapter.whId = getWarehouseId()
        }
    }

    private fun getWarehouseId(): Int? {
        return intent?.getIntOrNull(EXT_WH_ID)
    }

    private fun getCmdGrp1() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)

    private fun getTWhMv() =
        intent?.getParcelableExtra<LookupTWhMvToWhIdModel.Request>(EXT_T_WH_MV)

    private fun getObjId(): Int? {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }
}
