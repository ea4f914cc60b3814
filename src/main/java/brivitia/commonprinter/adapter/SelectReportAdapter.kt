/*
 * Lists report choices as single-line rows showing rptDisplay and passes the chosen
 * SelectReportResponse to a callback when a row is clicked. The adapter reads the non-null data
 * list directly, so the caller must refresh the adapter after changing that list. The click lambda
 * is stored through setOnItemClickListener in a private listener interface, and clicks made before
 * that call are ignored.
 */
package brivitia.commonprinter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.commonprinter.R
import brivitia.commonprinterapi.SelectReportModel

class SelectReportAdapter(var data: ArrayList<SelectReportModel.Response.SelectReportResponse>)
    : RecyclerView.Adapter<SelectReportAdapter.ViewHolder>() {

    /**
     * Replaced on each setOnItemClickListener call, so only the latest callback receives clicks.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private interface OnItemClickListener {
        fun onItemClick(data: SelectReportModel.Response.SelectReportResponse)
    }

    /**
     * Caches the row's text view at creation so binding does no lookup.
     */
    class ViewHolder(view: View,val context: Context) : RecyclerView.ViewHolder(view) {
        var textViewItem: XTextView

        init {
            textViewItem = view.findViewById(R.id.textViewItem)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.item_select_report,
                parent,
                false
            )
        return ViewHolder(view,parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position past the end of the list binds nothing; the click listener is reset on each
        // bind so a recycled row reports its current item.
        data.getOrNull(position)?.let { item ->
            holder.textViewItem.text = item.rptDisplay
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(item)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Wraps the lambda in the private interface and replaces any earlier listener.
     */
    fun setOnItemClickListener(callback: (SelectReportModel.Response.SelectReportResponse) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(data: SelectReportModel.Response.SelectReportResponse) {
                callback(data)
            }
        }
    }
}
