/*
 * Shows a paged, selectable list of ToConsGpBarIdDao.Response rows, with BasePagingRecyclerAdapter
 * calling the paging hooks below. Rows flagged isLoading act as end-of-list placeholders:
 * addItemLoading appends one, getLastItemLoading detects one, and removeItemLoading strips them
 * all. Binding compares each row with the selection held by
 * TransferConsignProductCountModel.newInstance() to place a check mark. Row taps go to the
 * callback from setOnItemClickListener.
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
import brivitia.transferconsignproductcountapi.dao.ToConsGpBarIdDao

class LookupToConsGpBarIdAdapter(private var item: ArrayList<ToConsGpBarIdDao.Response>?) : BasePagingRecyclerAdapter<LookupToConsGpBarIdAdapter.ViewHolder>() {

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
        fun onItemClick(view: View, data: ToConsGpBarIdDao.Response?)
    }
    /**
     * Each call replaces the previous listener; until one is set, taps do nothing.
     */
    fun setOnItemClickListener(callback: (View, ToConsGpBarIdDao.Response?) -> Unit) {
        onItemClickListener = object : OnItemClickListener{
            override fun onItemClick(view: View, data: ToConsGpBarIdDao.Response?) {
                callback(view, data)
            }

        }
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // Any placeholder row counts, not only the last one; with a null list the safe call gives
        // null, and null != 0 makes this return true.
        return item?.filter { row -> row?.isLoading == true }?.count() != 0
    }

    override fun addItemLoading() {
        item?.add(ToConsGpBarIdDao.Response().apply {
            isLoading = true
        })
    }

    /**
     * position is ignored and every placeholder row is removed; false comes back only if the
     * removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val loadingItem = item?.filter { row -> row?.isLoading == true }?.toList()
            if (loadingItem != null) {
                item?.removeAll(loadingItem)
            }
            true
        }catch (e:Exception){
            false
        }
    }

    override fun getLastIndexItems(): Int {
        // An empty list gives -1 here, while a null list gives 0.
        return item?.lastIndex ?: 0
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView_Text.text = item?.get(position)?.consGpBarIdXShow
        // Kotlin == treats two nulls as equal, so a null selected id matches a row whose
        // consGpBarId is null. INVISIBLE keeps the icon's space, so row text does not shift.
        if(TransferConsignProductCountModel.newInstance().toConsGpBarId?.consGpBarId == item?.get(position)?.consGpBarId){
            holder.imageView_Checked.visibility = View.VISIBLE
        }else{
            holder.imageView_Checked.visibility = View.INVISIBLE
        }
        holder.constraint_RootLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // position is fixed at bind time, but the row is read from getItem() at tap time,
                // so after setItem the tap reports whatever row sits at that index in the new
                // list.
                onItemClickListener?.onItemClick(holder.itemView,getItem()?.get(position))
            }
        })
        holder.textView_Text2.visibility = View.GONE
        holder.textView_Text3.visibility = View.GONE
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lookup_to_cons_gp_bar_id, parent, false),parent.context)
    }

    fun setItem(item: ArrayList<ToConsGpBarIdDao.Response>?) {
        // Only the reference changes; nothing here tells RecyclerView to redraw.
        this.item = item
    }
    fun getItem(): ArrayList<ToConsGpBarIdDao.Response>? {
        return this.item
    }
}
