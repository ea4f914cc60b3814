/*
 * Binds a list of TripPlanCheckerResponse items to cards that show the customer barcode and the SO
 * quantity with grouping separators. A tap on the card or on the quantity hands the item at that
 * row to the OnItemClickListener passed to the constructor. A null list shows zero rows.
 */
package brivitia.tripplanchecker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.widget.XTextView
import brivitia.tripplanchecker.R
import brivitia.tripplancheckerapi.dao.X490101TripPlanCheckerDao.Response.TripPlanCheckerResponse

class TripPlanCheckerDetailsAdapter(
    var item: ArrayList<TripPlanCheckerResponse>?,
    var onItemClickListener: OnItemClickListener
): RecyclerView.Adapter<TripPlanCheckerDetailsAdapter.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, data: TripPlanCheckerResponse?)
    }

    override fun getItemCount() = item?.size ?: 0

    /**
     * Ids come from the element's hashCode, so equal responses share an id, and a null element
     * gives 0.
     */
    override fun getItemId(position: Int) = item?.get(position)?.hashCode()?.toLong() ?: 0L

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvBarcode.text = item?.get(position)?.tripPlanCusBarcode ?: "-"
        // A missing quantity falls back to 0.0, which the pattern below formats as "0".
        val soQty: Number = item?.get(position)?.soQty ?: 0.0
        // Formatted with grouping and up to two decimals; empty on failure
        val soQtyText = try {
            val format = DecimalFormat("#,###.##")
            format.roundingMode = RoundingMode.HALF_UP
            // For example, 1234.5 becomes "1,234.5" and 12.0 becomes "12", because the "#" digits
            // drop trailing zeros.
            format.format(soQty)
        } catch (e: Exception) {
            ""
        }
        holder.tvSoQty.text = "$soQtyText"

        holder.cardViewItem.setOnClickListener {
            // The position is the one captured at bind time, and the element is looked up only
            // when the click happens.
            onItemClickListener.onItemClick(holder.itemView, item?.get(position))
        }

        holder.tvSoQty.setOnClickListener {
            onItemClickListener.onItemClick(holder.itemView, item?.get(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_trip_plan_checker_details, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Looks up the barcode, quantity and card views from item_trip_plan_checker_details once per
     * holder, so binding does not search the view tree again.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var tvBarcode: XTextView = view.findViewById(R.id.tvBarcode)
        var tvSoQty: XTextView = view.findViewById(R.id.tvSoQty)
        var cardViewItem: MaterialCardView = view.findViewById(R.id.cardViewItem)
    }
}
