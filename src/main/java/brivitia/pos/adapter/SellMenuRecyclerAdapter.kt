/*
 * Shows a list of SellMenuModel.Response menu entries, one row each, inflated from item_sell_menu.
 * onBindViewHolder sets the menu name and hides the divider on the last row. It also attaches a
 * click handler that passes the bound entry to the callback registered through
 * setOnItemClickListener. That callback is read when the click happens, so it can be set before or
 * after rows are bound.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.master.SellMenuModel

class SellMenuRecyclerAdapter(var data: ArrayList<SellMenuModel.Response>) :
    RecyclerView.Adapter<SellMenuRecyclerAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: SellMenuModel.Response = data[position]

        // hide the bottom line on the last item
        holder.bottom_line.visibility = if (data.lastIndex == position) GONE else VISIBLE
        // A null menuName shows as an empty label rather than the text "null".
        holder.textView_Menu.text = item.menuName ?: ""

        // Set on each bind, so a recycled row reports the entry it now shows.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.let {
                    it.onItemClick(v, item)
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sell_menu, parent, false),
            parent.context
        )
    }

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var textView_Menu = view.findViewById<XTextView>(R.id.textView_Menu)
        var bottom_line = view.findViewById<View>(R.id.bottom_line)
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: SellMenuModel.Response)
    }

    // setup callback
    fun setOnItemClickListener(callback: (View, SellMenuModel.Response) -> Unit) {
        // Replaces any earlier callback; only one listener is kept.
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: SellMenuModel.Response) {
                callback(view, data)
            }
        }
    }
}
