/*
 * Lists TripSummaryModel rows read-only: each shows either a product name with a formatted pack
 * quantity or a pack type label. onCreateViewHolder inflates item_trip_summary into a ViewHolder,
 * and onBindViewHolder fills it from data, hiding the remove icon in every bound row.
 * setOnItemRemoveListener wraps a lambda into onItemRemoveListener.
 */
package brivitia.trip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.trip.R
import brivitia.trip.model.TripSummaryModel

class TripSummaryAdapter(
    var data: ArrayList<TripSummaryModel>?
) : RecyclerView.Adapter<TripSummaryAdapter.ViewHolder>() {

    interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: TripSummaryModel?)
    }

    /**
     * Nullable views: a layout without one of these ids leaves that field null and binding skips
     * it.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo: XTextView?
        val textViewDocumentQty: XTextView?
        val imageViewRemove: XImageView?

        init {
            textViewDocumentNo = v.findViewById(R.id.textView_Document_No)
            textViewDocumentQty = v.findViewById(R.id.textView_Document_Qty)
            imageViewRemove = v.findViewById(R.id.imageView_Remove)
        }
    }

    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (data != null) data!!.size else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // An index past the end binds nothing, leaving the row as it was.
        data?.getOrNull(i)?.let { d ->
            if (d.packTypId == null) {
                // Keeps up to two decimals with half-up rounding and thousands grouping, so 2500.0
                // gives "2,500".
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                val fmtProdPackQty = try {
                    // A null quantity makes format throw, leaving an empty number in the text.
                    df.format(d.prodPackQty)
                } catch (e: Exception) {
                    ""
                }
                val text = "${holder.context.getString(R.string.qty2)}$fmtProdPackQty" +
                        holder.context.getString(R.string.box1)

                holder.textViewDocumentNo?.text = d.prodName
                holder.textViewDocumentQty?.text = text
                // Restores visibility on a recycled row that the pack branch hid.
                holder.textViewDocumentQty?.visibility = View.VISIBLE
            } else {
                holder.textViewDocumentNo?.text = d.packTypIdXShow
                holder.textViewDocumentQty?.visibility = View.GONE
            }

            holder.imageViewRemove?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_trip_summary, viewGroup, false)
        return ViewHolder(itemView, viewGroup.context)
    }

    fun setOnItemRemoveListener(callback: (view: View, data: TripSummaryModel?) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: TripSummaryModel?) {
                callback(view, data)
            }
        }
    }
}
