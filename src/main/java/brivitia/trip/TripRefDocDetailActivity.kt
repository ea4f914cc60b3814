/*
 * Lists the shipments of the trip held in a TripSingleton page and deletes one after the user
 * confirms a dialog. A remove tap stores the shipment in mTTripShipRemove and shows the dialog,
 * and the right button calls removeShipItem, which sends a delete request built from the current
 * trip. On success the page gains delete entries for the removed records, its pack lookup list is
 * rebuilt from the response and its trip is replaced. The screen then re-reads the page and
 * redraws. Pressing back always returns RESULT_OK with a marker extra.
 */
package brivitia.trip

import android.app.Activity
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
import brivitia.trip.adapter.TripRefDocAdapter
import brivitia.trip.singleton.TripSingleton
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.CommandModel
import brivitia.tripapi.DelTripShipProdPackModel
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

private const val EXT_PAGE_ID = "EXT_PAGE_ID"

private const val TAG_API_DEL_TRIP_SHIP_PROD_PACK = "TAG_API_DEL_TRIP_SHIP_PROD_PACK"

private const val TAG_DIALOG_REMOVE_SHIP_ITEM = "TAG_DIALOG_REMOVE_SHIP_ITEM"

private const val TAG_VIEW_TRIP_REF_DOC_DETAIL = "TAG_VIEW_TRIP_REF_DOC_DETAIL"

class TripRefDocDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    companion object {
        /**
         * The first three constants key the saved instance state. EXT_VIEW_TRIP_REF_DOC_DETAIL
         * keys the extra on the result intent.
         */
        const val EXT_CMD_GRP3_RETRIEVE = "EXT_CMD_GRP3_RETRIEVE"
        const val EXT_V_LOOKUP_SHIP_PROD_PACK = "EXT_V_LOOKUP_SHIP_PROD_PACK"
        const val EXT_TRIP_SHIP_REMOVE = "EXT_TRIP_SHIP_REMOVE"
        const val EXT_VIEW_TRIP_REF_DOC_DETAIL = "EXT_VIEW_TRIP_REF_DOC_DETAIL"

