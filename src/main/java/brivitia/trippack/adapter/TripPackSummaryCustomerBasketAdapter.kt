/*
 * Shows the baskets (package types) of a trip pack as RecyclerView rows, each with its barcode and
 * the number of detail lines it holds. Row taps and delete taps go to the OnItemClickListener
 * passed in. The caller owns the list and may replace it through the public item property. Each
 * bind reads the confirmation type from TripPackModel, so the delete button only changes after the
 * rows are rebound.
 */
package brivitia.trippack.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.trippack.R
import brivitia.trippack.model.TripPackModel
import brivitia.trippackapi.dao.CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp

class TripPackSummaryCustomerBasketAdapter(var item: ArrayList<TTripPackPackTyp>?, var onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Callbacks receive the whole row view and the basket found at the bound position when the tap
     * happens.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: TTripPackPackTyp?)
        fun onItemRemove(view: View, data: TTripPackPackTyp?)
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        // The id is the item's hashCode, so two equal baskets get the same id. A null list gives
        // 0.
        val item = this.item?.get(position)
        return item?.hashCode()?.toLong() ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                val item = item?.get(position)

                // A null barcode is turned into the text "null" by toString.
                holder.tvBasket?.text = item?.packTypBarcode.toString()

                // Counts the basket's detail entries, or 0 when there are none, followed by a
                // resource label. For example, 3 entries show as "3 " plus that label.
                holder.tvOrderInBasket?.text = "${item?.tTripPackPackTypDet?.size ?: 0} ${holder.context.getString(R.string.list)}"

                // Delete is offered unless cfmType equals the CONFIRM or CANCEL status number.
                if (
                    TripPackModel.newInstance().cfmType != Status.Type.CONFIRM.no &&
                    TripPackModel.newInstance().cfmType != Status.Type.CANCEL.no
                ) {
                    // Can DELETE item
                    holder.flDelete?.visibility = View.VISIBLE
                } else {
                    holder.flDelete?.visibility = View.GONE
                }

                // Holders are recycled, so each bind replaces the previous listeners. The position
                // captured here is used to look up the item again from the current list at click
                // time.
                holder.itemView.setOnClickListener {
                    onItemClickListener.onItemClick(holder.itemView, this.item?.get(position))
                }
                holder.flDelete?.setOnClickListener {
                    onItemClickListener.onItemRemove(holder.itemView, this.item?.get(position))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_trip_pack_summary_customer_basket, parent, false),
            parent.context
        )
    }

    /**
     * Keeps the parent's context for string lookups. Views are found once when the holder is
     * created, and a field stays null if the layout lacks that id.
     */
    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        var tvBasket: XTextView? = null
        var tvOrderInBasket: XTextView? = null
        var flDelete: FrameLayout? = null

        init {
            tvBasket = itemView.findViewById(R.id.tvBasket)
            tvOrderInBasket = itemView.findViewById(R.id.tvOrderInBasket)
            flDelete = itemView.findViewById(R.id.flDelete)
        }
    }
}
