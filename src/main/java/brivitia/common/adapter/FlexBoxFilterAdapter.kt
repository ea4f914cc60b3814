/*
 * Shows the items of a FilterModel as chips. Each item whose isVisibility is true gets an
 * item_flexbox_filter row, and every other item gets an item_empty placeholder, so adapter
 * positions still match the model's list. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills only the normal holders. Taps on a
 * chip's button are passed, together with the whole row view, to the single stored listener.
 */
package brivitia.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.FilterModel
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

class FlexBoxFilterAdapter(var data: FilterModel?, var isShowRemove: Boolean? = true) : RecyclerView.Adapter<FlexBoxFilterAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * getItemViewType and onCreateViewHolder must agree on these two values: 0 means placeholder
     * and 1 means a visible chip.
     */
    private var viewTypeHide = 0
    private val viewTypeNormal = 1

    abstract class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    class ViewHolderHide(v: View) : ViewHolder(v)

    class ViewHolderNormal(v: View, context: Context) : ViewHolder(v) {
        val context = context
        val textViewText: XTextView? = v.findViewById<XTextView>(R.id.textView_Text)
        val constraintButton: ConstraintLayout? = v.findViewById<ConstraintLayout>(R.id.constraint_Button)
        val imageViewRemove: XImageView? = v.findViewById<XImageView>(R.id.imageView_Remove)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: FilterModel.Item?)
    }

    override fun getItemCount(): Int {
        return data?.items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // A null data, a null item or a null isVisibility all count as hidden, because only an
        // exact true selects the normal type.
        return if(data?.items?.get(position)?.isVisibility == true){
            viewTypeNormal
        }else{
            viewTypeHide
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Placeholder holders are skipped because the empty layout has nothing to fill.
        if (holder is ViewHolderNormal) {
            // The method returns early without binding when data, items or the item at this
            // position is null.
            val item = data?.items?.get(position) ?: return
            holder.textViewText?.text = item.text

            // A null isShowRemove hides the remove icon, the same as false.
            holder.imageViewRemove?.visibility = if(isShowRemove == true) View.VISIBLE else View.GONE

            // Only the button area reports taps, not the whole row, yet the listener receives
            // holder.itemView rather than the tapped view.
            holder.constraintButton?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(holder.itemView, item)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if(viewType == viewTypeHide){
            return ViewHolderHide(LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false))
        } else {
            return ViewHolderNormal(LayoutInflater.from(parent.context).inflate(R.layout.item_flexbox_filter, parent, false), parent.context)
        }
    }

    fun setOnItemClickListener(callback: (view: View, data: FilterModel.Item?)-> Unit) {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, data: FilterModel.Item?) {
                callback(view, data)
            }
        })
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
