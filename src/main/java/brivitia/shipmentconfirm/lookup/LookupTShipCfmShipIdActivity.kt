/*
 * Lets the user pick a shipment from a paged list fetched from the shipment-confirm service and
 * returns the chosen row to the caller. The base lookup calls initial, which fires onPost; onPost
 * builds a request from the command group held in ShipmentConfirmSingleton, and the success
 * callback refills mTShipDetShipRefId, updates the paging flags and asks the base to set or notify
 * the adapter. The same list is saved to and restored from the instance-state bundle, and whether
 * it is empty drives the empty view.
 */
package brivitia.shipmentconfirm.lookup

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
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirm.lookup.adapter.LookupTShipCfmShipIdAdapter
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShipIdModel

class LookupTShipCfmShipIdActivity : BaseLookupActivity() {

    /**
     * Rows from the last successful lookup; cleared and refilled in place on each success, and
     * replaced outright when instance state is restored.
     */
    private var mTShipDetShipRefId = ArrayList<LookupTShipCfmShipIdModel.Response>()

    companion object {
        private const val EXT_DOCUMENT_ID = "EXT_DOCUMENT_ID"
        const val EXT_DOCUMENT_DATA = "EXT_DOCUMENT_DATA"

        // Builds the launch intent; shipId is stored with putInt and read back by getShipId
        // through getIntOrNull.
        fun newInstance(context: Context, shipId : Int? = null): Intent {
            return Intent().apply {
                setClass(context, LookupTShipCfmShipIdActivity::class.java)
                putInt(EXT_DOCUMENT_ID, shipId)
            }
        }
    }

    private fun getShipId() : Int? {
        return intent?.getIntOrNull(EXT_DOCUMENT_ID)
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        // Each read builds a new adapter over the current list and the ship id the lookup was
        // opened with.
        return LookupTShipCfmShipIdAdapter(mTShipDetShipRefId, getShipId()).apply {
            setOnItemClickListener { _, data ->
                Intent().apply {
                    putExtra(EXT_DOCUMENT_DATA, data)
                    setResult(Activity.RESULT_OK, this)
                    finish()
                }
            }
        }
    }

    override val toolbarTitle: String
        get() {
        return getString(R.string.shipment_no)
    }

    override val tagApi: String
        get() {
        return TAG_API_LOOKUP_T_SHIP_CFM_SHIP_ID
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // The list field may have been replaced by onRestoreInstanceState, so both the id and the
        // data reference are pushed into the existing adapter again.
        if(adapter is LookupTShipCfmShipIdAdapter ) {
            adapter.shipId = getShipId()
            adapter.data = mTShipDetShipRefId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val cmdGrp = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp
        // The command group is copied into the request type through a JSON round trip; a null
        // group makes Gson return null and a parse error is swallowed, so either way an empty
        // Request is sent.
        val cmdGrpJson = gsonCreate().toJson(cmdGrp)
        val request = try {
            gsonCreate().fromJson(cmdGrpJson, LookupTShipCfmShipIdModel.Request::class.java)
        } catch (e : Exception) { null } ?: LookupTShipCfmShipIdModel.Request()

        // The request goes out without a ship id even when the command group carries one; nothing
        // changes if tShipCfm is null.
        request.tShipCfm?.shipId = null

        // A null isScrollLoad keeps the current mode. A scroll load after an error-free fetch that
        // was not the last page grows the size by 20 (20 becomes 40); a fresh load resets the
        // last-page flag and shows the refresh spinner.
        isScrollLoad?.let { paging.isScrollLoad = it }
        if(paging.isScrollLoad) {
            if(isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // The confirm id from the same command group is handed to the API object.
        val shipCfmId = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipCfmId
        val api = ShipmentConfirmApi(shipCfmId)
        api.lookupTShipCfmShipId(this, request, object : ApiAlertActivityListener<Array<LookupTShipCfmShipIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTShipCfmShipIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {

                // The list holds only the latest response, never an appended page.
                mTShipDetShipRefId.clear()
                data?.toCollection(mTShipDetShipRefId)

                // Fewer rows than requested marks the end: with currentPageSize 40 and 35 rows
                // back, isLastPage becomes true; with exactly 40 it stays false so another scroll
                // load may follow.
                paging.isLastPage = paging.currentPageSize > mTShipDetShipRefId.size
                paging.isScrollLoad = false

                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The saved list is assigned before super runs so it is in place while the base restores;
        // a missing or null entry falls back to an empty list.
        if(savedInstanceState != null && savedInstanceState.get(SS_LOOKUP_T_SHIP_CFM_SHIP_ID) != null) {
            val ss = savedInstanceState.getParcelableArrayList<LookupTShipCfmShipIdModel.Response>(SS_LOOKUP_T_SHIP_CFM_SHIP_ID)
            if (ss != null) mTShipDetShipRefId = ss else mTShipDetShipRefId = arrayListOf()
        } else {
            mTShipDetShipRefId = arrayListOf()
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the whole current list so a recreated activity gets its rows back.
        outState.putParcelableArrayList(SS_LOOKUP_T_SHIP_CFM_SHIP_ID, mTShipDetShipRefId)
    }

    override fun showHideViewEmpty(): Boolean {
        return mTShipDetShipRefId.isEmpty()
    }
}
/**
 * Bundle key for the saved list; the next constant is the tag given to the API listener and
 * exposed as tagApi.
 */
private const val SS_LOOKUP_T_SHIP_CFM_SHIP_ID = "SS_LOOKUP_T_SHIP_CFM_SHIP_ID"
private const val TAG_API_LOOKUP_T_SHIP_CFM_SHIP_ID = "TAG_API_LOOKUP_T_SHIP_CFM_SHIP_ID"
