/*
 * Shows a list of product lots for one received product, fetched page by page from a lookup API,
 * and returns the row the user taps to the calling screen. initial copies the command group from
 * the intent and calls onPost. onPost builds the request from that group, the receive held in
 * ReceiveSingleton and the product extra, then sends it. On success it replaces the shared list
 * and redraws through setOrNotifyAdapter. The list is also saved and restored with the instance
 * state, so the adapter, the empty view and the item-click result all read the same list.
 */
package brivitia.receive.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.receive.R
import brivitia.receive.ReceiveCreateLotActivity
import brivitia.receive.singleton.ReceiveSingleton

/**
 * These keys are private to this file; the result keys live in the companion object so the calling
 * screen can read them.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
/**
 * Request code passed when the lot creation screen is started from the create button.
 */
private const val REQ_CREATE_LOT = 1
private const val SS_LOOKUP_T_RCV_PROD_LOT_PROD_LOT_ID = "SS_LOOKUP_T_RCV_PROD_LOT_PROD_LOT_ID"
private const val TAG_API_LOOKUP_T_RCV_PROD_LOT_PROD_LOT_ID = "TAG_API_LOOKUP_T_RCV_PROD_LOT_PROD_LOT_ID"

class ProdLotLookupActivity : brivitia.common.lookup.BaseLookupActivity() {

