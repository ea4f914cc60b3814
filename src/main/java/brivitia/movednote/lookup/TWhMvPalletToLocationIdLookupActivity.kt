/*
 * Fetches pallet destination locations from the moved-note API, shows them as a paged, searchable
 * list and hands the tapped row back to the caller. Callers build the launch Intent with
 * newInstance, and the getters below read those extras back on every access. initial starts the
 * first onPost. Its success callback replaces the shared list and calls setOrNotifyAdapter, and
 * the list is carried across recreation in the saved-state bundle.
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
import brivitia.movednote.lookup.adapter.TWhMvPalletToLocationIdAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvPalletToLocationIdModel

class TWhMvPalletToLocationIdLookupActivity : BaseLookupActivity() {

    companion object {
        private const val EXT_T_WH_MV = "EXT_T_WH_MV"
        const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_OBJ_ID = "EXT_OBJ_ID"
        const val EXT_T_WH_MV_PALLET_TO_LOCATION = "EXT_T_WH_MV_PALLET_TO_LOCATION"

        private const val TAG_API_T_WH_MV_PALLET_TO_LOCATION_ID_LOOKUP = "TAG_API_T_WH_MV_PALLET_TO_LOCATION_ID_LOOKUP"
        private const val SS_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID = "SS_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID"

        /**
         * Only EXT_LOCATION_ID and EXT_T_WH_MV_PALLET_TO_LOCATION are public, so the other keys
         * are read back only by this class's getters.
         */
        fun newInstance(context: Context,
                        cmdGrp1Model: CmdGrp1Model.Response? = null,
                        tWhMv: LookupTWhMvPalletToLocationIdModel.Request? = null,
                        locationId: Int? = null,
                        objId: Int? = null): Intent {
            return Intent().apply {
                setClass(context, TWhMvPalletToLocationIdLookupActivity::class.java)
                putInt(EXT_LOCATION_ID, locationId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_T_WH_MV, tWhMv)
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }

    /**
     * Reads the launch Intent on each access instead of caching it, and is passed to the adapter
     * next to the list.
     */
    private val id: Int?
        get() = intent?.run { this.getIntOrNull(EXT_LOCATION_ID) }

    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private val tWhMv: LookupTWhMvPalletToLocationIdModel.Request?
        get() = intent?.getParcelableExtra(EXT_T_WH_MV)

    private val objId: Int?
        get() = intent?.run { this.getIntOrNull(EXT_OBJ_ID) }

    private var mLookupTWhMvPalletToLocationId: ArrayList<LookupTWhMvPalletToLocationIdModel.Response> = arrayListOf()

    /**
     * Each read of this getter builds a new adapter over the same list instance. A row click
     * returns RESULT_OK with the clicked item under EXT_T_WH_MV_PALLET_TO_LOCATION and closes the
     * screen.
     */
    override val adapter: RecyclerView.Adapter<*> get() =
            TWhMvPalletToLocationIdAdapter(mLookupTWhMvPalletToLocationId, id).apply {
                setOnItemClickListener { _, data ->
                    setResult(RESULT_OK, Intent().apply {
                        putExtra(EXT_T_WH_MV_PALLET_TO_LOCATION, data)
                    })
                    finish()
                }
            }

    override val tagApi: String get() = TAG_API_T_WH_MV_PALLET_TO_LOCATION_ID_LOOKUP

    override val toolbarTitle: String get() = getString(R.string.add_location)

    override fun initial() {
        super.initial()
        onPost()
    }

    /**
     * Repoints an existing adapter at the current list and id. This matters because
     * onRestoreInstanceState swaps in a new list object. Adapters of any other type are left
     * untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TWhMvPalletToLocationIdAdapter) {
            val mAdapter = adapter
            mAdapter.data = mLookupTWhMvPalletToLocationId
            mAdapter.locationId = id
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Copy the matching fields of cmdGrp1 into a new request through JSON
        val json = gsonCreate().toJson(cmdGrp1)
        // If cmdGrp1 is null, Gson writes "null" and reads it back as null, so the request falls
        // back to an empty one, as it also does when parsing throws.
        val requestModel: LookupTWhMvPalletToLocationIdModel.Request = try {
            gsonCreate().fromJson(json,
                    LookupTWhMvPalletToLocationIdModel.Request::class.java)
        } catch (ex: Exception) {
            null
        } ?: LookupTWhMvPalletToLocationIdModel.Request()
        // These four fields always overwrite whatever the JSON copy produced, and they become null
        // when no tWhMv extra was passed.
        requestModel.apply {
            tWhMv =  this@TWhMvPalletToLocationIdLookupActivity.tWhMv?.tWhMv
            tWhMvPallet = this@TWhMvPalletToLocationIdLookupActivity.tWhMv?.tWhMvPallet
            tWhMvProd = this@TWhMvPalletToLocationIdLookupActivity.tWhMv?.tWhMvProd
            tWhMvProdLot = this@TWhMvPalletToLocationIdLookupActivity.tWhMv?.tWhMvProdLot
        }
        // A scroll load widens the window by 20 only when the previous load did not fail and more
        // rows exist. For example, 20 becomes 40, and the request then asks for rows up to 40. A
        // non-scroll load clears isLastPage and shows the refresh spinner, but keeps
        // currentPageSize.
        paging.run {
            if (isScrollLoad != null) this.isScrollLoad = isScrollLoad
            if (this.isScrollLoad) {
                if (isError == false && !isLastPage) {
                    currentPageSize += 20
                }
            } else {
                isLastPage = false
                setSwipeRefresh(true)
            }
        }
        // When the request has no filter, neither the search text nor the paging limit is sent.
        requestModel.filter?.apply {
            search = searchText
            pagingTo = paging.currentPageSize
        }
        MovedNoteApi(objId = objId).lookupTWhMvPalletToLocationId(this@TWhMvPalletToLocationIdLookupActivity, requestModel, object: ApiAlertActivityListener<Array<LookupTWhMvPalletToLocationIdModel.Response>>(
                this@TWhMvPalletToLocationIdLookupActivity, tagApi
        ) {
            override fun alertSuccess(oResponse: ServiceResponse,
                                      data: Array<LookupTWhMvPalletToLocationIdModel.Response>?,
                                      responseAlert: BaseResponseAlert?,
                                      cmdGrp3: BaseCmdGrp3?) {
                // Clears the list and refills it, so each response replaces the list rather than
                // adding to it, which fits a request for all rows up to pagingTo.
                mLookupTWhMvPalletToLocationId.clear()
                if (data != null) {
                    mLookupTWhMvPalletToLocationId.addAll(data)
                }
                paging.apply {
                    // Example: if 40 rows were requested and 35 came back, 40 > 35 marks the last
                    // page. If exactly 40 came back, more scroll loads stay allowed.
                    isLastPage = currentPageSize > mLookupTWhMvPalletToLocationId.size
                    this.isScrollLoad = false
                }
                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Assigns a new list object, so an adapter made earlier keeps the old list until
        // notifyAdapter repoints it. A missing or absent bundle entry gives an empty list.
        mLookupTWhMvPalletToLocationId = savedInstanceState?.let {
            if (it.get(SS_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID) != null)
                it.getParcelableArrayList<LookupTWhMvPalletToLocationIdModel.Response>(SS_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID)
            else null
        } ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_PALLET_TO_LOCATION_ID, mLookupTWhMvPalletToLocationId)
    }

    override fun showHideViewEmpty(): Boolean = mLookupTWhMvPalletToLocationId.isEmpty()
}
