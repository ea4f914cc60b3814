/*
 * Shows paged issue documents in a RecyclerView through BasePagingRecyclerAdapter, filling each
 * row with document number, reformatted date, order reference and a status widget. Loading
 * placeholders live inside the same data list: addItemLoading appends an entry flagged isLoading,
 * removeItemLoading strips every flagged entry, and getLastItemLoading reports whether one is
 * present. Row taps and status taps go to two separate callbacks registered through lambda
 * setters, each receiving the row view and the bound entry.
 */
package brivitia.issue.adapter

import android.annotation.SuppressLint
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
import brivitia.issue.R
import brivitia.issueapi.ListingModel

/**
 * The list is mutated in place by the placeholder methods, so any other holder of this same list
 * also sees loading entries appear and disappear.
 */
class IssueListingAdapter(var data: ArrayList<ListingModel.Response.UspTIsu>?) :
    BasePagingRecyclerAdapter<IssueListingAdapter.ViewHolder>() {

    /**
     * Base ViewHolder
     */
    class ViewHolder(v: View, val context: Context): RecyclerView.ViewHolder(v) {
        /**
         * findViewById gives null when the layout lacks the id, so binding reaches these views
         * through safe calls.
         */
        val textViewDocumentNo = v.findViewById<XTextView>(R.id.textView_DocumentNo)
        val textViewDocumentDate = v.findViewById<XTextView>(R.id.textView_DocumentDate)
        val textViewRefDocument = v.findViewById<XTextView>(R.id.textView_RefDocument)
        val textViewTotalItem = v.findViewById<XTextView>(R.id.textView_TotalItem)
        val status = v.findViewById<XStatus>(R.id.status)
    }

    /**
     * Get ViewHolder items to RecyclerView
     */
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_issue_listing, parent, false), parent.context)

    /**
     * Get ViewHolder items to RecyclerView data binding
     */
    @SuppressLint("SetTextI18n")
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // Return if there is no item at this position
        val data = data?.getOrNull(position) ?: return

        // Bind data to items
        holder.textViewDocumentNo?.text = data.isuNo
        // Parses isuDate as a year-month-day timestamp with milliseconds and reprints it day
        // first, as day/month/year.
        holder.textViewDocumentDate?.text = data.isuDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
        // Builds "label colon reference" with spaces between the parts; a null or empty
        // isuOrdRefNo shows the minus string instead.
        holder.textViewRefDocument?.text = "${holder.context.getString(R.string.issue_order_document_number)} ${holder.context.getString(R.string.colon)} ${if (data.isuOrdRefNo.isNullOrEmpty()) holder.context.getString(R.string.minus) else "${data.isuOrdRefNo}"}"
        holder.textViewTotalItem?.text = "${holder.context.getString(R.string.product_qty)} ${holder.context.getString(R.string.colon)} ${0} ${holder.context.getString(R.string.list)}"
        holder.status?.setByNo(data.cfmTyp)

        // Item click listener
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The listener field is read at tap time, so a callback set after binding still
                // receives the entry captured here.
                onItemClickListener?.onItemClick(holder.itemView, data)
            }
        })

        // Status click listener
        holder.status?.setOnXClickListener {
            // Status taps go to their own callback, separate from row taps, but with the same row
            // view and entry.
            onItemStatusClickListener?.onItemStatusClick(holder.itemView, data)
        }
    }

    /**
     * Add a loading placeholder item to the end of the data.
     */
    override fun addItemLoading() {
        // Appends at the end, so getLastIndexItems then points at the placeholder; with a null
        // list nothing is added.
        data?.add(ListingModel.Response.UspTIsu().apply { isLoading = true })
    }

    /**
     * Get current item count
     */
    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * Get last index items
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * Remove all loading placeholder items from the data.
     */
    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    override fun removeItemLoading(position: Int): Boolean {
        // Flagged entries are collected first and then removed, so the list is not changed while
        // it is being filtered, and every flagged entry goes wherever it sits. The result is true
        // even when none existed or the list is null, and false only if removal throws.
        return try { data?.filter { row -> row.isLoading }?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) { false }
    }

    override fun getLastItemLoading(): Boolean {
        // Returns true when any entry has isLoading set and also when the list is null; an empty
        // list gives false.
        return data?.let { items -> items.find { data -> data.isLoading } != null } ?: true
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Wraps the lambda in an OnItemClickListener; each call replaces the earlier callback.
     */
    fun setOnItemClickListener(callback: (view: View, data: ListingModel.Response.UspTIsu) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ListingModel.Response.UspTIsu) {
                callback.invoke(view, data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingModel.Response.UspTIsu)
    }

    private var onItemStatusClickListener: OnItemStatusClickListener? = null

    /**
     * Wraps the lambda in an OnItemStatusClickListener; each call replaces the earlier callback,
     * and taps before any call do nothing.
     */
    fun setOnItemStatusClickListener(callback: (view: View, data: ListingModel.Response.UspTIsu) -> Unit) {
        onItemStatusClickListener = object : OnItemStatusClickListener {
            override fun onItemStatusClick(view: View, data: ListingModel.Response.UspTIsu) {
                callback.invoke(view, data)
            }
        }
    }

    interface OnItemStatusClickListener {
        fun onItemStatusClick(view: View, data: ListingModel.Response.UspTIsu)
    }

}
