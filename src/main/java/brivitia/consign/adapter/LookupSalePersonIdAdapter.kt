/*
 * Binds a nullable list of sale person responses to the rows of a paged lookup list. Each row
 * shows the person's display id and name, plus a tick on the entry whose personId matches the
 * checker. The base paging adapter calls the hooks that append and strip placeholder entries
 * flagged isLoading, and those entries live in the same list that binding reads. A row tap passes
 * that row's entry to the lambda given to setOnItemClickListener.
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
import brivitia.consignapi.dao.SalePersonIdDao.Response

/**
 * The list and the checker are read each time a row binds, so changing either one only takes
 * effect on rows that are bound again.
 */
class LookupSalePersonIdAdapter(

    var item: ArrayList<Response?>?,
    var checker: Response?

) : BasePagingRecyclerAdapter<LookupSalePersonIdAdapter.ViewHolder>() {

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lookup_sale_person_id, parent, false), parent.context)
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        val textView_Text: XTextView = view.findViewById(R.id.textView_Text) as XTextView
        val textView_Text2: XTextView = view.findViewById(R.id.textView_Text2) as XTextView
        val textView_Text3: XTextView = view.findViewById(R.id.textView_Text3) as XTextView
        val imageView_Checked: XImageView = view.findViewById(R.id.imageView_Checked) as XImageView
        val constraint_RootLayout: ConstraintLayout = view.findViewById(R.id.constraint_RootLayout) as ConstraintLayout
    }

    override fun getBindViewHolder(holder: ViewHolder, position: Int) {

        holder.apply {

            textView_Text.text = item?.get(position)?.personIdXShow
            textView_Text2.text = item?.get(position)?.personName

            // A null checker and an entry with a null personId compare equal, so that row is
            // ticked.
            if(checker?.personId == item?.get(position)?.personId) {
                imageView_Checked.visibility = View.VISIBLE
            } else {
                imageView_Checked.visibility = View.INVISIBLE
            }

            // The item at the bound position is fetched when the tap happens, and it is passed on
            // as null if the list is null.
            constraint_RootLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    onItemClickListener?.onItemClick(holder.itemView, item?.get(position))

                }

            })

            // Two texts are used here, so only the third one is collapsed.
            textView_Text3.visibility = View.GONE

        }

    }

    /**
     * A null list returns 0, while an empty list returns -1.
     */
    override fun getLastIndexItems(): Int {
        return item?.lastIndex ?: 0
    }

    /**
     * This is true if any entry, at any index, is flagged isLoading: for example, one loading
     * entry among twenty gives true.
     */
    override fun getLastItemLoading(): Boolean {
        item?.also {
            var count = 0
            it.forEach { i ->
                i?.also { f ->
                    if (f.isLoading) count++
                }
            }
            return when(count) {
                0 -> false
                else -> true
            }
        }
        // With no list at all, the adapter reports that it is loading.
        return true
    }

    /**
     * The placeholder row is appended at the end of the list.
     */
    override fun addItemLoading() {
        item?.add(Response().also { it.isLoading = true })
    }

    /**
     * This does not use position, and it removes all loading entries at once.
     */
    override fun removeItemLoading(position: Int): Boolean {

        try {

            // The matches are collected into a separate list before removal, so the source is not
            // changed while it is being filtered.
            val lastSlice = item?.filter { it?.isLoading ?: false }?.toList()

            lastSlice?.also { item?.removeAll(it) }

        } catch (e: java.lang.Exception) {
            // Any exception during removal is reported as false instead of being thrown.
            return false
        }

        return true

    }

//--------------------------------------------CLICK LISTENER----------------------------------------------------------------------------------------------

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, data: Response?)
    }

    /**
     * Each call replaces the earlier listener, so only the latest lambda receives taps.
     */
    fun setOnItemClickListener(callback: (View, Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: Response?) {
                callback.invoke(view, data)
            }
        }
    }

}
