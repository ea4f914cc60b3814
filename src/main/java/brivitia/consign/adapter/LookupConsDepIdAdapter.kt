/*
 * Shows a pageable, selectable list of ConsDepIdDao.Response rows: each row shows depIdXShow and
 * depName and has a check mark when its depId matches the checker's. The paging base class drives
 * loading: addItemLoading appends a placeholder row flagged isLoading, and removeItemLoading and
 * getLastItemLoading look for those flags. A row tap calls the one listener set through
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
import brivitia.consignapi.dao.ConsDepIdDao

class LookupConsDepIdAdapter(var item: ArrayList<ConsDepIdDao.Response?>?, var checker:ConsDepIdDao.Response?):BasePagingRecyclerAdapter<LookupConsDepIdAdapter.ViewHolder>()
{
    // Event Listeners
    interface OnItemClickListener
    {
        fun onItemClick(view: View, data: ConsDepIdDao.Response?)
    }
    // Event Methods
    private var onItemClickListener: OnItemClickListener? = null
    // OnItems Methods
    public open fun setOnItemClickListener(callback: (view: View, data:ConsDepIdDao.Response?) -> Unit)
    {
        // Wraps the lambda in an OnItemClickListener. Each call replaces the earlier listener, and
        // taps are ignored until one is set.
        this.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, data: ConsDepIdDao.Response?) {
                callback(view, data)
            }
        }
    }

    class ViewHolder(view: View, val context: Context): RecyclerView.ViewHolder(view)
    {
        // Components
        public val textView_Text: XTextView // Title
        public val textView_Text2: XTextView // Sub Title
        public val textView_Text3: XTextView // Extra Info
        public val imageView_Checked: XImageView
        public val constraint_RootLayout: ConstraintLayout
        init
        {
            // The views are found once, when the holder is created, and reused each time it is
            // bound.
            this.textView_Text = view.findViewById(R.id.textView_Text)
            this.textView_Text2 = view.findViewById(R.id.textView_Text2)
            this.textView_Text3 = view.findViewById(R.id.textView_Text3)
            this.imageView_Checked = view.findViewById(R.id.imageView_Checked)
            this.constraint_RootLayout = view.findViewById(R.id.constraint_RootLayout)
        }
    }
    // Paging ItemLoading
    override fun addItemLoading()
    {
        // The placeholder is an empty Response, so its depIdXShow and depName fields carry no row
        // data.
        this.item?.add(ConsDepIdDao.Response().also { it.isLoading = true })
    }
    override fun removeItemLoading(position: Int) : Boolean
    {
        return try
        {
            // The position argument is not used. Every row flagged isLoading is collected and then
            // removed, so two placeholders are both dropped. A null list skips the removal and
            // still returns true.
            this.item?.filter { it?.isLoading ?: false }?.toList()?.let {
                this.item?.removeAll(it)
            }
            true
        }
        catch (ex: Exception)
        {
            false
        }
    }
    override fun getLastItemLoading(): Boolean
    {
        // Here == binds tighter than ?:, so a null row gives false == true, which is false. The
        // result is true when at least one placeholder is in the list.
        return !(this.item?.count { it?.isLoading ?: false == true } == 0)
    }
    /**
     * An empty list gives -1 here, but a null list gives 0.
     */
    override fun getLastIndexItems(): Int = this.item?.lastIndex ?: 0
    // RecyclerView
    override fun getCreateViewHolder(parent: ViewGroup, viewType: Int): LookupConsDepIdAdapter.ViewHolder
    {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_lookup_cons_dep_id, parent, false),
            parent.context
        )
    }
    override fun getItemCount(): Int = this.item?.size ?: 0
    override fun getBindViewHolder(holder: ViewHolder, position: Int)
    {
        holder.textView_Text.text = this.item?.get(position)?.depIdXShow // หมายเลข
        holder.textView_Text2.text = this.item?.get(position)?.depName// ชื่อ
        // Compares with ==, so a null checker and a row with a null depId also match and show the
        // mark. INVISIBLE keeps the mark's space, so the text does not shift between rows.
        if(this.checker?.depId == this.item?.get(position)?.depId)
        {
            holder.imageView_Checked.visibility = View.VISIBLE
        }
        else
        {
            holder.imageView_Checked.visibility = View.INVISIBLE
        }
        holder.constraint_RootLayout.setOnClickListener {
            // Looks up the row by the position captured when this row was bound, at the moment of
            // the tap.
            onItemClickListener?.let { it.onItemClick(holder.itemView, item?.get(position)) }
        }
        // The third text line is hidden on every row.
        holder.textView_Text3.visibility = View.GONE

    }
}
