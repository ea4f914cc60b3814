/*
 * Shows a list of lot count records, one row each, with the lot code and the quantity with its
 * unit. It uses a single layout and holder, so it does not override getItemViewType. A remove
 * callback can be registered through setOnItemRemoveListener; the second-level adapter uses it to
 * pass lot removals upward. Quantities use this file's own private format extension.
 */
package brivitia.countcompare.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.countcompare.R
import brivitia.countcompare.dao.ItemCountLotDao

class CountThirdLevelAdapter(
    var context: Context,
    var item: ArrayList<ItemCountLotDao>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mGradientButtonActive = GradientDrawable().apply {
        setColor(getColor(ColorsTheme.COLOR2))
        shape = GradientDrawable.OVAL
        setSize(34, 34)
    }

    private val mGradientButtonNonActive = GradientDrawable().apply {
        setColor(getColor(ColorsTheme.COLOR7))
        shape = GradientDrawable.OVAL
        setSize(34, 34)
    }

    /**
     * Null until setOnItemRemoveListener is called. It holds the most recently registered
     * callback.
     */
    private var onItemRemoveListener: OnItemRemoveListener? = null

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: ItemCountLotDao)
    }

    /**
     * Wraps the lambda in the private interface. A second call replaces the first callback.
     */
    fun setOnItemRemoveListener(callback: (View, ItemCountLotDao) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: ItemCountLotDao) {
                callback(view, data)
            }
        }
    }

    /**
     * Returns the nested ViewHolder class, which narrows the declared RecyclerView.ViewHolder
     * return type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_count_lot_third_level, parent, false)
            , parent.context
        )
    }

    /**
     * A null lot list shows no rows.
     */
    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only this file's ViewHolder is bound. Any other holder class is left untouched.
        if (holder is ViewHolder) {
            val dao = item?.get(position)
            holder.tvTitle?.text = dao?.prodLotCode
            holder.tvSumQty?.text =
                "" + holder.context.getString(R.string.qty) + " : " + "" + "${dao?.itemQty.format()} ${dao?.uomName}"
        }
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var tvTitle: XTextView? = v.findViewById(R.id.tvTitle)
        var tvSumQty: XTextView? = v.findViewById(R.id.tvSumQty)
    }


}

// Grouped, at most two decimals, rounded half up; empty when the value can't be formatted
private fun Number?.format(): String {
    // Each call builds its own formatter. For example, 1000 gives "1,000" and 3.456 gives "3.46";
    // a null itemQty makes DecimalFormat throw, so the result is empty.
    return try {
        val df = DecimalFormat("#,###.##")
        df.roundingMode = RoundingMode.HALF_UP
        df.format(this)
    } catch (e: Exception) {
        ""
    }
}
