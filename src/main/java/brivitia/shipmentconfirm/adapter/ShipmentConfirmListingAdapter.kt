/*
 * Shows shipment-confirmation listing records as RecyclerView rows for a paging base adapter and
 * forwards row and status taps to caller-supplied lambdas. The paging hooks add and remove loading
 * placeholders in the same backing list as the real records, so the item count and last index
 * include placeholders. Binding reads each record by position and formats its fields. Click
 * handlers look up the listener when a tap happens, so a listener set after binding still receives
 * taps, and taps before any is set do nothing.
 */
package brivitia.shipmentconfirm.adapter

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
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirmapi.ListingModel

/**
 * The list may be null. Every hook then treats it as empty rather than failing.
 */
class ShipmentConfirmListingAdapter(var data: ArrayList<ListingModel.Response.UspTShipCfm>?) : BasePagingRecyclerAdapter<ShipmentConfirmListingAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemStatusClickListener: OnItemStatusClickListener? = null



    /**
     * The context is kept so binding can read string resources. Each view is nullable, so rows
     * whose layout lacks an id are skipped.
     */
    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        val textViewDocumentNo : XTextView? = v.findViewById<XTextView>(R.id.textView_DocumentNo)
        val textViewDocumentDate : XTextView? = v.findViewById<XTextView>(R.id.textView_DocumentDate)
        val textViewRefDocument : XTextView? = v.findViewById<XTextView>(R.id.textView_RefDocument)
        val textViewTotalItem : XTextView? = v.findViewById<XTextView>(R.id.textView_TotalItem)
        val status : XStatus? = v.findViewById<XStatus>(R.id.status)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingModel.Response.UspTShipCfm)
    }

    interface OnItemStatusClickListener {
        fun onItemStatusClick(view: View, data: ListingModel.Response.UspTShipCfm)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    // True when there is no data or a loading placeholder is present
    override fun getLastItemLoading(): Boolean {
        // Only a flag equal to true counts, so a record with a null isLoading is treated as real
        // data.
        return !(data?.count { it.isLoading == true} == 0)
    }

    override fun getLastIndexItems(): Int {
        // An empty list gives -1 through lastIndex, while a null list gives 0.
        return data?.lastIndex ?: 0
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_shipment_confirm_listing, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun addItemLoading() {
        // The placeholder is a default record with only isLoading set, appended after the current
        // last item.
        data?.add(ListingModel.Response.UspTShipCfm().also { i -> i.isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Every placeholder is removed whatever the position argument, and any exception is
            // reported as false.
            data?.filter { it.isLoading == true }?.let { data?.removeAll(it) }
            true
        }catch (e : Exception){
            false
        }
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull leaves rows outside the list unbound instead of throwing.
        data?.getOrNull(position)?.let { item ->
            holder?.textViewDocumentNo?.text = item.shipCfmNo
            // The date is parsed from an ISO-like timestamp with milliseconds and shown as
            // day/month/year.
            holder?.textViewDocumentDate?.text = item.shipCfmDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
            holder?.textViewRefDocument?.visibility = View.GONE
            // The text is the quantity label, a colon, a fixed 0, then the list word.
            var qty = "${holder.context.getString(R.string.product_qty)} ${holder.context.getString(R.string.colon)} 0 ${holder.context.getString(R.string.list)}"
            holder?.textViewTotalItem?.text = qty

            holder?.status?.let { i -> i.setByNo(item.cfmTyp) }

            // The handler is replaced on every bind, so a recycled row forwards the item it was
            // bound to most recently.
            holder?.itemView?.setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(holder.itemView, item)
                }
            })
            holder?.status?.setOnXClickListener {
                onItemStatusClickListener?.onItemStatusClick(holder.itemView, item)
            }
        }
    }

    /**
     * A new callback replaces any earlier one.
     */
    fun setOnItemClickListener(callback: (view: View, data : ListingModel.Response.UspTShipCfm) -> Unit){
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ListingModel.Response.UspTShipCfm) {
                callback(view, data)
            }
        }
    }

    fun setOnItemStatusClickListener(callback: (view: View, data : ListingModel.Response.UspTShipCfm) -> Unit){
        this.onItemStatusClickListener = object : OnItemStatusClickListener {
            override fun onItemStatusClick(view: View, data: ListingModel.Response.UspTShipCfm) {
                callback(view, data)
            }
        }
    }
}