    companion object {
        const val EXT_PROD_LOT_ID = "EXT_PROD_LOT_ID"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"
        const val EXT_PROD_LOT_CODE = "EXT_PROD_LOT_CODE"
        const val EXT_PROD_LOT_X_SHOW = "EXT_PROD_LOT_X_SHOW"

        /**
         * Every argument may be null; cmdGrp1Model and data are cast to Parcelable? so putExtra
         * stores them as parcelables, which the getters below read back.
         */
        fun newInstance(context: Context, cmdGrp1Model: brivitia.receiveapi.CmdGrp1Model.Response? = null, prodLotId: Int? = null, objId: Int? = null, data: brivitia.receiveapi.CmdGrp3Model.Response.TRcvProd?): Intent {
            val intent = Intent()
            intent.setClass(context, ProdLotLookupActivity::class.java)
            intent.putExtra(EXT_PROD_LOT_ID, prodLotId)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model as Parcelable?)
            intent.putInt(EXT_OBJ_ID, objId)
            intent.putExtra(EXT_PROD_DATA, data as Parcelable?)
            return intent
        }
    }

    override fun onCreateNewButtonClick() {
        super.onCreateNewButtonClick()
        // productData comes from the EXT_PROD_DATA extra, so the new lot is created for the same
        // product this lookup lists.
        start(ReceiveCreateLotActivity.newInstance(this, productData), this, REQ_CREATE_LOT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    private var mCmdGrp1: brivitia.receiveapi.CmdGrp1Model.Response? = null

    /**
     * The one list shared by the adapter, the empty-view check and the saved state; it is cleared
     * and refilled in place on each success.
     */
    private var mLookupTRcvProdLotProdLotId = arrayListOf<brivitia.receiveapi.lookup.LookupTRcvProdLotProdLotIdModel.Response>()

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Only a ProdLotLookupAdapter gets the new data and the selected lot id; any other adapter
        // is left as it is.
        if (adapter is brivitia.receive.lookup.adapter.ProdLotLookupAdapter) {
            adapter.data = mLookupTRcvProdLotProdLotId
            adapter.prodLotId = prodLotId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request is built from the command group, then filled with the current receive and product data
        var mCmdGrp1 = brivitia.common.utility.gsonCreate().toJson(mCmdGrp1)
        val request = try { brivitia.common.utility.gsonCreate().fromJson(mCmdGrp1, brivitia.receiveapi.lookup.LookupTRcvProdLotProdLotIdModel.Request::class.java) }
        catch (e: java.lang.Exception) { null } ?: brivitia.receiveapi.lookup.LookupTRcvProdLotProdLotIdModel.Request()

        var receive = brivitia.common.utility.gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive)
        request.tRcv = try { brivitia.common.utility.gsonCreate().fromJson(receive, brivitia.receiveapi.lookup.LookupTRcvBase.Request.TRcv::class.java) }
            catch (e: java.lang.Exception) { null }

        // A null argument keeps the previous scroll flag, as on the first call from initial.
        isScrollLoad?.let { this@ProdLotLookupActivity.paging.isScrollLoad = it }
        if (this@ProdLotLookupActivity.paging.isScrollLoad) {
            // The page grows only on a scroll load with no error that is not past the last page,
            // e.g. 20 becomes 40 and pagingTo asks for 40 rows. A refresh instead clears
            // isLastPage and shows the spinner, leaving the size unchanged.
            isError?.let { if (!it) { if (!this@ProdLotLookupActivity.paging.isLastPage) { this@ProdLotLookupActivity.paging.currentPageSize += 20 } } }
        } else { this@ProdLotLookupActivity.paging.isLastPage = false; this@ProdLotLookupActivity.setSwipeRefresh(true) }

        // This second assignment replaces the tRcv set from the whole receive a few lines above.
        var tRcv = brivitia.common.utility.gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv)
        request.tRcv = try { brivitia.common.utility.gsonCreate().fromJson(tRcv, brivitia.receiveapi.lookup.LookupTRcvBase.Request.TRcv::class.java) }
            catch (e: java.lang.Exception) { null }

        var productJson = productData?.let { brivitia.common.utility.gsonCreate().toJson(it) }
        request.tRcvProd = try { brivitia.common.utility.gsonCreate().fromJson(productJson, brivitia.receiveapi.lookup.LookupTRcvBase.Request.TRcvProd::class.java) }
            catch (e: java.lang.Exception) { null }
        val tRcvProd = request.tRcvProd

        // Only set when the product parsed; the flag comes from the first product of the default
        // command group 3, or null if there is none.
        tRcvProd?.exceptionFlag = ReceiveSingleton.getInstance()?.mCmdGrp3Default?.tRcvProd?.firstOrNull()?.exceptionFlag

        // If the request has no filter, neither the search text nor the page size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = this@ProdLotLookupActivity.paging.currentPageSize

        brivitia.receiveapi.ReceiveApi(objId = objId)
            .lookupTRcvProdLotProdLotId(this@ProdLotLookupActivity, request, object : brivitia.common.api.ApiAlertActivityListener<Array<brivitia.receiveapi.lookup.LookupTRcvProdLotProdLotIdModel.Response>>(this@ProdLotLookupActivity, tagApi) {
                override fun alertSuccess(oResponse: brivitia.common.api.ServiceResponse, data: Array<brivitia.receiveapi.lookup.LookupTRcvProdLotProdLotIdModel.Response>?, responseAlert: brivitia.common.api.BaseResponseAlert?, cmdGrp3: brivitia.common.model.BaseCmdGrp3?) {
                    this@ProdLotLookupActivity.mLookupTRcvProdLotProdLotId.clear()
                    data?.let { this@ProdLotLookupActivity.mLookupTRcvProdLotProdLotId.addAll(it) }
                    // Fewer rows than requested marks the last page, e.g. asking for 40 and
                    // getting 35 gives true.
                    this@ProdLotLookupActivity.paging.isLastPage = this@ProdLotLookupActivity.paging.currentPageSize > this@ProdLotLookupActivity.mLookupTRcvProdLotProdLotId.size
                    this@ProdLotLookupActivity.paging.isScrollLoad = false
                    this@ProdLotLookupActivity.setOrNotifyAdapter()
                }

            })
    }

    private val cmdGrp1: brivitia.receiveapi.CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private val objId: Int?
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private val prodLotId: Int?
        get() = intent?.getIntOrNull(EXT_PROD_LOT_ID)

    private val productData: brivitia.receiveapi.CmdGrp3Model.Response.TRcvProd?
        get() = intent.getParcelableExtra(EXT_PROD_DATA)

    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
        onPost(null, null)
    }

    override val tagApi: String
        get() = TAG_API_LOOKUP_T_RCV_PROD_LOT_PROD_LOT_ID

    override val adapter: RecyclerView.Adapter<*>
        get() = brivitia.receive.lookup.adapter.ProdLotLookupAdapter(mLookupTRcvProdLotProdLotId, prodLotId)
            .apply {
                setOnItemClickListener { _, data ->
                    val intent = Intent()

                    // The whole selected row goes back as a JSON string under the lot id key, and
                    // the code is returned under both the code key and the display key.
                    intent.putExtra(EXT_PROD_LOT_ID, if (data != null) { brivitia.common.utility.gsonCreate().toJson(data) } else { null })
                    intent.putExtra(EXT_PROD_LOT_CODE, data?.prodLotCode)
                    intent.putExtra(EXT_PROD_LOT_X_SHOW, data?.prodLotCode)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTRcvProdLotProdLotId.isEmpty()
    }

    override val toolbarTitle: String
        get() = getString(R.string.add_lot)

    override val resCreateNewButton: Int?
        get() = R.drawable.create

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // When the key is missing or the bundle is null, the list falls back to a new empty one.
        mLookupTRcvProdLotProdLotId = (savedInstanceState?.takeIf { it[SS_LOOKUP_T_RCV_PROD_LOT_PROD_LOT_ID] != null }
            ?.getParcelableArrayList(SS_LOOKUP_T_RCV_PROD_LOT_PROD_LOT_ID) ?: arrayListOf())
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onRestoreInstanceState reads.
        outState.putParcelableArrayList(SS_LOOKUP_T_RCV_PROD_LOT_PROD_LOT_ID, mLookupTRcvProdLotProdLotId)
    }

}
