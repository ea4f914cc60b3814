/*
 * Shows a searchable, paged list of units of measure for a warehouse move and returns the chosen
 * unit to the caller. Callers launch it with the Intent from newInstance; initial then calls
 * onPost, which builds a request from the Intent's command group and move context, calls
 * MovedNoteApi and, on success, replaces mLookupTWhMvProdUomId and refreshes through
 * setOrNotifyAdapter. The adapter getter and notifyAdapter both read that shared list and the
 * preselected unit id from the Intent, and the list survives recreation through the saved-state
 * bundle.
 */
package brivitia.movednote.lookup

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
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvProdUomIdLookupAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel

class TWhMvProdUomIdLookupActivity : BaseLookupActivity() {

    companion object {
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_OBJ_ID = "EXT_OBJ_ID"
        private const val EXT_T_WH_MV = "EXT_T_WH_MV"

        private const val SS_LOOKUP_T_WH_MV_PROD_UOM_ID = "SS_LOOKUP_T_WH_MV_PROD_UOM_ID"

        private const val TAG_API_T_WH_MV_PROD_UOM_ID_LOOKUP =
            "TAG_API_T_WH_MV_PROD_UOM_ID_LOOKUP"

        /**
         * The unit id given here is read back by getId and handed to the adapter as the current
         * selection; objId goes to the MovedNoteApi constructor on every load.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvProdUomIdModel.Request? = null,
            uomId: Int? = null,
            objId: Int? = null,
        ): Intent {
            return Intent().setClass(context, TWhMvProdUomIdLookupActivity::class.java)
                .putInt(EXT_UOM_ID, uomId)
                .putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                .putExtra(EXT_T_WH_MV, tWhMv)
                .putInt(EXT_OBJ_ID, objId)
        }

        const val EXT_UOM_CODE = "EXT_UOM_CODE"
        const val EXT_UOM_ID = "EXT_UOM_ID"
        const val EXT_UOM_NAME = "EXT_UOM_NAME"
        const val EXT_UOM_RATIO = "EXT_UOM_RATIO"
    }

    /**
     * Rows of the latest successful response; onPost replaces its contents, while the adapter,
     * saved state and empty-view check all read it.
     */
    private var mLookupTWhMvProdUomId = ArrayList<LookupTWhMvProdUomIdModel.Response>()

    private fun getCmdGrp1(): CmdGrp1Model.Response? =
        intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private fun getId(): Int? =
        intent?.getIntOrNull(EXT_UOM_ID)

    private fun getObjId(): Int? =
        intent?.getIntOrNull(EXT_OBJ_ID)

    private fun getTWhMv(): LookupTWhMvProdUomIdModel.Request? =
        intent?.getParcelableExtra(EXT_T_WH_MV)

    /**
     * Builds a new adapter on each access, seeded with the current rows and selected id; tapping a
     * row returns its id, name, code and ratio under the EXT_UOM_* keys with RESULT_OK and closes
     * the screen.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return TWhMvProdUomIdLookupAdapter(
            mLookupTWhMvProdUomId,
            getId()
        ).apply {
            setOnItemClickListener { _, model ->
                setResult(RESULT_OK, Intent()
                    .putInt(EXT_UOM_ID, model?.uomId)
                    .putExtra(EXT_UOM_NAME, model?.uomName)
                    .putExtra(EXT_UOM_CODE, model?.uomCode)
                    .putExtra(EXT_UOM_RATIO, model?.uomRatio)
                )
                finish()
            }
        }
    }

    override val tagApi: String get() = TAG_API_T_WH_MV_PROD_UOM_ID_LOOKUP

    override val toolbarTitle: String get() = getString(R.string.add_unit)

    override fun initial() {
        super.initial()

        onPost()
    }

    /**
     * Updates an existing adapter in place; an adapter of any other type is left as it is.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? TWhMvProdUomIdLookupAdapter)?.apply {
            data = mLookupTWhMvProdUomId
            uomId = getId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Copy the shared command group fields into the lookup request via a JSON round trip
        val cmdGrp1Json = gsonCreate().toJson(getCmdGrp1())
        // Stays null when no command group was passed or parsing fails, and an empty Request is
        // used instead.
        var cmdGrp1: LookupTWhMvProdUomIdModel.Request?
        try {
            cmdGrp1 = gsonCreate().fromJson(
                cmdGrp1Json,
                LookupTWhMvProdUomIdModel.Request::class.java
            )
        } catch (e: Exception) {
            cmdGrp1 = null
        }

        val request = (cmdGrp1 ?: LookupTWhMvProdUomIdModel.Request()).apply {
            // The caller's move, pallet, product and lot fields always overwrite the copied ones;
            // with no EXT_T_WH_MV extra all four become null.
            val what = getTWhMv()
            tWhMv = what?.tWhMv
            tWhMvPallet = what?.tWhMvPallet
            tWhMvProd = what?.tWhMvProd
            tWhMvProdLot = what?.tWhMvProdLot
        }

        isScrollLoad?.let { paging.isScrollLoad = it }
        if (paging.isScrollLoad) {
            // Widens the range by 20 only when isError is exactly false and more rows may exist,
            // e.g. pagingTo 20 becomes 40; a null or true isError keeps the size, so the same
            // range is asked for again.
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            // A fresh load clears the last-page flag and turns on the swipe refresh;
            // currentPageSize is kept as it was.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // With no filter on the request, neither the search text nor the range is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        MovedNoteApi(objId = getObjId())
            .lookupTWhMvProdUomId(
                context = this,
                request = request,
                listener = object :
                    ApiAlertActivityListener<Array<LookupTWhMvProdUomIdModel.Response>>(
                        this, tagApi
                    ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupTWhMvProdUomIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Replaced, not appended, because each request asks for rows up to
                        // pagingTo rather than a single page.
                        mLookupTWhMvProdUomId.clear()
                        data?.toCollection(mLookupTWhMvProdUomId)
                        // Fewer rows than asked for marks the end: pagingTo 40 with 35 rows is the
                        // last page, while 40 rows allows another scroll load.
                        paging.isLastPage = paging.currentPageSize > mLookupTWhMvProdUomId.size
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
            )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when there is no bundle or it lacks the saved rows.
        mLookupTWhMvProdUomId = savedInstanceState
            ?.takeIf { it[SS_LOOKUP_T_WH_MV_PROD_UOM_ID] != null }
            ?.getParcelableArrayList<LookupTWhMvProdUomIdModel.Response>(SS_LOOKUP_T_WH_MV_PROD_UOM_ID)
            ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_PROD_UOM_ID, mLookupTWhMvProdUomId)
    }

    override fun showHideViewEmpty(): Boolean = mLookupTWhMvProdUomId.isEmpty()
}
