/*
 * Shows a nullable list of pallet items in a paged RecyclerView, with each row's name, formatted
 * quantity and optional location. Taps on the row or its remove icon go to caller-supplied
 * callbacks. The overridden paging hooks handle placeholder rows: addItemLoading appends an item
 * flagged isLoading, getLastItemLoading reports whether one exists, and removeItemLoading drops
 * all of them. Listener fields are read when a click happens, so a listener set after binding
 * still works.
 */
package brivitia.issue.adapter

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
import brivitia.issue.R
import brivitia.issueapi.IssuePalletModel

class IssuePalletAdapter(
    var data: ArrayList<IssuePalletModel.Item>?
) : BasePagingRecyclerAdapter<IssuePalletAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, data: IssuePalletModel.Item)
    }

    interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: IssuePalletModel.Item)
    }

    override fun addItemLoading() {
        data?.add(
            IssuePalletModel.Item().also { it.isLoading = true }
        )
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips a position outside the list, so that holder keeps whatever it showed
        // before.
        data?.getOrNull(position)?.let { item ->
            holder.textViewPalletName?.text = item.palletShow
            // Quantity formatted with grouping and up to two decimals; empty when it cannot be formatted
            val qty = try {
                // For example, 1234.567 becomes "1,234.57" and 5.0 becomes "5", since HALF_UP
                // rounds to at most two decimals and trailing zeros are dropped.
                DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(item.qty)
            } catch (_: Exception) {
                ""
            }
            holder.textViewQty?.text =
                "${holder.context.getString(R.string.product_list)} : ${"" + qty} ${holder.context.getString(R.string.list)}"

            // Both branches set visibility because holders are recycled; a row without a location
            // must not keep the previous row's visible text.
            if (item.locationShow.isNullOrEmpty()) {
                holder.textViewLocations?.visibility = View.GONE
            } else {
                holder.textViewLocations?.visibility = View.VISIBLE
                holder.textViewLocations?.text =
                    "${holder.context.getString(R.string.location)} : ${item.locationShow}"
            }

            // Listeners are set again on each bind so the captured item matches this row; if no
            // remove listener is set, the tap does nothing.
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
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_issue_pallet, parent, false)
        return ViewHolder(v, parent.context)
    }

    override fun getItemCount() = data?.size ?: 0

    /**
     * A null list gives 0, while an empty list gives -1.
     */
    override fun getLastIndexItems() = data?.lastIndex ?: 0

    /**
     * A null list counts as already loading (true); otherwise the result is true if any item
     * carries the loading flag.
     */
    override fun getLastItemLoading() = data?.let { it.count { true == it.isLoading } != 0 } ?: true

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Every flagged item is removed whatever the position argument is; filter builds a
            // separate list before removeAll runs. A null list still returns true.
            data?.filter { true == it.isLoading }?.let { data?.removeAll(it) }
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Wraps the lambda in the interface and replaces any earlier click listener.
     */
    fun setOnItemClickListener(callback: (View, IssuePalletModel.Item) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: IssuePalletModel.Item) {
                callback.invoke(view, data)
            }
        }
    }

    fun setOnItemRemoveListener(callback: (View, IssuePalletModel.Item) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: IssuePalletModel.Item) {
                callback.invoke(view, data)
            }
        }
    }

    /**
     * The parent's context is kept so binding can look up the label strings; missing views are
     * skipped by the safe calls in binding.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewPalletName = v.findViewById<XTextView>(R.id.textView_PalletName)
        val textViewQty = v.findViewById<XTextView>(R.id.textView_Qty)
        val textViewLocations = v.findViewById<XTextView>(R.id.textView_Locations)
        val imageViewRemove = v.findViewById<XImageView>(R.id.imageView_Remove)
    }
}
