/*
 * Lets the user pick a reference document number for a short shipment confirm line and returns the
 * chosen row as an activity result. newInstance puts the current reference id and a product lookup
 * row into the intent. onPost, first called from initial, builds the lookup request from the
 * current ShipmentConfirmSingleton data plus that row and calls ShipmentConfirmApi. The success
 * callback fills mLookupTShipCfmShortShipRefId, sets the paging flags and refreshes the adapter
 * that shows that list. The list survives recreation through the instance state bundle.
 */
package brivitia.shipmentconfirm.lookup

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.content.Intent
import android.os.Bundle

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
import brivitia.shipmentconfirm.lookup.adapter.LookupTShipCfmShortShipRefIdAdapter
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmModelBase
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortShipRefIdModel

class LookupTShipCfmShortShipRefIdActivity : BaseLookupActivity() {

    override val tagApi: String get() = TAG_API_LOOKUP_T_SHIP_CFM_SHIP_REF_ID

    /**
     * Backing list for the adapter. Responses clear and refill it in place, while a state restore
     * swaps in a new list.
     */
    private var mLookupTShipCfmShortShipRefId = arrayListOf<LookupTShipCfmShortShipRefIdModel.Response>()

    companion object {
        const val EXT_DATA = "EXT_DATA"
        private const val EXT_ID = "EXT_ID"
        private const val ARG_PROD_LOOKUP = "ARG_PROD_LOOKUP"
        // Builds the launch intent. On RESULT_OK, the picked Response is found under EXT_DATA.
        fun newInstance(context: Context, ship_Ref_Id: Int?, prodLookUp: LookupTShipCfmShortProdIdModel.Response?) =
            Intent().apply {
                setClass(context, LookupTShipCfmShortShipRefIdActivity::class.java)
                putInt(EXT_ID, ship_Ref_Id)
                putExtra(ARG_PROD_LOOKUP, prodLookUp)
            }
    }

    /**
     * Null when the intent carries no id.
     */
    private val id: Int? get() = intent?.getIntOrNull(EXT_ID)
    private val prodLookup: LookupTShipCfmShortProdIdModel.Response? get() = intent.getParcelableExtra(ARG_PROD_LOOKUP)

    override val showSearch: Boolean
        get() = false

    override val toolbarTitle: String
        get() = getString(R.string.reference_document_no)

    override fun initial() {
        super.initial()
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        // Each read builds a new adapter over the current list and intent id. A row tap sets
        // RESULT_OK with that row and closes the screen.
        return LookupTShipCfmShortShipRefIdAdapter(
            mLookupTShipCfmShortShipRefId,
            id
        ).apply {
            setOnItemClickListener { _, item ->
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra(EXT_DATA, item)
                    }
                )
                finish()
            }
        }
    }

    /**
     * Refreshes an existing adapter with the current id and list. Any other adapter type is
     * skipped.
     */
    override fun notifyAdapter(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>) {
        (adapter as? LookupTShipCfmShortShipRefIdAdapter)?.apply {
            ship_Ref_Id = id
            data = mLookupTShipCfmShortShipRefId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val ssData = ShipmentConfirmSingleton.getInstance()?.currentData
        val json = gsonCreate().toJson(ssData?.cmdGrp)
        // Copies the request fields from the shared cmdGrp through JSON. An exception or a null
        // result falls back to an empty Request.
        val request = try {
            gsonCreate().fromJson(json, LookupTShipCfmShortShipRefIdModel.Request::class.java)
        } catch (e: Exception) { null }?: LookupTShipCfmShortShipRefIdModel.Request()

        val prodLookUp = prodLookup
        val prodLookUpJson = gsonCreate().toJson(prodLookUp)
        // Converts the product row into the request's TShipCfmShort. It stays null if the row is
        // missing or the conversion throws.
        val prodData = try {
            gsonCreate().fromJson(prodLookUpJson, LookupTShipCfmModelBase.Request.TShipCfmShort::class.java)
        } catch (e: Exception) { null }
        request.tShipCfmShort = prodData

        isScrollLoad?.let { paging.isScrollLoad = it }

        // A scroll load adds 20 to the page size only when isError is false and the last page has
        // not been reached. A fresh load resets isLastPage and shows the spinner.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        ShipmentConfirmApi().lookupTShipCfmShortShipRefId(
            this@LookupTShipCfmShortShipRefIdActivity, request,
            object : ApiAlertActivityListener<Array<LookupTShipCfmShortShipRefIdModel.Response>>(this@LookupTShipCfmShortShipRefIdActivity, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTShipCfmShortShipRefIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each response replaces the whole list, so currentPageSize 60 with 52 rows
                    // returned sets isLastPage, but 60 rows does not.
                    mLookupTShipCfmShortShipRefId.clear()
                    data?.toCollection(mLookupTShipCfmShortShipRefId)
                    paging.isLastPage = paging.currentPageSize > mLookupTShipCfmShortShipRefId.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when the bundle is null or lacks the saved entry.
        mLookupTShipCfmShortShipRefId = (if (savedInstanceState?.get(SS_T_SHIP_CFM_SHORT_SHIP_REF_ID) != null)
            savedInstanceState.getParcelableArrayList<LookupTShipCfmShortShipRefIdModel.Response>(SS_T_SHIP_CFM_SHORT_SHIP_REF_ID)
        else null) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_T_SHIP_CFM_SHORT_SHIP_REF_ID, mLookupTShipCfmShortShipRefId)
    }

    /**
     * True when the list is empty.
     */
    override fun showHideViewEmpty(): Boolean = mLookupTShipCfmShortShipRefId.isNullOrEmpty()

}

private const val SS_T_SHIP_CFM_SHORT_SHIP_REF_ID = "SS_T_SHIP_CFM_SHORT_SHIP_REF_ID"
private const val TAG_API_LOOKUP_T_SHIP_CFM_SHIP_REF_ID = "TAG_API_LOOKUP_T_SHIP_CFM_SHIP_REF_ID"
