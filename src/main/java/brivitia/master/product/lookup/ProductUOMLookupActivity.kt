/*
 * Shows a paged, searchable list of product units of measure and returns the chosen unit's id,
 * code and name to the caller as a RESULT_OK intent. On start, the product CmdGrp1 response passed
 * in the intent is converted through Gson into the lookup request. onPost sends that request with
 * the search text and a page size that grows by 20 on each scroll load. The create-new button
 * chains two UOM calls, CmdGrp1 then CmdGrp3, under one loading progress and opens
 * ProductUOMActivity; a unit saved there is passed straight back as this lookup's result. The
 * loaded list survives instance-state saves.
 */
package brivitia.master.product.lookup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.master.R
import brivitia.master.product.ProductUOMActivity
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.LookupMProdPackUomIdModel
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.uom.CmdGrp3Model
import brivitia.masterapi.uom.UomApi

/**
 * Intent extra keys and tags are matched by their string values, so keep these literals unchanged.
 */
private const val REQ_PRODUCT_UOM = 0
private const val SS_LOOKUP_M_PROD_PACK_UOM_ID = "SS_LOOKUP_M_PROD_PACK_UOM_ID"
private const val TAG_API_CMD_GRP_1_PRODUCT_UOM = "TAG_API_CMD_GRP_1_PRODUCT_UOM"
private const val TAG_API_CMD_GRP_3_PRODUCT_UOM = "TAG_API_CMD_GRP_3_PRODUCT_UOM"
private const val TAG_API_LOOKUP_M_PROD_PACK_UOM_ID = "TAG_API_LOOKUP_M_PROD_PACK_UOM_ID"

class ProductUOMLookupActivity : BaseLookupActivity() {

    companion object {

        const val EXT_UOM_ID = "EXT_UOM_ID"

        const val EXT_UOM_CODE = "EXT_UOM_CODE"

        const val EXT_UOM_NAME = "EXT_UOM_NAME"

        /**
         * uomId marks the preselected row, cmdGrp1Model seeds the lookup request, and objId is
         * handed to ProductApi on each load.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            uomId: Int? = null,
            objId: Int? = null,
        ): Intent {
            val intent = Intent()
            intent.setClass(context, ProductUOMLookupActivity::class.java)
            intent.putExtra(EXT_UOM_ID, uomId)
            intent.putExtra("EXT_CMD_GRP_1", cmdGrp1Model)
            intent.putInt("EXT_OBJ_ID", objId)
            return intent
        }

    }

    /**
     * Read from the launch intent in initial() before the first onPost, which serializes it to
     * build every lookup request.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_1")
    }

    /**
     * Stored by the UOM CmdGrp1 call and passed with the CmdGrp3 data to ProductUOMActivity, so
     * CmdGrp3 must run after CmdGrp1 has succeeded.
     */
    var mCmdGrp1UOM : brivitia.masterapi.uom.CmdGrp1Model.Response? = null

    /**
     * The listener tag lets the connection-lost retry restart the chain from this step.
     */
    private fun getCmdGrp1(onPostSuccess: () -> Unit) {
        val rq = brivitia.masterapi.uom.CmdGrp1Model.Request()
        UomApi().cmdGrp1(
            context = this,
            request = rq,
            listener = object : ApiAlertActivityListener<brivitia.masterapi.uom.CmdGrp1Model.Response>(
                this,
                tag = "TAG_API_CMD_GRP_1_PRODUCT_UOM"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: brivitia.masterapi.uom.CmdGrp1Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                ) {
                    mCmdGrp1UOM = data
                    onPostSuccess()
                }
            }
        )
    }

