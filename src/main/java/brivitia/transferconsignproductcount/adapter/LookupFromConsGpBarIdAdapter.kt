/*
 * Backs a paged lookup list of FromConsGpBarIdDao.Response rows. Each row shows consGpBarIdXShow,
 * and a check mark appears where consGpBarId equals the fromConsGpBarId held in the shared
 * TransferConsignProductCountModel. Row taps go to the callback given to setOnItemClickListener.
 * The paging base class drives the loading hooks, which append or strip placeholder Response
 * objects flagged isLoading in the same list the caller passed in.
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
import brivitia.transferconsignproductcountapi.dao.FromConsGpBarIdDao

class LookupFromConsGpBarIdAdapter(
    var item: ArrayList<FromConsGpBarIdDao.Response?>?
) : BasePagingRecyclerAdapter<LookupFromConsGpBarIdAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, so taps before then are ignored.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: FromConsGpBarIdDao.Response?)
    }

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        val textView_Text: XTextView = view.findViewById(R.id.textView_Text)
        val textView_Text2: XTextView = view.findViewById(R.id.textView_Text2)
        val textView_Text3: XTextView = view.findViewById(R.id.textView_Text3)
        val imageView_Checked: XImageView = view.findViewById(R.id.imageView_Checked)
        val constraint_RootLayout: ConstraintLayout = view.findViewById(R.id.constraint_RootLayout)
    }

    override fun getItemCount(): Int {
        return item?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, and an empty list gives -1 from lastIndex.
        return item?.lastIndex ?: 0
    }

    /**
     * The position argument is not used. Every placeholder with isLoading set is removed, and
     * false is returned only if that removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val list = item?.filter {
                it?.isLoading == true
            }
            if(list != null) item?.removeAll(list)
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getLastItemLoading(): Boolean {
        // This is true if any row is a placeholder, not just the last one. A null list also
        // answers true.
        return item?.any {
            it?.isLoading == true
        } ?: true
    }

    override fun addItemLoading() {
        // The placeholder goes at the end of the list, and nothing happens if the list is null.
        item?.add(FromConsGpBarIdDao.Response().apply {
            isLoading = true
        })
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_lookup_from_cons_gp_bar_id, parent, false),
            context = parent.context
        )
    }

    override fun getBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.textView_Text.text = item?.get(position)?.consGpBarIdXShow
        val selectedFromConsGpBarId = TransferConsignProductCountModel.newInstance().fromConsGpBarId?.consGpBarId
        val itemFromConsGpBarId = item?.get(position)?.consGpBarId
        // Both branches set visibility because recycled holders keep the state of the row they
        // showed before.
        if(selectedFromConsGpBarId == itemFromConsGpBarId) {
            holder.imageView_Checked.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether
            // checked or not.
            holder.imageView_Checked.visibility = View.INVISIBLE
        }
        // The position is captured at bind time, but the item is read from the list only when the
        // tap happens.
        holder.constraint_RootLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The whole row view is passed, not the ConstraintLayout that received the click.
                onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
            }
        })
        // The row layout has three text fields, and this list fills only the first.
        holder.textView_Text2.visibility = View.GONE
        holder.textView_Text3.visibility = View.GONE
    }

    /**
     * The lambda is wrapped in the private interface. Each call replaces the previous callback.
     */
    fun setOnItemClickListener(callback: (View, FromConsGpBarIdDao.Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: FromConsGpBarIdDao.Response?) {
                callback.invoke(view, data)
            }
        }
    }

}
