/*
 * Shows each received product with its name, barcode and received quantity, and nests a vertical
 * list of its lots that ReceivePalletDetailLotAdapter renders. Each holder creates the nested
 * adapter on its first bind and then reuses it, swapping in the next product's lot list when it is
 * recycled.
 */
package brivitia.receive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.receive.R
import brivitia.receive.singleton.ReceiveSingleton

class ReceivePalletDetailAdapter
constructor(var data: ArrayList<ReceiveSingleton.ReceiveRcvProd>?) : RecyclerView.Adapter<ReceivePalletDetailAdapter.ViewHolder>() {
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewBarcode: XTextView? = v.findViewById(R.id.textView_Barcode)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
    }

    override fun getItemCount(): Int = data?.size ?: 0
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // get throws on an out-of-range position, and item is null only when data is null.
        val item = data?.get(position)
        holder.textViewProductName?.text = item?.tRcvProd?.prodName
        // The barcode line is hidden when the product has at least one lot, and shown when the lot
        // list is null or empty.
        holder.textViewBarcode?.visibility = if ((item?.tRcvProdLot?.size ?: 0) > 0) View.GONE else View.VISIBLE
        holder.textViewBarcode?.text = "${holder.context.getString(R.string.barcode)} : ${item?.tRcvProd?.prodBarcode}"
        holder.textViewQty?.text = "${holder.context.getString(R.string.qty1)}${item?.tRcvProd?.rcvQty} ${holder.context.getString(R.string.pcs)}"
        // On a holder's first bind, the nested list gets its layout and a new lot adapter.
        if (holder.recyclerView?.adapter == null) {
            holder.recyclerView?.setLinearVertical(holder.context)
            ReceivePalletDetailLotAdapter(item?.tRcvProdLot).also { holder.recyclerView?.adapter = it }
        } else when (val adapter = holder.recyclerView?.adapter) {
            is ReceivePalletDetailLotAdapter -> {
                // On a recycled holder, the lot list is replaced and the whole nested list is
                // refreshed, while an adapter of any other type is left as it is.
                adapter.data = item?.tRcvProdLot
                adapter.notifyDataSetChanged()
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_receive_pallet_detail, parent, false), parent.context
    )
}
