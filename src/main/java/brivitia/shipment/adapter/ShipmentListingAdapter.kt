/*
 * Shows a paged list of shipment records in a RecyclerView. Each bound row takes the item at its
 * position from the nullable data list, fills in the number, date, a quantity line and a status,
 * and passes row taps and status taps to the callbacks set through the two setters. The same list
 * also holds loading placeholder entries flagged by isLoading, which the overridden loading hooks
 * append, detect and strip.
 */
package brivitia.shipment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.shipment.R
import brivitia.shipmentapi.ListingModel

class ShipmentListingAdapter(var data: ArrayList<ListingModel.Response.UspTShip>?) : BasePagingRecyclerAdapter<ShipmentListingAdapter.ViewHolder>() {
    override fun getBindViewHolder(holder: ShipmentListingAdapter.ViewHolder, position: Int) {
        // getOrNull means a null list or a position past the end binds nothing, so the row keeps
        // whatever a recycled holder showed before.
        data?.getOrNull(position)?.also { item ->
            holder.textViewDocumentNo?.setText(item.shipNo)
            // The raw date is parsed with the input pattern and re-rendered as day/month/year for
            // display.
            holder.textViewDocumentDate?.setText(item.shipDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy"))

            val text = holder.context.getString(R.string.product_qty) + " " + holder.context.getString(R.string.colon) + " " + "0" + " " + holder.context.getString(R.string.list)

            holder.textViewTotalItem?.setText(text)

            holder.status?.setByNo(item.cfmTyp)
            // The listener is read when the row is tapped, not when it is bound, so a callback set
            // after binding still fires. Each bind installs a fresh listener that captures the
            // item bound at that moment.
            holder.itemView.setOnClickListener(object: OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(holder.itemView, item)
                }
            })
            holder.status?.setOnXClickListener {
                onItemStatusClickListener?.onItemStatusClick(holder.itemView, item)
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ShipmentListingAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shipment_listing, parent, false)
        val context: Context = parent.context
        return ViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, while an empty list gives -1 through lastIndex.
        return data?.lastIndex ?: 0
    }

    override fun addItemLoading() {
        // The placeholder is a blank record with isLoading set to true, appended at the end.
        // Nothing is added when data is null.
        data?.add(ListingModel.Response.UspTShip().also { item -> item.isLoading = true })
    }

    override fun getLastItemLoading(): Boolean {
        // When data is null, the safe call yields null, which is not equal to 0, so this reports
        // true.
        return data?.count { item -> item.isLoading } != 0
    }

    // Removes every loading placeholder, regardless of the given position
    override fun removeItemLoading(position: Int): Boolean {
        // Any exception during filtering or removal yields false. Otherwise the result is true,
        // even when there were no placeholders to remove.
        return try {
            val loadingItems = data?.filter { item -> item.isLoading }
            if (loadingItems != null) {
                data?.removeAll(loadingItems)
            }
            true
        } catch (e: java.lang.Exception) {
            false
        }
    }

    /**
     * Views are looked up once per holder. The parent's context is kept so binding can read string
     * resources.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo = v.findViewById<XTextView>(R.id.textView_DocumentNo)
        val textViewDocumentDate = v.findViewById<XTextView>(R.id.textView_DocumentDate)
        val textViewRefDocument = v.findViewById<XTextView>(R.id.textView_RefDocument)
        val textViewTotalItem = v.findViewById<XTextView>(R.id.textView_TotalItem)
        val status= v.findViewById<XStatus>(R.id.status)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingModel.Response.UspTShip)
    }

    private var onItemClickListener: ShipmentListingAdapter.OnItemClickListener? = null

    /**
     * Wraps the lambda in the listener interface. Each call replaces the previous callback, so
     * only one is active at a time.
     */
    fun setOnItemClickListener(callback: (view: View, data: ListingModel.Response.UspTShip) -> Unit) {
        this.onItemClickListener = object : ShipmentListingAdapter.OnItemClickListener {
            override fun onItemClick(view: View, data: ListingModel.Response.UspTShip) {
                callback(view, data)
            }
        }
    }

    interface OnItemStatusClickListener {
        fun onItemStatusClick(view: View, data: ListingModel.Response.UspTShip)
    }

    private var onItemStatusClickListener: ShipmentListingAdapter.OnItemStatusClickListener? = null

    /**
     * Same single-callback replacement as the row listener, but it fires only from taps on the
     * status widget.
     */
    fun setOnItemStatusClickListener(callback: (view: View, data: ListingModel.Response.UspTShip) -> Unit) {
        this.onItemStatusClickListener = object : ShipmentListingAdapter.OnItemStatusClickListener {
            override fun onItemStatusClick(view: View, data: ListingModel.Response.UspTShip) {
                callback(view, data)
            }
        }
    }
}
