/*
 * Binds invoice-day product lines (name, quantity, amount) for a paged list built on
 * BasePagingRecyclerAdapter, which calls getCreateViewHolder and getBindViewHolder. Paging is
 * signalled through the same data list: addItemLoading appends a placeholder flagged isLoading,
 * getLastItemLoading reports whether one is present, and removeItemLoading clears them. Item
 * counts and indices therefore include any placeholder while it sits in the list.
 */
package brivitia.pos.shopinvoiceday.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.theme.getColorByNumber
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.shopinvoiceday.CmdGrp3Model

// Grouped number with up to two decimals, empty when it can't be formatted
private fun Number?.decimalFormat(): String = try {
    DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(this)
} catch (ex: Exception) {
    ""
}

class ShopInvoiceDayProdAdapter(
    var data: ArrayList<CmdGrp3Model.Response.TShopInvDayProd>?
): BasePagingRecyclerAdapter<ShopInvoiceDayProdAdapter.ViewHolder>() {

    inner class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        val textViewProductName = v.findViewById<XTextView>(R.id.textView_ProductName)
        val textViewQty = v.findViewById<XTextView>(R.id.textView_Qty)
        val textViewPrice = v.findViewById<XTextView>(R.id.textView_Price)
    }

    override fun addItemLoading() {
        data?.add(CmdGrp3Model.Response.TShopInvDayProd().apply { isLoading = true })
    }

    /**
     * A placeholder row is bound like any other item, and getOrNull skips positions outside the
     * list.
     */
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let { item ->
            holder.apply {
                textViewProductName?.text = item.prodName
                textViewQty?.text = item.shopInvDayQty.decimalFormat()
                textViewQty?.setTextColor(item.shopInvDayQty.getColorByNumber())
                // Quantity and amount each take their colour from getColorByNumber on their own
                // value, so the two can differ within one row.
                context.getString(R.string.currency_code).plus(
                    "${item.shopInvDayAmt.decimalFormat()}").apply {
                    textViewPrice?.text = this
                    textViewPrice?.setTextColor(item.shopInvDayAmt.getColorByNumber())
                }
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_shop_invoice_day_prod, parent, false
        ), parent.context
    )

    override fun getItemCount(): Int = data?.size ?: 0

    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * True when data is null or any entry is flagged loading; with two real items and one
     * placeholder the count is 1, so it returns true.
     */
    override fun getLastItemLoading(): Boolean = data?.let { items ->
        items.count { it.isLoading == true } != 0
    } ?: true

    /**
     * The position argument is not used: every flagged entry is removed, and false is returned
     * only if filtering or removal throws.
     */
    override fun removeItemLoading(position: Int) = try {
        data?.filter {
            it.isLoading == true
        }?.apply {
            data?.removeAll(this)
        }
        true
    } catch (ex: Exception) { false }
}
