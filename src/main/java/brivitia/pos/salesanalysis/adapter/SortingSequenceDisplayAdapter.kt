/*
 * Shows an ordered sort sequence in which each row has sortByIdText, sortByTypeText and a remove
 * icon. Through OnLongPressDragItemListener, rows can be reordered by drag. onItemMove swaps
 * entries in the backing list and notifies the move, so the list order stays in step with the rows
 * on screen. Row taps and remove taps go to separate listeners set from lambdas. The adapter never
 * removes anything itself, so the remove callback must change data and notify the adapter.
 */
package brivitia.pos.salesanalysis.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import brivitia.common.R
import brivitia.common.listener.OnLongPressDragItemListener
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

/**
 * Implementing OnLongPressDragItemListener lets a drag helper call onItemMove and onClearView on
 * this adapter.
 */
class SortingSequenceDisplayAdapter (var data: ArrayList<SalesAnalysisSortingModel>?): RecyclerView.Adapter<SortingSequenceDisplayAdapter.ViewHolder>(), OnLongPressDragItemListener {
    private var onItemClickListener: SortingSequenceDisplayAdapter.OnItemClickListener? = null
    private var onItemRemoveListener: SortingSequenceDisplayAdapter.OnItemRemoveListener? = null

    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        /**
         * The views are nullable and set from findViewById, and onBindViewHolder reaches them only
         * through safe calls, so a layout without one of these ids skips that view.
         */
        var textViewText: XTextView? = null
        var textViewText2: XTextView? = null
        var imageViewRemove: XImageView? = null

        init {
            textViewText = v.findViewById(R.id.textView_Text)
            textViewText2 = v.findViewById(R.id.textView_Text2)
            imageViewRemove = v.findViewById(R.id.imageView_Remove)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_sorting_type_sequence_display, parent, false)
        return SortingSequenceDisplayAdapter.ViewHolder(v, parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.let { item ->
            holder.textViewText?.text = item.sortByIdText
            holder.textViewText2?.text = item.sortByTypeText

            // Both handlers are replaced on every bind and report the item captured at this bind.
            // The remove handler reports the holder's current position; the click handler reports
            // the position captured at this bind.
            holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // adapterPosition gives the row's current index after earlier moves or
                    // removals, unlike the captured position. NO_POSITION, which occurs when the
                    // holder has no current adapter position, is dropped so the listener never
                    // gets -1.
                    val currentPosition = holder.adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        onItemRemoveListener?.onItemRemove(holder.itemView, currentPosition, item)
                    }
                }
            })

            holder.itemView.setOnClickListener(object: OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(holder.itemView, position, item)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    interface OnItemRemoveListener {
        fun onItemRemove(view: View, position: Int, data: SalesAnalysisSortingModel)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: SalesAnalysisSortingModel)
    }

    /**
     * Replaces any earlier remove listener, so only one is active at a time.
     */
    fun setOnItemRemoveListener(callback: (view: View, position: Int, data: SalesAnalysisSortingModel)-> Unit) {
        onItemRemoveListener = object: SortingSequenceDisplayAdapter.OnItemRemoveListener {
            override fun onItemRemove(view: View, position: Int, data: SalesAnalysisSortingModel) {
                callback(view, position, data)
            }
        }
    }

    /**
     * Replaces any earlier click listener, so only one is active at a time.
     */
    fun setOnItemClickListener(callback: (view: View, position: Int, data: SalesAnalysisSortingModel)-> Unit) {
        onItemClickListener = object: SortingSequenceDisplayAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, data: SalesAnalysisSortingModel) {
                callback(view, position, data)
            }
        }
    }

    /**
     * Swaps the two entries in data, then calls notifyItemMoved so the rows animate to match. For
     * adjacent steps, moving from 0 to 1 turns [A, B, C] into [B, A, C]. Returning true reports
     * the move as accepted.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)

        return true
    }

    /**
     * Adds nothing beyond the interface's default behaviour when a drag ends.
     */
    override fun onClearView(i: Int) {
        super.onClearView(i)
    }
}
