/*
 * Shows a list of cash amounts as tappable cards and passes the tapped amount to one registered
 * callback. onCreateViewHolder inflates each row and keeps the parent context in the holder.
 * onBindViewHolder uses that context to build color lists that react to presses for the label and
 * the card, sets the label text, and attaches a click handler to the row container. A tap reaches
 * the caller only after setOnItemClickListener has been called; until then taps do nothing.
 */
package brivitia.pos.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import brivitia.common.theme.getColorResourceTheme
import brivitia.common.utility.getColorX
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.sell.CashMoneyModel

class CashPaidDialogRecyclerAdapter(
    var data: ArrayList<CashMoneyModel>
) : RecyclerView.Adapter<CashPaidDialogRecyclerAdapter.ViewHolder>() {

    /**
     * Holds at most one listener, and each call to setOnItemClickListener replaces the previous
     * one; while it is null, taps are ignored.
     */
    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, cash: Double)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // Each color comes from the theme first and falls back to getColorX only when the theme
        // lookup returns null.
        val textNormalColor = getColorResourceTheme(holder.context, R.color.color3)
            ?: getColorX(holder.context, R.color.color3)
        val textPressedColor = getColorResourceTheme(holder.context, R.color.color12)
            ?: getColorX(holder.context, R.color.color12)

        // ColorStateList uses the first state set that matches, in this order, so pressed beats
        // focused; the empty array matches every other state.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        )

        // Only the pressed state changes the color; focused and default both use the normal color,
        // so a focused but unpressed card looks the same as an idle one.
        val colors = intArrayOf(textPressedColor, textNormalColor, textNormalColor)

        val textColorList = ColorStateList(states, colors)
        holder.textViewMoney.setTextColor(textColorList)

        // Card background uses the text colors swapped
        val backgroundNormalColor = getColorResourceTheme(holder.context, R.color.color12)
            ?: getColorX(holder.context, R.color.color12)
        val backgroundPressedColor = getColorResourceTheme(holder.context, R.color.color3)
            ?: getColorX(holder.context, R.color.color3)

        val states1 = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf()
        )

        val colors1 = intArrayOf(backgroundPressedColor, backgroundNormalColor, backgroundNormalColor)

        val backgroundColorList = ColorStateList(states1, colors1)

        holder.cardViewItem.setCardBackgroundColor(backgroundColorList)


        // The listener is read at the moment of the click, so a listener set after binding still
        // fires; a null item value is reported as 0.0.
        holder.itemCash.setOnClickListener {
            onItemClickListener?.onItemClick(it, item.value ?: 0.0)
        }

        holder.textViewMoney.setText(item.text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_cash_money_paid, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Wraps the lambda in an OnItemClickListener so callers can pass a plain function.
     */
    fun setOnItemClickListener(callback: (View, Double) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, cash: Double) {
                callback(view, cash)
            }
        }
    }


    /**
     * The context is kept only so onBindViewHolder can resolve theme colors for this row.
     */
    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        var textViewMoney = view.findViewById<XTextView>(R.id.textViewMoney)
        var cardViewItem = view.findViewById<MaterialCardView>(R.id.cardViewItem)
        var itemCash = view.findViewById<LinearLayout>(R.id.itemCash)
    }

}
