/*
 * Turns a nullable list of bottom-sheet models into RecyclerView rows: items whose isVisibility is
 * true get a text row, and all others get an empty placeholder layout. getItemViewType picks the
 * type, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills only normal
 * holders. Each normal row gets a single-click handler that passes the row view and its item to
 * the most recently set listener. A null list shows zero rows.
 */
package brivitia.pos.salesanalysis.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.salesanalysis.bottomsheet.SalesAnalysisBottomSheetModel

/**
 * 매출 분석 바톰시트 어댑터
 */
class SalesAnalysisBottomSheetAdapter(
    var data: ArrayList<SalesAnalysisBottomSheetModel>?,
) : RecyclerView.Adapter<SalesAnalysisBottomSheetAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * The hidden type 0 covers hidden items and null models; onCreateViewHolder compares against
     * it to pick the empty layout.
     */
    private var viewTypeHide = 0
    private val viewTypeNormal = 1

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * 보이는 항목만 일반 뷰 타입, 나머지는 빈 뷰 타입
     */
    override fun getItemViewType(position: Int): Int {
        // Comparing with true sends a null list, a null model or a false flag to the hidden type.
        return when (data?.get(position)?.isVisibility == true) {
            true -> viewTypeNormal
            else -> viewTypeHide
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderNormal -> {
                // If the position is outside the list, the row is left unbound and keeps its
                // earlier text and click handler.
                data?.getOrNull(position)?.let { item ->
                    holder.textViewText?.text = item.text
                    // The handler is set on every bind, so a recycled row reports its current
                    // item. The listener is read at click time, so one set after binding still
                    // receives clicks.
                    holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                        override fun onSingleClick(v: View) {
                            onItemClickListener?.onItemClick(holder.itemView, item)
                        }
                    })
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == this.viewTypeHide) {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
            ViewHolderHide(v)
        } else {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.item_sales_analysis_bottom_sheet, parent, false)
            ViewHolderNormal(v, parent.context)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Wraps the lambda in an OnItemClickListener, replacing any listener set through either
     * overload.
     */
    fun setOnItemClickListener(callback: (View, SalesAnalysisBottomSheetModel?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: SalesAnalysisBottomSheetModel?) {
                callback(view, data)
            }
        }
    }

    abstract class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    class ViewHolderHide(v: View) : ViewHolder(v)

    class ViewHolderNormal(v: View, val context: Context) : ViewHolder(v) {
        var textViewText: XTextView? = v.findViewById(R.id.textView_Text)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: SalesAnalysisBottomSheetModel?)
    }

}
