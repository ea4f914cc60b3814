/*
 * Renders a list of ItemScanDao rows. A row that has a position shows a numbered circle above its
 * title and value, and a row without one collapses into a single title line. The selection flag
 * switches between two oval drawables and color pairs that are built once in init. Clicks pass the
 * row's item to the optional listener.
 */
package brivitia.tripplanchecker.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.tripplanchecker.R
import brivitia.tripplanchecker.dao.ItemScanDao

class TripPlanCheckerScanAdapter(
    var item: ArrayList<ItemScanDao?>?,
    var onItemClickListener: OnItemClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, data: ItemScanDao?)
    }

    /**
     * These drawables are created once per adapter and shared as the backgrounds of every bound
     * row.
     */
    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    init {
        mGradientButtonActive.setColor(ColorsTheme.COLOR19.getColor())
        mGradientButtonActive.shape = GradientDrawable.OVAL
        // GradientDrawable.setSize takes pixels, so the circle's intrinsic size is 34 by 34 pixels
        // whatever the screen density.
        mGradientButtonActive.setSize(34, 34)

        mGradientButtonNonActive.setColor(ColorsTheme.COLOR7.getColor())
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34, 34)
    }

    override fun getItemCount() = item?.size ?: 0

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder returns this ViewHolder type, so this check only narrows the generic
        // holder type.
        if (holder is ViewHolder) {
            val dao = item?.get(position)
            val seq = dao?.position
            // The position decides the layout: when it is set, the row shows the numbered circle
            // and a separate value, and when it is null, title and value share one line.
            if (seq != null) {
                holder.textViewTitle?.text = dao?.title
                holder.textViewSeq?.let { textViewSeq ->
                    // Formatted with grouping and up to two decimals; empty on failure
                    val seqText = try {
                        val format = DecimalFormat("#,###.##")
                        format.roundingMode = RoundingMode.HALF_UP
                        // For example, a position of 3 shows as "3", and 1500 shows as "1,500".
                        format.format(seq)
                    } catch (e: Exception) {
                        ""
                    }
                    textViewSeq.text = "$seqText"
                }
                holder.textViewText?.text = dao?.value ?: "-"

                holder.textViewSeq?.visibility = View.VISIBLE
                holder.textViewText?.visibility = View.VISIBLE
            } else {
                // For example, title "Box" with a null value gives "Box -", and a null dao gives
                // "null -".
                holder.textViewTitle?.text = "${dao?.title} ${dao?.value ?: "-"}"
                // INVISIBLE keeps the circle's space in the layout, while GONE removes the value
                // view entirely.
                holder.textViewSeq?.visibility = View.INVISIBLE
                holder.textViewText?.visibility = View.GONE
            }

            // A null or false flag counts as unselected. Both branches set the same three
            // properties, so a recycled view never keeps the previous row's colors.
            if (dao?.isSelected == true) {
                holder.textViewSeq?.background = mGradientButtonActive
                holder.textViewTitle?.setTextColor(ColorsTheme.COLOR13.getColor())
                holder.constraintSeq?.setBackgroundColor(ColorsTheme.COLOR12.getColor())
            } else {
                holder.textViewSeq?.background = mGradientButtonNonActive
                holder.textViewTitle?.setTextColor(ColorsTheme.COLOR7.getColor())
                holder.constraintSeq?.setBackgroundColor(ColorsTheme.COLOR9.getColor())
            }

            holder.itemView.setOnClickListener {
                // With a null listener, a click does nothing.
                onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_trip_plan_checker_scan, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Every view reference is nullable, so a missing id in the layout leaves it null, and binding
     * skips it through safe calls.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        var textViewSeq: XTextView? = v.findViewById(R.id.textView_Seq)
        var textViewTitle: XTextView? = v.findViewById(R.id.textView_Title)
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        var constraintSeq: ConstraintLayout? = v.findViewById(R.id.constraint_Seq)
    }
}