        /**
         * Stores pageId under the literal "EXT_PAGE_ID", the same key getPageId reads back.
         */
        fun newInstance(context: Context, pageId: String? = null): Intent {
            val intent = Intent()
            intent.setClass(context, TripRefDocDetailActivity::class.java)
            intent.putExtra("EXT_PAGE_ID", pageId)
            return intent

        }
    }

    /**
     * Screen's working copy of the retrieve. The adapter and empty view are drawn from it, and it
     * is refreshed from the page after each delete.
     */
    var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Saved and restored with the instance state.
     */
    private var mVLookupShipProdPack: ArrayList<LookupVLookupShipProdPackModel.VLookupShipProdPackResponse>? = ArrayList()
    /**
     * Shipment chosen for deletion. The adapter's remove listener sets it before the confirm
     * dialog opens, and removeShipItem reads it.
     */
    var mTTripShipRemove: CmdGrp3Model.Response.TTrip.TTripShip? = null

    private fun getPageId(): String? {
        return intent?.getStringExtra("EXT_PAGE_ID")
    }

    /**
     * Looked up on every access, so changes made to the page are seen immediately.
     */
    val page: TripSingleton.TripPage?
        get() {
            val pageId = this.getPageId()
            return TripSingleton.getInstance().getPage(pageId)
        }

    val cmdGrp3Retrieve: CmdGrp3Model.Response?
        get() {
            return this.page?.cmdGrp3Retrieve
        }

    private val vLookupShipProdPack: ArrayList<LookupVLookupShipProdPackModel.VLookupShipProdPackResponse>?
        get() {
            return this.page?.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse
        }

    private fun initial() {
        // Runs only on a fresh start (see onCreate). After recreation, the saved copies are used
        // instead.
        this.mCmdGrp3Retrieve = this.cmdGrp3Retrieve
        this.mVLookupShipProdPack = this.vLookupShipProdPack

        this.setAdapter()
        this.showHideViewEmptyData(findViewById<ConstraintLayout>(R.id.Constraint_Empty_Data), mCmdGrp3Retrieve)
    }

    private fun removeShipItem() {
        // The chosen shipment's shipId is sent as a one-element array. A null mTTripShipRemove or
        // shipId throws at the !!.
        val tTripShips: MutableList<Int> = mutableListOf()
        val tTripShipsDel = mTTripShipRemove
        tTripShips.add(tTripShipsDel?.shipId!!)

        val body = DelTripShipProdPackModel.Request().apply {
            // The current trip is copied into the request through Gson. A blank trip is used when
            // the copy throws or yields null.
            tTrip = try {
                gsonCreate().fromJson(
                    gsonCreate().toJson(mCmdGrp3Retrieve?.tTrip),
                    DelTripShipProdPackModel.Request.TTrip::class.java
                )
            } catch (e: Exception) {
                null
            } ?: DelTripShipProdPackModel.Request.TTrip()
            delTTripShipRequest = DelTripShipProdPackModel.Request.DelTTripShipRequest().apply {
                shipId = tTripShips.toIntArray()
            }
        }
        TripApi().delTripShipProdPack(this, body, object :
            ApiAlertActivityListener<DelTripShipProdPackModel.Response>(
                this,
                "TAG_API_DEL_TRIP_SHIP_PROD_PACK"
            ) {

            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: DelTripShipProdPackModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // Queue the deleted records on the page and replace its trip with the one returned
                progress {

                    // Every change below is made on the shared page object, so other screens using
                    // the same page id see the result.
                    page?.let { page ->
                        val tTripShipDelete = try {
                            gsonCreate().fromJson(
                                page.tTripShipDelete?.let { gsonCreate().toJson(it) },
                                CommandModel.Request.TTripShipDelete::class.java
                            )
                        } catch (e: Exception) {
                           null
                        } ?: CommandModel.Request.TTripShipDelete()

                        // An entry is queued only when the removed shipment has an xsysId. The add
                        // is skipped if the page has no delete list.
                        mTTripShipRemove?.xsysId?.let { xsysId ->
                            tTripShipDelete.xsysId = xsysId
                            page.tTripShipDelete?.add(tTripShipDelete)
                        }

                        // Adds one entry per prod-pack and per pack-type record the response lists
                        // as deleted, each tagged with that record's xsysId.
                        data?.tTripProdPackDelete?.forEach { tTripProdPackDeleteResponse ->
                            val tTripProdPackDelete = try {
                                gsonCreate().fromJson(
                                    page.tTripProdPackDelete?.let { gsonCreate().toJson(it) },
                                    CommandModel.Request.TTripProdPackDelete::class.java
                                )
                            } catch (e: Exception) {
                                null
                            } ?: CommandModel.Request.TTripProdPackDelete()

                            tTripProdPackDelete.xsysId = tTripProdPackDeleteResponse.xsysId

                            page.tTripProdPackDelete?.add(tTripProdPackDelete)
                        }

                        data?.tTripPackTypDelete?.forEach { tTripPackTypDeleteResponse ->
                            val tTripPackTypDelete = try {
                                gsonCreate().fromJson(
                                    page.tTripPackTypDelete?.let { gsonCreate().toJson(it) },
                                    CommandModel.Request.TTripPackTypDelete::class.java
                                )
                            } catch (e: Exception) {
                                null
                            } ?: CommandModel.Request.TTripPackTypDelete()

                            tTripPackTypDelete.xsysId = tTripPackTypDeleteResponse.xsysId

                            page.tTripPackTypDelete?.add(tTripPackTypDelete)
                        }

                        // The page's pack lookup list is replaced by an empty one and then filled
                        // from the response, field by field, so it matches the response.
                        page.lookupVLookupShipProdPackModel?.vLookupShipProdPackResponse = ArrayList()
                        data?.vLookupShipProdPackResponse?.forEach { vLookupShipProdPackDeleteResponse ->
                            page.lookupVLookupShipProdPackModel?.let { vLookupV2Model ->
                                val vLookupShipProdPackDelete = try {
                                    vLookupV2Model.vLookupShipProdPackResponse?.let { gsonCreate().toJson(it) }?.let {
                                        gsonCreate().fromJson(
                                            it,
                                            LookupVLookupShipProdPackModel.VLookupShipProdPackResponse::class.java
                                        )
                                    }
                                } catch (e: Exception) {
                                    null
                                } ?: LookupVLookupShipProdPackModel.VLookupShipProdPackResponse()

                                vLookupShipProdPackDelete.itemNo = vLookupShipProdPackDeleteResponse.itemNo
                                vLookupShipProdPackDelete.packTypBarcode = vLookupShipProdPackDeleteResponse.packTypBarcode
                                vLookupShipProdPackDelete.packTypCode = vLookupShipProdPackDeleteResponse.packTypCode
                                vLookupShipProdPackDelete.packTypId = vLookupShipProdPackDeleteResponse.packTypId
                                vLookupShipProdPackDelete.packTypNameCN = vLookupShipProdPackDeleteResponse.packTypNameCN
                                vLookupShipProdPackDelete.packTypQty = vLookupShipProdPackDeleteResponse.packTypQty
                                vLookupShipProdPackDelete.prodId = vLookupShipProdPackDeleteResponse.prodId
                                vLookupShipProdPackDelete.prodLotCode = vLookupShipProdPackDeleteResponse.prodLotCode
                                vLookupShipProdPackDelete.prodLotId = vLookupShipProdPackDeleteResponse.prodLotId
                                vLookupShipProdPackDelete.shipId = vLookupShipProdPackDeleteResponse.shipId
                                vLookupShipProdPackDelete.shipPackItem = vLookupShipProdPackDeleteResponse.shipPackItem
                                vLookupShipProdPackDelete.trackRefId = vLookupShipProdPackDeleteResponse.trackRefId
                                vLookupShipProdPackDelete.trackRefNo = vLookupShipProdPackDeleteResponse.trackRefNo
                                vLookupShipProdPackDelete.uomCode = vLookupShipProdPackDeleteResponse.uomCode
                                vLookupShipProdPackDelete.uomId = vLookupShipProdPackDeleteResponse.uomId
                                vLookupShipProdPackDelete.uomName = vLookupShipProdPackDeleteResponse.uomName
                                // Added only when the page has a lookup model. In that case the
                                // list was just created above, so it is non-null.
                                vLookupV2Model.vLookupShipProdPackResponse?.add(vLookupShipProdPackDelete)
                            }
                        }

                        // The trip is replaced with a Gson copy of the returned trip. A failed
                        // copy leaves it null, and the empty view then shows.
                        page.cmdGrp3Retrieve?.tTrip = null
                        page.cmdGrp3Retrieve?.tTrip = try { gsonCreate().fromJson(data?.tTrip?.let { gsonCreate().toJson(it) }, CmdGrp3Model.Response.TTrip::class.java) } catch (e: Exception) { null }
                    }
                    dismissProgress()
                }
                // Uses the page's retrieve when present and otherwise keeps the old one. The
                // adapter and empty view then redraw from it.
                mCmdGrp3Retrieve = cmdGrp3Retrieve ?: mCmdGrp3Retrieve
                setAdapter()
                showHideViewEmptyData(findViewById<ConstraintLayout>(R.id.Constraint_Empty_Data), mCmdGrp3Retrieve)
            }
        })
    }

    private fun setAdapter() {
        // The first call sets the layout manager, builds the adapter and wires up removal. Later
        // calls put in the current shipments and redraw every row.
        if (findViewById<RecyclerView>(R.id.recyclerView_Reference)?.adapter == null) {

            findViewById<RecyclerView>(R.id.recyclerView_Reference)?.setLinearVertical(this)

            val adapter = TripRefDocAdapter(mCmdGrp3Retrieve?.tTrip?.tTripShip)
            adapter.setOnItemRemoveListener { _, tTripShip ->
                mTTripShipRemove = tTripShip

                // This tag must match the one onAlertDialog2ButtonRightClick checks.
                AlertDialog2.Builder(
                    "",
                    getString(R.string.do_you_want_to_delete_item)
                ).show(supportFragmentManager, "TAG_DIALOG_REMOVE_SHIP_ITEM")
            }

            findViewById<RecyclerView>(R.id.recyclerView_Reference)?.adapter = adapter
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView_Reference)?.adapter as? TripRefDocAdapter)?.apply {
                data = mCmdGrp3Retrieve?.tTrip?.tTripShip
                notifyDataSetChanged()
            }
        }

    }

    /**
     * Sets RESULT_OK with a fixed marker string whether or not anything was deleted.
     */
    private fun setDataResult() {
        val intent = Intent()
        intent.putExtra(EXT_VIEW_TRIP_REF_DOC_DETAIL, "TAG_VIEW_TRIP_REF_DOC_DETAIL")
        setResult(Activity.RESULT_OK, intent)
    }

    private fun showHideViewEmptyData(viewSource: View?, data: CmdGrp3Model.Response?) {
        // The empty view shows when the retrieve, its trip or its shipment list is null or empty.
        viewSource?.visibility =
            if (data?.tTrip?.tTripShip?.isNullOrEmpty() == false) View.GONE else View.VISIBLE
    }

    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(view, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(view, tag, dialog)

        // A null tag returns early. Only the remove dialog's confirm leads to a delete.
        tag ?: return
        when (tag) {
            "TAG_DIALOG_REMOVE_SHIP_ITEM" -> {
                removeShipItem()
            }
        }
    }

    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tag, dialog)
    }

    override fun onBackPressed() {
        // The result is set before super so it is already in place when the activity finishes.
        setDataResult()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_reference_document_detail)

        setDefaultToolbar(getString(R.string.reference_document_no))

        // Fresh start only. After recreation, onRestoreInstanceState rebuilds the screen from
        // saved state.
        if (savedInstanceState == null) {
            this.initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the three saved fields and redraws without reading the page.
        this.mCmdGrp3Retrieve = savedInstanceState?.getParcelable(
            EXT_CMD_GRP3_RETRIEVE
        )
        this.mVLookupShipProdPack = savedInstanceState?.getParcelableArrayList(
            EXT_V_LOOKUP_SHIP_PROD_PACK
        )
        this.mTTripShipRemove = savedInstanceState?.getParcelable(
            EXT_TRIP_SHIP_REMOVE
        )

        this.setAdapter()
        this.showHideViewEmptyData(findViewById<ConstraintLayout>(R.id.Constraint_Empty_Data), mCmdGrp3Retrieve)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(
            EXT_CMD_GRP3_RETRIEVE,
            mCmdGrp3Retrieve
        )
        outState.putParcelableArrayList(
            EXT_V_LOOKUP_SHIP_PROD_PACK,
            mVLookupShipProdPack
        )
        outState.putParcelable(
            EXT_TRIP_SHIP_REMOVE,
            mTTripShipRemove
        )
    }
}
