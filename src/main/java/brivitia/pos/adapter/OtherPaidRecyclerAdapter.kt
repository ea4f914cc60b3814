/*
 * Shows payment methods as cards, each with a label and an icon chosen from qrTypIdx and
 * payTypIdx. A click is passed on to a listener that is set through setOnItemClickListener after
 * the adapter is built. The listener field is read only when a click happens, so views that were
 * bound before it was set still report clicks. Null data shows no cards.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import java.util.ArrayList

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.createColorStateListPressedTheme
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.shoppayment.QueryCCPaymentModel

class OtherPaidRecyclerAdapter(
    var data: ArrayList<QueryCCPaymentModel.Response.QueryCCPaymentResponse>? = null
) : RecyclerView.Adapter<OtherPaidRecyclerAdapter.ViewHolder>() {

    // Store the callback function
    private var onItemClickListener: OnItemClickListener? = null

    // Interface to define the callback
    fun interface OnItemClickListener {
        fun onItemClick(view: View, data: QueryCCPaymentModel.Response.QueryCCPaymentResponse)
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        var imageViewMenu: XImageView? = v.findViewById(R.id.imageView_menu)
        val materialCardViewItem: MaterialCardView? = v.findViewById(R.id.materialCardView_Item)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_other_paid, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips a position outside data, and then the holder keeps whatever it showed
        // before.
        data?.getOrNull(position)?.let { item ->
            holder.textViewText?.text = item.payTypName

            holder.materialCardViewItem?.setCardBackgroundColor(createColorStateListPressedTheme(holder.context, R.color.color12, R.color.color8))

            // The order of the cases matters: qrTypIdx 2 gives edc whatever payTypIdx is, qrTypIdx
            // 1 with payTypIdx 3 gives qr, with payTypIdx 4 it gives pracharat, and qrTypIdx 1
            // with payTypIdx 5 falls through to -1.
            val imageResId = when {
                item.qrTypIdx == 2 -> {
                    R.drawable.edc
                }
                item.qrTypIdx == 1 && item.payTypIdx == 4 -> {
                    R.drawable.pracharat
                }
                item.qrTypIdx == 1 && item.payTypIdx == 3 -> {
                    R.drawable.qr
                }
                item.qrTypIdx == -888 -> {
                    R.drawable.dot_three_horizontal
                }
                else -> {
                    -1
                }
            }
            holder.imageViewMenu?.setImageResource(imageResId)
            // Set the click listener with the callback
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // A click made before any listener is set is dropped by the safe call, and the
                    // clicked view is passed along with the item.
                    onItemClickListener?.onItemClick(v, item)
                }
            })
        }
    }

    // Method to set the callback
    fun setOnItemClickListener(callback: (View, QueryCCPaymentModel.Response.QueryCCPaymentResponse) -> Unit) {
        // The SAM constructor of the fun interface wraps the lambda, and each call replaces any
        // earlier listener.
        onItemClickListener = OnItemClickListener(callback)
    }
}
