/*
 * Lists the detail lines of one basket: product name with unit, barcode, and the quantity
 * formatted to at most two decimals. Each row can offer a remove button, and its taps go to the
 * OnItemClickListener. Row taps are not handled. As in the basket list, the remove button shows
 * only while TripPackModel's confirmation type is neither confirm nor cancel, and that is read
 * again on each bind.
 */
package brivitia.trippack.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.trippack.R
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp

/**
 * The item list may be null, and is then treated as empty.
 */
class TripPackSummaryCustomerBasketDetailsAdapter(var item: ArrayList<TTripPackPackTyp.TTripPackPackTypDet>?, var onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        /**
         * This is the only callback, so tapping the row body does nothing.
         */
        fun onItemRemove(view: View, data: TTripPackPackTyp.TTripPackPackTypDet?)
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        val item = this.item?.get(position)
        // Equal detail entries share an id. A null list gives 0.
        return item?.hashCode()?.toLong() ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                val item = item?.get(position)

                // Missing fields appear as "null" inside the text, for example "null (PCS)".
                holder.tvName?.text = "${item?.prodName} (${item?.uomIdXShow})"
                holder.tvBarcode?.text = "${holder.context.getString(R.string.barcode1)} ${item?.prodBarcode}"
                // If the layout has no tvAmount view, the formatting is skipped entirely.
                if (holder.tvAmount != null) {
                    // Quantity is shown with up to two decimals
                    val qty = try {
                        // Optional digits drop trailing zeros, so 2.50 shows as "2.5" and 3.0
                        // shows as "3".
                        val format = DecimalFormat("#,###.##")
                        format.roundingMode = RoundingMode.HALF_UP
                        // Rounded HALF_UP, so 1234.7 shows as "1,234.7". A null quantity shows
                        // "0". The grouping separator follows the default locale.
                        format.format(item?.tripPackQty ?: 0.0)
                    } catch (e: Exception) {
                        ""
                    }
                    // Quantity and unit follow the resource label, for example "<qty label> :
                    // 1,234.7 KG".
                    holder.tvAmount?.text =
                            "${holder.context.getString(R.string.qty)} : $qty ${item?.uomIdXShow}"
                }

                // The same confirm/cancel check as the basket list decides whether removal is
                // allowed.
                if (
                    TripPackModel.newInstance().cfmType != Status.Type.CONFIRM.no &&
                    TripPackModel.newInstance().cfmType != Status.Type.CANCEL.no
                ) {
                    // Can DELETE item
                    holder.flDelete?.visibility = View.VISIBLE
                } else {
                    holder.flDelete?.visibility = View.GONE
                }

                // Set again on each bind. The item is looked up at click time using the position
                // captured here.
                holder.flDelete?.setOnClickListener {
                    onItemClickListener.onItemRemove(holder.itemView, this.item?.get(position))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_trip_pack_summary_customer_basket_details, parent, false),
            parent.context
        )
    }

    /**
     * Views are looked up once from the inflated layout. Any missing id leaves its field null, and
     * that row part is skipped.
     */
    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        var tvName: XTextView? = null
        var tvBarcode: XTextView? = null
        var tvAmount: XTextView? = null
        var flDelete: FrameLayout? = null

        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvBarcode = itemView.findViewById(R.id.tvBarcode)
            tvAmount = itemView.findViewById(R.id.tvAmount)
            flDelete = itemView.findViewById(R.id.flDelete)
        }
    }
}
