/*
 * Shows a list of ShipmentItemsScan entries in a RecyclerView, with one of three row layouts per
 * entry: a numbered title/text row, a pack/unpack toggle row, or a change-box row. Each item's
 * modeDisplay id is used as the view type. onCreateViewHolder turns that id into a layout and
 * holder class, and onBindViewHolder fills whichever holder it receives, setting colours from the
 * item's flags. Clicks go only to the optional listeners installed through the setOn…Listener
 * functions; if a listener is unset, its click does nothing. The list is read directly on every
 * count, type and bind call, so the rows reflect it only as they are rebound.
 */
package brivitia.shipment.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.shipment.R
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipment.model.ShipmentItemsScan
import brivitia.shipmentapi.CmdGrp3Model

/**
 * data is kept by reference, so sequence numbers and last-row checks always use its current
 * contents and order at bind time.
 */
class ShipmentItemsScanAdapter(var data: ArrayList<ShipmentItemsScan>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each of these two drawables is a single instance shared as the background of every sequence
     * badge, so changing one restyles all bound rows at once.
     */
    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()
    /**
     * Unlike the other listeners this one is internal, so code in the same module can assign it
     * directly as well as through setOnItemClickListener.
     */
    internal var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null
    private var onItemBoxClickListener: OnItemBoxClickListener? = null
    private var onItemModeClickListener : OnItemModeClickListener? = null
    private var onItemChangeBoxClickListener : OnItemChangeBoxClickListener? = null
    private var onItemChangeBoxSizeClickListener : OnItemChangeBoxSizeClickListener? = null

    override fun getItemCount(): Int = data.size

    init {
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR19))
        mGradientButtonActive.shape = GradientDrawable.OVAL
        // setSize gives the oval an intrinsic size of 34 by 34 pixels, not density-independent
        // units.
        mGradientButtonActive.setSize(34, 34)

        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34, 34)
    }

    /**
     * onCreateViewHolder matches this id against PACK_UN_PACK and CHANGE_BOX, and any other id
     * gets the normal row, so the ModeDisplay ids must stay distinct.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].modeDisplay.id
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position outside the list returns without binding, and the holder keeps whatever it
        // showed before.
        val item = data.getOrNull(position) ?: return

        // Only one of these three holder checks matches, and it decides which fields of the item
        // are used.
        if (holder is ViewHolderNormal) {
            holder.textViewSeq?.let {
                // The number is the 1-based position among NORMAL items only. For [NORMAL a,
                // PACK_UN_PACK b, NORMAL c], c shows "2", and an item missing from that filtered
                // list gets -1 + 1 = "0". The whole list is filtered again on every bind.
                it.text = data.filter { data -> data.modeDisplay == ShipmentItemsScan.ModeDisplay.NORMAL }
                    .indexOf(item).inc().toString()
            }
            holder.textViewTitle?.text = item.title

            // The minus-sign string is the fallback when the item has no text; it is used only for
            // ids other than 0.
            val text = item.text ?: holder.context.getString(R.string.minus)
            when (item.id) {
                // The item with id 0 shows the ship reference ids of the current shipment
                0 -> {
                    holder.textViewText?.let {
                        // Joins the non-null shipRefIdXShow of every detail entry in the shared
                        // ShipmentSingleton data. For example, ["A", null, "B"] becomes "A, B". A
                        // null anywhere in the chain makes the whole value null.
                        it.text = ShipmentSingleton.getInstance()?.currentData?.cmdGrp?.tShip?.tShipDet?.map { det ->
                            det?.shipRefIdXShow
                        }?.filterNotNull()?.joinToString(", ") { ship -> ship }
                    }
                }
                else -> {
                    holder.textViewText?.let {
                        it.text = text
                    }
                }
            }

            // Both branches set all three properties, because a recycled holder still carries the
            // previous item's colours.
            if (item.isSelected) {
                holder.textViewSeq?.background = mGradientButtonActive
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR19))
                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
            } else {
                holder.textViewSeq?.background = mGradientButtonNonActive
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))
                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
            }
            // Only the final row hides its divider. After an append, the row that used to be last
            // keeps its hidden divider until it is bound again.
            if (position == data.lastIndex) {
                holder.viewFooterLine?.visibility = View.GONE
            } else {
                holder.viewFooterLine?.visibility = View.VISIBLE
            }
            // An empty or null box size hides the chip and blanks its text, so a recycled holder
            // never shows a stale size.
            if (item.boxSize.isNullOrEmpty()) {
                holder.cardViewEnd?.visibility = View.GONE
                holder.textViewBoxSize?.text = ""
            } else {
                holder.cardViewEnd?.visibility = View.VISIBLE
                holder.textViewBoxSize?.text = item.boxSize
                // The chip passes the item bound here, not a position, so the callback receives
                // the object even if the list later shifts.
                holder.cardViewEnd?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View) {
                        onItemBoxClickListener?.onItemBoxClick(view, item)
                    }
                })
            }

            // Returning true consumes the long press, so the plain click listener below does not
            // fire after it.
            holder.itemView.setOnLongClickListener {
                onItemLongClickListener?.onItemLongClick(it, item)
                true
            }
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(holder.itemView, item)
            }
        }

        if (holder is ViewHolderCase) {
            // The chosen mode's card is filled with COLOR1 and has COLOR12 text, while the other
            // card gets a COLOR8 outline and COLOR1 text. Any other modePack value leaves the
            // colours the holder already had.
            when(item.modePack) {
                ShipmentItemsScan.ModePack.PACK -> {
                    holder.cardViewPack?.let {
                        it.strokeColor = getColor(ColorsTheme.COLOR1)
                        it.setCardBackgroundColor(getColor(ColorsTheme.COLOR1))
                    }
                    holder.textViewTextPack?.let {
                        it.setTextColor(getColor(ColorsTheme.COLOR12))
                    }
                    holder.textViewTextNotPack?.let {
                        it.setTextColor(getColor(ColorsTheme.COLOR1))
                    }
                    holder.cardViewNotPack?.let {
                        it.strokeColor = getColor(ColorsTheme.COLOR8)
                        it.setCardBackgroundColor(getColor(ColorsTheme.COLOR12))
                    }
                }
                ShipmentItemsScan.ModePack.UN_PACK -> {
                    holder.cardViewNotPack?.let {
                        it.strokeColor = getColor(ColorsTheme.COLOR1)
                        it.setCardBackgroundColor(getColor(ColorsTheme.COLOR1))
                    }
                    holder.textViewTextNotPack?.let {
                        it.setTextColor(getColor(ColorsTheme.COLOR12))
                    }
                    holder.textViewTextPack?.let {
                        it.setTextColor(getColor(ColorsTheme.COLOR1))
                    }
                    holder.cardViewPack?.let {
                        it.strokeColor = getColor(ColorsTheme.COLOR8)
                        it.setCardBackgroundColor(getColor(ColorsTheme.COLOR12))
                    }
                }
                else -> Unit
            }

            // Each card reports the mode it stands for, not the item's current mode. The adapter
            // never writes modePack itself, so the listener has to update the item and get the row
            // rebound.
            holder.cardViewPack?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    onItemModeClickListener?.onModeClick(view, item, ShipmentItemsScan.ModePack.PACK)
                }
            })
            holder.cardViewNotPack?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View) {
                    onItemModeClickListener?.onModeClick(view, item, ShipmentItemsScan.ModePack.UN_PACK)
                }
            })

            if (position == data.lastIndex) {
                holder.viewFooterLine?.visibility = View.GONE
            } else {
                holder.viewFooterLine?.visibility = View.VISIBLE
            }
        }

        // The change-box row has its own divider id, but it follows the same last-row rule as the
        // other layouts.
        if (holder is ViewHolderChangeBox) {
            if (position == data.lastIndex) {
                holder.viewFooterLineChangeBox?.visibility = View.GONE
            } else {
                holder.viewFooterLineChangeBox?.visibility = View.VISIBLE
            }

            // Read-only rows get muted strokes and text, and this branch clears the click
            // listeners a recycled holder may carry. Listeners are attached only in the editable branch.
            if (item.readOnly) {
                holder.cardViewChangeBoxSize?.let {
                    it.setBackgroundColor(getColor(ColorsTheme.COLOR9))
                    it.strokeColor = getColor(ColorsTheme.COLOR9)
                }
                holder.textViewTextChangeBoxSize?.setTextColor(getColor(ColorsTheme.COLOR8))
                holder.cardViewChangeBox?.let {
                    it.setBackgroundColor(getColor(ColorsTheme.COLOR9))
                    it.strokeColor = getColor(ColorsTheme.COLOR9)
                }
                holder.textViewTextChangeBox?.setTextColor(getColor(ColorsTheme.COLOR8))
                holder.cardViewChangeBoxSize?.setOnClickListener(null)
                holder.cardViewChangeBox?.setOnClickListener(null)
            } else {
                // In both states the card background stays COLOR9; only the stroke and the text
                // colours mark the row as editable.
                holder.cardViewChangeBoxSize?.let {
                    it.setBackgroundColor(getColor(ColorsTheme.COLOR9))
                    it.strokeColor = getColor(ColorsTheme.COLOR8)
                }
                holder.textViewTextChangeBoxSize?.setTextColor(getColor(ColorsTheme.COLOR6))
                holder.cardViewChangeBox?.let {
                    it.setBackgroundColor(getColor(ColorsTheme.COLOR9))
                    it.strokeColor = getColor(ColorsTheme.COLOR8)
                }
                holder.textViewTextChangeBox?.setTextColor(getColor(ColorsTheme.COLOR19))

                // The size card and the box card forward to separate listeners, so a caller can
                // handle changing the box size apart from changing the box.
                holder.cardViewChangeBoxSize?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View) {
                        onItemChangeBoxSizeClickListener?.onChangeBoxSizeClick(view, item)
                    }
                })
                holder.cardViewChangeBox?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(view: View) {
                        onItemChangeBoxClickListener?.onChangeBoxClick(view, item)
                    }
                })
            }

        }

    }

    /**
     * The layout is chosen from the view type returned by getItemViewType, which is the item's
     * modeDisplay id. Each holder gets the parent's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ShipmentItemsScan.ModeDisplay.PACK_UN_PACK.id) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_shipment_mode_select_scan, parent, false)
            ViewHolderCase(v, parent.context)
        } else if (viewType == ShipmentItemsScan.ModeDisplay.CHANGE_BOX.id) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_shipment_change_box, parent, false)
            ViewHolderChangeBox(v, parent.context)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_shipment_items_scan, parent, false)
            ViewHolderNormal(v, parent.context)
        }
    }

    /**
     * Views are looked up once when the holder is created. They are nullable, and every bind uses
     * safe calls, so a layout lacking one of these ids just skips that view. The context is used
     * to resolve the minus-sign fallback string.
     */
    class ViewHolderNormal(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewSeq: XTextView? = v.findViewById(R.id.textView_Seq)
        var textViewTitle: XTextView? = v.findViewById(R.id.textView_Title)
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        var constraintSeq: ConstraintLayout? = v.findViewById(R.id.constraint_Seq)
        var viewFooterLine: View? = v.findViewById(R.id.view_FooterLine)
        var cardViewEnd: XMaterialCardView? = v.findViewById(R.id.cardView_End)
        var textViewBoxSize: XTextView? = v.findViewById(R.id.textView_BoxSize)
    }

    /**
     * Holds the two toggle cards and their labels for PACK_UN_PACK rows, plus that layout's own
     * divider.
     */
    class ViewHolderCase(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var cardViewPack: XMaterialCardView? = v.findViewById(R.id.cardView_Pack)
        var cardViewNotPack: XMaterialCardView? = v.findViewById(R.id.cardView_Not_Pack)
        var textViewTextPack: XTextView? = v.findViewById(R.id.textView_Text_Pack)
        var textViewTextNotPack: XTextView? = v.findViewById(R.id.textView_Text_Not_Pack)
        var viewFooterLine: View? = v.findViewById(R.id.view_FooterLine_select_scan)
    }

    /**
     * Holds the box-size and box cards with their labels for CHANGE_BOX rows, plus that layout's
     * own divider.
     */
    class ViewHolderChangeBox(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var cardViewChangeBoxSize: XMaterialCardView? = v.findViewById(R.id.cardView_Change_Box_Size)
        var textViewTextChangeBoxSize: XTextView? = v.findViewById(R.id.textView_Text_Change_Box_Size)
        var cardViewChangeBox: XMaterialCardView? = v.findViewById(R.id.cardView_Change_Box)
        var textViewTextChangeBox: XTextView? = v.findViewById(R.id.textView_Text_Change_Box)
        var viewFooterLineChangeBox: View? = v.findViewById(R.id.view_FooterLine_change_box)
    }

    /**
     * Each setter wraps the lambda in the matching interface and replaces any earlier listener, so
     * there is at most one listener of each kind.
     */
    fun setOnItemBoxClickListener(callback: (view: View, item: ShipmentItemsScan) -> Unit) {
        this.onItemBoxClickListener = object : OnItemBoxClickListener {
            override fun onItemBoxClick(view: View, data: ShipmentItemsScan) {
                callback(view, data)
            }
        }
    }

    /**
     * The callback runs only for editable change-box rows, because read-only rows have their click
     * listeners cleared during binding.
     */
    fun setOnItemChangeBoxClickListener(callback: (view: View, item: ShipmentItemsScan) -> Unit) {
        this.onItemChangeBoxClickListener = object : OnItemChangeBoxClickListener {
            override fun onChangeBoxClick(view: View, data: ShipmentItemsScan) {
                callback(view, data)
            }
        }
    }

    fun setOnItemChangeBoxSizeClickListener(callback: (view: View, item: ShipmentItemsScan) -> Unit) {
        this.onItemChangeBoxSizeClickListener = object : OnItemChangeBoxSizeClickListener {
            override fun onChangeBoxSizeClick(view: View, data: ShipmentItemsScan) {
                callback(view, data)
            }
        }
    }

    /**
     * The view passed on is the whole row, not a child card.
     */
    fun setOnItemClickListener(callback: (view: View, item: ShipmentItemsScan) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ShipmentItemsScan) {
                callback(view, data)
            }
        }
    }

    fun setOnItemLongClickListener(callback: (view: View, item: ShipmentItemsScan) -> Unit) {
        this.onItemLongClickListener = object : OnItemLongClickListener {
            override fun onItemLongClick(view: View, data: ShipmentItemsScan) {
                callback(view, data)
            }
        }
    }

    /**
     * The third lambda argument is the mode of the card that was tapped, PACK or UN_PACK.
     */
    fun setOnItemModeClickListener(callback: (view: View, item: ShipmentItemsScan, modePack: ShipmentItemsScan.ModePack) -> Unit) {
        this.onItemModeClickListener = object : OnItemModeClickListener {
            override fun onModeClick(view: View, data: ShipmentItemsScan, mode: ShipmentItemsScan.ModePack) {
                callback(view, data, mode)
            }
        }
    }

    /**
     * These interfaces exist for the setters. Callers normally pass lambdas rather than
     * implementing them.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: ShipmentItemsScan)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, data: ShipmentItemsScan)
    }

    interface OnItemBoxClickListener {
        fun onItemBoxClick(view: View, data: ShipmentItemsScan)
    }

    interface OnItemModeClickListener {
        fun onModeClick(view: View, data: ShipmentItemsScan, mode: ShipmentItemsScan.ModePack)
    }

    interface OnItemChangeBoxClickListener {
        fun onChangeBoxClick(view: View, data: ShipmentItemsScan)
    }

    /**
     * This is the only interface method with an empty default body, so an implementation may leave
     * it out and the click does nothing.
     */
    interface OnItemChangeBoxSizeClickListener {
        fun onChangeBoxSizeClick(view: View, data: ShipmentItemsScan) {}
    }
}
