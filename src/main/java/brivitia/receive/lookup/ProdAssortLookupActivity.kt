/*
 * Shows a searchable, paged list of product assortments for the current receive document and hands
 * the one the user taps back to the caller. Callers build the launch intent with newInstance.
 * initial caches the command-group model and calls onPost, which builds a request from that model,
 * the receive singleton and the passed product. onPost then sends the request through ReceiveApi
 * and, on success, replaces the list and refreshes the adapter. Tapping a row returns RESULT_OK
 * with that row's fields and finishes, and the loaded list is kept across recreation through saved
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
import brivitia.receive.lookup.adapter.ProdAssortLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvProdAssortIdModel

/**
 * Intent and saved-state keys used only inside this file; the public result keys are in the
 * companion.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_RCV_PROD_ASSORT_ID = "SS_LOOKUP_T_RCV_PROD_ASSORT_ID"
private const val TAG_API_LOOKUP_T_RCV_PROD_ASSORT_ID = "TAG_API_LOOKUP_T_RCV_PROD_ASSORT_ID"

class ProdAssortLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_ASSORT_ID = "EXT_ASSORT_ID"
        const val EXT_ASSORT_NAME = "EXT_ASSORT_NAME"
        const val EXT_ASSORT_CODE = "EXT_ASSORT_CODE"
        const val EXT_ASSORT_X_SHOW = "EXT_ASSORT_X_SHOW"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"

        /**
         * Any argument left null is still written as an extra, so the getters below read it back
         * as null.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            assortId: Int? = null,
            objId: Int? = null,
            data: CmdGrp3Model.Response.TRcvProd?
        ) = Intent().apply {
            setClass(context, ProdAssortLookupActivity::class.java)
            putExtra(EXT_ASSORT_ID, assortId)
            putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            putInt(EXT_OBJ_ID, objId)
            putExtra(EXT_PROD_DATA, data)
        }
    }

    /**
     * These getters read the launch intent on every access instead of caching the values.
     */
    private val assortId get() = intent?.getIntOrNull(EXT_ASSORT_ID)
    private val cmdGrp1 get() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
    private val objId get() = intent?.getIntOrNull(EXT_OBJ_ID)
    private val productData get() = intent.getParcelableExtra<CmdGrp3Model.Response.TRcvProd>(EXT_PROD_DATA)

    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mLookupTRcvProdAssortId =
        arrayListOf<LookupTRcvProdAssortIdModel.Response>()

    override val tagApi: String
        get() = TAG_API_LOOKUP_T_RCV_PROD_ASSORT_ID

    override val toolbarTitle: String
        get() = getString(R.string.create_product_assort)

    /**
     * Each access builds a new adapter over the current list; notifyAdapter updates an existing
     * one in place.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return ProdAssortLookupAdapter(mLookupTRcvProdAssortId, assortId).apply {
            setOnItemClickListener { _, model ->
                val intent = Intent().apply {
                    // Under EXT_ASSORT_ID the result carries the whole selected row as a JSON
                    // string, not the integer id passed in at launch.
                    putExtra(EXT_ASSORT_ID, model?.let { _ -> gsonCreate().toJson(model) })
                    putExtra(EXT_ASSORT_CODE, model?.assortCode)
                    putExtra(EXT_ASSORT_NAME, model?.assortName)
                    putExtra(EXT_ASSORT_X_SHOW, model?.assortNameCN)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun initial() {
        super.initial()
        // The model must be cached before onPost, which copies its fields into the request.
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is ProdAssortLookupAdapter -> {
                adapter.data = mLookupTRcvProdAssortId
                adapter.assortId = assortId
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        // Copies the fields whose JSON names match from the command-group model into a new
        // request. When mCmdGrp1 is null, Gson writes "null" and reads back null, so an empty
        // Request is used instead.
        var request = gsonCreate().toJson(mCmdGrp1).run {
            try {
                gsonCreate().fromJson(this, LookupTRcvProdAssortIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: LookupTRcvProdAssortIdModel.Request()

        request.tRcv = (
            gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive)
                ?.run {
                    try {
                        gsonCreate().fromJson(
                            this,
                            LookupTRcvBase.Request.TRcv::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                })

        // A null flag keeps the paging mode that is already set.
        if (isScrollLoad != null)
            paging.isScrollLoad = isScrollLoad

        // A scroll load asks for 20 more rows, unless the last call failed or the end was reached.
        // A refresh keeps the current size but clears the end-of-list flag and shows the spinner.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // Converts the singleton's tRcv through JSON into the request's tRcv type, and sets null
        // if the conversion throws.
        request.tRcv = (
            gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv)
                .run {
                    try {
                        gsonCreate().fromJson(
                            this,
                            LookupTRcvBase.Request.TRcv::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                })

        // With no product extra, the JSON string is null, Gson returns null, and tRcvProd stays
        // null.
        request.tRcvProd = (
            productData?.let { gsonCreate().toJson(it) }.run {
                try {
                    gsonCreate().fromJson(
                        this,
                        LookupTRcvBase.Request.TRcvProd::class.java
                    )
                } catch (e: Exception) {
                    null
                }
            })

        // These are set only when the request already has a filter.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        ReceiveApi(objId = objId).lookupTRcvProdAssortId(this, request = request,
            listener = object :
                ApiAlertActivityListener<Array<LookupTRcvProdAssortIdModel.Response>>(
                    this,
                    tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTRcvProdAssortIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Every call fetches rows from the start up to pagingTo, so the list is
                    // replaced rather than appended to.
                    mLookupTRcvProdAssortId.clear()
                    data?.toCollection(mLookupTRcvProdAssortId)
                    // Fewer rows than requested means the end was reached; for example, asking for
                    // 40 and getting 35 marks the last page.
                    paging.isLastPage = paging.currentPageSize > mLookupTRcvProdAssortId.size
                    // Clearing the flag makes the next onPost call without a flag act as a
                    // refresh.
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when the bundle is null or holds no saved list.
        mLookupTRcvProdAssortId = savedInstanceState.run {
            if (this?.get(SS_LOOKUP_T_RCV_PROD_ASSORT_ID) != null) {
                getParcelableArrayList(SS_LOOKUP_T_RCV_PROD_ASSORT_ID)
            } else {
                null
            }
        } ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            SS_LOOKUP_T_RCV_PROD_ASSORT_ID,
            mLookupTRcvProdAssortId
        )
    }

    /**
     * The empty view shows whenever no rows are loaded.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTRcvProdAssortId.isEmpty()
    }
}
