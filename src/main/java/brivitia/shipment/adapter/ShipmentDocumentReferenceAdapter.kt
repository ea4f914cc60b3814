/*
 * Lists the shipment detail entries from ShipmentSingleton's current data, showing each entry's
 * shipRefIdXShow with separate callbacks for tapping the row and tapping its delete area. Item
 * count and binding read the tShipDet list from the singleton directly, so the adapter must be
 * notified whenever that list changes. Both callbacks receive the bound element itself rather than
 * its position. Each setter wraps a lambda in the matching interface and replaces any earlier one,
 * and taps before a setter is called are ignored.
 */
package brivitia.shipment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XTextView
import brivitia.shipment.R
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipmentapi.CmdGrp3Model

class ShipmentDocumentReferenceAdapter: RecyclerView.Adapter<ShipmentDocumentReferenceAdapter.ViewHolder> () {

    private var onDeleteClickListener: OnDeleteClickListener?= null
    private var onItemClickListener: OnItemClickListener ?= null

    interface OnItemClickListener {
        fun onItemClick(view: View, data: CmdGrp3Model.Response.TShip.TShipDet ?)
    }

    interface OnDeleteClickListener {
        fun onDeleteClick(view: View, data: CmdGrp3Model.Response.TShip.TShipDet ?)
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        /**
         * These are nullable because findViewById returns null when the layout lacks the id.
         * Binding uses ?. calls, so a missing view is just skipped.
         */
        var textViewDocumentNo : XTextView ?= v.findViewById(R.id.textView_DocumentNo)
        var layoutDelete : ConstraintLayout ?= v.findViewById(R.id.layout_delete)
    }

    override fun getItemCount(): Int {
        // Gives zero rows when the singleton, its data or any link down to tShipDet is null.
        return ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipDet?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val listSize =  ShipmentSingleton.instance?.currentData?.cmdGrp?.tShip?.tShipDet
        if(listSize != null) {

            // 1. get Data
            val data = listSize[position]

            // 2. set Data
            holder.textViewDocumentNo?.text = data?.shipRefIdXShow

            // Giving the delete area its own listener makes it clickable, so a tap there goes to
            // the delete callback and not to the row's.
            holder.layoutDelete?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    onDeleteClickListener?.onDeleteClick(view, data)
                }
            })

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The row itself is passed as the view, which is the same view this listener
                    // is attached to.
                    onItemClickListener?.onItemClick(holder.itemView, data)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_shipment_document_reference, parent, false),
            parent.context)
    }

    fun setOnDeleteClickListener(callback: (view: View, data: CmdGrp3Model.Response.TShip.TShipDet ?) -> Unit) {
        onDeleteClickListener = object : OnDeleteClickListener {
            override fun onDeleteClick(view: View, data: CmdGrp3Model.Response.TShip.TShipDet ?) {
                callback(view, data)
            }
        }
    }

    fun setOnItemClickListener(callback: (view: View, data: CmdGrp3Model.Response.TShip.TShipDet ?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: CmdGrp3Model.Response.TShip.TShipDet ?) {
                callback(view, data)
            }
        }
    }

}
