/*
 * Shows a lookup list of units of measure for a shipment confirm short entry and returns the row
 * the user taps. newInstance builds the launch intent with a preselected id and a product lookup
 * row. onPost copies the current command group and that product row into a request, sends it, and
 * replaces the whole list with each response. Paging grows the requested page size by 20 on scroll
 * loads. The loaded rows are kept across recreation through the saved instance state.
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
import brivitia.shipmentconfirm.lookup.adapter.LookupTShipCfmShortUomIdAdapter
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmModelBase
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortUomIdModel

/**
 * Bundle key under which the loaded rows are saved and restored.
 */
private const val SS_T_SHIP_CFM_SHORT_UOM_ID = "SS_T_SHIP_CFM_SHORT_UOM_ID"
private const val TAG_API_LOOKUP_T_SHIP_CFM_SHORT_UOM_ID = "TAG_API_LOOKUP_T_SHIP_CFM_SHORT_UOM_ID"

class LookupTShipCfmShortUomIdActivity : BaseLookupActivity() {

    /**
     * Rows shown by the adapter. Every successful response clears and refills this list, and
     * onRestoreInstanceState may replace it with the saved list.
     */
    private var mLookupTShipCfmShortUomId = arrayListOf<LookupTShipCfmShortUomIdModel.Response>()
    /**
     * Preselected unit id from the launching intent, or null when none was put; it is read again
     * on each access.
     */
    private val id: Int?
        get() = intent?.getIntOrNull(EXT_ID)
    private val prodLookup: LookupTShipCfmShortProdIdModel.Response?
        get() = intent.getParcelableExtra(ARG_PROD_LOOKUP)

    override val toolbarTitle: String
        get() = getString(R.string.reference_document_no)
    override val tagApi: String
        get() = TAG_API_LOOKUP_T_SHIP_CFM_SHORT_UOM_ID

    override fun initial() {
        super.initial()

        onPost()
    }

    /**
     * A new adapter is built on every access, and the row whose id matches id is shown as checked.
     * Tapping a row returns it under EXT_DATA with RESULT_OK and closes the screen.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = LookupTShipCfmShortUomIdAdapter(mLookupTShipCfmShortUomId, this@LookupTShipCfmShortUomIdActivity.id).apply {
            setOnItemClickListener { view, any ->
                val uom = any as LookupTShipCfmShortUomIdModel.Response

                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(EXT_DATA, (uom))
                })

                finish()
            }
        }

    override fun showHideViewEmpty(): Boolean = mLookupTShipCfmShortUomId.isEmpty()

    /**
     * Updates an existing adapter in place with the current id and list; an adapter of any other
     * type is left untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        adapter.run {
            when (this) {
                is LookupTShipCfmShortUomIdAdapter -> run {
                    uom_id = id
                    data = mLookupTShipCfmShortUomId
                }
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The request is filled from the current command group through a JSON round trip
        val cmdGrpJson = gsonCreate().toJson(ShipmentConfirmSingleton.instance?.currentData?.cmdGrp)
        // An exception or a null result falls back to an empty Request, so the call still goes
        // out.
        val data: LookupTShipCfmShortUomIdModel.Request = (try {
            gsonCreate().fromJson(cmdGrpJson, LookupTShipCfmShortUomIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTShipCfmShortUomIdModel.Request()
        val prodLookupJson = gsonCreate().toJson(prodLookup)
        data.apply {
            // The product lookup row is copied into the short-entry part of the request in the
            // same way; if that fails, the part stays null.
            tShipCfmShort = try {
                gsonCreate().fromJson(prodLookupJson, LookupTShipCfmModelBase.Request.TShipCfmShort::class.java)
            } catch (e: Exception) {
                null
            }
        }

        paging.apply {
            isScrollLoad?.also { this.isScrollLoad = it }

            // On a scroll load the page size grows by 20 only when isError is exactly false and
            // isLastPage is exactly false, so a null flag leaves the size unchanged. A fresh load
            // instead clears isLastPage and shows the refresh spinner.
            if (this.isScrollLoad) {
                if (isError == false) {
                    if (isLastPage == false) {
                        currentPageSize += 20
                    }
                }
            } else {
                isLastPage = false
                setSwipeRefresh(true)
            }
        }

        ShipmentConfirmApi().lookupTShipCfmShortUomId(this, data, object : ApiAlertActivityListener<Array<LookupTShipCfmShortUomIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTShipCfmShortUomIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mLookupTShipCfmShortUomId.clear()
                data?.let { mLookupTShipCfmShortUomId.addAll(it) }
                // Example: with currentPageSize 40, a response of 35 rows gives 40 > 35, so this
                // is the last page and later scroll loads stop growing the size. A response of 40
                // rows leaves paging open.
                paging.isLastPage = paging.currentPageSize > mLookupTShipCfmShortUomId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_T_SHIP_CFM_SHORT_UOM_ID, mLookupTShipCfmShortUomId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The saved list is used only when its key holds a value; otherwise an empty list is set.
        // The field is assigned before super runs.
        mLookupTShipCfmShortUomId = ((savedInstanceState?.let {
            (it[SS_T_SHIP_CFM_SHORT_UOM_ID] != null)
        } ?: run { false })
            .takeIf { it }?.run {
                savedInstanceState?.getParcelableArrayList(SS_T_SHIP_CFM_SHORT_UOM_ID)
            }) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    companion object {
        const val EXT_DATA = "EXT_DATA"
        private const val EXT_ID = "EXT_ID"
        private const val ARG_PROD_LOOKUP = "ARG_PROD_LOOKUP"

        /**
         * Builds the launch intent. A null uom_id still goes through putInt, and the product row
         * is what onPost later copies into the request.
         */
        fun newInstance(context: Context, uom_id: Int?, prodLookUp: LookupTShipCfmShortProdIdModel.Response?): Intent = Intent().apply {
            setClass(context, LookupTShipCfmShortUomIdActivity::class.java)
            putInt(EXT_ID, uom_id)
            putExtra(ARG_PROD_LOOKUP, prodLookUp)
        }
    }
}
