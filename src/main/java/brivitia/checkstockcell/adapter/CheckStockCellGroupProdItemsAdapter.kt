/*
 * Binds each product line of a stock-check group to a card that shows the name, the formatted
 * counted quantity and any non-empty location, pallet, cell and lot lists. When `readOnly` is
 * true, the card is tinted and no click handlers are attached. Otherwise, tapping the card or its
 * remove icon forwards the bound item to callbacks registered through the two setters. Those
 * callbacks are read when a tap happens, not when a row is bound, so they may be registered before
 * or after the list is shown.
 */
package brivitia.checkstockcell.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.checkstockcell.R
import brivitia.checkstockcell.model.CheckStockCellModel
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView

class CheckStockCellGroupProdItemsAdapter(var data: ArrayList<CheckStockCellModel.GroupProdItem>? = null, var readOnly: Boolean? = false) :
    RecyclerView.Adapter<CheckStockCellGroupProdItemsAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // `getOrNull` makes a null list or an out-of-range position bind nothing, so the holder
        // keeps whatever it showed before.
        data?.getOrNull(position)?.apply {
            val colon = holder.context.getString(R.string.colon)

            holder.textViewProductName?.let {
                it.text = this.prodName
            }

            holder.textViewCountStock?.let {
                var text = holder.context.getString(R.string.countable) + " " + colon + " "
                // If formatting throws, only the number is left out, so the row still reads label,
                // colon and unit.
                try {
                    // The pattern groups thousands and keeps at most two decimals, so 1234.5 shows
                    // as "1,234.5" and 1000 as "1,000".
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    text += "${df.format(this.qty)}"
                } catch (e: Exception) {
                    text += ""
                }
                // A null unit becomes empty, which leaves a trailing space after the number.
                text += " ${this.uomCode ?: ""}"
                it.text = text
            }

            // Each optional row is hidden explicitly when its list is null or empty, because a
            // recycled holder may still show the row as visible from an earlier item.
            if (!locations.isNullOrEmpty()) {
                holder.textViewLocation?.let {
                    // The joined values have no space after the comma, so ["A1","A2"] shows as
                    // "A1,A2".
                    val text = holder.context.getString(R.string.location) + " " + colon + " " + this.locations?.joinToString(",")
                    it.text = text
                    it.visibility = View.VISIBLE
                }
            } else {
                holder.textViewLocation?.let { it.visibility = View.GONE }
            }

            if (!pallets.isNullOrEmpty()) {
                holder.textViewPallet?.let {
                    val text = holder.context.getString(R.string.pallet) + " " + colon + " " + this.pallets?.joinToString(",")
                    it.text = text
                    it.visibility = View.VISIBLE
                }
            } else {
                holder.textViewPallet?.let { it.visibility = View.GONE }
            }

            if (!cells.isNullOrEmpty()) {
                holder.textViewCell?.let {
                    val text = holder.context.getString(R.string.cell) + " " + colon + " " + this.cells?.joinToString(",")
                    it.text = text
                    it.visibility = View.VISIBLE
                }
            } else {
                holder.textViewCell?.let { it.visibility = View.GONE }
            }

            if (!lots.isNullOrEmpty()) {
                holder.textViewLot?.let {
                    val text = holder.context.getString(R.string.lot) + " " + colon + " " + this.lots?.joinToString(",")
                    it.text = text
                    it.visibility = View.VISIBLE
                }
            } else {
                holder.textViewLot?.let { it.visibility = View.GONE }
            }

            // Only true counts here, so a null `readOnly` takes the else branch and attaches the
            // click handlers while the remove icon stays hidden.
            if (readOnly == true) {
                if (holder.itemView is MaterialCardView) {
                    (holder.itemView as MaterialCardView).setCardBackgroundColor(
                        getColor(ColorsTheme.COLOR12))
                }
            } else {
                holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        // `this@apply` is the item captured at bind time, not re-read from `data`
                        // at click time.
                        onItemClickListener?.onItemClick(holder.itemView, this@apply)
                    }
                })
                holder.imageViewRemove?.let {
                    it.setOnClickListener(object : OnSingleClickListener() {
                        override fun onSingleClick(v: View) {
                            onItemRemoveListener?.onItemRemove(holder.itemView, this@apply)
                        }
                    })
                }
            }

            // The remove icon is only shown when the adapter is explicitly editable
            holder.imageViewRemove?.let {
                // A null `readOnly` also hides the icon, because only false shows it.
                it.visibility = if (readOnly != false) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated with `attachToRoot` false, since RecyclerView attaches it itself;
        // the parent's context is kept for string lookups during binding.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_check_stock_cell_group_prod, parent, false)
        return ViewHolder(v, parent.context)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows rather than a crash.
        return data?.size ?: 0
    }

    //--------------------------------------------------------------------------------
    // Listener
    //--------------------------------------------------------------------------------

    private var onItemClickListener: OnItemClickListener? = null

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: CheckStockCellModel.GroupProdItem?)
    }

    /**
     * Each call replaces any earlier callback; the lambda is wrapped in the private interface so
     * holders call it through one field.
     */
    fun setOnItemClickListener(callback: (View, CheckStockCellModel.GroupProdItem?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: CheckStockCellModel.GroupProdItem?) {
                callback.invoke(view, data)
            }
        }
    }

    private var onItemRemoveListener: OnItemRemoveListener? = null

    private interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: CheckStockCellModel.GroupProdItem?)
    }

    fun setOnItemRemoveListener(callback: (View, CheckStockCellModel.GroupProdItem?) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: CheckStockCellModel.GroupProdItem?) {
                callback.invoke(view, data)
            }
        }
    }

    //--------------------------------------------------------------------------------
    // View Holder
    //--------------------------------------------------------------------------------

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {

        /**
         * Every view is nullable because `findViewById` returns null when the layout lacks that
         * id, and each use above is guarded with `?.let`.
         */
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewCountStock: XTextView? = v.findViewById(R.id.textView_CountStock)
        val textViewLocation: XTextView? = v.findViewById(R.id.textView_Location)
        val textViewPallet: XTextView? = v.findViewById(R.id.textView_Pallet)
        val textViewCell: XTextView? = v.findViewById(R.id.textView_Cell)
        val textViewLot: XTextView? = v.findViewById(R.id.textView_Lot)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)

    }
}
