/*
 * Shows warehouse entries in a paged list: each row gets the entry's display id and name, and a
 * check mark appears on the row whose whId matches checker. Loading placeholders are entries with
 * isLoading set. They are appended by addItemLoading and removed together by removeItemLoading,
 * and they count as rows like any other entry. Row clicks go to the callback given to
 * setOnItemClickListener.
 */
package brivitia.consign.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import brivitia.common.paging.BasePagingRecyclerAdapter
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.consign.R
import brivitia.consignapi.dao.WhIdDao

/**
 * A null item list reads as an empty list in every count. checker is compared to rows only by
 * whId, so a null checker marks rows whose whId is null.
 */
class LookupWhIdAdapter(var item: ArrayList<WhIdDao.Response>?, var checker: WhIdDao.Response?)
    : BasePagingRecyclerAdapter<LookupWhIdAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * The placeholder counts toward getItemCount, so it is bound by getBindViewHolder like a
     * normal entry.
     */
    override fun addItemLoading() {
        item?.add(WhIdDao.Response().apply { isLoading = true })
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        //// textView_TEXT ////

        holder.textView_Text.text = item?.get(position)?.whIdXShow

        //// TEXTVIEW_TEXT2 ////

        holder.textView_Text2.text = item?.get(position)?.whName

        // The check mark is shown only on the currently selected warehouse
        holder.imageView_Checked.visibility = if (checker?.whId == item?.get(position)?.whId) View.VISIBLE else View.INVISIBLE

        holder.constraint_RootLayout.setOnClickListener {
            // The entry is read again at click time, using the position captured when this row was
            // bound.
            onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
        }

        //// TEXTVIEW_TEXT3 ////

        holder.textView_Text3.visibility = View.GONE
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lookup_wh_id, parent, false)

        return ViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        // A null list gives 0 rows.
        return item?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // A null list returns 0, the same as a list with one entry; an empty list returns
        // lastIndex, which is -1.
        return item?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // True when at least one placeholder exists. With a null list the comparison is null != 0,
        // which yields true.
        return item?.count { it.isLoading } != 0
    }

    /**
     * position is not used; every placeholder is removed wherever it sits. The result is false
     * only when an exception is thrown.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val modelLoading = item?.filter { it.isLoading }
            if (modelLoading != null) item?.removeAll(modelLoading)

            true
        } catch (e: Exception) {
            false
        }
    }

    ////----------------------------------------- CLASS ---------------------------------------////

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        val textView_Text: XTextView = view.findViewById(R.id.textView_Text)
        val textView_Text2: XTextView = view.findViewById(R.id.textView_Text2)
        val textView_Text3: XTextView = view.findViewById(R.id.textView_Text3)
        val imageView_Checked: XImageView = view.findViewById(R.id.imageView_Checked)
        val constraint_RootLayout: ConstraintLayout = view.findViewById(R.id.constraint_RootLayout)
    }

    ////----------------------------------------- LISTENER ---------------------------------------////

    private fun interface OnItemClickListener {
        fun onItemClick(view: View, data: WhIdDao.Response?)
    }

    /**
     * Wraps the lambda in the private interface. A later call replaces the earlier callback, and
     * clicks do nothing until one is set.
     */
    fun setOnItemClickListener(callback: (view: View?, data: WhIdDao.Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: WhIdDao.Response?) {
                callback.invoke(view, data)
            }
        }
    }
}
