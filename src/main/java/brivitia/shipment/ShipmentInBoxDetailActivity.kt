/*
 * Shows the products packed in one shipment box and lets the user delete a product or change its
 * quantity. The box is picked by the ship pack item number from the intent. The product list is
 * read from and written to the shared ShipmentSingleton.currentData. setAdapter redraws the header
 * texts and the list after every change. Row clicks open dialogs and park the chosen row in
 * itemDelete or itemEdit until the dialog's callback acts on it. Those two fields are saved across
 * recreation so the callbacks still find their row.
 */
package brivitia.shipment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.shipment.adapter.ShipmentInBoxDetailAdapter
import brivitia.shipment.datalayer.ShipmentDataLayer
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipment.dialog.IncrementDialogFragment
import brivitia.shipmentapi.CmdGrp3Model
import brivitia.shipmentapi.CommandModel

/**
 * Same text as the tag of the increment dialog and the saved-state key for itemEdit.
 */
private const val SS_ITEM_EDIT = "SS_ITEM_EDIT"

class ShipmentInBoxDetailActivity : BaseActivity()
    , AlertDialog2.Listener.OnButtonClick
    , IncrementDialogFragment.OnIncrementDialogClickListener
{

    //**********************************************************************************************
// Property
//**********************************************************************************************

    companion object
    {

        const val EXT_SHIP_PACK_ITEM = "EXT_SHIP_PACK_ITEM"

        // Builds an explicit intent carrying the box number as an Int extra, which the
        // shipPackItem getter reads back.
        fun newInstance(context: Context, shipPackItem: Int): Intent
        {
            val intent = Intent()
            intent.setClass(context, ShipmentInBoxDetailActivity::class.java)
            intent.putInt(EXT_SHIP_PACK_ITEM, shipPackItem)
            return intent
        }

    }

    // Row waiting for delete confirmation; set by the row's delete click and cleared after
    // deleteItemDocumentReference runs.
    private var itemDelete: CmdGrp3Model.Response
        .TShip.TShipPackTyp.TShipPackTypProd? = null

    // Row open in the increment dialog; it is located in the box list by equality when the new
    // quantity arrives.
    private var itemEdit: CmdGrp3Model.Response
            .TShip.TShipPackTyp.TShipPackTypProd? = null

    /* Ship pack item passed in the intent, -1 when missing */
    private val shipPackItem: Int
        get() = intent.getIntOrNull(EXT_SHIP_PACK_ITEM) ?: -1

//**********************************************************************************************
// Method
//**********************************************************************************************

    private fun deleteItemDocumentReference()
    {

        // With no pending row, a confirm does nothing.
        if (itemDelete == null) return

        // Only rows that carry an xsysId queue a delete request in tShipPackTypProdDelete; rows
        // without one are just dropped from the list.
        if (itemDelete?.xsysId != null)
        {
            val data = ShipmentSingleton.instance?.currentData
                ?.tShipPackTypProdDelete
            val responseDelete = CommandModel.Request.TShipPackTypProdDelete()
            responseDelete.xsysId = itemDelete?.xsysId
            data?.add(responseDelete)
        }

        // Removes the row from the matching box's product list; if no box matches, nothing
        // changes.
        ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp
            ?.find { it?.shipPackItem == shipPackItem }
            ?.tShipPackTypProd?.remove(itemDelete)

        // Redraws before clearing the pending row, so the header count and quantity reflect the
        // removal.
        setAdapter()
        itemDelete = null

    }

    private fun initial()
    {
        setAdapter()
    }

    private fun setAdapter()
    {

        // With shipPackItem -1 or unmatched, tShipPackTyp is null and the string templates below
        // print "null".
        val tShipPackTyp = ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip
            ?.tShipPackTyp?.find { it?.shipPackItem == shipPackItem }

        /* Box */
        val itemNo = try {
            // Formatting a null itemNo throws, which falls back to an empty string; e.g. 1234.567
            // becomes "1,234.57" with HALF_UP rounding.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(tShipPackTyp?.itemNo)
        } catch (e: Exception) {
            ""
        }
        // Joins the formatted number and packTypIdXShow with a dot, e.g. "3.<packTypIdXShow>".
        val box = "${itemNo}" +
            ".${tShipPackTyp?.packTypIdXShow}"

        /* Item In Box */
        val itemInBox = "${getString(R.string.product_list)} : " +
            "${tShipPackTyp?.tShipPackTypProd?.size} ${getString(R.string.list)}"

        /* Qty */
        val qtyInBox = "${getString(R.string.qty)} : " +
            "${tShipPackTyp?.tShipPackTypProd?.sumByDouble {it?.shipQty ?:0.0}} " +
            "${getString(R.string.pcs)}"

        findViewById<XTextView>(R.id.textView_Box)
            .setText(box)
        findViewById<XTextView>(R.id.textView_Item_In_Box)
            .setText(itemInBox)
        findViewById<XTextView>(R.id.textView_Box_Qty)
            .setText(qtyInBox)

        // The adapter and its click listeners are created once; later calls only point it at the
        // current box and refresh it.
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null)
        {

            /* Setup RecyclerView */
            findViewById<RecyclerView>(R.id.recyclerView)
                .setLinearVertical(this)

            /* Setup RecyclerView Adapter */
            val adapter = ShipmentInBoxDetailAdapter(shipPackItem)
            // Stores the row first, because the dialog answer arrives later in
            // onAlertDialog2ButtonRightClick, matched by this tag.
            adapter.setOnDeleteClickListener { _, item ->

                itemDelete = item

                val dialog =
                    AlertDialog2.Builder(
                        null,
                        getString(R.string.do_you_want_to_delete_item),
                        null,
                        getString(R.string.confirm),
                        false
                    )

                dialog.show(supportFragmentManager
                    , "TAG_DIALOG_DELETE_ITEM"
                )

            }
            adapter.setOnItemClickListener { _, item ->

                itemEdit = item

                // prodId is formatted the same way as itemNo and passed as the dialog's third
                // argument, or as an empty string on failure.
                val prodId = try {
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(item?.prodId)
                } catch (e: Exception) {
                    ""
                }

                // The dialog starts from the row's current quantity, or 0.0 when it has none.
                val dialog =
                    IncrementDialogFragment.newInstance(
                        item?.prodIdXShow
                        ,item?.shipQty ?:0.0
                        ,"${prodId}"
                    )

                dialog.show(supportFragmentManager,"SS_ITEM_EDIT")

            }

            findViewById<RecyclerView>(R.id.recyclerView)
                .adapter = adapter

        }
        else
        {
            (findViewById<RecyclerView>(R.id.recyclerView)
                .adapter as? ShipmentInBoxDetailAdapter)
                ?.apply {
                    // Keeps the adapter's box number in step with the activity's before the
                    // refresh.
                    this.shipPackItem = this@ShipmentInBoxDetailActivity.shipPackItem
                    this.notifyDataSetChanged()
                }
        }

    }

