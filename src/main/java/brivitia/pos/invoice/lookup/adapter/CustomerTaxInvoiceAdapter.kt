/*
 * Shows customer tax-invoice rows in a paging RecyclerView, each with its billing name and a
 * tax-id line, and passes a tapped row to the callback set through setOnItemClickListener. The
 * data list is public and mutable, so the owning screen can swap it in. The paging base class
 * calls addItemLoading and removeItemLoading to append and strip placeholder rows flagged
 * isLoading. A null list counts as empty for item count and binding.
 */
package brivitia.pos.invoice.lookup.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.posapi.shopmaster.CusTaxInvModel

class CustomerTaxInvoiceAdapter(
    var data: ArrayList<CusTaxInvModel.Response.CusTaxInvResponse>?
) : BasePagingRecyclerAdapter<CustomerTaxInvoiceAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener? = null

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemCustomerTaxInvoiceAdapter = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_customer_tax_invoice, parent, false)
        return ViewHolder(itemCustomerTaxInvoiceAdapter, parent.context)
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list skips binding, so the holder keeps whatever it showed
        // before.
        val item = data?.getOrNull(position) ?: return

        holder.textViewName?.text = item.cusBillName

        var taxNo = holder.context.getString(R.string.tax_id) + " : "
        // A missing or empty tax number is shown as a dash, giving for example "<tax_id text> :
        // -".
        taxNo += if (item.cusBillTaxNo.isNullOrEmpty()) "-" else item.cusBillTaxNo

        holder.textViewTaxNo?.text = taxNo

        // A new listener is set on each bind so that it captures the item bound at this moment.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Taps are ignored until setOnItemClickListener has been called.
                onItemClickListener?.onItemClick(holder.itemView, item)
            }
        })
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun addItemLoading() {
        data?.add(CusTaxInvModel.Response.CusTaxInvResponse().apply {
            isLoading = true
        })
    }

    override fun getLastItemLoading(): Boolean {
        // True when any loading placeholder exists anywhere in the list, not only at the end. Also
        // true for a null list, because null is compared with 0.
        return data?.count { it.isLoading } != 0
    }

    override fun getLastIndexItems(): Int {
        // Returns 0 for a null list and -1 for an empty one.
        return data?.lastIndex ?: 0
    }

    /**
     * The index is not used: every placeholder is removed. The method returns false only if the
     * removal throws.
     */
    override fun removeItemLoading(index: Int): Boolean {
        return try {
            val find = data?.filter { it.isLoading }
            find?.let { data?.removeAll(it) }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Wraps the lambda in the private interface and replaces any earlier callback.
     */
    fun setOnItemClickListener(callback: (view: View, data: CusTaxInvModel.Response.CusTaxInvResponse?) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: CusTaxInvModel.Response.CusTaxInvResponse?) {
                callback.invoke(view, data)
            }
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: CusTaxInvModel.Response.CusTaxInvResponse?)
    }

    /**
     * The context is kept for string lookups during binding. The views are nullable in case the
     * inflated layout lacks these ids.
     */
    inner class ViewHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {
        val textViewName: XTextView? = itemView.findViewById(R.id.textView_Name)
        val textViewTaxNo: XTextView? = itemView.findViewById(R.id.textView_TaxNo)
    }
}
