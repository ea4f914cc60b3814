/*
 * Shows each product group in data as a row whose text is its prodGrpName, inflated from the
 * item_product_group_header layout. A caller passes a lambda to setOnItemClickListener, the
 * adapter wraps it in a private interface, and each bound row forwards its clicked view and item
 * to it. data is a public mutable list read on every count and bind, so changes appear only when
 * RecyclerView rebinds.
 */
package brivitia.pos.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.widget.XTextView
import brivitia.masterapi.product.ShopProdGrpModel.Response
import brivitia.pos.R

class ProductGroupHeaderRecyclerAdapter(
    var data: ArrayList<Response>
): RecyclerView.Adapter<ProductGroupHeaderRecyclerAdapter.ViewHolder>(){

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: Response)
    }

    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Replaces any earlier listener, so only the most recent lambda receives clicks.
     */
    fun setOnItemClickListener(listener: (View, Response) -> Unit) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: Response) {
                listener(view, data)
            }
        }
    }

    override fun getItemCount(): Int {
        return this.data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = this.data[position]

        holder.textViewGroupName.text = item.prodGrpName

        // The handler is set again on every bind, so a recycled row reports the item it was last
        // bound to. The listener is read when the click happens, so one set after binding still
        // works. With none set, clicks do nothing.
        holder.itemView.setOnClickListener(object: OnSingleClickListener(){
            override fun onSingleClick(v: View) {
                onItemClickListener?.onItemClick(v, item)
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_group_header,
                parent,
                false
            ),
            parent.context
        )
    }

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        var textViewGroupName: XTextView = view.findViewById(R.id.textView_groupName)

    }

}
