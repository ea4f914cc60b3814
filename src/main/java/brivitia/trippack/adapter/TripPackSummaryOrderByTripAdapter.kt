/*
 * Shows one row per product of a trip from the on-hand lookup, with the product name and unit, the
 * barcode, and planned/on-hand quantities in that unit. The structure mirrors the by-pack adapter:
 * a single layout, binding from the row at each position, and delete visibility taken from
 * TripPackModel.newInstance() on every bind. Only the delete frame reports back to the listener,
 * since this adapter sets no row-click handler.
 */
package brivitia.trippack.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.trippack.R
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

class TripPackSummaryOrderByTripAdapter(
    var item: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?>?,
    var onItemClickListener: OnItemClickListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The callback receives the row view and the row at the bound position, which may be null.
     */
    interface OnItemClickListener {
        fun onItemRemove(view: View, data: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse?)
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // The id is the row's hashCode as a Long, and a null row or a null list entry gives 0.
        return item?.get(position)?.hashCode()?.toLong() ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val data: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackByTripResponse? = item?.get(position)
            // String templates print a null field as the text null, for example "null (null)" when
            // the row is missing.
            holder.tvName?.text = "${data?.prodName} (${data?.uomCode})"
            holder.tvBarcode?.text = "${holder.context.getString(R.string.barcode1)} ${data?.prodBarcode}"
            holder.tvAmount?.let {
                val tripPlanQty = data?.tripPlanQty ?: 0.0
                // Missing quantities format as 0. For example, 1234.567 planned shows 1,234.57,
                // rounded half-up.
                val onhandQty = data?.onhandQty ?: 0.0
                val tripPlanQtyText = try {
                    val newFormat = DecimalFormat("#,###.##")
                    newFormat.roundingMode = RoundingMode.HALF_UP
                    // Quantities show up to two decimals, rounded half-up.
                    // Any exception leaves the text empty.
                    newFormat.format(tripPlanQty)
                } catch (e: Exception) {
                    ""
                }
                val onhandQtyText = try {
                    val newFormat = DecimalFormat("#,###.##")
                    newFormat.roundingMode = RoundingMode.HALF_UP
                    newFormat.format(onhandQty)
                } catch (e: Exception) {
                    ""
                }
                // The unit is the row's uomCode rather than a fixed string resource, so a null
                // code shows as null.
                it.text = "${holder.context.getString(R.string.qty)} $tripPlanQtyText/$onhandQtyText ${data?.uomCode}"
            }

            // Highlight when the planned quantity is below the on-hand quantity
            val tripPlanQty = data?.tripPlanQty ?: 0.0
            val onhandQty = data?.onhandQty ?: 0.0
            when {
                // Only strictly lower planned quantities get color13; 8 against 8 gets color15.
                tripPlanQty < onhandQty -> { holder.tvAmount?.setTextColor(ContextCompat.getColor(holder.context, R.color.color13)) }
                else -> { holder.tvAmount?.setTextColor(ContextCompat.getColor(holder.context, R.color.color15)) }
            }

            // Delete is hidden when cfmType equals the confirm or cancel code. Visibility is set
            // in both branches so recycled rows stay correct.
            if (TripPackModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no) || TripPackModel.newInstance().cfmType.equals(Status.Type.CANCEL.no)) {
                holder.flDelete?.visibility = View.GONE
            } else {
                holder.flDelete?.visibility = View.VISIBLE
            }

            holder.flDelete?.setOnClickListener {
                // The row is looked up at click time using the position captured at bind.
                onItemClickListener.onItemRemove(holder.itemView, item?.get(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_trip_pack_summary_order_by_trip, parent, false
        )

        return ViewHolder(view, parent.context)
    }

    /**
     * The fields are nullable lookups, and any id absent from the layout stays null and is skipped
     * during binding.
     */
    class ViewHolder( itemView: View, val context: Context):  RecyclerView.ViewHolder(itemView) {
        var tvName: XTextView? = this.itemView?.findViewById(R.id.tvName)
        var tvBarcode: XTextView? = this.itemView?.findViewById(R.id.tvBarcode)
        var tvAmount: XTextView? = this.itemView?.findViewById(R.id.tvAmount)
        var flDelete: FrameLayout? = this.itemView?.findViewById(R.id.flDelete)
    }
}
