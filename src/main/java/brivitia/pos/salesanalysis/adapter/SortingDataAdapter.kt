/*
 * Binds a nullable list of SalesAnalysisSortingModel to text cards and reports taps to one
 * listener. RecyclerView inflates each card in onCreateViewHolder, then onBindViewHolder fills in
 * sortByIdText and attaches a single-click handler. Taps do nothing until setOnItemClickListener
 * has been called.
 */
package brivitia.pos.salesanalysis.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

/**
 * data is a public var, and assigning a new list does not notify the adapter by itself.
 */
class SortingDataAdapter (var data: ArrayList<SalesAnalysisSortingModel>?): RecyclerView.Adapter<SortingDataAdapter.ViewHolder>() {
    private var onItemClickListener: SortingDataAdapter.OnItemClickListener? = null

    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        val textViewText: XTextView?

        init {
            textViewText = v.findViewById(R.id.textView_Text)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortingDataAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_material_card_text, parent, false)
        return SortingDataAdapter.ViewHolder(v, parent.context)
    }

    override fun onBindViewHolder(holder: SortingDataAdapter.ViewHolder, position: Int) {
        // getOrNull skips binding when data is null or the position is past the end, for example
        // position 3 in a 3-item list, so the holder keeps its old text and handler.
        data?.getOrNull(position)?.let {item ->
            holder.textViewText?.text = item.sortByIdText

            holder.itemView.setOnClickListener(object: OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // Reports the position captured at this bind, not the holder's current adapter
                    // position.
                    onItemClickListener?.onItemClick(holder.itemView, position, item)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: SalesAnalysisSortingModel)
    }

    /**
     * Wraps the lambda in an OnItemClickListener and replaces any earlier listener, so only the
     * latest callback receives taps.
     */
    fun setOnItemClickListener(callback: (view: View, position: Int, data: SalesAnalysisSortingModel)-> Unit) {
        onItemClickListener = object: SortingDataAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, data: SalesAnalysisSortingModel) {
                callback(view, position, data)
            }
        }
    }
}
