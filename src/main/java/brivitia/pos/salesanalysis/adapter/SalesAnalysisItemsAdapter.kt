/*
 * Shows sales-analysis items as rows in a paged RecyclerView, each with a name, an amount, a cost
 * and a signed profit. The type field picks one layout for every row: QTY adds a quantity line and
 * uses five text views, while NON_QTY uses four. addItemLoading and removeItemLoading add and
 * strip placeholder items, marked by isLoading, in the same data list the rows are bound from. Row
 * clicks reach the callback from setOnItemClickListener only when readOnly is false.
 */
package brivitia.pos.salesanalysis.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import kotlin.math.abs

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.theme.getColorByNumber
import brivitia.common.theme.getColorByNumberV2
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.salesanalysis.SalesAnalysisModel

class SalesAnalysisItemsAdapter(
        var data: ArrayList<SalesAnalysisModel.Response.AnalysisShopInvDayResponse>?,
        var type: Type? = Type.QTY,
        var readOnly: Boolean? = false)
      : BasePagingRecyclerAdapter<SalesAnalysisItemsAdapter.BaseViewHolder>(){
    /**
     * QTY rows inflate item_sales_analysis_items_qty, which has a quantity line; NON_QTY rows
     * inflate item_sales_analysis_items, which does not.
     */
    enum class Type(val id: Int) {
        NON_QTY(0),
        QTY(1)
    }
    /**
     * Stays null until setOnItemClickListener is called, and while it is null a row click does
     * nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    abstract class BaseViewHolder (v: View) : RecyclerView.ViewHolder(v)
    /**
     * Any of these views is null if the layout lacks its id, and binding uses safe calls, so a
     * missing view is skipped rather than failing.
     */
    class ViewHolderQty (v: View, val context: Context) : BaseViewHolder(v) {
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        var textViewText2: XTextView? = v.findViewById(R.id.textView_Text2)
        var textViewText3: XTextView? = v.findViewById(R.id.textView_Text3)
        var textViewText4: XTextView? = v.findViewById(R.id.textView_Text4)
        var textViewText5: XTextView? = v.findViewById(R.id.textView_Text5)
    }
    class ViewHolderNonQty (v: View, val context: Context) : BaseViewHolder(v) {
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        var textViewText2: XTextView? = v.findViewById(R.id.textView_Text2)
        var textViewText3: XTextView? = v.findViewById(R.id.textView_Text3)
        var textViewText4: XTextView? = v.findViewById(R.id.textView_Text4)
    }

    // Formats with HALF_UP rounding; yields "" when the value can't be formatted (e.g. null)
    private fun Number?.toStringFormat(pattern: String = "##,##0.00"): String = try {
        // With the default pattern, 1234.5 becomes "1,234.50"; with the quantity pattern
        // "#,###.##", 1234.5 gives "1,234.5" and 3.0 gives "3".
        DecimalFormat(pattern).apply { roundingMode = RoundingMode.HALF_UP }.format(this)
    } catch (e: Exception) {
        ""
    }

    override fun addItemLoading() {
        // Does nothing while data is null; otherwise the placeholder goes at the end, after the
        // real items.
        data?.add(SalesAnalysisModel.Response.AnalysisShopInvDayResponse().apply { isLoading = true })
    }

    override fun getBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A null list or a position past the end leaves the holder as it was.
        data?.getOrNull(position)?.let { item ->
            when (holder) {
                is ViewHolderQty -> {
                    holder.textViewText?.text = item.name
                    holder.textViewText2?.text =
                        holder.context.getString(R.string.qty) + " : " + item.qty.toStringFormat("#,###.##")
                    holder.textViewText3?.text =
                        holder.context.getString(R.string.currency_code) + item.amt.toStringFormat()
                    holder.textViewText3?.setTextColor(getColorByNumber(item.amt))
                    holder.itemView.setOnClickListener(object : OnSingleClickListener(){
                        override fun onSingleClick(v: View) {
                            onItemClickListener?.onItemClick(holder.itemView, item)
                        }
                    })
                    holder.textViewText4?.text = holder.context.getString(R.string.cost) + ' ' +
                            holder.context.getString(R.string.currency_code) + item.costAmt.toStringFormat()
                    // The sign comes from profitAmt, with null read as 0, so a null profit shows
                    // the plus string. The number shown is the absolute value, so -12.5 shows the
                    // minus string, the currency code, then "12.50".
                    holder.textViewText5?.text =
                        (if ((item.profitAmt ?: 0.0) >= 0) holder.context.getString(R.string.plus) else holder.context.getString(R.string.minus)) +
                                holder.context.getString(R.string.currency_code) + abs(item.profitAmt ?: 0.0).toStringFormat()
                    holder.textViewText5?.setTextColor(item.profitAmt.getColorByNumberV2())
                }
                is ViewHolderNonQty -> {
                    holder.textViewText?.text = item.name
                    holder.textViewText2?.text =
                            holder.context.getString(R.string.currency_code) + item.amt.toStringFormat()
                    holder.textViewText2?.setTextColor(getColorByNumber(item.amt))
                    holder.textViewText3?.text = holder.context.getString(R.string.cost) + ' ' +
                            holder.context.getString(R.string.currency_code) + item.costAmt.toStringFormat()
                    // Builds the same signed profit text as the quantity row, placed in the fourth
                    // view because this layout has no quantity line.
                    holder.textViewText4?.text =
                            (if ((item.profitAmt ?: 0.0) >= 0) holder.context.getString(R.string.plus) else holder.context.getString(R.string.minus)) +
                                    holder.context.getString(R.string.currency_code) + abs(item.profitAmt ?: 0.0).toStringFormat()
                    holder.textViewText4?.setTextColor(item.profitAmt.getColorByNumberV2())
                }
            }
            if (readOnly == true) {
                holder.itemView.setBackgroundColor(getColor(ColorsTheme.COLOR12))
            }
            // Clicks pass through only when readOnly is exactly false, so a null readOnly blocks
            // them just as true does.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    if (readOnly == false)
                        onItemClickListener?.onItemClick(holder.itemView, item)
                }
            })
        }
    }

    /**
     * viewType is not consulted: the current type decides the layout for every holder, and a null
     * type falls back to the quantity layout.
     */
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when(type) {
            Type.QTY -> ViewHolderQty(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_sales_analysis_items_qty, parent, false), parent.context)
            Type.NON_QTY -> ViewHolderNonQty(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_sales_analysis_items, parent, false), parent.context)
            else -> ViewHolderQty(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_sales_analysis_items_qty, parent, false), parent.context)
        }
    }

    /**
     * Loading placeholders count as rows, and a null list counts as zero rows.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * An empty list gives -1, but a null list gives 0.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * Counts placeholders anywhere in the list, not only in the last position.
     */
    override fun getLastItemLoading(): Boolean =
            // false only when the list exists and holds no loading placeholder
            data?.count { it.isLoading } != 0

    /**
     * The position argument is not used, and every item with isLoading is removed. filter builds a
     * separate list, so removeAll does not walk the list it is changing. A null data list still
     * returns true, so false comes only from a thrown exception.
     */
    override fun removeItemLoading(position: Int): Boolean = try {
        data?.filter { it.isLoading }?.toList()?.let { data?.removeAll(it) }
        true
    } catch (error: Exception){
        false
    }

    /**
     * Wraps the lambda in an OnItemClickListener and replaces any earlier listener; the callback's
     * return value is discarded.
     */
    fun setOnItemClickListener(callback: (view: View, data: SalesAnalysisModel.Response.AnalysisShopInvDayResponse?) -> Unit?) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: SalesAnalysisModel.Response.AnalysisShopInvDayResponse?) {
                callback.invoke(view, data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: SalesAnalysisModel.Response.AnalysisShopInvDayResponse?)
    }
}
