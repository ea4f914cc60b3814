/*
 * Shows a searchable, pageable list of product lots from the stock-count API and hands the picked
 * lot back to the caller. Callers build the launch intent with newInstance. initial keeps the
 * command group and starts the first load. onPost merges the intent data into a request and grows
 * the page size on scroll. On success it replaces the whole list, recomputes isLastPage and
 * refreshes the adapter. Tapping a row finishes with RESULT_OK. The list and the command group
 * survive recreation through the saved-state bundle.
 */
package brivitia.stockcount.lookup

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
import brivitia.stockcount.R
import brivitia.stockcount.lookup.adapter.ProdLotLookupAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.lookup.LookupTChkStkProdLotProdLotIdModel

class ProdLotLookupActivity : BaseLookupActivity() {

    private var mCmdGrp1: CmdGrp1Model.Response? = null

    /**
     * Read from the intent on each access; onPost builds its request from this, not from mCmdGrp1.
     */
    private val cmdGrp1: CmdGrp1Model.Response?
        get() = this.intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private var mLookupTChkStkProdLotProdLotId = ArrayList<LookupTChkStkProdLotProdLotIdModel.Response>()

    private val id: Int?
        get() = this.intent?.getIntOrNull(EXT_PROD_LOT_ID)

    private val objId: Int?
        get() = this.intent?.getIntOrNull(EXT_OBJ_ID)

    private val tChkStk: LookupTChkStkProdLotProdLotIdModel.Request?
        get() = this.intent?.getParcelableExtra(EXT_T_CHK_STK)

    /**
     * A new adapter is built on each read, bound to the current list and to the lot id the caller
     * passed, which may be null.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() {
        val prodLotId  = id
        @Suppress("Unchecked_Cast")
        return ProdLotLookupAdapter(mLookupTChkStkProdLotProdLotId, prodLotId).apply {
            setOnItemClickListener{
                _, responseRecord ->
                val i = Intent()
                // responseRecord may be null, so both returned extras can be absent.
                i.putExtra(ProdLotLookupActivity.EXT_PROD_LOT_ID, responseRecord?.prodLotId)
                i.putExtra(ProdLotLookupActivity.EXT_PROD_LOT_CODE, responseRecord?.prodLotCode)
                this@ProdLotLookupActivity.setResult(Activity.RESULT_OK, i)
                this@ProdLotLookupActivity.finish()
            }
        }
    }

    override val tagApi: String
        get() = TAG_API_PROD_LOT_ID_LOOKUP

    override val toolbarTitle: String
        get() = this.getString(R.string.lot)

    override fun initial() {
        super.initial()
        mCmdGrp1 = this.cmdGrp1
        // Starts the first load with the default arguments.
        this.onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProdLotLookupAdapter)?.let {
            it.data = mLookupTChkStkProdLotProdLotId
            val prodLotId = id
            it.prodLotId = prodLotId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val gson = gsonCreate()
        val json = gson.toJson(this.cmdGrp1)
        // The command group is turned into JSON and read back as a request, so fields with
        // matching names carry over; if that throws or gives null, an empty request is used.
        val request = try{gson.fromJson(json, LookupTChkStkProdLotProdLotIdModel.Request::class.java)}catch (e:Exception){null} ?: LookupTChkStkProdLotProdLotIdModel.Request()
        request.tChkStk = this.tChkStk?.tChkStk
        request.tChkStkProd = this.tChkStk?.tChkStkProd
        request.tChkStkProdLot = this.tChkStk?.tChkStkProdLot
        // Passing null keeps the current scroll mode.
        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
        if (paging.isScrollLoad){
            if (isError == false){
                // Each successful scroll load asks for 20 more rows from the start, e.g. 40
                // becomes 60, rather than only the next page.
                if (!paging.isLastPage) paging.currentPageSize += 20
            }
        } else {
            // A plain load or refresh clears the last-page flag and shows the refresh spinner but
            // keeps the current page size.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If filter is null, neither the search text nor the paging limit is set.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        StockCountApi(objId = objId).lookupTChkStkProdLotProdLotId(this , request , object : ApiAlertActivityListener<Array<LookupTChkStkProdLotProdLotIdModel.Response>>(this, tagApi){
            override fun alertSuccess(oResponse: ServiceResponse,
                                      response: Array<LookupTChkStkProdLotProdLotIdModel.Response>?,
                                      responseAlert: BaseResponseAlert?,
                                      cmdGrp3: BaseCmdGrp3?) {
                // The response holds every row up to pagingTo, so it replaces the list rather than
                // being appended.
                mLookupTChkStkProdLotProdLotId.clear()
                response?.toCollection(mLookupTChkStkProdLotProdLotId)
                // Fewer rows than requested means no more pages: asking for 40 and getting 35 sets
                // isLastPage, but getting exactly 40 leaves it false.
                paging.isLastPage = paging.currentPageSize > mLookupTChkStkProdLotProdLotId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing bundle or missing list falls back to an empty list.
        mLookupTChkStkProdLotProdLotId = savedInstanceState?.getParcelableArrayList<LookupTChkStkProdLotProdLotIdModel.Response>(SS_LOOKUP_T_CHK_STK_PROD_LOT_PROD_LOT_ID) ?: ArrayList()
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_CHK_STK_PROD_LOT_PROD_LOT_ID, mLookupTChkStkProdLotProdLotId)
        outState.putParcelable(SS_CMD_GRP_1 , mCmdGrp1)
    }

    /**
     * The empty view is shown whenever the list has no rows.
     */
    override fun showHideViewEmpty(): Boolean = mLookupTChkStkProdLotProdLotId.isEmpty()

    companion object {

        private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

        private const val SS_LOOKUP_T_CHK_STK_PROD_LOT_PROD_LOT_ID = "SS_LOOKUP_T_CHK_STK_PROD_LOT_PROD_LOT_ID"

        const val EXT_PROD_LOT_ID = "EXT_PROD_LOT_ID"

        const val EXT_PROD_LOT_CODE = "EXT_PROD_LOT_CODE"

        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

        private const val EXT_OBJ_ID = "EXT_OBJ_ID"

        private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"

        private const val TAG_API_PROD_LOT_ID_LOOKUP = "TAG_API_PROD_LOT_ID_LOOKUP"

        @Suppress("UNCHECKED_CAST")
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, tChkStkRequest: LookupTChkStkProdLotProdLotIdModel.Request? = null, prodLotId: Int? = null, objId: Int? = null): Intent = Intent().apply {
            setClass(context, ProdLotLookupActivity::class.java)
            putExtra(EXT_PROD_LOT_ID , prodLotId)
            putExtra(EXT_CMD_GRP_1 , cmdGrp1Model)
            putExtra(EXT_T_CHK_STK , tChkStkRequest)
            // objId is written with the putInt helper and read back with getIntOrNull, so a null
            // id comes back as null.
            putInt(EXT_OBJ_ID , objId)
        }

    }

}
