/*
 * Lists TripSummaryInCompleteModel rows, each with the item name, the received quantity over the
 * planned one and the shortfall between them, all followed by the unit name. onCreateViewHolder
 * inflates item_trip_ship_summary_in_complete into a ViewHolder, and onBindViewHolder formats the
 * three numbers with one shared pattern.
 */
package brivitia.trip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.widget.XTextView
import brivitia.trip.R
import brivitia.trip.model.TripSummaryInCompleteModel

class TripSummaryInCompleteAdapter (
    var data: ArrayList<TripSummaryInCompleteModel>?
) : RecyclerView.Adapter<TripSummaryInCompleteAdapter.ViewHolder>() {

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewProductName: XTextView?
        val textViewShortQty: XTextView?
        val textViewQty: XTextView?

        init {
            textViewProductName = v.findViewById(R.id.textView_ProductName)
            textViewShortQty = v.findViewById(R.id.textView_Short_Qty)
            textViewQty = v.findViewById(R.id.textView_Qty)
        }
    }

    override fun getItemCount(): Int {
        return if (data != null) data!!.size else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // An index past the end binds nothing.
        data?.getOrNull(i)?.let { d ->
            // Missing quantity, with absent quantities counted as zero
            val missingQty = (d.planQty ?: 0.0).minus(d.qty ?: 0.0)
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            val fmtQty = try {
                // A null qty throws here and prints empty, though missingQty counted it as zero,
                // so a plan of 10 shows a blank received amount and a shortfall of 10.
                df.format(d.qty)
            } catch (e: Exception) {
                ""
            }
            val fmtPlanQty = try {
                df.format(d.planQty)
            } catch (e: Exception) {
                ""
            }
            val fmtMissingQty = try {
                df.format(missingQty)
            } catch (e: Exception) {
                ""
            }
            // Joined as the qty label, " : ", received "/" planned, then the unit, so 7.5 of 10
            // reads "7.5/10" before uomName.
            val qtyText = "${holder.context.getString(R.string.qty)} :" +
                    " $fmtQty" +
                    "/$fmtPlanQty ${d.uomName}"
            val missingQtyText = "${holder.context.getString(R.string.missing_qty)} :" +
                    " $fmtMissingQty ${d.uomName}"

            holder.textViewProductName?.text = d.itemName
            holder.textViewQty?.text = qtyText
            holder.textViewShortQty?.text = missingQtyText
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater
            .from(viewGroup.context)
            .inflate(R.layout.item_trip_ship_summary_in_complete, viewGroup, false)
        return ViewHolder(itemView, viewGroup.context)
    }
}
