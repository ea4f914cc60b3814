/*
 * Binds a list of grouped product count items into RecyclerView cards showing name, barcode,
 * assortment, the stock, counted and difference quantities with their unit, and optional location,
 * pallet, cell and lot rows. onCreateViewHolder inflates a card and looks up its views once, and
 * onBindViewHolder fills them from the item at that position, formatting quantities through
 * formatNumber. On each bind, the readOnly flag decides whether the card gets a tinted background
 * or gets click and remove handlers. Callers register callbacks through the two setters, which
 * wrap lambdas in private listener interfaces that are read when a click happens.
 */
package brivitia.stockcount.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.theme.getColorByNumber
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.stockcount.R
import brivitia.stockcountapi.StockCountModel.GroupProdItems

/**
 * data and readOnly are public vars, and the adapter never calls a notify method itself, so a
 * caller that replaces data or changes readOnly must trigger the refresh.
 */
class StockCountGroupItemsAdapter(
    var data: ArrayList<GroupProdItems>? = null,
    var readOnly: Boolean? = false
) : RecyclerView.Adapter<StockCountGroupItemsAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener runs; a click before that is dropped by the safe
     * call.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull means a null list or an out-of-range position binds nothing, and the holder
        // keeps whatever it showed before.
        data?.getOrNull(position)?.also { it ->
            val colon = holder.context.getString(R.string.colon)

            holder.textViewProductName?.also { text ->
                text.text = it.prodName
            }

            // The text is built even when the barcode is null, but the row is then hidden, so that
            // text is never seen.
            val barcodes = "${holder.context.getString(R.string.barcode)} $colon ${it.prodBarcode}"

            holder.textViewBarcode?.also { text ->
                text.text = barcodes

                // Both branches set visibility because holders are reused: a row hidden for one
                // item must be shown again for the next.
                text.visibility = if (
                    it.prodBarcode.isNullOrEmpty()
                ) {
                    View.GONE
                }
                else {
                    View.VISIBLE
                }
            }

            holder.textViewAssort?.also { text ->
                text.text = it.assortName

                text.visibility = if (
                    it.assortName.isNullOrEmpty()
                ) {
                    View.GONE
                }
                else {
                    View.VISIBLE
                }
            }

            // Stock, countable and difference all go through formatNumber and the item's uomCode;
            // for example, stkQty 1234.5 with uomCode PCS gives 1,234.5 PCS after the label and
            // colon.
            val stock = "${
                holder.context.getString(R.string.stock)
            } $colon ${
                formatNumber(
                    number = it.stkQty
                )
            } ${
                it.uomCode
            }"

            holder.textViewQtyStock?.also { text ->
                text.text = stock
            }

            val countable = "${
                holder.context.getString(R.string.countable)
            } $colon ${
                formatNumber(
                    number = it.qty
                )
            } ${
                it.uomCode
            }"

            holder.textViewCountStock?.also { text ->
                text.text = countable
            }

            val difference = "${
                holder.context.getString(R.string.difference)
            } $colon ${
                formatNumber(
                    number = it.diffQty
                )
            } ${
                it.uomCode
            }"

            holder.textViewDifference?.also { text ->
                text.text = difference
                // The colour is derived from diffQty through getColorByNumber, so each card's
                // difference colour follows its own value.
                text.setTextColor(
                    it.diffQty.getColorByNumber()
                )
            }

            // Each of the location, pallet, cell and lot rows is hidden for a null or empty list;
            // otherwise the values are joined with a bare comma, so ["A1","B2"] shows as A1,B2
            // after the label.
            if (
                it.locations.isNullOrEmpty()
            ) {
                holder.textViewLocation?.also { text ->
                    text.visibility = View.GONE
                }
            }
            else {
                val locations = "${
                    holder.context.getString(R.string.location)
                } $colon ${
                    it.locations?.joinToString(
                        separator = ","
                    )
                }"

                holder.textViewLocation?.also { text ->
                    text.text = locations
                    text.visibility = View.VISIBLE
                }
            }

            if (
                it.pallets.isNullOrEmpty()
            ) {
                holder.textViewPallet?.also { text ->
                    text.visibility = View.GONE
                }
            }
            else {
                val pallets = "${
                    holder.context.getString(R.string.pallet)
                } $colon ${
                    it.pallets?.joinToString(
                        separator = ","
                    )
                }"

                holder.textViewPallet?.also { text ->
                    text.text = pallets
                    text.visibility = View.VISIBLE
                }
            }

            if (
                it.cells.isNullOrEmpty()
            ) {
                holder.textViewCell?.also { text ->
                    text.visibility = View.GONE
                }
            }
            else {
                val cells = "${
                    holder.context.getString(R.string.cell)
                } $colon ${
                    it.cells?.joinToString(
                        separator = ","
                    )
                }"

                holder.textViewCell?.also { text ->
                    text.text = cells
                    text.visibility = View.VISIBLE
                }
            }

            if (
                it.lots.isNullOrEmpty()
            ) {
                holder.textViewLot?.also { text ->
                    text.visibility = View.GONE
                }
            }
            else {
                val lots = "${
                    holder.context.getString(R.string.lot)
                } $colon ${
                    it.lots?.joinToString(
                        separator = ","
                    )
                }"

                holder.textViewLot?.also { text ->
                    text.text = lots
                    text.visibility = View.VISIBLE
                }
            }

            // readOnly is nullable: true tints the card, but only when the root view is a
            // MaterialCardView, while false or null goes to the else branch and installs the
            // handlers.
            if (
                readOnly == true
            ) {
                (holder.itemView as? MaterialCardView)?.also { card ->
                    card.setCardBackgroundColor(
                        getColor(
                            ColorsTheme.COLOR12
                        )
                    )
                }
            }
            else {
                // The lambda captures the item bound at this moment, and that item is what the
                // callback receives.
                holder.itemView.setOnClickListener(
                    object : OnSingleClickListener() {
                        override fun onSingleClick(v: View) {
                            onItemClickListener?.onItemClick(
                                view = holder.itemView,
                                data = it
                            )
                        }
                    }
                )

                holder.imageViewRemove?.also { image ->
                    image.setOnClickListener(
                        object : OnSingleClickListener() {
                            override fun onSingleClick(v: View) {
                                // The callback gets the whole card view, not the remove icon,
                                // together with the item.
                                onItemRemoveListener?.onItemRemove(
                                    view = holder.itemView,
                                    data = it
                                )
                            }
                        }
                    )
                }
            }

            // Only an explicit false shows the remove icon; true or null hide it.
            holder.imageViewRemove?.also { image ->
                image.visibility = if (
                    readOnly == false
                ) {
                    View.VISIBLE
                }
                else {
                    View.GONE
                }
            }
        }
    }

    // Formats a quantity with grouping and two decimals; a value that cannot be formatted gives an empty string
    private fun formatNumber(number: Number?): String {
        // A null number makes format throw IllegalArgumentException, which is caught, so a missing
        // quantity shows the label and unit with an empty value.
        return try {
            // The pattern groups every three digits and allows up to two optional decimals, so
            // trailing zeros are dropped: 1234.5 gives 1,234.5, and 2.125 rounds HALF_UP to 2.13.
            val format = DecimalFormat("#,###.##")
            format.roundingMode = RoundingMode.HALF_UP
            format.format(number)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches it itself; the
     * parent's context is kept in the holder for string lookups.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            v = LayoutInflater.from(
                parent.context
            ).inflate(
                R.layout.item_stock_count_group_items, parent, false
            ),
            context = parent.context
        )
    }

    /**
     * Every view is nullable and each use in onBindViewHolder goes through a safe call, so a
     * layout lacking one of these ids simply leaves that field unfilled.
     */
    class ViewHolder(
        v: View,
        val context: Context
    ) : RecyclerView.ViewHolder(v) {
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewBarcode: XTextView? = v.findViewById(R.id.textView_Barcode)
        val textViewAssort: XTextView? = v.findViewById(R.id.textView_Assort)

        val textViewQtyStock: XTextView? = v.findViewById(R.id.textView_QtyStock)
        val textViewCountStock: XTextView? = v.findViewById(R.id.textView_CountStock)
        val textViewDifference: XTextView? = v.findViewById(R.id.textView_Difference)
        val textViewLocation: XTextView? = v.findViewById(R.id.textView_Location)
        val textViewPallet: XTextView? = v.findViewById(R.id.textView_Pallet)
        val textViewCell: XTextView? = v.findViewById(R.id.textView_Cell)
        val textViewLot: XTextView? = v.findViewById(R.id.textView_Lot)

        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }

    /**
     * Private, so callers reach it only through the lambda passed to setOnItemClickListener.
     */
    private fun interface OnItemClickListener {
        fun onItemClick(
            view: View,
            data: GroupProdItems?
        )
    }

    private fun interface OnItemRemoveListener {
        fun onItemRemove(
            view: View,
            data: GroupProdItems?
        )
    }

    /**
     * Replaces any earlier callback; the field is read at click time, so holders that are already
     * bound use the new callback too.
     */
    fun setOnItemClickListener(
        callback: (view: View, data: GroupProdItems?) -> Unit
    ) {
        onItemClickListener = OnItemClickListener { view, data ->
            callback(view, data)
        }
    }

    fun setOnItemRemoveListener(
        callback: (view: View, data: GroupProdItems?) -> Unit
    ) {
        onItemRemoveListener = OnItemRemoveListener { view, data ->
            callback(view, data)
        }
    }
}
