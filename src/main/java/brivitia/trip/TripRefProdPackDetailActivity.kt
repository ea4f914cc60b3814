/*
 * Shows the products and pack types of the trip held in a TripSingleton page as one list, and
 * deletes a chosen row after the user confirms. setData flattens tTripProdPack and tTripPackTyp
 * into TripSummaryModel rows, products first. removeShipItem sends a product delete when the row
 * has a prodId and a pack-type delete otherwise. On success the page's delete lists, pack lookup
 * list and trip are updated from the response, and the screen re-reads the page and redraws.
 * Pressing back returns RESULT_OK with a marker extra.
 */
package brivitia.trip

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.trip.adapter.TripRefProdPackAdapter
import brivitia.trip.model.TripSummaryModel
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.CommandModel
import brivitia.tripapi.DelTripShipProdPackModel
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

private const val TAG_API_DEL_TRIP_SHIP_PROD_PACK = "TAG_API_DEL_TRIP_SHIP_PROD_PACK"

private const val TAG_DIALOG_REMOVE_PROD_PACK_ITEM = "TAG_DIALOG_REMOVE_PROD_PACK_ITEM"

private const val TAG_VIEW_TRIP_REF_DOC_DETAIL = "TAG_VIEW_TRIP_REF_DOC_DETAIL"

class TripRefProdPackDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {
    /**
     * Read from the same literal key that newInstance writes.
     */
    private val pageId: String?
        get() = intent?.getStringExtra("EXT_PAGE_ID")
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Looked up on every access, so changes to the shared page are seen at once.
     */
    private val page get() = TripSingleton.getInstance().getPage(pageId)

    /**
     * Row chosen for deletion. The remove listener sets it before the dialog opens, and
     * removeShipItem reads it.
     */
    private var mTTripShipRemove: TripSummaryModel? = null

    private fun initial() {
        // Runs only on a fresh start. A restore uses the saved retrieve instead.
        mCmdGrp3Retrieve = cmdGrp3Retrieve
        setAdapter()
        showHideViewEmptyData(findViewById<ConstraintLayout>(R.id.Constraint_Empty_Data), mCmdGrp3Retrieve)
    }

