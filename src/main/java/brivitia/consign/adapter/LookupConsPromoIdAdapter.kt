/*
 * Backs a pageable lookup list of ConsPromoIdDao.Response rows, showing each row's
 * consPromoIdXShow and ticking the row whose consPromoId matches checker; taps go to the lambda
 * set through setOnItemClickListener. The item list is shared and edited in place: addItemLoading
 * adds an isLoading placeholder at the end and removeItemLoading drops placeholders again, while
 * the size and index overrides read the same list.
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
import brivitia.consignapi.dao.ConsPromoIdDao

internal class LookupConsPromoIdAdapter(var item: ArrayList<ConsPromoIdDao.Response>?
                                        ,var checker: ConsPromoIdDao.Response?
): BasePagingRecyclerAdapter<LookupConsPromoIdAdapter.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, data: ConsPromoIdDao.Response?)
    }

    private var onItemClickListener: OnItemClickListener? = null

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        val textView_Text = view.findViewById<XTextView>(R.id.textView_Text)
        val textView_Text2 = view.findViewById<XTextView>(R.id.textView_Text2)
        val textView_Text3 = view.findViewById<XTextView>(R.id.textView_Text3)
        val imageView_Checked = view.findViewById<XImageView>(R.id.imageView_Checked)
        val constraint_RootLayout = view.findViewById<ConstraintLayout>(R.id.constraint_RootLayout)
    }

    /**
     * Holds at most one listener; calling again overwrites it, and with none set a tap is ignored.
     */
    fun setOnItemClickListener(callback: (view: View, data: ConsPromoIdDao.Response?) -> (Unit)) {
        onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ConsPromoIdDao.Response?) {
                callback(view, data)
            }
        }
    }

    override fun addItemLoading() {
        item?.also {
            // Placeholder row flagged isLoading; a null item list means no row is added.
            val newItem = ConsPromoIdDao.Response()
            newItem.isLoading = true
            it.add(newItem)
        }
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lookup_cons_promo_id, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView_Text.setText(item?.get(position)?.consPromoIdXShow)
        // Plain == on the ids means a null checker matches every row whose consPromoId is also
        // null.
        if (checker?.consPromoId == item?.get(position)?.consPromoId) {
            holder.imageView_Checked.setVisibility(View.VISIBLE)
        } else {
            // INVISIBLE keeps the tick's space, unlike GONE.
            holder.imageView_Checked.setVisibility(View.INVISIBLE)
        }
        holder.constraint_RootLayout.setOnClickListener {
            // item is indexed when the tap happens, with the position this bind received.
            onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
        }
        // The second and third text views are hidden on each bind, leaving one line of text.
        holder.textView_Text2.visibility = View.GONE
        holder.textView_Text3.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // Empty list yields -1; a null list yields 0.
        return item?.lastIndex ?: 0
    }

    // True while a loading placeholder is in the list (or there is no list)
    override fun getLastItemLoading(): Boolean {
        return item?.any { it.isLoading } ?: true
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes all isLoading rows regardless of position; returns true whether or not any
            // existed, and false only when an exception is caught.
            val result = item?.filter { item -> item.isLoading }
            if (result != null) {
                item?.removeAll(result)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
