/*
 * A lookup screen lists trip drivers fetched from the server and returns the tapped one to the
 * caller. Each load seeds a request from the page's cmdGrp1, which TripSingleton holds under the
 * page id extra. It overlays trip fields from the request-model extra, sets the search text and
 * paging limit, and on success replaces the whole list. initial starts the first load. The paging
 * flags set in onPost and reset in the success callback decide whether the next call widens the
 * limit or starts over.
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
import brivitia.trip.lookup.adapter.TTripDriverIdLookupAdapter
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.TripApi

/**
 * Same value as the literal key getObjId reads; the id it carries scopes the TripApi call.
 */
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

/**
 * Same key newInstance writes and getPageId reads to find the TripSingleton page.
 */
private const val EXT_PAGE_ID = "EXT_PAGE_ID"

/**
 * Key of the parcelable request model whose trip fields onPost copies into every request.
 */
private const val EXT_T_TRIP_DRIVER_ID = "EXT_T_TRIP_DRIVER_ID"

/**
 * Bundle key under which the fetched rows are kept across instance-state save and restore.
 */
private const val SS_LOOKUP_T_TRIP_DRIVER_ID_MODEL = "SS_LOOKUP_T_TRIP_DRIVER_ID_MODEL"

private const val TAG_API_T_TRIP_DRIVER_ID_LOOKUP = "TAG_API_T_TRIP_DRIVER_ID_LOOKUP"

class TTripDriverIdLookupActivity : BaseLookupActivity() {

    companion object {
        /**
         * Result extra with the tapped driver's id; the full row goes under EXT_DRIVER_MODEL.
         */
        const val EXT_DRIVER_ID = "EXT_DRIVER_ID"
        const val EXT_DRIVER_MODEL = "EXT_DRIVER_MODEL"

        /**
         * The returned Intent carries only the page id, so the object and request-model reads below
         * return null unless the caller adds them.
         */
        fun newInstance(context: Context, pageId: String? = null) =
            Intent().also { intent ->
                intent.setClass(context, TTripDriverIdLookupActivity::class.java)
                intent.putExtra("EXT_PAGE_ID", pageId)
            }
    }

    /**
     * Holds only the rows of the latest response, because each success clears and refills it
     * rather than appending a page.
     */
    private var mLookupTTripDriverIdModel = arrayListOf<brivitia.tripapi.lookup.LookupTTripDriverIdModel.Response>()

    /**
     * The page's command group that onPost serializes to seed each request; null when no page
     * matches the page id.
     */
    private fun getCmdGrp1(): brivitia.tripapi.CmdGrp1Model.Response? {
        return getPage()?.cmdGrp1
    }

