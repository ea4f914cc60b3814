/*
 * Lists ToWhIdDao.Response rows for choosing a destination warehouse and shows a check on the row
 * whose whId equals the toWhId from TransferProductCountModel.newInstance(). Paging adds and
 * removes placeholder rows flagged isLoading in the same list, so counts and indexes include them.
 * Taps pass the row's data to the lambda given to setOnItemClickListener.
 */
package brivitia.transferproductcount.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.transferproductcount.R
import brivitia.transferproductcount.model.TransferProductCountModel
import brivitia.transferproductcountapi.dao.ToWhIdDao

class LookupToWhIdAdapter(
    var item: ArrayList<ToWhIdDao.Response?>?
) : BasePagingRecyclerAdapter<LookupToWhIdAdapter.ViewHolder>() {

    override fun getBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.textView_Text.text = item?.get(position)?.whIdXShow

        val toWhId = TransferProductCountModel.newInstance().toWhId?.whId
        val whId = item?.get(position)?.whId
        // The nullable values are compared directly, so a row with a null whId is also checked
        // when no toWhId is set.
        viewHolder.imageView_Checked.visibility = if (toWhId == whId) {
            View.VISIBLE
        }else{
            View.INVISIBLE
        }

        // A tap does nothing until setOnItemClickListener has been called.
        viewHolder.constraint_RootLayout.setOnClickListener {
            onItemClickListener?.onItemClick(viewHolder.itemView, item?.get(position))
        }

        // Only whIdXShow is shown, so the second and third text views are hidden on every bind.
        viewHolder.textView_Text2.visibility = View.GONE
        viewHolder.textView_Text3.visibility = View.GONE
    }

    override fun getLastIndexItems(): Int {
        // Returns 0 for a null list and for a one-row list, and -1 for an empty list.
        return item?.lastIndex ?: 0
    }

    override fun addItemLoading() {
        // Appends a default Response flagged as loading; does nothing when item is null.
        item?.add(ToWhIdDao.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val listRemove = item?.filter { it?.isLoading == true }
            // Removes every loading placeholder, not only the one at position, and turns any
            // exception into false.
            listRemove?.let { item?.removeAll(listRemove) }
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getLastItemLoading(): Boolean {
        // True when at least one placeholder is present, and also when item is null.
        return item?.count { it?.isLoading == true }?.let { it != 0 } ?: true
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_lookup_to_wh_id, parent, false),
            parent.context
        )
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    private var onItemClickListener: OnItemClickListener? = null
    private interface OnItemClickListener {
        fun onItemClick(view: View, data: ToWhIdDao.Response?)
    }
    /**
     * Only the most recently set lambda is kept.
     */
    fun setOnItemClickListener(onItemClick: (view: View, data: ToWhIdDao.Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ToWhIdDao.Response?) {
                onItemClick.invoke(view, data)
            }
        }
    }

    class ViewHolder(itemView: View, val context: Context) :
        RecyclerView.ViewHolder(itemView) {
        val textView_Text: XTextView = itemView.findViewById(R.id.textView_Text)
        val textView_Text2: XTextView = itemView.findViewById(R.id.textView_Text2)
        val textView_Text3: XTextView = itemView.findViewById(R.id.textView_Text3)
        val imageView_Checked: XImageView = itemView.findViewById(R.id.imageView_Checked)
        val constraint_RootLayout: ConstraintLayout = itemView.findViewById(R.id.constraint_RootLayout)
    }

}
