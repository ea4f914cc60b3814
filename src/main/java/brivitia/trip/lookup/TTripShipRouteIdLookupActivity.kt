/*
 * A lookup screen lists ship routes for a trip and returns the tapped route to the caller. Every
 * load builds a request by copying the page's cmdGrp1 through Gson, then overwrites four trip
 * fields from the request-model extra. It adds the search text and a row limit that scroll loads
 * widen by 20. A success replaces the rows wholesale and derives the last-page mark from the
 * count. The route already chosen on the page comes from TripSingleton through the page id extra
 * and is handed to the adapter.
 */
package brivitia.trip.lookup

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
import brivitia.trip.R
import brivitia.trip.lookup.adapter.TTripShipRouteIdLookupAdapter
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.TripApi

/**
 * Same value as the literal key getObjId reads; the id it carries scopes the TripApi call.
 */
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
/**
 * Key newInstance writes and getPageId reads to locate the TripSingleton page.
 */
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
/**
 * Key of the parcelable request model supplying tTrip, tTripPackTyp, tTripProdPack and tTripShip
 * for each request.
 */
private const val EXT_T_TRIP_SHIP_ROUTE_ID = "EXT_T_TRIP_SHIP_ROUTE_ID"
/**
 * Bundle key for the rows kept across instance-state save and restore.
 */
private const val SS_LOOKUP_T_TRIP_SHIP_ROUTE_ID_MODEL = "SS_LOOKUP_T_TRIP_SHIP_ROUTE_ID_MODEL"
private const val TAG_API_T_TRIP_SHIP_ROUTE_ID_LOOKUP = "TAG_API_T_TRIP_SHIP_ROUTE_ID_LOOKUP"

class TTripShipRouteIdLookupActivity : BaseLookupActivity() {

    companion object {
        /**
         * Result extra with the tapped route's id; the whole row travels under
         * EXT_SHIP_ROUTE_MODEL.
         */
        const val EXT_SHIP_ROUTE_ID = "EXT_SHIP_ROUTE_ID"
        const val EXT_SHIP_ROUTE_MODEL = "EXT_SHIP_ROUTE_MODEL"

        /**
         * The Intent holds the target class and the page id, so the object id and request model stay
         * null unless the caller adds those extras.
         */
        fun newInstance(context: Context, pageId: String? = null) =
            Intent().also { intent ->
                intent.setClass(context, TTripShipRouteIdLookupActivity::class.java)
                intent.putExtra(EXT_PAGE_ID, pageId)
            }
    }

    /**
     * Rows of the most recent response only; each success clears the list before refilling it.
     */
    private var mLookupTTripShipRouteIdModel =
        arrayListOf<brivitia.tripapi.lookup.LookupTTripShipRouteldModel.Response>()

    /**
     * The command group serialized to seed every request; null when the page id finds no page.
     */
    private fun getCmdGrp1(): brivitia.tripapi.CmdGrp1Model.Response? {
        return getPage()?.cmdGrp1
    }

    /**
     * The ship route id already chosen on the page, passed to the adapter with the rows.
     */
    private fun getId(): Int? {
        return getPage()?.lookupTTripShipRouteldModel?.shipRouteId
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull("EXT_OBJ_ID")
    }

    private fun getPage(): TripSingleton.TripPage? {
        return TripSingleton.getInstance().getPage(getPageId())
    }

    private fun getPageId(): String? {
        return intent?.getStringExtra("EXT_PAGE_ID")
    }

    private fun getTTripShipRouteldModel(): brivitia.tripapi.lookup.LookupTTripShipRouteldModel.Request? {
        return intent?.getParcelableExtra("EXT_T_TRIP_SHIP_ROUTE_ID")
    }

