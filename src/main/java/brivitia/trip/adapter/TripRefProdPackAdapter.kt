/*
 * Lists TripSummaryModel rows, each showing either a product name with a formatted pack quantity
 * or a pack type label, beside a remove icon. onCreateViewHolder inflates item_trip_ref_prod_pack
 * into a ViewHolder, and onBindViewHolder fills it from data. A tap on the icon goes to the
 * callback stored by setOnItemRemoveListener, which is read at tap time.
 */
package brivitia.trip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.trip.R
import brivitia.trip.model.TripSummaryModel

class TripRefProdPackAdapter(
    var data: ArrayList<TripSummaryModel>?
) : RecyclerView.Adapter<TripRefProdPackAdapter.ViewHolder>() {

    interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: TripSummaryModel?)
    }

    /**
     * Each view is nullable, so a layout lacking one of these ids leaves that field null and
     * binding skips it.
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
        return if (data != null) data!!.size else 0
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // An index past the end binds nothing.
        data?.getOrNull(i)?.let { d ->
            if (d.packTypId == null) {
                // Groups thousands and keeps up to two decimals with half-up rounding, so 1234.567
                // gives "1,234.57" and 3.0 gives "3".
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                val fmtProdPackQty = try {
                    // A null quantity makes format throw, and the catch turns that into an empty
                    // number in the text.
                    df.format(d.prodPackQty)
                } catch (e: Exception) {
                    ""
                }
                val text = "${holder.context.getString(R.string.qty2)}$fmtProdPackQty" +
                        "${holder.context.getString(R.string.box1)}"

                holder.textViewDocumentNo?.text = d.prodName
                holder.textViewDocumentQty?.text = text
                // A recycled row may have had the quantity hidden by the pack branch.
                holder.textViewDocumentQty?.visibility = View.VISIBLE
            } else {
                holder.textViewDocumentNo?.text = d.packTypIdXShow
                holder.textViewDocumentQty?.visibility = View.GONE
            }

            // Set on each bind so a recycled icon reports the item it now shows; the whole row
            // view is passed, not the icon.
            holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemRemoveListener?.onItemRemove(holder.itemView, d)
                }
            })
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_trip_ref_prod_pack, viewGroup, false)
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