    private fun removeShipItem() {
        // The row kind decides the request. A row with a prodId is a product row (see setData) and
        // fills the prod-pack delete. Any other row must carry a packTypId, or the !! throws. Both
        // branches copy the current trip through Gson, falling back to a blank trip.
        val request = DelTripShipProdPackModel.Request()
        val packTypIds = mutableListOf<Int>()
        if (mTTripShipRemove?.prodId != null) {
            packTypIds.add(mTTripShipRemove?.prodId!!)
            val tripJson = gsonCreate().toJson(mCmdGrp3Retrieve?.tTrip)
            request.tTrip = try {
                gsonCreate().fromJson(tripJson, DelTripShipProdPackModel.Request.TTrip::class.java)
            } catch (e: Exception) {
                null
            } ?: DelTripShipProdPackModel.Request.TTrip()
            request.delTTripShipProdPackRequest = DelTripShipProdPackModel.Request.DelTTripShipProdPackRequest()
            request.delTTripShipProdPackRequest?.prodId = packTypIds.toIntArray()
        } else {
            packTypIds.add(mTTripShipRemove?.packTypId!!)
            val tripJson = gsonCreate().toJson(mCmdGrp3Retrieve?.tTrip)
            request.tTrip = try {
                gsonCreate().fromJson(tripJson, DelTripShipProdPackModel.Request.TTrip::class.java)
            } catch (e: Exception) {
                null
            } ?: DelTripShipProdPackModel.Request.TTrip()
            request.delTTripShipPackTypRequest = DelTripShipProdPackModel.Request.DelTTripShipPackTypRequest()
            request.delTTripShipPackTypRequest?.packTypId = packTypIds.toIntArray()
        }
        TripApi().delTripShipProdPack(this, request, object : ApiAlertActivityListener<DelTripShipProdPackModel.Response>(this, "TAG_API_DEL_TRIP_SHIP_PROD_PACK") {
            override fun alertSuccess(oResponse: ServiceResponse, data: DelTripShipProdPackModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // Queues each reported prod-pack and pack-type deletion on the page with its
                // xsysId. It then rebuilds the pack lookup list from the response and replaces the
                // trip.
                progress {
                    val oPage = page
                    data?.tTripProdPackDelete?.forEach {
                        val deleteJson = oPage?.tTripProdPackDelete?.let { item -> gsonCreate().toJson(item) }
                        val transact: CommandModel.Request.TTripProdPackDelete = try {
                            gsonCreate().fromJson(deleteJson, CommandModel.Request.TTripProdPackDelete::class.java)
                        } catch (e: Exception) {
                            null
                        } ?: CommandModel.Request.TTripProdPackDelete()
                        transact.let { oItem ->
                            oItem.xsysId = it.xsysId
                            oPage?.tTripProdPackDelete?.add(oItem)
                        }
                    }
                    data?.tTripPackTypDelete?.forEach {
                        val deleteJson = oPage?.tTripPackTypDelete?.let { item -> gsonCreate().toJson(item) }
                        val oPackTyps: CommandModel.Request.TTripPackTypDelete = try {
                            gsonCreate().fromJson(deleteJson, CommandModel.Request.TTripPackTypDelete::class.java)
                        } catch (e: Exception) {
                            null
                        } ?: CommandModel.Request.TTripPackTypDelete()
                        oPackTyps.let { oItem ->
                            oItem.xsysId = it.xsysId
                            oPage?.tTripPackTypDelete?.add(oItem)
                        }
                    }
                    // The list is emptied first, so afterwards it holds only the response's rows.
                    // Nothing is added if the page has no lookup model.
                    oPage?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse = ArrayList()
                    data?.vLookupShipProdPackResponse?.forEach { itVLookup ->
                        val lookupJson = oPage?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse?.let { item -> gsonCreate().toJson(item) }
                        val oItem: LookupVLookupShipProdPackModel.VLookupShipProdPackResponse = try {
                            gsonCreate().fromJson(lookupJson, LookupVLookupShipProdPackModel.VLookupShipProdPackResponse::class.java)
                        } catch (e: Exception) {
                            null
                        } ?: LookupVLookupShipProdPackModel.VLookupShipProdPackResponse()
                        oItem.let { itItem ->
                            itItem.itemNo = itVLookup.itemNo
                            itItem.packTypBarcode = itVLookup.packTypBarcode
                            itItem.packTypCode = itVLookup.packTypCode
                            itItem.packTypId = itVLookup.packTypId
                            itItem.packTypNameCN = itVLookup.packTypNameCN
                            itItem.packTypQty = itVLookup.packTypQty
                            itItem.prodId = itVLookup.prodId
                            itItem.prodLotCode = itVLookup.prodLotCode
                            itItem.prodLotId = itVLookup.prodLotId
                            itItem.shipId = itVLookup.shipId
                            itItem.shipPackItem = itVLookup.shipPackItem
                            itItem.trackRefId = itVLookup.trackRefId
                            itItem.trackRefNo = itVLookup.trackRefNo
                            itItem.uomCode = itVLookup.uomCode
                            itItem.uomId = itVLookup.uomId
                            itItem.uomName = itVLookup.uomName
                            oPage?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse?.add(itItem)
                        }
                    }
                    // The trip is nulled before the copy, so a failed copy leaves it null and the
                    // empty view shows.
                    oPage?.cmdGrp3Retrieve?.tTrip = null
                    oPage?.cmdGrp3Retrieve?.let { cmdGrp ->
                        val tripJson = gsonCreate().toJson(data?.tTrip)
                        cmdGrp.tTrip = try {
                            gsonCreate().fromJson(tripJson, CmdGrp3Model.Response.TTrip::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    dismissProgress()
                }
                // Takes the page's retrieve as is. A null value gives an empty list and shows the
                // empty view.
                mCmdGrp3Retrieve = cmdGrp3Retrieve
                setAdapter()
                showHideViewEmptyData(findViewById<ConstraintLayout>(R.id.Constraint_Empty_Data), mCmdGrp3Retrieve)
            }
        })
    }

    private val cmdGrp3Retrieve get() = page?.cmdGrp3Retrieve

    private fun setAdapter() {
        // The first call sets the layout manager, builds the adapter and wires up removal. Later
        // calls refresh the rows only if the adapter is a TripRefProdPackAdapter.
        if (findViewById<RecyclerView>(R.id.recyclerView_Reference)?.adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView_Reference)?.setLinearVertical(this)
            TripRefProdPackAdapter(setData()).apply {
                setOnItemRemoveListener { _, model ->
                    mTTripShipRemove = model
                    val builder = AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item))
                    builder.show(supportFragmentManager, "TAG_DIALOG_REMOVE_PROD_PACK_ITEM")
                }
            }.also {
                findViewById<RecyclerView>(R.id.recyclerView_Reference)?.adapter = it
            }
        } else if (findViewById<RecyclerView>(R.id.recyclerView_Reference)?.adapter is TripRefProdPackAdapter) {
            (findViewById<RecyclerView>(R.id.recyclerView_Reference)?.adapter as? TripRefProdPackAdapter)?.apply {
                data = setData()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Product rows carry prodId and the product barcode. Pack-type rows carry packTypId and the
     * pack barcode and leave prodId null, which is how removeShipItem tells the two apart. For
     * example, two products and one pack type give three rows, with the pack type last.
     */
    private fun setData(): ArrayList<TripSummaryModel> {
        val data = ArrayList<TripSummaryModel>()
        mCmdGrp3Retrieve?.tTrip?.tTripProdPack?.forEach { prod ->
            data.add(TripSummaryModel().apply {
                prodId = prod?.prodId
                prodIdXShow = prod?.prodIdXShow
                prodName = prod?.prodName
                prodPackQty = prod?.prodPackQty
                uomId = prod?.uomId
                uomIdXShow = prod?.uomIdXShow
                barcode = prod?.prodBarcode
            })
        }

        mCmdGrp3Retrieve?.tTrip?.tTripPackTyp?.forEach { box ->
            data.add(TripSummaryModel().apply {
                packTypId = box?.packTypId
                packTypIdXShow = box?.packTypIdXShow
                barcode = box?.packTypBarcode
            })
        }
        return data
    }

    private fun setDataResult() {
        // Sets RESULT_OK with a fixed marker string whether or not anything was deleted.
        Intent().apply {
            putExtra(EXT_VIEW_TRIP_REF_DOC_DETAIL, "TAG_VIEW_TRIP_REF_DOC_DETAIL")
        }.also {
            setResult(RESULT_OK, it)
        }
    }

    private fun showHideViewEmptyData(viewSource: View?, data: CmdGrp3Model.Response?) {
        // The empty view shows only when both lists are null or empty.
        viewSource?.visibility = if (data?.tTrip?.tTripPackTyp.isNullOrEmpty() && data?.tTrip?.tTripProdPack.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    override fun onAlertDialog2ButtonLeftClick(view: View?, s: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(view, s, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Only the remove dialog's tag leads to a delete.
        when (tag) {
            "TAG_DIALOG_REMOVE_PROD_PACK_ITEM" -> {
                removeShipItem()
            }
        }
    }

    override fun onAlertDialog2Cancel(view: View?, s: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, s, dialog)
    }

    override fun onAlertDialog2Close(view: View?, s: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, s, dialog)
    }

    override fun onBackPressed() {
        // The result is set before super so it is already in place when the activity finishes.
        setDataResult()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_reference_document_detail)
        setDefaultToolbar(this, getString(R.string.box))
        // Fresh start only. After recreation, onRestoreInstanceState redraws from saved state.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Only the retrieve and the chosen row are restored. The page is not re-read here.
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable(EXT_CMD_GRP3_RETRIEVE)
        mTTripShipRemove = savedInstanceState?.getParcelable(EXT_TRIP_SHIP_REMOVE)
        setAdapter()
        showHideViewEmptyData(findViewById<ConstraintLayout>(R.id.Constraint_Empty_Data), mCmdGrp3Retrieve)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXT_CMD_GRP3_RETRIEVE, mCmdGrp3Retrieve)
        outState.putParcelable(EXT_TRIP_SHIP_REMOVE, mTTripShipRemove)
    }

    companion object {
        const val EXT_CMD_GRP3_RETRIEVE = "EXT_CMD_GRP3_RETRIEVE"
        const val EXT_VIEW_TRIP_REF_DOC_DETAIL = "EXT_VIEW_TRIP_REF_DOC_DETAIL"
        const val EXT_TRIP_SHIP_REMOVE = "EXT_TRIP_SHIP_REMOVE"

        /**
         * Stores pageId under the literal "EXT_PAGE_ID", the key pageId reads.
         */
        fun newInstance(context: Context, pageId: String? = null): Intent {
            return Intent().apply {
                setClass(context, TripRefProdPackDetailActivity::class.java)
                putExtra("EXT_PAGE_ID", pageId)
            }
        }
    }
}
