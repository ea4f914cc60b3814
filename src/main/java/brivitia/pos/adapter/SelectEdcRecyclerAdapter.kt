/*
 * Lists bank EDC responses as cards showing each bankCode, using the same item_select_edc layout
 * as the payment-type adapter. It keeps no selection state, so every card gets the same
 * background, built from color12 and color8 by createColorStateListPressedTheme. Clicks forward
 * the row's item to the lambda registered through setOnItemClickListener, which replaces any
 * earlier one.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.createColorStateListPressedTheme
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.shoppayment.QueryBankEDCModel

class SelectEdcRecyclerAdapter(
    var data: ArrayList<QueryBankEDCModel.Response.QueryBankEDCResponse>? = null,
): RecyclerView.Adapter<SelectEdcRecyclerAdapter.ViewHolder>(){

    interface OnItemClickListener {
        fun onItemClick(view: View, data: QueryBankEDCModel.Response.QueryBankEDCResponse?)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: (View, QueryBankEDCModel.Response.QueryBankEDCResponse?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: QueryBankEDCModel.Response.QueryBankEDCResponse?) {
                listener(view, data)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null data list gives zero rows.
        return this.data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An out-of-range position leaves the holder unchanged rather than throwing.
        this.data?.let { array ->
            array.getOrNull(position)?.let { item ->

                holder.textViewText?.let {
                    it.text = item.bankCode
                }

                // The background is rebuilt on every bind from the same two colors, so all rows
                // look alike regardless of position.
                holder.materialCardViewItem?.setCardBackgroundColor(
                    holder.context.createColorStateListPressedTheme(
                        R.color.color12,
                        R.color.color8
                    )
                )

                // Reset on each bind so a recycled row reports its current item. With no listener
                // set, clicks do nothing.
                holder.itemView.setOnClickListener(object: OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(v, item)
                    }
                })

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_select_edc,
                parent,
                false
            ),
            parent.context
        )
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {

        /**
         * The nullable view fields let a bind skip a view missing from the layout.
         */
        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        val materialCardViewItem: MaterialCardView? = v.findViewById(R.id.materialCardView_Item)

    }

}
