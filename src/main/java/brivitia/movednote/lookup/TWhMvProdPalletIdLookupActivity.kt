/*
 * Shows a searchable, page-growing list of pallet and location rows fetched through MovedNoteApi,
 * and returns the tapped row's pallet and location to the caller as an Activity result.
 * newInstance packs the caller's context into Intent extras, and private getters read those extras
 * back on each access. initial triggers onPost, which builds the request from those extras plus
 * search text and page size. The success callback refills mLookupTWhMvProdPalletId, drops rows
 * selected by the pallets extra, and refreshes the adapter. The same list is saved and restored
 * across instance state and drives the empty view.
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
import brivitia.common.utility.isNullOrEmpty
import brivitia.common.utility.putInt
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvProdPalletIdLookupAdapter
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel

/**
 * Keys used only inside this activity: request extras read back by the getters, the API tag, and
 * the saved-state key.
 */
private const val TAG_API_T_WH_MV_PROD_PALLET_ID_LOOKUP =
    "TAG_API_T_WH_MV_PROD_PALLET_ID_LOOKUP"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val SS_LOOKUP_T_WH_MV_PROD_PALLET_ID =
    "SS_LOOKUP_T_WH_MV_PROD_PALLET_ID"
private const val EXT_PALLET_S = "EXT_PALLET_S"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

class TWhMvProdPalletIdLookupActivity : BaseLookupActivity() {
    /**
     * Shared with the adapter as its data; it is cleared and refilled in place on each successful
     * load, and the reference is swapped only by onRestoreInstanceState.
     */
    private var mLookupTWhMvProdPalletId: ArrayList<LookupTWhMvProdPalletIdModel.Response> =
        arrayListOf()

