/*
 * Backs a paged RecyclerView lookup of ToDepIdDao.Response rows in which one department row can be
 * shown as selected. Paging state lives in the list itself as rows with isLoading set, which the
 * base class adds and removes through the overrides here. On bind, each row's depId is checked
 * against TransferConsignProductCountModel.newInstance().toDepId to show or hide the check mark.
 * Tapped rows go to the lambda given to setOnItemClickListener.
 */
package brivitia.transferconsignproductcount.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.model.TransferConsignProductCountModel
import brivitia.transferconsignproductcountapi.dao.ToDepIdDao

class LookupToDepIdAdapter(private var item: ArrayList<ToDepIdDao.Response>?) : BasePagingRecyclerAdapter<LookupToDepIdAdapter.ViewHolder>() {

    class ViewHolder(view: View,context: Context) : RecyclerView.ViewHolder(view) {
        val context = context
        val textView_Text: XTextView = view.findViewById(R.id.textView_Text)
        val textView_Text2: XTextView = view.findViewById(R.id.textView_Text2)
        val textView_Text3: XTextView = view.findViewById(R.id.textView_Text3)
        val imageView_Checked: XImageView = view.findViewById(R.id.imageView_Checked)
        val constraint_RootLayout: ConstraintLayout = view.findViewById(R.id.constraint_RootLayout)
    }

    private var onItemClickListener: OnItemClickListener? = null

    private interface OnItemClickListener{
        fun onItemClick(view: View, data: ToDepIdDao.Response?)
    }
    /**
     * Stores a single listener, so setting a new one drops the old.
     */
    fun setOnItemClickListener(callback: (View, ToDepIdDao.Response?) -> Unit) {
        onItemClickListener = object : OnItemClickListener{
            override fun onItemClick(view: View, data: ToDepIdDao.Response?) {
                callback(view, data)
            }

        }
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // Filters the whole list, so a placeholder in any position makes this true, and a null
        // list also yields true because null is not equal to 0.
        return item?.filter { row -> row?.isLoading == true }?.count() != 0
    }

    override fun addItemLoading() {
        item?.add(ToDepIdDao.Response().apply {
            isLoading = true
        })
    }

    /**
     * Removes every isLoading row whatever position is passed, and returns false only when an
     * exception escapes the removal.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val loadingItem = item?.filter { i -> i?.isLoading == true }?.toList()
            if (loadingItem != null) {
                item?.removeAll(loadingItem)
            }
            true
        }catch (e:Exception){
            false
        }
    }

    override fun getLastIndexItems(): Int {
        // For an empty list lastIndex is -1; a null list gives 0 instead.
        return item?.lastIndex ?: 0
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView_Text.text = item?.get(position)?.depIdXShow
        // Plain == lets a null selected depId match a row with a null depId. Hidden rows use
        // INVISIBLE, not GONE, so the layout keeps the icon's width.
        if(TransferConsignProductCountModel.newInstance().toDepId?.depId == item?.get(position)?.depId){
            holder.imageView_Checked.visibility = View.VISIBLE
        }else{
            holder.imageView_Checked.visibility = View.INVISIBLE
        }
        holder.constraint_RootLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The index is captured when the row is bound, and the list is read when tapped,
                // so a list swapped by setItem is the one indexed.
                onItemClickListener?.onItemClick(holder.itemView,getItem()?.get(position))
            }
        })
        holder.textView_Text2.visibility = View.GONE
        holder.textView_Text3.visibility = View.GONE
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lookup_to_dep_id, parent, false),parent.context)
    }

    fun setItem(item: ArrayList<ToDepIdDao.Response>?) {
        // Replaces the list reference without any change notification.
        this.item = item
    }
    fun getItem(): ArrayList<ToDepIdDao.Response>? {
        return this.item
    }
}
