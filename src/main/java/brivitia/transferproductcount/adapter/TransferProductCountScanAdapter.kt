/*
 * Binds a list of scanned items to RecyclerView rows, each showing a 1-based sequence number, a
 * title and a value, with selected rows styled differently. Two circular badge drawables are built
 * once when the adapter is created and shared by every bound row. Row clicks go to a single
 * listener that stays null until setOnItemClickListener wraps a Kotlin lambda. The item list is
 * read directly at bind time and again at click time, so it must still hold that position when a
 * row is tapped.
 */
package brivitia.transferproductcount.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.transferproductcount.R
import brivitia.transferconsignproductcount.dao.ItemScanDao

class TransferProductCountScanAdapter(
    var item: ArrayList<ItemScanDao>?
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder (
        v: View,
        val context: Context
    ): RecyclerView.ViewHolder(v) {
        var textViewSeq: XTextView? = null
        var textViewTitle: XTextView? = null
        var textViewText: XTextView? = null
        var constraintSeq: ConstraintLayout? = null

        init {
            textViewSeq = v.findViewById(R.id.textView_Seq)
            textViewTitle = v.findViewById(R.id.textView_Title)
            textViewText = v.findViewById(R.id.textView_Text)
            constraintSeq = v.findViewById(R.id.constraint_Seq)
        }
    }

    override fun getItemCount(): Int {
        // A null list shows zero rows rather than failing.
        return item?.size ?: 0
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ItemScanDao?)
    }

    /**
     * Stays null until setOnItemClickListener is called, so clicks before then do nothing.
     */
    private var onItemClickListener: TransferProductCountScanAdapter.OnItemClickListener? = null

    /**
     * One instance per state, reused as the background of every sequence badge instead of being
     * rebuilt on each bind.
     */
    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    init {

        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR19))
        mGradientButtonActive.shape = GradientDrawable.OVAL
        // The intrinsic size is 34 by 34 pixels, with the OVAL shape making the badge a circle.
        mGradientButtonActive.setSize(34, 34)

        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34, 34)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only this adapter's own ViewHolder type is filled in; any other holder is left as it is.
        if (holder is TransferProductCountScanAdapter.ViewHolder) {

            val row: ItemScanDao? = item?.get(position)
            // Position 0 shows "1", position 4 shows "5".
            holder.textViewSeq?.text = (position + 1).toString()
            holder.textViewTitle?.text = row?.title

            // An empty value is shown as a dash
            if (row != null && row.value != null && row.value!!.isEmpty()) {
                holder.textViewText?.text = "-"
            } else {
                holder.textViewText?.text = row?.value
            }

            // A null row or a null isSelected takes the non-selected styling. Both branches set
            // the badge, the title colour and the strip colour, so a recycled view never keeps the
            // previous row's look.
            if (row?.isSelected == true) {
                holder.textViewSeq?.background = mGradientButtonActive
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR2))
                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
            } else {
                holder.textViewSeq?.background = mGradientButtonNonActive
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))
                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // The item is fetched again from the list when the tap happens, using the
                    // position captured at bind time.
                    onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_product_count_scan, parent, false)
        return TransferProductCountScanAdapter.ViewHolder(view, parent.context)
    }

    /**
     * Each call replaces the previous listener.
     */
    fun setOnItemClickListener(callback: (View, ItemScanDao?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ItemScanDao?) {
                callback.invoke(view, data)
            }
        }
    }
}
