/*
 * Shows nearby-location results as a RecyclerView list, one text view per row, and reports a tap
 * on a row's name to a lambda. onCreateViewHolder inflates item_location, and its ViewHolder finds
 * the text view once. onBindViewHolder fills that view from data and wires the click.
 */
package brivitia.register.lookup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.widget.XTextView
import brivitia.register.R
import brivitia.registerapi.NearByLocationModel

class LocationAdapter(var data: ArrayList<NearByLocationModel.Result>?): RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    private var onItemSelectListener: OnItemRemoveListener? = null

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips binding when data is null or position is past its end, leaving the
        // recycled view unchanged.
        data?.getOrNull(position)?.apply {
            if (name != null) {
                holder.textViewDocumentNo?.text = name.toString()
                holder.textViewDocumentNo?.setOnClickListener {
                    // The listener is read when the tap happens, so a callback set after binding
                    // still receives it; this is the Result bound to the row.
                    onItemSelectListener?.onItemSelect(holder.itemView, this)
                }
            } else {
                // A recycled holder still shows its previous row's text and handler, so both are
                // cleared for a row with no name.
                holder.textViewDocumentNo?.text = null
                holder.textViewDocumentNo?.setOnClickListener(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_location, parent, false), parent.context)
    }

    /**
     * Wraps the lambda in OnItemRemoveListener and replaces any earlier callback.
     */
    fun setOnItemSelectListener(callback: (view: View, data: NearByLocationModel.Result) -> Unit) {
        onItemSelectListener = object : OnItemRemoveListener {
            override fun onItemSelect(view: View, data: NearByLocationModel.Result) {
                callback(view, data)
            }
        }
    }

    interface OnItemRemoveListener {
        fun onItemSelect(view: View, data: NearByLocationModel.Result)
    }

    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        /**
         * Null when the inflated layout has no view with this id; binding then does nothing for
         * the row.
         */
        val textViewDocumentNo: XTextView? = v.findViewById(R.id.textView_Document_No)
    }
}
