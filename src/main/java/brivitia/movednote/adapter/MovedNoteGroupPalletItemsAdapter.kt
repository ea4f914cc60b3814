/*
 * Binds a list of pallets to rows that show the pallet name, an origin line, a destination line, a
 * product count and a remove icon. Taps on a row and on its remove icon go to private listeners,
 * which the two setter methods build from lambdas. The readOnly and multiToLocationIdx properties
 * change what onBindViewHolder shows, so changes to them or to data appear only on rows bound
 * afterwards.
 */
package brivitia.movednote.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.math.RoundingMode
import java.text.DecimalFormat

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.toDoubleFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.movednote.R
import brivitia.movednoteapi.CmdGrp3Model

class MovedNoteGroupPalletItemsAdapter(
    palletItems: ArrayList<CmdGrp3Model.Response.TWhMvPallet>?,
    var readOnly: Boolean? = false,

    multiToLocationFlag: String?
) : RecyclerView.Adapter<MovedNoteGroupPalletItemsAdapter.ViewHolder>() {

    // Callers name the list palletItems and the flag multiToLocationFlag.
    var data: ArrayList<CmdGrp3Model.Response.TWhMvPallet>? = palletItems
    /**
     * Only the exact value "N" hides the destination line; null or any other value leaves that
     * choice to toLocationId.
     */
    var multiToLocationIdx: String? = multiToLocationFlag

    private interface OnItemClickListener {
        fun onItemClick(
            view: View,
            data: CmdGrp3Model.Response.TWhMvPallet?
        )
    }
    private interface OnItemRemoveListener {
        fun onItemRemove(
            view: View,
            data: CmdGrp3Model.Response.TWhMvPallet?
        )
    }

    /**
     * Private and assigned only through the setter methods below; while they are null, taps do
     * nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemRemoveListener: OnItemRemoveListener? = null

    class ViewHolder(v: View, context: Context) : RecyclerView.ViewHolder(v) {
        /**
         * Kept so onBindViewHolder can load the label strings from resources.
         */
        val context: Context = context
        val textViewPalletName: XTextView? = v.findViewById(R.id.textView_PalletName)
        val textViewFromLocation: XTextView? = v.findViewById(R.id.textView_FromLocation)
        val textViewToLocation: XTextView? = v.findViewById(R.id.textView_ToLocation)
        val textViewQtyItems: XTextView? = v.findViewById(R.id.textView_QtyItems)
        val imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull returns null for a null list or a position outside it, and the row then keeps
        // whatever the recycled holder last showed.
        val item = data?.getOrNull(position)
        if (item != null) {
            holder.run {
                textViewPalletName?.text = item.palletIdXShow
                val colon = this.context.getString(R.string.colon)

                // A missing id hides the line, but an id without display text still shows the line
                // with the no-location-specified string.
                if (item.fromLocationId == null) {
                    textViewFromLocation?.visibility = View.GONE
                }
                else {
                    val text = "${this.context.getString(R.string.origin_location)} $colon ${
                        item.fromLocationIdXShow ?: this.context.getString(R.string.no_location_specified)
                    }"
                    textViewFromLocation?.text = text
                    textViewFromLocation?.visibility = View.VISIBLE
                }

                // For example, a pallet that has a destination id is still hidden when
                // multiToLocationIdx is "N".
                if(item.toLocationId == null || multiToLocationIdx == "N") {
                    textViewToLocation?.visibility = View.GONE
                }
                else {
                    val text = "${this.context.getString(R.string.destination_location)} $colon ${
                        item.toLocationIdXShow ?: this.context.getString(R.string.no_location_specified)
                    }"
                    textViewToLocation?.text = text
                    textViewToLocation?.visibility = View.VISIBLE
                }

                val count = item.palletProdCount.toDoubleFormat()
                val countText = try {
                    // Groups thousands and keeps at most two decimals, rounded half up, so
                    // 1234.567 prints as 1,234.57 and 12.0 as 12, using the default locale's
                    // separators. A formatting failure leaves the count blank and lets the bind
                    // finish.
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(count)
                } catch (e: Exception) {
                    ""
                }
                val text = "${this.context.getString(R.string.product_list)} $colon $countText ${this.context.getString(R.string.list)}"
                textViewQtyItems?.text = text

                // The listener is looked up through the adapter when the row is tapped, so a
                // listener set after binding still gets the tap; the item passed is the one
                // captured in this bind.
                itemView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        this@MovedNoteGroupPalletItemsAdapter.onItemClickListener?.onItemClick(
                            itemView, item
                        )
                    }
                })

                // Only an explicit false attaches the remove handler; null counts as read-only
                // here and in the visibility check below.
                if (readOnly == false) {
                    imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
                        override fun onSingleClick(v: View) {
                            this@MovedNoteGroupPalletItemsAdapter.onItemRemoveListener?.onItemRemove(
                                itemView, item
                            )
                        }
                    })
                }

                // Visibility is set on every bind, so a recycled holder does not keep the icon
                // state from an earlier read-only setting.
                imageViewRemove?.visibility = if(readOnly != false) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_moved_note_group_pallet_items,
            parent,
            false
        )
        return ViewHolder(view, parent.context)
    }

    fun setOnItemClickListener(callback: (view: View, data: CmdGrp3Model.Response.TWhMvPallet?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: CmdGrp3Model.Response.TWhMvPallet?) {
                callback(view, data)
            }
        }
    }

    fun setOnItemRemoveListener(callback: (view: View, data: CmdGrp3Model.Response.TWhMvPallet?) -> Unit) {
        this.onItemRemoveListener = object : OnItemRemoveListener {
            override fun onItemRemove(view: View, data: CmdGrp3Model.Response.TWhMvPallet?) {
                callback(view, data)
            }
        }
    }

}
