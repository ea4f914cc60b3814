/*
 * Shows one row per customer barcode from the on-hand lookup, with the barcode, the customer name,
 * a count of matching pack-type entries and a planned/on-hand quantity line. onCreateViewHolder
 * inflates a single layout, and onBindViewHolder fills each ViewHolder from the row at that
 * position. The pack count and the delete button's visibility come from
 * TripPackModel.newInstance(), read on every bind rather than from the row. Taps on the row or on
 * its delete frame go to the listener.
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

class TripPackSummaryOrderByPackAdapter(
    var item: ArrayList<X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?>?,
    var onItemClickListener: OnItemClickListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * onItemClick fires on a tap anywhere on the row and onItemRemove on a tap on the delete
     * frame; both receive the row view and the row, which may be null.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?)
        fun onItemRemove(view: View, data: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?)
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // The id is the row's hashCode widened to Long, and a null row gives 0, so rows with equal
        // hash codes share an id.
        return item?.get(position)?.hashCode()?.toLong() ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val data: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse? = item?.get(position)
            holder.tripPlanCusBarcode?.text = data?.tripPlanCusBarcode
            holder.tvName?.text = data?.cusName

            holder.tvPack?.let {
                // Number of pack types planned for this customer barcode
                val cmdGrp3 = TripPackModel.newInstance().cmdGrp3
                val tTripPack = cmdGrp3?.tTripPack
                val tTripPackPackTyp = tTripPack?.tTripPackPackTyp
                // A null link anywhere in the model chain gives 0. A null row barcode also matches
                // entries whose barcode is null. For example, entries with barcodes A, A and B
                // give 2 for row A.
                val count = if ((cmdGrp3 != null) && (tTripPack != null) && (tTripPackPackTyp != null)) {
                    tTripPackPackTyp.filter {
                        it?.tripPlanCusBarcode == data?.tripPlanCusBarcode
                    }.size
                } else {
                    0
                }
                it.text = "${holder.context.getString(R.string.basket)} $count ${holder.context.getString(R.string.items)}"
            }

            holder.tvAmount?.let {
                // Missing quantities become 0, so the line keeps its planned/on-hand shape; 10.5
                // planned and 12 on hand show 10.5/12. Grouping and decimal marks follow the
                // default locale.
                val tripPlanQty = data?.tripPlanQty ?: 0.0
                val onhandQty = data?.onhandQty ?: 0.0
                val tripPlanQtyText = try {
                    val newFormat = DecimalFormat("#,###.##")
                    newFormat.roundingMode = RoundingMode.HALF_UP
                    // Quantities show up to two decimals, rounded half-up: 1234.7 shows "1,234.7".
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
                it.text = "${holder.context.getString(R.string.qty)} $tripPlanQtyText/$onhandQtyText ${holder.context.getString(R.string.pcs)}"
            }

            // Both branches set visibility because a recycled holder otherwise keeps the previous
            // row's state.
            if (TripPackModel.newInstance().cfmType.equals(Status.Type.CONFIRM.no) || TripPackModel.newInstance().cfmType.equals(Status.Type.CANCEL.no)) {
                holder.flDelete?.visibility = View.GONE
            } else {
                holder.flDelete?.visibility = View.VISIBLE
            }

            // Highlight when the planned quantity is below the on-hand quantity
            val tripPlanQty = data?.tripPlanQty ?: 0.0
            val onhandQty = data?.onhandQty ?: 0.0
            when {
                // Equal quantities fall to color15, while 5 planned against 8 on hand gives
                // color13. Setting the colour in both branches stops a recycled view from carrying
                // over the old colour.
                tripPlanQty < onhandQty -> { holder.tvAmount?.setTextColor(ContextCompat.getColor(holder.context, R.color.color13)) }
                else -> { holder.tvAmount?.setTextColor(ContextCompat.getColor(holder.context, R.color.color15)) }
            }

            holder.itemView.setOnClickListener {
                // position is captured at bind time and the list is read again at click time, so
                // the listener gets whatever the list holds at that index when the tap happens.
                onItemClickListener.onItemClick(holder.itemView, item?.get(position))
            }

            holder.flDelete?.setOnClickListener {
                onItemClickListener.onItemRemove(holder.itemView, item?.get(position))
            }
        }
    }

    /**
     * viewType is ignored. The view is inflated without attaching because RecyclerView adds it
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_trip_pack_summary_order_by_pack, parent, false
        )

        return ViewHolder(view, parent.context)
    }

    /**
     * Each child view is looked up once per inflated row, and a missing id leaves its field null
     * so binding skips it. context is the parent's and supplies strings and colours.
     */
    class ViewHolder( itemView: View, val context: Context):  RecyclerView.ViewHolder(itemView) {
        var tripPlanCusBarcode: XTextView? = this.itemView?.findViewById(R.id.tripPlanCusBarcode)
        var tvName: XTextView? = this.itemView?.findViewById(R.id.tvName)
        var tvPack: XTextView? = this.itemView?.findViewById(R.id.tvPack)
        var tvAmount: XTextView? = this.itemView?.findViewById(R.id.tvAmount)
        var flDelete: FrameLayout? = this.itemView?.findViewById(R.id.flDelete)
    }
}
