/*
 * Shows held bills as rows of number, currency-prefixed amount and date inside a paging list, and
 * lets the host react when a row or its remove icon is tapped. The paging hooks use the same data
 * list for both bills and loading placeholders. addItemLoading appends a placeholder flagged
 * isLoading, getLastItemLoading reports whether one is present, and removeItemLoading strips them
 * all. Binding reads the item at the given position. The two callbacks are set through the setter
 * methods and looked up only when a tap happens.
 */
package brivitia.pos.adapter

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
import brivitia.pos.R
import brivitia.posapi.sell.QueryBillModel

class HoldBillRecyclerAdapter(
    var data: ArrayList<QueryBillModel.Response.QueryBillResponse>? = arrayListOf(),
    var shopInvId: Int? = null
) : BasePagingRecyclerAdapter<HoldBillRecyclerAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    private var onItemRemoveListener: OnItemRemoveListener? = null

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        var textViewBillNo: XTextView? = view.findViewById(R.id.textView_Bill_No)
        var textViewBillAmount: XTextView? = view.findViewById(R.id.textView_Bill_Amount)
        var textViewBillDate: XTextView? = view.findViewById(R.id.textView_Bill_Date)

        var imageViewRemoveItem: XImageView? = view.findViewById(R.id.imageViewRemoveItem)

    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_hold_bill, parent, false),
            context = parent.context
        )
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull means a position past the end, or a null list, leaves the holder as it was
        // instead of throwing.
        data?.getOrNull(position)?.run {

            holder.textViewBillNo?.text = shopInvNo ?: ""

            // Amount with two decimals; an unformattable amount shows as empty
            holder.textViewBillAmount?.text = holder.context.getString(R.string.currency_code) + try {
                // Uses grouping, two fixed decimals and half-up rounding, so 1234.5 gives
                // "1,234.50" and 0.125 gives "0.13".
                DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(shopInvAmt)
            } catch (e: Exception) {
                ""
            }
            holder.textViewBillDate?.text = shopInvDate ?: ""

            // The listener is replaced on each bind, so a recycled row reports the bill it now
            // shows; a null callback makes the tap do nothing.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, this@run)
                }
            })

            holder.imageViewRemoveItem?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemRemoveListener?.onItemRemove(v, this@run)
                }
            })

        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // Counts every placeholder, not only the last row; any non-zero count means a load is
        // pending.
        return data?.count { it.isLoading } != 0
    }

    override fun getLastIndexItems(): Int {
        // Gives the last valid index: 2 for three items and -1 for an empty list, while a null
        // list gives 0.
        return data?.lastIndex ?: 0
    }

    override fun addItemLoading() {
        data?.add(QueryBillModel.Response.QueryBillResponse().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Collects the flagged placeholders first, then removes them all from the list; any
            // exception is reported as false rather than thrown.
            data?.filter { it.isLoading }?.let { data?.removeAll(it) }
            true
        } catch (e: Exception) {
            false
        }
    }

    internal interface OnItemClickListener {
        fun onItemClick(view: View, data: QueryBillModel.Response.QueryBillResponse)
    }

    /**
     * Wraps the lambda in the internal interface; only one callback is kept, so a later call
     * replaces the earlier one.
     */
    fun setOnItemClickListener(callback: (view: View, data: QueryBillModel.Response.QueryBillResponse) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: QueryBillModel.Response.QueryBillResponse) {
                callback(view, data)
            }
        }
    }

    internal interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: QueryBillModel.Response.QueryBillResponse)
    }

    /**
     * Works the same way for removal: one callback, replaced by each call, fired by the remove
     * icon rather than the row.
     */
    fun setOnItemRemoveListener(callback: (view: View, data: QueryBillModel.Response.QueryBillResponse) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: QueryBillModel.Response.QueryBillResponse) {
                callback(view, data)
            }
        }
    }

}
