/*
 * Displays a list of barcode records, one row each, showing the record's poBarcode and a remove
 * icon that is visible only when deletion is allowed. Taps on a row or its icon go through
 * single-click listeners to lambdas the host registers with the two setters. Until a setter is
 * called, that kind of tap does nothing.
 */
package brivitia.preparereceivecompare.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.preparereceivecompare.R
import brivitia.preparereceivecompareapi.CmdGrp3Model

class PrepareReceiveCompareSummaryAdapter(
    var data: ArrayList<CmdGrp3Model.Response.TPrepareRcvCompare.TPrepareRcvCompareBarcode>,
    var allowDelete : Boolean = true) : RecyclerView.Adapter<PrepareReceiveCompareSummaryAdapter.ViewHolder>() {

    // Listener interfaces
    private interface OnItemClickListener {
        fun onItemClick(data: CmdGrp3Model.Response.TPrepareRcvCompare.TPrepareRcvCompareBarcode)
    }

    private interface OnItemDeleteListener {
        fun onItemDelete(data: CmdGrp3Model.Response.TPrepareRcvCompare.TPrepareRcvCompareBarcode)
    }

    // Private
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemDeleteListener: OnItemDeleteListener? = null

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Delegates to the base class, so every row shares one view type and one layout.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.textView1?.text = item?.poBarcode
        holder.imageViewRemove?.visibility = if (allowDelete) View.VISIBLE else View.GONE
        // Listeners are set again on every bind, so a recycled holder reports the item now at its
        // position and not the item it first showed.
        holder.imageViewRemove?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemDeleteListener?.onItemDelete(item)
            }
        })
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(item)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_prepare_receive_compare_summary, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Wraps the lambda in the private interface. A later call replaces the earlier listener.
     */
    fun setOnItemClickListener(callbacks: (CmdGrp3Model.Response.TPrepareRcvCompare.TPrepareRcvCompareBarcode) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(data: CmdGrp3Model.Response.TPrepareRcvCompare.TPrepareRcvCompareBarcode) { callbacks(data) }
        }
    }

    fun setOnItemDeleteListener(callbacks: (CmdGrp3Model.Response.TPrepareRcvCompare.TPrepareRcvCompareBarcode) -> Unit) {
        onItemDeleteListener = object : OnItemDeleteListener {
            override fun onItemDelete(data: CmdGrp3Model.Response.TPrepareRcvCompare.TPrepareRcvCompareBarcode) { callbacks(data) }
        }
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        /**
         * Nullable because findViewById yields null when the layout lacks the id, and binding then
         * skips that view through safe calls.
         */
        var textView1: XTextView? = v.findViewById(R.id.textView_1)
        var imageViewRemove: XImageView? = v.findViewById(R.id.imageView_Remove)
    }
}
