/*
 * Lists shipment summary entries in a RecyclerView from a non-null list, with each row showing up
 * to four texts and a remove icon. Binding uses the entry's type to decide whether the fourth text
 * is shown. Row taps and remove-icon taps hand the bound entry to whichever callbacks were last
 * set through the two setters. The adapter never changes its own list.
 */
package brivitia.shipment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.shipment.R
import brivitia.shipment.model.ShipmentSummaryItemModel

class ShipmentSummaryAdapter(var data: ArrayList<ShipmentSummaryItemModel>) : RecyclerView.Adapter<ShipmentSummaryAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Defers to the RecyclerView default, so all rows share one view type and one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Unlike a safe lookup, get throws when the position is outside the list.
        val item = data.get(position)

        // Visibility is set in both branches so a recycled holder never keeps the previous entry's
        // state. For example, an OUTBOX row reused for an INBOX entry shows textView4 again.
        when (item.type) {
            ShipmentSummaryItemModel.Type.INBOX -> {
                holder.textView4?.visibility = View.VISIBLE
            }
            ShipmentSummaryItemModel.Type.OUTBOX -> {
                holder.textView4?.visibility = View.GONE
            }
        }

        holder.textView1?.setText(item.text1)
        holder.textView2?.setText(item.text2)
        holder.textView3?.setText(item.text3)
        // The text is filled even when the view is hidden, so the holder is already complete if it
        // is later rebound as INBOX.
        holder.textView4?.setText(item.text4)

        // The tap only reports the entry. Removing it from data and notifying the adapter is left
        // to the callback.
        holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemDeleteListener?.onItemDelete(item)
            }
        })

        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(item)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shipment_summary, parent, false)
        val context: Context = parent.context
        return ViewHolder(view, context)
    }

    /**
     * Fields are nullable vars filled once in init, and binding reaches them through safe calls.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textView1: XTextView? = null
        var textView2: XTextView? = null
        var textView3: XTextView? = null
        var textView4: XTextView? = null
        var imageViewRemove: XImageView? = null

        init {
            textView1 = v.findViewById<XTextView>(R.id.textView_1)
            textView2 = v.findViewById<XTextView>(R.id.textView_2)
            textView3 = v.findViewById<XTextView>(R.id.textView_3)
            textView4 = v.findViewById<XTextView>(R.id.textView_4)
            imageViewRemove = v.findViewById<XImageView>(R.id.imageView_Remove)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(data: ShipmentSummaryItemModel)
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Each call replaces the earlier callback, and the listener is read at tap time, so a callback
     * set after binding still applies.
     */
    fun setOnItemClickListener(callbacks: (data: ShipmentSummaryItemModel) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(data: ShipmentSummaryItemModel) {
                callbacks(data)
            }
        }
    }

    interface OnItemDeleteListener {
        fun onItemDelete(data: ShipmentSummaryItemModel)
    }

    private var onItemDeleteListener: OnItemDeleteListener? = null

    /**
     * Works like the click setter, but the callback fires only from the remove icon.
     */
    fun setOnItemDeleteListener(callbacks: (data: ShipmentSummaryItemModel) -> Unit) {
        this.onItemDeleteListener = object : OnItemDeleteListener {
            override fun onItemDelete(data: ShipmentSummaryItemModel) {
                callbacks(data)
            }
        }
    }
}
