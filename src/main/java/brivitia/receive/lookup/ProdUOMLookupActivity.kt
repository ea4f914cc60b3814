/*
 * Lets the user pick a unit of measure for a received product from a paged list fetched from the
 * receive service, and returns the choice to the caller. Callers build the launch intent with
 * newInstance, and the private getters read those extras back. onPost builds the lookup request by
 * converting the launch command group, the singleton's receive data and the product data through
 * Gson, then adds search and paging values. One shared list feeds the adapter, the saved state and
 * the empty-view check. The create button chains two UOM master calls behind a loading progress,
 * then opens ProductUOMActivity, whose OK result is passed back to this screen's caller.
 */
package brivitia.receive.lookup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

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
import brivitia.master.product.ProductUOMActivity
import brivitia.masterapi.uom.CmdGrp3Model
import brivitia.masterapi.uom.UomApi
import brivitia.receive.R
import brivitia.receive.lookup.adapter.ProdUOMLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvProdUomIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

/**
 * Request code for ProductUOMActivity; onActivityResult only acts on results carrying this code.
 */
private const val REQ_PRODUCT_UOM: Int = 0

private const val SS_LOOKUP_M_PROD_PACK_UOM_ID = "SS_LOOKUP_M_PROD_PACK_UOM_ID"

/**
 * These tags are passed to each API listener, so a connection-lost retry can tell which call
 * failed and run it again.
 */
private const val TAG_API_CMD_GRP_1_PRODUCT_UOM = "TAG_API_CMD_GRP_1_PRODUCT_UOM"
private const val TAG_API_CMD_GRP_3_PRODUCT_UOM = "TAG_API_CMD_GRP_3_PRODUCT_UOM"
private const val TAG_API_LOOKUP_T_RCV_PROD_UOM_ID = "TAG_API_LOOKUP_T_RCV_PROD_UOM_ID"

class ProdUOMLookupActivity : BaseLookupActivity() {

