/*
 * Shows the main menu as rows of icon and name, with a divider under every row but the last.
 * Binding styles the name and icon with pressed-state resources from theme helpers and shows the
 * name. It routes a tap to the listener given at construction, which receives only the entry.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.createColorStateListPressedTheme
import brivitia.common.theme.createStateListPressedDrawableTheme
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.master.MenuPosModel

/**
 * itemClickListener is required and cannot be swapped later, so every tap reaches the same
 * receiver.
 */
class MenuRecyclerAdapter(
    var data: ArrayList<MenuPosModel.Response>,
    val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<MenuRecyclerAdapter.ViewHolder>() {

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        var imageMenu: XImageView = view.findViewById(R.id.imageMenu)
        var textViewMenuName: XTextView = view.findViewById(R.id.textView_MenuName)
        var bottom_line: View = view.findViewById(R.id.bottom_line)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.main_menu_item_pos, parent, false), parent.context
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Uses plain indexing, so the position must lie within data.
        data[position].run {

            holder.textViewMenuName.setTextColor(
                createColorStateListPressedTheme(
                    holder.context,
                    R.color.color5,
                    R.color.color2
                )
            )

            holder.imageMenu.setImageDrawable(
                createStateListPressedDrawableTheme(
                    holder.context,
                    image_non_active,
                    image_active,
                    0
                )
            )

            holder.textViewMenuName.text = menuName

            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The listener receives the entry but not the clicked view.
                    itemClickListener.onItemClick(this@run)
                }
            })

            // The last item has no divider line
            data.size.minus(1).apply {
                // The else branch matters because rows are recycled: a holder that once showed the
                // last item must get its line back. With 4 items the last index is 3, so only
                // position 3 hides the line.
                if (position == this) holder.bottom_line.visibility = View.GONE
                else holder.bottom_line.visibility = View.VISIBLE
            }

        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnItemClickListener {
        fun onItemClick(data: MenuPosModel.Response)
    }

}
