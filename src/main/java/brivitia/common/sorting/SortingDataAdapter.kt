/*
 * Displays each SortingModel's sortByIdText in a card and forwards taps, filtered through
 * OnSingleClickListener, to a callback set by setOnItemClickListener. The `data` list is public
 * and mutable, so the owning screen can swap in a new list and then call notifyDataSetChanged.
 */
package brivitia.common.sorting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView

class SortingDataAdapter(var data: ArrayList<SortingModel>?) :
    RecyclerView.Adapter<SortingDataAdapter.ViewHolder>() {
    internal var onItemClickListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        // A null list is shown as an empty grid.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips binding when the position falls outside the current list, instead of
        // throwing.
        data?.getOrNull(position)?.also { data ->
            holder.textViewText?.text = data.sortByIdText

            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // Reports the position and item captured when this holder was bound.
                    onItemClickListener?.onItemClick(holder.itemView, position, data)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every viewType inflates the same card layout.
        val view = when (viewType) {
            else -> LayoutInflater.from(parent.context)
                .inflate(R.layout.item_material_card_text, parent, false)
        }
        return ViewHolder(view, parent.context)
    }

    /**
     * Wraps a Kotlin lambda in OnItemClickListener so callers can pass a plain function.
     */
    fun setOnItemClickListener(callback: ((View, Int, SortingModel) -> Unit)) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int, data: SortingModel) {
                callback.invoke(view, position, data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: SortingModel)
    }

    class ViewHolder(v: View, val context: Context) :
        RecyclerView.ViewHolder(v) {
        /**
         * This is null when the inflated layout lacks textView_Text, and binding then sets no
         * text.
         */
        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
    }
}
