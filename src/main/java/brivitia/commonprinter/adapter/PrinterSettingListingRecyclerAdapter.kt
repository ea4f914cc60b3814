/*
 * Shows printer destinations in a paging RecyclerView. Each row gives the name, connection type,
 * IP and MAC address, a marker on the row whose destId matches the printer held by XApp.instance,
 * and a print-test button. Rows are bound from the mutable data list, which may be null and then
 * counts as empty. Loading placeholders live in the same list as the real rows: a UspMDest flagged
 * isLoading is appended, and later every flagged entry is removed. Row clicks and print-test
 * clicks go to lambdas registered through setOnItemClickListener and onPrintTestListener.
 */
package brivitia.commonprinter.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.app.XApp
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XTextView
import brivitia.commonprinter.R
import brivitia.commonprinterapi.ListingModel

class PrinterSettingListingRecyclerAdapter(var data: ArrayList<ListingModel.Response.UspMDest>?) :
    BasePagingRecyclerAdapter<PrinterSettingListingRecyclerAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called, so row clicks before that do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    private interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingModel.Response.UspMDest)
    }

    /**
     * Set only by onPrintTestListener; while it is null, the print-test area does nothing.
     */
    private var onPrintTestListener: OnPrintTestListener? = null
    private interface OnPrintTestListener {
        fun onPrintTest(view: View, data: ListingModel.Response.UspMDest)
    }

    /**
     * Looks up all row views once at creation so that binding needs no view lookups; the context
     * is kept to read the label strings.
     */
    class ViewHolder(view: View,val context: Context) : RecyclerView.ViewHolder(view) {
        var textViewDestName: XTextView
        var textViewType: XTextView
        var textViewIpAddress: XTextView
        var textViewMacAddress: XTextView
        var layout_imageViewPrintTest: ConstraintLayout
        var defaultPrinter: XTextView

        init {
            textViewDestName = view.findViewById(R.id.textViewDestName)
            textViewIpAddress = view.findViewById(R.id.textViewIpAddress)
            textViewMacAddress = view.findViewById(R.id.textViewMacAddress)
            layout_imageViewPrintTest = view.findViewById(R.id.layout_imageViewPrintTest)
            textViewType = view.findViewById(R.id.textViewType)
            defaultPrinter = view.findViewById(R.id.defaultPrinter)
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.item_printer_listing,
                parent,
                false
            )
        return ViewHolder(view,parent.context)
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull skips binding when the list is null or the position is out of range, and the
        // holder then keeps whatever it showed before.
        data?.getOrNull(position)?.let { item ->

            holder.textViewDestName.text = holder.context.getString(R.string.printer_name) + " : " +  item.destName
            // Each line is a localized label, then " : ", then the value; a null value appears as
            // the text null.
            holder.textViewType.text = holder.context.getString(R.string.printer_connect_type) + " : " +  item.connectDestTypIdxName
            holder.textViewIpAddress.text = holder.context.getString(R.string.ip_address) + " : " +  item.iPAddress
            // Hides the IP line when the address is null or empty, so its label never shows alone.
            holder.textViewIpAddress.visibility = if (item.iPAddress.isNullOrEmpty()){
                View.GONE
            } else {
                View.VISIBLE
            }

            holder.textViewMacAddress.text = holder.context.getString(R.string.mac_address) + " : " +  item.macAddress
            holder.textViewMacAddress.visibility = if (item.macAddress.isNullOrEmpty()){
                View.GONE
            } else {
                View.VISIBLE
            }

            // Shows the default marker only when destId equals the destId of the printer from
            // XApp.instance; if the instance or its printer is null, the right side is null.
            holder.defaultPrinter.visibility = if (item.destId == XApp.instance?.printer?.destId){
                View.VISIBLE
            } else {
                View.GONE
            }

            // Listeners are set again on every bind because holders are recycled, and the captured
            // item must be the row's current one.
            holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onItemClickListener?.onItemClick(v, item)
                }
            })

            holder.layout_imageViewPrintTest.setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(v: View) {
                    onPrintTestListener?.onPrintTest(v, item)
                }
            })

        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * A null list gives 0, the same value as a list holding one item.
     */
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    /**
     * True when at least one entry is a loading placeholder; also true when data is null, since a
     * null count is not equal to 0.
     */
    override fun getLastItemLoading(): Boolean {
        return if (data?.count {it.isLoading} == 0){
            false
        } else {
            true
        }
    }

    /**
     * Appends a blank UspMDest marked isLoading as the placeholder; nothing is added when data is
     * null.
     */
    override fun addItemLoading() {
        data?.add(
            ListingModel.Response.UspMDest().apply {
                isLoading = true
            }
        )
    }

    /**
     * Removes every entry flagged isLoading in one removeAll, so several placeholders go at once;
     * returns false only if that throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.let { item -> data?.removeAll(item) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Wraps the lambda in the private interface and replaces any earlier listener.
     */
    fun setOnItemClickListener(callback: (View, ListingModel.Response.UspMDest) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ListingModel.Response.UspMDest) {
                callback(view, data)
            }
        }
    }


    /**
     * Registers the print-test callback the same way and replaces any earlier one.
     */
    fun onPrintTestListener(callback: (View, ListingModel.Response.UspMDest) -> Unit) {
        onPrintTestListener = object : OnPrintTestListener {
            override fun onPrintTest(view: View, data: ListingModel.Response.UspMDest) {
                callback(view, data)
            }
        }
    }
}
