/*
 * Lets the user pick a production lot for a warehouse move and returns the choice as the activity
 * result. onPost builds the lookup request from the intent's command group and move extras, then
 * calls MovedNoteApi. The returned rows fill the shared list, which the adapter displays with the
 * preselected lot id. The list is kept across state save and restore, and initial starts the first
 * load.
 */
package brivitia.movednote.lookup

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
import brivitia.movednote.lookup.adapter.TWhMvProdLotProdLotIdLookupAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdLotProdLotIdModel

private const val TAG_API_T_WH_MV_PROD_LOT_PROD_LOT_ID_LOOKUP = "TAG_API_T_WH_MV_PROD_LOT_PROD_LOT_ID_LOOKUP"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val SS_LOOKUP_T_WH_MV_PROD_LOT_PROD_LOT_ID = "SS_LOOKUP_T_WH_MV_PROD_LOT_PROD_LOT_ID"

private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val EXT_T_WH_MV = "EXT_T_WH_MV"

class TWhMvProdLotProdLotIdLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_PROD_LOT_ID = "EXT_PROD_LOT_ID"
        const val EXT_PROD_LOT_CODE = "EXT_WH_CODE"

        /**
         * Builds the launch intent, and every argument is optional. prodLotId marks the current
         * selection, tWhMv supplies the move sections for the request, and objId goes to the API
         * client.
         */
        fun newInstance(
                context: Context,
                cmdGrp1Model: CmdGrp1Model.Response? = null,
                tWhMv: LookupTWhMvProdLotProdLotIdModel.Request? = null,
                prodLotId: Int? = null,
                objId: Int? = null): Intent {
            return Intent().apply {
                setClass(context, TWhMvProdLotProdLotIdLookupActivity::class.java)
                putInt(EXT_PROD_LOT_ID, prodLotId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_T_WH_MV, tWhMv)
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }

    /**
     * The one list behind the adapter, the empty-view check and saved state. It is refilled on
     * each successful load and replaced on restore.
     */
    private var mLookupTWhMvProdLotProdLotId: ArrayList<LookupTWhMvProdLotProdLotIdModel.Response> = arrayListOf()

    private val cmdGrp1 : CmdGrp1Model.Response?
        get() {
            return intent?.getParcelableExtra(EXT_CMD_GRP_1)
        }

    private val tWhMv : LookupTWhMvProdLotProdLotIdModel.Request?
        get() {
            return intent?.getParcelableExtra(EXT_T_WH_MV)
        }

    private val id: Int?
        get() {
            return intent?.getIntOrNull(EXT_PROD_LOT_ID)
        }

    private val objId: Int?
        get() {
            return intent?.getIntOrNull(EXT_OBJ_ID)
        }

    /**
     * Each access creates a new adapter over the current list. A click returns the row's lot id
     * and code under the companion keys with RESULT_OK, then closes the screen.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return TWhMvProdLotProdLotIdLookupAdapter(mLookupTWhMvProdLotProdLotId, id).apply {
            setOnItemClickListener { _, response ->
                val intent = Intent().apply {
                    putInt(EXT_PROD_LOT_ID, response?.prodLotId)
                    putExtra(EXT_PROD_LOT_CODE, response?.prodLotCode)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Reuses an existing adapter by giving it the current list and selection. Any other adapter
     * type is left untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? TWhMvProdLotProdLotIdLookupAdapter)?.apply {
            data = mLookupTWhMvProdLotProdLotId
            prodLotId = id
        }
    }

    override val tagApi get() = TAG_API_T_WH_MV_PROD_LOT_PROD_LOT_ID_LOOKUP

    override val toolbarTitle get() = getString(brivitia.movednote.R.string.add_lot)

    override fun initial() {
        super.initial()

        onPost()
    }

    override fun showHideViewEmpty() = mLookupTWhMvProdLotProdLotId.isNullOrEmpty()

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val lookupService = MovedNoteApi(
                objId = objId
        )

        var cmdGrp1Model = cmdGrp1

        // The command group is converted to the request type through its JSON form
        val json = gsonCreate().toJson(cmdGrp1Model)
        // Gson turns a null command group into "null", which parses back to null. That case, and
        // any parse exception, falls back to an empty request, so item is never null.
        val item: LookupTWhMvProdLotProdLotIdModel.Request = try {
            gsonCreate().fromJson(json, LookupTWhMvProdLotProdLotIdModel.Request::class.java)
        } catch (ex: Exception) {
            LookupTWhMvProdLotProdLotIdModel.Request()
        } ?: LookupTWhMvProdLotProdLotIdModel.Request()

        // The four move sections always come from the tWhMv extra and replace any values parsed
        // from the command group. A missing extra sets all of them to null.
        with(tWhMv) {
            item.tWhMv = this?.tWhMv
            item.tWhMvPallet = this?.tWhMvPallet
            item.tWhMvProd = this?.tWhMvProd
            item.tWhMvProdLot = this?.tWhMvProdLot
            // This applies only when the extra has a product section without a flag. If the
            // product section itself is null, item.tWhMvProd is null and nothing is set.
            if(this?.tWhMvProd?.prodLotOrdFlag == null) {
                item.tWhMvProd?.prodLotOrdFlag = "N"
            }
        }

        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad

        if (paging.isScrollLoad) {
            // A scroll load that succeeded and has more rows grows the requested size by 20, for
            // example from 20 to 40. A refresh keeps the size, clears the last-page mark and shows
            // the swipe spinner.
            if (isError == false) if (!paging.isLastPage) paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // The search text and size reach the server only when the request has a filter.
        item.filter?.search = searchText
        item.filter?.pagingTo = paging.currentPageSize

        lookupService.lookupTWhMvProdLotProdLotId(
                context = this,
                request = item,
                listener = object : ApiAlertActivityListener<Array<LookupTWhMvProdLotProdLotIdModel.Response>>(this@TWhMvProdLotProdLotIdLookupActivity, tagApi) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTWhMvProdLotProdLotIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {

                        // The request asks for every row up to pagingTo, so each response replaces
                        // the whole list instead of being appended.
                        mLookupTWhMvProdLotProdLotId.clear()
                        data?.toCollection(mLookupTWhMvProdLotProdLotId)

                        // Fewer rows than requested means nothing is left. For example, asking for
                        // 40 and getting 33 marks the last page.
                        paging.isLastPage = (paging.currentPageSize > mLookupTWhMvProdLotProdLotId.size)
                        paging.isScrollLoad = false

                        setOrNotifyAdapter()
                    }
                }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_PROD_LOT_PROD_LOT_ID, mLookupTWhMvProdLotProdLotId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key, or a null list under it, leaves an empty list before the base restore
        // runs.
        mLookupTWhMvProdLotProdLotId = when (savedInstanceState != null && savedInstanceState[SS_LOOKUP_T_WH_MV_PROD_LOT_PROD_LOT_ID] != null) {
            true -> savedInstanceState?.getParcelableArrayList(SS_LOOKUP_T_WH_MV_PROD_LOT_PROD_LOT_ID)
            else -> arrayListOf()
        } ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

}