    private fun getCmdGrp3(onPostSuccess: () -> Unit) {
        val rq = CmdGrp3Model.Request()
        UomApi().cmdGrp3(
            context = this,
            request = rq,
            listener = object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                this,
                tag = "TAG_API_CMD_GRP_3_PRODUCT_UOM"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                ) {
                    // Opens the UOM form for REQ_PRODUCT_UOM with both responses, then runs
                    // onPostSuccess, which closes the progress.
                    ProductUOMActivity.newInstance(
                        context = this@ProductUOMLookupActivity,
                        cmdGrp1Model = mCmdGrp1UOM,
                        cmdGrp3Model = data
                    ).start(this@ProductUOMLookupActivity, REQ_PRODUCT_UOM)
                    onPostSuccess()
                }
            }
        )
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull("EXT_OBJ_ID")
    }

    private fun getUomId(): Int? {
        return intent?.getIntOrNull(EXT_UOM_ID)
    }

    /**
     * The progress is shown once here and only the CmdGrp3 callback dismisses it, so both calls
     * share one indicator.
     */
    private fun warpCmdGrp1UOM() {
        showLoadingProgress(supportFragmentManager)
        getCmdGrp1 {
            warpCmdGrp3UOM()
        }
    }

    private fun warpCmdGrp3UOM() {
        getCmdGrp3 {
            dismissLoadingProgress(supportFragmentManager)
        }
    }

    /**
     * Each read builds a new adapter over the shared list; tapping a row returns its uomId, code
     * and name and closes the lookup.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return ProductUOMLookupRecyclerAdapter(
            data = mLookupMProdPackUomId,
            uomId = getUomId()
        ).apply {
            setOnItemClickListener { _, data ->
                val intent = Intent()
                intent.putExtra(EXT_UOM_ID, data?.uomId)
                intent.putExtra(EXT_UOM_CODE, data?.uomCode)
                intent.putExtra(EXT_UOM_NAME, data?.uomName)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override val resCreateNewButton: Int? get() {
        return R.drawable.create
    }

    override val tagApi: String get() {
        return "TAG_API_LOOKUP_M_PROD_PACK_UOM_ID"
    }

    override val toolbarTitle: String get() {
        return getString(R.string.unit)
    }

    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    /**
     * Reuses an existing adapter by swapping in the current list and selected id; other adapter
     * types are left untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ProductUOMLookupRecyclerAdapter) {
            adapter.data = mLookupMProdPackUomId
            adapter.uomId = getUomId()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the UOM form is forwarded; its id, code and name become this
        // lookup's result, so the caller gets a newly created unit as if it had been picked.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_PRODUCT_UOM -> {
                    val intent = Intent()
                    intent.putExtra(EXT_UOM_ID, data?.getIntOrNull(EXT_UOM_ID))
                    intent.putExtra(EXT_UOM_CODE, data?.getStringExtra(EXT_UOM_CODE))
                    intent.putExtra(EXT_UOM_NAME, data?.getStringExtra(EXT_UOM_NAME))
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?,
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // A CmdGrp1 failure restarts the whole chain with its own progress, while a CmdGrp3
        // failure shows the progress again and reruns only CmdGrp3, reusing the stored
        // mCmdGrp1UOM.
        when (tag) {
            "TAG_API_CMD_GRP_1_PRODUCT_UOM" -> warpCmdGrp1UOM()
            "TAG_API_CMD_GRP_3_PRODUCT_UOM" -> {
                showLoadingProgress(supportFragmentManager)
                warpCmdGrp3UOM()
            }
        }
    }

    override fun onCreateNewButtonClick() {
        warpCmdGrp1UOM()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Round-tripping through Gson copies the fields whose JSON names match; a parse failure or
        // a null result falls back to an empty request.
        val json = gsonCreate().toJson(mCmdGrp1)
        val request: LookupMProdPackUomIdModel.Request = try {
            gsonCreate().fromJson(
                json,
                LookupMProdPackUomIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupMProdPackUomIdModel.Request()
        // A scroll load grows the window by 20 only when isError is exactly false and the last
        // page is not reached, e.g. 20 becomes 40; a refresh keeps the size, clears isLastPage and
        // shows the swipe refresh.
        isScrollLoad?.let { paging.isScrollLoad = it }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // When filter is null, neither the search text nor the page size is sent.
        request.filter?.search = getSearchText()
        request.filter?.pagingTo = paging.currentPageSize
        ProductApi(objId = getObjId())
            .lookupMProdPackUomId(
                context = this,
                request = request,
                listener = object :
                    ApiAlertActivityListener<Array<LookupMProdPackUomIdModel.Response>>(
                        this,
                        tag = tagApi
                    ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupMProdPackUomIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?,
                    ) {
                        // Each response replaces the list rather than appending. If fewer rows
                        // than the window come back, e.g. 40 asked and 33 received, the last page
                        // is marked.
                        mLookupMProdPackUomId.clear()
                        data?.toCollection(mLookupMProdPackUomId)
                        paging.isLastPage =
                            paging.currentPageSize > mLookupMProdPackUomId.size
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
            )
    }

    private var mLookupMProdPackUomId: ArrayList<LookupMProdPackUomIdModel.Response> = arrayListOf()

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Uses the saved list when its key is present, otherwise starts with an empty list; in
        // both branches the list is assigned before super runs.
        savedInstanceState?.let { state ->
            if (state.get("SS_LOOKUP_M_PROD_PACK_UOM_ID") != null)
                state.getParcelableArrayList<LookupMProdPackUomIdModel.Response>("SS_LOOKUP_M_PROD_PACK_UOM_ID")
            else null
        }?.let { list ->
            mLookupMProdPackUomId = list
            super.onRestoreInstanceState(savedInstanceState)
            return
        }
        mLookupMProdPackUomId = arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            "SS_LOOKUP_M_PROD_PACK_UOM_ID",
            mLookupMProdPackUomId
        )
    }

    /**
     * The empty view depends only on the loaded list, not on search or paging state.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupMProdPackUomId.isEmpty()
    }

}
