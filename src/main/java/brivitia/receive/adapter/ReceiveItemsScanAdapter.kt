/*
 * Binds a nullable list of ReceiveItemsScan entries to RecyclerView rows, each showing a 1-based
 * sequence number, a title and a text. Selection state picks between two shared oval drawables and
 * matching text and background colours. Row clicks go to one listener, which is set through a
 * Kotlin lambda and read at click time.
 */
package brivitia.receive.adapter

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
import brivitia.receive.R
import brivitia.receive.model.ReceiveItemsScan

class ReceiveItemsScanAdapter(var data: ArrayList<ReceiveItemsScan>?) : RecyclerView.Adapter<ReceiveItemsScanAdapter.ViewHolder>() {
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewSeq: XTextView? = null
        var textViewTitle: XTextView? = null
        var textViewText: XTextView? = null
        var constraintSeq: ConstraintLayout? = null

        var viewFooterLine: View? = null

        init {
            textViewSeq = v.findViewById(R.id.textView_Seq)

            textViewTitle = v.findViewById(R.id.textView_Title)
            textViewText = v.findViewById(R.id.textView_Text)

            constraintSeq = v.findViewById(R.id.constraint_Seq)

            viewFooterLine = v.findViewById(R.id.view_FooterLine)
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so nothing is bound until data is assigned.
        return this.data?.size ?: 0
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Both drawables are built once in init and shared by every row; each is a 34 by 34 pixel oval
     * that differs only in colour.
     */
    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    init {
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR19))
        mGradientButtonActive.shape = GradientDrawable.OVAL
        mGradientButtonActive.setSize(34, 34)

        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34, 34)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips binding when the list is null or the position is out of range, so the
        // holder then keeps whatever it showed before.
        this.data?.getOrNull(position)?.let { data ->
            holder.textViewSeq?.setText((position + 1).toString())

            holder.textViewTitle?.setText(data.title)
            holder.textViewText?.setText(data.text)

            // Both branches set the same three properties, so a recycled holder never keeps the
            // previous row's selection look.
            if (data.isSelected) {
                holder.textViewSeq?.setBackground(mGradientButtonActive)
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR19))
                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
            } else {
                holder.textViewSeq?.setBackground(mGradientButtonNonActive)
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))
                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
            }

            // The last row has no footer line; recycled holders get it back
            if (position == this.data?.lastIndex) {
                holder.viewFooterLine?.visibility = View.GONE
            } else {
                holder.viewFooterLine?.visibility = View.VISIBLE
            }

            // The listener field is read only on click, so a listener set after binding still
            // receives clicks; the item passed is the one captured at bind time.
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(holder.itemView, data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_receive_items_scan, parent, false)
        val viewHolder = ViewHolder(view, parent.context)
        return viewHolder
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ReceiveItemsScan?)
    }

    /**
     * Each call replaces the previous listener rather than adding to it.
     */
    fun setOnItemClickListener(callback: (View, ReceiveItemsScan?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ReceiveItemsScan?) {
                callback(view, data)
            }
        }
    }
}
