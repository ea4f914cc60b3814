/*
 * Binds package detail rows, each showing product name, barcode, compared quantity against set
 * quantity, and the missing quantity. Each row's text is built from string resources plus round().
 * The missing-quantity line appears only when the set quantity exceeds the compared quantity.
 */
package brivitia.salesordersetcompare.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.widget.XTextView
import brivitia.salesordersetcompare.R
import brivitia.salesordersetcompare.SalesOrderSetComparePackageDetailsActivity

class SalesOrderSetComparePackageDetailsAdapter (
    var data: ArrayList<SalesOrderSetComparePackageDetailsActivity.SalesOrderSetComparePackageDetails>?
) : RecyclerView.Adapter<SalesOrderSetComparePackageDetailsAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textViewProductName = v.findViewById<XTextView>(R.id.textView_ProductName)
        val textViewBarcode = v.findViewById<XTextView>(R.id.textView_Barcode)
        val textViewQty = v.findViewById<XTextView>(R.id.textView_Qty)
        val textViewQtyLack = v.findViewById<XTextView>(R.id.textView_QtyLack)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    // Formats with up to two decimals (half up); an empty string when formatting fails, e.g. for null
    private fun round(number: Number?): String {
        return try {
            // Groups thousands and keeps at most two decimals, dropping trailing zeros, so
            // 1234.567 gives "1,234.57" and 3.0 gives "3"; separators follow the default locale.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(number)
        } catch (e: Exception) {
            ""
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull makes an out-of-range position bind a row built from null values instead of
        // throwing.
        val data = this.data?.getOrNull(position)
        holder.itemView.apply {
            val colon = context.getString(R.string.colon)
            val barCode = "${context.getString(R.string.barcode1)} ${data?.prodBarcode}"
            // Compared quantity comes first, then the set quantity: compared 3 and set 5 with unit
            // "PCS" read "<qty2> 3/5 PCS".
            val soQty = "${context.getString(R.string.qty2)} ${"${round(data?.soSetCompareQty)}"}/${"${round(data?.soSetQty)}"} ${data?.uomCode}"
            // Missing quantities count as zero: set 5 and compared 3.5 give 1.5, while an
            // over-count gives a negative value.
            val missingQty = (data?.soSetQty ?: 0.toDouble()) - (data?.soSetCompareQty ?: 0.toDouble())
            val textMissingQty = "${context.getString(R.string.missing_qty)} ${colon} ${"${round(missingQty)}"} ${data?.uomCode}"
            holder.textViewProductName?.text = data?.prodName
            holder.textViewBarcode?.text = barCode
            holder.textViewQty?.text = soQty
            holder.textViewQtyLack?.text = textMissingQty
            // A zero or negative shortfall hides the line entirely.
            holder.textViewQtyLack?.visibility = if (missingQty > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sales_order_set_compare_package_details, parent, false)
        return ViewHolder(view)
    }
}
