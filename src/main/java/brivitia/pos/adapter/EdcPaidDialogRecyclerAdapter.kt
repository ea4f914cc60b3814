/*
 * Shows a read-only list of card payments, with a row number, a card number and a formatted amount
 * in each row. onCreateViewHolder inflates the row layout, and onBindViewHolder fills the three
 * text views from the item at that position. There is no click handling.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.sell.EdcCardNumberModel

class EdcPaidDialogRecyclerAdapter(
    var data: ArrayList<EdcCardNumberModel>
) : RecyclerView.Adapter<EdcPaidDialogRecyclerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        // Row numbers start at 1, so position 0 is shown as "1".
        holder.textView_Order.setText("${position+1}")
        holder.textView_Header_CardNumber.setText(item.cardNumber)
        // Format the amount with grouping and up to two decimals; empty on failure
        val formattedAmount = try {
            // The # digits are optional, so 1234567.456 becomes "1,234,567.46", 12.5 becomes
            // "12.5" and 12.0 becomes "12"; the grouping and decimal symbols follow the default
            // locale.
            val format = DecimalFormat("#,###.##")
            // HALF_UP rounds a tie away from zero, so 0.125 is shown as "0.13".
            format.roundingMode = RoundingMode.HALF_UP
            format.format(item.amount)
        } catch (e: Exception) {
            ""
        }
        holder.textView_Amount.setText("$formattedAmount")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_edc_paid, parent, false)
        return ViewHolder(view, parent.context)
    }

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var textView_Order = view.findViewById<XTextView>(R.id.textView_Order)
        var textView_Header_CardNumber = view.findViewById<XTextView>(R.id.textView_Header_CardNumber)
        var textView_Amount = view.findViewById<XTextView>(R.id.textView_Amount)
    }

}
