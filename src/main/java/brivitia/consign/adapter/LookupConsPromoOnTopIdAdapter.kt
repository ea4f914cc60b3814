/*
 * Binds a nullable list of promo-on-top responses to the rows of a paged lookup list. Each row
 * shows one display string, plus a tick on the entry whose id matches the checker. The base paging
 * adapter drives the add, remove and last-item hooks, which append and strip placeholder entries
 * flagged isLoading in the same list that binding reads. A row tap hands that row's entry to the
 * lambda registered through setOnItemClickListener.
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
import brivitia.consignapi.dao.ConsPromoOnTopIdDao.Response

/**
 * Both properties are mutable and are read at bind time, so a new checker only moves the tick on
 * rows that are bound again.
 */
class LookupConsPromoOnTopIdAdapter(

    var item: ArrayList<Response?>?,
    var checker: Response?

) : BasePagingRecyclerAdapter<LookupConsPromoOnTopIdAdapter.ViewHolder>() {

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lookup_cons_promo_on_top_id, parent, false), parent.context)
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

            textView_Text.text = item?.get(position)?.consPromoOnTopIdXShow

            // Ids are compared with ==, so two nulls match: with a null checker, every row whose
            // entry or id is null shows the tick.
            if(checker?.consPromoOnTopId == item?.get(position)?.consPromoOnTopId) {
                imageView_Checked.visibility = View.VISIBLE
            } else {
                imageView_Checked.visibility = View.INVISIBLE
            }

            // The row's entry is looked up again when the tap happens, and nothing happens if no
            // listener has been set.
            constraint_RootLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    onItemClickListener?.onItemClick(holder.itemView, item?.get(position))

                }

            })

            // This layout only uses the first text, so the other two are collapsed rather than
            // left blank.
            textView_Text2.visibility = View.GONE
            textView_Text3.visibility = View.GONE

        }

    }

    /**
     * A null list gives 0, but an empty list gives -1 from lastIndex.
     */
    override fun getLastIndexItems(): Int {
        return item?.lastIndex ?: 0
    }

    /**
     * Counts every entry flagged isLoading anywhere in the list, not just the last one, and
     * reports true if there is at least one.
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
        // A missing list counts as loading.
        return true
    }

    /**
     * The placeholder is a default Response whose only set field is isLoading.
     */
    override fun addItemLoading() {
        item?.add(Response().also { it.isLoading = true })
    }

    /**
     * The position argument is ignored, and every loading entry is removed in one pass.
     */
    override fun removeItemLoading(position: Int): Boolean {

        try {

            // Filtering first gives a separate list, so removeAll does not change the list it is
            // iterating over.
            val lastSlice = item?.filter { it?.isLoading ?: false }?.toList()

            lastSlice?.also { item?.removeAll(it) }

        } catch (e: java.lang.Exception) {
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
     * The Kotlin lambda is wrapped in the interface, and each call replaces the previous listener.
     */
    fun setOnItemClickListener(callback: (View, Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: Response?) {
                callback.invoke(view, data)
            }
        }
    }

}
