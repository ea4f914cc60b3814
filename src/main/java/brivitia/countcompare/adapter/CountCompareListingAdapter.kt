/*
 * Shows count records in a paged RecyclerView list, with a document number, a reformatted date and
 * a status per row. The paging base class drives this adapter through its create, bind, count and
 * loading-placeholder overrides. Clicks on a row, its status or its print icon are sent to
 * callbacks the host registers with the two setter methods. Loading rows are ordinary records with
 * isLoading set, kept in the same data list as real rows.
 */
package brivitia.countcompare.adapter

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
import brivitia.countcompare.R
import brivitia.countcompareapi.dao.ListingDao

/**
 * The data list is shared with the caller and changed in place when loading rows are added or
 * removed; a null list behaves as an empty one.
 */
class CountCompareListingAdapter(var data: ArrayList<ListingDao.Response.UspTCount>?)
    : BasePagingRecyclerAdapter<CountCompareListingAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemPrintClickListener: OnItemPrintClickListener? = null

    /**
     * Its views are looked up as nullable, so a layout without one of these ids leaves that part
     * unbound instead of failing.
     */
    class ViewHolder(v: View, context: Context) : RecyclerView.ViewHolder(v) {

        val context: Context = context
        val textViewDocumentNo: XTextView? = v.findViewById(R.id.textView_DocumentNo)
        val textViewDocumentDate: XTextView? = v.findViewById(R.id.textView_DocumentDate)
        val imageViewPrint: XImageView? = v.findViewById(R.id.imageViewPrint)
        val status: XStatus? = v.findViewById(R.id.status)
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_count_compare_listing, parent, false)
        return ViewHolder(view, parent.context)
    }

    /**
     * Listeners are set again on every bind, so a recycled holder always reports the item now at
     * its position. A position outside the list binds nothing.
     */
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        this.data?.getOrNull(position)?.let { item: ListingDao.Response.UspTCount ->
            holder.textViewDocumentNo?.text = item.countNo
            // countDate is parsed with the server pattern including milliseconds and shown as
            // day/month/year.
            holder.textViewDocumentDate?.text = item.countDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
            holder.status?.setByNo(item.cfmTyp)

            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    this@CountCompareListingAdapter.onItemClickListener?.onItemClick(holder.itemView, item, false)
                }
            })
            // Status taps report isStatus as true, while whole-row taps report false, so one
            // callback can tell them apart.
            holder.status?.setOnXClickListener {
                this@CountCompareListingAdapter.onItemClickListener?.onItemStatusClick(holder.itemView, item, true)
            }
            holder.imageViewPrint?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    this@CountCompareListingAdapter.onItemPrintClickListener?.onPrintClick(holder.itemView, item)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    /**
     * An empty or null list gives 0 here, the same value as a list with one item.
     */
    override fun getLastIndexItems(): Int {
        return this.data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // Returns true when at least one loading placeholder is in the list.
        return this.data?.count { item -> item.isLoading } != 0
    }

    override fun addItemLoading() {
        this.data?.add(ListingDao.Response.UspTCount().apply {
            isLoading = true
        })
    }

    /**
     * Every loading placeholder is removed wherever it sits, not only the one at the given
     * position. The result is false only if removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            var isLoading = this.data?.filter { item -> item.isLoading }
            if (isLoading != null) {
                this.data?.removeAll(isLoading)
            }
            true
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Both interface methods route to the same callback, and only the Boolean tells row taps from
     * status taps.
     */
    fun setOnItemClickListener(callback: (View, ListingDao.Response.UspTCount, Boolean) -> Unit) {

        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ListingDao.Response.UspTCount, isStatus: Boolean) {
                callback(view, data, isStatus)
            }

            override fun onItemStatusClick(view: View, data: ListingDao.Response.UspTCount, isStatus: Boolean) {
                callback(view, data, isStatus)
            }
        }
    }

    fun setOnItemPrintClickListener(callback: (View, ListingDao.Response.UspTCount) -> Unit) {

        this.onItemPrintClickListener = object : OnItemPrintClickListener {
            override fun onPrintClick(view: View, data: ListingDao.Response.UspTCount) {
                callback(view, data)
            }
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(
            view: View, data: ListingDao.Response.UspTCount,
            isStatus: Boolean,
        )
        fun onItemStatusClick(
            view: View, data: ListingDao.Response.UspTCount,
            isStatus: Boolean
        )
    }
    private interface OnItemPrintClickListener {
        fun onPrintClick(
            view: View, data: ListingDao.Response.UspTCount,
        )
    }
}
