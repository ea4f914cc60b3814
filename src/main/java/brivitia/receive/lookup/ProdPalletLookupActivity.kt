/*
 * Shows a pageable, searchable list of pallets for one received product and returns the tapped
 * pallet to the caller. A caller builds the launch Intent with newInstance. initial reads the
 * command group from that Intent and calls onPost. onPost builds a request from the command group,
 * the receive data in ReceiveSingleton, the product extra and the pallet id, then calls
 * ReceiveApi. The success callback refills the shared list, updates paging and refreshes the
 * adapter. The list is carried across recreation through the saved instance state.
 */
package brivitia.receive.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.receive.R
import brivitia.receive.lookup.adapter.ProdPalletLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvProdPalletIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val SS_LOOKUP_T_RCV_PROD_PALLET_ID = "SS_LOOKUP_T_RCV_PROD_PALLET_ID"
private const val TAG_API_LOOKUP_T_RCV_PROD_PALLET_ID =
    "TAG_API_LOOKUP_T_RCV_PROD_PALLET_ID"

class ProdPalletLookupActivity : BaseLookupActivity() {
    companion object {
        const val EXT_PALLET_ID = "EXT_PALLET_ID"
        const val EXT_PALLET_CODE = "EXT_PALLET_CODE"
        const val EXT_PALLET_BARCODE = "EXT_PALLET_BARCODE"
        const val EXT_PALLET_X_SHOW = "EXT_PALLET_X_SHOW"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"

        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            palletId: Int? = null,
            objId: Int? = null,
            data: CmdGrp3Model.Response.TRcvProd?,
        ): Intent {
            val intent = Intent()
            intent.setClass(context, ProdPalletLookupActivity::class.java)
            // Casting to Serializable? lets a null id go in as a null extra, which getIntExtra in
            // getPalletId reads back as its -99 default.
            intent.putExtra(EXT_PALLET_ID, palletId as Serializable?)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID, objId)
            intent.putExtra(EXT_PROD_DATA, data)
            return intent
        }
    }

    private var mCmdGrp1: CmdGrp1Model.Response? = null

    //region adapter
    private var mLookupTRcvProdPalletId: ArrayList<LookupTRcvProdPalletIdModel.Response> =
        arrayListOf()

    // -99 marks a missing pallet id
    private fun getPalletId(): Int? {
        // The Kotlin type of intent is nullable, so each getter falls through to null when it is
        // missing.
        intent?.apply {
            return getIntExtra(EXT_PALLET_ID, -99).takeIf { it != -99 }
        }
        return null
    }

    private fun getProductData(): CmdGrp3Model.Response.TRcvProd? {
        return intent.getParcelableExtra<CmdGrp3Model.Response.TRcvProd>(EXT_PROD_DATA)
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        intent?.apply {
            return getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
        }
        return null
    }

    private fun getObjId(): Int? {
        intent?.apply {
            return getIntOrNull(EXT_OBJ_ID)
        }
        return null
    }

    override val tagApi: String get() = TAG_API_LOOKUP_T_RCV_PROD_PALLET_ID

    override val toolbarTitle: String get() = getString(R.string.add_pallet)

    override val adapter: RecyclerView.Adapter<*> get() {
        // Each read of this property builds a new adapter over the shared list and the current
        // pallet id.
        val adapter = ProdPalletLookupAdapter(mLookupTRcvProdPalletId, getPalletId())
        adapter.setOnItemClickListener { _, valClick ->
            val intent = Intent()
            // In the result Intent this key holds the whole clicked row serialized to JSON, not
            // the Int id that newInstance puts under the same key.
            intent.putExtra(EXT_PALLET_ID, valClick?.let { gsonCreate().toJson(it) })
            intent.putExtra(EXT_PALLET_CODE, valClick?.palletCode)
            intent.putExtra(EXT_PALLET_BARCODE, valClick?.palletBarcode)
            // The display extra carries the same palletCode as EXT_PALLET_CODE.
            intent.putExtra(EXT_PALLET_X_SHOW, valClick?.palletCode)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        return adapter
    }

    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Session หน้า
        val request = try {
            // The JSON round trip copies fields whose names match from the command group into a
            // request; if it throws or yields null, an empty Request is used instead.
            gsonCreate().fromJson(
                gsonCreate().toJson(mCmdGrp1),
                LookupTRcvProdPalletIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTRcvProdPalletIdModel.Request()
        val receive = ReceiveSingleton.getInstance()?.currentPageData?.receive
        request.tRcv = try {
            gsonCreate().fromJson(
                gsonCreate().toJson(receive),
                LookupTRcvBase.Request.TRcv::class.java
            )
        } catch (e: Exception) {
            null
        }

        // update paging
        if (isScrollLoad != null)
            paging.isScrollLoad = isScrollLoad
        // Growing only after a successful scroll load avoids requesting more rows past the last
        // page; a page size of 20 becomes 40, and pagingTo then asks for rows up to 40.
        if (paging.isScrollLoad) {
            if (isError == false
                && !paging.isLastPage
            )
                paging.currentPageSize += 20
        } else {
            // A fresh load, from search or refresh, clears the last-page flag and shows the
            // swipe-refresh spinner.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        val tRcv = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv
        request.tRcv = try {
            gsonCreate().fromJson(
                gsonCreate().toJson(tRcv),
                LookupTRcvBase.Request.TRcv::class.java
            )
        } catch (e: Exception) {
            null
        }
        // With no product extra, productJson is null, Gson returns null for it, and tRcvProd stays
        // null.
        val productJson = getProductData()?.let { gsonCreate().toJson(it) }
        request.tRcvProd = try {
            gsonCreate().fromJson(productJson, LookupTRcvBase.Request.TRcvProd::class.java)
        } catch (e: Exception) {
            null
        }
        // The pallet id is only sent when a product block exists, because of the safe call.
        request.tRcvProd?.palletId = getPalletId()
        // If the request has no filter object, neither the search text nor the page size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        // api
        ReceiveApi(objId = getObjId()).lookupTRcvProdPalletId(context = this,
            request = request,
            listener = object :
                ApiAlertActivityListener<Array<LookupTRcvProdPalletIdModel.Response>>(
                    activity = this,
                    tag = tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTRcvProdPalletIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                ) {
                    // Since pagingTo grows, each response holds every row up to that size, so the
                    // list is replaced rather than appended to.
                    mLookupTRcvProdPalletId.clear()
                    data?.also {
                        mLookupTRcvProdPalletId.addAll(it)
                    }
                    // If 40 rows are asked for and 35 arrive, this is the last page; if all 40
                    // arrive, more may follow.
                    paging.isLastPage = paging.currentPageSize > mLookupTRcvProdPalletId.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // The adapter is updated in place with the refilled list and the pallet id, without
        // building a new one.
        if (adapter is ProdPalletLookupAdapter) {
            adapter.data = mLookupTRcvProdPalletId
            adapter.palletId = getPalletId()
        }
    }

    //endregion
    override fun showHideViewEmpty(): Boolean {
        // Drives the empty-state view: it shows whenever the last load or restore left no rows.
        return mLookupTRcvProdPalletId.isNullOrEmpty()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the loaded rows across recreation, so they can be shown again without a new
        // request.
        outState.putParcelableArrayList(
            SS_LOOKUP_T_RCV_PROD_PALLET_ID, mLookupTRcvProdPalletId
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // If nothing was saved, the list falls back to empty. The saved list is assigned before
        // the base class restores its own state.
        mLookupTRcvProdPalletId = savedInstanceState?.getParcelableArrayList(
            SS_LOOKUP_T_RCV_PROD_PALLET_ID
        ) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }
}
