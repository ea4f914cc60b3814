/*
 * Shows a searchable, paged list of sale jobs for the current receive and hands the chosen job's
 * id, number and description back to the caller. A caller builds the launch intent with
 * newInstance; initial then keeps the intent's command group and runs the first onPost. onPost
 * builds a request from that command group and the receive held in ReceiveSingleton, sends it
 * through ReceiveApi, and on success replaces the contents of mLookupTRcvSaleJobId before
 * refreshing the adapter. That one list feeds the adapter, the empty-view check and the saved
 * state.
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
import brivitia.receive.lookup.adapter.SaleJobLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvSaleJobIdModel

/**
 * Returned by tagApi and handed to the API listener with each request.
 */
private const val TAG_API_LOOKUP_T_RCV_SALE_JOB_ID = "TAG_API_LOOKUP_T_RCV_SALE_JOB_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_RCV_SALE_JOB_ID = "SS_LOOKUP_T_RCV_SALE_JOB_ID"

class SaleJobLookupActivity : BaseLookupActivity() {
    companion object {
        const val EXT_SALE_JOB_DESC: String ="EXT_SALE_JOB_DESC"
        const val EXT_SALE_JOB_ID: String = "EXT_SALE_JOB_ID"
        const val EXT_SALE_JOB_NO: String ="EXT_SALE_JOB_NO"
        /**
         * Every argument is optional; saleJobId is read back by the adapter as the currently
         * chosen job, and objId is passed to ReceiveApi on every request.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? =null,saleJobId: Int? = null,objId:Int? = null): Intent {
            val intent = Intent()
            intent.setClass(context, SaleJobLookupActivity::class.java)
            intent.putExtra(EXT_SALE_JOB_ID,saleJobId)
            intent.putExtra(EXT_CMD_GRP_1,cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID,objId)
            return intent
        }
    }
    /**
     * Reads the intent on each access; initial copies the value once into mCmdGrp1, which onPost
     * then uses.
     */
    private val getCmdGrp1: CmdGrp1Model.Response? get() {
        val response: CmdGrp1Model.Response? = intent?.getParcelableExtra(EXT_CMD_GRP_1)
        return response
    }
    private val getObjId: Int? get() {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }
    private val getSaleJobId: Int? get() { return intent?.getIntOrNull(EXT_SALE_JOB_ID) }
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Holds the rows from the latest successful response; each success clears and refills it
     * rather than appending.
     */
    private var mLookupTRcvSaleJobId = arrayListOf<LookupTRcvSaleJobIdModel.Response>()

    //region :: Override Methods
    override val adapter: RecyclerView.Adapter<*> get() {
        // A tapped row is returned with RESULT_OK under the public EXT_SALE_JOB_* keys and the
        // screen closes; any field the row lacks is put as null.
        return SaleJobLookupAdapter(mLookupTRcvSaleJobId,getSaleJobId)
            .also { adapter ->
                adapter.setOnItemClickListener { _, response ->
                    val intent = Intent()
                    intent.putExtra(EXT_SALE_JOB_ID,response?.saleJobId)
                    intent.putExtra(EXT_SALE_JOB_NO,response?.saleJobNo)
                    intent.putExtra(EXT_SALE_JOB_DESC,response?.saleJobDesc)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
    }
    override val resCreateNewButton: Int? get() {
        return R.drawable.create
    }
    override val tagApi: String get() = TAG_API_LOOKUP_T_RCV_SALE_JOB_ID
    override val toolbarTitle: String get() {
        return getString(R.string.project_number)
    }
    /**
     * mCmdGrp1 must be set before onPost, because onPost serializes it into the request.
     */
    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1
        onPost()
    }
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is SaleJobLookupAdapter){
            adapter.data = mLookupTRcvSaleJobId
            adapter.saleJobId = getSaleJobId
        }
    }
    /**
     * A scroll load raises currentPageSize by 20 unless the previous call failed or the last page
     * was reached, e.g. 20 becomes 40 and pagingTo asks for 40 rows; a fresh load keeps the size,
     * clears isLastPage and shows the refresh spinner.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Copy the matching fields of the command group into the request; fall back to an empty request
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        var request: LookupTRcvSaleJobIdModel.Request = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTRcvSaleJobIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTRcvSaleJobIdModel.Request()

        // The receive is sent through JSON so only the fields the request's TRcv type shares are
        // kept; a parse failure leaves tRcv null.
        val receiveJson = gsonCreate().toJson(ReceiveSingleton.instance?.currentPageData?.receive?.tRcv)
        request.tRcv = try {
            gsonCreate().fromJson(receiveJson, LookupTRcvBase.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }

        // A null isScrollLoad leaves the previous load mode in place.
        isScrollLoad?.run { paging.isScrollLoad = this }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If the request has no filter, neither the search text nor the page size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        ReceiveApi(objId = getObjId).lookupTRcvSaleJobId(
            context = this,
            request = request,
            listener = object : ApiAlertActivityListener<Array<LookupTRcvSaleJobIdModel.Response>>(this, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvSaleJobIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    mLookupTRcvSaleJobId.clear()
                    mLookupTRcvSaleJobId.addAll(data ?: arrayOf())

                    // The last page is reached when fewer rows came back than were asked for:
                    // pagingTo 40 with 35 rows sets it true, while 40 rows leaves it false so the
                    // next scroll asks for 60.
                    paging.isLastPage = paging.currentPageSize > mLookupTRcvSaleJobId.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }
    /**
     * Uses the saved list when one exists, otherwise starts empty; in both cases the list is set
     * before super is called.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        var list: ArrayList<LookupTRcvSaleJobIdModel.Response>? = null
        if (savedInstanceState != null) {
            if (savedInstanceState[SS_LOOKUP_T_RCV_SALE_JOB_ID] != null)
                list = savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_RCV_SALE_JOB_ID)
            if (list !=null) {
                mLookupTRcvSaleJobId = list
                super.onRestoreInstanceState(savedInstanceState)
                return
            }
        }
        mLookupTRcvSaleJobId = arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the rows survive recreation without another request; onRestoreInstanceState reads
        // them back under the same key.
        outState.putParcelableArrayList(SS_LOOKUP_T_RCV_SALE_JOB_ID, mLookupTRcvSaleJobId )
    }
    override fun showHideViewEmpty(): Boolean {
        // True when there are no rows, including before the first response arrives.
        return mLookupTRcvSaleJobId.isEmpty()
    }
    //endregion


}
