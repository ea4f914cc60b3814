/*
 * Shows one row per SellPaidModel in data, with the payment type name, the amount and a remove
 * icon. onCreateViewHolder inflates item_sell_paid, and ViewHolder looks up its three views once.
 * onBindViewHolder then fills them from the model at that position. Callers register lambdas
 * through the two setters, which wrap them in the internal listener interfaces, and a tap on the
 * remove icon passes that row's model to the remove callback.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.ArrayList

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.sell.SellPaidModel

class SellPaidRecyclerAdapter(
    var data: ArrayList<SellPaidModel>,
) : RecyclerView.Adapter<SellPaidRecyclerAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Null until setOnItemRemoveListener runs, so the safe call in onBindViewHolder makes earlier
     * taps on the remove icon do nothing.
     */
    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SellPaidRecyclerAdapter.ViewHolder, position: Int) {
        val item = data[position]
        holder.apply {
            textView_Paid_Name.text = item.paidTypeName
            // Unformattable amounts are shown as an empty string
            val amount = try {
                // Groups thousands and keeps at most two decimals with HALF_UP rounding, dropping
                // trailing zeros, so 1234.5 becomes "1,234.5" and 1000 becomes "1,000".
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(item.paidAmount)
            } catch (e: Exception) {
                ""
            }
            textView_Amount.text = "$amount"
            // Set again on every bind because holders are recycled, and the tap must report the
            // model now at this position, not one bound earlier.
            imageViewRemoveItem.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemRemoveListener?.onItemRemove(v, item)
                }
            })
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): SellPaidRecyclerAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, but parent is still
        // passed so the row layout's params are built for it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sell_paid, parent, false)
        return ViewHolder(view, parent.context)
    }

    internal interface OnItemClickListener {
        fun onItemClick(view: View, data: SellPaidModel)
    }

    internal interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: SellPaidModel)
    }

    fun setOnItemClickListener(callback: (view: View, data: SellPaidModel) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: SellPaidModel) {
                callback(view, data)
            }
        }
    }

    fun setOnItemRemoveListener(callback: (view: View, data: SellPaidModel) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: SellPaidModel) {
                callback(view, data)
            }
        }
    }

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var textView_Paid_Name: XTextView = view.findViewById(R.id.textView_Paid_Name)
        var textView_Amount: XTextView = view.findViewById(R.id.textView_Amount)
        var imageViewRemoveItem: XImageView = view.findViewById(R.id.imageViewRemoveItem)
    }
}
