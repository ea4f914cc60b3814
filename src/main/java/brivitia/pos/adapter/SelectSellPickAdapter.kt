/*
 * Shows the sell-basket entries as a RecyclerView list, one row per BasketSellTable.ENTRIES, with
 * price, discount, net amount, remark and quantity, plus a delete area. onCreateViewHolder
 * inflates item_select_sell_pick, and the ViewHolder looks up its views once. onBindViewHolder
 * formats the entry's numbers into localized strings and attaches fresh click handlers that
 * capture that entry. Callers register plain lambdas through the two setters, which wrap them in
 * private interfaces. Rows read the stored listener only at click time, so a listener set after
 * binding still takes effect.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.sqllite.BasketSellTable

class SelectSellPickAdapter(var data: ArrayList<BasketSellTable.ENTRIES>) :
    RecyclerView.Adapter<SelectSellPickAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: BasketSellTable.ENTRIES = data[position]

        holder.textViewProductName?.text = item.prod_Name

        // amounts are shown with two decimals, falling back to an empty string if formatting fails
        val salePrice = try {
            // "##,##0.00" with HALF_UP always gives two decimals and grouping, e.g. 1234.5 becomes
            // "1,234.50"; a formatting exception leaves only the label and currency code.
            val df = DecimalFormat("##,##0.00")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(item.sale_Price)
        } catch (e: Exception) {
            ""
        }
        val strSalePrice =
            holder.context.getString(R.string.price1) + " " + holder.context.getString(R.string.currency_code) +
                    salePrice + ""
        holder.textViewSalePrice?.text = strSalePrice

        // A positive disc_Pct wins and is shown as a percentage; otherwise the fixed disc_Amt is
        // shown in currency.
        val strDiscount = if (item.disc_Pct > 0) {
            val discPct = try {
                // "#,###.##" drops trailing zeros, so 3.0 becomes "3" and 1234.567 becomes
                // "1,234.57".
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(item.disc_Pct)
            } catch (e: Exception) {
                ""
            }
            holder.context.getString(R.string.discount) + " : " +
                    discPct + ""+ "%"
        } else {
            val discAmt = try {
                val df = DecimalFormat("##,##0.00")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(item.disc_Amt)
            } catch (e: Exception) {
                ""
            }
            holder.context.getString(R.string.discount) + " : " + holder.context.getString(R.string.currency_code) +
                    discAmt + ""
        }
        holder.textViewDiscount?.text = strDiscount
        // Visibility depends on disc_Amt alone, so a percentage discount shows only when disc_Amt
        // is also above zero.
        holder.textViewDiscount?.visibility = if(item.disc_Amt > 0) VISIBLE else GONE
        // The amount block is hidden on every row, whatever the entry holds.
        holder.layoutAmount?.visibility = GONE

        val strSumAmountPrefix = holder.context.getString(R.string.net_amount) + " :"
        holder.textViewSumAmountPrefix?.text = strSumAmountPrefix


        // shop_Inv_Amt is appended in its default string form, without the DecimalFormat used for
        // the other amounts.
        holder.textViewSumAmount?.text = holder.context.getString(R.string.currency_code) + item.shop_Inv_Amt
        holder.textViewRemark?.text = ("* " + (item.remark ?: ""))
        // The "* " text is always set, but the row is hidden when remark is null or empty.
        holder.textViewRemark?.visibility =
            if (item.remark == null || item.remark?.isEmpty() == true) GONE else VISIBLE
        val quantity = try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            // Quantity uses the same trailing-zero-free pattern, so a quantity of 2.0 reads "2".
            df.format(item.shop_Inv_Qty)
        } catch (e: Exception) {
            ""
        }
        holder.textViewQuantity?.text =
            (holder.context.getString(R.string.x) + " " + quantity)

        // Listeners are replaced on every bind, so a recycled row always reports the entry it
        // currently shows.
        holder.layoutDelete?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemRemoveListener?.let {
                    it.onItemRemove(v, item)
                }
            }
        })

        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.let {
                    it.onItemClick(v, item)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectSellPickAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_select_sell_pick, parent, false), parent.context
        )
    }

    /**
     * Keeps the parent's Context so onBindViewHolder can resolve string resources. Each view field
     * stays null if the layout lacks that id, and the safe calls then skip it.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var textViewProductName: XTextView? = null
        var textViewSalePrice: XTextView? = null
        var textViewDiscount: XTextView? = null
        var textViewSumAmountPrefix: XTextView? = null
        var textViewSumAmount: XTextView? = null
        var textViewRemark: XTextView? = null
        var textViewQuantity: XTextView? = null
        var layoutDelete: ConstraintLayout? = null
        var layoutAmount: ConstraintLayout? = null

        init {
            textViewProductName = view.findViewById(R.id.textViewProductName)
            textViewSalePrice = view.findViewById(R.id.textView_Sale_Price)
            textViewDiscount = view.findViewById(R.id.textView_Discount)
            textViewSumAmountPrefix = view.findViewById(R.id.textView_Sum_Amount_Prefix)
            textViewSumAmount = view.findViewById(R.id.textView_Sum_Amount)
            textViewRemark = view.findViewById(R.id.textView_Remark)
            textViewQuantity = view.findViewById(R.id.textView_Quantity)
            layoutDelete = view.findViewById(R.id.layout_Delete)
            layoutAmount = view.findViewById(R.id.layout_Amount)
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: BasketSellTable.ENTRIES)
    }

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: BasketSellTable.ENTRIES)
    }


    // setup callback
    fun setOnItemClickListener(callback: (View, BasketSellTable.ENTRIES) -> Unit) {
        // Replaces any earlier click callback; only one is held at a time.
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: BasketSellTable.ENTRIES) {
                callback(view, data)
            }
        }
    }

    fun setOnItemRemoveListener(callback: (View, BasketSellTable.ENTRIES) -> Unit) {
        // Replaces any earlier remove callback. The adapter does not change data itself, so the
        // caller must update the list and notify the adapter.
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: BasketSellTable.ENTRIES) {
                callback(view, data)
            }
        }
    }
}
