/*
 * Shows a list of count entries in a RecyclerView, using either a flat row or a row with its own
 * nested list, depending on each entry's type. getItemViewType reports the entry's type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the holder to the
 * flat or nested binder. A nested row hands the entry's pallet list to a CountSecondLevelAdapter.
 * Removal events from that adapter are copied into ItemCountLocationDao objects through a Gson
 * JSON round trip and passed to the listener registered with setOnItemRemoveListener.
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
import java.util.ArrayList

import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setLinearVertical
import brivitia.common.widget.XTextView
import brivitia.countcompare.R
import brivitia.countcompare.dao.ItemCountLocationDao

/**
 * A null item list is allowed and shows zero rows; item can be reassigned from outside, since it
 * is a public var.
 */
class CountFirstLevelAdapter(var context: Context, var item: ArrayList<ItemCountLocationDao>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holder for type 0 rows; both views are nullable, so a layout without these ids binds to
     * nothing instead of crashing.
     */
    class SingleViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var tvTitle: XTextView? = v.findViewById(R.id.tvTitle)
        var tvSumQty: XTextView? = v.findViewById(R.id.tvSumQty)
    }

    /**
     * Holder shared by types 1 to 4; it adds the nested list that shows the entry's pallet rows.
     */
    class AllViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var tvTitle: XTextView? = v.findViewById(R.id.tvTitle)
        var tvSumQty: XTextView? = v.findViewById(R.id.tvSumQty)
        var recyclerView: RecyclerView? = v.findViewById(R.id.recyclerView)
    }

    /**
     * When null, removals reported by nested lists are silently dropped.
     */
    private var onItemRemoveListener: OnItemRemoveListener? = null

    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    init {
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR2))
        mGradientButtonActive.shape = GradientDrawable.OVAL
        mGradientButtonActive.setSize(34, 34)

        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34, 34)
    }

    override fun getItemCount(): Int {
        if (item != null) {
            return item!!.size
        }
        return 0
    }

    /**
     * Returns the entry's own type field, or -1 when the list is null; only 0 to 4 are handled,
     * and any other value makes onCreateViewHolder throw.
     */
    override fun getItemViewType(position: Int): Int {
        if (item != null) {
            item!![position]?.let {
                return it.type
            }
        }
        return -1
    }

    /**
     * Types 1 to 4 share one binder, and a holder of the wrong class is ignored by the binders'
     * type checks.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> {// single
                onBindSingleViewHolder(holder, position)
            }
            1 -> {// location-pallet
                onBindAllViewHolder(holder, position)
            }
            2 -> {// location-lot
                onBindAllViewHolder(holder, position)
            }
            3 -> {// pallet-lot
                onBindAllViewHolder(holder, position)
            }
            4 -> {// all
                onBindAllViewHolder(holder, position)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    private fun onBindSingleViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SingleViewHolder) {

            // The title falls back from location name to pallet code to lot code; for example, an
            // empty location name with pallet code "P01" shows "P01".
            val dao: ItemCountLocationDao? = item?.get(position)

            when {
                dao?.locationNameCN.isNullOrEmpty().not() -> {
                    holder.tvTitle?.text = dao?.locationNameCN
                }
                dao?.palletCode.isNullOrEmpty().not() -> {
                    holder.tvTitle?.text = dao?.palletCode
                }
                else -> {// if location and pallet empty
                    holder.tvTitle?.text = dao?.prodLotCode
                }
            }

            // With itemQty 1234.125 and unit "pcs", this builds the qty label + " : 1,234.13 pcs",
            // because the .125 rounds half up to two places.
            holder.tvSumQty?.text = holder.context.getString(R.string.qty).plus(" : ").plus(
                    formatQty(dao).plus(" ").plus(dao?.uomName))
        }
    }

    private fun onBindAllViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AllViewHolder) {

            val dao: ItemCountLocationDao? = item?.get(position)

            when {
                dao?.locationNameCN.isNullOrEmpty().not() -> {
                    holder.tvTitle?.text = dao?.locationNameCN
                }
                dao?.palletCode.isNullOrEmpty().not() -> {
                    holder.tvTitle?.text = dao?.palletCode
                }
                else -> {// if location and pallet empty
                    holder.tvTitle?.text = dao?.prodLotCode
                }
            }

            holder.tvSumQty?.text = holder.context.getString(R.string.qty).plus(" : ").plus(
                    formatQty(dao).plus(" ").plus(dao?.uomName))

            // The nested adapter is rebuilt on every bind, and a null pallet list sets it to null,
            // so a recycled row never keeps the previous entry's pallets.
            holder.recyclerView?.setLinearVertical(context)
            holder.recyclerView?.adapter = dao?.itemCountPalletDao?.let { CountSecondLevelAdapter(context, it) }

            (holder.recyclerView?.adapter as? CountSecondLevelAdapter)?.setOnItemRemoveListener { _, data ->
                onItemRemoveListener?.let { listener ->
                    // copy the pallet entry into a location entry through its JSON form
                    val json = gsonCreate().toJson(data)
                    // Only fields whose JSON names match ItemCountLocationDao are carried over; a
                    // parse failure yields null here.
                    val converted: ItemCountLocationDao? = try {
                        gsonCreate().fromJson(json, ItemCountLocationDao::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    // The listener always gets a non-null entry, an empty one if conversion
                    // failed, together with the outer row's view rather than the nested item's
                    // view.
                    listener.onItemRemove(holder.itemView, converted ?: ItemCountLocationDao())
                }
            }
        }
    }

    // "#,###.##" rounded half up, empty when the quantity can't be formatted
    private fun formatQty(dao: ItemCountLocationDao?): String {
        // A fresh formatter is built per call; a null itemQty makes DecimalFormat.format throw,
        // which lands in the catch.
        return try {
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(dao?.itemQty)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Type 0 inflates the flat layout and types 1 to 4 inflate the nested layout; the parent's
     * context is kept in the holder for string lookups during binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            0 -> {
                SingleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_count_single_first_level, parent, false), parent.context)
            }
            1 -> {// location-pallet
                AllViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_count_all_first_level, parent, false), parent.context)
            }
            2 -> {// location-lot
                AllViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_count_all_first_level, parent, false), parent.context)
            }
            3 -> {// pallet-lot
                AllViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_count_all_first_level, parent, false), parent.context)
            }
            4 -> {// all
                AllViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_count_all_first_level, parent, false), parent.context)
            }
            else -> {
                throw IllegalArgumentException()
            }
        }
    }

    /**
     * Replaces any earlier listener. Nested adapters read this field only when a removal happens,
     * so registering after binding still takes effect.
     */
    fun setOnItemRemoveListener(callback: (View, ItemCountLocationDao) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: ItemCountLocationDao) {
                callback(view, data)
            }
        }
    }

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: ItemCountLocationDao)
    }

    /**
     * These values match the literals used in the when branches, but those branches use the
     * numbers directly, so changing a constant here does not change dispatch.
     */
    companion object {
        const val TYPE_SINGLE_VALUE = 0
        const val TYPE_TWICE_VALUE_LOCATION_PALLET = 1
        const val TYPE_TWICE_VALUE_LOCATION_LOT = 2
        const val TYPE_TWICE_VALUE_PALLET_LOT = 3
        const val TYPE_ALL_VALUE = 4
    }
}
