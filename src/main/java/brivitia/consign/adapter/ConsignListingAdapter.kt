/*
 * Binds a nullable list of consign sale records to item_consign_listing rows for a paged
 * RecyclerView. Its paging hooks mark the end of the list with placeholder records whose isLoading
 * flag is set, and later find and remove them. Each bound row passes row taps, status taps and
 * print taps to callbacks registered through the two setter methods. Taps made before a callback
 * is set are ignored.
 */
package brivitia.consign.adapter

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
import brivitia.consign.R

class ConsignListingAdapter(
    var data: ArrayList<brivitia.consignapi.dao.ListingDao.Response.UspTConsSale>?) :
    BasePagingRecyclerAdapter<ConsignListingAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemPrintClickListener: OnItemPrintClickListener? = null

    /**
     * Adds a placeholder record with isLoading set to the end of the list. Does nothing when data
     * is null, and does not notify the adapter itself.
     */
    override fun addItemLoading() {
        data?.apply {
            val item = brivitia.consignapi.dao.ListingDao.Response.UspTConsSale()
            item.isLoading = true
            add(item)
        }
    }

    /**
     * A position with no record (null list or index out of range) leaves the row unbound.
     * Placeholder rows are bound like real ones, using their default field values.
     */
    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position)?.apply {

            holder.textViewDocumentNo?.setText(consSaleNo)

            // The stored timestamp is expected in the yyyy-MM-dd'T'HH:mm:ss.SSS pattern and is
            // shown as day/month/year. For example, a value with day 05, month 03 and year Y is
            // shown as 05/03/Y.
            holder.textViewDocumentDate?.setText(
                consSaleDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
            )

            holder.status?.setByNo(cfmTyp)

            // A row tap reports isStatusClick false and a status tap reports true, so a single
            // callback can tell the two apart.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {

                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(holder.itemView, this@apply, false)
                }
            })

            holder.status?.setOnXClickListener {
                onItemClickListener?.onItemStatusClick(holder.itemView, this, true)
            }

            holder.imageViewPrint?.setOnClickListener(object : OnSingleClickListener() {

                override fun onSingleClick(v: View) {
                    onItemPrintClickListener?.onPrintClick(holder.itemView, this@apply)
                }
            })
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_consign_listing, parent, false),
            parent.context
        )
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int {
        return data?.count() ?: 0
    }

    /**
     * Returns 0 for both a null list and a one-item list, but returns -1 for an empty list.
     */
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    /**
     * True if any placeholder is present. A null list also returns true.
     */
    override fun getLastItemLoading(): Boolean {
        data?.let {
            return it.count { data -> data?.isLoading == true } != 0
        }
        return true
    }

    /**
     * The position argument is ignored: every placeholder is removed, not only the one at that
     * position. Filtering into a separate list first means removeAll does not change the list
     * while it is being scanned. Returns false only if removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { d -> d?.isLoading == true }?.toList()?.run {
                data?.removeAll(this)
            }
            true
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Both interface methods pass their arguments straight to the same callback, so the
     * isStatusClick value comes from the calling site in getBindViewHolder.
     */
    fun setOnItemClickListener(callback: (
            v: View, 
            data: brivitia.consignapi.dao.ListingDao.Response.UspTConsSale, 
            isStatusClick: Boolean
        ) -> Unit
    ) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(
                view: View, 
                data: brivitia.consignapi.dao.ListingDao.Response.UspTConsSale, 
                isStatus: Boolean
            ) {
                callback.invoke(view, data, isStatus)
            }

            override fun onItemStatusClick(
                view: View, 
                data: brivitia.consignapi.dao.ListingDao.Response.UspTConsSale, 
                isStatus: Boolean
            ) {
                callback.invoke(view, data, isStatus)
            }
        }
    }

    fun setOnItemPrintClickListener(callback: (v: View, data: brivitia.consignapi.dao.ListingDao.Response.UspTConsSale) -> Unit) {
        this.onItemPrintClickListener = object : OnItemPrintClickListener {
            override fun onPrintClick(
                view: View,
                data: brivitia.consignapi.dao.ListingDao.Response.UspTConsSale
            ) {
                callback.invoke(view, data)
            }
        }
    }

    /**
     * These private interfaces wrap the lambdas given to the setters, so callers never implement
     * them directly.
     */
    private interface OnItemClickListener {
        fun onItemClick(view: View, data: brivitia.consignapi.dao.ListingDao.Response.UspTConsSale, isStatus: Boolean)
        fun onItemStatusClick(view: View, data: brivitia.consignapi.dao.ListingDao.Response.UspTConsSale, isStatus: Boolean)
    }

    private interface OnItemPrintClickListener {
        fun onPrintClick(view: View, data: brivitia.consignapi.dao.ListingDao.Response.UspTConsSale)
    }

    /**
     * The fields are nullable because findViewById returns null when the inflated layout lacks
     * that id, and each use above is null-guarded.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo: XTextView?
        val textViewDocumentDate: XTextView?
        val imageViewPrint: XImageView?
        val status: XStatus?

        init {
            textViewDocumentNo = v.findViewById(R.id.textView_DocumentNo)
            textViewDocumentDate = v.findViewById(R.id.textView_DocumentDate)
            imageViewPrint = v.findViewById(R.id.imageViewPrint)
            status = v.findViewById(R.id.status)
        }
    }
}
