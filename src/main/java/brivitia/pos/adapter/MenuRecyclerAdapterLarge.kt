/*
 * Shows menu entries as tiles of image and name and reports the tapped entry to the listener given
 * at construction. The RecyclerView gets the count from data, lets onCreateViewHolder inflate the
 * large item layout and find its two views once, then calls onBindViewHolder to fill them for each
 * position. Because data is a public var read on every call, replacing or changing it needs an
 * adapter notify call before the list shows the change.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.createColorStateListPressedTheme
import brivitia.common.theme.createStateListPressedDrawableTheme
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.master.MenuPosModel

class MenuRecyclerAdapterLarge(
    var data: ArrayList<MenuPosModel.Response>,
    val ItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<MenuRecyclerAdapterLarge.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(data: MenuPosModel.Response)
    }

    /**
     * The parent's context is kept so binding can build the themed colour and drawable state
     * lists.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var imageMenu: XImageView = view.findViewById(R.id.imageMenu)
        var textViewMenuName: XTextView = view.findViewById(R.id.textView_MenuName)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // The position must be within data, because plain indexing throws when it is out of range.
        val item = data[position]
        holder.textViewMenuName.setTextColor(
            createColorStateListPressedTheme(holder.context, R.color.color5, R.color.color2)
        )
        holder.imageMenu.setImageDrawable(
            createStateListPressedDrawableTheme(
                holder.context,
                item.image_active,
                item.image_active,
                0
            )
        )

        holder.textViewMenuName.text = item.menuName

        // Each bind replaces the listener, so a recycled view reports the item it now shows, not
        // an earlier one.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                ItemClickListener.onItemClick(item)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.main_menu_item_pos_large, parent, false)
        return ViewHolder(view, parent.context)
    }

}
