/*
 * Lets the user search and page through destination locations for a warehouse move and hands the
 * chosen location back to the caller. newInstance packs the selected location id, command group,
 * move context and object id into the launch Intent; initial starts the first load through onPost.
 * onPost turns those extras into a request for MovedNoteApi, and the success callback swaps the
 * rows in mLookupTWhMvToLocationId, sets the paging flags and calls setOrNotifyAdapter. The same
 * list feeds the adapter, the empty-view check and the saved-state bundle.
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
import brivitia.movednote.lookup.adapter.TWhMvToLocationIdLookupAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel

private const val SS_LOOKUP_T_WH_MV_TO_LOCATION_ID = "SS_LOOKUP_T_WH_MV_TO_LOCATION_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val TAG_API_T_WH_MV_TO_LOCATION_ID_LOOKUP =
    "TAG_API_T_WH_MV_TO_LOCATION_ID_LOOKUP"

class TWhMvToLocationIdLookupActivity : BaseLookupActivity() {

    companion object {
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_OBJ_ID = "EXT_OBJ_ID"
        private const val EXT_T_WH_MV = "EXT_T_WH_MV"

        private const val SS_LOOKUP_T_WH_MV_TO_LOCATION_ID =
            "SS_LOOKUP_T_WH_MV_TO_LOCATION_ID"

        private const val TAG_API_T_WH_MV_TO_LOCATION_ID_LOOKUP =
            "TAG_API_T_WH_MV_TO_LOCATION_ID_LOOKUP"

        /**
         * locationId marks the row shown as current when the list first appears and on each
         * refresh; objId is passed to MovedNoteApi for every request this screen makes.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvToLocationIdModel.Request? = null,
            locationId: Int? = null,
            objId: Int? = null,
        ): Intent {
            return Intent().setClass(context, TWhMvToLocationIdLookupActivity::class.java)
                .putInt(EXT_LOCATION_ID, locationId)
                .putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                .putExtra(EXT_T_WH_MV, tWhMv)
                .putInt(EXT_OBJ_ID, objId)
        }

        const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        const val EXT_TO_LOCATION_MODEL = "EXT_TO_LOCATION_MODEL"
    }

    /**
     * Shared by the adapter, the API callback, state saving and showHideViewEmpty; only the
     * success callback and onRestoreInstanceState change it.
     */
    private var mLookupTWhMvToLocationId = ArrayList<LookupTWhMvToLocationIdModel.Response>()

    private fun getCmdGrp1(): CmdGrp1Model.Response? =
        intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private fun getId(): Int? =
        intent?.getIntOrNull(EXT_LOCATION_ID)

    private fun getObjId(): Int? =
        intent?.getIntOrNull(EXT_OBJ_ID)

    private fun getTWhMv(): LookupTWhMvToLocationIdModel.Request? =
        intent?.getParcelableExtra(EXT_T_WH_MV)

    /**
     * Each access returns a new adapter over the current rows; a row tap sends back its location
     * id plus the whole row under EXT_TO_LOCATION_MODEL, then finishes the activity.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return TWhMvToLocationIdLookupAdapter(
            mLookupTWhMvToLocationId,
            getId()
        ).apply {
            setOnItemClickListener { _, model ->
                setResult(RESULT_OK, Intent()
                    .putInt(EXT_LOCATION_ID, model?.locationId)
                    .putExtra(EXT_TO_LOCATION_MODEL, model)
                )
                finish()
            }
        }
    }

    override val tagApi: String get() = TAG_API_T_WH_MV_TO_LOCATION_ID_LOOKUP

    override val toolbarTitle: String get() = getString(R.string.add_location)

    override fun initial() {
        super.initial()

        onPost()
    }

    /**
     * Reuses the existing adapter: swaps in the current row list and reapplies the selected id
     * from the Intent; other adapter types are ignored.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? TWhMvToLocationIdLookupAdapter)?.apply {
            data = mLookupTWhMvToLocationId
            locationId = getId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Copy the shared command group fields into the lookup request via a JSON round trip
        val cmdGrp1Json = gsonCreate().toJson(getCmdGrp1())
        // Null when the Intent has no command group or the JSON does not parse, in which case a
        // blank Request takes its place.
        var cmdGrp1: LookupTWhMvToLocationIdModel.Request?
        try {
            cmdGrp1 = gsonCreate().fromJson(
                cmdGrp1Json,
                LookupTWhMvToLocationIdModel.Request::class.java
            )
        } catch (e: Exception) {
            cmdGrp1 = null
        }

        val request = (cmdGrp1 ?: LookupTWhMvToLocationIdModel.Request()).apply {
            // Move context from the caller replaces whatever the command group copy held; if the
            // extra is absent the four fields end up null.
            val what = getTWhMv()
            tWhMv = what?.tWhMv
            tWhMvPallet = what?.tWhMvPallet
            tWhMvProd = what?.tWhMvProd
            tWhMvProdLot = what?.tWhMvProdLot
        }

        // A given isScrollLoad overrides the stored flag; null keeps the previous mode.
        isScrollLoad?.let { paging.isScrollLoad = it }
        if (paging.isScrollLoad) {
            // Grows the range only after an error-free load that was not the last page, e.g. from
            // 40 to 60 rows; with isError null or true the size stays the same.
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            // A new search or refresh allows further paging again and shows the refresh indicator,
            // keeping the current range size.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // Both values go through the nullable filter, so a request without one carries no search
        // text or range.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        MovedNoteApi(objId = getObjId())
            .lookupTWhMvToLocationId(
                context = this,
                request = request,
                listener = object :
                    ApiAlertActivityListener<Array<LookupTWhMvToLocationIdModel.Response>>(
                        this, tagApi
                    ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupTWhMvToLocationIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Every response replaces the whole list, since the request covers rows up
                        // to pagingTo rather than one page.
                        mLookupTWhMvToLocationId.clear()
                        data?.toCollection(mLookupTWhMvToLocationId)
                        // A short result ends paging: asking for 60 and getting 52 sets the last
                        // page, while exactly 60 keeps scroll loading open.
                        paging.isLastPage =
                            paging.currentPageSize > mLookupTWhMvToLocationId.size
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
            )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Uses an empty list when the bundle is null or has no saved rows under this key.
        mLookupTWhMvToLocationId = savedInstanceState
            ?.takeIf { it[SS_LOOKUP_T_WH_MV_TO_LOCATION_ID] != null }
            ?.getParcelableArrayList<LookupTWhMvToLocationIdModel.Response>(SS_LOOKUP_T_WH_MV_TO_LOCATION_ID)
            ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the loaded rows so a recreated screen can show them without waiting on the
        // reload.
        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_TO_LOCATION_ID, mLookupTWhMvToLocationId)
    }

    /**
     * True while no rows are loaded, including before the first response arrives.
     */
    override fun showHideViewEmpty(): Boolean = mLookupTWhMvToLocationId.isEmpty()
}
