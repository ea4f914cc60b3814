/*
 * Lists the lots of one product, with each row showing the lot label and the received quantity
 * formatted with grouping and at most two decimals. ReceivePalletDetailAdapter creates this
 * adapter and, when it reuses one, sets data and calls notifyDataSetChanged.
 */
package brivitia.receive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.widget.XTextView
import brivitia.receive.R
import brivitia.receiveapi.CmdGrp3Model

class ReceivePalletDetailLotAdapter
constructor(var data: ArrayList<CmdGrp3Model.Response.TRcvProdLot>?) : RecyclerView.Adapter<ReceivePalletDetailLotAdapter.ViewHolder>() {
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewLot: XTextView? = v.findViewById(R.id.textView_Lot)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
    }

    override fun getItemCount(): Int = data?.size ?: 0
    // Binding is skipped when data is null, and an out-of-range position throws on indexing.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) { data?.let { data ->
        val item: CmdGrp3Model.Response.TRcvProdLot? = data[position]
        holder.textViewLot?.text = item?.prodLotIdXShow
        // Formatting failures fall back to an empty quantity
        val qty = item?.rcvQty?.let { rcvQty ->
            try {
                // Half-up rounding to two decimals, so 2500 becomes "2,500" and 3.005 rounds to
                // two places.
                DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(rcvQty)
            } catch (e: Exception) {
                ""
            }
        }
        // The pcs label is resolved from the holder's context and follows the quantity after a
        // space.
        holder.textViewQty?.text = "$qty ${holder.context.getString(R.string.pcs)}"
    } }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_receive_pallet_detail_lot, parent, false), parent.context
    )
}
