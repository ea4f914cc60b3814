/*
 * Shows shops as rows in a paged list and puts a check mark on those already chosen. data holds
 * the rows shown, including loading placeholders added through the BasePagingRecyclerAdapter
 * hooks. dataSelect holds the chosen shops and is only read here. A tap reports the row's Response
 * through the callback, and neither list is changed, so the caller updates dataSelect and rebinds
 * rows for the mark to follow.
 */
package brivitia.master.employee.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import brivitia.common.listener.OnSingleClickListener
import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.master.R
import brivitia.masterapi.employee.MDepPersonDepIdModel.Response

class EmployeeSelectShopAdapter(
    var dataSelect: ArrayList<Response>?,
    var data: ArrayList<Response>?
    ) : BasePagingRecyclerAdapter<EmployeeSelectShopAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener runs, and taps before then do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun addItemLoading() {
        data?.add(
            Response().apply {
                setLoading(true)
            }
        )
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        data?.getOrNull(position).let { item ->
            if (item != null) {
                holder.textViewProductName?.text = item.depName

                // Show the check mark when this shop is among the selected ones
                if (dataSelect?.firstOrNull { it.depId == item.depId } != null) {
                    // Rows match selections by depId alone, and when dataSelect is null no row is
                    // marked.
                    holder.imageViewSelect?.setImageResource(R.drawable.checked)
                }else {
                    // Clearing is needed because a recycled holder may still show the mark from
                    // the row it displayed before.
                    holder.imageViewSelect?.setImageDrawable(null)
                }

                holder.itemView.setOnClickListener(object : OnSingleClickListener() {
                    override fun onSingleClick(v: View) {
                        onItemClickListener?.onItemClick(holder.itemView, item)
                    }
                })
            }
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_employee_shop_lookup, parent, false)

        return ViewHolder(v, context = parent.context)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // True when at least one placeholder is in data; addItemLoading appends them at the end.
        return data?.filter { it.isLoading() }?.size != 0
    }

    /**
     * Ignores position and removes every placeholder, and an exception yields false.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val item = data?.filter { it.isLoading() }
            data?.removeAll(item ?: arrayListOf())
            true
        }catch (ex: Exception) { false }
    }

    class ViewHolder(v: View, val context: Context) : RecyclerView.ViewHolder(v) {
        val textViewProductName: XTextView?
        val imageViewSelect: XImageView?

        init {
            textViewProductName = v.findViewById(R.id.textView_ShopName)
            imageViewSelect = v.findViewById(R.id.imageView_Select)
        }
    }

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: Response)
    }

    /**
     * Replaces any earlier callback, which is looked up at tap time, so rows bound before this
     * call use it too.
     */
    fun setOnItemClickListener(callback: (View, Response) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: Response) {
                callback.invoke(view, data)
            }
        }
    }
}