    /**
     * The driver id already chosen on the page, handed to the adapter along with the rows.
     */
    private fun getId(): Int? {
        return getPage()?.lookupTTripDriverIdModel?.driverId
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

    private fun getTTripDriverIdModel(): brivitia.tripapi.lookup.LookupTTripDriverIdModel.Request? {
        return intent?.getParcelableExtra("EXT_T_TRIP_DRIVER_ID")
    }

    /**
     * A getter, so every read builds a new adapter over the current list. Tapping a row returns
     * RESULT_OK with the driver id and the whole row, then closes the screen.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return TTripDriverIdLookupAdapter(mLookupTTripDriverIdModel, getId()).apply {
            setOnItemClickListener { _, item ->
                setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        putInt(EXT_DRIVER_ID, item?.driverId)
                        putExtra(EXT_DRIVER_MODEL, item)
                    }
                )
                finish()
            }
        }
    }

    override val tagApi: String get() {
        return "TAG_API_T_TRIP_DRIVER_ID_LOOKUP"
    }

    override val toolbarTitle: String get() {
        return getString(R.string.add_driver)
    }

    override fun initial() {
        super.initial()
        // Starts the first load once the base setup has finished.
        onPost()
    }

    /**
     * Updates an existing adapter in place with the current list and selected id; an adapter of
     * any other type is left unchanged.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is TTripDriverIdLookupAdapter) {
            adapter.data = mLookupTTripDriverIdModel
            adapter.driverId = getId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        (gsonCreate()
            .toJson(getCmdGrp1())
            .let { json ->
                try {
                    // Round-tripping cmdGrp1 through Gson fills every Request field whose name
                    // matches. A null cmdGrp1 serializes to "null" and parses back to null, and a
                    // parse error is caught, so both cases fall back to a new empty Request.
                    gsonCreate().fromJson(
                        json,
                        brivitia.tripapi.lookup.LookupTTripDriverIdModel.Request::class.java
                    )
                } catch (exception: Exception) {
                    null
                }
            }
            ?: brivitia.tripapi.lookup.LookupTTripDriverIdModel.Request())
            .also { request ->
                getTTripDriverIdModel().let { model ->
                    request.tTrip = model?.tTrip
                    // With the tTrip line above, these replace any trip fields cmdGrp1 supplied,
                    // so without the request-model extra all four are sent as null.
                    request.tTripPackTyp = model?.tTripPackTyp
                    request.tTripProdPack = model?.tTripProdPack
                    request.tTripShip = model?.tTripShip
                }

                // A null argument keeps the current scroll flag instead of clearing it.
                isScrollLoad?.let {
                    paging.isScrollLoad = it
                }

                if (paging.isScrollLoad) {
                    // A scroll load widens the limit by 20 only when isError is exactly false and
                    // more rows may exist. A limit of 20 becomes 40, while a null isError leaves
                    // it at 20.
                    if (isError == false && !paging.isLastPage) {
                        paging.currentPageSize += 20
                    }
                } else {
                    // A refresh clears the last-page mark and shows the spinner but keeps the
                    // current limit, so it refetches every row loaded so far.
                    paging.isLastPage = false
                    setSwipeRefresh(true)
                }

                // Without a filter object, neither the search text nor the limit is sent.
                request.filter?.let { filter ->
                    filter.search = searchText
                }

                request.filter?.let { filter ->
                    filter.pagingTo = paging.currentPageSize
                }

                TripApi(objId = getObjId()).lookupTTripDriverId(
                    this,
                    request,
                    object :
                        ApiAlertActivityListener<@JvmSuppressWildcards Array<brivitia.tripapi.lookup.LookupTTripDriverIdModel.Response>>(
                            this@TTripDriverIdLookupActivity,
                            tagApi
                        ) {
                        override fun alertSuccess(
                            oResponse: ServiceResponse,
                            data: Array<brivitia.tripapi.lookup.LookupTTripDriverIdModel.Response>?,
                            responseAlert: BaseResponseAlert?,
                            cmdGrp3: BaseCmdGrp3?
                        ) {
                            mLookupTTripDriverIdModel.clear()
                            data?.toCollection(mLookupTTripDriverIdModel)

                            // Fewer rows than requested means there are no more. Asking for 40 and
                            // getting 35 sets isLastPage, which stops later scroll loads from
                            // widening the limit.
                            paging.isLastPage =
                                paging.currentPageSize > mLookupTTripDriverIdModel.size

                            // Cleared so that a later onPost call with no flag runs as a refresh.
                            paging.isScrollLoad = false

                            setOrNotifyAdapter()
                        }
                    }
                )
            }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing bundle or key yields an empty list; the list is replaced before the base
        // restore runs.
        mLookupTTripDriverIdModel = savedInstanceState
            ?.getParcelableArrayList("SS_LOOKUP_T_TRIP_DRIVER_ID_MODEL")
            ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the rows as parcelables so onRestoreInstanceState can rebuild the list.
        outState.putParcelableArrayList("SS_LOOKUP_T_TRIP_DRIVER_ID_MODEL", mLookupTTripDriverIdModel)
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTTripDriverIdModel.isEmpty()
    }
}
