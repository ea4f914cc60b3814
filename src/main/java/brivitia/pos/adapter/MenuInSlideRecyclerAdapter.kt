/*
 * Lists menu entries, each an icon and a name, and passes a tap on an entry to a callback. Each
 * bind styles the name with a pressed-state color list and the icon with a pressed-state drawable.
 * Both are built by theme helpers from two color resources and from the entry's inactive and
 * active images. Each bind also installs a click listener for that entry.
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

class MenuInSlideRecyclerAdapter(
    var data: ArrayList<MenuPosModel.Response>
) : RecyclerView.Adapter<MenuInSlideRecyclerAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        /**
         * Because these types are non-null, a layout lacking either id fails with a
         * NullPointerException when the holder is created.
         */
        val imageViewMenu: XImageView = view.findViewById(R.id.imageViewMenu)
        val textViewMenuName: XTextView = view.findViewById(R.id.textViewMenuName)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_menu_in_slide, parent, false), parent.context
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // Uses plain indexing, so the position must be within data.
        data[position].run {


            holder.textViewMenuName.setTextColor(
                createColorStateListPressedTheme(
                    holder.context,
                    R.color.color5,
                    R.color.color2
                )
            )
            // A new drawable is built on every bind, so the icon always matches the entry now
            // shown in a recycled row.
            holder.imageViewMenu.setImageDrawable(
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
                    // The callback is read at tap time; until setOnItemClickListener is called,
                    // taps do nothing.
                    onItemClickListener?.onItemClick(v, this@run)
                }
            })

        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnItemClickListener(callback: (view: View, data: MenuPosModel.Response) -> Unit) {

        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: MenuPosModel.Response) {
                callback(view, data)
            }
        }

    }

    internal interface OnItemClickListener {
        fun onItemClick(view: View, data: MenuPosModel.Response)
    }

}
