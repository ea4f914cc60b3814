/*
 * Displays a list of pallet count records, choosing one of three row layouts from each record's
 * type code: a pallet row with a nested list of its lots, a plain pallet row, or a lot row. The
 * same codes drive getItemViewType, onCreateViewHolder and onBindViewHolder, so the holder that is
 * created always reaches the matching bind routine. For the nested row it builds a
 * CountThirdLevelAdapter over the record's lots and sends that adapter's remove callback on to
 * this adapter's own listener. Every quantity label goes through the file-private format
 * extension.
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
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.countcompare.R
import brivitia.countcompare.dao.ItemCountPalletDao

class CountSecondLevelAdapter(
    var context: Context,
    var item: ArrayList<ItemCountPalletDao>?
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
     * Null until setOnItemRemoveListener is called. The nested callback reads this field only when
     * it fires, so the listener may be registered before or after rows are bound.
     */
    private var onItemRemoveListener: OnItemRemoveListener? = null

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: ItemCountPalletDao)
    }

    /**
     * Wraps the Kotlin lambda in the private interface. Only one callback is kept, and each call
     * replaces the previous one.
     */
    fun setOnItemRemoveListener(callback: (View, ItemCountPalletDao) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: ItemCountPalletDao) {
                callback(view, data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Code 4 inflates the nested pallet layout and code 1 the plain pallet layout. Any other
        // code, for example 2 or the fallback 0, inflates the lot layout.
        return when (viewType) {
            4 -> {
                AllViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_count_all_second_level, parent, false)
                    , parent.context
                )
            }
            1 -> {
                TwiceViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_count_pallet_second_level, parent, false)
                    , parent.context
                )
            }
            else -> {
                TwiceWithLotViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_count_lot_second_level, parent, false)
                    , parent.context
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null list or a null type gives 0, which falls to the else branches and is shown as a
        // lot row.
        return item?.get(position)?.type ?: 0
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // RecyclerView sets holder.itemViewType from getItemViewType. The same code therefore
        // selects both the layout and the bind routine.
        when (holder.itemViewType) {
            4 -> onBindAllViewHolder(holder, position)
            1 -> onBindTwiceViewHolder(holder, position)
            else -> onBindTwiceWithLotViewHolder(holder, position)
        }
    }

    private fun onBindAllViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The is-check smart-casts the holder. A holder of another class leaves the row unchanged.
        if (holder is AllViewHolder) {
            val dao = item?.get(position)
            holder.tvTitle?.text = dao?.palletCode
            holder.tvSumQty?.text =
                "" + holder.context.getString(R.string.qty) + " : " + "" + "${dao?.itemQty.format()} ${dao?.uomName}"

            holder.recyclerView?.setLinearVertical(context)
            // Every bind creates a new nested adapter over this pallet's lot list. On a recycled
            // row this replaces the earlier adapter and its remove listener.
            holder.recyclerView?.adapter = CountThirdLevelAdapter(context, dao?.itemCountLotDao)

            (holder.recyclerView?.adapter as CountThirdLevelAdapter).setOnItemRemoveListener { _, dao ->
                onItemRemoveListener?.let { listener ->
                    // The lot is passed on as a pallet record through a JSON round trip
                    val json = gsonCreate().toJson(dao)
                    // If parsing fails, pallet is null and the listener receives a default
                    // ItemCountPalletDao. The callback therefore always gets a non-null record,
                    // together with the outer pallet row's itemView rather than the lot's own
                    // view.
                    val pallet = try {
                        gsonCreate().fromJson(json, ItemCountPalletDao::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    listener.onItemRemove(holder.itemView, pallet ?: ItemCountPalletDao())
                }
            }
        }
    }

    private fun onBindTwiceViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TwiceViewHolder) {
            val dao = item?.get(position)
            holder.tvTitlePallet?.text = dao?.palletCode
            holder.tvSumQtyPallet?.text =
                "" + holder.context.getString(R.string.qty) + " : " + "" + "${dao?.itemQty.format()} ${dao?.uomName}"

        }
    }

    private fun onBindTwiceWithLotViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TwiceWithLotViewHolder) {
            val dao = item?.get(position)
            // Lot rows show prodLotCode, while both pallet layouts show palletCode.
            holder.tvTitleLot?.text = dao?.prodLotCode
            holder.tvSumQtyInLot?.text =
                "" + holder.context.getString(R.string.qty) + " : " + "" + "${dao?.itemQty.format()} ${dao?.uomName}"
        }
    }

    class AllViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var tvTitle: XTextView? = v.findViewById(R.id.tvTitle)
        var tvSumQty: XTextView? = v.findViewById(R.id.tvSumQty)
        var recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
    }

    class TwiceViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var tvTitlePallet: XTextView? = v.findViewById(R.id.tvTitlePallet)
        var tvSumQtyPallet: XTextView? = v.findViewById(R.id.tvSumQtyPallet)
    }

    class TwiceWithLotViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var tvTitleLot: XTextView? = v.findViewById(R.id.tvTitleLot)
        var tvSumQtyInLot: XTextView? = v.findViewById(R.id.tvSumQtyInLot)
    }
}

// Grouped, at most two decimals, rounded half up; empty when the value can't be formatted
private fun Number?.format(): String {
    // A new formatter is built on each call. For example, 1234.5 gives "1,234.5", 2.0 gives "2"
    // and 0.125 gives "0.13". A null receiver makes DecimalFormat throw, so a missing itemQty
    // produces an empty quantity before the unit name.
    return try {
        val df = DecimalFormat("#,###.##")
        df.roundingMode = RoundingMode.HALF_UP
        df.format(this)
    } catch (e: Exception) {
        ""
    }
}
