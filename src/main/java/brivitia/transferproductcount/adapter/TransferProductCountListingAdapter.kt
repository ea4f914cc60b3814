/*
 * Shows transfer product count documents in a paged RecyclerView list, binding each row's number,
 * reformatted date and confirmation status from a shared nullable list. The paging base class
 * works the loading placeholder through addItemLoading, getLastItemLoading and removeItemLoading,
 * which all act on that same list. Real rows and placeholders therefore share one list. Row,
 * status and print taps go to callbacks installed by the two setters, and until a setter runs
 * those taps do nothing.
 */
package brivitia.transferproductcount.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.transferproductcount.R
import brivitia.transferproductcountapi.dao.ListingDao

/**
 * When data is null, the item count is zero and binding does nothing.
 */
class TransferProductCountListingAdapter(
    var data: ArrayList<ListingDao.Response.UspTTrnfOrdCount?>?
) :
    BasePagingRecyclerAdapter<TransferProductCountListingAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemPrintClickListener: OnItemPrintClickListener? = null

    /**
     * Each view is nullable, so a layout without one of these ids still binds the rest without
     * failing.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo: XTextView? = v.findViewById(R.id.textView_DocumentNo)
        val textViewDocumentDate: XTextView? = v.findViewById(R.id.textView_DocumentDate)
        val imageViewPrint: XImageView? = v.findViewById(R.id.imageViewPrint)
        val status: XStatus? = v.findViewById(R.id.status)
    }

    /**
     * Appends a blank row flagged isLoading; getBindViewHolder here does not check that flag and
     * binds it like any other row.
     */
    override fun addItemLoading() {
        data?.add(ListingDao.Response.UspTTrnfOrdCount().apply { isLoading = true })
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull and the safe call skip positions past the end and null entries, leaving that
        // holder's views as they were.
        data?.getOrNull(position)?.let { item ->

            holder.textViewDocumentNo?.text = item.trnfOrdCountNo
            // Parses a timestamp with milliseconds and renders only day/month/year, dropping the
            // time part.
            holder.textViewDocumentDate?.text = item.trnfOrdCountDate
                .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .toStringFormat("dd/MM/yyyy")
            holder.status?.setByNo(item.cfmTyp)

            // Row taps and status taps reach the same callback; only the Boolean, false here and
            // true for the status, tells them apart.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(holder.itemView, item, false)
                }
            })

            holder.status?.setOnXClickListener {
                onItemClickListener?.onItemStatusClick(holder.itemView, item, true)
            }

            holder.imageViewPrint?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemPrintClickListener?.onPrintClick(holder.itemView, item)
                }
            })
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val cell: View = LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_product_count_listing, parent, false)
        return ViewHolder(cell, parent.context)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * An empty list gives -1 here, while null data gives 0.
     */
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    /**
     * Checks every row, not only the last one; null data also reports true.
     */
    override fun getLastItemLoading(): Boolean {
        return data?.any { it?.isLoading == true } ?: true
    }

    /**
     * The position argument is not used: every flagged placeholder is removed, and any exception
     * becomes a false result instead of propagating.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it?.isLoading == true }?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    internal interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingDao.Response.UspTTrnfOrdCount, isStatus: Boolean)
        fun onItemStatusClick(view: View, data: ListingDao.Response.UspTTrnfOrdCount, isStatus: Boolean)
    }

    internal interface OnItemPrintClickListener {
        fun onPrintClick(view: View, data: ListingDao.Response.UspTTrnfOrdCount)
    }

    /**
     * Both interface methods forward to this one lambda, and each call replaces the previous
     * listener.
     */
    public fun setOnItemClickListener(callback: (View, ListingDao.Response.UspTTrnfOrdCount, Boolean) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ListingDao.Response.UspTTrnfOrdCount, isStatus: Boolean) {
                callback.invoke(view, data, isStatus)
            }

            override fun onItemStatusClick(view: View, data: ListingDao.Response.UspTTrnfOrdCount, isStatus: Boolean) {
                callback.invoke(view, data, isStatus)
            }
        }
    }

    public fun setOnItemPrintClickListener(callback: (View, ListingDao.Response.UspTTrnfOrdCount) -> Unit) {
        onItemPrintClickListener = object : OnItemPrintClickListener {
            override fun onPrintClick(view: View, data: ListingDao.Response.UspTTrnfOrdCount) {
                callback.invoke(view, data)
            }
        }
    }
}