    /**
     * Each read of this getter builds a fresh adapter. A row tap sets RESULT_OK with the route id
     * and full row, then finishes the activity.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return TTripShipRouteIdLookupAdapter(mLookupTTripShipRouteIdModel, getId()).apply {
            setOnItemClickListener { _, item ->
                setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        putInt(EXT_SHIP_ROUTE_ID, item?.shipRouteId)
                        putExtra(EXT_SHIP_ROUTE_MODEL, item)
                    }
                )
                finish()
            }
        }
    }

    override val tagApi: String get() {
        return "TAG_API_T_TRIP_SHIP_ROUTE_ID_LOOKUP"
    }

    override val toolbarTitle: String get() {
        return getString(R.string.add_route)
    }

    override fun initial() {
        super.initial()
        // Triggers the first load right after the base setup.
        onPost()
    }

    /**
     * Refreshes a matching adapter in place with the current list and selected route id; other
     * adapter types are ignored.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TTripShipRouteIdLookupAdapter) {
            adapter.data = mLookupTTripShipRouteIdModel
            adapter.shipRouteId = getId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        (gsonCreate()
            .toJson(getCmdGrp1())
            .let { json ->
                try {
                    // Gson copies every cmdGrp1 field whose name matches one in Request. A null
                    // cmdGrp1 becomes "null" and parses to null, and a thrown parse error is
                    // caught; either way a new empty Request is used.
                    gsonCreate().fromJson(
                        json,
                        brivitia.tripapi.lookup.LookupTTripShipRouteldModel.Request::class.java
                    )
                } catch (exception: Exception) {
                    null
                }
            }
            ?: brivitia.tripapi.lookup.LookupTTripShipRouteldModel.Request())
            .also { request ->
                getTTripShipRouteldModel().let { model ->
                    request.tTrip = model?.tTrip
                    // These four assignments run even when the extra is absent, which sends null
                    // trip fields and discards any values cmdGrp1 supplied.
                    request.tTripPackTyp = model?.tTripPackTyp
                    request.tTripProdPack = model?.tTripProdPack
                    request.tTripShip = model?.tTripShip
                }

                // Passing null leaves the stored scroll flag as it was.
                isScrollLoad?.let {
                    paging.isScrollLoad = it
                }

                if (paging.isScrollLoad) {
                    // The limit grows only for a scroll load that followed a non-error load
                    // (isError exactly false) and is not on the last page. For example, a limit of
                    // 60 becomes 80.
                    if (isError == false && !paging.isLastPage) {
                        paging.currentPageSize += 20
                    }
                } else {
                    // A refresh keeps the limit, so it reloads all rows shown so far, and it
                    // clears the last-page mark.
                    paging.isLastPage = false
                    setSwipeRefresh(true)
                }

                // If the request carries no filter, the search text and limit are both dropped.
                request.filter?.let { filter ->
                    filter.search = searchText
                }

                request.filter?.let { filter ->
                    filter.pagingTo = paging.currentPageSize
                }

                TripApi(objId = getObjId()).lookupTTripShipRouteId(
                    this,
                    request,
                    object :
                        ApiAlertActivityListener<@JvmSuppressWildcards Array<brivitia.tripapi.lookup.LookupTTripShipRouteldModel.Response>>(
                            this@TTripShipRouteIdLookupActivity,
                            tagApi
                        ) {
                        override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: Array<brivitia.tripapi.lookup.LookupTTripShipRouteldModel.Response>?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                        ) {
                            mLookupTTripShipRouteIdModel.clear()
                            data?.toCollection(mLookupTTripShipRouteIdModel)

                            // With a limit of 40 and 40 rows returned, isLastPage stays false and
                            // another scroll may widen the limit. With 25 rows returned it turns
                            // true.
                            paging.isLastPage =
                                paging.currentPageSize > mLookupTTripShipRouteIdModel.size

                            // Reset so the next onPost without a flag behaves as a refresh.
                            paging.isScrollLoad = false

                            setOrNotifyAdapter()
                        }
                    }
                )
            }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // An absent bundle or key gives an empty list; this runs before the base restore.
        mLookupTTripShipRouteIdModel = savedInstanceState
            ?.getParcelableArrayList("SS_LOOKUP_T_TRIP_SHIP_ROUTE_ID_MODEL")
            ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Puts the rows into the bundle as parcelables for onRestoreInstanceState to read back.
        outState.putParcelableArrayList(
            "SS_LOOKUP_T_TRIP_SHIP_ROUTE_ID_MODEL",
            mLookupTTripShipRouteIdModel
        )
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTTripShipRouteIdModel.isEmpty()
    }
}
