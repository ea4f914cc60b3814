/*
 * Lets the user pick a product lot from a paged list fetched from the shipment-confirm service,
 * filtered by a product row chosen earlier, and returns the picked lot to the caller. initial
 * fires onPost, which merges the singleton's command group with that product row into one request;
 * the success callback refills mLookupTShipCfmShortLotProdLotId, updates paging and asks the base
 * to set or notify the adapter. The list survives recreation through the instance-state bundle,
 * and its emptiness drives the empty view.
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
import brivitia.shipmentconfirm.lookup.adapter.LookupTShipCfmShortLotProdLotIdAdapter
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmModelBase
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortLotProdLotIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel

class LookupTShipCfmShortLotProdLotIdActivity: BaseLookupActivity() {
    /**
     * Rows from the last successful lookup; cleared and refilled on each success, replaced when
     * state is restored.
     */
    private var mLookupTShipCfmShortLotProdLotId = ArrayList<LookupTShipCfmShortLotProdLotIdModel.Response>()

    companion object {
        const val EXT_DATA = "EXT_DATA"
        private const val EXT_ID = "EXT_ID"
        private const val ARG_PROD_LOOKUP = "ARG_PROD_LOOKUP"

        // prod_Lot_Id goes under EXT_ID for the adapter; prodLookUp travels as a Parcelable under
        // ARG_PROD_LOOKUP and later becomes the request's short-entry part.
        fun newInstance(
            context: Context,
            prod_Lot_Id : Int?,
            prodLookUp : LookupTShipCfmShortProdIdModel.Response?
        ): Intent {
            return Intent().apply {
                setClass(context, LookupTShipCfmShortLotProdLotIdActivity::class.java)
                putInt(EXT_ID,prod_Lot_Id)
                putExtra(ARG_PROD_LOOKUP,prodLookUp)
            }
        }
    }

    private fun getId() : Int? {
        return intent?.getIntOrNull(EXT_ID)
    }

    private fun getProdLookup() : LookupTShipCfmShortProdIdModel.Response? {
        return intent.getParcelableExtra(ARG_PROD_LOOKUP)
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        // A new adapter over the current list and the lot id given at launch is built on every
        // read.
        return LookupTShipCfmShortLotProdLotIdAdapter(mLookupTShipCfmShortLotProdLotId, getId()).apply {
            setOnItemClickListener { _, data ->
                Intent().apply {
                    putExtra(EXT_DATA, data)
                    setResult(Activity.RESULT_OK, this)
                    finish()
                }
            }
        }
    }

    override val toolbarTitle: String
        get() {
        return getString(R.string.reference_document_no)
    }

    override val tagApi: String
        get() {
        return TAG_API_LOOKUP_T_SHIP_CFM_SHORT_UOM_ID
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Re-pushes the id and the list reference, since onRestoreInstanceState may have swapped
        // the list object.
        if(adapter is LookupTShipCfmShortLotProdLotIdAdapter) {
            adapter.prod_Lot_Id = getId()
            adapter.data = mLookupTShipCfmShortLotProdLotId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val cmdGrp = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp
        // JSON round trip from command group to request; a null group or a parse error leaves an
        // empty Request.
        val cmdGrpJson = gsonCreate().toJson(cmdGrp)
        val request = try {
            gsonCreate().fromJson(cmdGrpJson, LookupTShipCfmShortLotProdLotIdModel.Request::class.java)
        } catch (e : Exception) { null } ?: LookupTShipCfmShortLotProdLotIdModel.Request()

        val prodLookup = getProdLookup()
        // The product row is converted to TShipCfmShort the same way; the result is assigned
        // unconditionally, so a missing product or failed parse sets tShipCfmShort to null,
        // overriding anything copied from the command group.
        val prodLookupJson = gsonCreate().toJson(prodLookup)
        val item = try {
            gsonCreate().fromJson(prodLookupJson, LookupTShipCfmModelBase.Request.TShipCfmShort::class.java)
        } catch (e : Exception) { null }
        request.tShipCfmShort = item

        // A scroll load after an error-free, non-final fetch adds 20 to the page size; a fresh
        // load clears the last-page flag and shows the spinner.
        isScrollLoad?.let { paging.isScrollLoad = it }
        if(paging.isScrollLoad) {
            if(isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // Unlike the shipment lookup, the API object gets no confirm id.
        val api = ShipmentConfirmApi()
        api.lookupTShipCfmShortLotProdLotId(this, request, object : ApiAlertActivityListener<Array<LookupTShipCfmShortLotProdLotIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTShipCfmShortLotProdLotIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {

                // Only the latest response is kept.
                mLookupTShipCfmShortLotProdLotId.clear()
                data?.toCollection(mLookupTShipCfmShortLotProdLotId)

                // With currentPageSize 20 and 12 rows back, isLastPage becomes true; 20 rows
                // leaves it false.
                paging.isLastPage = paging.currentPageSize > mLookupTShipCfmShortLotProdLotId.size
                paging.isScrollLoad = false

                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Restores the list before super, falling back to an empty list when the key or value is
        // missing.
        if(savedInstanceState != null && savedInstanceState.get(SS_T_SHIP_CFM_SHORT_UOM_ID) != null) {
            val ss = savedInstanceState.getParcelableArrayList<LookupTShipCfmShortLotProdLotIdModel.Response>(SS_T_SHIP_CFM_SHORT_UOM_ID)
            if (ss != null) mLookupTShipCfmShortLotProdLotId = ss else mLookupTShipCfmShortLotProdLotId = arrayListOf()
        } else {
            mLookupTShipCfmShortLotProdLotId = arrayListOf()
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the whole list for a recreated activity.
        outState.putParcelableArrayList(SS_T_SHIP_CFM_SHORT_UOM_ID, mLookupTShipCfmShortLotProdLotId)
    }

    override fun showHideViewEmpty(): Boolean {
        // True when there are no rows, showing the empty view.
        return mLookupTShipCfmShortLotProdLotId.isEmpty()
    }


}
/**
 * Bundle key for the saved list; the next constant is the API listener tag.
 */
private const val SS_T_SHIP_CFM_SHORT_UOM_ID = "SS_T_SHIP_CFM_SHORT_UOM_ID"
private const val TAG_API_LOOKUP_T_SHIP_CFM_SHORT_UOM_ID = "TAG_API_LOOKUP_T_SHIP_CFM_SHORT_UOM_ID"
