/*
 * Shows a pick list of reasons for a short shipment confirm line and hands the row the user taps
 * back to the caller as an activity result. newInstance puts the current reason id and a product
 * lookup row into the intent. initial calls onPost, which builds a request from the shared
 * ShipmentConfirmSingleton data and that product row, then fetches the list from
 * ShipmentConfirmApi. The success callback refills mLookupTShipCfmShortRtnRemarkTypId, updates
 * paging and refreshes the adapter, which shows that same list with the intent id. The list is
 * also saved to the instance state bundle and restored from it.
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
import brivitia.shipmentconfirm.lookup.adapter.LookupTShipCfmShortRtnRemarkTypIdAdapter
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmModelBase
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortRtnRemarkTypIdModel

class LookupTShipCfmShortRtnRemarkTypIdActivity : BaseLookupActivity() {

    override val tagApi: String get() = TAG_API_LOOKUP_T_SHIP_CFM_SHIP_REF_ID

    /**
     * Backing list for the adapter. alertSuccess refills it in place, while onRestoreInstanceState
     * replaces it with a new list.
     */
    private var mLookupTShipCfmShortRtnRemarkTypId = arrayListOf<LookupTShipCfmShortRtnRemarkTypIdModel.Response>()

    companion object {
        const val EXT_DATA = "EXT_DATA"
        private const val EXT_ID = "EXT_ID"
        private const val ARG_PROD_LOOKUP = "ARG_PROD_LOOKUP"
        // Builds the launch intent. When the result is RESULT_OK, the caller reads the picked
        // Response from EXT_DATA.
        fun newInstance(context: Context, mRtnRemarkTypId: Int?, prodLookUp: LookupTShipCfmShortProdIdModel.Response?) =
            Intent().apply {
                setClass(context, LookupTShipCfmShortRtnRemarkTypIdActivity::class.java)
                putInt(EXT_ID, mRtnRemarkTypId)
                putExtra(ARG_PROD_LOOKUP, prodLookUp)
            }
    }

    /**
     * Read from the intent on every access, and null when no id was put.
     */
    private val id: Int? get() = intent?.getIntOrNull(EXT_ID)
    private val prodLookup: LookupTShipCfmShortProdIdModel.Response? get() = intent.getParcelableExtra(ARG_PROD_LOOKUP)

    override val showSearch: Boolean
        get() = false

    override val toolbarTitle: String
        get() = getString(R.string.reason)

    override fun initial() {
        super.initial()
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        // Each read builds a new adapter holding the current list and the intent id. Tapping a row
        // returns that row under EXT_DATA and closes the screen.
        return LookupTShipCfmShortRtnRemarkTypIdAdapter(
            mLookupTShipCfmShortRtnRemarkTypId,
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
     * Gives an existing adapter the current id and list. For any other adapter type the cast
     * yields null and nothing happens.
     */
    override fun notifyAdapter(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>) {
        (adapter as? LookupTShipCfmShortRtnRemarkTypIdAdapter)?.apply {
            rtn_Remark_Typ_Id = id
            data = mLookupTShipCfmShortRtnRemarkTypId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val ssData = ShipmentConfirmSingleton.getInstance()?.currentData
        val json = gsonCreate().toJson(ssData?.cmdGrp)
        // Copies the shared cmdGrp into the request through a JSON round trip. If parsing throws
        // or gives null, an empty Request is used.
        val request = try {
            gsonCreate().fromJson(json, LookupTShipCfmShortRtnRemarkTypIdModel.Request::class.java)
        } catch (e: Exception) { null }?: LookupTShipCfmShortRtnRemarkTypIdModel.Request()

        val prodLookUp = prodLookup
        val prodLookUpJson = gsonCreate().toJson(prodLookUp)
        // Converts the product row into TShipCfmShort the same way. A failure leaves it null, so
        // the request is sent without product data.
        val prodData = try {
            gsonCreate().fromJson(prodLookUpJson, LookupTShipCfmModelBase.Request.TShipCfmShort::class.java)
        } catch (e: Exception) { null }
        request.tShipCfmShort = prodData

        isScrollLoad?.let { paging.isScrollLoad = it }

        // On a scroll load, the page size grows by 20 only when isError is exactly false and more
        // pages remain. Any other load clears isLastPage and shows the refresh spinner.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize += 20
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        ShipmentConfirmApi().lookupTShipCfmShortRtnRemarkTypId(
            this@LookupTShipCfmShortRtnRemarkTypIdActivity, request,
            object : ApiAlertActivityListener<Array<LookupTShipCfmShortRtnRemarkTypIdModel.Response>>(this@LookupTShipCfmShortRtnRemarkTypIdActivity, tagApi) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTShipCfmShortRtnRemarkTypIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each response replaces the whole list. With currentPageSize 40, a reply of
                    // 35 rows marks the last page, while 40 rows leaves more to load.
                    mLookupTShipCfmShortRtnRemarkTypId.clear()
                    data?.toCollection(mLookupTShipCfmShortRtnRemarkTypId)
                    paging.isLastPage = paging.currentPageSize > mLookupTShipCfmShortRtnRemarkTypId.size
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Uses the saved list when the bundle holds one, otherwise an empty list, and sets it
        // before the base restore runs.
        mLookupTShipCfmShortRtnRemarkTypId = (if (savedInstanceState?.get(SS_T_SHIP_CFM_SHORT_SHIP_REF_ID) != null)
            savedInstanceState.getParcelableArrayList<LookupTShipCfmShortRtnRemarkTypIdModel.Response>(SS_T_SHIP_CFM_SHORT_SHIP_REF_ID)
        else null) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_T_SHIP_CFM_SHORT_SHIP_REF_ID, mLookupTShipCfmShortRtnRemarkTypId)
    }

    /**
     * True when no rows are loaded.
     */
    override fun showHideViewEmpty(): Boolean = mLookupTShipCfmShortRtnRemarkTypId.isNullOrEmpty()

}

private const val SS_T_SHIP_CFM_SHORT_SHIP_REF_ID = "SS_T_SHIP_CFM_SHORT_SHIP_REF_ID"
private const val TAG_API_LOOKUP_T_SHIP_CFM_SHIP_REF_ID = "TAG_API_LOOKUP_T_SHIP_CFM_SHIP_REF_ID"
