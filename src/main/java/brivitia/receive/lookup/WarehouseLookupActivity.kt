/*
 * Lets the user search and page through warehouses for the current receive, then returns the
 * chosen warehouse's id, code and name. newInstance packs the command group, the selected
 * warehouse id and objId into the intent; initial stores the command group and triggers the first
 * onPost. Each onPost merges that command group and the ReceiveSingleton receive into one request,
 * calls ReceiveApi, and on success swaps the contents of mLookupTRcvWhId before the adapter is set
 * or notified. The same list drives the adapter rows, the empty view and saved state.
 */
package brivitia.receive.lookup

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
import brivitia.receive.R
import brivitia.receive.lookup.adapter.WarehouseLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvWhIdModel

/**
 * Supplied through tagApi to the listener of every warehouse request.
 */
private const val TAG_API_LOOKUP_RCV_WH_ID = "TAG_API_LOOKUP_RCV_WH_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_RCV_WH_ID = "SS_LOOKUP_T_RCV_WH_ID"

class WarehouseLookupActivity : BaseLookupActivity() {
    companion object {
        const val EXT_WH_CODE: String = "EXT_WH_CODE"
        const val EXT_WH_ID: String = "EXT_WH_ID"
        const val EXT_WH_NAME: String = "EXT_WH_NAME"
        /**
         * All arguments may be null; whId marks the preselected row in the adapter and objId goes
         * to each ReceiveApi call.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? =null,whId: Int? = null,objId:Int? = null): Intent {
            val intent = Intent()
            intent.setClass(context, WarehouseLookupActivity::class.java)
            intent.putExtra(EXT_WH_ID,whId)
            intent.putExtra(EXT_CMD_GRP_1,cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID,objId)
            return intent
        }
    }
    /**
     * Read fresh from the intent each time; initial keeps a copy in mCmdGrp1 for onPost.
     */
    private val getCmdGrp1: CmdGrp1Model.Response? get() {
        val response: CmdGrp1Model.Response? = intent?.getParcelableExtra(EXT_CMD_GRP_1)
        return response
    }
    private val getObjId: Int? get() {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }
    private val getWHId: Int? get() { return intent?.getIntOrNull(EXT_WH_ID) }
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Replaced wholesale by each successful response; notifyAdapter points the adapter back at it.
     */
    private var mLookupTRcvWhId = arrayListOf<LookupTRcvWhIdModel.Response>()

    //region :: Override Methods
    override val adapter: RecyclerView.Adapter<*> get() {
        // Choosing a row sets RESULT_OK with EXT_WH_ID, EXT_WH_CODE and EXT_WH_NAME, then
        // finishes.
        return WarehouseLookupAdapter(mLookupTRcvWhId,getWHId).also {adapter ->
            adapter.setOnItemClickListener { _, response ->
                val intent = Intent()
                intent.putExtra(EXT_WH_ID,response?.whId)
                intent.putExtra(EXT_WH_CODE,response?.whCode)
                intent.putExtra(EXT_WH_NAME,response?.whName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
    override val tagApi: String get() = TAG_API_LOOKUP_RCV_WH_ID
    override val toolbarTitle: String get() {
        return getString(R.string.warehouse)
    }
    /**
     * The command group has to be copied before the first onPost, which serializes mCmdGrp1.
     */
    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1
        onPost()
    }
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is WarehouseLookupAdapter){
            adapter.data = mLookupTRcvWhId
            adapter.whId = getWHId
        }
    }
    /**
     * Each call asks for rows up to currentPageSize; a successful scroll adds 20 (e.g. 60 to 80),
     * while a refresh keeps the size, resets isLastPage and starts the spinner.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Copy the matching fields of the command group into the request; fall back to an empty request
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        var request: LookupTRcvWhIdModel.Request = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTRcvWhIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTRcvWhIdModel.Request()

        // Only fields that match the request's TRcv type survive the JSON round trip; on a parse
        // error tRcv is set to null.
        val receiveJson = gsonCreate().toJson(ReceiveSingleton.instance?.currentPageData?.receive?.tRcv)
        request.tRcv = try {
            gsonCreate().fromJson(receiveJson, LookupTRcvBase.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }

        // Without an explicit value the previous load mode is kept.
        isScrollLoad?.run { paging.isScrollLoad = this }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // Skipped entirely when the request carries no filter.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        ReceiveApi(objId = getObjId).lookupTRcvWhId(
            context = this,
            request = request,
            listener = object : ApiAlertActivityListener<Array<LookupTRcvWhIdModel.Response>>(this, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvWhIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mLookupTRcvWhId.clear()
                    mLookupTRcvWhId.addAll(data ?: arrayOf())

                    // Fewer rows than asked for means no more pages: asking 80 and getting 72 sets
                    // true, getting 80 leaves false.
                    paging.isLastPage = paging.currentPageSize > mLookupTRcvWhId.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }
    /**
     * Falls back to an empty list when no saved rows exist; the list is assigned before super
     * runs.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        var list: ArrayList<LookupTRcvWhIdModel.Response>? = null
        if (savedInstanceState != null) {
            if (savedInstanceState[SS_LOOKUP_T_RCV_WH_ID] != null)
                list = savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_RCV_WH_ID)
            if (list !=null) {
                mLookupTRcvWhId = list
                super.onRestoreInstanceState(savedInstanceState)
                return
            }
        }
        mLookupTRcvWhId = arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored after super so the rows can be restored without a new request.
        outState.putParcelableArrayList(SS_LOOKUP_T_RCV_WH_ID, mLookupTRcvWhId)
    }
    override fun showHideViewEmpty(): Boolean {
        // Drives the empty view: true whenever the list has no rows.
        return mLookupTRcvWhId.isEmpty()
    }
    //endregion


}
