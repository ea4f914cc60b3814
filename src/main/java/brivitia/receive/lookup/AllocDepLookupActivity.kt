/*
 * Shows a searchable, paged list of allocation departments from ReceiveApi and returns the one the
 * user taps to the caller as an activity result. newInstance builds the launch intent. initial
 * caches the command-group extra and calls onPost. onPost builds the request from that extra and
 * the current receive record in ReceiveSingleton, grows the page size on scroll loads, and on
 * success replaces the list and refreshes the adapter. The list survives activity recreation
 * through the saved-state bundle.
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
import brivitia.receive.lookup.adapter.AllocDepLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvAllocDepIdModel
import brivitia.receiveapi.lookup.LookupTRcvBase

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_RCV_ALLOC_DEP_ID = "SS_LOOKUP_T_RCV_ALLOC_DEP_ID"
private const val TAG_API_LOOKUP_T_RCV_ALLOC_DEP_ID = "TAG_API_LOOKUP_T_RCV_ALLOC_DEP_ID"

class AllocDepLookupActivity : BaseLookupActivity() {

    // parameters from intent
    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    /**
     * Read from EXT_DEP_ID, the key newInstance fills from locationId; the same key carries the
     * chosen id back in the result.
     */
    private val depId: Int?
        get() = intent?.getIntOrNull(EXT_DEP_ID)
    private val objId: Int?
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private var mCmdGrp1: CmdGrp1Model.Response? = null

    // adapter
    private var mLookupTRcvAllocDepId = arrayListOf<LookupTRcvAllocDepIdModel.Response>()
    /**
     * A new adapter is built on each access. A tapped item's id, code and name go back with
     * RESULT_OK, and a null item puts null extras.
     */
    override val adapter: RecyclerView.Adapter<*> get() =
        AllocDepLookupAdapter(mLookupTRcvAllocDepId, depId).apply {
            setOnItemClickListener { _, item ->
                val intent = Intent()
                intent.putExtra(EXT_DEP_ID, item?.depId)
                intent.putExtra(EXT_DEP_CODE, item?.depCode)
                intent.putExtra(EXT_DEP_NAME, item?.depName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    override fun initial() {
        super.initial()
        // Copied into a field before onPost, which builds its request from mCmdGrp1.
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // PARAM 1
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // The response is turned into a request by a JSON round trip, so only fields with matching
        // names carry over. If mCmdGrp1 is null, Gson reads the JSON text null back as null, and a
        // throw also gives null; both fall back to an empty Request.
        val request = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTRcvAllocDepIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTRcvAllocDepIdModel.Request()
        // PARAM 2
        val receiveJson = gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv)
        // A failed conversion leaves tRcv null instead of stopping the lookup.
        request.tRcv = try {
            gsonCreate().fromJson(receiveJson, LookupTRcvBase.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }
        // PARAM 3
        isScrollLoad?.let { paging.isScrollLoad = it }
        if (paging.isScrollLoad) {
            // Each successful scroll load widens the window by 20, e.g. 20 to 40, and the whole
            // range up to 40 is requested again. A null isError does not widen it.
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize = paging.currentPageSize.plus(20)
        } else {
            // A fresh or search load clears the last-page flag so scrolling can load more again.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If the request has no filter, neither the search text nor the page size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        // API
        ReceiveApi(objId = objId).lookupTRcvAllocDepId(this, request, object : ApiAlertActivityListener<Array<LookupTRcvAllocDepIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTRcvAllocDepIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // The list is replaced, not appended, because each request returns everything up
                // to pagingTo. Asking 40 and getting 33 marks the last page; getting 40 leaves
                // more to load.
                mLookupTRcvAllocDepId.clear()
                data?.toCollection(mLookupTRcvAllocDepId)
                paging.isLastPage = paging.currentPageSize > mLookupTRcvAllocDepId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * Updates the existing adapter, since onRestoreInstanceState may swap in a new list instance.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? AllocDepLookupAdapter)?.let {
            it.data = mLookupTRcvAllocDepId
            it.depId = depId
        }
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTRcvAllocDepId.isEmpty()
    }

    override val toolbarTitle: String get() =
        getString(R.string.allocation_department)

    override val tagApi: String get() =
        TAG_API_LOOKUP_T_RCV_ALLOC_DEP_ID

    override val resCreateNewButton: Int? get() =
        R.drawable.create

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The list is restored before super runs; a missing key gives an empty list.
        mLookupTRcvAllocDepId = if (savedInstanceState != null && savedInstanceState.get(SS_LOOKUP_T_RCV_ALLOC_DEP_ID) != null)
            savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_RCV_ALLOC_DEP_ID) ?: arrayListOf()
        else
            arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_RCV_ALLOC_DEP_ID, mLookupTRcvAllocDepId)
    }

    companion object {

        const val EXT_DEP_ID = "EXT_DEP_ID"
        const val EXT_DEP_CODE = "EXT_DEP_CODE"
        const val EXT_DEP_NAME = "EXT_DEP_NAME"

        /**
         * objId is later passed to the ReceiveApi constructor for each lookup.
         */
        fun newInstance(
            context : Context,
            cmdGrp1Model : CmdGrp1Model.Response? = null,
            locationId : Int? = null,
            objId : Int? = null
        ): Intent = Intent().apply {
            setClass(context, AllocDepLookupActivity::class.java)
            putExtra(EXT_DEP_ID, locationId)
            putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            putInt(EXT_OBJ_ID, objId)
        }

    }

}
