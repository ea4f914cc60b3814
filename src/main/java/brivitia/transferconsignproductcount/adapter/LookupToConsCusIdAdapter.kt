/*
 * Backs a paged lookup list of ToConsCusIdDao.Response rows and reuses the from-consGpBarId row
 * layout. Each row shows cusIdXShow and is checked where cusId equals the toConsCusId in the
 * shared TransferConsignProductCountModel. Taps go to the callback registered through
 * setOnItemClickListener. The paging hooks add or remove isLoading placeholder responses directly
 * in the caller's list.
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
import brivitia.transferconsignproductcountapi.dao.ToConsCusIdDao

class LookupToConsCusIdAdapter(
    var item: ArrayList<ToConsCusIdDao.Response?>?
) : BasePagingRecyclerAdapter<LookupToConsCusIdAdapter.ViewHolder>() {

    /**
     * Null until a callback is registered, and taps made before then do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    private interface OnItemClickListener {
        fun onItemClick(view: View, data: ToConsCusIdDao.Response?)
    }

    class ViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        val textView_Text: XTextView = view.findViewById(R.id.textView_Text)
        val textView_Text2: XTextView = view.findViewById(R.id.textView_Text2)
        val textView_Text3: XTextView = view.findViewById(R.id.textView_Text3)
        val imageView_Checked: XImageView = view.findViewById(R.id.imageView_Checked)
        val constraint_RootLayout: ConstraintLayout = view.findViewById(R.id.constraint_RootLayout)
    }

    override fun getItemCount(): Int {
        // A null list is shown as zero rows.
        return item?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // The result is 0 for a null list and -1 for an empty one.
        return item?.lastIndex ?: 0
    }

    /**
     * The position is ignored and all loading placeholders are dropped at once. The result is
     * false only when removal throws.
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
        // This checks the whole list for a placeholder, and a null list counts as true.
        return item?.any {
            it?.isLoading == true
        } ?: true
    }

    override fun addItemLoading() {
        // It appends one placeholder at the tail and does nothing when the list is null.
        item?.add(ToConsCusIdDao.Response().apply {
            isLoading = true
        })
    }

    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // This reuses the row layout of the consGpBarId lookup, so the view ids match that
        // adapter.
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
        holder.textView_Text.text = item?.get(position)?.cusIdXShow
        val selectedToConsCusId = TransferConsignProductCountModel.newInstance().toConsCusId?.cusId
        val itemToConsCusId = item?.get(position)?.cusId
        // Setting visibility in both branches clears the check left over from a recycled holder.
        if(selectedToConsCusId == itemToConsCusId) {
            holder.imageView_Checked.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space in the layout.
            holder.imageView_Checked.visibility = View.INVISIBLE
        }
        // The item is fetched from the list when the row is clicked, using the position captured
        // at bind time.
        holder.constraint_RootLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onItemClickListener?.onItemClick(holder.itemView, item?.get(position))
            }
        })
        // Only the first text field carries data in this list.
        holder.textView_Text2.visibility = View.GONE
        holder.textView_Text3.visibility = View.GONE
    }

    /**
     * This replaces any earlier callback by adapting the lambda to the private listener interface.
     */
    fun setOnItemClickListener(callback: (View, ToConsCusIdDao.Response?) -> Unit) {
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ToConsCusIdDao.Response?) {
                callback.invoke(view, data)
            }
        }
    }

}
