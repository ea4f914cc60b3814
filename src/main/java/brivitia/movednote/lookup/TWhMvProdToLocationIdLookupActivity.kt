/*
 * Shows a searchable, paged list of locations that a moved product can go to, and returns the
 * picked location to the calling screen. The caller's data travels in intent extras, which the
 * private getters read back on every access. `initial` starts the first load through `onPost`,
 * which builds the request, sets the paging state and calls `MovedNoteApi`. On success the list is
 * refilled, the adapter is created or refreshed, and a row click ends the activity with that row's
 * location fields as the result. The loaded list is kept in the saved-state bundle so a recreated
 * activity can restore it.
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
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvProdToLocationIdAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdToLocationIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

/**
 * Bundle key under which the loaded rows are saved and restored.
 */
private const val SS_LOOKUP_T_WH_MV_PROD_TO_LOCATION_ID = "SS_LOOKUP_T_WH_MV_PROD_TO_LOCATION_ID"
private const val TAG_API_T_WH_MV_PROD_TO_LOCATION_ID_LOOKUP = "TAG_API_T_WH_MV_PROD_TO_LOCATION_ID_LOOKUP"

class TWhMvProdToLocationIdLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        const val EXT_LOCATION_NAME = "EXT_LOCATION_NAME"
        const val EXT_LOCATION_NAME_CN = "EXT_LOCATION_NAME_CN"
        const val EXT_LOCATION_CODE = "EXT_LOCATION_CODE"

        /**
         * The given `locationId` goes in under `EXT_LOCATION_ID`, the same key the result uses for
         * the picked location, and is handed to the adapter.
         */
        fun newInstance(context: Context,
                        cmdGrp1Model: CmdGrp1Model.Response? = null,
                        tWhMv: LookupTWhMvProdToLocationIdModel.Request? = null,
                        locationId: Int? = null,
                        objId: Int? = null)
                : Intent {
            return Intent().apply {
                setClass(context, TWhMvProdToLocationIdLookupActivity::class.java)
                putInt(EXT_LOCATION_ID, locationId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_T_WH_MV, tWhMv)
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }

    override val tagApi get() = TAG_API_T_WH_MV_PROD_TO_LOCATION_ID_LOOKUP
    override val toolbarTitle get() = getString(R.string.add_location)
    /**
     * Each read of this getter builds a new adapter over the current list. A click puts the row's
     * fields into the result intent, sets `RESULT_OK` and finishes; the row `t` is nullable, so
     * any of those extras can be null.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = TWhMvProdToLocationIdAdapter(mLookupTWhMvProdToLocationId, locationId).apply {
            setOnItemClickListener { _, t ->
                Intent().apply {
                    putInt(EXT_LOCATION_ID, t?.locationId)
                    putExtra(EXT_LOCATION_NAME, t?.locationName)
                    putExtra(EXT_LOCATION_CODE, t?.locationCode)
                    putExtra(EXT_LOCATION_NAME_CN, t?.locationNameCN)
                }.run {
                    setResult(Activity.RESULT_OK, this)
                    finish()
                }
            }
        }

    /**
     * A `var` because `onRestoreInstanceState` swaps in another list object, which `notifyAdapter`
     * then hands to the adapter.
     */
    private var mLookupTWhMvProdToLocationId = ArrayList<LookupTWhMvProdToLocationIdModel.Response>()

    /**
     * Read from the intent on each access, not cached.
     */
    private val cmdGrp1Response get() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
    private val locationId get() = intent?.getIntOrNull(EXT_LOCATION_ID)
    private val tWhMvRequest get() = intent?.getParcelableExtra<LookupTWhMvProdToLocationIdModel.Request>(EXT_T_WH_MV)
    private val objId get() = intent?.getIntOrNull(EXT_OBJ_ID)

    /**
     * Uses the saved list when the bundle holds one and a new empty list otherwise. Both paths set
     * the field before calling super.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        var restore: ArrayList<LookupTWhMvProdToLocationIdModel.Response>? = null
        if (savedInstanceState != null) {
            if (savedInstanceState.get(SS_LOOKUP_T_WH_MV_PROD_TO_LOCATION_ID) != null) {
                restore =
                        savedInstanceState
                                .getParcelableArrayList<LookupTWhMvProdToLocationIdModel.Response>(
                                        SS_LOOKUP_T_WH_MV_PROD_TO_LOCATION_ID)
            }
            if (restore != null) {
                mLookupTWhMvProdToLocationId = restore
                super.onRestoreInstanceState(savedInstanceState)
                return
            }
        }
        restore = ArrayList()
        mLookupTWhMvProdToLocationId = restore
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
                SS_LOOKUP_T_WH_MV_PROD_TO_LOCATION_ID,
                mLookupTWhMvProdToLocationId
        )
    }

    /**
     * The first load runs with `onPost`'s default arguments.
     */
    override fun initial() {
        super.initial()
        onPost()
    }

    /**
     * Reuses an existing adapter by pointing it at the current list and `locationId`; any other
     * adapter type is skipped by the safe cast.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? TWhMvProdToLocationIdAdapter)?.run {
            data = mLookupTWhMvProdToLocationId
            locationId = this@TWhMvProdToLocationIdLookupActivity.locationId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Build the request from the command group fields via JSON, then add the moved-note data
        val request = (cmdGrp1Response?.run {
            gsonCreate()
                    .toJson(this)
                    .run {
                        try {
                            gsonCreate()
                                    .fromJson(this,
                                            LookupTWhMvProdToLocationIdModel.Request::class.java)
                        } catch (ex: Exception) {
                            null
                        }
                    }
        } ?: LookupTWhMvProdToLocationIdModel.Request()).apply {
            // These four fields always come from the `EXT_T_WH_MV` extra, replacing whatever the
            // JSON copy held; they are null when that extra is absent.
            tWhMv = tWhMvRequest?.tWhMv
            tWhMvPallet = tWhMvRequest?.tWhMvPallet
            tWhMvProd = tWhMvRequest?.tWhMvProd
            tWhMvProdLot = tWhMvRequest?.tWhMvProdLot
        }

        // A null argument keeps the current mode.
        isScrollLoad?.let {
            paging.isScrollLoad = it
        }

        if (paging.isScrollLoad) {
            // The page size grows only after a load without error while more rows remain, e.g. 20
            // becomes 40, so the request asks for the first 40 rows.
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            // A fresh load clears the last-page flag and shows the refresh indicator; it does not
            // reset the page size here.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // If the request has no filter, neither the search text nor `pagingTo` is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize

        MovedNoteApi(objId = objId).run {
            lookupTWhMvProdToLocationId(this@TWhMvProdToLocationIdLookupActivity,
                    request,
                    object : ApiAlertActivityListener<Array<LookupTWhMvProdToLocationIdModel.Response>>(
                            this@TWhMvProdToLocationIdLookupActivity, tagApi) {
                        override fun alertSuccess(
                                oResponse: ServiceResponse,
                                listResponse: Array<LookupTWhMvProdToLocationIdModel.Response>?,
                                responseAlert: BaseResponseAlert?,
                                cmdGrp3: BaseCmdGrp3?
                        ) {
                            // The whole list is replaced, since the request asks for every row up
                            // to `pagingTo`, not just the next page.
                            mLookupTWhMvProdToLocationId.clear()
                            listResponse?.toCollection(mLookupTWhMvProdToLocationId)
                            // For example, with a page size of 40, 35 rows mark the last page,
                            // while 40 rows allow another scroll load.
                            paging.isLastPage =
                                    paging.currentPageSize > mLookupTWhMvProdToLocationId.size
                            paging.isScrollLoad = false
                            setOrNotifyAdapter()
                        }
                    })
        }
    }

    /**
     * The empty view depends only on whether the list has rows.
     */
    override fun showHideViewEmpty() = mLookupTWhMvProdToLocationId.isEmpty()
}
