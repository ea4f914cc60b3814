/*
 * RecyclerView adapter that shows one row per trip plan compare product: its name, barcode,
 * compared quantity over on-hand quantity with unit, and an optional remark. Callers assign data
 * and readOnly, then register lambdas through the two setters. onBindViewHolder reads the item at
 * each position and wires clicks to those listeners. In read-only mode the remove icon is hidden
 * and row taps do nothing.
 */
package brivitia.tripplancompare.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.tripplancompare.R
import brivitia.tripplancompareapi.CmdGrp3Model

/**
 * A null data list gives zero rows. A null readOnly counts as neither true nor false, so the
 * remove icon stays visible but row taps are ignored.
 */
class TripPlanCompareSummaryAdapter(
    var data: ArrayList<CmdGrp3Model.Response.TTripPlanCompareProd>? = null,
    var readOnly: Boolean? = false
) : RecyclerView.Adapter<TripPlanCompareSummaryAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: CmdGrp3Model.Response.TTripPlanCompareProd?)
    }

    interface OnItemRemoveClickListener {
        fun onItemRemoveClick(data: CmdGrp3Model.Response.TTripPlanCompareProd?)
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveClickListener: OnItemRemoveClickListener? = null

    /**
     * Each call replaces the previous listener. Rows already bound read the field at tap time, so
     * they use the newest callback.
     */
    fun setOnItemClickListener(callback: (item: CmdGrp3Model.Response.TTripPlanCompareProd?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(item: CmdGrp3Model.Response.TTripPlanCompareProd?) {
                callback(item)
            }
        }
    }

    fun setOnItemRemoveClickListener(callback: (data: CmdGrp3Model.Response.TTripPlanCompareProd?) -> Unit) {
        onItemRemoveClickListener = object : OnItemRemoveClickListener {
            override fun onItemRemoveClick(data: CmdGrp3Model.Response.TTripPlanCompareProd?) {
                callback(data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_trip_plan_compare_summary,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    // Formats with grouping and up to two decimals; a value that cannot be formatted (e.g. null) yields ""
    private fun formatQty(value: Number?): String {
        return try {
            // For example, 1234.567 becomes "1,234.57" and 3.0 becomes "3", with no trailing
            // zeros.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(value)
        } catch (e: Exception) {
            ""
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data?.getOrNull(position)

        // A null item or barcode is inserted by the string template as the literal text null.
        val barcode = "${holder.itemView.context.getString(R.string.barcode1)} ${item?.prodBarcode}"

        // A missing compared quantity shows as "", while a missing on-hand quantity falls back to
        // 0 and shows as "0".
        val qty = formatQty(item?.tripPlanCompareQty)

        val onHandQty = formatQty(item?.onHandQty ?: 0.0)

        // For example, qty 5, on-hand 12.5 and unit PCS give the qty2 label followed by "5/12.5
        // PCS".
        val uomIdX = "${holder.itemView.context.getString(R.string.qty2)} ${qty}/$onHandQty ${item?.uomIdXShow}"

        holder.textViewProductName?.text = item?.prodName
        holder.textViewBarcode?.text = barcode
        holder.textViewQty?.text = uomIdX

        // Missing values compare as 0. For example, 5 vs 12.5 picks color15 and 15 vs 12.5 picks
        // color13. If the theme lookup returns null, the color falls back to 0.
        holder.textViewQty?.setTextColor(
            if ((item?.tripPlanCompareQty ?: 0.0) <= (item?.onHandQty ?: 0.0)) {
                getColorResourceTheme(
                    holder.itemView.context,
                    R.color.color15
                )
            } else {
                getColorResourceTheme(
                    holder.itemView.context,
                    R.color.color13
                )
            } ?: 0
        )

        holder.textViewRemark?.text = item?.remark
        holder.textViewRemark?.visibility = if (item?.remark.isNullOrEmpty()) View.GONE else View.VISIBLE

        holder.imageViewRemove?.visibility = if (readOnly == true) View.GONE else View.VISIBLE

        holder.itemView.setOnClickListener {
            if (readOnly == false)
                onItemClickListener?.onItemClick(item)
        }

        // This listener is not gated by readOnly; only hiding the icon stops removals in read-only
        // mode.
        holder.imageViewRemove?.setOnClickListener {
            onItemRemoveClickListener?.onItemRemoveClick(item)
        }
    }

    /**
     * Looks each view up once per holder. Lookups are nullable, so every use goes through ?. and
     * skips views the layout lacks.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textViewProductName = v.findViewById<XTextView?>(R.id.textView_ProductName)
        val textViewBarcode = v.findViewById<XTextView?>(R.id.textView_Barcode)
        val textViewQty = v.findViewById<XTextView?>(R.id.textView_Qty)
        val textViewRemark = v.findViewById<XTextView?>(R.id.textView_Remark)
        val imageViewRemove = v.findViewById<XImageView?>(R.id.imageView_Remove)
    }
}
