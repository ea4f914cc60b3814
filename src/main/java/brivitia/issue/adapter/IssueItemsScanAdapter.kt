/*
 * Binds a nullable list of IssueItemsScan entries into RecyclerView rows, numbering each row from
 * one and styling it by the entry's isSelected flag. Two oval drawables are built once and shared
 * by every bound row, so binding only swaps which one a row shows. Binding also toggles the
 * divider on the final row and attaches a click handler that passes the row view and its entry to
 * the callback most recently stored by setOnItemClickListener; with none stored, taps do nothing.
 */
package brivitia.issue.adapter

import android.annotation.SuppressLint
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
import brivitia.issue.R
import brivitia.issue.model.IssueItemsScan

/**
 * The list is held by reference and read live by getItemCount and binding, so after replacing or
 * changing it the adapter must be notified before rows redraw.
 */
class IssueItemsScanAdapter(
    var data: ArrayList<IssueItemsScan>?
) : RecyclerView.Adapter<IssueItemsScanAdapter.ViewHolder>() {

    /**
     * Shared by all rows, so changing either drawable changes every row currently showing it.
     */
    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    /**
     * Child views are looked up once when the row is created; each field stays null if the layout
     * lacks that id, which is why binding uses safe calls.
     */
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

    init {
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR19))
        mGradientButtonActive.shape = GradientDrawable.OVAL
        // setSize takes pixels, so the oval's intrinsic size is 34 px whatever the screen density.
        mGradientButtonActive.setSize(34, 34)

        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34, 34)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_issue_items_scan, parent, false), parent.context)

        return holder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A null list or an out-of-range position skips binding entirely, leaving the recycled
        // row's previous content in place.
        data?.getOrNull(position)?.apply {

            // Displayed numbers are one-based: position 0 shows "1", position 4 shows "5".
            holder.textViewSeq?.text = "${position.plus(1)}"
            holder.textViewTitle?.text = title
            holder.textViewText?.text = text

            // Both branches set the same three properties, so a recycled row never keeps the
            // previous entry's selection styling.
            if (isSelected) {
                holder.textViewSeq?.background = mGradientButtonActive
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR19))

                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
            } else {
                holder.textViewSeq?.background = mGradientButtonNonActive
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))

                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
            }

            // Hide the footer line only on the last item; recycled holders get it back
            data?.apply {
                // With three items, lastIndex is 2, so only position 2 hides the line.
                holder.viewFooterLine?.visibility = if (position == lastIndex) View.GONE else View.VISIBLE
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // this@apply is the entry captured at bind time, and the listener field is
                    // read at tap time, so a callback set after binding still receives taps.
                    onItemClickListener?.onItemClick(holder.itemView, this@apply)
                }

            })

        }

    }

    override fun getItemCount(): Int = data?.size ?: 0

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Wraps the lambda in an OnItemClickListener; each call replaces the earlier callback.
     */
    fun setOnItemClickListener(callback: (view: View, data: IssueItemsScan) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: IssueItemsScan) {
                callback.invoke(view, data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: IssueItemsScan)
    }

}