//**********************************************************************************************
// Even Method
//**********************************************************************************************

    override fun onAlertDialog2ButtonLeftClick(
        v: View?
        , requestCode: String?
        , dialog: Dialog?
    )
    {
        super.onAlertDialog2ButtonLeftClick(v, requestCode, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(
        v: View?
        , requestCode: String?
        , dialog: Dialog?
    )
    {

        super.onAlertDialog2ButtonRightClick(v, requestCode, dialog)

        // Only the delete confirmation acts here; other tags fall through.
        when (requestCode)
        {
            "TAG_DIALOG_DELETE_ITEM" ->
            {
                deleteItemDocumentReference()
            }
        }

    }

    override fun onAlertDialog2Cancel(
        v: View?
        , requestCode: String?
        , dialog: Dialog?
    )
    {
        super.onAlertDialog2Cancel(v, requestCode, dialog)
    }

    override fun onAlertDialog2Close(
        v: View?
        , requestCode: String?
        , dialog: Dialog?
    )
    {
        super.onAlertDialog2Close(v, requestCode, dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_in_box_detail)
        setDefaultToolbar(getString(R.string.product_in_box))

        // Only a fresh start builds the list here; on recreation onRestoreInstanceState calls
        // setAdapter instead.
        if (savedInstanceState==null){
            initial()
        }

    }

    override fun onIncrementDialogClick(
        v: View?
        , requestCode: String?
        , dialog: IncrementDialogFragment
        , value: Double?
        , keyId: String?
    )
    {

        // The dialog closes whatever the outcome; dismissAllowingStateLoss avoids the state-loss
        // exception if this runs after onSaveInstanceState.
        dialog?.dismissAllowingStateLoss()

        if (itemEdit==null) return

        // pass is the change in quantity, with a null value read as 0; current 4 and new 10 give
        // 6.
        val pass = (value ?: 0.0) - (
            ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp
            ?.find { it?.shipPackItem == shipPackItem }
            ?.tShipPackTypProd
            ?.find { it ==  itemEdit }
            ?.shipQty
            ?: 0.0
        )

        // Only an increase is checked against stock; a decrease or no change is written straight
        // away.
        if (pass > 0)
        {

            // Over stock when getQtyOnHand plus the increase exceeds the summed balQty of on-hand
            // rows with the same prodId, prodLotId and assortId. uomId and barcode are not
            // compared here. For example, 8 plus 6 against balances totalling 12 is over.
            val isOverStockQty =
                (ShipmentDataLayer(this).getQtyOnHand(
                    itemEdit?.prodId
                    ,itemEdit?.prodLotId
                    ,itemEdit?.assortId
                    ,itemEdit?.uomId
                    ,itemEdit?.prodBarcode
                )) + pass > (
                    ShipmentSingleton.instance?.currentData?.dataOnHand?.vLookupOnhandAllResponse
                    ?.filter {
                        it.prodId==itemEdit?.prodId
                                && it.prodLotId==itemEdit?.prodLotId
                                && it.assortId==itemEdit?.assortId
                    }?.sumByDouble { it.balQty ?: 0.0 } ?: 0.0
                )

            if (isOverStockQty)
            {

                // The warning is built with an interval of 3000. The return leaves the quantity
                // unchanged and itemEdit still set.
                val dialog = AlertIntervalDialog.Builder(
                        getString(R.string.warning)
                        ,getString(R.string.over_extra_qty)
                    )
                    .setInterval(3000)

                dialog.show(supportFragmentManager)

                return

            }


            // Writes the new value into the shared row, then redraws and clears the pending edit.
            ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp
                ?.find{ it?.shipPackItem==shipPackItem }
                ?.tShipPackTypProd
                ?.find{ it==itemEdit }
                ?.shipQty = value
            setAdapter()
            itemEdit = null
            return
        }
        else{
            ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipPackTyp
                ?.find{ it?.shipPackItem==shipPackItem }
                ?.tShipPackTypProd
                ?.find{ it==itemEdit }
                ?.shipQty = value
            setAdapter()
            itemEdit = null
        }

    }

//**********************************************************************************************
// SaveInstanceState
//**********************************************************************************************

    override fun onRestoreInstanceState(savedInstanceState: Bundle?)
    {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the pending rows so dialogs restored by the fragment manager still have a
        // target. setAdapter builds a fresh adapter, since the new activity has none yet.
        itemDelete = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
        itemEdit = savedInstanceState?.getParcelable("SS_ITEM_EDIT")
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        // Saves both pending rows under the keys read back in onRestoreInstanceState.
        outState.putParcelable("SS_ITEM_DELETE", itemDelete)
        outState.putParcelable("SS_ITEM_EDIT", itemEdit)
    }

}
