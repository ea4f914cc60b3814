/*
 * Shows a paged list of product groups, binding each ListingModel.Response.UspMProdGrp to a row
 * with its group name and a count label. Loading placeholders are ordinary entries with isLoading
 * set, appended to and removed from the same public data list the rows are read from, so item
 * counts and the last index include them. Row clicks pass through a single-click listener to the
 * OnItemClickListener set most recently, given directly or built around a lambda.
 */
package brivitia.master.product.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.masterapi.productgroup.ListingModel

class ProductGroupRecyclerAdapter(

    var data: ArrayList<ListingModel.Response.UspMProdGrp>?,

    ) : BasePagingRecyclerAdapter<ProductGroupRecyclerAdapter.ViewHolder>() {

    override fun addItemLoading() {
        this.data?.add(ListingModel.Response.UspMProdGrp().apply {
            this.isLoading = true
        })
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list returns without binding, leaving the recycled view's
        // previous content.
        var item = this.data?.getOrNull(position) ?: return

        holder.textViewProductGroupName?.text = item.prodGrpName
        // The count label gets the same fixed text on every bind and is not read from the item.
        holder.textViewItemsCount?.text = "0 รายการ"

        // Replaced on each bind; the captured item keeps a recycled view reporting the group it
        // currently shows.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(v, item)
            }
        })

    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_product_group, parent, false)
        return ViewHolder(itemView, parent.context)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // Gives 0 for a null list and -1 for an empty one.
        return this.data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // True once any placeholder is present, whatever its position.
        return this.data?.count { it.isLoading } != 0
    }

    /**
     * Removes every isLoading entry through a filtered copy, so removeAll does not walk the list
     * it changes; returns false only when an exception is thrown.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            this.data?.filter { it.isLoading }?.toList()?.let { this.data?.removeAll(it) }
            true
        } catch (e: Exception) {
            false
        }
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {

        val textViewProductGroupName : XTextView? = v!!.findViewById(R.id.textView_ProductGroupName)
        val textViewItemsCount : XTextView? = v!!.findViewById(R.id.textView_ItemsCount)

    }

    private var onItemClickListener : OnItemClickListener? = null
    /**
     * The lambda is wrapped in an OnItemClickListener and replaces whatever listener either
     * overload set earlier.
     */
    fun setOnItemClickListener(callback: (View, ListingModel.Response.UspMProdGrp?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ListingModel.Response.UspMProdGrp?) {
                callback(view, data)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun interface OnItemClickListener {
        fun onItemClick(view: View, data: ListingModel.Response.UspMProdGrp?)
    }
}
