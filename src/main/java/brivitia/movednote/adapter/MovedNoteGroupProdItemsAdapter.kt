/*
 * Shows the grouped product items of a moved note in a RecyclerView, one inflated row per item.
 * Each bind fills in the product name, the barcode, the formatted quantity with its unit, and
 * optional lines for source location, destination location, pallet and lot. A line is hidden when
 * its data is empty or when its flag turns it off. The pallet line depends on the note type from
 * palletTypIdx and on multiPalletFlag. Row taps and remove taps reach the lambdas given to the two
 * setters only when readOnly is exactly false.
 */
package brivitia.movednote.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.R
import brivitia.movednote.model.MovedNoteModel

/**
 * Row texts are built by string concatenation rather than resource templates, so this lint check
 * is suppressed.
 */
@SuppressLint("SetTextI18n")
class MovedNoteGroupProdItemsAdapter (groupProdItems: ArrayList<MovedNoteModel.GroupProdItem>? = null
                                      , var readOnly: Boolean?= false
                                      , var palletTypIdx: Int?
                                      , var multiToLocationFlag: String?
                                      , var multiFromLocationFlag: String?
                                      , multiPalletFlagPalletIn: String?)
    : RecyclerView.Adapter<MovedNoteGroupProdItemsAdapter.ViewHolder>() {
    // Callers name the list groupProdItems and the pallet flag multiPalletFlagPalletIn.
    var data: ArrayList<MovedNoteModel.GroupProdItem>? = groupProdItems
    /**
     * Only the exact value "Y" enables the pallet line for IN_PALLET notes, and null is compared
     * as "".
     */
    var multiPalletFlag: String? = multiPalletFlagPalletIn


    /**
     * The click handlers read this field at click time, so a callback set after rows are bound
     * still receives taps.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null
    /**
     * Keeps the context to look up string resources while binding. Every view lookup is nullable,
     * so a layout without one of these views just skips that line.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewProductName: XTextView? = v.findViewById(R.id.textView_ProductName)
        val textViewBarcode: XTextView? = v.findViewById(R.id.textView_Barcode)
        val textViewQty: XTextView? = v.findViewById(R.id.textView_Qty)
        val textViewFromLocation: XTextView? = v.findViewById(R.id.textView_FromLocation)
        val textViewToLocation: XTextView? = v.findViewById(R.id.textView_ToLocation)
        val textViewPallet: XTextView? = v.findViewById(R.id.textView_Pallet)
        val textViewProdLot: XTextView? = v.findViewById(R.id.textView_ProdLot)

        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }
    private interface OnItemClickListener {
        fun onItemClick(view : View, data: MovedNoteModel.GroupProdItem)
    }
    private interface OnItemRemoveListener {
        fun onItemRemove(view : View, data: MovedNoteModel.GroupProdItem)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list or an out-of-range position leaves the holder exactly as it was.
        data.let { arr ->
            arr?.getOrNull(position).let { data ->
                data?.let { item ->
                    val __type:MovedNoteCommon.MovedNoteType? = MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)
                    val colon =  holder.context.getString(R.string.colon)
                    holder.textViewProductName?.text = item.prodName
                    holder.textViewBarcode?.text = "${holder.context.getString(R.string.barcode)} ${colon} ${item.prodBarcode}"
                    holder.textViewBarcode?.visibility = if (item.prodBarcode.isNullOrEmpty()) View.GONE else View.VISIBLE
                    // Groups thousands and keeps at most two decimals, rounding half up: 1234.567
                    // gives "1,234.57" and 5.0 gives "5". If formatting throws, the number part is
                    // blank but the label and unit stay.
                    holder.textViewQty?.text = "${holder.context.getString(R.string.qty)} ${colon} ${try { DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(item.qty) } catch (e:Exception) { "" }} ${item.uomCode}"
                    // Only the exact value "N" hides this line, and a null flag is compared as "",
                    // so the line is shown.
                    if (!item.fromLocation.isNullOrEmpty() && (multiFromLocationFlag ?: "") != "N") {
                        holder.textViewFromLocation?.visibility = View.VISIBLE
                        // Entries are joined by commas, and an entry with a null locationIdXShow
                        // shows the no_location_specified text instead.
                        holder.textViewFromLocation?.text = "${holder.context.getString(R.string.origin_location)} ${colon} ${item.fromLocation?.joinToString(",") { rec -> rec.locationIdXShow ?: holder.context.getString(R.string.no_location_specified)}}"
                    } else {
                        holder.textViewFromLocation?.visibility = View.GONE
                    }

                    if (!item.toLocation.isNullOrEmpty() && (multiToLocationFlag ?: "") != "N") {
                        holder.textViewToLocation?.visibility = View.VISIBLE
                        holder.textViewToLocation?.text = "${holder.context.getString(R.string.destination_location)} ${colon} ${item.toLocation?.joinToString(",") { rec -> rec.locationIdXShow ?: holder.context.getString(R.string.no_location_specified)}}"
                    } else {
                        holder.textViewToLocation?.visibility = View.GONE
                    }

                    // Shown only for a non-empty pallet list when the type is OUT_PALLET, whatever
                    // the flag is, or when the type is IN_PALLET and the flag is "Y". Any other
                    // type hides the line.
                    if (!item.pallet.isNullOrEmpty() && ((__type == MovedNoteCommon.MovedNoteType.IN_PALLET && (multiPalletFlag ?: "") == "Y") || __type == MovedNoteCommon.MovedNoteType.OUT_PALLET)) {
                        holder.textViewPallet?.visibility = View.VISIBLE
                        holder.textViewPallet?.text = "${holder.context.getString(R.string.pallet)} ${colon} ${item.pallet?.joinToString(",") { rec -> rec.palletIdXShow ?: holder.context.getString(R.string.no_pallet_specified)}}"
                    } else {
                        holder.textViewPallet?.visibility = View.GONE
                    }

                    // Unlike the location and pallet lines, the lot line has no flag and shows
                    // whenever lots exist.
                    if (item.prodLot.isNullOrEmpty()) {
                        holder.textViewProdLot?.visibility = View.GONE
                    } else {
                        holder.textViewProdLot?.visibility = View.VISIBLE
                        holder.textViewProdLot?.text = "${holder.context.getString(R.string.lot)} ${colon} ${item.prodLot?.joinToString(",") { rec -> rec.prodLotIdXShow ?: holder.context.getString(R.string.no_lot_specified)}}"
                    }

                    // A null readOnly counts as read-only, the same as true.
                    if (readOnly == false) {
                        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                            override fun onSingleClick(v: View) {
                                onItemClickListener?.onItemClick(holder.itemView, item)
                            }
                        })
                        holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                            override fun onSingleClick(v: View) {
                                onItemRemoveListener?.onItemRemove(holder.itemView, item)
                            }
                        })
                    } else {
                        // Holders are recycled, so clearing the handlers stops a row that was
                        // earlier bound as editable from keeping its old callbacks.
                        holder.itemView.setOnClickListener(null)
                        holder.imageViewRemove?.setOnClickListener(null)
                    }

                    // Follows the same rule as the handlers above, so the remove icon only appears
                    // when taps on it are handled.
                    holder.imageViewRemove?.visibility = if (readOnly == false) View.VISIBLE else View.GONE

                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // The RecyclerView attaches each row itself, so the inflated view is not attached to the
        // parent here.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.item_moved_note_group_prod_items, parent, false)
        return ViewHolder(root,parent.context)
    }

    /**
     * Wraps the lambda in the private interface and replaces any earlier callback.
     */
    fun setOnItemClickListener (callback: (view:View,data: MovedNoteModel.GroupProdItem) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: MovedNoteModel.GroupProdItem) {
                callback(view,data)
            }
        }
    }

    /**
     * The callback receives the whole row view, not the icon. The adapter never removes the item
     * itself, so the callback has to change data and notify the adapter.
     */
    fun setOnItemRemoveListener (callback: (view:View,data: MovedNoteModel.GroupProdItem) -> Unit) {
        onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: MovedNoteModel.GroupProdItem) {
                callback(view,data)
            }
        }
    }
}
