/*
 * Shows a list of SortingModel rows, each with its id text, its type text and a remove icon. Taps
 * on a row or its icon go to callbacks registered through the setters. Drag reordering arrives
 * through onItemMove, which swaps entries in the shared data list that the caller also holds. The
 * adapter never deletes items itself; removal is left to the remove callback.
 */
package brivitia.common.sorting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.Collections

import brivitia.common.R
import brivitia.common.listener.OnLongPressDragItemListener
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

class SortingSequenceDisplayAdapter(var data: ArrayList<SortingModel>?) : RecyclerView.Adapter<SortingSequenceDisplayAdapter.ViewHolder>(), OnLongPressDragItemListener {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, data: SortingModel)
    }

    /**
     * Wraps the lambda in an OnItemClickListener. Calling this again replaces the earlier
     * callback, and until it is called, row taps do nothing.
     */
    fun setOnItemClickListener(callback: (View, Int, SortingModel) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int, data: SortingModel) {
                callback.invoke(view, position, data)
            }
        }
    }

    interface OnItemRemoveListener {
        fun onItemRemove(view: View, position: Int, data: SortingModel)
    }

    fun setOnItemRemoveListener(callback: (View, Int, SortingModel) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, position: Int, data: SortingModel) {
                callback.invoke(view, position, data)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If the position falls outside the list, nothing is bound and the row keeps whatever its
        // views showed before.
        val model = this.data?.getOrNull(position)
        if (model != null) {
            holder.textViewText?.text = model.sortByIdText
            holder.textViewText2?.text = model.sortByTypeText
            holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    // Reads the position at click time rather than using the bound position, since
                    // drags move rows without rebinding. NO_POSITION means the holder is no longer
                    // laid out, so the click is dropped.
                    val currentPosition = holder.adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        // Passes the model captured at bind time. The adapter does not remove it
                        // from data, so the callback must change the list and notify the adapter.
                        onItemRemoveListener?.onItemRemove(holder.itemView, currentPosition, model)
                    }
                }
            })
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    val currentPosition = holder.adapterPosition
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener?.onItemClick(holder.itemView, currentPosition, model)
                    }
                }
            })
        }
    }

    /**
     * Defers to the interface's default behaviour.
     */
    override fun onClearView(i: Int) {
        super<OnLongPressDragItemListener>.onClearView(i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        val v = inflater.inflate(R.layout.item_sorting_type_sequence_display, parent, false)
        return ViewHolder(v, parent.context)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Swaps exactly the two entries: moving 0 to 2 exchanges items 0 and 2 and leaves item 1
        // in place. Returning true reports that the move was accepted.
        Collections.swap(data, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewText: XTextView? = null
        var textViewText2: XTextView? = null
        var imageViewRemove: XImageView? = null

        init {
            // Looks up the views once per holder so binding can reuse them. They stay null if the
            // layout lacks an id, and the safe calls in onBindViewHolder then skip them.
            this.textViewText = v.findViewById(R.id.textView_Text)
            this.textViewText2 = v.findViewById(R.id.textView_Text2)
            this.imageViewRemove = v.findViewById(R.id.imageView_Remove)
        }
    }

}
