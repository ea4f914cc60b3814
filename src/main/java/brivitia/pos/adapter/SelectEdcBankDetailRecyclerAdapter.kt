/*
 * Lists payment-type EDC responses as cards and highlights the one whose payTypIdx equals
 * dataSelect's. A bind looks up the item by position, shows its payTypName and picks one of two
 * swapped color pairs: the active card uses color3 with color12 text, and the others use the
 * reverse. Clicks pass the item to the listener registered through setOnItemClickListener. The
 * adapter never changes dataSelect itself, so the highlight moves only after the caller assigns
 * dataSelect and the rows are rebound.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.shoppayment.QueryPaymentBankEDCModel

class SelectEdcBankDetailRecyclerAdapter(
    var dataSelect: QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse?,
    var data: ArrayList<QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse>? = null,
): RecyclerView.Adapter<SelectEdcBankDetailRecyclerAdapter.ViewHolder>(){

    interface OnItemClickListener {
        fun onItemClick(view: View, data: QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse?)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: (View, QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: QueryPaymentBankEDCModel.Response.QueryPaymentBankEDCResponse?) {
                listener(view, data)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null data list gives zero rows, so nothing is bound until a list is assigned.
        return this.data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips the bind when position is outside data. The holder then keeps whatever
        // it showed before.
        this.data?.let { array ->
            array.getOrNull(position)?.let { item ->

                holder.textViewText?.let {
                    it.text = item.payTypName
                }

                // Each color uses the themed value and falls back to the plain resource when the
                // theme lookup returns null.
                val textColor = holder.context.getColorResourceTheme(R.color.color3) ?: holder.context.getColorX(R.color.color3)
                val textActiveColor = holder.context.getColorResourceTheme(R.color.color12) ?: holder.context.getColorX(R.color.color12)
                val cardColor = holder.context.getColorResourceTheme(R.color.color12) ?: holder.context.getColorX(R.color.color12)
                val cardActiveColor = holder.context.getColorResourceTheme(R.color.color3) ?: holder.context.getColorX(R.color.color3)

                // Only payTypIdx is compared, so every item sharing the selected index is
                // highlighted. When dataSelect is null, only an item whose payTypIdx is itself
                // null can match.
                if(item.payTypIdx == dataSelect?.payTypIdx){

                    holder.materialCardViewItem?.setCardBackgroundColor(cardActiveColor)
                    holder.textViewText?.let {
                        it.setTextColor(textActiveColor)
                    }

                }else{

                    // Both branches set both card and text colors because holders are recycled.
                    // Otherwise a row could keep the active colors of an item it showed earlier.
                    holder.materialCardViewItem?.setCardBackgroundColor(cardColor)
                    holder.textViewText?.let {
                        it.setTextColor(textColor)
                    }

                }

                // The clicked item is passed as-is, and dataSelect is left unchanged.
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

    /**
     * The views are nullable and every use goes through ?. or let, so a layout lacking either id
     * skips that part of the bind instead of failing.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {

        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        val materialCardViewItem: MaterialCardView? = v.findViewById(R.id.materialCardView_Item)

    }

}