    companion object {
        /**
         * Public keys shared with callers; EXT_UOM_ID is read as an Int on launch, but results may
         * carry it as an Int or as a JSON string.
         */
        const val EXT_PROD_DATA = "EXT_PROD_DATA"
        const val EXT_UOM_CODE = "EXT_UOM_CODE"
        const val EXT_UOM_ID = "EXT_UOM_ID"
        const val EXT_UOM_NAME = "EXT_UOM_NAME"
        const val EXT_UOM_X_SHOW = "EXT_UOM_X_SHOW"

        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, uomId: Int? = null, objId: Int? = null, data: brivitia.receiveapi.CmdGrp3Model.Response.TRcvProd?): Intent {
            val intent = Intent()
            intent.setClass(context, ProdUOMLookupActivity::class.java)
            // The cast to Serializable? picks the putExtra overload that accepts a nullable boxed
            // Int.
            intent.putExtra(EXT_UOM_ID, uomId as Serializable?)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID, objId)
            intent.putExtra(EXT_PROD_DATA, data)
            return intent
        }
    }

    /**
     * Filled from the launch intent in initial, and serialized by onPost as the base of every
     * lookup request.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Set only when the UOM command group 1 call succeeds, and passed on to ProductUOMActivity.
     */
    private var mCmdGrp1UOM: brivitia.masterapi.uom.CmdGrp1Model.Response? = null
    /**
     * onSaveInstanceState, onRestoreInstanceState, the adapter and the empty-view check all use
     * this list; onPost clears and refills it in place.
     */
    private var mLookupTRcvProdUomId: ArrayList<LookupTRcvProdUomIdModel.Response> = ArrayList()

    /**
     * This overload only reads the intent extra; the overload taking a lambda calls the UOM API
     * instead.
     */
    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_1)
    }

    private fun getCmdGrp1(onNext: () -> Unit) {
        val request = brivitia.masterapi.uom.CmdGrp1Model.Request()
        UomApi().cmdGrp1(this, request, object : ApiAlertActivityListener<brivitia.masterapi.uom.CmdGrp1Model.Response>(this, TAG_API_CMD_GRP_1_PRODUCT_UOM) {
            override fun alertSuccess(oResponse: ServiceResponse, data: brivitia.masterapi.uom.CmdGrp1Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // onNext runs only from this success callback, so a failed call never reaches the
                // next step of the chain.
                mCmdGrp1UOM = data
                onNext()
            }
        })
    }

    private fun getCmdGrp3(onNext: () -> Unit) {
        val def = CmdGrp3Model.Request()

        UomApi().cmdGrp3(
                this,
                def,
                object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, TAG_API_CMD_GRP_3_PRODUCT_UOM) {
                    override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: CmdGrp3Model.Response?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                    ) {
                        // The new screen is launched before onNext runs, so the loading progress
                        // is dismissed only after the launch.
                        ProductUOMActivity.newInstance(
                                this@ProdUOMLookupActivity,
                                this@ProdUOMLookupActivity.mCmdGrp1UOM,
                                data
                        ).start(
                                this@ProdUOMLookupActivity,
                                REQ_PRODUCT_UOM
                        )
                        onNext()
                    }
                }
        )
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }

    private fun getProductData(): brivitia.receiveapi.CmdGrp3Model.Response.TRcvProd? {
        return intent?.getParcelableExtra(EXT_PROD_DATA)
    }

    private fun getUomId(): Int? {
        return intent?.getIntOrNull(EXT_UOM_ID)
    }

    /**
     * Shows the progress once at the start of the chain; warpCmdGrp3UOM dismisses it at the end.
     */
    private fun warpCmdGrp1UOM() {
        this.showLoadingProgress(supportFragmentManager)
        this.getCmdGrp1 {
            this.warpCmdGrp3UOM()
        }
    }

    private fun warpCmdGrp3UOM() {
        this.getCmdGrp3 {
            this.dismissLoadingProgress(supportFragmentManager)
        }
    }

    /**
     * Each read of this getter builds a new adapter. A click returns the chosen row as JSON and
     * closes the screen.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = ProdUOMLookupAdapter(mLookupTRcvProdUomId, getUomId(), getProductData()?.rcvOrdRefItem)
        adapter.setOnItemClickListener { _, obj ->
            val i = Intent()
            // A null row puts a null extra in the result.
            i.putExtra(EXT_UOM_ID, obj?.let { gsonCreate().toJson(it) })
            setResult(RESULT_OK, i)
            finish()
        }
        return adapter
    }

    override val resCreateNewButton: Int? get() {
        return R.drawable.create
    }

    override val tagApi: String get() {
        return TAG_API_LOOKUP_T_RCV_PROD_UOM_ID
    }

    override val toolbarTitle: String get() {
        return getString(R.string.add_unit)
    }

    override fun initial() {
        super.initial()
        // Must be read before onPost runs, because onPost serializes this value into the request.
        mCmdGrp1 = this.getCmdGrp1()
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Updates the existing adapter in place instead of building a new one.
        if (adapter is ProdUOMLookupAdapter) {
            adapter.data = mLookupTRcvProdUomId
            adapter.uomId = getUomId()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only an OK result is passed on; any other result leaves the lookup open.
            REQ_PRODUCT_UOM -> when (resultCode) {
                RESULT_OK -> {
                    val i = Intent()
                    // The id, code and name from ProductUOMActivity are copied into a new result
                    // intent for this screen's caller.
                    i.putExtra(EXT_UOM_ID, data?.getIntOrNull(EXT_UOM_ID) as Serializable?)
                    i.putExtra(EXT_UOM_CODE, data?.getStringExtra(EXT_UOM_CODE))
                    i.putExtra(EXT_UOM_NAME, data?.getStringExtra(EXT_UOM_NAME))
                    setResult(RESULT_OK, i)
                    finish()
                }
                else -> {
                }
            }
            else -> {
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // A command group 1 retry restarts the whole chain, including showing the progress.
            TAG_API_CMD_GRP_1_PRODUCT_UOM -> warpCmdGrp1UOM()
            TAG_API_CMD_GRP_3_PRODUCT_UOM -> {
                // warpCmdGrp3UOM does not show the progress itself, so this retry shows it first.
                this.showLoadingProgress(supportFragmentManager)
                warpCmdGrp3UOM()
            }
            else -> {
            }
        }
    }

    override fun onCreateNewButtonClick() {
        warpCmdGrp1UOM()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // JSON that cannot be converted yields null
        var def = try {
            gsonCreate().fromJson(gsonCreate().toJson(mCmdGrp1), LookupTRcvProdUomIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }
        // If the command group cannot be converted, the request starts empty.
        def = def ?: LookupTRcvProdUomIdModel.Request()
        def.tRcv = try {
            gsonCreate().fromJson(gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive), LookupTRcvBase.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }

        // A null isScrollLoad keeps the current paging mode.
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }

        // A scroll load raises the cumulative row count by 20 (20 becomes 40), unless the last
        // call failed or the last page was reached. A refresh clears the last-page flag and shows
        // the swipe spinner.
        when (paging.isScrollLoad) {
            true -> if (isError == false && !paging.isLastPage) {
                paging.currentPageSize = paging.currentPageSize + 20
            }
            else -> {
                paging.isLastPage = false
                setSwipeRefresh(true)
            }
        }

        // tRcv is assigned again here from the nested tRcv of the receive data, and this is the
        // value that is sent.
        def.tRcv = try {
            gsonCreate().fromJson(gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv), LookupTRcvBase.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }
        def.tRcvProd = try {
            // A null product gives null JSON, so tRcvProd ends up null.
            gsonCreate().fromJson(this.getProductData()?.let { gsonCreate().toJson(it) }, LookupTRcvBase.Request.TRcvProd::class.java)
        } catch (e: Exception) {
            null
        }
        // The exception flag comes from the first default tRcvProd entry; if tRcvProd is null,
        // this line is skipped.
        def.tRcvProd?.exceptionFlag = ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProd?.firstOrNull()?.exceptionFlag
        def.filter?.search = searchText
        // pagingTo carries the total number of rows wanted, not a page offset.
        def.filter?.pagingTo = paging.currentPageSize
        ReceiveApi(objId = getObjId()).lookupTRcvProdUomId(
                this,
                def,
                object : ApiAlertActivityListener<Array<LookupTRcvProdUomIdModel.Response>>(this, tagApi) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvProdUomIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        // The response holds every row up to pagingTo, so it replaces the list
                        // rather than appending to it.
                        mLookupTRcvProdUomId.clear()
                        if (data != null) {
                            data.toCollection(mLookupTRcvProdUomId)
                        }
                        // Fewer rows than requested means no more pages: asking for 40 and getting
                        // 33 sets the flag, while getting 40 leaves it false.
                        paging.isLastPage = paging.currentPageSize > mLookupTRcvProdUomId.size
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The list is restored before super runs, so any adapter setup in super sees the saved
        // rows.
        mLookupTRcvProdUomId = if (savedInstanceState?.get(SS_LOOKUP_M_PROD_PACK_UOM_ID) != null) {
            savedInstanceState?.getParcelableArrayList<LookupTRcvProdUomIdModel.Response>(SS_LOOKUP_M_PROD_PACK_UOM_ID) ?: ArrayList()
        }
        else {
            ArrayList()
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_M_PROD_PACK_UOM_ID, mLookupTRcvProdUomId)
    }

    override fun showHideViewEmpty(): Boolean {
        // The empty view shows whenever the shared list has no rows, including before the first
        // response arrives.
        return mLookupTRcvProdUomId.isEmpty()
    }

}
