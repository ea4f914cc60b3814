/*
 * Shows a lookup list of short-shipment product IDs and returns the tapped row to the caller as
 * EXT_DATA. The list is loaded in onPost by turning the singleton's current command group into the
 * lookup request through JSON, then filling the list when the API succeeds, with the paging state
 * deciding whether more rows can load. initial copies the group passed in the launch intent into
 * result. When a started screen reports RESULT_OK, submit returns that copy together with the
 * product and lot delete lists.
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
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.start
import brivitia.shipmentconfirm.AddShortShipmentConfirmActivity
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirm.lookup.adapter.LookupTShipCfmShortProdIdAdapter
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel

private const val REQ_PRODUCT_ADD_DETAIL = 1
/**
 * Exposed through tagApi and passed to the API listener, which ties the lookup call to this
 * screen.
 */
private const val TAG_API_LOOKUP_T_SHIP_CFM_SHORT_PROD_ID = "TAG_API_LOOKUP_T_SHIP_CFM_SHORT_PROD_ID"
private const val SS_LOOKUP_T_SHIP_CFM_SHIP_ID = "SS_LOOKUP_T_SHIP_CFM_SHIP_ID"

class LookupTShipCfmShortProdIdActivity : BaseLookupActivity() {

    companion object {
        /**
         * Result extra keys that submit uses; EXT_DATA is the key the list click uses for the
         * chosen row.
         */
        const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"

        const val EXT_CMD_PROD_DELETE = "EXT_CMD_PROD_DELETE"
        const val EXT_CMD_LOT_DELETE = "EXT_CMD_LOT_DELETE"

        private const val ARG_CMD_GRP_3 = "ARG_CMD_GRP_3"
        const val EXT_DATA = "EXT_DATA"

        /**
         * A null grp3 still puts the extra, so cmdGrp3 later reads null and result ends up null.
         */
        fun newInstance(context: Context, grp3: CmdGrp3Model.Response? = null): Intent =
            Intent().apply {
                setClass(context, LookupTShipCfmShortProdIdActivity::class.java)
                putExtra(ARG_CMD_GRP_3, grp3)
            }
    }

    override val toolbarTitle: String
        get() = getString(R.string.add_product)

    override val tagApi: String
        get() = TAG_API_LOOKUP_T_SHIP_CFM_SHORT_PROD_ID

    /**
     * Read again from the intent on each access rather than cached.
     */
    private val cmdGrp3: CmdGrp3Model.Response?
        get() = intent?.getParcelableExtra(ARG_CMD_GRP_3)

    private var result: CmdGrp3Model.Response? = null

    /**
     * Backs the adapter, the empty-view check and saved state; the API success handler clears and
     * refills it in place.
     */
    private var mLookupTShipCfmShortProdId: ArrayList<LookupTShipCfmShortProdIdModel.Response> =
        arrayListOf()

    private var resultProdDelete: ArrayList<CommandModel.Request.TShipCfmShortDelete> = arrayListOf()

    private var resultLotDelete: ArrayList<CommandModel.Request.TShipCfmShortLotDelete> = arrayListOf()

    override fun initial() {
        super.initial()
        // Deep copy of the incoming group through a JSON round trip
        val json = cmdGrp3?.let { gsonCreate().toJson(it) }
        result = try {
            gsonCreate().fromJson(json, CmdGrp3Model.Response::class.java)
        } catch (e: Exception) {
            null
        }
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        // Each access builds a new adapter over the current list. A click finishes the screen at
        // once with the clicked row as the result.
        return LookupTShipCfmShortProdIdAdapter(mLookupTShipCfmShortProdId).apply {
            setOnItemClickListener { _, item ->
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(EXT_DATA, item)
                })
                finish()
            }
        }
    }

    private fun onItemClick(item: LookupTShipCfmShortProdIdModel.Response?) {
        item ?: return
        val model = result
        val tShipCfmShort =
            model?.tShipCfm?.tShipCfmShort?.filter { it?.prodId == item.prodId }
        val size = tShipCfmShort?.size ?: 0
        if (size == 0) {
            AddShortShipmentConfirmActivity.newInstance(this, result, item).start(this, REQ_PRODUCT_ADD_DETAIL)
        }
    }

    private fun submit() {
        // The delete lists are returned as they stand, even when empty.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(EXT_CMD_GRP_3, result)
            putExtra(EXT_CMD_PROD_DELETE, resultProdDelete)
            putExtra(EXT_CMD_LOT_DELETE, resultLotDelete)
        })
        finish()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is LookupTShipCfmShortProdIdAdapter) {
            // Points the adapter at the field's current list, which matters after restore replaces
            // the list reference.
            adapter.data = mLookupTShipCfmShortProdId
        }
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTShipCfmShortProdId.isEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Any RESULT_OK is answered with submit, whatever the request code; other result codes are
        // ignored.
        when (resultCode) {
            RESULT_OK -> submit()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val model = ShipmentConfirmSingleton.getInstance()?.currentData
        val cmdGrp3 = model?.cmdGrp
        val json = gsonCreate().toJson(cmdGrp3)
        // Any field of the command group that matches a request field is copied through the JSON
        // round trip. If the copy fails or gives null, an empty Request is sent.
        val data = try {
            gsonCreate().fromJson(json, LookupTShipCfmShortProdIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTShipCfmShortProdIdModel.Request()
        isScrollLoad?.let { paging.isScrollLoad = it }
        // On a scroll load without an error, and while pages remain, the page size grows by 20. A
        // fresh load instead clears the last-page flag and shows the refresh spinner.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        ShipmentConfirmApi().lookupTShipCfmShortProdId(this, data, object :
            ApiAlertActivityListener<Array<LookupTShipCfmShortProdIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTShipCfmShortProdIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                mLookupTShipCfmShortProdId.clear()
                data?.toCollection(mLookupTShipCfmShortProdId)
                // Fewer rows than the page size means the last page was reached. For example, a
                // page size of 40 and 35 rows marks it as last.
                paging.isLastPage = paging.currentPageSize > mLookupTShipCfmShortProdId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The list is taken from the bundle only when the key is present; otherwise it becomes a
        // new empty list.
        mLookupTShipCfmShortProdId = savedInstanceState
            ?.takeIf { it[SS_LOOKUP_T_SHIP_CFM_SHIP_ID] != null }
            ?.getParcelableArrayList(SS_LOOKUP_T_SHIP_CFM_SHIP_ID) ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the loaded rows so that onRestoreInstanceState can rebuild the list without a new
        // API call.
        outState.putParcelableArrayList(SS_LOOKUP_T_SHIP_CFM_SHIP_ID, mLookupTShipCfmShortProdId)
    }

}
