/*
 * Renders a list of sale line items as RecyclerView rows and reports row taps and remove-icon taps
 * to callbacks the caller registers. onCreateViewHolder inflates each row and caches its views in
 * a ViewHolder, and onBindViewHolder turns one SellSummaryModel into display strings with
 * localized labels and a currency code. Numbers go through the private format extension, so a
 * formatting failure blanks the text instead of throwing. The two listener fields are read only
 * when a click happens, so callbacks may be registered before or after rows are bound.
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

// Formats the number with HALF_UP rounding; yields an empty string if formatting fails.
private fun Number.format(pattern: String): String = try {
    // Example: 1234.5 gives "1,234.5" with "#,###.##" and "1,234.50" with "##,##0.00".
    val df = DecimalFormat(pattern)
    df.roundingMode = RoundingMode.HALF_UP
    df.format(this)
} catch (e: Exception) {
    ""
}

/**
 * The adapter does not notify itself when data is reassigned or mutated, so the caller must call
 * the notify methods after any change.
 */
class SellSummaryRecyclerAdapter(var data: ArrayList<SellSummaryModel>) :
    RecyclerView.Adapter<SellSummaryRecyclerAdapter.ViewHolder>() {

    /**
     * The parent's context is kept so that binding can resolve strings and theme colors without
     * going through itemView.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sell_summary, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // The item number is cast to Number before formatting, so 1000 shows as "1,000".
        val textViewItemNo: String = "" + (item.itemNo as Number).format("#,###.##")
        val textViewProductName: String = item.productName ?: ""
        val barcode = "${holder.context.getString(R.string.barcode)} : ${item.barcode ?: ""}"
        // A percent discount takes precedence over a money discount. With discountPercent 10 and
        // discount 50 the text is "label : 10%", and with only discount 50 it is the currency code
        // plus "50.00". When neither is positive it shows "-".
        val discountPercent = "${holder.context.getString(R.string.discount)} : ${
            if ((item.discountPercent?.toDouble() ?: 0.0) > 0.0) {
                "" + (item.discountPercent ?: 0.0).format("#,###.##") + '%'
            } else {
                if ((item.discount?.toDouble() ?: 0.0) > 0.0) {
                    holder.context.getString(R.string.currency_code) +
                            (item.discount ?: 0.0).format("##,##0.00")
                } else {
                    "-"
                }
            }
        }"
        // Unit price keeps up to two decimals without padding, so 12.5 shows as the currency code
        // plus "12.5", unlike the amount, which always shows two decimals.
        val unitPrice = "${holder.context.getString(R.string.price_unit)} : ${
            if ((item.unitPrice?.toDouble() ?: 0.0) > 0.0) {
                holder.context.getString(R.string.currency_code) +
                        (item.unitPrice ?: 0.0).format("#,###.##")
            } else {
                "-"
            }
        }"
        // A null, zero or negative amount shows "-" and has no label prefix, unlike the other
        // fields.
        val amount = if ((item.amount?.toDouble() ?: 0.0) > 0.0) {
            holder.context.getString(R.string.currency_code) +
                    (item.amount ?: 0.0).format("##,##0.00")
        } else {
            "-"
        }
        // A null quantity is shown as the formatted value of 0.0.
        val quantity = "${holder.context.getString(R.string.x)} " + (item.quantity ?: 0.0).format("#,###.##")
        val remark = "* ${item.remark ?: ""}"

        // Color depends only on the money discount. A row with only a percent discount gets color5
        // even though its text shows a percentage. Each color comes from the theme first and falls
        // back to getColorX when the theme lookup returns null.
        holder.textView_Discount.setTextColor(
            if ((item.discount?.toDouble() ?: 0.0) > 0.0) {
                getColorResourceTheme(holder.context, R.color.color13) ?: getColorX(
                    holder.context,
                    R.color.color13
                )
            } else {
                getColorResourceTheme(holder.context, R.color.color5) ?: getColorX(
                    holder.context,
                    R.color.color5
                )
            }
        )

        holder.textViewItemNo.text = textViewItemNo
        holder.textViewProductName.text = textViewProductName
        holder.textView_Barcode.text = barcode
        holder.textView_Unit_Price.text = unitPrice
        holder.textView_Discount.text = discountPercent
        holder.textView_Amount.text = amount
        holder.textView_Quantity.text = quantity
        // The remark is hidden when null or empty, even though its text is still set to "* ".
        holder.textViewRemark.visibility = if (item.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.textViewRemark.text = remark

        // Both click listeners are replaced on every bind, so a recycled holder reports the item
        // from its latest bind, not from an earlier position.
        holder.imageViewRemoveItem.setOnClickListener(object : OnSingleClickListener() {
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

    /**
     * Stays null until setOnItemClickListener is called, and taps do nothing while it is null.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private fun interface OnItemClickListener {
        fun onItemClick(view: View, data: SellSummaryModel)
    }

    /**
     * Wraps the lambda in the private functional interface, so callers pass a plain Kotlin lambda.
     * Calling this again replaces the previous callback.
     */
    fun setOnItemClickListener(callback: (view: View, data: SellSummaryModel) -> Unit) {
        onItemClickListener = OnItemClickListener { view, data -> callback(view, data) }
    }

    private var onItemRemoveListener: OnItemRemoveListener? = null

    private fun interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: SellSummaryModel)
    }

    /**
     * Reads the same way as setOnItemClickListener but serves the remove icon. Removing the item
     * from data and notifying the adapter is left to the callback.
     */
    fun setOnItemRemoveListener(callback: (view: View, data: SellSummaryModel) -> Unit) {
        onItemRemoveListener = OnItemRemoveListener { view, data -> callback(view, data) }
    }
}