    /**
     * EXT_PALLET_ID and EXT_LOCATION_ID serve both the request intent and the result intent;
     * EXT_PALLET_CODE and EXT_LOCATION_NAME_CN appear only in the result, and EXT_PALLET_TYP_IDX
     * only in the request.
     */
    companion object {
        const val EXT_PALLET_ID = "EXT_PALLET_ID"
        const val EXT_PALLET_CODE = "EXT_PALLET_CODE"
        const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        const val EXT_LOCATION_NAME_CN = "EXT_LOCATION_NAME_CN"
        const val EXT_PALLET_TYP_IDX = "EXT_PALLET_TYP_IDX"

        // Only context and palletTypIdx lack defaults, so a caller must pass palletTypIdx
        // explicitly, even as null.
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvProdPalletIdModel.Request? = null,
            palletId: Int? = null,
            locationId: Int? = null,
            palletTypIdx: Int?,
            pallets: ArrayList<MovedNoteModel.GroupProdItem.Pallet>? = null,
            objId: Int? = null,
        ) = Intent().apply {
            setClass(context, TWhMvProdPalletIdLookupActivity::class.java)

            putInt(EXT_PALLET_ID, palletId)
            putInt(EXT_LOCATION_ID, locationId)

            putExtra(EXT_PALLET_TYP_IDX, palletTypIdx)

            putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            putExtra(EXT_T_WH_MV, tWhMv)
            putExtra(EXT_PALLET_S, pallets)

            putInt(EXT_OBJ_ID, objId)
        }
    }

    override val toolbarTitle: String
        get() = getString(R.string.choose_pallets)

    override val tagApi: String
        get() = TAG_API_T_WH_MV_PROD_PALLET_ID_LOOKUP

    /**
     * The custom getter builds a new adapter on every access; later loads update it through
     * notifyAdapter instead.
     */
    override val adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
        get() = TWhMvProdPalletIdLookupAdapter(
            mLookupTWhMvProdPalletId,
            id,
            locationId,
            palletTypIdx
        ).apply {
            // A tap returns RESULT_OK with the row's pallet id and code and its location id and
            // name, then closes the screen.
            setOnItemClickListener { _, response ->
                val resultIntent = Intent().apply {
                    putInt(EXT_PALLET_ID, response?.palletId)
                    putExtra(EXT_PALLET_CODE, response?.palletCode)
                    putInt(EXT_LOCATION_ID, response?.locationId)
                    putExtra(EXT_LOCATION_NAME_CN, response?.locationNameCN)
                }
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

    private val id: Int?
        get() = intent?.getIntOrNull(EXT_PALLET_ID)
    private val locationId: Int?
        get() = intent?.getIntOrNull(EXT_LOCATION_ID)
    private val palletTypIdx: Int?
        get() = intent?.getIntOrNull(EXT_PALLET_TYP_IDX)

    private val tWhMv: LookupTWhMvProdPalletIdModel.Request?
        get() = intent?.getParcelableExtra(EXT_T_WH_MV)
    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    /**
     * Returns null when the extra was never put, so callers can tell "not passed" apart from a
     * list that is present but unreadable, which becomes empty.
     */
    private val pallets: ArrayList<MovedNoteModel.GroupProdItem.Pallet>?
        get() {
            return if (intent?.extras?.get(EXT_PALLET_S) == null)
                null
            else
                intent?.getParcelableArrayListExtra(EXT_PALLET_S) ?: arrayListOf()

        }
    private val objId: Int?
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    /**
     * Starts the first load with onPost's default arguments.
     */
    override fun initial() {
        super.initial()

        onPost()
    }

    /**
     * Pushes the current list and the intent's pallet, location and pallet type values into the
     * existing adapter.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        when (adapter) {
            is TWhMvProdPalletIdLookupAdapter -> {
                adapter.data = mLookupTWhMvProdPalletId
                adapter.palletId = id
                adapter.locationId = locationId
                adapter.palletTypIdx = palletTypIdx
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        /*Parameter*/
        val cmdGrp1Json: String = gsonCreate().toJson(cmdGrp1)
        // Round-trips cmdGrp1 through JSON so that its fields with matching names land in the
        // request. A null cmdGrp1 serializes to "null" and parses back to null, and a parse
        // exception also yields null; either case falls back to an empty Request.
        val paramData = (try {
            gsonCreate().fromJson(
                cmdGrp1Json,
                LookupTWhMvProdPalletIdModel.Request::class.java
            )
        } catch (ignored: Exception) {
            null
        }) ?: LookupTWhMvProdPalletIdModel.Request()
        paramData.apply {

            // Overwrites four fields with those from the tWhMv extra, setting them to null when
            // that extra is absent.
            this.tWhMv = this@TWhMvProdPalletIdLookupActivity.tWhMv?.tWhMv
            this.tWhMvPallet = this@TWhMvProdPalletIdLookupActivity.tWhMv?.tWhMvPallet
            this.tWhMvProd = this@TWhMvProdPalletIdLookupActivity.tWhMv?.tWhMvProd
            this.tWhMvProdLot = this@TWhMvProdPalletIdLookupActivity.tWhMv?.tWhMvProdLot
        }

        if (isScrollLoad != null)
            paging.isScrollLoad = isScrollLoad

        when {
            // A scroll load grows the requested size by 20 only after a non-error load that did
            // not reach the last page, for example 20 to 40. A refresh keeps the size and clears
            // the last-page flag.
            paging.isScrollLoad -> {
                /*Load more*/
                if (isError == false && !paging.isLastPage) {
                    paging.currentPageSize += 20
                }
            }

            else -> {
                paging.isLastPage = false
                setSwipeRefresh(true)
            }
        }

        /*Filter*/
        paramData.filter?.search = searchText
        // Both filter values are dropped when the request has no filter. Because the list is
        // replaced rather than appended on success, pagingTo asks for every row up to the grown
        // size.
        paramData.filter?.pagingTo = paging.currentPageSize

        MovedNoteApi(objId = objId).lookupTWhMvProdPalletId(
            this@TWhMvProdPalletIdLookupActivity,
            paramData,
            object :
                ApiAlertActivityListener<Array<LookupTWhMvProdPalletIdModel.Response>>(
                    this,
                    tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTWhMvProdPalletIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Refills the adapter's list in place, so the reference the adapter holds
                    // stays valid.
                    mLookupTWhMvProdPalletId.clear()
                    data?.toCollection(mLookupTWhMvProdPalletId)

                    val filterData =
                        arrayListOf<LookupTWhMvProdPalletIdModel.Response>().apply {
                            // Reads the pallets extra once, rather than parsing the intent for
                            // every row.
                            val pallets = pallets
                            mLookupTWhMvProdPalletId.forEach {
                                // Rows for which the isNullOrEmpty helper returns true with this
                                // pallet-and-location predicate are copied into filterData for
                                // removal below.
                                if (pallets.isNullOrEmpty { pallet ->
                                        pallet.palletId == it.palletId &&
                                                !pallet.fromLocation.isNullOrEmpty { location ->
                                                    location.locationId == it.locationId
                                                }
                                    }) {
                                    add(it.copy())
                                }
                            }
                        }
                    filterData.forEach {
                        // Removes the first row matching each copied pallet and location id; if
                        // nothing matches, find gives null and remove changes nothing.
                        mLookupTWhMvProdPalletId.remove(mLookupTWhMvProdPalletId.find { row ->
                            row.palletId == it.palletId &&
                                    row.locationId == it.locationId
                        })
                    }

                    // Measured on the server rows before filtering. For example, pagingTo 40 with
                    // 35 rows returned marks the last page.
                    paging.isLastPage = paging.currentPageSize > (data?.size ?: 0)
                    // Resets the flag so the next onPost call without arguments counts as a
                    // refresh.
                    paging.isScrollLoad = false

                    // Runs after the list is final, so the adapter never shows rows the filter has
                    // removed.
                    setOrNotifyAdapter()
                }
            }
        )
    }

    /**
     * Restores the saved list when present, and falls back to an empty list otherwise. The list is
     * assigned before delegating to super.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        var arrLookupTWhMvProdPalletId: ArrayList<LookupTWhMvProdPalletIdModel.Response>? = null
        if (savedInstanceState != null) {
            if (savedInstanceState[SS_LOOKUP_T_WH_MV_PROD_PALLET_ID] != null) {
                arrLookupTWhMvProdPalletId =
                    savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_WH_MV_PROD_PALLET_ID)
            }
            if (arrLookupTWhMvProdPalletId != null) {
                this@TWhMvProdPalletIdLookupActivity.mLookupTWhMvProdPalletId =
                    arrLookupTWhMvProdPalletId
                super.onRestoreInstanceState(savedInstanceState)
                return
            }
        }
        this@TWhMvProdPalletIdLookupActivity.mLookupTWhMvProdPalletId = arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Saves the list as it stands after filtering, not the raw server rows.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            SS_LOOKUP_T_WH_MV_PROD_PALLET_ID,
            mLookupTWhMvProdPalletId
        )
    }

    /**
     * The empty view depends on the filtered list, so a page whose rows were all filtered out
     * shows as empty.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTWhMvProdPalletId.isEmpty()
    }
}
