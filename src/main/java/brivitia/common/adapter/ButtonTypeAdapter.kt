/*
 * Shows a list of ButtonTypeModel entries as text cards, with selected entries drawn in inverted
 * colours, and passes the tapped model to one click listener. The data list is a public mutable
 * property, and a null list simply yields zero rows. The adapter never calls notify methods
 * itself, so whoever changes data or selection flags must refresh the view.
 */
package brivitia.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import brivitia.common.R
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.common.widget.buttontype.ButtonTypeModel

class ButtonTypeAdapter(var data: ArrayList<ButtonTypeModel>?) : RecyclerView.Adapter<ButtonTypeAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        // getOrNull skips positions outside the list, leaving such a row as it was before.
        data?.getOrNull(position)?.let { data ->
            holder.textViewText?.text = data.text
            // Selected entries get COLOR12 text on a COLOR2 card, and unselected ones get COLOR5
            // text on a COLOR12 card.
            holder.textViewText?.setTextColor(getColor(if (data.isSelected) ColorsTheme.COLOR12 else ColorsTheme.COLOR5))
            holder.materialCardViewItem?.setBackgroundColor(getColor(if (data.isSelected) ColorsTheme.COLOR2 else ColorsTheme.COLOR12))

            holder.itemView.setOnClickListener(
                object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        // The listener field is read at tap time, so one set after binding still
                        // receives clicks, and the model passed is the one captured at bind.
                        onItemClickListener?.onItemClick(holder.itemView, data)
                    }
                },
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_material_card_text,
                parent,
                false,
            )
        return ViewHolder(view, parent.context)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Wraps the lambda in an OnItemClickListener, replacing any listener set earlier.
     */
    fun setOnItemClickListener(callback: (view: View, data: ButtonTypeModel) -> Unit) {
        onItemClickListener =
            object : OnItemClickListener {
                override fun onItemClick(
                    view: View,
                    data: ButtonTypeModel,
                ) = callback.invoke(view, data)
            }
    }

    interface OnItemClickListener {
        fun onItemClick(
            view: View,
            data: ButtonTypeModel,
        )
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        /**
         * Both views are nullable, so binding silently skips whichever one the layout lacks.
         */
        val materialCardViewItem: MaterialCardView? = v.findViewById(R.id.materialCardView_Item)
        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
    }
}
