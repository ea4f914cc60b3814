/*
 * Lets the user pick a pallet location for the current receive record and returns the chosen
 * location's id, code and name to the caller as the activity result. Callers build the launch
 * Intent with newInstance. initial reads the command-group model from the extras and calls onPost,
 * which builds a request from that model and the singleton's tRcv, then asks ReceiveApi for rows.
 * Each successful response replaces the shared mLookupTRcvPalletLocationId list and sets or
 * notifies the adapter. The list is kept across recreation through the saved-state bundle.
 */
package brivitia.receive.lookup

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
import brivitia.receive.R
import brivitia.receive.lookup.adapter.LocationLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvPalletLocationIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val TAG_API_LOOKUP_T_RCV_PALLET_LOCATION_ID = "TAG_API_LOOKUP_T_RCV_PALLET_LOCATION_ID"

private const val SS_LOOKUP_T_RCV_PALLET_LOCATION_ID = "SS_LOOKUP_T_RCV_PALLET_LOCATION_ID"

class LocationLookupActivity : BaseLookupActivity() {

    companion object {

        const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        const val EXT_LOCATION_CODE = "EXT_LOCATION_CODE"
        const val EXT_LOCATION_NAME = "EXT_LOCATION_NAME"

        fun newInstance(context: Context,
                        cmdGrp1Model: CmdGrp1Model.Response? = null,
                        locationId: Int? = null,
                        objId: Int? = null) =
                Intent().apply {
                    setClass(context, LocationLookupActivity::class.java)
                    putExtra(EXT_LOCATION_ID, locationId)
                    putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                    // objId is stored with the putInt helper and read back with getIntOrNull, so
                    // it can stay absent.
                    putInt(EXT_OBJ_ID, objId)
                }
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    private fun getLocationId(): Int? = intent?.getIntOrNull(EXT_LOCATION_ID)
    private fun getObjId(): Int? = intent?.getIntOrNull(EXT_OBJ_ID)

    /**
     * Cached in initial so that every later onPost builds its request from the same model.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mLookupTRcvPalletLocationId = arrayListOf<LookupTRcvPalletLocationIdModel.Response>()

    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    override val tagApi: String get() = TAG_API_LOOKUP_T_RCV_PALLET_LOCATION_ID
    override val resCreateNewButton: Int? get() = R.drawable.create
    override val toolbarTitle: String get() = getString(R.string.add_location)

    override fun showHideViewEmpty(): Boolean = mLookupTRcvPalletLocationId.isEmpty()

    /**
     * The getter builds a new adapter on each access. A row click returns its location fields and
     * finishes; because dataResponse is nullable, those extras may be null.
     */
    override val adapter: RecyclerView.Adapter<*> get() = LocationLookupAdapter(mLookupTRcvPalletLocationId, getLocationId()).apply {
        setOnItemClickListener { _, dataResponse ->
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(EXT_LOCATION_ID, dataResponse?.locationId)
                putExtra(EXT_LOCATION_CODE, dataResponse?.locationCode)
                putExtra(EXT_LOCATION_NAME, dataResponse?.locationName)
            })
            finish()
        }
    }

    /**
     * Reuses the existing adapter by swapping in the current list and the launch Intent's location
     * id instead of building a new one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is LocationLookupAdapter -> {
                adapter.data = mLookupTRcvPalletLocationId
                adapter.locationId = getLocationId()
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Models are converted into request models through a JSON round trip
        val request = try {
            // Copies fields that share names in the command-group model into a request. A null
            // model, a null result or any exception falls back to a default Request.
            gsonCreate().fromJson(gsonCreate().toJson(mCmdGrp1), LookupTRcvPalletLocationIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTRcvPalletLocationIdModel.Request()
        val trcv = ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv
        // If the singleton chain is null or conversion throws, tRcv is sent as null.
        request.tRcv = try {
            gsonCreate().fromJson(gsonCreate().toJson(trcv), LookupTRcvBase.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }

        isScrollLoad?.let { paging.isScrollLoad = it }
        // A scroll load asks for a larger prefix of the list. For example, a page size of 20
        // becomes 40, and the whole list up to 40 rows is fetched again.
        if (paging.isScrollLoad) {
            // Growth happens only when isError is explicitly false, so a null isError keeps the
            // current size.
            if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
        } else {
            // A fresh load clears the last-page flag so that scrolling can grow the page again.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // Both settings are skipped when the request has no filter.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        ReceiveApi(objId = getObjId()).lookupTRcvPalletLocationId(
                context = this,
                request = request,
                listener = object : ApiAlertActivityListener<Array<LookupTRcvPalletLocationIdModel.Response>>(
                        this@LocationLookupActivity,
                        tagApi
                ) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTRcvPalletLocationIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        // Clearing before refilling is needed because each response holds the
                        // whole prefix, not just the added rows.
                        mLookupTRcvPalletLocationId.clear()
                        data?.toCollection(mLookupTRcvPalletLocationId)
                        // Fewer rows than requested marks the end. With pagingTo 40, 35 rows sets
                        // isLastPage, but 40 rows does not.
                        paging.isLastPage = (paging.currentPageSize > mLookupTRcvPalletLocationId.size)
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing or null entry yields an empty list. The list is assigned before super runs.
        mLookupTRcvPalletLocationId = if (savedInstanceState?.get(SS_LOOKUP_T_RCV_PALLET_LOCATION_ID) == null) arrayListOf()
        else savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_RCV_PALLET_LOCATION_ID) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The full list is saved, so rotation does not trigger a refetch from this list alone.
        outState.putParcelableArrayList(SS_LOOKUP_T_RCV_PALLET_LOCATION_ID, mLookupTRcvPalletLocationId)
    }
}
