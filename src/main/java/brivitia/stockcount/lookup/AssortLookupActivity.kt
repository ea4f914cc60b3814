/*
 * Shows a searchable, pageable list of product assortments from the stock count service and
 * returns the tapped one to the caller. Callers build the launch Intent with newInstance, which
 * carries a command group, the currently selected assort id and an object id. initial reads the
 * command group and sends the first request. onPost turns the command group into a lookup request,
 * sizes the page and, on success, replaces the whole list and hands it to the adapter. The list
 * and command group are kept across saved instance state.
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
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.stockcount.R
import brivitia.stockcount.lookup.adapter.AssortLookupAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.lookup.LookupTChkStkProdAssortIdModel

class AssortLookupActivity : BaseLookupActivity() {

    /**
     * Command group taken from the launching Intent in initial or from saved state; every request
     * body is built from it.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mLookupTChkStkProdAssortId: ArrayList<LookupTChkStkProdAssortIdModel.Response> =
        ArrayList()

    companion object {

        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            assortId: Int? = null,
            objId: Int? = null
        ): Intent {
            val i = Intent()
            i.setClass(context, AssortLookupActivity::class.java)
            i.putExtra(EXT_ASSORT_ID, assortId) // int
            i.putExtra(EXT_CMD_GRP_1, cmdGrp1Model) // parcelable
            i.putInt(EXT_OBJ_ID, objId) // int
            return i
        }

        // Result extra keys; EXT_ASSORT_CODE and EXT_ASSORT_NAME are filled on item tap together
        // with EXT_ASSORT_ID.
        const val EXT_ASSORT_CODE = "EXT_ASSORT_CODE"

        const val EXT_ASSORT_ID = "EXT_ASSORT_ID"

        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

        private const val EXT_OBJ_ID = "EXT_OBJ_ID"

        const val EXT_ASSORT_NAME = "EXT_ASSORT_NAME"

        private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

        private const val SS_LOOKUP_T_CHK_STK_PROD_ASSORT_ID = "SS_LOOKUP_T_CHK_STK_PROD_ASSORT_ID"

        private const val TAG_API_PROD_ASSORT_LOOKUP = "TAG_API_PROD_ASSORT_LOOKUP"
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_1)
    }

    private fun getId(): Int? {
        return intent?.getIntOrNull(EXT_ASSORT_ID)
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        // Each read of this getter builds a new adapter, given the preselected id from the Intent;
        // a tap returns the item's id, code and name with RESULT_OK and closes, and a null item
        // puts null extras.
        return AssortLookupAdapter(mLookupTChkStkProdAssortId, getId()).apply {
            setOnItemClickListener { _, item ->
                val i = Intent()
                i.putExtra(EXT_ASSORT_ID, item?.assortId)
                i.putExtra(EXT_ASSORT_CODE, item?.assortCode)
                i.putExtra(EXT_ASSORT_NAME, item?.assortName)
                setResult(Activity.RESULT_OK, i)
                finish()
            }
        }
    }

    override val tagApi: String
        get() {
        return TAG_API_PROD_ASSORT_LOOKUP
    }

    override val toolbarTitle: String
        get() {
        return getString(R.string.add_product_set)
    }

    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        // The first request must come after mCmdGrp1 is set, because onPost serializes it into the
        // request.
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? AssortLookupAdapter)?.apply {
            data = mLookupTChkStkProdAssortId
            assortId = getId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Serializing the command group and parsing it back as a request copies the fields whose
        // JSON names match; if parsing throws or gives null, an empty default request is used
        // instead.
        val toJson = gsonCreate().toJson(mCmdGrp1)
        val request = try {
            gsonCreate().fromJson(toJson, LookupTChkStkProdAssortIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTChkStkProdAssortIdModel.Request()
        // A scroll load grows the page size by 20 only when isError is exactly false and more
        // pages remain, e.g. 20 becomes 40 and up to 40 rows are asked for; a refresh keeps the
        // size, clears the last-page flag and shows the spinner.
        isScrollLoad?.let { paging.isScrollLoad = it }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If the request has no filter, neither the search text nor the page size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        // do api
        val objId = getObjId()
        StockCountApi(objId = objId).lookupTChkStkProdAssortId(
            this,
            request,
            object : ApiAlertActivityListener<Array<LookupTChkStkProdAssortIdModel.Response>>(
                this, tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTChkStkProdAssortIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // pagingTo is a running total, and the list is replaced rather than appended,
                    // so each response becomes the full list so far.
                    mLookupTChkStkProdAssortId.clear()
                    data?.toCollection(mLookupTChkStkProdAssortId)
                    // Fewer rows than asked for marks the last page: asking for 40 and getting 35
                    // sets it true, while getting exactly 40 leaves it false, so one more scroll
                    // load is tried.
                    paging.isLastPage = paging.currentPageSize > mLookupTChkStkProdAssortId.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing or null saved list gives an empty list; both branches restore the command
        // group and call super only after the fields are set.
        savedInstanceState?.takeIf {
            !(it.get(SS_LOOKUP_T_CHK_STK_PROD_ASSORT_ID) == null)
        }?.getParcelableArrayList<LookupTChkStkProdAssortIdModel.Response>(
            SS_LOOKUP_T_CHK_STK_PROD_ASSORT_ID
        )?.run {
            mLookupTChkStkProdAssortId = this
            mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
            super.onRestoreInstanceState(savedInstanceState) // in the end
        } ?: run {
            mLookupTChkStkProdAssortId = ArrayList()
            mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
            super.onRestoreInstanceState(savedInstanceState) // in the end
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_CHK_STK_PROD_ASSORT_ID, mLookupTChkStkProdAssortId)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
    }

    /**
     * Always false, whether or not the list is empty.
     */
    override fun showHideViewEmpty(): Boolean {
        return false
    }
}
