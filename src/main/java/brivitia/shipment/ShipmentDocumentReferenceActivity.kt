/*
 * Shows the contact name, contact address and document reference list of the shipment held in
 * ShipmentSingleton, and lets the user delete a reference. Tapping delete on an adapter row stores
 * that row in itemDelete and opens a confirmation dialog; its right button calls
 * deleteItemDocumentReference. That method asks ShipmentDataLayer for on-hand data for the
 * references that would remain, and only in the callback changes the shared shipment data and
 * refreshes the list. itemDelete is saved and restored across recreation so the pending deletion
 * survives while the dialog is open.
 */
package brivitia.shipment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_shipment_document_reference.*
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.shipment.adapter.ShipmentDocumentReferenceAdapter
import brivitia.shipment.datalayer.ShipmentDataLayer
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipmentapi.CmdGrp3Model
import brivitia.shipmentapi.CommandModel

internal const val TAG_API_V_LOOK_UP_ON_HAND = "TAG_API_V_LOOK_UP_ON_HAND"

internal const val SS_ITEM_DELETE = "SS_ITEM_DELETE"

internal const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"

/**
 * Receives the confirmation dialog's button events through AlertDialog2.Listener.OnButtonClick and
 * tells dialogs apart by their tag.
 */
class ShipmentDocumentReferenceActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    /**
     * The row waiting for confirmation; set by the delete click, cleared only after a successful
     * lookup callback.
     */
    private var itemDelete: CmdGrp3Model.Response.TShip.TShipDet? = null

    private fun deleteItemDocumentReference() {

        if (itemDelete != null) {

            // Works on a copy so the shared tShipDet list stays unchanged until the lookup
            // answers.
            val shipDeleteList = ArrayList<CmdGrp3Model.Response.TShip.TShipDet?>()
            ShipmentSingleton.getInstance()?.currentData?.cmdGrp?.tShip?.tShipDet?.let { list ->
                shipDeleteList.addAll(list)
            }
            // Removes the first element equal to itemDelete, so an equal duplicate would still be
            // counted as remaining.
            shipDeleteList.remove(itemDelete)

            val shipRefIdList = ArrayList<Int>()
            // Rows with a null shipRefId are skipped; e.g. remaining ids 5, null, 9 give [5, 9].
            shipDeleteList.forEach {
                val shipRefId = it?.shipRefId
                if (shipRefId != null) {
                    shipRefIdList.add(shipRefId)
                }
            }

            showLoadingProgress(this, supportFragmentManager)

            // Reload the on-hand data for the remaining references before removing the item locally
            ShipmentDataLayer(this).vLookupOnhandAll(shipRefIdList, TAG_API_V_LOOK_UP_ON_HAND) {

                dismissLoadingProgress(this, supportFragmentManager)

                // Only a row with an xsysId is queued in tShipDetDelete; a row without one is just
                // dropped from the list.
                if (itemDelete?.xsysId != null) {
                    ShipmentSingleton.getInstance()?.currentData?.tShipDetDelete?.add(
                        CommandModel.Request.TShipDetDelete().apply {
                            this.xsysId = itemDelete?.xsysId
                        }
                    )
                }

                ShipmentSingleton.getInstance()?.currentData?.cmdGrp?.tShip?.tShipDet?.remove(itemDelete)
                // The lookup result replaces dataOnHand as a whole rather than being merged.
                ShipmentSingleton.getInstance()?.currentData?.dataOnHand = it

                setAdapter()

                // Cleared last because the steps above still read itemDelete.
                itemDelete = null

            }
        }
    }

    private fun initial() {

        setUI()

    }

    private fun setAdapter() {

        // The adapter is built once; later calls only notify it that the shared data changed.
        if (recyclerView.adapter == null) {

            recyclerView.setLinearVertical(this)

            recyclerView.adapter = ShipmentDocumentReferenceAdapter().apply {
                setOnDeleteClickListener { _, item ->
                    itemDelete = item
                    AlertDialog2.Builder(
                        message = getString(R.string.do_you_want_to_delete_item),
                        buttonRightText = getString(R.string.confirm)
                    ).show(supportFragmentManager, TAG_DIALOG_DELETE_ITEM)
                }
            }

        } else {

            (recyclerView.adapter as? ShipmentDocumentReferenceAdapter)?.run {
                notifyDataSetChanged()
            }

        }
    }

    private fun setUI() {

        textView_Contact.setText(ShipmentSingleton.getInstance()?.currentData?.cmdGrp?.tShip?.contactName)

        textView_Contact_Address.setText(ShipmentSingleton.getInstance()?.currentData?.cmdGrp?.tShip?.contactShipAddr)

        setAdapter()

    }

    override fun onAlertDialog2ButtonLeftClick(parent: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(parent, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(parent: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(parent, tag, dialog)
        // A null tag cannot match any dialog, so nothing happens.
        if (tag == null) {
            return
        }
        when (tag) {

            TAG_DIALOG_DELETE_ITEM -> {

                deleteItemDocumentReference()

            }

        }
    }

    override fun onAlertDialog2Cancel(parent: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(parent, tag, dialog)
    }

    override fun onAlertDialog2Close(parent: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(parent, tag, dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_document_reference)

        setDefaultToolbar(getString(R.string.reference_document))

        // On recreation the views are not set up here. onRestoreInstanceState sets up the views
        // instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restored before setUI so a confirmation given after recreation still knows which row to
        // delete.
        itemDelete =
            savedInstanceState?.getParcelable(SS_ITEM_DELETE)

        setUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written even when null, which clears the pending item on restore.
        outState.putParcelable(SS_ITEM_DELETE, itemDelete)
    }

}
