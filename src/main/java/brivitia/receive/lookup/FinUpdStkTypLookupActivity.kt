/*
 * Shows a searchable, paged list of fin-upd-stk-typ entries loaded through ReceiveApi, and hands
 * the tapped entry's id, code and name back to the caller with RESULT_OK. Callers build the launch
 * intent with newInstance, and initial caches the command group from it before starting the first
 * load in onPost. onPost builds the request by JSON-copying the command group and the current
 * page's tRcv from ReceiveSingleton, then replaces the shared list mLookupTRcvFinUpdStkTypId on
 * success. The adapter reads that same list, and it is saved to and restored from the
 * instance-state bundle.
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
import brivitia.receive.lookup.adapter.FinUpdStkTypLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvFinUpdStkTypIdModel

/**
 * Launch-only extra keys stay private, while the result keys in the companion are public so
 * callers can read the returned Intent.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val TAG_API_LOOKUP_T_RCV_FIN_UPD_STK_TYP_ID =
    "TAG_API_LOOKUP_T_RCV_FIN_UPD_STK_TYP_ID"
private const val SS_LOOKUP_T_RCV_FIN_UPD_STK_TYP_ID =
    "SS_LOOKUP_T_RCV_FIN_UPD_STK_TYP_ID"

class FinUpdStkTypLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_FIN_UPD_STK_TYP_ID = "EXT_FIN_UPD_STK_TYP_ID"
        const val EXT_FIN_UPD_STK_TYP_CODE = "EXT_FIN_UPD_STK_TYP_CODE"
        const val EXT_FIN_UPD_STK_TYP_NAME = "EXT_FIN_UPD_STK_TYP_NAME"
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            finUpdStkTypId: Int? = null,
            objId: Int? = null
        ): Intent {
            val intent = Intent()
            // setClass returns the same Intent, so apply puts the extras on the intent that is
            // returned.
            intent.setClass(context, FinUpdStkTypLookupActivity::class.java).apply {
                putExtra(EXT_FIN_UPD_STK_TYP_ID, finUpdStkTypId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putInt(EXT_OBJ_ID, objId)
            }
            return intent
        }
    }

    private var mCmdGrp1: CmdGrp1Model.Response? = null

    /**
     * The adapter, the success callback and saved state all share this list; restore swaps the
     * object itself, which is why notifyAdapter re-binds it.
     */
    private var mLookupTRcvFinUpdStkTypId =
        ArrayList<LookupTRcvFinUpdStkTypIdModel.Response>()

    override val resCreateNewButton: Int? get() {
        return R.drawable.create
    }

    override val toolbarTitle: String get() {
        return getString(R.string.account_adjustment_type)
    }

    override val tagApi: String get() {
        return TAG_API_LOOKUP_T_RCV_FIN_UPD_STK_TYP_ID
    }

    /**
     * Each of these getters reads the launch intent again on every access rather than caching.
     */
    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return intent?.getParcelableExtra(EXT_CMD_GRP_1)
        }
    private val finUpdStkTypId: Int?
        get() {
            return intent?.getIntOrNull(EXT_FIN_UPD_STK_TYP_ID)
        }
    private val objId: Int?
        get() {
            return intent?.getIntOrNull(EXT_OBJ_ID)
        }

    /**
     * Each access builds a fresh adapter on the current list, with the preselected id; model is
     * nullable, so the returned extras may be null.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter =
            FinUpdStkTypLookupAdapter(mLookupTRcvFinUpdStkTypId, finUpdStkTypId)
        adapter.setOnItemClickListener { _, model ->
            Intent().apply {
                putExtra(EXT_FIN_UPD_STK_TYP_ID, model?.finUpdStkTypId)
                putExtra(EXT_FIN_UPD_STK_TYP_CODE, model?.finUpdStkTypCode)
                putExtra(EXT_FIN_UPD_STK_TYP_NAME, model?.finUpdStkTypName)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
        return adapter
    }

    override fun initial() {
        super.initial()
        // Cached before onPost runs, because onPost serializes mCmdGrp1 into the request.
        mCmdGrp1 = cmdGrp1

        onPost()
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTRcvFinUpdStkTypId.isEmpty()
    }

    /**
     * Re-points an existing adapter at the current list object and the preselected id; any other
     * adapter type is left untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? FinUpdStkTypLookupAdapter)?.data = mLookupTRcvFinUpdStkTypId
        (adapter as? FinUpdStkTypLookupAdapter)?.finUpdStkTypId = finUpdStkTypId
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request is built by copying matching fields of the command group through JSON
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // If parsing throws or yields null, a default Request is used, so requestApi is never
        // null.
        var requestApi = try {
            gsonCreate().fromJson(
                cmdGrp1Json,
                LookupTRcvFinUpdStkTypIdModel.Request::class.java
            )
        } catch (ignore: Exception) {
            null
        } ?: LookupTRcvFinUpdStkTypIdModel.Request()

        // If any link in this chain is null, Gson serializes null and parses it back as null,
        // leaving tRcv null.
        val dataForApi = ReceiveSingleton.instance?.currentPageData?.receive?.tRcv
        val dataForApiJson = gsonCreate().toJson(dataForApi)
        requestApi.tRcv = try {
            gsonCreate()
                .fromJson(dataForApiJson, LookupTRcvBase.Request.TRcv::class.java)
        } catch (ignore: Exception) {
            null
        }

        // On a scroll load without an error and before the last page, the size grows by 20, e.g.
        // from 20 to 40; a fresh load keeps the size, clears isLastPage and shows the refresh
        // spinner.
        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // When filter is null, neither the search text nor the page limit reaches the request.
        requestApi.filter?.search = searchText
        requestApi.filter?.pagingTo = paging.currentPageSize

        ReceiveApi(objId = objId).lookupTRcvFinUpdStkTypId(
            this,
            requestApi,
            object :
                ApiAlertActivityListener<Array<LookupTRcvFinUpdStkTypIdModel.Response>>(
                    this,
                    tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTRcvFinUpdStkTypIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The list is replaced rather than appended, because pagingTo asks for every
                    // row from the start up to the current size.
                    mLookupTRcvFinUpdStkTypId.clear()
                    data?.let { mLookupTRcvFinUpdStkTypId.addAll(it) }
                    // With pagingTo at 40, 35 rows mark the last page; exactly 40 rows leave more
                    // to load.
                    paging.isLastPage = paging.currentPageSize > mLookupTRcvFinUpdStkTypId.size
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }
            })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Uses the saved list when one is present and otherwise starts empty; super runs only
        // after the list is set, on either path.
        if (savedInstanceState?.get(SS_LOOKUP_T_RCV_FIN_UPD_STK_TYP_ID) != null) {
            savedInstanceState.getParcelableArrayList<LookupTRcvFinUpdStkTypIdModel.Response>(
                SS_LOOKUP_T_RCV_FIN_UPD_STK_TYP_ID
            )?.let {
                mLookupTRcvFinUpdStkTypId = it
                super.onRestoreInstanceState(savedInstanceState)
                return
            }
        }
        mLookupTRcvFinUpdStkTypId = ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onRestoreInstanceState reads back.
        outState.putParcelableArrayList(
            SS_LOOKUP_T_RCV_FIN_UPD_STK_TYP_ID,
            mLookupTRcvFinUpdStkTypId
        )
    }
}
