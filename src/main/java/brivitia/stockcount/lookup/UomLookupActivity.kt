/*
 * Shows a searchable, paged list of units of measure from the stock-count API and returns the
 * tapped one to the caller as an activity result. A caller builds the launching intent with
 * newInstance, and initial copies the command-group extra into mCmdGrp1 before the first onPost.
 * onPost turns mCmdGrp1 and the stock-check extra into a request, sets search and page size, and
 * on success refills mLookupTChkStkProdUomId and refreshes the adapter. The list and mCmdGrp1
 * survive recreation through the saved instance state.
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
import brivitia.stockcount.lookup.adapter.UomLookupAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.lookup.LookupTChkStkProdUomIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_LOOKUP_T_CHK_STK_PROD_UOM_ID = "SS_LOOKUP_T_CHK_STK_PROD_UOM_ID"
private const val TAG_API_UOM_ID_LOOKUP = "TAG_API_UOM_ID_LOOKUP"

class UomLookupActivity: BaseLookupActivity() {
    companion object {
        const val EXT_UOM_ID = "EXT_UOM_ID"
        const val EXT_UOM_NAME = "EXT_UOM_NAME"
        const val EXT_UOM_CODE = "EXT_UOM_CODE"
        const val EXT_UOM_RATIO = "EXT_UOM_RATIO"
        /**
         * uomId marks the current selection in the adapter, and objId is handed to StockCountApi
         * on every request.
         */
        fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response? = null, tChkStkRequest: LookupTChkStkProdUomIdModel.Request? = null, uomId: Int? = null, objId: Int? = null) =
            Intent().apply {
                setClass(context, UomLookupActivity::class.java)
                putExtra(EXT_UOM_ID, uomId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1)
                putExtra(EXT_T_CHK_STK, tChkStkRequest)
                putInt(EXT_OBJ_ID, objId)
            }
    }

    /**
     * These getters read the launching intent on each access, so they always reflect what
     * newInstance stored.
     */
    private val cmdGrp1: CmdGrp1Model.Response? get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    private val uomId: Int? get() = intent?.getIntOrNull(EXT_UOM_ID)
    private val objId: Int? get() = intent?.getIntOrNull(EXT_OBJ_ID)
    private val tChkStkExtra: LookupTChkStkProdUomIdModel.Request? get() = intent?.getParcelableExtra(EXT_T_CHK_STK)

    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Holds only the latest response; each success clears and refills it, so a scroll load fetches
     * the whole list up to pagingTo rather than appending a page.
     */
    private var mLookupTChkStkProdUomId = arrayListOf<LookupTChkStkProdUomIdModel.Response>()

    override fun initial() {
        super.initial()

        //region EXT
        mCmdGrp1 = cmdGrp1
        //endregion
        onPost()
    }

    /**
     * A new adapter is built on each access; a tap returns the item's id, code, name and ratio
     * with RESULT_OK and closes, and a null item gives null extras.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = UomLookupAdapter(mLookupTChkStkProdUomId, uomId).apply {
        setOnItemClickListener { _, item ->
            Intent().apply {
                putExtra(EXT_UOM_ID, item?.uomId)
                putExtra(EXT_UOM_CODE, item?.uomCode)
                putExtra(EXT_UOM_NAME, item?.uomName)
                putExtra(EXT_UOM_RATIO, item?.uomRatio)
            }.let {
                setResult(Activity.RESULT_OK, it)
            }
            finish()
        }
    }

    /**
     * Reuses the existing adapter, pointing it at the current list and reapplying the selected id
     * from the intent.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? UomLookupAdapter?)?.apply {
            data = mLookupTChkStkProdUomId

            val selectedUomId = this@UomLookupActivity.uomId
            uomId = selectedUomId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The Gson round trip copies fields whose names match the request type; a null mCmdGrp1
        // serializes to "null", which parses back to null, so a default Request is used, as it is
        // when parsing throws.
        val json = gsonCreate().toJson(mCmdGrp1)
        val filter = try {
            gsonCreate().fromJson(json, LookupTChkStkProdUomIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTChkStkProdUomIdModel.Request()

        val tChkStk = tChkStkExtra
        // These ids come only from the separate stock-check extra and are null when it is absent.
        filter.tChkStk = tChkStk?.tChkStk
        filter.tChkStkProd = tChkStk?.tChkStkProd

        isScrollLoad?.let { paging.isScrollLoad = it }

        // A refresh resets isLastPage and keeps currentPageSize; a scroll load not yet at the last
        // page grows the request by 20 rows, e.g. 20 to 40, but only when isError is exactly
        // false, not null.
        if (paging.isScrollLoad == false) {
            paging.isLastPage = false
            setSwipeRefresh(true)
        } else if (paging.isLastPage == false && isError == false) {
            paging.currentPageSize += 20
        }

        // If the request has no nested filter, search text and page size are silently dropped.
        filter.filter?.search = this@UomLookupActivity.searchText
        filter.filter?.pagingTo = paging.currentPageSize

        StockCountApi(objId = objId).lookupTChkStkProdUomId(this@UomLookupActivity, filter, object: ApiAlertActivityListener<Array<LookupTChkStkProdUomIdModel.Response>>(this, this.tagApi){
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTChkStkProdUomIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                this@UomLookupActivity.mLookupTChkStkProdUomId.clear()
                this@UomLookupActivity.mLookupTChkStkProdUomId.addAll(data.orEmpty())

                // Fewer rows than requested means the end was reached: asking for 40 and getting
                // 33 sets isLastPage, while exactly 40 keeps it false.
                paging.isLastPage = paging.currentPageSize > mLookupTChkStkProdUomId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override val toolbarTitle: String get() = getString(R.string.add_unit)

    override val tagApi: String get() = TAG_API_UOM_ID_LOOKUP

    override fun showHideViewEmpty(): Boolean = mLookupTChkStkProdUomId.isNullOrEmpty()

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key gives an empty list; both fields are set before the base restore runs.
        mLookupTChkStkProdUomId = if (savedInstanceState?.get(SS_LOOKUP_T_CHK_STK_PROD_UOM_ID) != null) savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_CHK_STK_PROD_UOM_ID) ?: arrayListOf() else arrayListOf()
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_LOOKUP_T_CHK_STK_PROD_UOM_ID, mLookupTChkStkProdUomId)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
    }
}
