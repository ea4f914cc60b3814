/*
 * Binds a nullable list of received-product items into RecyclerView rows for a paging base
 * adapter. Rows are built in getCreateViewHolder and filled in getBindViewHolder. addItemLoading,
 * getLastItemLoading and removeItemLoading manage a loading placeholder inside the same list that
 * every other method reads. setData and getData swap and expose that list by reference, so the
 * caller and the adapter share one instance. Row taps and remove-icon taps go through single-click
 * listeners to callbacks registered as lambdas.
 */
package brivitia.receive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.receive.R
import brivitia.receiveapi.ReceiveProdModel

class ReceiveProdAdapter(data: ArrayList<ReceiveProdModel.Item>?, allowRemove: Boolean = true) : BasePagingRecyclerAdapter<ReceiveProdAdapter.ViewHolder>() {

    private var data: ArrayList<ReceiveProdModel.Item>? = data
    private var allowRemove: Boolean = allowRemove
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun addItemLoading() {
        // Appends a placeholder flagged isLoading, and does nothing when data is null.
        data?.add(ReceiveProdModel.Item().apply { isLoading = true })
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list, or a null list, leaves the holder unbound, so it keeps
        // whatever it last showed.
        data?.getOrNull(position)?.let { data ->
            holder.textViewProductName?.text = data.name
            // Formatting failures (e.g. a missing quantity) show an empty value
            val qtyText = try {
                // The pattern groups thousands and keeps at most two decimals, so 1234.567 becomes
                // "1,234.57" and 5.0 becomes "5".
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(data.qty)
            } catch (e: Exception) {
                ""
            }
            holder.textViewQty?.text = "" + holder.context.getString(R.string.qty) + " : " + qtyText

            // Each optional field follows the same rule: it is hidden with GONE when null or
            // empty, and otherwise shown as a localized label, " : " and the value. Visibility is
            // set on every bind because a recycled row may still carry the previous item's state.
            holder.textViewLocations?.visibility = if (data.locations.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!data.locations.isNullOrEmpty())
                holder.textViewLocations?.text = "" + holder.context.getString(R.string.location) + " : " + data.locations

            holder.textViewPallets?.visibility = if (data.pallets.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!data.pallets.isNullOrEmpty())
                holder.textViewPallets?.text = "" + holder.context.getString(R.string.pallet) + " : " + data.pallets

            holder.textViewLots?.visibility = if (data.lots.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!data.lots.isNullOrEmpty())
                holder.textViewLots?.text = "" + holder.context.getString(R.string.lot) + " : " + data.lots

            holder.textViewBarcode?.visibility = if (data.prodBarcode.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!data.prodBarcode.isNullOrEmpty())
                holder.textViewBarcode?.text = "" + holder.context.getString(R.string.barcode) + " : " + data.prodBarcode

            holder.tvItemNo?.visibility = if (data.itemNo.isNullOrEmpty()) View.GONE else View.VISIBLE
            if (!data.itemNo.isNullOrEmpty())
                holder.tvItemNo?.text = "" + holder.context.getString(R.string.itemNo) + " : " + data.itemNo
            // INVISIBLE rather than GONE keeps the icon's space reserved in the row, and the click
            // listener below is attached either way.
            if (allowRemove) {
                holder.imageViewRemove?.visibility = View.VISIBLE
            } else
                holder.imageViewRemove?.visibility = View.INVISIBLE
            // Both listeners capture the item bound here and are replaced on each bind, so a
            // recycled row reports its current item. A remove tap only notifies the callback, and
            // the list is not changed here.
            holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemRemoveListener?.onItemRemove(holder.itemView, data)
                }
            })
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(holder.itemView, data)
                }
            })
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_receive_prod, parent, false), parent.context)
    }

    fun getData(): ArrayList<ReceiveProdModel.Item>? {
        return data
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // Returns 0 for null data and -1 for an empty list.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // For null data the count is null, and null != 0 holds, so this reports true.
        return data?.count { it.isLoading } != 0
    }

    /**
     * The position is ignored, and every isLoading item is removed. The method returns false only
     * if filtering or removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.let {
                data?.removeAll(it)
            }
            true
        } catch (ex: Exception) {
            false
        }
    }

    fun getAllowRemove() = allowRemove

    /**
     * The change shows on a row only the next time that row is bound.
     */
    fun setAllowRemove(value: Boolean) {
        allowRemove = value
    }

    /**
     * Replaces the list reference without copying it.
     */
    fun setData(data: ArrayList<ReceiveProdModel.Item>?) {
        this.data = data
    }

    /**
     * Wraps the lambda in the private interface, and a later call replaces the earlier callback.
     */
    fun setOnItemClickListener(callback: (View, ReceiveProdModel.Item) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ReceiveProdModel.Item) {
                callback.invoke(view, data)
            }
        }
    }

    fun setOnItemRemoveListener(callback: (View, ReceiveProdModel.Item) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: ReceiveProdModel.Item) {
                callback.invoke(view, data)
            }
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: ReceiveProdModel.Item)
    }

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: ReceiveProdModel.Item)
    }

    /**
     * Views are looked up once per holder, and each may be null when the layout lacks that id,
     * which is why binding uses safe calls. The context is the parent's and is used to read label
     * strings.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewProductName = v.findViewById<XTextView?>(R.id.textView_ProductName)
        val textViewQty = v.findViewById<XTextView?>(R.id.textView_Qty)
        val textViewLocations = v.findViewById<XTextView?>(R.id.textView_Locations)
        val textViewPallets = v.findViewById<XTextView?>(R.id.textView_Pallets)
        val textViewLots = v.findViewById<XTextView?>(R.id.textView_Lots)
        val imageViewRemove = v.findViewById<XImageView?>(R.id.imageView_Remove)
        val textViewBarcode = v.findViewById<XTextView?>(R.id.textView_Barcode)
        val tvItemNo = v.findViewById<XTextView?>(R.id.tvItemNo)
    }
}
