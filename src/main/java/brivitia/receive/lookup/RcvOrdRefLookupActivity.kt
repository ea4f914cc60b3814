/*
 * Shows a searchable, paged list of reference documents for the current receive and returns the
 * one the user taps to the caller. A caller builds the launch intent with one of the two
 * newInstance overloads, and initial() then copies the command group and makes the first request.
 * onPost builds its request from that command group and from the receive data in ReceiveSingleton,
 * sets the filter and paging, and calls ReceiveApi. Each successful response replaces the shared
 * list before setOrNotifyAdapter is called. A tap puts the chosen row's ids into the result intent
 * and finishes, and the list is kept across recreation through the saved instance state.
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
import brivitia.receive.lookup.adapter.RcvOrdRefLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

/**
 * Bundle key under which the loaded list is saved and restored.
 */
private const val SS_LOOKUP_T_RCV_RCV_ORD_REF_ID = "SS_LOOKUP_T_RCV_RCV_ORD_REF_ID"
private const val TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_ID = "TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_ID"

class RcvOrdRefLookupActivity : BaseLookupActivity() {

    /**
     * Filled in initial() before the first onPost. If it is still null, Gson writes "null",
     * reading that back gives null, and the request falls back to an empty Request().
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * The same list is read by the adapter, the saved state and the empty-view check.
     * onRestoreInstanceState can swap in a new instance, which is why notifyAdapter points the
     * adapter at it again.
     */
    private var mLookupTRcvRcvOrdRefId: ArrayList<LookupTRcvRcvOrdRefIdModel.Response> = ArrayList()

    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return intent?.getParcelableExtra(EXT_CMD_GRP_1)
        }
    /**
     * Read from the same key the result uses for the picked id, and passed to the adapter.
     */
    private val mainRcvOrdRefId: Int?
        get() {
            return intent?.getIntOrNull(EXT_TRACK_REF_ID)
        }
    private val objId: Int? get() {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }

    /**
     * Only the second newInstance sets this. When it is present, onPost filters by barcode instead
     * of the typed search text.
     */
    private val searchDocumentNo: String? get() {
        return intent?.getStringExtra(EXT_DOCUMENT_NO)
    }

    /**
     * The getter builds a new adapter on every read. Because the clicked model is nullable, the
     * three result extras may be null.
     */
    override val adapter: RecyclerView.Adapter<*> get() = RcvOrdRefLookupAdapter(mLookupTRcvRcvOrdRefId, mainRcvOrdRefId).apply {
        setOnItemClickListener { _, model ->
            val intent = Intent()
            intent.putInt(EXT_TRACK_REF_ID, model?.trackRefId)
            intent.putExtra(EXT_TRACK_REF_NO, model?.trackRefNo)
            intent.putExtra(EXT_RCV_REF_TYPE_ID, model?.rcvOrdRefTypIdx)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override val tagApi: String get() {
        return TAG_API_LOOKUP_T_RCV_RCV_ORD_REF_ID
    }

    override val toolbarTitle: String get() = getString(R.string.reference_document_no)

    override fun initial() {
        super.initial()
        // Has to run before onPost, because onPost serializes mCmdGrp1 into the request.
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is RcvOrdRefLookupAdapter) {
            adapter.data = mLookupTRcvRcvOrdRefId
            adapter.trackRefId = mainRcvOrdRefId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request takes over the matching fields of the command group through a JSON round trip
        val json = gsonCreate().toJson(mCmdGrp1)
        // The JSON round trip copies only the fields whose names match. A parse failure or a null
        // result gives a default Request.
        val request = try {
            gsonCreate().fromJson(json, LookupTRcvRcvOrdRefIdModel.Request::class.java)
        }catch (e: Exception){
            null
        } ?: LookupTRcvRcvOrdRefIdModel.Request()
        // The current receive record is converted the same way. A missing record or a failed
        // conversion leaves tRcv null.
        val tRcv = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv
        val tRcvJson = gsonCreate().toJson(tRcv)
        request.tRcv = try {
            gsonCreate().fromJson(tRcvJson, LookupTRcvBase.Request.TRcv::class.java)
        }catch (e: Exception){
            null
        }

        // The filter fields are set through ?. only, so nothing is set if the request carries no
        // filter.
        if (searchDocumentNo.isNullOrEmpty().not()){
            request.filter?.barcode = searchDocumentNo
            request.filter?.pagingTo = 50
        }else{
            request.filter?.search = searchText
            request.filter?.pagingTo = paging.currentPageSize
        }

        // A null argument keeps the previous scroll-load flag.
        isScrollLoad.let {
            if (it != null) paging.isScrollLoad = it
        }
        if (paging.isScrollLoad) {
            // Each scroll load that follows a successful one widens the window by 20 rows, for
            // example from 40 to 60, unless the last page was already reached.
            if (isError == false) if (!paging.isLastPage) paging.currentPageSize += 20
        } else {
            // A fresh load clears the last-page mark and shows the refresh spinner.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        val rcv = ReceiveApi(objId = objId)
        rcv.lookupTRcvRcvOrdRefId(
            context = this,
            request = request,
            listener= object :
                ApiAlertActivityListener<Array<LookupTRcvRcvOrdRefIdModel.Response>>(this, tagApi){
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTRcvRcvOrdRefIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each response replaces the list instead of adding to it, so the list grows
                    // only because pagingTo grows.
                    mLookupTRcvRcvOrdRefId.clear()
                    data?.toCollection(mLookupTRcvRcvOrdRefId)
                    // For example, asking for 60 rows and getting 45 back gives 60 > 45, so the
                    // last page has been reached.
                    paging.isLastPage = paging.currentPageSize > mLookupTRcvRcvOrdRefId.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // If the bundle, the key or the stored list is missing, the list becomes a new empty one.
        // It is assigned before the super call.
        mLookupTRcvRcvOrdRefId = if (savedInstanceState == null || savedInstanceState.get(
                SS_LOOKUP_T_RCV_RCV_ORD_REF_ID
            ) == null || savedInstanceState
                .getParcelableArrayList<LookupTRcvRcvOrdRefIdModel.Response>(
                    SS_LOOKUP_T_RCV_RCV_ORD_REF_ID
                ) == null
        ) {
            ArrayList()
        } else {
            savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_RCV_RCV_ORD_REF_ID)!!
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            SS_LOOKUP_T_RCV_RCV_ORD_REF_ID,
            mLookupTRcvRcvOrdRefId
        )
    }

    /**
     * Returns true when the list is empty.
     */
    override fun showHideViewEmpty() = mLookupTRcvRcvOrdRefId.isEmpty()

    companion object {
        private const val EXT_DOCUMENT_NO = "EXT_DOCUMENT_NO"
        // This key carries both the current id into the screen and the picked id back out.
        const val EXT_TRACK_REF_ID = "EXT_TRACK_REF_ID"
        const val EXT_TRACK_REF_NO = "EXT_TRACK_REF_NO"
        const val EXT_RCV_REF_TYPE_ID = "EXT_RCV_REF_TYPE_ID"

        // The two overloads differ only in the type of their third parameter, so a call with
        // neither argument cannot tell them apart and must pass one by name.
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            mainRcvOrdRefId: Int? = null,
            objId: Int? = null
        ): Intent {
            val intent = Intent(context, RcvOrdRefLookupActivity::class.java)
            intent.putExtra(EXT_TRACK_REF_ID, mainRcvOrdRefId)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID, objId)
            return intent
        }

        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            searchDocumentNo: String? = null,
            objId: Int? = null
        ): Intent {
            val intent = Intent(context, RcvOrdRefLookupActivity::class.java)
            intent.putExtra(EXT_DOCUMENT_NO, searchDocumentNo)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID, objId)
            return intent
        }
    }
}
