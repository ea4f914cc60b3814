/*
 * Shows product lookup results in a list and forwards row clicks to a caller-supplied callback.
 * Each row shows the formatted and coloured stock quantity, the product name and its unit, and a
 * tick when the same product and unit pair is already in dataSelected. Paging uses a placeholder
 * row: addItemLoading appends a Response flagged isLoading, getLastItemLoading reports whether one
 * exists, and removeItemLoading strips every such row.
 */
package brivitia.stockcount.lookup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.theme.getColorByNumber
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.stockcount.R
import brivitia.stockcountapi.StockCountModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel

class ProdLookupAdapter(var data: ArrayList<LookupTChkStkProdProdIdModel.Response>?
                        , var dataSelected: ArrayList<StockCountModel.ProdItems>?
): BasePagingRecyclerAdapter<ProdLookupAdapter.ViewHolder>() {
    /**
     * Callback for when an item has been selected.
     */
    interface OnItemClickListener {
        /**
         * Called when an item has been selected.
         */
        fun onItemClick(view: View, data: LookupTChkStkProdProdIdModel.Response)
    }

    /**
     * Sets a callback to be invoked when an item in this list has
     * been clicked.
     */
    fun setOnItemClickListener(callback: (View, LookupTChkStkProdProdIdModel.Response) -> Unit) {
        // Wraps the lambda in an OnItemClickListener and replaces any earlier callback; rows
        // already bound see the new one because they read the field when clicked.
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: LookupTChkStkProdProdIdModel.Response) {
                callback(view, data)
            }
        }
    }

    /**
     * Stays null until setOnItemClickListener is called, and clicks do nothing until then.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun getLastIndexItems(): Int {
        // A null list gives 0, and an empty list gives -1.
        return data?.lastIndex ?: 0
    }

    override fun addItemLoading() {
        data?.add(LookupTChkStkProdProdIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun getLastItemLoading(): Boolean {
        // True when at least one placeholder row is present anywhere in the list, not only at the
        // end.
        return data?.count { it.isLoading } != 0
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes all loading rows whatever the position; filter first builds a separate list,
            // so removeAll does not walk the list it is changing.
            data?.filter { it.isLoading }?.let { data?.removeAll(it) }

            true
        } catch (e: Exception) {

            false
        }
    }


    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list is skipped, and the holder keeps its earlier content.
        data?.getOrNull(position)?.let { item->
            holder.apply {
                textViewQtyBalance?.let {
                    // Falls back to an empty text when the quantity cannot be formatted
                    val qtyBalance = try {
                        // Grouping with at most two decimals and no forced zeros: 1234.5 gives
                        // "1,234.5" and 3 gives "3".
                        DecimalFormat("#,###.##").apply {
                            roundingMode = RoundingMode.HALF_UP
                        }.format(item.stkQty)
                    } catch (e: Exception) {
                        ""
                    }
                    it.text = "$qtyBalance"
                }

                textViewQtyBalance?.setTextColor(item.stkQty.getColorByNumber())

                textViewProductName?.text = item.prodName

                val unitCodeString = context.getString(R.string.unit) +
                        " " + context.getString(R.string.colon) +
                        " " + item.uomCode

                textViewUnit?.text = unitCodeString

                // Cleared and hidden on every bind, so the assort line never shows in this list.
                textViewAssort?.text = ""
                textViewAssort?.visibility = View.GONE

                // Ticked only when dataSelected has an entry matching both prodId and uomId, so
                // the same product in another unit stays unticked; a null dataSelected counts as
                // no match.
                imageViewChecked?.visibility = if (dataSelected?.count { it.prodId == item.prodId && it.uomId == item.uomId } ?: 0 > 0) View.VISIBLE else View.GONE

                // A new listener is set on each bind so that a recycled view reports the item it
                // now shows.
                itemView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(itemView, item)
                    }
                })
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent's context is kept in the holder so that binding can read string resources.
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_stock_count_prod_lookup, parent, false), parent.context)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Looks views up once per inflated row; each one is nullable, so binding skips any view the
     * layout lacks.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewQtyBalance: XTextView? = v.findViewById(R.id.textView_QtyBalance)
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewUnit: XTextView? = v.findViewById(R.id.textView_Unit)
        val textViewAssort: XTextView? = v.findViewById(R.id.textView_Assort)
        val imageViewChecked: XImageView? = v.findViewById(R.id.imageView_Checked)
    }
}
