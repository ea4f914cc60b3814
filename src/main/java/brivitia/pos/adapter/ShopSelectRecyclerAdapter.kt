/*
 * Shows shop names in a RecyclerView list and reports the tapped shop to a caller-supplied
 * callback. Each row binds only the shop name and attaches a single-click listener that captures
 * that row's item.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.shopmasterapi.shop.ShopMasterModel

/**
 * Changes to data, or a new list, appear only after the caller notifies the adapter.
 */
class ShopSelectRecyclerAdapter(var data: ArrayList<ShopMasterModel.Response.ShopMaster>) :
    RecyclerView.Adapter<ShopSelectRecyclerAdapter.ViewHolder>() {

    /**
     * Only the shop name view is cached, and context is kept though binding here does not use it.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var textViewShopName: XTextView = view.findViewById(R.id.textView_Shop_Name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_shop_select, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // The name is assigned as is, with no fallback text for a missing value.
        holder.textViewShopName.text = item.shopName

        // The listener is reattached on each bind, so a recycled row reports the shop it currently
        // shows.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(v, item)
            }
        })
    }

    /**
     * Taps are ignored until a callback is registered. Because the field is read at click time,
     * registering late still covers rows that are already bound.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private fun interface OnItemClickListener {
        fun onItemClick(view: View, data: ShopMasterModel.Response.ShopMaster)
    }

    /**
     * Replaces any earlier callback, so only one receiver exists at a time.
     */
    fun setOnItemClickListener(callback: (view: View, data: ShopMasterModel.Response.ShopMaster) -> Unit) {
        onItemClickListener = OnItemClickListener { view, data -> callback(view, data) }
    }
}
