/*
 * Binds a nullable list of ItemScanDao rows to item_count_compare_scan views, showing a 1-based
 * sequence number, a title and a value. Selected rows are drawn in highlight colors. Two oval
 * drawables are built once in init and shared by every row. setOnItemClickListener wraps a lambda
 * into a private listener, and clicks do nothing until it has been called.
 */
package brivitia.countcompare.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.widget.XTextView
import brivitia.countcompare.R
import brivitia.countcompare.dao.ItemScanDao

class CountCompareItemScanAdapter(var item: ArrayList<ItemScanDao?>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * One instance serves as the background of every selected row, so changing it restyles all of
     * them at once.
     */
    private val mGradientButtonActive = GradientDrawable()
    private val mGradientButtonNonActive = GradientDrawable()

    /**
     * สำหรับส่งการคลิก รายการกลับไป
     */
    private interface OnItemClickListener {
        fun onItemClick(view: View, data: ItemScanDao?)
    }

    init {
        mGradientButtonActive.setColor(getColor(ColorsTheme.COLOR19))
        mGradientButtonActive.shape = GradientDrawable.OVAL
        // setSize takes pixels, so the circle's intrinsic size is 34 by 34 pixels on every screen
        // density.
        mGradientButtonActive.setSize(34, 34)

        mGradientButtonNonActive.setColor(getColor(ColorsTheme.COLOR7))
        mGradientButtonNonActive.shape = GradientDrawable.OVAL
        mGradientButtonNonActive.setSize(34, 34)
    }

    /**
     * @return จำนวนของรายการ
     */
    override fun getItemCount(): Int {
        // A null list shows zero rows.
        return item?.size ?: 0
    }

    /**
     * สร้างค่าเข้าไปใน view
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val row = item?.get(position)

            // Position 0 shows "1".
            holder.textViewSeq?.text = (position + 1).toString()
            holder.textViewTitle?.text = row?.title
            // An empty value shows "-". A null value or a null row leaves the text empty.
            holder.textViewText?.text = if (row != null && row.value?.isEmpty() == true)
                "-"
            else
                row?.value

            // Both branches set all three styles, so a recycled view never keeps the highlight of
            // its previous row.
            if (row?.isSelected == true) {
                holder.textViewSeq?.background = mGradientButtonActive
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR2))
                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR12))
            } else {
                holder.textViewSeq?.background = mGradientButtonNonActive
                holder.textViewTitle?.setTextColor(getColor(ColorsTheme.COLOR7))
                holder.constraintSeq?.setBackgroundColor(getColor(ColorsTheme.COLOR9))
            }

            holder.itemView.setOnClickListener {
                // The row is looked up in item when the click happens, using the position captured
                // at bind time.
                onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
            }
        }
    }

    /**
     * สร้าง ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_count_compare_scan, parent, false)
        return ViewHolder(v, parent.context)
    }

    /**
     * สำหรับคลิก ADAPTER
     */
    fun setOnItemClickListener(callback: (view: View, data: ItemScanDao?) -> Unit) {
        // Each call replaces the previous callback.
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ItemScanDao?) {
                callback(view, data)
            }
        }
    }

    /**
     * ViewHolder
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        /**
         * Each lookup is nullable, so if an id is absent from the layout its setter calls are
         * skipped through ?.
         */
        var textViewSeq: XTextView? = v.findViewById(R.id.textView_Seq)
        var textViewTitle: XTextView? = v.findViewById(R.id.textView_Title)
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
        var constraintSeq: ConstraintLayout? = v.findViewById(R.id.constraint_Seq)
    }
}
