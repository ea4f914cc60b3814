/*
 * Shows each short-shipment lot as a row with its lot label and short quantity, and sends row taps
 * and delete taps to functions the caller registers. The setters wrap the caller's functions in
 * the nested listener interfaces and store them in private fields. onBindViewHolder reads those
 * fields only when a click happens, so a listener set after rows are bound still receives later
 * clicks. A null list yields no rows, and a null entry is not bound.
 */
package brivitia.shipmentconfirm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirmapi.CmdGrp3Model

/**
 * data is a public var, so a caller that replaces or edits it must notify the adapter itself for
 * the rows to refresh.
 */
class SubAddShortShipmentConfirmLotAdapter(var data: ArrayList<CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot?>?): RecyclerView.Adapter<SubAddShortShipmentConfirmLotAdapter.ViewHolder>() {

    /**
     * The context is kept so that onBindViewHolder can resolve the quantity unit string resource.
     */
    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        var textViewLot : XTextView? = null
        var textViewSumQtyInLot: XTextView? = null
        var layoutDeleteLot: ConstraintLayout? = null

        init {
            textViewLot = v.findViewById(R.id.textView_Lots)
            textViewSumQtyInLot = v.findViewById(R.id.textView_SumQtyInLot)
            layoutDeleteLot = v.findViewById(R.id.layout_delete_lot)
        }

    }

    /**
     * Stays null until a setter runs, and the ?. calls at click time turn a click into a no-op
     * until then.
     */
    private var onItemClickListener: OnItemLotClickListener? = null
    private var onItemDeleteLotClickListener: OnItemDeleteLotClickListener? = null


    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips both out-of-range positions and null entries.
        data?.getOrNull(position)?.let { item->
            holder.textViewLot?.text = item.prodLotIdXShow
            // For example, a shortShipQty of 5 shows as 5, a space, and then the R.string.pcs
            // text.
            val sumQty = "${item.shortShipQty} ${holder.context.getString(R.string.pcs)}"
            holder.textViewSumQtyInLot?.text = sumQty

            holder.itemView.setOnClickListener(object: OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemLotClick(item)
                }
            })

            // Only the delete area gets this listener, and it passes the same item object as the
            // row click.
            holder.layoutDeleteLot?.setOnClickListener(object: OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemDeleteLotClickListener?.onItemDeleteLotClick(item)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view= LayoutInflater.from(parent.context)
            .inflate(R.layout.item_add_sub_detail_lot,parent,false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Each call replaces the listener set by the previous call.
     */
    fun setOnItemLotClickListener(onItemClickLot: (data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot) -> Unit) {
        this.onItemClickListener = object: OnItemLotClickListener {
            override fun onItemLotClick(data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot) {
                onItemClickLot.invoke(data)
            }
        }
    }

    fun setOnItemDeleteLotClickListener(cb: (data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot) -> Unit) {
        this.onItemDeleteLotClickListener = object : OnItemDeleteLotClickListener {
            override fun onItemDeleteLotClick(data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot) {
                cb.invoke(data)
            }
        }
    }

    interface OnItemLotClickListener {
        fun onItemLotClick(data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot)
    }

    interface OnItemDeleteLotClickListener {
        fun onItemDeleteLotClick(data: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot)
    }
}
