/*
 * RecyclerView adapter that renders one row per product group, comparing the compared quantity
 * against the set quantity and adding a shortfall line when the compared amount is lower. Row and
 * remove clicks are forwarded to listeners registered through lambda setters, which wrap the
 * lambdas in the nested interfaces. The public data and readOnly properties are read on each bind,
 * so reassigning them shows up only once rows are rebound; the adapter never notifies itself.
 */
package brivitia.salesordersetcompare.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.salesordersetcompare.R
import brivitia.salesordersetcompare.model.SalesOrderSetCompareProdGroupModel

class SalesOrderSetCompareSummaryAdapter(
    var data: ArrayList<SalesOrderSetCompareProdGroupModel>? = null,
    var readOnly: Boolean? = false
) :
    RecyclerView.Adapter<SalesOrderSetCompareSummaryAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    private var onItemRemoveClickListener: OnItemRemoveClickListener? = null

    fun setOnItemClickListener(callback: (SalesOrderSetCompareProdGroupModel?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(item: SalesOrderSetCompareProdGroupModel?) {
                callback.invoke(item)
            }
        }
    }

    fun setOnItemRemoveClickListener(callback: (SalesOrderSetCompareProdGroupModel?) -> Unit) {
        this.onItemRemoveClickListener = object : OnItemRemoveClickListener {
            override fun onItemRemoveClick(data: SalesOrderSetCompareProdGroupModel?) {
                callback.invoke(data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sales_order_set_compare_summary, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull yields null for a position outside the list, and every later step tolerates a
        // null item through safe calls and defaults.
        val item = data?.getOrNull(position)

        val ctx = holder.itemView.context

        holder.textViewPackTypBarcode?.text = item?.packTypBarcode

        val prodItemsCount = ctx.getString(R.string.product_qty)
            .plus(" ")
            .plus(ctx.getString(R.string.colon))
            .plus(" ")
            .plus(item?.prodItemsCount.commaWithDoubleMaxTwoDecimal())
            .plus(" ")
            .plus(ctx.getString(R.string.items))
        holder.textViewProdItemsCount?.text = prodItemsCount

        val qtyText =
            ctx.getString(R.string.qty2).plus(" ").plus(item?.totalSoSetCompareQty.commaWithDoubleMaxTwoDecimal())
                .plus(ctx.getString(R.string.slash))
                .plus(item?.totalSoSetQty.commaWithDoubleMaxTwoDecimal())
                .plus(" ").plus(item?.uomIdXShow)
        holder.textViewQty?.text = qtyText

        val qtyTextSoSet = item?.totalSoSetQty ?: 0.0
        val qtyTextSoSetCompare = item?.totalSoSetCompareQty ?: 0.0

        // Example: set 10, compared 7.5 gives 2.5, which is shown as missing; if compared exceeds
        // set the result is negative and the line stays hidden.
        val qtyToCompare = qtyTextSoSet - qtyTextSoSetCompare

        if (qtyToCompare > 0) {
            val qtyTextLack =
                ctx.getString(R.string.missing_qty).plus(" ").plus(qtyToCompare.commaWithDoubleMaxTwoDecimal())
                    .plus(" ")
                    .plus(item?.uomIdXShow)

            holder.textViewQtyLack?.text = qtyTextLack

        }

        // Visibility is set on every bind, even when the text above was skipped, so a recycled
        // holder cannot keep showing a previous row's shortfall.
        holder.textViewQtyLack?.visibility = if (qtyToCompare > 0) View.VISIBLE else View.GONE

        // A null readOnly counts as not read-only, so the remove icon stays visible.
        holder.imageViewRemove?.visibility = if (readOnly == true) View.GONE else View.VISIBLE

        // The listener field is read when the click happens, so a listener set after binding still
        // receives clicks; the item is the one captured at bind time.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(item)
        }

        holder.imageViewRemove?.setOnClickListener {
            onItemRemoveClickListener?.onItemRemoveClick(item)
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    // Formats with thousands separators and up to two decimals; empty text when formatting fails (e.g. null)
    private fun Number?.commaWithDoubleMaxTwoDecimal(): String {
        // Example: 1234.567 becomes "1,234.57" with HALF_UP rounding, and 5.0 becomes "5" because
        // optional digits drop trailing zeros. A null receiver makes format throw, which the catch
        // turns into "".
        return try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: SalesOrderSetCompareProdGroupModel?)
    }

    interface OnItemRemoveClickListener {
        fun onItemRemoveClick(data: SalesOrderSetCompareProdGroupModel?)
    }

    /**
     * Views are looked up once per holder; any id missing from the layout leaves its field null,
     * and binding then skips it through safe calls.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textViewProdItemsCount: XTextView? = v.findViewById<XTextView>(R.id.textView_ProdItemsCount)
        val textViewPackTypBarcode: XTextView? = v.findViewById<XTextView>(R.id.textView_PackTypBarcode)
        val textViewQty: XTextView? = v.findViewById<XTextView>(R.id.textView_Qty)
        val textViewQtyLack: XTextView? = v.findViewById<XTextView>(R.id.textView_QtyLack)
        val imageViewRemove: XImageView? = v.findViewById<XImageView>(R.id.imageView_Remove)
    }
}
