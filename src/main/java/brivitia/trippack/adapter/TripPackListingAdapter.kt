/*
 * Binds a paged list of trip pack rows, showing the number, a reformatted date and a status set
 * from cfmTyp. Loading placeholder rows are appended to and removed from the same list through the
 * paging base class hooks. Clicks on the row, the status widget and the print icon go to listeners
 * built from lambdas. Those listeners are read at click time, so they can be set before or after
 * binding.
 */
package brivitia.trippack.adapter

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
import brivitia.trippack.R
import brivitia.trippackapi.dao.ListingDao

/**
 * The list is kept by reference. Placeholder adds and removes change it in place, so any caller
 * holding the same list sees them.
 */
class TripPackListingAdapter(
    var data: ArrayList<ListingDao.Response.UspTTripPack>?
) : BasePagingRecyclerAdapter<TripPackListingAdapter.ViewHolder>() {
    /**
     * Row clicks pass isStatus false and status clicks pass true. Because one lambda receives
     * both, that flag is the only way to tell them apart.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingDao.Response.UspTTripPack, isStatus: Boolean)
        fun onItemStatusClick(view: View, data: ListingDao.Response.UspTTripPack, isStatus: Boolean)
    }

    interface OnItemPrintClickListener {
        fun onPrintClick(view: View, data: ListingDao.Response.UspTTripPack)
    }

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemPrintClickListener: OnItemPrintClickListener? = null

    override fun getLastIndexItems(): Int {
        // An empty list gives -1, but a null list gives 0.
        return this.data?.lastIndex ?: 0
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_trip_pack_listing,
                parent,
                false
            ),
            parent.context
        )
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull makes an out-of-range position bind nothing, so the holder keeps its previous
        // content.
        val item = this.data?.getOrNull(position)
        item?.let {
            holder.apply {
                textViewDocumentNo?.text = item.tripPackNo
                // Parses the timestamp with a millisecond pattern, then renders it as
                // day/month/year.
                textViewDocumentDate?.text = item.tripPackDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    .toStringFormat("dd/MM/yyyy")
                status?.setByNo(item.cfmTyp)
                // Listeners are reattached on every bind so that a recycled holder reports its
                // current item, not a stale one.
                itemView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(itemView, item, false)
                    }
                })
                status?.setOnXClickListener {
                    onItemClickListener?.onItemStatusClick(itemView, item, true)
                }
                imageViewPrint?.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemPrintClickListener?.onPrintClick(itemView, item)
                    }
                })
            }
        }
    }

    /**
     * Appends one blank row flagged isLoading. With null data, nothing happens.
     */
    override fun addItemLoading() {
        data?.let {
            val item = ListingDao.Response.UspTTripPack()
            item.isLoading = true
            it.add(item)
        }
    }

    override fun getLastItemLoading(): Boolean {
        // Without data the adapter reports a loading item
        val count = data?.count { it.isLoading } ?: return true
        // Returns true when any placeholder is present. For example, two placeholders give a count
        // of 2, so the result is true.
        return count != 0
    }

    /**
     * The position argument is ignored, and every row flagged isLoading is removed. toList copies
     * the matches so removeAll does not read the list it is changing. The result is true even when
     * data is null.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val items = data?.filter { it.isLoading }?.toList()
            items?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Replaces any earlier listener. Both interface methods forward to the same lambda.
     */
    fun setOnItemClickListener(callback: (view: View, data: ListingDao.Response.UspTTripPack, isStatus: Boolean) -> Unit) {
        this.onItemClickListener = object : TripPackListingAdapter.OnItemClickListener {
            override fun onItemClick(view: View, data: ListingDao.Response.UspTTripPack, isStatus: Boolean) {
                callback.invoke(view, data, isStatus)
            }

            override fun onItemStatusClick(view: View, data: ListingDao.Response.UspTTripPack, isStatus: Boolean) {
                callback.invoke(view, data, isStatus)
            }
        }
    }

    /**
     * Replaces any earlier print listener with one that forwards to the lambda.
     */
    fun setOnItemPrintClickListener(callback: (view: View, data: ListingDao.Response.UspTTripPack) -> Unit) {
        this.onItemPrintClickListener =
            object : TripPackListingAdapter.OnItemPrintClickListener {
                override fun onPrintClick(view: View, data: ListingDao.Response.UspTTripPack) {
                    callback.invoke(view, data)
                }
            }
    }

    /**
     * Views are looked up once per holder. They are nullable, so a layout without one of these ids
     * just skips that field through the safe calls in binding.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo: XTextView? = v.findViewById(R.id.textView_DocumentNo)
        val textViewDocumentDate: XTextView? = v.findViewById(R.id.textView_DocumentDate)
        val imageViewPrint: XImageView? = v.findViewById(R.id.imageViewPrint)
        val status: XStatus? = v.findViewById(R.id.status)
    }
}
