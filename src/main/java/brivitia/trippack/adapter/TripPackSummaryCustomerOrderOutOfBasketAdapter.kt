/*
 * Shows order lines that are outside any basket, comparing each product's planned trip quantity
 * with its on-hand quantity. The rows are display only, with no click or delete handling. The list
 * and its elements may be null, and any missing value falls back to "null" text or a quantity of
 * 0.
 */
package brivitia.trippack.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

import brivitia.common.widget.XTextView
import brivitia.trippack.R
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse

/**
 * Elements are nullable, unlike in the basket adapters, so each field read goes through a safe
 * call.
 */
class TripPackSummaryCustomerOrderOutOfBasketAdapter(var item: ArrayList<VLookupOnhandAllTripPackPackTypResponse?>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        val item = this.item?.get(position)
        // A null list or a null element both give id 0, so such rows share that id.
        return item?.hashCode()?.toLong() ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                val item = item?.get(position)

                // A null element shows "null (null)" here.
                holder.tvName?.text = "${item?.prodName} (${item?.uomCode})"
                holder.tvBarcode?.text = "${holder.context.getString(R.string.barcode1)} ${item?.prodBarcode}"
                if (holder.tvAmount != null) {
                    // Quantities are shown with up to two decimals
                    val planQty = try {
                        val format = DecimalFormat("#,###.##")
                        format.roundingMode = RoundingMode.HALF_UP
                        // Rounded HALF_UP. A null value shows "0", and a formatting failure
                        // leaves this part blank.
                        format.format(item?.tripPlanQty ?: 0.0)
                    } catch (e: Exception) {
                        ""
                    }
                    // The on-hand quantity is formatted in its own try, so a failure blanks only
                    // its half of the text. Like the planned quantity, it uses HALF_UP and at most
                    // two decimals.
                    val onhandQty = try {
                        val format = DecimalFormat("#,###.##")
                        format.roundingMode = RoundingMode.HALF_UP
                        format.format(item?.onhandQty ?: 0.0)
                    } catch (e: Exception) {
                        ""
                    }
                    // Planned quantity comes before on-hand quantity. For example, plan 12.9 and
                    // on hand 1500 render as "12.9/1,500" followed by the unit code.
                    holder.tvAmount?.text =
                        "${
                            holder.context.getString(
                                R.string.qty
                            )} : $planQty/$onhandQty ${item?.uomCode}"
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trip_pack_summary_customer_order_out_of_basket, parent, false),
            parent.context
        )
    }

    /**
     * Holds the parent context for resource strings. Fields stay null when the layout lacks a
     * matching id.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var tvName: XTextView? = null
        var tvBarcode: XTextView? = null
        var tvAmount: XTextView? = null

        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvBarcode = itemView.findViewById(R.id.tvBarcode)
            tvAmount = itemView.findViewById(R.id.tvAmount)
        }
    }
}
