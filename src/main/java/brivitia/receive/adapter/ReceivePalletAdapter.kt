/*
 * Binds pallet items into rows that show the pallet name, a formatted quantity, an optional
 * location line and a remove icon, on top of a paging adapter base. Loading placeholders live in
 * the same data list as real items: addItemLoading appends one, getLastItemLoading reports whether
 * any is present, and removeItemLoading strips them all. Row and remove-icon taps are passed to
 * caller lambdas, which setOnItemClickListener and setOnItemRemoveListener wrap in private
 * listener objects.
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
import brivitia.receiveapi.ReceivePalletModel

class ReceivePalletAdapter(
    var data: ArrayList<ReceivePalletModel.Item>?,
    var allowRemove: Boolean = true,
) : BasePagingRecyclerAdapter<ReceivePalletAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null
    private interface OnItemClickListener {
        fun onItemClick(view: View, data: ReceivePalletModel.Item)
    }
    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: ReceivePalletModel.Item)
    }

    override fun addItemLoading() {
        // Appends an item with isLoading set to true, and does nothing when data is null.
        data?.add(ReceivePalletModel.Item().apply { isLoading = true })
    }
    /**
     * getOrNull makes an out-of-range position or a null list skip binding instead of throwing.
     */
    override fun getBindViewHolder(holder: ViewHolder, position: Int) { data?.getOrNull(position)?.also { data ->
        holder.textViewPalletName?.text = data.palletShow
        // Formatting failures fall back to an empty quantity
        val qty = try {
            // Groups thousands and keeps at most two decimals with half-up rounding, so 1234.567
            // becomes "1,234.57", 12.50 becomes "12.5" and 1000 becomes "1,000".
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(data.qty)
        } catch (e: Exception) {
            ""
        }
        // Produces "<product_list> : <qty> <list>", and the labels are resolved from the holder's
        // context.
        val showQty = holder.context.getString(R.string.product_list) + " : " + qty + " ${holder.context.getString(R.string.list)}"
        holder.textViewQty?.text = showQty
        // Visibility is set in both branches because holders are recycled, so a row with no
        // location does not keep an earlier row's visible label.
        if (data.locationShow.isNullOrEmpty()) {
            holder.textViewLocations?.visibility = View.GONE
        } else {
            holder.textViewLocations?.visibility = View.VISIBLE
            val showLocation = holder.context.getString(R.string.location) + " : " + data.locationShow
            holder.textViewLocations?.text = showLocation
        }
        // Reads allowRemove at bind time, so a later change to the flag only shows up on rows that
        // are bound again.
        holder.imageViewRemove?.visibility = if (allowRemove) View.VISIBLE else View.GONE
        // Listeners are reattached on every bind so they capture this row's item, otherwise a
        // recycled holder would report the item it showed before.
        holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Nothing happens when no remove callback has been set.
                onItemRemoveListener?.onItemRemove(holder.itemView, data)
            }
        })
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(holder.itemView, data)
            }
        })
    } }
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_receive_pallet, parent, false), parent.context)
    override fun getItemCount(): Int = data?.size ?: 0
    /**
     * Returns -1 for an empty list but 0 when data is null.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0
    /**
     * A null list counts as having a loading item.
     */
    override fun getLastItemLoading(): Boolean = data?.any { it.isLoading } ?: true
    /**
     * Removes every item flagged isLoading, whatever position is passed, and returns false only
     * when an exception is thrown.
     */
    override fun removeItemLoading(position: Int): Boolean {
        try {
            // Placeholders are first collected into a separate list by filter, so removeAll does
            // not change data while it is still being iterated.
            data?.filter { it.isLoading }?.also {
                data?.removeAll(it)
            }
            return true
        } catch (_: Exception) { }
        return false
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewPalletName: XTextView? = v.findViewById(R.id.textView_PalletName)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        val textViewLocations: XTextView? = v.findViewById(R.id.textView_Locations)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }

    //region Listener
    fun setOnItemClickListener(callback: (View, ReceivePalletModel.Item) -> Unit) {
        // Replaces any callback set earlier, and only one click callback is kept.
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ReceivePalletModel.Item) { callback.invoke(view, data) }
        }
    }
    fun setOnItemRemoveListener(callback: (View, ReceivePalletModel.Item) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: ReceivePalletModel.Item) { callback.invoke(view, data) }
        }
    }
    //endregion
}
