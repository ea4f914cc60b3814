/*
 * Lists the lots of one received product, one row per entry of dataLot, each with its lot label
 * and quantity. Taps on a row, its delete area and the add area are passed to callbacks registered
 * through the set*Listener methods. The add area shows only on the last row, so an empty dataLot
 * shows no rows and no add button.
 */
package brivitia.receive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.receive.R
import brivitia.receive.singleton.ReceiveSingleton.GroupProductUnitLocationPallet
import brivitia.receiveapi.CmdGrp3Model.Response.TRcvProdLot

class ReceiveDetailLotAdapter(
    var dataGroup: GroupProductUnitLocationPallet? = null,
    var dataLot: ArrayList<TRcvProdLot>?
    ) : RecyclerView.Adapter<ReceiveDetailLotAdapter.ViewHolder>() {

    /**
     * Listeners are read when a tap happens, so setting them after binding still takes effect. A
     * listener that was never set ignores taps.
     */
    private var onLotAddListener: OnLotAddListener? = null
    private var onLotDeleteListener: OnLotDeleteListener? = null
    private var onLotClickListener: OnLotClickListener? = null

    override fun getItemCount(): Int {
        return dataLot?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val lot: TRcvProdLot? = dataLot?.get(position)
        val qty: Double? = lot?.rcvQty

        holder.textViewLots.text = lot?.prodLotIdXShow ?: ""
        // Prints rcvQty as it stands, with no number formatting.
        holder.textViewSumQtyInLot.text = "${holder.context.getString(R.string.total)} : ${qty} ${holder.context.getString(R.string.pcs)}"

        holder.layoutDeleteLot.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onLotDeleteListener?.onLotDelete(v, lot)
            }
        })

        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onLotClickListener?.onLotClick(v, lot)
            }
        })

        // Only the last row shows the add-lot button
        if (dataLot?.lastIndex == position) {
            // Visibility is set in both branches because rows are recycled; a view that was last
            // may be reused in the middle of the list.
            holder.layoutAddLot.visibility = View.VISIBLE
            holder.layoutAddLot.setOnClickListener(object :OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    onLotAddListener?.onLotClick(v)
                }
            })
        } else {
            holder.layoutAddLot.visibility = View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_receive_detail_lot, parent, false)
        // The holder keeps the context for the string lookups in onBindViewHolder.
        return ViewHolder(itemView, parent.context)
    }

    /**
     * Wraps the lambda in the interface. A later call replaces the earlier listener.
     */
    fun setOnLotAddListener(callback : (View) -> Unit) {
        onLotAddListener = object : OnLotAddListener {
            override fun onLotClick(view: View) {
                callback(view)
            }
        }
    }

    fun setOnLotClickListener(callback : (View, TRcvProdLot?) -> Unit) {
        onLotClickListener = object : OnLotClickListener {
            override fun onLotClick(view: View, data : TRcvProdLot?) {
                callback(view, data)
            }
        }
    }

    fun setOnLotDeleteListener(callback : (View, TRcvProdLot?) -> Unit) {
        onLotDeleteListener = object : OnLotDeleteListener {
            override fun onLotDelete(view: View, data : TRcvProdLot?) {
                callback(view, data)
            }
        }
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewLots: XTextView = v.findViewById(R.id.textView_Lots)
        var layoutDeleteLot: ConstraintLayout = v.findViewById(R.id.layout_delete_lot)
        var layoutAddLot: ConstraintLayout = v.findViewById(R.id.layout_add_lot)
        val textViewSumQtyInLot: XTextView = v.findViewById(R.id.textView_SumQtyInLot)
    }

    interface OnLotAddListener {
        fun onLotClick(view: View)
    }

    interface OnLotClickListener {
        fun onLotClick(view: View, data : TRcvProdLot?)
    }

    interface OnLotDeleteListener {
        fun onLotDelete(view: View, data : TRcvProdLot?)
    }

}
