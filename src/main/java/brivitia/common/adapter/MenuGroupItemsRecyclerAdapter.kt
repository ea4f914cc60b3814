/*
 * Shows menu groups in a RecyclerView. It builds each group's item rows by hand inside the group's
 * row view on every bind. A click on an item row is reported to one listener as the view, its
 * group and the item. The data list is held by reference and can be swapped with setData.
 */
package brivitia.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView

/**
 * One row per menu group: the group's text, then one row per menu item of the group.
 */
class MenuGroupItemsRecyclerAdapter(private var data: ArrayList<MenuGroupItems>?) :
    RecyclerView.Adapter<MenuGroupItemsRecyclerAdapter.ViewHolder>() {

    private var onItemClickListener: ((View, MenuGroupItems?, MenuItem?) -> Unit)? = null

    fun setOnItemClickListener(callback: (View, MenuGroupItems?, MenuItem?) -> Unit) {
        onItemClickListener = callback
    }

    /**
     * Only replaces the reference; the caller has to notify the adapter before the list shows the
     * new groups.
     */
    fun setData(data: ArrayList<MenuGroupItems>?) {
        this.data = data
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_menu_group_items, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position past the end, or a null list, leaves the holder as it was.
        val group = data?.getOrNull(position) ?: return
        // A group without text shows no header.
        holder.textViewHeader?.text = group.text
        holder.textViewHeader?.visibility = if (group.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Holders are reused, so rows built for an earlier group are cleared first; without this
        // step they would pile up.
        holder.linearItems?.removeAllViews()
        group.items?.forEach { item ->
            val view = LayoutInflater.from(holder.itemView.context).inflate(R.layout.item_menu_item, holder.linearItems, false)
            view.findViewById<XTextView>(R.id.textView_Text)?.text = item.text
            view.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // group and item are captured for each row, so every click reports its own
                    // pair.
                    onItemClickListener?.invoke(v, group, item)
                }
            })
            holder.linearItems?.addView(view)
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textViewHeader: XTextView? = v.findViewById(R.id.textView_Header)
        val linearItems: LinearLayout? = v.findViewById(R.id.linear_Items)
    }
}
