/*
 * Shows a nullable, mutable list of received-document rows in a paging RecyclerView and adds or
 * removes placeholder rows flagged isLoading for the paging base class. The base class calls the
 * create and bind hooks. Binding fills each row's text fields and status widget, then attaches two
 * click callbacks that the caller registers. Item count, last index and the loading-row methods
 * all read the same list, so an added placeholder counts as a row until it is removed. A click
 * does nothing until the caller sets the matching listener.
 */
package brivitia.receive.adapter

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
import brivitia.receive.R
import brivitia.receiveapi.ListingModel.Response.UspTRcv

class ReceiveListingAdapter(data: ArrayList<UspTRcv>?) :
    BasePagingRecyclerAdapter<ReceiveListingAdapter.ViewHolder>() {

    // region Declare data
    var data = data
    // endregion

    // region Click listener declare
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemStatusClickListener: OnItemStatusClickListener? = null
    // endregion

    // region Function : Retrieve binding layout to view holder
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull makes a null list or an out-of-range position bind nothing, so the recycled
        // holder keeps whatever it last showed.
        data?.getOrNull(position)?.let { data ->
            holder.textViewDocumentNo?.text = data.rcvNo
            // The raw date is parsed with a pattern that includes milliseconds and is then written
            // out as day/month/year.
            holder.textViewDocumentDate?.text = data.rcvDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
            // A null or empty reference number is shown as the minus string rather than blank.
            holder.textViewRefDocument?.text = "${holder.context.getString(R.string.order_document_number)} ${holder.context.getString(R.string.colon)} ${data.rcvOrdRefNo.let { if (it.isNullOrEmpty()) holder.context.getString(R.string.minus) else "${data.rcvOrdRefNo}" }}"
            holder.textViewTotalItem?.text = "${holder.context.getString(R.string.product_qty)} ${holder.context.getString(R.string.colon)} 0 ${holder.context.getString(R.string.list)}"
            holder.status?.setByNo(data.cfmTyp)
            // The listener is replaced on every bind because holders are recycled, so each click
            // reports the row bound most recently.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The listener field is read when the click happens, so a listener set after
                    // binding still receives clicks.
                    onItemClickListener?.onItemClick(holder.itemView, data)
                }
            })
            holder.status?.setOnXClickListener {
                onItemStatusClickListener?.onItemStatusClick(holder.itemView, data)
            }
        }
    }
    // endregion

    // region Function : Create view holder
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_receive_listing, parent, false)
        return ViewHolder(view, parent.context)
    }
    // endregion

    // region Function : Retrieve item count
    override fun getItemCount(): Int {
        // Any loading placeholder rows are included in this count.
        return data?.count() ?: 0
    }
    // endregion

    // region Function : Retrieve lastIndex of item
    override fun getLastIndexItems(): Int {
        // A null list returns 0, the same as a one-item list, while an empty list returns -1.
        return data?.lastIndex ?: 0
    }
    // endregion

    // region Function : Add item loading to adapter
    override fun addItemLoading() {
        data?.let { list ->
            list.add(UspTRcv().apply {
                isLoading = true
            })
        }
    }
    // endregion

    // region Function : Remove item loading from adapter
    override fun removeItemLoading(position: Int) : Boolean {
        try {
            // Every row flagged isLoading is collected and removed in one pass, not only the row
            // at position. The method returns true even when the list is null or holds no such
            // row.
            data?.filter {
                it.isLoading
            }?.let {
                data?.removeAll(it)
            }
            return true
        } catch (_ : Exception) {
        }
        return false
    }
    // endregion

    // region Function : Retrieve last item loading flag
    override fun getLastItemLoading(): Boolean {
        // With a null list the count is null, and null != 0, so this returns true.
        return data?.count {
            it.isLoading
        }.let {
            it != 0
        }
    }
    // endregion

    // region Function : Call then item clicked
    open interface OnItemClickListener {
        fun onItemClick(
            view: View,
            data: UspTRcv
        )
    }
    // endregion

    // region Function : Call item clicked
    fun setOnItemClickListener(callback: (view: View, data: UspTRcv) -> Unit) {
        // Wraps the lambda in the interface so that the bind code calls one listener type.
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(
                view: View,
                data: UspTRcv
            ) {
                callback(view, data)
            }
        }
    }
    // endregion

    interface OnItemStatusClickListener {
        fun onItemStatusClick(view: View, data: UspTRcv)
    }

    // region Function : Call then item clicked
    fun setOnItemStatusClickListener(callback: (view: View, data: UspTRcv) -> Unit) {
        onItemStatusClickListener = object : OnItemStatusClickListener {
            override fun onItemStatusClick(
                view: View,
                data: UspTRcv
            ) {
                callback(view, data)
            }
        }
    }
    // endregion

    // region Declare class : View holder
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {

        // region Initial element
        val textViewDocumentNo = v.findViewById<XTextView?>(R.id.textView_DocumentNo)
        /**
         * Each lookup is typed as nullable, so a layout without the id gives null and binding
         * skips that field through its safe calls.
         */
        val textViewDocumentDate = v.findViewById<XTextView?>(R.id.textView_DocumentDate)
        val textViewRefDocument = v.findViewById<XTextView?>(R.id.textView_RefDocument)
        val textViewTotalItem = v.findViewById<XTextView?>(R.id.textView_TotalItem)
        val status = v.findViewById<XStatus?>(R.id.status)
        // endregion

    }
    // endregion
}
