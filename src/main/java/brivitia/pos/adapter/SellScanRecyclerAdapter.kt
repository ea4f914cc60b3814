/*
 * Shows a list of SellSummaryModel sale lines as item_sell_scan rows, turning barcode, unit price,
 * discount, amount, quantity and remark into display text. onCreateViewHolder inflates a row and
 * ViewHolder looks up its views once. onBindViewHolder then reads the item at the position,
 * formats its numbers through numberFormat and attaches the remove icon and the whole row to two
 * optional callbacks. The callbacks are looked up when a click happens, so a setter called after
 * binding still applies to rows already on screen.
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
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.sell.SellSummaryModel

class SellScanRecyclerAdapter(var data: ArrayList<SellSummaryModel>) :
    RecyclerView.Adapter<SellScanRecyclerAdapter.ViewHolder>() {

    /**
     * Both stay null until their setter is called; until then the safe calls in the click handlers
     * do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun getItemCount(): Int {
        return data.size;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: SellSummaryModel = data[position]

        val barcode = holder.context.getString(R.string.barcode) + " : ${item.barcode ?: ""}"

        // A null, zero or negative amount shows "-". Otherwise the currency string is prefixed, so
        // 1234.5 becomes the currency text followed by "1,234.5".
        val amount = if ((item.amount ?: 0.00) > 0) {
            holder.context.getString(R.string.currency_code) + "${numberFormat(item.amount ?: 0.0)}"
        } else "-"

        val unitPrice =
            holder.context.getString(R.string.price_unit) + " : ${if ((item.unitPrice ?: 0.00) > 0) {
                holder.context.getString(R.string.currency_code) + numberFormat(item.unitPrice ?: 0.0)
            } else "-"}"

        // A positive percentage wins over a flat discount: discountPercent 10 with discount 50
        // shows "10%". Only if the percentage is null or not above zero is the flat amount shown
        // with the currency prefix.
        val discount =
            holder.context.getString(R.string.discount) + " : ${if ((item.discountPercent ?: 0.00) > 0) {
                numberFormat(item.discountPercent ?: 0.0) + "%"
            } else if ((item.discount ?: 0.00) > 0) {
                holder.context.getString(R.string.currency_code) + numberFormat(item.discount ?: 0.0)
            } else "-"}"


        val quantity = "X " + numberFormat(item.quantity ?: 0.0)
        // itemNo may be null; DecimalFormat.format throws IllegalArgumentException for null, which
        // numberFormat catches and turns into "".
        val itemNo = numberFormat(item.itemNo)
        val remark = "* ${item.remark ?: ""}"

        // The colour depends only on the flat discount field, not on discountPercent. The themed
        // colour is used when getColorResourceTheme returns one, else getColorX gives the
        // fallback.
        holder.textView_Discount.setTextColor((if ((item.discount ?: 0.00) > 0)
            getColorResourceTheme(
                holder.context,
                R.color.color13
            )
                ?: getColorX(
                    holder.context,
                    R.color.color13
                ) else getColorResourceTheme(holder.context, R.color.color5) ?: getColorX(
            holder.context,
            R.color.color5
        )))
        holder.textViewItemNo.text = itemNo.toString()
        holder.textViewProductName.text = item.productName ?: ""
        holder.textView_Barcode.text = barcode
        holder.textView_Unit_Price.text = unitPrice
        holder.textView_Discount.text = discount
        holder.textView_Amount.text = amount
        holder.textView_Quantity.text = quantity

        // An empty or null remark hides the view, although its text is still set to "* ".
        holder.textViewRemark.visibility =
            if (item.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.textViewRemark.text = remark

        //Listeners
        holder.imageViewRemoveItem.setOnClickListener(object: OnSingleClickListener() {
            // Every bind installs fresh handlers, so a recycled row reports the item it was last
            // bound to.
            override fun onSingleClick(v: View) {
                onItemRemoveListener?.onItemRemove(v, item)
            }
        })
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(v, item)
            }
        })


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sell_scan, parent, false);
        return ViewHolder(view, parent.context);
    }

    /**
     * Wraps the lambda in an OnItemClickListener and replaces any earlier one.
     */
    fun setOnItemClickListener(callback: (View, SellSummaryModel) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: SellSummaryModel) {
                callback(view, data)
            }
        }
    }

    fun setOnItemRemoveListener(callback: (View, SellSummaryModel) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: SellSummaryModel) {
                callback(view, data)
            }
        }
    }

    // Formats with grouping and up to two decimals; yields "" when formatting fails
    private fun numberFormat(number: Number?): String {
        return try {
            // "#,###.##" groups thousands and keeps at most two decimals, dropping trailing zeros.
            // With HALF_UP, 1234.567 becomes "1,234.57" and 2.0 becomes "2".
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(number)
        } catch (e: Exception) {
            ""
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: SellSummaryModel)
    }

    interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: SellSummaryModel)
    }

    /**
     * Keeps the parent's Context for the string and colour lookups done while binding.
     */
    class ViewHolder(view: View, val context: Context) :
        RecyclerView.ViewHolder(view) {
        var textViewItemNo = view.findViewById<XTextView>(R.id.textViewItemNo)
        var textViewProductName = view.findViewById<XTextView>(R.id.textViewProductName)
        var textView_Barcode = view.findViewById<XTextView>(R.id.textView_Barcode)
        var textView_Unit_Price = view.findViewById<XTextView>(R.id.textView_Unit_Price)
        var textView_Discount = view.findViewById<XTextView>(R.id.textView_Discount)
        var textView_Amount = view.findViewById<XTextView>(R.id.textView_Amount)
        var textView_Quantity = view.findViewById<XTextView>(R.id.textView_Quantity)
        var imageViewRemoveItem = view.findViewById<XImageView>(R.id.imageViewRemoveItem)
        var textViewRemark = view.findViewById<XTextView>(R.id.textView_Remark)
    }
}
