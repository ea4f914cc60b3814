/*
 * Lookup screen that lists from-location entries fetched through MovedNoteApi and returns the one
 * the user taps to the caller. Callers build the launch Intent with newInstance, and the private
 * getters read those same extras back on every access. initial calls onPost, which builds the
 * request from the command group and the move data, adjusts paging, and calls the API. On success
 * it refills the shared list and refreshes the adapter. The list is saved in the instance state
 * and restored from it.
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
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvFromLocationIdLookupAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvFromLocationIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val SS_LOOKUP_T_WH_MV_FROM_LOCATION_ID = "SS_LOOKUP_T_WH_MV_FROM_LOCATION_ID"
private const val TAG_API_T_WH_MV_FROM_LOCATION_ID_LOOKUP = "TAG_API_T_WH_MV_FROM_LOCATION_ID_LOOKUP"
class TWhMvFromLocationIdLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        const val EXT_FROM_LOCATION_MODEL = "EXT_FROM_LOCATION_MODEL"

        /**
         * Every argument is optional; the getters below read each key back and get null when it
         * was not supplied.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvFromLocationIdModel.Request? =null,
            locationId: Int? = null,
            objId: Int? = null
        ) = Intent().apply {
            setClass(context, TWhMvFromLocationIdLookupActivity::class.java)
            putInt(EXT_LOCATION_ID, locationId)
            putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            putExtra(EXT_T_WH_MV, tWhMv)
            putInt(EXT_OBJ_ID, objId)
        }
    }


    /**
     * This one list instance backs the adapter; alertSuccess clears and refills it in place, while
     * onRestoreInstanceState replaces it.
     */
    private var mLookupTWhMvFromLocationId: ArrayList<LookupTWhMvFromLocationIdModel.Response> =
        arrayListOf()

    /**
     * Re-read from the Intent on each access, not cached.
     */
    private val mCmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(
            EXT_CMD_GRP_1
        )

    private val mId: Int?
        get() = intent?.getIntOrNull(
            EXT_LOCATION_ID
        )

 
    private val mObjId: Int?
        get() = intent?.getIntOrNull(
            EXT_OBJ_ID
        )


    private val mTWhMv: LookupTWhMvFromLocationIdModel.Request?
        get() = intent?.getParcelableExtra(
            EXT_T_WH_MV
        )
    override val tagApi: String get() {
        return TAG_API_T_WH_MV_FROM_LOCATION_ID_LOOKUP
    }

    override val toolbarTitle: String get() {
        return getString(R.string.add_location)
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    /**
     * Builds a new adapter on each access, passing mId along with the shared list.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return TWhMvFromLocationIdLookupAdapter(
            mLookupTWhMvFromLocationId,
            locationId = mId
        ).apply {
            // On tap, the caller gets the tapped item's location id and its full model under the
            // two public keys.
            setOnItemClickListener { _, fromLocationModel ->
                Intent().apply {
                    putInt(EXT_LOCATION_ID, fromLocationModel?.locationId)
                    putExtra(EXT_FROM_LOCATION_MODEL, fromLocationModel)
                    // Inside Intent.apply, `this` is the Intent, while setResult and finish
                    // resolve to the activity.
                    setResult(RESULT_OK, this)
                    finish()
                }
            }
        }
    }

    /**
     * Refreshes an existing adapter with the current list and mId; an adapter of any other type is
     * left unchanged.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TWhMvFromLocationIdLookupAdapter) {
            adapter.setData(mLookupTWhMvFromLocationId)
            adapter.setLocationId(mId)
        }
    }

    /**
     * The list is restored before super runs, so the base class sees the saved rows; a null bundle
     * or a missing key gives an empty list.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mLookupTWhMvFromLocationId = savedInstanceState?.takeIf {
            it[SS_LOOKUP_T_WH_MV_FROM_LOCATION_ID] != null
        }?.run {
            getParcelableArrayList<LookupTWhMvFromLocationIdModel.Response>(
                SS_LOOKUP_T_WH_MV_FROM_LOCATION_ID
            )
        } ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_FROM_LOCATION_ID, mLookupTWhMvFromLocationId)
    }


    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val cmdGrp1 = mCmdGrp1
        // The request is built from the command group's JSON; an unreadable one falls back to an empty request.
        val body = gsonCreate().toJson(cmdGrp1).let { json ->
            try {
                gsonCreate().fromJson(json, LookupTWhMvFromLocationIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: LookupTWhMvFromLocationIdModel.Request()
        body.apply {
            // The local copy means the Intent is read only once for the four assignments below.
            val mTWhMv =mTWhMv
            tWhMv = mTWhMv?.tWhMv
            tWhMvPallet= mTWhMv?.tWhMvPallet
            tWhMvProd= mTWhMv?.tWhMvProd
            tWhMvProdLot= mTWhMv?.tWhMvProdLot
        }
        // A null isScrollLoad keeps the previous mode.
        isScrollLoad?.let {
            paging.isScrollLoad = it
        }
        paging.apply {
            if (this.isScrollLoad) {
                // A scroll load grows the requested size by 20, e.g. 20 to 40, but only when
                // isError is exactly false and the end has not been reached; a null isError leaves
                // the size unchanged. A fresh load keeps currentPageSize and only resets
                // isLastPage.
                if (isError == false &&
                    !isLastPage
                ) {
                    currentPageSize += 20
                }
            } else {
                isLastPage = false
                setSwipeRefresh(true)
            }
        }
        // When the request has no filter, neither the search text nor the page size is sent.
        body.filter?.apply {
            search = searchText
            pagingTo = paging.currentPageSize
        }


        MovedNoteApi(
            objId = mObjId
        ).lookupTWhMvFromLocationId(
            this,
            body,
            object :
                ApiAlertActivityListener<Array<LookupTWhMvFromLocationIdModel.Response>>(
                    this,
                    tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTWhMvFromLocationIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The list is replaced rather than appended to, because pagingTo asks for
                    // every row up to the current size.
                    mLookupTWhMvFromLocationId.clear()
                    data?.toCollection(mLookupTWhMvFromLocationId)
                    // Fewer rows than requested marks the end: asking for 40 and getting 35 sets
                    // isLastPage, while getting exactly 40 leaves it false.
                    paging.isLastPage = paging.currentPageSize > mLookupTWhMvFromLocationId.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            })
    }

    /**
     * The empty view shows whenever the list has no rows, including before the first response
     * arrives.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTWhMvFromLocationId.isEmpty()
    }
}
