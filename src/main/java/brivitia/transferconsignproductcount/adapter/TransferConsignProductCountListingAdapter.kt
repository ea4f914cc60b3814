/*
 * A paging RecyclerView adapter that shows transfer consign product count documents from a
 * mutable, nullable list, filling each row with a number, a reformatted date and a status. Three
 * overrides manage a loading placeholder: they add, detect and strip entries flagged isLoading in
 * that same list. Taps on a row, its status or its print icon are forwarded to callbacks set
 * through two setter methods. A tap before a callback is set does nothing.
 */
package brivitia.transferconsignproductcount.adapter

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
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcountapi.dao.ListingDao.Response.UspTConsTrnfOrdCount

class TransferConsignProductCountListingAdapter(
        var data: ArrayList<UspTConsTrnfOrdCount>?) : BasePagingRecyclerAdapter<TransferConsignProductCountListingAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null
    private var onItemPrintClickListener: OnItemPrintClickListener? = null
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): TransferConsignProductCountListingAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_consign_product_count_listing, parent, false), parent.context)
    }

    override fun getItemCount(): Int {
        // A null list is treated as empty.
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, but an empty list gives -1, because lastIndex of an empty list is
        // -1.
        return data?.lastIndex ?: 0
    }

    override fun addItemLoading() {
        data?.add(UspTConsTrnfOrdCount().also { it.isLoading = true })
    }

    override fun getLastItemLoading(): Boolean {
        // True if at least one placeholder exists anywhere in the list, not only in the last slot.
        return if ((data?.count { data -> data != null && data.isLoading } ?: 0) == 0) false else true
    }

    /**
     * The position argument is ignored. Every isLoading entry is removed in one pass. The result
     * is true even when the list is null or had no placeholder, and false only when an exception
     * is thrown.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { data -> data?.isLoading == true }?.also { itemRemove -> data?.removeAll(itemRemove) }
            true
        } catch (ex: Exception) {
            false
        }

    }

    override fun getBindViewHolder(holder: TransferConsignProductCountListingAdapter.ViewHolder, position: Int) {
        // getOrNull skips an out-of-range position without binding. Listeners are set again on
        // each bind, so they capture the data of the row currently shown.
        data?.getOrNull(position)?.let { data ->
            holder.textViewDocumentNo?.text = data.consTrnfOrdCountNo
            // Parses a timestamp with milliseconds and prints it as zero-padded day/month/year.
            holder.textViewDocumentDate?.text = (data.consTrnfOrdCountDate).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
            holder.status?.setByNo(data.cfmTyp)
            //Item Click
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    // The row tap passes isStatus false. The status tap below passes true, so one
                    // callback can tell the two apart.
                    onItemClickListener?.onItemClick(holder.itemView, data, false)
                }
            })
            holder.status?.setOnXClickListener {
                onItemClickListener?.onItemStatusClick(holder.itemView, data, true)
            }
            //Print Click
            holder.imageViewPrint?.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemPrintClickListener?.onPrintClick(holder.itemView, data)
                }
            })
        }
    }

    /**
     * Both interface methods call the same lambda, and the isStatus flag is the only difference
     * between them. Calling this again replaces the earlier listener.
     */
    fun setOnItemClickListener(callback: (View, UspTConsTrnfOrdCount, Boolean) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: UspTConsTrnfOrdCount, isStatus: Boolean) {
                callback(view, data, isStatus)
            }

            override fun onItemStatusClick(view: View, data: UspTConsTrnfOrdCount, isStatus: Boolean) {
                callback(view, data, isStatus)
            }
        }
    }

    fun setOnItemPrintClickListener(callback: (View, UspTConsTrnfOrdCount) -> Unit) {
        onItemPrintClickListener = object : OnItemPrintClickListener {
            override fun onPrintClick(view: View, data: UspTConsTrnfOrdCount) {
                callback(view, data)
            }
        }
    }

    internal interface OnItemClickListener {
        fun onItemClick(view: View, data: UspTConsTrnfOrdCount, isStatus: Boolean)
        fun onItemStatusClick(view: View, data: UspTConsTrnfOrdCount, isStatus: Boolean)
    }

    internal interface OnItemPrintClickListener {
        fun onPrintClick(view: View, data: UspTConsTrnfOrdCount)
    }

    /**
     * The views are looked up once for each holder. They are typed nullable, so a layout without
     * an id leaves that field null, and binding skips it through the safe calls.
     */
    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewDocumentNo = v.findViewById<XTextView?>(R.id.textView_DocumentNo)
        val textViewDocumentDate = v.findViewById<XTextView?>(R.id.textView_DocumentDate)
        val imageViewPrint = v.findViewById<XImageView?>(R.id.imageViewPrint)
        val status = v.findViewById<XStatus?>(R.id.status)
    }
}
