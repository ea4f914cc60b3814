/*
 * Shows a list of received-product items, which may be null, as item_receive_prod rows for a
 * paging RecyclerView base class. The paging hooks add and remove placeholder items flagged
 * isLoading inside the same data list that feeds the rows. getBindViewHolder fills each row with
 * the name, a formatted quantity and optional location, pallet, lot and barcode lines. Row clicks
 * and remove clicks go to lambdas registered through the two setters, which are wrapped in private
 * listener interfaces.
 */
package brivitia.receive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.receive.R
import brivitia.receiveapi.ReceiveProdModel

class ReceiveProdViewModeAdapter(var data: ArrayList<ReceiveProdModel.Item>?) :
    BasePagingRecyclerAdapter<ReceiveProdViewModeAdapter.ViewHolder>() {

    //Variable//
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Both listeners stay null until their setters run, and clicks are ignored until then.
     */
    private var onItemRemoveListener: OnItemRemoveListener? = null
    //Variable//

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_receive_prod, parent, false
            ), parent.context
        )
    }

    /**
     * A null list reports zero rows.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * A null list gives 0 here, while an empty list gives -1 from lastIndex.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    // True when the list is missing or still holds a loading placeholder
    override fun getLastItemLoading(): Boolean = data?.count { it.isLoading } != 0

    override fun addItemLoading() {
        // Nothing is appended when data is null.
        data?.let { list ->
            val item = ReceiveProdModel.Item()
            item.isLoading = true
            list.add(item)
        }
    }

    /**
     * The position argument is ignored, and every loading placeholder is removed, not just one.
     * The result is false only if the removal throws.
     */
    override fun removeItemLoading(position: Int) = try {
        val list = data?.filter { it.isLoading }
        list?.let { data?.removeAll(it) }
        true
    } catch (e: Exception) {
        false
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list returns without binding, so the recycled row keeps what it
        // showed before.
        val item = data?.getOrNull(position) ?: return
        holder.textViewProductName?.text = item.name

        var title = "${holder.context.getString(R.string.qty)} : "
        var qty = ""
        try {
            // Groups thousands and keeps at most two decimals with half-up rounding, so 1234.567
            // becomes "1,234.57" and 5.0 becomes "5".
            val format = DecimalFormat("#,###.##")
            format.roundingMode = RoundingMode.HALF_UP
            qty = format.format(item.qty)
        } catch (e: Exception) {
        }
        // If formatting threw, qty is still empty, so the row shows only the label and the colon.
        title += qty
        holder.textViewQty?.text = title

        // Each optional line sets its visibility on both branches because holders are recycled,
        // and a GONE view from an earlier item would otherwise stay hidden.
        if (item.locations.isNullOrEmpty()) {
            holder.textViewLocations?.visibility = View.GONE
        } else {
            holder.textViewLocations?.visibility = View.VISIBLE
            title = holder.context.getString(R.string.location) + " : " + item.locations
            holder.textViewLocations?.text = title
        }

        if (item.pallets.isNullOrEmpty()) {
            holder.textViewPallets?.visibility = View.GONE
        } else {
            holder.textViewPallets?.visibility = View.VISIBLE
            title = holder.context.getString(R.string.pallet) + " : " + item.pallets
            holder.textViewPallets?.text = title
        }

        if (item.lots.isNullOrEmpty()) {
            holder.textViewLots?.visibility = View.GONE
        } else {
            holder.textViewLots?.visibility = View.VISIBLE
            title = holder.context.getString(R.string.lot) + " : " + item.lots
            holder.textViewLots?.text = title
        }

        if (item.prodBarcode.isNullOrEmpty()) {
            holder.textViewBarcode?.visibility = View.GONE
        } else {
            holder.textViewBarcode?.visibility = View.VISIBLE
            title = holder.context.getString(R.string.barcode) + " : " + item.prodBarcode
            holder.textViewBarcode?.text = title
        }

        // The remove icon is always hidden here, although its click listener is still attached
        // below.
        holder.imageViewRemove?.visibility = View.GONE
        // Each bind replaces the listeners, so a click reports the item captured at the latest
        // bind of this holder.
        holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemRemoveListener?.onItemRemove(holder.itemView, item)
            }
        })
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(holder.itemView, item)
            }
        })
    }

    /**
     * Each view is nullable and stays null if the layout has no view with that id, so every use
     * goes through a safe call.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {

        //View//
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        val textViewLocations: XTextView? = v.findViewById(R.id.textView_Locations)
        val textViewPallets: XTextView? = v.findViewById(R.id.textView_Pallets)
        val textViewLots: XTextView? = v.findViewById(R.id.textView_Lots)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
        val textViewBarcode: XTextView? = v.findViewById(R.id.textView_Barcode)
        //View//
    }

    /**
     * Only the most recent callback is kept, because each call replaces the previous listener.
     */
    fun setOnItemClickListener(callback: (View, ReceiveProdModel.Item) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ReceiveProdModel.Item) {
                callback.invoke(view, data)
            }
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: ReceiveProdModel.Item)
    }

    /**
     * Works the same way as setOnItemClickListener, but for the remove icon.
     */
    fun setOnItemRemoveListener(callback: (View, ReceiveProdModel.Item) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: ReceiveProdModel.Item) {
                callback.invoke(view, data)
            }
        }
    }

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: ReceiveProdModel.Item)
    }
}
