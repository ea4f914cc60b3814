/*
 * Shows a paged list of product names, binding each ProdNameListingModel.Response to a row with
 * its name and a check image that reflects registerFlag. Loading placeholders are ordinary entries
 * with isLoading set, added to and removed from the same public data list the rows come from, so
 * counts and indexes include them. Row clicks go through a single-click listener to whichever
 * OnItemClickListener was set last, either given directly or wrapped around a lambda.
 */
package brivitia.master.product.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.theme.getDrawableResourceTheme
import brivitia.common.utility.createStateListEnabledDrawable
import brivitia.common.utility.getDrawableX
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.masterapi.product.ProdNameListingModel

class ProductCentralRecyclerAdapter(

    var data: ArrayList<ProdNameListingModel.Response>?

) : BasePagingRecyclerAdapter<ProductCentralRecyclerAdapter.ViewHolder>() {

    /**
     * Appends one placeholder at the end; it stays until removeItemLoading strips every entry
     * flagged isLoading.
     */
    override fun addItemLoading() {
        this.data?.add(ProdNameListingModel.Response().apply {
            this.isLoading = true
        })
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list returns without binding, so the recycled view keeps its
        // earlier content.
        var item = this.data?.getOrNull(position) ?: return

        holder.textViewProductName?.text = item.prodName

        // Prefer the themed drawable, fall back to the plain resource
        var checked = holder.context.getDrawableResourceTheme(R.drawable.checked)
            ?: holder.context.getDrawableX(R.drawable.checked)
        var unchecked = holder.context.getDrawableResourceTheme(R.drawable.unchecked)
            ?: holder.context.getDrawableX(R.drawable.unchecked)

        // A new state list is built on each bind from the two drawables, and the enabled flag set
        // below is the state it reacts to.
        var checkedStateListDrawable : Drawable? = holder.context.createStateListEnabledDrawable(checked, unchecked)
        holder.imageViewChecked?.setImageDrawable(checkedStateListDrawable)
        // Only "Y" enables the image; any other value, null included, disables it.
        holder.imageViewChecked?.isEnabled = item.registerFlag == "Y"

        // Replaced on each bind and capturing this row's item, so a recycled view reports the item
        // it now shows.
        holder.itemView.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The listener is read at click time, so one set after binding still gets the
                // click; with none set the click is dropped.
                onItemClickListener?.onItemClick(v, item)
            }
        })
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_product_central, parent, false)
        return ViewHolder(itemView, parent.context)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, while an empty list gives -1.
        return this.data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return this.data?.count { it.isLoading } != 0
    }

    /**
     * Removes every isLoading entry; filtering into a separate list first keeps removeAll from
     * walking the list it changes, and false is returned only if an exception is thrown.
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

        val textViewProductName : XTextView? = v!!.findViewById(R.id.textView_ProductName)
        val imageViewChecked : XImageView? = v!!.findViewById(R.id.imageView_Checked)

    }

    private var onItemClickListener : OnItemClickListener? = null
    /**
     * Wraps the lambda in an OnItemClickListener, replacing any listener set before by either
     * overload.
     */
    fun setOnItemClickListener(callback: (View, ProdNameListingModel.Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ProdNameListingModel.Response?) {
                callback(view, data)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun interface OnItemClickListener {
        fun onItemClick(view: View, data: ProdNameListingModel.Response?)
    }

}
