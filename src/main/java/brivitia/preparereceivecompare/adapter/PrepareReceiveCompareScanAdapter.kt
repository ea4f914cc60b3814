/*
 * Shows a list of scan models in a RecyclerView, using one of three row layouts chosen by each
 * model's modeDisplay id: item rows, supplier rows and department rows. getItemViewType returns
 * that id, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the views
 * according to which holder class it receives. Item rows are numbered by their position among Item
 * models only, so for [Supplier, Item A, Item B, Department] Item B shows "2". Because the number
 * comes from indexOf, two equal models both show the first one's number. The two oval drawables
 * built in init are shared by every item row and only change with the model's selection state.
 */
package brivitia.preparereceivecompare.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.preparereceivecompare.PrepareReceiveCompareScanModel
import brivitia.preparereceivecompare.PrepareReceiveCompareScanModel.ModeDisplay
import brivitia.preparereceivecompare.R

// *** Adapter ***
class PrepareReceiveCompareScanAdapter (var data: ArrayList<PrepareReceiveCompareScanModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Reference
    private val mGradientButtonActive = GradientDrawable()
    /**
     * Paired with the active drawable and built the same way, so an item row's selection state
     * changes only its colour and not its shape or size.
     */
    private val mGradientButtonNonActive = GradientDrawable()

    // Initializer
    init {
        // Back ground gradient active
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR19))
        // An oval drawn on the sequence text view gives a round badge behind the number.
        mGradientButtonActive.shape = GradientDrawable.OVAL
        // GradientDrawable.setSize takes pixels and sets the drawable's intrinsic size, not a size
        // in dp.
        mGradientButtonActive.setSize(34, 34)

        // Back ground gradient non active
        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        // Gets the same shape as the active drawable so that switching a row between the two keeps
        // the badge outline the same.
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        // Uses the same 34 by 34 size as the active drawable, so the badge does not change size
        // when the selection changes.
        mGradientButtonNonActive.setSize(34, 34)
    }

    // Get count
    override fun getItemCount(): Int { return data.size }

    // Get display
    override fun getItemViewType(position: Int): Int { return data[position].modeDisplay.id }

    // Update layout
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Get model
        data.getOrNull(position)?.let { model ->
            // Holder item
            if (holder is ViewHolderItem) {
                // Set text view seq (position among item rows only)
                holder.textViewSeq?.text = (data.filter { item -> item.modeDisplay == ModeDisplay.Item }.indexOf(model) + 1).toString()

                // Text view title
                holder.textViewTitle?.text = model.title

                // Status
                if (model.isSelected) {
                    // Text view seq
                    holder.textViewSeq?.background = mGradientButtonActive

                    // Text view title
                    holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR19))

                    // Constraint seq
                    holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
                }
                else {
                    // Text view seq
                    holder.textViewSeq?.background = mGradientButtonNonActive

                    // Text view title
                    holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))

                    // Constraint seq
                    holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
                }

                // Text view title
                holder.textViewTitle?.text = model.title

                // Text view text
                holder.textViewText?.text = model.text ?: holder.context.getString(R.string.minus)

                // Click
                holder.itemView.setOnClickListener {
                    // Notify listener
                    onItemClickListener?.onItemClick(holder.itemView, model)
                }
            }

            // Holder supplier
            if (holder is ViewHolderSupplier) {
                // Text supplier
                val txtSupplier = holder.context.getString(R.string.supplier) + ' ' + holder.context.getString(R.string.colon) + ' ' + (model.title ?: holder.context.getString(R.string.minus))

                // Text invoice
                val txtInvoice = holder.context.getString(R.string.invoice_no) + ' ' + holder.context.getString(R.string.colon) + ' ' + (model.text ?: holder.context.getString(R.string.minus))

                // Text route
                val txtRote = holder.context.getString(R.string.delivery_route) + ' ' + holder.context.getString(R.string.colon) + ' ' + (model.text2 ?: holder.context.getString(R.string.minus))

                // Text view supplier
                holder.textViewSupplier?.text = txtSupplier

                // Text view invoice
                holder.textViewInvoice?.text = txtInvoice

                // Text view route
                holder.textViewRoute?.text = txtRote

                // Set color supplier
                if (model.title.isNullOrEmpty()) { holder.textViewSupplier?.setTextColor(getColor(ColorsTheme.COLOR7)) }
                else { holder.textViewSupplier?.setTextColor(getColor(
                    ColorsTheme.COLOR2
                ))
                }

                // Set color invoice
                if (model.text.isNullOrEmpty()) { holder.textViewInvoice?.setTextColor(getColor(ColorsTheme.COLOR7)) }
                else { holder.textViewInvoice?.setTextColor(getColor(
                    ColorsTheme.COLOR2
                ))
                }

                // Set color route
                if (model.text2.isNullOrEmpty()) { holder.textViewRoute?.setTextColor(getColor(ColorsTheme.COLOR7)) }
                else { holder.textViewRoute?.setTextColor(getColor(
                    ColorsTheme.COLOR2
                ))
                }
            }

            // Holder department
            if (holder is ViewHolderDepartment) {
                // Text department
                val txtDepartment = holder.context.getString(R.string.receive_department) + ' ' + holder.context.getString(R.string.colon) + ' ' + (model.title ?: holder.context.getString(R.string.minus))

                // Text view department
                holder.textViewDepartment?.text = txtDepartment

                // Check empty
                if (model.title.isNullOrEmpty()) {
                    // Set text color
                    holder.textViewDepartment?.setTextColor(getColor(ColorsTheme.COLOR7))
                }
                else {
                    // Set text color
                    holder.textViewDepartment?.setTextColor(getColor(ColorsTheme.COLOR2))
                }
            }
        }
    }

    // *** Create ViewHolder ***
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the modeDisplay id returned by getItemViewType, so each row gets the layout
        // for its model's mode.
        return if (viewType == ModeDisplay.Item.id) {
            // attachToRoot is false because RecyclerView attaches the row itself, and inflating
            // against the parent still applies the layout params from the XML.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.items_scan_item, parent, false)
            // The parent's context is kept on the holder so binding can resolve string resources
            // without reaching back to the adapter.
            ViewHolderItem(view, parent.context) }
        else if (viewType == ModeDisplay.Supplier.id) {
            // Supplier rows get a layout with three text lines, for supplier, invoice and route.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.items_scan_item_supplier, parent, false)
            ViewHolderSupplier(view, parent.context) }
        else {
            // Any id that is neither Item nor Supplier falls through to the department layout, so
            // this branch also catches unexpected mode ids.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.items_scan_item_department, parent, false)
            // A department holder shows only the model's title, behind the department label.
            ViewHolderDepartment(view, parent.context) }
    }

    // *** Add On item click listener ***
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Item rows are the only rows that set a click handler, so supplier and department rows never
     * report a click.
     */
    interface OnItemClickListener { fun onItemClick(view: View, data: PrepareReceiveCompareScanModel) }
    /**
     * Wraps the Kotlin lambda in an OnItemClickListener object. Each call replaces the previous
     * listener. Until this is called, item clicks do nothing because the field is null.
     */
    fun setOnItemClickListener(callback: (View, PrepareReceiveCompareScanModel) -> Unit) {
        // The click handler in onBindViewHolder reads this field when the click happens, so a
        // listener set after binding still gets clicks.
        onItemClickListener = object : OnItemClickListener {
            // Passes the row's itemView and the model it was bound to at the time of the click.
            override fun onItemClick(view: View, data: PrepareReceiveCompareScanModel) = callback(view, data)
        }
    }

    // *** ViewHolder ***
    class ViewHolderItem(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        // Reference
        var textViewSeq: XTextView? = v.findViewById(R.id.textView_Seq)
        /**
         * findViewById returns null when the layout has no such id, so every reference is nullable
         * and binding uses safe calls.
         */
        var textViewTitle: XTextView? = v.findViewById(R.id.textView_Title)
        /**
         * This container's background switches between two theme colours depending on whether the
         * model is selected.
         */
        var constraintSeq: androidx.constraintlayout.widget.ConstraintLayout? =
            v.findViewById(R.id.constraint_Seq_Item)
        /**
         * Shows model.text, or the minus string when text is null.
         */
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
    }
    /**
     * The supplier, invoice and route lines take model.title, model.text and model.text2. Each
     * line is greyed out when its value is null or empty.
     */
    class ViewHolderSupplier(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        // Reference
        var textViewSupplier: XTextView? = v.findViewById(R.id.textView_Supplier)
        /**
         * Holds the label, a colon and the invoice number, or the minus string when text is null.
         */
        var textViewInvoice: XTextView? = v.findViewById(R.id.textView_Invoice)
        /**
         * Holds the label, a colon and the route from text2, or the minus string when text2 is
         * null.
         */
        var textViewRoute: XTextView? = v.findViewById(R.id.textView_Route)
    }
    /**
     * The department holder uses the same null and empty rule as the supplier lines, applied to
     * model.title.
     */
    class ViewHolderDepartment(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        // Reference
        var textViewDepartment: XTextView? = v.findViewById(R.id.textView_Department)
    }
}
