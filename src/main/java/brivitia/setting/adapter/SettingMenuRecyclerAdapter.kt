/*
 * Shows settings menu responses as rows with a divider under every row but the last, and passes
 * taps to one optional listener. setOnItemClickListener wraps a lambda in the OnItemClickListener
 * interface, and until it is called, taps do nothing. Each bind sets a new click listener on the
 * row, so it holds the item now shown there.
 */
package brivitia.setting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.setting.R
import brivitia.settingapi.SettingMenuModel

class SettingMenuRecyclerAdapter(var data: ArrayList<SettingMenuModel.Response>): RecyclerView.Adapter<SettingMenuRecyclerAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // Only the last position hides the divider. With 3 items, position 2 gets GONE while 0 and
        // 1 get VISIBLE. Both branches are set because recycled rows keep their old visibility.
        holder.bottom_line.visibility = if (data.lastIndex == position) { View.GONE } else { View.VISIBLE }
        // A null menu name shows as empty text, so a recycled row does not keep the old label.
        holder.textView_Menu.text = item.menuName ?: ""
        holder.apply {
            itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The listener field is read at tap time, so a listener set after binding
                    // still gets the click.
                    onItemClickListener?.onItemClick(v, item)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_menu, parent, false)
        return ViewHolder(v, parent.context)
    }

    class ViewHolder(view: View, val context: Context): RecyclerView.ViewHolder(view) {

        var textView_Menu = view.findViewById<XTextView>(R.id.textView_Menu)
        var bottom_line = view.findViewById<View>(R.id.bottom_line)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: SettingMenuModel.Response)
    }

    /**
     * Each call replaces the previous listener, so only the last callback gets clicks.
     */
    fun setOnItemClickListener(callback: (view: View, data: SettingMenuModel.Response) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: SettingMenuModel.Response) {
                callback.invoke(view, data)
            }
        }
    }
}
